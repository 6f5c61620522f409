package com.dorvonor.china.jstx;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows only its layout and options menu.
 */
public class XiezuoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiezuo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.xiezuo, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

}
