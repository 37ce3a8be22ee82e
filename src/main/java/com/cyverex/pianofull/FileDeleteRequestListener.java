package com.cyverex.pianofull;

import android.app.AlertDialog;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;

/** Handles the selection of a file to delete and displays a confirmation
box for it. */
final class FileDeleteRequestListener implements FileCallback {
  
  FileDeleteRequestListener(Main main) {
    this.main = main;
  }
  
  @Override
  public final void onFileSelected(File file) {
    main.fileToDelete = file;
    
    /* Strip the file extension. */
    main.fileToDeleteName =
        NoteRecorder.stripExtension(main.fileToDelete.getName());
    
    if (main.deleteDialog == null) {
      /* First invocation. Instantiate the dialog. */
      AlertDialog.Builder builder = new AlertDialog.Builder(main);
      builder.setTitle(R.string.menu_delete);
      builder.setPositiveButton(android.R.string.ok, 
          new DeleteConfirmListener(this));
      builder.setNegativeButton(android.R.string.cancel, null);
      main.deleteDialog = builder.create();
    }
    String message = 
      String.format(main.getResources().getString(R.string.file_delete_confirm),
                    main.fileToDeleteName);
    main.deleteDialog.setMessage(message);
    main.deleteDialog.show();
  }
  
  /** A reference to the application class. */
  final Main main;
}
