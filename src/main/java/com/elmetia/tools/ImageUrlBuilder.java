/*
 * buildSizedUrl and formatCount each have several other names that forward to them unchanged. The
 * toasts and openUrl take their context from AppContext.getContext() and do nothing when it is
 * null. showToast posts to the main looper when called from another thread.
 */
package com.elmetia.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elmetia.core.AppContext;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.util.concurrent.ExecutorService;

/**
 * Urls of the community's images, and the small helpers that the community's views share: text
 * formats, toasts, opening a link, the background pool.
 */
public class ImageUrlBuilder {
    /**
     * The url of the image scaled to fit width x height: the size goes in the query as w and h.
     * An empty url, or a size of 0 or less, gives the url unchanged.
     */
    public static String buildSizedUrl(String url, int width, int height) {
        // Existing query parameters stay, with w and h appended after them: a query of a=1 becomes
        // a=1&w=200&h=100.
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("w", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(height)).build().toString();
    }

    /**
     * build, buildUrl, buildThumbUrl, resize and resizeUrl all return buildSizedUrl's result
     * unchanged.
     */
    public static String build(String url, int width, int height) {
        return buildSizedUrl(url, width, height);
    }

    public static String buildUrl(String url, int width, int height) {
        return buildSizedUrl(url, width, height);
    }

    public static String buildThumbUrl(String url, int width, int height) {
        return buildSizedUrl(url, width, height);
    }

    public static String resize(String url, int width, int height) {
        return buildSizedUrl(url, width, height);
    }

    public static String resizeUrl(String url, int width, int height) {
        return buildSizedUrl(url, width, height);
    }

    public static boolean isEmptyUrl(String url) {
        // True for null, for "" and for whitespace only, such as "  ".
        return TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim());
    }

    public static String format(String format, Object... args) {
        // String.format uses the default locale, so digits and separators follow the device's
        // settings.
        return String.format(format, args);
    }

    /**
     * The number as it is when it has at most digits digits, else the largest such number and a
     * "+": formatCount("1234", 3) gives "999+".
     */
    public static String formatCount(String number, int digits) {
        // Compares the string's length, not its value: "0999" with 3 digits gives "999+", and null
        // stays null.
        if (number == null || number.length() <= digits) {
            return number;
        }
        StringBuilder max = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            max.append('9');
        }
        return max.append('+').toString();
    }

    /**
     * formatNumber and truncate return formatCount's result unchanged.
     */
    public static String formatNumber(String number, int digits) {
        return formatCount(number, digits);
    }

    public static String truncate(String number, int digits) {
        return formatCount(number, digits);
    }

    /** Shows the text in a short toast, on the main thread. */
    public static void showToast(final String text) {
        final Context context = AppContext.getContext();
        // A missing context or empty text shows nothing and reports nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // A toast is shown on the main thread; from any other thread the same call is posted to
        // the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Shows the string resource in a short toast. */
    public static void showToast(int textRes) {
        // The resource is resolved here, so the empty-text check in showToast(String) also applies
        // to it.
        Context context = AppContext.getContext();
        if (context != null) {
            showToast(context.getString(textRes));
        }
    }

    /**
     * show, showMessage and showError forward to showToast unchanged.
     */
    public static void show(String text) {
        showToast(text);
    }

    public static void showMessage(String text) {
        showToast(text);
    }

    public static void showMessage(int textRes) {
        showToast(textRes);
    }

    public static void showError(String text) {
        showToast(text);
    }

    /** Opens the link in the device's browser. */
    public static void openUrl(String url) {
        Context context = AppContext.getContext();
        if (context == null || isEmptyUrl(url)) {
            return;
        }
        // Trimmed so the surrounding whitespace that isEmptyUrl ignores is not part of the link.
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KTLog.d("ImageUrlBuilder", "no app opens " + url, e);
        }
    }

    /** The pool for background work. */
    public static ExecutorService getExecutor() {
        // Background work shares BitmapUtil's pool.
        return BitmapUtil.getThreadPool();
    }
}
