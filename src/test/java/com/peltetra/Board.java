/*
 * Helpers that let Robolectric tests start the activity first, set preferences, click, touch,
 * stroke and pinch views, read pixels back, and pass results between activities. Most steps end by
 * running the main looper until idle, so posted work has finished before a test checks anything.
 * The static field started links opened and answer: the intent of the screen last opened is kept
 * there and reused as the request the result answers.
 */
package com.peltetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: drives the drawing board as a user does. */
class Board {
	static Intent started;

	static first start() {
		// The launch intent is only handed to the activity; the class built is always first.
		return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.peltetra"));
	}

	static first start(Intent intent) {
		first a = Robolectric.buildActivity(first.class, intent).setup().get();
		idle();
		return a;
	}

	/**
	 * Stores by the value's runtime type, and anything not Boolean or Integer is cast to String;
	 * commit writes synchronously, so activities started afterwards read the new value.
	 */
	static void setting(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean)
			e.putBoolean(key, (Boolean) value);
		else if (value instanceof Integer)
			e.putInt(key, (Integer) value);
		else
			e.putString(key, (String) value);
		e.commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void stroke(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		// Ten evenly spaced moves between the ends; from x 60 to 250 each one adds 19 pixels, so
		// the view gets a steady drag rather than a jump.
		for (int i = 1; i <= 10; i++)
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	/** Two fingers moving apart from the middle of the view. */
	static void pinch(View v) {
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int step = 0; step <= 4; step++) {
			// Each finger sits d pixels from the middle: 20 at the first step, growing by 20 to
			// 100 at the last.
			float d = 20 + step * 20;
			// The first two-finger event is the second finger going down, so its action carries
			// pointer index 1; a plain ACTION_DOWN for the first finger is sent just before it.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			if (step == 0)
				touch(v, MotionEvent.ACTION_DOWN, cx - d, cy);
			MotionEvent.PointerProperties p0 = new MotionEvent.PointerProperties(), p1 = new MotionEvent.PointerProperties();
			p0.id = 0;
			p1.id = 1;
			MotionEvent.PointerCoords c0 = new MotionEvent.PointerCoords(), c1 = new MotionEvent.PointerCoords();
			c0.x = cx - d;
			c0.y = cy;
			c1.x = cx + d;
			c1.y = cy;
			MotionEvent e = MotionEvent.obtain(t, t, action, 2, new MotionEvent.PointerProperties[] { p0, p1 },
					new MotionEvent.PointerCoords[] { c0, c1 }, 0, 0, 1, 1, 0, 0, 0, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		touch(v, MotionEvent.ACTION_UP, cx, cy);
		idle();
	}

	static int[] shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return pixels(b);
	}

	static int[] pixels(Bitmap b) {
		// Row-major order: the pixel at x, y is at index y * width + x.
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	static int[] board(first a) {
		return pixels(a.dv.mBitmaps.get(0));
	}

	static int changed(int[] before, int[] after) {
		int n = 0;
		for (int i = 0; i < before.length; i++)
			if (before[i] != after[i])
				n++;
		return n;
	}

	/** Pixels that differ between two boards, counted only in the rows where a and b differ. */
	static boolean[] rows(int[] a, int[] b, int width) {
		// Marks each row that holds at least one differing pixel; the array length must be a whole
		// number of rows of the given width.
		boolean[] rows = new boolean[a.length / width];
		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				rows[i / width] = true;
		return rows;
	}

	/**
	 * Counts differences only inside the marked rows, so changes elsewhere in the picture are
	 * ignored.
	 */
	static int changedIn(boolean[] rows, int[] a, int[] b, int width) {
		int n = 0;
		for (int i = 0; i < a.length; i++)
			if (rows[i / width] && a[i] != b[i])
				n++;
		return n;
	}

	/** The activity the board started for a result, set up as its host starts it. */
	static <T extends Activity> T opened(Activity a, Class<T> screen) {
		// Builds the screen from the very intent the board sent, so it sees the same extras, after
		// checking that it names the expected class.
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		started = next.intent;
		T s = Robolectric.buildActivity(screen, next.intent).setup().get();
		idle();
		return s;
	}

	/** Hands the finished screen's result back to the board. */
	static void answer(Activity a, Activity screen) {
		// Delivers the screen's result code and intent as the answer to the request kept in
		// started, so it has to follow the matching opened call.
		shadowOf(a).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}
}
