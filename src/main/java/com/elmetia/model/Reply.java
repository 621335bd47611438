package com.elmetia.model;

import com.elmetia.community.feed.FeedContent;
import com.elmetia.core.CellData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reply to a topic, with its first comments. Times are in seconds.
 */
public class Reply implements CellData, FeedContent, JsonModel {
    /** id and replyId are the same value. */
    public long id;
    public long replyId;
    public long topicId;
    public String content;
    /** author and user are the same object. */
    public UserModel user;
    public UserModel author;
    /** time and createTime are the same value. */
    public long createTime;
    public long time;
    public ArrayList<String> images = new ArrayList<String>();
    public VideoModel video;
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
        id = replyId = obj.optLong("reply_id");
        topicId = obj.optLong("topic_id");
        content = obj.optString("content");
        user = author = FeaturedModel.readUser(obj, "user");
        createTime = time = obj.optLong("create_time");
        images = FeaturedModel.readStrings(obj, "images");
        JSONObject json = obj.optJSONObject("video");
        video = null;
        if (json != null) {
            video = new VideoModel();
            video.fromJSON(null, json.toString());
        }
        likeCount = obj.optInt("like_count");
        liked = obj.optInt("liked");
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
