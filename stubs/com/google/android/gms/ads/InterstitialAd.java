/*
 * Stand-in for Google Mobile Ads' full-screen ad (ads are not served here): it loads and shows
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Shows nothing, unlike the library.
	 */
	public void show() {
	}
}
