/*
 * A lazily created singleton; setActivity overwrites its stored activity reference, and
 * getInstance always returns the same object.
 */
package com.raldador.race.pay;

import android.app.Activity;

/**
 * The gift-code feature; it keeps the game's activity.
 */
public class LibGiftCodeSdk {

	private static LibGiftCodeSdk instance = null;

	public static synchronized LibGiftCodeSdk getInstance() {
		if (instance == null) {
			instance = new LibGiftCodeSdk();
		}
		return instance;
	}

	private Activity activity = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
