/*
 * Lists extra modules by name and opens the one tapped. NAMES and MODULES are parallel arrays, so
 * the tapped row's position picks the activity class at the same index.
 */
package com.dorvonor.china.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvonor.china.jstx.OrderTrackActivity;

/**
 * 其他应用：主界面标题栏的模块按钮打开，列出不在五个主标签里的模块
 */
public class OtherActivity extends Activity {
	/**
	 * Adding a module means appending its label here and its class to MODULES at the same index.
	 */
	private static final String[] NAMES = { "金蝶订单追踪" };
	private static final Class<?>[] MODULES = { OrderTrackActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(OtherActivity.this, MODULES[position]));
			}
		});
		setContentView(listView);
	}
}
