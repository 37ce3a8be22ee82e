/*
 * Handles the save-recording dialog: on the positive button it cleans the typed name and saves the
 * active keyboard's recording under main.saveDirectory. It optionally exports the recording as
 * MIDI and reloads it into that keyboard's practice player. main.useNewKeyboard picks which
 * keyboard container and practice player field are used; other buttons do nothing.
 */
package com.cyverex.pianofull;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

final class SaveFileClickListener implements DialogInterface.OnClickListener {
	
	private Main main;
    private final EditText nameField;
    private final CheckBox exportCheck;
    
	SaveFileClickListener(final Main main, 
						  final EditText nameField, 
						  final CheckBox exportCheck) {
		this.main = main;
		this.nameField = nameField;
		this.exportCheck = exportCheck;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	    if (which == DialogInterface.BUTTON_POSITIVE) {
	    	// Trims first, then replaces each of * " ? : < > with a space, so "my:song?" becomes
	    	// "my song " with a trailing space.
	    	String fileName = nameField.getText().toString().trim().replace("*", " ").replace("\"", " ").replace("?", " ").replace(":", " ").replace("<", " ").replace(">", " ");
	        // Only the active keyboard's data is saved and optionally exported. It is then
	        // reopened and bound to the shared play button before reset. A recording that could
	        // not be saved (no notes, or a name the folder cannot hold) stays as it is.
	        if (!main.useNewKeyboard) {
	        	if (!main.oldKeyboardContainer.keyboard.recorder.saveFile(main.saveDirectory, fileName)) {
	        		Toast.makeText(main, String.format(main.getString(R.string.file_save_failed), fileName), Toast.LENGTH_LONG).show();
	        		return;
	        	}
	            if (exportCheck.isChecked()) {
		    		// The old keyboard passes getTone() here, while the new keyboard passes
		    		// getToneIndex().
		    		main.oldKeyboardContainer.keyboard.recorder.exportMidi(main.saveDirectory, fileName, main.oldKeyboardContainer.keyboard.getTone());
	            }
	        	main.oldKeyboardContainer.keyboard.recorder.loadFromDir(main.saveDirectory, fileName);
	        	// Called before reading practice so the field is set when it is copied into main.
	        	main.oldKeyboardContainer.keyboard.ensurePractice();
	        	main.oldPracticePlayer = main.oldKeyboardContainer.keyboard.practice;
	        	// Binds the activity's play button before reset.
	        	main.oldPracticePlayer.playButton = main.playButton;
	        	main.oldPracticePlayer.reset();
	        } else {		        	
	        	if (!main.keyboardContainer.keyboard.recorder.saveFile(main.saveDirectory, fileName)) {
	        		Toast.makeText(main, String.format(main.getString(R.string.file_save_failed), fileName), Toast.LENGTH_LONG).show();
	        		return;
	        	}
	            if (exportCheck.isChecked()) {
	            	main.keyboardContainer.keyboard.recorder.exportMidi(main.saveDirectory, fileName, main.keyboardContainer.keyboard.getToneIndex());
	            }
	        	main.keyboardContainer.keyboard.recorder.loadFromDir(main.saveDirectory, fileName);
		    	main.keyboardContainer.keyboard.ensurePracticeMode();
	            main.practicePlayer = main.keyboardContainer.keyboard.practice;
	        	main.practicePlayer.playButton = main.playButton;
	        	main.practicePlayer.reset();
	        }
	        // Reached only after a successful save, since both failure paths return early.
	        String msg = String.format(main.getResources().getString(R.string.file_save_success), fileName);
	        Toast.makeText(main, msg, Toast.LENGTH_LONG).show();
	    }
	}
}
