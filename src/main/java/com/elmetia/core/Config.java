/*
 * Holds the SDK's global switches as static fields, all off until set. Several Switch names refer
 * to one shared object, so enabling any of them turns all of them on. The feature helpers also
 * read that shared video switch.
 */
package com.elmetia.core;

/**
 * The SDK's switches. ElmeTia.startWithAppKey turns the SDK on; until then notifications that the
 * SDK observes are dropped. The others are the host's settings; they start off.
 */
public class Config {
    /** Read by TopicActions on each notification and action. */
    public static boolean enabled;
    /**
     * Read by DraftManager when a notification is dispatched. It stays true through the host's
     * pause, so the "kt.activity.pause" notification, which is dispatched later, still saves drafts.
     */
    public static boolean active;
    /** Pages that give extra params show the more-games button. */
    public static boolean moreGamesEnabled;
    /** Page headers get the themed background. */
    public static boolean headerStyleEnabled;
    /** The message box can be edited (its clear-all button). */
    public static boolean editableMode;
    /** An editable message box's header shows the edit entry. */
    public static boolean showEditEntry;
    /** The message box's feature is off. */
    public static boolean featureDisabled;
    /** The home page logs its analytics events. */
    public static boolean analyticsEnabled;
    /** Notices that the server marks interstitial are kept and shown. */
    public static boolean strongNoticeEnabled;

    /** One switch of a feature. */
    public static class Switch {
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isVideoAvailable() {
            // Reads the shared video switch, not this one, so videoSignature.isVideoAvailable()
            // reports video's state.
            return video.isEnabled();
        }
    }

    /** Videos: shown in lists and taken in drafts. The other names are the same switch. */
    public static final Switch video = new Switch();
    /**
     * These are the same object as video, so videoUpload.enabled = true also makes
     * imageFeature.isEnabled() return true.
     */
    public static final Switch videoDisplay = video;
    public static final Switch videoUpload = video;
    public static final Switch imageFeature = video;
    public static final Switch features = video;
    /** A published video gets the user's signature. */
    public static final Switch videoSignature = new Switch();

    /**
     * A single shared instance, created when the class loads.
     */
    public static final Device deviceInfo = new Device();

    public static class VideoFeature {
        public static boolean isEnabled() {
            return video.isEnabled();
        }
    }

    public static class AccountFeature {
        /**
         * Account features are governed by the same video switch.
         */
        public static boolean isEnabled() {
            return video.isEnabled();
        }
    }
}
