package com.cyverex.pianofull;

import android.view.View;

/** Implements the event handler for the play/pause button. It toggles
between the two states and performs the requested play/pause action. */
final class PlayToggleClickListener implements View.OnClickListener {
  PlayToggleClickListener(Main main) {
    this.main = main;
  }
  
  @Override
  public final void onClick(View v) {
    if (main.useNewKeyboard == false) {
      if (main.oldPracticePlayer.playing) {
        main.oldPracticePlayer.pause();
      } else {
        main.oldPracticePlayer.play();
      }
    } else {
      if (main.practicePlayer.playing) {
        main.practicePlayer.pause();
      } else {
        main.practicePlayer.play();
      }
    }
  }
  
  private Main main;
}
