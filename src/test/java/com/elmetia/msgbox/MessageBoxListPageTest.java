/*
 * Drives the message box page through a real BaseActivity against a CommunityServer that setUp
 * starts and seeds with SampleData. Tests open the page through MessageBoxLauncherPage, wait on
 * MainLooper until the adapter holds the expected rows, then click row or header views and check
 * both the screen and the server's tables. The helpers share the page, list and server fields, so
 * open must run before row, rowCount or scrollTo. tearDown resets the static user and Config flags
 * that tests change, since statics outlive a single test.
 */
package com.elmetia.msgbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.SampleData;
import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.Tracker;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.ImagePreviewPage;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.model.InterstitialNotice;
import com.elmetia.model.JsonModel;
import com.elmetia.model.UserModel;
import com.elmetia.network.RequestHelper;
import com.elmetia.notice.NoticeArrayStack;
import com.elmetia.res.Res;
import com.elmetia.res.Resources2;
import com.elmetia.social.profile.ProfilePage;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.topic.CollectionDialog;
import com.elmetia.topic.DetailDialog;
import com.elmetia.widget.PullRefreshView;
import com.lanvotec.MainLooper;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.resource.ResourceIds.IdRes;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The message box as the community window shows it (opened by its launcher over the home page),
 * against the server stand-in: the guest (user 0) has the sample's five messages, ids 1 to 5.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxListPageTest {
    private CommunityServer server;
    private ActivityController<BaseActivity> window;
    private MessageBoxListPage page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // RequestHelper has to point at this server before any page is opened, because the pages
        // send their requests to whatever URL it holds.
        server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl());
        SampleData.seed(server);
        // A plain Activity gives AppContext a context before any BaseActivity exists; the first
        // test reads preferences through it.
        AppContext.set(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        if (window != null) {
            window.pause().stop().destroy();
        }
        // Tests log in and set these statics; clearing them returns the next test to the guest
        // with both modes off.
        UserManager.setCurrentUser(null);
        Config.editableMode = false;
        Config.strongNoticeEnabled = false;
        server.stop();
    }

    /**
     * The cast expects the launcher to have pushed the list page. Waiting on rowCount(), which is
     * -1 while no adapter is attached, makes open(0) wait for an empty adapter instead of passing
     * before anything has loaded.
     */
    private void open(int rows) throws Exception {
        window = Robolectric.buildActivity(BaseActivity.class).setup();
        new MessageBoxLauncherPage(IntentHelper.getNavigator()).onShow();
        page = (MessageBoxListPage) IntentHelper.getNavigator().getTopPage();
        list = (ListView) page.getRootView().findViewById(Resources2.Id.messageList);
        MainLooper.runUntil(() -> rowCount() == rows);
        assertEquals(rows, rowCount());
    }

    private int rowCount() {
        ListAdapter adapter = ListAdapter.from(list);
        return adapter == null ? -1 : adapter.getCount();
    }

    /** The row of the message with that id, scrolled into view. */
    private View row(String id) {
        // The id must be on the list, or findItem gives null and getPosition throws; scrolling
        // first matters because a ListView has child views only for rows in view.
        ListItem item = UiHelper.findItem(list, id);
        scrollTo(item.getPosition());
        return UiHelper.findItemView(list, item);
    }

    /**
     * Measuring at the list's current size with EXACTLY specs, then laying out in the same bounds,
     * builds the children for the selected position now rather than on a later layout pass.
     */
    private void scrollTo(int position) {
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /**
     * Matches both user_id and id as strings; null means the message is gone, which the delete and
     * clear tests check.
     */
    private JSONObject message(String userId, String id) {
        for (JSONObject message : server.data.table("messages")) {
            if (message.optString("user_id").equals(userId) && message.optString("id").equals(id)) {
                return message;
            }
        }
        return null;
    }

    private static void clickTheMenusDelete() {
        // The application's latest popup is taken to be the menu the long click just opened;
        // checking the first entry's text makes a changed menu fail here instead of clicking
        // something else.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView delete = (TextView) ((ViewGroup) menu).getChildAt(0);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
    }

    /** The texts that the view shows. */
    private static String texts(View view) {
        // Appends each shown TextView's text plus "|", depth first, so labels "A" and "B" give
        // "A|B|"; hidden or non-text views add nothing.
        if (view instanceof ViewGroup) {
            StringBuilder texts = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return texts.toString();
        }
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "";
    }

    private void logIn(String userId) throws Exception {
        UserManager.setCurrentUser(UserModel.parse(SampleData.user(Integer.parseInt(userId), "")));
    }

    @Test
    public void theLauncherLoadsTheLatestThenPagesOf15AndMarksThemRead() throws Exception {
        // Messages 6 to 20 join the guest's 1 to 5, making 20; the first page holds 15, and "20",
        // the highest id, is stored as the last queried one.
        for (int i = 6; i <= 20; i++) {
            server.data.table("messages").add(new JSONObject().put("id", String.valueOf(i)).put("user_id", "0")
                    .put("type", "notification").put("title", "Message " + i).put("read_status", "0"));
        }
        open(15);
        assertTrue(IntentHelper.isActionHandled("action-open-msgbox"));
        assertEquals("20", PreferenceUtil.getPreferences(AppContext.getContext()).getString("kt_query_last_msgid", null));
        assertEquals("Message 20", ((TextView) row("20").findViewById(Res.Id.name_text)).getText().toString());

        // Selecting the 15th row loads the next page, the other 5; message 1 is among them, so
        // waiting for its read status covers both pages.
        scrollTo(14);
        MainLooper.runUntil(() -> rowCount() == 20);
        assertEquals(20, rowCount());
        MainLooper.runUntil(() -> message("0", "1").optString("read_status").equals("1"));
        for (JSONObject message : server.data.table("messages")) {
            assertEquals("1", message.optString("read_status"));
        }
    }

    /**
     * open() would wait for rows that never come; the "missing/" prefix sends every request to an
     * endpoint the server lacks, and the toast quotes that path.
     */
    @Test
    public void aFailedLoadShowsTheError() throws Exception {
        RequestHelper.setServerUrl(server.getUrl() + "missing/");
        window = Robolectric.buildActivity(BaseActivity.class).setup();
        new MessageBoxLauncherPage(IntentHelper.getNavigator()).onShow();
        MainLooper.runUntil(() -> ShadowToast.showedToast("no such endpoint: /missing/message/list"));
        assertTrue(ShadowToast.showedToast("no such endpoint: /missing/message/list"));
        assertTrue(IntentHelper.getNavigator().getTopPage().getRootView()
                .findViewById(Resources2.Id.messageList).isShown());
    }

    @Test
    public void collectingARewardShowsItReceived() throws Exception {
        open(5);
        row("1").findViewById(Res.Id.reward_button).performClick();
        MainLooper.runUntil(() -> !row("1").findViewById(Res.Id.reward_button).isEnabled());
        TextView button = (TextView) row("1").findViewById(Res.Id.reward_button);
        assertFalse(button.isEnabled());
        assertEquals(window.get().getString(Res.Strings.reward_received), button.getText().toString());
        assertEquals("2", message("0", "1").optString("state"));
    }

    @Test
    public void theRowMenuDeletesOnlyForALoggedInUser() throws Exception {
        SampleData.messages(server, "1", "");
        logIn("1");
        open(5);
        // Logged out after loading, the delete comes from a guest: 200 ms of looper time pass and
        // all 5 rows stay. Logged in again, the same delete removes row 2 and user 1's message 2.
        UserManager.setCurrentUser(null);
        row("2").performLongClick();
        clickTheMenusDelete();
        MainLooper.runFor(200);
        assertEquals(5, rowCount());

        logIn("1");
        row("2").performLongClick();
        clickTheMenusDelete();
        MainLooper.runUntil(() -> rowCount() == 4);
        assertNull(UiHelper.findItem(list, "2"));
        assertNull(message("1", "2"));
    }

    @Test
    public void aTopicOrACollectionOpensAndItsRowShowsRead() throws Exception {
        open(5);
        TextView title = (TextView) row("4").findViewById(Res.Id.name_text);
        int unread = title.getCurrentTextColor();
        row("4").findViewById(Res.Id.go_button).performClick();
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof DetailDialog);
        window.get().onBackPressed();
        title = (TextView) row("4").findViewById(Res.Id.name_text);
        assertEquals(window.get().getResources().getColor(Res.Colors.message_text_old),
                title.getCurrentTextColor());
        assertTrue(unread != title.getCurrentTextColor());

        row("5").findViewById(Res.Id.go_button).performClick();
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof CollectionDialog);
        MainLooper.runUntil(() -> message("0", "5").optString("read_status").equals("1"));
        assertEquals("1", message("0", "4").optString("read_status"));
    }

    @Test
    public void followingALinkReportsItClosesTheWindowAndMarksItRead() throws Exception {
        open(5);
        // The link finishes the whole activity; the read flag is checked once the "dismiss" report
        // with label "g1" has reached the server.
        row("3").findViewById(Res.Id.link_button).performClick();
        assertTrue(window.get().isFinishing());
        MainLooper.runUntil(() -> server.data.table("reports").size() == 1);
        JSONObject report = server.data.table("reports").get(0);
        assertEquals("dismiss", report.optString("action"));
        assertEquals("g1", report.optString("label"));
        assertEquals("1", message("0", "3").optString("read_status"));
    }

    @Test
    public void acceptingANoticeDismissesItAndShowsItsMessage() throws Exception {
        open(5);
        // The toast is checked straight after the click, before any waiting; the server's state
        // change arrives later.
        row("2").findViewById(Res.Id.accept_button).performClick();
        assertEquals("The event starts on Saturday", ShadowToast.getTextOfLatestToast());
        MainLooper.runUntil(() -> message("0", "2").optString("state").equals("1"));
        assertEquals("1", message("0", "2").optString("state"));
    }

    @Test
    public void theImageOpensItsPreview() throws Exception {
        open(5);
        row("4").findViewById(Res.Id.message_icon).performClick();
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof ImagePreviewPage);
    }

    @Test
    public void inEditableModeTheHeaderClearsAllAfterAsking() throws Exception {
        // In editable mode the header's right button asks, then clears everything; without the
        // flag the same button opens the profile.
        Config.editableMode = true;
        SampleData.messages(server, "1", "");
        logIn("1");
        open(5);
        page.getHeaderView().findViewById(Resources2.Id.headerRightButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.dialogPositiveButton).performClick();
        // Only user 1's messages are cleared, so the guest's five rows stay in the table; the
        // empty list still shows the messages label.
        MainLooper.runUntil(() -> rowCount() == 0);
        assertEquals(0, rowCount());
        assertTrue(texts(list).contains(window.get().getString(Resources2.Strings.messages)));
        assertNull(message("1", "1"));
        assertEquals(5, server.data.table("messages").size());
    }

    @Test
    public void theProfileButtonOpensTheUsersOwnProfile() throws Exception {
        logIn("2");
        // User 2 has no messages, so open(0) waits for an empty list; "|Player 2|" with both
        // separators matches the whole label only.
        open(0);
        page.getHeaderView().findViewById(Resources2.Id.headerRightButton).performClick();
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof ProfilePage);
        assertTrue(texts(IntentHelper.getNavigator().getTopPage().getRootView()).contains("|Player 2|"));
    }

    @Test
    public void aLoginChangeReloadsThePage() throws Exception {
        open(5);
        // User 3 gets the sample's five messages plus message 6, so the reload that the login
        // notification starts must show 6 rows instead of the guest's 5.
        SampleData.messages(server, "3", "");
        server.data.table("messages").add(new JSONObject().put("id", "6").put("user_id", "3").put("title", "Hi"));
        logIn("3");
        NotificationCenter.postNotificationByName("kt.loginstatus.changed");
        MainLooper.runUntil(() -> rowCount() == 6);
        assertEquals(6, rowCount());
    }

    @Test
    public void aPullShowsNewMessages() throws Exception {
        open(5);
        server.data.table("messages").add(new JSONObject().put("id", "6").put("user_id", "0").put("title", "New"));
        PullRefreshView pull = (PullRefreshView) page.getRootView().findViewById(Resources2.Id.pullRefreshView);
        // One touch drags from y 10 through 300 to 400, a 390-pixel pull; the refresh must show
        // the new message 6 and then stop refreshing.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
        MainLooper.runUntil(() -> rowCount() == 6);
        assertEquals(6, rowCount());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void closingClearsTheBadgeAndThePendingReports() throws Exception {
        open(5);
        // Badge 1 and a pending report are set after loading, so only closing the page can clear
        // them.
        BadgeManager.setBadge(1, true);
        Tracker.pendingReports.add("g1");
        window.get().onBackPressed();
        assertTrue(page.isReleased());
        assertFalse(BadgeManager.hasBadge(1));
        assertTrue(Tracker.pendingReports.isEmpty());
    }

    @Test
    public void theServersNoticesFillTheStackByModeAndTheInterstitialIsKept() throws Exception {
        Config.strongNoticeEnabled = true;
        // Badges 64 and 128 are cleared first so that finding them set comes from the loaded
        // notices. A fresh NoticeArrayStack that loads its interstitial notices finds 5 again, so
        // that list outlives the instance.
        BadgeManager.setBadge(64, false);
        BadgeManager.setBadge(128, false);
        open(5);
        NoticeArrayStack stack = NoticeArrayStack.getInstance();
        assertEquals("[1]", ids(stack.getNoticeStack()));
        assertTrue(BadgeManager.hasBadge(64));
        assertTrue(BadgeManager.hasBadge(128));
        assertEquals("[5]", ids(stack.getInterstitialList()));

        NoticeArrayStack restarted = new NoticeArrayStack();
        restarted.loadInterstitialNotices();
        assertEquals("[5]", ids(restarted.getInterstitialList()));

        stack.dismissNotice(stack.getNoticeStack().get(0));
        assertFalse(BadgeManager.hasBadge(64));
    }

    /**
     * Each entry is cast to InterstitialNotice, so another JsonModel type throws;
     * ArrayList.toString gives "[1]" or "[1, 5]" for plain string comparison.
     */
    private static String ids(ArrayList<JsonModel> notices) {
        ArrayList<String> ids = new ArrayList<String>();
        for (JsonModel notice : notices) {
            ids.add(((InterstitialNotice) notice).id);
        }
        return ids.toString();
    }
}
