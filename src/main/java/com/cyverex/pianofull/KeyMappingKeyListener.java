/*
 * Captures the next key pressed for a key mapping preference, and stores its code only when
 * setKeyText accepts it.
 */
package com.cyverex.pianofull;

import android.view.KeyEvent;
import android.view.View;

final class KeyMappingKeyListener
implements View.OnKeyListener {
  private KeyMappingPreference keyMappingPreference;

  KeyMappingKeyListener(KeyMappingPreference keyMappingPreference) {
    this.keyMappingPreference= keyMappingPreference;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    boolean handled = true;
    // Back is returned unhandled so the system's default Back handling still runs. Every other key
    // is consumed, even when setKeyText rejects it.
    if (keyCode == KeyEvent.KEYCODE_BACK)
      handled = false;
    else if (keyMappingPreference.setKeyText(keyCode)) {
      keyMappingPreference.keyCode = keyCode;
    }
    return handled;
  }
}
