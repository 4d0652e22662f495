/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor.stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A video's streams: its watch page (<base>/watch?v=<id>) answers a JSON array of audio streams,
 * each {"url", "bitrate": average kbit/s, -1 or absent when unknown}.
 */
public class StreamInfo {
    private final List<AudioStream> audioStreams;

    private StreamInfo(List<AudioStream> audioStreams) {
        this.audioStreams = audioStreams;
    }

    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        List<AudioStream> streams = new ArrayList<>();
        try {
            JSONArray audio = new JSONArray(NewPipe.getDownloader().getBody(url));
            for (int i = 0; i < audio.length(); i++) {
                JSONObject a = audio.getJSONObject(i);
                streams.add(new AudioStream(a.optString("url", null), a.optInt("bitrate", -1)));
            }
        } catch (JSONException e) {
            throw new ExtractionException(e);
        }
        return new StreamInfo(streams);
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }
}
