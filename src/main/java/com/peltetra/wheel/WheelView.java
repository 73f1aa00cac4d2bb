/*
 * Draws text entries from a StringWheelAdapter around a highlighted middle row and moves the
 * adapter's current index by touch. A GestureDetector feeds the listener methods here: a drag adds
 * to a pixel offset, mScroll, which onDraw shifts every row by and which turns into whole index
 * steps once it passes half a row. A fling turns several steps at once, and lifting the finger
 * drops any leftover offset.
 */
package com.peltetra.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of entries: the current one in the middle with its neighbours above and below. A drag
 * or a fling turns it, and the entry that ends in the middle becomes the adapter's current one.
 */
public class WheelView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Rows shown at once: the measured height asks for this many item heights, and onDraw draws
	 * two rows above and two below the current one.
	 */
	private static final int VISIBLE = 5;

	private final float mItemHeight = 40 * getResources().getDisplayMetrics().density;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector mGestures;
	private StringWheelAdapter mAdapter;
	private float mScroll;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestures = new GestureDetector(context, this);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mItemHeight / 2);
	}

	public void setAdapter(StringWheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public StringWheelAdapter getAdapter() {
		return mAdapter;
	}

	private void turn(int steps) {
		mAdapter.setCurrentItem(mAdapter.getCurrentItem() + steps);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (VISIBLE * mItemHeight), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null)
			return;
		float middle = getHeight() / 2f;
		mPaint.setColor(0xFF2F8FD8);
		canvas.drawRect(0, middle - mItemHeight / 2, getWidth(), middle + mItemHeight / 2, mPaint);
		for (int i = -VISIBLE / 2; i <= VISIBLE / 2; i++) {
			int index = mAdapter.getCurrentItem() + i;
			if (index < 0 || index >= mAdapter.getItemsCount())
				continue;
			mPaint.setColor(i == 0 ? 0xFFFFFFFF : 0xFF808080);
			// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
			// the row; mScroll moves all rows up as a drag goes up.
			float y = middle + i * mItemHeight - mScroll - (mPaint.ascent() + mPaint.descent()) / 2;
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mGestures.onTouchEvent(event);
		// The partial offset is dropped on release so the rows snap back onto the current entry.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mScroll = 0;
			invalidate();
		}
		return handled || mAdapter != null;
	}

	public boolean onDown(MotionEvent e) {
		mScroll = 0;
		return mAdapter != null;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mScroll += distanceY;
		// With 40-pixel rows, an offset of 25 rounds to one step and leaves -15 to draw.
		int steps = Math.round(mScroll / mItemHeight);
		if (steps != 0) {
			mScroll -= steps * mItemHeight;
			turn(steps);
		}
		invalidate();
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// An upward fling has negative velocity and turns forward: with 40-pixel rows, -1200
		// pixels per second gives 3 steps.
		turn(Math.round(-velocityY / (10 * mItemHeight)));
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}
}
