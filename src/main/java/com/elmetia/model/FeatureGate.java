package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The community's switches from the server, shared by the whole process: the numbers of the
 * features that are on, and the topic categories.
 */
public class FeatureGate implements JsonModel {
    public static ArrayList<Integer> enabledFeatures = new ArrayList<Integer>();
    public static ArrayList<Category> categories = new ArrayList<Category>();

    public static boolean isEnabled(int feature) {
        return enabledFeatures.contains(feature);
    }

    /**
     * Replaces both lists. A null obj leaves them unchanged.
     */
    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj == null) {
            return;
        }
        enabledFeatures = new ArrayList<Integer>();
        JSONArray array = obj.optJSONArray("enabled_features");
        for (int i = 0; array != null && i < array.length(); i++) {
            enabledFeatures.add(array.optInt(i));
        }
        categories = new ArrayList<Category>();
        array = obj.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                Category category = new Category();
                category.id = json.optInt("id");
                category.name = json.optString("name");
                categories.add(category);
            }
        }
    }

    /** A topic category. */
    public static class Category {
        public int id;
        public String name;
    }
}
