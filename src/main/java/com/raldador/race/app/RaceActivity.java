/*
 * RaceActivity hosts the racing game. On create it asks RaldadorPay for a cheat app; if one is
 * found it only shows a dialog that ends the process, and otherwise it stacks a 2D UI surface over
 * a 3D surface, sets up the shared singletons and registers for accelerometer events. Most
 * callbacks (key, sensor, UI and most lifecycle ones) are forwarded to the current GameStateView,
 * and only when one is set. The first state, LoadingView, is installed once the UI view reports it
 * is ready, and changeGameState swaps states on the UI thread.
 */
package com.raldador.race.app;

import a5game.common.XTextureCache;
import a5game.common.XTool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.raldador.jpct.JPCTSurfaceView;
import com.raldador.race.data.G;
import com.raldador.race.data.GameConfig;
import com.raldador.race.data.GameSettings;
import com.raldador.race.data.UI;
import com.raldador.race.data.UserData;
import com.raldador.race.pay.CombatGame;
import com.raldador.race.pay.RaldadorPay;
import com.raldador.race.pay.LibFortuneWheelSdk;
import com.raldador.race.pay.LibGiftCodeSdk;
import com.raldador.race.pay.MiSDK;
import com.raldador.race.pay.UCSDK;
import com.raldador.race.service.SoundManager;
import com.raldador.race.service.Utils;
import com.raldador.race.ui.core.RaceView2D;
import com.raldador.race.ui.core.XUIEventListener;
import com.raldador.race.view.GameStateView;
import com.raldador.race.view.LoadingView;
import com.raldador.tools.ConfigUtils;
import com.raldador.tools.Debug;
import com.raldador.tools.ScreenManager;
import com.threed.jpct.Logger;

