/*
 * Steps the transpose setting down one semitone, disables minus at -12 and re-enables plus. It
 * then refreshes the label and recomputes pitchRatio from the new count.
 */
package com.cyverex.pianofull;

import android.view.View;

final class TransposeMinusClickListener
implements View.OnClickListener {
  
  private TransposePreference transposePreference;
  
  TransposeMinusClickListener(TransposePreference preference) {
    this.transposePreference = preference;
  }

  @Override
  public void onClick(View v) {
    transposePreference.transposeSemitones--;
    // The check comes after the decrement, so stepping from -11 to -12 disables the button. -12 is
    // the lowest value reachable this way.
    if (transposePreference.transposeSemitones <= -12)
      transposePreference.minusButton.setEnabled(false);
    transposePreference.plusButton.setEnabled(true);
    transposePreference.updateTransposeText();
    transposePreference.pitchRatio = transposePreference.semitonesToRatio(
      transposePreference.transposeSemitones);
  }
}
