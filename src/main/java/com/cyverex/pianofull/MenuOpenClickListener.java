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
    if (main.useNewKeyboard == false) {
      if (main.listOpen == false && !main.oldKeyboardContainer.keyboard.isToneLoading()) {
        main.toneList.setListVisible(View.VISIBLE);
        main.listOpen = true;
      }
    } else {
      if (main.listOpen == false && !main.keyboardContainer.keyboard.isToneLoading()) {
        main.toneList.setListVisible(View.VISIBLE);
        main.listOpen = true;
      }
    }
  }
  
  /** A reference to the Main class instance. */
  private Main main;
}
