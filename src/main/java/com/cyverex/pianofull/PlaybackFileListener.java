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
    if (main.alternateMode == true) {
      main.alternatePanel.view.practice.loadFile(file);
      /* Prepare the renderer for a new playback of the loaded song. */
      AlternateRenderer renderer = main.alternateRenderer;
      if (renderer.atStart == true) {
        renderer.atStart = true;
      }
      renderer.noteCount = renderer.host.practice.getNoteCount();
      renderer.noteKeys = renderer.host.practice.getKeys();
      renderer.noteTimes = renderer.host.practice.getTimes();
      renderer.scaledTimes = new int[renderer.noteTimes.length];
      renderer.atStart = true;
      renderer.playing = false;
      renderer.savedTime = -2500;
      renderer.startTime = (int)System.currentTimeMillis();
      renderer.currentTime = renderer.savedTime;
      for (int i = 0; i < renderer.noteCount; i++) {
        renderer.noteHit[i] = false;
      }
      renderer.setPlaySpeed(renderer.playSpeed);
      main.alternatePanel.view.invalidate();
    } else {
      main.pianoPanel.view.recorder.loadFile(file);
      main.playbackRenderer.reset();
      main.pianoPanel.view.invalidate();
    }
  }
  
  private Main main;
}
