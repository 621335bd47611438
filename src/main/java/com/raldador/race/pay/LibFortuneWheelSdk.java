/*
 * A lazily created singleton; setActivity overwrites its stored activity reference, and
 * getInstance always returns the same object.
 */
package com.raldador.race.pay;

import android.app.Activity;

/**
 * The fortune-wheel feature; it keeps the game's activity.
 */
public class LibFortuneWheelSdk {

	private static LibFortuneWheelSdk instance = null;

	public static synchronized LibFortuneWheelSdk getInstance() {
		if (instance == null) {
			instance = new LibFortuneWheelSdk();
		}
		return instance;
	}

	private Activity activity = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
