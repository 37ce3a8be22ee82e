/*
 * Robolectric tests that launch Main in a landscape screen of 800 by 480 dp and use a SoundPool
 * shadow that counts stop calls. Preferences are written with pref before launch, because onResume
 * reads them. launch waits until the keyboard's loader thread is done. The tests then send made-up
 * MotionEvents into the visible container and check which samples or template paths were played,
 * which keys are held, and how many streams were stopped. Other tests check the mapped keys and
 * the timing of the licence callbacks, using the main looper's virtual clock.
 */
package com.cyverex.pianofull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode;
import com.android.vending.licensing.s;
import com.ysminiapkliusix.qwgq.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/**
 * The fixed screen qualifiers keep key widths and positions such as x = 790 in the dual-row test
 * predictable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = KeyboardTest.StopCountingSoundPool.class)
public class KeyboardTest {

  /**
   * These tests expect note n of the first instrument to be resource RAW + n and of the second
   * instrument to be RAW + 62 + n.
   */
  private static final int RAW = 2131034112;

  /** ShadowSoundPool plus a count of stop() calls. */
  @Implements(SoundPool.class)
  public static class StopCountingSoundPool extends ShadowSoundPool {
    /**
     * Counts stops per SoundPool shadow. Because the override replaces stop, counting is all it
     * does.
     */
    int stops;

    @Implementation
    protected void stop(int streamId) {
      stops++;
    }
  }

  /** Main with openOptionsMenu recorded. */
  public static class MenuSpyMain extends Main {
    /**
     * Set instead of opening a real menu, so the test can see the main action ran.
     */
    boolean menuOpened;

    @Override
    public void openOptionsMenu() {
      menuOpened = true;
    }
  }

  /**
   * Uses the application context, so pref writes the same default preferences that the activity
   * reads.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void mountStorage() {
    // Marked as mounted before each test, so code that checks the external storage state finds it
    // available.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  /**
   * Accepts only Boolean or Integer values; any other type fails at the Integer cast. commit
   * writes synchronously, so the value is in place before launch.
   */
  private void pref(String key, Object value) {
    android.content.SharedPreferences.Editor e =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
    else e.putInt(key, (Integer) value);
    e.commit();
  }

  /**
   * Runs the main-looper tasks that are already due, without moving the clock.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Moves the main looper's clock forward by ms and runs everything that becomes due.
   */
  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /**
   * The loader is a real thread, so this polls up to 500 times with 10 ms of real sleep, about 5 s
   * in all. It idles between polls so that results posted to the main thread can run.
   */
  private static void await(BooleanSupplier done) {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    idle();
    assertTrue("timed out", done.getAsBoolean());
  }

  /** Asserts that what action posts with the given delay happens exactly then, not before. */
  private static void assertDueAfter(long delay, Runnable action, BooleanSupplier happened) {
    // start and end bracket the action, since its post happened somewhere between them.
    // Subtracting the current uptime turns each target into a relative advance. For example, with
    // delay 1000, start 10000 and end 10005, the clock first moves to 10999 and must show nothing,
    // then to 11005 and must show the effect.
    long start = SystemClock.uptimeMillis();
    action.run();
    long end = SystemClock.uptimeMillis();
    idleFor(start + delay - 1 - SystemClock.uptimeMillis());
    assertFalse(happened.getAsBoolean());
    idleFor(end + delay - SystemClock.uptimeMillis());
    assertTrue(happened.getAsBoolean());
  }

  private Main launch() {
    return launch(Robolectric.buildActivity(Main.class));
  }

  private <T extends Main> T launch(ActivityController<T> controller) {
    // setup takes the activity through create, start and resume.
    T main = controller.setup().get();
    await(() -> loaded(main));
    return main;
  }

  /** True once the loader thread has cleared the loading flag and dismissed its dialog. */
  private static boolean loaded(Main m) {
    // Checks whichever keyboard is visible, since only that one loads tones.
    return m.useNewKeyboard
        ? !m.keyboardContainer.keyboard.isToneLoading() && !m.keyboardContainer.keyboard.toneDialog.isShowing()
        : !m.oldKeyboardContainer.keyboard.isToneLoading()
            && !m.oldKeyboardContainer.keyboard.toneDialog.isShowing();
  }

  /** Sends a touch with one pointer per (x, y) pair to the view, as the window does. */
  private static void touch(View v, int action, float... xy) {
    // Uses one pointer per x, y pair, and a trailing odd value is ignored. Pointer ids equal their
    // indices, as the action codes built by pointer assume.
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    long t = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    v.dispatchTouchEvent(e);
    e.recycle();
  }

  private static int pointer(int action, int index) {
    // Puts the pointer index into the action's index bits. For example, ACTION_POINTER_DOWN (5)
    // with index 1 gives 5 | 1 << 8 = 261.
    return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
  }

  private static int stops(SoundPool p) {
    return ((StopCountingSoundPool) Shadow.extract(p)).stops;
  }

  private static boolean held(PianoView kb, int note) {
    // getActiveKeys has one slot per pointer, and -1 marks a free slot.
    return Arrays.stream(kb.getActiveKeys()).anyMatch(k -> k == note);
  }

  private static String startedClass(Main main) {
    // Taking the next started intent removes it, so a call also clears earlier starts before a
    // later check.
    Intent next = shadowOf(main).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void startShowsNewKeyboardAndLicenceRefusalFinishesAfterOneSecond() throws Exception {
    Main[] main = new Main[1];
    assertDueAfter(1000, () -> {
      // The licence outcome is reached during launch, so the launch runs inside the timed action.
      // Finishing must then come exactly 1000 ms later.
      main[0] = launch();
      assertEquals(View.VISIBLE, main[0].keyboardContainer.getVisibility());
      assertEquals(View.GONE, main[0].oldKeyboardContainer.getVisibility());
      Intent error = shadowOf(main[0]).peekNextStartedActivity();
      assertEquals(LVLErrorActivity.class.getName(), startedClass(main[0]));
      // Builds the error activity from the captured intent and reads the text of its first content
      // child.
      ViewGroup shown = Robolectric.buildActivity(LVLErrorActivity.class, error).setup().get()
          .findViewById(android.R.id.content);
      assertEquals(context.getString(R.string.lvl_error), ((TextView) shown.getChildAt(0)).getText().toString());
    }, () -> main[0].isFinishing());
  }

  @Test
  public void newKeyboardPlaysHeldKeysAndFreesThemOnRelease() throws Exception {
    Main main = launch();
    PianoView kb = main.keyboardContainer.keyboard;
    // y sits 5 px above the bottom, where only white keys are hit. x = w / 2 is white key note 0,
    // and x = 1.5w is the next white key, note 2.
    float w = kb.whiteKeyWidth, low = kb.viewHeight - 5;
    touch(main.keyboardContainer, MotionEvent.ACTION_DOWN, w / 2, low);
    assertTrue(shadowOf(kb.soundPool).wasResourcePlayed(RAW));
    assertTrue(held(kb, 0));
    touch(main.keyboardContainer, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), w / 2, low, w * 1.5f, low);
    assertTrue(shadowOf(kb.soundPool).wasResourcePlayed(RAW + 2));
    assertTrue(held(kb, 0) && held(kb, 2));
    touch(main.keyboardContainer, pointer(MotionEvent.ACTION_POINTER_UP, 1), w / 2, low, w * 1.5f, low);
    assertTrue(held(kb, 0));
    assertFalse(held(kb, 2));
    touch(main.keyboardContainer, MotionEvent.ACTION_UP, w / 2, low);
    assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, kb.getActiveKeys());
    // With the default settings, releasing a key frees its slot but stops no stream.
    assertEquals(0, stops(kb.soundPool));
  }

  @Test
  public void newKeyboardWithoutFixedNotesStopsReleasedNotes() throws Exception {
    // With fixed notes off, the keyboard plays generated templates. Note 0 plays template file 36,
    // and every release stops its stream.
    pref(context.getString(R.string.set_key_fix_note_value), false);
    Main main = launch();
    PianoView kb = main.keyboardContainer.keyboard;
    float w = kb.whiteKeyWidth, low = kb.viewHeight - 5;
    touch(main.keyboardContainer, MotionEvent.ACTION_DOWN, w / 2, low);
    assertTrue(shadowOf(kb.soundPool).wasPathPlayed(Main.noteFilePrefix + "36.mid"));
    touch(main.keyboardContainer, pointer(MotionEvent.ACTION_POINTER_DOWN, 1), w / 2, low, w * 1.5f, low);
    touch(main.keyboardContainer, pointer(MotionEvent.ACTION_POINTER_UP, 1), w / 2, low, w * 1.5f, low);
    assertEquals(1, stops(kb.soundPool));
    assertTrue(held(kb, 0));
    assertFalse(held(kb, 2));
    touch(main.keyboardContainer, MotionEvent.ACTION_UP, w / 2, low);
    assertEquals(2, stops(kb.soundPool));
    assertFalse(held(kb, 0));
  }

  @Test
  public void oldKeyboardPlaysSlidesAndStops() throws Exception {
    // Transposing by 2 semitones gives a rate of 2^(2/12), about 1.1225. Sliding to the next white
    // key starts note 2, stops note 0, and the old keyboard keeps a single activeNote.
    pref("set_key_new_keyboard", false);
    pref(context.getString(R.string.set_key_fix_note_value), false);
    pref(context.getString(R.string.set_key_transpose), 2);
    Main main = launch();
    assertEquals(View.VISIBLE, main.oldKeyboardContainer.getVisibility());
    assertEquals(View.GONE, main.keyboardContainer.getVisibility());
    PianoView2 kb = main.oldKeyboardContainer.keyboard;
    float w = kb.whiteKeyWidth, low = kb.viewHeight - 5;
    touch(main.oldKeyboardContainer, MotionEvent.ACTION_DOWN, w / 2, low);
    assertEquals(1.1225f, shadowOf(kb.soundPool).getPathPlaybacks(Main.noteFilePrefix + "36.mid").get(0).rate, 1e-3f);
    assertEquals(0, kb.activeNote);
    touch(main.oldKeyboardContainer, MotionEvent.ACTION_MOVE, w * 1.5f, low);
    assertTrue(shadowOf(kb.soundPool).wasPathPlayed(Main.noteFilePrefix + "38.mid"));
    assertEquals(2, kb.activeNote);
    assertEquals(1, stops(kb.soundPool));
    touch(main.oldKeyboardContainer, MotionEvent.ACTION_UP, w * 1.5f, low);
    assertEquals(2, stops(kb.soundPool));
    assertEquals(-1, kb.activeNote);
  }

  private static void pick(Main main, int group, int child) {
    // Clicking the tone name shows the list; a child click must hide it again before the new tone
    // loads.
    main.toneNameView.performClick();
    ExpandableListView list = main.toneList.listView;
    assertEquals(View.VISIBLE, list.getVisibility());
    list.expandGroup(group);
    // performItemClick takes a flat row position, so the child's packed position is converted
    // after its group is expanded.
    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    list.performItemClick(null, flat, 0);
    assertEquals(View.INVISIBLE, list.getVisibility());
    await(() -> loaded(main));
  }

  @Test
  public void pickingAnInstrumentLoadsItsSamplesOnTheNewKeyboard() throws Exception {
    Main main = launch();
    PianoView kb = main.keyboardContainer.keyboard;
    float w = kb.whiteKeyWidth, low = kb.viewHeight - 5;

    pick(main, 0, 1);
    assertEquals("Bright Acoustic Piano", main.toneNameView.getText().toString());
    assertEquals(1, kb.getToneIndex());
    touch(main.keyboardContainer, MotionEvent.ACTION_DOWN, w * 1.5f, low);
    // The second instrument plays its own resource for note 2, at RAW + 62 + 2.
    assertTrue(shadowOf(kb.soundPool).wasResourcePlayed(RAW + 62 + 2));
    touch(main.keyboardContainer, MotionEvent.ACTION_UP, w * 1.5f, low);

    // Child 5 has no samples, so note templates are written. The template for note 97 carries 5 at
    // offset 24 and 97 at offset 27, and notes play from template paths.
    pick(main, 0, 5);
    assertEquals("Electric Piano 2", main.toneNameView.getText().toString());
    byte[] template = Files.readAllBytes(new File(Main.noteFilePrefix + "97.mid").toPath());
    assertEquals(5, template[24]);
    assertEquals(97, template[27]);
    touch(main.keyboardContainer, MotionEvent.ACTION_DOWN, w * 1.5f, low);
    assertTrue(shadowOf(kb.soundPool).wasPathPlayed(Main.noteFilePrefix + "38.mid"));
  }

  @Test
  public void pickingAnInstrumentLoadsItsSamplesOnTheOldKeyboard() throws Exception {
    pref("set_key_new_keyboard", false);
    Main main = launch();
    PianoView2 kb = main.oldKeyboardContainer.keyboard;
    pick(main, 0, 1);
    assertEquals("Bright Acoustic Piano", main.toneNameView.getText().toString());
    assertEquals(1, kb.getTone());
    touch(main.oldKeyboardContainer, MotionEvent.ACTION_DOWN, kb.whiteKeyWidth * 1.5f, kb.viewHeight - 5);
    assertTrue(shadowOf(kb.soundPool).wasResourcePlayed(RAW + 62 + 2));
  }

  @Test
  public void mappedKeysOpenTheMenuAndTheSettings() throws Exception {
    // Maps the first action to the confirm key and the second to search. The startedClass call
    // clears the licence error screen started at launch, so the null check only sees starts caused
    // by the keys.
    pref(Main.firstKeyMappingKey, KeyEvent.KEYCODE_DPAD_CENTER);
    pref(Main.secondKeyMappingKey, KeyEvent.KEYCODE_SEARCH);
    MenuSpyMain main = launch(Robolectric.buildActivity(MenuSpyMain.class));
    startedClass(main);
    // The visible keyboard holds the focus, so a confirm key is no click on a bar button.
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    assertTrue(main.menuOpened);
    assertFalse(main.recording);
    assertNull(startedClass(main));
    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
    assertEquals(SettingActivity.class.getName(), startedClass(main));
  }

  @Test
  public void practiceButtonDefersALicenceRecheckUntilAllowed() throws Exception {
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
    Main main = launch(controller);
    int[] checks = {0};
    // Replaces the checker with one that counts checkAccess calls and does nothing else.
    main.licenseChecker = new s("LC", main, null, "") {
      @Override
      public void checkAccess(com.android.vending.licensing.LicenseCheckerCallback callback) {
        checks[0]++;
      }
    };
    // Without an allow, a practice click must start a licence check exactly 15000 ms later.
    assertDueAfter(15000, main.practiceButton::performClick, () -> checks[0] == 1);

    // A click made while paused must not add a check, even after 15 s and a resume. Once allow has
    // run, a click starts no check.
    controller.pause();
    main.practiceButton.performClick();
    idleFor(15000);
    controller.resume();
    assertEquals(1, checks[0]);

    main.licenseCallback.allow();
    main.practiceButton.performClick();
    idleFor(15000);
    assertEquals(1, checks[0]);
  }

  @Test
  public void licenceErrorsToastOrOpenTheErrorScreenAndFinish() throws Exception {
    Main main = launch();
    startedClass(main);
    // Lets the launch-time licence outcome finish the activity. While it is finishing, neither
    // dontAllow nor an error starts anything.
    idleFor(1000);
    assertTrue(main.isFinishing());
    main.licenseCallback.dontAllow();
    main.licenseCallback.applicationError(ApplicationErrorCode.NOT_MARKET_MANAGED);
    assertNull(startedClass(main));

    shadowOf(main).resetIsFinishing();
    // CHECK_IN_PROGRESS is ignored completely: no screen opens and no toast shows.
    main.licenseCallback.applicationError(ApplicationErrorCode.CHECK_IN_PROGRESS);
    assertNull(startedClass(main));
    assertNull(ShadowToast.getLatestToast());

    // A missing permission shows a toast only and finishes 5000 ms later, cancelling that toast.
    assertDueAfter(5000, () -> {
      main.licenseCallback.applicationError(ApplicationErrorCode.MISSING_PERMISSION);
      assertEquals(context.getString(R.string.dont_have_permission), ShadowToast.getTextOfLatestToast());
      assertNull(startedClass(main));
    }, main::isFinishing);
    assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

    shadowOf(main).resetIsFinishing();
    // Any other error opens the error screen and finishes 1000 ms later.
    assertDueAfter(1000, () -> {
      main.licenseCallback.applicationError(ApplicationErrorCode.NOT_MARKET_MANAGED);
      assertEquals(LVLErrorActivity.class.getName(), startedClass(main));
    }, main::isFinishing);
  }

  /** The visible keyboard of a Main launched with the given settings, tapped through its container. */
  private class Keys {
    final View container;
    final PianoView kb;
    final PianoView2 kb2;
    final float w, margin, right;
    /**
     * top is the scroll bar height, where the keys begin below the bar; h is the full view height.
     */
    final int h, top = (int) context.getResources().getDimension(R.dimen.scroll_bar_height);

    Keys(boolean newKeyboard, boolean dualRow) {
      pref("set_key_new_keyboard", newKeyboard);
      pref(Main.dualRowKey, dualRow);
      Main main = launch();
      container = newKeyboard ? main.keyboardContainer : main.oldKeyboardContainer;
      kb = newKeyboard ? main.keyboardContainer.keyboard : null;
      kb2 = newKeyboard ? null : main.oldKeyboardContainer.keyboard;
      w = newKeyboard ? kb.whiteKeyWidth : kb2.whiteKeyWidth;
      float black = newKeyboard ? kb.blackKeyWidth : kb2.blackKeyWidth;
      // The first black key spans w - 0.6b to w + 0.4b, with a 0.2b margin on each side. For
      // example, with w = 100 and b = 60, taps hit it from x = 52 to x = 136.
      margin = w - black * 0.6f - black * 0.2f;
      right = w + black * 0.4f + black * 0.2f;
      h = newKeyboard ? kb.viewHeight : kb2.viewHeight;
    }

    int at(float x, float y) {
      touch(container, MotionEvent.ACTION_DOWN, x, y);
      // Only one pointer is down, so the largest slot value is the pressed note and the others are
      // -1.
      int note = kb != null ? Arrays.stream(kb.getActiveKeys()).max().getAsInt() : kb2.activeNote;
      touch(container, MotionEvent.ACTION_UP, x, y);
      return note;
    }
  }

  @Test
  public void singleRowTouchFindsBlackKeysOnlyInTheUpperHalfWithTheirMargins() {
    for (boolean newKeyboard : new boolean[] {true, false}) {
      Keys k = new Keys(newKeyboard, false);
      // split is top + ceil(h / 2). Black keys are found only above this line.
      float w = k.w, up = k.top + 2, low = k.h - 2, split = k.top + (float) Math.ceil(k.h / 2f);
      int m = (int) Math.ceil(k.margin), r = (int) Math.floor(k.right);
      // Expected results: x = w marks the start of note 2 down low. 7.5w is an octave up, note 12.
      // The margins decide between 0, 1 and 2 at the top. At x = 3w there is no black key, so the
      // taps give 4 and 5.
      int[] found = {
          k.at(w - 1, low), k.at(w, low), k.at(7 * w + w / 2, low),
          k.at(m - 1, up), k.at(m, up), k.at(r, up), k.at(r + 1, up),
          k.at(w, split - 1), k.at(w, split),
          k.at(3 * w - 1, up), k.at(3 * w + 1, up)};
      assertArrayEquals("new keyboard: " + newKeyboard,
          new int[] {0, 2, 12, 0, 1, 1, 2, 1, 2, 4, 5}, found);

      // Scrolling far past the end clamps at the last position. end is 2 px left of the right edge
      // of white key 36, which is note 60 down low and 61 at the top.
      k.container.scrollTo(100000, 0);
      float end = 36 * w - 2 - k.container.getScrollX();
      assertArrayEquals(new int[] {60, 61}, new int[] {k.at(end, low), k.at(end, up)});
    }
  }

  @Test
  public void dualRowTouchShiftsTheUpperRowAndCapsNotesAt61() {
    for (boolean newKeyboard : new boolean[] {true, false}) {
      Keys k = new Keys(newKeyboard, true);
      // Each row is (h - top) / 2 high, and black keys reach h / 4 into a row. The upper row
      // starts 21 notes above the lower row, which starts at 0.
      float w = k.w, row = (k.h - k.top) / 2f, blackDepth = k.h / 4f;
      float upperBlack = k.top + 2, upperWhite = k.top + row - 1;
      float lowerBlack = k.top + row + 2, lowerWhite = k.top + row + blackDepth + 1;
      int[] found = {
          k.at(w / 2, upperWhite), k.at(w, upperBlack), k.at(w / 2, lowerWhite), k.at(w, lowerBlack)};
      assertArrayEquals("new keyboard: " + newKeyboard, new int[] {21, 22, 0, 1}, found);

      k.container.scrollTo(100000, 0);
      // Fully scrolled, a tap near the right edge of the upper row gives 61, the highest note.
      assertEquals(61, k.at(790, upperWhite));
    }
  }
}
