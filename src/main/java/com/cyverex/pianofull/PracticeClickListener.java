/*
 * Toggles practice mode from the practice button. It flips Main.practiceMode and enables or
 * disables the practice controls to match. It then starts or stops practice on whichever keyboard
 * is in use, swaps the button icon and locks the record button while practising. On entry it also
 * stores the keyboard's practice player in Main and hands it the play button.
 */
package com.cyverex.pianofull;

import android.os.Handler;
import android.view.View;

import com.ysminiapkliusix.qwgq.R;

final class PracticeClickListener
implements View.OnClickListener {
  
  final Main main;
  
  PracticeClickListener(Main main) {
    this.main = main;
  }

  @Override
  public final void onClick(View v) {
    if (!main.licenseAllowed) {
      // Without a license, a DeferredRefreshRunnable is posted on this thread's Handler to run
      // 15000 ms (15 s) later. The toggle below still happens either way.
      new Handler().postDelayed(new DeferredRefreshRunnable(this), 15000L);
    }
    
    main.practiceMode = !main.practiceMode;
    main.firstPracticeControl.setEnabled(main.practiceMode);
    main.secondPracticeControl.setEnabled(main.practiceMode);
    main.playButton.setEnabled(main.practiceMode);
    main.thirdPracticeControl.setEnabled(main.practiceMode);
    main.fourthPracticeControl.setEnabled(main.practiceMode);
    
    if (main.practiceMode) {
      if (main.useNewKeyboard) {
        main.keyboardContainer.keyboard.enterPracticeMode();
        // The player is read after enterPracticeMode and is handed the play button to update.
        main.practicePlayer = main.keyboardContainer.keyboard.practice;
        main.practicePlayer.playButton = main.playButton;
      }
      else {
        main.oldKeyboardContainer.keyboard.startPractice();
        main.oldPracticePlayer = main.oldKeyboardContainer.keyboard.practice;
        main.oldPracticePlayer.playButton = main.playButton;
      }
      main.practiceButton.setImageResource(R.drawable.practice_on);
      // Recording is blocked while practising. RecordClickListener in turn disables the practice
      // button while recording.
      main.recordButton.setEnabled(false);
    }
    else {
      if (main.useNewKeyboard)
        main.keyboardContainer.keyboard.exitPracticeMode();
      else
        main.oldKeyboardContainer.keyboard.stopPractice();
      
      main.practiceButton.setImageResource(R.drawable.practice_off);
      main.recordButton.setEnabled(true);
    }
    
    if (main.useNewKeyboard)
      main.keyboardContainer.invalidate();
    else
      main.oldKeyboardContainer.invalidate();
  }
}
