/*
 * Keeps three lazily built, process-wide bitmap caches for thumbnails, regular images and large
 * images. Each is sized on first use from the JVM memory figures at that moment and given a
 * maximum image edge. The caches are static fields shared by every getter, and the singleton only
 * serves release. releaseAll, also reached through clearAll, releases and nulls each cache and the
 * instance, so the next getter builds a freshly measured cache.
 */
package com.elmetia.image;

import android.os.Build;

import com.lanvotec.util.bitmap.BitmapCache;
import com.lanvotec.util.bitmap.CachePolicy;
import com.elmetia.core.AppContext;
import com.elmetia.res.Resources2;

/**
 * 缓存管理器
 */
public class ImageCacheManager {

    /**
     * Created by getInstance and set back to null by releaseAll; the static caches do not depend
     * on it.
     */
    private static ImageCacheManager instance;

    private ImageCacheManager() {

    }

    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public static ImageCacheManager init() {
        return getInstance();
    }

    /** The image cache, under the name some cells use. */
    public static BitmapCache getCache() {
        return getImageCache();
    }

    private static BitmapCache thumbnailCache;

    /**
     * The available-memory figure, in kilobytes, is the maximum heap minus what the JVM has
     * reserved plus what is free inside that reservation, so it counts room the heap can still
     * grow into.
     */
    public static BitmapCache getThumbnailCache() {
        if (thumbnailCache == null) {
            thumbnailCache = new BitmapCache();
            CachePolicy cachePolicy;
            Runtime rt = Runtime.getRuntime();
            // Runtime.getRuntime().freeMemory()
            // 返回 Java 虚拟机中的空闲内存量。
            // 调用 gc 方法可能导致 freeMemory 返回值的增加。
            // Runtime.getRuntime().maxMemory()
            // 返回 Java 虚拟机试图使用的最大内存量。
            // 如果没有内在限制，则返回 Long.MAX_VALUE。
            // Runtime.getRuntime().totalMemory()
            // 返回 Java 虚拟机中的内存总量。

            long freeMemory = ((rt.maxMemory() - rt.totalMemory()) + rt.freeMemory()) / 1024;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // Takes the smaller of a quarter of available memory and an eighth of the maximum
                // heap, both in kilobytes. Example: max 256 MB, total 64 MB and free 16 MB give
                // 212992 KB available; a quarter is 53248 and an eighth of max is 32768, so 32768
                // is used.
                cachePolicy = new CachePolicy((int) Math.min((int) freeMemory / 4, rt.maxMemory() / 1024 / 8));
            } else {
                // Works in megabytes instead: twice the available megabytes, held between 10 and
                // 150 and passed as both policy arguments. 208 MB available gives 416, clamped to
                // 150.
                int reasonableMemorySize = Math.min(150, Math.max(10, (int) (freeMemory / 1024) * 2));
                cachePolicy = new CachePolicy(reasonableMemorySize, reasonableMemorySize);
            }
            thumbnailCache.setCachePolicy(cachePolicy);
            thumbnailCache.setMaxImageSize(180, 180);
        }
        return thumbnailCache;
    }

    private static BitmapCache imageCache;

    public static BitmapCache getImageCache() {
        if (imageCache == null) {
            imageCache = new BitmapCache();
            CachePolicy cachePolicy;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                Runtime rt = Runtime.getRuntime();
                long freeMemory = ((rt.maxMemory() - rt.totalMemory()) + rt.freeMemory()) / 1024;
                // Same measure as the thumbnail cache but allows up to half of available memory,
                // still capped at an eighth of the maximum heap.
                cachePolicy = new CachePolicy((int) Math.min((int) freeMemory / 2, rt.maxMemory() / 1024 / 8));
            } else {
                cachePolicy = new CachePolicy(3, 6);
            }
            imageCache.setCachePolicy(cachePolicy);
            // The edge comes from a dimension resource, so AppContext must already hold a context
            // when this first runs.
            int maxSize = AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.imageSize);
            imageCache.setMaxImageSize(maxSize, maxSize);
        }
        return imageCache;
    }

    private static BitmapCache largeImageCache;

    public static BitmapCache getLargeImageCache() {
        if (largeImageCache == null) {
            largeImageCache = new BitmapCache();
            CachePolicy cachePolicy;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                Runtime rt = Runtime.getRuntime();
                long freeMemory = ((rt.maxMemory() - rt.totalMemory()) + rt.freeMemory()) / 1024;
                // Allows all available kilobytes up to a fixed 8192, with no heap-fraction cap.
                cachePolicy = new CachePolicy(Math.min((int) freeMemory, 1024 * 8));
            } else {
                cachePolicy = new CachePolicy(1, 2);
            }
            largeImageCache.setCachePolicy(cachePolicy);
            int maxSize = AppContext.getContext().getResources().getDimensionPixelSize(Resources2.DimenIds.largeImageSize);
            largeImageCache.setMaxImageSize(maxSize, maxSize);
        }
        return largeImageCache;
    }

    public static void clearAll() {
        ImageCacheManager.getInstance().releaseAll();
    }

    /**
     * Releases only the large cache; the next getLargeImageCache call builds and measures a new
     * one.
     */
    public void releaseLargeImageCache() {
        if (largeImageCache != null) {
            largeImageCache.release();
            largeImageCache = null;
        }
    }

    public void releaseAll() {
        releaseLargeImageCache();
        if (imageCache != null) {
            imageCache.release();
            imageCache = null;
        }
        if (thumbnailCache != null) {
            thumbnailCache.release();
            thumbnailCache = null;
        }
        instance = null;
    }

}
