package com.elmetia.model;

import com.elmetia.community.feed.FeedContent;
import com.elmetia.core.CellData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A comment on a reply. Times are in seconds.
 */
public class CommentInfo implements CellData, FeedContent, JsonModel {
    /** id and commentId are the same value. */
    public long id;
    public long commentId;
    public String content;
    /** author and user are the same object. */
    public UserModel user;
    public UserModel author;
    /** The user this comment answers; replyUser is the same object. */
    public UserModel replyToUser;
    public UserModel replyUser;
    /** time and createTime are the same value. */
    public long createTime;
    public long time;
    public ArrayList<String> images = new ArrayList<String>();
    public VideoModel video;

    @Override
    public String getId() {
        return String.valueOf(id);
    }

    /** The author's nickname. */
    public String getSectionTitle() {
        return user == null ? null : user.nickname;
    }

    @Override
    public FeedContent getTarget() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public List<String> getImageUrls() {
        return images;
    }

    @Override
    public UserModel getUser() {
        return user;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public VideoModel getVideo() {
        return video;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj == null) {
            return;
        }
        id = commentId = obj.optLong("comment_id");
        content = obj.optString("content");
        user = author = FeaturedModel.readUser(obj, "user");
        replyToUser = replyUser = FeaturedModel.readUser(obj, "reply_to_user");
        createTime = time = obj.optLong("create_time");
        images = FeaturedModel.readStrings(obj, "images");
        JSONObject json = obj.optJSONObject("video");
        video = null;
        if (json != null) {
            video = new VideoModel();
            video.fromJSON(null, json.toString());
        }
    }
}
