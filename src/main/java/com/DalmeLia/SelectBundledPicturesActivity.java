/*
 * Runs a two-step picker inside one activity. First a wheel lists the built-in set plus one entry
 * per installed pack. The select button then swaps the layout for a grid of that set's pictures.
 * The grid's adapter gets this activity as its click listener, so onClick reads the adapter's
 * current picture and pack and returns them.
 */
package com.DalmeLia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.peltetra.R;
import com.peltetra.wheel.StringWheelAdapter;
import com.peltetra.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a background set (built-in or an installed pack), shows it in a grid, and
 * returns the picture tapped as "bundledresource" and its "pack".
 */
public class SelectBundledPicturesActivity extends Activity implements View.OnClickListener {
	private WheelView wv;
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stickers_main);

		List<String> sets = new ArrayList<String>();
		// The built-in set is always the first wheel entry, and packs follow in the order
		// getPackagesWithIcons returns them.
		sets.add(getString(R.string.sticker2));
		for (ApplicationInfo info : PackagesUtilsBundles.getPackagesWithIcons(this)) {
			// Only the last segment of the package name is shown, so a.b.hearts becomes hearts;
			// split takes a regex, which is why the dot is escaped.
			String[] parts = info.packageName.split("\\.");
			sets.add(parts[parts.length - 1]);
		}

		wv = (WheelView) findViewById(R.id.wheel);
		wv.setMinimumWidth(400);
		wv.setAdapter(new StringWheelAdapter(sets.toArray(new String[sets.size()])));

		Button select = (Button) findViewById(R.id.buttonStickers);
		select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replacing the content view drops the wheel's layout, but wv still holds the old
				// view, so its current value can be read after the switch.
				setContentView(R.layout.select_images);
				gridView = (GridView) findViewById(R.id.gridView);
				gridView.setAdapter(new BundledImageAdapter(SelectBundledPicturesActivity.this,
						SelectBundledPicturesActivity.this, wv.getAdapter().getCurValue()));
			}
		});
	}

	public void onClick(View v) {
		// Only a click from the view with this id returns a result; any other click is ignored and
		// the activity stays open.
		if (v.getId() == 9989700) {
			BundledImageAdapter adapter = (BundledImageAdapter) gridView.getAdapter();
			Intent result = new Intent();
			result.putExtra("bundledresource", adapter.IMAGEr);
			result.putExtra("pack", adapter.IMAGEp);
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
