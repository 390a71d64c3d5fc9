package com.evmerix.chess960generator;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how the main screen is used.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
