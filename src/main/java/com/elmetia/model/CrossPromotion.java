/*
 * Parses a promoted game's title, subtitle, cover, screenshots and store link; the link also
 * serves as its cell id.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Another game promoted in the community: its text, cover, screenshots and store link.
 */
public class CrossPromotion implements CellData, JsonModel {
    public String title;
    public String subtitle;
    public String coverUrl;
    public ArrayList<String> images = new ArrayList<String>();
    public String link;

    public String getName() {
        return title;
    }

    @Override
    public String getId() {
        // A missing link gives "" as the id.
        return link;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            title = obj.optString("title");
            subtitle = obj.optString("subtitle");
            coverUrl = obj.optString("cover_url");
            // Screenshots go through ContentModel's helper, so a missing array gives an empty
            // list.
            images = ContentModel.readStrings(obj, "images");
            link = obj.optString("link");
        }
    }
}
