/*
 * Keeps pages in a list whose last element is the top, and drives each page's life through
 * BasePage calls: attach on push, onPause when covered or removed, onRelease when removed, and
 * onStart when it becomes the top. When a ViewFlipper is given, pushed views are added to it, and
 * display switches the flipper to the top page's view with the animations passed in.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 * A stack of pages shown in a container: the top page's view is the one displayed. Without a
 * container the navigator only keeps the stack.
 */
public class PageNavigator {
    private final ArrayList<BasePage> pages = new ArrayList<BasePage>();
    private final ViewFlipper container;

    public PageNavigator(Context context) {
        this(context, null);
    }

    public PageNavigator(Context context, ViewFlipper container) {
        this.container = container;
    }

    /** Pauses the top page, shows the new one on top and starts it. */
    public void pushPage(Context context, BasePage page, Animation in, Animation out) {
        BasePage top = getTopPage();
        // attach runs before the old top is paused, so the new page's view exists before anything
        // is shown.
        View view = page.attach(context, this);
        if (top != null && !top.isPaused()) {
            top.onPause(context);
        }
        pages.add(page);
        // A view that already has a parent is not added again, so display finds it only if that
        // parent is the container.
        if (container != null && view.getParent() == null) {
            container.addView(view);
        }
        // The new page is shown first, then prepared and started.
        display(in, out);
        page.onPrepare(context);
        page.onStart(context);
    }

    /**
     * Same as pushPage.
     */
    public void push(Context context, BasePage page, Animation in, Animation out) {
        pushPage(context, page, in, out);
    }

    /** Releases the page; when it was on top, the page below it is shown and started again. */
    public void removePage(Context context, BasePage page) {
        boolean wasTop = page == getTopPage();
        // Only a page that was in the stack and was on top brings the one below back; removing a
        // lower page shows and starts nothing.
        if (release(context, page) && wasTop && getTopPage() != null) {
            display(null, null);
            getTopPage().onStart(context);
        }
    }

    /**
     * Pauses the page if it is running, releases it and takes its view out of the container; for a
     * page not in the stack it does nothing and returns false.
     */
    private boolean release(Context context, BasePage page) {
        if (!pages.remove(page)) {
            return false;
        }
        if (!page.isPaused()) {
            page.onPause(context);
        }
        page.onRelease(context);
        if (container != null && page.getRootView() != null) {
            container.removeView(page.getRootView());
        }
        return true;
    }

    /** Releases every page, the top one first. */
    public void removeAll(Context context) {
        // Each round releases the current top, so pages go from top to bottom and each is paused
        // before it is released.
        while (!pages.isEmpty()) {
            release(context, getTopPage());
        }
    }

    public BasePage getTopPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int getPageCount() {
        return pages.size();
    }

    /** Displays the top page's view again; displaying it twice changes nothing. */
    public void showTopPage(Context context, Animation in, Animation out) {
        display(in, out);
    }

    /** Brings a page of the stack back to the top, releasing the pages above it. */
    public void showPage(Context context, BasePage page) {
        if (!pages.contains(page)) {
            return;
        }
        // Releases pages from the top down until the page is on top; the contains check above
        // guarantees the loop ends.
        while (getTopPage() != page) {
            release(context, getTopPage());
        }
        display(null, null);
        // Only a paused page is started, so showing the page already on top and running starts
        // nothing.
        if (page.isPaused()) {
            page.onStart(context);
        }
    }

    private void display(Animation in, Animation out) {
        BasePage top = getTopPage();
        if (container == null || top == null || top.getRootView() == null) {
            return;
        }
        int index = container.indexOfChild(top.getRootView());
        // Switching only when the index differs keeps a repeated display from replaying
        // animations; a view not in the container (index -1) is never shown. Null animations
        // switch without animating.
        if (index >= 0 && index != container.getDisplayedChild()) {
            container.setInAnimation(in);
            container.setOutAnimation(out);
            container.setDisplayedChild(index);
        }
    }
}
