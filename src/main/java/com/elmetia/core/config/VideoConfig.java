/*
 * Holds no state; each call asks Config.video.isEnabled afresh.
 */
package com.elmetia.core.config;

import com.elmetia.core.Config;

/**
 * Whether the community shows and takes videos: Config.video.
 */
public class VideoConfig {
    public static boolean isEnabled() {
        return Config.video.isEnabled();
    }
}
