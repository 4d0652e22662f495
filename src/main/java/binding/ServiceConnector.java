/*
 * Passes the bound service's Messenger to whichever launcher screen created this connection, and
 * clears it again when the service goes away. The constructor used decides which of splash and
 * update is set; the callbacks then choose by kind alone, with any kind other than 1 taken as
 * UpdateActivity. So kind has to match the constructor used, or the callbacks read a null screen.
 * The screen's messenger field is stored before anything is sent, so the screen can reach the
 * service even when no registration goes out.
 */
package binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evdedor.launcher.SplashActivity;
import com.evdedor.launcher.UpdateActivity;

import support.UpdateMode;

/**
 * @brief Connection of a launcher screen to UpdateService: 1 SplashActivity, 2 UpdateActivity.
 * On connect the screen registers its messenger with message 7, which also starts the check;
 * UpdateActivity does so in mode j only.
 */
public final class ServiceConnector implements ServiceConnection {
    private final int kind;
    private final SplashActivity splash;
    private final UpdateActivity update;

    public ServiceConnector(int kind, SplashActivity splash) {
        this.kind = kind;
        this.splash = splash;
        this.update = null;
    }

    public ServiceConnector(int kind, UpdateActivity update) {
        this.kind = kind;
        this.splash = null;
        this.update = update;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Messenger service = new Messenger(binder);
        Message message = Message.obtain(null, 7);
        if (kind == 1) {
            splash.replyMessenger = service;
            message.replyTo = splash.messenger;
        } else {
            update.serviceMessenger = service;
            update.bound = true;
            // In any other mode the screen stays bound and keeps the messenger, but no
            // registration is sent, so the check is not started from here.
            if (update.updateMode != UpdateMode.j) {
                return;
            }
            message.replyTo = update.incomingMessenger;
        }
        try {
            service.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the same fields that onServiceConnected set, so the screen sees the service as
        // gone.
        if (kind == 1) {
            splash.replyMessenger = null;
        } else {
            update.serviceMessenger = null;
            update.bound = false;
        }
    }
}
