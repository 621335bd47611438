/*
 * Checks how a VideoSignatureItem row renders under Robolectric with native graphics. It covers
 * the signature's frame and overlay bitmaps, the current user's avatar fetched from a local
 * CommunityServer route, the selected state that update switches, and the empty choice shown for
 * signatures that lack data. setUp mounts external storage, makes the activity the AppContext,
 * loads resource ids by name and starts the server. tearDown stops the server and clears the
 * current user, so the next test starts with nobody logged in. Each shown image is identified by
 * reading one pixel of the bitmap its ImageView holds.
 */
package com.elmetia.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.image.ImageLoaderTest.CountedImages;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.video.ui.VideoSignature;
import com.lanvotec.MainLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoSignatureItemTest {
    private Activity activity;
    private CommunityServer server;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(activity);
        Resources2.loadIds(activity);
        server = CommunityServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        UserManager.setCurrentUser(null);
    }

    /**
     * Fills every pixel of a 4×4 bitmap with the colour, so any single pixel read back tells which
     * bitmap a view is showing.
     */
    private static Bitmap bitmap(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Reads pixel (1,1), which lies inside the 4×4 bitmaps made above, from the BitmapDrawable
     * that the ImageView with this id holds.
     */
    private static int shownColor(View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void signatureShowsItsFrameWithTheUsersAvatarAndFollowsTheSelection() throws Exception {
        // The avatar route answers with green images and counts its downloads, so the test can
        // check both what is shown and how often it was fetched.
        CountedImages avatars = new CountedImages(Color.GREEN);
        server.route("avatars", avatars);
        UserModel user = new UserModel();
        user.userId = "7";
        // Points the user's avatar at the route registered just above, so the avatar load goes to
        // the local server.
        user.headUrl = server.getUrl() + "avatars/7.png";
        UserManager.setCurrentUser(user);
        // Frame, overlay and a third bitmap are blue, yellow and black; the assertions below
        // expect blue in signature_image and yellow in signature_overlay.
        VideoSignatureItem item = new VideoSignatureItem(null,
                new VideoSignature("frame", "sig-1", bitmap(Color.BLUE), bitmap(Color.YELLOW), bitmap(Color.BLACK)), activity);

        View row = item.getView(null, false);
        assertEquals(View.VISIBLE, row.findViewById(Resources2.Id.signature_container).getVisibility());
        assertEquals(View.GONE, row.findViewById(Resources2.Id.signature_empty).getVisibility());
        assertEquals(Color.BLUE, shownColor(row, Resources2.Id.signature_image));
        assertEquals(Color.YELLOW, shownColor(row, Resources2.Id.signature_overlay));
        assertEquals(View.GONE, row.findViewById(Resources2.Id.signature_selected).getVisibility());
        assertEquals(Resources2.Drawable2.signature_item_bg, shadowOf(row.getBackground()).getCreatedFromResId());
        ImageView avatar = (ImageView) row.findViewById(Resources2.Id.signature_avatar);
        // While the download is still pending, the avatar is expected to show the defaultAvatar
        // resource.
        assertEquals("the default avatar while it loads", Resources2.Drawable2.defaultAvatar,
                shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // An effectively final copy for the lambda, because row is reassigned further down.
        View shown = row;
        // The avatar arrives asynchronously, so the main looper is pumped until the green bitmap
        // is in place.
        MainLooper.runUntil(() -> shownColor(shown, Resources2.Id.signature_avatar) == Color.GREEN);
        assertEquals(Color.GREEN, shownColor(row, Resources2.Id.signature_avatar));
        // Exactly one fetch: the row did not request the avatar twice.
        assertEquals(1, avatars.downloads.get());

        // An update whose first argument is 2 is expected to mark the item selected, and 1 (below)
        // to clear it; getView is called again to get a freshly bound row.
        item.update(2, 0, null);
        row = item.getView(null, false);
        assertEquals(View.VISIBLE, row.findViewById(Resources2.Id.signature_selected).getVisibility());
        assertEquals(Resources2.Drawable2.signature_item_selected_bg, shadowOf(row.getBackground()).getCreatedFromResId());
        item.update(1, 0, null);
        row = item.getView(null, false);
        assertEquals(View.GONE, row.findViewById(Resources2.Id.signature_selected).getVisibility());
    }

    @Test
    public void theDefaultSignatureAndOneWithoutASignatureShowTheEmptyChoice() {
        // Both cases are expected to hide the container and show the empty choice: a "default"
        // signature that has an id and a frame but no overlay, and one with no id and no bitmaps;
        // the name is used as the assertion message so a failure says which case broke.
        for (VideoSignature s : new VideoSignature[] {
                new VideoSignature("default", "sig-0", bitmap(Color.BLUE), null, null),
                new VideoSignature("plain", null, null, null, null) }) {
            View row = new VideoSignatureItem(null, s, activity).getView(null, false);
            assertEquals(s.getName(), View.GONE, row.findViewById(Resources2.Id.signature_container).getVisibility());
            assertEquals(s.getName(), View.VISIBLE, row.findViewById(Resources2.Id.signature_empty).getVisibility());
        }
    }
}
