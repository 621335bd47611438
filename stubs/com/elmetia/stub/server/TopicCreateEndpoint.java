package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * topic/create (title, content, category, files image0...): a new topic of the logged-in user in
 * "topics", its images kept under images/; one with neither text nor images is a 400. The answer
 * is the topic.
 */
class TopicCreateEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = Topics.userId(request);
        String title = request.params.getOrDefault("title", "");
        String content = request.params.getOrDefault("content", "");
        if (title.trim().isEmpty() && content.trim().isEmpty() && request.files.isEmpty()) {
            throw new Failure(400, "the topic is empty");
        }
        long topicId = Topics.nextId(data.table("topics"), "topic_id");
        JSONArray images = Topics.saveImages(data, request, "topic" + topicId);
        JSONObject topic = new JSONObject().put("topic_id", topicId).put("title", title).put("content", content)
                .put("text", content).put("category_id", Integer.parseInt(request.params.getOrDefault("category", "0")))
                .put("user", Topics.user(data, userId)).put("create_time", System.currentTimeMillis() / 1000)
                .put("images", images).put("image_url", images.optString(0));
        data.table("topics").add(topic);
        return topic;
    }
}
