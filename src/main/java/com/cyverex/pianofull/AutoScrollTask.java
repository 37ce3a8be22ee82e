package com.cyverex.pianofull;

final class AutoScrollTask implements Runnable {
	
	private KeyboardContainerOld keyboard;
    
	AutoScrollTask(final KeyboardContainerOld keyboard) {
		this.keyboard = keyboard;
	}
	
	@Override
	public final void run() {
	    if (keyboard.dualRow) {
	        // In dual-row mode, a step is taken only if it stays short of the keyboard width
	        // minus twice scrollOffset.
	        if (keyboard.getScrollX() + keyboard.scrollStep < keyboard.keyboard.getWidth() - (keyboard.keyboard.scrollOffset * 2)) {
	        	keyboard.scrollBy(keyboard.scrollStep, 0);
	        }
	    } else {
        	keyboard.scrollBy(keyboard.scrollStep, 0);
	    }
	}
}
