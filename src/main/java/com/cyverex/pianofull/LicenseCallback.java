/*
 * Receives the outcome of a licensing check made for the Main activity. A pass only sets the
 * activity's licenseAllowed flag. A refusal, or an application error other than a missing
 * permission, opens LVLErrorActivity and posts a task 1000 ms later. A missing permission shows a
 * long toast instead and posts a task holding that toast 5000 ms later. The error paths do nothing
 * once the activity is finishing.
 */
package com.cyverex.pianofull;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.ysminiapkliusix.qwgq.R;

// License check callback for the main activity
final class LicenseCallback implements LicenseCheckerCallback {

	final Main activity;

	LicenseCallback(Main act) {
		activity = act;
	}

	// License check passed
	@Override public final void allow() {
		activity.licenseAllowed = true;
	}

	@Override public final void applicationError(LicenseCheckerCallback.ApplicationErrorCode reason) {
		if (activity.isFinishing())
			return;

		// A check still in progress is not treated as an error, so no error screen opens.
		if (reason.equals(LicenseCheckerCallback.ApplicationErrorCode.CHECK_IN_PROGRESS))
			return;

		if (reason.equals(LicenseCheckerCallback.ApplicationErrorCode.MISSING_PERMISSION)) {
			Toast toast = Toast.makeText(activity,
					R.string.dont_have_permission, Toast.LENGTH_LONG);
			toast.show();
			final Handler handler = new Handler();
			Runnable task = new ToastCancelFinishTask(this, toast);
			// The posted task gets both this callback and the toast.
			handler.postDelayed(task, 5000);
		} else {
			Intent toErrorScrean = new Intent(activity,
					LVLErrorActivity.class);
			activity.startActivity(toErrorScrean);

			final Handler handler = new Handler();
			Runnable task = new FinishActivityDelayedTask(this);
			handler.postDelayed(task, 1000);
		}
	}

	@Override public final void dontAllow() {
		if (!activity.isFinishing()) {
			Intent toErrorScrean = new Intent(activity,
					LVLErrorActivity.class);
			activity.startActivity(toErrorScrean);

			final Handler handler = new Handler();
			Runnable task = new FinishActivityTask(this);
			handler.postDelayed(task, 1000);
		}
	}

}
