package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * video/status (video_id, result): 1, the video is uploaded, puts its topic into "topics" (a 400
 * while the storage has no file for it); -1 (failed) or 0 (cancelled) drops the video. The answer
 * is the topic, or {video_id}.
 */
class VideoStatusEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        Topics.userId(request);
        long videoId = Long.parseLong(request.param("video_id"));
        JSONObject video = Topics.find(data, "videos", "video_id", videoId);
        if (!request.param("result").equals("1")) {
            data.table("videos").remove(video);
            return new JSONObject().put("video_id", videoId);
        }
        if (video.optInt("uploaded") == 0) {
            throw new Failure(400, "the video is not uploaded");
        }
        data.table("videos").remove(video);
        JSONObject topic = video.getJSONObject("topic").put("topic_id", Topics.nextId(data.table("topics"), "topic_id"))
                .put("create_time", System.currentTimeMillis() / 1000);
        data.table("topics").add(topic);
        return topic;
    }
}
