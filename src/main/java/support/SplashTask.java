package support;

import android.view.View;

import com.evdedor.launcher.SplashActivity;

/**
 * @brief Deferred steps of SplashActivity.
 * 0: the launch goes on to MainActivity. 1: the GPU probe is done, so its surface is removed.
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
            SplashActivity.startMainActivity(activity);
        } else {
            activity.surfaceView.setVisibility(View.GONE);
        }
    }
}
