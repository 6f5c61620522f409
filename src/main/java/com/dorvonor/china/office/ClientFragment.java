package com.dorvonor.china.office;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** 客户 from the legacy office home: the customer list (jstx.fragment.ClientFragment) on a screen of its own. */
public class ClientFragment extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new com.dorvonor.china.jstx.fragment.ClientFragment()).commit();
		}
	}
}
