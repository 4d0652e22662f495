/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor.exceptions;

/** The video site blocks this client; the Downloader throws it. */
public class ReCaptchaException extends ExtractionException {
    public ReCaptchaException(String message, String url) {
        super(message + " at " + url);
    }
}
