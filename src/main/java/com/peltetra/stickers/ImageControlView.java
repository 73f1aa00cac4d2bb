/*
 * A sticker control for a RelativeLayout. It draws a bitmap inside a transparent square sized to
 * the circle around the image. The square also holds two rotation handles on that circle, four
 * corner scale markers, a cross at the top right that removes the view, and a check mark at the
 * bottom right that passes the view to the click listener. onDown picks a mode from where the
 * finger lands, and onScroll applies the drag to the angle, to uncommitted raw ratios or to the
 * layout margins. The ACTION_UP branch of onTouchEvent then folds the raw ratios and margin deltas
 * into the committed values. Drawing and hit testing share one matrix recipe (scale, rotate about
 * the image center, translate into the square), so markers are tested where they are drawn. A
 * Handler fades the control paints 2500 ms after creation or after a finger lift, and brightens
 * them on the next press.
 */
package com.peltetra.stickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ImageControlView extends View implements GestureDetector.OnGestureListener {
	/**
	 * All control colours share alpha 192; changeScalingMarkersAlphaByValue reads one paint's
	 * alpha and writes it to all six, so they fade in step.
	 */
	private static final int BIG_CIRCLE_COLOR = Color.argb(192, 143, 211, 111);
	private static final int SMALL_CIRCLE_COLOR = Color.argb(192, 69, 105, 139);
	private static final int SCALE_MARKERS_COLOR = Color.argb(192, 144, 176, 204);
	private static final int SCALE_MARKERS_KEEP_ASPECT_COLOR = Color.argb(192, 120, 133, 13);
	private static final int CLOSE_BUTTON_COLOR = Color.argb(192, 255, 0, 0);
	private static final int SAVE_BUTTON_COLOR = Color.argb(192, 0, 255, 0);
	private static final boolean DUPLICATE_SMALL_CIRCLE = true;
	private static final int CLOSE_BUTTON_SIZE = 35;
	
	/**
	 * QUITE is the idle state: the fader only acts in it, and every handled ACTION_UP returns to
	 * it.
	 */
	private enum State {QUITE, SCALING, ROTATING, MOVING}
	private State _currentState;
	
	private Bitmap _imageBitmap;
	private Bitmap _backgroundBitmap;
	
	private Paint _paint = new Paint();
	private Paint _circlePaint;
	private Paint _smallCirclePaint;
	private Paint _scalingMakersPaint;
	private Paint _symmetricScalingMarkerPaint;
	private Paint _closeButtonPaint;
	private Paint _saveButtonPaint;
	
	private int _circleRadius;
	private float _scalingRatio = 1F; // current scaling ratio of the background bitmap
	private float _ratioX = 1F; // current to init ratio of image width
	private float _ratioY = 1F; // current to init ratio of image height
	/**
	 * Ratios of the drag in progress, relative to the committed ones; the scaled getters use
	 * committed times raw, and ACTION_UP multiplies raw into committed and resets raw to 1.
	 */
	private float _rawScalingRatio = 1F;
	private float _rawRatioX = 1F;
	private float _rawRatioY = 1F;
	/**
	 * Drag offset since the press, in the image's own rotated axes and signed so that a positive
	 * value grows the image; set by calculateDeltas.
	 */
	private float _deltaX = 0F;
	private float _deltaY = 0F;
	
	
	
	/**
	 * _degrees is the clockwise image rotation measured from straight up; _canonicalDegrees is the
	 * same direction measured counterclockwise from the positive x axis, used to place the
	 * handles, so canonical equals 90 minus degrees modulo 360; the starting 0 and 90 put a handle
	 * straight above an upright image.
	 */
	private double _degrees = 0;
	private double _canonicalDegrees = 90;
	
	/**
	 * Latest finger position in view coordinates; the hit tests and setDegrees read it.
	 */
	private float _tappedX;
	private float _tappedY;
	// where the press began; onScroll moves _tappedX and _tappedY with the finger
	private float _downX;
	private float _downY;
	
	/**
	 * Half-side of each corner marker, so markers are 20 by 20 and their hit boxes 40 by 40.
	 */
	private int _markerSize = 10;
	/**
	 * Set by the hit tests in onDown and not cleared when the gesture ends.
	 */
	private Corner _activeScalingMarker;
	private RotateMarker _activeRotateMarker;
	
	private GestureDetector _gestureDetector;
	
	/**
	 * Rebuilt on every drawImage call, so it holds the image matrix of the latest frame.
	 */
	public Matrix transform;
	
	/**
	 * Margins the code treats as committed: the scale and move branches of onScroll write margins
	 * relative to them, and ACTION_UP adds the finished drag. They are not read back from the
	 * layout params, so the view must start at these margins or its first drag jumps.
	 */
	private int _initialMarginLeft = 50;
	private int _initialMarginTop = 200;

	
	/**
	 * Margin offset of an unfinished move, kept so ACTION_UP can commit it and then reset it to 0.
	 */
	private int _marginLeftDelta;
	private int _marginTopDelta;
	
	/**
	 * View position, at press time, of the corner opposite the dragged marker; comparing it with
	 * that corner's later position gives the margin shift that keeps the corner still on screen.
	 */
	private PointF _freezedCorner;
	
	private enum Corner {LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM};
	private enum RotateMarker {TOP, BOTTOM};
	
	/**
	 * The fader and every fade and brighten step run on this Handler; removeCallbacks cancels only
	 * a pending fader run.
	 */
	private Handler _handler = new Handler();
	private ControlsFader _controlsFader = new ControlsFader();
	/**
	 * True from the moment a fade starts until the next onDown.
	 */
	private boolean _controlsHided = false;
	private int _timeoutHideControls = 2500;
	
	private OnClickListener mListener;
	private Context mContext;
	
	/**
	 * The listener receives this view when the check mark is tapped. createPaints must run before
	 * the fader is scheduled, because fadeControls reads paint alpha.
	 */
	public ImageControlView(Context context, AttributeSet attrs, OnClickListener l) {
		super(context, attrs);
		_currentState = State.QUITE;
		mListener = l;
		mContext = context;
		_gestureDetector = new GestureDetector(this);
		createPaints();
		
		_handler.postDelayed(_controlsFader, _timeoutHideControls);
	}
	
	/**
	 * Fades only when idle and not already hidden, so a run that lands during a gesture does
	 * nothing; the next finger lift reschedules it.
	 */
	class ControlsFader implements Runnable {
		@Override
		public void run() {
			if (_currentState == State.QUITE && ! _controlsHided) {
				_controlsHided = true;
				fadeControls();
			}
		}
	}
	
	/**
	 * Posts one -1 step per millisecond from the current alpha down to 0; from 192 that is 192
	 * steps, ending about 192 ms later.
	 */
	private void fadeControls() {
		final int initialAlpha = _scalingMakersPaint.getAlpha();
		long startTime = SystemClock.uptimeMillis();
		for (int i=initialAlpha; i>0; i--) {
			_handler.postAtTime( 
				new Runnable() {
					@Override
					public void run() {
						changeScalingMarkersAlphaByValue(-1);
					}
				}, startTime+(initialAlpha-i+1));
		}
	}
	
	/**
	 * Sets all six control paints to the scaling-marker paint's alpha plus diff, so they keep one
	 * shared alpha, then redraws.
	 */
	private void changeScalingMarkersAlphaByValue(int diff) {
		int prevAlpha = _scalingMakersPaint.getAlpha();
		_scalingMakersPaint.setAlpha(prevAlpha+diff);
		_smallCirclePaint.setAlpha(prevAlpha+diff);
		_symmetricScalingMarkerPaint.setAlpha(prevAlpha+diff);
		_circlePaint.setAlpha(prevAlpha+diff);
		_closeButtonPaint.setAlpha(prevAlpha+diff);
		_saveButtonPaint.setAlpha(prevAlpha+diff);
		invalidate();
	}
	
	/**
	 * Makes every control paint fully transparent at once, with no fade.
	 */
	private void hideControls() {
		_scalingMakersPaint.setAlpha(0);
		_smallCirclePaint.setAlpha(0);
		_symmetricScalingMarkerPaint.setAlpha(0);
		_circlePaint.setAlpha(0);
		_closeButtonPaint.setAlpha(0);
		_saveButtonPaint.setAlpha(0);
		invalidate();
	}
	
	/**
	 * Posts one +1 step per millisecond for each i from 0 to the control alpha inclusive, starting
	 * from whatever alpha the fade left.
	 */
	private void brightenControls() {
		int constAlpha = SCALE_MARKERS_KEEP_ASPECT_COLOR >>> 24;
		long startTime = SystemClock.uptimeMillis();
		for (int i=0; i<=constAlpha; i++) {
			_handler.postAtTime( 
					new Runnable() {
						@Override
						public void run() {
							changeScalingMarkersAlphaByValue(1);
						}
					}, startTime+i+1);
		}	
	}

	
	private void createPaints() {
		createSmallCirclePaint();
		createScalingMarkersPaint();
		createSymmetricScalingMarkerPaint();
		createCirclePaint();
		createCloseButtonPaint();
		createSaveButtonPaint();
	}
	
	private void createSmallCirclePaint() {
		_smallCirclePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		_smallCirclePaint.setColor(SMALL_CIRCLE_COLOR);
		_smallCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}
	
	private void createScalingMarkersPaint() {
		_scalingMakersPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		_scalingMakersPaint.setColor(SCALE_MARKERS_COLOR);
		_scalingMakersPaint.setStyle(Paint.Style.FILL);
	}
	
	private void createSymmetricScalingMarkerPaint() {
		_symmetricScalingMarkerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		_symmetricScalingMarkerPaint.setColor(SCALE_MARKERS_KEEP_ASPECT_COLOR);
		_symmetricScalingMarkerPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Stroke style with width 5, so only the ring of the large circle is drawn.
	 */
	private void createCirclePaint() {
		_circlePaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		_circlePaint.setColor(BIG_CIRCLE_COLOR);
		_circlePaint.setStyle(Paint.Style.STROKE);
		_circlePaint.setStrokeWidth(5);
	}
	
	private void createCloseButtonPaint() {
		_closeButtonPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		_closeButtonPaint.setColor(CLOSE_BUTTON_COLOR);
		_closeButtonPaint.setStyle(Paint.Style.STROKE);
		_closeButtonPaint.setStrokeWidth(4);
		_closeButtonPaint.setStrokeCap(Paint.Cap.BUTT);
	}
	
	private void createSaveButtonPaint() {
		_saveButtonPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
		_saveButtonPaint.setColor(SAVE_BUTTON_COLOR);
		_saveButtonPaint.setStyle(Paint.Style.STROKE);
		_saveButtonPaint.setStrokeWidth(4);
		_saveButtonPaint.setStrokeCap(Paint.Cap.BUTT);
	}
	
	
	
	/**
	 * The circle radius is half the image diagonal, computed from integer halves: a 100 by 60
	 * image gives sqrt(50² + 30²) ≈ 58.3, truncated to 58. The background square is rebuilt for
	 * that radius, while the committed and raw ratios are left as they are.
	 */
	public void loadImageFromDrawable(int id) {	
		Resources r = getResources();
		//read the bitmap from Drawable
		Bitmap bitmapFromDrawable = BitmapFactory.decodeResource(r, id);		
		//init radius 
		_circleRadius = (int) Math.sqrt( 
				Math.pow(bitmapFromDrawable.getWidth()/2, 2)  + 
				Math.pow(bitmapFromDrawable.getHeight()/2, 2) 
				);			
		//assign to main bitmap
		_imageBitmap = bitmapFromDrawable;
		//create background bitmap with specified dimensions
		createBackgroundBitmap();
		
		invalidate();				
	}
	
	/**
	 * Same steps as loadImageFromDrawable for a given bitmap. getBitmap returns this bitmap as
	 * passed in, because scale and rotation are applied through the draw matrix and never to the
	 * bitmap itself.
	 */
	public void setBitmap(Bitmap bitmap) {
		Bitmap bitmapFromDrawable = bitmap;		
		//init radius 
		_circleRadius = (int) Math.sqrt( 
				Math.pow(bitmapFromDrawable.getWidth()/2, 2)  + 
				Math.pow(bitmapFromDrawable.getHeight()/2, 2) 
				);			
		//assign to main bitmap
		_imageBitmap = bitmapFromDrawable;
		//create background bitmap with specified dimensions
		createBackgroundBitmap();
		
		invalidate();	
	}
	
	public Bitmap getBitmap() {
		return _imageBitmap;
	}
	
	/**
	 * Transparent square whose side is the diameter plus 24, leaving 12 pixels around the circle
	 * for the handles of radius 12; a radius of 58 gives a side of 140.
	 */
	private void createBackgroundBitmap() {
		_backgroundBitmap = Bitmap.createBitmap(  
				getCircleDiameter() + 24 ,
				getCircleDiameter() + 24 ,
				Bitmap.Config.ARGB_8888
				); 
		_backgroundBitmap.eraseColor(Color.TRANSPARENT);
	}
	
	private int getBackgroundCenterX() {
		return _backgroundBitmap.getWidth()/2;
	}
	
	private int getBackgroundCenterY() {
		return _backgroundBitmap.getHeight()/2;
	}
	
	/**
	 * Side of the square as currently shown, committed ratio times raw ratio; the layout size,
	 * button positions and the move hit area all use it. getBackgroundSizeBeforeScaling drops the
	 * raw part and is the base that onScroll measures the new raw ratio against.
	 */
	private float getScaledBackgroundSize() {
		return _backgroundBitmap.getWidth() * _scalingRatio * _rawScalingRatio ; 
	}
	
	private float getBackgroundSize() {
		return _backgroundBitmap.getWidth() ; 
	}
	
	private float getBackgroundSizeBeforeScaling() {
		return _backgroundBitmap.getWidth() * _scalingRatio ; 
	}
	
	/**
	 * Image size as currently drawn; the BeforeScaling variants use only the committed ratios and
	 * serve as the base for the raw ratios in onScroll.
	 */
	private float getScaledImageWidth() {
		return  _imageBitmap.getWidth() * _ratioX * _rawRatioX;
	}
	
	private float getScaledImageHeight() {
		return _imageBitmap.getHeight() * _ratioY * _rawRatioY;
	}
	
	private float getImageWidthBeforeScaling() {
		return _imageBitmap.getWidth() * _ratioX ;
	}
	
	private float getImageHeightBeforeScaling() {
		return _imageBitmap.getHeight() * _ratioY;
	}
	
	private float getImageWidth() {
		return  _imageBitmap.getWidth();
	}
	
	private float getImageHeight() {
		return _imageBitmap.getHeight();
	}
	
	private int getCircleRadius() {
		return _circleRadius;
	}
	
	private int getCircleDiameter() {
		return _circleRadius*2;
	}
	
	/**
	 * The angle is measured counterclockwise from the x axis with y pointing up. The absolute
	 * value turns center minus r·sin into a downward-growing y while the radius stays inside the
	 * square. Example: center 70, radius 58 and 90 degrees give the point (70, 12).
	 */
	private Point getSmallCirclePosition(double degrees) {
		// position of small circle depends on the given angle and the scaled image size
		// initial position of small circle is in (bitmap center + radius)
		
		degrees = Math.toRadians(degrees);
		int newRadius = (int) Math.sqrt( 
				Math.pow(getScaledImageWidth() / 2f, 2) + 
				Math.pow(getScaledImageHeight() / 2f, 2)
				);
		double x = newRadius * Math.cos(degrees) + getBackgroundCenterX() * _scalingRatio * _rawScalingRatio;
		double y = Math.abs( newRadius * Math.sin(degrees) - getBackgroundCenterY() * _scalingRatio * _rawScalingRatio);
		return new Point((int)x,(int)y);
	}
	
	/**
	 * A 24 by 24 square around a handle, matching the radius 12 the handles are drawn with.
	 */
	private Rect getSmallCircleRect(double degrees) {
		Point pos = getSmallCirclePosition(degrees);
		return new Rect(pos.x-12,pos.y-12,pos.x+12,pos.y+12);
	}
	
	private void setDegrees() {
		
		// Rotation center in view coordinates: the background center scaled by the committed ratio
		// only, where the circle is drawn.
		double x0 = (_backgroundBitmap.getWidth()/2) * _scalingRatio;
		double y0 = (_backgroundBitmap.getHeight()/2) * _scalingRatio;
		double deltaX = _tappedX - x0;
		double deltaY = y0 - _tappedY;
		
		// In double arithmetic, dividing by a zero deltaY gives infinity, so atan returns 90
		// degrees: a tap straight right of the center sets _degrees to 90. Adding 180 when the
		// finger is below the center extends atan's half range to the full turn.
		double tg = deltaX/deltaY;
		double angrad = Math.atan(tg);
		
		if (deltaY >= 0) {
			_degrees = Math.toDegrees( angrad );
		} else { // deltaY < 0
			_degrees = Math.toDegrees( angrad ) + 180;
		}
		// The bottom handle sits half a turn from the image's up direction, so when it is dragged
		// the image angle is the finger's direction plus 180.
		if (_activeRotateMarker == RotateMarker.BOTTOM) {
			_degrees += 180;
		}
		
		// The same direction measured from the x axis gives the handle angle; the tap straight
		// right gives 0 here, which puts the handle at the right end of the circle.
		tg = deltaY/deltaX;
		angrad = Math.atan(tg);
		
		if (deltaX >= 0) {
			_canonicalDegrees = Math.toDegrees( angrad );
		} else { // deltaX < 0
			_canonicalDegrees = Math.toDegrees( angrad ) + 180;
		}
		if (_activeRotateMarker == RotateMarker.BOTTOM) {
			_canonicalDegrees += 180;
		}
	}
	
	private boolean isTappedOnCircle() {
		
		// Each handle box grows by 10 on every side, to 44 by 44; if both boxes hold the point,
		// the bottom handle wins because it is checked last.
		int addition = 10;
		
		boolean tappedOnTopCircle = getBoundingBox(getSmallCircleRect(_canonicalDegrees), addition)
			.contains((int)_tappedX, (int)_tappedY);
		
		if (tappedOnTopCircle) {
			_activeRotateMarker = RotateMarker.TOP;
		}
		
		boolean tappedOnBottomCircle = getBoundingBox(getSmallCircleRect(_canonicalDegrees+180), addition)
			.contains((int)_tappedX, (int)_tappedY);
			
		if (tappedOnBottomCircle) {
			_activeRotateMarker = RotateMarker.BOTTOM;
		}
		
		return ( tappedOnTopCircle || tappedOnBottomCircle );
	}
	
	private boolean isTappedOnCloseButton(int x, int y) {
		Rect closeButtonRect = getRectCloseButton();
		return ( closeButtonRect.contains(x, y) );
	}
	
	private boolean isTappedOnSaveButton(int x, int y) {
		Rect saveButtonRect = getRectSaveButton();
		return ( saveButtonRect.contains(x, y) );
	}
	
	/**
	 * Requires the parent to be a RelativeLayout; onScroll makes the same assumption about the
	 * layout params.
	 */
	public void deleteControl() {
		RelativeLayout rl = (RelativeLayout) getParent();
		rl.removeView(this);
		Log.i("CLOSE","Control closing...");
	}
	
	/**
	 * Top-left of the scaled, unrotated image centered in the square: a 140 square and a 100 by 60
	 * image give (20, 40). Rotation then happens about the image center, so the center stays at
	 * the square's center.
	 */
	private PointF getImageInitialPosition() {
		float backgroundSideSize = getScaledBackgroundSize();
		float x = ( backgroundSideSize - getScaledImageWidth() ) / 2F;
		float y = ( backgroundSideSize - getScaledImageHeight() ) / 2F;
		return new PointF(x,y);
	}
	
	/**
	 * Grows the rect by bounds on every side; a negative value shrinks it, which the button
	 * drawing uses.
	 */
	private Rect getBoundingBox(Rect mainRect, int bounds) {
		int top = mainRect.top - bounds;
		int bottom = mainRect.bottom + bounds;
		int left = mainRect.left - bounds;
		int right = mainRect.right + bounds;
		return new Rect(left,top,right,bottom);
	}
	
	private RectF getBoundingBox(RectF mainRect, int bounds) {
		float top = mainRect.top - bounds;
		float bottom = mainRect.bottom + bounds;
		float left = mainRect.left - bounds;
		float right = mainRect.right + bounds;
		return new RectF(left,top,right,bottom);
	}
	
	/**
	 * Maps a corner of the unscaled bitmap through the matrix drawImage builds. Because the matrix
	 * is built by pre-concatenation, a point is scaled first, then rotated about the scaled image
	 * center, then translated.
	 */
	private PointF getImageCornerPosition(Corner corner) {
		float points[] = {0f,0f};
		if ( corner == Corner.LEFT_BOTTOM || corner == Corner.RIGHT_BOTTOM) { points[1] += getImageHeight(); }
		if ( corner == Corner.RIGHT_BOTTOM || corner == Corner.RIGHT_TOP ) { points[0] += getImageWidth(); }
		Matrix m = new Matrix();
		m.preTranslate(getImageInitialPosition().x, getImageInitialPosition().y);
		m.preRotate((float)_degrees, getScaledImageWidth()/2F, getScaledImageHeight()/2F);
		m.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
		m.mapPoints(points);
		return new PointF(points[0], points[1]);
	}
	
	private RectF getScaleMarkerRect(PointF corner) {
		return new RectF(corner.x - _markerSize, corner.y - _markerSize, 
				corner.x + _markerSize, corner.y + _markerSize);
	}
	
	/**
	 * The boxes are tested in a fixed order, so where they overlap on a small image the earlier
	 * corner wins; onDown tests the rotation handles before these.
	 */
	private boolean isTappedOnScaleMarker() {
		
		int addition = 10;
		
		RectF leftTop = getBoundingBox( getScaleMarkerRect( getImageCornerPosition(Corner.LEFT_TOP) ), addition);
		RectF leftBottom = getBoundingBox( getScaleMarkerRect( getImageCornerPosition(Corner.LEFT_BOTTOM) ), addition);
		RectF rightTop = getBoundingBox( getScaleMarkerRect( getImageCornerPosition(Corner.RIGHT_TOP) ), addition);
		RectF rightBottom = getBoundingBox( getScaleMarkerRect( getImageCornerPosition(Corner.RIGHT_BOTTOM) ), addition);
		
		if ( leftTop.contains(_tappedX, _tappedY) ) { _activeScalingMarker = Corner.LEFT_TOP;}
		else if ( leftBottom.contains(_tappedX, _tappedY) ) { _activeScalingMarker = Corner.LEFT_BOTTOM;}
		else if ( rightTop.contains(_tappedX, _tappedY) ) { _activeScalingMarker = Corner.RIGHT_TOP;}
		else if ( rightBottom.contains(_tappedX, _tappedY) ) { _activeScalingMarker = Corner.RIGHT_BOTTOM;}
		else {return false;}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the press means the view receives no further events of that gesture,
		// so nothing responds until a bitmap is set.
		if (_backgroundBitmap == null) {
			return false;
		}
		// The finger lift is handled here instead of in the gesture detector, whose listener has
		// no callback for the end of a scroll; this branch commits what the drag left.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A button acts only when both the press and the lift land inside it, so a drag that
			// passes over a button does nothing.
			if ( isTappedOnCloseButton((int) event.getX(), (int) event.getY()) && isTappedOnCloseButton((int) _downX, (int) _downY) ) {
				deleteControl();
			}
			// The save mark hands this sticker to the listener as id 879, which stamps it into the
			// drawing.
			if ( isTappedOnSaveButton((int) event.getX(), (int) event.getY()) && isTappedOnSaveButton((int) _downX, (int) _downY) ) {
				setId(879);
				mListener.onClick(this);
			}
			// The margin shift must be computed before the raw ratios reset, because it repeats
			// the frozen-corner drift from the last onScroll. Then raw folds into committed:
			// committed 1.0 with raw 1.2 becomes committed 1.2 with raw 1.
			if ( _currentState == State.SCALING ) {
				float deltaXfromCurrentToFreezed = _freezedCorner.x-getCurrentPositionOfFreezedCorner().x;
				float deltaYfromCurrentToFreezed = _freezedCorner.y-getCurrentPositionOfFreezedCorner().y;
				_initialMarginLeft = (int) ( _initialMarginLeft + deltaXfromCurrentToFreezed );
				_initialMarginTop = (int) ( _initialMarginTop + deltaYfromCurrentToFreezed );
				Log.i("SCALING", "Scaling ratio CHANGED from " + _scalingRatio + " to " + _scalingRatio*_rawScalingRatio );
				Log.i("SCALING", "RatioX CHANGED from " + _ratioX + " to " + _ratioX*_rawRatioX );
				Log.i("SCALING", "RatioY CHANGED from " + _ratioY + " to " + _ratioY*_rawRatioY );
				_scalingRatio *= _rawScalingRatio;
				_ratioX *= _rawRatioX;
				_ratioY *= _rawRatioY;
				_rawScalingRatio = 1F;
				_rawRatioX = 1F;
				_rawRatioY = 1F;
			} else if (_currentState == State.MOVING) {
				_initialMarginLeft += _marginLeftDelta;
				_initialMarginTop += _marginTopDelta;
			}
			_currentState = State.QUITE;
			
			// Restarts the idle timer, so the controls fade 2500 ms after this lift.
			_handler.removeCallbacks(_controlsFader);
			_handler.postDelayed(_controlsFader, _timeoutHideControls);
			
			_marginLeftDelta = 0;
			_marginTopDelta = 0;
			
			return true;
		} else {
			return _gestureDetector.onTouchEvent(event);
		}
		
	}
	
	/**
	 * Drawn back to front, so the controls appear over the image.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		 
		 if (_backgroundBitmap != null) {
			 drawBackground(canvas);
			 drawImage(canvas);
			 drawCircle(canvas);
			 drawScaleMarkers(canvas);
			 drawCloseButton(canvas);
			 drawSaveButton(canvas);
		 }
	 }
	
	/**
	 * Copies the same square region of the transparent bitmap to the view origin.
	 */
	private void drawBackground(Canvas canvas) {
		Rect src = new Rect(0, 0, (int) this.getScaledBackgroundSize(), (int) this.getScaledBackgroundSize());
		Rect dst = src; 
		canvas.drawBitmap(_backgroundBitmap, src, dst, _paint);
	}
	
	/**
	 * Uses the same matrix recipe as getImageCornerPosition; if one changes without the other, the
	 * markers move off the image corners.
	 */
	private void drawImage(Canvas canvas) {		
		transform = new Matrix();
		transform.preTranslate(getImageInitialPosition().x, getImageInitialPosition().y);
		transform.preRotate((float)_degrees, getScaledImageWidth()/2F, getScaledImageHeight()/2F);
		transform.preScale(_ratioX * _rawRatioX, _ratioY * _rawRatioY);
		canvas.drawBitmap(_imageBitmap, transform, null);
	}
	
	/**
	 * The ring radius follows the live scaled image, so it tracks a scale drag, and the two
	 * handles sit at opposite ends of one diameter.
	 */
	private void drawCircle(Canvas canvas) {
		
		int newRadius = (int) Math.sqrt( 
				Math.pow(getScaledImageWidth() / 2f, 2) + 
				Math.pow(getScaledImageHeight() / 2f, 2)
				);	
		
		canvas.drawCircle(getBackgroundCenterX() * _scalingRatio * _rawScalingRatio, 
				getBackgroundCenterY() * _scalingRatio * _rawScalingRatio, newRadius, _circlePaint);
		
		Point pointOriginal = getSmallCirclePosition(_canonicalDegrees);
		Point pointDuplicate = getSmallCirclePosition(_canonicalDegrees+180);
		
		canvas.drawCircle(pointOriginal.x, pointOriginal.y, 12.0F, _smallCirclePaint);
		canvas.drawCircle(pointDuplicate.x, pointDuplicate.y, 12.0F, _smallCirclePaint);
		
	}
	
	/**
	 * The bottom-right marker gets its own paint because dragging that corner keeps the aspect
	 * ratio in onScroll.
	 */
	private void drawScaleMarkers(Canvas canvas) {
		
		RectF leftTop = getScaleMarkerRect( getImageCornerPosition(Corner.LEFT_TOP) );
		RectF leftBottom = getScaleMarkerRect( getImageCornerPosition(Corner.LEFT_BOTTOM) );
		RectF rightTop = getScaleMarkerRect( getImageCornerPosition(Corner.RIGHT_TOP) );
		RectF rightBottom = getScaleMarkerRect( getImageCornerPosition(Corner.RIGHT_BOTTOM) );
		
		canvas.drawRect(leftTop, _scalingMakersPaint);
		canvas.drawRect(leftBottom, _scalingMakersPaint);
		canvas.drawRect(rightTop, _scalingMakersPaint);
		canvas.drawRect(rightBottom, _symmetricScalingMarkerPaint);
	}
	
	/**
	 * The cross is the two diagonals of the button box, inset by 2 pixels.
	 */
	private void drawCloseButton(Canvas canvas) {
		int padding = -2;
		Rect bound = getBoundingBox(getRectCloseButton(), padding);
		canvas.drawLine(bound.left, bound.top, bound.right, bound.bottom, _closeButtonPaint);
		canvas.drawLine(bound.right, bound.top, bound.left, bound.bottom, _closeButtonPaint);
	}
	
	/**
	 * Two strokes form the check mark: a short one from 17 below the top-left to 17 left of the
	 * bottom-right, and a long one from the top-right to 17 right of the bottom-left.
	 */
	private void drawSaveButton(Canvas canvas) {
		int padding = -2;
		Rect bound = getBoundingBox(getRectSaveButton(), padding);
		final float w = 17F;
		canvas.drawLine(bound.left, bound.top+w, bound.right-w, bound.bottom, _saveButtonPaint);
		canvas.drawLine(bound.right, bound.top, bound.left+w, bound.bottom, _saveButtonPaint);
	}
	
	/**
	 * A 35 pixel square at the top-right of the scaled square; adding 0.5 before truncation rounds
	 * the left edge. The save button uses the same square at the bottom-right.
	 */
	private Rect getRectCloseButton() {
		int left = (int)( getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + .5F );
		int top = 0;
		int right = left + CLOSE_BUTTON_SIZE;
		int bottom = top + CLOSE_BUTTON_SIZE;
		return new Rect(left,top,right,bottom);
	}
	
	private Rect getRectSaveButton() {
		int left = (int)( getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + .5F );
		int top = (int)( getScaledBackgroundSize() - CLOSE_BUTTON_SIZE + .5F );
		int right = left + CLOSE_BUTTON_SIZE;
		int bottom = top + CLOSE_BUTTON_SIZE;
		return new Rect(left,top,right,bottom);
	}
	
	/**
	 * Circle center in screen coordinates, to match the raw event coordinates that calculateDeltas
	 * rotates.
	 */
	private int getRawCenterX() {
		int location[] = new int[2];
		getLocationOnScreen(location);
		return (int)( location[0] + getBackgroundCenterX() * _scalingRatio * _rawScalingRatio );
		
	}
	
	private int getRawCenterY() {
		int location[] = new int[2];
		getLocationOnScreen(location);
		return (int)( location[1] + getBackgroundCenterY() * _scalingRatio * _rawScalingRatio );
	}



	/**
	 * The order of the tests sets priority: a handle beats a marker, and a marker beats a move. A
	 * press outside the square returns false, so the detector reports the press as unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		_tappedX = e.getX();
		_tappedY = e.getY();
		_downX = _tappedX;
		_downY = _tappedY;
		
		if (_controlsHided) {
			_controlsHided = false;
			_handler.removeCallbacks(_controlsFader);
			brightenControls();
		}
		
		Log.i("TAPPED", "tappedX = " + _tappedX + ", tappedY = " + _tappedY );
		Log.i("TAPPED", "rawX = " + e.getRawX() + ", rawY = " + e.getRawY() );
		
		if (isTappedOnCircle()) { 
			_currentState = State.ROTATING;
			return true;
		} else if (isTappedOnScaleMarker()) {
			_currentState = State.SCALING;
			_freezedCorner = getCurrentPositionOfFreezedCorner();
			Log.i("SCALING","active marker: " + _activeScalingMarker );
			return true;
		} else if ( _tappedX < getScaledBackgroundSize() && _tappedY < getScaledBackgroundSize() ) {
			_currentState = State.MOVING;
			return true;
		} else {
			return false;
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// do nothing
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// do nothing
		
	}
	
	/**
	 * Ignores the parent's specs and always reports the scaled square, so a bitmap must be set
	 * before the first layout pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i("ONMEASURE","INVOKED");
		setMeasuredDimension((int) getScaledBackgroundSize(), (int) getScaledBackgroundSize());
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// e1 is the press event, so every delta below is measured from the start of the drag, not
		// from the previous scroll.
		_tappedX = e2.getX();
		_tappedY = e2.getY();
		if (_currentState == State.SCALING) {
			// Raw coordinates are used because the view moves and resizes during the drag, which
			// would shift view-relative positions.
			calculateDeltas(e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY());
			// Deltas are from the drag start, so each scroll sets the ratio absolutely relative to
			// the committed size rather than accumulating. Example: width 100, deltaX 20 gives
			// 1.2.
			// Dragged inward past the opposite edge, the image keeps one pixel a side rather than
			// flipping or vanishing.
			_rawRatioX = Math.max( 1F, getImageWidthBeforeScaling() + _deltaX ) / getImageWidthBeforeScaling();
			_rawRatioY = Math.max( 1F, getImageHeightBeforeScaling() + _deltaY ) / getImageHeightBeforeScaling();
			// The bottom-right marker keeps the aspect ratio by using the smaller ratio on both
			// axes: 1.2 and 1.5 both become 1.2.
			if (_activeScalingMarker == Corner.RIGHT_BOTTOM) {
				_rawRatioX = _rawRatioY = Math.min(_rawRatioX, _rawRatioY);
			}
			// The new square side is the scaled image's circle diameter plus 24, relative to the
			// committed square: a committed side of 140 and a new radius of 70 give 164 / 140 ≈
			// 1.171.
			int newRadius = (int) Math.sqrt( 
					Math.pow(getScaledImageWidth() / 2f, 2) + 
					Math.pow(getScaledImageHeight() / 2f, 2)
					);
			float newBackgroundSize = newRadius * 2 + 24;
			_rawScalingRatio = newBackgroundSize / getBackgroundSizeBeforeScaling();
			Log.i("SCALING","_rawScalingRatio measured = " + _rawScalingRatio );
			
			RelativeLayout.LayoutParams llp = 
				(RelativeLayout.LayoutParams) getLayoutParams();
			
			// The square grows from its top-left, so the opposite corner drifts inside the view;
			// shifting the margins by that drift holds the corner still on screen.
			float deltaXfromCurrentToFreezed = _freezedCorner.x-getCurrentPositionOfFreezedCorner().x;
			float deltaYfromCurrentToFreezed = _freezedCorner.y-getCurrentPositionOfFreezedCorner().y;
			llp.leftMargin = (int) ( _initialMarginLeft + deltaXfromCurrentToFreezed );
			llp.topMargin = (int) ( _initialMarginTop + deltaYfromCurrentToFreezed );
			
			
			llp.width = (int) getScaledBackgroundSize();
			llp.height = (int) getScaledBackgroundSize();
			
			setLayoutParams(llp);
		} else if ( _currentState == State.ROTATING ) {
			// setDegrees reads the _tappedX and _tappedY values just updated above.
			setDegrees();
		} else if ( _currentState == State.MOVING ) {
			RelativeLayout.LayoutParams llp = 
				(RelativeLayout.LayoutParams) getLayoutParams();
			
			// The offset is measured since the press, so margins are set absolutely from the
			// committed ones rather than accumulated.
			_marginLeftDelta = (int) e2.getRawX() - (int) e1.getRawX();
			_marginTopDelta = (int) e2.getRawY() - (int) e1.getRawY();
			
			llp.leftMargin = _initialMarginLeft + _marginLeftDelta;
			llp.topMargin = _initialMarginTop + _marginTopDelta;
			Log.i("MOVING", "X: " + e2.getX() + " Y: " + e2.getY());
			
			setLayoutParams(llp);
			requestLayout();
		}
		invalidate();
		return true;
	}
	
	/**
	 * Returns the corner diagonally opposite the active marker, or (0, 0) when no marker is set.
	 */
	private PointF getCurrentPositionOfFreezedCorner() {
		return (_activeScalingMarker == Corner.LEFT_TOP) ? 
				getImageCornerPosition(Corner.RIGHT_BOTTOM) : ( (_activeScalingMarker == Corner.LEFT_BOTTOM) ?
						getImageCornerPosition(Corner.RIGHT_TOP) : ( ( _activeScalingMarker == Corner.RIGHT_TOP ) ? 
								getImageCornerPosition(Corner.LEFT_BOTTOM) : 
									( ( _activeScalingMarker == Corner.RIGHT_BOTTOM ) ? 
											getImageCornerPosition(Corner.LEFT_TOP) : new PointF(0,0) 
											) 
								)
						);
	}
	
	/**
	 * Rotates both screen points by minus the image angle about the circle center, which expresses
	 * the drag in the image's own axes. The signs are then flipped so that moving away from the
	 * image grows it: for LEFT_TOP, a drag of 20 pixels left and 20 up gives +20 on both axes.
	 */
	private void calculateDeltas(float prevX, float prevY, float currX, float currY) {
		float[] prevPoint = {prevX, prevY};
		float[] currPoint = {currX, currY};
		
		Matrix m = new Matrix();
		m.preRotate( (float)(-1*_degrees), getRawCenterX(), getRawCenterY() );
		m.mapPoints(prevPoint);
		m.mapPoints(currPoint);
		
		_deltaX = currPoint[0] - prevPoint[0];
		_deltaY = currPoint[1] - prevPoint[1];
	
		if ( _activeScalingMarker == Corner.LEFT_TOP ) {
			_deltaX *= -1F;
			_deltaY *= -1F; 
		} else if ( _activeScalingMarker == Corner.LEFT_BOTTOM ) {
			_deltaX *= -1F;
		} else if ( _activeScalingMarker == Corner.RIGHT_BOTTOM ) {
			// pass
		} else if ( _activeScalingMarker == Corner.RIGHT_TOP ) {
			_deltaY *= -1F;
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// do nothing
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// do nothing
		return false;
	}
}
