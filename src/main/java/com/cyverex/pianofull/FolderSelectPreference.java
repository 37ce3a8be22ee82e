/*
 * Preference that shows a record folder path in its summary and lets the user pick another one.
 * Binding reads the stored path under the preference key and falls back to NoteRecorder.appDir. A
 * click opens a FolderBrowser at folderPath, with a listener that is handed this preference.
 * saveFolder writes folderPath back under the same key and refreshes the summary.
 */
package com.cyverex.pianofull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.ysminiapkliusix.qwgq.R;

public class FolderSelectPreference extends Preference {

  Context context;
  String folderPath;
  private FolderBrowser folderDialog;  
  
  public FolderSelectPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context=context;
  }

  public FolderSelectPreference(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    this.context=context;
  }

  // stores the chosen folder and shows it in the summary
  void saveFolder() {
    SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putString(getKey(), folderPath);
    setSummary(context.getString(R.string.set_summary_record_folder,folderPath));
    editor.commit();
  }

  @Override
  protected void onBindView(View view)  {
    // Sets the default first, so folderPath has a value even when no SharedPreferences are
    // attached.
    folderPath=NoteRecorder.appDir;
    SharedPreferences prefs=getSharedPreferences();
    if (prefs!=null) {
      folderPath=prefs.getString(getKey(), NoteRecorder.appDir);
    }
    setSummary(context.getString(R.string.set_summary_record_folder,folderPath));
    super.onBindView(view);
  }

  @Override
  protected void onClick(){
    // The dialog and its listener are built on the first click and reused on later clicks.
    if (folderDialog==null) {
      folderDialog = new FolderBrowser(getContext());
      folderDialog.setListener(new FolderSelectListenerImpl(this));
    }
    
    folderDialog.browseFolder(folderPath);
  }
}
