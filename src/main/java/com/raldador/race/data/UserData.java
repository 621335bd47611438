/*
 * A singleton that wraps one private SharedPreferences file holding a single flag, music on or
 * off. init must run before load, because load reads prefs directly and prefs stays null until
 * init has run. setMusicEnable always updates the in-memory value, but writes it to disk only once
 * init has run.
 */
package com.raldador.race.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved data. Music is on until init and load have read the saved setting.
 */
public class UserData {

	private static final String PREFS = "race_user_data";
	private static final String KEY_MUSIC = "music_enable";

	private static UserData instance = null;

	public static synchronized UserData instance() {
		if (instance == null) {
			instance = new UserData();
		}
		return instance;
	}

	private SharedPreferences prefs = null;
	private boolean musicEnable = true;

	public void init(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void load() {
		// A missing key reads as true, so on a first run music is on.
		musicEnable = prefs.getBoolean(KEY_MUSIC, true);
	}

	public boolean isMusicEnable() {
		return musicEnable;
	}

	public void setMusicEnable(boolean enable) {
		musicEnable = enable;
		if (prefs != null) {
			// apply writes the change in the background and does not wait for the disk.
			prefs.edit().putBoolean(KEY_MUSIC, enable).apply();
		}
	}
}
