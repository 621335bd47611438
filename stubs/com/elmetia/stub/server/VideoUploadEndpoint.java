package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * video/upload (token, key, file "video"): the video storage's upload, as the video storage stand-in
 * (com.elmetia.video.VideoManager) sends it. The file of the video whose token and key these are is
 * kept under images/KEY; an unknown token or key is a 403, a missing file a 400. The answer is
 * {key, size}.
 */
class VideoUploadEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String key = request.param("key");
        for (JSONObject video : data.table("videos")) {
            if (key.equals(video.optString("key")) && request.param("token").equals(video.optString("token"))) {
                byte[] file = request.files.get("video");
                if (file == null) {
                    throw new Failure(400, "no video file");
                }
                data.images.put(key, file);
                video.put("uploaded", 1);
                return new JSONObject().put("key", key).put("size", file.length);
            }
        }
        throw new Failure(403, "unknown upload token");
    }
}
