package com.dorvonor.china.office;

import android.os.Bundle;

import com.dorvonor.china.jstx.CuXiaoActivity;

/** The promotion (促销) screen of the legacy store visit: jstx.CuXiaoActivity under the name its callers use, on the
 *  visit's products handed in (ChenlieActivity.name, sn_no). */
public class CuxiaoActivity extends CuXiaoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ChenlieActivity.take(getIntent());
		super.onCreate(savedInstanceState);
	}
}
