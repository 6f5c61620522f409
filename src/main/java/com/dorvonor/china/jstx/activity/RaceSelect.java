/*
 * Lets the user pick an ethnic group from a fixed list and returns the choice to the caller.
 * initView builds the adapter, binds the list and attaches the click handler. A tap reads the
 * row's text, trims it, puts it in the "mrace" extra with result code 0, and closes the activity.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

public class RaceSelect extends Activity {
	private ArrayAdapter<String> raceAdapter;
	private ListView mListView;
	private static String[] RaceSet = { "汉族", "壮族", "满族", "回族", "苗族", "维吾尔族",
			"土家族", "彝族", "蒙古族", "藏族", "布依族", "侗族", "瑶族", "朝鲜族", "白族", "哈尼族",
			"哈萨克族", "黎族", "傣族", "畲族", "傈僳族", "仡佬族", "东乡族", "高山族", "拉祜族", "水族",
			"佤族", "纳西族  ", "羌族", "土族", "仫佬族", "锡伯族", "柯尔克孜族", "达斡尔族", "景颇族",
			"毛南族", "撒拉族", "布朗族", "塔吉克族", "阿昌族", "普米族", "鄂温克族", "怒族", "京族",
			"基诺族", "德昂族", "保安族", "俄罗斯族", "裕固族", "乌兹别克族", "门巴族", "鄂伦春族",
			"独龙族", "塔塔尔族", "赫哲族", "珞巴族",

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_race_select);
		initView();

	}

	private void initView() {
		raceAdapter = new ArrayAdapter<String>(this,
				R.layout.item_race_select, RaceSet);
		findViewById();
		setOnListener();
		mListView.setAdapter(raceAdapter);

	}

	/**
	 * This is a no-argument overload, separate from Activity.findViewById(int), which it calls.
	 */
	private void findViewById() {
		mListView = (ListView) findViewById(R.id.race_select);
	}

	private void setOnListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView mrace = (TextView) view.findViewById(R.id.select_race);
				Intent intent = new Intent();
				// trim() strips padding, such as the trailing spaces in one list entry.
				intent.putExtra("mrace", mrace.getText().toString().trim());
				// Result code 0 equals Activity.RESULT_CANCELED, so a caller must read the "mrace"
				// extra rather than test for RESULT_OK.
				RaceSelect.this.setResult(0, intent);
				finish();

			}
		});
	}

}
