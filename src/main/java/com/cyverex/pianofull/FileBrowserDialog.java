package com.cyverex.pianofull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ysminiapkliusix.qwgq.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The Class FileBrowserDialog.
 */
public final class FileBrowserDialog implements DialogInterface.OnClickListener {
	
	/** The listener. */
	private FileCallback listener = null;
	
	/** The context. */
	private Context context;
	
	/** The entries. */
	private File[] entries;
	
	/** The parent dir txt. */
	private String extension, parentDirTxt = "../", currentDir = null;
	
	/** The selected index. */
	private int selectedIndex;
	
	/** The comparator. */
	private Comparator comparator = new FileNameComparator(this);

	/**
	 * Instantiates a new file browser dialog.
	 *
	 * @param context the context
	 * @param extension the extension
	 */
	public FileBrowserDialog(Context context, String extension) {
		this.context = context;
		this.extension = extension;
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public final void setListener(FileCallback listener) {
		this.listener = listener;
	}

	/**
	 * Show directory.
	 *
	 * @param dir the dir
	 */
	public final void showDirectory(String dir) {
		try {
			// With no directory given, the last shown folder is reused. Before any folder has been
			// shown, the saved preference folder is used, falling back to NoteRecorder.appDir.
			if (dir == null) {
				if (currentDir == null) {
					dir = PreferenceManager.getDefaultSharedPreferences(context)
							.getString(Main.folderPrefKey, NoteRecorder.appDir);
				} else {
					dir = currentDir;
				}
			}
			// listFiles returns null when the path is not a readable directory.
			entries = new File(dir).listFiles();
			if (entries != null) {
				Arrays.sort(entries, comparator);
				currentDir = dir;
				// Sized with one extra slot for the parent entry. Both arrays are trimmed to n
				// afterwards.
				String[] items = new String[entries.length + 1];
				File[] newEntries = new File[entries.length + 1];
				int n = 0;
				File currDir = new File(currentDir);
				// No parent entry is offered at the filesystem root or at external storage root,
				// so browsing cannot go above them.
				if (currDir.getParent() != null
						&& !(currDir.getAbsolutePath().equals(Environment
								.getExternalStorageDirectory().getAbsolutePath()))) {
					newEntries[n] = currDir.getParentFile();
					items[n] = parentDirTxt;
					n++;
				}
				// Directories are listed first, then matching files, each in comparator order.
				for (File file : entries) {
					if (file.isDirectory()) {
						newEntries[n] = file;
						items[n] = file.getName() + "/";
						n++;
					}
				}
				for (File file : entries) {
					if (!file.isDirectory() && file.getName().endsWith(extension)) {
						newEntries[n] = file;
						// Removes the extension for display: "song.mid" with ".mid" shows as
						// "song".
						items[n] = file.getName().substring(0,
								(file.getName().length() - extension.length()));// abc.ext
																				// -->
																				// abc
						n++;
					}
				}
				// Trimmed so each dialog item index points to the same index in entries.
				entries = new File[n];
				String[] tempItems = new String[n];
				for (int i = 0; i < n; i++) {
					entries[i] = newEntries[i];
					tempItems[i] = items[i];
				}
				new AlertDialog.Builder(context).setTitle(currentDir)
						.setItems(tempItems, this).show();
			} else {
				// An unreadable folder shows only the parent entry. At either root, no dialog is
				// shown.
				File currDir = new File(dir);
				if (currDir.getParent() != null
						&& !(currDir.getAbsolutePath().equals(Environment
								.getExternalStorageDirectory().getAbsolutePath()))) {
					entries = new File[1];
					entries[0] = currDir.getParentFile();
					String[] items = new String[1];
					items[0] = parentDirTxt;
					currentDir = dir;
					new AlertDialog.Builder(context).setTitle(currentDir)
							.setItems(items, this).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(context, R.string.failed_to_access_SD, Toast.LENGTH_SHORT).show();
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int item) {
		selectedIndex = item;
		if (entries != null) {
			// item indexes the entries of the last dialog shown.
			File file = entries[item];
			if (file.isDirectory()) {
				showDirectory(file.getAbsolutePath());
			} else {
				if (listener != null) {
					listener.onFileSelected(file);	
				}
				
			}
		}
	}
}
