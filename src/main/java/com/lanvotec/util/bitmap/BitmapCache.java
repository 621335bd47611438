/*
 * A load takes a token, registers its callback under that token and posts onLoadStarted. A memory
 * hit or a null URL is delivered at once. Otherwise fetch runs on BitmapUtil's shared pool, tries
 * ImageCache and then download, and fills memory on success. deliver posts to the main looper and
 * removes the callback from pending there, so each callback hears at most one result. A cancel or
 * release before that post runs silences the callback. setCachePolicy replaces the memory LruCache
 * entirely, dropping what it held.
 */
package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lanvotec.imagecache.ImageCache;
import com.lanvotec.util.KTLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Bitmaps by URL: first from memory, then from the disk cache (ImageCache), then from the network
 * (a path starting with "/" is read as a local file), decoded no larger than the maximum size.
 * What is fetched goes into memory and onto disk. Callbacks run on the main thread.
 */
public class BitmapCache
{
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tokens are shared by all instances, start at 1 and are never reused.
     */
    private static final AtomicLong lastToken = new AtomicLong();

    private LruCache<String, Bitmap> memory;
    private int maxWidth;
    private int maxHeight;
    /** Callbacks of unfinished loads by token; cancel and release drop them. */
    private final Map<Long, BitmapLoadCallback> pending = new ConcurrentHashMap<Long, BitmapLoadCallback>();

    public BitmapCache()
    {
        // The budget is an eighth of the maximum heap in KB, the same unit sizeOf uses when
        // weighing by bytes. A 256 MB heap gives 268435456 / 1024 / 8 = 32768.
        setCachePolicy(new CachePolicy((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)));
    }

    public void setCachePolicy(final CachePolicy policy)
    {
        memory = new LruCache<String, Bitmap>(policy.maxSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // In count mode each entry weighs 1, so maxSize is a number of bitmaps. Otherwise
                // a bitmap weighs its byte count in KB, at least 1. Example: a 100 x 100 ARGB_8888
                // bitmap is 40000 bytes, weighing 39.
                return policy.countBased ? 1 : Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * The bound for loads that give no size (0); 0 here is no bound.
     */
    public void setMaxImageSize(int width, int height)
    {
        maxWidth = width;
        maxHeight = height;
    }

    /**
     * The bitmap in memory, or null.
     */
    public Bitmap get(String url)
    {
        return url == null ? null : memory.get(url);
    }

    public long load(String url, BitmapLoadCallback callback)
    {
        return load(url, 0, 0, callback);
    }

    /**
     * Loads in the background and tells callback on the main thread.
     *
     * @param width  the bound, or 0 for the cache's maximum size
     * @param height the bound, or 0 for the cache's maximum size
     * @return the token that cancel takes
     */
    public long load(final String url, int width, int height, final BitmapLoadCallback callback)
    {
        final long token = lastToken.incrementAndGet();
        if (callback != null)
        {
            pending.put(token, callback);
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked on the main thread, so a load cancelled before this post runs never
                    // gets onLoadStarted either.
                    if (pending.containsKey(token))
                    {
                        callback.onLoadStarted(url);
                    }
                }
            });
        }
        Bitmap bitmap = get(url);
        // A null URL skips the fetch and is reported through onLoadFailed, because deliver
        // receives a null bitmap.
        if (bitmap != null || url == null)
        {
            deliver(token, url, bitmap);
            return token;
        }
        // A size of 0 or less falls back to the cache-wide bound. That bound may itself be 0,
        // which sampleSize treats as no bound.
        final int w = width > 0 ? width : maxWidth;
        final int h = height > 0 ? height : maxHeight;
        BitmapUtil.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                deliver(token, url, fetch(url, w, h));
            }
        });
        return token;
    }

    /**
     * Disk, then network. Runs on a pool thread.
     */
    private Bitmap fetch(String url, int width, int height)
    {
        Bitmap bitmap = ImageCache.loadCachedImage(url, width, height);
        if (bitmap == null)
        {
            bitmap = download(url, width, height);
            if (bitmap != null)
            {
                // Only downloaded bitmaps are written to disk. A disk hit is only added to memory.
                ImageCache.cacheImage(url, bitmap, true);
            }
        }
        if (bitmap != null)
        {
            memory.put(url, bitmap);
        }
        return bitmap;
    }

    private static Bitmap download(String url, int width, int height)
    {
        InputStream in = null;
        try
        {
            if (url.startsWith("/"))
            {
                in = new FileInputStream(url);
            }
            else
            {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // Any HTTP status other than 200, other 2xx codes included, fails the load.
                // Connections that are not HTTP skip this check.
                if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != 200)
                {
                    KTLog.d("KTBitmapCache", "download failed: " + url + " -> " + ((HttpURLConnection) connection).getResponseCode());
                    return null;
                }
                in = connection.getInputStream();
            }
            return BitmapUtil.decode(BitmapUtil.readAll(in), width, height);
        }
        catch (Throwable e)
        {
            // Catching Throwable also turns an OutOfMemoryError during decoding into a null
            // result, rather than letting it escape on the pool thread.
            KTLog.d("KTBitmapCache", "download failed: " + url, e);
            return null;
        }
        finally
        {
            // Close errors are ignored, because the result has already been decided.
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    private void deliver(final long token, final String url, final Bitmap bitmap)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Removing the callback here, on the main thread, is what keeps cancel effective
                // right up to the moment the result is handed over.
                BitmapLoadCallback callback = pending.remove(token);
                if (callback != null)
                {
                    if (bitmap != null)
                    {
                        callback.onLoadSucceeded(url, bitmap);
                    }
                    else
                    {
                        callback.onLoadFailed(url);
                    }
                }
            }
        });
    }

    /**
     * The load with this token tells its callback nothing more.
     */
    public void cancel(long token)
    {
        pending.remove(token);
    }

    /**
     * Empties the memory and drops every pending callback.
     */
    public void release()
    {
        pending.clear();
        memory.evictAll();
    }
}
