/*
 * Keeps a disk cache of bitmaps in a folder on external storage, with one PNG file per URL named
 * by the key BitmapUtil.generateKey makes. An in-memory key list mirrors that folder and counts
 * toward a size limit. Setting the root rebuilds the list from the folder, oldest file first, and
 * this runs once at class load. Writes register the key, trim the oldest entries on BitmapUtil's
 * thread pool once the limit is reached, then compress the bitmap to disk. Reads check the file
 * itself and add or drop its key so the list follows the disk, and every list access synchronizes
 * on the list object.
 */
package com.lanvotec.imagecache;

import android.graphics.Bitmap;
import android.os.Environment;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.report.Reporter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片缓存管理类
 */
public class ImageCache
{
    /**
     * Root folder relative to the external storage directory, stored by setCacheRoot with a
     * leading and trailing slash.
     */
    private static String cacheRoot;
    /**
     * Folder that holds the ".cache" files, always cacheRoot followed by "image_cache/".
     */
    private static String cacheSubDir;
    /**
     * Once the key list holds this many entries, the next new key triggers trimCache.
     */
    private static int maxCacheCount = 1000;//允许的最大缓存图片数量
    /**
     * Cache keys without the ".cache" suffix, oldest at the front. The list object is also the
     * lock for all access, and setCacheRoot replaces it with a new list.
     */
    private static ArrayList<String> cachedKeys;
    /**
     * Runs at class load, so the root, folder and key list are ready before the first static call.
     */
    static
    {
        setCacheRoot("elmetia/images");//初始化成此目录
    }

