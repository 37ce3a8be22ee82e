/*
 * Posts the keyboard's updateTask up to scrollAmount times, 5 ms apart, stopping early once the
 * scrolling flag is cleared.
 */
package com.cyverex.pianofull;

final class RepeatPostRunnable implements Runnable {
	private KeyboardContainer keyboard;

	RepeatPostRunnable(KeyboardContainer origin) {
		keyboard = origin;
	}

	public final void run() {
		for (int i = 0; i < keyboard.scrollAmount; i++) {
			if (!keyboard.scrolling)
				break;

			keyboard.post(keyboard.updateTask);

			try {
				Thread.sleep(5);
			} catch (Exception e) {}
		}
	}
}
