/*
 * Toggles recording from the record button. Stopping restores the practice button and re-enables
 * the practice controls only if practice mode is on. It then stops the active keyboard's recording
 * and calls Main.afterRecordingStopped. Starting needs mounted external storage and a true result
 * from the active keyboard's startRecording; only then are the controls locked and recording set.
 */
package com.cyverex.pianofull;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

final class RecordClickListener
implements View.OnClickListener {
  
  private Main main;
  
  RecordClickListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onClick(View v) {
    if (main.recording) {
      // Stop recording.
      main.recordButton.setImageResource(R.drawable.record_off);
      main.practiceButton.setEnabled(true);
      main.firstPracticeControl.setEnabled(main.practiceMode);
      main.secondPracticeControl.setEnabled(main.practiceMode);
      main.playButton.setEnabled(main.practiceMode);
      main.thirdPracticeControl.setEnabled(main.practiceMode);
      main.fourthPracticeControl.setEnabled(main.practiceMode);
      
      if (main.useNewKeyboard)
        main.keyboardContainer.keyboard.stopRecording();
      else
        main.oldKeyboardContainer.keyboard.stopRecording();
      
      main.afterRecordingStopped();
      main.recording = false;
    }
    else if (Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED)) {
      // Start recording.
      boolean recordStarted =
          (main.useNewKeyboard && main.keyboardContainer.keyboard.startRecording())
          || (!main.useNewKeyboard && main.oldKeyboardContainer.keyboard.startRecording());
      
      // recordStarted can come only from the keyboard in use. With useNewKeyboard false, the first
      // term is false and only the old keyboard's startRecording runs. A false result leaves every
      // control and flag as it was.
      if (recordStarted) {
        main.recordButton.setImageResource(R.drawable.record_on);
        main.practiceButton.setEnabled(false);
        main.firstPracticeControl.setEnabled(false);
        main.secondPracticeControl.setEnabled(false);
        main.playButton.setEnabled(false);
        main.thirdPracticeControl.setEnabled(false);
        main.fourthPracticeControl.setEnabled(false);
        Toast.makeText(main, R.string.start_record,
            Toast.LENGTH_SHORT).show();
        main.recording = true;
      }
    }
    else {
      // Shown when external storage is not mounted. The recording state stays false.
      Toast.makeText(main, R.string.failed_to_access_SD,
          Toast.LENGTH_LONG).show();
    }
  }
}
