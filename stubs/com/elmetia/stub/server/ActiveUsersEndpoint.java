package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * user/active (limit): the users of the "users" table with the most topics and replies, at most
 * limit of them, as {"items": [...]}.
 */
class ActiveUsersEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        int limit = Integer.parseInt(request.param("limit"));
        List<JSONObject> users = new ArrayList<JSONObject>(data.table("users"));
        users.sort((a, b) -> activity(b) - activity(a));
        return new JSONObject().put("items", new JSONArray(users.subList(0, Math.min(limit, users.size()))));
    }

    private static int activity(JSONObject user) {
        return user.optInt("topic_count") + user.optInt("reply_count");
    }
}
