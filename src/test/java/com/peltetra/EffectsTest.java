/*
 * Robolectric tests of drawing and photo effects. Most compare the board after one fixed stroke,
 * drawn with some effect buttons on, against a plain stroke. Others open an effect's settings
 * screen with a long click, change a control, and check the stored preference, the drawn result
 * and the value shown when the screen is opened again.
 */
package com.peltetra;

import static com.peltetra.Board.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	/** The board after one stroke on the left half, drawn with the given effect buttons on. */
	static int[] strokeWith(int... buttons) {
		// Starts a new activity on each call and taps IB_Effect before the given buttons, then
		// draws the same stroke every time, so the results can be compared pixel by pixel.
		first a = start();
		tap(a, R.id.IB_Effect);
		for (int b : buttons)
			tap(a, b);
		stroke(a.dv, 40, 150, 140, 300);
		return board(a);
	}

	/**
	 * Number of distinct colours among the pixels that differ from the background.
	 */
	static int colours(int[] pixels, int[] background) {
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] != background[i])
				set.add(pixels[i]);
		return set.size();
	}

	@Test
	public void everyDrawingEffectChangesTheStroke() {
		setting("cbTips", true);
		int[] plain = strokeWith();
		// Each effect on its own must change more than 200 pixels of the plain stroke; the
		// resource entry name labels any failure.
		for (int effect : new int[] { R.id.IB_V_Emboss, R.id.IB_V_Blur, R.id.IB_V_Shadow, R.id.IB_V_Shader, R.id.IB_V_Neon, R.id.IB_KIDS })
			assertTrue(getIdName(effect), changed(plain, strokeWith(effect)) > 200);

		first a = start();
		int[] empty = board(a);
		int half = a.dv.mBitmaps.get(0).getWidth() / 2;
		int[] mirrored = strokeWith(R.id.IB_V_Mirror);
		int right = 0;
		// i % (2 * half) is the column, so this counts changed pixels more than 10 columns right
		// of the middle, where only a mirrored copy of the left-half stroke is expected.
		for (int i = 0; i < empty.length; i++)
			if (i % (2 * half) > half + 10 && mirrored[i] != empty[i])
				right++;
		assertTrue(right > 200);

		assertTrue(colours(strokeWith(R.id.IB_V_Rainbow), empty) > 5);
	}

	static String getIdName(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	@Test
	public void embossAmbientAndShaderTileModeChangeTheStroke() {
		setting("cbTips", true);
		// Each row holds a button id, a preference key and two values for it; the strokes drawn
		// with the two values must differ by more than 100 pixels.
		Object[][] settings = { { R.id.IB_V_Emboss, "emboss_MAIN_mAmbient", 10, 90 }, { R.id.IB_V_Shader, "shader_MAIN_mode", "MIRROR", "CLAMP" } };
		for (Object[] s : settings) {
			setting((String) s[1], s[2]);
			int[] one = strokeWith((Integer) s[0]);
			setting((String) s[1], s[3]);
			assertTrue(getIdName((Integer) s[0]), changed(one, strokeWith((Integer) s[0])) > 100);
		}
	}

	@Test
	public void kidsModeVibratesUnlessTurnedOff() {
		setting("cbTips", true);
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		strokeWith(R.id.IB_KIDS);
		// Kids mode vibrates by default, and with cbKidsVib true no vibration time is recorded.
		assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
		shadowOf(vibrator).reset();
		setting("cbKidsVib", true);
		strokeWith(R.id.IB_KIDS);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void effectScreensApplyAndRememberTheirSettings() {
		setting("cbTips", true);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		int[] plain = strokeWith();
		// Each row holds the effect button, its settings screen, the preference key its first seek
		// bar writes, and the value to set.
		Object[][] screens = { { R.id.IB_V_Emboss, PaintEffectEmboss.class, "emboss_MAIN_mX", 7 },
				{ R.id.IB_V_Blur, PaintEffectBlur.class, "blur_MAIN_mBlur", 30 },
				{ R.id.IB_V_Shadow, PaintEffectShadow.class, "shadow_MAIN_mRadius", 70 },
				{ R.id.IB_V_Shader, PaintEffectShader.class, "shader_MAIN_x0", 7 } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) s[1];
			first a = start();
			a.findViewById((Integer) s[0]).performLongClick();
			Activity effect = opened(a, screen);
			// The first SeekBar found depth-first under effectRows is the one tied to the key in
			// the row.
			SeekBar first = ColorPickerTest.find(effect.findViewById(R.id.effectRows), SeekBar.class);
			int value = (Integer) s[3];
			first.setProgress(value);
			tap(effect, R.id.effectOK);
			answer(a, effect);
			assertEquals(value, prefs.getInt((String) s[2], -1));
			stroke(a.dv, 40, 150, 140, 300);
			assertTrue(screen.getSimpleName(), changed(plain, board(a)) > 200);

			a.findViewById((Integer) s[0]).performLongClick();
			effect = opened(a, screen);
			// Reopening the screen shows the stored value, and cancelling leaves no result intent.
			assertEquals(value, ColorPickerTest.find(effect.findViewById(R.id.effectRows), SeekBar.class).getProgress());
			tap(effect, R.id.effectCancel);
			assertNull(org.robolectric.Shadows.shadowOf(effect).getResultIntent());
		}
	}

	@Test
	public void blurScreenReturnsTheChosenStyle() {
		setting("cbTips", true);
		first a = start();
		a.findViewById(R.id.IB_V_Blur).performLongClick();
		Activity effect = opened(a, PaintEffectBlur.class);
		Spinner style = ColorPickerTest.find(effect.findViewById(R.id.effectRows), Spinner.class);
		assertEquals("NORMAL", style.getSelectedItem());
		// Position 2 of the style list is stored as "OUTER".
		style.setSelection(2);
		tap(effect, R.id.effectOK);
		answer(a, effect);
		assertEquals("OUTER", PreferenceManager.getDefaultSharedPreferences(a).getString("blur_MAIN_style", null));
	}

	@Test
	public void grayAndSepiaTurnThePictureAndStrokesRevealIt() {
		setting("cbTips", true);
		first a = start();
		// For an even height this is the pixel at row height / 2, column width / 2; e.g. 320 by
		// 480 gives 76800 + 160, which is row 240, column 160.
		int middle = a.dv.getWidth() * a.dv.getHeight() / 2 + a.dv.getWidth() / 2;
		int navy = shot(a.dv)[middle];
		tap(a, R.id.IB_PhotoEffect);
		tap(a, R.id.IB_V_GRAY);
		int grey = shot(a.dv)[middle];
		// Grey has equal red, green and blue; sepia must order them with red above green above
		// blue.
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		stroke(a.dv, 60, 100, 250, 100);
		int[] revealed = shot(a.dv);
		int shown = 0;
		for (int p : revealed)
			if (p == navy)
				shown++;
		// More than 500 pixels must show the colour from before grey again where the stroke
		// passed.
		assertTrue(shown > 500);
		tap(a, R.id.IB_V_SEPIA);
		int sepia = shot(a.dv)[middle];
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));

		tap(a, R.id.IB_Clear);
		press(dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		// Clearing brings back the middle pixel's colour from before grey.
		assertEquals(navy, shot(a.dv)[middle]);
	}

	@Test
	public void afterGreyAPictureThatDoesNotLoadLeavesTheBoardToDrawOn() throws Exception {
		setting("cbTips", true);
		first a = start();
		// A file named 0.jpg holding text; choosing it through the third camera item and the saved
		// list must still leave a board that a stroke can change.
		java.nio.file.Files.write(new java.io.File(first.getAppDir(a), "0.jpg").toPath(), "not a picture".getBytes());
		tap(a, R.id.IB_PhotoEffect);
		tap(a, R.id.IB_V_GRAY);
		tap(a, R.id.IB_Camera);
		shadowOf(dialog()).clickOnItem(2);
		idle();
		SavedImages saved = opened(a, SavedImages.class);
		shadowOf(saved.getListView()).performItemClick(0);
		answer(a, saved);
		int[] before = board(a);
		stroke(a.dv, 60, 100, 250, 100);
		assertTrue(changed(before, board(a)) > 100);
	}
}