public class RaceActivity extends Activity implements SensorEventListener,
		XUIEventListener {

	/**
	 * Set in onCreate before the cheat check, so it refers to this activity even on the dialog
	 * path; cleared to null in onDestroy.
	 */
	private static RaceActivity instance = null;
	public static RaceActivity getInstance() {
		return instance;
	}

	private SensorManager mSensorManager;
	Sensor mAccelerometer;

	protected GameStateView current_view = null;

	RaceView2D uiView = null;
	JPCTSurfaceView glView = null;

	private FrameLayout main;
	/**
	 * Used only for the first registration in onCreate; setSensorEnable passes SENSOR_DELAY_GAME
	 * directly, which is the same value.
	 */
	private int sensorRate = SensorManager.SENSOR_DELAY_GAME;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.setLogLevel(-1);

		instance = this;
		ConfigUtils.init();
		RaldadorPay.getInstance().setActivity(this);

		// A non-null result names the detected app. The dialog cannot be cancelled and its only
		// button kills the process, so on this path every field set in the else branch stays null.
		String app = RaldadorPay.getInstance().checkCrackApp();
		if (app != null) {
			new AlertDialog.Builder(this).setTitle("警告")
					.setMessage("发现作弊应用：" + app + "\n请卸载该应用后再继续游戏。")
					.setCancelable(false)
					.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							android.os.Process
									.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}).show();
		} else {

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The longer side is always taken as the width, so a portrait report of 720x1280 still
			// gives w=1280 and h=720.
			float w = Math.max(metrics.widthPixels, metrics.heightPixels);
			float h = Math.min(metrics.widthPixels, metrics.heightPixels);

			ScreenManager.sharedScreenManager().init(w, h);
			ScreenManager.sharedScreenManager().lockHeight(G.DEFAULT_SCREEN_HEIGHT);

			main = new FrameLayout(this);
			main.layout(0, 0, G.DEFAULT_SCREEN_WIDTH, G.DEFAULT_SCREEN_HEIGHT);

			XTool.init(this, main);

			glView = new JPCTSurfaceView(this);
			glView.setZOrderMediaOverlay(false);
			glView.setZOrderOnTop(false);
			main.addView(glView);

			// This activity is passed in as the listener, so the UI view's callbacks come back
			// through the onXUI methods below. Its z-order flags put it above the GL surface added
			// before it.
			uiView = new RaceView2D(this, 0, this, 0);
			uiView.setZOrderOnTop(true);
			uiView.setZOrderMediaOverlay(true);
			main.addView(uiView);

			setContentView(main);
			Utils.setAppContext(this.getApplicationContext());
			Utils.attachActivity(this);

			LibFortuneWheelSdk.getInstance().setActivity(this);
			LibGiftCodeSdk.getInstance().setActivity(this);

			UI.set(G.DEFAULT_SCREEN_WIDTH, G.DEFAULT_SCREEN_HEIGHT);

			// init must run before load, because load reads the user data prepared by init.
			UserData.instance().init(this);
			UserData.instance().load();

			GameSettings.instance();
			GameConfig.instance();

			SoundManager.instance().init(this);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Events arrive in onSensorChanged and are ignored until a state is set.
			mSensorManager.registerListener(this, mAccelerometer, sensorRate);
			SoundManager.instance().setMusicEnable(
					RaldadorPay.getInstance().isMusicEnable());

			UCSDK.getInstance().onCreate(this);

			vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

			Debug.loge("onCreat", "onCreat");

			MiSDK.onCreate(this);
			
			if (ConfigUtils.RACER_COBAT_SWITCH) {
				CombatGame.getInstance().init(this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The current state is torn down first, then UCSDK, and finally the process is killed, so
		// no code placed after these calls will run.
		if (current_view != null) {
			current_view.onDestroy();
		}

		instance = null;

		super.onDestroy();

		UCSDK.getInstance().onDestroy();

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (current_view != null) {
			ret = current_view.onKeyDown(keyCode, event);
		}

		// 阻止返回键（按钮）事件穿透/下发
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		// When the key is not back, the result comes from the current state, or false if no state
		// is set.
		return ret;
	}

	@Override
	protected void onResume() {
		Debug.loge("onResume", "onResume1");
		super.onResume();
		if (current_view != null) {
			current_view.onResume();
		}
		SoundManager.instance().onResume();

		UCSDK.getInstance().onResume();
		Debug.loge("onResume", "onResume");
	}

	@Override
	protected void onPause() {
		Debug.loge("onPause", "onPause1");

		super.onPause();
		if (current_view != null) {
			current_view.onPause();
		}
		SoundManager.instance().onPause();

		UCSDK.getInstance().onPause();
		Debug.loge("onPause", "onPause");
	}

	@Override
	protected void onStart() {
		Debug.loge("onStart", "onStart1");

		// Unlike onResume and onPause, the state is notified here before the framework call.
		if (current_view != null) {
			current_view.onStart();
		}
		super.onStart();

		UCSDK.getInstance().onStart();
		Debug.loge("onStart", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		UCSDK.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		Debug.loge("onStop", "onStop1");
		if (current_view != null) {
			current_view.onStop();
		}
		super.onStop();

		UCSDK.getInstance().onStop();
		Debug.loge("onStop", "onStop");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		UCSDK.getInstance().onNewIntent();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (current_view != null) {
			current_view.onSensorChanged(event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (current_view != null) {
			current_view.onAccuracyChanged(sensor, accuracy);
		}
	}

	@Override
	public void onXUIButtonEvent(int buttonId) {
		if (current_view != null) {
			current_view.onXUIButtonEvent(buttonId);
		}
	}

	@Override
	public void onXUIInitialized() {
		Debug.loge("RACE_INIT", "onXUIInitialize " + current_view);
		if (current_view != null) {
			current_view.onXUIInitialized();
		} else {
			// The first time the UI reports it is ready there is no state yet, so loading starts
			// here. Later calls go to the state instead.
			changeGameState(new LoadingView());
		}
	}

	@Override
	public void onXUISubStateChanged(int substate) {
		if (current_view != null) {
			current_view.onXUISubStateChanged(substate);
		}
	}

	/**
	 * Disabling unregisters this listener from every sensor. Enabling registers only the
	 * accelerometer again.
	 */
	public void setSensorEnable(boolean enable) {
		if (enable) {
			mSensorManager.registerListener(this, mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			mSensorManager.unregisterListener(this);
		}
	}

	private Vibrator vibrator = null;

	/**
	 * The pattern waits 50 ms and then vibrates for 50 ms. A repeat index of -1 means it plays
	 * once.
	 */
	public synchronized void shake(float value) {
		if (vibrator != null && vibrator.hasVibrator()) {
			long[] pattern = { 50, 50 };
			vibrator.vibrate(pattern, -1);
		} else {
			Debug.loge("RACE_VIBRATOR", "没有振动器");
		}
	}

	public void changeGameState(final GameStateView state) {
		// The switch runs later on the UI thread, to the state given to this call, so switches
		// requested one after another each run in turn.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The old state is cleaned up and the UI controller's stack is cleared before the
				// new state is set. This keeps two states from sharing the views at the same time.
				if (current_view != null) {
					current_view.cleanUp();
					current_view = null;
				}

				if (uiView != null && uiView.getController() != null) {
					uiView.getController().cleanUpStack();
				}

				// Textures are purged and a collection is requested between states so the old
				// state's resources can be freed before the new one loads its own.
				XTextureCache.getInstance().purgeTextureCache();

				System.gc();
				System.runFinalization();
				current_view = state;
				// Passing null leaves no current state, so the forwarding methods above then do
				// nothing.
				if (state != null) {
					state.initWithParam(RaceActivity.this, main, uiView, glView);
				}
			}
		});
	}
}
