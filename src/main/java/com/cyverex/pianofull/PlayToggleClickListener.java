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
    if (main.alternateMode == true) {
      if (main.alternateRenderer.playing) {
        main.alternateRenderer.pause();
      } else {
        main.alternateRenderer.play();
      }
    } else {
      if (main.playbackRenderer.playing) {
        main.playbackRenderer.pause();
      } else {
        main.playbackRenderer.play();
      }
    }
  }
  
  private Main main;
}
