package com.peltetra;

import android.view.View;

/**
 * Listener of the single colour dialog: a colour picked for a type of use (0 is the background).
 */
public class SingleColorDialog {
	public interface OnClickListener {
		/**
		 * It is called with the view, the colour picked and its type of use.
		 */
		void onClick(View view, int color, int type);
	}
}
