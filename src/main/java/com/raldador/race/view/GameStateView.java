/*
 * An abstract base that gives every state callback an empty default, so a subclass overrides only
 * what it needs. initWithParam stores the shared activity, layout and both views in protected
 * fields. It must therefore run before any override that uses those fields. cleanUp is where a
 * state removes what it added to the shared layout before the next state arrives.
 */
package com.raldador.race.view;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.raldador.jpct.JPCTSurfaceView;
import com.raldador.race.app.RaceActivity;
import com.raldador.race.ui.core.RaceView2D;
import com.raldador.race.ui.core.XUIEventListener;

/**
 * One state of the game. The activity inits it with itself, its layout and both views, forwards
 * lifecycle, key, sensor and 2D UI events to it, and cleans it up when the next state comes.
 */
public abstract class GameStateView implements SensorEventListener, XUIEventListener {

	protected RaceActivity activity = null;
	protected FrameLayout layout = null;
	protected RaceView2D uiView = null;
	protected JPCTSurfaceView glView = null;

	/**
	 * An override must call super first, as LoadingView does, or the protected fields stay null
	 * for the rest of the state's life.
	 */
	public void initWithParam(RaceActivity activity, FrameLayout layout, RaceView2D uiView,
			JPCTSurfaceView glView) {
		this.activity = activity;
		this.layout = layout;
		this.uiView = uiView;
		this.glView = glView;
	}

	/**
	 * Empty by default, so a state that adds nothing to the layout needs no override.
	 */
	public void cleanUp() {
	}

	public void onDestroy() {
	}

	/**
	 * Returns false, the Android convention for a key event that was not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	/**
	 * These two methods satisfy SensorEventListener, so a state can be registered for sensors and
	 * ignore them unless it overrides them.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The three 2D UI callbacks also default to doing nothing, so a state hears only the events it
	 * overrides.
	 */
	@Override
	public void onXUIButtonEvent(int buttonId) {
	}

	@Override
	public void onXUIInitialized() {
	}

	@Override
	public void onXUISubStateChanged(int substate) {
	}
}
