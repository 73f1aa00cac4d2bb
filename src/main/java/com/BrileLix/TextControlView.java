/*
 * Shows a bitmap inside a square, transparent, draggable overlay and lets the user rotate, resize
 * and move it. The overlay also draws a ring, two rotation handles, four corner scale markers, and
 * close and save buttons. Each gesture runs in the same order: onDown hit-tests the touch and
 * picks a State, onScroll updates the rotation angle, the scale ratios or the layout margins, and
 * ACTION_UP in onTouchEvent commits the result and handles the buttons. Drawing and hit-testing
 * rebuild the same image matrix from the shared ratio and angle fields. After a timeout, Handler
 * callbacks fade the controls one alpha step per millisecond. The parent must be a RelativeLayout,
 * and a bitmap must be set before the view is measured.
 */
package com.BrileLix;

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

/**
 * Implements OnGestureListener so that its own GestureDetector reports onDown and onScroll back to
 * this view.
 */
public class TextControlView extends View implements GestureDetector.OnGestureListener
{
/**
 * QUITE is the idle state; onDown sets one of the other three from its hit test, and every
 * ACTION_UP returns to QUITE. ControlsFader hides the controls only while the state is QUITE.
 */
private enum State { QUITE, SCALING, ROTATING, MOVING };
/**
 * Corners are named in the image's own unrotated axes, so LEFT_TOP still means the bitmap's first
 * pixel corner after rotation.
 */
private enum Corner { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM };
/**
 * TOP is the handle drawn at _canonicalDegrees and BOTTOM is the one diametrically opposite, at
 * _canonicalDegrees + 180.
 */
private enum RotateMarker { TOP, BOTTOM };

/**
 * Rebuilt on every drawImage call, so it always holds the matrix used for the last frame.
 */
public Matrix transform;

/**
 * Every control colour starts at alpha 192, and the fade and brighten animations step all control
 * paints together from that level.
 */
private static final int BIG_CIRCLE_COLOR = Color.argb(192, 143, 211, 111);
private static final int SMALL_CIRCLE_COLOR = Color.argb(192, 69, 105, 139);
private static final int SCALE_MARKERS_COLOR = Color.argb(192, 144, 176, 204);
private static final int SCALE_MARKERS_KEEP_ASPECT_COLOR = Color.argb(192, 120, 133, 13);
private static final int CLOSE_BUTTON_COLOR = Color.argb(192, 255, 0, 0);
private static final int SAVE_BUTTON_COLOR = Color.argb(192, 0, 255, 0);

/**
 * Also the extra width added to the background beyond the ring diameter, which gives the corner
 * buttons room outside the ring.
 */
private static final int CLOSE_BUTTON_SIZE = 24;

/**
 * Only affects drawing; isTappedOnCircle always hit-tests the opposite handle whether or not it is
 * drawn.
 */
private static final boolean DUPLICATE_SMALL_CIRCLE = true;


private Corner _activeScalingMarker; // control point that user tapped to scale
private RotateMarker _activeRotateMarker; // control point that user tapped to rotate
/**
 * Captured in onDown as the corner opposite the grabbed marker, in view coordinates. While
 * scaling, the layout margins are shifted by its drift so that this corner stays still on screen.
 */
private PointF _freezedCorner; // freezed corner (as 'anchor' or 'pivot' while scaling view)

private Paint _smallCirclePaint;
private Paint _scalingMakersPaint;
private Paint _symmetricScalingMarkerPaint;
private Paint _circlePaint;
private Paint _closeButtonPaint;
private Paint _saveButtonPaint;

private State _currentState = State.QUITE;
private Paint _paint = new Paint();

private Bitmap _imageBitmap;
private Bitmap _backgroundBitmap;

/**
 * Effective scale is always committed ratio times raw ratio. For example, a 100 px wide image with
 * _ratioX 1.5 and a drag giving _rawRatioX 1.2 draws 180 px wide; on release _ratioX becomes 1.8
 * and _rawRatioX resets to 1.0.
 */
private float _scalingRatio = 1.0f; // scaling ratio
private float _ratioX = 1.0f; // stores ratio of scaled image
private float _ratioY = 1.0f;
private float _rawScalingRatio = 1.0f; // stores temp ratio accumulating during scale operation
private float _rawRatioX = 1.0f; // -"-
private float _rawRatioY = 1.0f; // -"-

/**
 * Drag vector from calculateDeltas, expressed in the image's unrotated axes, with signs flipped so
 * that dragging a marker outward is positive.
 */
private float _deltaX = 0.0f;
private float _deltaY = 0.0f;

private float _tappedX; // store last tapped by user TOUCH event coordinates
private float _tappedY;

/**
 * _degrees is the clockwise screen rotation applied to the image. _canonicalDegrees is the top
 * handle's angle, counterclockwise from the right as getSmallCirclePosition expects. The starting
 * values, 0 and 90, put the handle straight above an upright image.
 */
private double _degrees = 0.0; // stores degrees on circle where user tapped
private double _canonicalDegrees = 90.0;

/**
 * Half the bitmap's diagonal, truncated to int; for a 300x400 bitmap it is 250, which gives a 524
 * px background.
 */
private int _circleRadius; // circle connected to the picture

/**
 * Offset of the current drag in MOVING, in screen pixels; it is added to the initial margins on
 * ACTION_UP and then zeroed.
 */
private int _marginLeftDelta;
private int _marginTopDelta;

private int _markerSize = 10; // half size of the square scaling markers

/**
 * Committed layout margins; onScroll writes these plus the live drag or freeze-corner offset into
 * the layout params, and only ACTION_UP changes them.
 */
private int _initialMarginLeft = 50; // initial view coordinates on screen (without scaling)
private int _initialMarginTop = 200;


private Handler _handler = new Handler(); // used to hide/show controls after timeout
private ControlsFader _controlsFader = new ControlsFader(); // used by handler for controls hiding
private boolean _controlsHided = false; // indicates if controls are hided now
private int _timeoutHideControls = 2500;

/**
 * Static, so each new instance overwrites it and every instance sees the object passed to the most
 * recent constructor.
 */
public static TextObject mTextObject;

private View.OnClickListener mListener;
/**
 * Receives this control when the save button is tapped, just before the control removes itself.
 */
private OnEditTextControlListener mListenerEditText;

private Context mContext;

/**
 * No bitmap is set here; onDraw and onTouchEvent do nothing until loadImageFromDrawable or
 * setBitmap creates the background bitmap.
 */
public TextControlView(Context context, AttributeSet attrs, View.OnClickListener listener, TextObject tObject, OnEditTextControlListener listenerEditText)
{
super(context, attrs);
mTextObject = tObject;
mListenerEditText = listenerEditText;
mListener = listener;
mContext = context;
_gestureDetector = new GestureDetector(this);
	
createPaints();
// Starts the first hide timer; ControlsFader does nothing if a gesture is already in progress when
// it fires.
_handler.postDelayed(_controlsFader, _timeoutHideControls);
}


/**
 * Kept as one instance so _handler.removeCallbacks(_controlsFader) can cancel a pending run by
 * identity.
 */
class ControlsFader implements Runnable
{
@Override
public void run()
{
if (_currentState == State.QUITE && !_controlsHided) {
_controlsHided = true;
fadeControls();
}
}
}


/**
 * Posts one runnable per alpha unit, at uptime t+1, t+2, and so on, each lowering every control
 * paint by 1. From alpha 192 that is 192 steps ending about 192 ms later at 0. Only the scale
 * marker paint's alpha is read, because all six paints are always set together.
 */
private void fadeControls()
{
final int alfa = _scalingMakersPaint.getAlpha();
long t = SystemClock.uptimeMillis(); // current time

for (int i = alfa; i > 0; i--) {
_handler.postAtTime(new Runnable() {
public void run() { changeScalingMarkersAlphaByValue(-1); }
}, t + (alfa - i + 1));
}
}


/**
 * Reads the scale marker paint's alpha, adds d, and writes that same value to all six paints,
 * keeping them in lockstep, then requests a redraw.
 */
private void changeScalingMarkersAlphaByValue(int d)
{
int i = _scalingMakersPaint.getAlpha();

_scalingMakersPaint.setAlpha(i+d);
_smallCirclePaint.setAlpha(i+d);
_symmetricScalingMarkerPaint.setAlpha(i+d);
_circlePaint.setAlpha(i+d);
_closeButtonPaint.setAlpha(i+d);
_saveButtonPaint.setAlpha(i+d);

invalidate();
}


/**
 * Drops all control paints to alpha 0 at once, without the stepped animation.
 */
private void hideControls()
{
_scalingMakersPaint.setAlpha(0);
_smallCirclePaint.setAlpha(0);
_symmetricScalingMarkerPaint.setAlpha(0);
_circlePaint.setAlpha(0);
_closeButtonPaint.setAlpha(0);
_saveButtonPaint.setAlpha(0);

invalidate();
}


/**
 * Schedules 193 one-millisecond steps of +1, the reverse of fadeControls, each applied to the
 * marker paint's alpha at the moment it runs.
 */
private void brightenControls()
{
long t = SystemClock.uptimeMillis(); // current time

for (int i = 0; i <= 192; i++) {
_handler.postAtTime(new Runnable() {
public void run() { changeScalingMarkersAlphaByValue(1); }
}, t + i + 1);
}
}


/**
 * Must run before any fade, draw or alpha change, since those all dereference these paints.
 */
private void createPaints()
{
createSmallCirclePaint();
createScalingMarkersPaint();
createSymmetricScalingMarkerPaint();
createCirclePaint();
createCloseButtonPaint();
createSaveButtonPaint();
}


private void createSmallCirclePaint()
{
_smallCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
_smallCirclePaint.setColor(SMALL_CIRCLE_COLOR);
_smallCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
}


private void createScalingMarkersPaint()
{
_scalingMakersPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
_scalingMakersPaint.setColor(SCALE_MARKERS_COLOR);
_scalingMakersPaint.setStyle(Paint.Style.FILL);
}


private void createSymmetricScalingMarkerPaint()
{
_symmetricScalingMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
_symmetricScalingMarkerPaint.setColor(SCALE_MARKERS_KEEP_ASPECT_COLOR);
_symmetricScalingMarkerPaint.setStyle(Paint.Style.FILL);
}


private void createCirclePaint()
{
_circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
_circlePaint.setColor(BIG_CIRCLE_COLOR);
_circlePaint.setStyle(Paint.Style.STROKE);
_circlePaint.setStrokeWidth(5.0f);
}


private void createCloseButtonPaint()
{
	
_closeButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
_closeButtonPaint.setColor(CLOSE_BUTTON_COLOR);
_closeButtonPaint.setStyle(Paint.Style.STROKE);
_closeButtonPaint.setStrokeWidth(4.0f);
_closeButtonPaint.setStrokeCap(Paint.Cap.BUTT);
}


private void createSaveButtonPaint()
{
_saveButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
_saveButtonPaint.setColor(SAVE_BUTTON_COLOR);
_saveButtonPaint.setStyle(Paint.Style.STROKE);
_saveButtonPaint.setStrokeWidth(4.0f);
_saveButtonPaint.setStrokeCap(Paint.Cap.BUTT);
}


/**
 * Integer division halves each dimension before squaring, so a 301 px width counts as 150. The
 * ratios, angle and margins are left as they are; only the base sizes change.
 */
public void loadImageFromDrawable(int id)
{
Resources res = getResources();
Bitmap originalImage = BitmapFactory.decodeResource(res, id);
_circleRadius = (int)Math.sqrt((Math.pow(originalImage.getWidth()/2, 2) + Math.pow(originalImage.getHeight()/2, 2)));
_imageBitmap = originalImage;
createBackgroundBitmap();
invalidate(); // redraw view
}


/**
 * Keeps a reference to the given bitmap rather than a copy, and sizes the ring and background
 * exactly as loadImageFromDrawable does.
 */
public void setBitmap(Bitmap setImage)
{
Bitmap originalImage = setImage;
_circleRadius = (int)Math.sqrt((Math.pow(originalImage.getWidth()/2, 2) + Math.pow(originalImage.getHeight()/2, 2)));
_imageBitmap = originalImage;
createBackgroundBitmap();
invalidate(); // redraw view
}


public Bitmap getBitmap()
{
return _imageBitmap;	
}


/**
 * Nothing in this class draws into this bitmap; it serves as the size source for measuring, hit
 * areas, the centre and button placement.
 */
private void createBackgroundBitmap()
{
_backgroundBitmap = Bitmap.createBitmap(getCircleDiameter()+CLOSE_BUTTON_SIZE, getCircleDiameter()+CLOSE_BUTTON_SIZE, Bitmap.Config.ARGB_8888);
_backgroundBitmap.eraseColor(Color.TRANSPARENT); // we need transparent bg
}


/**
 * Unscaled centre; callers multiply it by _scalingRatio*_rawScalingRatio to get the live centre.
 */
private int getBackgroundCenterX() { return _backgroundBitmap.getWidth() / 2; }
private int getBackgroundCenterY() { return _backgroundBitmap.getHeight() / 2; }


/**
 * The background is square, so its width stands for both sides. The "before scaling" variant
 * leaves out the raw ratio and is the base that onScroll divides by.
 */
private float getScaledBackgroundSize() { return (_backgroundBitmap.getWidth()*_scalingRatio) * _rawScalingRatio; }
private float getBackgroundSize() { return _backgroundBitmap.getWidth(); }
private float getBackgroundSizeBeforeScaling() { return _backgroundBitmap.getWidth()*_scalingRatio; }


/**
 * Same split as the background sizes: the scaled variants include the in-progress raw ratio and
 * the "before" variants use only the committed one.
 */
private float getScaledImageWidth() { return (_imageBitmap.getWidth()*_ratioX) * _rawRatioX; }
private float getScaledImageHeight() { return (_imageBitmap.getHeight()*_ratioY) * _rawRatioY; }
private float getImageWidthBeforeScaling() { return _imageBitmap.getWidth()*_ratioX; }
private float getImageHeightBeforeScaling() { return _imageBitmap.getHeight()*_ratioY; }

private float getImageWidth() { return _imageBitmap.getWidth(); }
private float getImageHeight() { return _imageBitmap.getHeight(); }


private int getCircleRadius() { return _circleRadius; }
private int getCircleDiameter() { return _circleRadius*2; }


/**
 * Returns a point on the ring at the given angle, using the current scaled half-diagonal as radius
 * and the scaled background centre as origin. Subtracting the centre flips y so that positive
 * angles go up the screen. For a 300x400 image in a 524 px background at 90 degrees: r = 250, x =
 * 262, y = |250 - 262| = 12; at 270 degrees y = 512.
 */
private Point getSmallCirclePosition(double degrees)
{
degrees = Math.toRadians(degrees); // transform degrees into radians
int newCircleRadius = (int)Math.sqrt((Math.pow(getScaledImageWidth()/2, 2)
                     + Math.pow(getScaledImageHeight()/2, 2)));
double x = newCircleRadius * Math.cos(degrees) + (getBackgroundCenterX()*_scalingRatio)*_rawScalingRatio;
double y = Math.abs(newCircleRadius * Math.sin(degrees) - (getBackgroundCenterY()*_scalingRatio)*_rawScalingRatio);
return new Point((int) x, (int) y);
}


// returns small circle rectangle by given angle
private Rect getSmallCircleRect(double degrees)
{
// The 12 px half-size matches smallCircleRadius in drawCircle, so the hit box covers the drawn
// handle.
Point circlePos = getSmallCirclePosition(degrees);
return new Rect(circlePos.x-12, circlePos.y-12, circlePos.x+12, circlePos.y+12);
}


// counts degrees where user tapped
private void setDegrees()
{
// _degrees comes from atan(dx/dy), measured clockwise from straight up, with +180 when the tap
// lies below the centre. _canonicalDegrees comes from atan(dy/dx), counterclockwise from the
// right. For a tap straight right of the centre: dx > 0, dy = 0 gives _degrees 90 and
// _canonicalDegrees 0. The raw scaling ratio is omitted because it is always 1.0 outside SCALING.
double x0 = (_backgroundBitmap.getWidth()/2)*_scalingRatio;
// The pivot is the background centre, where the circle is drawn.
double y0 = (_backgroundBitmap.getHeight()/2)*_scalingRatio;
double deltaX = _tappedX - x0;
double deltaY = y0 - _tappedY;
double tg = deltaX/deltaY;
double angrad = Math.atan(tg);

if (deltaY >= 0) {
_degrees = Math.toDegrees(angrad);
}
else {
_degrees = Math.toDegrees(angrad) + 180.0;
}

// When the opposite handle is dragged, 180 is added so it turns the image the same way as the top
// handle.
if (_activeRotateMarker == RotateMarker.BOTTOM) { _degrees += 180.0; }

// The handle angle follows the finger directly, so the grabbed handle stays under the touch point.
tg = deltaY / deltaX;
angrad = Math.atan(tg);

if (deltaX >= 0) {
_canonicalDegrees = Math.toDegrees(angrad);
}
else {
_canonicalDegrees = Math.toDegrees(angrad) + 180.0;
}

if (_activeRotateMarker == RotateMarker.BOTTOM) { _canonicalDegrees += 180.0; }
}


// returns true if user tapped on one of two circles
private boolean isTappedOnCircle()
{
// Each handle's 24 px box is padded by 10 px, giving a 44 px target. Both tests always run, so if
// the boxes overlap, BOTTOM wins. The chosen marker is then used by setDegrees.
boolean touchedOnTopCircle = false;
boolean touchedOnBottomCircle = false;

int boundingBoxMargin = 10;

touchedOnTopCircle = getBoundingBox(getSmallCircleRect(_canonicalDegrees), boundingBoxMargin)
                     .contains((int)_tappedX, (int)_tappedY);
if (touchedOnTopCircle) _activeRotateMarker = RotateMarker.TOP;

touchedOnBottomCircle = getBoundingBox(getSmallCircleRect(_canonicalDegrees + 180), boundingBoxMargin)
                        .contains((int)_tappedX, (int)_tappedY);
if (touchedOnBottomCircle) _activeRotateMarker = RotateMarker.BOTTOM;

return touchedOnTopCircle || touchedOnBottomCircle;
}
	
	
/**
 * Coordinates are view-local, the same space as getRectCloseButton.
 */
private boolean isTappedOnCloseButton(int touchX, int touchY) {
	return getRectCloseButton().contains(touchX, touchY);
}

private boolean isTappedOnSaveButton(int touchX, int touchY) {
return getRectSaveButton().contains(touchX, touchY);
}


/**
 * Removal goes through a cast to RelativeLayout, and any exception is caught and ignored, so
 * calling this when the view is detached, or twice, has no further effect.
 */
public void deleteControl() {
	
try {
RelativeLayout parent=(RelativeLayout)this.getParent();
parent.removeView(this);
Log.i("CLOSE", "Control closing...");
}
catch (Exception e) { }

}


// returns image's left corner coordinates, before applying matrix
private PointF getImageInitialPosition()
{
// Centres the scaled image inside the scaled square. For a 524 px background and a 300x400 image
// this gives (112, 62).
float x = (getScaledBackgroundSize() - getScaledImageWidth()) / 2;
float y = (getScaledBackgroundSize() - getScaledImageHeight()) / 2;
return new PointF(x, y);
}


// returning bounding box with little extra margin around original rectangle
private Rect getBoundingBox(Rect originalRect, int margin)
{
// A positive margin grows the rectangle on all four sides; drawCloseButton passes -2 to shrink it
// instead.
int top = originalRect.top - margin;
int bottom = originalRect.bottom + margin;
int left = originalRect.left - margin;
int right = originalRect.right + margin;

return new Rect(left, top, right, bottom);
}


/**
 * Float twin used for the scale marker hit boxes.
 */
private RectF getBoundingBox(RectF originalRect, int margin)
{
float top = originalRect.top - margin;
float bottom = originalRect.bottom + margin;
float left = originalRect.left - margin;
float right = originalRect.right + margin;

return new RectF(left, top, right, bottom);
}


// returns transformed via matrix corner coordinates (first IMAGE-related transformation)
private PointF getImageCornerPosition(Corner corner)
{
// Starts from the corner in unscaled bitmap pixels and maps it through the same translate, rotate
// and scale chain as drawImage. Because each step is a pre-concatenation, points are scaled first,
// then rotated about the scaled image centre, then translated. For an unrotated, unscaled 300x400
// image, RIGHT_BOTTOM (300, 400) maps to (412, 462).
float[] points = { 0.0f, 0.0f };

if (corner == Corner.LEFT_BOTTOM || corner == Corner.RIGHT_BOTTOM) points[1] += getImageHeight();
if (corner == Corner.RIGHT_BOTTOM || corner == Corner.RIGHT_TOP) points[0] += getImageWidth();

Matrix matrix = new Matrix();
matrix.preTranslate(getImageInitialPosition().x, getImageInitialPosition().y);
matrix.preRotate((float) _degrees, (getScaledImageWidth()/2), (getScaledImageHeight()/2));
matrix.preScale(_ratioX*_rawRatioX, _ratioY*_rawRatioY);
matrix.mapPoints(points);

return new PointF(points[0], points[1]);
}


/**
 * Square of side 2*_markerSize, 20 px, centred on the given corner.
 */
private RectF getScaleMarkerRect(PointF center)
{
return new RectF(center.x - _markerSize, center.y - _markerSize,
                 center.x + _markerSize, center.y + _markerSize);
}


/**
 * Checks corners in the order LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM; the first box
 * containing the tap wins and is stored in _activeScalingMarker.
 */
private boolean isTappedOnScaleMarker()
{
int boundingBoxMargin = 10;
RectF leftTopMarker = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_TOP)), boundingBoxMargin);
RectF leftBottomMarker = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_BOTTOM)), boundingBoxMargin);
RectF rightTopMarker = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_TOP)), boundingBoxMargin);
RectF rightBottomMarker = getBoundingBox(getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_BOTTOM)), boundingBoxMargin);

