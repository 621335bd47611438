package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * reply/list (user_id): the user's replies, newest first, as {"items": [{"type": 0, "reply",
 * "topic"}]}, each with the topic it answers (none when that topic is gone).
 */
class ReplyListEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = request.param("user_id");
        List<JSONObject> replies = new ArrayList<JSONObject>();
        for (JSONObject reply : data.table("replies")) {
            JSONObject user = reply.optJSONObject("user");
            if (user != null && userId.equals(user.optString("user_id"))) {
                replies.add(reply);
            }
        }
        replies.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
        JSONArray items = new JSONArray();
        for (JSONObject reply : replies) {
            JSONObject item = new JSONObject().put("type", 0).put("reply", reply);
            for (JSONObject topic : data.table("topics")) {
                if (topic.optLong("topic_id") == reply.optLong("topic_id")) {
                    item.put("topic", topic);
                }
            }
            items.put(item);
        }
        return new JSONObject().put("items", items);
    }
}
