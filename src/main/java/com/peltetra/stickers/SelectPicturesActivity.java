/*
 * Lets the user pick a sticker set on a wheel, then either opens a store search for more packs or
 * shows the chosen set in a grid backed by ImageAdapter. Tapping a sticker returns its bitmap to
 * the caller as a result extra and finishes the activity. MAINVIEW records which of the two
 * screens is showing so the back key can return from the grid to the wheel. Pause, stop and
 * destroy remove the bitmaps from the grid's image views, and resume asks the adapter to bind them
 * again.
 */
package com.peltetra.stickers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peltetra.R;
import com.peltetra.wheel.StringWheelAdapter;
import com.peltetra.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectPicturesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private WheelView wv; // menu for picking sticker set

	private Spinner StickerSpinner; // was used for selecting

	private Boolean MAINVIEW = true; // we have main view and builtin (additional) view. Used for backbutton.

	private GridView gridView;
	private ArrayList<String> TextList = new ArrayList<String>(); // list of strings in top pulldown menu

	public MyArrayAdapter mySpinnerArrayAdapter; // was used for selecting

	/**
	 * Set once a grid has been built, so gridView is known to be assigned before the lifecycle
	 * methods read its adapter.
	 */
	private boolean LoadedImages = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startMainView();
	}

	/**
	 * Rebuilds the wheel on each call: the built-in label first, then the last dot segment of each
	 * installed pack, then the entry that opens the store.
	 */
	private void startMainView() {
		MAINVIEW = true;

		setContentView(R.layout.stickers_main);

		TextList = new ArrayList<String>();

		TextList.add(getString(R.string.sticker2)); // built in stickers as default

		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

		for (ApplicationInfo applicationInfo : packages) {
			if (applicationInfo.packageName.startsWith("com.DoodleText.icons.pack")) {
				// For a package ending in ".animals" this yields the label "animals", which
				// ImageAdapter later turns back into the package prefix.
				String[] parts = applicationInfo.packageName.toString().split("\\."); // pull the last word after dot
				TextList.add(parts[parts.length - 1]);
				Log.i("IMPORT", "Found pack: " + applicationInfo.packageName);
			}
		}
		TextList.add(getString(R.string.sticker3)); // add more stickers button

		String[] sa = new String[TextList.size()];
		TextList.toArray(sa);
		StringWheelAdapter adapter = new StringWheelAdapter(sa);

		wv = (WheelView) findViewById(R.id.wheel);
		wv.setMinimumWidth(400);
		wv.setAdapter(adapter);

		Button buttonSelectIcons = (Button) findViewById(R.id.buttonStickers);
		buttonSelectIcons.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startBuiltIn();
			};
		});
	}

	// handle (and fix) back button
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// A first back press on the grid returns to the wheel, and one on the wheel finishes;
		// repeats from a held key are passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (MAINVIEW) {
				finish();
			} else {
				startMainView();
			}
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	private void startBuiltIn() {
		MAINVIEW = false;

		// Reads the wheel's current label, not the spinner's, whichever of the two triggered the
		// call.
		String selected = wv.getAdapter().getCurValue().toString();

		Log.d("ssssssssssssssssssssssssssssssssssssssss", "selected is=" + selected);

		if (selected.equals(getString(R.string.sticker3))) {
			Log.d("ssssssssssssssssssssssssssssssssssssssss", "2selected is=" + selected);
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The store link depends on the MARKET_PLATFORM string; for any value other than the
			// two checked, the intent carries no data.
			if (getString(R.string.MARKET_PLATFORM).contentEquals("GOOGLE"))
				intent.setData(Uri.parse("market://search?q=com.DoodleText.icons.pack"));
			if (getString(R.string.MARKET_PLATFORM).contentEquals("AMAZON"))
				intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.DoodleText.icons.pack"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.exception2, Toast.LENGTH_LONG).show();
			}
		} else {
			Log.d("ssssssssssssssssssssssssssssssssssssssss", "3selected is=" + selected);
			LoadedImages = true;
			setContentView(R.layout.select_images);
			gridView = (GridView) findViewById(R.id.gridView);
			// The activity is both the context and the click listener, so a sticker tap arrives in
			// onClick with id 9989.
			gridView.setAdapter(new ImageAdapter(this, this, selected));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// By now the adapter has already stored the copied bitmap and emptied its records.
			case 9989: {
				List<Bitmap> list = ((ImageAdapter) gridView.getAdapter()).getSelectedImages();

				// The list is copied into an array so it can be placed in the intent as a
				// Parcelable array under "selectedImages".
				Bitmap[] array = new Bitmap[list.size()];

				for (int i = 0; i < list.size(); i++)
					array[i] = list.get(i);

				Intent resultIntent = new Intent();
				resultIntent.putExtra("selectedImages", array);

				// The adapter is already empty here, so this clean() removes nothing.
				setContentView(R.layout.stickers_main);
				((ImageAdapter) gridView.getAdapter()).clean();
				setResult(RESULT_OK, resultIntent);
				finish();
				break;
			}

			default: {
				break;
			}
		}
	}

	private void moreCleanup() {
		// Without the flag gridView could still be null, since it is assigned only when a grid is
		// built.
		if (LoadedImages) {
			for (int i = 0; i < ((ImageAdapter) gridView.getAdapter()).ImagesViews.size(); i++) {
				((ImageAdapter) gridView.getAdapter()).ImagesViews.get(i).setImageBitmap(null);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		moreCleanup();

	}

	public void onStop() {
		super.onStop();
		moreCleanup();

	}

	public void onPause() {
		super.onPause();
		moreCleanup();

	}

	public void onResume() {
		super.onResume();
		// the grid's views were emptied at pause: the adapter fills them again
		if (LoadedImages)
			((ImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// Any item other than the sticker1 label opens the set currently shown on the wheel.
		if (!parent.getItemAtPosition(pos).toString().equals(getString(R.string.sticker1))) {
			startBuiltIn();
		}

	}

	public void onNothingSelected(AdapterView<?> p) {
	}

	/**
	 * Spinner adapter whose labels are sticker1, the built-in label, each pack found as a launcher
	 * service, and the store entry, in that order.
	 */
	private class MyArrayAdapter extends ArrayAdapter {
		public List<String> TextList = new ArrayList<String>();
		private Typeface mFace;

		public MyArrayAdapter(final Context context, final int textViewResourceId) {
			super(context, textViewResourceId);

			TextList.add(getString(R.string.sticker1));
			TextList.add(getString(R.string.sticker2));

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Packs are found here through services that answer a main launcher intent, unlike the
			// installed-application scan used for the wheel.
			final List pkgAppsList = context.getPackageManager().queryIntentServices(mainIntent, 0);
			List<ServiceInfo> result = new ArrayList<ServiceInfo>();

			for (Object o : pkgAppsList) {
				ResolveInfo resourceInfo = (ResolveInfo) o;
				if (resourceInfo.serviceInfo.applicationInfo.packageName.startsWith("com.DoodleText.icons.pack")) {
					result.add(resourceInfo.serviceInfo);
					String[] parts = resourceInfo.serviceInfo.applicationInfo.packageName.toString().split("\\.");
					TextList.add(parts[parts.length - 1]);
				}

			}
			TextList.add(getString(R.string.sticker3));
		}

		/**
		 * Reports the label count, which the superclass's own item list does not hold.
		 */
		@Override
		public int getCount() {
			return TextList.size();
		}

		@Override
		public TextView getView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView) super.getView(position, convertView, parent);
			return v;
		}

		@Override
		public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView v = (TextView) super.getView(position, convertView, parent);
			return v;
		}
	}

}
