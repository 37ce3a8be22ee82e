package com.cyverex.pianofull;

// Implementation for a pitch test task
final class PitchTestTask implements Runnable {

	private PitchTestClickListener listener;

	PitchTestTask(PitchTestClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Blocks its thread for about 3.2 s (8 × 400 ms). pitchTesting is cleared only after the last
	 * note has started.
	 */
	public final void run() {
		// Play the eight test notes 400 ms apart
		for (int i = 0; i < 8; i++) {
			listener.transposePreference.soundPool.play(listener.transposePreference.toneSoundIds[i], 1, 1, 0, 0,
					listener.transposePreference.pitchRatio);
			try {
				Thread.sleep(400);
			} catch (Exception e) {
			}
		}
		listener.transposePreference.pitchTesting = false;
	}
}
