/*
 * Shows the meeting screen by placing one MeeTingFragment in the fralayout_contain container,
 * passing it the launching intent's extras as arguments. The title reads "会议" and the plus button
 * opens CreateMeeTingActivity.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.CreateMeeTingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.MeeTingFragment;

public class MeetingActivity extends FragmentActivity implements View.OnClickListener  {

	private TextView tv_client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workbench_meet);
		// Setup happens only when the layout provides the fragment container.
		if (findViewById(R.id.fralayout_contain) != null) {
			initView();
			// On recreation the fragment manager restores the earlier fragment, so adding another
			// would stack a second copy. initView still runs first so the title and button stay
			// wired.
			if (savedInstanceState != null) {
				return;
			}
			Fragment mg = new MeeTingFragment();
			mg.setArguments(getIntent().getExtras());
			FragmentManager fragmentmanager = getSupportFragmentManager();
			fragmentmanager.beginTransaction()
					.add(R.id.fralayout_contain, mg).commit();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		tv_client = (TextView) findViewById(R.id.client);
		tv_client.setText("会议");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		ImageView img_add=(ImageView) this.findViewById(R.id.plan_add);
		img_add.setVisibility(View.VISIBLE);
		img_add.setOnClickListener(this);
	}

	/**
	 * Closes this screen.
	 */
	public void LeftAction(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plan_add:
			startActivity(new Intent(this,
					CreateMeeTingActivity.class));
			break;
		default:
			break;
		}
		
	}
	
	
}
