/*
 * Runnable that finishes the activity stored in the given LicenseCallback each time it runs, and
 * keeps no other state.
 */
package com.cyverex.pianofull;

final class FinishActivityTask implements Runnable {
  
  private LicenseCallback activityHolder;
  
  FinishActivityTask(final LicenseCallback activityHolder) {
    this.activityHolder = activityHolder;
  }

  @Override
  public final void run() {
    activityHolder.activity.finish();
  }
}
