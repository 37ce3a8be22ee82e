/*
 * Forwards each click on its view to Main.performMainAction, and holds no state of its own.
 */
package com.cyverex.pianofull;

import android.view.View;

final class MainActionClickListener
implements View.OnClickListener {
  
  private Main main;
  
  MainActionClickListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onClick(View v) {
    main.performMainAction();
  }
}
