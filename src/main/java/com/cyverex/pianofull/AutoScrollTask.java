package com.cyverex.pianofull;

final class AutoScrollTask implements Runnable {
	
	private KeyboardContainerOld keyboard;
    
	AutoScrollTask(final KeyboardContainerOld keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public final void run() {
	    if (keyboard.doubleWide) {
	        // In double-wide mode, a step is taken only if it stays short of the keyboard width
	        // minus twice volumeScaling.
	        if (keyboard.getScrollX() + keyboard.step < keyboard.keyboard.getWidth() - (keyboard.keyboard.volumeScaling * 2)) {
	        	keyboard.scrollBy(keyboard.step, 0);
	        }
	    } else {
        	keyboard.scrollBy(keyboard.step, 0);
	    }
	}
}
