/*
 * A transparent SurfaceView, sized by its constructor, that owns an XUIController reporting to the
 * same listener. On its first attachment it posts onXUIInitialized to its own message queue. The
 * listener therefore hears it on the UI thread, after attachment has returned, and only once per
 * view even if the view is detached and attached again.
 */
package com.raldador.race.ui.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * The transparent 2D UI surface over the 3D view. Once it is attached to the window it tells its
 * listener onXUIInitialized, once.
 */
public class RaceView2D extends SurfaceView {

	private final XUIEventListener listener;
	private final XUIController controller;
	private boolean initialized = false;

	/**
	 * @param width  the view's width, or 0 to fill its parent
	 * @param height the view's height, or 0 to fill its parent
	 */
	public RaceView2D(Context context, int width, XUIEventListener listener, int height) {
		super(context);
		this.listener = listener;
		this.controller = new XUIController(listener);
		// A transparent pixel format lets whatever lies beneath this surface show through where
		// nothing is drawn.
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		// A zero or negative size becomes MATCH_PARENT. For example, (0, 480) fills the parent's
		// width and is 480 pixels tall.
		setLayoutParams(new FrameLayout.LayoutParams(width > 0 ? width
				: FrameLayout.LayoutParams.MATCH_PARENT, height > 0 ? height
				: FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public XUIController getController() {
		return controller;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!initialized) {
			// The flag is set before posting, so a later attachment cannot queue a second call.
			initialized = true;
			// post delays the callback until the current attachment has finished and runs it on
			// the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					listener.onXUIInitialized();
				}
			});
		}
	}
}
