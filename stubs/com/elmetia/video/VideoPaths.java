package com.elmetia.video;

/**
 * Stand-in for the video storage's settings (the storage is a service outside this project): where
 * uploads go. The default is the community server stand-in's "video/upload", under
 * RequestHelper's server address.
 */
public class VideoPaths {
    private static final VideoPaths defaultPaths = new VideoPaths("video/upload");

    /** The upload address: a path under the server's address, or a whole URL. */
    public final String uploadUrl;

    public VideoPaths(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public static VideoPaths getDefault() {
        return defaultPaths;
    }
}
