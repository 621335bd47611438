/*
 * Wraps one feed entry that is either a reply to a topic or a reply to a comment, chosen by the
 * JSON type field. fromJSON fills only the fields for that type. Every FeedContent getter then
 * routes to reply for topic replies or to replyAnswer for comment replies. isDeleted decides, per
 * type, whether the needed object was present, and each getter checks it first so the later field
 * reads never touch a missing object.
 */
package com.elmetia.model;

import java.util.List;

import org.json.JSONObject;

import com.elmetia.community.feed.FeedContent;

public class FeedItem implements FeedContent, JsonModel {
    public static final int FEED_TYPE_REPLY_TO_TOPIC = 0;
    public static final int FEED_TYPE_REPLY_TO_COMMENT = 1;
    public int type;
    public FeaturedModel topic;
    public Reply reply;//reply to topic
    public CommentInfo replyAnswer;//reply to comment
    public CommentInfo targetReplyAnswer;//评论被回复

    /**
     * Fills the comment-reply fields; reply is parsed only as a fallback when no
     * target_reply_answer key is present.
     */
    private void parseReplyAnswer(JSONObject json) {
        if (json.has("reply_answer")) {
            replyAnswer = new CommentInfo();
            replyAnswer.fromJSON(json.optJSONObject("reply_answer"), null);
        }

        if (json.has("target_reply_answer")) {
            targetReplyAnswer = new CommentInfo();
            targetReplyAnswer.fromJSON(json.optJSONObject("target_reply_answer"), null);
        }

        if (targetReplyAnswer == null && json.has("reply")) {
            reply = new Reply();
            reply.fromJSON(json.optJSONObject("reply"), null);
        }
    }

    private void parseTopicReply(JSONObject json) {
        if (json.has("topic")) {
            topic = new FeaturedModel();
            topic.fromJSON(json.optJSONObject("topic"), null);
        }

        if (json.has("reply")) {
            reply = new Reply();
            reply.fromJSON(json.optJSONObject("reply"), null);
        }
    }

    @Override
    public FeedContent getTarget() {
        if (isDeleted()) {
            return null;
        }
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            return topic;
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            // For a comment reply the target is the answered comment when both comments exist,
            // else the reply; for example, JSON with reply_answer and reply but no
            // target_reply_answer yields reply.
            return replyAnswer != null && targetReplyAnswer != null ? targetReplyAnswer : reply;
        }
        return null;
    }

    @Override
    public String getTitle() {
        // Feed entries have no title of their own.
        return null;
    }

    @Override
    public String getId() {
        if (isDeleted()) {
            return null;
        }
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            // isDeleted above guarantees that reply is non-null here for type 0, and replyAnswer
            // for type 1.
            return reply.replyId + "";
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            return replyAnswer.commentId + "";
        }

        return null;
    }

    @Override
    public String getContent() {
        if (isDeleted()) {
            return null;
        }
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            return reply.content;
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            return replyAnswer.content;
        }
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        if (isDeleted()) {
            return null;
        }
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            return reply.getImageUrls();
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            return replyAnswer.getImageUrls();
        }
        return null;
    }

    @Override
    public UserModel getUser() {
        if (isDeleted()) {
            return null;
        }
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            return reply.user;
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            return replyAnswer.user;
        }
        return null;
    }

    @Override
    public void fromJSON(JSONObject obj, final String uuid) {
        if (null != obj) {
            // optInt gives 0 when type is missing, so an entry without a type is parsed as a topic
            // reply.
            type = obj.optInt("type");
            switch (type) {
                case FEED_TYPE_REPLY_TO_TOPIC:
                    parseTopicReply(obj);
                    break;
                case FEED_TYPE_REPLY_TO_COMMENT:
                    // Control falls through to default, which only breaks, so the effect is the
                    // same as a break here.
                    parseReplyAnswer(obj);
                default:
                    break;
            }
        }
    }

    @Override
    public long getCreateTime() {
        if (isDeleted()) {
            return 0;
        }
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            return reply.createTime;
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            return replyAnswer.createTime;
        }
        return 0;

    }

    @Override
    public VideoModel getVideo() {
        if (isDeleted()) {
            return null;
        }
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            return reply.getVideo();
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            return replyAnswer.getVideo();
        }
        return null;
    }

    @Override
    public boolean isDeleted() {
        // Any type other than 0 or 1 counts as deleted, which makes every getter return null or 0
        // for it.
        if (type == FEED_TYPE_REPLY_TO_TOPIC) {
            return reply == null;
        } else if (type == FEED_TYPE_REPLY_TO_COMMENT) {
            return replyAnswer == null;
        }
        return true;
    }
}
