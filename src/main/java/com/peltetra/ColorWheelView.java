/*
 * Draws a hue ring with a centre disc in the current colour. A gesture that starts in the disc can
 * only fire the centre-pushed listener, and only when it is released inside the disc. Any other
 * gesture turns each touch angle into a fully saturated, full-value hue and reports it through
 * setColor. mInCenter carries the decision made on ACTION_DOWN through the rest of the gesture.
 */
package com.peltetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the ring picks a hue, the centre shows the current colour and pushing it confirms.
 */
public class ColorWheelView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	public interface OnCenterPushedListener {
		void onCenterPushed();
	}

	/**
	 * Hues around the sweep, clockwise from the positive x axis: red, yellow, green, cyan, blue,
	 * magenta, then red again, matching the 0..360 angle atan2 gives with y pointing down.
	 */
	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mColor = Color.BLACK;
	private boolean mInCenter;
	private OnColorChangedListener mListener;
	private OnCenterPushedListener mCenterListener;

	public ColorWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	public void setOnCenterPushedListener(OnCenterPushedListener listener) {
		mCenterListener = listener;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color, boolean callback) {
		mColor = color;
		if (callback && mListener != null)
			mListener.onColorChanged(color);
		invalidate();
	}

	private float radius() {
		// Half the shorter side, so the wheel fits inside a non-square view.
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (260 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
		mRingPaint.setShader(new SweepGradient(cx, cy, HUES, null));
		// The stroke is a third of the radius and centred at 5/6 of it, so the ring spans 2/3 r to
		// the edge; r=120 covers 80 to 120.
		mRingPaint.setStrokeWidth(r / 3);
		canvas.drawCircle(cx, cy, r * 5 / 6, mRingPaint);
		mCenterPaint.setColor(mColor);
		// The disc radius r/3 is the same threshold onTouchEvent uses to decide inCenter.
		canvas.drawCircle(cx, cy, r / 3, mCenterPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		boolean inCenter = Math.hypot(dx, dy) < radius() / 3;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInCenter = inCenter;
			break;
		case MotionEvent.ACTION_UP:
			if (mInCenter && inCenter && mCenterListener != null)
				mCenterListener.onCenterPushed();
			// ACTION_UP returns before the hue update, so lifting the finger never changes the
			// colour.
			return true;
		}
		if (!mInCenter) {
			// atan2 returns -180..180, and adding 360 then taking % 360 folds it into 0..360, so
			// -90 (straight up) becomes 270.
			float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
			// Keeps the current alpha, and the true flag reports the new colour to the listener.
			setColor(Color.HSVToColor(Color.alpha(mColor), new float[] { (hue + 360) % 360, 1, 1 }), true);
		}
		return true;
	}
}