if (leftTopMarker.contains(_tappedX, _tappedY)) {
_activeScalingMarker = Corner.LEFT_TOP;
return true;
}

if (leftBottomMarker.contains(_tappedX, _tappedY)) {
_activeScalingMarker = Corner.LEFT_BOTTOM;
return true;
}

if (rightTopMarker.contains(_tappedX, _tappedY)) {
_activeScalingMarker = Corner.RIGHT_TOP;
return true;
}

if (rightBottomMarker.contains(_tappedX, _tappedY)) {
_activeScalingMarker = Corner.RIGHT_BOTTOM;
return true;
}

return false;
}


// --------------------------------------------------------------
// ----------------- TOUCH EVENT PROCESSING ---------------------
// --------------------------------------------------------------
@Override
public boolean onTouchEvent(MotionEvent event)
{
// Every event returns false until a bitmap has been set. ACTION_UP is handled here because
// GestureDetector has no callback for the end of a scroll.
boolean consumed = false;

if (_backgroundBitmap != null)
{
if (event.getAction() == MotionEvent.ACTION_UP)
{
// A button fires only if both the lift point and _tappedX/_tappedY fall inside it. Those fields
// hold the down point, or the last scroll point if the finger moved.
if (isTappedOnCloseButton((int) event.getX(), (int) event.getY()) && isTappedOnCloseButton((int) _tappedX, (int) _tappedY)) deleteControl();
	
if (isTappedOnSaveButton((int) event.getX(), (int) event.getY()) && isTappedOnSaveButton((int) _tappedX, (int) _tappedY))
{
	Log.i("SAVE", "CLICKED ON COMMIT IMAGE");
	// The listener runs first, while this view is still attached, and only then is the control
	// removed.
	mListenerEditText.editTextObject(this);
	deleteControl();
} 

if (_currentState == State.SCALING) // user stopped scaling, so temp values should become values
{
// Repeats the freeze-corner offset from the last onScroll, so the committed margins match what was
// on screen at release.
float freezedCornerDeltaX = _freezedCorner.x - getCurrentPositionOfFreezedCorner().x; // unscaled
float freezedCornerDeltaY = _freezedCorner.y - getCurrentPositionOfFreezedCorner().y;

_initialMarginLeft += freezedCornerDeltaX; // scaled if ratio is not 1.0
_initialMarginTop += freezedCornerDeltaY;

Log.i("SCALING", "Scaling ratio CHANGED from " + _scalingRatio + " to " + (_scalingRatio*_rawScalingRatio));
Log.i("SCALING", "RatioX CHANGED from " + _ratioX + " to " + (_ratioX*_rawRatioX));
Log.i("SCALING", "RatioY CHANGED from " + _ratioY + " to " + (_ratioY*_rawRatioY));

// Folds the in-progress ratios into the committed ones. This must happen before the raw values
// reset, or the drag's scaling would be lost.
_scalingRatio *= _rawScalingRatio; // moving temp values to main values
_ratioX *= _rawRatioX;
_ratioY *= _rawRatioY;

_rawScalingRatio = 1.0f; // reset temp values
_rawRatioX = 1.0f;
_rawRatioY = 1.0f;
}
else if (_currentState == State.MOVING)
{
// The view has already been shown at these margins by onScroll; this makes them the new base.
_initialMarginLeft += _marginLeftDelta;
_initialMarginTop += _marginTopDelta;
}  
	
// Rotation needs no commit because setDegrees writes the final _degrees directly.
_currentState = State.QUITE;

// Restarts the hide timer from this release, cancelling any earlier pending hide.
_handler.removeCallbacks(_controlsFader);
_handler.postDelayed(_controlsFader, _timeoutHideControls);

// Cleared so a later release that is not a move cannot add a stale offset.
_marginLeftDelta = 0;
_marginTopDelta = 0;
   
consumed = true;
}
else
{ // pass other events to gesture detector:
consumed = _gestureDetector.onTouchEvent(event);
}
}

return consumed;
}


