package com.cyverex.pianofull;

import java.io.File;

/** Loads a selected file into the current view and resets the renderer
 of that view. */
final class PlaybackFileListener implements FileCallback {
  PlaybackFileListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onFileSelected(File file) {
    if (main.useNewKeyboard == false) {
      main.oldKeyboardContainer.keyboard.recorder.loadFile(file);
      /* Prepare the renderer for a new playback of the loaded song. */
      main.oldPracticePlayer.reset();
      main.oldKeyboardContainer.keyboard.invalidate();
    } else {
      main.keyboardContainer.keyboard.recorder.loadFile(file);
      main.practicePlayer.reset();
      main.keyboardContainer.keyboard.invalidate();
    }
  }
  
  private Main main;
}
