/*
 * Drives the app's Main activity under Robolectric to test recording, saving, exporting and
 * practising songs on both keyboards, and unit-tests NoteRecorder and MidiWriter directly. Each
 * test that uses the activity first writes song files into a temporary folder, then calls launch,
 * which stores the preferences Main reads at setup, including that folder as the save directory.
 * The tests then click Main's buttons and dialogs through Robolectric shadows. Playback only moves
 * forward when the main looper runs and frames are drawn, so await repeats idling and drawing
 * until a condition holds. The file ends with helpers that parse the saved MIDI bytes and build
 * expected bytes from hex text.
 */
package com.cyverex.pianofull;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recording, saving, opening, practice playback and deleting songs, driven through Main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PracticeTest {

  /**
   * Songs are written here, and launch points Main's folder preference at it, so each test starts
   * with only the files it creates.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The tone preference set by launch; the program-change event of an exported MIDI file carries
   * it (the expected "C0 4").
   */
  private static final int TONE = 4;
  /**
   * Kept by launch so tests can pause and resume the same activity after changing preferences.
   */
  private ActivityController<Main> controller;

  @Test
  public void recordSaveAndExportOnNewKeyboard() throws Exception {
    recordSaveAndExport(true);
  }

  @Test
  public void recordSaveAndExportOnOldKeyboard() throws Exception {
    recordSaveAndExport(false);
  }

  /**
   * Records white keys 0 and 1, saves under a name that needs cleaning and exports MIDI, then
   * checks that the take loads into the player, that recording can start again after saving, and
   * that saving again under the same name fails and leaves the file unchanged.
   */
  private void recordSaveAndExport(boolean newKeyboard) throws Exception {
    Main main = launch(newKeyboard);
    main.recordButton.performClick();
    assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
    // While recording, practice mode and all its controls stay disabled.
    assertFalse(main.practiceButton.isEnabled());
    assertEnabled(false, main);
    touchKey(main, 0);
    touchKey(main, 1);
    main.recordButton.performClick();
    assertFalse(main.recording);
    assertTrue(main.practiceButton.isEnabled());
    assertEnabled(false, main);

    // Stopping a recording opens the save dialog.
    AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) save.findViewById(R.id.saveName)).setText(" my:song ");
    ((CheckBox) save.findViewById(R.id.exportMidiCheckBox)).setChecked(true);
    // The name " my:song " comes back as "my song": the outer spaces are trimmed and the colon
    // becomes a space, as the toast and the file names show.
    clickOk(save);
    assertEquals("Saved my song", ShadowToast.getTextOfLatestToast());

    // The text file holds one "time key" line per note.
    List<String> lines = Files.readAllLines(new File(folder.getRoot(), "my song.xpiano.txt").toPath());
    assertEquals(2, lines.size());
    // The first note is key 0 at a time from 500 to 599.
    assertTrue(lines.get(0), lines.get(0).matches("5\\d\\d 0"));
    // White key 1 is stored as key 2, because a black key lies between the two white keys.
    assertTrue(lines.get(1), lines.get(1).matches("\\d+ 2"));
    // Keys 0 and 2 export as MIDI notes 36 and 38: a program change for the tone, both note-ons,
    // then both note-offs.
    assertEquals(asList("C0 " + TONE, "90 36", "90 38", "80 36", "80 38"),
        midiEvents(new File(folder.getRoot(), "my song.mid")));

    // After saving, the take is loaded into whichever player belongs to the visible keyboard, and
    // that player drives the shared play button.
    if (newKeyboard) {
      assertSame(main.keyboardContainer.keyboard.practice, main.practicePlayer);
      assertSame(main.playButton, main.practicePlayer.playButton);
      assertEquals(2, main.practicePlayer.noteCount);
      assertEquals(2, main.practicePlayer.noteKeys[1]);
    } else {
      assertSame(main.oldKeyboardContainer.keyboard.practice, main.oldPracticePlayer);
      assertSame(main.playButton, main.oldPracticePlayer.playButton);
      assertEquals(2, main.oldPracticePlayer.noteCount);
      assertEquals(2, main.oldPracticePlayer.notePitches[1]);
    }
    // The first click starts a new recording, and the assertion below proves saving did not leave
    // practice mode on.
    main.recordButton.performClick();
    assertTrue("saving must not leave the keyboard in practice mode", main.recording);
    main.recordButton.performClick();
    // A second stop opens the save dialog again; the name "my song" is already taken, so saving
    // reports failure and the assertion after it shows the file was not overwritten.
    save = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) save.findViewById(R.id.saveName)).setText("my song");
    clickOk(save);
    assertEquals("Could not save my song", ShadowToast.getTextOfLatestToast());
    assertEquals(lines, Files.readAllLines(new File(folder.getRoot(), "my song.xpiano.txt").toPath()));
  }

  @Test
  public void practisingAFullRecordingToItsEndOnBothKeyboards() throws Exception {
    // 501 notes, all at time 0 on key 0, which is as many as the recorder accepts.
    song("full", "0 0\n".repeat(501));
    for (boolean newKeyboard : new boolean[] {true, false}) {
      Main main = launch(newKeyboard);
      openSong(main, "full");
      // After the last note both wait fields are -1. A note is hit only by a frame drawn in the
      // third of a second before its time, so a run that a stalled frame skipped is played again.
      BooleanSupplier lastNoteHit = () -> newKeyboard ? main.practicePlayer.pendingIndex == -1
          : main.oldPracticePlayer.waitIndex == -1;
      // Up to three runs are tried; the loop stops once the last note has been hit.
      for (int run = 0; run < 3 && !lastNoteHit.getAsBoolean(); run++) {
        main.playButton.performClick();
        // Frames are drawn while waiting, because the players advance and hit notes as they draw.
        // A run that ends without hitting the last note stops playing, which also ends the wait.
        await(main, true, () -> lastNoteHit.getAsBoolean()
            || !(newKeyboard ? main.practicePlayer.playing : main.oldPracticePlayer.playing));
        // Gives the stopped player a moment before the next run is started.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
      }
      assertTrue(lastNoteHit.getAsBoolean());
    }
  }

  @Test
  public void practiceModeOpensSongFromRecordFolder() throws Exception {
    song("song", "500 0\n700 2\n");
    new File(folder.getRoot(), "song.mid").createNewFile();
    Main main = launch(true);
    assertEnabled(false, main);
    main.practiceButton.performClick();
    assertTrue(main.practiceMode);
    assertEnabled(true, main);
    assertFalse(main.recordButton.isEnabled());

    main.secondPracticeControl.performClick();
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    // The list is titled with the record folder's path and offers "../" first, then each song name
    // without its ".xpiano.txt" ending; item 1 is "song".
    assertEquals(folder.getRoot().getPath(), shadowOf(list).getTitle());
    assertEquals(asList("../", "song"), asList(shadowOf(list).getItems()));
    shadowOf(list).clickOnItem(1);
    PlaybackRenderer p = main.practicePlayer;
    assertSame(main.playButton, p.playButton);
    assertEquals(2, p.noteCount);
    assertEquals(2, p.noteKeys[1]);
    assertEquals("song", main.keyboardContainer.keyboard.recorder.getFileName());

    // Clicking practice again leaves practice mode and enables recording once more.
    main.practiceButton.performClick();
    assertEnabled(false, main);
    assertTrue(main.recordButton.isEnabled());
  }

  @Test
  public void playPauseStopWaitAndSoundOffOnNewKeyboard() throws Exception {
    // The second note comes far after the first, so playback is still running when the test stops
    // it.
    song("song", "500 0\n5000 2\n");
    Main main = launch(true);
    openSong(main, "song");
    PlaybackRenderer p = main.practicePlayer;
    main.playButton.performClick();
    assertTrue(p.playing);
    assertIcon(R.drawable.pause, main.playButton);
    main.playButton.performClick();
    assertFalse(p.playing);
    assertIcon(R.drawable.play, main.playButton);
    main.playButton.performClick();
    // Frames must be drawn for the player to hit the first note.
    await(main, true, () -> p.noteHit[0]);
    // The clock starts at -2500 (the value restored by stop below) and moves up during play.
    assertTrue(p.currentTime > -2500);
    // Because the sound is on, hitting the note plays a sample for tone 4, the TONE preference.
    assertTrue(shadowOf(main.keyboardContainer.keyboard.soundPool)
        .wasResourcePlayed(R.raw.tone004_120_36));

    // The first practice control stops playback: the clock returns to -2500, hit marks clear and
    // the icon goes back to play.
    main.firstPracticeControl.performClick();
    await(main, false, () -> isIcon(R.drawable.play, main.playButton));
    assertFalse(p.playing);
    assertFalse(p.noteHit[0]);
    assertEquals(-2500, p.currentTime);

    // The third practice control opens the settings dialog; turning on wait mode makes the player
    // stop at each note until its key is pressed.
    main.thirdPracticeControl.performClick();
    main.waitCheckBox.setChecked(true);
    clickOk(ShadowAlertDialog.getLatestAlertDialog());
    // Clears earlier playbacks so the check below sees only sounds from this run.
    shadowOf(main.keyboardContainer.keyboard.soundPool).clearPlayed();
    main.playButton.performClick();
    // In wait mode the player stops at the first note without sounding it.
    await(main, true, () -> p.waiting);
    assertFalse(p.playing);
    assertFalse(p.noteHit[0]);
    assertFalse(shadowOf(main.keyboardContainer.keyboard.soundPool)
        .wasResourcePlayed(R.raw.tone004_120_36));
    // Pressing the expected key marks the note hit and lets playback go on.
    touchKey(main, 0);
    assertTrue(p.noteHit[0]);
    assertTrue(p.playing);
    assertFalse(p.waiting);

    // The sound button mutes the practice player and changes its icon.
    main.soundButton.performClick();
    assertFalse(p.playSound);
    assertIcon(R.drawable.ic_lock_silent_mode, main.soundButton);
  }

  @Test
  public void playPauseStopAndSoundOffOnOldKeyboard() throws Exception {
    song("song", "500 0\n700 2\n");
    Main main = launch(false);
    openSong(main, "song");
    PracticeRenderer p = main.oldPracticePlayer;
    main.playButton.performClick();
    assertTrue(p.playing);
    assertIcon(R.drawable.pause, main.playButton);
    // Lets the clock move past its start before pausing, so pause and resume are tried in
    // mid-play.
    await(main, true, () -> p.elapsed > -2500);
    main.playButton.performClick();
    assertFalse(p.playing);
    assertIcon(R.drawable.play, main.playButton);
    main.playButton.performClick();
    assertTrue(p.playing);

    main.firstPracticeControl.performClick();
    await(main, false, () -> isIcon(R.drawable.play, main.playButton));
    assertFalse(p.playing);
    assertEquals(-2500, p.elapsed);

    main.soundButton.performClick();
    assertFalse(p.practiceSound);
    assertIcon(R.drawable.ic_lock_silent_mode, main.soundButton);
  }

  @Test
  public void practiceSettingsApplySpeedAndWaitOnOldKeyboard() throws Exception {
    song("song", "500 0\n700 2\n");
    Main main = launch(false);
    openSong(main, "song");
    main.thirdPracticeControl.performClick();
    AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Speed x 1.00", main.speedLabel.getText().toString());
    // The seek bar maps 50 to speed 1.00 and 100 to 1.50; the reset button sets it back to 50.
    main.speedSeekBar.setProgress(100);
    assertEquals("Speed x 1.50", main.speedLabel.getText().toString());
    settings.findViewById(R.id.speedResetButton).performClick();
    assertEquals(50, main.speedSeekBar.getProgress());
    assertEquals("Speed x 1.00", main.speedLabel.getText().toString());

    main.speedSeekBar.setProgress(100);
    main.waitCheckBox.setChecked(true);
    clickOk(settings);
    PracticeRenderer p = main.oldPracticePlayer;
    assertEquals(1.5f, p.playSpeed, 0f);
    assertTrue(p.waitMode);
    // Note times are divided by the speed and truncated: 500 / 1.5 = 333 and 700 / 1.5 = 466.
    assertEquals(333, p.scaledTimes[0]);
    assertEquals(466, p.scaledTimes[1]);
  }

  @Test
  public void switchingKeyboardWhilePractisingLeavesPracticeMode() throws Exception {
    song("song", "500 0\n700 2\n");
    Main main = launch(true);
    main.practiceButton.performClick();
    // The keyboard preference is changed while the activity is paused, so Main sees the switch
    // when it resumes.
    controller.pause();
    PreferenceManager.getDefaultSharedPreferences(main).edit()
        .putBoolean("set_key_new_keyboard", false).commit();
    controller.resume();
    assertFalse(main.practiceMode);
    assertEnabled(false, main);
    // The old keyboard must be laid out before a song is opened on it.
    await(main, false, () -> main.oldKeyboardContainer.keyboard.getWidth() > 0);
    openSong(main, "song");
    main.playButton.performClick();
    assertTrue(main.oldPracticePlayer.playing);
  }

  @Test
  public void switchingKeyboardWhileRecordingSavesTheTake() throws Exception {
    Main main = launch(true);
    main.recordButton.performClick();
    // The note is recorded on the new keyboard before the switch; stopping afterwards still offers
    // to save it.
    touchKey(main, 0);
    controller.pause();
    PreferenceManager.getDefaultSharedPreferences(main).edit()
        .putBoolean("set_key_new_keyboard", false).commit();
    controller.resume();
    main.recordButton.performClick();
    AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) save.findViewById(R.id.saveName)).setText("take");
    clickOk(save);
    assertEquals("Saved take", ShadowToast.getTextOfLatestToast());
    // A further pause and resume keeps the old keyboard shown.
    controller.pause().resume();
    assertEquals(View.VISIBLE, main.oldKeyboardContainer.getVisibility());
  }

  @Test
  public void oldKeyboardDrawsTheSongNameBelowTheTopInTwoRows() throws Exception {
    song("song", "500 0\n700 2\n");
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean(Main.dualRowKey, true).commit();
    Main main = launch(false);
    openSong(main, "song");
    float[] baseline = {0};
    // The canvas records only the y of the song name's text, so the keyboard can be drawn without
    // a bitmap.
    main.oldKeyboardContainer.keyboard.draw(new Canvas() {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        if (text.equals("song")) baseline[0] = y;
      }
    });
    assertTrue(baseline[0] > 0);
  }

  @Test
  public void deleteSongFromOptionsMenu() throws Exception {
    File keep = song("keep", "500 0\n");
    File song = song("song", "500 0\n");
    File midi = new File(folder.getRoot(), "song.mid");
    midi.createNewFile();
    Main main = launch(true);
    // Menu item 2 opens the song list for deletion; items are "../" followed by the song names, so
    // item 2 is "song".
    assertTrue(shadowOf(main).clickMenuItem(2));
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(asList("../", "keep", "song"), asList(shadowOf(list).getItems()));
    shadowOf(list).clickOnItem(2);
    assertEquals("Delete song?", shadowOf(main.deleteDialog).getMessage());
    clickOk(main.deleteDialog);
    // Deleting a song removes its .mid export as well as its text file, and leaves other songs
    // alone.
    assertFalse(song.exists());
    assertFalse(midi.exists());
    assertTrue(keep.exists());
    assertEquals("Deleted song", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void recorderRejectsBadFilesAndCapsAt501Notes() throws Exception {
    NoteRecorder r = new NoteRecorder();
    String dir = folder.getRoot().getPath();
    assertTrue(r.loadFile(song("good", "500 3\n900 5\n")));
    assertEquals(2, r.getNoteCount());
    assertEquals(900, r.getLastTime());
    assertEquals("good", r.getFileName());
    // "9005" has no space between time and key, so the file is rejected and the notes loaded
    // before are cleared.
    assertFalse(r.loadFile(song("nospace", "500 3\n9005\n")));
    assertEquals(0, r.getNoteCount());
    // loadFromDir takes the song name without its ".xpiano.txt" ending.
    assertTrue(r.loadFromDir(dir, "good"));
    song("empty", "");
    assertFalse(r.loadFromDir(dir, "empty"));
    assertEquals(0, r.getNoteCount());
    assertFalse(r.loadFromDir(dir, "missing"));

    // Keys are only accepted while recording.
    assertFalse(r.addKey(1));
    r.startRecording();
    for (int i = 0; i < 501; i++) {
      // Keys cycle through 0 to 61; each of the 501 presses is accepted.
      assertTrue(r.addKey(i % 62));
    }
    // A 502nd key is refused once the recorder holds 501 notes.
    assertFalse(r.addKey(1));
    r.stopRecording();
    assertEquals(501, r.getNoteCount());
    assertTrue(r.saveFile(dir, "full"));
    // Every stored note is exported: the file has 501 note-on events.
    assertTrue(r.exportMidi(dir, "full", 0));
    assertEquals(501,
        midiEvents(new File(dir, "full.mid")).stream().filter(e -> e.startsWith("90")).count());
    assertTrue(r.loadFromDir(dir, "full"));
    assertEquals(501, r.getNoteCount());
    // Appending a 502nd line makes the same file too long to load.
    Files.write(new File(dir, "full.xpiano.txt").toPath(), "600 1\n".getBytes(),
        java.nio.file.StandardOpenOption.APPEND);
    assertFalse(r.loadFromDir(dir, "full"));
  }

  @Test
  public void midiWriterEncodesDeltasAndOverlappingNotes() throws Exception {
    MidiWriter w = new MidiWriter();
    assertTrue(w.open(folder.getRoot().getPath(), "t"));
    w.addProgramChange(5);
    w.addNote(60, 500);
    w.addNote(64, 700);
    w.addNote(64, 750);
    w.addNote(60, 10000);
    w.encodeEvents();
    assertTrue(w.writeFile());
    // Deltas in ticks (1.92 per ms): 960, 384, 96, 480, (first release of 64 skipped), 480,
    // 16800, 960; then the writer's closing delta 1920 and end of track.
    assertArrayEquals(hex("4d546864 00000006 0001 0001 03c0 4d54726b 0000002b 00c005"
            + " 8740 903c64  8300 904064  60 904064  8360 803c64  8360 804064"
            + " 818320 903c64  8740 803c64  8f00 ff2f00"),
        Files.readAllBytes(new File(folder.getRoot(), "t.mid").toPath()));
  }

  /**
   * Stores the keyboard choice, the record folder and the tone before the activity is built,
   * because Main reads them during setup. Returns once the visible keyboard has loaded its tone.
   */
  private Main launch(boolean newKeyboard) throws InterruptedException {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("set_key_new_keyboard", newKeyboard)
        .putString(Main.folderPrefKey, folder.getRoot().getPath())
        .putInt("PREF_KEY_TONE", TONE).commit();
    controller = Robolectric.buildActivity(Main.class);
    Main main = controller.setup().get();
    await(main, false, () -> newKeyboard ? !main.keyboardContainer.keyboard.isToneLoading()
        : !main.oldKeyboardContainer.keyboard.isToneLoading());
    return main;
  }

  /**
   * Writes text as the song file name + ".xpiano.txt" in the record folder and returns that file.
   */
  private File song(String name, String text) throws IOException {
    File file = new File(folder.getRoot(), name + ".xpiano.txt");
    try (FileWriter out = new FileWriter(file)) {
      out.write(text);
    }
    return file;
  }

  /**
   * Turns practice mode on, opens the song list and clicks the entry with the given name; the
   * index counts the "../" entry first.
   */
  private static void openSong(Main main, String name) {
    main.practiceButton.performClick();
    main.secondPracticeControl.performClick();
    AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(list).clickOnItem(asList(shadowOf(list).getItems()).indexOf(name));
  }

  /** Presses a white key in the lower half of the visible keyboard. */
  private static void touchKey(Main main, int whiteKey) {
    // Only the container of the keyboard now in use receives the touch.
    View c = main.useNewKeyboard ? main.keyboardContainer : main.oldKeyboardContainer;
    float w = main.useNewKeyboard ? main.keyboardContainer.keyboard.whiteKeyWidth
        : main.oldKeyboardContainer.keyboard.whiteKeyWidth;
    // The centre of the white key, for example 1.5 key widths from the left for white key 1.
    float x = (whiteKey + 0.5f) * w;
    // 5 pixels above the bottom, below the black keys, so only the white key is hit.
    float y = c.getHeight() - 5;
    c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    c.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Idles the main looper, optionally drawing frames, until cond holds (at most 5 s). */
  private static void await(Main main, boolean frames, BooleanSupplier cond)
      throws InterruptedException {
    // The bitmap matches the 800 by 480 screen set in @Config.
    Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    long end = System.currentTimeMillis() + 5000;
    while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (frames) {
        // Drawing the whole window runs the players' drawing code, which is what moves playback
        // forward.
        main.getWindow().getDecorView().draw(new Canvas(frame));
      }
      Thread.sleep(5);
    }
    // Fails the test if the condition still does not hold after 5 seconds.
    assertTrue(cond.getAsBoolean());
  }

  private static void clickOk(AlertDialog dialog) {
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs the work the OK click posted, such as toasts and file writes, before the caller checks
    // them.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Covers the play button and all four practice controls.
   */
  private static void assertEnabled(boolean enabled, Main main) {
    for (View v : new View[] {main.playButton, main.firstPracticeControl,
        main.secondPracticeControl, main.thirdPracticeControl, main.fourthPracticeControl}) {
      assertEquals(enabled, v.isEnabled());
    }
  }

  private static boolean isIcon(int resId, ImageButton button) {
    return shadowOf(button.getDrawable()).getCreatedFromResId() == resId;
  }

  private static void assertIcon(int resId, ImageButton button) {
    assertTrue(isIcon(resId, button));
  }

  /** The status and first data byte of each event in the file's one track. */
  private static List<String> midiEvents(File file) throws IOException {
    // Offsets follow the standard MIDI file layout: "MThd" at 0, the single track's "MTrk" at 14,
    // and its length at 18.
    byte[] b = Files.readAllBytes(file.toPath());
    assertEquals("MThd", new String(b, 0, 4, "US-ASCII"));
    assertEquals("MTrk", new String(b, 14, 4, "US-ASCII"));
    // The track length must cover everything after the 22-byte headers.
    assertEquals(b.length - 22, ByteBuffer.wrap(b, 18, 4).getInt());
    List<String> events = new ArrayList<>();
    int p = 22;
    while (true) {
      // Skips the event's delta time: each byte with the high bit set is followed by another.
      while ((b[p++] & 0x80) != 0) { }
      int status = b[p] & 0xff;
      // A meta event (0xFF), here the end of track, must be the last 3 bytes of the file.
      if (status == 0xff) {
        assertEquals(b.length, p + 3);
        return events;
      }
      events.add(String.format("%X %d", status, b[p + 1]));
      // A program change has one data byte; other events here have two.
      p += status == 0xC0 ? 2 : 3;
    }
  }

  private static byte[] hex(String s) {
    // Spaces only group the text; every two hex digits become one byte.
    s = s.replace(" ", "");
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }
}
