/*
 * Blur screen: a radius bar returned as b and a blur style returned as m, defaulting to 82 and
 * NORMAL.
 */
package com.peltetra;

/** Blur settings: radius and style. */
public class PaintEffectBlur extends PaintEffectActivity {
	@Override
	protected void addRows() {
		bar("b", "blur_MAIN_mBlur", 82, 100, R.string.fx_blur);
		choice("m", "blur_MAIN_style", "NORMAL", "INNER", "NORMAL", "OUTER", "SOLID");
	}
}
