/*
 * Checks that ImageLoader puts a placeholder on the view at once, replaces it with the downloaded
 * bitmap later, serves a repeated URL from memory, and drops work when tracking is off or the
 * loader is released. setUp reports external storage as mounted, builds an activity, registers it
 * with AppContext, loads resource ids and starts a CommunityServer whose images2 route is answered
 * by CountedImages. Its download tally shows whether a URL was fetched once or not at all.
 * showsBitmap is the test's only way to tell a loaded image from the placeholder.
 */
package com.elmetia.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.stub.server.Endpoint;
import com.lanvotec.MainLooper;
import com.lanvotec.util.bitmap.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    /** Serves one PNG under images2/ and counts the downloads. */
    public static class CountedImages extends Endpoint {
        /**
         * Counts every request the endpoint answers, whatever file name follows images2/, so a.png
         * and b.png share one tally; the tests compare it only with 0 and 1.
         */
        public final AtomicInteger downloads = new AtomicInteger();
        /**
         * Encoded once in the constructor, so every request receives byte-identical image data.
         */
        private final byte[] png;

        public CountedImages(int color) {
            // An 8x8 image filled with a single colour, so any pixel (the test reads 4,4) must
            // come back as exactly that colour.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the decoded pixels equal the erase colour exactly; the quality
            // argument does not change them.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            png = out.toByteArray();
        }

        @Override
        protected Object answer(Request request) {
            downloads.incrementAndGet();
            return png;
        }
    }

    private CommunityServer server;
    private CountedImages images;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Set before the activity and loader exist, so anything created afterwards sees mounted
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(activity);
        // Runs before any comparison against Resources2.Drawable2.image_placeholder.
        Resources2.loadIds(activity);
        server = CommunityServer.start();
        images = new CountedImages(Color.GREEN);
        // Both tests build their URLs as the server URL plus images2/, so every image request
        // lands on this counting endpoint.
        server.route("images2", images);
    }

    @After
    public void tearDown() {
        // A new server is started in every setUp, so each test's download count begins at zero.
        server.stop();
    }

    /** Whether the view shows a loaded bitmap, not the placeholder (a bitmap too). */
    public static boolean showsBitmap(ImageView view) {
        Drawable shown = view.getDrawable();
        // The placeholder is also a BitmapDrawable, so the type check alone is not enough; the
        // shadow's recorded source resource id separates a drawable inflated from the placeholder
        // resource from one built from downloaded data.
        return shown instanceof BitmapDrawable
                && shadowOf(shown).getCreatedFromResId() != Resources2.Drawable2.image_placeholder;
    }

    @Test
    public void showsPlaceholderThenBitmapAndLoadsUrlOnce() throws Exception {
        String url = server.getUrl() + "images2/a.png";
        ImageView view = new ImageView(activity);
        ImageLoader loader = new ImageLoader(view, new BitmapCache());

        // False means the bitmap was not in memory, yet the placeholder must already be on the
        // view when the call returns, before the looper runs.
        assertFalse("not in memory yet", loader.displayImage(url, view));
        Drawable placeholder = view.getDrawable();
        assertNotNull(placeholder);
        assertEquals(Resources2.Drawable2.image_placeholder, shadowOf(placeholder).getCreatedFromResId());

        // Pumps the main looper until the downloaded bitmap has replaced the placeholder.
        MainLooper.runUntil(() -> showsBitmap(view));
        assertTrue("the bitmap replaced the placeholder", showsBitmap(view));
        // The green centre pixel shows that the view holds the image the endpoint served, not some
        // other bitmap.
        assertEquals(Color.GREEN, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4));
        assertEquals(1, images.downloads.get());

        // Kept so the second view can be checked for the very same Bitmap instance, not merely an
        // equal one.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // True now, because the first load left the bitmap in the BitmapCache passed to the
        // loader.
        assertTrue("the same url comes from memory", loader.displayImage(url, view));
        ImageView other = new ImageView(activity);
        assertTrue(loader.displayImage(url, other));
        // Lets any work posted by the call run before the second view is inspected.
        MainLooper.runFor(200);
        assertSame(shown, ((BitmapDrawable) other.getDrawable()).getBitmap());
        // A cache hit must not reach the server, so the tally stays at the single first download.
        assertEquals("no second download", 1, images.downloads.get());
    }

    @Test
    public void untrackedOrReleasedLoaderLeavesThePlaceholder() throws Exception {
        String url = server.getUrl() + "images2/b.png";
        ImageView view = new ImageView(activity);
        ImageLoader loader = new ImageLoader(view, new BitmapCache());

        // With the flag false, nothing reaches the endpoint even after 300 ms of looper time.
        loader.displayImage(url, view, false);
        MainLooper.runFor(300);
        assertEquals("without tracking nothing is fetched", 0, images.downloads.get());

        loader.displayImage(url, view, true);
        // Released straight after the tracked request; the second release must not throw.
        loader.release();
        loader.release();
        // Gives the download time to finish, so the assertions show that its result is discarded,
        // not merely late.
        MainLooper.runFor(500);
        assertFalse("a result after release is dropped", showsBitmap(view));
        assertEquals(Resources2.Drawable2.image_placeholder, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
