/*
 * Tests UnityPlayerActivity under Robolectric, working through UnityPlayer, WeChatApp,
 * MggameAgent, Config and AppContext, whose static fields record messages, requests and calls.
 * That state outlives a single test, so reset clears it before each one. A test that needs a
 * particular supported API value or MggameAgent config sets it before building the activity,
 * because building runs startup and the expected messages show that startup reads those values.
 * Together the tests follow the activity through creation, pause, resume, configuration and focus
 * changes and destruction. They then cover input forwarding, sharing on both sides of the version
 * threshold, and the private entry points reached by name through reflection.
 */
package com.fg.game.neko2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.elmetia.core.AppContext;
import com.elmetia.core.Config;
import com.elmetia.res.Resources2;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.mggame.MggameAgent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WeChatApp;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * The lowest supported API value at which sharing sends a request. The share tests use it and
     * the value one below it to pin that boundary.
     */
    private static final int TIMELINE_VERSION = 0x21020001;

    @Before
    public void reset() {
        UnityPlayer.messages.clear();
        // Zero keeps the activity below the sharing threshold unless a test raises it.
        WeChatApp.supportAPI = 0;
        WeChatApp.registeredAppId = null;
        WeChatApp.requests.clear();
        MggameAgent.calls.clear();
        MggameAgent.activity = null;
        Config.enabled = false;
        Config.active = false;
        // Null, so a test can tell that the activity installs itself as the context.
        AppContext.set(null);
    }

    @Test
    public void startFillsTheWindowWithUnityAndStartsTheSdks() {
        WeChatApp.supportAPI = TIMELINE_VERSION;
        MggameAgent.config = "{\"ads\":1}";
        // setup() runs create, start, postCreate, resume and visible, so everything begun in those
        // callbacks is in place before the assertions.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.isFocused());

        assertSame(activity, AppContext.getContext());
        assertTrue(Config.enabled);
        assertTrue(Config.active);
        // Shows that startup fills Resources2.DimenIds from the library's R class.
        assertEquals(com.elmetia.res.R.dimen.imagesize, Resources2.DimenIds.imageSize);

        // Order matters here: the login message comes before the MggameAgent result, and the
        // result carries the configured JSON unchanged.
        assertEquals(Arrays.asList("SDKManager.LoginElmeTia()", "SDKManager.MggameOnResult({\"ads\":1})"),
                UnityPlayer.messages);
        assertEquals(UnityPlayerActivity.APP_ID, WeChatApp.registeredAppId);
        assertSame(activity, MggameAgent.activity);
    }

    @Test
    public void lifecycleReachesTheSdkAndThePlayer() {
        List<Object> received = new ArrayList<>();
        Observer observer = (observable, data) -> received.add(data);
        // Registered before the activity is built, so the pause notification cannot be missed.
        NotificationCenter.addObserver(observer, "kt.activity.pause");
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        UnityPlayer player = activity.mUnityPlayer;

        controller.pause();
        // Idling the main looper runs anything posted during pause, so the count below also covers
        // work queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.paused);
        assertEquals(1, received.size());
        assertEquals("kt.activity.pause", ((Notification) received.get(0)).name);
        assertTrue("drafts are still saved after the pause", Config.active);

        // Clearing the context first proves that resume sets it again, rather than the value from
        // creation simply lingering.
        AppContext.set(null);
        controller.resume();
        assertFalse(player.paused);
        assertSame(activity, AppContext.getContext());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The player must receive the new Configuration, and its orientation is compared below.
        controller.configurationChange(landscape);
        assertSame("handled, not recreated", activity, controller.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, player.configuration.orientation);

        controller.windowFocusChanged(true);
        assertTrue(player.windowFocus);
        controller.windowFocusChanged(false);
        assertFalse(player.windowFocus);

        // Destroying must make the player quit. The observer is removed afterwards so it does not
        // carry over through NotificationCenter into other tests.
        controller.pause().stop().destroy();
        assertTrue(player.quit);
        NotificationCenter.removeObserver(observer, "kt.activity.pause");
    }

    @Test
    public void inputEventsAreInjectedIntoThePlayer() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        // This constructor makes an ACTION_MULTIPLE event that carries a characters string, a
        // third kind of key event the activity must also pass on.
        KeyEvent multiple = new KeyEvent(now, "neko", 0, 0);
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent hover = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0);
        // Marking a mouse source makes this hover a generic motion event, so it goes through
        // dispatchGenericMotionEvent.
        hover.setSource(InputDevice.SOURCE_MOUSE);

        assertTrue(activity.dispatchKeyEvent(down));
        assertTrue(activity.dispatchKeyEvent(up));
        assertTrue(activity.dispatchKeyEvent(multiple));
        assertTrue(activity.dispatchTouchEvent(touch));
        assertTrue(activity.dispatchGenericMotionEvent(hover));

        // The player receives the very same event objects, in dispatch order.
        assertEquals(Arrays.asList(down, up, multiple, touch, hover), activity.mUnityPlayer.events);
    }

    @Test
    public void shareSendsOneTimelineRequestFromTheSupportedVersion() {
        WeChatApp.supportAPI = TIMELINE_VERSION;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Taken before the share, so the timestamp in the transaction can be bounded on both
        // sides.
        long before = System.currentTimeMillis();

        activity.shareToWeChat("https://example.org/neko", "Neko", "Come and play");

        assertEquals(1, WeChatApp.requests.size());
        SendMessageToWX.Req req = WeChatApp.requests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.transaction, req.transaction.startsWith("webpage"));
        // Parses the digits after the prefix as milliseconds, and any non-numeric tail fails with
        // NumberFormatException.
        long millis = Long.parseLong(req.transaction.substring("webpage".length()));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertEquals("https://example.org/neko", req.message.mediaObject.webpageUrl);
        assertEquals("Neko", req.message.title);
        assertEquals("Come and play", req.message.description);
        // The thumbnail must match the app icon decoded from resources, pixel for pixel.
        assertTrue(req.message.thumb.sameAs(
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon)));
        // No toast is shown when the version is high enough.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void shareBelowTheSupportedVersionOnlyToasts() {
        // One below the threshold, so no request is sent and only the toast checked below appears.
        WeChatApp.supportAPI = TIMELINE_VERSION - 1;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        activity.shareToWeChat("https://example.org/neko", "Neko", "Come and play");

        assertTrue(WeChatApp.requests.isEmpty());
        assertEquals("微信版本过低", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unityCallsThePrivateMggameEntriesByName() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // getDeclaredMethod throws NoSuchMethodException if a name or the String parameter
        // changes, which is what callers looking these up by name would hit.
        Method en = UnityPlayerActivity.class.getDeclaredMethod("mggameAgentEn");
        Method jd = UnityPlayerActivity.class.getDeclaredMethod("mggameAgentJd", String.class);
        assertTrue(Modifier.isPrivate(en.getModifiers()) && Modifier.isPrivate(jd.getModifiers()));
        // setAccessible lets the test call the private methods through reflection.
        en.setAccessible(true);
        jd.setAccessible(true);

        en.invoke(activity);
        jd.invoke(activity, "level_3");

        // The agent records "en" for the first entry, and "jd" followed by its argument for the
        // second.
        assertEquals(Arrays.asList("en", "jd:level_3"), MggameAgent.calls);
    }
}
