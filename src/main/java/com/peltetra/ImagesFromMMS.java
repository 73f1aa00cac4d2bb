/*
 * Queries the MMS part provider for parts whose content type starts with image/, lists each part
 * by its content type, and returns the tapped part's row id as a string.
 */
package com.peltetra;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the picture parts of the messages and returns the id of the one tapped as "position".
 */
public class ImagesFromMMS extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// managedQuery ties the cursor to this activity's lifecycle, and SimpleCursorAdapter needs
		// the _id column.
		Cursor cursor = managedQuery(Uri.parse("content://mms/part"), new String[] { "_id", "ct" }, "ct LIKE ?",
				new String[] { "image/%" }, null);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { "ct" }, new int[] { android.R.id.text1 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The "position" extra holds the row's _id from the cursor, converted to a string.
		setResult(RESULT_OK, new Intent().putExtra("position", String.valueOf(id)));
		finish();
	}
}
