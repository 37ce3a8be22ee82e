/*
 * Draws a piano keyboard of 36 white keys carrying notes 0 to 61, as one row or as two half-height
 * rows where the upper row shows the keys past the first screenful, and turns touch coordinates
 * into notes played through a SoundPool. layoutKeys must run first: it sizes every key from the
 * available space and builds the black-key and sharps bitmaps that onDraw and drawSharps use.
 * loadPreferences reads settings, resizes the keys once laid out, pushes scroll and overview sizes
 * into the container and starts a tone load when needed. pressNote, switchNote and stopNote share
 * activeNote and streamId with onDraw, the recorder and the practice renderer.
 */
package com.cyverex.pianofull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

final class PianoView2 extends View {

	/**
	 * Preference key names, read from string resources in initialize; static, so every instance
	 * shares them and they are null until the first instance is built.
	 */
	private static String fixNoteKey;
	private static String displayLettersKey;
	private static String whiteKeyCountKey;
	/**
	 * Number of white keys visible across the view width; static and shared by all instances.
	 * initialize sets 10 and loadPreferences replaces it with the stored count, capped at 17 in
	 * dual-row mode.
	 */
	static int whiteKeyCount = 12;
	private static String volumeAdjustKey;
	private static String transposeKey;

	boolean fixNote;
	boolean dualRow;
	float whiteKeyWidth;
	int viewWidth;
	/**
	 * Stream returned by the last play call, which stopNote and switchNote stop; -1 before any
	 * note plays.
	 */
	private int streamId = -1;
	int measuredWidth;
	private Paint sharpBarPaint;

	/**
	 * Play rate passed to every SoundPool play call, derived from the stored transpose setting in
	 * loadPreferences.
	 */
	float playbackRate;
	int viewHeight;
	private float whiteKeyHeight;
	private float blackKeyHeight;
	private float noteSpacing;
	private float sharpBarHalfWidth;
	private float sharpBarHeight;

	float blackKeyWidth;
	float blackKeyOffset;
	private float blackKeyHalfWidth;

	private Paint linePaint;
	private Bitmap blackKeyBitmap;

	Context context;
	int tone;
	private Bitmap sharpsBitmap;
	/**
	 * Null after releaseSound; pressNote, switchNote and stopNote all check it before use.
	 */
	SoundPool soundPool;
	private NinePatchDrawable blackKeyDrawable;
	float octaveWidth;
	private boolean recording;
	boolean volumeScaling;
	/**
	 * Note last played, as 12 * octave + semitone in 0..61, or -1 before any; onDraw highlights it
	 * and stopNote does not clear it.
	 */
	int activeNote = -1;
	NoteRecorder recorder;
	PracticeRenderer practice;
	private boolean displayLetters;
	private TextPaint letterPaint;
	private String[] noteLetters;
	
	/**
	 * Set by loadToneSet when a load starts and returned by isToneLoading; while true, loadToneSet
	 * ignores new requests.
	 */
	boolean toneDialogShown;
	/**
	 * Gates practice drawing in onDraw and makes startRecording refuse.
	 */
	private boolean inPracticeMode;
	private GradientDrawable whiteKeyPressedDrawable;
	private GradientDrawable blackKeyPressedDrawable;
	private float blackKeyPressedWidth;
	private float blackKeyInset;

	/**
	 * Horizontal shift of the upper row in dual-row mode, equal to the visible width in whole
	 * keys; getNoteAt adds it to upper-half touches and onDraw translates by its negative.
	 */
	int scrollOffset;

	AlertDialog toneDialog;

	/**
	 * Container whose scroll and overview fields loadPreferences updates; it reads this view's
	 * sizes back through its keyboard field.
	 */
	KeyboardContainerOld container;

	/**
	 * Height of the sharps strip above the keys; key drawing and hit tests are offset by it.
	 */
	private float keyboardTop;

	/**
	 * True at construction so the first loadPreferences loads a tone set even though fixNote has
	 * not changed.
	 */
	boolean needsToneReloadFlag = true;

	/**
	 * Sound ids indexed by note number, 62 slots for notes 0..61; -1 marks a note with no loaded
	 * sample.
	 */
	int[] soundIds;
	
	/**
	 * Fixed list of 49 tone indices, all below 128, the bound loadToneSet accepts;
	 * sampledToneCount holds its length.
	 */
	int[] sampledTones = new int[] 
	  {  0,  1,  2,  3,  4, 
	     8,  9, 10, 11,
	    12, 13, 14,
	    16, 17, 18, 19, 20, 21, 22,
	    24, 26,
	    30, 32, 33,
	    36, 38, 40, 41, 42, 43,
	    47, 48, 50, 52, 54, 56, 57, 58,
	    62, 65, 68,
	    71, 72, 73, 74,
	    78, 79, 
	   112, 114 };
	
	int sampledToneCount = sampledTones.length;

	/**
	 * Only prepares resources: geometry stays zero until layoutKeys, and samples load only when
	 * loadPreferences calls loadToneSet.
	 */
	public PianoView2(Context context, KeyboardContainerOld container) {
		super(context);
		initialize(context, container);
	}
	
