/*
 * One public static flag, false until set, returned as is by isEnabled.
 */
package com.elmetia.core.config;

/**
 * Whether the topic section shows its third tab, the recent topics.
 */
public class CommunityConfig {
    public static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
