/*
 * Restores the play image on the renderer's play button, doing nothing when no button is attached.
 */
package com.cyverex.pianofull;

import com.ysminiapkliusix.qwgq.R;

final class PlayIconResetter implements Runnable {
	
	private PlaybackRenderer view;
    
	PlayIconResetter(final PlaybackRenderer view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
        if (view.playButton != null) {
            view.playButton.setImageResource(R.drawable.play);
        }
	}
}
