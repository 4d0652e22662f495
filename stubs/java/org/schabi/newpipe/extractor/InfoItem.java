/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor;

/** One search result: its page address and its title. */
public class InfoItem {
    private final String url;
    private final String name;

    public InfoItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
