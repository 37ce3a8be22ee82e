/*
 * Settings screen built from the settings XML. It looks up the white-key count, transpose and two
 * key-mapping entries, and keeps the first two entries' titles in step with their stored values.
 * onResume writes those titles from the shared preferences and then registers for changes, so
 * later saves update the titles; onPause unregisters again. The transpose entry's sound pool is
 * released when the activity is destroyed.
 */
package com.cyverex.pianofull;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ysminiapkliusix.qwgq.R;

public class SettingActivity extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{
  private String whiteKeyNumKey;
  private WhiteKeyNumPreference whiteKeyNumPreference;
  private String transposeKey;
  private TransposePreference transposePreference;
  private KeyMappingPreference firstKeyMappingPreference;
  private KeyMappingPreference secondKeyMappingPreference;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.settings);
    whiteKeyNumKey = getString(R.string.set_key_white_key_num);
    
    transposeKey = getString(R.string.set_key_transpose);
    // These casts require the XML to declare these keys with WhiteKeyNumPreference and
    // TransposePreference; any other type throws ClassCastException here.
    whiteKeyNumPreference
      = (WhiteKeyNumPreference)getPreferenceScreen()
        .findPreference(whiteKeyNumKey);
    transposePreference
      = (TransposePreference)getPreferenceScreen()
        .findPreference(transposeKey);
    
    firstKeyMappingPreference = (KeyMappingPreference) getPreferenceScreen()
      .findPreference(Main.firstKeyMappingKey);
    secondKeyMappingPreference = (KeyMappingPreference) getPreferenceScreen()
      .findPreference(Main.secondKeyMappingKey);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences()
      .unregisterOnSharedPreferenceChangeListener(this);
  }

  /** The transpose entry's test sounds are kept for as long as the screen exists. */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    transposePreference.soundPool.release();
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences sharedPreferences
      = getPreferenceScreen().getSharedPreferences();
    // The default of 12 matches WhiteKeyNumPreference's own default, so with nothing saved the
    // title shows 12.
    int keyNum = sharedPreferences.getInt(whiteKeyNumKey, 12);
    String whiteKeyNumTitle = String.format(
      getString(R.string.set_title_white_key_width), keyNum);
    whiteKeyNumPreference.setTitle(whiteKeyNumTitle);
    whiteKeyNumPreference.setDialogTitle(whiteKeyNumTitle);
    
    int transpose = sharedPreferences.getInt(transposeKey, 0);
    String semitoneText;
    // Positive values get an explicit plus sign, while negative ones already carry a minus. So 3
    // gives " : +3", -2 gives " : -2" and 0 gives " : 0".
    if (transpose > 0)
      semitoneText = " : +" + transpose;
    else
      semitoneText = " : " + transpose;
    transposePreference.setTitle(getString(R.string.set_title_transpose)
      + semitoneText);
    transposePreference.setDialogTitle(getString(R.string.set_title_transpose)
      + semitoneText);
    
    // Registration comes after the titles are set and is undone in onPause. Changes made while the
    // screen is hidden are therefore picked up by the next onResume.
    getPreferenceScreen().getSharedPreferences()
    .registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
    String key) {
    if (key.equals(whiteKeyNumKey)) {
      int keyNum = sharedPreferences.getInt(key, 10);
      String whiteKeyNumTitle = String.format(
        getString(R.string.set_title_white_key_width), keyNum);
      // Only the entry title is updated here; the dialog title keeps the text set in onResume.
      whiteKeyNumPreference.setTitle(whiteKeyNumTitle);
    }
    else if (key.equals(transposeKey)) {
      int transpose = sharedPreferences.getInt(key, 0);
      String semitoneText = (transpose > 0 ? " : +" : " : ") + transpose;
      transposePreference.setTitle(getString(R.string.set_title_transpose)
        + semitoneText);
    }
  }
}
