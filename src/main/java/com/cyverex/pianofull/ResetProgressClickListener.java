/*
 * Resets the speed seek bar to 50, which ApplyDialogClickListener's (p + 50) / 100 formula turns
 * into a speed of 1.0.
 */
package com.cyverex.pianofull;

import android.view.View;

final class ResetProgressClickListener
implements View.OnClickListener {
  
  private Main main;
  
  ResetProgressClickListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onClick(View v) {
    main.speedSeekBar.setProgress(50);
  }
}
