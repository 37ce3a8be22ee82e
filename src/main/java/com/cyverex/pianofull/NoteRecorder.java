package com.cyverex.pianofull;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

// Note recorder
// Stores the timing and key numbers of recorded notes,
// saves and loads them as text files and exports them as MIDI.

public final class NoteRecorder {

	// xPiano path on the SD card...
	static final String appDir = Environment.getExternalStorageDirectory() + "/xPiano";

	// Storage file name
	private String fileName = null;
	// Number of stored notes
	private int noteCount;
	// Current recording
	private boolean recording;
	// Key and time values (up to 501 notes)
	private int[] keys = new int[501];
	/**
	 * keys[i] and times[i] describe the same note, so both arrays must keep the same length and be
	 * indexed together; times are milliseconds since startTime.
	 */
	private int[] times = new int[501];
	// Time of the last note
	private int lastTime;
	// Start time for recording
	private int startTime;
	// MIDI writer instance for 'save as MIDI' function
	private MidiWriter midiWriter = new MidiWriter();

	// This function strips the file extension ('.xpiano.txt')
	// from a filename
	public static String stripExtension(String str) {
		// Only a trailing ".xpiano.txt" is cut off, e.g. "song.xpiano.txt" gives "song"; any other
		// name comes back unchanged.
		if (str.endsWith(".xpiano.txt"))
			return str.substring(0, str.length() - ".xpiano.txt".length());
		else
			return str;
	}

	// Call this when starting a new recording
	public final void startRecording() {
		// The arrays are not cleared; entries past noteCount are just ignored and overwritten
		// later.
		noteCount = 0;
		recording = true;
	}

	// Adds key to the buffer, if there's enough room
	public final boolean addKey(int key) {
		// Notes past the 501st, or sent while not recording, are dropped and reported by returning
		// false.
		if (recording && noteCount < 501) {
			// Record the current timing & key
			keys[noteCount] = key;
			if (noteCount == 0) {
				// Offset the start time so the first note
				// is recorded at 500 ms
				startTime = (int) System.currentTimeMillis() - 500;
			}
			// Only the difference to startTime matters, so truncating the millisecond clock to int
			// is fine here. A note 1200 ms after the first is stored as 1700.
			times[noteCount] = (int) System.currentTimeMillis() - startTime;
			lastTime = times[noteCount];
			noteCount++;
			return true;
		}
		return false;
	}

	// Loads file...
	public final boolean loadFile(File file) {
		// Expects a file named "<name>.xpiano.txt". The stored name is the file name with that
		// many trailing characters removed.
		try (FileInputStream fin = new FileInputStream(file)) {
			InputStreamReader inputReader = new InputStreamReader(fin);
			BufferedReader in = new BufferedReader(inputReader);
			String line;
			int i = 0;

			// Read each line...
			while ((line = in.readLine()) != null) {
				// Extract time and key
				int index = line.indexOf(' ');
				// Each line must be "<time> <key>". A line without a space gives index -1, so
				// substring throws and the catch turns this into a failed load.
				times[i] = Integer.parseInt(line.substring(0, index));
				keys[i] = Integer.parseInt(line.substring(index + 1));
				i++;

				// Lines beyond the array capacity make the load fail
				if (i > 501)
					break;
			}

			// Store file name (extracting just the actual name from the path)
			this.fileName = file.getName().substring(0, file.getName().length() - ".xpiano.txt".length());
			// An empty file leaves i at 0, so reading times[i - 1] throws and the load fails.
			noteCount = i;
			// Last recorded time
			lastTime = times[i - 1];

			// Close the streams
			in.close();
			inputReader.close();

			return true;
		} catch (Exception e) {
			// On failure only noteCount is reset. The arrays and fileName may already hold data
			// from the failed file.
			noteCount = 0;
			Log.i("load error", e.toString());
			// Error reading file
			return false;
		}
	}

	// Loads the file from the directory, using just the name
	public final boolean loadFromDir(String folder, String name) {
		// Reads the same "<time> <key>" format as loadFile, from folder/name.xpiano.txt.
		File file = new File(folder + "/" + name + ".xpiano.txt");
		try (FileInputStream fin = new FileInputStream(file)) {
			InputStreamReader inputReader = new InputStreamReader(fin);
			BufferedReader in = new BufferedReader(inputReader);
			String line;
			int i = 0;

			// Read each line...
			while ((line = in.readLine()) != null) {
				// Extract time and key
				int index = line.indexOf(' ');
				times[i] = Integer.parseInt(line.substring(0, index));
				keys[i] = Integer.parseInt(line.substring(index + 1));
				i++;

				// Lines beyond the array capacity make the load fail
				if (i > 501)
					break;
			}

			// Store the given name
			this.fileName = name;
			noteCount = i;
			// Last recorded time
			lastTime = times[i - 1];

			// Close the streams
			in.close();
			inputReader.close();

			return true;
		} catch (Exception e) {
			noteCount = 0;
			Log.i("load error", e.toString());
			// Error reading file
			return false;
		}
	}

	// Saves the file from the directory, using just the name
	public final boolean saveFile(String folder, String name) {
		// Any notes to save?
		if (noteCount <= 0)
			return false;

		// Writes one "<time> <key>" line per note, the format both loaders parse. An existing
		// file of that name is overwritten.
		File file = new File(folder + "/" + name + ".xpiano.txt");
		try (FileWriter writer = new FileWriter(file)) {

			for (int i = 0; i < noteCount; i++) {
				writer.write((times[i] + " " + keys[i]) + "\n");
			}

			writer.flush();

			return true;
		} catch (Exception e) {
			Log.i("save error", e.toString());
			// Error creating file
			return false;
		}
	}

	public final boolean exportMidi(String path, String fileName, int tone) {
		// Any notes to export?
		if (noteCount <= 0)
			return false;

		midiWriter.open(path, fileName);
		midiWriter.addProgramChange(tone);
		
		// Key 0 becomes MIDI note 36, the same offset used for the sample file names in
		// SoundLoader.
		int c0 = 36;

		// Add notes to MIDI writer instance
		for (int i = 0; i < noteCount; i++) {
			midiWriter.addNote(c0 + keys[i], times[i]);
		}
		
		// Generate MIDI instructions
		midiWriter.encodeEvents();

		// Write to file
		return midiWriter.writeFile();
	}

	// Call this when recording ends
	public final void stopRecording() {
		recording = false;
	}

	public final String getFileName() {
		return fileName;
	}

	// Count of notes in the current set
	public final int getNoteCount() {
		return noteCount;
	}

	// Returns the recorded key numbers
	public final int[] getKeys() {
		// This is the internal array itself. Only the first getNoteCount() entries are valid.
		return keys;
	}

	public final int[] getTimes() {
		return times;
	}

	// Returns the last note's exact time
	public final int getLastTime() {
		return lastTime;
	}
}
