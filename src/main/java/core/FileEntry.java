/*
 * parseList turns each object in the "files" array into an immutable entry, keeping the array
 * order. A missing key or a value of the wrong type throws JSONException, and then no list is
 * returned.
 */
package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * @brief One game file of a list that UpdateService.queueFiles reads:
 * {"files": [{"name": "path/in/the/folder", "size": bytes, "type": "..."}]}.
 */
public final class FileEntry {
    public final String name;
    public final long size;
    public final String type;

    private FileEntry(String name, long size, String type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public static ArrayList<FileEntry> parseList(JSONObject list) throws JSONException {
        JSONArray files = list.getJSONArray("files");
        ArrayList<FileEntry> entries = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            // All three keys are required, and getLong also accepts a numeric string such as
            // "1024".
            entries.add(new FileEntry(file.getString("name"), file.getLong("size"), file.getString("type")));
        }
        return entries;
    }
}
