/*
 * Forwards each click on its view to Main.performSecondaryAction, and holds no state of its own.
 */
package com.cyverex.pianofull;

import android.view.View;

final class MainAccessClickListener
implements View.OnClickListener {
  
  private Main main;
  
  MainAccessClickListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onClick(View v) {
    main.performSecondaryAction();
  }
}
