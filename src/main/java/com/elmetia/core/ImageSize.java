/*
 * Mutable static pixel sizes for image requests. Several fields are initialized from others, which
 * copies the value only once, so each field can later be changed on its own.
 */
package com.elmetia.core;

/**
 * Sizes, in pixels, at which the community asks the server for images. The thumbnail cache keeps
 * images up to 180 pixels and the image cache up to 480, so the sizes stay within those. Names on
 * one line are the same size.
 */
public class ImageSize {
    /** A user's avatar, square. */
    public static int AVATAR = 100;
    /**
     * Copied from AVATAR when the class initializes, so it starts at 100; assigning AVATAR later
     * leaves it unchanged.
     */
    public static int size = AVATAR;
    /** Small avatars and icons beside text. */
    public static int SMALL = 60;
    public static int small = SMALL;
    public static int CARD_AVATAR = SMALL;
    /** Icons of games and users in rows. */
    public static int ICON = 100;
    public static int iconSize = ICON;
    /** Thumbnails of avatars, photos and videos in lists. */
    public static int THUMB = 120;
    public static int thumbSize = THUMB;
    /**
     * 180 is the thumbnail cache's upper limit. photoSize, PREVIEW and VIDEO_THUMBNAIL copy it at
     * class initialization, so later changes to middleSize do not reach them.
     */
    public static int middleSize = 180;
    public static int photoSize = middleSize;
    public static int PREVIEW = middleSize;
    public static int VIDEO_THUMBNAIL = middleSize;
    /** Covers of cards, from the image cache. */
    public static int COVER = 480;
    public static int coverSize = COVER;
    /** The request timeout that HotPage sets: 0 is the request's default. */
    public static int DEFAULT = 0;
    /** The most images one post uploads, and their JPEG quality. */
    public static int maxCount = 9;
    public static int jpegQuality = 80;
}
