package messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdedor.game.R;
import com.evdedor.launcher.SplashActivity;
import com.evdedor.launcher.UpdateService;
import com.google.android.material.textview.MaterialTextView;

import strings.StringDecoder;

/**
 * @brief Messages that UpdateService sends to SplashActivity (on the main thread):
 * 4 carries the service's state, 2 says the game's files are in place.
 * On the service's own thread: 7 registers the sender's replyTo as the client and starts the check.
 */
public final class IncomingHandler extends Handler {
    private final SplashActivity splash;
    private final UpdateService service;

    public IncomingHandler(SplashActivity splash, int unused) {
        super(Looper.getMainLooper());
        this.splash = splash;
        this.service = null;
    }

    public IncomingHandler(UpdateService service, Looper looper) {
        super(looper);
        this.splash = null;
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 7) {
            service.clientMessenger = msg.replyTo;
            service.executeRequest();
        } else if (msg.what == 4) {
            MaterialTextView info = splash.findViewById(R.id.info_text);
            info.setText(msg.getData().getString(StringDecoder.decode(-40248328938967L)));
        } else if (msg.what == 2) {
            SplashActivity.startMainActivity(splash);
        }
    }
}
