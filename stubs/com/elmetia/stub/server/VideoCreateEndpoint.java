package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * video/create (duration, size, category, width, height, title, content, sign_type): a video topic
 * of the logged-in user, kept in "videos" until its video is uploaded (video/upload) and its
 * status set (video/status). The answer is {video_id, token, key}: what the upload needs.
 */
class VideoCreateEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = Topics.userId(request);
        long videoId = Topics.nextId(data.table("videos"), "video_id");
        String key = "video" + videoId + "_" + System.nanoTime();
        JSONObject topic = new JSONObject().put("title", request.params.getOrDefault("title", ""))
                .put("content", request.params.getOrDefault("content", "")).put("text", request.params.getOrDefault("content", ""))
                .put("category_id", Integer.parseInt(request.param("category"))).put("user", Topics.user(data, userId))
                .put("images", new JSONArray()).put("video", new JSONObject().put("videoId", videoId)
                        .put("duration", Long.parseLong(request.param("duration"))).put("size", Long.parseLong(request.param("size")))
                        .put("signType", request.params.getOrDefault("sign_type", ""))
                        .put("urls", new JSONArray().put(new JSONObject().put("qName", "source").put("url", data.url + "images/" + key))));
        JSONObject video = new JSONObject().put("video_id", videoId).put("token", Long.toHexString(System.nanoTime()))
                .put("key", key).put("topic", topic);
        data.table("videos").add(video);
        return new JSONObject().put("video_id", videoId).put("token", video.getString("token")).put("key", key);
    }
}
