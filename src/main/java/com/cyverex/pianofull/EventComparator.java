package com.cyverex.pianofull;

import java.util.Comparator;

//Wrapper for event comparison
/**
 * The Class EventComparator.
 */
final class EventComparator implements Comparator {
	
	/** The owner. */
	private MidiWriter owner;

	/**
	 * Instantiates a new event comparator.
	 *
	 * @param owner the owner
	 */
	EventComparator(MidiWriter owner) {
		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final int compare(Object o1, Object o2) {
		NoteInfo e1 = (NoteInfo) o1;
		NoteInfo e2 = (NoteInfo) o2;
		// Ascending order by time. Subtraction is correct only while the difference fits in an int.
		return e1.time - e2.time;
	}
}
