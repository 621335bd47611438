/*
 * Holds one post being composed: its text fields, a category, a list of images, an optional video
 * and, for type 1, the topic it reposts. fromJSON and toJsonString convert it to and from the JSON
 * text that DraftManager stores, and both use the same keys. updateHash keeps a hash of the
 * content, category and image urls, so callers can tell whether these changed. When they change
 * after the first baseline, it moves lastModifiedTime forward.
 */
package com.elmetia.draft;

import android.text.TextUtils;

import com.lanvotec.util.KTLog;
import com.elmetia.core.CellData;
import com.elmetia.model.DraftImage;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.JsonConvertible;
import com.elmetia.model.JsonModel;
import com.elmetia.model.VideoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Draft implements CellData, JsonConvertible, JsonModel {
    
    /**
     * 0 for a plain draft and 1 for a repost; only 1 makes fromJSON and toJsonString handle
     * originalTopic.
     */
    public int type = 0;
    
    public long id;
    
    public String title;
    
    public int category;
    
    public String content;
    
    /**
     * Synchronized wrapper, so single add or remove calls from different threads do not corrupt
     * it; fromJSON replaces the whole list rather than clearing it.
     */
    public List<DraftImage> images = Collections
            .synchronizedList(new ArrayList<DraftImage>());
    
    public VideoModel video;
    
    public FeaturedModel originalTopic;
    
    public int status;
    
    public String failureReason;
    
    /**
     * Last value computed by updateHash; it is 0 until the first call, which is why that first
     * call never moves lastModifiedTime.
     */
    private int contentHash;
    
    public long lastModifiedTime;
    
    /**
     * Package-private, so drafts are made through DraftManager or other code in this package. id
     * and lastModifiedTime both start as the creation time in milliseconds, and id is what
     * DraftManager matches drafts by.
     */
    Draft() {
        id = lastModifiedTime = System.currentTimeMillis();
    }
    
    public void addImage(String imagePath, String url, boolean local) {
        DraftImage image = new DraftImage();
        image.path = imagePath;
        image.url = url;
        image.local = local;
        images.add(image);
    }
    
    public boolean hasImages() {
        return images != null && !images.isEmpty();
    }
    
    @Override
    public String getIdString() {
        return String.valueOf(id);
    }
    
    /**
     * Empty only when title and content are both null or "" and there are no images; video and
     * originalTopic are not checked, so a repost with no text or images counts as empty.
     */
    public boolean isEmpty() {
        return !(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content) || (images != null && !images
                .isEmpty()));
    }
    
    /**
     * Saves images in list order; an IOException from one stops the loop and reaches the caller,
     * leaving later images unsaved.
     */
    void saveImages() throws IOException {
        for (DraftImage image : images) {
            image.save();
        }
    }
    
    @Override
    public void fromJSON(JSONObject dict, String originalJSONString) {
        if (originalJSONString == null) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(originalJSONString);
            id = json.optLong("id");
            category = json.optInt("category");
            title = json.optString("title");
            content = json.optString("content");
            type = json.optInt("type");
            
            lastModifiedTime = json.optLong("lastModifiedTime");
            status = json.optInt("status");
            
            // Each array element is itself the JSON text of one DraftImage, as toJsonString writes
            // it. Without this key the current images list is kept.
            JSONArray imgs = json.optJSONArray("images");
            if (null != imgs) {
                images = Collections.synchronizedList(new ArrayList<DraftImage>());
                int len = imgs.length();
                for (int i = 0; i < len; i++) {
                    DraftImage image = new DraftImage();
                    String imgStr = imgs.getString(i);
                    image.fromJSON(null, imgStr);
                    images.add(image);
                }
            }
            
            String vpath = json.optString("video");
            if (!TextUtils.isEmpty(vpath)) {
                video = new VideoModel();
                video.fromJSON(null, vpath);
            }
            
            // Relies on type having been read above. The value is read with optString, so it is
            // parsed into a JSONObject here and also handed over as text.
            if (type == 1) {
                originalTopic = new FeaturedModel();
                originalTopic.fromJSON(
                        new JSONObject(json.optString("originalTopic")),
                        json.optString("originalTopic"));
            }
            
            failureReason = json.optString("failureReason");
            
        } catch (Exception e) {
            KTLog.d("KTDraft", "", e);
        }
        
        // On a fresh Draft contentHash is 0, so this only records a baseline and keeps the loaded
        // lastModifiedTime.
        updateHash();
    }
    
    @Override
    public String toJsonString() {
        // Stays null if any put or nested serialization throws, so callers can get null back.
        String json = null;
        try {
            JSONObject draft = new JSONObject();
            draft.put("type", type);
            draft.put("id", id);
            // Android's JSONObject.put drops the key when the value is null, so a null title or
            // content is read back by fromJSON as "".
            draft.put("title", title);
            draft.put("category", category);
            draft.put("content", content);
            draft.put("lastModifiedTime", lastModifiedTime);
            draft.put("status", status);
            
            if (images != null) {
                JSONArray imageArray = new JSONArray();
                for (DraftImage image : images) {
                    // Each image goes in as its JSON text, not as a nested object, which is why
                    // fromJSON reads them with getString.
                    imageArray.put(image.toJsonString());
                }
                draft.put("images", imageArray);
            }
            
            if (video != null) {
                draft.put("video", video.toJsonString());
            }
            
            if (type == 1) {
                draft.put("originalTopic", originalTopic.toJson());
            }
            
            draft.put("failureReason", failureReason);
            json = draft.toString();
        } catch (Exception e) {
            KTLog.d("KTDraft", "", e);
        }
        
        return json;
    }
    
    /**
     * @return {@code true} if the content changed after last update.
     */
    public boolean updateHash() {
        // Hash input is content, then category, then each image url in order; title, type, status
        // and video take no part. For content "hi", category 3 and one url "a.jpg" the string is
        // "hi3a.jpg", and a null content appends "null".
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        sb.append(category);
        if (images != null) {
            for (DraftImage image : images) {
                sb.append(image.url);
            }
        }
        int newHash = sb.toString().hashCode();
        boolean hasChanged = newHash != this.contentHash;
        
        /*
         * if hasChanged && contentHash!=0, mark current time as last modified
         * time
         */
        if (hasChanged && contentHash != 0) {
            lastModifiedTime = System.currentTimeMillis();
        }
        this.contentHash = newHash;
        
        return hasChanged;
    }
}
