package com.cyverex.pianofull;

/**
 * Holds the time, key number and press state for one key event. toString lists them
 * comma-separated.
 */
final class NoteInfo {
	
	private MidiWriter writer;
	int time;
	int key;
    boolean pressed;
    
	public NoteInfo(final MidiWriter parent, final int time, final int key, final boolean pressed) {
		writer = parent;
		this.time = time;
		this.key = key;
		this.pressed = pressed;
	}
	
	@Override
	public final String toString() {
		return time + ", " + key + ", " + pressed;
	}
}
