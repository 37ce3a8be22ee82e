/*
 * Callback interface that receives the file a user picked for handling.
 */
package com.cyverex.pianofull;

import java.io.File;

public interface FileCallback {
	public void onFileSelected(File file);
}
