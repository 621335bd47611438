/*
 * Holds a set of reply and like counters plus a time value read from JSON; each field defaults to
 * 0 when absent.
 */
package com.elmetia.model;

import org.json.JSONObject;

import com.elmetia.core.CellData;

public class ReplyStatistics implements CellData, JsonModel {
    private long time;
    private int topicReplyCount;
    private int topicLikeCount;
    private int imageReplyCount;
    private int imageLikeCount;
    private int replyLikeCount;

    public long getTime() {
        return time;
    }

    public int getTopicReplyCount() {
        return topicReplyCount;
    }

    @Override
    public String getId() {
        // These statistics have no identity of their own, so getId gives null.
        return null;
    }

    public int getTopicLikeCount() {
        return topicLikeCount;
    }

    public int getReplyLikeCount() {
        return replyLikeCount;
    }

    @Override
    public void fromJSON(JSONObject obj, final String uuid) {
        // A null object leaves all counters at their previous values.
        if (obj != null) {
            topicReplyCount = obj.optInt("topic_reply_count");
            topicLikeCount = obj.optInt("topic_like_count");
            imageReplyCount = obj.optInt("image_reply_count");
            imageLikeCount = obj.optInt("image_like_count");
            replyLikeCount = obj.optInt("reply_like_count");
            // time is read as a long, so values beyond the int range are kept.
            time = obj.optLong("time");
        }
    }
}
