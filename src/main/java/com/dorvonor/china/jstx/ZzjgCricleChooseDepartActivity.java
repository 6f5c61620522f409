/*
 * Lets the user pick departments from a tree loaded from the server and hands the choice back to
 * the calling screen. loadDatas posts the request, and parseResponse keeps only the leaf entries
 * in mDatas. It then builds the tree adapter, copies its leaf nodes into mSearchDatas with
 * "parent-name" labels for searching, and preselects any ids passed in. Typing in the search box
 * rebuilds the adapter from a filtered list, or from the full list when the box is empty. The
 * confirm button, shown only in multi-select mode, returns the selected ids and names as maps with
 * result code 20, and returnSingleSelectData returns a single pair with the same code.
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
import com.dorvonor.china.jstx.zzjg.bean.SimpleTreeAdapterChooseDepartCricle;
import com.dorvonor.china.jstx.zzjg.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZzjgCricleChooseDepartActivity extends NBActivity1 {
	private RelativeLayout search_butt;
	private ListView listview;
	/**
	 * Leaf entries from the last server response; this unfiltered list is shown again when the
	 * search text is cleared.
	 */
	private ArrayList<FileBean> mDatas = new ArrayList<FileBean>();
	/**
	 * Search source rebuilt by getSearchData from the adapter's nodes, so its labels carry the
	 * parent name, unlike mDatas.
	 */
	private ArrayList<FileBean> mSearchDatas = new ArrayList<FileBean>();

	private SimpleTreeAdapterChooseDepartCricle<FileBean> mAdapter;
	private ArrayList<ZzjgModel> list;
	private HashMap<String, Boolean> map;
	private String text;
	private Button btn_file;
	private int userStatus;
	private String imgIcon;
	private ArrayList<ZzjgModel> zzlist;

	/**
	 * Read from the intent, with -1 when absent, and echoed back unchanged in every result so the
	 * caller can tell which slot the choice belongs to.
	 */
	private int customPosition = -1;
	private String approvalAllId;// 带过来的 已经选过的

	private boolean isSingleSelect;// 是否单选

	private EditText et_search;

	private ImageView ivClearText;
	private ArrayList<String> ids;
	private StringBuilder builder;
	private StringBuilder buname;
	private HashMap<Object, String> mapid;
	private HashMap<Object, String> mapname;

	// 预选数据时的提示
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both messages come from the adapter's putSelectedData, which receives this handler;
			// case 1 calls toString on msg.obj, so a message with what 1 must carry a non-null
			// obj.
			switch (msg.what) {
			case 1:
				Toast.makeText(ZzjgCricleChooseDepartActivity.this,
						"\u6ce8\u610f\uff1a" + msg.obj.toString()
								+ "\u5df2\u6709\u8be5\u4e8b\u9879\u7684\u5176\u4ed6\u5ba1\u6279\u6743\u9650\uff0c\u4e0d\u80fd\u518d\u6b21\u9009\u62e9\uff0c\u5df2\u81ea\u52a8\u53bb\u9664\uff01\uff01\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(ZzjgCricleChooseDepartActivity.this,
						"\u521b\u5efa\u672c\u4e8b\u9879\u8005\u4e0d\u80fd\u8fdb\u884c\u5ba1\u6279\uff01\uff01\uff01!!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zzjg_cricle);
		// Ids chosen earlier; they are applied only after the data loads, and only when the string
		// is non-empty.
		approvalAllId = getIntent().getStringExtra("organizationalID");
		customPosition = getIntent().getIntExtra("customPosition", -1);

		isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);

		listview = (ListView) findViewById(R.id.listView1);
		// The "ZZJG" preference stays "1" while this screen exists and is reset to "" in
		// onDestroy.
		SharedPrefereceHelper.putString("ZZJG", "1");
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		search_butt = (RelativeLayout) findViewById(R.id.Search_butt);
		search_butt.setVisibility(View.VISIBLE);
		et_search = (EditText) findViewById(R.id.et_search);

		et_search.setHint("搜索部门");
		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.baiban_imge).setVisibility(View.GONE);

		// An empty title is shown when the preference was never set.
		String title = SharedPrefereceHelper.getString("AffairActivity_title", "");

		TextView client = (TextView) findViewById(R.id.client);
		client.setText(title);

		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("确定");
		// Kept hidden until parseResponse has built the adapter, which shows it only in
		// multi-select mode.
		btn_file.setVisibility(View.INVISIBLE);

		btn_file.setOnClickListener(new View.OnClickListener() {
			private HashMap<Object, String> map1;
			private HashMap<Object, String> map2;
			private StringBuffer builderid;
			private StringBuffer namebu;

			@Override
			public void onClick(View arg0) {
				// Each map uses the same string as key and value, so duplicate selections collapse
				// into one entry.
				HashMap<String, String> selectedList = mAdapter.getSelectedList();
				HashMap<String, String> selectedname = mAdapter.getSelectedname();
				ids = new ArrayList<String>();
				builderid = new StringBuffer();
				namebu = new StringBuffer();
				map1 = new HashMap<Object, String>();
				map2 = new HashMap<Object, String>();
				Iterator<Map.Entry<String, String>> iter = selectedList.entrySet().iterator();
				Iterator<Map.Entry<String, String>> name = selectedname.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String val = entry.getValue();
					// isNumeric accepts any run of digits, commas and dots, including the empty
					// string, so the empty check is still needed; for values "12", "abc" and ""
					// only "12" is kept, giving builderid "12,".
					if (isNumeric(val) && !val.equals("")) {
						map1.put(val, val);
						builderid.append(val).append(",");
					}
				}
				while (name.hasNext()) {
					Map.Entry<String, String> entry1 = name.next();
					String val1 = entry1.getValue();
					if (!val1.equals("")) {
						map2.put(val1, val1);
						namebu.append(val1).append(",");
					}
				}

				// 把所有选的部门id都记住

				SharedPrefereceHelper.putString("users", builderid.toString());
				// Both strings end with a trailing comma, such as "12,34,", and follow HashMap
				// iteration order, so their order is not the selection order.
				SharedPrefereceHelper.putString("usersname", namebu.toString());

				Intent intent = new Intent();
				intent.putExtra("id", map1);
				intent.putExtra("name", map2);
				intent.putExtra("customPosition", customPosition);
				// The caller reads "id" and "name" as serialized HashMaps, together with the
				// original customPosition.
				setResult(20, intent);
				finish();
			}
		});

		// The request runs before the search listener is added; its response arrives later through
		// parseResponse.
		loadDatas();

		/* 搜索 */
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty query filters mSearchDatas and an empty one restores mDatas; in both
				// cases searchzzjg rebuilds the adapter from the result.
				String content = et_search.getText().toString();
				if (!Tool.isEmpty(content)) {
					ivClearText.setVisibility(View.VISIBLE);

					ArrayList<FileBean> list = SearchUtils.searchZzjgFriends(content, mSearchDatas);
					searchzzjg(list);
				} else {
					ivClearText.setVisibility(View.GONE);
					searchzzjg(mDatas);
				}
			}
		});

		ivClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivClearText.setVisibility(View.GONE);
				et_search.clearFocus();
				// Setting null text fires afterTextChanged with empty content, which restores the
				// full list.
				et_search.setText(null);
			}
		});

	}

	/**
	 * Matches strings made only of digits, commas and dots, e.g. "1,2.5" or "", and rejects "12a".
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0,1,2,3,4,5,6,7,8,9,.]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * Posts the comma-joined ids together with the stored user id; the reply is delivered to
	 * m_handler.
	 */
	private void addColleague(String ids) {

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("ids", ids);

		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest1(m_handler, "/friend/addFriends.ctl", data, "POST", "JSON", 50000000);

	}

	@SuppressWarnings("deprecation")
	private void loadDatas() {
		// Every branch of parseResponse dismisses this dialog, including the error paths.
		showProgressDialog("数据加载中。。。", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/department/treeEmpCombox.htk", data, "POST", "JSON", 5000000);
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj == null) {
			dismissProgressDialog();
			Toast.makeText(this, R.string.net_connect_error, Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONArray array = jsonObj.getJSONArray("data");
				if (array == null || "".equals(array) || array.length() == 0) {
					dismissProgressDialog();
					Toast.makeText(this, "无数据返回，无人员列表信息可添加！！", Toast.LENGTH_LONG).show();
					return;
				}
				mDatas.clear();
				map = new HashMap<String, Boolean>();
				list = new ArrayList<ZzjgModel>();
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					// optInt yields 0 when "LEAF" is missing or not numeric, so such entries are
					// dropped; an entry with LEAF 0 never reaches the tree.
					if (jsonObject.optInt("LEAF") == 1) {
						mDatas.add(new FileBean(jsonObject.optString("ID"), jsonObject.optString("PID"), jsonObject.optString("TEXT"),
								jsonObject.optString("LEAF"), "", "", "", "", "", "", jsonObject.optString("PERSONALNO")));
					}

				}
				try {
					mAdapter = new SimpleTreeAdapterChooseDepartCricle<FileBean>(listview, this, mDatas, 0);
					mAdapter.setSingleSelect(isSingleSelect);
					// Search labels are taken from the adapter's nodes because only they link each
					// node to its parent.
					getSearchData(mAdapter.getmAllNodes());
					// Preselection runs after the adapter exists but before it is attached to the
					// list, so the first drawing already shows the preselected items.
					if (!TextUtils.isEmpty(approvalAllId)) {
						mAdapter.putSelectedData(approvalAllId, handler);
					}
					noteClick();
					listview.setAdapter(mAdapter);
					if (isSingleSelect) {
						btn_file.setVisibility(View.INVISIBLE);
					} else {
						btn_file.setVisibility(View.VISIBLE);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.net_connect_error, Toast.LENGTH_LONG).show();
			}

			dismissProgressDialog();
		}

	}

	/**
	 * Example: a leaf named "East" under a parent named "Sales" becomes "Sales-East", while a leaf
	 * without a parent keeps its own name.
	 */
	private void getSearchData(List<Node> nodes) {
		mSearchDatas.clear();
		for (int i = 0; i < nodes.size(); i++) {
			Node n = nodes.get(i);
			if (n.isLeaf()) {
				String name;
				if (n.getParent() != null) {
					name = String.format("%s-%s", n.getParent().getName(), n.getName());
				} else {
					name = n.getName();
				}
				FileBean bean = new FileBean(n.getId(), n.getpId(), name, n.getLeaf(), "", "", "", "", "", "", n.getPersonalNo());
				mSearchDatas.add(bean);
			}
		}
	}

	/**
	 * Registers a listener that ignores taps on tree nodes.
	 */
	private void noteClick() {
		mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		SharedPrefereceHelper.putString("ZZJG", "");
		super.onDestroy();
	}

	/**
	 * 搜索
	 */
	public void searchzzjg(ArrayList<FileBean> list2) {
		// Creates an adapter when a search runs before any data has loaded, so the selection can
		// be read below.
		if (mAdapter == null) {

			try {
				mAdapter = new SimpleTreeAdapterChooseDepartCricle<FileBean>(listview, this, list2, 0);
				mAdapter.setSingleSelect(isSingleSelect);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		// The current selection is written to the "users" and "usersname" preferences before the
		// adapter is replaced, because the new adapter starts without it; unlike the confirm
		// button, non-numeric and empty values are kept here.
		HashMap<String, String> selectedList = mAdapter.getSelectedList();
		HashMap<String, String> selectedname = mAdapter.getSelectedname();
		builder = new StringBuilder();
		buname = new StringBuilder();
		mapid = new HashMap<Object, String>();
		mapname = new HashMap<Object, String>();
		Iterator<Map.Entry<String, String>> iter = selectedList.entrySet().iterator();
		Iterator<Map.Entry<String, String>> name = selectedname.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String val = entry.getValue();
			builder.append(val).append(",");
		}

		while (name.hasNext()) {
			Map.Entry<String, String> entry1 = name.next();
			String val1 = entry1.getValue();
			buname.append(val1).append(",");
		}

		SharedPrefereceHelper.putString("users", builder.toString());
		SharedPrefereceHelper.putString("usersname", buname.toString());
		try {
			// The rebuilt adapter gets the single-select flag again but not approvalAllId or the
			// node listener.
			mAdapter = new SimpleTreeAdapterChooseDepartCricle<FileBean>(listview, this, list2, 0);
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
	 * Single-select result: plain strings instead of maps, with the same result code 20 and
	 * customPosition as the confirm button.
	 */
	public void returnSingleSelectData(String id, String name) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("customPosition", customPosition);
		setResult(20, intent);
		finish();

	}
}
