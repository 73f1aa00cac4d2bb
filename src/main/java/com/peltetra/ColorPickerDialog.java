/*
 * An AlertDialog whose only content is a ColorPickerView; getColor reads the view's colour at the
 * moment of the call, and the caller adds the buttons.
 */
package com.peltetra;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog holding a ColorPickerView; its caller sets the buttons.
 */
public class ColorPickerDialog extends AlertDialog {
	private final ColorPickerView mColorPicker;

	public ColorPickerDialog(Context context, int color, int size, boolean alphaSlider) {
		super(context);
		mColorPicker = new ColorPickerView(context, null);
		// Passing false sets the starting colour without calling any listener.
		mColorPicker.setColor(color, false);
		mColorPicker.setAlphaSliderVisible(alphaSlider);
		setView(mColorPicker);
	}

	public void setAlphaSliderVisible(boolean visible) {
		mColorPicker.setAlphaSliderVisible(visible);
	}

	public int getColor() {
		return mColorPicker.getColor();
	}
}
