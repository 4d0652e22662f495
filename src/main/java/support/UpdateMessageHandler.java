package support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.widget.TextView;

import com.evdedor.game.R;
import com.evdedor.launcher.UpdateActivity;

import java.io.File;

import strings.StringDecoder;

/**
 * @brief Messages that UpdateService sends to UpdateActivity (on the main thread):
 * 4 the state, shown in update_state; IDLE means the game's files are in place, so the screen
 * closes and the launcher under it shows. 2 the file's path when no update is needed.
 * 3 the download's progress: bytes so far, total, the file being fetched and bytes per second.
 */
public final class UpdateMessageHandler extends Handler {
    private final UpdateActivity activity;

    public UpdateMessageHandler(UpdateActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (msg.what == 4) {
            String state = data.getString(StringDecoder.decode(-40248328938967L));
            ((TextView) activity.findViewById(R.id.update_state)).setText(state);
            if (UpdateState.IDLE.name().equals(state)) {
                activity.finish();
            }
        } else if (msg.what == 2) {
            activity.updateFile = new File(data.getString(StringDecoder.decode(-39754407699927L)));
        } else if (msg.what == 3) {
            long total = data.getLong("total");
            long current = data.getLong("current");
            // updateProgress resets the three labels, so they are filled after it.
            activity.updateProgress(true, total, current);
            ((TextView) activity.findViewById(R.id.progress)).setText((current * 100 / Math.max(1, total)) + "% · "
                    + Formatter.formatShortFileSize(activity, data.getLong("speed")) + "/s");
            ((TextView) activity.findViewById(R.id.filename)).setText(data.getString("name"));
            ((TextView) activity.findViewById(R.id.size)).setText(Formatter.formatShortFileSize(activity, current)
                    + " / " + Formatter.formatShortFileSize(activity, total));
        }
    }
}
