package com.cyverex.pianofull;

/**
 * The Class DeferredRefreshRunnable.
 */
final class DeferredRefreshRunnable implements Runnable {
	
	/** The main. */
	private PracticeClickListener main;

	/**
	 * Instantiates a new deferred refresh runnable.
	 *
	 * @param main the main
	 */
	DeferredRefreshRunnable(PracticeClickListener main) {
		this.main = main;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// While skipRefresh is set, the deferred refresh does nothing.
		if (!main.main.skipRefresh) {
			Main.access$000(main.main);
		}
	}
}
