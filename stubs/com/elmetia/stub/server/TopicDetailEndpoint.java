package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * topic/detail (topic_id): the topic of the "topics" table with its replies, those of the
 * "replies" table with its topic_id.
 */
class TopicDetailEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        long topicId = Long.parseLong(request.param("topic_id"));
        for (JSONObject topic : data.table("topics")) {
            if (topic.optLong("topic_id") == topicId) {
                JSONArray replies = new JSONArray();
                for (JSONObject reply : data.table("replies")) {
                    if (reply.optLong("topic_id") == topicId) {
                        replies.put(reply);
                    }
                }
                return new JSONObject(topic.toString()).put("replies", replies);
            }
        }
        throw new Failure(404, "no such topic: " + topicId);
    }
}
