/*
 * Applies the practice dialog's choices to whichever practice player is active. It sets that
 * player's atStart flag (new keyboard) or finished flag (old keyboard), copies in the speed bar
 * and wait checkbox, and redraws the keyboard.
 */
package com.cyverex.pianofull;

import android.content.DialogInterface;

final class ApplyDialogClickListener
implements DialogInterface.OnClickListener {
  
  private Main main;
  
  ApplyDialogClickListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onClick(
      DialogInterface dialog, int which) {
    if (main.useNewKeyboard) {
      main.practicePlayer.atStart = true;
      // Seek bar progress p becomes speed (p + 50) / 100. For example, 50 gives 1.0 and 0 gives
      // 0.5.
      main.practicePlayer.setPlaySpeed(
          ((float)main.speedSeekBar.getProgress() + 50) / 100);
      main.practicePlayer.waitMode =
        main.waitCheckBox.isChecked();
      main.keyboardContainer.keyboard.invalidate();
    }
    else {
      main.oldPracticePlayer.finished = true;
      main.oldPracticePlayer.setPlaySpeed(
          ((float)main.speedSeekBar.getProgress() + 50) / 100);
      main.oldPracticePlayer.waitMode =
        main.waitCheckBox.isChecked();
      
      main.oldKeyboardContainer.keyboard.invalidate();
    }
  }
}
