/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

/** A video among search results. */
public class StreamInfoItem extends InfoItem {
    private final long duration;
    private final String uploaderName;

    public StreamInfoItem(String url, String name, long duration, String uploaderName) {
        super(url, name);
        this.duration = duration;
        this.uploaderName = uploaderName;
    }

    /** Length in seconds, -1 when unknown. */
    public long getDuration() {
        return duration;
    }

    public String getUploaderName() {
        return uploaderName;
    }
}
