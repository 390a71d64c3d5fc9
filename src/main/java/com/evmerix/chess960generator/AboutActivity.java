/*
 * Sets the about layout, then fills its text view by formatting the about_text string with the app
 * name and the build's version name.
 */
package com.evmerix.chess960generator;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app name and its version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView text = findViewById(R.id.txtAbout);
		text.setText(getResources().getString(R.string.about_text, getResources().getString(R.string.app_name),
				BuildConfig.VERSION_NAME));
	}
}
