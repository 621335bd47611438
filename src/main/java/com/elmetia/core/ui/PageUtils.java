/*
 * Static helpers for the home page: setBadge finds a header button by its tag and updates its
 * badge, and openProfile passes a tapped user to UiHelper.onItemClicked.
 */
package com.elmetia.core.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.page.PageController;

/**
 * Helpers of the home page: badges on its header buttons, and a tapped user.
 */
public class PageUtils {
    /** Shows the count on the header button added with this tag, or hides it at 0. */
    public static void setBadge(PageController page, int tag, int count) {
        View header = page.getHeaderView();
        View button = header == null ? null : header.findViewWithTag(tag);
        // Only a frame built by HeaderFactory holds the badge as its second child, so any other
        // view with the tag is left alone.
        if (button instanceof ViewGroup && ((ViewGroup) button).getChildCount() > 1) {
            TextView badge = (TextView) ((ViewGroup) button).getChildAt(1);
            badge.setText(String.valueOf(count));
            // A zero or negative count hides the badge but still sets its text.
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the profile of the user that a cell was tapped for. */
    public static void openProfile(PageController page, Object user) {
        UiHelper.onItemClicked(page, user);
    }
}
