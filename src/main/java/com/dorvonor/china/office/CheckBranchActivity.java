/*
 * Shows the branch-check screen by inflating its layout; it has no other behaviour.
 */
package com.dorvonor.china.office;

import android.app.Activity;
import android.os.Bundle;

import com.dorvonor.china.jstx.R;

public class CheckBranchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_branch);
	}

}
