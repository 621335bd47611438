package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the "topics" table, newest first, as {"items": [...]}: limit topics from offset, each
 * with the asking user's "liked" and "favorited". Which topics: "topped" the pinned ones,
 * "category" those of category_id (0 for all), "search" those whose title or content holds the
 * keyword (the keyword is kept in the "keywords" table for suggestions). Topics that the user
 * reported are left out.
 */
class TopicListEndpoint extends Endpoint {
    private final String filter;

    TopicListEndpoint(String filter) {
        this.filter = filter;
    }

    @Override
    protected Object answer(Request request) throws Exception {
        String userId = String.valueOf(request.params.get("user_id"));
        String keyword = filter.equals("search") ? request.param("keyword") : null;
        if (keyword != null && !keyword.trim().isEmpty()) {
            data.table("keywords").add(new JSONObject().put("keyword", keyword.trim()));
        }
        List<JSONObject> topics = new ArrayList<JSONObject>();
        for (JSONObject topic : data.table("topics")) {
            if (accepts(topic, request, keyword) && Topics.mark(data, "topic_reports", topic.optLong("topic_id"), 0, userId) == null) {
                topics.add(topic);
            }
        }
        topics.sort((a, b) -> a.optLong("create_time") != b.optLong("create_time")
                ? Long.compare(b.optLong("create_time"), a.optLong("create_time"))
                : Long.compare(b.optLong("topic_id"), a.optLong("topic_id")));
        int offset = Integer.parseInt(request.params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(request.params.getOrDefault("limit", "15"));
        JSONArray items = new JSONArray();
        for (int i = offset; i < topics.size() && i < offset + limit; i++) {
            long topicId = topics.get(i).optLong("topic_id");
            items.put(new JSONObject(topics.get(i).toString())
                    .put("liked", Topics.mark(data, "likes", topicId, 0, userId) != null ? 1 : 0)
                    .put("favorited", Topics.mark(data, "favorites", topicId, 0, userId) != null ? 1 : 0));
        }
        return new JSONObject().put("items", items);
    }

    private boolean accepts(JSONObject topic, Request request, String keyword) throws Failure {
        switch (filter) {
            case "topped":
                return topic.optInt("pinned") > 0;
            case "category":
                long category = Long.parseLong(request.param("category_id"));
                return category == 0 || topic.optLong("category_id") == category;
            default:
                return keyword.length() > 0
                        && (topic.optString("title").contains(keyword) || topic.optString("content").contains(keyword));
        }
    }
}
