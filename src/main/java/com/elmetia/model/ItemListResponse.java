/*
 * Reads the "items" array of a list answer and fills one model from the factory for each element,
 * in array order.
 */
package com.elmetia.model;

import java.util.ArrayList;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list answer of the server: its "items" array, each read by a new model from the given
 * factory (users, topics, or topic summaries).
 */
public class ItemListResponse implements JsonModel {
    public ArrayList<JsonModel> items = new ArrayList<JsonModel>();
    private final Supplier<? extends JsonModel> factory;

    public ItemListResponse(Supplier<? extends JsonModel> factory) {
        this.factory = factory;
    }

    public ArrayList<JsonModel> getEntries() {
        return items;
    }

    public ArrayList<JsonModel> getUsers() {
        return items;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            // A fresh list is made on each parse, so a list taken earlier from getEntries keeps
            // the old items.
            items = new ArrayList<JsonModel>();
            JSONArray array = obj.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                JsonModel item = factory.get();
                // A non-object element passes a null object to fromJSON, but the model is still
                // added, so items has one entry per array element.
                item.fromJSON(array.optJSONObject(i), null);
                items.add(item);
            }
        }
    }
}
