/*
 * Serves content URIs in tests by reading the URI's path as a local file path, and answers queries
 * with at most one display-name row; insert, delete and update change nothing.
 */
package com.peltetra;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test helper: a gallery that serves picture files by name, as content://pictures/<path>; asked
 * for no path, as a pack's list, it has no rows.
 */
public class PictureProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME });
		// A URI with path segments gets one row holding the last segment, and a URI without any
		// gets an empty cursor.
		if (uri.getLastPathSegment() != null)
			c.addRow(new Object[] { uri.getLastPathSegment() });
		return c;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The whole URI path is taken as the file path: for path /tmp/a.png the file /tmp/a.png is
		// opened read-only.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports PNG, whatever the file holds.
		return "image/png";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
