package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * hot: the home page's content from the "topics", "collections" and "games" tables: the featured
 * topics (those with a "featured" mark), the topics with an image, those with a video, the first
 * two collections with has_more_collections when there are more, and every game.
 */
class HotEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        JSONArray topics = new JSONArray();
        JSONArray images = new JSONArray();
        JSONArray videos = new JSONArray();
        for (JSONObject topic : data.table("topics")) {
            if (topic.optString("featured").length() > 0) {
                topics.put(topic);
            }
            if (topic.optString("image_url").length() > 0) {
                images.put(topic);
            }
            if (topic.has("video")) {
                videos.put(topic);
            }
        }
        List<JSONObject> collections = data.table("collections");
        return new JSONObject().put("topics", topics).put("images", images).put("videos", videos)
                .put("collections", new JSONArray(collections.subList(0, Math.min(2, collections.size()))))
                .put("has_more_collections", collections.size() > 2 ? 1 : 0)
                .put("games", new JSONArray(data.table("games")));
    }
}
