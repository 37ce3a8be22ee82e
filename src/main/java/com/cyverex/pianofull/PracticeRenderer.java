/*
 * Draws the falling-note practice strip over a PianoView2 keyboard and plays back the song held by
 * the keyboard's recorder. reset loads the recorder's pitches and times, and setPlaySpeed scales
 * the times into scaledTimes, so reset must run before play or draw. createBitmaps must also run
 * before draw, since it sets the strip height, the hit line and the bar bitmaps. play starts a
 * PlaybackThread that posts invalidateTask every 5 ms until finished is set. Each draw then reads
 * the clock, prints the title and time, and draws and sounds the notes due in the next 2000 ms.
 * The playback fields are package-visible and shared with PlaybackThread and the posted runnables.
 */
package com.cyverex.pianofull;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.widget.ImageButton;

import com.ysminiapkliusix.qwgq.R;

/**
 * The Class PracticeRenderer.
 */
final class PracticeRenderer {
	
	/** The keyboard. */
	final PianoView2 keyboard;

	/** The invalidate task. */
	final Runnable invalidateTask;

	/** The note bitmaps. */
	private Bitmap whiteKeyBitmap, whiteKeyPressedBitmap, blackKeyBitmap,
			blackKeyPressedBitmap;

	/** The playback state and note times. */
	int startTime, elapsed, pausedElapsed, nextNote, noteCount, noteTimes[],
			scaledTimes[], notePitches[];

	/** The layout values. */
	private int height, hitLineY, barHeight, lineHeight, margin, textY;

	/** The background color. */
	private int backgroundColor;
	private Paint blackPaint, whitePaint, hitLinePaint;
	
	/** The text paint. */
	private TextPaint textPaint, smallTextPaint;

	/** The play button. */
	ImageButton playButton;

	/** The finished. */
	boolean finished, playing, practiceSound, waitMode, waiting;

	/** The play speed. */
	float playSpeed;

	/** The pressed flags per note. */
	boolean pressed[];

	/** The wait index, wait pitch. */
	int waitIndex, waitPitch;

	/**
	 * Instantiates a new practice renderer.
	 *
	 * @param keyboard the keyboard
	 */
	PracticeRenderer(final PianoView2 keyboard) {
		this.keyboard = keyboard;
		// PlaybackThread posts this task to the keyboard to trigger each redraw.
		invalidateTask = new InvalidateRunnable(this);

		// Black at alpha 0x99, so the keys behind the strip stay partly visible.
		backgroundColor = 0x99000000;

		blackPaint = new Paint();
		blackPaint.setARGB(0xff, 0, 0, 0);
		whitePaint = new Paint();
		whitePaint.setARGB(0xff, 0xff, 0xff, 0xff);

		hitLinePaint = new Paint();
		hitLinePaint.setARGB(0xa0, 0xff, 0x00, 0x00);
		hitLinePaint.setStrokeWidth(2f);

		textPaint = new TextPaint();
		textPaint.setARGB(0xdc, 0xff, 0xff, 0xff);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		textPaint.setTextSize(keyboard.context.getResources()
				.getDimension(R.dimen.file_name_text));
		textPaint.setTextAlign(Paint.Align.LEFT);
		// Small text is three quarters of the main size, and line heights and margin follow them:
		// a size of 20 gives 15, 24, 16 and 10.
		smallTextPaint = new TextPaint(textPaint);
		smallTextPaint.setTextSize(textPaint.getTextSize() * 3f / 4f);
		lineHeight = (int) (textPaint.getTextSize() * 1.2);
		textY = (int) (smallTextPaint.getTextSize() * 1.1);
		margin = (int) (textPaint.getTextSize() * 0.5f);
		// One flag per note index; reset and PlaybackThread clear only the first noteCount
		// entries.
		pressed = new boolean[501];
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(keyboard.context);

		// Defaults are sound on, wait mode off and normal speed, read under these exact preference
		// keys.
		practiceSound = prefs.getBoolean("PREF_KEY_PRACTICE_SOUND", true);
		waitMode = prefs.getBoolean("PREF_KEY_PREF_WAIT", false);
		playSpeed = prefs
				.getFloat("REF_KEY_PRACTIVE_PLAY_SPEED", 1.0f);

	}

	/**
	 * Pause.
	 */
	final void pause() {
		if (playing) {
			playing = false;
			// startTime holds only the low 32 bits of the clock, and the int cast of the
			// difference drops the same bits, so the result is the true elapsed milliseconds.
			// Pausing at 4000 ms stores 4000, and play resumes from there.
			pausedElapsed = (int) (System.currentTimeMillis() - startTime);
			playButton.setImageResource(R.drawable.play);
		}
	}

