/*
 * The three callbacks the 2D UI sends: button presses, the one-time readiness signal from
 * RaceView2D, and each sub-state push from XUIController.
 */
package com.raldador.race.ui.core;

/**
 * Events of the 2D UI.
 */
public interface XUIEventListener {
	public void onXUIButtonEvent(int buttonId);

	public void onXUIInitialized();

	public void onXUISubStateChanged(int substate);
}
