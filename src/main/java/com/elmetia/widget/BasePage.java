/*
 * attach is the entry point: it records the navigator and builds the view only once, and the
 * navigator then drives the lifecycle hooks. paused and released are only the flags that onStart,
 * onPause and onRelease set, so a subclass that overrides these must call super to keep isPaused
 * and isReleased right.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;

/**
 * A page of the community, shown by a PageNavigator. Its view is built on first show (createView,
 * then onViewCreated and registerNotifications). It is paused from onPause to the next onStart, and
 * released for good by onRelease.
 */
public abstract class BasePage {
    private final Context context;
    private View rootView;
    private PageNavigator navigator;
    /**
     * False until the first onPause.
     */
    private boolean paused;
    private boolean released;

    public BasePage(Context context) {
        this.context = context;
    }

    protected abstract View createView(Context context);

    protected void onViewCreated(Context context, View root) {
    }

    protected void registerNotifications(Context context) {
    }

    /** The page is about to be shown on top of its navigator. */
    public void onPrepare(Context context) {
    }

    public void onStart(Context context) {
        paused = false;
    }

    public void onPause(Context context) {
        paused = true;
    }

    public void onRelease(Context context) {
        released = true;
        // Only the navigator link is dropped; rootView is kept and still returned by getRootView.
        navigator = null;
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPaused() {
        return paused;
    }

    public PageNavigator getAttachedNavigator() {
        return navigator;
    }

    /** Attaches the page to its navigator and builds its view the first time. */
    View attach(Context context, PageNavigator navigator) {
        this.navigator = navigator;
        // After the first attach, rootView is set, so a later attach only changes the navigator
        // and returns the same view.
        if (rootView == null) {
            // The stored context is used when the argument is null. onViewCreated and
            // registerNotifications receive the argument as passed.
            rootView = createView(context != null ? context : this.context);
            onViewCreated(context, rootView);
            registerNotifications(context);
        }
        return rootView;
    }
}
