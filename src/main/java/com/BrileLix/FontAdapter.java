/*
 * Feeds a list of typefaces to a spinner using the shared spinner row layout, and ArrayAdapter
 * takes each row's text from the Typeface's toString.
 */
package com.BrileLix;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;

import com.peltetra.R;

import java.util.List;

/**
 * An adapter of typefaces.
 */
public class FontAdapter extends ArrayAdapter<Typeface> {
	public FontAdapter(Context context, List<Typeface> typefaces) {
		super(context, R.layout.my_spinner_style, typefaces);
	}
}
