/*
 * Holds the fields that topics, replies and comments share, and reads them from JSON for
 * subclasses through readContent. Other models reuse readStrings and readUser as helpers. The
 * FeedContent getters return these fields; title, target and deletion have fixed answers here that
 * subclasses may override.
 */
package com.elmetia.model;

import com.elmetia.community.feed.FeedContent;
import com.elmetia.core.CellData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a topic, a reply and a comment have in common: text, poster, time (in seconds), images
 * and video.
 */
public abstract class ContentModel implements CellData, FeedContent, JsonModel {
    public String content;
    /** author and user are the same object. */
    public UserModel user;
    public UserModel author;
    /** time and createTime are the same value. */
    public long createTime;
    public long time;
    public ArrayList<String> images = new ArrayList<String>();
    public VideoModel video;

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

    /**
     * Reads the common keys: content, user, create_time, images, and video in VideoModel's own
     * string form.
     */
    void readContent(JSONObject obj) {
        content = obj.optString("content");
        // Both names point to one parsed user, so a change made through one is seen through the
        // other.
        user = author = readUser(obj, "user");
        createTime = time = obj.optLong("create_time");
        images = readStrings(obj, "images");
        JSONObject json = obj.optJSONObject("video");
        // Reset first, so a model that is read again does not keep a video the new JSON lacks.
        video = null;
        if (json != null) {
            video = new VideoModel();
            // The video object is turned back into text, and VideoModel parses that string itself.
            video.fromJSON(null, json.toString());
        }
    }

    /** The strings of the array under key; empty when it is missing. */
    static ArrayList<String> readStrings(JSONObject obj, String key) {
        // Never returns null: a missing or non-array key gives an empty list, and each element is
        // read as a string.
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = obj.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** The user under key, or null when it is not an object. */
    static UserModel readUser(JSONObject obj, String key) {
        JSONObject json = obj.optJSONObject(key);
        return json == null ? null : UserModel.parse(json);
    }
}
