/*
 * Pairs a topic with its most recent reply, both parsed from one JSON object.
 */
package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.CellData;

/**
 * A topic with reply
 */
public class TopicWithLastReply implements CellData, JsonModel {
    public FeaturedModel topic;
    public Reply lastReply;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void fromJSON(JSONObject obj, final String uuid) {
        if (obj != null) {
            topic = new FeaturedModel();
            // The topic is read from the same top-level object, not from a nested key.
            topic.fromJSON(obj, null);

            JSONObject replyObj = obj.optJSONObject("last_reply");
            // lastReply stays null when last_reply is absent.
            if (replyObj != null) {
                lastReply = new Reply();
                lastReply.fromJSON(replyObj, null);
            }
        }
    }
}
