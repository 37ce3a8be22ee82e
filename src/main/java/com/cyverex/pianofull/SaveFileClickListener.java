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
	    // Other buttons do nothing here.
	    if (which == DialogInterface.BUTTON_POSITIVE) {
	    	// Whitespace is trimmed first, then * " ? : < > become spaces. Other characters,
	    	// slashes included, pass through, e.g. "a:b?" becomes "a b " with its trailing space.
	    	String fileName = nameField.getText().toString().trim().replace("*", " ").replace("\"", " ").replace("?", " ").replace(":", " ").replace("<", " ").replace(">", " ");
	        // Only the active keyboard's data is saved and optionally exported. It is then
	        // reopened and bound to the shared play button before refresh.
	        if (main.secondKeyboardActive) {
	        	main.secondKeyboard.keyboard.practice.save(main.saveDirectory, fileName);
	            if (exportCheck.isChecked()) {
		    		main.secondKeyboard.keyboard.practice.export(main.saveDirectory, fileName, main.secondKeyboard.keyboard.clearActiveKeys());
	            }
	        	main.secondKeyboard.keyboard.practice.open(main.saveDirectory, fileName);
	        	main.secondKeyboard.keyboard.enterPracticeMode();
	        	main.secondPlayback = main.secondKeyboard.keyboard.needsToneUpdate;
	        	main.secondPlayback.playButton = main.playButton;
	        	main.playback.refresh();
	        } else {		        	
	        	main.firstKeyboard.keyboard.recorder.save(main.saveDirectory, fileName);
	            if (exportCheck.isChecked()) {
	            	main.firstKeyboard.keyboard.recorder.export(main.saveDirectory, fileName, main.firstKeyboard.keyboard.getToneIndex());
	            }
	        	main.firstKeyboard.keyboard.recorder.open(main.saveDirectory, fileName);
		    	main.firstKeyboard.keyboard.ensurePracticeMode();
	            main.playback = main.firstKeyboard.keyboard.practice;
	        	main.playback.playButton = main.playButton;
	        	main.playback.refresh();
	        }
	        String msg = String.format(main.getResources().getString(R.string.file_save_success), fileName);
	        Toast.makeText(main, msg, Toast.LENGTH_LONG).show();
	    }
	}
}
