package support;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evdedor.launcher.SplashActivity;

import strings.StringDecoder;

/**
 * @brief Lite (0) or full (1) game-file set, chosen in the dialog of SplashActivity.
 */
public final class FileSetChoiceListener implements View.OnClickListener {
    private final SplashActivity activity;
    private final AlertDialog dialog;
    private final int choice;

    public FileSetChoiceListener(SplashActivity activity, AlertDialog dialog, int choice) {
        this.activity = activity;
        this.dialog = dialog;
        this.choice = choice;
    }

    /**
     * @brief Stores the choice in the preference that SplashActivity.checkStorageAndStart reads,
     * so the dialog is not shown again: lite in the first one, full in the second. The other one is
     * cleared first, so that a later change of mind (the settings page) is the one the splash reads.
     */
    public static void save(Context context, int choice) {
        SharedPreferences lite = context.getSharedPreferences(StringDecoder.decode(-60464740001239L), Context.MODE_PRIVATE);
        SharedPreferences full = context.getSharedPreferences(StringDecoder.decode(-60323006080471L), Context.MODE_PRIVATE);
        if (choice == 0) {
            full.edit().remove(StringDecoder.decode(-60125437584855L)).apply();
            lite.edit().putString(StringDecoder.decode(-60198452028887L), StringDecoder.decode(-60267171505623L)).apply();
        } else {
            lite.edit().remove(StringDecoder.decode(-60198452028887L)).apply();
            full.edit().putString(StringDecoder.decode(-60125437584855L), StringDecoder.decode(-60194157061591L)).apply();
        }
    }

    @Override
    public void onClick(View view) {
        save(activity, choice);
        dialog.dismiss();
        new SplashTask(activity, 0).run();
    }
}
