/*
 * Runs RaceActivity under Robolectric and checks how it builds the screen, forwards lifecycle and
 * input, and switches game states. RecordingState is a GameStateView that logs every callback the
 * activity forwards, so the tests can compare exact call sequences. start() builds the activity
 * through setup() and then drains the main looper, so work posted during creation has run.
 * Lifecycle events mirrored to UCGameSdk are read as a slice of its event list starting at a
 * remembered size, because earlier entries may already be present.
 */
package com.raldador.race.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import a5game.common.XTextureCache;
import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;

import com.raldador.jpct.JPCTSurfaceView;
import com.raldador.race.ui.core.RaceView2D;
import com.raldador.race.view.GameStateView;
import com.raldador.race.view.LoadingView;
import com.raldador.tools.ScreenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RaceActivityTest {

	/** A game state that writes down what reaches it. */
	static class RecordingState extends GameStateView {
		/**
		 * The log is filled in the order the activity delivers callbacks, for example "key 4" for
		 * the back key or "substate 2" for a pushed sub-state.
		 */
		final List<String> calls = new ArrayList<String>();
		/** What init is given, then what it finds: the layout's views, the UI stack, the purges. */
		List<Object> given;

		@Override
		public void initWithParam(RaceActivity a, FrameLayout l, RaceView2D ui, JPCTSurfaceView gl) {
			// These values are captured inside init rather than afterwards. The assertions then
			// see the layout's child count, the UI controller's stack depth and the texture purge
			// count at the moment the new state starts.
			given = Arrays.asList(a, l, ui, gl, l.getChildCount(), ui.getController().getStackSize(),
					XTextureCache.getInstance().getPurgeCount());
			calls.add("init");
		}

		@Override
		public void cleanUp() {
			calls.add("cleanUp");
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			calls.add("key " + keyCode);
			// Only volume up is claimed, so the tests can see whether the activity's onKeyDown
			// passes the state's answer back.
			return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
		}

		@Override
		public void onStart() {
			calls.add("start");
		}

		@Override
		public void onResume() {
			calls.add("resume");
		}

		@Override
		public void onPause() {
			calls.add("pause");
		}

		@Override
		public void onStop() {
			calls.add("stop");
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			calls.add("sensor");
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			calls.add("accuracy " + accuracy);
		}

		@Override
		public void onXUIButtonEvent(int buttonId) {
			calls.add("button " + buttonId);
		}

		@Override
		public void onXUISubStateChanged(int substate) {
			calls.add("substate " + substate);
		}
	}

	private static ActivityController<RaceActivity> start() {
		ActivityController<RaceActivity> controller = Robolectric.buildActivity(RaceActivity.class)
				.setup();
		// setup() can leave posted work in the paused looper; idling runs it, so the loading state
		// is in place before a test looks.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Slicing from a size taken before an action keeps only the events that action produced.
	 */
	private static List<ActivityLifeCycle> ucEventsSince(int from) {
		List<ActivityLifeCycle> events = UCGameSdk.defaultSdk().getEvents();
		return events.subList(from, events.size());
	}

	@Test
	public void startBuildsTheScreenAndBeginsWithLoading() {
		int ucFrom = UCGameSdk.defaultSdk().getEvents().size();
		RaceActivity activity = start().get();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertSame(activity, RaceActivity.getInstance());
		FrameLayout main = activity.findViewById(android.R.id.content);
		// The first child of the content frame is the game's own layout, which stacks the GL
		// surface, the 2D UI and the loading text in that order.
		main = (FrameLayout) main.getChildAt(0);
		assertTrue(main.getChildAt(0) instanceof JPCTSurfaceView);
		assertTrue(main.getChildAt(1) instanceof RaceView2D);
		assertTrue(activity.current_view instanceof LoadingView);
		assertEquals("Loading…", ((TextView) main.getChildAt(2)).getText().toString());

		// The design height is fixed at 480, and the width follows the ratio of the long side to
		// the short side. For example, an 800x480 display gives 480 * 800 / 480 = 800.
		assertEquals(480f, ScreenManager.sharedScreenManager().getHeight(), 0.01f);
		int w = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		int h = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		assertEquals(480f * w / h, ScreenManager.sharedScreenManager().getWidth(), 0.01f);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(Arrays.asList(ActivityLifeCycle.LIFE_ON_CREATE, ActivityLifeCycle.LIFE_ON_START,
				ActivityLifeCycle.LIFE_ON_RESUME), ucEventsSince(ucFrom));
	}

	@Test
	public void anInstalledCheatAppOnlyShowsTheWarning() {
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "org.sbtools.gamehack";
		// Installing a package under this name makes the start-up check show the warning instead
		// of building the game screen.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);

		RaceActivity activity = start().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("org.sbtools.gamehack"));
		assertEquals("关闭", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Neither the UI view nor a current state exists, which shows that creation stopped at the
		// warning.
		assertNull(activity.uiView);
		assertNull(activity.current_view);

		// The button ends the process: it is killed, then the JVM is told to exit (refused here).
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// This is reached only if the click did not call System.exit.
			fail();
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Clearing the manager in finally keeps the refusal from affecting later tests.
			System.setSecurityManager(null);
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void changeGameStateCleansUpAndInitsTheNewState() {
		RaceActivity activity = start().get();
		FrameLayout main = (FrameLayout) activity.uiView.getParent();
		// The pushed sub-state gives the stack a depth of 1, which changeGameState has to clear.
		activity.uiView.getController().pushSubState(3);
		assertEquals(1, activity.uiView.getController().getStackSize());
		// This is the baseline for the purge count, which a state switch is expected to raise by
		// exactly one.
		int purges = XTextureCache.getInstance().getPurgeCount();

		RecordingState state = new RecordingState();
		activity.changeGameState(state);

		// the loading screen is gone, the stack emptied and the textures purged before init
		assertEquals(Arrays.asList(activity, main, activity.uiView, activity.glView, 2, 0, purges + 1),
				state.given);
		assertSame(state, activity.current_view);
		assertEquals(Arrays.asList("init"), state.calls);

		// Switching to null only cleans up the old state and leaves no current state.
		activity.changeGameState(null);
		assertEquals(Arrays.asList("init", "cleanUp"), state.calls);
		assertNull(activity.current_view);
		// With no current state, the activity still consumes the back key.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
	}

	@Test
	public void switchesQueuedFromAnotherThreadEachRunInTurn() throws InterruptedException {
		final RaceActivity activity = start().get();
		final RecordingState first = new RecordingState();
		final RecordingState second = new RecordingState();
		// Both switches are requested off the main thread, and the states are checked after the
		// looper is drained. first is initialized and then cleaned up when second takes over, and
		// second ends as the current state.
		Thread loader = new Thread(() -> {
			activity.changeGameState(first);
			activity.changeGameState(second);
		});
		loader.start();
		loader.join();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("init", "cleanUp"), first.calls);
		assertEquals(Arrays.asList("init"), second.calls);
		assertSame(second, activity.current_view);
	}

	@Test
	public void eventsReachTheCurrentState() {
		ActivityController<RaceActivity> controller = start();
		RaceActivity activity = controller.get();
		RecordingState state = new RecordingState();
		activity.changeGameState(state);
		// Clearing the log drops the init entry, so the list checked below holds only what these
		// events cause.
		state.calls.clear();
		int ucFrom = UCGameSdk.defaultSdk().getEvents().size();

		// Because of restart(), the state sees stop and then start, while UCGameSdk also records
		// LIFE_ON_RESTART between them.
		controller.pause().stop().restart().resume();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Volume up is claimed by RecordingState and menu is not, so these results show the
		// activity returning the state's own answer.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, null));
		// The null event and sensor are passed straight through; RecordingState ignores its
		// arguments.
		activity.onSensorChanged(null);
		activity.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		activity.onXUIButtonEvent(7);
		// A sub-state pushed on the UI controller reaches the state as onXUISubStateChanged.
		activity.uiView.getController().pushSubState(2);

		// 4, 24 and 82 are the KeyEvent codes for back, volume up and menu, and accuracy 3 is
		// SENSOR_STATUS_ACCURACY_HIGH.
		assertEquals(Arrays.asList("pause", "stop", "start", "resume", "key 4", "key 24", "key 82",
				"sensor", "accuracy 3", "button 7", "substate 2"), state.calls);
		assertEquals(Arrays.asList(ActivityLifeCycle.LIFE_ON_PAUSE, ActivityLifeCycle.LIFE_ON_STOP,
				ActivityLifeCycle.LIFE_ON_RESTART, ActivityLifeCycle.LIFE_ON_START,
				ActivityLifeCycle.LIFE_ON_RESUME), ucEventsSince(ucFrom));
	}

	@Test
	public void accelerometerCanBeSwitchedAndShakeVibratesOnce() {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is registered before start, so the activity has a sensor to listen to
		// when it is created.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		RaceActivity activity = start().get();
		assertTrue(shadowOf(sensors).hasListener(activity));

		activity.setSensorEnable(false);
		assertFalse(shadowOf(sensors).hasListener(activity));
		activity.setSensorEnable(true);
		assertTrue(shadowOf(sensors).hasListener(activity));

		// The pattern {50, 50} waits 50 ms and vibrates 50 ms, and a repeat of -1 means the
		// pattern plays only once.
		activity.shake(1f);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 50, 50 }, shadowOf(vibrator).getPattern());
		assertEquals(-1, shadowOf(vibrator).getRepeat());
	}
}
