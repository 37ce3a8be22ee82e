/*
 * While the keyboard's edgeScrolling flag stays true, posts scrollLeftTask every 10 ms, blocking
 * the calling thread until the flag clears.
 */
package com.cyverex.pianofull;

final class RepeatPoster implements Runnable {
	
	private KeyboardContainerOld keyboard;
    
	RepeatPoster(final KeyboardContainerOld keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public final void run() {
		while (keyboard.edgeScrolling) {
			keyboard.post(keyboard.scrollLeftTask);
			try {
            	Thread.sleep(10);
            } catch (Exception e) {}
		}
	}
}
