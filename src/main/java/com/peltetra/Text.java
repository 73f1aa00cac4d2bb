/*
 * Shows a text-entry screen where the user types text, picks a font category and a font, chooses
 * fill or stroke and a size, and returns these to the caller as result extras. The category
 * spinner lists two fixed entries, then the last package segment of each installed font pack found
 * among services answering a MAIN/LAUNCHER intent, then two more fixed entries. Choosing a
 * category fills the font spinner from a raw-resource list of asset fonts, from system font files,
 * or from a pack's content provider, and choosing a font sets the text box's typeface. Extras
 * "txt", "font" and "cat" from the launching intent preset the text and both selections.
 * TextSpinner, textSize and PassedFont are shared between onCreate and the listener callbacks.
 */
package com.peltetra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Serves as the listener for both buttons, the size seek bar and both spinners, telling sources
 * apart by view id.
 */
public class Text extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,  AdapterView.OnItemSelectedListener{
	

	private Button TextOK;
	private Button TextCancel;
	/**
	 * Font spinner; stays null until startBuiltIn, startSystemFonts or a font-pack branch assigns
	 * it, and onClick treats null as no font chosen yet.
	 */
	private Spinner TextSpinner;
	private Spinner CatSpinner;
	private MultiAutoCompleteTextView TextBox;
	private SeekBar Tsize;
	private RadioButton rbFill, rbStroke;
	
	private AdView adView;
	
	/**
	 * Size returned under "size"; starts at 50 to match the seek bar's initial progress and
	 * afterwards follows the bar.
	 */
	private int textSize = 50;
	/**
	 * Set in onCreate when the "font" extra matched an entry; the next category-spinner callback
	 * clears it and skips rebuilding the font list, so the restored font is kept.
	 */
	private Boolean PassedFont=false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		LayoutInflater mInFlater = LayoutInflater.from(this);
		View peView = mInFlater.inflate(R.layout.text, null);
		setContentView(peView);

		// AD
		
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		// The ad unit id depends on the MARKET_PLATFORM string resource; any value other than
		// "AMAZON" takes the else branch.
		if(getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON")){
			adView.setAdUnitId("PUT-AMAZON_Admob-ID-HERE");
		}else{
			adView.setAdUnitId("YOUR-ADMOB-AD-UNIT-ID");
		}
		// The ad view goes into the R.id.adt container, and both are brought to the front so they
		// draw above sibling views.
		LinearLayout aDLayout=(LinearLayout)findViewById(R.id.adt);
		aDLayout.addView(adView);
		aDLayout.bringToFront();
		AdRequest adRequest = new AdRequest.Builder().build();		
		adView.loadAd(adRequest);
		adView.bringToFront();	
		//END AD	
				
		TextOK = (Button) findViewById(R.id.TextButtonOK);
		TextCancel = (Button) findViewById(R.id.TextButtonCancel);
		TextOK.setOnClickListener(this);
		TextCancel.setOnClickListener(this);

		// ----------------------Seek bars ----------------------//
		
		
		Tsize = (SeekBar) findViewById(R.id.TextSize);
		Resources res = getResources();
		// setupSeekBar attaches its listener only after setting progress, so textSize keeps its
		// default of 50 until the user moves the bar.
		setupSeekBar(Tsize, R.string.text_size, 50, res);

		// ----------------can get list of all apps----------------
		
		List<String> CatList = new ArrayList<String>();
		// Category order is sticker1, sticker2, one entry per pack, sticker4, sticker3; a package
		// "com.DoodleText.fonts.pack.retro" adds the entry "retro".
		CatList.add(getString(R.string.sticker1));
		CatList.add(getString(R.string.sticker2));
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> pkgAppsList = getPackageManager()
				.queryIntentServices(mainIntent, 0);
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		for (ResolveInfo resourceInfo : pkgAppsList) {
			if (resourceInfo.serviceInfo.applicationInfo.packageName
					.startsWith("com.DoodleText.fonts.pack")) {
				services.add(resourceInfo.serviceInfo);
				Log.i("IMPORT",
						"Found pack: "
								+ resourceInfo.serviceInfo.applicationInfo.packageName);
				String name = resourceInfo.serviceInfo.applicationInfo.packageName
						.toString();
				// split takes a regex, so the dot is escaped; the last piece is the pack's short
				// name.
				String[] n = name.split("\\.");
				Log.i("IMPORT", "Found pack: " + n[n.length - 1]);
				CatList.add(n[n.length - 1]);
			}
		}
		
