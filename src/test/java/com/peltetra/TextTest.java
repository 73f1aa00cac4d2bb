/*
 * Robolectric tests of text on the board. Text is added through TextEditActivity and then moved,
 * resized, rotated and closed by dragging on its TextControlView. Closing at one corner reopens
 * the editor with the text's values, and OK with no font category only warns. Text can also be
 * drawn along the next stroke through the Text screen. The select and addText helpers are shared,
 * and addText expects that the newest child of saveLayout is the text it just added.
 */
package com.peltetra;

import static com.peltetra.Board.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.BrileLix.TextControlView;
import com.BrileLix.TextEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

	static void select(android.app.Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// A spinner tells its listener about a new selection during layout, so the view is
		// measured and laid out again, with idle after each, before the choice takes effect.
		a.findViewById(spinner).getRootView().measure(0, 0);
		idle();
		a.getWindow().getDecorView().requestLayout();
		idle();
	}

	/** Writes a text in the editor with a built-in font and returns to the board with OK. */
	static TextControlView addText(first a, TextEditActivity editor, String text) {
		((EditText) editor.findViewById(R.id.editText)).setText(text);
		// The category is picked before the font. Reopening later expects them back as sticker2
		// and DejaVuSerif.
		select(editor, R.id.TextCategory, 1);
		select(editor, R.id.TextFont, 1);
		((SeekBar) editor.findViewById(R.id.barFontSize)).setProgress(30);
		tap(editor, R.id.TextEditOK);
		answer(a, editor);
		RelativeLayout board = (RelativeLayout) a.findViewById(R.id.saveLayout);
		idle();
		return (TextControlView) board.getChildAt(board.getChildCount() - 1);
	}

	@Test
	public void textObjectIsAddedMovedScaledRotatedAndClosed() {
		first a = start();
		tap(a, R.id.IB_Text);
		TextControlView text = addText(a, opened(a, TextEditActivity.class), "Hello board");
		assertEquals("Hello board", TextControlView.mTextObject.getText());
		// The seek bar at 30 in addText must give a stored size of 36.
		assertEquals(36, TextControlView.mTextObject.getSize());
		int side = text.getWidth();
		assertTrue(side > 24);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) text.getLayoutParams();
		int left = p.leftMargin;
		// A drag from the centre by 40 and 30 must move the left margin by exactly 40.
		stroke(text, side / 2f, side / 2f, side / 2f + 40, side / 2f + 30);
		assertEquals(left + 40, ((RelativeLayout.LayoutParams) text.getLayoutParams()).leftMargin);

		int w = text.getBitmap().getWidth(), h = text.getBitmap().getHeight();
		// This drag starts half-way between the view's edge and the bitmap's extent, outside the
		// text itself, and must make the view wider.
		stroke(text, (side + w) / 2f, (side + h) / 2f, (side + w) / 2f + 30, (side + h) / 2f + 30);
		assertTrue(text.getLayoutParams().width > side);
		side = text.getLayoutParams().width;
		// The view is laid out at its new side so that the shot covers all of it.
		text.layout(0, 0, side, side);

		int[] before = shot(text);
		// A drag from the top middle to the right middle must change more than 50 pixels of the
		// shot.
		stroke(text, side / 2f, 12, side - 12, side / 2f);
		assertTrue(changed(before, shot(text)) > 50);

		// A tap with no movement 12 pixels inside the top-right corner must remove the view.
		stroke(text, side - 12, 12, side - 12, 12);
		assertNull(text.getParent());

		tap(a, R.id.IB_Text);
		android.util.DisplayMetrics screen = a.getResources().getDisplayMetrics();
		android.graphics.Bitmap tall = addText(a, opened(a, TextEditActivity.class), "A\nB\nC\nD\nE\nF\nG\nH").getBitmap();
		// Eight lines of text must still fit within 35% of the screen's height and width.
		assertTrue(tall.getHeight() <= screen.heightPixels * .35f && tall.getWidth() <= screen.widthPixels * .35f);
	}

	@Test
	public void saveMarkReopensTheEditorWithTheTextsValues() {
		first a = start();
		tap(a, R.id.IB_Text);
		TextControlView text = addText(a, opened(a, TextEditActivity.class), "Again");
		int side = text.getWidth();
		// A tap at the bottom-right corner removes the text and opens the editor again.
		stroke(text, side - 12, side - 12, side - 12, side - 12);
		assertNull(text.getParent());

		TextEditActivity editor = opened(a, TextEditActivity.class);
		assertEquals("Again", ((EditText) editor.findViewById(R.id.editText)).getText().toString());
		assertEquals(a.getString(R.string.sticker2), ((Spinner) editor.findViewById(R.id.TextCategory)).getSelectedItem());
		assertEquals("DejaVuSerif", ((Spinner) editor.findViewById(R.id.TextFont)).getSelectedItem());
		tap(editor, R.id.TextEditOK);
		answer(a, editor);
		RelativeLayout board = (RelativeLayout) a.findViewById(R.id.saveLayout);
		assertTrue(board.getChildAt(board.getChildCount() - 1) instanceof TextControlView);
		assertEquals(36, TextControlView.mTextObject.getSize());
	}

	@Test
	public void okWithoutAFontCategoryOnlyShowsTheMessage() {
		first a = start();
		tap(a, R.id.IB_Text);
		TextEditActivity editor = opened(a, TextEditActivity.class);
		tap(editor, R.id.TextEditOK);
		// The first OK only shows the Text1 toast. After choosing a category and then going back
		// to position 0, OK must still leave the editor open.
		assertEquals(a.getString(R.string.Text1), ShadowToast.getTextOfLatestToast());
		select(editor, R.id.TextCategory, 1);
		select(editor, R.id.TextCategory, 0);
		tap(editor, R.id.TextEditOK);
		assertFalse(editor.isFinishing());
	}

	@Test
	public void textAlongTheNextStroke() {
		setting("cbTips", true);
		first a = start();
		tap(a, R.id.IB_Effect);
		tap(a, R.id.IB_V_Text);
		Text screen = opened(a, Text.class);
		((MultiAutoCompleteTextView) screen.findViewById(R.id.TextViewbox)).setText("Path");
		select(screen, R.id.TextSpinner2, 1);
		select(screen, R.id.TextSpinner1, 0);
		tap(screen, R.id.TextButtonOK);
		answer(a, screen);
		// The entered "Path" comes back with a trailing space.
		assertEquals("Path ", a.dv.getTxt());

		int[] empty = board(a);
		stroke(a.dv, 40, 200, 280, 200);
		// The stroke must draw more than 200 changed pixels and leave a step to undo.
		int drawn = changed(empty, board(a));
		assertTrue(drawn > 200);
		assertTrue(a.dv.cm.hasMoreUndo());

		// a font whose category is gone, then the store on a device without one
		a.dv.setTxt("Path ", "FILL", "Retro1", "retro", 50);
		tap(a, R.id.IB_V_Text);
		tap(a, R.id.IB_V_Text);
		screen = opened(a, Text.class);
		// With activity checking on, starting an activity that nothing resolves throws. Choosing
		// the last TextSpinner2 item must then end in the exception2 toast.
		org.robolectric.Shadows.shadowOf(screen.getApplication()).checkActivities(true);
		select(screen, R.id.TextSpinner2, ((Spinner) screen.findViewById(R.id.TextSpinner2)).getCount() - 1);
		assertEquals(a.getString(R.string.exception2), ShadowToast.getTextOfLatestToast());
	}
}
