/*
 * Robolectric tests of the colour pickers: the wheel and square pickers opened from the board,
 * kids mode, a solid background chosen in a dialog, and the text editor's preview colour. Touch
 * points are worked out from the view's size and density, and colours are compared byte by byte
 * within a tolerance.
 */
package com.peltetra;

import static com.peltetra.Board.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BrileLix.TextEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {

	static void click(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Picks pure blue on a square picker: the hue bar a third of the way down, then the square's top right. */
	static void pickBlue(ColorPickerView picker, boolean alphaBar) {
		float d = picker.getResources().getDisplayMetrics().density, off = 6 * d, bar = 28 * d;
		// The hue bar's centre is off plus half a bar in from the right edge. Its height is the
		// view's height less both margins, and less another bar and margin when an alpha bar is
		// shown; the tap lands a third of the way down it.
		click(picker, picker.getWidth() - off - bar / 2, off + (picker.getHeight() - 2 * off - (alphaBar ? bar + off : 0)) / 3f);
		// The square's top right: the hue bar, two margins and two more pixels in from the right,
		// one pixel below the top margin.
		click(picker, picker.getWidth() - 2 * off - bar - 2, off + 1);
	}

	static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search that returns the first match in tree order, the root itself included,
		// or null if there is none.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Same colour, give or take the rounding of a touch. */
	static boolean near(int expected, int actual) {
		// Checks each of the four bytes separately; for example 0xFF0000FF and 0xFF0003FA are
		// near, since no byte differs by more than 5.
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) > 6)
				return false;
		return true;
	}

	static int inked(int[] pixels, int colour) {
		int n = 0;
		for (int p : pixels)
			if (near(colour, p))
				n++;
		return n;
	}

	@Test
	public void wheelPickerColourAndSizeMakeTheNextStroke() {
		first a = start();
		tap(a, R.id.IB_Paint);
		ColorPickerActivityWheel picker = opened(a, ColorPickerActivityWheel.class);
		ColorWheelView wheel = (ColorWheelView) picker.findViewById(R.id.color_wheel_view);
		float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = Math.min(cx, cy);
		// Taps five sixths of the radius to the right of the centre; a later tap on the centre
		// finishes the picker.
		click(wheel, cx + r * 5 / 6, cy);
		((SeekBar) picker.findViewById(R.id.activity_color_picker_size)).setProgress(12);
		click(wheel, cx, cy);
		assertTrue(picker.isFinishing());
		answer(a, picker);

		assertEquals(0xFFFF0000, a.dv.getColor());
		assertEquals(12, (int) a.dv.getPaintWidth());
		stroke(a.dv, 60, 200, 250, 200);
		// The stroke is 190 pixels long and 12 wide, so about 2280 pixels, above the 1800
		// required, should carry the colour.
		assertTrue(inked(board(a), 0xFFFF0000) > 180 * 10);
	}

	@Test
	public void squarePickerOkAndCancel() {
		setting("ColorPicker", "1");
		first a = start();
		tap(a, R.id.IB_Paint);
		ColorPickerActivity picker = opened(a, ColorPickerActivity.class);
		pickBlue((ColorPickerView) picker.findViewById(R.id.color_picker_view), true);
		tap(picker, R.id.ACok_button);
		answer(a, picker);
		int blue = a.dv.getColor();
		assertTrue(near(0xFF0000FF, blue));

		tap(a, R.id.IB_Paint);
		picker = opened(a, ColorPickerActivity.class);
		// Another colour is picked before cancelling, and the board must keep the colour it had.
		click(picker.findViewById(R.id.color_picker_view), 10, 10);
		tap(picker, R.id.ACcancel_button);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		answer(a, picker);
		assertEquals(blue, a.dv.getColor());
	}

	@Test
	public void kidsModeFromThePicker() {
		first a = start();
		tap(a, R.id.IB_Paint);
		ColorPickerActivityWheel picker = opened(a, ColorPickerActivityWheel.class);
		((CheckBox) picker.findViewById(R.id.activitykidsCB)).setChecked(true);
		tap(picker, R.id.ACok_button);
		answer(a, picker);
		assertTrue(a.dv.Kids);
		assertTrue(a.dv.Neon);
	}

	@Test
	public void solidBackgroundColour() {
		first a = start();
		stroke(a.dv, 60, 200, 250, 200);
		tap(a, R.id.IB_Undo);
		tap(a, R.id.IB_Camera);
		// The fourth item of the camera dialog opens a dialog that holds a ColorPickerView.
		shadowOf(dialog()).clickOnItem(3);
		idle();
		AlertDialog d = dialog();
		pickBlue(find(d.getWindow().getDecorView(), ColorPickerView.class), true);
		press(d, DialogInterface.BUTTON_POSITIVE);
		int[] board = board(a);
		// Every board pixel must be near the picked colour, since the only stroke was undone
		// first.
		assertEquals(board.length, inked(board, 0xFF0000FF));
	}

	@Test
	public void textEditorColourButtonRecoloursThePreview() {
		first a = start();
		tap(a, R.id.IB_Text);
		TextEditActivity editor = opened(a, TextEditActivity.class);
		editor.OnTextColorClick(null);
		idle();
		AlertDialog d = dialog();
		pickBlue(find(d.getWindow().getDecorView(), ColorPickerView.class), false);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(near(0xFF0000FF, ((TextView) editor.findViewById(R.id.textPreview)).getCurrentTextColor()));
	}
}
