package com.cyverex.pianofull;

//Poll for auto-scroll
/**
 * The Class KeyboardPoller.
 */
final class KeyboardPoller implements Runnable {
	
	/** The owner. */
	private KeyboardContainerOld owner;

	/**
	 * Instantiates a new keyboard poller.
	 *
	 * @param owner the owner
	 */
	KeyboardPoller(KeyboardContainerOld owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Posts a scroll step to the UI thread every 10 ms until edgeScrolling is cleared.
		while (owner.edgeScrolling) {
			owner.post(owner.scrollRightTask);
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
	}
}
