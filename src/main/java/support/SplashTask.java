package support;

import android.content.Intent;
import android.view.View;

import com.evdedor.launcher.SplashActivity;
import com.evdedor.launcher.UpdateActivity;

import strings.StringDecoder;

/**
 * @brief Deferred steps of SplashActivity.
 * 0: the launch goes on to MainActivity, with the update check over it (UpdateActivity in mode j,
 * which closes once the game's files are in place). 1: the GPU probe is done, so its surface is
 * removed.
 */
public final class SplashTask implements Runnable {
    private final SplashActivity activity;
    private final int kind;

    public SplashTask(SplashActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            if (!activity.isFinishing()) {
                SplashActivity.startMainActivity(activity);
                activity.startActivity(new Intent(activity, UpdateActivity.class)
                        .putExtra(StringDecoder.decode(-44040785061335L), UpdateMode.j.name()));
            }
        } else {
            activity.surfaceView.setVisibility(View.GONE);
        }
    }
}
