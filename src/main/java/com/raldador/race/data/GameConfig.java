/*
 * A lazily created, synchronized singleton whose private constructor leaves instance() as the only
 * way to get it. It currently holds no state.
 */
package com.raldador.race.data;

/**
 * The game's configuration, made once at start.
 */
public class GameConfig {

	private static GameConfig instance = null;

	public static synchronized GameConfig instance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	private GameConfig() {
	}
}
