package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * topic/settings (topic_id, locked, pinned, highlighted): a moderator (a user whose record in
 * "users" has a role other than 0) sets the topic's flags; anyone else gets a 403. The answer is
 * the topic.
 */
class TopicSettingsEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = Topics.userId(request);
        if (Topics.user(data, userId).optInt("role") == 0) {
            throw new Failure(403, "only a moderator may change the settings");
        }
        JSONObject topic = Topics.find(data, "topics", "topic_id", Long.parseLong(request.param("topic_id")));
        for (String flag : new String[] {"locked", "pinned", "highlighted"}) {
            topic.put(flag, Integer.parseInt(request.param(flag)));
        }
        return topic;
    }
}
