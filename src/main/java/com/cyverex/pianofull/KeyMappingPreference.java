/*
 * Dialog preference that records which hardware key is bound to a setting. init loads the stored
 * key code, where -1 means none, and sets the widget layout. onBindView shows that key's label in
 * the row widget. Opening the dialog inflates a view whose focused keyText gets a
 * KeyMappingKeyListener and whose clear button gets a KeyMappingClearListener, both handed this
 * preference. Only a positive close commits keyCode to the default SharedPreferences and refreshes
 * the widget label.
 */
package com.cyverex.pianofull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ysminiapkliusix.qwgq.R;

public class KeyMappingPreference extends DialogPreference {

  private Context context;
  /**
   * Holds -1 when no key is bound, which is the default loaded in init.
   */
  int keyCode;
  TextView keyText;
  private Button clearButton;
  
  private String[] letters;
  private TextView widgetText;

  /**
   * Digit and letter codes map by their offset from KEYCODE_0 and KEYCODE_A, and a fixed set of
   * keys map to string resources. -1 gives the none label and any other code gives unknown. For
   * example, KEYCODE_C is two past KEYCODE_A, so it gives letters[2], "c".
   */
  private String keyLabel(int keyCode){
    String label;
    if(keyCode>=KeyEvent.KEYCODE_0 && keyCode<=KeyEvent.KEYCODE_9) {
  	  label=String.valueOf(keyCode-KeyEvent.KEYCODE_0);
  	} else if (keyCode>=KeyEvent.KEYCODE_A && keyCode<=KeyEvent.KEYCODE_Z) {
  	  label=letters[keyCode-KeyEvent.KEYCODE_A];
  	} else if (keyCode==KeyEvent.KEYCODE_SEARCH) {
  	  label=context.getString(R.string.key_search);
  	} else if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
  	  label=context.getString(R.string.key_center);
  	} else if (keyCode==KeyEvent.KEYCODE_DPAD_UP) {
  	  label=context.getString(R.string.key_up);
  	} else if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
  	  label=context.getString(R.string.key_down);
  	} else if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
  	  label=context.getString(R.string.key_left);
  	} else if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
  	  label=context.getString(R.string.key_right);
  	} else if (keyCode==KeyEvent.KEYCODE_SPACE) {
  	  label=context.getString(R.string.key_space);
  	} else if (keyCode==KeyEvent.KEYCODE_DEL) {
  	  label=context.getString(R.string.key_del);
  	} else if (keyCode==KeyEvent.KEYCODE_ENTER) {
  	  label=context.getString(R.string.key_enter);
  	} else if (keyCode==-1) {
  	  label=context.getString(R.string.key_none);
  	} else {
  		label=context.getString(R.string.key_unknown);
  	}
  	
  	return(label);
  }
  
  public KeyMappingPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public KeyMappingPreference(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context){
    this.context=context;
    
    // Builds the 26 one-letter strings, indexed by offset from KEYCODE_A, that keyLabel and
    // setKeyText rely on.
    String alphabet = "abcdefghijklmnopqrstuvwxyz";
    int alphaSize=alphabet.length();
  	letters=new String[alphaSize];
  	
  	for(int i=0;i<alphaSize;i++) {
  		letters[i]=alphabet.substring(i,i+1);
  	}
  	
   	SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(this.context);
   	// A missing entry yields -1, which is shown with the none label.
   	keyCode=p.getInt(getKey(), -1);
   	Log.i("KeyMappingPreference", getKey());
  	
  	setWidgetLayoutResource(R.layout.key_mapping_widget);
  }
  
  /**
   * Applies the same mapping as keyLabel but writes it into keyText. It returns false only for a
   * code that has no known label. keyText must already be set by onCreateDialogView.
   */
  boolean setKeyText(int keyCode) {
    boolean res=true;
    
    if(keyCode>=KeyEvent.KEYCODE_0 && keyCode<=KeyEvent.KEYCODE_9) {
      keyText.setText(String.valueOf(keyCode-KeyEvent.KEYCODE_0));
    } else if (keyCode>=KeyEvent.KEYCODE_A && keyCode<=KeyEvent.KEYCODE_Z) {
      keyText.setText(letters[keyCode-KeyEvent.KEYCODE_A]);
    } else if (keyCode==KeyEvent.KEYCODE_SEARCH) {
      keyText.setText(R.string.key_search);
    } else if (keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
      keyText.setText(R.string.key_center);
    } else if (keyCode==KeyEvent.KEYCODE_DPAD_UP) {
      keyText.setText(R.string.key_up);
    } else if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN) {
      keyText.setText(R.string.key_down);
    } else if (keyCode==KeyEvent.KEYCODE_DPAD_LEFT) {
      keyText.setText(R.string.key_left);
    } else if (keyCode==KeyEvent.KEYCODE_DPAD_RIGHT) {
      keyText.setText(R.string.key_right);
    } else if (keyCode==KeyEvent.KEYCODE_SPACE) {
      keyText.setText(R.string.key_space);
    } else if (keyCode==KeyEvent.KEYCODE_DEL) {
      keyText.setText(R.string.key_del);
    } else if (keyCode==KeyEvent.KEYCODE_ENTER) {
      keyText.setText(R.string.key_enter);
    } else if (keyCode==-1) {
      keyText.setText(R.string.key_none);
    } else {
      res=false;
      keyText.setText(R.string.key_unknown);
    }
    
    return(res);
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    
	// The null check skips labeling when the bound view has no keymap_preference_widget.
	widgetText = view.findViewById(R.id.keymap_preference_widget);
	if(widgetText!=null) {
	  widgetText.setText(keyLabel(keyCode));
	}
  }
  
  @Override
  protected View onCreateDialogView()  {
    ScrollView view=(ScrollView)View.inflate(context, R.layout.key_mapping, null);
    
    keyText=view.findViewById(R.id.KeyMappingCurrentKey);
    keyText.setFocusable(true);
    keyText.setFocusableInTouchMode(true);
    // Focus goes to keyText so that its key listener receives key presses while the dialog is
    // open.
    keyText.requestFocus();

    keyText.setOnKeyListener(new KeyMappingKeyListener(this));
    
    // Shows the current binding before any key is pressed.
    setKeyText(keyCode);
    
    clearButton=view.findViewById(R.id.KeyMappingClear);
    clearButton.setOnClickListener(new KeyMappingClearListener(this));
    
    return(view);
  }
  
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    // A negative close saves nothing, though keyCode itself is not reset here.
    if(positiveResult){
      SharedPreferences p=PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor e=p.edit();
      e.putInt(getKey(), keyCode);
      e.commit();
      
      // widgetText comes from onBindView, so the row must have been bound before the dialog
      // closes.
      widgetText.setText(keyLabel(keyCode));
    }
    
    super.onDialogClosed(positiveResult);
  }
  
  
}
