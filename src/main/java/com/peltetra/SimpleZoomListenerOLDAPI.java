package com.peltetra;

import android.view.MotionEvent;
import android.view.View;

/**
 * One-finger pan and zoom of a ZoomState: in ZOOM a vertical drag zooms in (up) or out (down), in
 * PAN the picture follows the finger.
 */
public class SimpleZoomListenerOLDAPI implements View.OnTouchListener {

	public enum ControlTypeOLD {
		PAN, ZOOM
	}

	private ControlTypeOLD mControlType = ControlTypeOLD.ZOOM;
	protected ZoomState mState;
	protected float mX, mY;

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public void setControlType(ControlTypeOLD controlType) {
		mControlType = controlType;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = (event.getY() - mY) / v.getHeight();
			if (mControlType == ControlTypeOLD.ZOOM) {
				// The zoom is exponential, so equal drags give equal factors. Dragging up one full
				// view height (dy -1) multiplies it by 20.
				mState.setZoom(mState.getZoom() * (float) Math.pow(20, -dy));
				mState.notifyObservers();
			} else {
				pan((event.getX() - mX) / v.getWidth(), dy);
			}
		}
		// The position is stored on every event, down included, so each move is measured from the
		// last one.
		mX = event.getX();
		mY = event.getY();
		return true;
	}

	protected void pan(float dx, float dy) {
		// Moves are fractions of the view size, divided by zoom so the picture keeps pace with the
		// finger at any zoom. The pan goes opposite to the drag.
		mState.setPanX(mState.getPanX() - dx / mState.getZoom());
		mState.setPanY(mState.getPanY() - dy / mState.getZoom());
		mState.notifyObservers();
	}
}
