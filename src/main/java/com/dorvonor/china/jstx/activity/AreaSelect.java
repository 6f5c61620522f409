/*
 * Lets the user pick a province, then a city, then a district from a local SQLite city database,
 * and saves the choice to the server. One ListView and the shared areas list serve every level:
 * each init method clears the list, fills it from its table, refreshes the adapter and installs
 * the click listener for the next step, while page records the level for the back button. Four
 * province codes skip the city level and map directly to a district parent code. Picking a
 * district posts the trimmed names, and a zero reply code returns them to the caller as the
 * activity result.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CountryAdapter;
import com.dorvonor.china.jstx.db.CityDBManager;
import com.dorvonor.china.jstx.model.CountryModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AreaSelect extends NBActivity implements View.OnClickListener {

	private CityDBManager cdbm;
	private SQLiteDatabase db;
	private ImageButton m_BackButton;
	private ImageButton m_SaveButton;
	private TextView m_TextView;
	private ListView areaLv;
	private List<CountryModel> areas = new ArrayList<CountryModel>();
	/**
	 * Current level: 0 for provinces, 1 for cities, 2 for districts; the back button uses it to go
	 * up one level.
	 */
	private int page = 0;
	private CountryAdapter adapter;
	private String areaName;
	private String provinceName;
	private String cityName;
	private String CityCode;
	private String ProvinceCode;
	/**
	 * District-table parent codes used instead of a city code for the four provinces in the
	 * P-prefixed fields.
	 */
	private String BeiJing = "110100";
	private String TianJin = "120100";
	private String ShangHai = "310100";
	private String ChongQing = "500300";
	private String PBeiJing = "110000";
	private String PTianJin = "120000";
	private String PShangHai = "310000";
	private String PChongQing = "500000";
	/**
	 * Read once when the activity object is created; empty if nothing is stored.
	 */
	private String userid = SharedPrefereceHelper.getString("userid", "");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_select);
		initView();
	}

	private void initView() {
		areaLv = (ListView) findViewById(R.id.areas);
		m_BackButton = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		m_SaveButton = (ImageButton) findViewById(R.id.right_buttonTitleBarBack);
		m_SaveButton.setVisibility(View.INVISIBLE);
		m_BackButton.setOnClickListener(this);
		m_TextView = (TextView) findViewById(R.id.title_bar_title_view);
		m_TextView.setText(R.string.select_area);
		initProvince();
	}

	public void initProvince() {
		page = 0;
		areas.clear();
		Cursor cursor = null;
		cdbm = new CityDBManager(this);
		cdbm.openDatabase();
		db = cdbm.getDatabase();
		try {
			String sql = "select * from province";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// Column 2 holds the name as GBK-encoded bytes, while the code column is looked up
				// by name.
				byte[] bytes = cursor.getBlob(2);
				String name;
				name = new String(bytes, "gbk");
				CountryModel model = new CountryModel();
				model.setName(name);
				model.setPcode(code);
				areas.add(model);
			}

		} catch (Exception e) {
			// Any exception stops reading, but the rows already added are kept and shown.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The database is closed right after reading; each level opens it again.
		cdbm.closeDatabase();
		db.close();
 		// The adapter is created only here, so initCity and initArea require initProvince to have
 		// run first and just notify it.
 		adapter = new CountryAdapter(areas, this);
		areaLv.setAdapter(adapter);
 		areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CountryModel cm = areas.get(position);
				provinceName = cm.getName();
				ProvinceCode = cm.getPcode();
				cityName = null;
				// These four provinces go straight to districts, so cityName stays null on this
				// path.
				if (PBeiJing.equals(ProvinceCode)) {
					initArea(BeiJing);
				} else if (PTianJin.equals(ProvinceCode)) {
					initArea(TianJin);
				} else if (PShangHai.equals(ProvinceCode)) {
					initArea(ShangHai);
				} else if (PChongQing.equals(ProvinceCode)) {
					initArea(ChongQing);
				} else {
					initCity(ProvinceCode);
				}
			}
		});
	}

	public void initCity(String pcode) {
		page = 1;
		areas.clear();
		cdbm = new CityDBManager(this);
		cdbm.openDatabase();
		db = cdbm.getDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from city where pcode=?";
			cursor = db.rawQuery(sql, new String[] { pcode });
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name;
				name = new String(bytes, "gbk");
				CountryModel model = new CountryModel();
				model.setName(name);
				model.setPcode(code);
				areas.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		cdbm.closeDatabase();
		db.close();
		adapter.notifyDataSetChanged();
		// Replaces the province listener, so the same ListView now reacts to city picks.
		areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CountryModel cm = areas.get(position);
				cityName = cm.getName();
				CityCode = cm.getPcode();
				initArea(CityCode);
			}
		});
	}

	public void initArea(String pcode) {
		page = 2;
		areas.clear();
		// Reuses the CityDBManager created by an earlier initProvince or initCity call instead of
		// making a new one.
		cdbm.openDatabase();
		db = cdbm.getDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from district where pcode=?";
			cursor = db.rawQuery(sql, new String[] { pcode });
			while (cursor.moveToNext()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				byte[] bytes = cursor.getBlob(2);
				String name;
				name = new String(bytes, "gbk");
				CountryModel model = new CountryModel();
				model.setName(name);
				model.setPcode(code);
				areas.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		cdbm.closeDatabase();
		db.close();
		adapter.notifyDataSetChanged();
		areaLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CountryModel cm = areas.get(position);
				areaName = cm.getName();
				// Each name is trimmed only when set, so a null name is passed on unchanged.
				if (provinceName != null) {
					provinceName = provinceName.trim();
				}
				if (cityName != null) {
					cityName = cityName.trim();
				}
				if (areaName != null) {
					areaName = areaName.trim();
				}
				// The trimmed values were written back to the fields, which parseResponse later
				// puts into the result intent.
				updatearea(provinceName,cityName,areaName);
			}
		});

	}
	private void updatearea(final String provinceName, final String cityName, final String areaName) {
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("userid", userid);
		data.put("type", "area");
		data.put("province",provinceName);
		// Null for the four provinces that skip the city level.
		data.put("city",cityName );
		data.put("area", areaName);
		data.put("value", "area");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler,"user/modify.ctl",data,"POST",null);
	}
	@Override
	public void parseResponse(NBRequest request) {
		dismissProgressDialog();
		String code = request.getCode();
		// On success the chosen names go back to the caller and the screen closes; otherwise the
		// server message, or a network error text when it is empty, is shown.
		if ("0".equals(code)){
			Intent intent = new Intent();
			intent.putExtra("provinceName", provinceName);
			intent.putExtra("cityName", cityName);
			intent.putExtra("areaName", areaName);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			String msg = request.getMessage();
			if (msg.equals("")){
				alertDialog(R.string.net_connect_error);
			}else {
				alertDialog(msg);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			// Back goes up one level instead of leaving: page 1 reloads provinces, and page 2
			// reloads the cities of ProvinceCode, or the provinces for the four that had no city
			// level.
			switch (page) {
			case 0:
				finish();
				break;
			case 1:
				initProvince();
				break;
			case 2:
				if (PBeiJing.equals(ProvinceCode) || PTianJin.equals(ProvinceCode)
					|| PShangHai.equals(ProvinceCode) || PChongQing.equals(ProvinceCode)) {
					initProvince();
				} else {
					initCity(ProvinceCode);
				}
				
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

}
