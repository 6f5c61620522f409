package com.dorvonor.china.office;

import android.os.Bundle;

import com.dorvonor.china.jstx.ChenLieActivity;

/**
 * The display (陈列) screen of the legacy store visit, as SeeListsActivity and SeeKListActivity1
 * open it: jstx.ChenLieActivity, plus the product catalogue that the visit screens pick from
 * (name[i] is the product whose number is sn_no[i]): the visit's products handed in.
 */
public class ChenlieActivity extends ChenLieActivity {

	public static String[] name = new String[0];
	public static String[] sn_no = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		name = getIntent().getStringArrayListExtra("productlist").toArray(new String[0]);
		sn_no = getIntent().getStringArrayListExtra("productIDlist").toArray(new String[0]);
		super.onCreate(savedInstanceState);
	}
}
