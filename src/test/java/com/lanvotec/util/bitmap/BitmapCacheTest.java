/*
 * Exercises the three lookup levels of BitmapCache against a local CommunityServer, which starts
 * and stops around each test with external storage marked mounted. The load helper turns the
 * asynchronous callback into a return value by polling the main looper until either callback
 * method fires, and it checks that the callback ran on the main thread. The main test serves a red
 * PNG and loads it once from the network. It waits for the disk file to settle, then removes the
 * image from the server, so every later load has to come from memory or disk. The second test
 * points ImageCache at a root whose image_cache entry is a plain file.
 */
package com.lanvotec.util.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.elmetia.stub.server.CommunityServer;
import com.lanvotec.MainLooper;
import com.lanvotec.imagecache.ImageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {
    private CommunityServer server;

    @Before
    public void setUp() throws Exception {
        // This is set before anything touches the disk cache, because the cache files live under
        // the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = CommunityServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads through the callback's other names (onLoaded, onFailed); null when it failed. */
    private static Bitmap load(BitmapCache cache, String url) throws Exception {
        // One-element arrays let the anonymous callback store results that the enclosing method
        // reads after the wait.
        Bitmap[] loaded = new Bitmap[1];
        Thread[] toldOn = new Thread[1];
        cache.load(url, new BitmapLoadCallback() {
            @Override
            public void onLoaded(String u, Bitmap bitmap) {
                loaded[0] = bitmap;
                toldOn[0] = Thread.currentThread();
            }

            @Override
            public void onFailed(String u) {
                // Only the thread is set here, so loaded[0] stays null and the helper returns null
                // for a failure.
                toldOn[0] = Thread.currentThread();
            }
        });
        MainLooper.runUntil(() -> toldOn[0] != null);
        assertSame("the callback was told on the main thread", Looper.getMainLooper().getThread(), toldOn[0]);
        return loaded[0];
    }

    @Test
    public void loadsFromMemoryThenDiskThenNetwork() throws Exception {
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.data.images.put("red.png", png.toByteArray());
        String url = server.getUrl() + "images/red.png";
        BitmapCache cache = new BitmapCache();
        // The 40x30 PNG is larger than this limit, so the network load has to scale it down while
        // decoding.
        cache.setMaxImageSize(20, 20);

        Bitmap fromNetwork = load(cache, url);
        assertNotNull(fromNetwork);
        assertEquals("decoded within the maximum size", 20, fromNetwork.getWidth());
        assertEquals(Color.RED, fromNetwork.getPixel(5, 5));
        assertSame(fromNetwork, cache.get(url));
        File onDisk = new File(Environment.getExternalStorageDirectory(), "elmetia/images/image_cache/"
                + BitmapUtil.generateKey(url) + ".cache");
        // Polls until two reads in a row show the same nonzero length, because the file may still
        // be growing when the callback fires. A partly written file could make the disk load by
        // the new cache below fail.
        long[] size = {-1};
        MainLooper.runUntil(() -> {
            long now = onDisk.length();
            boolean settled = now > 0 && now == size[0];
            size[0] = now;
            return settled;
        });
        assertEquals(onDisk.getPath(), ImageCache.getCachedImagePath(url));

        // With the server's images cleared, any later success must come from memory or disk.
        server.data.images.clear();
        assertSame("memory first", fromNetwork, load(cache, url));
        // A new BitmapCache starts with an empty memory level, so this load can only succeed from
        // the disk file.
        Bitmap fromDisk = load(new BitmapCache(), url);
        assertNotNull("then the disk", fromDisk);
        assertNotSame(fromNetwork, fromDisk);
        assertEquals(Color.RED, fromDisk.getPixel(5, 5));

        assertNull("missing everywhere", load(cache, server.getUrl() + "images/none.png"));
    }

    @Test
    public void aCacheFolderThatCannotBeListedLeavesTheCacheEmpty() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "unlisted");
        root.mkdirs();
        new File(root, "image_cache").createNewFile(); // a file where the folder should be
        try {
            // The root is relative to external storage, as the image_cache path in the other test
            // shows.
            ImageCache.setCacheRoot("unlisted");
            assertEquals("", ImageCache.getCachedImagePath(server.getUrl() + "images/red.png"));
        } finally {
            // Restores the root that the other test relies on, even when the assertion fails.
            ImageCache.setCacheRoot("elmetia/images");
        }
    }
}
