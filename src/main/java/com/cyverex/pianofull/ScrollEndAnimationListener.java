/*
 * When the animation ends, scrolls the old keyboard container to the keyboard's width minus two
 * scroll steps; start and repeat events are ignored.
 */
package com.cyverex.pianofull;

import android.view.animation.Animation;

final class ScrollEndAnimationListener implements Animation.AnimationListener {
	
	private Main main;
    
	ScrollEndAnimationListener(final Main main) {
		this.main = main;
	}
	
	@Override
	public final void onAnimationEnd(final Animation animation) {
	    // E.g. a width of 2000 and a scrollStep of 100 give scrollX 1800.
	    main.oldKeyboardContainer.scrollTo(main.oldKeyboardContainer.keyboard.getWidth() - main.oldKeyboardContainer.scrollStep * 2, 0);
	}
	
	@Override
	public final void onAnimationStart(final Animation animation) {}
	
	@Override
	public final void onAnimationRepeat(final Animation animation) {}
}
