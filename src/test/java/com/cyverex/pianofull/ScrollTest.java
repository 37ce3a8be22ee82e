/*
 * Drives Main under Robolectric to check how the new and the old keyboard containers scroll:
 * holding the scroll buttons at either end of the bar, tapping and dragging on the bar, dragging
 * on the keys, and keeping the position across pause, resume and a change of white key count.
 * launch stores the preferences, builds the activity, and works out bar positions from the
 * dimension resources and the container's own fields. touch, hold, frame and await then feed touch
 * events and advance the main looper, drawing the window after each step. Tests that loop over
 * both keyboards call launch again for each one, which replaces the shared fields.
 */
package com.cyverex.pianofull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.ysminiapkliusix.qwgq.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Scrolling both keyboards with the scroll bar, its buttons and a drag, and across a pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScrollTest {

  private ActivityController<Main> controller;
  private Main main;
  private View c;
  /**
   * bar is the scroll bar's height, barMid and barEnd are x positions on the bar, and step is the
   * container's scroll step; launch sets all of them.
   */
  private int bar, barMid, barEnd, step;
  /**
   * Read by launch; one test lowers it to 8 before launching.
   */
  private int whiteKeys = 12;
  private final Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

  private void launch(boolean newKeyboard) throws InterruptedException {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("set_key_new_keyboard", newKeyboard)
        .putBoolean("set_key_drag_scroll", true)
        .putInt(RuntimeEnvironment.getApplication().getString(R.string.set_key_white_key_num), whiteKeys)
        .commit();
    controller = Robolectric.buildActivity(Main.class);
    main = controller.setup().get();
    KeyboardContainer k = main.keyboardContainer;
    KeyboardContainerOld o = main.oldKeyboardContainer;
    c = newKeyboard ? k : o;
    bar = (int) main.getResources().getDimension(R.dimen.scroll_bar_height);
    int button = (int) main.getResources().getDimension(R.dimen.scroll_button_width);
    int thumb = newKeyboard ? k.viewportWidth : o.viewportWidth;
    // Pressing here moves the thumb's centre to the bar's middle, which scrolls to half the
    // keyboard width.
    barMid = button + thumb / 2 + (newKeyboard ? k.overviewWidth : o.overviewWidth) / 2;
    // Pressing here pushes the thumb to its right end, the largest scroll; the -1 keeps the touch
    // inside the bar, left of the right button.
    barEnd = c.getWidth() - button - thumb / 4 - 1;
    step = newKeyboard ? k.scrollStep : o.scrollStep;
    // Waits for the tone to load before any test touches the keyboard.
    await(() -> newKeyboard ? !k.keyboard.isToneLoading() : !o.keyboard.isToneLoading());
  }

  private int keyboardWidth() {
    return main.useNewKeyboard ? main.keyboardContainer.keyboard.getWidth()
        : main.oldKeyboardContainer.keyboard.getWidth();
  }

  private void touch(int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
    c.dispatchTouchEvent(e);
    e.recycle();
  }

  /** Holds a finger on the scroll bar at x, as the window sends it, until done holds. */
  private void hold(float x, BooleanSupplier done) throws InterruptedException {
    // Every touch is at half the bar's height, so it lands on the scroll bar.
    touch(MotionEvent.ACTION_DOWN, x, bar / 2f);
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      frame();
      touch(MotionEvent.ACTION_MOVE, x, bar / 2f);
    }
    touch(MotionEvent.ACTION_UP, x, bar / 2f);
    assertTrue("timed out", done.getAsBoolean());
    // Draws extra frames so any scrolling that happens after release is visible to the caller.
    for (int i = 0; i < 10; i++) frame();
  }

  /** Runs due tasks, draws a frame and lets the clock and background threads move on. */
  private void frame() throws InterruptedException {
    // Moves the looper clock forward 5 ms, so time-based work such as repeated scroll steps can
    // run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    main.getWindow().getDecorView().draw(new Canvas(shot));
    Thread.sleep(5);
  }

  private void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      frame();
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  @Test
  public void buttonsBarAndDragScrollBothKeyboards() throws Exception {
    for (boolean newKeyboard : new boolean[] {true, false}) {
      launch(newKeyboard);
      // Holds the right-end button until it has scrolled at least three steps, then checks that
      // scrolling stops once the finger lifts.
      hold(c.getWidth() - 2, () -> c.getScrollX() >= 3 * step);
      int held = c.getScrollX();
      for (int i = 0; i < 10; i++) frame();
      assertEquals("new keyboard: " + newKeyboard, held, c.getScrollX());
      hold(2, () -> c.getScrollX() == 0);

      touch(MotionEvent.ACTION_DOWN, barEnd, bar / 2f);
      // Pressing near the bar's end jumps straight to the largest scroll, keyboard width minus
      // view width.
      assertEquals(keyboardWidth() - c.getWidth(), c.getScrollX());
      touch(MotionEvent.ACTION_MOVE, barMid, bar / 2f);
      assertEquals(keyboardWidth() / 2, c.getScrollX());
      touch(MotionEvent.ACTION_UP, barMid, bar / 2f);

      // A tap on the keys 300 pixels right of the view's centre; after it the scroll must end up
      // 300 further on.
      float lifted = c.getWidth() / 2f + 300, low = c.getHeight() - 5;
      touch(MotionEvent.ACTION_DOWN, lifted, low);
      touch(MotionEvent.ACTION_UP, lifted, low);
      await(() -> c.getScrollX() == keyboardWidth() / 2 + 300);
    }
  }

  @Test
  public void pauseAndResumeKeepTheScrollPosition() throws Exception {
    for (boolean newKeyboard : new boolean[] {true, false}) {
      launch(newKeyboard);
      touch(MotionEvent.ACTION_DOWN, barMid, bar / 2f);
      touch(MotionEvent.ACTION_UP, barMid, bar / 2f);
      controller.pause();
      // Resetting the scroll while paused shows that resume restores the saved position.
      c.scrollTo(0, 0);
      controller.resume();
      await(() -> c.getScrollX() == keyboardWidth() / 2);

      touch(MotionEvent.ACTION_DOWN, barEnd, bar / 2f);
      touch(MotionEvent.ACTION_UP, barEnd, bar / 2f);
      int narrowWidth = keyboardWidth();
      controller.pause();
      // Going from 12 to 8 white keys makes the keyboard wider, and the view must still end at the
      // keyboard's right end.
      PreferenceManager.getDefaultSharedPreferences(main).edit()
          .putInt(main.getString(R.string.set_key_white_key_num), 8).commit();
      controller.resume();
      await(() -> keyboardWidth() > narrowWidth && c.getScrollX() == keyboardWidth() - c.getWidth());
    }
  }

  @Test
  public void oldKeyboardThumbStopsAtItsOwnLastWhiteKeys() throws Exception {
    whiteKeys = 8;
    launch(false);
    PianoView2 kb = main.oldKeyboardContainer.keyboard;
    touch(MotionEvent.ACTION_DOWN, barMid, bar / 2f);
    touch(MotionEvent.ACTION_MOVE, barEnd, bar / 2f);
    // With 8 white keys, the furthest scroll leaves exactly the last 8 white keys in view.
    assertEquals((int) (kb.getWidth() - 8 * kb.whiteKeyWidth), c.getScrollX());
  }
}
