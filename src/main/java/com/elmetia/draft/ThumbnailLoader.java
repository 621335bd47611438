/*
 * Image loader that resizes the target view to each bitmap's aspect ratio, capped by a height
 * resource and an optional maxWidth. Sizes seen in showBitmap are kept per url in a static map
 * shared by all instances. A later showPlaceholder for the same url can then size the view before
 * its bitmap arrives.
 */
package com.elmetia.draft;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.BitmapCache;
import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.res.Resources2;

import java.util.HashMap;
import java.util.Map;

public class ThumbnailLoader extends ImageLoader {
    
    /**
     * Packs width and height as w << 16 | h, so each side must fit in 16 bits; 300x200 is stored
     * as 19661000 and unpacks back to 300 and 200.
     */
    private static Map<String, Integer> sizeCache = new HashMap<String, Integer>();
    
    private int maxWidth;
    
    public ThumbnailLoader(ImageView imageView, BitmapCache cache, int maxWidth) {
        super(imageView, cache);
        // A null cache falls back to the shared image cache.
        if (cache == null) {
            bitmapCache = ImageCacheManager.getImageCache();
        }
        this.maxWidth = maxWidth;
    }
    
    public ThumbnailLoader(ListItem listItem, BitmapCache cache, int maxWidth) {
        super(listItem, cache);
        if (cache == null) {
            bitmapCache = ImageCacheManager.getImageCache();
        }
        this.maxWidth = maxWidth;
    }
    
    /**
     * Sizes are treated as dp and converted to pixels. Height is capped by image_max_height and
     * width is scaled to keep the ratio, then a positive maxWidth caps width and recomputes
     * height. For 600x400 px after conversion, a 300 cap and maxWidth 400, the first step gives
     * 450x300 and the result is 400x266.
     */
    private void applySize(View view, int width, int height) {
        final Context context = AppContext.getContext();
        view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layParams = view.getLayoutParams();
        width = SysUtils.dip2px(context, width);
        height = SysUtils.dip2px(context, height);
        
        int expectedHeight = context.getResources().getDimensionPixelSize(
                Resources2.DimenIds.image_max_height);
        expectedHeight = Math.min(expectedHeight, height);
        int expectedWidth = expectedHeight * width / height;
        
        if (maxWidth > 0 && expectedWidth > maxWidth) {
            expectedWidth = maxWidth;
            expectedHeight = maxWidth * height / width;
        }
        
        layParams.width = expectedWidth;
        layParams.height = expectedHeight;
        view.setLayoutParams(layParams);
    }
    
    @Override
    protected void showPlaceholder(View dest, String url) {
        // a known url gets the cached size before the placeholder is shown
        if (url != null) {
            Integer wh = sizeCache.get(url);
            if (wh != null) {
                applySize(dest, wh >> 16 & 0xffff, wh & 0xffff);
                setPlaceholderRes(0);
                super.showPlaceholder(dest, url);
                setPlaceholderRes(-1);
            }
        } else {
            super.showPlaceholder(dest, url);
        }
        
    }
    
    @Override
    protected void showBitmap(View dest, Bitmap bitmap, String url) {
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            
            applySize(dest, w, h);
            sizeCache.put(url, w << 16 | h);
        } else {
            dest.setTag(Resources2.Id.image_url, null);
        }
        super.showBitmap(dest, bitmap, url);
    }
}