    /**
     * 在SD卡中加载指定URL的图片，按比例缩放
     * @param url 图片URL
     * @param maxWidth 加载后图片的宽度上限
     * @param maxHeight 加载后图片的高度上限
     * @return 加载的图片，未缓存或加载失败时返回null
     */
    public static Bitmap loadCachedImage(String url,int maxWidth,int maxHeight)
    {
        KTLog.v("KTImageCache","loadCachedImage,url->" + url + ",maxW->" + maxWidth + ",maxH->" + maxHeight);
        Bitmap bitmap = null;
        if (cacheRoot != null)
        {
            // Same key function as cacheImageToFile, so a URL cached there is found here under the
            // same file name.
            String fileName = BitmapUtil.generateKey(url);
            KTLog.v("KTImageCache","loadCachedImage,fileName->" + fileName);
            // If storage is not mounted, the method returns null and leaves the key list
            // untouched.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                try
                {
                    // Example: cacheSubDir "/elmetia/images/image_cache/" gives
                    // ".../elmetia/images/image_cache//<key>.cache". The doubled slash names the
                    // same file.
                    File file = new File(Environment.getExternalStorageDirectory() + cacheSubDir + "/" + fileName + ".cache");
                    // A missing file drops its key (for example after trimCache deleted it), so
                    // the list does not count images that are gone.
                    if (!file.exists())
                    {
                        synchronized (cachedKeys)
                        {
                            cachedKeys.remove(fileName);
                        }
                    }
                    else
                    {
                        synchronized (cachedKeys)
                        {
                            // A file present on disk but absent from the list gets registered, and
                            // the contains check keeps the list free of duplicates.
                            if (!cachedKeys.contains(fileName))
                            {
                                cachedKeys.add(fileName);
                            }
                        }
                        // Decoding runs outside the lock, so other threads can use the key list
                        // while the file is read.
                        bitmap = BitmapUtil.optimizeBitmap(file.toString(), maxWidth, maxHeight);
                    } 
                }
                catch (Exception e)
                {
                }
            }
        }
        // Null when the root is unset, storage is not mounted, the file is missing, or an
        // exception occurred while decoding.
        return bitmap;
    }

    /**
     * 设置图片缓存的主目录
     * @param root 缓存主目录
     */
    public static void setCacheRoot(String root)
    {
        // Example: "elmetia/images" becomes "/elmetia/images/", so it can be appended directly to
        // the storage directory path.
        if (!root.startsWith("/"))
        {
            root = "/" + root;
        }
        if (!root.endsWith("/"))
        {
            root += "/";
        }
        cacheRoot = root;
        cacheSubDir = cacheRoot + "image_cache/";
        // Rebuilds the key list from the new folder, so keys from the previous root are dropped. A
        // null root has already thrown NullPointerException at startsWith.
        loadCachedKeys();
    }

    /**
     * 缓存指定的图片
     * @param url 图片的URL
     * @param bitmap 需要缓存的图片
     * @param async true表示异步缓存，否则表示同步缓存
     */
    public static void cacheImage(final String url,final Bitmap bitmap,boolean async)
    {
        // Submits the write to BitmapUtil's pool and returns at once. If the submission throws,
        // the error is logged and nothing is written.
        if (async)
        {
            try
            {
                BitmapUtil.getThreadPool().execute(new Runnable(){
                    @Override
                    public void run()
                    {
                        cacheImageToFile(url, bitmap);
                    }
                });
            }
            catch (Exception e)
            {
                KTLog.d("KTImageCache", "", e);
            }
        }
        else
        {
            // Writes on the calling thread, so the file exists when this returns unless the write
            // failed.
            cacheImageToFile(url, bitmap);
        }
    }
    
    /**
     * 获取已缓存的图片路径
     * @param url 图片的URL
     * @return 图片路径，如果未缓存则返回空字符串
     */
    public static String getCachedImagePath(String url)
    {
        // The whole check runs under the lock, so finding a missing file and removing its key
        // happen as one step for other list users.
        synchronized (cachedKeys)
        {
            String fileName = BitmapUtil.generateKey(url);
            // Only keys already in the list are checked on disk. A file the list does not know
            // about yields "", whereas loadCachedImage would register it.
            if (cacheRoot != null && cachedKeys != null && cachedKeys.contains(fileName))
            {
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    try
                    {
                        File file = new File(Environment.getExternalStorageDirectory() + cacheSubDir + "/" + fileName + ".cache");
                        if (!file.exists())
                        {
                            // The stale key is removed, so the next call returns "" without
                            // touching the disk.
                            cachedKeys.remove(fileName);
                            return "";
                        }
                        else
                        {
                            return file.toString();
                        }
                    }
                    catch (Exception e)
                    {
                        KTLog.d("KTImageCache", "isImageCached failed", e);
                    }
                }                
            }            
        }
        // "" covers every miss: unknown key, unmounted storage, missing file or an exception.
        return "";
    }

    /**
     * Writes one bitmap as a PNG file. The key is registered before the file is written, and the
     * storage state is not checked here.
     */
    private static void cacheImageToFile(String url,Bitmap bitmap)
    {
        if (cacheRoot != null)
        {
            try
            {
                KTLog.v("KTImageCache","cacheImage,url->" + url);
                String fileName = BitmapUtil.generateKey(url);
                KTLog.v("KTImageCache","cacheImage,fileName->" + fileName);
                synchronized (cachedKeys)
                {
                    // An already listed key returns at once, so a second call for the same URL
                    // writes nothing even while the first write is still running.
                    if (cachedKeys.contains(fileName))
                    {
                        return;
                    }
                    else
                    {
                        // Example: with 1000 keys, a new URL calls trimCache, which queues
                        // deletion of the 200 oldest. The new key is still added now, so the list
                        // briefly holds 1001. trimCache locks cachedKeys again, which works
                        // because Java monitors are reentrant.
                        if (cachedKeys.size() >= maxCacheCount)
                        {
                            trimCache();
                        }
                        cachedKeys.add(fileName);
                    }
                }                
                // Recreates the folder if it was removed after loadCachedKeys ran.
                File folder =  new File(Environment.getExternalStorageDirectory() + cacheSubDir);
                if (!folder.exists())
                {
                    folder.mkdirs();
                }
                // folder + "/" + key + ".cache" is the same path the lookups build from
                // cacheSubDir.
                FileOutputStream os = new FileOutputStream(folder + "/" + fileName + ".cache");
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
            }
            catch (Exception e)
            {
                // Any failure, such as a null bitmap throwing at compress, is sent to Reporter
                // with the URL and bitmap text instead of being thrown.
                Reporter.report(ImageCache.class, "Bitmap", "cache2File", "exception", url+",bitmap="+bitmap);
            }
        }
    }

    /**
     * Builds a fresh key list from the cache folder. With storage unmounted the list stays empty,
     * and a folder that does not yet exist is created and starts empty.
     */
    private static void loadCachedKeys()
    {
        if (cacheRoot != null)
        {
            cachedKeys = new ArrayList<String>();
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                File folder = new File(Environment.getExternalStorageDirectory() + cacheSubDir);
                if (!folder.exists())
                {
                    // The ".nomedia" file is written only when the folder was just created here.
                    if (folder.mkdirs())
                    {
                        try
                        {
                            // 在缓存目录中创建.nomedia，避免图片被媒体库扫描
                            new FileOutputStream(new File(folder, ".nomedia")).close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
                else
                {
                    File[] files = folder.listFiles();
                    if (files == null)
                    {
                        // A folder that can't be listed leaves the list empty.
                        return;
                    }
                    // Oldest first, as the list keeps them, so trimCache deletes the oldest.
                    Arrays.sort(files, new Comparator<File>()
                    {
                        @Override
                        public int compare(File a, File b)
                        {
                            // Ascending modification time, so the oldest file sorts first.
                            return Long.compare(a.lastModified(), b.lastModified());
                        }
                    });
                    for (File f : files)
                    {
                        String fileName = f.getName();
                        // Only ".cache" files count. For example, "abc.cache" adds the key "abc",
                        // while ".nomedia" is skipped.
                        if (fileName.endsWith(".cache"))
                        {
                            cachedKeys.add(fileName.substring(0,fileName.length() - ".cache".length()));
                        }                            
                    }
                }
            }
        }
    }

    /**
     * Deletes the oldest cached files on BitmapUtil's pool. The keys are copied under the lock, so
     * the worker reads its own snapshot and holds no lock while deleting files.
     */
    private static void trimCache()
    {
        final ArrayList<String> copy = new ArrayList<String>();
        synchronized (cachedKeys)
        {
            copy.addAll(cachedKeys);
        }
        try
        {
            BitmapUtil.getThreadPool().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Example: a snapshot of 1000 keys gives max(200, 0) = 200 deletions, and one
                    // of 1300 gives 300. The only caller reaches here at size 1000 or more, so the
                    // count never exceeds the snapshot size.
                    int trimNum = Math.max(200, copy.size() - maxCacheCount);
                    ArrayList<String> deleted = new ArrayList<String>();
                    for (int i = 0; i < trimNum; i++)
                    {
                        // Index order is list order, so the oldest keys go first.
                        String fileName = copy.get(i);
                        String filePath = Environment.getExternalStorageDirectory() + cacheSubDir + "/" + fileName + ".cache";
                        File file = new File(filePath);
                        if (file.exists())
                        {
                            boolean success = file.delete();
                            if (success && KTLog.isLogOn())
                            {
                                if (success)
                                {
                                    KTLog.v("KTImageCache", "deleted cached file: " + filePath);
                                }
                                else
                                {
                                    KTLog.v("KTImageCache", "delete cached file failed: " + filePath);
                                }
                            }
                        }                            
                        // The key counts as deleted even when its file was already gone, so such
                        // keys also leave the list.
                        deleted.add(fileName);
                    }
                    // Keys are removed by value under the lock, so keys added while the worker ran
                    // stay listed.
                    synchronized (cachedKeys)
                    {
                        for (String key : deleted)
                        {
                            cachedKeys.remove(key);
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            // If the pool refuses the task, the error is logged and no files are deleted this
            // time.
            KTLog.d("KTImageCache", "", e);
        }
    }
}
