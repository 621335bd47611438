/*
 * Holds the display's size in pixels as static fields that views read when they size themselves.
 * The fields hold zero until apply runs, and they change only when apply runs, so apply must be
 * called again whenever the display size or statusBarHidden changes. When apply gets an Activity,
 * it also sets or clears the Activity window's full-screen flag.
 */
package com.elmetia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's size, which pages and cells read to size their views and images. apply sets the
 * window's full-screen flag from statusBarHidden and measures the screen again.
 */
public class Screen {
    /**
     * Only apply reads this field, so changing it has no effect until apply runs again.
     */
    public static boolean statusBarHidden;
    public static int width;
    public static int WIDTH;
    public static int height;
    /** The screen's area; the other names are the same Rect. */
    public static Rect bounds = new Rect();
    /**
     * These fields are the same object as bounds, not copies: the bounds.set call in apply updates
     * all of them at once, and changing any one of them changes them all.
     */
    public static Rect rect = bounds;
    public static Rect contentRect = bounds;
    public static Rect displaySize = bounds;
    public static Rect bannerSize = bounds;
    /** The widest image that a list shows, in pixels: the screen's width. */
    public static int thumbnailWidth;
    public static int thumbnailSize;
    public static int previewSize;
    public static int promotionImageWidth;
    public static int replyImageWidth;

    public static void apply(Context context) {
        if (context instanceof Activity) {
            if (statusBarHidden) {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = WIDTH = dm.widthPixels;
        height = dm.heightPixels;
        // bounds is set in place rather than replaced, so the fields that share it keep pointing
        // at the updated Rect.
        bounds.set(0, 0, width, height);
        // Every image width is the full display width, for example 1080 on a 1080 by 1920 display.
        thumbnailWidth = thumbnailSize = previewSize = promotionImageWidth = replyImageWidth = width;
    }
}
