/*
 * Reports the folder browser's currentPath to its listener when the dialog button is clicked; with
 * no listener set, the click does nothing.
 */
package com.cyverex.pianofull;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	private FolderBrowser dialog;
    
	ConfirmClickListener(final FolderBrowser dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final DialogInterface d, final int which) {
	    if (dialog.listener != null) {
	    	dialog.listener.onValue(dialog.currentPath);
	    }
	}
}
