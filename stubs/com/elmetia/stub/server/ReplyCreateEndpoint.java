package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * reply/create (topic_id, content, files image0...): a new reply of the logged-in user in
 * "replies", its images kept under images/, and one more in the topic's reply_count. A locked
 * topic takes no reply (a 403), and an empty reply is a 400. The answer is the reply.
 */
class ReplyCreateEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = Topics.userId(request);
        long topicId = Long.parseLong(request.param("topic_id"));
        JSONObject topic = Topics.find(data, "topics", "topic_id", topicId);
        if (topic.optInt("locked") > 0) {
            throw new Failure(403, "the topic is locked");
        }
        String content = request.params.getOrDefault("content", "");
        if (content.trim().isEmpty() && request.files.isEmpty()) {
            throw new Failure(400, "the reply is empty");
        }
        long replyId = Topics.nextId(data.table("replies"), "reply_id");
        JSONObject reply = new JSONObject().put("reply_id", replyId).put("topic_id", topicId).put("content", content)
                .put("user", Topics.user(data, userId)).put("create_time", System.currentTimeMillis() / 1000)
                .put("images", Topics.saveImages(data, request, "reply" + replyId));
        data.table("replies").add(reply);
        topic.put("reply_count", topic.optInt("reply_count") + 1);
        return reply;
    }
}
