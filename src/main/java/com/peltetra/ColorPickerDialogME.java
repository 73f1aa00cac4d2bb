/*
 * Lets the user change a color's alpha and a line size in a dialog, then hands both to a listener
 * supplied by the caller. Each seek bar calls update, which rebuilds the stored color from the
 * alpha bar and copies the size bar's value. The positive button passes back the view and type
 * given at construction with the current color and size; either button dismisses the dialog.
 */
package com.peltetra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

public class ColorPickerDialogME extends AlertDialog implements 
SeekBar.OnSeekBarChangeListener,DialogInterface.OnClickListener {
	
	/**
	 * Gets the constructor's view and type unchanged, plus the final color and size.
	 */
	public interface OnClickListener {
		void onClick(View v,int color,int type,int size);
	}
		
	private View mView;
	private SeekBar mAlpha;
	private SeekBar mSizeBar;
	private int type;
	private int color;
	private int size;
	private OnClickListener mListener;
	
	public ColorPickerDialogME(Context context, View view, int color,int size, int type, OnClickListener listener) {
		super(context);
		mView = view;
		mListener = listener;
		this.type = type;

		Resources res = context.getResources();
		setTitle(res.getText(R.string.color_dialog_title));
		setButton(BUTTON_POSITIVE, res.getText(android.R.string.yes), this);
		setButton(BUTTON_NEGATIVE, res.getText(android.R.string.cancel), this);

		View layout = LayoutInflater.from(context).inflate(R.layout.color_picker_dialog, null);
		setView(layout);
		
		mAlpha = ((SeekBar) layout.findViewById(R.id.alpha));
		mSizeBar = ((SeekBar) layout.findViewById(R.id.colorsize));

		this.size = size;
		this.color = color;

		// The alpha bar starts at the color's alpha channel, in the range 0 to 255.
		setupSeekBar(mAlpha,R.string.color_a,Color.alpha(this.color),res);
		setupSeekBar(mSizeBar,R.string.size_txt,this.size,res);

		updatePreview(color,size);
	}

	private void setupSeekBar(SeekBar seekBar,int id,int value,Resources res) {
		seekBar.setProgressDrawable(new TextSeekBarDrawable(res,id,(value<(seekBar.getMax()/2))));
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Red, green and blue never change here: with color 0x80FF0000 and the alpha bar at 255, color
	 * becomes 0xFFFF0000.
	 */
	private void update() {
		float[] hsv = {0,0,0};
		// The colour takes the alpha bar's value and the size follows the size bar, whichever bar moved.
		color = Color.argb(mAlpha.getProgress(), Color.red(color), Color.green(color), Color.blue(color));
		size = mSizeBar.getProgress();
		updatePreview(color,size);
	}

	private void updatePreview(int color,int size) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		update();
	}

	@Override 
	public void onStartTrackingTouch(SeekBar seekBar) {
			
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	public void onClick(View v) {
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button reaches the listener; the negative button drops any changes to
		// color and size.
		if (which == BUTTON_POSITIVE)
			mListener.onClick(mView, color, type,this.size);
		dismiss();
	}
}
