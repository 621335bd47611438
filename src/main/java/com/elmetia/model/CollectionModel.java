package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * A collection of topics.
 */
public class CollectionModel implements CellData, JsonModel {
    public long id;

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            id = obj.optLong("id");
        }
    }
}