/**
 * Created in the constructor, with this view as its listener.
 */
private GestureDetector _gestureDetector;


@Override
protected void onDraw(Canvas canvas)
{
super.onDraw(canvas);

// Layers are drawn back to front, so the buttons and markers sit above the image.
if (_backgroundBitmap != null)
{
drawBackground(canvas);
drawImage(canvas);
drawCircle(canvas);
drawScaleMarkers(canvas);
drawCloseButton(canvas);
drawSaveButton(canvas);
}
}


private void drawBackground(Canvas canvas)
{
// Source and destination are the same rectangle at the scaled size, so the bitmap is drawn without
// any offset.
Rect src = new Rect(0, 0, (int)getScaledBackgroundSize(), (int)getScaledBackgroundSize());
Rect dst = src;
canvas.drawBitmap(_backgroundBitmap, src, dst, _paint);
}


private void drawImage(Canvas canvas)
{
// Built fresh each frame from the live ratios and angle; getImageCornerPosition uses the same
// chain so the markers line up with the image corners.
transform = new Matrix();

transform.preTranslate(getImageInitialPosition().x, getImageInitialPosition().y);
transform.preRotate((float) _degrees, (getScaledImageWidth()/2), (getScaledImageHeight()/2));
transform.preScale(_ratioX*_rawRatioX, _ratioY*_rawRatioY);

canvas.drawBitmap(_imageBitmap, transform, null);
}


