package com.elmetia.core.ui;

import android.view.View;
import android.widget.ListView;

import com.elmetia.account.UserManager;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.open.KTError;
import com.elmetia.page.PageController;
import com.elmetia.tools.ImageUrlBuilder;

/**
 * The pages' and cells' helpers: errors, the login check, finding a list's rows.
 */
public class Analytics {
    /** Shows a failed request's error. */
    public static void showError(Object error) {
        if (error instanceof KTError) {
            ImageUrlBuilder.showError(((KTError) error).description);
        }
    }

    /** Whether a user is logged in, which the page's action needs. */
    public static boolean checkLogin(PageController page) {
        return UserManager.isLoggedIn();
    }

    public static boolean isLoggedIn(PageController page) {
        return checkLogin(page);
    }

    /** The list's row whose key (the cell's title) is the given one, or null. */
    public static ListItem findItem(ListView listView, String key) {
        ListAdapter adapter = ListAdapter.from(listView);
        return adapter == null ? null : adapter.findItem(key);
    }

    public static ListItem findCellById(ListView listView, String key) {
        return findItem(listView, key);
    }

    public static int findCellPosition(ListView listView, ListItem item) {
        return item.getPosition();
    }

    /** The item's row view while it is on screen, or null. */
    public static View findItemView(ListView listView, ListItem item) {
        int index = item.getPosition() + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }
}
