package binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evdedor.launcher.SplashActivity;

/**
 * @brief Connection of a launcher screen to UpdateService: 1 SplashActivity.
 * On connect the screen registers its messenger with message 7, which also starts the check.
 */
public final class ServiceConnector implements ServiceConnection {
    private final int kind;
    private final SplashActivity splash;

    public ServiceConnector(int kind, SplashActivity splash) {
        this.kind = kind;
        this.splash = splash;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        splash.replyMessenger = new Messenger(binder);
        Message message = Message.obtain(null, 7);
        message.replyTo = splash.messenger;
        try {
            splash.replyMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        splash.replyMessenger = null;
    }
}
