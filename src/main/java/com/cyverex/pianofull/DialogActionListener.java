/*
 * Opens the folder browser's create-folder dialog on a click of the button it is attached to,
 * whichever button that is.
 */
package com.cyverex.pianofull;

import android.content.DialogInterface;

final class DialogActionListener implements DialogInterface.OnClickListener {
	
	private FolderBrowser dialog;
    
	DialogActionListener(final FolderBrowser dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.dialog.showCreateFolderDialog();
	}
}
