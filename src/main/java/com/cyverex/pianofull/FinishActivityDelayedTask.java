/*
 * Runnable that finishes the activity held by the given LicenseCallback each time it runs.
 */
package com.cyverex.pianofull;

final class FinishActivityDelayedTask
implements Runnable {
  
  private LicenseCallback activityHolder;
  
  FinishActivityDelayedTask(LicenseCallback activityHolder) {
    this.activityHolder = activityHolder;
  }

  @Override
  public final void run() {
    activityHolder.activity.finish();
  }
}
