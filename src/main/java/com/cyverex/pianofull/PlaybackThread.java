package com.cyverex.pianofull;

/**
 * The Class PlaybackThread.
 */
final class PlaybackThread implements Runnable {
	
	/** The owner. */
	private PracticeRenderer owner;

	/**
	 * Instantiates a new playback thread.
	 *
	 * @param owner the owner
	 */
	PlaybackThread(PracticeRenderer owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Requests a redraw about every 5 ms. draw() sets finished when the last note passes.
		while (!owner.finished) {
			owner.keyboard.post(owner.invalidateTask);
			try {
				Thread.sleep(5L);
			} catch (Exception e) {
			}
		}
		owner.finished = true;
		owner.playing = false;
		owner.nextNote = 0;
		// -2500 makes the next run begin 2.5 s before time zero. elapsed is set to match so the
		// idle frame shows the same spot.
		owner.pausedElapsed = -2500;
		owner.elapsed = owner.pausedElapsed;
		for (int i = 0; i < owner.noteCount; i++) { // Unpress notes
			owner.pressed[i] = false;
		}
		owner.keyboard.post(new PlayIconRunnable(owner)); // play icon
		owner.keyboard.post(owner.invalidateTask);
	}
}
