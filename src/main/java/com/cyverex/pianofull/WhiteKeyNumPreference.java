/*
 * Dialog preference for how many white keys are shown. The stored count is read on construction
 * and again each time the dialog opens. Plus and minus listeners change keyCount, and a
 * WhiteKeyPreviewView added below the controls draws it. Only a positive close saves keyCount to
 * shared preferences.
 */
package com.cyverex.pianofull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ysminiapkliusix.qwgq.R;

public class WhiteKeyNumPreference extends DialogPreference {
  /**
   * These bounds are checked when the dialog opens, to disable the button whose direction is
   * exhausted.
   */
  static int MAX_KEYS = 25;
  static int MIN_KEYS = 5;
  private static double KEY_RATIO = 1.05946309;
  
  private static String keyNumKey;
  private static SharedPreferences preferences;
  
  Context context;
  int keyCount;
  TextView keyCountText;
  WhiteKeyPreviewView keyboardPreview;
  Button plusButton;
  Button minusButton;
  
  public WhiteKeyNumPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadSettings(context);
  }
  
  public WhiteKeyNumPreference(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
    loadSettings(context);
  }
  
  private void loadSettings(Context context) {
    this.context = context;
    keyNumKey = this.context.getResources().getString(R.string.set_key_white_key_num);
    preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    keyCount = preferences.getInt(keyNumKey, 12);
  }

  @Override
  protected View onCreateDialogView() {
    LinearLayout layout = (LinearLayout) View.inflate(context,
      R.layout.white_key_num, null);
    
    keyCountText = layout.findViewById(R.id.WhiteKeyNumText);
    // Re-read on each opening, so a count that was changed and then cancelled is not shown next
    // time. The default is 12.
    keyCount = preferences.getInt(keyNumKey, 12);
    keyCountText.setText("" + keyCount);
    
    plusButton = layout.findViewById(R.id.WhiteKeyNumPlus);
    plusButton.setOnClickListener(new WhiteKeyPlusClickListener(this));
    
    minusButton = layout.findViewById(R.id.WhiteKeyNumMinus);
    minusButton.setOnClickListener(new WhiteKeyMinusClickListener(this));
    
    if (keyCount <= MIN_KEYS)
      minusButton.setEnabled(false);
    else if (keyCount >= MAX_KEYS)
      plusButton.setEnabled(false);
    
    // The preview gets a reference to this preference and the starting count. It is appended after
    // the layout's existing children.
    keyboardPreview = new WhiteKeyPreviewView(this, context);
    keyboardPreview.setKeyCount(keyCount);
    layout.addView(keyboardPreview);
    
    return layout;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // A cancelled dialog writes nothing. keyCount keeps the edit only until the next opening
    // reloads it.
    if (positiveResult) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(keyNumKey, keyCount);
      editor.commit();
    }
    super.onDialogClosed(positiveResult);
  }
}
