/*
 * Filters clicks by an enabled check and a minimum spacing, then passes each accepted click down
 * the chain of callbacks.
 */
package com.elmetia.core.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks while it is disabled and clicks that come sooner than the
 * interval after the last one. The callback goes under four names, chained onViewClick, onClicked,
 * handleClick: a listener overrides whichever it names. One that overrides onClick skips the checks.
 */
public abstract class ClickListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public void onClick(View v) {
        // uptimeMillis counts from boot and ignores wall-clock changes, so setting the clock can
        // neither block nor free clicks.
        long now = SystemClock.uptimeMillis();
        // A lastClick of 0 means no click yet, so the first click always passes. With a 500 ms
        // delay, clicks at 1000 and 1300 keep only the first. A dropped click doesn't move
        // lastClick, so a click at 1600 passes.
        if (!isEnabled() || (lastClick != 0 && now - lastClick < getDelay())) {
            return;
        }
        lastClick = now;
        onViewClick(v);
    }

    public void onViewClick(View v) {
        onClicked(v);
    }

    public void onClicked(View v) {
        handleClick(v);
    }

    public void handleClick(View v) {
    }

    public boolean isEnabled() {
        return true;
    }

    /** The least time between two clicks, in milliseconds. */
    public long getDelay() {
        return clickInterval();
    }

    public long clickInterval() {
        return 500;
    }
}