	/**
	 * Sets the play speed.
	 *
	 * @param speed the new play speed
	 */
	final void setPlaySpeed(float speed) {
		playSpeed = speed;
		for (int i = 0; i < noteCount; i++) {
			// Times are divided and truncated: at speed 2.0 a note at 1500 ms moves to 750 ms.
			scaledTimes[i] = (int) (noteTimes[i] / speed);
		}
	}

	/**
	 * Prepares the renderer for a new playback of the song loaded into the keyboard's recorder.
	 */
	final void reset() {
		noteCount = keyboard.recorder.getNoteCount();
		notePitches = keyboard.recorder.getKeys();
		noteTimes = keyboard.recorder.getTimes();
		scaledTimes = new int[noteTimes.length];
		// finished is true here so that the next play starts a new PlaybackThread.
		finished = true;
		playing = false;
		// A negative start gives a lead-in: play sets startTime 2500 ms ahead, so elapsed counts
		// up from -2500 to the first note.
		pausedElapsed = -2500;
		startTime = (int) System.currentTimeMillis();
		elapsed = pausedElapsed;
		for (int i = 0; i < noteCount; i++) {
			pressed[i] = false;
		}
		// scaledTimes is allocated above and must exist before this rescaling.
		setPlaySpeed(playSpeed);
	}

