/*
 * Robolectric tests of the send menu and the services behind it. Each send item must pass another
 * app a readable picture of the board, in the orientation chosen. Save As must leave a named file,
 * the MMS form must address a carrier gateway, and the Facebook page must hand the caption and
 * picture to its request runner. Other tests run a ReplacementServer on a local port for the photo
 * upload and the update notices, and also cover the rate prompt and the GIF of the drawing
 * history. ShadowDialog keeps every dialog shown during a test, so dialog indexes and counts build
 * up across calls.
 */
package com.peltetra;

import static com.peltetra.Board.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltetra.replacement.ReplacementServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

@RunWith(RobolectricTestRunner.class)
public class SendingTest {
	/**
	 * JUnit gives each test a new temporary folder and deletes it afterwards, so server folders
	 * and test files do not leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Opens the send menu, answers the orientation question and picks an item. */
	static void send(first a, int item, boolean landscape) {
		tap(a, R.id.IB_Send);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Tapping Send shows the menu and then the orientation question, so the question is the
		// last dialog shown and the menu is the one before it.
		AlertDialog menu = (AlertDialog) shown.get(shown.size() - 2);
		// The negative button answers landscape and the positive button answers portrait, as the
		// aspect checks in the first test confirm.
		press(dialog(), landscape ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE);
		shadowOf(menu).clickOnItem(item);
		idle();
	}

	/**
	 * The stream Uri carries a file path. The size check fails on an empty file before decodeFile,
	 * which would return null for it.
	 */
	static Bitmap picture(Uri stream) {
		File f = new File(stream.getPath());
		assertTrue(f.length() > 0);
		return BitmapFactory.decodeFile(f.getPath());
	}

