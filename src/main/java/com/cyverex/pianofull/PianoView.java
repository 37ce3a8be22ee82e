/*
 * Draws a piano keyboard of 62 notes, five 12-note octaves plus two more keys, that is wider than
 * the screen, and turns touch points into note numbers 0..61 that it plays through a SoundPool.
 * layoutKeys must run first: it stores the view size, derives every key dimension from
 * whiteKeyCount, and builds the black-key bitmap and the overview strip. loadPreferences then
 * applies the settings, resizes the keys, pushes scroll values to the owning KeyboardContainer and
 * may start a tone load through playTone. The touch methods share the five-slot activeKeys array
 * with onDraw, which highlights whatever those slots hold, and they also feed the optional
 * NoteRecorder and PlaybackRenderer. In dual-row mode the keyboard is drawn twice at half height,
 * and the upper row shows the keys one wrapOffset further right.
 */
package com.cyverex.pianofull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

/**
 * A single View whose measured width is contentWidth, 36 white keys. Drawing and hit testing read
 * the same geometry fields, so a change to a drawing formula without the matching change in noteAt
 * makes taps land on keys other than the ones drawn.
 */
final class PianoView extends View {
    /**
     * Five note slots shared by the touch methods and onDraw. -1 marks an empty slot and any other
     * value is a note number 0..61. Five is the limit on tracked keys, although the SoundPool
     * plays only four streams at once.
     */
    private int[] activeKeys = new int[5];
    
    /**
     * Number of white keys that fit across viewWidth, 12 by default. It is static, so every
     * PianoView shares it, and init resets it to 12 each time a view is built.
     */
    static int whiteKeyCount = 12;
    Context context;
    /**
     * One SoundPool sample id per note 0..61, where -1 means not loaded. playTone takes
     * soundIds[0] == -1 as a sign that the samples must be loaded again.
     */
    int[] soundIds;
    SoundPool soundPool;
    /**
     * Tone currently loaded or loading. It is -1 until the first playTone, so any first request
     * differs from it and starts a load.
     */
    int toneIndex;
    /**
     * Set when playTone starts a load and cleared only by clearToneLoading. While it is set,
     * playTone ignores every request.
     */
    boolean toneLoading;
    int viewWidth;
    int viewHeight;
    /**
     * Width of the whole 36-white-key keyboard in pixels, used as the measured width. For example,
     * whiteKeyWidth 90 gives 3240.
     */
    int contentWidth;
    private float keyHalfWidth;
    /**
     * Height of the overview strip above the keys. Drawing translates down by it, and noteAt adds
     * it to every y bound.
     */
    private float topMargin;
    float whiteKeyWidth;
    float blackKeyWidth;
    /**
     * Part of a black key that lies left of the white-key boundary it sits on, 0.6 of its width.
     * blackKeyExtent (0.4) is the part to the right, so a black key spans from boundary minus
     * offset to boundary plus extent.
     */
    float blackKeyOffset;
    private float blackKeyExtent;
    /**
     * Extra touch margin of 0.2 black-key widths. noteAt adds it on each side of a black key, so
     * taps just outside its drawn edge still hit it.
     */
    private float blackKeyGap;
    private float blackKeyHeight;
    float octaveWidth;
    float playbackRate;
    private boolean showLabels;
    /**
     * Distance below topMargin where the black-key zone ends in single-row hit testing. It is half
     * the view height, the same as blackKeyHeight.
     */
    private float splitY;
    /**
     * Last applied value of the fix-note setting. When the setting changes, loadPreferences forces
     * a tone reload.
     */
    boolean fixNote;
    /**
     * When true, playNote and startNote play lower note numbers louder.
     */
    boolean volumeScaling;
    /**
     * Selects the two-row layout in noteAt and onDraw, and makes loadPreferences cap whiteKeyCount
     * at 17.
     */
    boolean dualRow;
    private NinePatchDrawable blackKeyDrawable;
    private Paint shadowPaint;
    private Paint linePaint;
    private GradientDrawable whiteKeyPressedDrawable;
    private GradientDrawable blackKeyPressedDrawable;
    /**
     * Black-key nine-patch rendered once at blackKeyWidth by blackKeyHeight and reused for every
     * black key. It must be rebuilt whenever either size changes.
     */
    private Bitmap blackKeyBitmap;
    /**
     * Overview strip with the miniature keyboard. layoutKeys builds it and drawShadow draws it.
     */
    private Bitmap shadowBitmap;
    private float shadowKeyWidth;
    private float shadowHalfWidth;
    private float shadowHeight;
    AlertDialog toneDialog;
    private String[] noteLetters;
    private TextPaint labelPaint;
    KeyboardContainer container;
    private boolean recording;
    NoteRecorder recorder;
    private boolean practiceMode;
    PlaybackRenderer practice;
    
    /**
     * Preference keys read from string resources in init. They are static, so the last view built
     * sets them for all views.
     */
    private static String whiteKeyCountPref;
    private static String volumeAdjustPref;
    private static String transposePref;
    private static String fixNotePref;
    private static String noteLettersPref;
    /**
     * Stream id of the last SoundPool stream started for each note, indexed by note number rather
     * than by slot. Only the most recent stream of a note is kept.
     */
    private int[] streamIds = new int[62];
    /**
     * While true, loadPreferences forces a tone load even if fixNote has not changed. It starts
     * true, so the first call loads sound.
     */
    boolean needsToneUpdate = true;
    /**
     * Horizontal shift of the upper row in dual-row mode, whiteKeyWidth times whiteKeyCount, which
     * is about one visible width. For example, 90 times 12 gives 1080.
     */
    int wrapOffset;
    
    /**
     * Fixed int list filled by the constructor; sampledToneCount holds its length.
     */
    int[] sampledTones;
    int sampledToneCount;
    
    public PianoView(Context context, KeyboardContainer owner) {
        super(context);
        this.sampledTones = new int[]{0, 1, 2, 3, 4, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 24, 26, 30, 32, 33, 36, 38, 40, 41, 42, 43, 47, 48, 50, 52, 54, 56, 57, 58, 62, 65, 68, 71, 72, 73, 74, 78, 79, 112, 114};
        this.sampledToneCount = this.sampledTones.length;
        // init runs after the field initializers, so the arrays and objects it creates replace any
        // earlier values.
        this.init(context, owner);
    }
    