	//
	// find the note number at a coordinate x,y (relative to the keyboard)
	//
	
	private int getNoteAt(int x, int y) {
		// Note numbers put C at 0, so an octave's white keys are semitones 0, 2, 4, 5, 7, 9, 11;
		// each branch below first picks a white-key column and, in the black-key zone, tests the
		// black keys overlapping its edges.
		int n;
		if (dualRow) {
			// A touch at or above the middle of the keyboard area belongs to the upper row, which
			// onDraw shifts left by scrollOffset, so the offset is added back to x.
			if (y <= (keyboardTop + (viewHeight - keyboardTop)/ 2f)) 
				x = scrollOffset + x;
			// With whiteKeyWidth 80, octaveWidth is 560, and x = 1300 gives oct 24 (octave 2) and
			// xo 180, inside the third white column, so the white zone returns note 28.
			int oct = (int)(x / octaveWidth) * 12;
			int xo = (int)(x % octaveWidth);
			// Each row is half the keyboard area and its black keys are drawn at half of
			// whiteKeyHeight, so blackKeyThreshold is where black keys end inside either row.
			float blackKeyThreshold = whiteKeyHeight / 2f, rowHeight = (viewHeight - keyboardTop) / 2f;
			// Lower part of the upper row, or lower part of the lower row: only white keys can be
			// hit there.
			if ((y >= keyboardTop + blackKeyThreshold && y <= keyboardTop + rowHeight) || y >= blackKeyThreshold + (rowHeight + keyboardTop)) {
				if (xo < whiteKeyWidth) n = oct;
				else if (xo < whiteKeyWidth * 2) n = oct + 2;
				else if (xo < whiteKeyWidth * 3) n = oct + 4;
				else if (xo < whiteKeyWidth * 4) n = oct + 5;
				else if (xo < whiteKeyWidth * 5) n = oct + 7;
				else if (xo < whiteKeyWidth * 6) n = oct + 9;
				else if (xo < whiteKeyWidth * 7) n = oct + 11;
				else n = -1;
			} else {
				// A black key is hit from boundary - blackKeyOffset to boundary +
				// blackKeyPressedWidth, widened by blackKeyInset each side. With whiteKeyWidth 80,
				// the first column gives note 1 from xo 40; the second gives 1 up to 110, 3 from
				// 120, and white note 2 only for 111 to 119.
				if (xo < whiteKeyWidth) {
					if (xo >= (whiteKeyWidth - blackKeyOffset) - blackKeyInset) n = oct + 1;
					else n = oct;
				} else if (xo < whiteKeyWidth * 2) {
					if (xo <= whiteKeyWidth * 1 + blackKeyPressedWidth + blackKeyInset) n = oct + 1;
					else if (xo >= whiteKeyWidth * 2 - blackKeyOffset - blackKeyInset) n = oct + 3;
					else n = oct + 2;
				} else if (xo < whiteKeyWidth * 3) {
					if (xo <= whiteKeyWidth * 2 + blackKeyPressedWidth + blackKeyInset) n = oct + 3;
					else n = oct + 4;
				} else if (xo < whiteKeyWidth * 4) {
					if (xo >= whiteKeyWidth * 4 - blackKeyOffset - blackKeyInset) n = oct + 6;
					else n = oct + 5;
				} else if (xo < whiteKeyWidth * 5) {
					if (xo <= whiteKeyWidth * 4 + blackKeyPressedWidth + blackKeyInset) n = oct + 6;
					else if (xo >= whiteKeyWidth * 5 - blackKeyOffset - blackKeyInset) n = oct + 8;
					else n = oct + 7;
				} else if (xo < whiteKeyWidth * 6) {
					if (xo <= whiteKeyWidth * 5 + blackKeyPressedWidth + blackKeyInset) n = oct + 8;
					else if (xo >= whiteKeyWidth * 6 - blackKeyOffset - blackKeyInset) n = oct + 10;
					else n = oct + 9;
				} else if (xo < whiteKeyWidth * 7) {
					if (xo <= whiteKeyWidth * 6 + blackKeyPressedWidth + blackKeyInset) n = oct + 10;
					else n = oct + 11;
				} else n = -1;
			}
		} else {
			int oct = (int)(x / octaveWidth) * 12;
			int xo = (int)(x % octaveWidth);
			// In single-row mode black keys fill the top half of viewHeight below keyboardTop, so
			// touches lower than that can only hit white keys.
			if (y >= whiteKeyHeight + keyboardTop) {
				if (xo < whiteKeyWidth) n = oct;
				else if (xo < whiteKeyWidth * 2) n = oct + 2;
				else if (xo < whiteKeyWidth * 3) n = oct + 4;
				else if (xo < whiteKeyWidth * 4) n = oct + 5;
				else if (xo < whiteKeyWidth * 5) n = oct + 7;
				else if (xo < whiteKeyWidth * 6) n = oct + 9;
				else if (xo < whiteKeyWidth * 7) n = oct + 11;
				else n = -1;
			} else {
				if (xo < whiteKeyWidth) {
					if (xo >= whiteKeyWidth - blackKeyOffset - blackKeyInset) n = oct + 1;
					else n = oct;
				} else if (xo < whiteKeyWidth * 2) {
					if (xo <= whiteKeyWidth * 1 + blackKeyPressedWidth + blackKeyInset) n = oct + 1;
					else if (xo >= whiteKeyWidth * 2 - blackKeyOffset - blackKeyInset) n = oct + 3;
					else n = oct + 2;
				} else if (xo < whiteKeyWidth * 3) {
					if (xo <= whiteKeyWidth * 2 + blackKeyPressedWidth + blackKeyInset) n = oct + 3;
					else n = oct + 4;
				} else if (xo < whiteKeyWidth * 4) {
					if (xo >= whiteKeyWidth * 4 - blackKeyOffset - blackKeyInset) n = oct + 6;
					else n = oct + 5;
				} else if (xo < whiteKeyWidth * 5) {
					if (xo <= whiteKeyWidth * 4 + blackKeyPressedWidth + blackKeyInset) n = oct + 6;
					else if (xo >= whiteKeyWidth * 5 - blackKeyOffset - blackKeyInset) n = oct + 8;
					else n = oct + 7;
				} else if (xo < whiteKeyWidth * 6) {
					if (xo <= whiteKeyWidth * 5 + blackKeyPressedWidth + blackKeyInset) n = oct + 8;
					else if (xo >= whiteKeyWidth * 6 - blackKeyOffset - blackKeyInset) n = oct + 10;
					else n = oct + 9;
				} else if (xo < whiteKeyWidth * 7) {
					if (xo <= whiteKeyWidth * 6 + blackKeyPressedWidth + blackKeyInset) n = oct + 10;
					else n = oct + 11;
				} else n = -1;
			}
		}
		// Past the last key the result can be 62 or more (the second white column of octave 5
		// gives 62); pressNote and switchNote clamp it to 61, and -1 means no key.
		return n;
	}
	
