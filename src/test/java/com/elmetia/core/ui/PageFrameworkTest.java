/*
 * Drives the page framework. It covers IntentHelper.showPage starting a BaseActivity window, the
 * navigator's push and pop stack with back handling, NotificationCenter deliveries held while a
 * page is paused, and the delayed loading view. setUp creates a plain host activity and makes it
 * the AppContext. open catches the Intent that the host was asked to start and builds the
 * BaseActivity from it, keeping the controller so closeWindow can pause, stop and destroy it. Page
 * records the name of every notification it hears, so tests count deliveries per page.
 */
package com.elmetia.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.page.PageController;
import com.elmetia.res.Res;
import com.elmetia.res.Resources2;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PageFrameworkTest {
    /** A page with a header, a text body and one notification it listens for. */
    public static class Page extends PageController {
        final ArrayList<String> heard = new ArrayList<String>();

        public Page(Context context) {
            super(context);
        }

        @Override
        protected View createDefaultView(Context context) {
            TextView body = new TextView(context);
            // The body shows the page's simple class name.
            body.setText(getClass().getSimpleName());
            return body;
        }

        @Override
        protected View createHeaderView(Context context) {
            HeaderFactory.Builder builder = new HeaderFactory.Builder();
            builder.title = "Page";
            return HeaderFactory.create(context, this, builder);
        }

        @Override
        protected String[] getNotificationNames() {
            // "test.ping" is the only notification these pages subscribe to.
            return new String[] {"test.ping"};
        }

        @Override
        protected void onNotification(Notification notification) {
            // The framework's own handling runs before the name is recorded.
            super.onNotification(notification);
            heard.add(notification.name);
        }
    }

    /**
     * A second page class, so pushes can stack pages of a different class and of the top page's
     * own class.
     */
    public static class OtherPage extends Page {
        public OtherPage(Context context) {
            super(context);
        }
    }

    private Activity game;
    private ActivityController<BaseActivity> window;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.set(game);
    }

    /** Opens a page as the game does: the window starts, then shows it. */
    private BaseActivity open(Page page) {
        IntentHelper.showPage(page);
        // getNextStartedActivity consumes the Intent that showPage had the host start; the window
        // is built from exactly that Intent.
        Intent started = Shadows.shadowOf(game).getNextStartedActivity();
        window = Robolectric.buildActivity(BaseActivity.class, started).setup();
        return window.get();
    }

    @After
    public void closeWindow() {
        if (window != null) {
            window.pause().stop().destroy();
        }
    }

    @Test
    public void showPageStartsTheWindowAndLoadsTheResourceIdsByName() {
        Page home = new Page(game);
        BaseActivity window = open(home);
        assertSame(window, IntentHelper.getActivity());
        assertSame(home, IntentHelper.getNavigator().getTopPage());
        assertSame(window, AppContext.getContext());
        // Ids are loaded by resource name: closeButton must be non-zero and equal to the
        // identifier named "closebutton" in the window's package.
        assertNotEquals(0, Resources2.Id.closeButton);
        assertEquals(window.getResources().getIdentifier("closebutton", "id", window.getPackageName()),
                Resources2.Id.closeButton);
        assertNotEquals(0, Resources2.Layout.moreGameButton);
        assertNotEquals(0, Res.Id.avatar_image);
        assertTrue(window.findViewById(Resources2.Id.closeButton).isShown());
    }

    @Test
    public void pagesArePushedAndPoppedAndTheLastBackClosesTheWindow() {
        Page home = new Page(game);
        BaseActivity window = open(home);
        Page second = new OtherPage(window);
        home.pushPage(second);
        assertSame(second, IntentHelper.getNavigator().getTopPage());
        // Pushing a page pauses the one beneath it.
        assertTrue(home.isPaused());

        // A page of the top page's class is still pushed.
        Page third = new OtherPage(window);
        second.pushPage(third);
        assertEquals(3, IntentHelper.getNavigator().getPageCount());

        // Each back press pops one page and resumes the one under it; with only home left, the
        // second back press leaves the window open and the third finishes it.
        window.onBackPressed();
        assertTrue(third.isReleased());
        assertSame(second, IntentHelper.getNavigator().getTopPage());
        assertFalse(second.isPaused());
        window.onBackPressed();
        assertFalse(window.isFinishing());
        window.onBackPressed();
        assertTrue(window.isFinishing());
    }

    @Test
    public void notificationsWaitWhileThePageIsPausedAndArriveOnItsStart() {
        Page home = new Page(game);
        BaseActivity window = open(home);
        NotificationCenter.postNotificationByName("test.ping");
        // Idling the main looper delivers the posted notification to the page on top.
        ShadowLooper.idleMainLooper();
        assertEquals(1, home.heard.size());

        Page second = new OtherPage(window);
        home.pushPage(second);
        // home is paused under second, so home hears nothing now while second hears it.
        NotificationCenter.postNotificationByName("test.ping");
        ShadowLooper.idleMainLooper();
        assertEquals(1, home.heard.size());
        assertEquals(1, second.heard.size());

        // Popping second resumes home, and its held notification is delivered during the back
        // press itself, with no looper idle.
        window.onBackPressed();
        assertEquals(2, home.heard.size());
    }

    @Test
    public void aQueuedNotificationThatClosesItsPageEndsTheFlush() {
        Page home = new Page(game);
        BaseActivity window = open(home);
        // This page removes itself from inside its own notification handler; because another page
        // sits on top of it, its notification is held until it resumes.
        Page closing = new OtherPage(window) {
            @Override
            protected void onNotification(Notification notification) {
                super.onNotification(notification);
                removePage(this);
            }
        };
        home.pushPage(closing);
        closing.pushPage(new OtherPage(window));
        NotificationCenter.postNotificationByName("test.ping");
        ShadowLooper.idleMainLooper();
        // The back press pops the top page, closing resumes and handles its held ping, then
        // removes itself; home is expected on top, having heard exactly once.
        window.onBackPressed();
        assertTrue(closing.isReleased());
        assertSame(home, IntentHelper.getNavigator().getTopPage());
        assertEquals(1, home.heard.size());
    }

    @Test
    public void theLoadingViewShowsAfterADelayUnlessCancelled() {
        Page home = new Page(game);
        BaseActivity window = open(home);
        View loading = window.findViewById(Resources2.Id.loadingView);

        // A request cancelled at once never shows the loading view, even after 300 ms.
        home.requestRefresh();
        home.cancelRefresh();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // Shown by 250 ms but not at 150 ms, so the delay falls between the two; cancelling hides
        // the view again.
        home.requestRefresh();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, loading.getVisibility());
        home.cancelRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }
}
