package com.cyverex.pianofull;

import android.content.DialogInterface;

import java.io.File;

/** Implements the folder selection handler which handles click events for 
folder names in the folder list. */
final class FolderBrowseClickListener 
implements DialogInterface.OnClickListener {
  /** Initialise a new instance.
  @param browser a reference to the owner folder browser. */
  FolderBrowseClickListener(FolderBrowser browser) {
    this.browser = browser;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (browser.entries.get(which).equals(browser.parentLabel)) {
      String parent = new File(browser.currentPath).getParent();
      if (parent != null) {
        browser.browseFolder(parent);
      }
    } else {
      browser.browseFolder(browser.currentPath + "/" + 
          browser.entries.get(which));
    }
  }
  
  private FolderBrowser browser;
}
