/*
 * Robolectric tests open BaseActivity, whose top page on the IntentHelper navigator is HotPage,
 * against a CommunityServer seeded with SampleData, and check its sections, navigation, message
 * badge, promotions and reload. setUp starts the server, points RequestHelper at it, seeds it,
 * enables feature 0 and video, and registers a plain activity with AppContext. open() builds the
 * window and waits until the users frame is shown before the tests read the page. Static state in
 * FeatureGate, Config, PromotionManager and RequestHelper is shared across tests, so each test
 * restores it in tearDown or in a finally block.
 */
package com.elmetia.hotpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.SampleData;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeatureGate;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.UserModel;
import com.elmetia.msgbox.MessageBoxListPage;
import com.elmetia.network.RequestHelper;
import com.elmetia.open.ElmeTia;
import com.elmetia.promotion.PromoteGroup;
import com.elmetia.promotion.PromoteItem;
import com.elmetia.promotion.PromotionManager;
import com.elmetia.promotion.list.PromoteListPage;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.elmetia.social.profile.UserProfileDialog;
import com.elmetia.stub.server.CommunityServer;
import com.elmetia.topic.CollectionDialog;
import com.elmetia.topic.DetailDialog;
import com.elmetia.widget.HorizontalListView;
import com.lanvotec.MainLooper;
import com.lanvotec.notification.NotificationCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home page as the community window shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HotPageTest {
    private CommunityServer server;
    /**
     * Stays null until a test builds the activity, which is why tearDown checks it.
     */
    private ActivityController<BaseActivity> window;

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.start();
        // Set before any page loads so that every request goes to this test's server.
        RequestHelper.setServerUrl(server.getUrl());
        SampleData.seed(server);
        // enabledFeatures is static; it is cleared in tearDown.
        FeatureGate.enabledFeatures.add(0);
        Config.video.enabled = true;
        // AppContext must be set before BaseActivity exists, since startWithAppKey and createView
        // in later tests obtain their context through it.
        AppContext.set(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        if (window != null) {
            // Moves the activity through pause, stop and destroy in lifecycle order.
            window.pause().stop().destroy();
        }
        FeatureGate.enabledFeatures.clear();
        Config.video.enabled = false;
        server.stop();
    }

    private HotPage open() throws Exception {
        window = Robolectric.buildActivity(BaseActivity.class).setup();
        // Right after setup the top page must be HotPage, otherwise this cast fails.
        HotPage page = (HotPage) IntentHelper.getNavigator().getTopPage();
        // Content arrives asynchronously; the tests treat a shown users frame as the page being
        // loaded and read the other sections right afterwards.
        MainLooper.runUntil(() -> page.getRootView().findViewById(R.id.kt_users_frame).isShown());
        return page;
    }

    @Test
    public void theSectionsShowTheServersContent() throws Exception {
        HotPage page = open();
        View root = page.getRootView();
        // texts() collects every TextView below the pager recursively.
        assertTrue(texts(root.findViewById(R.id.kt_hot_pager)).contains("What players say about level 1"));
        ListView collections = (ListView) root.findViewById(R.id.hot_collections_listview);
        // The adapter count includes footer views, so the single footer is subtracted to leave the
        // two collection rows.
        assertEquals(2, collections.getAdapter().getCount() - collections.getFooterViewsCount());
        assertEquals(1, collections.getFooterViewsCount());
        assertEquals(2, ((HorizontalListView) root.findViewById(R.id.kt_games_list)).getAdapter().getCount());
        assertEquals(3, ((HorizontalListView) root.findViewById(R.id.kt_users_list)).getAdapter().getCount());
        assertTrue(root.findViewById(R.id.kt_images_frame).isShown());
        // With the seeded data the videos frame is not visible; the next test adds two video
        // topics to make it appear.
        assertTrue(root.findViewById(R.id.kt_videos_frame).getVisibility() != View.VISIBLE);
    }

    @Test
    public void videosWithNoCoverShowTheirPlaceholdersAndTheRestOfThePage() throws Exception {
        // Adds topics 5 and 6, each with a video that has an empty urls list.
        for (int i = 5; i <= 6; i++) {
            server.data.table("topics").add(new JSONObject().put("topic_id", i).put("title", "Clip " + i)
                    .put("user", SampleData.user(1, "")).put("video", new JSONObject().put("urls", new org.json.JSONArray())));
        }
        HotPage page = open();
        View videos = page.getRootView().findViewById(R.id.kt_videos_frame);
        assertTrue(videos.isShown());
        com.elmetia.support.v4.view.ViewPager pager = (com.elmetia.support.v4.view.ViewPager) videos.findViewById(R.id.kt_cardpager);
        // The pager creates its children after layout, so the looper runs until it has one.
        MainLooper.runUntil(() -> pager.getChildCount() > 0);
        View cards = pager.getChildAt(0);
        // Both the cD and the cE view of the first page must have a shown cx view.
        assertTrue(cards.findViewById(Resources2.Id.cD).findViewById(Resources2.Id.cx).isShown());
        assertTrue(cards.findViewById(Resources2.Id.cE).findViewById(Resources2.Id.cx).isShown());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndTheContent() throws Exception {
        // A fresh, unseeded server is started, and the base URL points to a "missing/" path under
        // it so that every load fails.
        server.stop();
        server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl() + "missing/");
        window = Robolectric.buildActivity(BaseActivity.class).setup();
        // The failure is reported as a toast, while the sections view must still be shown.
        MainLooper.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(window.get().findViewById(R.id.kt_hot_sections).isShown());
    }

    @Test
    public void theMessageButtonAndTheStartActionOpenTheMessageBoxOnce() throws Exception {
        // The "action" extra makes the message box the top page at start; after Back, HotPage is
        // on top again, and the header view tagged 999 must open the box once more.
        window = Robolectric.buildActivity(BaseActivity.class,
                new Intent().putExtra("action", "action-open-msgbox")).setup();
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof MessageBoxListPage);
        window.get().onBackPressed();
        HotPage page = (HotPage) IntentHelper.getNavigator().getTopPage();
        page.getHeaderView().findViewWithTag(999).performClick();
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof MessageBoxListPage);
    }

    @Test
    public void theLatestMessagesAtTheStartBadgeTheMessageButtonUntilTheBoxOpens() throws Exception {
        // Starts the SDK with test keys and waits until BadgeManager reports badge 1 before the
        // page opens.
        ElmeTia.startWithAppKey((Activity) AppContext.getContext(), "key", "secret");
        MainLooper.runUntil(() -> BadgeManager.hasBadge(1));
        HotPage page = open();
        // The badge text is the second child of the header view tagged 999.
        TextView badge = (TextView) ((android.view.ViewGroup) page.getHeaderView().findViewWithTag(999)).getChildAt(1);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());
        // Opening the message box must clear badge 1.
        page.getHeaderView().findViewWithTag(999).performClick();
        assertFalse(BadgeManager.hasBadge(1));
    }

    @Test
    public void cellActionsOpenTheirPages() throws Exception {
        HotPage page = open();
        // Only the code and the data matter here; each call must push the matching dialog onto the
        // navigator.
        page.onItemAction(null, 1, new CollectionModel());
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof CollectionDialog);
        page.onItemAction(null, 1001, UserModel.parse(SampleData.user(2, "")));
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof UserProfileDialog);
        FeaturedModel topic = new FeaturedModel();
        topic.id = 1;
        page.onItemAction(null, 1002, topic);
        assertTrue(IntentHelper.getNavigator().getTopPage() instanceof DetailDialog);
    }

    @Test
    public void theMoreGamesButtonListsThePromotedGames() throws Exception {
        // These static flags are not reset in tearDown, so the finally block restores them;
        // feature 1 is cleared along with the rest of enabledFeatures.
        Config.moreGamesEnabled = true;
        Config.analyticsEnabled = true;
        FeatureGate.enabledFeatures.add(1);
        try {
            HotPage page = open();
            // Clicks the view with id 3000 and expects a PromoteListPage on top.
            page.getRootView().findViewById(3000).performClick();
            PromoteListPage games = (PromoteListPage) IntentHelper.getNavigator().getTopPage();
            // ListAdapter.from stays null until the list's adapter is set, so the looper runs
            // until it is not.
            MainLooper.runUntil(() -> ListAdapter.from(findList(games.getRootView())) != null);
            assertEquals(2, ListAdapter.from(findList(games.getRootView())).getCount());
        } finally {
            Config.moreGamesEnabled = false;
            Config.analyticsEnabled = false;
        }
    }

    @Test
    public void theAdPlacementShowsTheAdsItServes() throws Exception {
        // A group with one id and one item is served on the "ad_mainpage" promoter before the page
        // opens, and serving null in finally clears it.
        PromoteGroup bundle = new PromoteGroup();
        bundle.ids.add(1);
        bundle.promoters.add(new PromoteItem("ad-1"));
        PromotionManager.getPromoter("ad_mainpage").serve(bundle);
        try {
            HotPage page = open();
            // assertSame on the parent only holds if createView returns the very view the page
            // already placed in its sections.
            View ad = bundle.promoters.get(0).createView(AppContext.getContext());
            assertSame(page.getRootView().findViewById(R.id.kt_hot_sections), ad.getParent());
        } finally {
            PromotionManager.getPromoter("ad_mainpage").serve(null);
        }
    }

    /** The texts of the view's TextViews. */
    private static java.util.List<String> texts(View view) {
        // Walks the tree depth-first, so texts come in child order; a view that is neither a
        // TextView nor a ViewGroup contributes nothing.
        java.util.List<String> texts = new java.util.ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns the first ListView found depth-first, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewTopicReloadsThePage() throws Exception {
        HotPage page = open();
        View pager = page.getRootView().findViewById(R.id.kt_hot_pager);
        // The new topic is inserted at index 0 and marked featured; posting "kt.createdtopic" must
        // make the page reload and show it in the pager.
        server.data.table("topics").add(0, new JSONObject().put("topic_id", 9).put("content", "New")
                .put("featured", "1").put("user", SampleData.user(1, "")));
        NotificationCenter.postNotificationByName("kt.createdtopic");
        MainLooper.runUntil(() -> texts(pager).contains("New"));
        assertTrue(texts(pager).contains("New"));
    }
}
