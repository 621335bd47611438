/*
 * Reads the "entries" array of a suggestion answer into SearchEntry models, in array order.
 */
package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's keywords for a search query.
 */
public class SearchSuggestions implements JsonModel {
    public ArrayList<SearchEntry> entries = new ArrayList<SearchEntry>();

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            // A fresh list is made on each parse. A missing array leaves it empty, and a
            // non-object element still adds an entry.
            entries = new ArrayList<SearchEntry>();
            JSONArray array = obj.optJSONArray("entries");
            for (int i = 0; array != null && i < array.length(); i++) {
                SearchEntry entry = new SearchEntry();
                entry.fromJSON(array.optJSONObject(i), null);
                entries.add(entry);
            }
        }
    }
}