private void drawCircle(Canvas canvas)
{
// The ring radius follows the scaled image's half-diagonal, so the ring keeps enclosing the
// image's corners during scaling.
int newCircleRadius = (int)Math.sqrt((Math.pow(getScaledImageWidth()/2, 2)
                      + Math.pow(getScaledImageHeight()/2, 2)));

final float smallCircleRadius = 12.0f;

canvas.drawCircle((getBackgroundCenterX()*_scalingRatio)*_rawScalingRatio, (getBackgroundCenterY()*_scalingRatio)*_rawScalingRatio, newCircleRadius, _circlePaint);
Point circlePoint = getSmallCirclePosition(_canonicalDegrees);
Point duplicatingCirclePoint = getSmallCirclePosition(_canonicalDegrees + 180.0);
canvas.drawCircle(circlePoint.x, circlePoint.y, smallCircleRadius, _smallCirclePaint);
if (DUPLICATE_SMALL_CIRCLE) canvas.drawCircle(duplicatingCirclePoint.x, duplicatingCirclePoint.y, smallCircleRadius, _smallCirclePaint);
}


private void drawScaleMarkers(Canvas canvas)
{
// RIGHT_BOTTOM uses the distinct keep-aspect paint because onScroll scales uniformly only for that
// marker.
RectF scaleMarkerLeftTop = getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_TOP));
RectF scaleMarkerLeftBottom = getScaleMarkerRect(getImageCornerPosition(Corner.LEFT_BOTTOM));
RectF scaleMarkerRightTop = getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_TOP));
RectF scaleMarkerBottomRight = getScaleMarkerRect(getImageCornerPosition(Corner.RIGHT_BOTTOM));

