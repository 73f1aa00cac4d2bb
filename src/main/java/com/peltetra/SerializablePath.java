package com.peltetra;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Path that also keeps the points it was built from, so a stroke can be written out and
 * rebuilt later.
 */
public class SerializablePath extends Path implements Serializable {

	private static final long serialVersionUID = -5974912367682897467L;

	/**
	 * Path is not Serializable, so its shape is not written. Only these points are, and the stroke
	 * is rebuilt from them.
	 */
	public ArrayList<float[]> pathPoints = new ArrayList<float[]>();

	public void addPathPoints(float[] points) {
		pathPoints.add(points);
	}
}
