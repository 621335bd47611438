package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * message/... (user_id): the message box's operations on the user's messages, which the "messages"
 * table keeps with the keys that InterstitialNotice reads and user_id; newest (highest id) first.
 * latest (last_msg_id): those with a higher id; list (page, count): one page and next_page;
 * read (ids, comma-separated): read_status 1; dismiss (id): read and state 1; reward (id): a
 * reward not yet received gets state 2; delete (id); clear: deletes all of them. Each answers
 * {"messages": [...]}, empty but for latest and list.
 */
class MessageEndpoint extends Endpoint {
    private final String operation;

    MessageEndpoint(String operation) {
        this.operation = operation;
    }

    @Override
    protected Object answer(Request request) throws Exception {
        String userId = request.param("user_id");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject message : data.table("messages")) {
            if (userId.equals(message.optString("user_id"))) {
                mine.add(message);
            }
        }
        mine.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        JSONObject answer = new JSONObject();
        JSONArray messages = new JSONArray();
        answer.put("messages", messages);
        if (operation.equals("latest")) {
            long lastId = Long.parseLong(request.param("last_msg_id"));
            for (JSONObject message : mine) {
                if (message.optLong("id") > lastId) {
                    messages.put(message);
                }
            }
        } else if (operation.equals("list")) {
            int page = Integer.parseInt(request.param("page"));
            int count = Integer.parseInt(request.param("count"));
            for (int i = page * count; i < Math.min(mine.size(), (page + 1) * count); i++) {
                messages.put(mine.get(i));
            }
            answer.put("next_page", String.valueOf(page + 1));
        } else if (operation.equals("read")) {
            for (String id : request.param("ids").split(",")) {
                JSONObject message = find(mine, id);
                if (message != null) {
                    message.put("read_status", "1");
                }
            }
        } else if (operation.equals("clear")) {
            data.table("messages").removeAll(mine);
        } else {
            JSONObject message = find(mine, request.param("id"));
            if (message == null) {
                throw new Failure(404, "no such message: " + request.param("id"));
            }
            if (operation.equals("delete")) {
                data.table("messages").remove(message);
            } else if (operation.equals("dismiss")) {
                message.put("read_status", "1").put("state", "1");
            } else if (!"reward".equals(message.optString("type")) || "2".equals(message.optString("state"))) {
                throw new Failure(400, "no reward to collect");
            } else {
                message.put("state", "2");
            }
        }
        return answer;
    }

    private static JSONObject find(List<JSONObject> messages, String id) {
        for (JSONObject message : messages) {
            if (message.optString("id").equals(id)) {
                return message;
            }
        }
        return null;
    }
}
