/*
 * Puts a bitmap from a BitmapCache into a view, showing a placeholder while the cache loads it.
 * loadImage shows a cached bitmap at once. Otherwise it tags the view with the url, draws the
 * placeholder and, when tracking, asks the cache to load through LoadState's relay. The callback
 * from initCallback then draws the bitmap into the constructor's ImageView or asks a list item's
 * refresher to redraw its row. View tags record the url shown and whether a placeholder is up.
 * release makes the callback skip results that arrive later.
 */
package com.elmetia.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapCache;
import com.lanvotec.util.bitmap.BitmapLoadCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.res.Resources2;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader {

    protected ImageView imageView;

    protected BitmapCache bitmapCache;

    /**
     * 0 selects the default placeholder image in {@link #getPlaceholderRes()}.
     */
    protected int placeholderRes;

    protected LoadState loadState;

    private BitmapLoadCallback loadCallback;

    /**
     * Tokens returned by bitmapCache.load, kept so cancelPending can cancel them; the list is
     * created on first use.
     */
    private List<Long> pendingTokens;
    private View.OnTouchListener touchListener;
    private ListItem listItem;
    private boolean touchFeedback;
    /**
     * Set by release; callbacks that arrive after it do nothing.
     */
    private boolean released;

    public ImageLoader(ImageView imageView, BitmapCache bitmapCache) {
        this.imageView = imageView;
        this.bitmapCache = bitmapCache;
        initCallback();
    }

    public ImageLoader(ListItem listItem, BitmapCache bitmapCache) {
        this.listItem = listItem;
        this.bitmapCache = bitmapCache;
        initCallback();
    }

    private void attachTouchListener(View view) {
        if (this.touchFeedback) {
            view.setOnTouchListener(this.getTouchListener());
        }
    }

    /**
     * LoadState forwards cache results to this callback; the caller's loadCallback hears each
     * result first, then the failed and loaded flags are updated.
     */
    private void initCallback() {
        loadState = new LoadState();
        loadState.setCallback(new BitmapLoadCallback() {

            @Override
            public void onLoadFailed(String url) {
                if (!released) {
                    if (loadCallback != null) {
                        loadCallback.onLoadFailed(url);
                    }

                    loadState.setFailed(true);
                }
            }

            @Override
            public void onLoadSucceeded(String url, Bitmap bitmap) {
                if (!released) {
                    if (loadCallback != null) {
                        loadCallback.onLoadSucceeded(url, bitmap);
                    }

                    loadState.setFailed(false);

                    if (bitmap != null) {
                        loadState.setLoaded(true);

                        // The result goes to the ImageView given to the constructor, not to the
                        // view passed to loadImage. A loader built with a list item refreshes that
                        // item's row instead, and one with neither only updates state.
                        if (imageView != null || listItem != null) {
                            if (listItem != null) {
                                if (listItem.getRefresher() != null) {
                                    listItem.getRefresher().refresh(
                                            listItem.getPosition());
                                }
                            } else {
                                if (imageView.getAnimation() != null) {
                                    imageView.setAnimation(null);
                                }

                                showBitmap(imageView, bitmap, url);

                                imageView.setTag(Resources2.Id.image_pending, null);
                            }
                        }
                    } else {
                        // A null bitmap clears the url tag, so the next loadImage for the same url
                        // does not take the view's current drawable as that url's bitmap.
                        if (imageView != null) {
                            imageView.setTag(Resources2.Id.image_url, null);
                            imageView.setTag(Resources2.Id.image_pending, null);
                        }
                    }
                }
            }
        });
    }

    private View.OnTouchListener getTouchListener() {
        if (this.touchListener == null) {
            this.touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dims the drawable to half alpha while pressed and restores it on up, outside
                    // or cancel; returning false lets the view's own touch handling run.
                    ImageView imageView = asImageView(v);
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        imageView.getDrawable().setAlpha(128);
                        v.invalidate();
                    } else if (action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_OUTSIDE
                            || action == MotionEvent.ACTION_CANCEL) {
                        imageView.getDrawable().setAlpha(255);
                        v.invalidate();
                    }
                    return false;
                }
            };
        }
        return this.touchListener;
    }

    protected int getPlaceholderRes() {
        // 0 is replaced by the default placeholder for good; other values, -1 included, are
        // returned as set.
        if (this.placeholderRes == 0) {
            this.placeholderRes = Resources2.Drawable2.image_placeholder;
        }
        return this.placeholderRes;
    }

    protected ImageView asImageView(View view) {
        return (ImageView) view;
    }

    /**
     * @param res
     *            placeholder drawable res, 0 for the default one
     */
    public void setPlaceholderRes(int res) {
        this.placeholderRes = res;
    }

    protected void showBitmap(View dest, Bitmap bitmap, String url) {
        ImageView imageView = (ImageView) dest;
        // resolves the default placeholder res as a side effect
        this.getPlaceholderRes();
        imageView.setImageBitmap(bitmap);

        // Clearing this tag marks the view as showing a real bitmap, which the reuse check in
        // loadImage relies on.
        imageView.setTag(Resources2.Id.image_placeholder_shown, null);
    }

    protected void showPlaceholder(View dest, String url) {
        ImageView imageView = (ImageView) dest;
        // A res of 0 resolves to the default first, so only a negative value skips drawing.
        if (this.getPlaceholderRes() > 0) {
            imageView.setImageDrawable((AppContext.getContext()).getResources()
                    .getDrawable(getPlaceholderRes()));
            dest.setTag(Resources2.Id.image_placeholder_shown, true);
        }
    }

    protected void resetViewIfMissing(View dest, boolean bitmapExisting) {
        if (!bitmapExisting) {
            showPlaceholder(dest, null);
        }
    }

    /**
     * Set the callback for bitmap loading.
     * 
     * @param l
     */
    public void setLoadCallback(BitmapLoadCallback l) {
        this.loadCallback = l;
    }

    /**
     * Shows the cached bitmap for {@code url}, or a placeholder while the
     * bitmap is being loaded.
     * 
     * @param url
     * @param width
     * @param height
     * @param dest
     * @param track
     * @return whether the bitmap was already in the cache
     */
    public boolean loadImage(String url, int width, int height, View dest,
            boolean track) {
        Bitmap bitmap = bitmapCache.get(url);

        boolean bitmapExisted = bitmap != null;

        // On a miss, showPlaceholder runs here with a null url and again below with the url.
        resetViewIfMissing(dest, bitmapExisted);

        attachTouchListener(dest);

        if (bitmap != null) {
            showBitmap(dest, bitmap, url);
            if (loadCallback != null) {
                loadCallback.onLoadSucceeded(url, bitmap);
            }
        } else {
            if (dest != null && dest instanceof ImageView) {
                ImageView im = (ImageView) dest;
                boolean set = false;
                // If the view's url tag equals this url, no placeholder is up and its drawable
                // holds a bitmap, the view is taken to show this image already. It is redrawn and
                // no load starts.
                Object obj = dest.getTag(Resources2.Id.image_placeholder_shown);
                if (obj != null && (Boolean) obj) {
                    set = true;
                }
                if (!set
                        && url.equals(dest.getTag(Resources2.Id.image_url))) {
                    Drawable drawable = im.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) im.getDrawable();
                        if (bitmapDrawable.getBitmap() != null) {
                            dest.invalidate();
                            return false;
                        }
                    }
                }
                dest.setTag(Resources2.Id.image_url, url);
            }

            // The field is read directly, so a 0 is restored as 0 rather than as the resolved
            // default.
            int placeholder = this.placeholderRes;
            Animation anim = dest.getAnimation();
            if (anim != null) {
                // With a running animation, the loading image replaces the placeholder for this
                // load and the animation restarts.
                this.setPlaceholderRes(Resources2.Drawable2.image_loading);
                anim.startNow();
            }

            if (!bitmapExisted) {
                showPlaceholder(dest, url);
            }
            // Later loads show the caller's placeholder again.
            this.placeholderRes = placeholder;

            // With track false or tracking off in LoadState, no load starts and the placeholder
            // stays.
            if (track && loadState.isTrackingEnabled()) {
                long token = bitmapCache.load(url, width, height,
                        loadState.getRelay());
                if (this.pendingTokens == null) {
                    this.pendingTokens = new ArrayList<Long>();
                }
                this.pendingTokens.add(token);
            }
        }

        return bitmapExisted;
    }

    /**
     * @param url
     * @param dest
     * @return Is the required bitmap ready in memory.
     */
    public boolean displayImage(String url, View dest) {
        // Tracks the load and passes 0 for width and height.
        return displayImage(url, dest, true);
    }

    public boolean displayImage(String url, View dest, boolean track) {
        return loadImage(url, 0, 0, dest, track);
    }

    public boolean displayImage(String url, int width, int height, View dest, boolean track) {
        return loadImage(url, width, height, dest, track);
    }

    /** The list item whose row this loader redraws, or null. */
    public ListItem getListItem() {
        return listItem;
    }

    /**
     * Cancel all pending tasks
     */
    public void cancelPending() {
        // Cancels every token recorded so far; the token list itself is kept.
        if (pendingTokens != null && bitmapCache != null) {
            for (long token : pendingTokens) {
                bitmapCache.cancel(token);
            }
        }

        if (this.loadState != null) {
            this.loadState.setFailed(false);
        }
    }

    public void release() {
        // Cancels loads, releases LoadState and drops every reference, then sets released so
        // results already in flight are ignored.
        cancelPending();

        if (this.loadState != null) {
            this.loadState.release();
            this.loadState = null;
        }

        this.bitmapCache = null;

        this.loadCallback = null;

        this.listItem = null;

        this.touchListener = null;

        this.imageView = null;

        this.released = true;
    }
}
