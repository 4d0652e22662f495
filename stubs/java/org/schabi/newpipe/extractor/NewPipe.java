/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls: it fetches through the Downloader given to init, from the video site's stand-in.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;

/** Holds the Downloader that every fetch of the extractor goes through. */
public final class NewPipe {
    private static volatile Downloader downloader;

    private NewPipe() {}

    public static void init(Downloader d) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }
}
