package com.cyverex.pianofull;

final class ScrollRightRunnable implements Runnable {

	private KeyboardContainer keyboard;

	ScrollRightRunnable(KeyboardContainer origin) {
		keyboard = origin;
	}

	public final void run() {
		// Scrolls right by one step; in dual-row mode only
		// while the end of the keyboard isn't reached
		if (keyboard.dualRow) {
			// In dual-row mode the step is taken only if it stays below the keyboard width minus both
			// side margins.
			if (keyboard.getScrollX() + keyboard.scrollStep < (keyboard.keyboard
					.getWidth() - keyboard.keyboard.wrapOffset * 2))
				keyboard.scrollBy(keyboard.scrollStep, 0);
		} else
			keyboard.scrollBy(keyboard.scrollStep, 0);
	}
}
