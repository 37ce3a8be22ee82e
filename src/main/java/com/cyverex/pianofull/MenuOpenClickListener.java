package com.cyverex.pianofull;

import android.view.View;

/** Implements the event handler for the main menu key. */
final class MenuOpenClickListener implements View.OnClickListener {
  /** Initialise a menu-key click handler.
  @param main a reference to the Main class instance. */
  MenuOpenClickListener(Main main) {
    this.main = main;
  }
  
  @Override
  public final void onClick(View v) {
    if (main.alternateMode == true) {
      if (main.listOpen == false && !main.alternatePanel.view.startRecording()) {
        main.toneList.setListVisible(View.VISIBLE);
        main.listOpen = true;
      }
    } else {
      if (main.listOpen == false && !main.pianoPanel.view.isToneLoading()) {
        main.toneList.setListVisible(View.VISIBLE);
        main.listOpen = true;
      }
    }
  }
  
  /** A reference to the Main class instance. */
  private Main main;
}
