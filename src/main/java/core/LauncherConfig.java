package core;

import android.content.Context;
import android.os.Environment;

import com.evdedor.game.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * @brief Launcher-wide settings: the label, the game's folder, the texture format, the
 * update server's address and the hosted server list's address.
 */
public final class LauncherConfig {
    /**
     * @brief Text of the label that every launcher screen shows.
     */
    public static String labelText = "v" + BuildConfig.VERSION_NAME;

    /**
     * @brief Folder of the game's files: the app's external files folder, where the game reads them.
     * isStorageReady takes it from the context once storage is there.
     */
    public static File gameDir = new File(Environment.getExternalStorageDirectory(),
            "Android/data/" + BuildConfig.APPLICATION_ID + "/files");

    /**
     * @brief Chosen on the GL thread of SplashActivity, read by UpdateService.
     */
    public static volatile TextureFormat textureFormat = TextureFormat.DEFAULT;

    /**
     * @brief Address of the update server's answer; the system property launcher.requestUrl sets it.
     */
    public static String requestUrl = System.getProperty("launcher.requestUrl", "http://localhost:8080/update.json");

    /**
     * @brief Address of the hosted server list, [{"host": ..., "port": ...}, ...]; the system
     * property launcher.serversUrl sets it.
     */
    public static String serversUrl = System.getProperty("launcher.serversUrl", "http://localhost:8080/servers.json");

    private LauncherConfig() {
    }

    /**
     * @return true when external storage is mounted and the app's external files folder is there.
     */
    public static boolean isStorageReady(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        gameDir = dir;
        return true;
    }

    public static String readText(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
