/*
 * Holds only public fields and no logic, so an unset group reads as Java's defaults (0, false or
 * null) to the binder.
 */
package com.elmetia.video.ui;

import android.view.View;

import com.elmetia.image.ImageLoader;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.VideoModel;

/**
 * What a cell hands to the video binder (core.ui.UiHelper.playVideo and its other names): the
 * video, the view it is shown in and the loader for its thumbnail. Callers fill one field of each
 * group below; the binder reads the group.
 */
public class VideoPlayParams {
    /** The shown width in pixels; 0 fills the container. */
    public int width;
    /** Width over height; 0 keeps the container's height. */
    public double aspectRatio;
    /**
     * Same group as aspectRatio.
     */
    public double ratio;

    /**
     * The two names of the video group.
     */
    public VideoModel video;
    public VideoModel videoInfo;

    /** The topic the video belongs to. */
    public FeaturedModel item;
    /**
     * Further names of the topic group that item heads.
     */
    public FeaturedModel model;
    public FeaturedModel featured;
    public FeaturedModel data;

    /** The view the thumbnail is shown in: an ImageView, or a ViewGroup that gets one. */
    public View container;

    /** The list is busy: only a thumbnail already in memory shows. */
    public boolean fromCache;
    /**
     * Same group as fromCache.
     */
    public boolean scrolling;
    /** Set by callers that would start the video at once or in place; a thumbnail binder has no player. */
    public boolean autoPlay;
    /**
     * Same group as autoPlay.
     */
    public boolean inlinePlay;

    /**
     * Three names of the thumbnail loader group.
     */
    public ImageLoader loader;
    public ImageLoader imageLoader;
    public ImageLoader thumbnailLoader;
}
