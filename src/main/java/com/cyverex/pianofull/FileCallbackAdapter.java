package com.cyverex.pianofull;

import java.io.File;

final class FileCallbackAdapter implements FileCallback {

	private MidiOpenClickListener owner;
	
	FileCallbackAdapter(MidiOpenClickListener owner) {
		this.owner = owner;
	}
	
	@Override public final void onFileSelected(File file) {
		// Create the importer and load the file into
		// memory
		MidiImporter midiImporter = new MidiImporter(owner.main);
		// A new importer is made for each selected file. The file must be loaded before
		// convertTracks runs.
		midiImporter.loadFile(file);
		midiImporter.convertTracks();
	}

}