	private void initialize(Context context, KeyboardContainerOld container)
	{
		// Fills the static preference key names that loadPreferences reads.
		Resources res = getResources();
		
	    fixNoteKey = 
	        res.getString(R.string.set_key_fix_note_value);
		
	    displayLettersKey = 
	        res.getString(R.string.set_key_display_note_letters);
	    
	    transposeKey = res.getString(R.string.set_key_transpose);
	    whiteKeyCountKey = res.getString(R.string.set_key_white_key_num);
	    
	    volumeAdjustKey = res.getString(R.string.set_key_volume_adjustment);

	    // 设置动态显示白色键数量
	    whiteKeyCount = 10;
	    
		this.container = container;
		this.context = context;
		// All slots start at -1 until a SoundLoader fills them; loadToneSet checks soundIds[0] to
		// tell whether anything is loaded.
		soundIds = new int[62];
		
		for (int i = 0 ; i < 62 ; i++) 
			soundIds[i] = -1;
		// At most 4 streams play at once; starting another makes SoundPool stop one of the
		// lower-priority or older streams.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		// -1 differs from every valid index, so the first loadToneSet always loads.
		tone = -1;

		// The nine-patch is rendered once into blackKeyBitmap by layoutKeys and loadPreferences
		// instead of being drawn per key.
		blackKeyDrawable = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.blackkey);
		sharpBarPaint = new Paint();
		sharpBarPaint.setARGB(255, 32, 32, 32);
		linePaint = new Paint();
		linePaint.setARGB(255, 0, 0, 0);
		
		whiteKeyPressedDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.white_key_pressed);
		blackKeyPressedDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.black_key_pressed);
		
		noteLetters = context.getResources().getStringArray(R.array.note_letters);
		letterPaint = new TextPaint();
		letterPaint.setColor(Color.DKGRAY);
		letterPaint.setDither(true);
		letterPaint.setAntiAlias(true);
		letterPaint.setTextAlign(Align.CENTER);
	}
	
	//
	// draw a single octave 
	// 
	
	private void drawOctave(Canvas canvas, int oct) {
		// This branch also runs for activeNote -1, since -1 / 12 is 0 in Java; pk is then -1 and
		// matches no key, and octave 0 gets 8 lines of keyboard height instead of 9 full-height
		// ones.
		if (activeNote / 12 == oct) {
			int pk = activeNote % 12;
			if (pk == 0) {
				// The pressed white highlight is drawn first, so the key lines and black keys land
				// on top of it.
				whiteKeyPressedDrawable.setBounds(0, 0, (int)whiteKeyWidth, (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			} else if (pk == 2) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 1.0f), 0, (int)(whiteKeyWidth * 2.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			} else if (pk == 4) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 2.0f), 0, (int)(whiteKeyWidth * 3.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			} else if (pk == 5) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 3.0f), 0, (int)(whiteKeyWidth * 4.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			} else if (pk == 7) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 4.0f), 0, (int)(whiteKeyWidth * 5.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			} else if (pk == 9) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 5.0f), 0, (int)(whiteKeyWidth * 6.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			} else if (pk == 11) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 6.0f), 0, (int)(whiteKeyWidth * 7.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			}

			// Boundaries 0 to 7 outline this octave's seven white keys.
			for (int i = 0 ; i < 7+1 ; i++) {
				canvas.drawLine(whiteKeyWidth * i, 0, whiteKeyWidth * i, viewHeight - keyboardTop, linePaint);
			}
			
			// The black keys are placed at white-key boundaries 1, 2, 4, 5 and 6.
			canvas.drawBitmap(blackKeyBitmap, 1 * whiteKeyWidth - blackKeyOffset, 0, null);					
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 2 - blackKeyOffset, 0, null);				
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 4 - blackKeyOffset, 0, null);				
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 5 - blackKeyOffset, 0, null);				
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 6 - blackKeyOffset, 0, null);		

			// The pressed black key is drawn over the black key bitmap.
			if (pk == 1) {
				// Semitones 1, 3, 6, 8, 10 map to boundaries 1, 2, 4, 5, 6, the same order as the
				// bitmaps above.
				blackKeyPressedDrawable.setBounds((int)(1 * whiteKeyWidth - blackKeyOffset), 0, (int)(1 * whiteKeyWidth + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			} else if (pk == 3) {
				blackKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 2 - blackKeyOffset), 0,  (int)(whiteKeyWidth * 2 + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			} else if (pk == 6) {
				blackKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 4 - blackKeyOffset), 0, (int)(whiteKeyWidth * 4 + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			} else if (pk == 8) {
				blackKeyPressedDrawable.setBounds((int)(5 * whiteKeyWidth - blackKeyOffset), 0, (int)(5 * whiteKeyWidth + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			} else if (pk == 10) {
				blackKeyPressedDrawable.setBounds((int)(6 * whiteKeyWidth - blackKeyOffset), 0, (int)(6 * whiteKeyWidth + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			}			
			
		} else {
			// Nine full-height lines reach boundary 8, which for octave 4 also outlines white key
			// 35 (note 60) to its right.
			for (int i = 0 ; i < 9 ; i++) {
				canvas.drawLine(whiteKeyWidth * i, 0, whiteKeyWidth * i, viewHeight, linePaint);
			}
			canvas.drawBitmap(blackKeyBitmap, 1 * whiteKeyWidth - blackKeyOffset, 0, null);					
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 2 - blackKeyOffset, 0, null);				
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 4 - blackKeyOffset, 0, null);				
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 5 - blackKeyOffset, 0, null);				
			canvas.drawBitmap(blackKeyBitmap, whiteKeyWidth * 6 - blackKeyOffset, 0, null);		
		}
	}

	//
	// Reload preferences
	//
	
	public final void loadPreferences()
	{
		// After releaseSound the pool is rebuilt here and every note is marked unloaded.
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			for (int i = 0 ; i < 62 ; i++) soundIds[i] = -1;
		}
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Transpose is stored in semitones and converted to the play-rate ratio used by pressNote
		// and switchNote.
		playbackRate = TransposePreference.semitonesToRatio(preferences.getInt(transposeKey, 0));
		dualRow = preferences.getBoolean(Main.dualRowKey, false);
		displayLetters = preferences.getBoolean(displayLettersKey, false);
		
		int numWhiteKeys = preferences.getInt(whiteKeyCountKey, 12);
		
		// Capped at 17 per row, so two rows show at most 34 of the 36 white keys.
		if (dualRow && numWhiteKeys > 17) numWhiteKeys = 17;
		
		// viewHeight is 0 until layoutKeys runs; afterwards key sizes are rebuilt here for the new
		// count, reusing blackKeyHeight from layoutKeys, while before layout only the count is
		// stored.
		if (viewHeight > 0) {
			whiteKeyCount = numWhiteKeys;

			// Same sizing rules as layoutKeys, including its integer division.
			whiteKeyWidth = viewWidth / whiteKeyCount;			
			octaveWidth = whiteKeyWidth * 7;
			blackKeyWidth = whiteKeyWidth / 1.6f;
			blackKeyHalfWidth = blackKeyWidth / 2;
			blackKeyOffset = blackKeyWidth * 0.6f;
			blackKeyPressedWidth = blackKeyWidth * 0.4f;
			blackKeyInset = blackKeyWidth * 0.2f;
			measuredWidth = (int)(whiteKeyWidth * 36);
			scrollOffset = (int)(whiteKeyWidth * whiteKeyCount);
				
			blackKeyBitmap = Bitmap.createBitmap((int)blackKeyWidth, (int)blackKeyHeight, Config.ARGB_8888);		
			Canvas blackKeyCanvas = new Canvas(blackKeyBitmap);
			blackKeyDrawable.setBounds(0, 0, (int)blackKeyWidth, (int)blackKeyHeight);
			blackKeyDrawable.draw(blackKeyCanvas);
			
			letterPaint.setTextSize(whiteKeyWidth / 3f);

			setMeasuredDimension(measuredWidth, viewHeight);

			KeyboardContainerOld keyboardView = container;
			keyboardView.keyWidth = (int) keyboardView.keyboard.whiteKeyWidth;
			// With whiteKeyWidth 80 the container scrolls in steps of 80 / 6 + 1 = 14 and gets
			// scrollSpeed 7.
			keyboardView.scrollStep = (int) (keyboardView.keyboard.whiteKeyWidth / 6) + 1;
			keyboardView.scrollSpeed = keyboardView.scrollStep / 2;
			// overviewScale maps the full keyboard width onto the bar. viewportWidth is the
			// visible whiteKeyCount keys at that scale plus 2, and in dual-row mode it also
			// covers the scrollOffset span.
			keyboardView.overviewScale = (float) keyboardView.overviewWidth / keyboardView.keyboard.measuredWidth ;
			// With overviewWidth 360 and 12 keys out of 36, this is 360 * 12 / 36 + 2 = 122;
			// dual-row adds 360 * scrollOffset / measuredWidth - 1, which is 119 more, for 241.
			keyboardView.viewportWidth = (int)(keyboardView.overviewWidth * whiteKeyCount * keyboardView.keyboard.whiteKeyWidth / keyboardView.keyboard.measuredWidth) + 2;
			if (keyboardView.dualRow) {
				keyboardView.viewportWidth += (int)(keyboardView.overviewWidth * keyboardView.keyboard.scrollOffset / keyboardView.keyboard.measuredWidth) - 1;
			}
			// Practice bitmaps are recreated after the key sizes change.
			if (practice != null) practice.createBitmaps();
		} else {
			whiteKeyCount = numWhiteKeys;
		}
			
		// A tone set loads when fixNote changes or on the first call, with force, so even an
		// unchanged stored index reloads.
		boolean fix = preferences.getBoolean(fixNoteKey, true);
		if (fixNote != fix || needsToneReloadFlag) {
			fixNote = fix;
			needsToneReloadFlag = false;
			this.loadToneSet(preferences.getInt("PREF_KEY_TONE", 0), true);
		}
		
		volumeScaling = preferences.getBoolean(volumeAdjustKey, false);
	}
	
	//
	// Play a note
	//
	
	final void pressNote(int x, int y) {
		// Nothing plays after releaseSound until loadPreferences rebuilds the pool.
		if (soundPool != null) {
			int n = getNoteAt(x, y);
			// Touches past the last key are clamped to note 61, the highest slot in soundIds.
			if (n >= 62) n = 61;
			if (n >= 0) {
				if (recording) recorder.addKey(n);

				// With volume scaling on, n = 31 gives 0.9 * 31 / 62 + 0.1 = 0.55.
				float v = 1f;
				if (volumeScaling) {
					// 修正最低音音量：保证为1，最高音音量约0.1
					v = 0.9f * (62 - n) / 62 + 0.1f;
				}
				// Both channels get the same volume; priority 1, no loop, and playbackRate applies
				// the transpose.
				streamId = soundPool.play(soundIds[n], v, v, 1, 0, playbackRate);
				activeNote = n;
				// A hit on the awaited practice pitch marks that step pressed and moves waitPitch
				// to the next note, or to -1 after the last, which no note can match. If
				// practice.waiting is set it is cleared and play() is called.
				if (practice != null && practice.waitPitch == n) {
					int i = practice.waitIndex;
					practice.pressed[i] = true;
					if (practice.waitIndex < practice.noteCount - 1) {
						practice.waitIndex = i + 1;
						practice.waitPitch = practice.notePitches[i + 1];
					} else {
						practice.waitIndex = -1;
						practice.waitPitch = -1;
					}
					if (practice.waiting) {
						practice.waiting = false;
						practice.play();
					}
				}
			}
		}
	}
	
	//
	// Setup onscreen layout to fill an available space
	//
	
	public final void layoutKeys(int width, int height, int top, int unit) {
		// unit is the width of the sharps strip and top its height; the keys fill the area below
		// top.
		viewWidth = width;
		keyboardTop = top;
		viewHeight = height;
		// Integer division: viewWidth 1000 with 12 keys gives 83, not 83.33, leaving 4 pixels past
		// the last visible key.
		whiteKeyWidth = viewWidth / whiteKeyCount;	
		octaveWidth = whiteKeyWidth * 7;
		// Black-key sizes are fractions of the white key. At whiteKeyWidth 80, blackKeyWidth is
		// 50, blackKeyOffset 30, blackKeyPressedWidth 20 and blackKeyInset 10. Offset plus pressed
		// width equals blackKeyWidth, so a pressed black key covers the black key bitmap exactly.
		blackKeyWidth = whiteKeyWidth / 1.6f;
		blackKeyHalfWidth = blackKeyWidth / 2;
		blackKeyOffset = blackKeyWidth * 0.6f;
		blackKeyPressedWidth = blackKeyWidth * 0.4f;
		blackKeyInset = blackKeyWidth * 0.2f;
		// Black keys and the black-key touch zone both take the top half of viewHeight.
		blackKeyHeight = viewHeight / 2f;
		whiteKeyHeight = viewHeight / 2f;
		// The full keyboard is 36 white keys wide, e.g. 80 * 36 = 2880, wider than the view
		// whenever whiteKeyCount is below 36.
		measuredWidth = (int)(whiteKeyWidth * 36);
		// The strip maps 36 keys onto unit pixels: unit 720 gives noteSpacing 20 and bars about 11
		// pixels wide and top / 1.8 tall.
		noteSpacing = (float)unit / 36;
		sharpBarHalfWidth = noteSpacing / 1.8f / 2;
		sharpBarHeight = top / 1.8f;
		
		// At 12 keys of 80 this is 960, so the upper dual row starts at white key 12.
		scrollOffset = (int)(whiteKeyWidth * whiteKeyCount);
		
		blackKeyBitmap = Bitmap.createBitmap((int)blackKeyWidth, (int)blackKeyHeight, Config.ARGB_8888);		
		Canvas blackKeyCanvas = new Canvas(blackKeyBitmap);
		blackKeyDrawable.setBounds(0, 0, (int)blackKeyWidth, (int)blackKeyHeight);
		// Each call builds a new bitmap sized to the current black key.
		blackKeyDrawable.draw(blackKeyCanvas);	

		sharpsBitmap = Bitmap.createBitmap(unit, top, Config.ARGB_8888);
		Canvas ic = new Canvas(sharpsBitmap);
		
		// 37 lines mark the strip's key boundaries 0 through 36.
		for (int i = 0 ; i < 37 ; i++) {
			ic.drawLine(noteSpacing * i, 0, noteSpacing * i, keyboardTop, linePaint);
		}
		// Bars sit on boundaries 1, 2, 4, 5, 6 of each 7-key octave plus boundary 36 for note 61,
		// the same places blackKeyBitmap is drawn on the keyboard.
		ic.drawRect(noteSpacing - sharpBarHalfWidth, 0, noteSpacing + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 2 - sharpBarHalfWidth, 0, noteSpacing * 2 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 4 - sharpBarHalfWidth, 0, noteSpacing * 4 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 5 - sharpBarHalfWidth, 0, noteSpacing * 5 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 6 - sharpBarHalfWidth, 0, noteSpacing * 6 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 8 - sharpBarHalfWidth, 0, noteSpacing * 8 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 9 - sharpBarHalfWidth, 0, noteSpacing * 9 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 11 - sharpBarHalfWidth, 0, noteSpacing * 11 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 12 - sharpBarHalfWidth, 0, noteSpacing * 12 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 13 - sharpBarHalfWidth, 0, noteSpacing * 13 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 15 - sharpBarHalfWidth, 0, noteSpacing * 15 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 16 - sharpBarHalfWidth, 0, noteSpacing * 16 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 18 - sharpBarHalfWidth, 0, noteSpacing * 18 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 19 - sharpBarHalfWidth, 0, noteSpacing * 19 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 20 - sharpBarHalfWidth, 0, noteSpacing * 20 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 22 - sharpBarHalfWidth, 0, noteSpacing * 22 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 23 - sharpBarHalfWidth, 0, noteSpacing * 23 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 25 - sharpBarHalfWidth, 0, noteSpacing * 25 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 26 - sharpBarHalfWidth, 0, noteSpacing * 26 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 27 - sharpBarHalfWidth, 0, noteSpacing * 27 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 29 - sharpBarHalfWidth, 0, noteSpacing * 29 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 30 - sharpBarHalfWidth, 0, noteSpacing * 30 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 32 - sharpBarHalfWidth, 0, noteSpacing * 32 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 33 - sharpBarHalfWidth, 0, noteSpacing * 33 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 34 - sharpBarHalfWidth, 0, noteSpacing * 34 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		ic.drawRect(noteSpacing * 36 - sharpBarHalfWidth, 0, noteSpacing * 36 + sharpBarHalfWidth, sharpBarHeight, sharpBarPaint);
		
		Paint paint = new Paint();
		paint.setARGB(255, 32, 32, 128);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// A dot marks the middle of strip key 14, the first key of octave 2 (note 24), at 80% of
		// the strip height.
		ic.drawCircle(noteSpacing * 14 + noteSpacing / 2, top * 0.80f, noteSpacing / 3.5f, paint);
		
		letterPaint.setTextSize(whiteKeyWidth / 3f);
		
		// Reports the whole 36-key width with the given height, the same pair onMeasure reports.
		setMeasuredDimension(measuredWidth, height);
	}

	//
	// Reload tone set
	//
	
	public final void loadToneSet(int toneIndex, boolean force) {
		// Once set, toneDialogShown blocks further requests until it is cleared; indices of 128
		// and above are ignored.
		if (!toneDialogShown && toneIndex < 128) {
			// The set reloads when the tone changes, when nothing is loaded yet, or when forced.
			if (tone != toneIndex || soundIds[0] == -1 || force) {
				// tone changes before the samples arrive, so getTone and savePreferences see the
				// requested set during loading.
				toneDialogShown = true;
				tone = toneIndex;
				if (toneDialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.set_tone);
					// Not cancelable, so the dialog cannot be dismissed while the loader thread
					// runs.
					builder.setCancelable(false);
					toneDialog = builder.create();
				}
				toneDialog.show();
				// SoundLoader receives this view and the index and runs off the UI thread.
				new Thread(new SoundLoader(this, toneIndex)).start();
			}
		}
	}

	/**
	 * Requires sharpsBitmap from layoutKeys; it is drawn at the canvas origin.
	 */
	final void drawSharps(Canvas canvas) {
		canvas.drawBitmap(sharpsBitmap, 0, 0, null);
	}

	public final void releaseSound() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			// Resetting the ids makes a later loadToneSet see soundIds[0] == -1 and load again.
			for (int i = 0 ; i < 62 ; i++)	soundIds[i] = -1;
		}
	}

	//
	// Slide to another note
	//
	
	final void switchNote(int x, int y) {
		if (soundPool != null) {
			int n = getNoteAt(x, y);
			if (n >= 62) n = 61;
			if (n >= 0) {
				// Sliding within one key does nothing; a new key stops the old stream first unless
				// fixNote is set, then plays just as pressNote does.
				if (n != activeNote) {
					if (!fixNote && activeNote >= 0) {
						soundPool.stop(streamId);
					}
					if (recording) recorder.addKey(n);
					float v = 1f;
					if (volumeScaling) {
						// 修正最低音音量：保证为1，最高音音量约0.1
						v = 0.9f * (62 - n) / 62 + 0.1f;						
					}
					streamId = soundPool.play(soundIds[n], v, v, 1, 0, playbackRate);
					activeNote = n;
					if (practice != null && practice.waitPitch == n) {
						int i = practice.waitIndex;
						practice.pressed[i] = true;
						if (practice.waitIndex < practice.noteCount - 1) {
							practice.waitIndex = i + 1;
							practice.waitPitch = practice.notePitches[i + 1];
						} else {
							practice.waitIndex = -1;
							practice.waitPitch = -1;
						}
						if (practice.waiting) {
							practice.waiting = false;
							practice.play();
						}
					}
				}
			}
		}
	}

	public final void savePreferences() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// PREF_KEY_TONE is the key loadPreferences reads the tone from.
		editor.putInt("PREF_KEY_TONE", tone);
		if (practice != null) {
			editor.putBoolean("PREF_KEY_PRACTICE_SOUND", practice.practiceSound);
			editor.putBoolean("PREF_KEY_PREF_WAIT", practice.waitMode);
			editor.putFloat("REF_KEY_PRACTIVE_PLAY_SPEED", practice.playSpeed);
		}
		editor.commit();
	}

	final void stopNote() {
		// With fixNote on, notes are never stopped here and ring out; activeNote keeps its value
		// either way.
		if (!fixNote && activeNote >= 0 && soundPool != null) {
			soundPool.stop(streamId);
		}
	}

	public final int getTone() {
		return tone;
	}

	public final boolean startRecording() {
		boolean success;
		
		// Refused in practice mode with a toast; otherwise the recorder is created once and
		// started only if idle, and the call reports true even when already recording.
		if (!inPracticeMode) {
			if (recorder == null) recorder = new NoteRecorder();
			if (recording == false) {
				recorder.startRecording();
				recording = true;
			}
			success = true;
		} else {
			Toast.makeText(context, "Please Quit Practice Mode", Toast.LENGTH_LONG).show();
			success = false;
		}	
		return success;
	}

	public final void stopRecording() {
		if (recording) {
			recording = false;
			recorder.stopRecording();
		}
	}
   
	public final boolean isToneLoading() {
		return toneDialogShown;
	}

	//
	// Create practice mode resources 
	//
	
	public final void startPractice() {
		// The renderer is built only the first time, and only then is a redraw requested; later
		// calls just set the mode and reuse it.
		inPracticeMode = true;
		if (practice == null) {
			practice = new PracticeRenderer(this);
			if (recorder == null) recorder = new NoteRecorder();
			practice.createBitmaps();
			invalidate();
		}
	}

	public final void stopPractice() {
		inPracticeMode = false;
		if (practice != null) {
			// The renderer is kept and only flagged finished, so a later startPractice reuses it.
			practice.finished = true;
		}
	}

	/**
	 * Builds the renderer and recorder without entering practice mode, so onDraw still skips
	 * practice drawing.
	 */
	public final void ensurePractice() {
		if (practice == null) {
			practice = new PracticeRenderer(this);
			if (recorder == null) recorder = new NoteRecorder();
			practice.createBitmaps();
		}
	}
	
	@Override
	protected final void onDraw(Canvas canvas) { 
		if (dualRow) {
			// upper row, scrolled to the right by scrollOffset
			canvas.save();
			// The upper row is shifted left by scrollOffset and halved in height, while drawOctave
			// keeps drawing full-height keys inside this scale.
			canvas.translate(-scrollOffset, keyboardTop);
			canvas.scale(1f, 0.5f);
			drawOctave(canvas, 0);
			// Each octave draws at the origin and the canvas then moves one octaveWidth, so
			// drawOctave always works in octave-local coordinates.
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 1);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 2);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 3);
			canvas.translate(octaveWidth, 0);
			
			// Note 60 is white key 7 from octave 4's origin, key 35 overall; it is drawn before
			// octave 4 so that octave's lines cross over it.
			if (activeNote == 60) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 7.0f), 0, (int)(whiteKeyWidth * 8.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			}
			drawOctave(canvas, 4);
			
			canvas.drawLine(whiteKeyWidth * 7, 0, whiteKeyWidth * 7, viewHeight - keyboardTop, linePaint);
			// The black key on boundary 8, the right edge of white key 35, is note 61.
			canvas.drawBitmap(blackKeyBitmap, (int)(whiteKeyWidth * 8 - blackKeyOffset), 0, null);						

			if (activeNote == 61) {
				blackKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 8 - blackKeyOffset), 0, (int)(whiteKeyWidth * 8 + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			}
			
			canvas.restore();
			
			if (displayLetters) {
				canvas.save();
				// Upper-row letters sit at 45% of the keyboard area, inside the upper half;
				// noteLetters repeats every 7 keys.
				canvas.translate(-scrollOffset, keyboardTop + (viewHeight - keyboardTop) * 0.45f);
				for (int i = 0 ; i < 36 ; i++) {
					canvas.drawText(noteLetters[i % 7], i * whiteKeyWidth + whiteKeyWidth / 2f, 0, letterPaint);
				}
				canvas.restore();
			}
			
			if (inPracticeMode) {
				canvas.save();
				canvas.translate(-scrollOffset, keyboardTop);
				canvas.scale(1, 0.5f);
				// The practice overlay uses the same shift and scale as the upper row's keys.
				practice.draw(canvas, true);
				canvas.restore();
			}
			
			// lower row
			canvas.save();
			canvas.translate(0, keyboardTop);
			canvas.scale(1, 0.5f);
			// In scaled units this is one full keyboard height, half of it on screen: viewHeight
			// 600 with keyboardTop 100 puts the lower row at y 100 + 250 = 350.
			canvas.translate(0, (viewHeight - keyboardTop));
			// A full-width line separates the two rows.
			canvas.drawLine(0, 0, measuredWidth, 0, linePaint);
			
			drawOctave(canvas, 0);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 1);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 2);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 3);
			canvas.translate(octaveWidth, 0);
			
			
			if (activeNote == 60) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 7.0f), 0, (int)(whiteKeyWidth * 8.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			}
			drawOctave(canvas, 4);
			
			canvas.drawLine(whiteKeyWidth * 7, 0, whiteKeyWidth * 7, viewHeight, linePaint);
			canvas.drawBitmap(blackKeyBitmap, (int)(whiteKeyWidth * 8 - blackKeyOffset), 0, null);						

			if (activeNote == 61) {
				blackKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 8 - blackKeyOffset), 0, (int)(whiteKeyWidth * 8 + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			}
			
			canvas.restore();
			
			if (displayLetters) {
				canvas.save();
				// Lower-row letters sit at 95% of the keyboard area, near the bottom of the lower
				// row.
				canvas.translate(0, keyboardTop + (viewHeight - keyboardTop) * 0.95f);
				for (int i = 0 ; i < 36 ; i++) {
					canvas.drawText(noteLetters[i % 7], i * whiteKeyWidth + whiteKeyWidth / 2f, 0, letterPaint);
				}
				canvas.restore();
			}
			
			if (inPracticeMode) {
				canvas.save();
				// Translated in unscaled units first, so the overlay lands at the same y as the
				// lower row.
				canvas.translate(0, keyboardTop + (viewHeight - keyboardTop) / 2);
				canvas.scale(1, 0.5f);
				practice.draw(canvas, false);
				canvas.restore();
			}
		} else {
			canvas.save();

			canvas.translate(0, keyboardTop);

			drawOctave(canvas, 0);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 1);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 2);
			canvas.translate(octaveWidth, 0);
			drawOctave(canvas, 3);
			canvas.translate(octaveWidth, 0);
			
			if (activeNote == 60) {
				whiteKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 7.0f), 0, (int)(whiteKeyWidth * 8.0f), (int)(viewHeight - keyboardTop));
				whiteKeyPressedDrawable.draw(canvas);
			}
			
			drawOctave(canvas, 4);
			
			canvas.drawLine(whiteKeyWidth * 7, 0, whiteKeyWidth * 7, viewHeight, linePaint);
			canvas.drawBitmap(blackKeyBitmap, (int) (whiteKeyWidth * 8 - blackKeyOffset), 0, null);					

			if (activeNote == 61) {
				blackKeyPressedDrawable.setBounds((int)(whiteKeyWidth * 8 - blackKeyOffset), 0, (int)(whiteKeyWidth * 8 + blackKeyPressedWidth), (int)blackKeyHeight);
				blackKeyPressedDrawable.draw(canvas);
			}
			
			
			canvas.restore();
			if (displayLetters) {
				canvas.save();
				// Single-row letters sit one tenth of viewHeight above the bottom, with integer
				// division.
				canvas.translate(0, viewHeight - viewHeight/10);
				for (int i = 0 ; i < 36 ; i++) {
					canvas.drawText(noteLetters[i % 7], i * whiteKeyWidth + whiteKeyWidth / 2f, 0, letterPaint);
				}
				canvas.restore();
			}
			
			if (inPracticeMode) {
				canvas.save();
				canvas.translate(0, keyboardTop);
				practice.draw(canvas, true);
				canvas.restore();
			}
		} 
	} 

	@Override
	protected final void onMeasure(int spec1, int spec2) {
		// Ignores the parent's specs and reports the whole keyboard width and viewHeight, both 0
		// until layoutKeys runs.
		setMeasuredDimension(measuredWidth, viewHeight);
	}
}
