/*
 * Flips the app-wide sound flag on each click and copies it into the practice player for the
 * active keyboard. It then sets the sound button icon to match.
 */
package com.cyverex.pianofull;

import android.view.View;

import com.ysminiapkliusix.qwgq.R;

/** Toggles the silent mode and sets the corresponding icon. */
final class SilentModeClickListener implements View.OnClickListener {
  SilentModeClickListener(Main main) {
    this.main = main;
  }
  
  @Override
  public final void onClick(View v) {
    main.playSound = !main.playSound;
    if (main.useNewKeyboard == false) {
      // The old player keeps the flag in practiceSound and the new one in playSound. Only the
      // active player is updated.
      main.oldPracticePlayer.practiceSound = main.playSound;
    } else {
      main.practicePlayer.playSound = main.playSound;
    }
    if (main.playSound) {
      main.soundButton.setImageResource(R.drawable.ic_lock_silent_mode_off);
    } else {
      main.soundButton.setImageResource(R.drawable.ic_lock_silent_mode);
    }
  }
  
  private Main main;
}
