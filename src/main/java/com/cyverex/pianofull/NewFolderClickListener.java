/*
 * Makes a folder named by the browser's text input inside the browser's current path when OK is
 * pressed, and shows a toast for success or failure. On success the browser moves into the new
 * folder. When the name already exists, when creation fails, or when any other button is pressed,
 * the current folder is listed again.
 */
package com.cyverex.pianofull;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;

/** Handle click events for the OK and Cancel buttons in the "New Folder" 
dialog. */
final class NewFolderClickListener implements DialogInterface.OnClickListener {
  NewFolderClickListener(FolderBrowser browser) {
    this.browser = browser;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (which == DialogInterface.BUTTON_POSITIVE) {
      /* OK button clicked. */
      String name = browser.nameInput.getText().toString();
      String path = browser.currentPath + "/" + name;
      File folder = new File(path);
      // An existing file or folder with that name counts as a failure, so nothing already there is
      // replaced.
      if (folder.exists()) {
        Toast.makeText(browser.context, R.string.failed_to_create_new_folder, 
            Toast.LENGTH_LONG).show();
      } else {
        if (folder.mkdir()) {
          Toast.makeText(browser.context, 
              browser.context.getString(
              R.string.succeeded_in_creating_new_folder, name), 
              Toast.LENGTH_LONG).show();
          browser.browseFolder(path);
          // Returning here skips the refresh at the end, so the browser stays inside the new
          // folder.
          return;
        }
        Toast.makeText(browser.context, R.string.failed_to_create_new_folder, 
            Toast.LENGTH_LONG).show();
      }
    }
    // Cancel and every failure path reach this line, which lists the current folder again.
    browser.browseFolder(browser.currentPath);
  }
  
  private FolderBrowser browser;
}
