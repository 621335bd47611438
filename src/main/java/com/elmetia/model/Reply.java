/*
 * Reads a reply to a topic. readContent, from ContentModel, fills the shared content fields first,
 * and then this class adds its ids, its like data, its first comments and the count of comments
 * left.
 */
package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reply to a topic, with its first comments.
 */
public class Reply extends ContentModel {
    /** id and replyId are the same value. */
    public long id;
    public long replyId;
    public long topicId;
    public int likeCount;
    /** 1 when the current user likes the reply. */
    public int liked;
    public ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();
    public int moreCommentCount;
    /** The comment and its user that the next comment answers; set by the page, not parsed. */
    public long replyToCommentId;
    public UserModel replyToUser;

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /** The author's nickname. */
    public String getName() {
        return user == null ? null : user.nickname;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj == null) {
            return;
        }
        readContent(obj);
        // Both ids come from reply_id. When that key is missing both are 0, and getId gives "0".
        id = replyId = obj.optLong("reply_id");
        topicId = obj.optLong("topic_id");
        likeCount = obj.optInt("like_count");
        liked = obj.optInt("liked");
        // The list is replaced on each parse. A non-object element still adds a CommentInfo that
        // was given a null object, so the list matches the array's length.
        comments = new ArrayList<CommentInfo>();
        JSONArray array = obj.optJSONArray("comments");
        for (int i = 0; array != null && i < array.length(); i++) {
            CommentInfo comment = new CommentInfo();
            comment.fromJSON(array.optJSONObject(i), null);
            comments.add(comment);
        }
        moreCommentCount = obj.optInt("more_comment_count");
    }
}
