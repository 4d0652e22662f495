package core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evdedor.game.BuildConfig;

/**
 * @brief Checks that the launcher runs as the package it was built as.
 */
public final class PackageCheck {
    private PackageCheck() {
    }

    /**
     * @return true only when packageName is this build's application id and PackageManager knows
     * it as the package of this process.
     */
    public static boolean isOwnPackage(Context context, String packageName) {
        if (!BuildConfig.APPLICATION_ID.equals(packageName)) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.applicationInfo.uid == context.getApplicationInfo().uid;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
