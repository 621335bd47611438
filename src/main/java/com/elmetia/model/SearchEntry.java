/*
 * Holds one search keyword, read from a server object's "keyword" key. The keyword is also the
 * cell id, so equal keywords share one id.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * A search keyword, from the history or from the server's suggestions.
 */
public class SearchEntry implements CellData, JsonModel {
    public String keyword;

    @Override
    public String getId() {
        return keyword;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            keyword = obj.optString("keyword");
        }
    }
}
