/*
 * Shows the course layout; no other logic runs.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;

import com.dorvonor.china.jstx.R;

public class CourseActivity extends NBActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
	}
}
