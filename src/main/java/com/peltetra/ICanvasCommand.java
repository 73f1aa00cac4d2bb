/*
 * A drawing command that paints onto a given Canvas and can be undone.
 */
package com.peltetra;

import android.graphics.Canvas;

public interface ICanvasCommand {
	
    void draw(Canvas canvas);
    
    public void undo();

}
