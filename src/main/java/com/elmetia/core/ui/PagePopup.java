/*
 * Static helpers for the topic pages: the login check and errors go to UiHelper, and the search
 * popup is sized here.
 */
package com.elmetia.core.ui;

import com.elmetia.page.PageController;

/**
 * The topic actions' helpers: the login gate, errors, and the search popup's size.
 */
public class PagePopup {
    /** Whether the page's user may act: the login check. */
    public static boolean canPerform(PageController page) {
        return UiHelper.checkLogin(page);
    }

    public static void showError(Object error) {
        UiHelper.showError(error);
    }

    /** The search suggestions' popup is as wide as its anchor. */
    public static void applyDefaults(PopupMenu.PopupMenuBuilder builder) {
        if (builder.anchor != null) {
            // An anchor that has not been laid out has width 0, and PopupMenu then falls back to
            // wrapping its rows.
            builder.width = builder.anchor.getWidth();
        }
    }
}
