/*
 * Play button handler that only sets a flag on whichever practice player is in use: atStart for
 * the new keyboard and finished for the old one.
 */
package com.cyverex.pianofull;

import android.view.View;

final class PlayClickListener
implements View.OnClickListener {
  
  private Main main;

  PlayClickListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onClick(View v) {
    if (main.useNewKeyboard)
      main.practicePlayer.atStart = true;
    else
      main.oldPracticePlayer.finished = true;
  }
}
