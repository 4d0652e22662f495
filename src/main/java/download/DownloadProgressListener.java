package download;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.evdedor.launcher.UpdateService;

import kotlin.jvm.internal.Ref;

/**
 * @brief Progress of UpdateService's downloads: counts the bytes of all files and sends message 3
 * to the client with the bytes so far, the total (totalBytes), the file's name and the speed since
 * startTime.
 */
public final class DownloadProgressListener {
    private final UpdateService service;
    private final Ref.LongRef startTime;
    private long current;

    public DownloadProgressListener(UpdateService service, Ref.LongRef startTime) {
        this.service = service;
        this.startTime = startTime;
    }

    public void onProgress(String name, long bytes) {
        current += bytes;
        Message msg = Message.obtain(null, 3);
        Bundle data = msg.getData();
        data.putLong("current", current);
        data.putLong("total", service.totalBytes);
        data.putString("name", name);
        data.putLong("speed", current * 1000 / Math.max(1, System.currentTimeMillis() - startTime.element));
        if (service.clientMessenger != null) {
            try {
                service.clientMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
