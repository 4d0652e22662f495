/*
 * Stand-in for the NewPipe Extractor library (README, "Stand-ins"), written from YouTubeResolver's
 * calls.
 */
package org.schabi.newpipe.extractor.search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the video site: GET <base>/results?search_query=<query>, answered with a JSON array of
 * videos, each {"url": watch page, "title", "uploader", "duration": seconds}.
 */
public class SearchExtractor {
    private final String baseUrl;
    private final String query;
    private InfoItemsPage page;

    public SearchExtractor(String baseUrl, String query) {
        this.baseUrl = baseUrl;
        this.query = query;
    }

    public void fetchPage() throws IOException, ExtractionException {
        String body = NewPipe.getDownloader().getBody(
                baseUrl + "/results?search_query=" + URLEncoder.encode(query, "UTF-8"));
        List<InfoItem> items = new ArrayList<>();
        try {
            JSONArray videos = new JSONArray(body);
            for (int i = 0; i < videos.length(); i++) {
                JSONObject v = videos.getJSONObject(i);
                items.add(new StreamInfoItem(v.getString("url"), v.optString("title"),
                        v.optLong("duration", -1), v.optString("uploader")));
            }
        } catch (JSONException e) {
            throw new ExtractionException(e);
        }
        page = new InfoItemsPage(items);
    }

    /** The results that fetchPage got. */
    public InfoItemsPage getInitialPage() {
        return page;
    }

    /** One page of search results. */
    public static class InfoItemsPage {
        private final List<InfoItem> items;

        public InfoItemsPage(List<InfoItem> items) {
            this.items = items;
        }

        public List<InfoItem> getItems() {
            return items;
        }
    }
}
