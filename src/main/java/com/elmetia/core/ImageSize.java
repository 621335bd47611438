package com.elmetia.core;

/**
 * Sizes, in pixels, at which the community asks the server for images.
 */
public class ImageSize {
    /** A user's avatar, square. */
    public static int AVATAR = 100;
}
