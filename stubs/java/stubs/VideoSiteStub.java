/*
 * Stand-in for the video site that YouTubeResolver searches and resolves through the NewPipe
 * Extractor stand-in (README, "Stand-ins"): a small HTTP/1.1 server on loopback that answers from
 * its own fields.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers GET /results?search_query=q with a JSON array of the videos whose title or uploader holds
 * a word of q, each {"url": its watch page, "title", "uploader", "duration": seconds}; GET
 * /watch?v=id with a JSON array of that video's audio streams, each {"url", "bitrate": average
 * kbit/s or -1}; any path of files with its bytes (the audio itself); else 404.
 */
public final class VideoSiteStub implements Closeable {
    /** A video of the site. */
    public static final class Video {
        public final String id;
        public final String title;
        public final String uploader;
        public final long duration;
        /** Its audio streams: address → average kbit/s, -1 when unknown. */
        public final Map<String, Integer> audio = new ConcurrentHashMap<>();

        public Video(String id, String title, String uploader, long duration) {
            this.id = id;
            this.title = title;
            this.uploader = uploader;
            this.duration = duration;
        }
    }

    public final List<Video> videos = new CopyOnWriteArrayList<>();
    /** Files served by path, e.g. "/audio/1.m4a". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Status of search and watch answers; e.g. 429 to block the client. */
    public volatile int status = 200;
    private final ServerSocket server;

    /** Serves on the given loopback port (0: any free one) until close. */
    public VideoSiteStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "VideoSiteStub");
        t.setDaemon(true);
        t.start();
    }

    /** The site's address, for the system property bc.videoUrl. */
    public String url() {
        return "http://localhost:" + server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String[] line = in.readLine().split(" ");
                while (!in.readLine().isEmpty()) { }
                answer(s.getOutputStream(), line[1]);
            } catch (IOException | RuntimeException e) {
                // a closed server ends the loop; a broken request just loses its answer
            }
        }
    }

    private void answer(OutputStream out, String target) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String param = q < 0 ? "" : URLDecoder.decode(target.substring(target.indexOf('=', q) + 1), "UTF-8");
        byte[] file = files.get(path);
        JSONArray json = null;
        try {
            if (path.equals("/results")) json = search(param);
            else if (path.equals("/watch")) json = watch(param);
        } catch (JSONException e) {
            send(out, 500, "text/plain", new byte[0]);
            return;
        }
        if (file != null) send(out, 200, "application/octet-stream", file);
        else if (status != 200 && (path.equals("/results") || path.equals("/watch"))) send(out, status, "text/plain", new byte[0]);
        else if (json == null) send(out, 404, "text/plain", new byte[0]);
        else send(out, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONArray search(String query) throws JSONException {
        JSONArray found = new JSONArray();
        for (Video v : videos) {
            String text = (v.title + " " + v.uploader).toLowerCase(Locale.ROOT);
            for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (word.isEmpty() || !text.contains(word)) continue;
                found.put(new JSONObject().put("url", url() + "/watch?v=" + v.id).put("title", v.title)
                        .put("uploader", v.uploader).put("duration", v.duration));
                break;
            }
        }
        return found;
    }

    private JSONArray watch(String id) throws JSONException {
        for (Video v : videos) {
            if (!v.id.equals(id)) continue;
            JSONArray audio = new JSONArray();
            for (Map.Entry<String, Integer> a : v.audio.entrySet()) {
                audio.put(new JSONObject().put("url", a.getKey()).put("bitrate", a.getValue()));
            }
            return audio;
        }
        return null;
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