		CatList.add(getString(R.string.sticker4));
		CatList.add(getString(R.string.sticker3));
		
		ArrayAdapter aa = new ArrayAdapter(this, R.layout.my_spinner_style,
				CatList);
		CatSpinner = (Spinner) findViewById(R.id.TextSpinner2);

		CatSpinner.setOnItemSelectedListener(this);

		// The listener is attached before the adapter, so the adapter's initial selection is also
		// delivered to onItemSelected.
		CatSpinner.setAdapter(aa);

		rbFill = (RadioButton) findViewById(R.id.Text_Fill);
		rbStroke = (RadioButton) findViewById(R.id.Text_Stroke);

		TextBox = (MultiAutoCompleteTextView) findViewById(R.id.TextViewbox);

		// Get bundle from previous activity - for spinners to be the same as
		// before
		Bundle param = getIntent().getExtras();
		if (param != null) {
			String t = param.getString("txt");
			TextBox.setText(t);
			String f = param.getString("font");
			String cat = param.getString("cat");
			if (cat != null) {
				// Case-insensitive linear search for the saved category; on a match the font list
				// is built here directly instead of waiting for the spinner callback.
				for (int i = 0; i < CatSpinner.getAdapter().getCount(); i++) {
					String calt = (String) CatSpinner.getItemAtPosition(i);
					Log.d("lllllllllllllllllllllllllllllllllll", calt);
					if (cat.equalsIgnoreCase(calt)) {
						CatSpinner.setSelection(i);
						
						// sticker2 loads the built-in asset list, sticker4 the system fonts, and
						// any other entry is treated as a pack short name.
						if (CatSpinner.getItemAtPosition(i).toString().equals(getString(R.string.sticker2))) {
							startBuiltIn();
						} else { //get app fonts
							if (CatSpinner.getItemAtPosition(i).toString().equals(getString(R.string.sticker4))){
								startSystemFonts();
							}else{
								for (ResolveInfo resourceInfo : pkgAppsList) {
									if (resourceInfo.serviceInfo.applicationInfo.packageName
											.startsWith("com.DoodleText.fonts.pack")) {
										services.add(resourceInfo.serviceInfo);
										Log.i("IMPORT",
												"Found pack: "
														+ resourceInfo.serviceInfo.applicationInfo.packageName);
										String name = resourceInfo.serviceInfo.applicationInfo.packageName
												.toString();
										String[] n = name.split("\\.");
										Log.i("IMPORT", "Found pack: "
												+ n[n.length - 1]);
									}
									// A pack matches only when its full package equals the prefix,
									// a dot and the entry, e.g. "retro" matches
									// "com.DoodleText.fonts.pack.retro".
									if (resourceInfo.serviceInfo.applicationInfo.packageName
											.equals("com.DoodleText.fonts.pack."
													+ CatSpinner
															.getItemAtPosition(i)
															.toString())) {
										List<String> ids = queryResourcesIds(
												resourceInfo.serviceInfo, this);
										try {
											// The pack's Resources let the adapter open fonts from
											// the pack's own assets; if the package cannot be
											// found, the stack trace is printed and this branch
											// leaves TextSpinner unset.
											Resources resPack = getPackageManager()
													.getResourcesForApplication(
															resourceInfo.serviceInfo.applicationInfo);
											List<String> FontList = new ArrayList<String>();
											for (int l = 0; l < ids.size(); l++) {

												Log.i("IMPORT44444444444444444444444444444444444",
														"Found font: "
																+ ids.get(l));
												FontList.add(ids.get(l));
											}

											TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);
											FontPackArrayAdapter aat = new FontPackArrayAdapter(
													this,
													R.layout.my_spinner_style,
													FontList, resPack);
											aat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
											// The names go into the ArrayAdapter's own list as
											// well, so getItem returns the same names, in the same
											// order, that the adapter's TextList uses for getCount
											// and typefaces.
											for (int k = 0; k < FontList.size(); k++) {
												aat.add(FontList.get(k));
											}
											TextSpinner.setAdapter(aat);
											TextSpinner
													.setOnItemSelectedListener(this);
										} catch (PackageManager.NameNotFoundException e) {
											e.printStackTrace();
										}
										
								
									}
								}
								break;
							
							}
						}
					}
				}
								

			}

