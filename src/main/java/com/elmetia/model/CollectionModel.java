/*
 * Parses a collection of topics from JSON and gives it an id for list cells.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * A collection of topics: its id, title and cover image.
 */
public class CollectionModel implements CellData, JsonModel {
    public long id;
    public String title;
    public String imageUrl;

    @Override
    public String getId() {
        // The numeric id as text; a missing id reads as 0, so the id is "0".
        return String.valueOf(id);
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            id = obj.optLong("id");
            title = obj.optString("title");
            imageUrl = obj.optString("image_url");
        }
    }
}
