/*
 * Steps the transpose setting up one semitone, disables plus at +12 and re-enables minus. It then
 * refreshes the label and recomputes pitchRatio from the new count.
 */
package com.cyverex.pianofull;

import android.view.View;

final class TransposePlusClickListener
implements View.OnClickListener {
  
  private TransposePreference transposePreference;
  
  TransposePlusClickListener(TransposePreference preference) {
    this.transposePreference = preference;
  }

  @Override
  public void onClick(View v) {
    transposePreference.transposeSemitones++;
    // The check comes after the increment, so stepping from 11 to 12 disables the button. +12 is
    // the highest value reachable this way.
    if (transposePreference.transposeSemitones >= 12)
      transposePreference.plusButton.setEnabled(false);
    transposePreference.minusButton.setEnabled(true);
    transposePreference.updateTransposeText();
    transposePreference.pitchRatio = transposePreference.semitonesToRatio(
      transposePreference.transposeSemitones);
  }
}
