/*
 * Checks the topic pages in a BaseActivity against a CommunityServer that startServer seeds, with
 * Ada logged in. setUp starts ElmeTia on a plain Activity, turns on CommunityConfig and syncs
 * UserPermissions, waiting until Ada's role and both categories are in, so pages built later see
 * them. Each test opens a page through open, then reads titles from the list adapter, taps row
 * views and popup entries, and checks the server's tables. tearDown undoes every static the tests
 * change: popup, user, role, config flag and read mode.
 */
package com.elmetia.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.account.UserManager;
import com.elmetia.adapter.FeedItem;
import com.elmetia.adapter.FeedItemAdapter;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ReadMode;
import com.elmetia.core.config.CommunityConfig;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.core.ui.PopupMenu;
import com.elmetia.draft.Draft;
import com.elmetia.model.FeatureGate;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.model.SearchEntry;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserPermissions;
import com.elmetia.network.RequestHelper;
import com.elmetia.open.ElmeTia;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.widget.BasePage;
import com.lanvotec.MainLooper;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.resource.ResourceIds;
import com.lanvotec.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The topic section as the window shows it, against the community server's stand-in: the tabs,
 * the topic lists and their rows' actions, search, and the search history. Ada (user 1, a
 * moderator) is logged in; Bo (user 2) wrote topic 3.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPagesTest {
    /**
     * Titles of topics 1, 2 and 3, in the order startServer creates them; waitForTitles compares
     * lists of these.
     */
    static final String WELCOME = "Welcome to the topics";
    static final String NOTES = "Patch notes";
    static final String JUMP = "How do I jump?";

    private CommunityServer server;
    private Activity game;
    private ActivityController<BaseActivity> window;

    /** Ada and Bo, categories News (1) and Help (2), three topics (the first pinned), a reply to the third. */
    public static CommunityServer startServer() throws Exception {
        CommunityServer server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl());
        // Ada carries role 1 on the server; setUp waits for UserPermissions.role to reach it.
        JSONObject ada = new JSONObject().put("user_id", "1").put("nickname", "Ada").put("role", 1);
        JSONObject bo = new JSONObject().put("user_id", "2").put("nickname", "Bo");
        server.data.table("users").add(ada);
        server.data.table("users").add(bo);
        String[] titles = {WELCOME, NOTES, JUMP};
        // For index i, topic i + 1 gets title i, category 1 when i < 2 and 2 otherwise, pinned
        // only at i 0, Bo as author only at i 2, and create_time 1700000000 + i. So i = 2 gives
        // topic 3, JUMP, in Help, unpinned, by Bo, newest, with reply_count 1. Each topic starts
        // with an empty replies array; the single reply sits in its own table.
        for (int i = 0; i < 3; i++) {
            server.data.table("topics").add(new JSONObject().put("topic_id", i + 1).put("title", titles[i])
                    .put("content", "Text " + (i + 1)).put("category_id", i < 2 ? 1 : 2).put("pinned", i == 0 ? 1 : 0)
                    .put("user", i == 2 ? bo : ada).put("create_time", 1700000000 + i).put("reply_count", i == 2 ? 1 : 0)
                    .put("replies", new org.json.JSONArray()));
        }
        server.data.table("replies").add(new JSONObject().put("reply_id", 1).put("topic_id", 3).put("content", "Press twice").put("user", ada));
        server.data.table("categories").add(new JSONObject().put("id", 1).put("name", "News"));
        server.data.table("categories").add(new JSONObject().put("id", 2).put("name", "Help"));
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ElmeTia.startWithAppKey(game, "key", "secret");
        CommunityConfig.enabled = true;
        // The local user has no role, so syncUserInfo must fetch it; waiting for role 1 and two
        // categories keeps pages opened later from seeing the defaults.
        UserManager.setCurrentUser(UserModel.parse(new JSONObject().put("user_id", "1").put("nickname", "Ada")));
        UserPermissions.syncUserInfo();
        MainLooper.runUntil(() -> UserPermissions.role == 1 && FeatureGate.categories.size() == 2);
    }

    @After
    public void tearDown() {
        // PopupMenu.dismiss is static, so any menu a test left open is closed before the next
        // test.
        PopupMenu.dismiss();
        if (window != null) {
            window.pause().stop().destroy();
        }
        server.stop();
        UserManager.setCurrentUser(null);
        UserPermissions.role = 0;
        CommunityConfig.enabled = false;
        // Tests switch to grid mode; list mode is restored because ReadMode.currentMode is static.
        ReadMode.currentMode = ReadMode.LIST_MODE;
    }

    /** Opens a page as the game does: the window starts, then shows it. */
    private BaseActivity open(BasePage page) {
        // The page must be shown before the window is built: showPage starts the activity from the
        // game, and getNextStartedActivity hands its intent to the BaseActivity that hosts the
        // page. Each call consumes one started intent.
        IntentHelper.showPage(page);
        window = Robolectric.buildActivity(BaseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return window.get();
    }

    /** The topic list on screen. */
    private ListView list() {
        // Only a shown list with the id counts, so a hidden page's list carrying the same id is
        // passed over.
        return shown(window.get().getWindow().getDecorView(), Resources2.Id.topicList);
    }

    private static ListView shown(View view, int id) {
        // Depth first; a matching view is cast to ListView, so the id must belong to one.
        if (view.getId() == id && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The titles of the topic rows on screen. */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        ListView list = list();
        // With no list or adapter yet the result is empty rather than an error, so waitForTitles
        // can poll before the page has loaded; rows whose data is not a FeaturedModel are left
        // out.
        ListAdapter adapter = list == null ? null : ListAdapter.from(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getData() instanceof FeaturedModel) {
                titles.add(((FeaturedModel) adapter.getItem(i).getData()).title);
            }
        }
        return titles;
    }

    private void waitForTitles(String... expected) throws Exception {
        // The order is compared too, so waitForTitles(JUMP, NOTES, WELCOME) requires the newest
        // topic first.
        MainLooper.runUntil(() -> titles().equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), titles());
    }

    /** The row view of a topic on screen. */
    private View row(String title) {
        ListView list = list();
        ListAdapter adapter = ListAdapter.from(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row's data is cast to FeaturedModel, so a non-topic row throws here; null
            // comes back when the title is missing.
            if (title.equals(((FeaturedModel) adapter.getItem(i).getData()).title)) {
                // A 480 by 4000 layout gives the rows child views; the child index adds header
                // views and subtracts the first visible position, so position 0 with one header
                // and first position 0 is child 1.
                list.layout(0, 0, 480, 4000);
                return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static Rect onScreen(View view) {
        // Location and size in window coordinates, so two views' rectangles can be tested for
        // overlap.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    static void choose(String title) {
        // Uses the application's latest popup and clicks the first row with exactly this text; a
        // missing title fails with an AssertionError naming it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup");
    }

    static List<String> popupTitles() {
        List<String> titles = new ArrayList<String>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Empty when no popup is up or it has been dismissed, so tests can poll until entries
        // appear.
        if (popup != null && popup.isShowing()) {
            ViewGroup rows = (ViewGroup) popup.getContentView();
            for (int i = 0; i < rows.getChildCount(); i++) {
                titles.add(((TextView) rows.getChildAt(i)).getText().toString());
            }
        }
        return titles;
    }

    private BasePage topPage() {
        return IntentHelper.getNavigator().getTopPage();
    }

    /**
     * The page opens on the pinned topic alone and stores "1", the pinned id, as read. The second
     * and third tabs both list all three, newest first, before a category is chosen.
     */
    @Test
    public void tabsShowThePinnedTopicsTheCategoryAndTheRecentOnesAndTheMenuPicksTheCategory() throws Exception {
        open(new TopicTabPage(game, new Intent(), null));
        waitForTitles(WELCOME);
        ViewGroup tabs = (ViewGroup) window.get().findViewById(Resources2.Id.tabView);
        assertEquals(3, tabs.getChildCount());
        assertEquals("kt_readed_topic_topped_ids", "1",
                PreferenceUtil.getPreferences(game).getString("kt_readed_topic_topped_ids", null));

        tabs.getChildAt(1).performClick();
        waitForTitles(JUMP, NOTES, WELCOME);
        tabs.getChildAt(2).performClick();
        waitForTitles(JUMP, NOTES, WELCOME);
        // Tapping the recent tab again shows the recent topics again (their page clears badge 512).
        BadgeManager.setBadge(512, true);
        tabs.getChildAt(2).performClick();
        MainLooper.runUntil(() -> !BadgeManager.hasBadge(512));
        assertFalse(BadgeManager.hasBadge(512));

        // Tapping the first tab again opens the categories; Help relabels it and the category tab
        // shows Help's topics.
        tabs.getChildAt(0).performClick();
        waitForTitles(WELCOME);
        tabs.getChildAt(0).performClick();
        assertEquals(Arrays.asList("All", "News", "Help"), popupTitles());
        choose("Help");
        assertEquals("Help", ((TextView) tabs.getChildAt(0).findViewById(Resources2.Id.tabTitle)).getText().toString());
        // With Help chosen, the second tab lists only JUMP, the one topic in category 2.
        tabs.getChildAt(1).performClick();
        waitForTitles(JUMP);

        // A list scrolled away from its top hides the tabs, and back at the top shows them.
        Notification scrolled = new Notification("kt.scrolltop");
        // obj false means the list has left its top; the tabs then go GONE, not just invisible.
        scrolled.obj = false;
        NotificationCenter.postNotification(scrolled);
        MainLooper.runUntil(() -> tabs.getVisibility() == View.GONE);
        assertEquals(View.GONE, tabs.getVisibility());
        Notification top = new Notification("kt.scrolltop");
        top.obj = true;
        NotificationCenter.postNotification(top);
        MainLooper.runUntil(() -> tabs.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void theDisplayModeMenuTurnsTheRowsIntoCardsAndIsKept() throws Exception {
        // Rows start as FeedItem in list mode; the mode menu sits in the header child right after
        // headerRightButton and offers only the grid entry.
        open(new TopicTabPage(game, new Intent(), null));
        waitForTitles(WELCOME);
        assertTrue(ListAdapter.from(list()).getItem(0) instanceof FeedItem);
        ViewGroup header = (ViewGroup) window.get().findViewById(Resources2.Id.headerRightButton).getParent();
        header.getChildAt(header.indexOfChild(window.get().findViewById(Resources2.Id.headerRightButton)) + 1).performClick();
        assertEquals(Arrays.asList(game.getString(R.string.kt_menu_grid_mode)), popupTitles());
        choose(game.getString(R.string.kt_menu_grid_mode));

        // After choosing grid the rows become FeedItemAdapter and the mode is stored under
        // kt_community_read_model.
        MainLooper.runUntil(() -> ListAdapter.from(list()).getCount() > 0 && ListAdapter.from(list()).getItem(0) instanceof FeedItemAdapter);
        assertTrue(ListAdapter.from(list()).getItem(0) instanceof FeedItemAdapter);
        assertEquals(ReadMode.GRID_MODE, PreferenceUtil.getPreferences(game).getInt("kt_community_read_model", -1));
        // currentMode is put back to list before restarting ElmeTia, so finding grid again proves
        // the start restored it from the preference.
        ReadMode.currentMode = ReadMode.LIST_MODE;
        ElmeTia.startWithAppKey(game, "key", "secret");
        assertEquals("restored at start", ReadMode.GRID_MODE, ReadMode.currentMode);
    }

    /**
     * Category 2 holds only JUMP, which is row 2 of the server's topics table. Liking, then
     * unliking, takes its like_count to 1 and back to 0 and leaves the likes table empty.
     */
    @Test
    public void aRowLikesAndFavouritesItsTopicAndRepliesUnlessItIsLocked() throws Exception {
        ReadMode.currentMode = ReadMode.GRID_MODE;
        open(new CategoryTopicPage(game, new Intent().putExtra("category_id", 2), null));
        waitForTitles(JUMP);
        FeaturedModel jump = (FeaturedModel) ListAdapter.from(list()).getItem(0).getData();

        row(JUMP).findViewById(Resources2.Id.likeButton).performClick();
        MainLooper.runUntil(() -> jump.liked);
        assertEquals(1, jump.likeCount);
        assertEquals(1, server.data.table("topics").get(2).getInt("like_count"));
        row(JUMP).findViewById(Resources2.Id.likeButton).performClick();
        MainLooper.runUntil(() -> !jump.liked);
        assertEquals(0, server.data.table("topics").get(2).getInt("like_count"));
        assertTrue(server.data.table("likes").isEmpty());

        // The thumbs button favourites the topic, then takes it back; the button follows.
        row(JUMP).findViewById(Resources2.Id.thumbsButton).performClick();
        MainLooper.runUntil(() -> row(JUMP).findViewById(Resources2.Id.thumbsButton).isSelected());
        assertEquals(1, server.data.table("topics").get(2).getInt("favorite_count"));
        assertEquals("1", ((TextView) row(JUMP).findViewById(Resources2.Id.thumbsButton)).getText().toString());
        // One second of main-looper time passes before the second tap on the same button.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row(JUMP).findViewById(Resources2.Id.thumbsButton).performClick();
        MainLooper.runUntil(() -> !row(JUMP).findViewById(Resources2.Id.thumbsButton).isSelected());
        assertEquals(0, server.data.table("topics").get(2).getInt("favorite_count"));
        assertTrue(server.data.table("favorites").isEmpty());
        // Taking the favourite back empties the button's text rather than showing 0.
        assertEquals("", ((TextView) row(JUMP).findViewById(Resources2.Id.thumbsButton)).getText().toString());

        // A reply opens the draft page with a draft that answers the topic.
        row(JUMP).findViewById(Resources2.Id.replyButton).performClick();
        assertTrue(topPage() instanceof DraftPage);
        Draft draft = draftOf((DraftPage) topPage());
        assertEquals(1, draft.type);
        // assertSame requires the draft to hold the row's own FeaturedModel, not a copy.
        assertSame(jump, draft.originalTopic);
        View body = window.get().findViewById(R.id.kt_draft_content);
        // Walks up from the content field to its nearest ScrollView ancestor, whose background
        // must be set; the loop ends only at a ScrollView.
        while (!(body instanceof android.widget.ScrollView)) {
            body = (View) body.getParent();
        }
        assertNotNull("the page is opaque", body.getBackground());
        window.get().onBackPressed();

        // Locking the model directly, without the server, is enough for the reply button to refuse
        // with the topiclocked toast and stay on the category page.
        jump.locked = true;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        row(JUMP).findViewById(Resources2.Id.replyButton).performClick();
        assertEquals(game.getString(R.string.topiclocked), ShadowToast.getTextOfLatestToast());
        assertTrue(topPage() instanceof CategoryTopicPage);
    }

    /**
     * Reads DraftPage's private "draft" field by reflection; renaming that field makes this throw
     * NoSuchFieldException.
     */
    static Draft draftOf(DraftPage page) throws Exception {
        java.lang.reflect.Field field = DraftPage.class.getDeclaredField("draft");
        field.setAccessible(true);
        return (Draft) field.get(page);
    }

    /**
     * Without a category the page lists all three topics. Ada is not JUMP's author, so its menu
     * offers report and settings but no delete.
     */
    @Test
    public void theRowMenuReportsDeletesAndSetsATopic() throws Exception {
        ReadMode.currentMode = ReadMode.GRID_MODE;
        open(new CategoryTopicPage(game, new Intent(), null));
        waitForTitles(JUMP, NOTES, WELCOME);

        // Bo's topic: no delete; a moderator's settings.
        row(JUMP).findViewById(Resources2.Id.menuButton).performClick();
        assertEquals(Arrays.asList(game.getString(R.string.kt_menu_report), game.getString(R.string.kt_menu_settings)), popupTitles());
        choose(game.getString(R.string.kt_menu_settings));
        TopicSettingsPage settings = (TopicSettingsPage) topPage();
        ((CheckBox) window.get().findViewById(R.id.kt_setting_locked)).setChecked(true);
        window.get().findViewById(R.id.kt_setting_save).performClick();
        // Saving releases the settings page; the server row then has locked 1 and the list's model
        // is locked too.
        MainLooper.runUntil(() -> settings.isReleased());
        assertEquals(1, server.data.table("topics").get(2).getInt("locked"));
        assertTrue(((FeaturedModel) ListAdapter.from(list()).getItem(0).getData()).locked);

        row(JUMP).findViewById(Resources2.Id.menuButton).performClick();
        choose(game.getString(R.string.kt_menu_report));
        ReportPage report = (ReportPage) topPage();
        ListView reasons = (ListView) window.get().findViewById(R.id.kt_report_reasons);
        // The window's close button lies over neither the reasons nor the send button.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Rect close = onScreen(window.get().findViewById(Resources2.Id.closeButton));
        assertFalse(Rect.intersects(close, onScreen(reasons)));
        assertFalse(Rect.intersects(close, onScreen(window.get().findViewById(R.id.kt_report_send))));
        // Laying the reasons out 2000 pixels tall creates their rows; the second reason is chosen
        // and stored by its text from the kt_report_reasons array.
        reasons.layout(0, 0, 480, 2000);
        reasons.getChildAt(1).performClick();
        assertTrue(ReportPage.selectedBox.isChecked());
        window.get().findViewById(R.id.kt_report_send).performClick();
        MainLooper.runUntil(() -> report.isReleased());
        assertEquals(game.getResources().getStringArray(R.array.kt_report_reasons)[1],
                server.data.table("topic_reports").get(0).getString("reason"));
        // After the report JUMP leaves the list, leaving NOTES and WELCOME.
        waitForTitles(NOTES, WELCOME);

        // Ada's own topic can be deleted, once confirmed.
        row(NOTES).findViewById(Resources2.Id.menuButton).performClick();
        // On Ada's own topic the menu has three entries, delete among them; confirming removes it,
        // leaving two topics on the server.
        assertEquals(3, popupTitles().size());
        choose(game.getString(R.string.kt_menu_delete));
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.IdRes.dialogPositiveButton).performClick();
        waitForTitles(WELCOME);
        assertEquals(2, server.data.table("topics").size());
    }

    @Test
    public void aDeletedReplyLeavesTheRowOfItsTopic() throws Exception {
        ReadMode.currentMode = ReadMode.GRID_MODE;
        // Topic 3's replies array is filled with the seeded reply, so the row's model starts with
        // one reply.
        server.data.table("topics").get(2).put("replies", new org.json.JSONArray().put(server.data.table("replies").get(0)));
        open(new CategoryTopicPage(game, new Intent().putExtra("category_id", 2), null));
        waitForTitles(JUMP);
        FeaturedModel jump = (FeaturedModel) ListAdapter.from(list()).getItem(0).getData();
        assertEquals(1, jump.replies.size());

        // The notification carries a Reply naming reply 1 of topic 3; the shown model's replies
        // list must then empty.
        Reply reply = new Reply();
        reply.id = 1;
        reply.topicId = 3;
        reply.time = 1;
        Notification deleted = new Notification("kt.deletedreply");
        deleted.obj = reply;
        NotificationCenter.postNotification(deleted);
        MainLooper.runUntil(() -> jump.replies.isEmpty());
        assertTrue(jump.replies.isEmpty());
    }

    /**
     * Searching "jump" lists JUMP and records the keyword on the server. Typing "jum" then offers
     * the local history entry first and the server's "jumping" second. Choosing "jumping" finds no
     * topic and adds it to the history, which then holds two entries with "jumping" first.
     */
    @Test
    public void searchKeepsItsKeywordsOffersThemAndShowsTheTopicsFound() throws Exception {
        open(new TopicSearchPage(game, null));
        EditText input = (EditText) window.get().findViewById(R.id.kt_search_input);
        input.setText("jump");
        window.get().findViewById(R.id.kt_search_button).performClick();
        waitForTitles(JUMP);
        assertEquals("jump", server.data.table("keywords").get(0).getString("keyword"));

        // The history and the server's keywords are offered as the user types.
        server.data.table("keywords").add(new JSONObject().put("keyword", "jumping"));
        input.setText("jum");
        MainLooper.runUntil(() -> popupTitles().size() == 2);
        assertEquals(Arrays.asList("jump", "jumping"), popupTitles());
        choose("jumping");
        MainLooper.runUntil(() -> titles().isEmpty() && SearchHistoryLoader.loadHistory(game).size() == 2);
        assertEquals("jumping", SearchHistoryLoader.loadHistory(game).get(0).keyword);
    }

    @Test
    public void theSearchHistoryAddsListsDeletesAndClears() {
        // Each change is made between openDatabase and closeDatabase, while SearchHistoryLoader
        // reads on its own. The three entries come back as jump, run, jump, duplicates kept;
        // deleting id 2 leaves two with "jump" second, and clearAll leaves none.
        SearchHistory history = new SearchHistory(game);
        history.openDatabase();
        for (String keyword : new String[] {"jump", "run", "jump"}) {
            SearchEntry entry = new SearchEntry();
            entry.keyword = keyword;
            history.addSearchEntry(entry);
        }
        history.closeDatabase();
        List<String> keywords = new ArrayList<String>();
        for (SearchEntry entry : SearchHistoryLoader.loadHistory(game)) {
            keywords.add(entry.keyword);
        }
        assertEquals("the latest first, repeats kept", Arrays.asList("jump", "run", "jump"), keywords);

        history.openDatabase();
        history.deleteById(2);
        history.closeDatabase();
        assertEquals(2, SearchHistoryLoader.loadHistory(game).size());
        assertEquals("jump", SearchHistoryLoader.loadHistory(game).get(1).keyword);

        history.openDatabase();
        history.clearAll();
        history.closeDatabase();
        assertTrue(SearchHistoryLoader.loadHistory(game).isEmpty());
    }
}
