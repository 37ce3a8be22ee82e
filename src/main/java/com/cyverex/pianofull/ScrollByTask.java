/*
 * Scrolls the keyboard container horizontally by scrollSpeed; a negative speed scrolls left.
 */
package com.cyverex.pianofull;

final class ScrollByTask implements Runnable {
	
	private KeyboardContainerOld keyboard;
    
	ScrollByTask(final KeyboardContainerOld keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public final void run() {
		keyboard.scrollBy(keyboard.scrollSpeed, 0);
	}
}
