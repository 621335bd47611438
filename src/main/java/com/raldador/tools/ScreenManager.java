/*
 * A singleton. init records the real screen size, resets the logical size to match it, and sets
 * the scale back to 1. lockHeight then derives the logical width and the scale from a design
 * height, so init must come first. A later init call undoes lockHeight.
 */
package com.raldador.tools;

/**
 * The real screen size, and the scale that fits a design height onto it.
 */
public class ScreenManager {

	private static ScreenManager instance = null;

	public static synchronized ScreenManager sharedScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	private float realWidth = 0;
	private float realHeight = 0;
	private float width = 0;
	private float height = 0;
	private float scale = 1f;

	public void init(float width, float height) {
		realWidth = width;
		realHeight = height;
		this.width = width;
		this.height = height;
		scale = 1f;
	}

	/** The design height becomes the height; the width keeps the screen's aspect. */
	public void lockHeight(float designHeight) {
		// Example: a real size of 1280x720 with a design height of 480 gives scale 1.5 and width
		// 1280 / 1.5 ≈ 853.3. A designHeight of 0 gives an infinite scale and a width of 0. Before
		// init, realHeight is 0, so scale becomes 0 and width becomes 0 / 0, which is NaN.
		scale = realHeight / designHeight;
		height = designHeight;
		width = realWidth / scale;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
