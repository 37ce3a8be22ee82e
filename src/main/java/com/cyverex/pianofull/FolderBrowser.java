package com.cyverex.pianofull;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// Folder browser dialog with the option
// to create a new folder
public final class FolderBrowser {
	Context context;
	private AlertDialog dialog;
	EditText nameInput;
	String currentPath;
	StringCallback listener;

	/**
	 * This is sorted together with the folder names. '.' sorts before letters and digits, so it
	 * usually stays at the top.
	 */
	String parentLabel = "../";
	// Temporary list of entries
	ArrayList entries;

	public FolderBrowser(Context context) {
		this.context = context;

		// Create array list for directory navigation
		entries = new ArrayList();
	}

	// Shows the "create new folder" dialog
	final void showCreateFolderDialog() {
		// Do we have the dialog?
		if (dialog == null) {
			// Creates the folder creation dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// The dialog is built only once. Later calls reuse the same dialog and EditText and
			// only clear the text.
			builder.setTitle(R.string.create_new_folder);
			NewFolderClickListener listener = new NewFolderClickListener(this);
			// One listener instance serves both the OK and the Cancel button.
			builder.setPositiveButton(android.R.string.ok, listener);
			builder.setNegativeButton(android.R.string.cancel, listener);

			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setPadding(12, 8, 12, 8);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			TextView label = new TextView(context);
			label.setText(R.string.new_folder_name);
			label.setTextSize(20);

			nameInput = new EditText(context);
			nameInput.setSingleLine();

			linearLayout.addView(label);
			linearLayout.addView(nameInput);

			builder.setView(linearLayout);
			dialog = builder.create();
		}

		// Clear the input field
		nameInput.setText("");
		// Show the dialog
		dialog.show();
	}

	// Sets the listener for a callback with the selected path...
	public final void setListener(StringCallback listener) {
		this.listener = listener;
	}

	// Shows the folder list of the given path
	public final void browseFolder(String path) {
		// Any exception is swallowed, so a failure simply shows no dialog.
		try {
			// currentPath is set before the dialog is built, so the listeners always see the
			// folder being shown.
			currentPath = path;

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(path);

			builder.setPositiveButton(R.string.create_new_folder,
					new DialogActionListener(this));
			builder.setNegativeButton(android.R.string.ok,
					new ConfirmClickListener(this));

			builder.create();

			File dir = new File(path);
			// listFiles returns null when the path is not a readable directory. The list then
			// holds only the parent entry, if one was added.
			File[] files = dir.listFiles();

			// Clear the entries for directory navigation
			entries.clear();
			// Extract the folder names and add them
			// to the entries array list
			File file = new File(currentPath);
			// Offer the parent entry unless at the root
			// or the storage directory
			if (file.getParent() != null
					&& !file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
				entries.add(parentLabel);

			if (files != null) {
				for (File f : files) {
					if (f.isDirectory())
						entries.add(f.getName());
				}

				Collections.sort(entries);
			}

			builder.setItems((String[]) entries.toArray(new String[entries
					.size()]), new FolderBrowseClickListener(this));

			builder.show();
		} catch (Exception e) {
		}
	}

}