	/**
	 * Draw.
	 *
	 * @param canvas the canvas
	 * @param drawText whether this pass draws the text and plays the notes
	 */
	final void draw(Canvas canvas, boolean drawText) {
		canvas.save();
		// Limits all drawing to the strip, which is a third of the view height as set by
		// createBitmaps.
		canvas.clipRect(0, 0, keyboard.measuredWidth, height);
		canvas.drawColor(backgroundColor);

		canvas.drawLine(0, hitLineY, keyboard.measuredWidth, hitLineY,
				hitLinePaint);
		// While paused, elapsed keeps its last value, so the bars stay still.
		if (playing) {
			elapsed = (int) (System.currentTimeMillis() - startTime);
		}

		// Adding the scroll offset keeps the text at the left of the visible part when the
		// container scrolls.
		int scrollX = keyboard.container.getScrollX();
		// In dual-row mode the text is drawn only on the drawText pass. It is shifted right by
		// viewWidth and stretched 2x vertically, so textY is in half-height units.
		if (keyboard.dualRow) {
			if (drawText) {
				canvas.save();
				canvas.translate(keyboard.viewWidth, 0);
				canvas.scale(1, 2);
				if (keyboard.recorder.getFileName() != null) {
					canvas.drawText(keyboard.recorder.getFileName(), margin
							+ scrollX, textY, smallTextPaint);
				}

				// The total is the recorder's last time at the current speed: 30000 ms at speed
				// 1.5 shows 20.0.
				if (finished) {
					canvas.drawText(String.format("0 / %.1f", keyboard.recorder
							.getLastTime() / 1000d / playSpeed), scrollX
							+ margin, textY * 2, smallTextPaint);
				} else {
					canvas.drawText(String.format("%.1f / %.1f", elapsed / 1000d,
							keyboard.recorder.getLastTime() / 1000d / playSpeed), scrollX
							+ margin, textY * 2, smallTextPaint);
				}
				canvas.restore();
			}
		} else {
			if (keyboard.recorder.getFileName() != null) {
				canvas.drawText(keyboard.recorder.getFileName(), margin
						+ scrollX, lineHeight, textPaint);
			}
			if (finished) {
				canvas.drawText(String.format("0 / %.1f", keyboard.recorder
						.getLastTime() / 1000d / playSpeed), scrollX + margin,
						lineHeight * 2, textPaint);
			} else {
				canvas.drawText(String.format("%.1f / %.1f", elapsed / 1000d,
						keyboard.recorder.getLastTime() / 1000d / playSpeed), scrollX + margin,
						lineHeight * 2, textPaint);
			}
		}

		// Starts from nextNote, which marks the latest note already passed. The loop stops at the
		// first note more than 2000 ms ahead, so it relies on scaledTimes being in ascending
		// order.
		for (int i = nextNote; i < noteCount; i++) { // Play
			if (scaledTimes[i] < elapsed) {
				nextNote = i; // Scrap old notes that have passed
				// Passing the last note sets finished, which ends the PlaybackThread loop.
				// Otherwise a passed note is neither drawn nor played.
				if (nextNote == (noteCount - 1)) {
					finished = true;
				} else {
					continue;
				}
			} else if (scaledTimes[i] >= elapsed
					&& scaledTimes[i] <= (elapsed + 2000)) {
				// Maps time to go onto height: a note 2000 ms ahead is at the top and a note due
				// now is at the bottom. With height 300, a note 1000 ms ahead has top 150.
				int top = height - height * (scaledTimes[i] - elapsed) / 2000; // Draw
																				// Note
				if (drawText) {
					// With height 300, hitLineY 250 and bar height 5, this fires once top reaches
					// 245, about 366 ms before the note's time.
					if (top + barHeight >= hitLineY && !pressed[i]) {// played!
						// Only pitches 0 to 61 have sounds or take part in wait mode. Other
						// pitches are just marked pressed.
						if (notePitches[i] >= 0 && notePitches[i] < 62) {
							// pressed[i] stays false, so each redraw while waiting re-enters this
							// branch. pause() acts only while playing, so these repeats are
							// harmless and elapsed stays frozen.
							if (waitMode) {
								waiting = true;
								waitIndex = i;
								waitPitch = notePitches[i];
								pause();
							} else {
								if (practiceSound) {
									float vol;
									// Lower pitches play louder: pitch 0 gives 1.0, pitch 31 gives
									// 0.55, and the top pitches approach 0.1.
									if (keyboard.volumeScaling) {
										vol = 0.1f + 0.9f
												* (62 - notePitches[i]) / 62.0f;
									} else {
										vol = 1.0f;
									}
									// Plays the note's sound on both channels with priority 1, no
									// loop and the keyboard's rate.
									keyboard.soundPool
									.play(keyboard.soundIds[notePitches[i]],
											vol, vol, 1, 0, keyboard.playbackRate);
								}
								pressed[i] = true;
								// After the last note, as after its key press, both go to -1.
								waitIndex = i < noteCount - 1 ? i + 1 : -1;
								waitPitch = i < noteCount - 1 ? notePitches[i + 1] : -1;
							}
						} else {
							pressed[i] = true;
						}
					}
				}
				// The pitch within its octave picks the bitmap and the x offset. White keys step
				// by whiteKeyWidth, and black keys sit blackKeyOffset left of a white-key
				// boundary. Pitch 15 is octave 1, case 3, so x is octaveWidth + 2 × whiteKeyWidth
				// − blackKeyOffset.
				switch (notePitches[i] % 12) {
				case 0:
					if (pressed[i]) {
						canvas.drawBitmap(whiteKeyPressedBitmap, notePitches[i]
								/ 12 * keyboard.octaveWidth, top, null);
					} else {
						canvas.drawBitmap(whiteKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth, top, null);
					}
					break;
				case 1:
					if (pressed[i]) {
						canvas.drawBitmap(blackKeyPressedBitmap,
								notePitches[i] / 12 * keyboard.octaveWidth
										+ keyboard.whiteKeyWidth
										- keyboard.blackKeyOffset, top, null);
					} else {
						canvas.drawBitmap(blackKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth + keyboard.whiteKeyWidth
								- keyboard.blackKeyOffset, top, null);
					}
					break;
				case 2:
					if (pressed[i]) {
						canvas.drawBitmap(whiteKeyPressedBitmap, notePitches[i]
								/ 12 * keyboard.octaveWidth
								+ keyboard.whiteKeyWidth, top, null);
					} else {
						canvas.drawBitmap(whiteKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth
								+ keyboard.whiteKeyWidth, top, null);
					}
					break;
				case 3:
					if (pressed[i]) {
						canvas.drawBitmap(blackKeyPressedBitmap,
								notePitches[i] / 12 * keyboard.octaveWidth
										+ keyboard.whiteKeyWidth * 2
										- keyboard.blackKeyOffset, top, null);
					} else {
						canvas.drawBitmap(blackKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth + keyboard.whiteKeyWidth
								* 2 - keyboard.blackKeyOffset, top, null);
					}
					break;
				case 4:
					if (pressed[i]) {
						canvas.drawBitmap(whiteKeyPressedBitmap, notePitches[i]
								/ 12 * keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 2, top, null);
					} else {
						canvas.drawBitmap(whiteKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 2, top, null);
					}
					break;
				case 5:
					if (pressed[i]) {
						canvas.drawBitmap(whiteKeyPressedBitmap, notePitches[i]
								/ 12 * keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 3, top, null);
					} else {
						canvas.drawBitmap(whiteKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 3, top, null);
					}
					break;
				case 6:
					if (pressed[i]) {
						canvas.drawBitmap(blackKeyPressedBitmap,
								notePitches[i] / 12 * keyboard.octaveWidth
										+ keyboard.whiteKeyWidth * 4
										- keyboard.blackKeyOffset, top, null);
					} else {
						canvas.drawBitmap(blackKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth + keyboard.whiteKeyWidth
								* 4 - keyboard.blackKeyOffset, top, null);
					}
					break;
				case 7:
					if (pressed[i]) {
						canvas.drawBitmap(whiteKeyPressedBitmap, notePitches[i]
								/ 12 * keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 4, top, null);
					} else {
						canvas.drawBitmap(whiteKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 4, top, null);
					}
					break;
				case 8:
					if (pressed[i]) {
						canvas.drawBitmap(blackKeyPressedBitmap,
								notePitches[i] / 12 * keyboard.octaveWidth
										+ keyboard.whiteKeyWidth * 5
										- keyboard.blackKeyOffset, top, null);
					} else {
						canvas.drawBitmap(blackKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth + keyboard.whiteKeyWidth
								* 5 - keyboard.blackKeyOffset, top, null);
					}
					break;
				case 9:
					if (pressed[i]) {
						canvas.drawBitmap(whiteKeyPressedBitmap, notePitches[i]
								/ 12 * keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 5, top, null);
					} else {
						canvas.drawBitmap(whiteKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 5, top, null);
					}
					break;
				case 10:
					if (pressed[i]) {
						canvas.drawBitmap(blackKeyPressedBitmap,
								notePitches[i] / 12 * keyboard.octaveWidth
										+ keyboard.whiteKeyWidth * 6
										- keyboard.blackKeyOffset, top, null);
					} else {
						canvas.drawBitmap(blackKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth + keyboard.whiteKeyWidth
								* 6 - keyboard.blackKeyOffset, top, null);
					}
					break;
				case 11:
					if (pressed[i]) {
						canvas.drawBitmap(whiteKeyPressedBitmap, notePitches[i]
								/ 12 * keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 6, top, null);
					} else {
						canvas.drawBitmap(whiteKeyBitmap, notePitches[i] / 12
								* keyboard.octaveWidth
								+ keyboard.whiteKeyWidth * 6, top, null);
					}
					break;
				}
			} else {
				break;
			}
		}
		canvas.restore();
	}

