/*
 * Turns a YouTube video id into a direct audio stream URL and searches YouTube for short tracks,
 * both through NewPipeExtractor. Both public methods call init first, which registers an
 * OkHttp-backed downloader with NewPipe only once. Resolved URLs are cached per video id with
 * their resolve time. Search results come back as a compact JSON array string. Neither public
 * method throws: failures are logged, and resolver then returns null while buscar returns the
 * array built so far.
 */
package com.lanvatra.ui;

import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Resolve URL direta do audio do YouTube + busca de musicas, via NewPipeExtractor.
 */
public final class YouTubeResolver {

    private static final String TAG = "BCYt";
    /**
     * 300 * 60 * 1000 = 18,000,000 ms, so a cached URL is reused for five hours.
     */
    private static final long TTL = 300 * 60 * 1000L;
    /**
     * Maps video id to {url, resolve time in epoch millis as decimal text}; entries are only
     * overwritten on re-resolution, never removed.
     */
    private static final Map<String, String[]> CACHE = new ConcurrentHashMap<>();
    /**
     * Captures the 11-character id from a "v=" query parameter, e.g. "watch?v=abcdefghijk&t=5"
     * yields "abcdefghijk".
     */
    private static final Pattern RE_V = Pattern.compile("[?&]v=([A-Za-z0-9_-]{11})");
    private static final Pattern RE_SHORT = Pattern.compile("youtu\\.be/([A-Za-z0-9_-]{11})");
    /**
     * Read without a lock as a fast check; written only inside synchronized init.
     */
    private static volatile boolean inited = false;

    private YouTubeResolver() {}

    /** Inicializa o NewPipeExtractor com um Downloader baseado em OkHttp3. */
    private static synchronized void init() {
        if (inited) return;
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .build();
        NewPipe.init(new Downloader() {
            @Override
            public Response execute(Request request) throws IOException, ReCaptchaException {
                byte[] data = request.dataToSend();
                RequestBody body = data != null ? RequestBody.create(data) : null;
                okhttp3.Request.Builder rb = new okhttp3.Request.Builder()
                        .method(request.httpMethod(), body)
                        .url(request.url())
                        .addHeader("User-Agent",
                                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36");
                // A multi-valued header replaces any existing value and then adds each value,
                // while a single value replaces via header(), so a request's own User-Agent
                // overrides the default; empty lists are skipped.
                for (Map.Entry<String, List<String>> e : request.headers().entrySet()) {
                    if (e.getValue().size() > 1) {
                        rb.removeHeader(e.getKey());
                        for (String v : e.getValue()) rb.addHeader(e.getKey(), v);
                    } else if (e.getValue().size() == 1) {
                        rb.header(e.getKey(), e.getValue().get(0));
                    }
                }
                okhttp3.Response r = client.newCall(rb.build()).execute();
                // HTTP 429 is mapped to ReCaptchaException after closing the response so its
                // connection is released.
                if (r.code() == 429) {
                    r.close();
                    throw new ReCaptchaException("reCaptcha", request.url());
                }
                ResponseBody b = r.body();
                String responseBody = b != null ? b.string() : null;
                // The final URL is taken from r.request(), so it reflects any followed redirects.
                return new Response(r.code(), r.message(), r.headers().toMultimap(),
                        responseBody, r.request().url().toString());
            }
        });
        inited = true;
    }

    /** Retorna a URL direta do audio de menor bitrate do videoId, ou null. */
    public static String resolver(String videoId) {
        // Ids that are not exactly 11 characters are rejected before touching cache or network.
        if (videoId == null || videoId.length() != 11) return null;
        String[] c = CACHE.get(videoId);
        // Example: an entry stored 1,000 ms ago is under 18,000,000 and is returned with no
        // network call.
        if (c != null && (System.currentTimeMillis() - Long.parseLong(c[1])) < TTL) return c[0];
        try {
            init();
            StreamInfo si = StreamInfo.getInfo(ServiceList.YouTube,
                    System.getProperty("bc.videoUrl", "https://www.youtube.com") + "/watch?v=" + videoId);
            List<AudioStream> streams = si.getAudioStreams();
            if (streams == null || streams.isEmpty()) return null;
            // Pega a stream de menor bitrate com URL direta; bitrate desconhecido (-1) só sem outra
            AudioStream best = null;
            for (AudioStream a : streams) {
                if (a.getContent() == null || !a.isUrl()) continue;
                // Trace with bitrates -1, 128, 48: -1 is taken first, 128 replaces it because the
                // current best is unknown, then 48 beats 128.
                if (best == null) best = a;
                else if (a.getAverageBitrate() >= 0 && (best.getAverageBitrate() < 0
                        || a.getAverageBitrate() < best.getAverageBitrate())) best = a;
            }
            if (best == null) return null;
            CACHE.put(videoId, new String[]{best.getContent(), String.valueOf(System.currentTimeMillis())});
            return best.getContent();
        } catch (Throwable t) {
            Log.w(TAG, "resolver " + videoId + ": " + t);
            return null;
        }
    }

    /**
     * Busca musicas no YouTube. Retorna JSON-lite: [{"i":videoId,"d":dur,"t":title,"a":artist},...]
     * Limitado a 12 resultados. Sem chamadas aninhadas de resolver.
     */
    public static String buscar(String q) {
        StringBuilder out = new StringBuilder();
        out.append('[');
        int n = 0;
        try {
            init();
            SearchExtractor se = ServiceList.YouTube.getSearchExtractor(q);
            se.fetchPage();
            // Only the first result page is read; channels and playlists are skipped.
            for (InfoItem item : se.getInitialPage().getItems()) {
                if (!(item instanceof StreamInfoItem)) continue;
                StreamInfoItem si = (StreamInfoItem) item;
                String vid = idDaUrl(si.getUrl());
                if (vid == null) continue;
                long dur = si.getDuration();
                // Example: a 1,250 s video exceeds the 1,200 s limit and is left out.
                if (dur <= 0 || dur > 20 * 60) continue; // descarta duracoes desconhecidas e acima de 20min
                if (n > 0) out.append(',');
                out.append("{\"i\":\"").append(vid).append("\",\"d\":").append(dur)
                        .append(",\"t\":\"").append(esc(si.getName()))
                        .append("\",\"a\":\"").append(esc(si.getUploaderName())).append("\"}");
                // Caps output at 12 entries; a failure mid-loop still yields a well-formed array
                // of the entries already written.
                if (++n >= 12) break;
            }
        } catch (Throwable t) {
            Log.w(TAG, "buscar " + q + ": " + t);
        }
        out.append(']');
        return out.toString();
    }

    /**
     * The "v=" form is tried before the short-link form; anything else yields null and the item is
     * dropped.
     */
    private static String idDaUrl(String url) {
        if (url == null) return null;
        Matcher m = RE_V.matcher(url);
        if (m.find()) return m.group(1);
        m = RE_SHORT.matcher(url);
        if (m.find()) return m.group(1);
        return null;
    }

    private static String esc(String s) {
        if (s == null) return "";
        // Backslashes are escaped before quotes so the added escapes are not doubled; line breaks
        // and tabs become spaces, but other control characters pass through unchanged.
        return s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", " ").replace("\r", " ").replace("\t", " ");
    }
}
