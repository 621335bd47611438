/*
 * initWithParam adds a full-screen TextView to the shared layout and registers each sound path
 * with SoundManager. cleanUp removes that TextView again. Because the TextView is added after the
 * views, it sits on top of them until cleanUp.
 */
package com.raldador.race.view;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldador.jpct.JPCTSurfaceView;
import com.raldador.race.app.RaceActivity;
import com.raldador.race.service.SoundManager;
import com.raldador.race.ui.core.RaceView2D;

/**
 * The first state: a loading screen over the views, while the game's sounds are loaded.
 */
public class LoadingView extends GameStateView {

	/**
	 * Each path is passed unchanged to SoundManager.addSound, in array order.
	 */
	static final String[] SOUNDS = { "sound/button.ogg", "sound/game_motor.ogg" };

	private TextView screen = null;

	@Override
	public void initWithParam(RaceActivity activity, FrameLayout layout, RaceView2D uiView,
			JPCTSurfaceView glView) {
		// super runs first, so layout is set before addView uses it below.
		super.initWithParam(activity, layout, uiView, glView);
		screen = new TextView(activity);
		screen.setText("Loading…");
		screen.setTextSize(32);
		screen.setTextColor(Color.WHITE);
		screen.setBackgroundColor(Color.rgb(0x10, 0x20, 0x40));
		screen.setGravity(Gravity.CENTER);
		// MATCH_PARENT in both directions makes the text view cover the whole layout and every
		// view already in it.
		layout.addView(screen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		for (String sound : SOUNDS) {
			SoundManager.instance().addSound(sound);
		}
	}

	@Override
	public void cleanUp() {
		// The null check and reset make a second call, or a call before initWithParam, do nothing.
		if (screen != null) {
			layout.removeView(screen);
			screen = null;
		}
	}
}
