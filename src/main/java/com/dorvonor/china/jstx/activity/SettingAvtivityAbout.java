/*
 * Shows the About screen with the app's version code under the title "关于". Its baiban_imge control
 * captures the screen to filePath and opens HanDwritingActivity with that path as the "path"
 * extra.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.Tool;

public class SettingAvtivityAbout extends NBActivity implements View.OnClickListener
{
	private TextView about_vs,titleName;
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_activity_about_aisin);
		init();
	}
	
	private void init()
	{
		
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		
		about_vs = (TextView) findViewById(R.id.about_vs);
		// The label shows the value from Tool.getVersionCode after the fixed prefix.
		about_vs.setText("版本号：" + Tool.getVersionCode(this));
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		
		titleName =( TextView) findViewById(R.id.client);
		titleName.setText("关于");
	}
	
	@Override
	public void LeftAction(View v)
	{
		super.LeftAction(v);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		
			case R.id.baiban_imge:
				// Same capture-then-open sequence as on the profile screen: the image is taken
				// while this screen is showing, and its path goes in "path".
				ScreenShot.shoot(this, filePath);
				Intent intent3 = new Intent(this, HanDwritingActivity.class);
				intent3.putExtra("path", filePath);
				startActivity(intent3);
				break;
			default:
				break;
		}
	}
	
}
