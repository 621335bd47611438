/*
 * A GLSurfaceView with an inline renderer. The renderer sets the viewport to the full surface on
 * every size change and clears the colour buffer to opaque black on every frame, and it draws
 * nothing else.
 */
package com.raldador.jpct;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The 3D surface under the 2D UI. Until a game state draws a scene it clears to black.
 */
public class JPCTSurfaceView extends GLSurfaceView {

	public JPCTSurfaceView(Context context) {
		super(context);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				// The viewport follows each new surface size, so after a rotation or resize the
				// clear still covers the whole surface.
				gl.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				// An alpha of 1 makes the clear fully opaque.
				gl.glClearColor(0f, 0f, 0f, 1f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
		});
	}
}
