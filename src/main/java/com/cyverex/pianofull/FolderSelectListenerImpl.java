package com.cyverex.pianofull;

/**
 * Stores the selected folder path in the preference.
 */
final class FolderSelectListenerImpl implements StringCallback {
	
	/** The preference. */
	private FolderSelectPreference preference;

	/**
	 * Instantiates a new folder select listener.
	 *
	 * @param preference the preference
	 */
	FolderSelectListenerImpl(FolderSelectPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onValue(String path) {
		// The path is assigned first so the following call on the preference reads the new value.
		preference.folderPath = path;
		preference.saveFolder();
	}

}
