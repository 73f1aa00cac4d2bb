/*
 * Holds a colour as HSV plus a separate alpha and lets the user edit it. onSizeChanged lays out
 * three rectangles: the saturation/value square, the hue bar and the optional alpha bar. onDraw
 * paints their gradients and trackers from the current values. onTouchEvent turns a touch into a
 * fraction of the rectangle the gesture started in and writes it back into HSV or alpha. getColor
 * rebuilds the int from these parts on every call.
 */
package com.peltetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker: a saturation/value square, a hue bar on its right and, when visible, an alpha bar
 * below. Touching one of them changes the colour and tells the listener.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Hue stops from top to bottom: red at hue 360 at the top, falling through magenta, blue,
	 * cyan, green and yellow to red at 0, which matches hue = (1 - fy) * 360 in onTouchEvent.
	 */
	private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	/**
	 * Field initialisers run after the View constructor, so getResources is available here; the
	 * sizes below are dp values scaled by this density.
	 */
	private final float mDensity = getResources().getDisplayMetrics().density;
	private final float mOffset = 6 * mDensity;
	private final float mBarSize = 28 * mDensity;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mSatVal = new RectF(), mHue = new RectF(), mAlpha = new RectF();
	/**
	 * Hue in degrees from 0 to 360, saturation and value from 0 to 1, in the layout
	 * Color.colorToHSV writes.
	 */
	private final float[] mHsv = { 0, 0, 0 };
	private int mAlphaValue = 0xFF;
	private boolean mShowAlpha = false;
	private int mTrackerColor = 0xFF1C1C1C;
	private int mBorderColor = 0xFF6E6E6E;
	/**
	 * The rectangle the current gesture started in, or null; move events keep editing it even
	 * after the finger leaves it.
	 */
	private RectF mTouched;
	private OnColorChangedListener mListener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2 * mDensity);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	/** The margin around what the picker draws. */
	public float getDrawingOffset() {
		return mOffset;
	}

	public void setAlphaSliderVisible(boolean visible) {
		mShowAlpha = visible;
		// Reruns the layout at the current size, so the square and hue bar shrink or grow to make
		// room for the alpha bar.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	public void setSliderTrackerColor(int color) {
		mTrackerColor = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	public int getBorderColor() {
		return mBorderColor;
	}

	public int getColor() {
		return Color.HSVToColor(mAlphaValue, mHsv);
	}

	public void setColor(int color, boolean callback) {
		// Alpha is kept apart because colorToHSV discards it.
		mAlphaValue = Color.alpha(color);
		Color.colorToHSV(color, mHsv);
		if (callback && mListener != null)
			mListener.onColorChanged(getColor());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (260 * mDensity);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Bottom edge of the square and hue bar; with the alpha bar shown it moves up by one bar
		// plus one offset, so at density 1 and h=260 it is 254 without the bar and 220 with it.
		float bottom = h - mOffset - (mShowAlpha ? mBarSize + mOffset : 0);
		// The square takes the width left after the hue bar and the gaps on either side of it.
		mSatVal.set(mOffset, mOffset, w - 2 * mOffset - mBarSize, bottom);
		mHue.set(w - mOffset - mBarSize, mOffset, w - mOffset, bottom);
		// Computed even when the alpha bar is hidden; drawing and touch check mShowAlpha before
		// using it.
		mAlpha.set(mOffset, h - mOffset - mBarSize, w - mOffset, h - mOffset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int hueColor = Color.HSVToColor(new float[] { mHsv[0], 1, 1 });
		// First layer runs from white to the pure hue across the width, which gives saturation.
		mPaint.setShader(new LinearGradient(mSatVal.left, 0, mSatVal.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
		canvas.drawRect(mSatVal, mPaint);
		// Second layer runs from transparent (0) to black from top to bottom, darkening the first
		// layer to give value.
		mPaint.setShader(new LinearGradient(0, mSatVal.top, 0, mSatVal.bottom, 0, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(mSatVal, mPaint);
		mPaint.setShader(new LinearGradient(0, mHue.top, 0, mHue.bottom, HUES, null, Shader.TileMode.CLAMP));
		canvas.drawRect(mHue, mPaint);
		mPaint.setShader(null);

		mLinePaint.setColor(mTrackerColor);
		// Tracker circle: saturation maps left to right, and value maps bottom to top.
		canvas.drawCircle(mSatVal.left + mHsv[1] * mSatVal.width(), mSatVal.top + (1 - mHsv[2]) * mSatVal.height(), 6 * mDensity, mLinePaint);
		// For example, hue 90 on a bar from 6 to 254 puts the line at 6 + 0.75 * 248 = 192.
		float hueY = mHue.top + (1 - mHsv[0] / 360f) * mHue.height();
		canvas.drawLine(mHue.left, hueY, mHue.right, hueY, mLinePaint);
		mLinePaint.setColor(mBorderColor);
		canvas.drawRect(mSatVal, mLinePaint);
		canvas.drawRect(mHue, mLinePaint);

		if (mShowAlpha) {
			int opaque = Color.HSVToColor(mHsv);
			// Masking off the alpha byte gives the same RGB fully transparent, so the bar fades
			// from clear to opaque.
			mPaint.setShader(new LinearGradient(mAlpha.left, 0, mAlpha.right, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
			canvas.drawRect(mAlpha, mPaint);
			mPaint.setShader(null);
			float alphaX = mAlpha.left + mAlphaValue / 255f * mAlpha.width();
			mLinePaint.setColor(mTrackerColor);
			canvas.drawLine(alphaX, mAlpha.top, alphaX, mAlpha.bottom, mLinePaint);
			mLinePaint.setColor(mBorderColor);
			canvas.drawRect(mAlpha, mLinePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// Only ACTION_DOWN chooses the target. The square is tested before the hue bar, and the
		// alpha bar is tested only while it is shown.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouched = mSatVal.contains(x, y) ? mSatVal : mHue.contains(x, y) ? mHue
					: mShowAlpha && mAlpha.contains(x, y) ? mAlpha : null;
		}
		// Returning false for a gesture that starts outside every area declines it, so the view
		// gets none of that gesture's later events.
		if (mTouched == null)
			return false;
		// Fractions are clamped to 0..1, so dragging past an edge pins the value at that edge.
		float fx = Math.max(0, Math.min(1, (x - mTouched.left) / mTouched.width()));
		float fy = Math.max(0, Math.min(1, (y - mTouched.top) / mTouched.height()));
		if (mTouched == mSatVal) {
			mHsv[1] = fx;
			mHsv[2] = 1 - fy;
		} else if (mTouched == mHue) {
			mHsv[0] = (1 - fy) * 360f;
		} else {
			// For example, fx 0.5 gives round(127.5) = 128.
			mAlphaValue = Math.round(fx * 255);
		}
		if (mListener != null)
			mListener.onColorChanged(getColor());
		invalidate();
		return true;
	}
}
