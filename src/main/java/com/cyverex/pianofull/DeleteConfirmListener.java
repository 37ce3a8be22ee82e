package com.cyverex.pianofull;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;

final class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

	private FileDeleteRequestListener owner;
	
	DeleteConfirmListener(FileDeleteRequestListener fdrl) {
		owner = fdrl;
	}
	
	/**
	 * The MIDI file named fileToDeleteName.mid in the same folder is removed only after the text file
	 * is deleted. Its result is ignored, and fileToDelete is left pointing at it.
	 */
	@Override public final void onClick(DialogInterface dialog, int which) {
		// Delete the text file...
		if (owner.main.fileToDelete.delete()) {
			// Creates file deleted message
			String message = String.format(
					owner.main.getString(R.string.file_delete_success),
					owner.main.fileToDeleteName);
			Toast.makeText(owner.main, message, Toast.LENGTH_SHORT)
					.show();
			// Delete the MIDI file as well
			owner.main.fileToDelete = new File(owner.main.fileToDelete.getParent()
					+ "/" + owner.main.fileToDeleteName + ".mid");
			owner.main.fileToDelete.delete();
		} else {
			Toast.makeText(owner.main,
					owner.main
							.getString(R.string.failed_to_access_SD),
					Toast.LENGTH_SHORT).show();
		}	
	}

}