	@Test
	public void everySendItemGetsThePictureOfTheBoard() {
		setting("cbTips", true);
		first a = start();
		stroke(a.dv, 60, 200, 250, 200);

		// With no telephony feature, item 0 only shows the kindle1 toast. With the feature on, the
		// same item starts the com.android.mms package with the picture attached.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		send(a, 0, false);
		assertEquals(a.getString(R.string.kindle1), ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		send(a, 0, false);
		Intent mms = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.mms", mms.getComponent().getPackageName());
		assertTrue(picture((Uri) mms.getParcelableExtra(Intent.EXTRA_STREAM)).getHeight() > 0);

		// Items 3 and 5 start a chooser whose EXTRA_INTENT holds the real ACTION_SEND intent.
		// After the portrait answer the picture must be taller than it is wide.
		for (int item : new int[] { 3, 5 }) {
			send(a, item, false);
			Intent chosen = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, chosen.getAction());
			assertTrue(chosen.getType().startsWith("image/"));
			Bitmap b = picture((Uri) chosen.getParcelableExtra(Intent.EXTRA_STREAM));
			assertTrue(b.getHeight() > b.getWidth());
		}

		// The same item 5 with the landscape answer must give a picture wider than it is tall.
		send(a, 5, true);
		Intent chosen = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Bitmap b = picture((Uri) chosen.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(b.getWidth() > b.getHeight());
	}

	@Test
	public void saveAsLeavesTheNamedPicture() {
		setting("cbTips", true);
		first a = start();
		a.getApplicationInfo().targetSdkVersion = 24;
		send(a, 4, false);
		AlertDialog name = dialog();
		((EditText) shadowOf(name).getView()).setText("my drawing");
		press(name, DialogInterface.BUTTON_POSITIVE);
		// The result of getAppDir is joined to the name with no separator, so this path only works
		// if it ends with one.
		File saved = new File(first.getAppDir(a) + "my drawing.jpg");
		assertTrue(saved.length() > 0);
	}

	@Test
	public void mmsByEmailAddressesTheCarrier() {
		setting("cbTips", true);
		first a = start();
		send(a, 1, false);
		MMSWIFI mms = Robolectric.buildActivity(MMSWIFI.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((EditText) mms.findViewById(R.id.mmsNumber)).setText("5551234");
		((RadioButton) mms.findViewById(R.id.rbVERIZON)).setChecked(true);
		tap(mms, R.id.MMSOK);
		Intent mail = shadowOf(mms).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("5551234@vzwpix.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("image/jpeg", mail.getType());
		picture((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void facebookPageShowsThePictureAndHandsItToTheStandIn() {
		setting("cbTips", true);
		first a = start();
		send(a, 2, false);
		FacebookPage page = Robolectric.buildActivity(FacebookPage.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Facebook.authorize calls onError at once, so the page must show Not Connected and the
		// fbAuthFail toast.
		assertTrue(((TextView) page.findViewById(R.id.fbStatus)).getText().toString().contains("Not Connected"));
		assertEquals(a.getString(R.string.fbAuthFail), ShadowToast.getTextOfLatestToast());
		assertNotNull(((android.widget.ImageView) page.findViewById(R.id.fbPic)).getDrawable());
		((EditText) page.findViewById(R.id.photoCaption)).setText("my caption");
		tap(page, R.id.facebookOK);
		assertTrue(page.isFinishing());
		// AsyncFacebookRunner.request logs the caption and the picture's byte count under the
		// facebook tag. A count other than 0 shows the picture reached it.
		String logged = ShadowLog.getLogsForTag("facebook").get(0).msg;
		assertTrue(logged, logged.contains("caption=my caption") && !logged.contains("picture=0 bytes"));
	}

	@Test
	public void photoServerTakesPicturesAndRefusesOtherFiles() throws Exception {
		// Port 0 lets the server take a free port, which getPort then reports for the URL.
		ReplacementServer server = new ReplacementServer(0, folder.newFolder("server"));
		try {
			setting("photoServerUrl", "http://127.0.0.1:" + server.getPort() + "/jphoto/doodlespeak/postimg");
			android.content.Context c = RuntimeEnvironment.getApplication();
			File jpg = PicturesTest.picture(folder.getRoot(), "a.jpg", 0xFF336699);
			assertTrue(JPhotoServer.postImg(c, jpg));
			assertTrue(JPhotoServer.postImg(c, BitmapFactory.decodeFile(jpg.getPath())));
			File notImage = folder.newFile("b.jpg");
			Files.write(notImage.toPath(), "not a picture".getBytes());
			// A .jpg name with text content is refused, and real JPEG bytes under a .gif name are
			// refused too.
			assertFalse(JPhotoServer.postImg(c, notImage));
			File gif = folder.newFile("c.gif");
			Files.copy(jpg.toPath(), gif.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			assertFalse(JPhotoServer.postImg(c, gif));
		} finally {
			// The server is stopped even when an assertion fails, which frees its port.
			server.stop();
		}
	}

	/**
	 * Every AlertDialog shown so far counts, dismissed ones included. String.valueOf turns a
	 * missing title into "null", which no real title matches.
	 */
	static int shown(String title) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				n++;
		return n;
	}

	@Test
	public void updateCheckAndNoticeFromTheUpdateServer() throws Exception {
		File files = folder.newFolder("update");
		ReplacementServer server = new ReplacementServer(0, files);
		try {
			setting("updateServer", "http://127.0.0.1:" + server.getPort() + "/");
			// AsyncTasks run on real threads here so that the network work can reach the server,
			// which is why the test waits with sleep and then idle.
			ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
			// With the version file holding 80 and no notice file, the first start must show
			// neither dialog.
			Files.write(new File(files, "app.v80").toPath(), "80\n".getBytes());
			start();
			Thread.sleep(4500);
			idle();
			assertEquals(0, shown("New version"));
			assertEquals(0, shown("News"));

			Files.write(new File(files, "app.v80").toPath(), "81\n".getBytes());
			Files.write(new File(files, "notifyapi9plus.html").toPath(), "<b>Hello</b>".getBytes());
			start();
			// This polls up to 150 times at 100 ms, about 15 seconds, until both dialogs appear.
			// Since shown also counts dialogs from the first start, a count of 1 means the second
			// start showed each once.
			for (int i = 0; i < 150 && (shown("New version") == 0 || shown("News") == 0); i++) {
				Thread.sleep(100);
				idle();
			}
			assertEquals(1, shown("New version"));
			assertEquals(1, shown("News"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void ratePromptOnceItsMinimumsAreMet() {
		setting("cbTips", true);
		// The first launch is set three days back, so only the launch count decides: launches 1
		// and 2 pass and launch 3 prompts, and the message reads "used it 3 times".
		RuntimeEnvironment.getApplication().getSharedPreferences("rate_me_maybe", 0).edit()
				.putLong("firstLaunch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
		start();
		start();
		assertEquals(0, shown("Rate this app"));
		first a = start();
		assertEquals(1, shown("Rate this app"));
		AlertDialog rate = dialog();
		assertTrue(shadowOf(rate).getMessage().toString().contains("used it 3 times"));
		// The positive button sets the never flag before opening the market page, so later starts
		// return early and the count stays at 1.
		press(rate, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.peltetra", shadowOf(a).getNextStartedActivity().getDataString());
		start();
		start();
		assertEquals(1, shown("Rate this app"));
	}

	@Test
	public void gifOfTheDrawingHistory() throws Exception {
		setting("cbTips", true);
		first a = start();
		stroke(a.dv, 60, 200, 250, 200);
		stroke(a.dv, 60, 250, 250, 250);
		int[] drawn = board(a);
		final List<Integer> messages = new ArrayList<Integer>();
		// saveAsGif reports progress to this main-looper handler. The loop waits up to about 10
		// seconds for code 2, and the codes must arrive as 1, 0, 0, 2.
		a.dv.saveAsGif(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		for (int i = 0; i < 100 && !messages.contains(2); i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(java.util.Arrays.asList(1, 0, 0, 2), messages);
		// Making the GIF must leave the board exactly as it was drawn.
		assertArrayEquals(drawn, board(a));
		File gif = new File(android.os.Environment.getExternalStorageDirectory(), "anim4.gif");
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(gif));
		// Passing true makes the reader scan the whole file, and two strokes must give three
		// frames.
		assertEquals(3, reader.getNumImages(true));
	}
}
