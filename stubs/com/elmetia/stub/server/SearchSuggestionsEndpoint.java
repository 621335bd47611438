package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * search/suggestions (keyword, count): up to count of the keywords searched before (the
 * "keywords" table) that hold the keyword, each once, the most recent first, as
 * {"entries": [{"keyword"}]}.
 */
class SearchSuggestionsEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String keyword = request.param("keyword").trim();
        int count = Integer.parseInt(request.param("count"));
        Set<String> found = new LinkedHashSet<String>();
        for (int i = data.table("keywords").size() - 1; i >= 0 && found.size() < count; i--) {
            String used = data.table("keywords").get(i).optString("keyword");
            if (used.contains(keyword)) {
                found.add(used);
            }
        }
        JSONArray entries = new JSONArray();
        for (String used : found) {
            entries.put(new JSONObject().put("keyword", used));
        }
        return new JSONObject().put("entries", entries);
    }
}
