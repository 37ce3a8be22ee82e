/*
 * Drives SettingActivity's preference dialogs under Robolectric: the white key count, transpose
 * with its pitch test, keyboard key mappings and the record folder, and checks that values reach
 * the shared preferences and Main. open finds a preference's row in the screen's list adapter,
 * clicks it as the list would, and returns the dialog; click, press and text then work on that
 * dialog. Because open stores the row, widget can read the mapped key label shown in it
 * afterwards. Each step runs the main looper so posted work is done before the assertions.
 */
package com.cyverex.pianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  /**
   * The app's default preferences, read by the assertions after each dialog closes.
   */
  private SharedPreferences prefs;

  @Before
  public void setUp() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static SettingActivity settings() {
    return Robolectric.buildActivity(SettingActivity.class).setup().get();
  }

  /** The row of the preference last opened, as the screen's list shows it. */
  private View row;

  /** Shows the preference's row and taps it, as the screen's list does; returns the dialog. */
  private AlertDialog open(SettingActivity activity, String key) {
    Preference preference = activity.findPreference(key);
    ListView list = activity.getListView();
    ListAdapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      // The adapter item is compared by identity, so only the row of this exact preference is
      // built and clicked.
      if (adapter.getItem(i) == preference) {
        row = adapter.getView(i, null, list);
        list.performItemClick(row, i, adapter.getItemId(i));
      }
    }
    idle();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void click(AlertDialog dialog, int id) {
    dialog.findViewById(id).performClick();
    idle();
  }

  private static void press(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    idle();
  }

  private static String text(AlertDialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  private String widget() {
    return ((TextView) row.findViewById(R.id.keymap_preference_widget)).getText().toString();
  }

  private static int keysDrawn(View preview) {
    int[] lines = {0};
    // Counts drawLine calls; the assertions below expect one per white key drawn in the preview.
    preview.draw(new Canvas() {
      @Override
      public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
        lines[0]++;
      }
    });
    return lines[0];
  }

  @Test
  public void settingsButtonOpensScreenWhoseWhiteKeyDialogStoresTheCount() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    // Clears the queue so the next started activity is the one the settings button launches.
    shadowOf(main).clearNextStartedActivities();
    main.findViewById(R.id.settingsButton).performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

    SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
    String key = activity.getString(R.string.set_key_white_key_num);
    WhiteKeyNumPreference preference = (WhiteKeyNumPreference) activity.findPreference(key);
    assertEquals("White keys shown: 12", preference.getTitle().toString());

    AlertDialog dialog = open(activity, key);
    assertEquals("12", text(dialog, R.id.WhiteKeyNumText));
    click(dialog, R.id.WhiteKeyNumPlus);
    assertEquals("13", text(dialog, R.id.WhiteKeyNumText));
    // The preview redraws as the count changes: 13 keys after one plus.
    assertEquals(13, keysDrawn(preference.keyboardPreview));
    click(dialog, R.id.WhiteKeyNumMinus);
    click(dialog, R.id.WhiteKeyNumMinus);
    assertEquals("11", text(dialog, R.id.WhiteKeyNumText));
    assertEquals(11, keysDrawn(preference.keyboardPreview));
    // OK stores 11 and updates the title.
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(11, prefs.getInt(key, 0));
    assertEquals("White keys shown: 11", preference.getTitle().toString());
  }

  @Test
  public void transposeDialogStepsPlaysItsTestNotesAndResets() throws Exception {
    SettingActivity activity = settings();
    String key = activity.getString(R.string.set_key_transpose);
    TransposePreference preference = (TransposePreference) activity.findPreference(key);
    AlertDialog dialog = open(activity, key);
    assertEquals("0", text(dialog, R.id.TransposeText));
    click(dialog, R.id.TransposePlus);
    click(dialog, R.id.TransposePlus);
    assertEquals("+2", text(dialog, R.id.TransposeText));

    int[] notes = {R.raw.tone000_120_60, R.raw.tone000_120_62, R.raw.tone000_120_64,
        R.raw.tone000_120_65, R.raw.tone000_120_67, R.raw.tone000_120_69,
        R.raw.tone000_120_71, R.raw.tone000_120_72};
    for (int round = 1; round <= 2; round++) {
      click(dialog, R.id.PitchTestButton);
      click(dialog, R.id.PitchTestButton);
      // Waits up to 5 seconds for the pitch test to finish.
      for (long end = System.currentTimeMillis() + 5000;
          preference.pitchTesting && System.currentTimeMillis() < end; ) {
        idle();
        Thread.sleep(20);
      }
      assertFalse(preference.pitchTesting);
      // Each round of two clicks plays each test note once more in total, so a note's playback
      // count equals the round number. With transpose +2 the rate is about 1.1225, two
      // equal-tempered semitones (2^(2/12)).
      for (int note : notes) {
        assertEquals(round, shadowOf(preference.soundPool).getResourcePlaybacks(note).size());
        assertEquals(1.1225f, shadowOf(preference.soundPool).getResourcePlaybacks(note).get(0).rate, 1e-3f);
      }
    }

    // The default button sets the shown value back to 0, and one minus then stores -1.
    click(dialog, R.id.PitchSetDefault);
    assertEquals("0", text(dialog, R.id.TransposeText));
    click(dialog, R.id.TransposeMinus);
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(-1, prefs.getInt(key, 0));
    assertEquals("Transpose : -1", preference.getTitle().toString());
  }

  @Test
  public void keyMappingDialogSavesThePressedKeyAndClears() {
    SettingActivity activity = settings();
    AlertDialog dialog = open(activity, Main.firstKeyMappingKey);
    View keyText = dialog.findViewById(R.id.KeyMappingCurrentKey);
    // A key pressed while the key text has focus becomes the new mapping; its label is the letter.
    keyText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_M));
    assertEquals("m", text(dialog, R.id.KeyMappingCurrentKey));
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(KeyEvent.KEYCODE_M, prefs.getInt(Main.firstKeyMappingKey, -1));
    assertEquals("m", widget());
    // Saving the first mapping leaves the second unset (-1).
    assertEquals(-1, prefs.getInt(Main.secondKeyMappingKey, -1));

    dialog = open(activity, Main.firstKeyMappingKey);
    assertEquals("m", text(dialog, R.id.KeyMappingCurrentKey));
    // Clearing shows "None" and saving stores -1.
    click(dialog, R.id.KeyMappingClear);
    assertEquals("None", text(dialog, R.id.KeyMappingCurrentKey));
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(-1, prefs.getInt(Main.firstKeyMappingKey, 0));
    assertEquals("None", widget());
  }

  @Test
  public void recordFolderIsBrowsedCreatedChosenAndUsedByMain() {
    SettingActivity activity = settings();
    // The folder must exist before the dialog lists it.
    new File(NoteRecorder.appDir).mkdirs();
    AlertDialog dialog = open(activity, Main.folderPrefKey);
    assertEquals(NoteRecorder.appDir, shadowOf(dialog).getTitle().toString());
    // Going up with "../" and then into "xPiano" comes back to the app folder.
    shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("../"));
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("xPiano"));
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(NoteRecorder.appDir, shadowOf(dialog).getTitle().toString());

    // The positive button asks for a new folder name in a dialog whose second child view is the
    // text field.
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) ((ViewGroup) shadowOf(create).getView()).getChildAt(1)).setText("takes");
    String folder = NoteRecorder.appDir + "/takes";
    // Creating the folder also opens it in the browser.
    press(create, AlertDialog.BUTTON_POSITIVE);
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(new File(folder).isDirectory());
    assertEquals(folder, shadowOf(dialog).getTitle().toString());
    // The negative button chooses the folder now shown, storing it and updating the summary.
    press(dialog, AlertDialog.BUTTON_NEGATIVE);
    assertEquals(folder, prefs.getString(Main.folderPrefKey, null));
    assertEquals("Songs are saved in " + folder,
        activity.findPreference(Main.folderPrefKey).getSummary().toString());

    // A newly built Main uses the chosen folder as its save directory.
    assertEquals(folder, Robolectric.buildActivity(Main.class).setup().get().saveDirectory);
  }

  /** Opens the dialog with the count stored at each side of both limits and steps across them. */
  private void checkLimits(SettingActivity activity, String key, int textId, int plusId,
      int minusId, int min, int max) {
    // Each row holds the stored start value, the button to click (0 for none), the value expected
    // on screen, and whether plus and then minus are enabled (1 = yes). For example with a range
    // of 5 to 25, {6, minus, 5, 1, 0} steps down to 5, where minus is disabled.
    int[][] cases = {{min + 1, minusId, min, 1, 0}, {max - 1, plusId, max, 0, 1},
        {min, 0, min, 1, 0}, {min, plusId, min + 1, 1, 1}, {max, 0, max, 0, 1}};
    for (int[] c : cases) {
      prefs.edit().putInt(key, c[0]).commit();
      AlertDialog dialog = open(activity, key);
      if (c[1] != 0) {
        click(dialog, c[1]);
      }
      String at = key + " " + Arrays.toString(c);
      assertEquals(at, c[2], Integer.parseInt(text(dialog, textId)));
      assertEquals(at, c[3] == 1, dialog.findViewById(plusId).isEnabled());
      assertEquals(at, c[4] == 1, dialog.findViewById(minusId).isEnabled());
      // Cancelling must leave the stored value as it was set at the start of the case.
      press(dialog, AlertDialog.BUTTON_NEGATIVE);
      assertEquals(at, c[0], prefs.getInt(key, 0));
    }
  }

  @Test
  public void whiteKeyCountStaysWithin5And25AndTransposeWithinAnOctave() {
    SettingActivity activity = settings();
    checkLimits(activity, activity.getString(R.string.set_key_white_key_num), R.id.WhiteKeyNumText,
        R.id.WhiteKeyNumPlus, R.id.WhiteKeyNumMinus, 5, 25);
    checkLimits(activity, activity.getString(R.string.set_key_transpose), R.id.TransposeText,
        R.id.TransposePlus, R.id.TransposeMinus, -12, 12);
  }

  @Test
  public void keyLabelsNameSpecialKeysLettersAndDigitsAndIgnoreUnmappableKeys() {
    SettingActivity activity = settings();
    Object[][] keys = {{KeyEvent.KEYCODE_SPACE, "Space"}, {KeyEvent.KEYCODE_ENTER, "Enter"},
        {KeyEvent.KEYCODE_DEL, "Delete"}, {KeyEvent.KEYCODE_SEARCH, "Search"},
        {KeyEvent.KEYCODE_DPAD_CENTER, "D-pad center"}, {KeyEvent.KEYCODE_DPAD_UP, "D-pad up"},
        {KeyEvent.KEYCODE_DPAD_DOWN, "D-pad down"}, {KeyEvent.KEYCODE_DPAD_LEFT, "D-pad left"},
        {KeyEvent.KEYCODE_DPAD_RIGHT, "D-pad right"}, {KeyEvent.KEYCODE_A, "a"},
        {KeyEvent.KEYCODE_Z, "z"}, {KeyEvent.KEYCODE_0, "0"}, {KeyEvent.KEYCODE_9, "9"}};
    for (Object[] k : keys) {
      AlertDialog dialog = open(activity, Main.secondKeyMappingKey);
      View keyText = dialog.findViewById(R.id.KeyMappingCurrentKey);
      assertTrue(keyText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (Integer) k[0])));
      assertEquals(k[1], text(dialog, R.id.KeyMappingCurrentKey));
      press(dialog, AlertDialog.BUTTON_POSITIVE);
      assertEquals(k[1], widget());
    }

    AlertDialog dialog = open(activity, Main.secondKeyMappingKey);
    View keyText = dialog.findViewById(R.id.KeyMappingCurrentKey);
    // The back key is not taken as a mapping.
    assertFalse(keyText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    // An unmappable key such as F1 is consumed and labelled "Unknown key", but OK keeps the
    // previous mapping, 9.
    assertTrue(keyText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1)));
    assertEquals("Unknown key", text(dialog, R.id.KeyMappingCurrentKey));
    press(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(KeyEvent.KEYCODE_9, prefs.getInt(Main.secondKeyMappingKey, -1));
    assertEquals("9", widget());
  }
}
