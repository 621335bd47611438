/*
 * Drives sign-in through the icon in a list row of social networks. setUp points RequestHelper at
 * a fresh CommunityServer and starts ElmeTia with a key pair. It puts one SnsLoginItem in a
 * ListView, lays the list out so a row view exists, and records the names of login notifications.
 * Each test taps, pumps the looper until a notification arrives, then checks the first one heard.
 * tearDown removes the observers and clears both the KTSNS user and the UserManager user, which
 * are static, so no test inherits a signed-in state.
 */
package com.elmetia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.elmetia.account.UserManager;
import com.elmetia.adapter.SnsLoginItem;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.model.SnsProvider;
import com.elmetia.network.RequestHelper;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.lanvotec.MainLooper;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.plugin.sns.KTSNSUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Observer;

/**
 * A tap on a network's icon signs in with it and then to the community; when the network signs no
 * one in, the login is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {
    private CommunityServer server;
    private ListView list;
    /**
     * Notification names in arrival order; each step reads only entry 0 and clears the list before
     * the next tap.
     */
    private final ArrayList<String> heard = new ArrayList<String>();
    private final Observer observer = (observable, data) -> heard.add(((com.lanvotec.notification.Notification) data).name);

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ElmeTia.startWithAppKey(game, "key", "secret");
        SnsProvider network = new SnsProvider();
        // This key is what the signed-in community user's sns keys are later checked to contain.
        network.sns = new KTSNS("twitter");
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        rows.add(new SnsLoginItem(network));
        list = new ListView(game);
        list.setAdapter(new ListAdapter(game, list, rows));
        // Without a layout pass the ListView creates no row views, and getChildAt(0) in tap()
        // would return null.
        list.layout(0, 0, 480, 800);
        NotificationCenter.addObserver(observer, "kt.loginstatus.changed");
        NotificationCenter.addObserver(observer, "kt.login.cancel");
    }

    @After
    public void tearDown() {
        NotificationCenter.removeObserver(observer, "kt.loginstatus.changed");
        NotificationCenter.removeObserver(observer, "kt.login.cancel");
        // Resets the network's signed-in user, so the next test's first tap again finds nobody.
        KTSNS.setUser(null);
        UserManager.setCurrentUser(null);
        server.stop();
    }

    /** Taps the network's icon, a second after the last tap. */
    private void tap() {
        // Advancing the clock a full second also runs whatever the previous tap posted to the main
        // looper before this click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The click goes to a view inside the first row, the only row the adapter holds.
        list.getChildAt(0).findViewById(Resources2.Id.gF).performClick();
    }

    @Test
    public void theNetworksUserSignsInToTheCommunityOnceAndNoOneCancels() throws Exception {
        // No KTSNS user is set yet, so the first tap must end with a cancel and leave the
        // community logged out.
        tap();
        MainLooper.runUntil(() -> !heard.isEmpty());
        assertEquals("kt.login.cancel", heard.get(0));
        assertFalse(UserManager.isLoggedIn());

        // Once the network has a user with a token, the same tap signs in and announces a
        // login-status change.
        KTSNS.setUser(new KTSNSUser("Ann", "token-1"));
        heard.clear();
        tap();
        MainLooper.runUntil(() -> !heard.isEmpty());
        assertEquals("kt.loginstatus.changed", heard.get(0));
        assertEquals("Ann", UserManager.getCurrentUser().nickname);
        // Saved to check that a later sign-in with the same token maps to this account.
        String userId = UserManager.getCurrentUser().userId;

        // Only the community session is cleared; KTSNS still holds the same user, so the third tap
        // repeats the login with token-1.
        UserManager.setCurrentUser(null);
        heard.clear();
        tap();
        MainLooper.runUntil(() -> !heard.isEmpty());
        assertEquals("the same token is the same account", userId, UserManager.getCurrentUser().userId);
        assertTrue(UserManager.getCurrentUser().getSnsKeys().contains("twitter"));
        // One row in the server's users table shows that repeating the sign-in with the same token
        // reused the account.
        assertEquals(1, server.data.table("users").size());
    }
}
