package com.elmetia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.PagerAdapter;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.InterstitialNotice;
import com.elmetia.model.NotificationModel;
import com.elmetia.res.Res;
import com.elmetia.res.Resources2;
import com.elmetia.support.v4.view.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rows bound from models, in the lists and pagers that the pages build, and the actions they send. */
@RunWith(RobolectricTestRunner.class)
public class CellsTest {
    private Activity activity;
    private final List<Object[]> actions = new ArrayList<Object[]>();
    private final CellInfo owner = new CellInfo() {
        @Override
        public void onItemAction(ListItem item, int action, Object data) {
            actions.add(new Object[] { item, action, data });
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(activity);
        Resources2.loadIds(activity);
        Res.loadIds(activity);
    }

    private static FeaturedModel topic(String json) throws Exception {
        FeaturedModel topic = new FeaturedModel();
        topic.fromJSON(new JSONObject(json), null);
        return topic;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void assertAction(int action, Object data) {
        assertEquals(1, actions.size());
        assertEquals(action, actions.get(0)[1]);
        assertSame(data, actions.get(0)[2]);
        actions.clear();
    }

    /** The home page's image gallery: CardItems paired in ItemGroups, the pairs pages of a ViewPager. */
    @Test
    public void cardsInThePagerShowTheirTextAndSendTheAuthorAndTheCard() throws Exception {
        FeaturedModel first = topic("{'topic_id':1,'content':'Sunset','user':{'user_id':'7','nickname':'Ann'}}");
        FeaturedModel second = topic("{'topic_id':2,'summary':'Only a summary','user':{'user_id':'8'}}");
        ItemGroup pair = new ItemGroup();
        pair.addItem(new CardItem(first, owner));
        pair.addItem(new CardItem(second, owner));
        ArrayList<ListItem> pages = new ArrayList<ListItem>();
        pages.add(pair);
        ViewPager pager = new ViewPager(activity);
        PagerAdapter adapter = new PagerAdapter(activity, pages);
        pager.setAdapter(adapter);
        adapter.refresh();
        activity.setContentView(pager);

        assertEquals(1, adapter.getItemCount());
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        View left = page.getChildAt(0);
        View right = page.getChildAt(1);
        assertEquals("Sunset", text(left, Res.Id.card_text));
        assertEquals("the summary stands in for no content", "Only a summary", text(right, Res.Id.card_text));

        left.findViewById(Res.Id.avatar_image).performClick();
        assertAction(3001, first.user);
        right.findViewById(Res.Id.cover_image).performClick();
        assertAction(3002, second);
    }

    /** The home page's collections: a tap on a row sends 1, which opens the collection. */
    @Test
    public void collectionRowShowsItsTitleAndSendsTheCollection() throws Exception {
        CollectionModel collection = new CollectionModel();
        collection.fromJSON(new JSONObject("{'id':5,'title':'Best of the week'}"), null);
        List<ListItem> items = new ArrayList<ListItem>();
        items.add(new CollectionItem(owner, collection));
        ListView list = new ListView(activity);
        ListAdapter adapter = new ListAdapter(activity, list, items);

        View row = adapter.getView(0, null, list);
        assertEquals("Best of the week", text(row, com.elmetia.res.R.id.title));
        row.performClick();
        assertAction(1, collection);
    }

    private static InterstitialNotice notice(String type, String target) {
        InterstitialNotice notice = new InterstitialNotice();
        notice.id = type;
        notice.type = type;
        notice.target = target;
        notice.state = "0";
        notice.readStatus = "0";
        notice.title = "Title";
        notice.content = "Text";
        return notice;
    }

    /** The message box: a notice's type decides its one button and the action the button sends. */
    @Test
    public void noticeShowsTheButtonOfItsTypeAndMarksAClaimedReward() {
        List<ListItem> items = new ArrayList<ListItem>();
        String[][] kinds = { { "reward", null }, { "notification", "page" }, { "notification", null }, { "deeplink", null },
                { "gotopic", null }, { "gocollection", null } };
        for (String[] kind : kinds) {
            items.add(new MessageItem2(owner, notice(kind[0], kind[1])));
        }
        ListView list = new ListView(activity);
        ListAdapter adapter = new ListAdapter(activity, list, items);
        int[] buttons = { Res.Id.reward_button, Res.Id.accept_button, 0, Res.Id.link_button, Res.Id.go_button, Res.Id.go_button };
        int[] sent = { 4, 3, 0, 5, 7, 8 };
        int[] all = { Res.Id.reward_button, Res.Id.accept_button, Res.Id.link_button, Res.Id.go_button };
        for (int i = 0; i < items.size(); i++) {
            View row = adapter.getView(i, null, list);
            for (int button : all) {
                assertEquals(kinds[i][0] + " " + kinds[i][1], button == buttons[i], shown(row, button));
            }
            if (buttons[i] != 0) {
                row.findViewById(buttons[i]).performClick();
                assertAction(sent[i], items.get(i).getData());
            }
        }

        View reward = adapter.getView(0, null, list);
        assertEquals(activity.getString(Res.Strings.reward_claim), text(reward, Res.Id.reward_button));
        reward.findViewById(Res.Id.message_icon).performClick();
        assertAction(0, items.get(0).getData());
        // The page hid the reward on the server and tells the row it was received.
        items.get(0).performAction(1, 0, null);
        reward = adapter.getView(0, reward, list);
        assertEquals(activity.getString(Res.Strings.reward_received), text(reward, Res.Id.reward_button));
        assertFalse(reward.findViewById(Res.Id.reward_button).isEnabled());
    }

    /** A notification's type decides whether its topic shows as the text or as a quote. */
    @Test
    public void notificationShowsItsTopicAsItsTypeSays() throws Exception {
        ListView list = new ListView(activity);
        List<ListItem> items = new ArrayList<ListItem>();
        String[] types = { "topic", "like_topic", "reply" };
        for (String type : types) {
            NotificationModel n = new NotificationModel();
            n.fromJSON(new JSONObject("{'id':'" + type + "','type':'" + type + "','time':'100','user':{'nickname':'Bob'},"
                    + "'topic':{'topic_id':1,'title':'Tea','user':{'nickname':'Ann'}}}"), null);
            items.add(new NotificationCell(owner, n));
        }
        ListAdapter adapter = new ListAdapter(activity, list, items);

        View topic = adapter.getView(0, null, list);
        assertEquals("Bob", text(topic, Resources2.Id.notificationName));
        assertEquals(activity.getString(Resources2.Strings.notificationTopic), text(topic, Resources2.Id.notificationType));
        assertTrue(shown(topic, Resources2.Id.notificationQuote));
        assertFalse(shown(topic, Resources2.Id.notificationContent));
        assertEquals("Tea", text(topic, Resources2.Id.notificationQuote));

        View liked = adapter.getView(1, null, list);
        assertFalse(shown(liked, Resources2.Id.notificationQuote));
        assertEquals("Tea", text(liked, Resources2.Id.notificationContent));

        View reply = adapter.getView(2, null, list);
        assertEquals("Tea", text(reply, Resources2.Id.notificationContent));
        assertEquals("a reply that is gone", activity.getString(Resources2.Strings.contentUnavailable),
                text(reply, Resources2.Id.notificationQuote));

        reply.findViewById(Resources2.Id.avatar).performClick();
        assertEquals(0, actions.get(0)[1]);
        assertEquals("Bob", ((com.elmetia.model.UserModel) actions.get(0)[2]).nickname);
        actions.clear();
        reply.performClick();
        assertAction(1, ((NotificationModel) items.get(2).getData()).topic);
    }

    /** A poll's options in the several-choice mode: a tap checks or unchecks a matched option only. */
    @Test
    public void pollOptionTogglesOnlyWhenItHasItsTopic() throws Exception {
        FeaturedModel poll = topic("{'topic_id':9,'poll_stats':{'count':3},'poll_info':{'display_mode':2,"
                + "'options':[{'id':3,'text':'Cats'},{'id':4,'text':'Dogs'}],'details':[{'topic_id':3}],"
                + "'vote_list':[{'count':1},{'count':2}],'total_votes':3}}");
        PollOptionItem cats = new PollOptionItem(owner, poll, 0, false, false);
        PollOptionItem dogs = new PollOptionItem(owner, poll, 1, false, false);
        View catsRow = cats.buildView(null, false);
        View dogsRow = dogs.buildView(null, false);

        assertEquals("Cats", text(catsRow, Resources2.Id.pollOptionCount));
        assertEquals(activity.getString(Resources2.Strings.pollOptionUnavailable), text(dogsRow, Resources2.Id.pollOptionCount));
        assertTrue("an option without its topic is masked", shown(dogsRow, Resources2.Id.pollOptionMask));

        CheckBox check = (CheckBox) catsRow.findViewById(Resources2.Id.pollOptionCheck);
        catsRow.performClick();
        assertTrue(check.isChecked());
        assertAction(1, cats);
        android.os.SystemClock.sleep(300);
        catsRow.performClick();
        assertFalse(check.isChecked());
        assertAction(2, cats);
        dogsRow.performClick();
        assertTrue(actions.isEmpty());
    }
}
