/*
 * Robolectric tests that drive the activity first through Board: strokes, undo and redo, clearing,
 * zoom and pan, the colour band, settings, dialogs and the menu and back keys. Each test starts a
 * freshly built activity and then checks pixels, view visibility or dialog titles.
 */
package com.peltetra;

import static com.peltetra.Board.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	@Test
	public void startShowsTheBoardAndTheFirstRunTip() {
		first a = start();
		assertTrue(a.dv.getWidth() > 0);
		assertEquals("Welcome", shadowOf(dialog()).getTitle());
		assertEquals(View.VISIBLE, a.findViewById(R.id.QuickView).getVisibility());
		View toolbar = a.findViewById(R.id.pscroll);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// The toolbar must have some height and end above half of dv's height.
		assertTrue(toolbar.getHeight() > 0 && toolbar.getBottom() < a.dv.getHeight() / 2);
	}

	@Test
	public void strokesUndoAndRedo() {
		first a = start();
		int[] empty = board(a);
		stroke(a.dv, 60, 200, 250, 260);
		int[] one = board(a);
		assertTrue(changed(empty, one) > 100);
		stroke(a.dv, 60, 300, 250, 300);
		int[] two = board(a);
		assertTrue(changed(one, two) > 100);

		// The second stroke is located by the rows where it changed the one-stroke board; after
		// undo those rows must match that board exactly, and after redo they must differ again.
		int w = a.dv.mBitmaps.get(0).getWidth();
		boolean[] second = rows(one, two, w);

		tap(a, R.id.IB_Undo);
		assertEquals(0, changedIn(second, one, board(a), w));
		assertTrue(changed(empty, board(a)) > 100);
		tap(a, R.id.IB_Redo);
		assertTrue(changedIn(second, one, board(a), w) > 100);
	}

	@Test
	public void clearAfterConfirm() {
		first a = start();
		int[] empty = board(a);
		stroke(a.dv, 60, 200, 250, 260);
		tap(a, R.id.IB_Clear);
		assertEquals("Clear screen", shadowOf(dialog()).getTitle());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming must bring back exactly the pixels of the board from before any stroke.
		assertArrayEquals(empty, board(a));
	}

	@Test
	public void zoomPanAndRecentre() {
		first a = start();
		stroke(a.dv, 100, 150, 220, 300);
		// Pixels are read from what the view draws, since the zoom is expected to change that.
		int[] whole = shot(a.dv);
		tap(a, R.id.IB_ZOOMPAN);
		pinch(a.dv);
		int[] zoomed = shot(a.dv);
		assertTrue(changed(whole, zoomed) > 1000);
		// With zoom-pan on, this drag is expected to pan rather than draw: after reset, the view
		// must match the picture from before zooming pixel for pixel.
		stroke(a.dv, 100, 200, 200, 250);
		assertTrue(changed(zoomed, shot(a.dv)) > 1000);
		tap(a, R.id.IB_RESET);
		assertArrayEquals(whole, shot(a.dv));
	}

	@Test
	public void colourBandTapAndLongPress() {
		first a = start();
		View band = a.findViewById(R.id.QuickView);
		// The band is split into twelve equal cells, and 2.5 cells from the left is the middle of
		// the third.
		float cell = band.getWidth() / 12f;
		touch(band, android.view.MotionEvent.ACTION_DOWN, 2.5f * cell, 10);
		touch(band, android.view.MotionEvent.ACTION_UP, 2.5f * cell, 10);
		idle();
		assertEquals(0xFFFF0000, a.dv.getColor());

		touch(band, android.view.MotionEvent.ACTION_DOWN, 4.5f * cell, 10);
		// The finger goes down on the fifth cell before the long click, so the dialog that follows
		// belongs to that cell.
		band.performLongClick();
		idle();
		AlertDialog d = dialog();
		((android.widget.SeekBar) d.findViewById(R.id.alpha)).setProgress(100);
		((android.widget.SeekBar) d.findViewById(R.id.colorsize)).setProgress(25);
		press(d, DialogInterface.BUTTON_POSITIVE);
		// A progress of 100 shows up as the alpha byte 0x64, which is 100 in hexadecimal.
		assertEquals(0x64FFFF00, a.dv.getColor());
		assertEquals(25, (int) a.dv.getPaintWidth());
		// Index of the pixel at x 155, y 200: the midpoint of the stroke drawn next, from x 60 to
		// 250 at y 200.
		int centre = 200 * a.dv.getWidth() + 155, board = shot(a.dv)[centre];
		stroke(a.dv, 60, 200, 250, 200);
		int blend = shot(a.dv)[centre];
		assertNotEquals(board, blend);
		// At that alpha the stroke blends with what lies under it, so the pixel matches neither
		// the old board nor the opaque colour.
		assertNotEquals(0xFFFFFF00, blend);
		tap(a, R.id.IB_Undo);
		tap(a, R.id.IB_Redo);
		assertEquals(blend, shot(a.dv)[centre]);
	}

	@Test
	public void settingsScreenChoosesThePicker() {
		first a = start();
		tap(a, R.id.IB_Settings);
		Settings settings = org.robolectric.Robolectric.buildActivity(Settings.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// Each key must exist on the settings screen, and setting ColorPicker to "1" must make the
		// paint button open ColorPickerActivity.
		for (String key : new String[] { "fullScreen", "colorBand", "cbTips", "cbKidsVib", "cbKidsSound", "photoServerUrl", "updateServer" })
			assertNotNull(key, settings.findPreference(key));
		((android.preference.ListPreference) settings.findPreference("ColorPicker")).setValue("1");

		tap(a, R.id.IB_Paint);
		assertEquals(ColorPickerActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aboutAndFeedback() {
		first a = start();
		tap(a, R.id.IB_About);
		AlertDialog about = dialog();
		assertEquals("About Peltetra", shadowOf(about).getTitle());
		press(about, DialogInterface.BUTTON_NEUTRAL);
		android.content.Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		assertEquals(android.content.Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@paintapp.example", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void menuKeyHidesAndShowsTheBars() {
		first a = start();
		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The menu key toggles: the first press hides the three bars, and the second shows them
		// again.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		for (int id : new int[] { R.id.pscroll, R.id.QuickView, R.id.PanZoomLayout })
			assertEquals(View.INVISIBLE, a.findViewById(id).getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
		for (int id : new int[] { R.id.pscroll, R.id.QuickView, R.id.PanZoomLayout })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
	}

	@Test
	public void backKeySavesTheLastPictureAndTheNextStartOffersIt() {
		setting("cbTips", true);
		first a = start();
		stroke(a.dv, 60, 200, 250, 260);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Exit", shadowOf(dialog()).getTitle());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// The last picture is saved in the app directory under this fixed name and must not be
		// empty.
		java.io.File last = new java.io.File(first.getAppDir(a) + "Peltetra.com-last.jpg");
		assertTrue(last.length() > 0);

		first again = start();
		AlertDialog offer = dialog();
		// A new start offers the saved picture, and accepting it changes more than 1000 board
		// pixels.
		assertEquals("Load your last picture?", shadowOf(offer).getTitle());
		int[] before = board(again);
		press(offer, DialogInterface.BUTTON_POSITIVE);
		assertTrue(changed(before, board(again)) > 1000);
	}
}
