package com.cyverex.pianofull;

final class ScrollRunnable implements Runnable {

	private KeyboardContainer keyboard;

	ScrollRunnable(KeyboardContainer origin) {
		keyboard = origin;
	}

	/**
	 * A positive scrollSpeed moves right and a negative one moves left. No bounds are checked
	 * here.
	 */
	public final void run() {
		// Scrolls the view by a delta taking the speed into consideration
		keyboard.scrollBy(keyboard.scrollSpeed, 0);
	}
}
