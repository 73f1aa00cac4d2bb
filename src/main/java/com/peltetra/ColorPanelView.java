/*
 * Previews a paint as a grey border, a white inner area and a round-capped horizontal line in the
 * current colour, as thick as the line size. Each setter stores its value and invalidates, and
 * onDraw reads the values on the next frame.
 */
package com.peltetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a colour inside a border, as a line as wide as the chosen paint size.
 */
public class ColorPanelView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor = Color.BLACK;
	private int mBorderColor = 0xFF6E6E6E;
	private int mLineSize = 1;

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	public void setLineSize(int size) {
		// Clamped to at least 1, so a zero or negative size still draws a visible line.
		mLineSize = Math.max(1, size);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBorderColor);
		canvas.drawRect(0, 0, w, h, mPaint);
		mPaint.setColor(Color.WHITE);
		// Inset by one pixel on each side, so the border colour shows as a 1px frame.
		canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(mLineSize);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// The line sits at mid-height and is inset by half the height at each end to leave room
		// for the caps; for example, w=200 and h=40 draw it from x=20 to x=180 at y=20.
		canvas.drawLine(h / 2f, h / 2f, w - h / 2f, h / 2f, mPaint);
	}
}
