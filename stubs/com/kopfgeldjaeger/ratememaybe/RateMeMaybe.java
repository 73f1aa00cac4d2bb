/*
 * Small replacement for the RateMeMaybe library (not served here), with the members the app
 * calls. It counts launches and days since the first one in SharedPreferences and, once the
 * minimums are met, asks the user to rate the app on its market page.
 */
package com.kopfgeldjaeger.ratememaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateMeMaybe {
	private static final String PREFS = "rate_me_maybe";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final Activity mActivity;
	private final SharedPreferences mPrefs;
	private int mMinLaunches, mMinDays, mMinLaunchesNext, mMinDaysNext;
	private String mTitle = "Rate this app", mMessage = "", mPositive = "Rate it";

	public RateMeMaybe(Activity activity) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
	}

	/**
	 * Launches and days before the first prompt, then since the last prompt before the next one.
	 */
	public void setPromptMinimums(int minLaunches, int minDays, int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
		mMinLaunches = minLaunches;
		mMinDays = minDays;
		mMinLaunchesNext = minLaunchesUntilNextPrompt;
		mMinDaysNext = minDaysUntilNextPrompt;
	}

	public void setDialogTitle(String title) {
		mTitle = title;
	}

	/** "%totalLaunchCount%" in the message is replaced by the number of launches. */
	public void setDialogMessage(String message) {
		mMessage = message;
	}

	public void setPositiveBtn(String text) {
		mPositive = text;
	}

	/** Counts this launch and shows the prompt when it is due. */
	public void run() {
		if (mPrefs.getBoolean("never", false))
			return;
		long now = System.currentTimeMillis();
		long first = mPrefs.getLong("firstLaunch", now);
		int launches = mPrefs.getInt("launches", 0) + 1;
		int lastPromptLaunch = mPrefs.getInt("lastPromptLaunch", 0);
		long lastPromptTime = mPrefs.getLong("lastPromptTime", 0);
		mPrefs.edit().putLong("firstLaunch", first).putInt("launches", launches).commit();

		boolean due = lastPromptLaunch == 0
				? launches >= mMinLaunches && now - first >= mMinDays * DAY
				: launches - lastPromptLaunch >= mMinLaunchesNext && now - lastPromptTime >= mMinDaysNext * DAY;
		if (due) {
			mPrefs.edit().putInt("lastPromptLaunch", launches).putLong("lastPromptTime", now).commit();
			show(launches);
		}
	}

	private void show(int launches) {
		new AlertDialog.Builder(mActivity).setTitle(mTitle)
				.setMessage(mMessage.replace("%totalLaunchCount%", String.valueOf(launches)))
				.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						never();
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + mActivity.getPackageName())));
					}
				}).setNeutralButton("Not now", null)
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						never();
					}
				}).show();
	}

	private void never() {
		mPrefs.edit().putBoolean("never", true).commit();
	}
}
