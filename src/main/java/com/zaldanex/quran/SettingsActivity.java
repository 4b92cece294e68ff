/*
 * The settings screen: the display, download and search settings that the other screens read,
 * each stored under the key and with the default that its reader uses.
 */
package com.zaldanex.quran;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.privodex.Quraan.R;

public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
