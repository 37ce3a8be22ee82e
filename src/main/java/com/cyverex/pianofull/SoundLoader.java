package com.cyverex.pianofull;

import android.media.AudioManager;
import android.media.SoundPool;

import com.ysminiapkliusix.qwgq.R;

// Sound loading task to allow background loading
final class SoundLoader implements Runnable {
	private final int program;
	private PianoView2 owner;

	SoundLoader(PianoView2 owner, int program) {
		this.owner = owner;
		this.program = program;
	}

	@Override public final void run() {
		// Unload previous sounds
		if (owner.soundIds[0] != -1) {
			if (owner.soundPool != null)
				owner.soundPool.release();

			owner.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		}

		boolean hasTuned = false;

		// Use tuned version if there is one...
		if (owner.fixNote) {
			// A matching tone loads 62 consecutive resource IDs from block i * 62. For i = 2 that
			// is the base plus 124 to 185.
			for (int i = 0; i < owner.sampledToneCount; i++) {
				if (owner.tone == owner.sampledTones[i]) {
					// Read the resources into the sound buffer
					int basePtr = i * 62;
					for (int j = 0; j < 62; j++) {
						owner.soundIds[j] = owner.soundPool.load(
								owner.context, R.raw.tone000_120_36 + basePtr + j, 1);
					}

					hasTuned = true;
					break;
				}
			}
		}

		if (!hasTuned) {
			// Create sample
			// Write templates to the SD card and load them
			if (!owner.needsToneReloadFlag)
				MidiWriter.writeTemplates((byte) program, owner.fixNote);

			// Load sounds from the file system
			for (int i = 0; i < 62; i++) {
				// The files are named by MIDI note, 36 to 97 for the 62 keys.
				owner.soundIds[i] = owner.soundPool.load(Main.noteFilePrefix + (i + 36) + ".mid", 1);
			}
		}

		// The loading flag is cleared before the reload flag and the dialog is dismissed.
		owner.toneDialogShown = false;
		owner.needsToneReloadFlag = false;

		// Dismiss the loading dialog
		owner.toneDialog.dismiss();
		
	}
}
