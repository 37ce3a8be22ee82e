/*
 * Posts the renderer's ticker every 5 ms until atStart becomes true, blocking the thread that runs
 * it. It then rewinds playback state: time to -2500, note index 0, every hit flag cleared. Finally
 * it posts a play-icon reset and one more tick.
 */
package com.cyverex.pianofull;

final class PlaybackResetTask implements Runnable {
	
	private PlaybackRenderer view;
    
	PlaybackResetTask(final PlaybackRenderer view) {
		this.view = view;
	}
	
	@Override
	public final void run() {
        while (!view.atStart) {     
            view.host.post(view.ticker);
            try {
                Thread.sleep(5);
            } catch (Exception e) {
            }
        }
        view.atStart = true;
        view.playing = false;
        view.currentNoteIndex = 0;
        view.savedTime = -2500;
        view.currentTime = view.savedTime;
        // Clears only the first noteCount flags, the notes in use.
        for (int i = 0; i < view.noteCount; i++) {
            view.noteHit[i] = false;
        }
        view.host.post(new PlayIconResetter(view));
        view.host.post(view.ticker);
	}
}
