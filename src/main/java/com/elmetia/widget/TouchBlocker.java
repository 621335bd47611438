/*
 * Sets the parent's disallow-intercept flag on each touch, then passes the touch on.
 */
package com.elmetia.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a clickable view beside its click listener: while the view is pressed, its parents may not
 * take the touch for a scroll. It never consumes the touch, so the click still fires.
 */
public class TouchBlocker implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            // The flag is set to true only for ACTION_DOWN; every other action, MOVE included,
            // sets it back to false.
            v.getParent().requestDisallowInterceptTouchEvent(event.getAction() == MotionEvent.ACTION_DOWN);
        }
        // Returning false lets the view's own touch handling, and so its click, run.
        return false;
    }
}
