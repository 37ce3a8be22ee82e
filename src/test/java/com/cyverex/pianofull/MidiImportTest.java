/*
 * Robolectric tests of MIDI import. They build standard MIDI files in memory, import them through
 * the options menu or a MidiImporter, and compare the .xpiano.txt song files written for each
 * track. Each note-on with a nonzero velocity becomes a line of start time in ms and MIDI note
 * minus 36. Rejected files must show a toast and write no song file.
 */
package com.cyverex.pianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MidiImportTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static void put(ByteArrayOutputStream out, int... bytes) {
    for (int b : bytes) {
      out.write(b);
    }
  }

  /** A standard MIDI file; each track gets its end-of-track event appended. */
  private static byte[] midi(int format, int division, int[]... tracks) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The header writes format and track count as single low bytes, and the division as high and
    // low bytes.
    put(out, 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, format, 0, tracks.length, division >> 8, division & 0xFF);
    for (int[] track : tracks) {
      // The length includes the 4 end-of-track bytes. Only its two low bytes are written, so a
      // track must stay under 65532 data bytes.
      int length = track.length + 4;
      put(out, 'M', 'T', 'r', 'k', 0, 0, length >> 8, length & 0xFF);
      put(out, track);
      put(out, 0x00, 0xFF, 0x2F, 0x00);
    }
    return out.toByteArray();
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()));
  }

  @Test
  public void importMenuItemWritesOneSongFilePerTrack() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    // 480 ticks per quarter; tempo 500000 us per quarter, so 480 ticks are 500 ms.
    byte[] data = midi(1, 480,
        new int[] {0x00, 0xFF, 0x51, 0x03, 0x07, 0xA1, 0x20,
            0x00, 0x90, 60, 0x40, 0x83, 0x60, 0x80, 60, 0x00,
            0x00, 0x90, 64, 0x40, 0x83, 0x60, 0x80, 64, 0x00},
        new int[] {0x00, 0xFF, 0x03, 0x02, 'L', 'H',
            0x87, 0x40, 0x91, 48, 0x50, 0x83, 0x60, 0x91, 48, 0x00});
    // Written into the app directory, where the import browser lists it as "tune".
    Files.write(new File(NoteRecorder.appDir, "tune.mid").toPath(), data);

    shadowOf(main).clickMenuItem(1);
    AlertDialog browser = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(browser).clickOnItem(Arrays.asList(shadowOf(browser).getItems()).indexOf("tune"));

    // Track 0: note 60 at 0 ms gives 24, and note 64 at 480 ticks gives 500 ms and 28. Note-offs
    // write nothing. Track 1: the delta 0x87 0x40 is 7 * 128 + 64 = 960 ticks, or 1000 ms, for
    // note 48, which gives 12. Its velocity-0 note-on writes nothing.
    assertEquals("0 24\n500 28\n", read(new File(NoteRecorder.appDir, "tune-0.xpiano.txt")));
    assertEquals("1000 12\n", read(new File(NoteRecorder.appDir, "tune-1.xpiano.txt")));
    assertEquals("2 files saved", ShadowToast.getTextOfLatestToast());

    // Without a tempo event a quarter note lasts 500 ms.
    Files.write(new File(NoteRecorder.appDir, "plain.mid").toPath(),
        midi(1, 96, new int[] {0x60, 0x90, 60, 0x40}));
    shadowOf(main).clickMenuItem(1);
    browser = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(browser).clickOnItem(Arrays.asList(shadowOf(browser).getItems()).indexOf("plain"));
    assertEquals("500 24\n", read(new File(NoteRecorder.appDir, "plain-0.xpiano.txt")));
  }

  @Test
  public void rejectedFilesGiveTheirMessageAndNoSongFile() throws Exception {
    int[] note = {0x00, 0x90, 60, 0x40};
    // Expected failures: format 0 is refused as not a MIDI file. A division with the top bit set
    // is an SMPTE time base in the standard and is unsupported. A division of 0 cannot be read. An
    // empty file is not a MIDI file either.
    Object[][] cases = {
        {midi(0, 480, note), "Not a MIDI file"},
        {midi(1, 0xE728, note), "Unsupported MIDI time base"},
        {midi(1, 0, note), "Could not read the MIDI time base"},
        {new byte[0], "Not a MIDI file"},
    };
    for (int i = 0; i < cases.length; i++) {
      ShadowToast.reset();
      File f = tmp.newFile("bad" + i + ".mid");
      Files.write(f.toPath(), (byte[]) cases[i][0]);
      MidiImporter importer = new MidiImporter(RuntimeEnvironment.getApplication());
      importer.loadFile(f);
      assertFalse(importer.convertTracks());
      assertTrue("case " + i, ShadowToast.showedToast((String) cases[i][1]));
      // Output would go next to the source file, so the check looks in the temporary folder.
      assertFalse(new File(tmp.getRoot(), "bad" + i + "-0.xpiano.txt").exists());
    }
  }

  @Test
  public void runningStatusEventsAreReadWithoutTheirStatusByte() throws Exception {
    // 96 ticks per quarter at 1 s per quarter: one tick is about 10.4 ms.
    File f = tmp.newFile("run.mid");
    // The tempo 0x0F4240 is 1000000 us per quarter. The bytes 62, 0x40 reuse note-on at tick 96,
    // or 1000 ms. Note 60 with velocity 0 at tick 144 writes nothing. Note 64 comes at tick 192,
    // or 2000 ms. The controller status is then reused for 10, 64, and note 65 comes at tick 288,
    // or 3000 ms.
    Files.write(f.toPath(), midi(1, 96,
        new int[] {0x00, 0xFF, 0x51, 0x03, 0x0F, 0x42, 0x40,
            0x00, 0x90, 60, 0x40, 0x60, 62, 0x40, 0x30, 60, 0x00, 0x30, 64, 0x40,
            0x00, 0xB0, 7, 100, 0x60, 10, 64, 0x00, 0x90, 65, 0x40}));
    MidiImporter importer = new MidiImporter(RuntimeEnvironment.getApplication());
    importer.loadFile(f);
    assertTrue(importer.convertTracks());
    assertEquals("0 24\n1000 26\n2000 28\n3000 29\n", read(new File(tmp.getRoot(), "run-0.xpiano.txt")));
  }
}
