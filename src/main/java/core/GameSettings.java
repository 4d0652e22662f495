package core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief SAMP/settings.json under the app's external files folder: the game's settings that the
 * launcher edits, client.server (host, port) and client.settings (nick_name, fps_limit, ...).
 * BCConfig.sincronizar copies them to settings.ini when the game starts.
 */
public final class GameSettings {
    private GameSettings() {
    }

    private static File file(Context context) {
        return new File(context.getExternalFilesDir(null), "SAMP/settings.json");
    }

    /**
     * @return the whole file, or an empty object when it is missing or unreadable.
     */
    public static JSONObject read(Context context) {
        try {
            return new JSONObject(LauncherConfig.readText(file(context).getPath()));
        } catch (IOException | JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * @return client.<name> of the document, added when missing; the other keys stay.
     */
    public static JSONObject block(JSONObject document, String name) throws JSONException {
        JSONObject client = document.optJSONObject("client");
        if (client == null) {
            document.put("client", client = new JSONObject());
        }
        JSONObject block = client.optJSONObject(name);
        if (block == null) {
            client.put(name, block = new JSONObject());
        }
        return block;
    }

    /**
     * @brief Writes the document back, indented and with plain slashes, as Ajustes writes it.
     * @return false when the file could not be written.
     */
    public static boolean write(Context context, JSONObject document) throws JSONException {
        File file = file(context);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), document.toString(4).replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Log.e("GameSettings", "settings.json: " + e);
            return false;
        }
    }

    /**
     * @brief Saves the server, and the nick unless it is null, where the game reads them:
     * client.server.host / port and client.settings.nick_name (copied to settings.ini by
     * BCConfig.sincronizar) and the preferences bc_lancador (host, porta, nick).
     * @return false when settings.json could not be written.
     */
    public static boolean saveServer(Context context, String host, int port, String nick) {
        boolean written = false;
        try {
            JSONObject document = read(context);
            block(document, "server").put("host", host).put("port", port);
            if (nick != null) {
                block(document, "settings").put("nick_name", nick);
            }
            written = write(context, document);
        } catch (JSONException e) {
            Log.e("GameSettings", "settings.json: " + e);
        }
        SharedPreferences.Editor prefs = context.getSharedPreferences("bc_lancador", Context.MODE_PRIVATE).edit()
                .putString("host", host).putInt("porta", port);
        if (nick != null) {
            prefs.putString("nick", nick);
        }
        prefs.apply();
        return written;
    }
}
