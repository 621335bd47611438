/*
 * Static holders for the application context and the game activity; each setter overwrites the
 * previous reference, so the last call wins. String lookup by resource name is delegated to
 * ConfigUtils.
 */
package com.raldador.race.service;

import android.app.Activity;
import android.content.Context;

import com.raldador.tools.ConfigUtils;

/**
 * Holds the application context and the game's activity, and reads string resources by name.
 */
public class Utils {

	private static Context appContext = null;
	private static Activity activity = null;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void attachActivity(Activity a) {
		activity = a;
	}

	/** The string resource of that name, or "" if there is none. */
	public static String getString(String name) {
		// RaldadorPay.setActivity parses the result of this call as its pay channel id.
		return ConfigUtils.getString(name);
	}
}
