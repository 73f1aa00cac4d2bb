package com.peltetra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen; the keys are read where they take effect.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are written to the default shared preferences, where the other screens read
		// them.
		addPreferencesFromResource(R.xml.settings);
	}
}
