/*
 * When the animation ends, scrolls the old keyboard container to an x position fixed at
 * construction; start and repeat events are ignored.
 */
package com.cyverex.pianofull;

import android.view.animation.Animation;

final class ScrollToAnimationListener implements Animation.AnimationListener {
	
	private Main main;
    /**
     * Captured once, so every animation end returns to the same position.
     */
    private final int scrollX;
    
	ScrollToAnimationListener(final Main main, final int scrollX) {
		this.main = main;
	    this.scrollX = scrollX;
	}
	
	@Override
	public final void onAnimationEnd(final Animation animation) {
	    main.oldKeyboardContainer.scrollTo(scrollX, 0);
	}
	
	@Override
	public final void onAnimationStart(final Animation animation) {}
	
	@Override
	public final void onAnimationRepeat(final Animation animation) {}
}
