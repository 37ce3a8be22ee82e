package com.cyverex.pianofull;

final class ScrollLeftRunnable implements Runnable {
	private KeyboardContainer keyboard;

	ScrollLeftRunnable(KeyboardContainer origin) {
		keyboard = origin;
	}

	/**
	 * No dual-row limit is checked here, unlike ScrollRightRunnable.
	 */
	public final void run() {
		// Scrolls left by one step
		keyboard.scrollBy(-keyboard.scrollStep, 0);
	}

}
