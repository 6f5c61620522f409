/*
 * Shows the activity_show_circle_msg layout; it holds no state and handles no input.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.os.Bundle;

public class ShowCircleMsg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_circle_msg);
	}
}
