package com.cyverex.pianofull;

import android.view.View;

// Handles clicks for the WhiteKey - button.
// Lowers the white key count and updates the view.
final class WhiteKeyMinusClickListener implements View.OnClickListener {

	private WhiteKeyNumPreference preference;

	WhiteKeyMinusClickListener(WhiteKeyNumPreference pref) {
		preference = pref;
	}

	@Override public final void onClick(View v) {
		// Minus is disabled once MIN_KEYS is reached, so the count stays at or above it. Any
		// decrease always re-enables plus.
		preference.keyCount--;

		// Update text
		preference.keyCountText.setText(preference.keyCount + "");
		preference.keyboardPreview.setKeyCount(preference.keyCount);

		// Limit reached?
		if (preference.keyCount <= WhiteKeyNumPreference.MIN_KEYS)
			preference.minusButton.setEnabled(false);

		// Enable plus...
		preference.plusButton.setEnabled(true);
	}
}
