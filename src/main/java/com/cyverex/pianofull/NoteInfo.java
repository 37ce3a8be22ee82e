package com.cyverex.pianofull;

/**
 * Holds the key number, velocity and press state for one key event. toString lists them
 * comma-separated.
 */
final class NoteInfo {
	
	private MidiWriter w;
	int key;
	int velocity;
    boolean pressed;
    
	public NoteInfo(final MidiWriter parent, final int key, final int velocity, final boolean pressed) {
		w = parent;
		this.key = key;
		this.velocity = velocity;
		this.pressed = pressed;
	}
	
	@Override
	public final String toString() {
		return key + ", " + velocity + ", " + pressed;
	}
}
