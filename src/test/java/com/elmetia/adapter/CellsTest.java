/*
 * Robolectric tests that bind model objects into row items and check the text, visibility and
 * actions each row shows. setUp gives every test a fresh resumed activity, registers it with
 * AppContext and loads the id tables before any row is inflated. Every item gets the same owner,
 * whose onItemAction records each action in actions; assertAction checks one entry and clears the
 * list. Rows come from PagerAdapter, ListAdapter.getView or buildView directly, and passing an
 * earlier row as the first buildView argument imitates a list reusing it.
 */
package com.elmetia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.Config;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.PagerAdapter;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.image.ImageLoaderTest.CountedImages;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.CommentInfo;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.GameModel;
import com.elmetia.model.InterstitialNotice;
import com.elmetia.model.MessageModel;
import com.elmetia.model.NotificationModel;
import com.elmetia.model.Reply;
import com.elmetia.res.Res;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.support.v4.view.ViewPager;
import com.elmetia.tools.ImageUrlBuilder;
import com.lanvotec.MainLooper;
import com.lanvotec.util.bitmap.BitmapCache;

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
    /**
     * Each entry holds item, action code and data at indices 0, 1 and 2; assertAction reads
     * indices 1 and 2.
     */
    private final List<Object[]> actions = new ArrayList<Object[]>();
    /**
     * Only onItemAction is overridden, so every action any row sends ends up in actions in the
     * order it was sent.
     */
    private final CellInfo owner = new CellInfo() {
        @Override
        public void onItemAction(ListItem item, int action, Object data) {
            actions.add(new Object[] { item, action, data });
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views later set as its
        // content get laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(activity);
        // The tests look up views through the Resources2 and Res id fields, so both tables are
        // loaded before any row is built.
        Resources2.loadIds(activity);
        Res.loadIds(activity);
    }

    /**
     * org.json accepts single-quoted strings, which is why the JSON literals in these tests use
     * single quotes; the second fromJSON argument is always null here.
     */
    private static FeaturedModel topic(String json) throws Exception {
        FeaturedModel topic = new FeaturedModel();
        topic.fromJSON(new JSONObject(json), null);
        return topic;
    }

    /**
     * Throws if the id is missing from the row or is not a TextView, so a failed lookup fails the
     * test rather than returning a default.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Binds second into the row that first was bound to, as a list reuses a row. */
    private static View reuse(ListItem first, ListItem second) {
        return second.buildView(first.buildView(null, true), true);
    }

    /**
     * A row with no drawable gives null; any other drawable is taken to be a BitmapDrawable.
     */
    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Requires exactly one action since the last clear; the code is compared by equality after
     * boxing, the data by identity, so a copy of the model would fail.
     */
    private void assertAction(int action, Object data) {
        assertEquals(1, actions.size());
        assertEquals(action, actions.get(0)[1]);
        assertSame(data, actions.get(0)[2]);
        actions.clear();
    }

    /** The home page's image gallery: CardItems paired in ItemGroups, the pairs pages of a ViewPager. */
    @Test
    public void cardsInThePagerShowTheirTextAndSendTheAuthorAndTheCard() throws Exception {
        // The first card has content and a nickname; the second has only a summary and a user
        // without a nickname.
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
        // Setting the pager as the content view lays out its page, so getChildAt(0) below finds a
        // view.
        activity.setContentView(pager);

        // One ItemGroup makes one page, and its two cards are the page's children at 0 and 1 in
        // the order they were added.
        assertEquals(1, adapter.getItemCount());
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        View left = page.getChildAt(0);
        View right = page.getChildAt(1);
        assertEquals("Sunset", text(left, Res.Id.card_text));
        assertEquals("the summary stands in for no content", "Only a summary", text(right, Res.Id.card_text));

        // The avatar sends 3001 with the card's user object itself, while the cover sends 3002
        // with the whole model.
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
        // getView with a null convertView makes a fresh row for the item at that position.
        ListAdapter adapter = new ListAdapter(activity, list, items);

        View row = adapter.getView(0, null, list);
        // The title id here comes from com.elmetia.res.R rather than Res.Id.
        assertEquals("Best of the week", text(row, com.elmetia.res.R.id.title));
        // A tap on the whole row, not on a child view, sends action 1 with the same collection
        // instance.
        row.performClick();
        assertAction(1, collection);
    }

    /**
     * Every notice carries the same fixed title, content, state and readStatus, so only type and
     * target can change which button a row shows.
     */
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
        // Pairs of type and target; notification appears twice, once with target "page" and once
        // without, to show that the target alone changes the button.
        String[][] kinds = { { "reward", null }, { "notification", "page" }, { "notification", null }, { "deeplink", null },
                { "gotopic", null }, { "gocollection", null } };
        for (String[] kind : kinds) {
            items.add(new NoticeItem(owner, notice(kind[0], kind[1])));
        }
        ListView list = new ListView(activity);
        ListAdapter adapter = new ListAdapter(activity, list, items);
        // Parallel to kinds: the one button each row must show, with 0 meaning no button, as for a
        // notification without a target.
        int[] buttons = { Res.Id.reward_button, Res.Id.accept_button, 0, Res.Id.link_button, Res.Id.go_button, Res.Id.go_button };
        // The action each button must send; an entry is never read where buttons holds 0.
        int[] sent = { 4, 3, 0, 5, 7, 8 };
        // Each row is checked against all four ids, so for index 1 (notification with target
        // "page") accept_button must be shown and the other three hidden.
        int[] all = { Res.Id.reward_button, Res.Id.accept_button, Res.Id.link_button, Res.Id.go_button };
        for (int i = 0; i < items.size(); i++) {
            View row = adapter.getView(i, null, list);
            for (int button : all) {
                assertEquals(kinds[i][0] + " " + kinds[i][1], button == buttons[i], shown(row, button));
            }
            // Kinds with no button are not clicked, so they must have sent nothing during the
            // visibility checks either.
            if (buttons[i] != 0) {
                row.findViewById(buttons[i]).performClick();
                assertAction(sent[i], items.get(i).getData());
            }
        }

        // A fresh row for the reward notice, before any received action, so its button reads
        // reward_claim.
        View reward = adapter.getView(0, null, list);
        assertEquals(activity.getString(Res.Strings.reward_claim), text(reward, Res.Id.reward_button));
        // The icon sends action 0 with the same notice object as getData returns.
        reward.findViewById(Res.Id.message_icon).performClick();
        assertAction(0, items.get(0).getData());
        // The page hid the reward on the server and tells the row it was received.
        items.get(0).performAction(1, 0, null);
        // Rebinding onto the same row must change the button text to reward_received and disable
        // it.
        reward = adapter.getView(0, reward, list);
        assertEquals(activity.getString(Res.Strings.reward_received), text(reward, Res.Id.reward_button));
        assertFalse(reward.findViewById(Res.Id.reward_button).isEnabled());

        // A null content shows as an empty string in the row.
        InterstitialNotice blank = notice("notification", null);
        blank.content = null;
        assertEquals("", text(new NoticeItem(owner, blank).buildView(null, false), Res.Id.content_text));
    }

    /** A notification's type decides whether its topic shows as the text or as a quote. */
    @Test
    public void notificationShowsItsTopicAsItsTypeSays() throws Exception {
        ListView list = new ListView(activity);
        List<ListItem> items = new ArrayList<ListItem>();
        String[] types = { "topic", "like_topic", "reply" };
        for (String type : types) {
            NotificationModel n = new NotificationModel();
            // Every notification shares the user Bob and a topic titled Tea by Ann; id and type
            // both take the type name.
            n.fromJSON(new JSONObject("{'id':'" + type + "','type':'" + type + "','time':'100','user':{'nickname':'Bob'},"
                    + "'topic':{'topic_id':1,'title':'Tea','user':{'nickname':'Ann'}}}"), null);
            items.add(new NotificationCell(owner, n));
        }
        ListAdapter adapter = new ListAdapter(activity, list, items);

        // For type topic the title goes into the quote and the content view is hidden.
        View topic = adapter.getView(0, null, list);
        assertEquals("Bob", text(topic, Resources2.Id.notificationName));
        assertEquals(activity.getString(Resources2.Strings.notificationTopic), text(topic, Resources2.Id.notificationType));
        assertTrue(shown(topic, Resources2.Id.notificationQuote));
        assertFalse(shown(topic, Resources2.Id.notificationContent));
        assertEquals("Tea", text(topic, Resources2.Id.notificationQuote));

        // For like_topic it is the other way round: the title fills the content and the quote is
        // hidden.
        View liked = adapter.getView(1, null, list);
        assertFalse(shown(liked, Resources2.Id.notificationQuote));
        assertEquals("Tea", text(liked, Resources2.Id.notificationContent));

        NotificationModel likedReply = new NotificationModel();
        likedReply.fromJSON(new JSONObject("{'type':'like_reply','user':{},'reply':{'content':'Hi','user':{}}}"), null);
        // The like_reply notification is bound onto the like_topic row, so maxLines must be set by
        // the binding rather than left from the earlier item.
        View reused = new NotificationCell(owner, likedReply).buildView(adapter.getView(1, null, list), false);
        assertEquals("a reply after a one-line title", 2,
                ((TextView) reused.findViewById(Resources2.Id.notificationContent)).getMaxLines());

        // A reply notification without a reply object shows the topic title as its content and
        // contentUnavailable as its quote.
        View reply = adapter.getView(2, null, list);
        assertEquals("Tea", text(reply, Resources2.Id.notificationContent));
        assertEquals("a reply that is gone", activity.getString(Resources2.Strings.contentUnavailable),
                text(reply, Resources2.Id.notificationQuote));

        reply.findViewById(Resources2.Id.avatar).performClick();
        // The avatar sends 0 with the notifying user, checked by nickname rather than by identity.
        assertEquals(0, actions.get(0)[1]);
        assertEquals("Bob", ((com.elmetia.model.UserModel) actions.get(0)[2]).nickname);
        actions.clear();
        // A tap on the row sends 1 with the notification's topic object.
        reply.performClick();
        assertAction(1, ((NotificationModel) items.get(2).getData()).topic);
    }

    /** A poll's options in the several-choice mode: a tap checks or unchecks a matched option only. */
    @Test
    public void pollOptionTogglesOnlyWhenItHasItsTopic() throws Exception {
        // Options 3 and 4 but details only for topic 3, so Cats matches a topic and Dogs does not;
        // vote counts 1 and 2 make 3 in total.
        FeaturedModel poll = topic("{'topic_id':9,'poll_stats':{'count':3},'poll_info':{'display_mode':2,"
                + "'options':[{'id':3,'text':'Cats'},{'id':4,'text':'Dogs'}],'details':[{'topic_id':3}],"
                + "'vote_list':[{'count':1},{'count':2}],'total_votes':3}}");
        // The int picks the option by its index in options, 0 for Cats and 1 for Dogs.
        PollOptionItem cats = new PollOptionItem(owner, poll, 0, false, false);
        PollOptionItem dogs = new PollOptionItem(owner, poll, 1, false, false);
        View catsRow = cats.buildView(null, false);
        View dogsRow = dogs.buildView(null, false);

        // The count view shows the option's text for a matched option and pollOptionUnavailable
        // for one without its topic.
        assertEquals("Cats", text(catsRow, Resources2.Id.pollOptionCount));
        assertEquals(activity.getString(Resources2.Strings.pollOptionUnavailable), text(dogsRow, Resources2.Id.pollOptionCount));
        assertTrue("an option without its topic is masked", shown(dogsRow, Resources2.Id.pollOptionMask));

        CheckBox check = (CheckBox) catsRow.findViewById(Resources2.Id.pollOptionCheck);
        // The first tap checks the box and sends 1 with the item itself, not the poll.
        catsRow.performClick();
        assertTrue(check.isChecked());
        assertAction(1, cats);
        // Under Robolectric this moves the clock 300 ms forward before the second tap, which then
        // unchecks and sends 2.
        android.os.SystemClock.sleep(300);
        catsRow.performClick();
        assertFalse(check.isChecked());
        assertAction(2, cats);
        // A tap on the unmatched option neither checks nor sends anything.
        dogsRow.performClick();
        assertTrue(actions.isEmpty());
    }

    /** A comment's names and text show as typed: their markup is text, not HTML. */
    @Test
    public void commentShowsItsUsersMarkupAsText() throws Exception {
        CommentInfo comment = new CommentInfo();
        // The content holds a link tag, an ampersand and a newline, and both nicknames hold an
        // opening tag, so any HTML parsing would drop or change them.
        comment.fromJSON(new JSONObject("{'content':'<a href=\\'x\\'>1 & 2</a>\\nend','user':{'nickname':'<b>Ann'},"
                + "'reply_to_user':{'nickname':'<i>Bo'}}"), null);
        View row = new MessageItem(owner, comment).buildView(null, true);
        // The expected text joins author, the ap string, the replied-to name and content with the
        // tags, ampersand and newline kept as typed.
        assertEquals("<b>Ann: " + activity.getString(Resources2.StringIds.ap) + " <i>Bo <a href='x'>1 & 2</a>\nend",
                text(row, Resources2.Id.kt));
        // A reply's comment row on a topic's page reads it the same way.
        Reply reply = new Reply();
        // The reply starts with no comments; the comment is added before the view is built, so the
        // view contains it.
        reply.fromJSON(new JSONObject("{'content':'','user':{},'comments':[]}"), null);
        reply.comments.add(comment);
        View post = new PostAdapter(owner, reply).buildView(null, true);
        // The lookup starts in replies_container, so the comment text is read from the comment row
        // and not from the reply's own content.
        assertEquals("<b>Ann: " + activity.getString(Resources2.Strings.reply_to) + " <i>Bo <a href='x'>1 & 2</a>\nend",
                text(post.findViewById(Resources2.Id.replies_container), Resources2.Id.comment_text));
    }

    /** A reused card holder shows no cover, late or kept, and no right card of the row before. */
    @Test
    public void reusedCardHoldersShowNothingOfTheCardsBefore() throws Exception {
        // A local server serves the covers; the finally block stops it even when an assertion
        // fails.
        CommunityServer server = CommunityServer.start();
        try {
            server.route("covers", new CountedImages(Color.BLUE));
            String url = server.getUrl() + "covers/a.png";
            BitmapCache cache = ImageCacheManager.getImageCache();
            // The cover is loaded into the cache and the test waits until the cache holds it, so
            // the cover is already there when the rows bind.
            String cover = ImageUrlBuilder.build(url, ImageSize.COVER, ImageSize.COVER);
            cache.load(cover, null);
            MainLooper.runUntil(() -> cache.get(cover) != null);
            // a has an image and a cover at the served url; b has only text.
            FeaturedModel a = topic("{'image_url':'" + url + "','cover':{'url':'" + url + "'},'user':{}}");
            FeaturedModel b = topic("{'text':'B','user':{}}");

            // A pair row bound to a and b, then reused for b alone with no right card.
            View pair = reuse(new CardPairItem(a, b, owner), new CardPairItem(b, null, owner));
            FeaturedModel none = topic("{'image_url':'/none.png','user':{}}");
            // A single card bound to a, then reused for a topic whose image path is not served.
            View card = reuse(new CardItem(a, owner), new CardItem(none, owner));
            // Running the main looper's pending tasks lets any image result for the first binding
            // arrive before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            CardPairItem.CardPairHolder h = (CardPairItem.CardPairHolder) pair.getTag();
            assertNull(bitmap(h.leftImage));
            // With no right card every right-hand view must be GONE, not left from the pair
            // before.
            for (View right : new View[] { h.rightText, h.rightTime, h.rightPlaceholder }) {
                assertEquals(View.GONE, right.getVisibility());
            }
            ImageView cardCover = ((CardItem.CardItemHolder) card.getTag()).cover;
            assertNull("a late cover", bitmap(cardCover));
            // Binding a again lets the cached cover reach the view; rebinding none afterwards must
            // clear it.
            new CardItem(a, owner).buildView(card, true);
            shadowOf(Looper.getMainLooper()).idle();
            new CardItem(none, owner).buildView(card, true);
            assertNull("the cover shown before", bitmap(cardCover));
        } finally {
            server.stop();
        }
    }

    /** Rows reused for an item that lacks a part reset what the item before showed there. */
    @Test
    public void reusedRowsResetWhatTheNextItemLacks() throws Exception {
        FeaturedModel ann = topic("{'user':{'nickname':'Ann'}}");
        FeaturedModel nobody = topic("{}");
        // The ContentItem row is first bound to a topic with no user, then to Ann's, so reply_time
        // must come back into view.
        assertTrue(shown(reuse(new ContentItem(owner, nobody), new ContentItem(owner, ann)), Resources2.Id.reply_time));
        // After reuse for a topic with no user the author must be empty, not Ann.
        assertEquals("", text(reuse(new FeedItem(owner, ann), new FeedItem(owner, nobody)), Resources2.Id.feed_author));
        MessageModel message = new MessageModel();
        message.fromJSON(new JSONObject("{'user':{'nickname':'Ann'}}"), null);
        // An empty MessageModel reusing Ann's row must clear the name.
        assertEquals("", text(reuse(new MessageCell(message, owner), new MessageCell(new MessageModel(), owner)), Resources2.Id.name));

        GameModel game = new GameModel();
        game.iconUrl = "http://h/i.png";
        View row = new RoundImageItem(game).buildView(null, true);
        ImageView icon = (ImageView) row.findViewById(Resources2.Id.round_image);
        // A bitmap set by hand stands for an icon that arrived for the first game.
        icon.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); // its icon arrived
        // Rebinding for a game with no icon url must put the placeholder drawable back over that
        // bitmap.
        new RoundImageItem(new GameModel()).buildView(row, true);
        assertEquals(Resources2.Drawable2.image_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** With video off, a topic's video shows no player. */
    @Test
    public void topicKeepsItsVideoHiddenWhileVideoIsOff() throws Exception {
        // Video is turned off before the cell binds, while the topic still carries a video object
        // with an empty urls list.
        Config.video.enabled = false;
        View row = new TopicCell(owner, topic("{'title':'T','video':{'urls':[]},'user':{}}")).buildView(null, true);
        assertFalse(shown(row, Resources2.Id.videoContainer));
    }
}
