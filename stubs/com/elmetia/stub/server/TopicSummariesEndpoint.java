package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * topic/summaries (topic_ids, "12,15"): the counts of those topics that exist, with the asking
 * user's "liked", as {"items": [{topic_id, like_count, reply_count, view_count, liked}]}.
 */
class TopicSummariesEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = String.valueOf(request.params.get("user_id"));
        JSONArray items = new JSONArray();
        for (String id : request.param("topic_ids").split(",")) {
            for (JSONObject topic : data.table("topics")) {
                if (id.trim().equals(topic.optString("topic_id"))) {
                    long topicId = topic.optLong("topic_id");
                    items.put(new JSONObject().put("topic_id", topicId).put("like_count", topic.optInt("like_count"))
                            .put("reply_count", topic.optInt("reply_count")).put("view_count", topic.optInt("view_count"))
                            .put("liked", Topics.mark(data, "likes", topicId, 0, userId) != null ? 1 : 0));
                }
            }
        }
        return new JSONObject().put("items", items);
    }
}
