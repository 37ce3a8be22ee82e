package com.cyverex.pianofull;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The Class MidiWriter.
 */
public final class MidiWriter {
	
	/** The file path. */
	private String filePath;
	
	/** The velocity. */
	private byte velocity = 100;
	
	/**
	 * The track data: room for the recorder's 501 notes, a press and a release of at most 6 bytes
	 * each, the 4-byte program change and the 100 bytes kept free.
	 */
	private byte[] trackData = new byte[6116];
	
	/** The data length. */
	private int dataLength;
	
	/** The open. */
	private boolean open;
	
	/** The note events. */
	private ArrayList events;
	
	/** The last time. */
	private long lastTime;
	
	/** The end of track. */
	private static byte[] endOfTrack = { (byte) 0xff, 0x2f, 0x00 };

	/**
	 * Instantiates a new MIDI writer.
	 */
	public MidiWriter() {
		String directory = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/xPiano";
		// mkdir creates only the last path level and returns false if it already exists. The
		// result is not checked.
		new File(directory).mkdir();
		events = new ArrayList();
	}
	
	/**
	 * Write templates.
	 *
	 * @param progNum the prog num
	 * @param fastMode the fast mode
	 */
	public static final void writeTemplates(byte progNum, boolean fastMode) {
		if (fastMode) {
			byte[] songNumFileBuffer = { 0x4d, 0x54, 0x68, 0x64, 0x00, 0x00,
					0x00, 0x06, 0x00, 0x00, 0x00, 0x01, 0x00, 0x78, 0x4d, 0x54,
					0x72, 0x6b, 0x00, 0x00, 0x00, 0x0e, 0x00, (byte) 0xc0,
					0x00, 0x00, (byte) 0x90, 0x24, 0x7f, 0x78, 0x24, 0x00,
					0x00, (byte) 0xff, 0x2f, 0x00 };
			// Per-file bytes: index 24 takes the program number and index 27 the note, on every
			// pass.
			songNumFileBuffer[24] = progNum;
			// Pitches 36 to 97 inclusive give 62 files, one per note.
			for (int i = 36; i <= 97; i++) { // create one MIDI file per note
				try (FileOutputStream stream = new FileOutputStream(Main.noteFilePrefix
							+ i + ".mid")) {
					songNumFileBuffer[27] = (byte) i;
					stream.write(songNumFileBuffer);
					stream.flush();
				} catch (Exception e) {
					Log.e("createMIDIFiles", e.toString());
				}
			}
		} else {
			byte[] songNumFileBuffer = { 0x4d, 0x54, 0x68, 0x64, 0x00, 0x00,
					0x00, 0x06, 0x00, 0x00, 0x00, 0x01, 0x00, 0x78, 0x4d, 0x54,
					0x72, 0x6b, 0x00, 0x00, 0x00, 0x0f, 0x00, (byte) 0xc0,
					0x00, 0x00, (byte) 0x90, 0x24, 0x7f, (byte) 0x87, 0x40,
					0x24, 0x00, 0x00, (byte) 0xff, 0x2f, 0x00 };
			songNumFileBuffer[24] = progNum;
			for (int i = 36; i <= 97; i++) {
				try (FileOutputStream stream = new FileOutputStream(Main.noteFilePrefix
							+ i + ".mid")) {
					songNumFileBuffer[27] = (byte) i;
					stream.write(songNumFileBuffer);
					stream.flush();
				} catch (Exception e) {
					Log.e("createMIDIFiles", e.toString());
				}
			}
		}
	}

