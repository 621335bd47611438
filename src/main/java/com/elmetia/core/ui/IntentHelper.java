/*
 * Holds static state: the window that is up, its root navigator, a page waiting for a window, the
 * handled start actions and the last status-bar state. BaseActivity registers on create and
 * unregisters on destroy. While a window is up, showPage pushes straight onto its navigator. While
 * none is up, showPage parks the page and starts BaseActivity, which takes the parked page in
 * onCreate. The single instance is only there to serve getController.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;

import com.elmetia.core.AppContext;
import com.elmetia.widget.BasePage;
import com.elmetia.widget.PageNavigator;
import com.lanvotec.notification.NotificationCenter;

import java.util.HashSet;

/**
 * Joins the pages to the community window (BaseActivity): its root navigator, the intent it was
 * started with and the start actions already handled. showPage opens a page in the window, and
 * starts the window first when it is not up.
 */
public class IntentHelper {
    private static final IntentHelper instance = new IntentHelper();
    private static BaseActivity activity;
    private static PageNavigator navigator;
    private static BasePage pendingPage;
    private static final HashSet<String> handledActions = new HashSet<String>();
    /**
     * This is null until the first call, so that call always posts.
     */
    private static Boolean statusBarHidden;

    public static IntentHelper getInstance() {
        return instance;
    }

    /** The page on top of the window, or null. */
    public Object getController() {
        return navigator == null ? null : navigator.getTopPage();
    }

    public static BaseActivity getActivity() {
        return activity;
    }

    public static PageNavigator getNavigator() {
        return navigator;
    }

    static void register(BaseActivity window, PageNavigator root) {
        activity = window;
        navigator = root;
        // A new window starts with no handled actions, so its start actions run once again.
        handledActions.clear();
    }

    static void unregister(BaseActivity window) {
        // A window that has already been replaced leaves the newer registration in place.
        if (activity == window) {
            activity = null;
            navigator = null;
        }
    }

    /** The intent that started the window; an empty one while no window is up. */
    public static Intent getIntent() {
        Intent intent = activity == null ? null : activity.getIntent();
        // The result is never null, so callers can read extras without a check.
        return intent == null ? new Intent() : intent;
    }

    /** Marks a start action as handled, so the pages don't run it again. */
    public static void markActionHandled(String action) {
        handledActions.add(action);
    }

    public static boolean isActionHandled(String action) {
        return handledActions.contains(action);
    }

    public static boolean isActionConsumed(String action) {
        return isActionHandled(action);
    }

    /** Posts "kt.queuedtask.statusbar.hide" or ".show" when the status bar's state changes. */
    public static void setStatusBarHidden(boolean hidden) {
        // Posts only on a change, so two calls with true post a single hide.
        if (statusBarHidden == null || statusBarHidden != hidden) {
            statusBarHidden = hidden;
            NotificationCenter.postNotificationByName(hidden ? "kt.queuedtask.statusbar.hide"
                    : "kt.queuedtask.statusbar.show");
        }
    }

    public static void showPage(BasePage page) {
        if (navigator != null) {
            navigator.pushPage(activity, page, null, null);
            return;
        }
        // There is a single slot, so a second showPage before the window takes the first page
        // replaces it.
        pendingPage = page;
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, BaseActivity.class);
        // The app context need not be an activity, and starting an activity from a context that
        // isn't one requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static BasePage takePendingPage() {
        BasePage page = pendingPage;
        // The slot is cleared on take, so the page is pushed only once.
        pendingPage = null;
        return page;
    }
}
