/*
 * Parses a comment: first the shared content keys through readContent, then its comment_id and the
 * user it answers.
 */
package com.elmetia.model;

import org.json.JSONObject;

/**
 * A comment on a reply.
 */
public class CommentInfo extends ContentModel {
    /** id and commentId are the same value. */
    public long id;
    public long commentId;
    /** The user this comment answers; replyUser is the same object. */
    public UserModel replyToUser;
    public UserModel replyUser;

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /** The author's nickname. */
    public String getSectionTitle() {
        // Null when the comment came without a user object.
        return user == null ? null : user.nickname;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        // A null obj leaves the comment as it was; a missing reply_to_user gives null.
        if (obj != null) {
            readContent(obj);
            id = commentId = obj.optLong("comment_id");
            replyToUser = replyUser = readUser(obj, "reply_to_user");
        }
    }
}
