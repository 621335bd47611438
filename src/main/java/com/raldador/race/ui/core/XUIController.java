/*
 * A stack of int sub-state ids. Each push is reported to the listener, while clearing the stack
 * sends no report. The constructor is package-private, and RaceView2D builds one per view.
 */
package com.raldador.race.ui.core;

import java.util.Stack;

/**
 * The stack of the 2D UI's sub-states. Each push is reported to the listener.
 */
public class XUIController {

	private final XUIEventListener listener;
	private final Stack<Integer> stack = new Stack<Integer>();

	XUIController(XUIEventListener listener) {
		this.listener = listener;
	}

	public void pushSubState(int substate) {
		stack.push(substate);
		// The listener is told after the push, so getStackSize already counts the new state when
		// the listener asks.
		listener.onXUISubStateChanged(substate);
	}

	public int getStackSize() {
		return stack.size();
	}

	public void cleanUpStack() {
		// Nothing is reported here, so listeners are not told that the stack was emptied.
		stack.clear();
	}
}
