/*
 * Keeps the server's feature switches and topic categories in static lists for the whole process.
 * load asks community/features, and on success a throwaway FeatureGate parses the reply and
 * replaces both static lists. Until then isEnabled answers false for every feature.
 */
package com.elmetia.model;

import java.util.ArrayList;

import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.net.RequestRunner;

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
        // The int is boxed, and contains compares by value: with enabled_features [3, 7],
        // isEnabled(7) is true and isEnabled(5) is false.
        return enabledFeatures.contains(feature);
    }

    /** Loads both lists from the server (community/features); a failed request leaves them. */
    public static void load() {
        RequestRunner.run(new KTHttpRequest("community/features", null, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                if (success) {
                    // The instance is only a parser; its results land in the static fields.
                    new FeatureGate().fromJSON((JSONObject) data, null);
                }
            }
        }));
    }

    /**
     * Replaces both lists. A null obj leaves them unchanged.
     */
    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj == null) {
            return;
        }
        // New lists replace the old ones, so a caller holding an earlier list keeps its old
        // contents.
        enabledFeatures = new ArrayList<Integer>();
        JSONArray array = obj.optJSONArray("enabled_features");
        for (int i = 0; array != null && i < array.length(); i++) {
            enabledFeatures.add(array.optInt(i));
        }
        categories = new ArrayList<Category>();
        array = obj.optJSONArray("categories");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not objects are skipped; a missing name reads as "".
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
