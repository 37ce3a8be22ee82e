/*
 * Hosts two keyboard containers and shows only one of them, chosen from a shared preference on
 * each resume unless a recording is running. onCreate wires the instrument list, the bar buttons
 * and the practice controls to listener objects that are each given this activity, then starts a
 * licence check whose callback sets licenseAllowed. onResume pushes the touch settings to both
 * containers, loads preferences into the visible keyboard and restores the scroll position that
 * onPause saved, using a one-millisecond animation. Mapped hardware keys and the options menu lead
 * to the same menu and settings actions.
 */
package com.cyverex.pianofull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.licensing.s;
import com.dranotor.aappintfmaind;
import com.ysminiapkliusix.qwgq.R;

import java.io.File;

/** The main activity: the keyboard chosen in the settings, the instrument list and the bar. */
public class Main extends Activity {

  /** Where the note templates for an instrument without its own samples are written. */
  static final String noteFilePrefix = NoteRecorder.appDir + "/template/note";
  /**
   * Keys into the default shared preferences. The two mapping keys hold Android key codes that
   * onKeyDown compares against. Their default of -1 never equals a real key code, so an unset
   * mapping never matches.
   */
  static final String dualRowKey = "set_key_dual_row";
  static final String firstKeyMappingKey = "set_key_first_key_mapping";
  static final String secondKeyMappingKey = "set_key_second_key_mapping";
  static final String folderPrefKey = "set_key_record_folder";
  private static final String newKeyboardKey = "set_key_new_keyboard";
  private static final String swipeScrollKey = "set_key_swipe_scroll";
  private static final String slideNoteKey = "set_key_slide_note";
  private static final String dragScrollKey = "set_key_drag_scroll";

  /**
   * Decides which container is shown, which keyboard gets focus and preferences, and which
   * practice player showPracticeSettings reads.
   */
  boolean useNewKeyboard = true;
  KeyboardContainer keyboardContainer;
  KeyboardContainerOld oldKeyboardContainer;
  /**
   * Only the player paired with the visible keyboard is read: practicePlayer when useNewKeyboard
   * is true, oldPracticePlayer otherwise.
   */
  PlaybackRenderer practicePlayer;
  PracticeRenderer oldPracticePlayer;
  InstrumentMenu toneList;
  TextView toneNameView;
  boolean listOpen;
  boolean practiceMode;
  /**
   * While this is true, onResume does not reread the keyboard choice.
   */
  boolean recording;
  boolean playSound = true;
  ImageButton recordButton, practiceButton, playButton, soundButton;
  View firstPracticeControl, secondPracticeControl, thirdPracticeControl, fourthPracticeControl;
  SeekBar speedSeekBar;
  private SpeedSeekListener speedListener;
  TextView speedLabel;
  CheckBox waitCheckBox;
  File fileToDelete;
  String fileToDeleteName;
  AlertDialog deleteDialog;
  FileBrowserDialog midiFileDialog;
  private FileBrowserDialog songFileDialog;
  private FileBrowserDialog deleteFileDialog;
  private AlertDialog practiceDialog;
  /**
   * Starts at the app directory and is replaced on every resume from folderPrefKey. Each file
   * browser opens here when shown, not at creation.
   */
  String saveDirectory = NoteRecorder.appDir;

  boolean licenseChecked;
  boolean licenseAllowed;
  /**
   * True from onPause until the next onResume.
   */
  boolean skipRefresh;
  LicenseCallback licenseCallback;
  s licenseChecker;

  /** The visible keyboard's scroll position, kept across pause and resume. */
  private int scrollX = -1;
  /**
   * Set only when the keyboard is scrolled as far right as it can go, so that resume picks the end
   * listener instead of replaying the saved offset.
   */
  private boolean scrolledToEnd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    // Creates the parent of the template prefix, so the template folder exists before any note
    // template is written there.
    new File(noteFilePrefix).getParentFile().mkdirs();

    keyboardContainer = findViewById(R.id.keyboardContainer);
    oldKeyboardContainer = findViewById(R.id.oldKeyboardContainer);
    ExpandableListView listView = findViewById(R.id.toneList);
    toneList = new InstrumentMenu(this, listView);
    listView.setOnChildClickListener(new SongSelectClickListener(this));
    toneNameView = findViewById(R.id.toneName);
    toneNameView.setOnClickListener(new MenuOpenClickListener(this));

