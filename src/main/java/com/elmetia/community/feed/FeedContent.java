/*
 * Gives a feed row one common view of a topic, a reply or a comment: text, images, author, video,
 * deletion state and the content it answers.
 */
package com.elmetia.community.feed;

import com.elmetia.core.CellData;
import com.elmetia.model.UserModel;
import com.elmetia.model.VideoModel;

import java.util.List;

/**
 * What a feed row shows of a topic, a reply or a comment.
 */
public interface FeedContent extends CellData {
    /**
     * The content this one answers, or null.
     */
    FeedContent getTarget();

    String getTitle();

    String getContent();

    /**
     * One URL per attached image.
     */
    List<String> getImageUrls();

    UserModel getUser();

    /**
     * In seconds.
     */
    long getCreateTime();

    VideoModel getVideo();

    boolean isDeleted();
}
