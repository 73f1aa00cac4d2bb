package com.peltetra;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Progress drawable of the seek bars: the track, the progress up to the bar's level, and the
 * bar's label, drawn right of the progress while it is short and inside it once it is long.
 */
public class TextSeekBarDrawable extends Drawable {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String mLabel;
	private boolean mLabelOnRight;

	public TextSeekBarDrawable(Resources res, int id, boolean labelOnRight) {
		mLabel = res.getString(id);
		mLabelOnRight = labelOnRight;
		mPaint.setTextSize(14 * res.getDisplayMetrics().density);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The level runs 0 to 10000 whatever the bar's max. For example, 2500 on a 400 px bar ends
		// the progress at 100 px.
		float end = b.left + b.width() * getLevel() / 10000f;
		mPaint.setColor(0xFF505050);
		canvas.drawRect(b, mPaint);
		mPaint.setColor(0xFF2F8FD8);
		canvas.drawRect(b.left, b.top, end, b.bottom, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// This centres the text vertically, moving the baseline down by half of ascent plus
		// descent.
		float y = b.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2;
		// The label sits 8 px from the end of the progress, or from the left edge once it is
		// inside.
		float x = mLabelOnRight ? end + 8 : b.left + 8;
		canvas.drawText(mLabel, x, y, mPaint);
	}

	@Override
	protected boolean onLevelChange(int level) {
		// The side is reset on every level change, switching at half the track.
		mLabelOnRight = level < 5000;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// It is translucent because setAlpha can make the paint see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
