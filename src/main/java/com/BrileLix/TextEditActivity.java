/*
 * Lets the user type text, choose a color, size, font category and font, and see the result in a
 * preview TextView; on OK the preview is captured as a bitmap, shrunk to fit 35% of the screen,
 * and returned with the chosen settings as result extras. Incoming extras restore an earlier
 * state, and the category and font are matched back by their spinner labels. Picking a category
 * fills the font spinner through one of three adapters: names from a raw resource with fonts in
 * the app's assets, fonts enumerated under /system/fonts, or names from a font pack's content
 * provider with fonts in that pack's assets. Both spinners report to the one onItemSelected, and
 * PassedFont makes it skip a single category event after a font was restored.
 */
package com.BrileLix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetra.FontManager;
import com.peltetra.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The activity itself is the listener for both spinners and for the OK and Cancel buttons; each
 * callback tells the sources apart by view id.
 */
public class TextEditActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Its drawing cache becomes the returned bitmap, so whatever it shows when OK is pressed is
	 * what the caller receives.
	 */
	private TextView mTextPreview;

	/**
	 * Starts at black; a confirmed pick reaches the preview through SetColor.
	 */
	private ColorDialog dialog;

	private Button TextOK;
	private Button TextCancel;

	public MyArrayAdapter mySpinnerArrayAdapter;
	public SystemFontAdapter mySpinnerArrayFontAdapter;

	private Spinner TextSpinner;
	private Spinner CatSpinner;

	/**
	 * Both limits are 35% of the screen in pixels, set in onCreate and read only by end.
	 */
	private int mMaxHeight;
	private int mMaxWidth;
	private SeekBar mBarFontSize;

	private FontAdapter adapter;

	/**
	 * The value -1 means no frame; SetFrame ignores it, so the preview keeps its layout
	 * background.
	 */
	private int mFrameResId = -1;
	private int mColor;
	private String mText = "Preview";

	private int mPadding = 0;
	/**
	 * Size in scaled pixels, as applied by SetSize.
	 */
	private int mSize = 10;

	/**
	 * SetTextPreviewStyle sets this to Consts.STYLE_NORMAL each time it runs.
	 */
	private int mStyle = 0;
	/**
	 * Sent back under the typeface key in end.
	 */
	private int mPosition = 0;
	private Typeface mTypeface;

	/**
	 * Set when onCreate restores a font, so that the category event which follows does not rebuild
	 * the font list and lose that selection.
	 */
	private Boolean PassedFont = false;

	/**
	 * Returns the preview to the caller as a bitmap plus its settings; the drawing cache can be
	 * null, and then a toast is shown and the activity stays open.
	 */
	private void end()
	{

		mTextPreview.buildDrawingCache();
		Bitmap bitmap = mTextPreview.getDrawingCache();

		if (bitmap != null) {

			Log.d("TEXTOBJECT", "Bitmap height=" + bitmap.getHeight() + " Bitmap width=" + bitmap.getWidth()
					+ " max allowed height=" + mMaxHeight + " max allowed width=" + mMaxWidth);

			// Scales down when either side reaches its limit, by the ratio that fits both sides and
			// keeps the aspect ratio. For example, a 600x200 bitmap with limits 420x100 becomes
			// 300x100.
			if ((bitmap.getWidth() >= mMaxWidth) || (bitmap.getHeight() >= mMaxHeight)) {
				float fit = Math.min((float) mMaxWidth / bitmap.getWidth(), (float) mMaxHeight / bitmap.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * fit), (int) (bitmap.getHeight() * fit), false);
			}

			Intent returnIntent = new Intent();
			Bundle bundle = new Bundle();
			// The bitmap travels inside the result intent, which is one reason it is scaled down
			// first.
			bundle.putParcelable(Consts.KEY_RETURN_BITMAP, bitmap);
			bundle.putString(Consts.KEY_RETURN_TEXT, mText);

			bundle.putInt(Consts.KEY_RETURN_FRAMERESID, mFrameResId);
			bundle.putInt(Consts.KEY_RETURN_COLOR, mColor);
			bundle.putInt(Consts.KEY_RETURN_PADDING, mPadding);
			bundle.putInt(Consts.KEY_RETURN_SIZE, mSize);

			bundle.putInt(Consts.KEY_RETURN_TYPEFACE, mPosition);

			// These two labels go straight onto the intent, and putExtras below adds the bundle's
			// keys next to them; onCreate reads them back under the same names to restore the
			// spinners.
			returnIntent.putExtra("font", (String) TextSpinner.getSelectedItem());
			returnIntent.putExtra("category", (String) CatSpinner.getSelectedItem());

			bundle.putInt(Consts.KEY_RETURN_STYLE, mStyle);
			returnIntent.putExtras(bundle);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
		else {
			Toast.makeText(getApplicationContext(), R.string.TextObject1, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The category spinner, and then any state in the extras, can only be set up once the layout
	 * and the preview view exist, so those steps come first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_edit);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// For a 1080x1920 screen this gives a width limit of 378 and a height limit of 672 pixels.
		mMaxHeight = (int) (metrics.heightPixels * .35f);
		mMaxWidth = (int) (metrics.widthPixels * .35f);

		Integer[] textSizes = {50, 50, 50, 50, 50, 50, 90, 60, 80, 20, 20, 40};



		mTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		mColor = getResources().getColor(android.R.color.black);

		// Setup TextView
		mTextPreview = (TextView) findViewById(R.id.textPreview);
		mTextPreview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// The dialog is built with the current color, which is black at this point, not any color
		// restored from the extras below.
		dialog =  new ColorDialog(this,mColor,new
				ColorDialog.OnAmbilWarnaListener() {

					@Override
					public void onCancel(ColorDialog dialog) {


					}

					@Override
					public void onOk(ColorDialog dialog, int color) {

						SetColor(color);

					}




				});

		final EditText editText = (EditText) findViewById(R.id.editText);

		// Each edit replaces the preview text and mText, so end always returns what the field
		// holds.
		editText.addTextChangedListener(new TextWatcher() {


			public void afterTextChanged(Editable s) {

				SetText(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		mBarFontSize = (SeekBar) findViewById(R.id.barFontSize);

		mBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				SetSize(progress + 6);
			}
		});

		// SetSize(12) applies a size at once; setProgress(12) then fires the listener when the
		// bar's progress changes, which sets 12 + 6 = 18 sp.
		SetSize(12);
		mBarFontSize.setProgress(12);

		TextOK = (Button) findViewById(R.id.TextEditOK);
		TextCancel = (Button) findViewById(R.id.TextEditCancel);

		TextOK.setOnClickListener(this);
		TextCancel.setOnClickListener(this);


		// The order is two fixed labels, then one label per installed font pack, then two more
		// fixed labels; later code finds entries by label, not by index.
		List<String> CatList = new ArrayList<String>();

		CatList.add(getString(R.string.sticker1));
		CatList.add(getString(R.string.sticker2));

		// USED TO SEE IF THERE HAS ANY APP WITH ACTION
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Font packs are found among launcher-category services whose package name starts with the
		// pack prefix.
		List pkgAppsList = getPackageManager().queryIntentServices(mainIntent, 0);


		List<ServiceInfo> services = new ArrayList<ServiceInfo>();

		for (Object object : pkgAppsList) {
			ResolveInfo resourceInfo = (ResolveInfo) object;
			if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.DoodleText.fonts.pack")) {
				services.add(resourceInfo.serviceInfo);                
				Log.i("IMPORT", "Found pack: " + resourceInfo.serviceInfo.applicationInfo.packageName);



				String name = resourceInfo.serviceInfo.applicationInfo.packageName.toString();

				// The dot is escaped because split takes a regex; the last segment becomes the
				// label, so a package ending in ".pack.serif" shows as "serif".
				String[] namesplit = name.split("\\.");

				Log.i("IMPORT", "Found pack: " + namesplit[namesplit.length - 1]);



				CatList.add(namesplit[namesplit.length - 1]);

			} 
		}


		CatList.add(getString(R.string.sticker4));

		CatList.add(getString(R.string.sticker3));


		ArrayAdapter aa = new ArrayAdapter<String>(this, R.layout.my_spinner_style, CatList);

		CatSpinner = (Spinner) findViewById(R.id.TextCategory);
		// Setting the adapter selects its first item, and that selection is later reported to
		// onItemSelected like a user choice.
		CatSpinner.setOnItemSelectedListener(this);
		CatSpinner.setAdapter(aa);


		// Missing int keys read as 0, so a caller that sends no frame id gives SetFrame 0 rather
		// than -1.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String text = extras.getString(Consts.KEY_RETURN_TEXT);
			int color = extras.getInt(Consts.KEY_RETURN_COLOR);
			int frameResId = extras.getInt(Consts.KEY_RETURN_FRAMERESID);

			int padding = extras.getInt(Consts.KEY_RETURN_PADDING);
			int size = extras.getInt(Consts.KEY_RETURN_SIZE);

			int style = extras.getInt(Consts.KEY_RETURN_STYLE);
			int typeface = extras.getInt(Consts.KEY_RETURN_TYPEFACE);

			SetStyle(style);
			SetText(text);
			SetColor(color);
			SetFrame(frameResId);
			SetPadding(padding);
			SetSize(size);

			// The listener adds 6 to the bar's progress, so the bar gets the size less 6.
			mBarFontSize.setProgress(size - 6);

			// This fires afterTextChanged, which sets the same text again through SetText.
			editText.setText(mText);


			String f = extras.getString("font");

			String cat = extras.getString("category");


			// The saved category is matched against the spinner labels ignoring case; once found,
			// the font list for that category is built here right away so the saved font can be
			// selected below.
			if (cat != null) {
				for (int i = 0; i < CatSpinner.getAdapter().getCount(); i++) {
					Log.d("lllllllllllllllllllllllllllllllllll", (String) CatSpinner.getItemAtPosition(i));

					if (cat.equalsIgnoreCase((String) CatSpinner.getItemAtPosition(i))) {
						CatSpinner.setSelection(i);



						if (CatSpinner.getItemAtPosition(i).toString().equals(getString(R.string.sticker2))) {
							startBuiltIn();
						}
						else if (CatSpinner.getItemAtPosition(i).toString().equals(getString(R.string.sticker4))) {


							startSystemFonts();
						}
						else {
							for (Object object : pkgAppsList) {
								ResolveInfo resourceInfo = (ResolveInfo) object;
								if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.DoodleText.fonts.pack")) {
									services.add(resourceInfo.serviceInfo);                
									Log.i("IMPORT", "Found pack: " + resourceInfo.serviceInfo.applicationInfo.packageName);



									String name = resourceInfo.serviceInfo.applicationInfo.packageName.toString();

									String[] namesplit = name.split("\\.");

									Log.i("IMPORT", "Found pack: " + namesplit[namesplit.length - 1]);

								}
								// The full package name is rebuilt from the prefix and the label,
								// which reverses the split done when the list was filled.
								if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.DoodleText.fonts.pack." + CatSpinner.getItemAtPosition(i).toString())) {
									List<String> fontz = queryResourcesIds(resourceInfo.serviceInfo, this);


									Resources resPack;
									try {
										// The pack's Resources give its adapter access to the
										// pack's assets; if the package is gone, the font spinner
										// is left as it was.
										resPack = getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);

										List<String> FontList = new ArrayList<String>();
										for (int j = 0; j < fontz.size(); j++) {
											Log.i("IMPORT44444444444444444444444444444444444", "Found font: " + fontz.get(j));
											FontList.add(fontz.get(j));
										}

										TextSpinner = (Spinner) findViewById(R.id.TextFont);

										FontPackArrayAdapter aat = new FontPackArrayAdapter(this, R.layout.my_spinner_style, FontList,resPack);
										aat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

										// The ArrayAdapter's own item list backs getItem and
										// getItemAtPosition, while getCount uses TextList, so both
										// must hold the same names in the same order.
										for (int k = 0; k < FontList.size(); k++) {
											aat.add(FontList.get(k));
										}

										TextSpinner.setAdapter(aat);

										TextSpinner.setOnItemSelectedListener(this);


									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}











								} 
							}
							// Setting i to the count ends the scan once a pack category has been
							// handled.
							i = CatSpinner.getAdapter().getCount();
						}
					}

				}
			}


			Log.d("asaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa","font="+f);

			// TextSpinner is still null when no saved category matched, and then no font is
			// restored.
			if (f != null && TextSpinner != null) {
				for (int i = 0; i < TextSpinner.getAdapter().getCount(); i++) {
					Log.d("llllllllllllllll88888888888888888888ll", "i="+i+(String) TextSpinner.getItemAtPosition(i));


					if (f.equalsIgnoreCase((String) TextSpinner.getItemAtPosition(i))) {
						TextSpinner.setSelection(i);
						// Only a restored font sets the flag, so the first category event after
						// this is skipped once.
						PassedFont = true;
						Log.d("qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq", "llll");
						i = TextSpinner.getAdapter().getCount();
					}

				}
			}
		}
	}

	/**
	 * Whatever value is passed, the preview ends up in the normal style through
	 * SetTextPreviewStyle.
	 */
	private void SetStyle(int style) {

		SetTextPreviewStyle();
	}

	private void SetTypeface(int typeface) {

		if(typeface != -1) {

			mTypeface = (Typeface) adapter.getItem(mPosition);
			SetTextPreviewStyle();
		}
	}

	/**
	 * Sizes are taken in scaled pixels so the preview follows the user's font scale setting.
	 */
	private void SetSize(int size) {

		mTextPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		mSize = size;
	}

	private void SetText(String text) {

		mTextPreview.setText(text);
		mText = text;
	}

	private void SetPadding(int padding) {

		mPadding = padding;
	}

	/**
	 * The view padding is set from mPadding as it stands when this runs.
	 */
	private void SetFrame(int frameResId) {

		if (frameResId != -1) {
			mFrameResId = frameResId;
			mTextPreview.setBackgroundResource(mFrameResId);
			mTextPreview.setPadding(mPadding, mPadding, mPadding, mPadding);
		}
	}

	private void SetColor(int color) {
		mColor = color;
		mTextPreview.setTextColor(mColor);
	}

	private void SetTextPreviewStyle() {

		mTextPreview.setTypeface(mTypeface, Typeface.NORMAL);
		mTypeface = Typeface.create(mTypeface, Typeface.NORMAL);
		mStyle = Consts.STYLE_NORMAL;
	}

	/**
	 * A color chosen in the dialog reaches the preview through its onOk callback.
	 */
	public void OnTextColorClick(View view) {

		dialog.show();
	}

	/**
	 * A category change rebuilds the font spinner; a font change loads that font into the preview.
	 * The font lookup depends on the category spinner's current label.
	 */
	public void onItemSelected(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {

		switch (arg0.getId()) {
		case R.id.TextCategory:
			// Consumes the one event caused by restoring state, so the font list built in onCreate
			// keeps its restored selection.
			if (PassedFont == true) {
				PassedFont = false;
			}
			else
			{

				if (arg0.getItemAtPosition(arg2).toString().equals(getString(R.string.sticker2))) {
					startBuiltIn();
				}
				else if (arg0.getItemAtPosition(arg2).toString().equals(getString(R.string.sticker3))) {
					// The MARKET_PLATFORM string picks the store address; if it matches neither
					// value the intent carries no data, and a failure to start it ends in a toast.
					Intent intent = new Intent(Intent.ACTION_VIEW);

					if(getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))
						intent.setData(Uri.parse("market://search?q=com.DoodleText.fonts.pack"));
					if(getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))
						intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=com.DoodleText.fonts.pack"));

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, R.string.exception2, Toast.LENGTH_LONG).show();
					}
				}
				else if (arg0.getItemAtPosition(arg2).toString().equals(getString(R.string.sticker4))) {
					startSystemFonts();
				}
				else {

					// Any other label is taken as a pack name and resolved the same way onCreate
					// does it.
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					List pkgAppsList = getPackageManager().queryIntentServices(mainIntent, 0);


					List<ServiceInfo> services = new ArrayList<ServiceInfo>();

					for (Object object : pkgAppsList) {
						ResolveInfo resourceInfo = (ResolveInfo) object;
						if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.DoodleText.fonts.pack")) {
							services.add(resourceInfo.serviceInfo);                
							Log.i("IMPORT", "Found pack: " + resourceInfo.serviceInfo.applicationInfo.packageName);



							String name = resourceInfo.serviceInfo.applicationInfo.packageName.toString();

							String[] namesplit = name.split("\\.");

							Log.i("IMPORT", "Found pack: " + namesplit[namesplit.length - 1]);

						}
						// Only the service whose package name equals the prefix plus the selected
						// label supplies the font list.
						if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.DoodleText.fonts.pack." + arg0.getItemAtPosition(arg2).toString())) {
							List<String> fontz = queryResourcesIds(resourceInfo.serviceInfo, this);


							Resources resPack;
							try {
								resPack = getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);

								List<String> FontList = new ArrayList<String>();
								for (int i = 0; i < fontz.size(); i++) {

									FontList.add(fontz.get(i));
								}

								TextSpinner = (Spinner) findViewById(R.id.TextFont);

								FontPackArrayAdapter aa = new FontPackArrayAdapter(this, R.layout.my_spinner_style, FontList,resPack);
								aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


								for (int i = 0; i < FontList.size(); i++) {
									aa.add(FontList.get(i));
								}


								ArrayAdapter aat = new ArrayAdapter<String>(this, R.layout.my_spinner_style, FontList);

								TextSpinner.setAdapter(aa);

								TextSpinner.setOnItemSelectedListener(this);


							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}




						} 
					}
				}
			}
			break;
		case R.id.TextFont:
			// The typeface is set only on the preview, not stored in mTypeface; end carries it
			// over through the captured bitmap and the font label.
			if (CatSpinner.getSelectedItem().toString().equals(getString(R.string.sticker2))) {
				Typeface mFace;
				mFace = Typeface.createFromAsset(getAssets(),"fonts/"+arg0.getItemAtPosition(arg2).toString()+".ttf");
				mTextPreview.setTypeface(mFace);


			}else if (CatSpinner.getSelectedItem().toString().equals(getString(R.string.sticker4))) {
				Typeface mFace;
				// The path is rebuilt from the name that SystemFontAdapter cut from the full path,
				// so "Roboto-Regular" maps to /system/fonts/Roboto-Regular.ttf.
				mFace = Typeface.createFromFile("/system/fonts/"+arg0.getItemAtPosition(arg2).toString()+".ttf");
				mTextPreview.setTypeface(mFace);


			}else {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List pkgAppsList = getPackageManager().queryIntentServices(mainIntent, 0);


				List<ServiceInfo> services = new ArrayList<ServiceInfo>();
				for (Object object : pkgAppsList) {
					ResolveInfo resourceInfo = (ResolveInfo) object;
					if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.DoodleText.fonts.pack")) {
						services.add(resourceInfo.serviceInfo);                



						String name = resourceInfo.serviceInfo.applicationInfo.packageName.toString();

						String[] namesplit = name.split("\\.");

					}
					// The font file is looked up by name in the matching pack's assets, under
					// fonts/<name>.ttf.
					if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.DoodleText.fonts.pack." + CatSpinner.getSelectedItem().toString())) {

						Log.i("IMPORT44444444444444444444444444444444444", "Found pack: " + resourceInfo.serviceInfo.applicationInfo.packageName);

						List<String> fontz = queryResourcesIds(resourceInfo.serviceInfo, this);


						Resources resPack;
						try {
							resPack = getPackageManager().getResourcesForApplication(resourceInfo.serviceInfo.applicationInfo);



							Typeface mFace;
							mFace = Typeface.createFromAsset(resPack.getAssets(),"fonts/"+TextSpinner.getSelectedItem().toString()+".ttf");
							mTextPreview.setTypeface(mFace);

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}






					} 
				}
			}
			break;
		}
	}

	/**
	 * Returns the second column of each row from the provider whose authority equals the service's
	 * package name; a null or empty cursor gives an empty list. The context has to be an Activity
	 * because managedQuery belongs to it, which also ties the cursor to the activity's lifecycle.
	 */
	private List<String> queryResourcesIds(ServiceInfo serviceInfo, Context context) {
		final String KEY = serviceInfo.packageName;
		Uri uri = Uri.parse("content://" + KEY);


		Cursor cursor = ((Activity) context).managedQuery(uri, null, null, null, null);

		List<String> ids = new ArrayList<String>();


		if (cursor == null) 
			Log.i("IMPORT", "Cursor is null for " + serviceInfo.packageName);
		else if (cursor.moveToFirst()) {


			do {


				Log.i("IMPORT", "id = " + cursor.getString(1));

				ids.add(cursor.getString(1));
			} 
			while(cursor.moveToNext());

		}
		return ids;
	}

	/**
	 * Builds a new adapter each time, so any earlier font selection is dropped and the first
	 * built-in font becomes selected.
	 */
	private void startBuiltIn() {

		TextSpinner = (Spinner) findViewById(R.id.TextFont);

		mySpinnerArrayAdapter = new MyArrayAdapter(this,R.layout.my_spinner_style);
		mySpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Mirrors TextList into the ArrayAdapter's own items, which getItemAtPosition and the row
		// text read.
		for (int i = 0; i < mySpinnerArrayAdapter.TextList.size(); i++) {
			mySpinnerArrayAdapter.add(mySpinnerArrayAdapter.TextList.get(i));
		}

		TextSpinner.setAdapter(mySpinnerArrayAdapter);

		TextSpinner.setOnItemSelectedListener(this);

		Log.d("---------------------00000000000000000000000", "aaaaaaaaaaaaaaa");
	}
	/**
	 * Same steps as startBuiltIn, but with the fonts found under the system font directory.
	 */
	private void startSystemFonts() {
		TextSpinner = (Spinner) findViewById(R.id.TextFont);

		mySpinnerArrayFontAdapter = new SystemFontAdapter(this,R.layout.my_spinner_style);
		mySpinnerArrayFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int i = 0; i < mySpinnerArrayFontAdapter.TextList.size(); i++) {
			mySpinnerArrayFontAdapter.add(mySpinnerArrayFontAdapter.TextList.get(i));
		}

		TextSpinner.setAdapter(mySpinnerArrayFontAdapter);

		TextSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Lists the system .ttf fonts by bare name and draws each row in its own font, loading it from
	 * /system/fonts.
	 */
	public class SystemFontAdapter extends ArrayAdapter {


		private Typeface mFace;
		public List<String> TextList = new ArrayList<String>();

		public SystemFontAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

			FontManager fm = new FontManager();


			// Only the keys of this map are used, each taken as a font file path.
			HashMap<String,String> hm = fm.enumerateFonts();

			// Get a set of the entries
			Set<String> k = hm.keySet();

			Object[] sf = k.toArray();
			for(int i=0;i< sf.length;i++){

				String fName = (String) sf[i];

				Log.d("SYSTEMFONTLIST", "found font"+fName);


				// Only lowercase .ttf names are kept, because the row code appends ".ttf" to
				// rebuild the path.
				if (fName.contains(".otf")) {
					Log.d("SYSTEMFONTLIST", "skip font"+fName);
				}else if (fName.contains(".TTF")) {
					Log.d("SYSTEMFONTLIST", "skip font"+fName);
				}else {
					fName = fName.replaceAll(".*/", "").replaceAll(".ttf", "");


					Log.d("SYSTEMFONTLIST", "added font"+fName);
					TextList.add(fName);

				}
			}			

		}

		/**
		 * The count follows TextList, which the caller also copies into the adapter's own items.
		 */
		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			// A typeface is loaded from the file each time a row is bound, so rows show in their
			// own font.
			mFace = Typeface.createFromFile("/system/fonts/"+TextList.get(position)+".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);

			v.setTypeface(mFace);

			return v;

		}

		@Override
		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
			mFace = Typeface.createFromFile("/system/fonts/"+TextList.get(position)+".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);

			v.setTypeface(mFace);

			return v;

		}
	}


	/**
	 * Reads font names one per line from the raw fonts resource; each name must match an asset at
	 * fonts/<name>.ttf.
	 */
	public class MyArrayAdapter extends ArrayAdapter {


		private Typeface mFace;
		public List<String> TextList = new ArrayList<String>();

		public MyArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);


			BufferedReader bf;
			Resources res = getResources();



			bf = new BufferedReader(new InputStreamReader(
					res.openRawResource(R.raw.fonts)));

			String temp;
			try {
				// An IOException stops reading, and the list keeps the lines read up to that
				// point.
				while ((temp = bf.readLine()) != null) {

					TextList.add(temp);

				}
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}




		}

		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			mFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/"+TextList.get(position)+".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);

			v.setTypeface(mFace);

			return v;

		}

		@Override
		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
			mFace = Typeface.createFromAsset(getContext().getAssets(),"fonts/"+TextList.get(position)+".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);

			v.setTypeface(mFace);

			return v;

		}
	}

	/**
	 * Holds the names from a pack's provider and draws each row with the matching font in the
	 * pack's own assets.
	 */
	public class FontPackArrayAdapter extends ArrayAdapter {


		private Typeface mFace;
		public List<String> TextList = new ArrayList<String>();
		private Resources resPack;
		public FontPackArrayAdapter(Context context, int textViewResourceId, List<String> FontList, Resources res) {
			super(context, textViewResourceId);


			int i=0;

			while(i < FontList.size() ){

				TextList.add(FontList.get(i));
				i++;
			}

			// Keeping the pack's Resources is what lets rows load fonts from the pack rather than
			// from this app.
			resPack = res;

		}

		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {

			mFace = Typeface.createFromAsset(resPack.getAssets(),"fonts/"+TextList.get(position)+".ttf");


			TextView v = (TextView) super.getView(position, convertView, parent);

			v.setTypeface(mFace);

			return v;

		}

		@Override
		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {

			mFace = Typeface.createFromAsset(resPack.getAssets(),"fonts/"+TextList.get(position)+".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);

			v.setTypeface(mFace);

			return v;

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * OK needs a font list to exist and a category that offers fonts; otherwise a toast is shown
	 * and the activity stays open.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.TextEditOK:

			// TextSpinner stays null until some category has filled the font list.
			if (TextSpinner == null) {

				Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG).show();
			}
			else  if (CatSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.sticker3))){

				Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG).show();
			}
			else if (CatSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.sticker1))) {
				Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG).show();	
			}
			else {
				// end() calls finish() on success; if the bitmap is null it only shows a message.
				end();
			}
			break;

		case R.id.TextEditCancel:

			// No result is set here, so the caller receives RESULT_CANCELED.
			finish();
			break;

		}
	}
}
