package com.lannorix.fire;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: hands this activity to the bridges that the game calls. The game's own view
 * belongs to its engine.
 */
public class AppActivity extends Activity {
	private Interfaces interfaces;
	private Pay pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Interfaces is set up before Pay. Both get this activity for both arguments and are kept
		// for the activity's whole life.
		interfaces = new Interfaces();
		interfaces.init(this, this);
		pay = new Pay();
		pay.init(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only Pay is told about pause and resume; Interfaces gets no lifecycle calls after init.
		pay.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		pay.onResume();
	}
}
