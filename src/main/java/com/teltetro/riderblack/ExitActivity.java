/*
 * Finishes itself as soon as it is created: onCreate runs the back-press path, which sends the
 * task to the background.
 */
package com.teltetro.riderblack;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The whole task is moved behind other apps, not only this activity, so the app drops out
		// of view instead of showing a previous screen.
		moveTaskToBack(true);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onBackPressed();
	}
}
