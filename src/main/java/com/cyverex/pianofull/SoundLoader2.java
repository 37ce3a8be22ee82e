package com.cyverex.pianofull;

import android.media.AudioManager;
import android.media.SoundPool;

import com.ysminiapkliusix.qwgq.R;

/**
 * Reloads the keyboard's samples for the selected instrument, then clears the loading flag and
 * dismisses the tone dialog.
 */
final class SoundLoader2 implements Runnable {
	
	private PianoView keyboard;
    private final int program;
    
	SoundLoader2(final PianoView keyboard, final int program) {
		this.keyboard = keyboard;
    	this.program = program;
	}
	
	@Override
	public final void run() {
        boolean success = false;
    	// If samples were loaded before (soundIds[0] is not -1), the old pool is released and
    	// rebuilt with 4 streams.
    	if (keyboard.soundIds[0] != -1) {
    		if (keyboard.soundPool != null) {
    			keyboard.soundPool.release();
    		}
    		keyboard.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    	}
    	if (keyboard.fixNote) {
    		// Find if the user selected instrument is one of the preloaded samples
        	for (int i = 0; i < keyboard.sampledToneCount; i++) {    	
        		if (keyboard.toneIndex == keyboard.sampledTones[i]) {
                    // Each preloaded instrument uses 62 consecutive resource ids, so map index i
                    // starts at i * 62.
                    final int offset = i * 62; 
        			for (int note = 0; note < 62; note++) {    
        				// Preloaded samples are consecutive resources, 62 per instrument
        	        	keyboard.soundIds[note] = keyboard.soundPool.load(keyboard.context, R.raw.tone000_120_36 + offset + note, 1);
        	        }
            		success = true;
        			break;
        	    }
    		}
        }
        if (!success) {
            // Otherwise samples are loaded from MIDI files for notes 36 to 97. Templates are
            // rewritten unless a tone update is pending.
            if (!keyboard.needsToneUpdate) {
            	MidiWriter.writeTemplates((byte) program, keyboard.fixNote);
            }
	    	for (int note = 0; note < 62; note++) {    
	        	keyboard.soundIds[note] = keyboard.soundPool.load(Main.noteFilePrefix + (note + 36) + ".mid", 1);
	        }
        }
        PianoView.clearToneLoading(keyboard);
    	keyboard.needsToneUpdate = false;
    	keyboard.toneDialog.dismiss();
	}
}
