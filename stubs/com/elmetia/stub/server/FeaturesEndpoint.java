package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * community/features: the numbers of the features that are on (the "features" table's "feature")
 * and the topic categories (the "categories" table).
 */
class FeaturesEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        JSONArray features = new JSONArray();
        for (JSONObject row : data.table("features")) {
            features.put(row.getInt("feature"));
        }
        return new JSONObject().put("enabled_features", features)
                .put("categories", new JSONArray(data.table("categories")));
    }
}
