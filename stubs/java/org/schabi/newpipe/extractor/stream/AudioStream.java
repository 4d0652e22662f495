/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor.stream;

/** One audio stream of a video: its direct address and average bitrate. */
public class AudioStream {
    private final String url;
    private final int averageBitrate;

    public AudioStream(String url, int averageBitrate) {
        this.url = url;
        this.averageBitrate = averageBitrate;
    }

    /** The stream's direct address, or null when the site gave none. */
    public String getContent() {
        return url;
    }

    /** Whether getContent is an address to fetch. */
    public boolean isUrl() {
        return url != null;
    }

    /** Average kbit/s, -1 when unknown. */
    public int getAverageBitrate() {
        return averageBitrate;
    }
}
