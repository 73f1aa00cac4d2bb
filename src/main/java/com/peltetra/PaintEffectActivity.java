/*
 * Base class for the effect settings screens. A subclass's addRows calls bar, choice and colour,
 * and each builds a widget seeded from shared preferences and records a Row that knows how to
 * write the widget's value into the result. onCreate loads the preferences before addRows and then
 * lays out the rows in order. OK collects each row's value under its extra name. The preferences
 * are only read here.
 */
package com.peltetra;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings screen of one paint effect: a seek bar per number, a choice per word and a colour
 * panel per colour, each starting from what first saved for the effect. OK returns them as
 * extras, cancel returns nothing.
 */
public abstract class PaintEffectActivity extends Activity implements View.OnClickListener {

	/**
	 * One settings widget plus the code that copies its current value into the result intent.
	 */
	private abstract class Row {
		abstract View view();

		abstract void put(Intent result);
	}

	private final List<Row> mRows = new ArrayList<Row>();
	private SharedPreferences prefs;

	/** Adds the rows of the effect, in screen order. */
	protected abstract void addRows();

	/**
	 * extra is the result key, key is the preference read for the starting value, and label is a
	 * string resource drawn on the bar.
	 */
	protected void bar(final String extra, String key, int defaultValue, int max, int label) {
		final SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(max);
		int value = prefs.getInt(key, defaultValue);
		// The label starts to the right of the progress while the value is below half of max; for
		// example, max 100 and value 40 put it on the right.
		seekBar.setProgressDrawable(new TextSeekBarDrawable(getResources(), label, value < max / 2));
		seekBar.setProgress(value);
		mRows.add(new Row() {
			View view() {
				return seekBar;
			}

			void put(Intent result) {
				result.putExtra(extra, seekBar.getProgress());
			}
		});
	}

	protected void choice(final String extra, String key, String defaultValue, String... words) {
		final Spinner spinner = new Spinner(this);
		spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.my_spinner_style, words));
		// A missing or unknown saved word makes indexOf return -1, which is clamped to 0 so the
		// first word is selected.
		spinner.setSelection(Math.max(0, Arrays.asList(words).indexOf(prefs.getString(key, defaultValue))));
		mRows.add(new Row() {
			View view() {
				return spinner;
			}

			void put(Intent result) {
				result.putExtra(extra, (String) spinner.getSelectedItem());
			}
		});
	}

	protected void colour(final String extra, String key, int defaultValue) {
		final ColorPanelView panel = new ColorPanelView(this, null);
		// A one-element array lets the dialog listener change the colour that put later reads.
		final int[] colour = { prefs.getInt(key, defaultValue) };
		panel.setColor(colour[0]);
		panel.setLineSize(20);
		panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog shows an alpha slider; only OK writes back, so dismissing it leaves
				// the colour unchanged.
				final ColorPickerDialog d = new ColorPickerDialog(PaintEffectActivity.this, colour[0], 0, true);
				d.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						colour[0] = d.getColor();
						panel.setColor(colour[0]);
					}
				});
				d.show();
			}
		});
		mRows.add(new Row() {
			View view() {
				return panel;
			}

			void put(Intent result) {
				result.putExtra(extra, colour[0]);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paint_effect);
		// Must come before addRows, because the row builders read preferences.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		addRows();
		LinearLayout rows = (LinearLayout) findViewById(R.id.effectRows);
		// Each row is 40dp high with an eighth of that, 5dp, as top and bottom margin.
		int height = (int) (40 * getResources().getDisplayMetrics().density);
		for (Row row : mRows) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			params.setMargins(0, height / 8, 0, height / 8);
			rows.addView(row.view(), params);
		}
		findViewById(R.id.effectOK).setOnClickListener(this);
		findViewById(R.id.effectCancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.effectOK) {
			Intent result = new Intent();
			for (Row row : mRows)
				row.put(result);
			setResult(RESULT_OK, result);
		} else {
			// Any other click ends with RESULT_CANCELED and no data.
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
