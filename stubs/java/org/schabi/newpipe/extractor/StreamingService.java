/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.search.SearchExtractor;

/** A video site: the address of its search page comes from the system property bc.videoUrl. */
public class StreamingService {
    public SearchExtractor getSearchExtractor(String query) throws ExtractionException {
        return new SearchExtractor(System.getProperty("bc.videoUrl", "https://www.youtube.com"), query);
    }
}
