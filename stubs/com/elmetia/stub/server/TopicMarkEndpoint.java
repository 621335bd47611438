package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * A user's mark on a topic (topic_id) or on a reply (topic_id, reply_id): a like or a favourite,
 * set or taken back. It is kept in its table and the record's count follows; setting a mark that
 * is there, or taking back one that is not, is a 400.
 */
class TopicMarkEndpoint extends Endpoint {
    private final String table;
    private final String count;
    private final boolean on;
    private final boolean reply;

    TopicMarkEndpoint(String table, String count, boolean on, boolean reply) {
        this.table = table;
        this.count = count;
        this.on = on;
        this.reply = reply;
    }

    @Override
    protected Object answer(Request request) throws Exception {
        String userId = Topics.userId(request);
        long topicId = Long.parseLong(request.param("topic_id"));
        long replyId = reply ? Long.parseLong(request.param("reply_id")) : 0;
        JSONObject record = reply ? Topics.find(data, "replies", "reply_id", replyId) : Topics.find(data, "topics", "topic_id", topicId);
        JSONObject mark = Topics.mark(data, table, topicId, replyId, userId);
        if (on == (mark != null)) {
            throw new Failure(400, on ? "already marked" : "not marked");
        }
        if (on) {
            data.table(table).add(new JSONObject().put("topic_id", topicId).put("reply_id", replyId).put("user_id", userId));
        } else {
            data.table(table).remove(mark);
        }
        record.put(count, Math.max(0, record.optInt(count) + (on ? 1 : -1)));
        return new JSONObject().put(count, record.optInt(count));
    }
}
