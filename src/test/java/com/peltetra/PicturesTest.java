/*
 * Robolectric tests of pictures brought into the board: stickers from the pickers' wheel and grid,
 * and backgrounds from bundled resources, the gallery, saved files, shared streams, message parts
 * and a shared web page. Test pictures are solid-colour files written on the fly, and gallery and
 * pack content is served by PictureProvider. Background checks count board pixels near GREEN with
 * ColorPickerTest.inked. The last test runs two local HTTP servers and a latch, so the page can
 * only arrive after the board has started.
 */
package com.peltetra;

import static com.peltetra.Board.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.DalmeLia.SelectBundledPicturesActivity;
import com.peltetra.replacement.ReplacementServer;
import com.peltetra.stickers.ImageControlView;
import com.peltetra.stickers.SelectPicturesActivity;
import com.peltetra.wheel.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final int GREEN = 0xFF20C040;

	static File picture(File dir, String name, int colour) throws IOException {
		// A 120 by 200 picture of one colour, written as PNG when the name ends in .png and as
		// JPEG at quality 100 otherwise.
		Bitmap b = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f;
	}

	static View gridItem(Activity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		// A GridView creates its child views only during layout, so it is measured and laid out at
		// 320 by 400 pixels before a child is read.
		grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 320, 400);
		return grid.getChildAt(position).findViewById(R.id.image);
	}

	static ImageControlView addSticker(first a) {
		tap(a, R.id.IB_Sticker);
		SelectPicturesActivity picker = opened(a, SelectPicturesActivity.class);
		tap(picker, R.id.buttonStickers);
		gridItem(picker, 0).performClick();
		answer(a, picker);
		RelativeLayout board = (RelativeLayout) a.findViewById(R.id.saveLayout);
		// The sticker just added is expected to be the last child of saveLayout.
		return (ImageControlView) board.getChildAt(board.getChildCount() - 1);
	}

	@Test
	public void stickersComeFromTheWheelAndTheGrid() {
		first a = start();
		ImageControlView sticker = addSticker(a);
		assertNotNull(sticker.getBitmap());
		ImageControlView second = addSticker(a);
		assertNotSame(sticker, second);
		assertFalse(second.getBitmap().isRecycled());

		int side = sticker.getWidth();
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
		int left = p.leftMargin;
		// A drag from the middle moves the sticker: 30 pixels right raises leftMargin by exactly
		// 30.
		stroke(sticker, side / 2f, side / 2f, side / 2f + 30, side / 2f);
		assertEquals(left + 30, p.leftMargin);
		// A drag that ends near the top right corner leaves the sticker in place, but a tap on
		// that spot removes it.
		stroke(sticker, side / 2f, 12, side - 10, 10);
		assertNotNull(sticker.getParent());
		stroke(sticker, side - 10, 10, side - 10, 10);
		assertNull(sticker.getParent());

		tap(a, R.id.IB_Sticker);
		SelectPicturesActivity picker = opened(a, SelectPicturesActivity.class);
		WheelView wheel = (WheelView) picker.findViewById(R.id.wheel);
		// Dragging up 90 pixels turns the wheel forward to the entry named by sticker3.
		stroke(wheel, 50, 150, 50, 60);
		assertEquals(a.getString(R.string.sticker3), wheel.getAdapter().getCurValue());
		// With that entry current, the grid button starts an outside activity with a search URI
		// instead of showing pictures.
		tap(picker, R.id.buttonStickers);
		assertEquals("market://search?q=com.DoodleText.icons.pack", shadowOf(picker).getNextStartedActivity().getDataString());
	}

	@Test
	public void stickerSaveMarkStampsThatStickerIntoTheDrawing() {
		first a = start();
		ImageControlView other = addSticker(a);
		ImageControlView sticker = addSticker(a);
		int[] before = board(a);
		int side = sticker.getWidth();
		// A tap at the bottom right corner stamps this sticker into the drawing and removes it,
		// leaving two children in saveLayout and more than 1000 board pixels changed.
		stroke(sticker, side - 10, side - 10, side - 10, side - 10);
		assertNull(sticker.getParent());
		assertEquals(2, ((RelativeLayout) a.findViewById(R.id.saveLayout)).getChildCount());
		assertTrue(changed(before, board(a)) > 1000);

		// a corner dragged inward past the opposite one leaves the picture small, not flipped
		side = other.getWidth();
		int w = other.getBitmap().getWidth(), h = other.getBitmap().getHeight();
		// The drag starts at the top left corner of the picture, which is centred in the square
		// view, and ends 20 pixels past its bottom right; the view is drawn once before transform
		// is read.
		stroke(other, (side - w) / 2f, (side - h) / 2f, (side + w) / 2f + 20, (side + h) / 2f + 20);
		other.draw(new android.graphics.Canvas(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)));
		float[] scale = new float[9];
		other.transform.getValues(scale);
		assertTrue(scale[android.graphics.Matrix.MSCALE_X] > 0 && scale[android.graphics.Matrix.MSCALE_Y] > 0);
	}

	@Test
	public void stickerGridComesBackAfterAPauseAndEmptyPacksShowNone() {
		// Built without a launch intent; the grid's first image must still hold a bitmap after a
		// pause and resume.
		org.robolectric.android.controller.ActivityController<SelectPicturesActivity> stickers = Robolectric.buildActivity(SelectPicturesActivity.class).setup();
		tap(stickers.get(), R.id.buttonStickers);
		gridItem(stickers.get(), 0);
		stickers.pause().resume();
		assertNotNull(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) gridItem(stickers.get(), 0)).getDrawable()).getBitmap());

		// Each pack is installed as a package whose PictureProvider uses the pack name as
		// authority, so list queries to it return no rows.
		for (String pack : new String[] { "com.DoodleText.icons.pack.love", "com.DoodleText.backgrounds.pack.sea" }) {
			android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
			info.packageName = pack;
			info.applicationInfo = new android.content.pm.ApplicationInfo();
			info.applicationInfo.packageName = pack;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			Robolectric.setupContentProvider(PictureProvider.class, pack);
		}
		for (Class<? extends Activity> screen : new Class[] { SelectPicturesActivity.class, SelectBundledPicturesActivity.class }) {
			Activity picker = Robolectric.buildActivity(screen).setup().get();
			((WheelView) picker.findViewById(R.id.wheel)).getAdapter().setCurrentItem(1);
			// On the wheel's second entry, both picker screens must show an empty grid for these
			// packs.
			tap(picker, R.id.buttonStickers);
			assertEquals(0, ((GridView) picker.findViewById(R.id.gridView)).getCount());
		}
	}

	@Test
	public void bundledBackgroundReplaysTheStrokes() {
		first a = start();
		stroke(a.dv, 60, 200, 250, 200);
		tap(a, R.id.IB_Camera);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		SelectBundledPicturesActivity picker = opened(a, SelectBundledPicturesActivity.class);
		tap(picker, R.id.buttonStickers);
		gridItem(picker, 0).performClick();
		answer(a, picker);
		int[] board = board(a);
		// A sample pixel of the bundled picture: more than half the board must be near it, and the
		// earlier stroke must show again on top with over 100 pixels near 0xFFFF00FF.
		int p1 = Bitmap.createBitmap(android.graphics.BitmapFactory.decodeResource(a.getResources(), R.drawable.p1)).getPixel(5, 5);
		assertTrue(ColorPickerTest.inked(board, p1) > board.length / 2);
		assertTrue(ColorPickerTest.inked(board, 0xFFFF00FF) > 100);

		tap(a, R.id.IB_Camera);
		shadowOf(dialog()).clickOnItem(0);
		idle();
		opened(a, SelectBundledPicturesActivity.class);
		// A result that names a pack with no installed package must leave the board exactly as it
		// was.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("bundledresource", R.drawable.p2).putExtra("pack", "com.DoodleText.backgrounds.pack.gone"));
		idle();
		assertArrayEquals(board, board(a));
	}

	@Test
	public void galleryPictureAsBackgroundOrSticker() throws IOException {
		Robolectric.setupContentProvider(PictureProvider.class, "pictures");
		File green = picture(folder.getRoot(), "green.png", GREEN);
		// Its authority is pictures and its path is the file's absolute path, so openFile reads
		// that file.
		Intent picked = new Intent().setData(Uri.parse("content://pictures" + green.getAbsolutePath()));
		first a = start();
		tap(a, R.id.IB_Camera);
		shadowOf(dialog()).clickOnItem(1);
		idle();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// The chooser wraps an ACTION_GET_CONTENT intent, and the same result is fed back twice:
		// first confirmed as the background, then taken through the neutral button as a sticker.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);
		idle();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ColorPickerTest.inked(board(a), GREEN) > board(a).length / 2);

		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, picked);
		idle();
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		RelativeLayout board = (RelativeLayout) a.findViewById(R.id.saveLayout);
		// Alpha is forced opaque before comparing, so only the sticker's colour counts.
		assertEquals(GREEN, ((ImageControlView) board.getChildAt(1)).getBitmap().getPixel(2, 2) | 0xFF000000);
	}

	@Test
	public void savedPictureBecomesTheBackground() throws IOException {
		setting("cbTips", true);
		first a = start();
		// A picture with the saved-picture name goes into the app directory, and the third camera
		// item opens the saved list.
		picture(new File(first.getAppDir(a)), "Peltetra.com-1.jpg", GREEN);
		tap(a, R.id.IB_Camera);
		shadowOf(dialog()).clickOnItem(2);
		idle();
		SavedImages saved = opened(a, SavedImages.class);
		ListView list = saved.getListView();
		shadowOf(list).performItemClick(0);
		answer(a, saved);
		assertTrue(ColorPickerTest.inked(board(a), GREEN) > board(a).length / 2);
	}

	@Test
	public void sharedPictureLoadsAsTheBackground() throws IOException {
		File green = picture(folder.getRoot(), "shared.png", GREEN);
		// Started with a shared PNG stream, the board must load it as its background at once.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(green));
		first a = start(send);
		assertTrue(ColorPickerTest.inked(board(a), GREEN) > board(a).length / 2);
	}

	@Test
	public void messagePartFromAViewIntentBecomesTheBackground() throws IOException {
		setting("cbTips", true);
		Robolectric.setupContentProvider(PictureProvider.class, "mms");
		File text = folder.newFile("part.txt");
		java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
		// A message part that is not a picture still brings up the import dialog, and confirming
		// it leaves the board unchanged; a real picture part then becomes the background.
		first a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-part" + text.getAbsolutePath())));
		assertEquals(a.getString(R.string.ImportTitle), shadowOf(dialog()).getTitle());
		int[] before = board(a);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(before, board(a));

		File green = picture(folder.getRoot(), "part.png", GREEN);
		a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-part" + green.getAbsolutePath())));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(ColorPickerTest.inked(board(a), GREEN) > board(a).length / 2);
	}

	@Test
	public void sharedPageOffersItsPictureAsASticker() throws Exception {
		setting("cbTips", true);
		// Serves files from the temporary folder on a free port; the page's og:image points there.
		ReplacementServer server = new ReplacementServer(0, folder.getRoot());
		// the page is held back until the board has started, which it only can when the page is
		// read off the UI thread
		final CountDownLatch hold = new CountDownLatch(1);
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		try {
			final String base = "http://127.0.0.1:" + server.getPort() + "/";
			picture(folder.getRoot(), "photo.png", GREEN);
			page.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) throws IOException {
					try {
						hold.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
					// A minimal page whose only content is an og:image meta tag naming photo.png
					// on the file server.
					byte[] html = ("<html><head>\n<meta property=\"og:image\" content=\"" + base + "photo.png\" />\n</head></html>\n").getBytes();
					exchange.sendResponseHeaders(200, html.length);
					exchange.getResponseBody().write(html);
					exchange.close();
				}
			});
			page.start();
			String title = RuntimeEnvironment.getApplication().getString(R.string.IGTitle);
			first a = start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
					"http://127.0.0.1:" + page.getAddress().getPort() + "/page.html"));
			// The dialog must not be up yet; once the latch opens, the main looper is run every
			// 100 ms, up to 100 times, until the dialog appears.
			assertEquals(0, SendingTest.shown(title));
			hold.countDown();
			for (int i = 0; i < 100 && SendingTest.shown(title) == 0; i++) {
				Thread.sleep(100);
				idle();
			}
			// The neutral button takes the picture as a sticker, which becomes child 1 of
			// saveLayout.
			press(dialog(), DialogInterface.BUTTON_NEUTRAL);
			RelativeLayout board = (RelativeLayout) a.findViewById(R.id.saveLayout);
			assertTrue(board.getChildAt(1) instanceof ImageControlView);
		} finally {
			// Opens the latch again in case a failure came first, so the handler thread is not
			// left waiting while the servers stop.
			hold.countDown();
			page.stop(0);
			server.stop();
		}
	}
}
