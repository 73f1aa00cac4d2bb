/*
 * Emboss screen with six bars returned as x, y, z, a, s and b; the three light direction bars run
 * 0-10, ambient and blur run 0-100, and specular runs 0-200.
 */
package com.peltetra;

/** Emboss settings: light direction, ambient light, specular highlight and blur. */
public class PaintEffectEmboss extends PaintEffectActivity {
	@Override
	protected void addRows() {
		bar("x", "emboss_MAIN_mX", 2, 10, R.string.fx_x);
		bar("y", "emboss_MAIN_mY", 1, 10, R.string.fx_y);
		bar("z", "emboss_MAIN_mZ", 1, 10, R.string.fx_z);
		bar("a", "emboss_MAIN_mAmbient", 40, 100, R.string.fx_ambient);
		bar("s", "emboss_MAIN_mSpecular", 100, 200, R.string.fx_specular);
		bar("b", "emboss_MAIN_mBlur", 82, 100, R.string.fx_blur);
	}
}
