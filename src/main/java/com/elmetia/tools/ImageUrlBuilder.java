package com.elmetia.tools;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Urls of the community's images.
 */
public class ImageUrlBuilder {
    /**
     * The url of the image scaled to fit width x height: the size goes in the query as w and h.
     * An empty url, or a size of 0 or less, gives the url unchanged.
     */
    public static String buildSizedUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("w", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(height)).build().toString();
    }
}
