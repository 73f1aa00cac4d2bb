/*
 * Shadow screen: radius on 0-100, a colour defaulting to gray, and x and y offsets on 0-30,
 * returned as r, c, x and y.
 */
package com.peltetra;

import android.graphics.Color;

/** Shadow settings: radius, colour and offset. */
public class PaintEffectShadow extends PaintEffectActivity {
	@Override
	protected void addRows() {
		bar("r", "shadow_MAIN_mRadius", 60, 100, R.string.fx_radius);
		colour("c", "shadow_MAIN_color", Color.GRAY);
		bar("x", "shadow_MAIN_mX", 7, 30, R.string.fx_dx);
		bar("y", "shadow_MAIN_mY", 5, 30, R.string.fx_dy);
	}
}
