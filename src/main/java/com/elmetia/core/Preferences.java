/*
 * Saves the full-screen choice as one boolean. It is written through a PreferenceUtil editor and
 * read from the same preferences, both opened with AppContext's context.
 */
package com.elmetia.core;

import com.lanvotec.util.PreferenceUtil;

/**
 * The community window's saved display settings, in the SDK's preferences file.
 */
public class Preferences {
    private static final String FULL_SCREEN = "kt_full_screen";

    public static void setFullScreen(boolean fullScreen) {
        PreferenceUtil.commit(PreferenceUtil.edit(AppContext.getContext()).putBoolean(FULL_SCREEN, fullScreen));
    }

    public static boolean isFullScreen() {
        // Gives false until setFullScreen has stored a value.
        return PreferenceUtil.getPreferences(AppContext.getContext()).getBoolean(FULL_SCREEN, false);
    }
}
