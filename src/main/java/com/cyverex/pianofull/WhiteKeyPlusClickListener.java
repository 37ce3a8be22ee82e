package com.cyverex.pianofull;

import android.view.View;

// Handles clicks for the WhiteKeyPlus button.
// Raises the white key count and updates the view.
final class WhiteKeyPlusClickListener implements View.OnClickListener {

	private WhiteKeyNumPreference preference;

	WhiteKeyPlusClickListener(WhiteKeyNumPreference pref) {
		preference = pref;
	}

	@Override public final void onClick(View v) {
		// Plus is disabled once MAX_KEYS is reached, so the count stays at or below it. Any
		// increase always re-enables minus.
		preference.keyCount++;

		// Update text
		preference.keyCountText.setText(preference.keyCount + "");
		preference.keyboardPreview.setKeyCount(preference.keyCount);

		// Limit reached?
		if (preference.keyCount >= WhiteKeyNumPreference.MAX_KEYS)
			preference.plusButton.setEnabled(false);

		// Enable minus
		preference.minusButton.setEnabled(true);
	}
}
