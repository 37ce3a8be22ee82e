/*
 * Clears a key mapping when its button is clicked. The preference then shows the "none" label and
 * its key code becomes -1, the value this listener uses for no key.
 */
package com.cyverex.pianofull;

import android.view.View;

import com.ysminiapkliusix.qwgq.R;

final class KeyMappingClearListener
implements View.OnClickListener {
  private KeyMappingPreference keyMappingPreference;

  KeyMappingClearListener(KeyMappingPreference keyMappingPreference) {
    this.keyMappingPreference = keyMappingPreference;
  }

  @Override
  public final void onClick(View v) {
    keyMappingPreference.keyText.setText(R.string.key_none);
    keyMappingPreference.keyCode = -1;
  }
}
