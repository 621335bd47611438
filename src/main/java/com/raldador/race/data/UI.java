/*
 * A mutable static base size that starts as a copy of G's values and is replaced by set. Readers
 * always get whatever set last stored.
 */
package com.raldador.race.data;

/**
 * The base size that the 2D UI is laid out in.
 */
public class UI {
	public static int WIDTH = G.DEFAULT_SCREEN_WIDTH;
	public static int HEIGHT = G.DEFAULT_SCREEN_HEIGHT;

	public static void set(int width, int height) {
		WIDTH = width;
		HEIGHT = height;
	}
}
