package com.elmetia.res;

import android.content.Context;
import android.content.res.Resources;

/**
 * Ids of the community's resources, looked up by name in the app's own package. Each resource is
 * named after its field, lower-cased.
 */
public class Resources2 {
    /**
     * Must run before any field is read; until then every field is 0.
     */
    public static void loadIds(Context context) {
        Resources r = context.getResources();
        String p = context.getPackageName();
        DimenIds.imageSize = r.getIdentifier("imagesize", "dimen", p);
        DimenIds.largeImageSize = r.getIdentifier("largeimagesize", "dimen", p);
    }

    public static final class DimenIds {
        public static int imageSize;
        public static int largeImageSize;
    }
}