	/**
	 * Adds the program change.
	 *
	 * @param progNum the prog num
	 */
	public final void addProgramChange(int progNum) {
		if (open) {
			try {
				// Appends only while at least 100 bytes of trackData remain free. Otherwise the
				// event is dropped without notice.
				if (dataLength < (trackData.length - 100)) {
					trackData[dataLength] = 0;
					trackData[++dataLength] = (byte) 0xc0;
					trackData[++dataLength] = (byte) progNum;
					dataLength++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds the note. key = MIDI pitch
	 *
	 * @param key the key
	 * @param timeStamp the time stamp
	 */
	public final void addNote(int key, int timeStamp) {
		if (open) {
			events.add(new NoteInfo(this, timeStamp, key, true));
			// Every note gets a matching release 500 time units after it.
			events.add(new NoteInfo(this, timeStamp + 500, key, false));
		}
	}

	/**
	 * Write file.
	 *
	 * @return true, if successful
	 */
	public final boolean writeFile() {
		if (open) {
			try (FileOutputStream stream = new FileOutputStream(filePath)) {
				byte[] headerBuffer = { 0x4d, 0x54, 0x68, 0x64, 0x00, 0x00,
						0x00, 0x06, 0x00, 0x01, 0x00, 0x01, 0x03, (byte) 0xc0,
						0x4d, 0x54, 0x72, 0x6b };
				stream.write(headerBuffer);
				// The 5 covers the 2 delta bytes and 3 end-of-track bytes written after trackData.
				// The length is big-endian: 305 gives 00 00 01 31.
				int length = dataLength + 5;
				byte[] temp = new byte[4];
				temp[3] = (byte) (length % 256);
				temp[2] = (byte) ((length / 256) % 256);
				temp[1] = (byte) ((length / 256 / 256) % 256);
				temp[0] = (byte) ((length / 256 / 256 / 256) % 256);
				stream.write(temp);
				stream.write(trackData, 0, dataLength);
				stream.write((byte) 0x8f);
				stream.write((byte) 0x00);
				stream.write(endOfTrack);
				stream.flush();
				// The writer must be opened again before more notes are accepted.
				open = false;
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Open.
	 *
	 * @param fPath the f path
	 * @param fileName the file name
	 * @return true, if successful
	 */
	public final boolean open(String fPath, String fileName) { 
		// Refuses while a file is open, so an unwritten recording is not silently reset.
		if (open) {
			return false;
		} else {
			try {
				filePath = fPath + "/" + fileName + ".mid";
			} catch (Exception e) {
				return false;
			}
			events.clear();
			open = true;
			dataLength = 0;
			lastTime = 0;
			return true;
		}
	}

	/**
	 * Write data.
	 */
	public final void encodeEvents() {
		// Events are ordered by their time, which is the value the deltas below are measured
		// from. The sort is stable, so equal values keep insertion order.
		Collections.sort(events, new EventComparator(this));
		final int numEvents = events.size();
		// Counts overlapping presses per pitch. A release is written only when its count falls to
		// zero. For two overlapping presses, the first release is skipped and the second is
		// written.
		final int[] alreadyOn = new int[62];
		for (int i = 0; i < 62; i++) {
			alreadyOn[i] = 0;
		}
		for (int i = 0; i < numEvents; i++) {
			NoteInfo ev = (NoteInfo) events.get(i);
			if (ev.pressed) {
				alreadyOn[ev.key - 36]++;
			} else {
				alreadyOn[ev.key - 36]--;
				if (alreadyOn[ev.key - 36] > 0) {
					continue;
				}
			}
			if (open) {
				if (dataLength < (trackData.length - 100)) {
					// Deltas are scaled by 1.92 and rounded: 1000 becomes 1920.
					int delta = (int) (1.92 * (int) (ev.time - lastTime) + 0.5);
					byte[] deltaBytes = new byte[3];
					int pos = 0;
					// Variable-length form uses 7 bits per byte, with the high bit set on all but
					// the last byte. 1920 becomes 0x8F 0x00.
					while (delta >= 128) {
						deltaBytes[pos] = (byte) (delta % 128);
						pos++;
						delta /= 128;
						if (pos == 5) {
							delta = 0x7f;
							break;
						}
					}
					deltaBytes[pos] = (byte) (delta);
					while (pos > 0) {
						trackData[dataLength] = (byte) (deltaBytes[pos] + 128);
						dataLength++;
						pos--;
					}
					trackData[dataLength] = deltaBytes[0];
					dataLength++;
					trackData[dataLength] = ev.pressed ? (byte) 0x90
							: (byte) 0x80;
					dataLength++;
					trackData[dataLength] = (byte) ev.key;
					dataLength++;
					// Every event is written with the fixed velocity byte 100.
					trackData[dataLength] = velocity;
					dataLength++;
					lastTime = ev.time;
				}
			}
		}
	}
}
