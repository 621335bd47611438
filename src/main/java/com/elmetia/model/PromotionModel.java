/*
 * Holds one promotion row read from a server object: id, title, description, image url and url,
 * each an empty string when its key is missing.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * A promotion row, opened by its url.
 */
public class PromotionModel implements CellData, JsonModel {
    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String url;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        // A null object leaves every field as it was.
        if (obj != null) {
            id = obj.optString("id");
            title = obj.optString("title");
            description = obj.optString("description");
            imageUrl = obj.optString("image_url");
            url = obj.optString("url");
        }
    }
}
