/*
 * Holds one image's url, read from a server object. The url is also the cell id, so two images
 * with the same url share one id.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * One image: its url.
 */
public class ImageModel implements CellData, JsonModel {
    public String url;

    public String getUrl() {
        return url;
    }

    @Override
    public String getId() {
        return url;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            url = obj.optString("url");
        }
    }
}
