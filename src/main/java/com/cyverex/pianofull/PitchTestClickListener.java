package com.cyverex.pianofull;

import android.view.View;

final class PitchTestClickListener
implements View.OnClickListener {
  
  final TransposePreference transposePreference;
  
  PitchTestClickListener(TransposePreference transposePreference) {
    this.transposePreference = transposePreference;
  }

  @Override
  public final void onClick(View v) {
    // The flag is set before the thread starts. PitchTestTask clears it after the last note, so
    // clicks are ignored only while a test plays.
    if (!transposePreference.pitchTesting) { 
      transposePreference.pitchTesting = true;
      new Thread(new PitchTestTask(this)).start();
    }
  }
}
