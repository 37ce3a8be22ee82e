/*
 * Converts a Standard MIDI File into per-track text files listing the times and pitches of
 * note-ons. loadFile must run first: it reads the file into the shared data buffer and sets
 * dataLength, the base name and the directory that convertTracks reads. convertTracks checks the
 * header, locates each MTrk chunk and its end-of-track marker, then walks each track's events.
 * Note-ons with nonzero velocity become millisecond times, and saveTrackFile writes one file per
 * track that has notes. Toasts report each failure and the number of files written.
 */
package com.cyverex.pianofull;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

public final class MidiImporter {
	
    /**
     * Shared by loadFile and every parser method; byteAt guards reads against dataLength.
     */
    private byte[] data;
    /**
     * Tag that opens each track chunk; a 4-byte length follows, so event data begins 8 bytes after
     * the tag.
     */
    private static byte[] chunkSignature = {'M','T','r','k'};
    /**
     * End-of-track meta event; its offset becomes the track's entry in trackEnds and bounds event
     * parsing.
     */
    private static byte[] endOfTrackPattern = {(byte) 0xFF, 0x2F, 0x00};
    
    private String fileDirectory;
    private String fileBaseName;
    private Context context;
    
    private int dataLength;
    /**
     * Byte offsets of each MTrk tag and each end marker, -1 when not found; trackCount is capped
     * at 15, so indexes stay inside these 16 slots.
     */
    private int[] trackStarts;
    private int[] trackEnds;
    private int noteCount;
    /**
     * Scratch space for the bytes of one variable-length delta; collection stops at the last slot
     * even if the top bit is still set.
     */
    private int[] deltaBytes;
    private int[] notePitches;
    /**
     * Filled per track alongside notePitches and reset through noteCount = 0; the 500 capacity
     * matches the noteCount >= 500 stop.
     */
    private int[] noteTimes;
    private int ticksPerQuarter;
    /**
     * Microseconds per quarter note; a tempo event changes it for the rest of the conversion,
     * including later tracks, since it is only reset at the start of convertTracks.
     */
    private long tempo;
    private int trackCount;
            
    public MidiImporter(final Context context) {
    	data = new byte[100000];
    	this.context = context;
    	trackStarts = new int[16];
    	trackEnds = new int[16];
    	deltaBytes = new int[20];
    	notePitches = new int[500];
    	noteTimes = new int[500];
    }
    
    /**
     * Scans forward from position for the first MTrk tag whose four bytes all lie below
     * dataLength, returning its offset or -1; with dataLength -1 the loop never runs.
     */
    private int findChunkSignature(final int position) {
    	int index = 0;
    	while (position + index + 3 < dataLength) {
    		if (data[position + index] == chunkSignature[0] &&
    			 data[position + index + 1] == chunkSignature[1] &&
    			 data[position + index + 2] == chunkSignature[2] &&
    			 data[position + index + 3] == chunkSignature[3]) {
    			return position + index;
    		}
    		index++;
    	}
    	return -1;
    	
    }
    
    /**
     * Returns 0 outside 0..dataLength-1, so reads past the end see zeros instead of throwing; a
     * zero delta byte ends the variable-length number.
     */
    private byte byteAt(final int pos) {
    	return (pos >= 0 && pos < dataLength) ? data[pos] : 0;
    }
    
    /**
     * Writes one "time pitch" line per collected note, e.g. "1000 24", to <fileName>.xpiano.txt;
     * returns false for a track with no notes or when writing throws, so such tracks add nothing
     * to the saved count.
     */
    private boolean saveTrackFile(final String directory, final String fileName) {
    	boolean result = true;
    	if (noteCount > 0) {
    		try (FileWriter fw = new FileWriter(new File(directory + "/" + fileName + ".xpiano.txt"))) {
    			int index = 0;
    			while (index < noteCount) {
    				fw.write(noteTimes[index] + " " + notePitches[index] + "\n");
    				index++;
    			} 
    			fw.flush();
    		} catch (Exception e) {
    			Log.i("save error", e.toString());
    			result = false;
    		} 
    	} else {
    		result = false;
    	}
    	return result;
    }