canvas.drawRect(scaleMarkerLeftTop, _scalingMakersPaint);
canvas.drawRect(scaleMarkerLeftBottom, _scalingMakersPaint);
canvas.drawRect(scaleMarkerRightTop, _scalingMakersPaint);
canvas.drawRect(scaleMarkerBottomRight, _symmetricScalingMarkerPaint);
}


private void drawCloseButton(Canvas canvas)
{
int margin = -2;
// A margin of -2 insets the X by 2 px inside the button's hit box.
Rect crossRect = getBoundingBox(getRectCloseButton(), margin);

canvas.drawLine(crossRect.left, crossRect.top, crossRect.right, crossRect.bottom, _closeButtonPaint);
canvas.drawLine(crossRect.right, crossRect.top, crossRect.left, crossRect.bottom, _closeButtonPaint);
}


private void drawSaveButton(Canvas canvas)
{
int margin = -2;
Rect crossRect = getBoundingBox(getRectSaveButton(), margin);

// The two strokes are offset by 12 px, half of CLOSE_BUTTON_SIZE, within the inset box.
canvas.drawLine(crossRect.left, crossRect.top+12, crossRect.right-12, crossRect.bottom, _saveButtonPaint);	
canvas.drawLine(crossRect.right, crossRect.top, crossRect.left+12, crossRect.bottom, _saveButtonPaint);
}


