package com.telrera.animalsounds;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Its values go to the default shared preferences.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
