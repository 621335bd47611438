/*
 * Each default forwards to the next name in its chain. A subclass that overrides onLoadSucceeded
 * or onLoadFailed ends that chain there, so the later names are no longer called.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;

/**
 * Told on the main thread how a BitmapCache load goes. BitmapCache calls onLoadStarted,
 * onLoadSucceeded and onLoadFailed; callers may override any of the other names instead, as the
 * defaults hand on: onLoadSucceeded to onLoaded to onLoadFinished, and onLoadFailed to onFailed.
 */
public abstract class BitmapLoadCallback
{
    /**
     * Always heard before the result, even on a memory hit, because load posts both to the main
     * looper in that order.
     */
    public void onLoadStarted(String url)
    {
    }

    public void onLoadSucceeded(String url, Bitmap bitmap)
    {
        onLoaded(url, bitmap);
    }

    public void onLoaded(String url, Bitmap bitmap)
    {
        onLoadFinished(url, bitmap);
    }

    public void onLoadFinished(String url, Bitmap bitmap)
    {
    }

    public void onLoadFailed(String url)
    {
        onFailed(url);
    }

    public void onFailed(String url)
    {
    }
}
