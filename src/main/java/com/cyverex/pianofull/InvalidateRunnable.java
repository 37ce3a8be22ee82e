package com.cyverex.pianofull;

/**
 * The Class InvalidateRunnable.
 */
final class InvalidateRunnable implements Runnable {
	
	/** The owner. */
	private PracticeRenderer owner;

	/**
	 * Instantiates a new invalidate runnable.
	 *
	 * @param owner the owner
	 */
	InvalidateRunnable(PracticeRenderer owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Run through post() so invalidate happens on the view's UI thread rather than on a worker
		// thread.
		owner.keyboard.invalidate();
	}
}