    private void init(Context context, KeyboardContainer container) {
        // loadPreferences reads its settings under these keys.
        fixNotePref = this.getResources().getString(R.string.set_key_fix_note_value);
        noteLettersPref = this.getResources().getString(R.string.set_key_display_note_letters);
        transposePref = this.getResources().getString(R.string.set_key_transpose);
        whiteKeyCountPref = this.getResources().getString(R.string.set_key_white_key_num);
        volumeAdjustPref = this.getResources().getString(R.string.set_key_volume_adjustment);
        whiteKeyCount = 12;
        this.container = container;
        this.context = context;
        // 62 slots, one per note 0..61. The loop below marks all of them as not loaded.
        this.soundIds = new int[62];
        
        for(int i = 0; i < 62; ++i) {
            this.soundIds[i] = -1;
        }
        
        // At most 4 simultaneous streams. When a fifth starts, SoundPool stops a running one, so
        // five held keys may not all sound.
        this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        this.toneIndex = -1;
        // The casts require these drawable resources to be a nine-patch and gradient drawables;
        // any other type throws ClassCastException here.
        this.blackKeyDrawable = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.blackkey);
        this.shadowPaint = new Paint();
        // Dark grey fill for the miniature black keys in the overview strip.
        this.shadowPaint.setARGB(255, 32, 32, 32);
        // Black 2-pixel stroke for the key separators, used both on the keys and in the overview
        // strip.
        this.linePaint = new Paint();
        this.linePaint.setARGB(255, 0, 0, 0);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setStrokeWidth(2.0f);
        this.whiteKeyPressedDrawable = (GradientDrawable)this.context.getResources().getDrawable(R.drawable.white_key_pressed);
        this.blackKeyPressedDrawable = (GradientDrawable)this.context.getResources().getDrawable(R.drawable.black_key_pressed);
        // The array needs at least 7 entries, because onDraw indexes it with i % 7.
        this.noteLetters = this.context.getResources().getStringArray(R.array.note_letters);
        // Labels are centred on each white key. Their size is set later from whiteKeyWidth.
        this.labelPaint = new TextPaint();
        this.labelPaint.setColor(Color.DKGRAY);
        this.labelPaint.setDither(true);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        // Every slot starts as -1, because a 0 would light note 0.
        this.clearActiveKeys();
    }
    
    /**
     * Draws one 12-note octave at the canvas origin, so callers translate by octaveWidth between
     * calls. The order matters. Pressed white highlights go first, then the separators and
     * black-key bitmaps on top of them, and pressed black highlights last so they cover the
     * bitmap. A slot belongs to this octave when note / 12 equals octaveIndex. For example, note
     * 27 gives 27 / 12 = 2 and 27 % 12 = 3, which is the second black key of octave 2.
     */
    private void drawOctave(Canvas canvas, int octaveIndex) {
        int j;
        for(j = 0; j < 5; ++j) {
            // Empty slots hold -1. In Java -1 / 12 is 0 but -1 % 12 is -1, which matches no case,
            // so empty slots never draw in octave 0.
            if(this.activeKeys[j] / 12 == octaveIndex) {
                // Remainders 0, 2, 4, 5, 7, 9 and 11 are the white keys, placed left to right at
                // whiteKeyWidth times 0 to 6.
                switch(this.activeKeys[j] % 12) {
                case 0:
                    this.whiteKeyPressedDrawable.setBounds(0, 0, (int)this.whiteKeyWidth, (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                case 2:
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 1.0f), 0, (int)(this.whiteKeyWidth * 2.0f), (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                case 4:
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 2.0f), 0, (int)(this.whiteKeyWidth * 3.0f), (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                case 5:
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 3.0f), 0, (int)(this.whiteKeyWidth * 4.0f), (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                case 7:
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 4.0f), 0, (int)(this.whiteKeyWidth * 5.0f), (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                case 9:
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 5.0f), 0, (int)(this.whiteKeyWidth * 6.0f), (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                case 11:
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 6.0f), 0, (int)(this.whiteKeyWidth * 7.0f), (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                }
            }
        }
        
        // j = 0 draws the left edge. The right edge comes from the next octave's j = 0, or from
        // the separate line onDraw draws next to note 60.
        for(j = 0; j < 7; ++j) {
            canvas.drawLine(this.whiteKeyWidth * j, 0.0f, this.whiteKeyWidth * j, this.viewHeight - this.topMargin, this.linePaint);
        }
        
        // Black keys sit on white-key boundaries 1, 2, 4, 5 and 6, and each starts blackKeyOffset
        // left of its boundary.
        canvas.drawBitmap(this.blackKeyBitmap, 1.0f * this.whiteKeyWidth - this.blackKeyOffset, 0.0f, null);
        canvas.drawBitmap(this.blackKeyBitmap, this.whiteKeyWidth * 2.0f - this.blackKeyOffset, 0.0f, null);
        canvas.drawBitmap(this.blackKeyBitmap, this.whiteKeyWidth * 4.0f - this.blackKeyOffset, 0.0f, null);
        canvas.drawBitmap(this.blackKeyBitmap, this.whiteKeyWidth * 5.0f - this.blackKeyOffset, 0.0f, null);
        canvas.drawBitmap(this.blackKeyBitmap, 6.0f * this.whiteKeyWidth - this.blackKeyOffset, 0.0f, null);
        
        for(j = 0; j < 5; ++j) {
            if(this.activeKeys[j] / 12 == octaveIndex) {
                // Remainders 1, 3, 6, 8 and 10 map to those five boundaries in order. Each
                // highlight spans from boundary minus offset to boundary plus extent, the same
                // span as the bitmap.
                switch(this.activeKeys[j] % 12) {
                case 1:
                    this.blackKeyPressedDrawable.setBounds((int)(1.0f * this.whiteKeyWidth - this.blackKeyOffset), 0, (int)(1.0f * this.whiteKeyWidth + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                    break;
                case 3:
                    this.blackKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 2.0f - this.blackKeyOffset), 0, (int)(this.whiteKeyWidth * 2.0f + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                    break;
                case 6:
                    this.blackKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 4.0f - this.blackKeyOffset), 0, (int)(this.whiteKeyWidth * 4.0f + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                    break;
                case 8:
                    this.blackKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 5.0f - this.blackKeyOffset), 0, (int)(this.whiteKeyWidth * 5.0f + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                    break;
                case 10:
                    this.blackKeyPressedDrawable.setBounds((int)(6.0f * this.whiteKeyWidth - this.blackKeyOffset), 0, (int)(6.0f * this.whiteKeyWidth + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                }
            }
        }
        
        super.onDraw(canvas);
    }
    
    /**
     * Maps a touch point to a note number. The octave comes from x / octaveWidth times 12, and the
     * key from the pixel remainder within that octave. In the black-key zone, a black key wins
     * inside its drawn span widened by blackKeyGap; in the lower zone only the seven white keys
     * count. An x beyond 36 white keys gives numbers above 61, which every caller clamps to 61.
     */
    private int noteAt(int x, int y) {
        int note;
        if(this.dualRow) {
            // the upper row shows the keyboard shifted by wrapOffset
            if(y <= this.topMargin + (this.viewHeight - this.topMargin) / 2.0f) {
                // The upper row covers y from the top of the view down to the middle of the key
                // area, measured below topMargin.
                x = this.wrapOffset + x;
            }
            
            // For example, with whiteKeyWidth 90 (octaveWidth 630), x = 700 gives octave 1, base
            // note 12 and remainder 70.
            int octaveIndex = (int)(x / this.octaveWidth) * 12;
            int octaveRemainder = (int)(x % this.octaveWidth);
            // Black keys in each half-height row are a quarter of the view height tall, so the
            // white-only zone starts that far below each row's top.
            float blackKeyThreshold = this.splitY / 2.0f;
            float rowHeight = (this.viewHeight - this.topMargin) / 2.0f;
            // The first clause is the white-only part of the upper row and the second is the
            // white-only part of the lower row. Any other y, including the overview strip, is
            // tested for black keys.
            if(y >= this.topMargin + blackKeyThreshold && y <= this.topMargin + rowHeight || y >= blackKeyThreshold + (rowHeight + this.topMargin)) {
                if(octaveRemainder < this.whiteKeyWidth) {
                    note = octaveIndex + 0;
                } else if(octaveRemainder < this.whiteKeyWidth * 2.0f) {
                    note = octaveIndex + 2;
                } else if(octaveRemainder < this.whiteKeyWidth * 3.0f) {
                    note = octaveIndex + 4;
                } else if(octaveRemainder < this.whiteKeyWidth * 4.0f) {
                    note = octaveIndex + 5;
                } else if(octaveRemainder < this.whiteKeyWidth * 5.0f) {
                    note = octaveIndex + 7;
                } else if(octaveRemainder < this.whiteKeyWidth * 6.0f) {
                    note = octaveIndex + 9;
                } else if(octaveRemainder < this.whiteKeyWidth * 7.0f) {
                    note = octaveIndex + 11;
                } else {
                    note = -1;
                }
            } else if(octaveRemainder < this.whiteKeyWidth) {
                // The first white key has a black key only on its right. With whiteKeyWidth 90,
                // the black width is 56.25, the offset 33.75 and the gap 11.25, so a remainder of
                // 45 or more gives base + 1.
                if(octaveRemainder >= this.whiteKeyWidth - this.blackKeyOffset - this.blackKeyGap) {
                    note = octaveIndex + 1;
                } else {
                    note = octaveIndex + 0;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 2.0f) {
                // The middle keys test the black key on their left edge first (boundary + extent +
                // gap), then the one on their right edge (boundary - offset - gap). For the second
                // key with whiteKeyWidth 90, 123.75 or less gives +1, 135 or more gives +3, and
                // anything else gives +2.
                if(octaveRemainder <= this.whiteKeyWidth * 1.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note = octaveIndex + 1;
                } else if(octaveRemainder >= this.whiteKeyWidth * 2.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note = octaveIndex + 3;
                } else {
                    note = octaveIndex + 2;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 3.0f) {
                // Boundary 3 carries no black key, so the third key tests only its left side.
                if(octaveRemainder <= this.whiteKeyWidth * 2.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note = octaveIndex + 3;
                } else {
                    note = octaveIndex + 4;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 4.0f) {
                // For the same reason, the fourth key tests only its right side.
                if(octaveRemainder >= this.whiteKeyWidth * 4.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note = octaveIndex + 6;
                } else {
                    note = octaveIndex + 5;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 5.0f) {
                if(octaveRemainder <= this.whiteKeyWidth * 4.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note = octaveIndex + 6;
                } else if(octaveRemainder >= this.whiteKeyWidth * 5.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note = octaveIndex + 8;
                } else {
                    note = octaveIndex + 7;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 6.0f) {
                if(octaveRemainder <= this.whiteKeyWidth * 5.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note = octaveIndex + 8;
                } else if(octaveRemainder >= this.whiteKeyWidth * 6.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note = octaveIndex + 10;
                } else {
                    note = octaveIndex + 9;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 7.0f) {
                // Boundary 7 is the next octave's boundary 0, which has no black key, so the
                // seventh key tests only its left side.
                if(octaveRemainder <= this.whiteKeyWidth * 6.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note = octaveIndex + 10;
                } else {
                    note = octaveIndex + 11;
                }
            } else {
                note = -1;
            }
        } else {
            // Single row: the same key mapping as the dual-row branch, over one full-height row.
            note = (int)(x / this.octaveWidth) * 12;
            int octaveRemainder = (int)(x % this.octaveWidth);
            // Below splitY the black keys end, so only white keys count. With viewHeight 600 and
            // topMargin 60, any y of 360 or more is white-only.
            if(y >= this.splitY + this.topMargin) {
                if(octaveRemainder < this.whiteKeyWidth) {
                    note += 0;
                } else if(octaveRemainder < this.whiteKeyWidth * 2.0f) {
                    note += 2;
                } else if(octaveRemainder < this.whiteKeyWidth * 3.0f) {
                    note += 4;
                } else if(octaveRemainder < this.whiteKeyWidth * 4.0f) {
                    note += 5;
                } else if(octaveRemainder < this.whiteKeyWidth * 5.0f) {
                    note += 7;
                } else if(octaveRemainder < this.whiteKeyWidth * 6.0f) {
                    note += 9;
                } else if(octaveRemainder < this.whiteKeyWidth * 7.0f) {
                    note += 11;
                } else {
                    note = -1;
                }
            } else if(octaveRemainder < this.whiteKeyWidth) {
                if(octaveRemainder >= this.whiteKeyWidth - this.blackKeyOffset - this.blackKeyGap) {
                    ++note;
                } else {
                    note += 0;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 2.0f) {
                if(octaveRemainder <= this.whiteKeyWidth * 1.0f + this.blackKeyExtent + this.blackKeyGap) {
                    ++note;
                } else if(octaveRemainder >= this.whiteKeyWidth * 2.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note += 3;
                } else {
                    note += 2;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 3.0f) {
                if(octaveRemainder <= this.whiteKeyWidth * 2.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note += 3;
                } else {
                    note += 4;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 4.0f) {
                if(octaveRemainder >= this.whiteKeyWidth * 4.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note += 6;
                } else {
                    note += 5;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 5.0f) {
                if(octaveRemainder <= this.whiteKeyWidth * 4.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note += 6;
                } else if(octaveRemainder >= this.whiteKeyWidth * 5.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note += 8;
                } else {
                    note += 7;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 6.0f) {
                if(octaveRemainder <= this.whiteKeyWidth * 5.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note += 8;
                } else if(octaveRemainder >= this.whiteKeyWidth * 6.0f - this.blackKeyOffset - this.blackKeyGap) {
                    note += 10;
                } else {
                    note += 9;
                }
            } else if(octaveRemainder < this.whiteKeyWidth * 7.0f) {
                if(octaveRemainder <= this.whiteKeyWidth * 6.0f + this.blackKeyExtent + this.blackKeyGap) {
                    note += 10;
                } else {
                    note += 11;
                }
            } else {
                note = -1;
            }
        }
        
        return note;
    }
    
    /**
     * Reads the settings and applies them. A pool dropped by releaseSound is rebuilt here, and its
     * blank soundIds make the next playTone reload. On a laid-out view it rebuilds the key sizes
     * and black-key bitmap from the new whiteKeyCount and pushes scroll and overview values to the
     * container. Before layout it only stores the count for layoutKeys to use. Last comes a
     * possible tone reload and the volume setting.
     */
    public final void loadPreferences() {
        if(this.soundPool == null) {
            this.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            
            for(int i = 0; i < 62; ++i) {
                this.soundIds[i] = -1;
            }
        }
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The transpose setting, in semitones, becomes the playback rate applied to every note.
        this.playbackRate = TransposePreference.semitonesToRatio(preferences.getInt(transposePref, 0));
        this.dualRow = preferences.getBoolean(Main.dualRowKey, false);
        this.showLabels = preferences.getBoolean(noteLettersPref, false);
        int numWhiteKeys = (preferences.getInt(whiteKeyCountPref, 12));
        
        // Both rows show whiteKeyCount keys and the upper one starts wrapOffset further right.
        // With 17, the upper row ends near white key 34, inside the 36-key content.
        if(this.dualRow && numWhiteKeys > 17) {
            numWhiteKeys = 17;
        }
        
        // Before the first layoutKeys, viewHeight is 0, so only the count is stored and layoutKeys
        // derives sizes from it. This branch leaves blackKeyHeight, splitY and the overview bitmap
        // as layoutKeys set them.
        if(this.viewHeight > 0) {
            whiteKeyCount = numWhiteKeys;
            // viewWidth and whiteKeyCount are both int, so the division drops the remainder before
            // the float store. For example, 1000 / 12 gives 83, leaving 4 pixels unused.
            this.whiteKeyWidth = this.viewWidth / whiteKeyCount;
            this.octaveWidth = this.whiteKeyWidth * 7.0f;
            this.blackKeyWidth = this.whiteKeyWidth / 1.6f;
            this.keyHalfWidth = this.blackKeyWidth / 2.0f;
            this.blackKeyOffset = this.blackKeyWidth * 0.6f;
            this.blackKeyExtent = this.blackKeyWidth * 0.4f;
            this.blackKeyGap = this.blackKeyWidth * 0.2f;
            // 36 white keys: five 7-key octaves plus the extra key for note 60.
            this.contentWidth = (int)(this.whiteKeyWidth * 36.0f);
            this.wrapOffset = (int)(this.whiteKeyWidth * whiteKeyCount);
            // The new bitmap takes the new width but keeps the old blackKeyHeight, because
            // viewHeight has not changed.
            this.blackKeyBitmap = Bitmap.createBitmap((int)this.blackKeyWidth, (int)this.blackKeyHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.blackKeyBitmap);
            this.blackKeyDrawable.setBounds(0, 0, (int)this.blackKeyWidth, (int)this.blackKeyHeight);
            this.blackKeyDrawable.draw(canvas);
            this.labelPaint.setTextSize(this.whiteKeyWidth / 3.0f);
            this.setMeasuredDimension(this.contentWidth, this.viewHeight);
            KeyboardContainer owner = this.container;
            // keyWidth and the scroll step follow the new key width. For example, whiteKeyWidth 90
            // gives scrollStep 16 and scrollSpeed 8.
            owner.keyWidth = (int)owner.keyboard.whiteKeyWidth;
            owner.scrollStep = (int)(owner.keyboard.whiteKeyWidth / 6.0f) + 1;
            owner.scrollSpeed = owner.scrollStep / 2;
            // overviewScale converts keyboard pixels to overview pixels. viewportWidth is the
            // visible part in overview pixels, plus 2. For example, overviewWidth 720,
            // contentWidth 3240 and viewWidth 1080 give 242.
            owner.overviewScale = (float)owner.overviewWidth / owner.keyboard.contentWidth;
            owner.viewportWidth = owner.overviewWidth * owner.keyboard.viewWidth / owner.keyboard.contentWidth + 2;
            if(owner.dualRow) {
                // In the container's dual-row mode, the viewport also covers the upper row's extra
                // wrapOffset. In the example above that adds 240 - 1, giving 481.
                owner.viewportWidth += owner.overviewWidth * owner.keyboard.wrapOffset / owner.keyboard.contentWidth - 1;
            }
            if(this.practice != null) {
                // The practice note bitmaps depend on the key sizes, so they are rebuilt here.
                this.practice.createNoteBitmaps();
            }
        } else {
            whiteKeyCount = numWhiteKeys;
        }
        
        // Defaults to true when the setting has never been saved.
        boolean fix = preferences.getBoolean(fixNotePref, true);
        if(this.fixNote != fix || this.needsToneUpdate) {
            this.fixNote = fix;
            // Forces a reload of the saved tone (default 0) even when it equals toneIndex. The
            // request is ignored if a load is already running.
            this.playTone(preferences.getInt("PREF_KEY_TONE", 0), true);
        }
        
        // Read last, so it affects only notes played after this call.
        this.volumeScaling = preferences.getBoolean(volumeAdjustPref, false);
        
    }
    
    /**
     * Stops the stream last started for the given note number. It leaves activeKeys alone, so the
     * key still draws as pressed.
     */
    final void stopNote(int index) {
        if(this.soundPool != null) {
            this.soundPool.stop(this.streamIds[index]);
        }
        
    }
    
    /**
     * Plays the note under (x, y) even if it is already held, and tracks it in the first free
     * slot. Unlike startNote there is no duplicate check, so one note can take two slots, with its
     * streamIds entry pointing only at the newer stream.
     */
    final void playNote(int x, int y) {
        if(this.soundPool != null) {
            int note = this.noteAt(x, y);
            // An x past the 36th white key gives numbers above 61. They are clamped onto the last
            // key so soundIds is not indexed past 61.
            if(note >= 62) {
                note = 61;
            }
            
            // -1 means the point hit no key, so nothing plays.
            if(note >= 0) {
                if(this.recording) {
                    // While recording is on, the recorder gets every note that reaches this point.
                    this.recorder.addKey(note);
                }
                
                float vol;
                if(this.volumeScaling) {
                    // Linear fall-off from full volume at note 0. Note 0 gives 1.0, note 31 gives
                    // 0.55 and note 61 gives about 0.115.
                    vol = 0.1f + 0.9f * (62 - note) / 62.0f;
                } else {
                    vol = 1.0f;
                }
                
                // Priority 1, no loop, rate playbackRate. The rate shifts pitch and speed
                // together, and 1.0 plays the sample unshifted.
                int streamId = this.soundPool.play(this.soundIds[note], vol, vol, 1, 0, this.playbackRate);
                
                // Only the first empty slot is taken. If all five are full, the note still sounds
                // but is not drawn as pressed and is not stored in streamIds.
                for(int j = 0; j < 5; ++j) {
                    if(this.activeKeys[j] < 0) {
                        this.streamIds[note] = streamId;
                        this.activeKeys[j] = note;
                        break;
                    }
                }
                
                // When the played note equals the renderer's expected key, that note is marked as
                // hit and the expectation moves to the next note, or to -1 after the last one. A
                // -1 expectation never matches, since note is at least 0 here.
                if(this.practice != null && this.practice.pendingKey == note) {
                    int i = this.practice.pendingIndex;
                    this.practice.noteHit[i] = true;
                    if(this.practice.pendingIndex < this.practice.noteCount - 1) {
                        this.practice.pendingIndex = i + 1;
                        this.practice.pendingKey = this.practice.noteKeys[this.practice.pendingIndex];
                    } else {
                        this.practice.pendingIndex = -1;
                        this.practice.pendingKey = -1;
                    }
                    
                    // If the renderer's waiting flag is set, the hit clears it and calls play.
                    if(this.practice.waiting) {
                        this.practice.waiting = false;
                        this.practice.play();
                    }
                }
            }
        }
        
    }
    
    /**
     * Stores the view size and derives all geometry from it. blackKeyBitmap and shadowBitmap are
     * first created here, so this must run before onDraw or drawShadow. For example, width 1080,
     * height 600 and whiteKeyCount 12 give white keys of 90, octaves of 630, black keys 56.25 wide
     * and 300 tall, and a content width of 3240.
     */
    public final void layoutKeys(int width, int height, int top, int overviewWidth) {
        this.viewWidth = width;
        this.topMargin = top;
        this.viewHeight = height;
        // Integer division, the same as in loadPreferences.
        this.whiteKeyWidth = width / whiteKeyCount;
        this.octaveWidth = this.whiteKeyWidth * 7.0f;
        this.blackKeyWidth = this.whiteKeyWidth / 1.6f;
        this.keyHalfWidth = this.blackKeyWidth / 2.0f;
        this.blackKeyOffset = this.blackKeyWidth * 0.6f;
        this.blackKeyExtent = this.blackKeyWidth * 0.4f;
        this.blackKeyGap = this.blackKeyWidth * 0.2f;
        // The black keys and the single-row split both end at half the full view height, measured
        // from the top of the key area.
        this.blackKeyHeight = this.viewHeight / 2.0f;
        this.splitY = this.viewHeight / 2.0f;
        this.contentWidth = (int)(this.whiteKeyWidth * 36.0f);
        // The overview strip fits all 36 white keys into overviewWidth. For example, 720 gives 20
        // pixels per key.
        this.shadowKeyWidth = overviewWidth / 36.0f;
        // Miniature black keys are the key width divided by 1.8 and are centred on the boundary,
        // unlike the offset full-size keys. With 20-pixel keys the half width is about 5.56.
        this.shadowHalfWidth = this.shadowKeyWidth / 1.8f / 2.0f;
        this.shadowHeight = top / 1.8f;
        this.wrapOffset = (int)(this.whiteKeyWidth * whiteKeyCount);
        this.blackKeyBitmap = Bitmap.createBitmap((int)this.blackKeyWidth, (int)this.blackKeyHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.blackKeyBitmap);
        this.blackKeyDrawable.setBounds(0, 0, (int)this.blackKeyWidth, (int)this.blackKeyHeight);
        this.blackKeyDrawable.draw(canvas);
        
        // miniature keyboard drawn into the top margin
        this.shadowBitmap = Bitmap.createBitmap(overviewWidth, top, Bitmap.Config.ARGB_8888);
        Canvas overviewCanvas = new Canvas(this.shadowBitmap);
        // 37 lines give both outer edges of the 36 keys.
        for(int i = 0; i < 37; ++i) {
            overviewCanvas.drawLine(i * this.shadowKeyWidth, 0.0f, i * this.shadowKeyWidth, this.topMargin, this.linePaint);
        }
        // One rectangle per black key, at boundaries 1, 2, 4, 5 and 6 of each octave, plus
        // boundary 36 for note 61: 26 rectangles in all.
        overviewCanvas.drawRect(this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(this.shadowKeyWidth * 2.0f - this.shadowHalfWidth, 0.0f, this.shadowKeyWidth * 2.0f + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(4.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 4.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(5.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 5.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(6.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 6.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(8.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 8.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(9.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 9.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(11.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 11.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(12.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 12.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(13.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 13.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(15.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 15.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(16.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 16.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(18.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 18.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(19.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 19.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(20.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 20.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(22.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 22.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(23.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 23.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(25.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 25.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(26.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 26.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(27.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 27.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(29.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 29.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(30.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 30.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(32.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 32.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(33.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 33.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(34.0f * this.shadowKeyWidth - this.shadowHalfWidth, 0.0f, 34.0f * this.shadowKeyWidth + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        overviewCanvas.drawRect(this.shadowKeyWidth * 36.0f - this.shadowHalfWidth, 0.0f, this.shadowKeyWidth * 36.0f + this.shadowHalfWidth, this.shadowHeight, this.shadowPaint);
        Paint markerPaint = new Paint();
        markerPaint.setARGB(255, 32, 32, 128);
        markerPaint.setAntiAlias(true);
        markerPaint.setDither(true);
        // The marker circle is centred on white key 14, the first key of octave 2 (note 24), at
        // 80% of the strip height.
        overviewCanvas.drawCircle(this.shadowKeyWidth * 14.0f + this.shadowKeyWidth / 2.0f, 0.8f * top, this.shadowKeyWidth / 3.5f, markerPaint);
        // Label text is a third of a white key tall.
        this.labelPaint.setTextSize(this.whiteKeyWidth / 3.0f);
        if(this.practice != null) {
            this.practice.createNoteBitmaps();
        }
        // Records the new size directly; onMeasure reports the same values.
        this.setMeasuredDimension(this.contentWidth, this.viewHeight);
    }
    
    /**
     * Ignored while a load runs and for indexes of 128 or more. Reloads when the tone changes,
     * when soundIds[0] is -1 (after init, releaseSound or a recreated pool), or when forced. The
     * dialog cannot be cancelled, and toneLoading stays set until clearToneLoading clears it.
     */
    public final void playTone(int toneIndex, boolean force) {
        if(this.toneLoading || toneIndex >= 128) {
            return;
        }
        
        // A load starts when the tone differs, the samples are blank, or force is set.
        if(this.toneIndex != toneIndex || this.soundIds[0] == -1 || force) {
            this.toneLoading = true;
            // toneIndex changes before the load finishes, so getToneIndex and savePreferences
            // report the new tone during the load.
            this.toneIndex = toneIndex;
            if(this.toneDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setMessage(R.string.set_tone);
                builder.setCancelable(false);
                this.toneDialog = builder.create();
            }
            
            this.toneDialog.show();
            // SoundLoader2 gets this view and the index and runs on a new thread, so the UI thread
            // stays free to show the dialog.
            new Thread(new SoundLoader2(this, toneIndex)).start();
        }
    }
    
    /**
     * Draws the overview strip at the canvas origin; the caller chooses the canvas and its
     * position.
     */
    final void drawShadow(Canvas canvas) {
        canvas.drawBitmap(this.shadowBitmap, 0.0f, 0.0f, null);
    }
    
    /**
     * Frees the pool and blanks soundIds. After that, playNote, startNote, stopNote and clearNote
     * do nothing until loadPreferences builds a new pool.
     */
    public final void releaseSound() {
        if(this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
            
            for(int i = 0; i < 62; ++i) {
                this.soundIds[i] = -1;
            }
            
        }
    }
    
    /**
     * Works like playNote but ignores a note already held in a slot, so sliding over a held key
     * does not retrigger it.
     */
    final void startNote(int x, int y) {
        if(this.soundPool != null) {
            int note = this.noteAt(x, y);
            if(note >= 62) {
                note = 61;
            }
            
            // For note -1 this loop meets an empty slot and returns, which has the same result as
            // the note >= 0 test below.
            for(int idx = 0; idx < 5; ++idx) {
                if(this.activeKeys[idx] == note) {
                    return;
                }
            }
            
            if(note >= 0) {
                if(this.recording) {
                    this.recorder.addKey(note);
                }
                
                float vol;
                if(this.volumeScaling) {
                    vol = 0.1f + 0.9f * (62 - note) / 62.0f;
                } else {
                    vol = 1.0f;
                }
                
                // The same call as in playNote: priority 1, no loop, rate playbackRate.
                int streamId = this.soundPool.play(this.soundIds[note], vol, vol, 1, 0, this.playbackRate);
                
                for(int j = 0; j < 5; ++j) {
                    if(this.activeKeys[j] < 0) {
                        this.streamIds[note] = streamId;
                        this.activeKeys[j] = note;
                        break;
                    }
                }
                
                // The same practice advance as in playNote.
                if(this.practice != null && this.practice.pendingKey == note) {
                    int idx = this.practice.pendingIndex;
                    this.practice.noteHit[idx] = true;
                    if(this.practice.pendingIndex < this.practice.noteCount - 1) {
                        this.practice.pendingIndex = idx + 1;
                        this.practice.pendingKey = this.practice.noteKeys[this.practice.pendingIndex];
                    } else {
                        this.practice.pendingIndex = -1;
                        this.practice.pendingKey = -1;
                    }
                    
                    if(this.practice.waiting) {
                        this.practice.waiting = false;
                        this.practice.play();
                    }
                }
            }
        }
        
    }
    
    /**
     * Stores the current tone and, when a practice renderer exists, its sound, wait and speed
     * settings. commit writes on the calling thread before returning. The tone key matches the one
     * loadPreferences reads.
     */
    public final void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("PREF_KEY_TONE", this.toneIndex);
        
        if(practice != null) {
            editor.putBoolean("PREF_KEY_PRACTICE_SOUND", practice.playSound);
            editor.putBoolean("PREF_KEY_PREF_WAIT", practice.waitMode);
            editor.putFloat("REF_KEY_PRACTIVE_PLAY_SPEED", practice.playSpeed);
        }
        
        editor.commit();
    }
    
    /**
     * Stops the stored stream for the note under (x, y) and empties every slot that holds it. The
     * hit test uses the current position, so a finger that has moved onto another key releases
     * that key.
     */
    final void releaseNote(int xPos, int yPos) {
        int note = this.noteAt(xPos, yPos);
        if(note >= 62) {
            note = 61;
        }
        
        for(int i = 0; i < 5; ++i) {
            if(this.activeKeys[i] == note) {
                this.soundPool.stop(this.streamIds[note]);
                this.activeKeys[i] = -1;
            }
        }
        
    }
    
    /**
     * Stops every tracked stream and empties all slots. With no pool it still clears the slots.
     */
    final void stopAllNotes() {
        for(int idx = 0; idx < 5; ++idx) {
            if(this.activeKeys[idx] >= 0) {
                if(this.soundPool != null) {
                    this.soundPool.stop(this.streamIds[this.activeKeys[idx]]);
                }
                this.activeKeys[idx] = -1;
            }
        }
        
    }
    
    /**
     * Empties the slots for the note under (x, y) without stopping its sound, so the note keeps
     * ringing but no longer draws as pressed. Does nothing when there is no pool.
     */
    final void clearNote(int x, int y) {
        if(this.soundPool != null) {
            int note = this.noteAt(x, y);
            if(note >= 62) {
                note = 61;
            }
            
            for(int i = 0; i < 5; ++i) {
                if(this.activeKeys[i] == note) {
                    this.activeKeys[i] = -1;
                }
            }
        }
        
    }
    
    /**
     * Empties all five slots without stopping any sound.
     */
    final void clearActiveKeys() {
        for(int i = 0; i < 5; ++i) {
            this.activeKeys[i] = -1;
        }
        
    }
    
    /**
     * Marks the note under (x, y) as pressed in the first free slot without playing it. A -1
     * result writes -1, which leaves the slot empty, and a note already held can be added again.
     */
    final void activateNote(int x, int y) {
        int note = this.noteAt(x, y);
        if(note >= 62) {
            note = 61;
        }
        
        for(int idx = 0; idx < 5; ++idx) {
            if(this.activeKeys[idx] < 0) {
                this.activeKeys[idx] = note;
                break;
            }
        }
        
    }
    
    /**
     * Returns the live array, not a copy, so writes by the caller change what onDraw highlights.
     */
    final int[] getActiveKeys() {
        return this.activeKeys;
    }
    
    public final int getToneIndex() {
        return this.toneIndex;
    }
    
    /**
     * In practice mode it shows a toast and returns false. Otherwise it creates the recorder on
     * first use, starts it only if it is not already recording, and returns true in both cases.
     */
    public final boolean startRecording() {
        boolean success = true;
        if(this.practiceMode) {
            Toast.makeText(this.context, "Please quit Practice Mode", Toast.LENGTH_LONG).show();
            success = false;
        } else {
            if(this.recorder == null) {
                this.recorder = new NoteRecorder();
            }
            
            if(!this.recording) {
                this.recorder.startRecording();
                this.recording = true;
            }
        }
        
        return success;
    }
    
    /**
     * Acts only on an active recording, so a second call does nothing.
     */
    public final void stopRecording() {
        if(this.recording) {
            this.recording = false;
            this.recorder.stopRecording();
        }
        
    }
    
    public final boolean isToneLoading() {
        return this.toneLoading;
    }
    
    /**
     * Turns practice drawing on and creates the renderer and recorder on first use, with the
     * recorder existing before createNoteBitmaps runs. invalidate schedules a redraw with the
     * overlay.
     */
    public final void enterPracticeMode() {
        this.practiceMode = true;
        if(this.practice == null) {
            this.practice = new PlaybackRenderer(this);
            if(this.recorder == null) {
                this.recorder = new NoteRecorder();
            }
            this.practice.createNoteBitmaps();
        }
        
        this.invalidate();
    }
    
    /**
     * Hides the overlay but keeps the renderer, setting its atStart flag.
     */
    public final void exitPracticeMode() {
        this.practiceMode = false;
        if(this.practice != null) {
            this.practice.atStart = true;
        }
        
        this.invalidate();
    }
    
    /**
     * Creates the renderer the same way as enterPracticeMode, but leaves practiceMode off and does
     * not redraw.
     */
    public final void ensurePracticeMode() {
        if(this.practice == null) {
            this.practice = new PlaybackRenderer(this);
            if(this.recorder == null) {
                this.recorder = new NoteRecorder();
            }
            this.practice.createNoteBitmaps();
        }
        
    }
    
    /**
     * Draws the keyboard in content coordinates: four drawOctave calls, each followed by a shift
     * of octaveWidth, then the highlight for note 60, octave 4, a closing line, and the black key
     * for note 61 at the right edge. Note 60 is handled separately because 60 / 12 is 5, which no
     * drawOctave call covers; it sits at white key 7 from octave 4's origin, which is absolute key
     * 35.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        int i;
        if(this.dualRow) {
            canvas.save();
            // The upper row is shifted left by wrapOffset and squeezed to half height, which
            // matches the x shift in noteAt.
            canvas.translate(-this.wrapOffset, this.topMargin);
            canvas.scale(1.0f, 0.5f);
            this.drawOctave(canvas, 0);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 1);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 2);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 3);
            canvas.translate(this.octaveWidth, 0.0f);
            
            // The loop stops at the first match, so a note 60 held in two slots is drawn once.
            for(i = 0; i < 5; ++i) {
                if(this.activeKeys[i] == 60) {
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 7.0f), 0, (int)(this.whiteKeyWidth * 8.0f), (int)(this.viewHeight - this.topMargin));
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                }
            }
            
            this.drawOctave(canvas, 4);
            // Separator on the left edge of note 60's key, which drawOctave does not draw.
            canvas.drawLine(7.0f * this.whiteKeyWidth, 0.0f, 7.0f * this.whiteKeyWidth, this.viewHeight - this.topMargin, this.linePaint);
            // Black key of note 61, drawn blackKeyOffset left of the 36th white-key boundary.
            canvas.drawBitmap(this.blackKeyBitmap, (int)(this.whiteKeyWidth * 8.0f - this.blackKeyOffset), 0.0f, null);
            
            for(i = 0; i < 5; ++i) {
                if(this.activeKeys[i] == 61) {
                    this.blackKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 8.0f - this.blackKeyOffset), 0, (int)(this.whiteKeyWidth * 8.0f + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                }
            }
            
            canvas.restore();
            // The upper-row labels sit at 45% of the key area and shift left with that row.
            // noteLetters repeats every 7 white keys.
            if(this.showLabels) {
                canvas.save();
                canvas.translate(-this.wrapOffset, (this.viewHeight - this.topMargin) * 0.45f + this.topMargin);
                
                for(i = 0; i < 36; ++i) {
                    canvas.drawText(this.noteLetters[i % 7], i * this.whiteKeyWidth + this.whiteKeyWidth / 2.0f, 0.0f, this.labelPaint);
                }
                
                canvas.restore();
            }
            
            if(this.practiceMode) {
                canvas.save();
                canvas.translate(-this.wrapOffset, this.topMargin);
                canvas.scale(1.0f, 0.5f);
                // The upper row and the single-row layout pass true; the lower row passes false.
                this.practice.draw(canvas, true);
                canvas.restore();
            }
            
            canvas.save();
            canvas.translate(0.0f, this.topMargin);
            canvas.scale(1.0f, 0.5f);
            // In the half-scale space, a shift of the full key-area height moves down only half of
            // it, to the top of the lower row.
            canvas.translate(0.0f, this.viewHeight - this.topMargin);
            // A line across the full content width divides the two rows.
            canvas.drawLine(0.0f, 0.0f, this.contentWidth, 0.0f, this.linePaint);
            this.drawOctave(canvas, 0);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 1);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 2);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 3);
            canvas.translate(this.octaveWidth, 0.0f);
            
            for(i = 0; i < 5; ++i) {
                if(this.activeKeys[i] == 60) {
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 7.0f), 0, (int)(this.whiteKeyWidth * 8.0f), this.viewHeight);
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                }
            }
            
            this.drawOctave(canvas, 4);
            canvas.drawLine(7.0f * this.whiteKeyWidth, 0.0f, 7.0f * this.whiteKeyWidth, this.viewHeight, this.linePaint);
            canvas.drawBitmap(this.blackKeyBitmap, (int)(this.whiteKeyWidth * 8.0f - this.blackKeyOffset), 0.0f, null);
            
            for(i = 0; i < 5; ++i) {
                if(this.activeKeys[i] == 61) {
                    this.blackKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 8.0f - this.blackKeyOffset), 0, (int)(this.whiteKeyWidth * 8.0f + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                }
            }
            
            canvas.restore();
            if(this.showLabels) {
                canvas.save();
                // The lower-row labels sit at 95% of the key area.
                canvas.translate(0.0f, (this.viewHeight - this.topMargin) * 0.95f + this.topMargin);
                
                for(i = 0; i < 36; ++i) {
                    canvas.drawText(this.noteLetters[i % 7], i * this.whiteKeyWidth + this.whiteKeyWidth / 2.0f, 0.0f, this.labelPaint);
                }
                
                canvas.restore();
            }
            
            if(this.practiceMode) {
                canvas.save();
                // Moves to the lower row's top in unscaled space, then halves the height.
                canvas.translate(0.0f, (this.viewHeight - this.topMargin) / 2.0f + this.topMargin);
                canvas.scale(1.0f, 0.5f);
                this.practice.draw(canvas, false);
                canvas.restore();
            }
        } else {
            // The single row uses the full key-area height with no scaling.
            canvas.save();
            canvas.translate(0.0f, this.topMargin);
            this.drawOctave(canvas, 0);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 1);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 2);
            canvas.translate(this.octaveWidth, 0.0f);
            this.drawOctave(canvas, 3);
            canvas.translate(this.octaveWidth, 0.0f);
            
            for(i = 0; i < 5; ++i) {
                if(this.activeKeys[i] == 60) {
                    this.whiteKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 7.0f), 0, (int)(this.whiteKeyWidth * 8.0f), this.viewHeight);
                    this.whiteKeyPressedDrawable.draw(canvas);
                    break;
                }
            }
            
            this.drawOctave(canvas, 4);
            canvas.drawLine(7.0f * this.whiteKeyWidth, 0.0f, 7.0f * this.whiteKeyWidth, this.viewHeight, this.linePaint);
            canvas.drawBitmap(this.blackKeyBitmap, (int)(this.whiteKeyWidth * 8.0f - this.blackKeyOffset), 0.0f, null);
            
            for(i = 0; i < 5; ++i) {
                if(this.activeKeys[i] == 61) {
                    this.blackKeyPressedDrawable.setBounds((int)(this.whiteKeyWidth * 8.0f - this.blackKeyOffset), 0, (int)(this.whiteKeyWidth * 8.0f + this.blackKeyExtent), (int)this.blackKeyHeight);
                    this.blackKeyPressedDrawable.draw(canvas);
                }
            }
            
            canvas.restore();
            if(this.showLabels) {
                canvas.save();
                // The baseline sits at 90% of the view height, and viewHeight / 10 is integer
                // division. For example, 600 gives 540.
                canvas.translate(0.0f, this.viewHeight - this.viewHeight / 10);
                
                for(i = 0; i < 36; ++i) {
                    canvas.drawText(this.noteLetters[i % 7], i * this.whiteKeyWidth + this.whiteKeyWidth / 2.0f, 0.0f, this.labelPaint);
                }
                
                canvas.restore();
            }
            
            if(this.practiceMode) {
                canvas.save();
                canvas.translate(0.0f, this.topMargin);
                this.practice.draw(canvas, true);
                canvas.restore();
            }
        }
        
    }
    
    /**
     * Ignores the measure specs and always reports contentWidth by viewHeight, both 0 until
     * layoutKeys runs.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(this.contentWidth, this.viewHeight);
    }

    /**
     * Clears the loading flag on the given view so that playTone accepts requests again. It is
     * static and takes the view as an argument.
     */
    static void clearToneLoading(PianoView view) {
        view.toneLoading = false;
    }
}
