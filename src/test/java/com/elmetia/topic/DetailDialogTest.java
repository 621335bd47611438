/*
 * Opens topic 3 as a game would, against the server that TopicPagesTest.startServer seeds, with
 * Ada logged in, and checks the reply row's like button and reply counter. The FeaturedModel
 * passed in carries only the id, and the list then fills with the topic and its reply from the
 * server. findList is also used by UserProfileDialogTest.
 */
package com.elmetia.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elmetia.account.UserManager;
import com.elmetia.adapter.PostAdapter;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.model.UserModel;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.lanvotec.MainLooper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

/** A topic's page as the window shows it: Ada likes the reply to "How do I jump?", then takes it back. */
@RunWith(RobolectricTestRunner.class)
public class DetailDialogTest {
    private CommunityServer server;
    private ActivityController<BaseActivity> window;

    @Before
    public void setUp() throws Exception {
        server = TopicPagesTest.startServer();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ElmeTia.startWithAppKey(game, "key", "secret");
        // Ada is set as the current user directly, without a server login, so the like and the
        // reply are made as user 1.
        UserManager.setCurrentUser(UserModel.parse(new JSONObject().put("user_id", "1").put("nickname", "Ada")));
        FeaturedModel topic = new FeaturedModel();
        topic.id = 3;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("model", topic);
        IntentHelper.showPage(new DetailDialog(game, new Intent(), params));
        window = Robolectric.buildActivity(BaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @After
    public void tearDown() {
        window.pause().stop().destroy();
        server.stop();
        UserManager.setCurrentUser(null);
    }

    @Test
    public void theLikeButtonLikesTheReplyAndTakesItBackAndTheRowFollows() throws Exception {
        ListView list = findList(window.get().getWindow().getDecorView());
        // Two rows, the reply at index 1; the 4000-pixel layout below gives it a child view,
        // offset by the header views.
        MainLooper.runUntil(() -> ListAdapter.from(list) != null && ListAdapter.from(list).getCount() == 2);
        PostAdapter row = (PostAdapter) ListAdapter.from(list).getItem(1);
        Reply reply = (Reply) row.getData();
        list.layout(0, 0, 480, 4000);
        View rowView = list.getChildAt(1 + list.getHeaderViewsCount());

        rowView.findViewById(Resources2.Id.like_button).performClick();
        // The counter's selected state is the on-screen sign waited for; the model and the
        // reply_likes table are checked after it.
        MainLooper.runUntil(() -> rowView.findViewById(Resources2.Id.like_counter).isSelected());
        assertEquals(1, reply.liked);
        assertEquals(1, server.data.table("reply_likes").size());

        // One second of main-looper time passes before the second tap, so the two taps do not fall
        // at the same instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rowView.findViewById(Resources2.Id.like_button).performClick();
        MainLooper.runUntil(() -> !rowView.findViewById(Resources2.Id.like_counter).isSelected());
        assertEquals(0, reply.likeCount);
        assertTrue(server.data.table("reply_likes").isEmpty());
        assertFalse(reply.liked == 1);
    }

    @Test
    public void aReplysCounterOpensTheTopicsReplyDraftAndThePostedReplyShows() throws Exception {
        ListView list = findList(window.get().getWindow().getDecorView());
        MainLooper.runUntil(() -> ListAdapter.from(list) != null && ListAdapter.from(list).getCount() == 2);
        list.layout(0, 0, 480, 4000);
        // The reply's comment counter opens a draft that answers topic 3, not the reply; draftOf
        // reads the page's private draft field.
        list.getChildAt(1 + list.getHeaderViewsCount()).findViewById(Resources2.Id.comment_counter).performClick();
        DraftPage draftPage = (DraftPage) IntentHelper.getNavigator().getTopPage();
        assertEquals(3, TopicPagesTest.draftOf(draftPage).originalTopic.topicId);

        com.elmetia.draft.DraftPublishTest.setLastPublish(0);
        ((EditText) window.get().findViewById(R.id.kt_draft_content)).setText("Or hold it");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.get().findViewById(R.id.kt_draft_send).performClick();
        // The sent reply appears at index 2, and the replies table holds the seeded one plus this
        // one.
        MainLooper.runUntil(() -> ListAdapter.from(list).getCount() == 3);
        assertEquals("Or hold it", ((Reply) ListAdapter.from(list).getItem(2).getData()).content);
        assertEquals(2, server.data.table("replies").size());
    }

    /**
     * Searches depth first in child order and returns the first ListView, or null; unlike
     * TopicPagesTest.shown it ignores visibility and ids.
     */
    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
