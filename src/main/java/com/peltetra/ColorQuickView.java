/*
 * Shows twelve fixed colour swatches of equal width. onTouchEvent records where the finger went
 * down, and View's own click handling then fires one of two actions. A click reports the swatch
 * under that point to the listener. A long press opens a ColorPickerDialogME seeded with that
 * swatch and the current paint width.
 */
package com.peltetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour band: a row of colours. A tap picks one for the paint, a long press opens the
 * alpha and size dialog for it.
 */
public class ColorQuickView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.WHITE, 0xFFFF0000, 0xFFFF8800, 0xFFFFFF00, 0xFF00CC00,
			0xFF00FFFF, 0xFF0000FF, 0xFF8800FF, 0xFFFF00FF, 0xFF884400, Color.GRAY };

	private final Paint mPaint = new Paint();
	private OnColorChangedListener mListener;
	private float mTouchX;

	public ColorQuickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null)
					mListener.onColorChanged(colorAt(mTouchX));
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Requires the view's context to be a first; the cast fails for any other context.
				first activity = (first) getContext();
				new ColorPickerDialogME(activity, v, colorAt(mTouchX), (int) activity.dv.getPaintWidth(), 0, activity).show();
				return true;
			}
		});
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	int colorAt(float x) {
		// Maps x to a swatch index by equal widths, clamped so touches at the edges stay in range;
		// for example, width 240 and x 100 give 100 * 12 / 240 = index 5.
		int i = (int) (x * COLORS.length / getWidth());
		return COLORS[Math.max(0, Math.min(COLORS.length - 1, i))];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down position is kept, so both click kinds use where the finger landed rather
		// than where it lifted.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			mTouchX = event.getX();
		// Passing the event on keeps View's click and long-click detection working.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = (float) getWidth() / COLORS.length;
		for (int i = 0; i < COLORS.length; i++) {
			mPaint.setColor(COLORS[i]);
			canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), mPaint);
		}
	}
}
