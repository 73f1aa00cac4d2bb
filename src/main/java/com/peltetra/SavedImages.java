/*
 * Lists the .jpg files in the folder returned by first.getAppDir, sorted by path, and returns the
 * tapped file's absolute path as "file".
 */
package com.peltetra;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the pictures saved in the app folder and returns the one tapped as "file".
 */
public class SavedImages extends ListActivity {
	private File[] mFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFiles = new File(first.getAppDir(this)).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// The match ignores case, so .JPG files count, but other extensions such as .jpeg
				// do not.
				return name.toLowerCase().endsWith(".jpg");
			}
		});
		// listFiles returns null when the folder is missing or unreadable, and an empty array
		// shows an empty list instead.
		if (mFiles == null)
			mFiles = new File[0];
		// Names are built from the sorted array, so a list position indexes mFiles directly.
		Arrays.sort(mFiles);
		String[] names = new String[mFiles.length];
		for (int i = 0; i < mFiles.length; i++)
			names[i] = mFiles[i].getName();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("file", mFiles[position].getAbsolutePath()));
		finish();
	}
}
