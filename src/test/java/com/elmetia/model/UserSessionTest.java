/*
 * Covers the logged-in user: which model counts as self, how its avatar is loaded and announced,
 * how permissions are synced from the server, and how the shared image caches are built and
 * released. setUp builds the user with id 7, whose avatar URL points at images/7.png on a fresh
 * CommunityServer, and makes it the current user. tearDown clears the current user, calls
 * ImageCacheManager.clearAll() and stops the server, because these are static and would otherwise
 * carry into the next test.
 */
package com.elmetia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.network.RequestHelper;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.lanvotec.MainLooper;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.bitmap.BitmapCache;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The logged-in user: its avatar, its permissions from the server, and the image caches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSessionTest {
    private CommunityServer server;
    private UserModel self;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.set(context);
        Resources2.loadIds(context);
        server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl());
        // The server holds no 7.png at first, so the first avatar load in the avatar test fails.
        self = UserModel.parse(new JSONObject().put("user_id", "7").put("head_url", server.getUrl() + "images/7.png"));
        UserManager.setCurrentUser(self);
    }

    @After
    public void tearDown() {
        UserManager.setCurrentUser(null);
        ImageCacheManager.clearAll();
        server.stop();
    }

    @Test
    public void selfIsTheLoggedInUserOnly() throws Exception {
        // A separate object with the same user id counts as self, so self is decided by id, not by
        // object identity.
        assertTrue(UserModel.parse(new JSONObject().put("user_id", "7")).isSelf());
        assertFalse(UserModel.parse(new JSONObject().put("user_id", "8")).isSelf());
        UserManager.setCurrentUser(null);
        // With no current user nothing is self, and getAvatar gives null without any network step.
        assertFalse(self.isSelf());
        assertNull(self.getAvatar());
    }

    @Test
    public void ownAvatarLoadsOnceAfterAFailureAndIsAnnounced() throws Exception {
        // The first call returns null and starts a load that fails, because the image is not on
        // the server yet.
        assertNull(self.getAvatar());
        MainLooper.runFor(1000); // the server has no such image yet: the load fails
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The image is added only after the failed attempt; the avatar must still load, so a
        // failure does not block later tries.
        server.data.images.put("7.png", BitmapUtil.bitmapToJpeg(image));
        final ArrayList<Object> announced = new ArrayList<Object>();
        Observer observer = (o, n) -> announced.add(((Notification) n).obj);
        NotificationCenter.addObserver(observer, "kt.avatar.changed");
        try {
            assertNull(self.getAvatar());
            // Two calls while the load is pending must still produce a single announcement, as the
            // size check after the waits shows.
            assertNull(self.getAvatar());
            MainLooper.runUntil(() -> !announced.isEmpty());
            // Extra looper time lets any duplicate announcement arrive before the count is
            // checked.
            MainLooper.runFor(100);
        } finally {
            // Removed in finally so a timed-out wait cannot leave the observer registered for
            // later tests.
            NotificationCenter.removeObserver(observer, "kt.avatar.changed");
        }
        assertEquals(1, announced.size());
        Bitmap avatar = self.getAvatar();
        // The announced object is the same Bitmap that getAvatar now returns, and its width of 40
        // shows it came from the served image.
        assertSame(avatar, announced.get(0));
        assertEquals(40, avatar.getWidth());
    }

    @Test
    public void permissionsComeFromTheServerForTheSession() throws Exception {
        // The server's users table answers for id 7 with role 2 and two permission names.
        server.data.table("users").add(new JSONObject().put("user_id", "7").put("role", 2)
                .put("permission", new JSONArray().put("delete_topic").put("lock_topic")));
        // The static permissions set is cleared first, so results left by an earlier test cannot
        // satisfy the wait below.
        UserPermissions.permissions.clear();
        UserPermissions.syncUserInfo();
        MainLooper.runUntil(() -> UserPermissions.hasPermission("lock_topic"));
        assertEquals(2, UserPermissions.role);
        assertTrue(UserPermissions.hasPermission("delete_topic"));
        // An empty name counts as permitted, while matching is case-sensitive, so "Delete_topic"
        // fails.
        assertTrue(UserPermissions.hasPermission(""));
        assertFalse(UserPermissions.hasPermission("Delete_topic"));
    }

    @Test
    public void cachesAreBuiltOnceUntilReleased() {
        // Repeated calls return the same cache instance until clearAll, after which a new one is
        // built.
        BitmapCache image = ImageCacheManager.getImageCache();
        assertSame(image, ImageCacheManager.getImageCache());
        assertNotNull(ImageCacheManager.getLargeImageCache());
        ImageCacheManager.clearAll();
        assertNotSame(image, ImageCacheManager.getImageCache());
    }
}
