/*
 * Implements a finger-painting view that keeps a background picture as layer 0 of mBitmaps, paints
 * strokes into it through mCanvas, and shows a panned and zoomed window of it driven by an
 * observed ZoomState. Touches are mapped from view to bitmap coordinates in onTouchEvent and
 * passed through touch_start, touch_move and touch_up. These build a bitmap-space path that gets
 * committed and a view-space path used only for preview, and record each finished stroke as
 * DrawingPath commands in cm, or in cmCOLOR while greyscale or sepia mode is on. Undo and redo
 * repaint from the pixel snapshot in pixelsBackground and replay the remaining commands, so every
 * method that replaces the background refreshes that snapshot first. Mirror, neon, rainbow, text,
 * warp and kids modes are flags read during each touch phase, while greyscale mode draws onto a
 * filtered copy g shown over the colour bitmap.
 */
package com.peltetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.gif.AnimatedGifEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DrawView extends ImageView implements Observer {

	/**
	 * The stroke in bitmap coordinates, built by the touch methods and committed to mCanvas and
	 * the command history; mPathDraw is the same stroke in view coordinates, drawn only by onDraw
	 * as a preview.
	 */
	public SerializablePath mPath;
	public SerializablePath mPathDraw;

	/**
	 * Mirrored copies of the stroke in bitmap coordinates: V reflects x across width/2 and H
	 * reflects y across height; mMirrorVPathDraw is the view-space preview of the V copy.
	 */
	public SerializablePath mMirrorVPath;
	public SerializablePath mMirrorHPath;
	public SerializablePath mMirrorVPathDraw;

	private Paint mWPaint;

	/**
	 * In neon mode mPaint draws a wide blurred stroke and neonPaint draws a thin white core over
	 * the same path.
	 */
	public Paint neonPaint;
	public Paint mPaint;
	private MaskFilter neonBlur;

	Context mContext;
	private String app_name;

	/**
	 * Last touch point in bitmap space (mX, mY) and in view space (mmX, mmY), plus the last
	 * mirrored point used to chain rainbow mirror segments (mvX, mvY).
	 */
	private float mX, mY, mmX, mmY, mvX, mvY;
	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * Display size in pixels, not the view's size; it sizes new layers, the background fit, the
	 * mirror axis and the snapshot array.
	 */
	public int width = 0;
	public int height = 0;
	DisplayMetrics dm = new DisplayMetrics();
	public int StatusBarHeight = 0;
	public int USE_PIC = 0;

	/**
	 * Target of every committed stroke; it is re-created whenever the drawing bitmap changes
	 * (layer 0, a new layer, or the greyscale copy g).
	 */
	Canvas mCanvas;

	/**
	 * History for normal drawing; cmCOLOR holds the strokes made while greyscale or sepia mode is
	 * on.
	 */
	public CommandManager cm;

	private int currentLayer = 0;

	/**
	 * Layer 0 holds the background picture plus the strokes painted on it, and it is the layer
	 * onDraw shows.
	 */
	public List<Bitmap> mBitmaps = null;

	/**
	 * GRAYSCALETYPE 1 selects greyscale and 2 selects sepia; saveColor and saveSize stash the
	 * brush while that mode is on, and a non-zero saveColor is read elsewhere as meaning the stash
	 * and g exist.
	 */
	private boolean GRAYSCALE;
	private int GRAYSCALETYPE = 0;
	private int saveColor = 0;
	private float saveSize = 0;
	public int mBackgroundColor = Color.GRAY;

	public Bitmap mBt;
	/**
	 * Pixels of the bare background, with a row stride equal to the background width;
	 * restoreBackground copies them back before history is replayed. The array holds width*height
	 * values, so any background must fit within the display's pixel count.
	 */
	private int pixelsBackground[];

	private Paint mTxtPaint;
	private int mAscent;
	private String mText;
	private String txt;
	private String txtType;
	private int tsize;
	public String font;
	public String fontCat;
	public boolean Text = false;
	private List<String> TextList;
	private Typeface mFace;
	public boolean MirrorV, MirrorH;
	public boolean Kids;
	public boolean Neon;
	public boolean Warp;
	/**
	 * Stroke width saved when neon turns on and restored when it turns off, since neon makes
	 * mPaint four times wider.
	 */
	private int OriginalPaintWidth;
	public int mmheight;

	public CommandManager cmCOLOR;

	public DrawView(Context c) {
		super(c);
		initLabelView(c);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabelView(context);
	}

	/**
	 * Shared by both constructors. Loading the background blocks the caller until the built-in
	 * drawable decodes, while the sounds and the first zoom layout are set up on their own
	 * threads.
	 */
	private final void initLabelView(Context context) {
		cm = new CommandManager();
		cmCOLOR = new CommandManager();

		app_name = (String) context.getResources().getText(R.string.app_name);
		dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		this.height = dm.heightPixels;
		this.width = dm.widthPixels;

		Log.d("99999999999999999999999999999999999999999999999", "h=" + height
				+ " w=" + width);

		mWPaint = new Paint();
		mWPaint.setAntiAlias(true);
		mWPaint.setTextAlign(Paint.Align.RIGHT);
		mWPaint.setTextSize(9);
		mWPaint.setColor(0xFF0FF000);
		mWPaint.setTypeface(Typeface.DEFAULT_BOLD);
		setPadding(3, 3, 3, 3);

		mContext = context;

		mBitmaps = new ArrayList<Bitmap>();
		pixelsBackground = new int[width * height];

		mPath = new SerializablePath();
		mPathDraw = new SerializablePath();

		mMirrorVPath = new SerializablePath();
		mMirrorHPath = new SerializablePath();
		mMirrorVPathDraw = new SerializablePath();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF00FF);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);

		neonPaint = new Paint();
		neonPaint.setAntiAlias(true);
		neonPaint.setDither(true);
		neonPaint.setColor(Color.WHITE);
		neonPaint.setStyle(Paint.Style.STROKE);
		neonPaint.setStrokeJoin(Paint.Join.ROUND);
		neonPaint.setStrokeCap(Paint.Cap.ROUND);
		neonBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

		this.setBackgroundColor(mBackgroundColor);

		v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		// The players are created off the calling thread; touch_up starts them from yet another
		// thread and catches the failure if one is still null.
		new Thread() {
			public void run() {
				mp1 = MediaPlayer
						.create(DrawView.this.mContext, R.raw.kidsfx1);
				mp2 = MediaPlayer
						.create(DrawView.this.mContext, R.raw.kidsfx2);
				mp3 = MediaPlayer
						.create(DrawView.this.mContext, R.raw.kidsfx3);
				mp4 = MediaPlayer
						.create(DrawView.this.mContext, R.raw.kidsfx4);
				mp5 = MediaPlayer
						.create(DrawView.this.mContext, R.raw.kidsfx5);
			}
		}.start();

		Resources res = context.getResources();

		boolean done = false;

		// Spins until decoding succeeds.
		while (!done) {

			Bitmap b = BitmapFactory.decodeResource(res, R.drawable.nasa);
			if (b != null) {

				int tempHeight = b.getHeight();
				int tempWidth = b.getWidth();

				// The fit scale keeps the aspect ratio: a 1000x500 image on a 480x800 display
				// gives min(0.48, 1.6) = 0.48, so the result is 480x240.
				float resize = Math.min((float) width / tempWidth,
						(float) height / tempHeight);

				Matrix matrix = new Matrix();
				matrix.postScale(resize, resize);
				Bitmap scaledBmp = Bitmap.createBitmap(b, 0, 0, tempWidth,
						tempHeight, matrix, false);

				// A mutable ARGB_8888 copy is required because mCanvas paints into this bitmap.
				b = scaledBmp.copy(Bitmap.Config.ARGB_8888, true);
				scaledBmp.recycle();
				mBitmaps.add(b);
				// Snapshot of the bare background, read by restoreBackground during undo, redo and
				// clear.
				b.getPixels(pixelsBackground, 0, b.getWidth(), 0, 0,
						b.getWidth(), b.getHeight());

				done = true;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

		}

		// Reads the font list resource into TextList, one entry per line.
		TextList = new ArrayList<String>();
		BufferedReader bf = new BufferedReader(new InputStreamReader(
				res.openRawResource(R.raw.fonts)));
		String temp;

		try {
			while ((temp = bf.readLine()) != null) {

				TextList.add(temp);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {

			try {
				bf.close();
			} catch (Exception e) {
			}
		}

		// The zoom rectangles need the view to be laid out, so the first computation is delayed by
		// a second on a background thread; setZoomPosition ends in postInvalidate, which may be
		// called from that thread.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
				setZoomPosition();
			}
		}.start();

		Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@",
				"bitmaps=" + mBitmaps.size());

		if (mBitmaps.size() >= 1)
			mCanvas = new Canvas(mBitmaps.get(0));

	}

	/**
	 * Releases the sound players, recycles g when the greyscale stash is set, and recycles every
	 * layer, leaving mBitmaps empty; after this the view cannot paint or take touches.
	 */
	public void cleanup() {
		for (MediaPlayer mp : new MediaPlayer[] { mp1, mp2, mp3, mp4, mp5 })
			if (mp != null)
				mp.release();
		if (saveColor != 0) {
			g.recycle();
			System.gc();
			Runtime.getRuntime().gc();
		}
		while (!mBitmaps.isEmpty()) {
			System.gc();
			Runtime.getRuntime().gc();
			mBitmaps.remove(0).recycle();
			System.gc();
			Runtime.getRuntime().gc();
		}
	}

	/**
	 * Draws a fixed label right-aligned at the bottom-right corner of layer 0's size, lifted by
	 * StatusBarHeight, onto the last layer. It is drawn first as a black stroked outline with a
	 * shadow and then filled with mWPaint on top.
	 */
	public void drawWatermark() {

		String mywatermark = "drawing.example";

		Paint mWPaint2 = new Paint();
		mWPaint2.setARGB(255, 0, 0, 0);
		mWPaint2.setTextAlign(Paint.Align.RIGHT);
		mWPaint2.setTextSize(9);
		mWPaint2.setTypeface(Typeface.DEFAULT_BOLD);
		mWPaint2.setStyle(Paint.Style.STROKE);
		mWPaint2.setStrokeWidth(2);
		mWPaint2.setShadowLayer(3, 0, 0, 0xFF000000);

		Path wpath = new Path();
		Canvas c = new Canvas(mBitmaps.get(mBitmaps.size() - 1));

		mWPaint.getTextPath(mywatermark, 0, mywatermark.length(),
				mBitmaps.get(0).getWidth() - 3, mBitmaps.get(0).getHeight()
						- StatusBarHeight, wpath);

		c.drawPath(wpath, mWPaint2);
		c.drawPath(wpath, mWPaint);

	}

	/**
	 * Appends a transparent layer the size of the display and points mCanvas at it, so later
	 * strokes go there; currentLayer records its index.
	 */
	public void addLayer() {
		currentLayer = mBitmaps.size();

		mBitmaps.add(Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888));

		mCanvas = new Canvas(mBitmaps.get(mBitmaps.size() - 1));
	}

	// /////////////EFFECTS///////////////
	private Bitmap g;

	/**
	 * Replaces g with a mutable copy of the given bitmap, redrawn onto itself through a sepia
	 * colour matrix; setGreyscale and undo then paint on g.
	 */
	public void ConvertToSepia(Bitmap sampleBitmap) {
		ColorMatrix sepiaMatrix = new ColorMatrix();
		sepiaMatrix.set(new float[] { 0.393f, 0.769f, 0.189f, 0, 0, 0.349f,
				0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0,
				1, 0, 0, 0, 0, 0, 1 });

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
				sepiaMatrix);

		g = sampleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// strokes clear g to show the layer beneath, so g must keep its alpha
		g.setHasAlpha(true);
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);

		Canvas myCanvas = new Canvas(g);
		myCanvas.drawBitmap(g, 0, 0, paint);
	}

	/**
	 * Works like ConvertToSepia but applies its own fixed colour matrix and does not force alpha
	 * on the copy.
	 */
	public void ConvertToBlur(Bitmap sampleBitmap) {
		ColorMatrix sepiaMatrix = new ColorMatrix();
		sepiaMatrix.set(new float[] { -1, 0, 0, 0, 0, 0, -2, 0, 0, 0, 0, 0, 6,
				0, 0, 0, 0, 0, -2, 0, 0, 0, 0, 0, -1 });

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
				sepiaMatrix);

		g = sampleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);

		Canvas myCanvas = new Canvas(g);
		myCanvas.drawBitmap(g, 0, 0, paint);
	}

	/**
	 * Builds g as a copy of the bitmap redrawn with saturation set to zero, so every pixel turns
	 * grey; alpha is kept so strokes can clear it.
	 */
	public void ConvertToGrayScale(Bitmap sampleBitmap) {
		g = sampleBitmap.copy(Bitmap.Config.ARGB_8888, true);
		g.setHasAlpha(true);
		Canvas c = new Canvas(g);
		Paint paint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		paint.setColorFilter(filter);
		c.drawBitmap(g, 0, 0, paint);
	}

	/**
	 * Leaves greyscale or sepia mode only when a stash exists. setGreyscale(false) runs while
	 * saveColor is still set, so it can restore the brush colour and width; saveColor is cleared
	 * after that.
	 */
	public void cleanGreyscale() {
		if (saveColor != 0) {
			if (g != null)
				g.recycle();
			g = null;
			setGreyscale(false, 0);
			saveColor = 0;
		}
	}

	/**
	 * Turning the mode on discards the cmCOLOR history, builds g from layer 0, stashes the brush,
	 * and makes the brush write transparent pixels on g (colour 0 in SRC mode), which lets onDraw
	 * show the colour layer through the strokes. Turning it off restores the stashed brush and
	 * normal blending.
	 */
	public void setGreyscale(boolean b, int type) {
		GRAYSCALE = b;
		GRAYSCALETYPE = type;

		if (GRAYSCALE) {

			cmCOLOR.clearRedo();
			cmCOLOR.clearUndo();

			if (saveColor != 0)
				g.recycle();

			switch (type) {
			case 1:

				if (mBitmaps.size() >= 1)
					ConvertToGrayScale(mBitmaps.get(0));

				break;
			case 2:

				if (mBitmaps.size() >= 1)
					ConvertToSepia(mBitmaps.get(0));

				break;
			}

			// The stash is taken before the colour is zeroed two lines below; taking it afterwards
			// would lose the brush colour.
			saveColor = mPaint.getColor();
			saveSize = getPaintWidth();

			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			mPaint.setColor(0);
			mCanvas = new Canvas(g);
		} else {
			if (saveColor != 0) {
				mPaint.setColor(saveColor);
				this.setPaintWidth((int) saveSize);
			}

			mPaint.setXfermode(null);
			if (g != null)
				mCanvas = new Canvas(g);
			else if (mBitmaps.size() >= 1)
				mCanvas = new Canvas(mBitmaps.get(0));
		}

		invalidate();
	}

	/**
	 * RAINBOW requires its own UNDO/REDO
	 */
	public Boolean RAINBOW = false;
	/**
	 * Thirty-three colours; touch_move steps through them one per move event and wraps from index
	 * 32 back to 0.
	 */
	private final int[] rainbowCols = { Color.parseColor("#ba3726"),
			Color.parseColor("#ba4526"), Color.parseColor("#ba6526"),
			Color.parseColor("#ba8126"), Color.parseColor("#ba9526"),
			Color.parseColor("#baae26"), Color.parseColor("#b1ba26"),
			Color.parseColor("#95ba26"), Color.parseColor("#7aba26"),
			Color.parseColor("#50ba26"), Color.parseColor("#3bba26"),
			Color.parseColor("#26ba29"), Color.parseColor("#26ba42"),
			Color.parseColor("#26ba7a"), Color.parseColor("#26ba92"),
			Color.parseColor("#26baa3"), Color.parseColor("#26aeba"),
			Color.parseColor("#268fba"), Color.parseColor("#2673ba"),
			Color.parseColor("#265eba"), Color.parseColor("#263bba"),
			Color.parseColor("#3426ba"), Color.parseColor("#5a26ba"),
			Color.parseColor("#7626ba"), Color.parseColor("#8826ba"),
			Color.parseColor("#9c26ba"), Color.parseColor("#b526ba"),
			Color.parseColor("#ba26a3"), Color.parseColor("#ba2688"),
			Color.parseColor("#ba266c"), Color.parseColor("#ba265a"),
			Color.parseColor("#ba2645"), Color.parseColor("#ba2629") };
	private int curColorIndex = 0;
	private int maxColorIndex = 32;

	/**
	 * Rainbow strokes use a fixed width of 7, which becomes 28 for mPaint when neon is on.
	 */
	public void setRainbow(boolean r) {
		RAINBOW = r;
		setPaintWidth(7);
	}

	public void setText(boolean t) {
		Text = t;
	}

	/**
	 * Queries the content URI named after the service's package and collects column 1 of every
	 * row; the context must be an Activity because managedQuery is called on it.
	 */
	private List<String> queryResourcesIds(ServiceInfo serviceInfo,
			Context mContext2) {
		String uriString = "content://" + serviceInfo.packageName;
		Cursor cursor = ((Activity) mContext2).managedQuery(Uri.parse(uriString),
				null, null, null, null);
		List<String> ids = new ArrayList<String>();
		if (cursor == null) {
			Log.i("IMPORT", "Cursor is null for " + serviceInfo.packageName);
		} else if (cursor.moveToFirst()) {
			do {
				Log.i("IMPORT", "id = " + cursor.getString(1));
				ids.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}

		return ids;
	}

	/**
	 * Stores the text settings and loads the typeface for the chosen category. The font comes from
	 * the app's assets, from the system font directory, or from the assets of an installed pack
	 * whose package name ends in the category. If no matching pack is found, mFace keeps its
	 * previous value.
	 */
	public void setTxt(String t, String type, String f, String cat, int size) {
		this.txt = t;
		this.txtType = type;
		this.tsize = size;
		this.font = f;
		this.fontCat = cat;
		
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before the comparison
		// below.
		int sdk = Integer.parseInt(Build.VERSION.SDK);
		
		if (cat.equals(mContext.getString(R.string.sticker2))) {
			mFace = Typeface.createFromAsset(this.getContext()
					.getAssets(), "fonts/"
					+ f + ".ttf");


		} else if (cat.equals(mContext.getString(R.string.sticker4))){
			// System fonts are read only above API level 4.
			if(sdk>Build.VERSION_CODES.DONUT){
				
			mFace = Typeface.createFromFile("/system/fonts/"
					+ f + ".ttf");

			Log.d("ssddddddddddddakljndsafklnasfnjdsfnjdaslfnjdaslfnjasldfnjslafnjlasdfnjsldafknldasfnjldasfnj",""); 
			} else {System.out.println("Api is 4 or lower, not supported");}
		} else {
			// Font packs are looked up among the services that answer a launcher MAIN intent and
			// are then matched by package name.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> pkgAppsList = mContext.getPackageManager()
					.queryIntentServices(mainIntent, 0);
			List<ServiceInfo> services = new ArrayList<ServiceInfo>();

			for (ResolveInfo resourceInfo : pkgAppsList) {
				if (resourceInfo.serviceInfo.applicationInfo.packageName
						.startsWith("com.DoodleText.fonts.pack"))
					{
					
						services.add(resourceInfo.serviceInfo);
						resourceInfo.serviceInfo.applicationInfo.packageName.toString().split("\\.");
					
				}
				if (resourceInfo.serviceInfo.applicationInfo.packageName
						.equals("com.DoodleText.fonts.pack." + cat)) {
					Log.i("IMPORT44444444444444444444444444444444444",
							"Found pack: "
									+ resourceInfo.serviceInfo.applicationInfo.packageName);
					queryResourcesIds(resourceInfo.serviceInfo, mContext);

					Resources resPack;
					try {
						resPack = mContext
								.getPackageManager()
								.getResourcesForApplication(
										resourceInfo.serviceInfo.applicationInfo);
						mFace = Typeface.createFromAsset(resPack.getAssets(),
								"fonts/" + f + ".ttf");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

				}
			}

		}
	}

	public String getTxt() {
		return txt;
	}

	private Vibrator v;
	

	public void setStatusBarHeight(int h) {
		this.StatusBarHeight = h;
	}

	/**
	 * Turning kids mode off also turns neon off.
	 */
	public void setKids(boolean e) {
		if (e) {
			ke.setEffect();
			ke.set(this);
			Kids = true;
		} else {
			Kids = false;
			this.setNeon(false);
		}
	}

	/**
	 * With sameAlpha the old alpha survives: alpha 128 followed by an opaque colour still leaves
	 * alpha 128. The neon core always follows mPaint's alpha.
	 */
	public void setColor(int color, boolean sameAlpha) {
		int saveAlpha = mPaint.getAlpha();
		mPaint.setColor(color);
		if (sameAlpha) {
			mPaint.setAlpha(saveAlpha);
		}

		neonPaint.setAlpha(mPaint.getAlpha());

	}

	public int getColor() {
		return mPaint.getColor();
	}

	/**
	 * A width of 0 is raised to 1. Under neon, w sets the core width and mPaint gets four times
	 * that: w=5 gives a 20px halo and a 5px core, and getPaintWidth divides by four to return 5.
	 */
	public void setPaintWidth(int w) {

		if (w < 1)
			w += 1;

		if (Neon) {
			mPaint.setStrokeWidth(w * 4);
			neonPaint.setStrokeWidth(w);
		} else {
			mPaint.setStrokeWidth(w);
		}

	}

	public float getPaintWidth() {

		if (Neon)
			return (int) mPaint.getStrokeWidth() / 4;
		else
			return (int) mPaint.getStrokeWidth();

	}

	/**
	 * CLEAR mode makes strokes write transparent pixels into the target bitmap.
	 */
	public void setEraser(boolean eraser) {
		if (eraser) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			mPaint.setXfermode(null);
		}
	}

	public void setMirrorV(boolean mirror) {
		this.MirrorV = mirror;
	}

	public void setMirrorH(boolean mirror) {
		this.MirrorH = mirror;
	}

	/**
	 * Turning neon on resets the mask filter, shadow and shader, applies the blur, records the
	 * current width and then reapplies it, so mPaint ends up four times wider than the white core.
	 * Turning it off restores the recorded width only if neon was on, and replaces the blur with a
	 * plain mask filter.
	 */
	public void setNeon(boolean effect) {
		if (effect) {
			Neon = true;

			MaskFilter m = new MaskFilter();
			mPaint.setMaskFilter(m);
			mPaint.setShadowLayer(0, 0, 0, 0);

			Shader s = new Shader();
			mPaint.setShader(s);

			mPaint.setMaskFilter(neonBlur);
			OriginalPaintWidth = (int) mPaint.getStrokeWidth();

			this.setPaintWidth((int) mPaint.getStrokeWidth());

			neonPaint.setColor(Color.WHITE);

		} else {
			if (Neon)
				mPaint.setStrokeWidth(OriginalPaintWidth);
			Neon = false;
			MaskFilter m = new MaskFilter();
			mPaint.setMaskFilter(m);

		}
	}

	/**
	 * Bitmap aspect ratio divided by view aspect ratio, set by calculateAspectQuotient and passed
	 * to the zoom state's zoom getters.
	 */
	private float mAspectQuotient;

	public void setWarp(boolean b) {

		this.Warp = b;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 * Wipes the current target, drops both histories, restores the bare background and targets
	 * layer 0. If a greyscale stash exists, its colour and normal blending are restored.
	 */
	public void clear() {

		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		cm.clearRedo();
		cm.clearUndo();
		cmCOLOR.clearRedo();
		cmCOLOR.clearUndo();
		restoreBackground();

		if (mBitmaps.size() >= 1)
			mCanvas = new Canvas(mBitmaps.get(0));

		if (saveColor != 0) {
			mPaint.setColor(saveColor);
			saveColor = 0;
			mPaint.setXfermode(null);
		}

		invalidate();
	}

	/**
	 * Copies the snapshot back into layer 0 unless that bitmap has been recycled, then points
	 * mCanvas at layer 0.
	 */
	private void restoreBackground() {

		if (mBitmaps.size() >= 1) {
			System.gc();
			Runtime.getRuntime().gc();

			Bitmap b = mBitmaps.get(0);
			if (!b.isRecycled())
				b.setPixels(pixelsBackground, 0, b.getWidth(), 0, 0,
						b.getWidth(), b.getHeight());
			System.gc();
			Runtime.getRuntime().gc();

			mCanvas = new Canvas(mBitmaps.get(0));
		}

	}

	/**
	 * In normal mode, undo steps cm back one command, restores the bare background and replays
	 * what remains. In greyscale mode it rebuilds g from the last layer with the current filter
	 * type, then steps cmCOLOR back and replays it onto g.
	 */
	public void undo() {

		if (GRAYSCALE) {
			g.recycle();

			switch (GRAYSCALETYPE) {
			case 1:

				ConvertToGrayScale(mBitmaps.get(mBitmaps.size() - 1));

				break;
			case 2:

				ConvertToSepia(mBitmaps.get(mBitmaps.size() - 1));

				break;
			}

			mCanvas = new Canvas(g);
			mCanvas.drawPath(mPath, mPaint);

			cmCOLOR.undo();
			cmCOLOR.executeAll(mCanvas);

			invalidate();

		} else {
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			restoreBackground();
			cm.undo();
			cm.executeAll(mCanvas);
			invalidate();
		}

	}

	/**
	 * Clears the current target and lets the given manager draw onto it; the parameter shadows the
	 * field cm.
	 */
	public void play(CommandManager cm) {
		mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		cm.play(mCanvas);
		invalidate();
	}

	/**
	 * Greyscale redo replays cmCOLOR over g without rebuilding g first, while normal redo repaints
	 * from the background the same way undo does.
	 */
	public void redo() {

		if (GRAYSCALE) {

			cmCOLOR.redo();
			cmCOLOR.executeAll(mCanvas);
			invalidate();

		} else {
			mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			restoreBackground();
			cm.redo();
			cm.executeAll(mCanvas);
			invalidate();
		}

	}

	/**
	 * Records the current stroke as commands in the active command manager
	 */
	private void saveUndo() {

		// A text stroke records a single command carrying the text paint and the string that
		// touch_up used.
		if (Text) {
			DrawingPath dpt = new DrawingPath();

			if (!mPath.isEmpty()) {
				dpt.path.set(mPath);
				dpt.path.pathPoints = mPath.pathPoints;
			}
			dpt.paint.set(mTxtPaint);
			dpt.isTxt = true;
			dpt.txt = txt;

			if (GRAYSCALE)
				cmCOLOR.addCommand(dpt);
			else

				cm.addCommand(dpt);
		}

		else {

			// Path.set copies the geometry and Paint.set copies the paint, so later resets of
			// mPath and changes to mPaint do not alter history; pathPoints is assigned by
			// reference. A neon stroke mirrored both ways records six commands: the stroke, its
			// core, and each mirror copy with its own core.
			DrawingPath dp = new DrawingPath();

			if (!mPath.isEmpty()) {
				dp.path.set(mPath);
				dp.path.pathPoints = mPath.pathPoints;
			}
			dp.paint.set(mPaint);

			// Strokes made in greyscale mode go to cmCOLOR so that undo can replay them onto g.
			if (GRAYSCALE)
				cmCOLOR.addCommand(dp);
			else

				cm.addCommand(dp);

			if (Neon) {
				DrawingPath dp2 = new DrawingPath();

				if (!mPath.isEmpty()) {
					dp2.path.set(mPath);
					dp2.path.pathPoints = mPath.pathPoints;
				}

				dp2.paint.set(neonPaint);
				if (GRAYSCALE)
					cmCOLOR.addCommand(dp2);
				else

					cm.addCommand(dp2);
			}

			if (MirrorV) {
				DrawingPath dp3 = new DrawingPath();

				if (!mMirrorVPath.isEmpty()) {
					dp3.path.set(mMirrorVPath);
					dp3.path.pathPoints = mMirrorVPath.pathPoints;
				}

				dp3.paint.set(mPaint);

				if (GRAYSCALE)
					cmCOLOR.addCommand(dp3);
				else

					cm.addCommand(dp3);

				if (Neon) {
					DrawingPath dp5 = new DrawingPath();

					if (!mMirrorVPath.isEmpty()) {
						dp5.path.set(mMirrorVPath);
						dp5.path.pathPoints = mMirrorVPath.pathPoints;
					}
					dp5.paint.set(neonPaint);

					if (GRAYSCALE)
						cmCOLOR.addCommand(dp5);
					else

						cm.addCommand(dp5);
				}
			}

			if (MirrorH) {
				DrawingPath dp4 = new DrawingPath();

				if (!mMirrorHPath.isEmpty()) {
					dp4.path.set(mMirrorHPath);
					dp4.path.pathPoints = mMirrorHPath.pathPoints;
				}

				dp4.paint.set(mPaint);

				if (GRAYSCALE)
					cmCOLOR.addCommand(dp4);
				else

					cm.addCommand(dp4);

				if (Neon) {
					DrawingPath dp6 = new DrawingPath();

					if (!mMirrorHPath.isEmpty()) {
						dp6.path.set(mMirrorHPath);
						dp6.path.pathPoints = mMirrorHPath.pathPoints;
					}

					dp6.paint.set(neonPaint);
					if (GRAYSCALE)
						cmCOLOR.addCommand(dp6);
					else

						cm.addCommand(dp6);
				}

			}
		}

	}

	/**
	 * Runs on a new thread and reports through the handler: 1 when it starts, 0 before each added
	 * frame, and 2 when it is done. The first frame is layer 0 as it stands. The history is then
	 * undone completely and redone one step at a time, each step replayed onto a display-sized
	 * copy and added as a frame, one second apart, so cm ends at its full state again.
	 */
	public void saveAsGif(final Handler h) {
		Thread t = new Thread() {
			public void run() {

				Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
						"started" + System.currentTimeMillis());
				h.sendEmptyMessage(1);

				AnimatedGifEncoder e = new AnimatedGifEncoder();
				// The output goes to a fixed file name at the root of external storage.
				e.start(Environment.getExternalStorageDirectory() + "/anim4.gif");
				e.setDelay(1000); // ms
				e.setRepeat(0);

				Bitmap sb = Bitmap.createScaledBitmap(mBitmaps.get(0), width,
						height, false);
				e.addFrame(sb);
				Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
						"added frame" + System.currentTimeMillis());

				while (cm.hasMoreUndo()) {
					cm.undo();
				}
				Canvas c = new Canvas(sb);

				while (cm.hasMoreRedo()) {
					h.sendEmptyMessage(0);
					cm.redo();
					cm.executeAll(c);
					e.addFrame(sb);

					Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
							"added frame" + System.currentTimeMillis());
				}

				sb.recycle();

				e.finish();
				Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
						"finished!" + System.currentTimeMillis());
				h.sendEmptyMessage(2);
			}
		};
		t.start();
	}

	/**
	 * Replaces layer 0 with a picture decoded from the stream, fitted to the display and turned to
	 * portrait. It then refreshes the snapshot, replays cm onto the new layer and recomputes the
	 * zoom; any exception is shown as a toast.
	 */
	public void setBgIS(InputStream is) {

		System.gc();
		Runtime.getRuntime().gc();

		Bitmap imageCanvas = null;
		try {

			if (mBitmaps.size() >= 1) {

				// A stream that is not a picture leaves the background as it is.
				Bitmap imageNew = is == null ? null : BitmapFactory.decodeStream(is);
				if (imageNew != null) {

					imageCanvas = mBitmaps.get(0);
					mBitmaps.remove(imageCanvas);

					int imageHeight = imageNew.getHeight();
					int imageWidth = imageNew.getWidth();

					float scaleRatio = Math.min((float) width / imageWidth,
							(float) height / imageHeight);

					Matrix matrix = new Matrix();

					// Landscape pictures are turned 90 degrees and fitted with width and height
					// swapped: an 800x600 picture on a 480x800 display gives min(480/600, 800/800)
					// = 0.8, so the result is 480x640.
					if (imageHeight < imageWidth) {
						matrix.postRotate(90);
						scaleRatio = Math.min((float) width / imageHeight,
								(float) height / imageWidth);
					}

					matrix.postScale(scaleRatio, scaleRatio);

					Bitmap scaledBmp = Bitmap.createBitmap(imageNew, 0, 0,
							imageWidth, imageHeight, matrix, false);

					// A mutable copy is required because strokes are painted into the new
					// background.
					Bitmap scaledBmpm = scaledBmp.copy(
							Bitmap.Config.ARGB_8888, true);

					mBitmaps.add(scaledBmpm);
					scaledBmpm.getPixels(pixelsBackground, 0,
							scaledBmpm.getWidth(), 0, 0, scaledBmpm.getWidth(),
							scaledBmpm.getHeight());
					scaledBmp.recycle();
					imageNew.recycle();

					if (mBitmaps != null)
						mCanvas = new Canvas(mBitmaps.get(0));
					// Replays the history onto the new background before the old layer is
					// recycled.
					cm.executeAll(mCanvas);
					imageCanvas.recycle();

					invalidate();
				}
			}
		} catch (Exception e) {
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
		}

		setZoomPosition();
		invalidate();

	}

	/**
	 * Performs the same replacement as setBgIS, but reads the picture from a file path or a
	 * content URI; the URI is used whenever it is given.
	 */
	public void setPic(String filename, boolean loadAsSampleSize, Uri furi) {

		System.gc();
		Runtime.getRuntime().gc();

		Bitmap imageCanvas = null;

		if ((filename != null) && (furi == null)) {
			try {

				File fm = new File(filename);
				// Subsampling is skipped for files under 300000 bytes; inSampleSize 2 halves each
				// side, so a 2000x1500 file decodes as 1000x750.
				if ((loadAsSampleSize) && (fm.length() < 300000))
					loadAsSampleSize = false;
			} catch (Exception ex) {
				// nop
			}
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();

		if (loadAsSampleSize) {
			opts.inDither = true;
			opts.inSampleSize = 2;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}

		try {

			if (mBitmaps.size() >= 1) {

				InputStream is = null;

				Bitmap imageNew = null;

				if (furi == null) {
					if (filename != null)
						imageNew = BitmapFactory.decodeFile(filename, opts);
				} else {

					is = mContext.getContentResolver().openInputStream(furi);
					imageNew = BitmapFactory.decodeStream(is, null, opts);
					is.close();
				}

				if (imageNew != null) {

					imageCanvas = mBitmaps.get(0);
					mBitmaps.remove(imageCanvas);
					int imageHeight = imageNew.getHeight();
					int imageWidth = imageNew.getWidth();

					float scaleRatio = Math.min((float) width / imageWidth,
							(float) height / imageHeight);

					Matrix matrix = new Matrix();

					if (imageHeight < imageWidth) {
						matrix.postRotate(90);
						scaleRatio = Math.min((float) width / imageHeight,
								(float) height / imageWidth);
					}

					matrix.postScale(scaleRatio, scaleRatio);

					Bitmap scaledBmp = Bitmap.createBitmap(imageNew, 0, 0,
							imageWidth, imageHeight, matrix, false);

					Bitmap scaledBmpm = scaledBmp.copy(
							Bitmap.Config.ARGB_8888, true);

					mBitmaps.add(scaledBmpm);
					scaledBmpm.getPixels(pixelsBackground, 0,
							scaledBmpm.getWidth(), 0, 0, scaledBmpm.getWidth(),
							scaledBmpm.getHeight());

					scaledBmp.recycle();
					imageNew.recycle();

					if (mBitmaps.get(0) != null)
						mCanvas = new Canvas(mBitmaps.get(0));
					cm.executeAll(mCanvas);
					imageCanvas.recycle();

					invalidate();

				}
			}
		} catch (Exception e) {
			Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
		}

		setZoomPosition();
		invalidate();

	}

	/**
	 * Takes the background by resource id, from this app when pack is null and otherwise from the
	 * named installed package. Unlike setPic, it scales the picture without rotating it.
	 */
	public void setPreloadPic(int position, String pack) {
		if (mBitmaps.size() >= 1) {
			Runtime.getRuntime().gc();
			System.gc();
			Bitmap imageCanvas = mBitmaps.get(0);
			Bitmap imageNew = null;
			Matrix matrix = new Matrix();

			if (pack == null)
				imageNew = BitmapFactory.decodeResource(getResources(),
						position);
			else {
				// Get DoodlePacks if applicable
				Resources packres;
				try {
					packres = mContext.getPackageManager()
							.getResourcesForApplication(pack);
					imageNew = ((BitmapDrawable) packres.getDrawable(position))
							.getBitmap();

				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();

				}

			}
			// A pack that is not installed leaves the background as it is.
			if (imageNew == null)
				return;
			mBitmaps.remove(imageCanvas);

			int imageHeight = imageNew.getHeight();
			int imageWidth = imageNew.getWidth();

			float scaleRatio = Math.min((float) width / imageWidth,
					(float) height / imageHeight);
			matrix.postScale(scaleRatio, scaleRatio);
			try {
				Bitmap scaledBmp = Bitmap.createBitmap(imageNew, 0, 0,
						imageWidth, imageHeight, matrix, false);
				// At scale 1 that is the picture itself, which is drawn on, so it gets a copy; a
				// pack's bitmap belongs to its cached drawable and is not recycled.
				if (scaledBmp == imageNew)
					scaledBmp = imageNew.copy(Bitmap.Config.ARGB_8888, true);
				// Only a picture decoded here is recycled.
				if (pack == null)
					imageNew.recycle();
				mBitmaps.add(scaledBmp);
				scaledBmp.getPixels(pixelsBackground, 0, scaledBmp.getWidth(),
						0, 0, scaledBmp.getWidth(), scaledBmp.getHeight());
			} catch (Exception e) {
			}

			mCanvas = new Canvas(mBitmaps.get(0));
			imageCanvas.recycle();
			setZoomPosition();
			cm.executeAll(mCanvas);

			invalidate();
		}
	}

	/**
	 * Paints the bitmap at (left, top) in bitmap coordinates onto the current target, then
	 * discards cm's undo and redo history.
	 */
	public void setBgSticker(Bitmap b, int top, int left) {

		Runtime.getRuntime().gc();
		System.gc();

		mCanvas.drawBitmap(b, left, top, mBTPaint);
		cm.clearRedo();
		cm.clearUndo();
		invalidate();

	}

	/**
	 * Uses the bitmap parcelled under "data" as layer 0 without scaling it, so it must fit within
	 * the snapshot buffer.
	 */
	public void setBgExtras(Bundle extras) {

		Bitmap imageCanvas = null;
		if (mBitmaps.size() >= 1) {
			Runtime.getRuntime().gc();
			System.gc();
			Bitmap photo = extras.getParcelable("data");
			imageCanvas = mBitmaps.get(0);
			mBitmaps.remove(imageCanvas);
			mBitmaps.add(photo);
			photo.getPixels(pixelsBackground, 0, photo.getWidth(), 0, 0,
					photo.getWidth(), photo.getHeight());
			mCanvas = new Canvas(mBitmaps.get(0));
			imageCanvas.recycle();
			setZoomPosition();
			cm.executeAll(mCanvas);
			invalidate();
		}
	}

	/**
	 * Fills layer 0 with a solid colour, snapshots it as the bare background, and replays the
	 * history over it.
	 */
	public void setBg(int color) {
		Runtime.getRuntime().gc();
		System.gc();

		if (mBitmaps.size() >= 1) {

			mBitmaps.get(0).eraseColor(color);
			mBitmaps.get(0)
					.getPixels(pixelsBackground, 0,
							mBitmaps.get(0).getWidth(), 0, 0,
							mBitmaps.get(0).getWidth(),
							mBitmaps.get(0).getHeight());
			mCanvas = new Canvas(mBitmaps.get(0));

			cm.executeAll(mCanvas);
			setZoomPosition();
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measureWidth(widthMeasureSpec);
		int h = measureHeight(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	/**
	 * Takes the spec size in every mode.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = specSize;
		}
		return result;
	}

	/**
	 * An exact spec is used as given; otherwise the height is one line of mWPaint text plus top
	 * and bottom padding, capped by an AT_MOST limit.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		mAscent = (int) mWPaint.ascent();

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the text (beware: ascent is a negative number)
			result = (int) (-mAscent + mWPaint.descent()) + getPaddingTop()
					+ getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * Works out which part of layer 0 is visible (mRectSrc) and where it lands in the view
	 * (mRectDst) from the pan centre and zoom. Pan values are fractions of the bitmap size, and
	 * zoom is converted to view pixels per bitmap pixel.
	 */
	public void setZoomPosition() {

		if (mBitmaps.size() >= 1) {
			if ((mBitmaps.get(0) != null) && (mState != null)) {

				// Do the panning and zooming according to the current state.
				int vWidth = getWidth();
				int vHeight = getHeight();

				int bWidth = mBitmaps.get(0).getWidth();
				int bHeight = mBitmaps.get(0).getHeight();

				float panX = mState.getPanX();
				float panY = mState.getPanY();
				float zoomX = mState.getZoomX(mAspectQuotient) * vWidth
						/ bWidth;
				float zoomY = mState.getZoomY(mAspectQuotient) * vHeight
						/ bHeight;

				// Visible part of the bitmap and where it goes in the view
				mRectSrc.left = (int) (panX * bWidth - vWidth / (zoomX * 2));
				mRectSrc.top = (int) (panY * bHeight - vHeight / (zoomY * 2));
				mRectSrc.right = (int) (mRectSrc.left + vWidth / zoomX);
				mRectSrc.bottom = (int) (mRectSrc.top + vHeight / zoomY);

				mRectDst.left = getLeft();
				mRectDst.top = getTop();
				mRectDst.right = getRight();
				mRectDst.bottom = getBottom();

				Log.d("2121212121212121212121212121212121212121212121",
						"mDest.right=" + mRectDst.right + " mSrc.right="
								+ mRectSrc.right + " mSrc.left=" + mRectSrc.left
								+ " zoomX=" + zoomX + " zoomY=" + zoomY);

				// Parts of the window outside the bitmap are cut off, and the destination shrinks
				// by the same amount in view pixels: pan 0.5 with zoomX 0.5 gives left -240 and
				// right 720, so 120 view pixels are trimmed from each side of the destination.
				if (mRectSrc.left < 0) {
					mRectDst.left += -mRectSrc.left * zoomX;
					mRectSrc.left = 0;
				}
				if (mRectSrc.right > bWidth) {
					mRectDst.right -= (mRectSrc.right - bWidth) * zoomX;
					mRectSrc.right = bWidth;
				}
				if (mRectSrc.top < 0) {
					mRectDst.top += -mRectSrc.top * zoomY;
					mRectSrc.top = 0;
				}
				if (mRectSrc.bottom > bHeight) {
					mRectDst.bottom -= (mRectSrc.bottom - bHeight) * zoomY;
					mRectSrc.bottom = bHeight;
				}

			}
			postInvalidate();
		}

	}

	/**
	 * These rectangles are shared by setZoomPosition, onTouchEvent and onDraw; mBTPaint filters
	 * the bitmap when it is scaled.
	 */
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private final Paint mBTPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Draws the visible part of layer 0, then g on top while greyscale is on or its stash exists,
	 * then the live preview. A destination right edge of 0 means the rectangles have not been
	 * computed yet.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mRectDst.right == 0)
			setZoomPosition();

		if (mBitmaps.size() >= 1) {
			if (!mBitmaps.get(0).isRecycled())
				canvas.drawBitmap(mBitmaps.get(0), mRectSrc, mRectDst, mBTPaint);
		}

		if ((this.GRAYSCALE) || (this.saveColor != 0))
			canvas.drawBitmap(g, mRectSrc, mRectDst, mBTPaint);

		// Neon, Text and plain strokes are not painted into the bitmap during moves, so they are
		// previewed here from the view-space path until touch_up commits them.
		if (Neon) {

			canvas.drawPath(mPathDraw, mPaint);
			canvas.drawPath(mPathDraw, neonPaint);

			if (MirrorV) {
				canvas.drawPath(mMirrorVPathDraw, mPaint);
				canvas.drawPath(mMirrorVPathDraw, neonPaint);
			}
		}

		if (Text) {
			canvas.drawPath(mPathDraw, mPaint);
		} else if (!Neon && !RAINBOW && !GRAYSCALE) {
			canvas.drawPath(mPathDraw, mPaint);
			if (MirrorV)
				canvas.drawPath(mMirrorVPathDraw, mPaint);
		}

	}

	/**
	 * Starts the bitmap-space and view-space paths at the touch point, starts the mirror copies,
	 * and begins fresh rainbow segment lists that touch_up will record.
	 */
	private void touch_start(float x, float y, float x2, float y2) {

		mPathDraw.reset();
		mPathDraw.moveTo(x2, y2);
		mmX = x2;
		mmY = y2;
		mPath.reset();
		mPath.moveTo(x, y);
		mPath.addPathPoints(new float[] { x, y });
		mX = x;
		mY = y;

		if (MirrorV) {
			mMirrorVPath.reset();

			// The vertical mirror reflects x: with width 480, a touch at x=100 starts the mirror
			// at 380.
			mMirrorVPath.moveTo(width - x, y);

			mMirrorVPathDraw.reset();

			mMirrorVPathDraw.moveTo(width - x2, y2);
			mvX = width - x;
			mvY = y;
			
			rainbowDrawingPathM = new DrawingPath();
			rainbowDrawingPathM.isRainbow = true;
			rainbowDrawingPathM.arrayofRainbows = new ArrayList<DrawingPath>();
		}

		if (MirrorH) {

			mMirrorHPath.reset();

			mMirrorHPath.moveTo(x, height - y);

		}
		
		//clear out rainbow commands
		rainbowDrawingPath = new DrawingPath();
		rainbowDrawingPath.isRainbow = true;
		rainbowDrawingPath.arrayofRainbows = new ArrayList<DrawingPath>();
		
		
	}

	/**
	 * Extends each path with a quadratic curve whose control point is the previous touch and whose
	 * end is the midpoint, which smooths the stroke: a previous point of (10,10) and a touch at
	 * (20,30) give the end point (15,20).
	 */
	private void touch_move(float x, float y, float x2, float y2) {
		
		// Unless neon is on, rainbow mode changes colour on every move event and paints a straight
		// segment at once. Each segment keeps its own paint copy so the whole stroke can be
		// replayed later as one command.
		if (RAINBOW) {
			mPaint.setColor(rainbowCols[curColorIndex]);
			++curColorIndex;
			if (curColorIndex > maxColorIndex)
				curColorIndex = 0;

			if (!Neon){
				mCanvas.drawLine(mX, mY, x, y, mPaint);
				
				DrawingPath dpr =  new DrawingPath();
				dpr.isRainbow = false;
				dpr.x1 = mX;
				dpr.y1 = mY;
				dpr.x2 = x;
				dpr.y2 = y;
				
				dpr.paint.set(mPaint);
				rainbowDrawingPath.arrayofRainbows.add(dpr);
			}

		}

		mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
		mPath.addPathPoints(new float[] { mX, mY, (x + mX) / 2, (y + mY) / 2 });

		mPathDraw.quadTo(mmX, mmY, (x2 + mmX) / 2, (y2 + mmY) / 2);

		// A plain stroke is previewed by onDraw and painted into the bitmap once, at touch_up;
		// grey and sepia strokes, which only clear the copy, are painted as they go.
		if (!Neon && !Text && !RAINBOW && GRAYSCALE)
			mCanvas.drawPath(mPath, mPaint);

		// Both branches reflect the midpoint across width/2: with width 480, a midpoint of 300
		// gives 240 - 60 = 180, the same as 480 - 300.
		if (MirrorV) {

			// Mirror the stroke around the vertical centre line
			float mirrorX;
			float mirrorY = (y + mY) / 2;
			if (x < width / 2) {
				mirrorX = width - (x + mX) / 2;
				mMirrorVPath.quadTo(width - mX, mY, mirrorX, mirrorY);
			} else {
				int offset = width / 2;

				mirrorX = offset - ((x + mX) / 2 - offset);
				mMirrorVPath.quadTo(offset - (mX - offset), mY, mirrorX,
						mirrorY);

			}

			if (!Neon){
				
				if (RAINBOW){
					
					Log.d("AAAAAAAAAAAAAAAAAAAAAAAAA", "MIRROR points mX="+mvX+" mY="+mvY+" x="+ mirrorX +" y="+ mirrorY);
					mCanvas.drawLine(mvX, mvY, mirrorX, mirrorY, mPaint);
					
					DrawingPath dpr =  new DrawingPath();
					dpr.isRainbow = false;
					dpr.x1 = mvX;
					dpr.y1 = mvY;
					dpr.x2 = mirrorX;
					dpr.y2 = mirrorY;
					
					dpr.paint.set(mPaint);
					
					rainbowDrawingPathM.arrayofRainbows.add(dpr);
					// The mirrored end becomes the start of the next rainbow mirror segment.
					mvX = mirrorX;
					mvY = mirrorY;
				} else if (Text || GRAYSCALE)
					mCanvas.drawPath(mMirrorVPath, mPaint);
			}

			if (x2 < width / 2) {
				mMirrorVPathDraw.quadTo(width - mmX, mmY, width
						- (x2 + mmX) / 2, (y2 + mmY) / 2);
			} else {
				int offset = width / 2;
				mMirrorVPathDraw.quadTo(offset - (mmX - offset), mmY, offset
						- ((x2 + mmX) / 2 - offset), (y2 + mmY) / 2);
			}

		}

		mX = x;
		mY = y;

		mmX = x2;
		mmY = y2;

		// Kids mode vibrates for 100 ms on each move event unless the cbKidsVib preference is
		// true.
		if (Kids) {
			final SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			boolean cbKidsVib = settings.getBoolean("cbKidsVib", false);

			if (!cbKidsVib) {
				v.vibrate(100);
			}

		}
	}

	/**
	 * Closes the paths with a line to the last point, paints the finished stroke into the bitmap
	 * according to the mode, records it for undo, then resets the paths. With Warp on nothing is
	 * painted here, but the stroke is still recorded.
	 */
	private void touch_up() {

		if (MirrorV) {

			if (mX < width / 2) {

				mMirrorVPath.lineTo(width - mX, mY);
				mMirrorVPathDraw.lineTo(width - mmX, mmY);

			} else {

				int offset = width / 2;
				mMirrorVPath.lineTo(offset - (mX - offset), mY);
				mMirrorVPathDraw.lineTo(offset - (mmX - offset), mmY);

			}
		}

		mPathDraw.lineTo(mmX, mmY);
		mPath.lineTo(mX, mY);
		mPath.addPathPoints(new float[] { mX, mY });

		if (!Warp)
			if (Text) {
				PathMeasure pm = new PathMeasure();
				pm.setPath(mPath, false);

				// A text stroke of length 1 or less is dropped before anything is recorded.
				if (pm.getLength() > 1) {

					mTxtPaint = new Paint(mPaint);

					if ((txtType.equalsIgnoreCase("FILL")))
						mTxtPaint.setStyle(Paint.Style.FILL);

					if ((txtType.equalsIgnoreCase("STROKE")))
						mTxtPaint.setStyle(Paint.Style.STROKE);

					mTxtPaint.setTextAlign(Paint.Align.LEFT);
					mTxtPaint.setTypeface(mFace);

					// this code adjusts the text so if you move slower/faster
					// it
					// stills looks the same.. wont look zoomed in/zoomed out.
					float t = txt.length();
					// A 300px path with a 5-character text gives t=60, so the size is 68 + tsize,
					// which is 118 when tsize is 50.
					t = (pm.getLength()) / t;
					mTxtPaint.setTextSize((t * 2) - 2 + tsize - 50);

					mCanvas.drawTextOnPath(txt, mPath, 0, 0, mTxtPaint);
				} else {
					mPath.reset();
					mPathDraw.reset();
					return;
				}
			} else {
				if (Neon) {
					mCanvas.drawPath(mPath, mPaint);
					mCanvas.drawPath(mPath, neonPaint);

					if (MirrorV) {
						mCanvas.drawPath(mMirrorVPath, mPaint);
						mCanvas.drawPath(mMirrorVPath, neonPaint);
					}

					if (MirrorH) {
						mCanvas.drawPath(mMirrorHPath, mPaint);
						mCanvas.drawPath(mMirrorHPath, neonPaint);
					}
				} else {
					
					// Rainbow segments were already painted during touch_move, so only non-rainbow
					// strokes are painted here.
					if (!RAINBOW) {
						mCanvas.drawPath(mPath, mPaint);

						if (MirrorV)
							mCanvas.drawPath(mMirrorVPath, mPaint);
						if (MirrorH)
							mCanvas.drawPath(mMirrorHPath, mPaint);
					}
				}
			}

		// A rainbow stroke is recorded as its segment list, plus the mirror list when MirrorV is
		// on. With neon, touch_move painted no segments, so the stroke is recorded like a normal
		// one.
		if (RAINBOW) {
			if (!Neon) 
				cm.addCommand(rainbowDrawingPath);
				else
				saveUndo();
			
			if (MirrorV){
				cm.addCommand(rainbowDrawingPathM);
			}
		} else
		saveUndo();

		mPath.reset();

		mPathDraw.reset();

		if (MirrorV) {
			mMirrorVPath.reset();
			mMirrorVPathDraw.reset();
		}

		if (MirrorH) {
			mMirrorHPath.reset();
		}
		// Kids mode plays the five sounds in turn, one per stroke, unless cbKidsSound is true; the
		// turn advances either way, from 1 up to 5 and then back to 1.
		if (Kids) {
			final SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			boolean cbKidsSound = settings.getBoolean("cbKidsSound", false);

			if (!cbKidsSound) {
				Thread t = new Thread() {
					public void run() {
						try {

							switch (DrawView.this.mpF) {
							case 1:
								mp1.start();
								break;
							case 2:
								mp2.start();
								break;

							case 3:
								mp3.start();
								break;

							case 4:
								mp4.start();
								break;
							case 5:
								mp5.start();
								break;

							}

						} catch (Exception e) {
						}
					}
				};
				t.start();
			}
			mpF++;
			if (mpF > 5)
				mpF = 1;
		}
	}

	private MediaPlayer mp1;
	private MediaPlayer mp2;
	private MediaPlayer mp3;
	private MediaPlayer mp4;
	private MediaPlayer mp5;
	private int mpF = 1;
	public int STATUS_BAR = 0;

	/**
	 * Maps the touch into bitmap coordinates using the same pan and zoom as setZoomPosition, so
	 * mState and layer 0 must exist before touches arrive. Returning true keeps the move and up
	 * events coming.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float drawX = event.getX();
		float x = event.getX();
		float drawY = event.getY();
		float y = event.getY();

		int vWidth = getWidth();
		int vHeight = getHeight();

		int bWidth = mBitmaps.get(0).getWidth();
		int bHeight = mBitmaps.get(0).getHeight();

		float panX = mState.getPanX();
		float panY = mState.getPanY();

		float zoomX = mState.getZoomX(mAspectQuotient) * vWidth / bWidth;
		float zoomY = mState.getZoomY(mAspectQuotient) * vHeight / bHeight;

		mRectSrc.left = (int) (panX * bWidth - vWidth / (zoomX * 2));
		mRectSrc.top = (int) (panY * bHeight - vHeight / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + vWidth / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + vHeight / zoomY);

		if (mRectSrc.left < 0) {
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bWidth) {
			mRectSrc.right = bWidth;
		}
		if (mRectSrc.top < 0) {
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bHeight) {
			mRectSrc.bottom = bHeight;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			// Bitmap x is the unclamped window left plus view x divided by the zoom: a window left
			// of 120 with zoomX 2 maps view x 100 to 170.
			x = (int) (panX * bWidth - vWidth / (zoomX * 2)) + x / zoomX;
			y = (int) (panY * bHeight - vHeight / (zoomY * 2)) + y / zoomY;
			touch_start(x, y, drawX, drawY);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) (panX * bWidth - vWidth / (zoomX * 2)) + x / zoomX;
			y = (int) (panY * bHeight - vHeight / (zoomY * 2)) + y / zoomY;
			touch_move(x, y, drawX, drawY);
			invalidate();
			break;
		// The up event's position is not used; the stroke ends at the last moved point.
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			if (Kids) {
				ke.set(this);
			}

			break;
		}
		return true;
	}

	private ZoomState mState;
	private KidsEffect ke = new KidsEffect();
	private DrawingPath rainbowDrawingPath; 
	private DrawingPath rainbowDrawingPathM; 

	/**
	 * Called when the observed ZoomState changes; the view recomputes its rectangles and redraws.
	 */
	@Override
	public void update(Observable observable, Object data) {
		setZoomPosition();
		invalidate();
	}

	/**
	 * The aspect quotient depends on the view size, so it is refreshed on every layout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		calculateAspectQuotient();
	}

	/**
	 * Moves this view's observer registration from the old state to the new one, so only the
	 * current state drives updates.
	 */
	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	/**
	 * For example, a 480x640 bitmap (ratio 0.75) in a 480x720 view (ratio 0.667) gives 1.125. Any
	 * exception, such as an empty layer list, leaves the previous value in place.
	 */
	private void calculateAspectQuotient() {
		try {
			mAspectQuotient = (((float) mBitmaps.get(0).getWidth()) / mBitmaps
					.get(0).getHeight())
					/ (((float) getWidth()) / getHeight());
		} catch (Exception e) {

		}
	}
}
