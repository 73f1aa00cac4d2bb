/*
 * Steps a DrawView through eleven neon colour presets, starting at a random one.
 */
package com.peltetra;

import java.util.Random;

public class KidsEffect{
	private int Effect=0;
	private int MaxEffect=10;
	
	/**
	 * The random start is 0 to 9, since nextInt excludes MaxEffect; preset 10 is reached only by
	 * stepping from 9.
	 */
	public void setEffect(){
		Random r = new Random();
		Effect=r.nextInt(MaxEffect);		
	}

	
	/**
	 * Clears the mask filter, shader and shadow and sets width 5 before applying the current
	 * preset, so no earlier effect carries over.
	 */
	public void set(DrawView dv){
	dv.mPaint.setMaskFilter(null);
	dv.setNeon(false);
	dv.mPaint.setShader(null);
	dv.setPaintWidth(5);
	dv.mPaint.setShadowLayer(0f,0f,0f,0x00000000);
	
	
	switch(Effect){
	case 0:	
		dv.setNeon(true);
		dv.setColor(0xff0000ff,false);
		break;
	case 1:
		dv.setNeon(true);
		dv.setColor(0xffffff00,false);
		break;
	case 2:
		dv.setNeon(true);
		dv.setColor(0xff0088ff,false);
		break;
	case 3:
		dv.setNeon(true);
		dv.setColor(0xaa00ff22,false);
		break;	
	case 4:
		dv.setNeon(true);
		dv.setColor(0xCC33CC66,false);
		break;
	case 5:
		dv.setNeon(true);
		dv.setColor(0xff00ffff,false);
		break;	
	case 6:
		dv.setNeon(true);
		dv.setColor(0xffff00ff,false);
		break;	
	case 7:
		dv.setNeon(true);
		dv.setColor(0xff33ff33,false);
		break;	
	case 8:
		dv.setNeon(true);
		dv.setColor(0xff8800ff,false);
		break;	
	case 9:
		dv.setNeon(true);
		dv.setColor(0xffff0000,false);
		break;
	case 10:
		dv.setNeon(true);
		dv.setColor(0xaaaa0022,false);
		break;
	default:
	}
	
	// Advances for the next call, wrapping from 10 back to 0.
	Effect++;
	if(Effect>MaxEffect)
		Effect=0;
	
	}
}