private Rect getRectCloseButton()
{
// Top-right square of the scaled background; adding 0.5f rounds to the nearest pixel, so a 524 px
// background puts the button at left 500.
int left = (int)(getScaledBackgroundSize()-CLOSE_BUTTON_SIZE+0.5f);
int top = 0;
int bottom = top + CLOSE_BUTTON_SIZE;
int right = left + CLOSE_BUTTON_SIZE;

return new Rect(left, top, right, bottom);
}

private Rect getRectSaveButton()
{
// Bottom-right square, using the same rounding as the close button.
int left = (int)(getScaledBackgroundSize()-CLOSE_BUTTON_SIZE+0.5f);
int top = (int)(getScaledBackgroundSize()-CLOSE_BUTTON_SIZE+0.5f);

int bottom = top + CLOSE_BUTTON_SIZE;
int right = left + CLOSE_BUTTON_SIZE;

return new Rect(left, top, right, bottom);
}


private int getRawCenterX()
{
// Screen-space centre of the background, matching the raw event coordinates that calculateDeltas
// rotates.
int[] location = new int[2];
getLocationOnScreen(location);
return (int)(location[0] + (getBackgroundCenterX()*_scalingRatio)*_rawScalingRatio);
}


private int getRawCenterY()
{
int[] location = new int[2];
getLocationOnScreen(location);
return (int)(location[1] + (getBackgroundCenterY()*_scalingRatio)*_rawScalingRatio);
}


