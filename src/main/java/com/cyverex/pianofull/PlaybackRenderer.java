package com.cyverex.pianofull;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.widget.ImageButton;

import com.ysminiapkliusix.qwgq.R;

/** Stores the object state during practice/playback mode. */
final class PlaybackRenderer {
  int[] noteKeys;
  /** Note times as read from the recorder. */
  private int[] noteTimes;
  /** Note times divided by the play speed. */
  private int[] scaledTimes;
  boolean atStart;
  boolean playing;
  private int startTime;
  int currentTime;
  int savedTime;
  int noteCount;
  int currentNoteIndex;
  boolean[] noteHit;
  boolean waitMode;
  boolean waiting;
  int pendingKey;
  int pendingIndex;
  /* The playSpeed divides the note times. */
  float playSpeed;
  /* The play button used for practice mode. */
  ImageButton playButton;
  /* True to play practice sounds. */
  boolean playSound;
  
  PlaybackRenderer(PianoView host) {
    this.host = host;
    
    ticker = new ViewInvalidator(this);
    
    /* Semi-transparent black background. */
    backgroundColor = 0x99000000;
    
    blackPaint = new Paint();
    blackPaint.setARGB(0xff, 0, 0, 0);
    whitePaint = new Paint();
    whitePaint.setARGB(0xff, 0xff, 0xff, 0xff);
    redPaint = new Paint();
    redPaint.setARGB(0xa0, 0xff, 0, 0);
    redPaint.setStrokeWidth(2);
    namePaint = new TextPaint();
    namePaint.setARGB(0xdc, 0xff, 0xff, 0xff);
    namePaint.setAntiAlias(true);
    namePaint.setDither(true);
    namePaint.setTextSize(
        host.context.getResources().getDimension(R.dimen.file_name_text));
    namePaint.setTextAlign(Paint.Align.LEFT);
    infoPaint = new TextPaint(namePaint);
    infoPaint.setTextSize(namePaint.getTextSize() * 0.75f);
    nameLineHeight = (int)(namePaint.getTextSize() * 1.2);
    infoLineHeight = (int)(infoPaint.getTextSize() * 1.1);
    textMargin = (int)(namePaint.getTextSize() * 0.5);
    noteHit = new boolean[500 + 1];
    
    SharedPreferences prefs = 
        PreferenceManager.getDefaultSharedPreferences(host.context);
    playSound = prefs.getBoolean("PREF_KEY_PRACTICE_SOUND", true);
    waitMode = prefs.getBoolean("PREF_KEY_PREF_WAIT", false);
    playSpeed = prefs.getFloat("REF_KEY_PRACTIVE_PLAY_SPEED", 1);
  }
  
  /** Prepares the emulator for a new playback by fetching the song data from
  the recorder and initialising the playback state. */
  final void reset() {
    noteCount = host.recorder.getNoteCount();
    noteKeys = host.recorder.getKeys();
    noteTimes = host.recorder.getTimes();
    scaledTimes = new int[noteTimes.length];
    atStart = true;
    playing = false;
    savedTime = -2500;
    startTime = (int)System.currentTimeMillis();
    currentTime = savedTime;
    /* Clear the "hit" flags for the duration of the song. */
    for (int i = 0; i < noteCount; ++i) {
      noteHit[i] = false;
    }
    setPlaySpeed(playSpeed);
  }
  
  /** Sets the playback speed for practice mode. */
  final void setPlaySpeed(float speed) {
    playSpeed = speed;
    for (int i = 0; i < noteCount; ++i) {
      scaledTimes[i] = (int)(noteTimes[i] / speed);
    }
  }

