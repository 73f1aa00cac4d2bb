/*
 * Gradient screen with two colour panels, four point bars and a radius bar on 0-100, plus choices
 * of gradient type and tile mode.
 */
package com.peltetra;

/** Gradient settings: two colours, start and end points, radius, kind and tiling. */
public class PaintEffectShader extends PaintEffectActivity {
	@Override
	protected void addRows() {
		colour("c1", "shader_MAIN_c1", 0xFFFF00FF);
		colour("c2", "shader_MAIN_c2", 0xFFFFFF00);
		bar("x0", "shader_MAIN_x0", 32, 100, R.string.fx_x0);
		bar("y0", "shader_MAIN_y0", 32, 100, R.string.fx_y0);
		bar("x1", "shader_MAIN_x1", 51, 100, R.string.fx_x1);
		bar("y1", "shader_MAIN_y1", 51, 100, R.string.fx_y1);
		bar("r", "shader_MAIN_r", 2, 100, R.string.fx_radius);
		// The default word must be one of the listed words, or the first word is selected instead.
		choice("type", "shader_MAIN_type", "RADIAL", "LINEAR", "RADIAL");
		choice("tileMode", "shader_MAIN_mode", "MIRROR", "MIRROR", "CLAMP", "REPEAT");
	}
}