// ---------------------------------------------------------
// ------------- ONGESTURELISTENER IMPLEEMENTATION ---------
// ---------------------------------------------------------

@Override
public boolean onDown(MotionEvent event)
{
// Priority runs rotation handles first, then scale markers, then anywhere inside the background.
// Returning false means the view does not take the gesture, so later events of it are not
// delivered here.
_tappedX = event.getX();
_tappedY = event.getY();

// A touch while the controls are hidden cancels the pending hide and animates the controls back
// in.
if (_controlsHided)
{
_controlsHided = false;
_handler.removeCallbacks(_controlsFader);
brightenControls();
}

Log.i("TAPPED", "tappedX = " + _tappedX + ", tappedY = " + _tappedY);
Log.i("TAPPED", "rawX = " + event.getRawX() + ", rawY = " + event.getRawY());

if (isTappedOnCircle())
{
_currentState = State.ROTATING;
}
else if (isTappedOnScaleMarker())
{
_currentState = State.SCALING;
// Captured before any raw ratio changes, so the corner's starting position is the reference point
// for the whole drag.
_freezedCorner = getCurrentPositionOfFreezedCorner();

Log.i("SCALING", "active marker: " + _activeScalingMarker);
}
else if (_tappedX < getScaledBackgroundSize() && _tappedY < getScaledBackgroundSize())
{
// Only the right and bottom limits of the scaled square are checked here.
_currentState = State.MOVING;
}
else
{
return false;
}

return true;
}


/**
 * Returns false, so flings are not handled.
 */
@Override
public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
	return false;
}


/**
 * Long presses are ignored.
 */
@Override
public void onLongPress(MotionEvent e) {
	
}


/**
 * Ignores the parent's measure specs and always takes the scaled square size, which needs
 * _backgroundBitmap to exist.
 */
@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
{
Log.i("ONMEASURE", "INVOKED");
setMeasuredDimension((int)getScaledBackgroundSize(), (int)getScaledBackgroundSize());
}


