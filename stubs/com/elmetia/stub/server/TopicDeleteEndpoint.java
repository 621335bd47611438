package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * topic/delete (topic_id): removes the topic and its replies; only its author may (else a 403).
 */
class TopicDeleteEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = Topics.userId(request);
        long topicId = Long.parseLong(request.param("topic_id"));
        JSONObject topic = Topics.find(data, "topics", "topic_id", topicId);
        JSONObject author = topic.optJSONObject("user");
        if (author == null || !userId.equals(author.optString("user_id"))) {
            throw new Failure(403, "only the author may delete the topic");
        }
        data.table("topics").remove(topic);
        data.table("replies").removeIf(reply -> reply.optLong("topic_id") == topicId);
        return new JSONObject().put("topic_id", topicId);
    }
}