  /** The main method for rendering the playback mode. */
  final void draw(Canvas canvas, boolean drawText) {
    canvas.save();
    canvas.clipRect(0, 0, host.contentWidth, laneHeight);
    canvas.drawColor(backgroundColor);
    
    /* Draw the hit bar. */
    canvas.drawLine(0, hitLineY, host.contentWidth, hitLineY, redPaint);

    /* Compute the elapsed time if the emulator is in the "play" state. */
    if (playing) {
      currentTime = (int)(System.currentTimeMillis() - startTime);
    }
    
    int offset = host.container.getScrollX();
    if (host.dualRow) {
      if (drawText) {
        /* Draw the file name and the elapsed and total time, stretched
        vertically. */
        canvas.save();
        canvas.translate(host.viewWidth, 0);
        canvas.scale(1.0f, 2.0f);
        if (host.recorder.getFileName() != null) {
          canvas.drawText(host.recorder.getFileName(),
              offset + textMargin, infoLineHeight, infoPaint);
        }
        if (atStart) {
          canvas.drawText(
              String.format("0 / %.1f",
              (double)host.recorder.getLastTime() / 1000 / playSpeed),
              offset + textMargin, infoLineHeight * 2, infoPaint);
        } else {
          canvas.drawText(
              String.format("%.1f / %.1f",
              (double)currentTime / 1000,
              (double)host.recorder.getLastTime() / 1000 / playSpeed),
              offset + textMargin, infoLineHeight * 2, infoPaint);
        }
        canvas.restore();
      }
    } else {
      /* Draw multi-line text with the elapsed and total time below
      the file name. */
      if (host.recorder.getFileName() != null) {
        canvas.drawText(host.recorder.getFileName(),
            offset + textMargin, nameLineHeight, namePaint);
      }
      if (atStart) {
        canvas.drawText(String.format("0 / %.1f",
            (double)host.recorder.getLastTime() / 1000 / playSpeed),
            offset + textMargin, nameLineHeight * 2, namePaint);
      } else {
        canvas.drawText(String.format("%.1f / %.1f",
          (double)currentTime / 1000,
          (double)host.recorder.getLastTime() / 1000 / playSpeed),
          offset + textMargin, nameLineHeight * 2, namePaint);
      }
    }

    /* Draw the notes that are currently visible, and play the ones that
    have reached the hit line. */
    for (int i = currentNoteIndex; i < noteCount; i++) {
      if (scaledTimes[i] < currentTime) {
        currentNoteIndex = i;
        if (currentNoteIndex == noteCount - 1) {
          atStart = true;
          break;
        }
      } else if (scaledTimes[i] > currentTime + 2000) {
        /* The remaining notes are not visible yet. */
        break;
      } else {
        /* Compute the y-coordinate of the note bar. */
        int y = laneHeight - 
          (scaledTimes[i] - currentTime) * laneHeight / 2000;
        if (drawText && y + barHeight >= hitLineY && noteHit[i] == false) {
          if (noteKeys[i] < 0 || noteKeys[i] >= 62) {
            /* Out-of-bounds note. */
            noteHit[i] = true;
          } else {
            if (waitMode) {
              /* Wait (stop) at the note for the user to play. */
              waiting = true;
              pendingIndex = i;
              pendingKey = noteKeys[i];
              this.pause();
            } else {
              /* Play the note automatically. */
              if (playSound) {
                float volume = host.volumeScaling ?
                    (0.1f + 0.9f * (62 - noteKeys[i]) / 62) : 1.0f;
                host.soundPool.play(host.soundIds[noteKeys[i]],
                        volume, volume, 1, 0, host.playbackRate);
              }
              noteHit[i] = true;
              /* After the last note, as after its key press, both go to -1. */
              pendingIndex = i < noteCount - 1 ? i + 1 : -1;
              pendingKey = i < noteCount - 1 ? noteKeys[i + 1] : -1;
            }
          }
        }
        float xBase = noteKeys[i] / 12 * host.octaveWidth;
        switch (noteKeys[i] % 12) {
          case 0:
            /* C key. */
            if (noteHit[i]) {
              canvas.drawBitmap(whiteNotePressed, xBase, y, null);
            } else {
              canvas.drawBitmap(whiteNote, xBase, y, null);
            }
            break;
          case 1:
            /* C# key. */
            if (noteHit[i]) {
              canvas.drawBitmap(blackNotePressed, 
                  xBase + host.whiteKeyWidth - host.blackKeyOffset,
                  y, null);
            } else {
              canvas.drawBitmap(blackNote,
                  xBase + host.whiteKeyWidth - host.blackKeyOffset, y, null);
            }
            break;
          case 2:
            /* D key. */
            if (noteHit[i]) {
              canvas.drawBitmap(whiteNotePressed, 
                  xBase + host.whiteKeyWidth, y, null);
            } else {
              canvas.drawBitmap(whiteNote, 
                  xBase + host.whiteKeyWidth, y, null);
            }
            break;
          case 3:
            /* D# key. */
            if (noteHit[i]) {
              canvas.drawBitmap(blackNotePressed, 
                  xBase + host.whiteKeyWidth * 2 - host.blackKeyOffset, y, 
                  null);      
            } else {
              canvas.drawBitmap(blackNote,
                  xBase + host.whiteKeyWidth * 2 - host.blackKeyOffset, y, null);
            }
            break;
          case 4:
            /* E key. */
            if (noteHit[i]) {
              canvas.drawBitmap(whiteNotePressed, 
                  xBase + host.whiteKeyWidth * 2, y, null);
            } else {
              canvas.drawBitmap(whiteNote, 
                  xBase + host.whiteKeyWidth * 2, y, null);
            }
            break;
          case 5:
            /* F key. */
            if (noteHit[i]) {
              canvas.drawBitmap(whiteNotePressed, 
                  xBase + host.whiteKeyWidth * 3, y, null);
            } else {
              canvas.drawBitmap(whiteNote, 
                  xBase + host.whiteKeyWidth * 3, y, null);
            }
            break;
          case 6:
            /* F# key. */
            if (noteHit[i]) {
              canvas.drawBitmap(blackNotePressed, 
                  xBase + host.whiteKeyWidth * 4 - host.blackKeyOffset, y, 
                  null);
            } else {
              canvas.drawBitmap(blackNote,
                  xBase + host.whiteKeyWidth * 4 - host.blackKeyOffset, y, null);
            }
            break;
          case 7:
            /* G key. */
            if (noteHit[i]) {
              canvas.drawBitmap(whiteNotePressed, 
                  xBase + host.whiteKeyWidth * 4, y, null);
            } else {
              canvas.drawBitmap(whiteNote, 
                  xBase + host.whiteKeyWidth * 4, y, null);
            }
            break;
          case 8:
            /* G# key. */
            if (noteHit[i]) {
              canvas.drawBitmap(blackNotePressed, 
                  xBase + host.whiteKeyWidth * 5 - host.blackKeyOffset, y, 
                  null);
            } else {
              canvas.drawBitmap(blackNote,
                  xBase + host.whiteKeyWidth * 5 - host.blackKeyOffset, y, null);
            }
            break;
          case 9:
            /* A key. */
            if (noteHit[i]) {
              canvas.drawBitmap(whiteNotePressed, 
                  xBase + host.whiteKeyWidth * 5, y, null);
            } else {
              canvas.drawBitmap(whiteNote, 
                  xBase + host.whiteKeyWidth * 5, y, null);
            }
            break;
          case 10:
            /* A# key. */
            if (noteHit[i]) {
              canvas.drawBitmap(blackNotePressed, 
                  xBase + host.whiteKeyWidth * 6 - host.blackKeyOffset, y, 
                  null);
            } else {
              canvas.drawBitmap(blackNote,
                  xBase + host.whiteKeyWidth * 6 - host.blackKeyOffset, y, null);
            }
            break;
          case 11:
            /* B key. */
            if (noteHit[i]) {
              canvas.drawBitmap(whiteNotePressed, 
                  xBase + host.whiteKeyWidth * 6, y, null);
            } else {
              canvas.drawBitmap(whiteNote, 
                  xBase + host.whiteKeyWidth * 6, y, null);
            }
            break;
        }
      }
    }
    canvas.restore();
  }
  
