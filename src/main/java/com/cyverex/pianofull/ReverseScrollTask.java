/*
 * Scrolls the keyboard container left by scrollStep pixels; a negative x in scrollBy moves toward
 * the start.
 */
package com.cyverex.pianofull;

final class ReverseScrollTask implements Runnable {
	
	private KeyboardContainerOld keyboard;
    
	ReverseScrollTask(final KeyboardContainerOld keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public final void run() {
    	keyboard.scrollBy(-keyboard.scrollStep, 0);
	}
}
