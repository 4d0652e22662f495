package callbacks;

import com.evdedor.launcher.UpdateService;

import core.FileEntry;

import download.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import support.UpdateState;

/**
 * @brief Downloads of UpdateService.startDownloader: the files of filesToDownload are fetched one
 * after another (downloadCount counts those done), each written into the game's folder while
 * DownloadProgressListener reports the bytes. After the last one the service is IDLE; a failed
 * download sets FAILED.
 */
public final class DownloadListener implements Callback {
    private final UpdateService service;
    private String url;
    private File dir;
    private DownloadProgressListener progress;

    public DownloadListener(int unused, UpdateService service) {
        this.service = service;
    }

    /**
     * @param url Address that each file's name is appended to
     * @param dir Folder that each file's name is relative to
     */
    public void start(String url, File dir, DownloadProgressListener progress) {
        this.url = url;
        this.dir = dir;
        this.progress = progress;
        next();
    }

    private void next() {
        if (service.downloadCount < service.filesToDownload.size()) {
            String name = service.filesToDownload.get(service.downloadCount).name;
            service.downloader.newCall(new Request.Builder().url(url + name).build()).enqueue(this);
        } else {
            service.setState(UpdateState.IDLE);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        service.setState(UpdateState.FAILED);
    }

    @Override
    public void onResponse(Call call, Response response) {
        FileEntry entry = service.filesToDownload.get(service.downloadCount);
        File file = new File(dir, entry.name);
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + entry.name);
            }
            file.getParentFile().mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    progress.onProgress(entry.name, n);
                }
            }
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        service.downloadCount++;
        next();
    }
}
