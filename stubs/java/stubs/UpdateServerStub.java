/*
 * Runs a JDK HttpServer on a free loopback port whose one handler serves every path until stop.
 * Each /update.json request rebuilds the JSON from the current version and maps, so a test may
 * change them between fetches; /files/ names are looked up in serverFiles before liteFiles, and
 * anything else gets an empty 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the update server, which cannot be had here. On loopback (a free port) it answers
 * /update.json with the plainest JSON that support.RequestCallback reads, and serves under /files/
 * the game files that its own fields hold: serverFiles in the "server" list, liteFiles in "lite".
 */
public final class UpdateServerStub {
    public String version = "1.0.7";
    public final Map<String, byte[]> serverFiles = new LinkedHashMap<>();
    public final Map<String, byte[]> liteFiles = new LinkedHashMap<>();
    private final HttpServer server;

    public UpdateServerStub() throws IOException {
        serverFiles.put("data/main.dat", "stand-in game data\n".getBytes(StandardCharsets.UTF_8));
        liteFiles.put("models/player.mdl", "stand-in model\n".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** @return the address of the answer, for LauncherConfig.requestUrl */
    public String requestUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/update.json";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/update.json")) {
            try {
                body = new JSONObject().put("version", version)
                        .put("url", requestUrl().replace("/update.json", "/files/"))
                        .put("type", "DEFAULT")
                        .put("server", list(serverFiles))
                        .put("lite", list(liteFiles)).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            body = serverFiles.getOrDefault(name, liteFiles.get(name));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static JSONObject list(Map<String, byte[]> files) throws JSONException {
        JSONArray entries = new JSONArray();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            entries.put(new JSONObject().put("name", file.getKey()).put("size", file.getValue().length).put("type", "data"));
        }
        return new JSONObject().put("files", entries);
    }
}
