/*
 * A lazily created, synchronized singleton whose private constructor leaves instance() as the only
 * way to get it. It currently holds no state.
 */
package com.raldador.race.data;

/**
 * The game's settings, made once at start.
 */
public class GameSettings {

	private static GameSettings instance = null;

	public static synchronized GameSettings instance() {
		if (instance == null) {
			instance = new GameSettings();
		}
		return instance;
	}

	private GameSettings() {
	}
}
