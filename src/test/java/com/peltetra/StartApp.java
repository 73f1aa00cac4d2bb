/*
 * Drives the launch through an ActivityController and renders one screenshot in layers. The
 * activity's decor view is drawn first, then each dialog still showing is drawn centred over it,
 * in the order Robolectric recorded them.
 */
package com.peltetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, lets it settle, saves a screenshot of its window to
 * target/start.png and prints the dialogs and toasts it shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.peltetra");
		ActivityController<first> controller = Robolectric.buildActivity(first.class, launch).setup();
		// Eight 500 ms waits, each followed by running the main looper's queue, give delayed tasks
		// and dialogs about four seconds to appear.
		for (int i = 0; i < 8; i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View window = controller.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(shot));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in the shown list, so they are skipped here.
			if (!d.isShowing())
				continue;
			View dialogWindow = d.getWindow().getDecorView();
			android.graphics.Canvas canvas = new android.graphics.Canvas(shot);
			// Centres the dialog: for example, a 600-pixel dialog on a 1080-pixel shot starts at x
			// = 240.
			canvas.translate((shot.getWidth() - dialogWindow.getWidth()) / 2f, (shot.getHeight() - dialogWindow.getHeight()) / 2f);
			dialogWindow.draw(canvas);
			System.out.println("dialog: " + (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : d));
		}
		if (ShadowToast.getLatestToast() != null)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Creates target if it is missing, before the PNG is opened for writing.
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}
}
