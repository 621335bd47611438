package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What the topic endpoints share: finding records, the acting user, new ids and uploaded images.
 */
class Topics {
    /** The record of table whose key holds id, or a 404. */
    static JSONObject find(CommunityData data, String table, String key, long id) throws Endpoint.Failure {
        for (JSONObject record : data.table(table)) {
            if (record.optLong(key) == id) {
                return record;
            }
        }
        throw new Endpoint.Failure(404, "no such " + key + ": " + id);
    }

    /** The acting user's id ("user_id"); a 403 when nobody is logged in. */
    static String userId(Endpoint.Request request) throws Endpoint.Failure {
        String userId = request.params.get("user_id");
        if (userId == null || userId.isEmpty() || userId.equals("0")) {
            throw new Endpoint.Failure(403, "login needed");
        }
        return userId;
    }

    /** The user's record in the "users" table, or one with only the id. */
    static JSONObject user(CommunityData data, String userId) throws Exception {
        for (JSONObject user : data.table("users")) {
            if (userId.equals(user.optString("user_id"))) {
                return user;
            }
        }
        return new JSONObject().put("user_id", userId);
    }

    /** One more than the largest id under key in the table. */
    static long nextId(List<JSONObject> table, String key) {
        long id = 0;
        for (JSONObject record : table) {
            id = Math.max(id, record.optLong(key));
        }
        return id + 1;
    }

    /** Whether table holds a mark of the user on the topic (and reply, when replyId is not 0). */
    static JSONObject mark(CommunityData data, String table, long topicId, long replyId, String userId) {
        for (JSONObject mark : data.table(table)) {
            if (mark.optLong("topic_id") == topicId && mark.optLong("reply_id") == replyId
                    && userId.equals(mark.optString("user_id"))) {
                return mark;
            }
        }
        return null;
    }

    /** Keeps the request's files as images under prefix and gives their addresses. */
    static JSONArray saveImages(CommunityData data, Endpoint.Request request, String prefix) {
        JSONArray urls = new JSONArray();
        for (Map.Entry<String, byte[]> file : request.files.entrySet()) {
            String name = prefix + "_" + file.getKey() + ".jpg";
            data.images.put(name, file.getValue());
            urls.put(data.url + "images/" + name);
        }
        return urls;
    }
}
