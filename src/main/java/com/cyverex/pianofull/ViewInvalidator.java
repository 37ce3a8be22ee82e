/*
 * Asks the renderer's host view to redraw; meant to be posted as a Runnable.
 */
package com.cyverex.pianofull;

final class ViewInvalidator implements Runnable {
	
	private PlaybackRenderer view;
    
	ViewInvalidator(final PlaybackRenderer view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.host.invalidate();			
	}
}
