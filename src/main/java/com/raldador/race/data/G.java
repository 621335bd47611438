/*
 * Mutable static defaults for an 800x480 landscape layout; UI reads them when it is first loaded.
 */
package com.raldador.race.data;

/**
 * The design screen size of the game, in landscape.
 */
public class G {
	public static int DEFAULT_SCREEN_WIDTH = 800;
	public static int DEFAULT_SCREEN_HEIGHT = 480;
}
