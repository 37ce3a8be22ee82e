/*
 * Resets the transpose dialog to no shift: zero semitones, a pitch ratio of 1.0, and both step
 * buttons enabled.
 */
package com.cyverex.pianofull;

import android.view.View;

final class PitchDefaultClickListener
implements View.OnClickListener {
  
  private TransposePreference transposePreference;
  
  PitchDefaultClickListener(TransposePreference transposePreference) {
    this.transposePreference = transposePreference;
  }

  @Override
  public final void onClick(View v) {
    transposePreference.transposeSemitones = 0;
    // The label is rebuilt from transposeSemitones, so that field has to be zeroed first or the
    // old shift would be shown.
    transposePreference.updateTransposeText();
    transposePreference.pitchRatio = 1.0f;
    // Back at zero, both directions are possible again.
    transposePreference.plusButton.setEnabled(true);
    transposePreference.minusButton.setEnabled(true);
  }
}
