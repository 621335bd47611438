package com.elmetia.core;

/**
 * The SDK's switches. ElmeTia.startWithAppKey turns the SDK on; until then notifications that the
 * SDK observes are dropped.
 */
public class Config {
    /** Read by TopicActions on each notification and action. */
    public static boolean enabled;
    /**
     * Read by DraftManager when a notification is dispatched. It stays true through the host's
     * pause, so the "kt.activity.pause" notification, which is dispatched later, still saves drafts.
     */
    public static boolean active;
}
