package com.cyverex.pianofull;

import android.content.DialogInterface;

/** Implements the click listener for the "Open" MIDI File menu item. */
final class MidiOpenClickListener implements DialogInterface.OnClickListener {
  MidiOpenClickListener(Main main) {
    this.main = main;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (main.midiFileDialog == null) {
      /* First invocation. Instantiate the file browser dialog. */
      main.midiFileDialog = new FileBrowserDialog(main, ".mid");
      
      /* Set a file selection listener in the dialog that will be called
      when the user selects a file. */
      main.midiFileDialog.setListener(new FileCallbackAdapter(this));
    }
    main.midiFileDialog.showDirectory(NoteRecorder.appDir);
  }

  /** A reference to the application class. */
  final Main main;
}