			Log.d("asaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "font=" + f);
			// The font is matched case-insensitively; on a match PassedFont is set so the pending
			// category callback keeps this list.
			if (f != null && TextSpinner != null) {

				// TextSpinner is only set if a category branch above built it; without it the font
				// cannot be restored.
				for (int i = 0; i < TextSpinner.getAdapter().getCount(); i++) {
					String falt = (String) TextSpinner.getItemAtPosition(i);
					Log.d("llllllllllllllll88888888888888888888ll", "i="+i+falt);
					if (f.equalsIgnoreCase(falt)) {
						TextSpinner.setSelection(i);
						PassedFont = true;
						Log.d("qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq", "llll");
						break;

					}
				}
			

			}

		}
	}

	/***
	 * Query for resources information of the service for all the resources
	 * supported by given service.
	 * 
	 * @param serviceInfo
	 *            : service information
	 * @param context
	 *            : context
	 * @return the list of all the resources ids.
	 */
	private List<String> queryResourcesIds(ServiceInfo serviceInfo,
			Context context) {

		// Queries the content provider whose authority equals the pack's package name; column 1 of
		// each row is read as a font name.
		String uriString = "content://" + serviceInfo.packageName;
		// Callers must pass an Activity, since managedQuery is an Activity method that ties the
		// cursor to the activity's lifecycle.
		final Activity activity = (Activity) context;
		Cursor cursor = activity.managedQuery(Uri.parse(uriString), null, null,
				null, null);

		List<String> ids = new ArrayList<String>();

		// A null cursor or a cursor with no rows both yield an empty list.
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

	@Override
	public void onDestroy()
	{
	  super.onDestroy();

	  // Releases the ad view; any exception is swallowed so teardown still completes.
	  try {
	    if (adView != null) 
	    {
	      adView.destroy();
	    }
	  } catch (Exception e) {

	  }
	}	

	// -------------------------------SeekBar methods-----------------------------

	/**
	 * Sets up the drawable, initial value and listener of a SeekBar.
	 * 
	 * @param seekBar
	 * @param id
	 * @param value
	 * @param res
	 *            Needed to set the drawable of each SeekBar
	 */
	private void setupSeekBar(SeekBar seekBar, int id, int value, Resources res) {
		// The drawable gets the label resource id and a flag that is true when value is below half
		// the max; with a max of 100, 50 < 50 gives false.
		seekBar.setProgressDrawable(new TextSeekBarDrawable(res, id, value < (seekBar.getMax() / 2)));
		// Progress is set before the listener is attached, so no callback fires for the initial
		// value.
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.TextButtonOK:
			String strToSend;

			// With no font list built yet, a toast is shown and the screen stays open.
			if (TextSpinner == null) {
				Log.d("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu", "dfgfdg");
				Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG).show();
				break;
				
			} else {

				// The sticker3 and sticker1 categories are refused with the same toast, even if
				// TextSpinner still holds a list from an earlier category.
				if (CatSpinner.getSelectedItem().toString()
						.equalsIgnoreCase(getString(R.string.sticker3))) {
					Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG)
							.show();

				} else if (CatSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.sticker1))) { 
					Toast.makeText(this, R.string.Text1, Toast.LENGTH_LONG)
					.show();
				} else {

					Intent intent = new Intent();

					// A trailing space is appended to the typed text before it is returned.
					strToSend = TextBox.getEditableText().toString() + " ";
					intent.putExtra("txt", strToSend);
					// The checks run in order, so STROKE would overwrite FILL; if neither is
					// checked, "type" is left out.
					if (rbFill.isChecked()) {
						intent.putExtra("type", "FILL");
					}
					if (rbStroke.isChecked()) {
						intent.putExtra("type", "STROKE");
					}
					intent.putExtra("font",
							(String) TextSpinner.getSelectedItem());
					intent.putExtra("category",
							(String) CatSpinner.getSelectedItem());
					intent.putExtra("size", textSize);
					// Returns the extras with RESULT_OK; the cancel branch finishes without
					// setResult, so the caller gets the default canceled result.
					setResult(RESULT_OK, intent);
					
					finish();
				}
			}
			break;
		case R.id.TextButtonCancel:
			finish();
			break;
		}

	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads Tsize, the only seek bar using this listener, so textSize equals its progress.
		textSize = Tsize.getProgress();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// TextSpinner1 is the font spinner and TextSpinner2 the category spinner.
		switch (parent.getId()) {
		case R.id.TextSpinner1:
			// The font file depends on the current category: sticker2 uses app assets
			// "fonts/<name>.ttf", sticker4 uses "/system/fonts/<name>.ttf", and any other category
			// uses the assets of the pack whose package matches it.
			if (CatSpinner.getSelectedItem().toString()
					.equals(getString(R.string.sticker2))) {

				Typeface mFace = Typeface.createFromAsset(getAssets(), "fonts/"
						+ parent.getItemAtPosition(pos).toString() + ".ttf");

				TextBox.setTypeface(mFace);
				
			} else {
				if (CatSpinner.getSelectedItem().toString()
						.equals(getString(R.string.sticker4))) {
					Log.d("SYSTEMFONT", "file:/system/fonts/"+parent.getItemAtPosition(pos).toString() + ".ttf");

					Typeface mFace = Typeface.createFromFile("/system/fonts/"+parent.getItemAtPosition(pos).toString() + ".ttf");

					TextBox.setTypeface(mFace);
					
				} else {

					// Packs are looked up again on every font selection to find the one matching
					// the selected category.
					final Intent mainIntent = new Intent(Intent.ACTION_MAIN,
							null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					List<ResolveInfo> pkgAppsList = getPackageManager()
							.queryIntentServices(mainIntent, 0);

					List<ServiceInfo> services = new ArrayList<ServiceInfo>();

					for (ResolveInfo resourceInfo : pkgAppsList) {
						if (resourceInfo.serviceInfo.applicationInfo.packageName
								.startsWith("com.DoodleText.fonts.pack")) {
							services.add(resourceInfo.serviceInfo);
							String name = resourceInfo.serviceInfo.applicationInfo.packageName
									.toString();
							String[] n = name.split("\\.");
						}
						if (resourceInfo.serviceInfo.applicationInfo.packageName
								.equals("com.DoodleText.fonts.pack."
										+ CatSpinner.getSelectedItem()
												.toString())) {
							Log.i("IMPORT44444444444444444444444444444444444",
									"Found pack: "
											+ resourceInfo.serviceInfo.applicationInfo.packageName);
							List<String> list = queryResourcesIds(
									resourceInfo.serviceInfo, this);

							try {

								Typeface mFace = Typeface
										.createFromAsset(
												getPackageManager()
														.getResourcesForApplication(
																resourceInfo.serviceInfo.applicationInfo)
														.getAssets(),
												"fonts/"
														+ TextSpinner
																.getSelectedItem()
																.toString()
														+ ".ttf");
								TextBox.setTypeface(mFace);

							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
			}

			break;
		case R.id.TextSpinner2:
			
			// This skips one rebuild only, right after onCreate restored a font, and resets the
			// flag for later selections.
			if(PassedFont){
				PassedFont=false;
				
			}else{

			if (parent.getItemAtPosition(pos).toString()
					.equals(getString(R.string.sticker2))) {

				// --------------Built in fonts-----------------//

				
				startBuiltIn();

			}else{
			if (parent.getItemAtPosition(pos).toString()
					.equals(getString(R.string.sticker3))) {
				// For the sticker3 category the store is opened instead of loading fonts. On a
				// platform other than GOOGLE or AMAZON no data is set; when nothing can open the
				// intent, a message says so.
				final Intent intent = new Intent("android.intent.action.VIEW");
				
				if(getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE")){
				    intent.setData(Uri.parse("market://search?q=com.DoodleText.fonts.pack"));
				}
				if(getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON")){
				    intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=com.DoodleText.icons.pack"));
				}
				

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, R.string.exception2, Toast.LENGTH_LONG).show();
				}
				

			}else{
			
			if (parent.getItemAtPosition(pos).toString().equals(getString(R.string.sticker4))) {

			startSystemFonts();

			}else{
							

			// ----------------can get list of all apps--------------//

			final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> pkgAppsList = getPackageManager()
					.queryIntentServices(mainIntent, 0);
			List<ServiceInfo> services = new ArrayList<ServiceInfo>();
			for (ResolveInfo resourceInfo : pkgAppsList) {
				if (resourceInfo.serviceInfo.applicationInfo.packageName
						.startsWith("com.DoodleText.fonts.pack")) {
					services.add(resourceInfo.serviceInfo);
					Log.i("IMPORT",
							"Found pack: "
									+ resourceInfo.serviceInfo.applicationInfo.packageName);
					String name = resourceInfo.serviceInfo.applicationInfo.packageName
							.toString();
					String[] n = name.split("\\.");
					Log.i("IMPORT", "Found pack: " + n[n.length - 1]);

				}
				// The selected category must equal the pack's short name exactly for its fonts to
				// load.
				if (resourceInfo.serviceInfo.applicationInfo.packageName.equals("com.DoodleText.fonts.pack."+ parent.getItemAtPosition(pos).toString())) {
					// font names as reported by the pack's content provider
					List<String> ids = queryResourcesIds(
							resourceInfo.serviceInfo, this);
					try {
						Resources resPack = getPackageManager()
								.getResourcesForApplication(
										resourceInfo.serviceInfo.applicationInfo);
						List<String> FontList = new ArrayList<String>();
						for (int i = 0; i < ids.size(); i++) {
							FontList.add(ids.get(i));
						}

						// Replacing the adapter discards whatever list the font spinner held
						// before.
						TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);
						FontPackArrayAdapter aa = new FontPackArrayAdapter(
								this, R.layout.my_spinner_style, FontList,
								resPack);
						aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						for (int i = 0; i < FontList.size(); i++) {
							aa.add(FontList.get(i));
						}
						TextSpinner.setAdapter(aa);
						TextSpinner.setOnItemSelectedListener(this);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
}
break;
		//end case2
		}		
		
	}

	
	/** Start of built in fonts**/
	private void startBuiltIn() {

		// Builds the built-in list; the names are also added to the ArrayAdapter's own list so
		// getItemAtPosition returns them.
		TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);
		
		mySpinnerArrayAdapter = new MyArrayAdapter(this,
				R.layout.my_spinner_style);
		mySpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < mySpinnerArrayAdapter.TextList.size(); i++) {
			mySpinnerArrayAdapter.add(mySpinnerArrayAdapter.TextList.get(i));
			
		}
		TextSpinner.setAdapter(mySpinnerArrayAdapter);
		TextSpinner.setOnItemSelectedListener(this);
		
		Log.d("---------------------00000000000000000000000", "aaaaaaaaaaaaaaa");

	}

	/**
	 * Same as startBuiltIn, but the names come from the system font list built by
	 * SystemFontAdapter.
	 */
	private void startSystemFonts() {

		TextSpinner = (Spinner) findViewById(R.id.TextSpinner1);
		
		mySpinnerArrayFontAdapter = new SystemFontAdapter(this,
				R.layout.my_spinner_style);
		mySpinnerArrayFontAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i = 0; i < mySpinnerArrayFontAdapter.TextList.size(); i++) {
			mySpinnerArrayFontAdapter.add(mySpinnerArrayFontAdapter.TextList.get(i));
			
		}
		TextSpinner.setAdapter(mySpinnerArrayFontAdapter);
		TextSpinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
				
	}

	/**
	 * <p>
	 * Customised {@link ArrayAdapter} to set any font in the assets folder.
	 * </p>
	 */
	public class MyArrayAdapter extends ArrayAdapter {
		/**
		 * One font name per line of R.raw.fonts; each name maps to the asset "fonts/<name>.ttf".
		 */
		public List<String> TextList = new ArrayList<String>();
		private Typeface mFace;

		public MyArrayAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			Resources res = getResources();

			BufferedReader bf = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.fonts)));
			String temp;
			try {
				// On an IOException the list keeps the lines read so far, and close is skipped.
				while ((temp = bf.readLine()) != null) {

					TextList.add(temp);
				}
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The count comes from TextList rather than the ArrayAdapter's own list.
		 */
		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView,
				ViewGroup parent) {

			// A typeface is created on every call; mFace only holds the one from the latest call.
			mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/"
					+ TextList.get(position) + ".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;

		}

		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
			mFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + TextList.get(position) + ".ttf");

			// Drop-down rows come from super.getView, so they use the same row view path as the
			// closed spinner.
			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}

	}
	/**
	 * <p>
	 * Customised {@link ArrayAdapter} to set any font in the system fonts folder.
	 * </p>
	 */
	public class SystemFontAdapter extends ArrayAdapter {
		public List<String> TextList = new ArrayList<String>();
		private Typeface mFace;

		public SystemFontAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			
			// Each key of the map from FontManager is treated as a font path; HashMap key order is
			// unspecified, so the list is unsorted.
			FontManager fm = new FontManager();
			HashMap<String, String> hm = fm.enumerateFonts();
			Set<String> k = hm.keySet();
			Object[] sf = k.toArray();
			for (int i=0; i<sf.length; i++){
				String fName=(String) sf[i];
				Log.d("SYSTEMFONTLIST","found font"+fName);
				// Keys containing ".otf" or ".TTF" are skipped.
				if(fName.contains(".otf")==true){
					Log.d("SYSTEMFONTLIST","skip font"+fName);
				}else{
					if(fName.contains(".TTF")==true){
						Log.d("SYSTEMFONTLIST","skip font"+fName);
					}else{
						// Everything up to the last slash and the ".ttf" are removed, so
						// "/system/fonts/Example.ttf" becomes "Example".
						fName = fName.replaceAll(".*/", "");
						fName = fName.replaceAll(".ttf", "");
						Log.d("SYSTEMFONTLIST","added font"+fName);
						TextList.add(fName);
					}
					
					
				}
				
			}
		}

		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView,
				ViewGroup parent) {

			Log.d("SYSTEMFONT","file2:/system/fonts/"+TextList.get(position) + ".ttf");

			// Every row loads its file from "/system/fonts/" plus the name and ".ttf".
			mFace = Typeface.createFromFile("/system/fonts/"+TextList.get(position) + ".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;

		}

		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
			Log.d("SYSTEMFONT","file3:/system/fonts/"+TextList.get(position) + ".ttf");

			mFace = Typeface.createFromFile("/system/fonts/"+TextList.get(position) + ".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}

	}
	/**
	 * Adapter built by the latest startBuiltIn call.
	 */
	public MyArrayAdapter mySpinnerArrayAdapter;
	
	/**
	 * Adapter built by the latest startSystemFonts call.
	 */
	public SystemFontAdapter mySpinnerArrayFontAdapter;
	
	/**
	 * <p>
	 * Customised {@link ArrayAdapter} to set fonts from the assets of a font pack.
	 * </p>
	 */
	public class FontPackArrayAdapter extends ArrayAdapter {
		public List<String> TextList = new ArrayList<String>();
		private Typeface mFace;
		private Resources resPack;

		/**
		 * The names are copied into TextList, and res is kept so typefaces load from the pack's
		 * assets instead of this app's.
		 */
		public FontPackArrayAdapter(Context context, int textViewResourceId,
				List<String> FontList, Resources res) {
			super(context, textViewResourceId);

			for (int i = 0; i < FontList.size(); i++) {
				TextList.add(FontList.get(i));

			}
			resPack = res;

		}

		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {

			// Looks up "fonts/<name>.ttf" in the pack's assets, e.g. the name "Bold" opens
			// "fonts/Bold.ttf" inside the pack.
			mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/"
					+ TextList.get(position) + ".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);
			return v;

		}

		public TextView getDropDownView(int position, View convertView,
				ViewGroup parent) {
			mFace = Typeface.createFromAsset(resPack.getAssets(), "fonts/"
					+ TextList.get(position) + ".ttf");

			TextView v = (TextView) super.getView(position, convertView, parent);
			v.setTypeface(mFace);

			return v;
		}

	}
}
