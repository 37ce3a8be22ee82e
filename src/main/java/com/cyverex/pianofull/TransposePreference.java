/*
 * Dialog preference that shifts pitch by whole semitones. On construction it loads eight test
 * tones into a SoundPool, reads the saved shift and turns it into a playback ratio. Opening the
 * dialog reloads the saved value and wires the plus, minus, test and reset buttons, whose
 * listeners edit transposeSemitones and pitchRatio directly. Only a positive close writes the
 * semitone count back to shared preferences.
 */
package com.cyverex.pianofull;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ysminiapkliusix.qwgq.R;

public class TransposePreference extends DialogPreference {
  
  private static String transposeKey;
  private static SharedPreferences preferences;
  
  /**
   * Twelfth root of two to eight decimals. Multiplying by it twelve times gives about 2.0, which
   * is one octave.
   */
  private static double SEMITONE_RATIO = 1.05946309;
  
  SoundPool soundPool;
  private Context context;
  int[] toneSoundIds;
  int transposeSemitones;
  float pitchRatio;
  boolean pitchTesting;
  
  Button plusButton;
  Button minusButton;
  private TextView transposeText;
  private Button pitchTestButton;
  private Button pitchDefaultButton;
  
  public TransposePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadSounds(context);
  }
  
  public TransposePreference(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
    loadSounds(context);
  }
  
  /**
   * Builds the ratio by repeated multiplication or division. For example, 2 gives about 1.1225 and
   * -12 gives about 0.5, while 0 returns exactly 1.0. Each compound step narrows back to float, so
   * rounding adds up over the steps.
   */
  public static float semitonesToRatio(int semitones) {
    float ratio = 1.0f;
    if (semitones > 0) {
      for (int i = 0; i < semitones; i++)
        ratio *= SEMITONE_RATIO;
    }
    else if (semitones < 0) {
      int s = -semitones;
      for (int i = 0; i < s; i++)
        ratio /= SEMITONE_RATIO;
    }
    return ratio;
  }
  
  /**
   * Shows a positive shift with an explicit plus: 5 shows "+5", -3 shows "-3" (the minus comes
   * from the number) and 0 shows "0". transposeText is set only in onCreateDialogView, so the
   * dialog view has to exist before this is called.
   */
  final void updateTransposeText() {
    if (transposeSemitones == 0)
      transposeText.setText("0");
    else if (transposeSemitones > 0)
      transposeText.setText("+" + transposeSemitones);
    else
      transposeText.setText("" + transposeSemitones);
  }
  
  private void loadSounds(Context context) {
    this.context = context;
    // At most 4 streams play at once on the music stream; the last argument is the sample-rate
    // converter quality.
    soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    toneSoundIds= new int[8];
    
    // SoundPool loads asynchronously. Each returned id is kept in its own slot so that a tone can
    // be picked by index later.
    toneSoundIds[0] = soundPool.load(this.context, R.raw.tone000_120_60, 1);
    toneSoundIds[1] = soundPool.load(this.context, R.raw.tone000_120_62, 1);
    toneSoundIds[2] = soundPool.load(this.context, R.raw.tone000_120_64, 1);
    toneSoundIds[3] = soundPool.load(this.context, R.raw.tone000_120_65, 1);
    toneSoundIds[4] = soundPool.load(this.context, R.raw.tone000_120_67, 1);
    toneSoundIds[5] = soundPool.load(this.context, R.raw.tone000_120_69, 1);
    toneSoundIds[6] = soundPool.load(this.context, R.raw.tone000_120_71, 1);
    toneSoundIds[7] = soundPool.load(this.context, R.raw.tone000_120_72, 1);
    
    // transposeKey and preferences are static, so every instance overwrites the same shared
    // values.
    transposeKey = this.context.getResources().getString(R.string.set_key_transpose);
    preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    
    transposeSemitones = preferences.getInt(transposeKey, 0);
    pitchRatio = semitonesToRatio(transposeSemitones);
  }

  @Override
  protected View onCreateDialogView() {
    ScrollView layout = (ScrollView) View.inflate(context,
      R.layout.transpose, null);
    
    transposeText = layout.findViewById(R.id.TransposeText);
    // The saved value is read again here rather than kept from construction, so edits cancelled in
    // an earlier opening are discarded.
    transposeSemitones = preferences.getInt(transposeKey, 0);
    pitchRatio = semitonesToRatio(transposeSemitones);
    
    updateTransposeText();
    
    plusButton = layout.findViewById(R.id.TransposePlus);
    plusButton.setOnClickListener(new TransposePlusClickListener(this));
    
    minusButton = layout.findViewById(R.id.TransposeMinus);
    minusButton.setOnClickListener(new TransposeMinusClickListener(this));
    
    // Only the exhausted direction is disabled; between -11 and +11, neither call is made.
    if (transposeSemitones >= 12)
      plusButton.setEnabled(false);
    else if (transposeSemitones <= -12)
      minusButton.setEnabled(false);
    
    pitchTestButton = layout.findViewById(R.id.PitchTestButton);
    pitchTestButton.setOnClickListener(new PitchTestClickListener(this));
    
    pitchDefaultButton = layout.findViewById(R.id.PitchSetDefault);
    pitchDefaultButton.setOnClickListener(new PitchDefaultClickListener(this));
    
    return layout;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // A cancelled dialog writes nothing. transposeSemitones keeps the edit only until the next
    // opening reloads it.
    if (positiveResult) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(transposeKey, transposeSemitones);
      editor.commit();
    }
    super.onDialogClosed(positiveResult);
  }
}
