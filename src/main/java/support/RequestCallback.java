package support;

import com.evdedor.launcher.UpdateService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Answer of the update server to UpdateService.executeRequest:
 * {"version": "...", "url": "base of the files' addresses", "type": "DEFAULT",
 *  "server": {"files": [...]}, "lite": {"files": [...]}} (lists as core.FileEntry reads them).
 * It sets latestVersion, downloadUrl and updateType, writes the two lists to the service's cache
 * folder for queueFiles, then goes on to checkForUpdate. A failed request, an error status or an
 * answer that does not read sets FAILED.
 */
public final class RequestCallback implements Callback {
    private final UpdateService service;

    public RequestCallback(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        service.setState(UpdateState.FAILED);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            JSONObject answer = new JSONObject(body.string());
            service.latestVersion = answer.getString("version");
            service.downloadUrl = answer.getString("url");
            service.updateType = UpdateType.valueOf(answer.getString("type"));
            File serverFiles = new File(service.getCacheDir(), "server.json");
            File liteFiles = new File(service.getCacheDir(), "lite.json");
            Files.write(serverFiles.toPath(), answer.getJSONObject("server").toString().getBytes(StandardCharsets.UTF_8));
            Files.write(liteFiles.toPath(), answer.getJSONObject("lite").toString().getBytes(StandardCharsets.UTF_8));
            service.queueFiles(serverFiles.getPath(), liteFiles.getPath());
        } catch (IOException | JSONException | IllegalArgumentException e) {
            onFailure(call, new IOException(e));
            return;
        }
        service.checkForUpdate();
    }
}