	/**
	 * Play.
	 */
	final void play() {
		// Does nothing while already playing or when the song has no notes.
		if (!playing && noteCount != 0) {
			// On a fresh start the wait target is the first note.
			if (nextNote == 0) {
				waitIndex = 0;
				waitPitch = notePitches[0];
			}
			playing = true;
			// Shifting startTime back by pausedElapsed resumes where pause left off. After a
			// reset, the value of -2500 gives the lead-in.
			startTime = (int) (System.currentTimeMillis() - pausedElapsed);
			// A resume after pause reuses the running thread, because pause leaves finished false.
			if (finished) {
				finished = false;
				new Thread(new PlaybackThread(this)).start();
			}
			playButton.setImageResource(R.drawable.pause);
		}
	}

	/**
	 * Computes the layout and creates the note bitmaps.
	 */
	final void createBitmaps() {
		// With viewHeight 900 the strip is 300 tall and the hit line is at 250.
		height = (keyboard.viewHeight) / 3;
		hitLineY = height * 5 / 6;
		barHeight = 5;

		// One canvas is pointed at each new bitmap in turn to fill it with a solid color.
		Canvas canvas = new Canvas();

		// Note bars are barHeight pixels tall. Cyan and blue mark unpressed black and white
		// keys, and green marks pressed ones.
		blackKeyBitmap = Bitmap.createBitmap((int) keyboard.blackKeyWidth, barHeight,
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(blackKeyBitmap);
		canvas.drawColor(Color.CYAN);

		blackKeyPressedBitmap = Bitmap.createBitmap((int) keyboard.blackKeyWidth,
				barHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(blackKeyPressedBitmap);
		canvas.drawColor(Color.GREEN);

		whiteKeyBitmap = Bitmap.createBitmap((int) keyboard.whiteKeyWidth, barHeight,
				Bitmap.Config.ARGB_8888);
		canvas.setBitmap(whiteKeyBitmap);
		canvas.drawColor(Color.BLUE);

		whiteKeyPressedBitmap = Bitmap.createBitmap((int) keyboard.whiteKeyWidth,
				barHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(whiteKeyPressedBitmap);
		canvas.drawColor(Color.GREEN);
	}
}
