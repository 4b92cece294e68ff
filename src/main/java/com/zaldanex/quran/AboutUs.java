/*
 * Shows the about screen, whose details text has clickable links, after applying the stored
 * display settings. Pressing back closes it with a right slide animation.
 */
package com.zaldanex.quran;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.privodex.Quraan.R;

public class AboutUs extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call stays above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PreferencesWrapper pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);
		this.setContentView(R.layout.about_us);
		final TextView details = (TextView) this.findViewById(R.id.aboutDetails);
		details.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_right_show,
				R.anim.slide_right_hide);
	}
}
