/*
 * Opens Player 2's profile as a game would: ElmeTia is started with a plain Activity,
 * UserProfileDialog is shown through IntentHelper, and the BaseActivity is built from the intent
 * that showing it started. The test then reads the profile's list from that window.
 */
package com.elmetia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.SampleData;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.feed.cell.FeedItemAdapter;
import com.elmetia.model.UserModel;
import com.elmetia.network.RequestHelper;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.social.profile.UserProfileDialog;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.topic.DetailDialog;
import com.elmetia.topic.DetailDialogTest;
import com.lanvotec.MainLooper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/** A user's profile as the window shows it: Player 2's row, topics 1 and 4, and the reply to topic 1. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileDialogTest {
    private CommunityServer server;
    private ActivityController<BaseActivity> window;

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl());
        SampleData.seed(server);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ElmeTia.startWithAppKey(game, "key", "secret");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("model", UserModel.parse(SampleData.user(2, "")));
        // Showing the page starts an activity from the game; getNextStartedActivity takes that
        // intent, so the window built is the one the page lives in.
        IntentHelper.showPage(new UserProfileDialog(game, new Intent(), params));
        window = Robolectric.buildActivity(BaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @After
    public void tearDown() {
        window.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void theUsersRepliesFollowTheTopicsQuotingTheirTopicWhichATapOpens() throws Exception {
        ListView list = DetailDialogTest.findList(window.get().getWindow().getDecorView());
        // Waits only for an adapter; the count of 4 is then asserted directly, with the reply at
        // index 3.
        MainLooper.runUntil(() -> ListAdapter.from(list) != null);
        ListAdapter rows = ListAdapter.from(list);
        assertEquals(4, rows.getCount());
        assertTrue(rows.getItem(3) instanceof FeedItemAdapter);
        // Laying out 4000 pixels tall gives every row a child view; the reply's child index adds
        // the header views before it.
        list.layout(0, 0, 480, 4000);
        android.view.View reply = list.getChildAt(3 + list.getHeaderViewsCount());
        assertEquals("Me too!", ((TextView) reply.findViewById(R.id.content)).getText().toString());
        assertTrue(((TextView) reply.findViewById(R.id.quote)).getText().toString().endsWith("Topic 1"));

        // A tap on the reply opens its topic's DetailDialog.
        reply.performClick();
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof DetailDialog);
    }
}
