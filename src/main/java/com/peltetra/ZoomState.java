package com.peltetra;

import java.util.Observable;

/**
 * Pan and zoom of the drawing. The pan is the point of the picture shown in the middle of the
 * view, as a fraction of its width and height; zoom 1 fits the picture in the view.
 */
public class ZoomState extends Observable {
	private float mZoom = 1;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	/**
	 * The aspect quotient is the picture's aspect over the view's; the side that fills the view
	 * keeps the zoom, the other is shrunk so the whole picture fits.
	 */
	public float getZoomX(float aspectQuotient) {
		// With an aspect quotient of 2 and zoom 3, X keeps 3 and Y gets min(3, 1.5) = 1.5; a
		// quotient of 0.5 gives the reverse.
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}

	public void setPanX(float panX) {
		// Setters only mark the state changed. Observers hear of it only when a caller then runs
		// notifyObservers.
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	/**
	 * Back to the whole picture, centred.
	 */
	public void reset() {
		setZoom(1);
		setPanX(0.5f);
		setPanY(0.5f);
		// Marked changed again so observers are told even when the state was already at the reset
		// values.
		setChanged();
		notifyObservers();
	}
}