@Override
public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,float distanceY)
{
// event1 is the down event and event2 the current one, so every delta here is the total since the
// touch began. That is why raw ratios are recomputed from the pre-scaling size each time instead
// of accumulating.
_tappedX = event2.getX();
_tappedY = event2.getY();

if (_currentState == State.SCALING)
{
// Raw screen coordinates are used because the view itself moves and resizes during the drag.
calculateDeltas(event1.getRawX(), event1.getRawY(), event2.getRawX(), event2.getRawY());

// For example, a pre-scaling width of 300 and a _deltaX of 60 give _rawRatioX 1.2.
_rawRatioX = (getImageWidthBeforeScaling() + _deltaX) / getImageWidthBeforeScaling();
_rawRatioY = (getImageHeightBeforeScaling() + _deltaY) / getImageHeightBeforeScaling();

if (_activeScalingMarker == Corner.RIGHT_BOTTOM) // only this active scaling marker keeps height / width aspect
{
// Takes the smaller of the two ratios for both axes; for example, 1.2 and 1.1 become 1.1 and 1.1.
if (_rawRatioX < _rawRatioY) _rawRatioY = _rawRatioX; // so dx=dy
else
_rawRatioX = _rawRatioY;
}

// Sizes the background to the new ring plus the button margin. For example, a 300x400 image scaled
// by 1.1 becomes 330x440, giving radius 275 and width 574, so a 524 px base gives a ratio of about
// 1.095.
int newCircleRadius = (int)Math.sqrt((Math.pow(getScaledImageWidth()/2, 2)
		+ Math.pow(getScaledImageHeight()/2, 2)));
float newBackgroundWidth = newCircleRadius*2+CLOSE_BUTTON_SIZE;

_rawScalingRatio = newBackgroundWidth / getBackgroundSizeBeforeScaling();

Log.i("SCALING", "_rawScalingRatio measured = " + _rawScalingRatio);

RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
// Measures how far the opposite corner drifted in view coordinates; shifting the margins by that
// amount pins it on screen.
float freezedCornerDeltaX = _freezedCorner.x - getCurrentPositionOfFreezedCorner().x; // unscaled
float freezedCornerDeltaY = _freezedCorner.y - getCurrentPositionOfFreezedCorner().y;

layoutParams.leftMargin = (int) (_initialMarginLeft + freezedCornerDeltaX); // scaled if ratio is not 1.0
layoutParams.topMargin = (int) (_initialMarginTop + freezedCornerDeltaY);
// Width and height must follow the scaled size, or the parent would clip the enlarged drawing.
layoutParams.width = (int)getScaledBackgroundSize();
layoutParams.height = (int)getScaledBackgroundSize();

this.setLayoutParams(layoutParams);
}
else if (_currentState == State.ROTATING)
{
// _tappedX/_tappedY were just updated above, so the angle follows the current finger position.
setDegrees();
}
else if (_currentState == State.MOVING)
{
RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
// The view moves under the finger, so local coordinates of event2 would drift; screen coordinates
// give the true drag distance.
_marginLeftDelta = (int)event2.getRawX() - (int)event1.getRawX();
_marginTopDelta = (int)event2.getRawY() - (int)event1.getRawY();
layoutParams.leftMargin = _initialMarginLeft + _marginLeftDelta; // scaled if ratio is not 1.0
layoutParams.topMargin = _initialMarginTop + _marginTopDelta;

Log.i("MOVING", "X: " + event2.getX() + " Y: " + event2.getY());
		
this.setLayoutParams(layoutParams);
this.requestLayout();
}

// Redraws for every state, including a scroll that changes no state.
invalidate();
return true;
}


private PointF getCurrentPositionOfFreezedCorner()
{	
// Returns the corner diagonally opposite the grabbed marker, or (0, 0) when no marker has been
// chosen.
return _activeScalingMarker == Corner.LEFT_TOP ? getImageCornerPosition(Corner.RIGHT_BOTTOM) :
			 _activeScalingMarker == Corner.LEFT_BOTTOM ? getImageCornerPosition(Corner.RIGHT_TOP) :
			 _activeScalingMarker == Corner.RIGHT_TOP ? getImageCornerPosition(Corner.LEFT_BOTTOM) :
		     _activeScalingMarker == Corner.RIGHT_BOTTOM ? getImageCornerPosition(Corner.LEFT_TOP) :
			 new PointF(0.0f, 0.0f);
}


// supposed to NOT affect main ratio
private void calculateDeltas(float p1x, float p1y, float p2x, float p2y)
{
// Rotating both screen points by -_degrees turns the drag into the image's unrotated axes; the
// pivot cannot change their difference. For example, with the image rotated 90 degrees, a 30 px
// drag straight down becomes _deltaX 30, along the image's width.
float p1[] = { p1x, p1y };
float p2[] = { p2x, p2y };

Matrix transform = new Matrix();
transform.preRotate((float) (-1.0 * _degrees), getRawCenterX(), getRawCenterY());

transform.mapPoints(p1); // returns values into p
transform.mapPoints(p2); // returns values into p

_deltaX = p2[0] - p1[0];
_deltaY = p2[1] - p1[1];

// need for negative direction
if (_activeScalingMarker == Corner.LEFT_TOP)
{
// For LEFT_TOP, outward means left and up, so both axes flip to make outward growth positive.
_deltaX *= -1.0f;
_deltaY *= -1.0f;
}
else if (_activeScalingMarker == Corner.LEFT_BOTTOM)
{
// For LEFT_BOTTOM, outward is left and down, so only x flips.
_deltaX *= -1.0f;
}
else if (_activeScalingMarker == Corner.RIGHT_BOTTOM)
{
// deltas keep their direction
}
else if (_activeScalingMarker == Corner.RIGHT_TOP)
{
// For RIGHT_TOP, outward is right and up, so only y flips.
_deltaY *= -1.0f;
}
}


/**
 * Nothing is shown on a press.
 */
@Override
public void onShowPress(MotionEvent e)
{
// empty
}


/**
 * Returns false; taps on the buttons are handled on ACTION_UP in onTouchEvent instead.
 */
@Override
public boolean onSingleTapUp(MotionEvent e) {
	return false;
}
/**
 * Edit text object listener
 */
public interface OnEditTextControlListener
{
/**
 * Called from the save button with this control, while the control is still attached to its
 * parent.
 */
public void editTextObject(TextControlView control);	
}
}
