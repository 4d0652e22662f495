/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor.downloader;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

import java.io.IOException;
import java.util.Collections;

/** Does the extractor's HTTP; the app subclasses it and hands it to NewPipe.init. */
public abstract class Downloader {
    public abstract Response execute(Request request) throws IOException, ReCaptchaException;

    /** GETs url through execute and returns the body of a 2xx answer. */
    public String getBody(String url) throws IOException, ExtractionException {
        Response r = execute(new Request("GET", url, Collections.emptyMap(), null));
        if (r.responseCode() / 100 != 2) throw new ExtractionException("HTTP " + r.responseCode() + " from " + url);
        return r.responseBody();
    }
}
