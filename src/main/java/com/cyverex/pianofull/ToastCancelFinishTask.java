/*
 * Runnable that cancels the given toast and then finishes the activity held by the
 * LicenseCallback, so the message is gone before the screen closes.
 */
package com.cyverex.pianofull;

import android.widget.Toast;

final class ToastCancelFinishTask
implements Runnable {
  
  private LicenseCallback activityHolder;
  private final Toast toast;
  
  ToastCancelFinishTask(final LicenseCallback activityHolder,
      final Toast toast) {
    this.activityHolder = activityHolder;
    this.toast = toast;
  }

  @Override
  public final void run() {
    toast.cancel();
    activityHolder.activity.finish();
  }
}
