package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * topic/report (topic_id, reason): keeps the user's report of a topic in "topic_reports"; the
 * user's lists leave the topic out from then on. A second report of the same topic is a 400.
 */
class TopicReportEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = Topics.userId(request);
        long topicId = Long.parseLong(request.param("topic_id"));
        Topics.find(data, "topics", "topic_id", topicId);
        if (Topics.mark(data, "topic_reports", topicId, 0, userId) != null) {
            throw new Failure(400, "already reported");
        }
        data.table("topic_reports").add(new JSONObject().put("topic_id", topicId).put("reply_id", 0)
                .put("user_id", userId).put("reason", request.param("reason")));
        return new JSONObject().put("topic_id", topicId);
    }
}
