package com.peltetra;

import android.view.View;

/**
 * Listener of the colour dialogs: a colour picked for a type of use (0 is the background).
 */
public class ColorDialog {
	/**
	 * It is called with the view, the colour picked and its type of use.
	 */
	public interface OnClickListener {
		void onClick(View view, int color, int type);
	}
}