    /**
     * Reads at most data.length bytes in a single read call, and dataLength is -1 for an empty
     * file. The base name drops the last four characters, so "song.mid" gives "song". A failed
     * load leaves no data, so convertTracks reports it as not a MIDI file.
     */
    final void loadFile(final File f) {
    	try (FileInputStream fis = new FileInputStream(f)) {
    		dataLength = fis.read(data);
    		fileBaseName = f.getName().substring(0, f.getName().length() - 4);
    		fileDirectory = f.getParent();
    	} catch (Exception e) {
    		dataLength = -1;
    		java.util.Arrays.fill(data, (byte) 0);
    	}
    }
    
    /**
     * Returns false only when the header or timebase checks fail; once tracks are parsed it
     * returns true even if no file was saved, a case reported only by toast.
     */
    final boolean convertTracks() {
        final int byteMask = 0xFF;
    	// Tracks that are never found keep -1 in both arrays.
    	for (int i = 0; i < 16; i++) {
        	trackStarts[i] = -1;
        	trackEnds[i] = -1;
        }
        // Without a tempo event a file plays at 120 beats per minute: 500000 microseconds per quarter.
        tempo = 500000;
        ticksPerQuarter = 0;
        boolean success;
        // Check header
        if ((data[9] & byteMask) != 1) {
        	Toast.makeText(context, R.string.midi_import_invalid_midi_format, Toast.LENGTH_LONG).show();
        	success = false;
        } else {
            // Big-endian 16-bit count, e.g. bytes 00 03 give 3 tracks.
            trackCount = (data[10] & byteMask) * 256 + (data[11] & byteMask);
            // A count of 16 or more becomes 15.
            if (trackCount >= 16) {
            	trackCount = 15;
            }
            int timeBase = data[12] & byteMask;
            // A set top bit in the division field marks SMPTE timing, which this parser rejects.
            if (timeBase >= 128) {
            	if (context != null) {
            		Toast.makeText(context, R.string.midi_import_invalid_timebase, Toast.LENGTH_LONG).show();
            	}
            	success = false;
            } else {
                // E.g. bytes 01 E0 give 1 * 256 + 224 = 480 ticks per quarter note.
                ticksPerQuarter = timeBase * 256 + (data[13] & byteMask);
                success = true;
            }        	
        }
        if (!success) {
        	// Shown after any header failure, in addition to the specific toast above.
        	Toast.makeText(context, R.string.midi_import_failed_to_get_header_info, Toast.LENGTH_LONG).show();
        } else {
        	// A zero timebase is rejected here because it would be the divisor in the millisecond
        	// conversion.
        	if (ticksPerQuarter <= 0) {
            	Toast.makeText(context, R.string.midi_import_failed_to_get_timebase, Toast.LENGTH_LONG).show();
            	success = false;
        	} else {
        		trackStarts[0] = findChunkSignature(0);
        		// Get the starting byte index of each track
        		for (int i = 1; i < trackCount; i++) {
        			// Each search starts one byte past the previous tag; the first miss stops the
        			// loop and leaves later entries at -1.
        			trackStarts[i] = findChunkSignature(trackStarts[i - 1] + 1);
        			if (trackStarts[i] == -1) {
        				break;
        			}
        		}
        		// Get the ending byte index of each track
        		for (int i = 0; i < trackCount; i++) {
        			// A track with no tag keeps trackEnds at -1.
        			if (trackStarts[i] >= 0) {
        				int index = 0;
        				boolean found = true;
            			while (!(data[trackStarts[i] + index] == endOfTrackPattern[0] &&
            					 data[trackStarts[i] + index + 1] == endOfTrackPattern[1] &&
            					 data[trackStarts[i] + index + 2] == endOfTrackPattern[2])) {
            				index++;    		
            				// Stops once the 3-byte pattern can no longer fit before dataLength;
            				// found then stays false and the end is left at -1.
            				if (trackStarts[i] + index + 2 >= dataLength) {
            					found = false;
            					break;
            				}
            			}
            			trackEnds[i] = found ? trackStarts[i] + index : -1;
        			}
        		}
				int numFilesSaved = 0;
    			// Main conversion loop
    			for (int j = 0; j < trackCount; j++) {
    				int time;
	    			int note;
	    			int velocity;
	    			// Skips the 4-byte tag and 4-byte length to reach the first delta time.
	    			int position = trackStarts[j] + 8;
	    			int timePosition = 0;
	    			byte status = 0;
	    			// Reset so each track's file holds only that track's notes.
	    			noteCount = 0;
	    			// Loop until end of track
	    			while (true) {	    				
	    				// Collect the bytes of the 7-bit variable length delta time
	        			int deltaIndex = 0;
	        			// Keeps taking bytes while the top bit is set; for bytes 81 40, deltaIndex
	        			// ends at 1.
	        			while (true) {
	        				deltaBytes[deltaIndex] = (byteAt(position + deltaIndex) & byteMask);
	        				if (deltaBytes[deltaIndex] < 128 || deltaIndex == deltaBytes.length - 1) {
	        					break;
	        				}
	        				deltaIndex++;
	        			}
	    				// Obtain time delta from the 7-bit integer segments
	    				int timeDelta = 0;
	        			int lastDeltaIndex = deltaIndex;
	        			for (deltaIndex = 0; deltaIndex < lastDeltaIndex; deltaIndex++) {
	        				timeDelta = timeDelta + 
	        				(int) ((deltaBytes[deltaIndex] - 128) * Math.pow(128, lastDeltaIndex - deltaIndex));
	        			}
	        			timeDelta = timeDelta + deltaBytes[deltaIndex];
	    				// deltaIndex now equals the index of the last delta byte, so these two
	    				// steps move position just past the delta.
	    				position = position + deltaIndex;
	    				position++;
	    				// Absolute tick time within the current track.
	    				timePosition += timeDelta;	    				
	        			// check for status byte
	        			byte statusByte = byteAt(position);
	        			// A data byte here means running status: the previous status applies, and
	        			// stepping back one keeps the handlers' position + 1 data offsets aligned.
	        			if ((statusByte & byteMask) < 128) {
	        				// Abbreviated form, using running status
	        				position--;
	        			} else {
	        				status = statusByte;
	        			}
	        			// Encountered meta event
	        			if (status == (byte) 0xff) {
	        				// Meta type 0 takes 5 bytes in all: FF 00 02 plus two data bytes.
	        				if (byteAt(position + 1) == 0) {
	        					position = position + 5;
	        				} else if (byteAt(position + 1) > 0 && byteAt(position + 1) <= 7) {
	        					// Text events: skip the length-prefixed payload
	        					int textLength = byteAt(position + 2) & byteMask;
	        					// E.g. FF 03 05 followed by five text bytes skips 5 + 3 = 8.
	        					position = position + textLength + 3;
	        				} else if (byteAt(position + 1) == 0x20) {
	        					position = position + 4;
	        				} else if (byteAt(position + 1) == 0x21) {
	        					position = position + 4;
	        				} else if (byteAt(position + 1) == 0x51) {
	        					// Three big-endian bytes, e.g. 07 A1 20 give 7 * 65536 + 161 * 256
	        					// + 32 = 500000; skips FF 51 03 and the 3 data bytes.
	        					tempo = ((byteAt(position + 3) & byteMask) * 256 * 256) + ((byteAt(position + 4) & byteMask) * 256) + (byteAt(position + 5) & byteMask);
	        					position = position + 6;
	        				} else if (byteAt(position + 1) == 0x54) {
	        					// FF 54 05 plus five data bytes.
	        					position = position + 8;
	        				} else if (byteAt(position + 1) == 0x58) {
	        					// FF 58 04 plus four data bytes.
	        					position = position + 7;
	        				} else if (byteAt(position + 1) == 0x59) {
	        					// FF 59 02 plus two data bytes.
	        					position = position + 5;
	        				} else if (byteAt(position + 1) == 0x2f) {
	        					position = position + 3;
	        				} else {
	        					// An unknown meta type sets position to -1, which ends this track
	        					// at the bounds check below.
	        					position = -1;
	        				}	        				
	        			} else if ((status & 0xf0) == 0x90) {
	        				note = byteAt(position + 1);
	        				velocity = byteAt(position + 2);
	        				position = position + 3;
	        				// A note-on with velocity 0 acts as a note-off, so only nonzero
	        				// velocities are recorded.
	        				if (velocity != 0) {
	        					time = timePosition;
	        					// Ticks become milliseconds at the tempo current when the note is
	        					// read; e.g. 960 ticks at 480 per quarter and 500000 µs gives 2 *
	        					// 500000 / 1000 = 1000 ms.
	        					time = (int) (((double) time / ticksPerQuarter) * tempo / 1000);
	        					// Shifts the MIDI note number down by 36, e.g. 60 becomes 24.
	        					note -= 36;
	        					notePitches[noteCount] = note;
	        					noteTimes[noteCount] = time;
	        					noteCount++;	        					
	        				}
	        			} else if ((status & 0xf0) == 0x80) {
	        				// Note-offs are parsed only to advance past their 3 bytes; nothing is
	        				// recorded.
	        				note = byteAt(position + 1);
	        				velocity = byteAt(position + 2);
	        				position = position + 3;
	        			} else if ((status & 0xf0) == 0xa0) {
	        				// Aftertouch, pitch bend and control change take 3 bytes; channel
	        				// pressure and program change take 2.
	        				position = position + 3;
	        			} else if ((status & 0xf0) == 0xd0) {
	        				position = position + 2;
	        			} else if ((status & 0xf0) == 0xe0) {
	        				position = position + 3;
	        			} else if ((status & 0xf0) == 0xb0) {
	        				position = position + 3;
	        			} else if ((status & 0xf0) == 0xc0) {
	        				position = position + 2;
	        			} else if (status == (byte) 0xf0) {
	        				// System exclusive: skips to the byte after the closing F7, or stops
	        				// at the end of data.
	        				if (byteAt(position) == (byte) 0xf0) {
	        					int index = 1;
	        					while (byteAt(position + index) != (byte) 0xf7) {
	        						index++;
	        						if (position + index >= dataLength) {
	        							break;
	        						}
	        					}
	        					// E.g. F0 7E 7F F7 stops with index 3, so position advances by 4.
	        					position = position + index + 1;
	        				} else if (byteAt(position) == (byte) 0xf1) {
		        				position = position + 2;
		        			} else if (byteAt(position) == (byte) 0xf2) {
		        				position = position + 3;
		        			} else if (byteAt(position) == (byte) 0xf3) {
		        				position = position + 2;
		        			} else if (byteAt(position) == (byte) 0xf6) {
		        				position++;
	        				} else if (byteAt(position) == (byte) 0xf7) {
		        				position++;
		        			} else if (byteAt(position) == (byte) 0xf8) {
		        				position++;
		        			} else if (byteAt(position) == (byte) 0xfa) {
		        				position++;
		        			} else if (byteAt(position) == (byte) 0xfb) {
	        					position++;
		        			} else if (byteAt(position) == (byte) 0xfc) {
		        				position++;
		        			} else if (byteAt(position) == (byte) 0xfe) {
		        				position++;
	        				} else if (byteAt(position) == (byte) 0xff) {
		        				position++;
		       				} else {
		       					// Any other byte ends this track's loop; notes collected so far
		       					// are still saved.
		       					break;
		        			}
	        			} else if ((status & 0xf0) == 0xe0) {
	        				position = position + 3;
	        			} else {
	        				// Any other status ends this track after a toast naming it; its
	        				// collected notes are still saved below.
	        				Toast.makeText(context, "Track " + j + " : " + context.getString(R.string.midi_import_encounter_unsupported_event), Toast.LENGTH_SHORT).show();
	        				break;
	        			}
	                    // Ends the track at or past its end marker, or after an unknown meta event
	                    // set position to -1.
	                    if (position >= trackEnds[j] || position < 0) {
	                    	break;
	                    }
	                    // Stops at the capacity of notePitches and noteTimes.
	                    if (noteCount >= 500) {
	                    	Toast.makeText(context, "Track " + j + " : " + context.getString(R.string.midi_import_max_event_reached), Toast.LENGTH_SHORT).show();
	                    	break;
	                    }
	    			}
	    			// All notes finished - save the note events into text file
	    			if (saveTrackFile(fileDirectory, fileBaseName + "-" + j)) {
	    				numFilesSaved++;
	    			}
    			}
    			if (numFilesSaved == 0) {
					Toast.makeText(context, R.string.midi_import_no_file_saved, Toast.LENGTH_LONG).show();    				    				
    			} else {
    				String format = context.getString(R.string.midi_import_file_saved);
    				Toast.makeText(context, String.format(format, numFilesSaved), Toast.LENGTH_LONG).show();    				    				    				
    			}
    		}
        }
        return success;
    }
}
