package com.peltetra;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * Holds data and commands for a canvas feature: a stroke, text drawn on a path, or a set of rainbow lines.
 */
public class DrawingPath implements ICanvasCommand, Serializable {

private static final long serialVersionUID = 8389975549034466259L;
	
	public SerializablePath path = new SerializablePath();
	public Paint2 paint = new Paint2();
	public float x1,y1;
	public float x2,y2;
	/**
	 * When isTxt is true it wins over isRainbow in draw. These are boxed Booleans, so a null value
	 * would throw when draw unboxes it.
	 */
	public Boolean isTxt = false;
	public Boolean isRainbow = false;
	public String txt = new String();
	
	/**
	 * Must be non-null whenever isRainbow is set and isTxt is not. Each entry is drawn from its
	 * own x1, y1, x2, y2 and paint, and its path is ignored.
	 */
	public ArrayList<DrawingPath> arrayofRainbows;

	/*
	 * Since Paint doesn't implement Serializable, I extend Paint to support that. 
	 * It's basically a wrapper class.
	 */
	 static class Paint2
     extends Paint
     implements Serializable
	 {
		/**
		 * Paint itself is not Serializable, so its state is not written. On deserialization it is
		 * rebuilt by Paint's no-argument constructor with default settings.
		 */
		private static final long serialVersionUID = 2820419804517378143L;
	 }
	 
	@Override
	public void draw(Canvas c){ // Draw this specific path
		if(isTxt){
			c.drawTextOnPath(txt,path, 0, 0, paint);
		}
		else
		{
			if(!isRainbow)
				c.drawPath(path, paint);
			else{
				for(int i = 0; i < arrayofRainbows.size(); i++){
					DrawingPath dp = arrayofRainbows.get(i);
					c.drawLine(dp.x1, dp.y1, dp.x2, dp.y2, dp.paint);
				}
			}
		}
	}

	@Override
	public void undo() {
	}
}
