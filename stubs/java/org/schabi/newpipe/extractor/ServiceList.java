/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor;

/** The one video site, whose address is the system property bc.videoUrl. */
public final class ServiceList {
    public static final StreamingService YouTube = new StreamingService();

    private ServiceList() {}
}
