/*
 * Shows an organization tree loaded from the server, lets the user pick people from it, and
 * returns the picks to the calling screen. onCreate reads the caller's extras, wires the views and
 * calls loadDatas. The JSON reply arrives in parseResponse, which fills mDatas and builds the tree
 * adapter with any preselected ids. Typing in the search box filters mDatas and rebuilds the
 * adapter through searchzzjg. The confirm button, or returnSingleSelectData in single-select mode,
 * ends the activity with result code 20; selections are also written to shared preferences under
 * "users" and "usersname".
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.ZzjgModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SearchUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.zzjg.bean.FileBean;
import com.dorvonor.china.jstx.zzjg.bean.Node;
import com.dorvonor.china.jstx.zzjg.bean.SimpleTreeAdapterCricle;
import com.dorvonor.china.jstx.zzjg.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZzjgCricleActivity1 extends NBActivity1
{
	private Button btn_file;
	private ListView listview;
	private ArrayList<ZzjgModel> zzlist;
	private HashMap<String, Boolean> map;
	private ArrayList<ZzjgModel> list;
	private String text;
	private int userStatus;
	private HashMap<Object, String> mapid;
	private StringBuilder builder;
	private HashMap<Object, String> mapname;
	private StringBuilder buname;
	private ArrayList<String> ids;
	private String imgIcon;
	private RelativeLayout search_butt;
	private EditText et_search;
	private ImageView ivClearText;
	/**
	 * Full, unfiltered rows of the tree. Search results are always computed from this list, so
	 * deleting characters from the search text widens the results again.
	 */
	private ArrayList<FileBean> mDatas = new ArrayList<FileBean>();
	/**
	 * Replaced on every searchzzjg call, so selections are read from whichever adapter instance is
	 * current.
	 */
	private SimpleTreeAdapterCricle<FileBean> mAdapter;
	/**
	 * Ids to preselect, taken from the "organizationalID" extra and applied only after the tree
	 * data has arrived.
	 */
	private String approvalAllId;
	/**
	 * Defaults to -1 when the caller omits it, and is echoed back unchanged in every result
	 * intent.
	 */
	private int customPosition = -1;
	/**
	 * Chooses the adapter's selection mode and whether the confirm button is shown.
	 */
	private boolean isSingleSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzjg_cricle);
		
		approvalAllId = getIntent().getStringExtra("organizationalID");
		customPosition = getIntent().getIntExtra("customPosition", -1);//失败的返回值
		isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
		listview = (ListView) findViewById(R.id.listView1);
		// Stays "1" while this screen exists; onDestroy resets it to "".
		SharedPrefereceHelper.putString("ZZJG", "1");
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		search_butt = (RelativeLayout) findViewById(R.id.Search_butt);
		search_butt.setVisibility(View.VISIBLE);
		et_search = (EditText) findViewById(R.id.et_search);
		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		left_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.baiban_imge).setVisibility(View.GONE);
		String title = SharedPrefereceHelper.getString("AffairActivity_title", "");
		TextView client = (TextView) findViewById(R.id.client);
		client.setText(title);
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("确定");
		// Hidden until data arrives; parseResponse shows it only in multi-select mode.
		btn_file.setVisibility(View.INVISIBLE);
		btn_file.setOnClickListener(new View.OnClickListener()
		{
			private HashMap<Object, String> map1;
			private StringBuffer builderid;
			private StringBuffer namebu;
			private HashMap<Object, String> map2;

			@Override
			public void onClick(View v)
			{

				// Only the values of these maps are used; the keys are ignored.
				HashMap<String, String> selectedList = mAdapter.getSelectedList();
				HashMap<String, String> selectedname = mAdapter.getSelectedname();
				ids = new ArrayList<String>();
				builderid = new StringBuffer();
				namebu = new StringBuffer();
				map1 = new HashMap<Object, String>();
				map2 = new HashMap<Object, String>();

				Iterator<Map.Entry<String, String>> iter = selectedList.entrySet().iterator();
				Iterator<Map.Entry<String, String>> name = selectedname.entrySet().iterator();
				while (iter.hasNext())
				{
					Map.Entry<String, String> entry = iter.next();
					String val = entry.getValue();
					// isNumeric also accepts "", so the empty check is what drops blank ids. For
					// example, "1024" is kept and "abc" is dropped.
					if (isNumeric(val) && !val.equals(""))
					{
						// Keys equal values, so a repeated id or name collapses into one map
						// entry.
						map1.put(val, val);
						builderid.append(val + ",");
					}
				}
				while (name.hasNext())
				{
					Map.Entry<String, String> entry1 = name.next();
					String val1 = entry1.getValue();
					if (!val1.equals(""))
					{
						map2.put(val1, val1);
						namebu.append(val1 + ",");
					}
				}

				// The stored string ends with a comma, e.g. ids 12 and 15 give "12,15," in HashMap
				// iteration order.
				SharedPrefereceHelper.putString("users",
						builderid.toString());
				SharedPrefereceHelper.putString("usersname",
						namebu.toString());
				Intent intent = new Intent();
				intent.putExtra("id", map1);
				intent.putExtra("name", map2);
				intent.putExtra("customPosition", customPosition);
				setResult(20, intent);
				finish();
			}
		});
		
		loadDatas();

		et_search.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String content = et_search.getText().toString();
				if (!Tool.isEmpty(content))
				{
					ivClearText.setVisibility(View.VISIBLE);
					// Filtering always starts from the full mDatas, not from the previous result.
					ArrayList<FileBean> list = SearchUtils.searchZzjgFriends(content, mDatas);
					searchzzjg(list);
				}
				else
				{
					ivClearText.setVisibility(View.GONE);
					searchzzjg(mDatas);
				}
			}

		});

		ivClearText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ivClearText.setVisibility(View.GONE);
				et_search.clearFocus();
				// Setting null text fires afterTextChanged with empty content, which restores the
				// full list.
				et_search.setText(null);
			}
		});
	}

	/**
	 * matches() tests the whole string, and the star also lets a zero-length string match.
	 */
	public static boolean isNumeric(String str)
	{
		Pattern pattern = Pattern.compile("[0,1,2,3,4,5,6,7,8,9,.]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * Posts the current user id and the given ids to the friend endpoint; the reply goes to
	 * m_handler.
	 */
	private void addColleague(String ids)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("ids", ids);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest1(m_handler, "/friend/addFriends.ctl", data,
				"POST", "JSON", 50000000);
	}

	private void loadDatas()
	{
		// Each branch of parseResponse dismisses this dialog.
		showProgressDialog("数据加载中。。。", true);
		HashMap<String, String> data = new HashMap<String, String>();
		// The request is keyed by the personal number stored under "userAisinNum".
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/department/treeEmpCombox.htk", data,
				"POST", "JSON", 5000000);
	}

	@Override
	public void parseResponse(NBRequest1 request) 
	{
		// A null JSON object is treated as a connection failure.
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj == null) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.net_connect_error, Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				// A missing "data" key throws JSONException, which is caught below and shows the
				// same no-data toast.
				JSONArray array = jsonObj.getJSONArray("data");
				if (array == null || "".equals(array)|| array.length() == 0) {
					dismissProgressDialog();
					Toast.makeText(this, "无数据返回，无人员列表信息可添加！！",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Cleared before refilling so that a repeated response does not duplicate rows.
				mDatas.clear();
				map = new HashMap<String, Boolean>();
				list = new ArrayList<ZzjgModel>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					// optString yields "" for missing keys. The six middle fields are left empty
					// and only ID, PID, TEXT, LEAF and PERSONALNO are filled.
					mDatas.add(new FileBean(jsonObject.optString("ID"), jsonObject.optString("PID"), jsonObject.optString("TEXT"),jsonObject.optString("LEAF"), "","","","","","",jsonObject.optString("PERSONALNO")));
				}
				
				try {
					mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview,
							this, mDatas, 0);
					mAdapter.setSingleSelect(isSingleSelect);
					if(!TextUtils.isEmpty(approvalAllId)){//初始值
						// Preselection is applied before the adapter is attached. Conflicts are
						// reported back through handler.
						mAdapter.putSelectedData(approvalAllId,handler);
					}
					// Registers a node-click listener whose body is empty.
					noteClick();
					listview.setAdapter(mAdapter);
					if(isSingleSelect){
						btn_file.setVisibility(View.INVISIBLE);
					}else {
						btn_file.setVisibility(View.VISIBLE);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "无数据返回，无人员列表信息可添加！！",
						Toast.LENGTH_LONG).show();
			}
			dismissProgressDialog();
		}
	}






	/**
	 * Receives adapter messages during preselection. what 1 names, through msg.obj, a person who
	 * already holds another approval right for this item and was removed; what 2 says the item's
	 * creator cannot approve.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(ZzjgCricleActivity1.this, "注意："+msg.obj.toString()+"已有该事项的其他审批权限，不能再次选择，已自动去除！！！",Toast.LENGTH_SHORT).show();
				
				break;
			case 2:
				Toast.makeText(ZzjgCricleActivity1.this, "创建本事项者不能进行审批！！！!!",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void noteClick() {
		mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) 
			{
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The flag is cleared before the base class tears down.
		SharedPrefereceHelper.putString("ZZJG", "");
		super.onDestroy();
	}
	
	public void searchzzjg(ArrayList<FileBean> list)
	{
		// If search runs before any data has loaded, an adapter is built from the given list so
		// selections can still be read.
		if(mAdapter==null){
			try {
				mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview,
						this, list, 0);
				mAdapter.setSingleSelect(isSingleSelect);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		// Current selections are saved to preferences before the adapter is replaced below.
		HashMap<String, String> selectedList = mAdapter.getSelectedList();
		HashMap<String, String> selectedname = mAdapter.getSelectedname();
		builder = new StringBuilder();
		buname = new StringBuilder();
		mapid = new HashMap<Object, String>();
		mapname = new HashMap<Object, String>();
		
		Iterator<Map.Entry<String, String>> iter = selectedList.entrySet().iterator();
		Iterator<Map.Entry<String, String>> name = selectedname.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			String val = entry.getValue();
			builder.append(val + ",");
		}
		while (name.hasNext())
		{
			Map.Entry<String, String> entry1 = name.next();
			String val1 = entry1.getValue();
			buname.append(val1 + ",");
		}
		
		SharedPrefereceHelper.putString("users",builder.toString());
		SharedPrefereceHelper.putString("usersname", buname.toString());
		try {
			// A fresh adapter over the given list replaces the old one, and single-select mode is
			// set again on it.
			mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview,
					this, list, 0);
			mAdapter.setSingleSelect(isSingleSelect);
			listview.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
    }
	
	/**
	 * Single-select result: plain id and name strings instead of maps, with the same result code
	 * 20 and customPosition as the confirm button.
	 */
	public void returnSingleSelectData(String id,String name) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("customPosition", customPosition);
		setResult(20, intent);
		finish();
		
	}
	
}
