/*
 * Wraps the shared colour picker so the caller gets one callback per button: OK passes the picked
 * colour, and Cancel passes only the dialog.
 */
package com.BrileLix;

import android.content.Context;
import android.content.DialogInterface;

import com.peltetra.ColorPickerDialog;
import com.peltetra.R;

/**
 * Picks the colour of a text object; OK and cancel answer the listener.
 */
public class ColorDialog extends ColorPickerDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(ColorDialog dialog);

		void onOk(ColorDialog dialog, int color);
	}

	public ColorDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		// With no alpha slider, the result keeps the alpha of the starting colour, because only
		// that slider changes it.
		super(context, color, 0, false);
		setButton(BUTTON_POSITIVE, context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// getColor is read at click time, so it carries the last colour the user touched.
				listener.onOk(ColorDialog.this, getColor());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel(ColorDialog.this);
			}
		});
	}
}