    recordButton = findViewById(R.id.recordButton);
    recordButton.setOnClickListener(new RecordClickListener(this));
    practiceButton = findViewById(R.id.practiceButton);
    practiceButton.setOnClickListener(new PracticeClickListener(this));
    playButton = findViewById(R.id.playButton);
    playButton.setOnClickListener(new PlayToggleClickListener(this));
    firstPracticeControl = findViewById(R.id.stopButton);
    firstPracticeControl.setOnClickListener(new PlayClickListener(this));
    secondPracticeControl = findViewById(R.id.openButton);
    // The song browser is built on first use and then reused; each click reopens it at the current
    // saveDirectory.
    secondPracticeControl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (songFileDialog == null) {
          songFileDialog = new FileBrowserDialog(Main.this, ".xpiano.txt");
          songFileDialog.setListener(new PlaybackFileListener(Main.this));
        }
        songFileDialog.showDirectory(saveDirectory);
      }
    });
    thirdPracticeControl = findViewById(R.id.practiceSettingsButton);
    thirdPracticeControl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPracticeSettings();
      }
    });
    soundButton = findViewById(R.id.soundButton);
    // The sound button is also counted as the fourth practice control.
    fourthPracticeControl = soundButton;
    soundButton.setOnClickListener(new SilentModeClickListener(this));
    // An image button ignores android:enabled in the layout, so Play and Sound start disabled
    // here, like the other practice controls.
    playButton.setEnabled(false);
    soundButton.setEnabled(false);
    findViewById(R.id.menuButton).setOnClickListener(new MainActionClickListener(this));
    findViewById(R.id.settingsButton).setOnClickListener(new MainAccessClickListener(this));

    // The callbacks make Handlers, so the check starts on the main thread.
    new LicenseInitializer(this).run();
    new aappintfmaind().saeptpintf_main(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    skipRefresh = false;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Practice mode is left on the keyboard being hidden, as the practice button leaves it.
    if (practiceMode && useNewKeyboard != prefs.getBoolean(newKeyboardKey, true)) {
      practiceButton.performClick();
    }
    // A recording stays on the keyboard that makes it; a changed choice applies at the first
    // resume after it stops.
    if (!recording) useNewKeyboard = prefs.getBoolean(newKeyboardKey, true);
    // Defaults: single row, no swipe or drag scrolling, and slide-to-note on.
    boolean dualRow = prefs.getBoolean(dualRowKey, false);
    boolean swipeScroll = prefs.getBoolean(swipeScrollKey, false);
    boolean slideNote = prefs.getBoolean(slideNoteKey, true);
    boolean dragScroll = prefs.getBoolean(dragScrollKey, false);
    saveDirectory = prefs.getString(folderPrefKey, NoteRecorder.appDir);
    playSound = prefs.getBoolean("PREF_KEY_PRACTICE_SOUND", true);
    // The icon shows the stored sound setting before any practice run.
    soundButton.setImageResource(playSound ? R.drawable.ic_lock_silent_mode_off : R.drawable.ic_lock_silent_mode);

    // Both containers get the same settings, so whichever one is shown later is already current.
    keyboardContainer.dualRow = dualRow;
    keyboardContainer.swipeEnabled = swipeScroll;
    keyboardContainer.tracking = slideNote;
    keyboardContainer.dragEnabled = dragScroll;
    oldKeyboardContainer.dualRow = dualRow;
    oldKeyboardContainer.swipeEnabled = swipeScroll;
    oldKeyboardContainer.tracking = slideNote;
    oldKeyboardContainer.dragEnabled = dragScroll;

    keyboardContainer.setVisibility(useNewKeyboard ? View.VISIBLE : View.GONE);
    oldKeyboardContainer.setVisibility(useNewKeyboard ? View.GONE : View.VISIBLE);
    (useNewKeyboard ? keyboardContainer : oldKeyboardContainer).requestFocus();
    int tone;
    if (useNewKeyboard) {
      keyboardContainer.keyboard.loadPreferences();
      keyboardContainer.keyboard.requestLayout();
      // The two keyboards report their tone index through differently named getters; the index
      // picks the label from toneList.childNames.
      tone = keyboardContainer.keyboard.getToneIndex();
    } else {
      oldKeyboardContainer.keyboard.loadPreferences();
      oldKeyboardContainer.keyboard.requestLayout();
      tone = oldKeyboardContainer.keyboard.getTone();
    }
    toneNameView.setText(toneList.childNames[tone]);

    // scrollX stays -1 until the first pause, so the resume right after creation does no restore.
    if (scrollX >= 0) {
      // An alpha of 1 to 1 leaves the view unchanged. The animation exists only so that its
      // listener runs on a later draw pass, after the requestLayout above has taken effect.
      Animation restore = new AlphaAnimation(1f, 1f);
      restore.setDuration(1);
      if (useNewKeyboard) {
        restore.setAnimationListener(scrolledToEnd ? new ScrollEndAnimationListener2(this)
            : new ScrollToAnimationListener2(this, scrollX));
        keyboardContainer.startAnimation(restore);
      } else {
        restore.setAnimationListener(scrolledToEnd ? new ScrollEndAnimationListener(this)
            : new ScrollToAnimationListener(this, scrollX));
        oldKeyboardContainer.startAnimation(restore);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    skipRefresh = true;
    if (useNewKeyboard) {
      scrollX = keyboardContainer.getScrollX();
      // The furthest possible scroll is the keyboard width minus the container width. For example,
      // with widths 2000 and 800, a scrollX of 1200 counts as the end. A scrollX of 0 never
      // counts, even when the keyboard fits within the container.
      scrolledToEnd = scrollX > 0
          && scrollX >= keyboardContainer.keyboard.getWidth() - keyboardContainer.getWidth();
      // Preferences are saved on every pause, and onResume loads them again.
      keyboardContainer.keyboard.savePreferences();
    } else {
      scrollX = oldKeyboardContainer.getScrollX();
      scrolledToEnd = scrollX > 0
          && scrollX >= oldKeyboardContainer.keyboard.getWidth() - oldKeyboardContainer.getWidth();
      oldKeyboardContainer.keyboard.savePreferences();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // Mappings are read on each press, so a change in the settings takes effect without a restart.
    // A match consumes the event before the default handling runs.
    if (keyCode == prefs.getInt(firstKeyMappingKey, -1)) {
      performMainAction();
      return true;
    }
    if (keyCode == prefs.getInt(secondKeyMappingKey, -1)) {
      performSecondaryAction();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The item ids 1, 2 and 3 are the cases in onOptionsItemSelected.
    menu.add(0, 1, 0, R.string.menu_import_midi);
    menu.add(0, 2, 0, R.string.menu_delete);
    menu.add(0, 3, 0, R.string.menu_settings);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case 1:
        // Runs the MIDI import listener directly, with no dialog or view behind the click.
        new MidiOpenClickListener(this).onClick(null, 0);
        return true;
      case 2:
        // The delete browser is built once and filters on the same song suffix as the open
        // browser.
        if (deleteFileDialog == null) {
          deleteFileDialog = new FileBrowserDialog(this, ".xpiano.txt");
          deleteFileDialog.setListener(new FileDeleteRequestListener(this));
        }
        deleteFileDialog.showDirectory(saveDirectory);
        return true;
      case 3:
        performSecondaryAction();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /** Opens the options menu. */
  final void performMainAction() {
    openOptionsMenu();
  }

  /** Opens the settings screen. */
  final void performSecondaryAction() {
    startActivity(new Intent(this, SettingActivity.class));
  }

  /** Asks for a name for the recording just stopped, and whether to export it as MIDI too. */
  final void afterRecordingStopped() {
    View view = getLayoutInflater().inflate(R.layout.save_dialog, null);
    EditText nameField = view.findViewById(R.id.saveName);
    CheckBox exportCheck = view.findViewById(R.id.exportMidiCheckBox);
    // The OK listener keeps the name field and checkbox and reads them when pressed. Cancel has no
    // listener, so it only closes the dialog.
    new AlertDialog.Builder(this).setTitle(R.string.save_title).setView(view)
        .setPositiveButton(android.R.string.ok, new SaveFileClickListener(this, nameField, exportCheck))
        .setNegativeButton(android.R.string.cancel, null).show();
  }

  /** Shows the practice settings of the active player: speed, reset and wait mode. */
  private void showPracticeSettings() {
    // The dialog and its views are built once. Later calls only reload the values from the active
    // player.
    if (practiceDialog == null) {
      View view = getLayoutInflater().inflate(R.layout.practice_settings, null);
      speedLabel = view.findViewById(R.id.speedLabel);
      speedSeekBar = view.findViewById(R.id.speedSeekBar);
      speedListener = new SpeedSeekListener(this, getString(R.string.speed));
      speedSeekBar.setOnSeekBarChangeListener(speedListener);
      view.findViewById(R.id.speedResetButton).setOnClickListener(new ResetProgressClickListener(this));
      waitCheckBox = view.findViewById(R.id.waitCheckBox);
      practiceDialog = new AlertDialog.Builder(this).setTitle(R.string.practice_settings)
          .setView(view).setPositiveButton(android.R.string.ok, new ApplyDialogClickListener(this))
          .setNegativeButton(android.R.string.cancel, null).create();
    }
    float speed = useNewKeyboard ? practicePlayer.playSpeed : oldPracticePlayer.playSpeed;
    // Speed maps to progress as round(speed * 100) - 50. For example, 1.0 gives 50, 0.5 gives 0
    // and 1.5 gives 100.
    speedSeekBar.setProgress(Math.round(speed * 100) - 50);
    // setProgress does not notify the listener when the value is unchanged, so the listener is
    // called by hand to refresh the label; fromUser is false.
    speedListener.onProgressChanged(speedSeekBar, speedSeekBar.getProgress(), false);
    waitCheckBox.setChecked(useNewKeyboard ? practicePlayer.waitMode : oldPracticePlayer.waitMode);
    practiceDialog.show();
  }

  /** Asks the licence checker again, with the callback made at start. */
  final void checkLicense() {
    // The same callback receives every result, so a later answer still reaches licenseAllowed.
    licenseChecker.checkAccess(licenseCallback);
  }

  /** The deferred re-check that DeferredRefreshRunnable runs. */
  static void access$000(Main main) {
    main.checkLicense();
  }
}
