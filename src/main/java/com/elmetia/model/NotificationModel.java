/*
 * Reads one notification from a server object. It builds the user through ContentModel, and builds
 * the topic and the reply as nested models when their keys hold objects.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * Something that happened to the user's content: type "topic", "like_topic", "like_reply" or
 * "reply", by user, on topic and reply. time is in seconds, as text.
 */
public class NotificationModel implements CellData, JsonModel {
    public String id;
    public String type;
    public FeaturedModel topic;
    public Reply reply;
    public UserModel user;
    public String time;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj == null) {
            return;
        }
        id = obj.optString("id");
        type = obj.optString("type");
        user = ContentModel.readUser(obj, "user");
        // Kept as text, and a missing time reads as "0".
        time = obj.optString("time", "0");
        JSONObject json = obj.optJSONObject("topic");
        // Topic and reply are reset first, so parsing again into this model drops any topic or
        // reply that the new object lacks.
        topic = null;
        if (json != null) {
            topic = new FeaturedModel();
            topic.fromJSON(json, null);
        }
        json = obj.optJSONObject("reply");
        reply = null;
        if (json != null) {
            reply = new Reply();
            reply.fromJSON(json, null);
        }
    }
}