  /** Pause the emulator. */
  final void pause() {
    if (playing) { 
      playing = false;
      savedTime = (int)(System.currentTimeMillis() - startTime);
      playButton.setImageResource(R.drawable.play);
    }
  }

  /** Start playing the emulator. */
  final void play() {
    if (playing || noteCount == 0) {
      return;
    }
    if (currentNoteIndex == 0) {
      pendingIndex = 0;
      pendingKey = noteKeys[0];
    }
    playing = true;
    startTime = (int)(System.currentTimeMillis() - savedTime);
    if (atStart == true) {
      atStart = false;
      new Thread(new PlaybackResetTask(this)).start();
    }
    playButton.setImageResource(R.drawable.pause);
  }
  
  /** Compute the layout that will be used for rendering the notes. */
  final void createNoteBitmaps() {
    laneHeight = host.viewHeight / 3;
    hitLineY = laneHeight * 5 / 6;
    barHeight = 5;
    
    Canvas canvas = new Canvas();
    blackNote = Bitmap.createBitmap((int)host.blackKeyWidth, barHeight, 
        Bitmap.Config.ARGB_8888);
    canvas.setBitmap(blackNote);
    canvas.drawColor(0xff00ffff);
    
    blackNotePressed = Bitmap.createBitmap((int)host.blackKeyWidth, barHeight, 
        Bitmap.Config.ARGB_8888);
    canvas.setBitmap(blackNotePressed);
    canvas.drawColor(0xff00ff00);
    
    whiteNote = Bitmap.createBitmap((int)host.whiteKeyWidth, barHeight, 
        Bitmap.Config.ARGB_8888);
    canvas.setBitmap(whiteNote);
    canvas.drawColor(0xff0000ff);
    
    whiteNotePressed = Bitmap.createBitmap((int)host.whiteKeyWidth, barHeight, 
        Bitmap.Config.ARGB_8888);
    canvas.setBitmap(whiteNotePressed);
    canvas.drawColor(0xff00ff00);
  }
  
  /** The view containing this renderer. */
  final PianoView host;
  
  final Runnable ticker;
  
  /** Color used for the semi-transparent background. */
  private int backgroundColor;
  /** Solid black paint. */
  private Paint blackPaint;
  private Paint whitePaint;
  /** Red paint for the hit line. */
  private Paint redPaint;
  /** Paint for the file name and the time. */
  private TextPaint namePaint;
  /** Smaller paint for the text in the dual-row layout. */
  private TextPaint infoPaint;
  /** Text line height for the file name. */
  private int nameLineHeight;
  /** Text line height for the info line. */
  private int infoLineHeight;
  /** Left text margin. */
  private int textMargin;
  /** Playback - The height of the note lane. */
  private int laneHeight;
  /** Playback - The window y-coordinate for the hit line. */
  private int hitLineY;
  /** Playback - The height of a note bar in the lane. */
  private int barHeight;
  private Bitmap blackNote;
  private Bitmap blackNotePressed;
  private Bitmap whiteNote;
  private Bitmap whiteNotePressed;
}
