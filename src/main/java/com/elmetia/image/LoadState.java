/*
 * Holds what one ImageLoader needs between a request and its result: the callback to deliver to, a
 * failure flag and a loaded flag. The relay looks up callback only when a result arrives, so
 * setCallback and release decide where late results go. isTrackingEnabled combines callback and
 * failed to gate new loads.
 */
package com.elmetia.image;

import android.graphics.Bitmap;

import com.lanvotec.util.bitmap.BitmapLoadCallback;

/**
 * The load state of one ImageLoader. Its relay, which goes to BitmapCache.load, hands each result
 * to the callback until release. After a failed load no new load is tracked until the failure is
 * cleared (ImageLoader.cancelPending does so), so a row that is bound again does not fetch a
 * failing image over and over.
 */
public class LoadState {
    private BitmapLoadCallback callback;
    private boolean failed;
    private boolean loaded;

    /**
     * One relay serves the object's whole life, so every load reports to the same object and
     * changing callback redirects results already on their way.
     */
    private final BitmapLoadCallback relay = new BitmapLoadCallback() {
        @Override
        public void onLoadStarted(String url) {
            if (callback != null) {
                callback.onLoadStarted(url);
            }
        }

        @Override
        public void onLoadSucceeded(String url, Bitmap bitmap) {
            if (callback != null) {
                callback.onLoadSucceeded(url, bitmap);
            }
        }

        @Override
        public void onLoadFailed(String url) {
            if (callback != null) {
                callback.onLoadFailed(url);
            }
        }
    };

    public void setCallback(BitmapLoadCallback callback) {
        this.callback = callback;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** Whether a new load may start: not released and no failure pending. */
    public boolean isTrackingEnabled() {
        // False after release or after setFailed(true), until a callback is set again and the
        // failure is cleared.
        return callback != null && !failed;
    }

    /** What BitmapCache.load reports to. */
    public BitmapLoadCallback getRelay() {
        return relay;
    }

    /** Results that arrive from now on are dropped. */
    public void release() {
        callback = null;
        loaded = false;
    }
}
