/*
 * Adds pinch zoom to the one-finger listener. In ZOOM with two or more pointers, each move scales
 * the zoom by the ratio of the current finger distance to the previous one. Otherwise a move pans
 * by the finger's travel as a fraction of the view size. The last position is stored after every
 * event for the next delta.
 */
package com.peltetra;

import android.view.MotionEvent;
import android.view.View;

/**
 * Multi-touch pan and zoom of a ZoomState: one finger pans, and in ZOOM two fingers pinch to zoom.
 */
public class SimpleZoomListener extends SimpleZoomListenerOLDAPI {

	public enum ControlType {
		PAN, ZOOM
	}

	private ControlType mControlType = ControlType.ZOOM;
	private float mDistance;

	public void setControlType(ControlType controlType) {
		mControlType = controlType;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getPointerCount() > 1 && mControlType == ControlType.ZOOM) {
			float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			// mDistance is 0 until a two-finger event records a distance, so the first move only
			// records it; fingers going from 100 to 150 px apart then multiply the zoom by 1.5.
			if (action == MotionEvent.ACTION_MOVE && mDistance > 0) {
				mState.setZoom(mState.getZoom() * distance / mDistance);
				mState.notifyObservers();
			}
			// Reset when a finger lifts, so the next pinch starts from its own distance.
			mDistance = action == MotionEvent.ACTION_POINTER_UP ? 0 : distance;
		} else if (action == MotionEvent.ACTION_MOVE) {
			pan((event.getX() - mX) / v.getWidth(), (event.getY() - mY) / v.getHeight());
		}
		mX = event.getX();
		mY = event.getY();
		return true;
	}
}
