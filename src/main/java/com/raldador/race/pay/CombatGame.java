/*
 * A lazily created singleton; init stores a reference to the given activity, and getInstance
 * always returns the same object.
 */
package com.raldador.race.pay;

import android.app.Activity;

/**
 * The combat feature, started only when the switch racer_combat_switch is on.
 */
public class CombatGame {

	private static CombatGame instance = null;

	public static synchronized CombatGame getInstance() {
		if (instance == null) {
			instance = new CombatGame();
		}
		return instance;
	}

	private Activity activity = null;

	public void init(Activity activity) {
		this.activity = activity;
	}
}
