/*
 * Add-partner hub. It has a search box, a result list, and entries that open phone contacts,
 * nearby people, QR scan, organization colleagues, and a screenshot passed on to handwriting. Both
 * server calls answer through the one parseResponse, which branches on the request URL. A search
 * answer refills searchList, which the adapter shares, and swaps the list in for the option panel.
 * Tapping a result stores it in itemFriendModel and asks friend/isFriend.ctl, whose answer decides
 * which profile screen opens. content and isNumber keep the last query for the adapter.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgCricleActivity;
import com.dorvonor.china.jstx.adapter.AddFriendSearchAdapter;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.zxing.acticity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends NBActivity implements View.OnClickListener {
	private ImageView searchFriend;
	private ImageView img_back;
	private EditText searchContent;
	private String content;
	private RelativeLayout nearByRelativeLayout;
	private RelativeLayout shake;
	private RelativeLayout rl_telephone_add; // 手机通讯录添加
	private RelativeLayout re_colleague; // 同事
	private RelativeLayout re_client; // 客户
	private RelativeLayout re_supplier; // 供应商

	private ListView lv_search;
	private AddFriendSearchAdapter adapter;
	private ProgressBar progBar;
	/**
	 * Set on each tap and read when the isFriend answer arrives; a second tap before that answer
	 * replaces it.
	 */
	private FriendModel itemFriendModel;
	private LinearLayout lin_select;

	private ArrayList<FriendModel> searchList = new ArrayList<FriendModel>();
	/**
	 * Set when a search is sent; decides whether the adapter receives the query text or "".
	 */
	private boolean isNumber = false;
	private TextView tv_client;
	private View v_line1;
	/**
	 * Sent with both requests and compared with a tapped result to refuse adding oneself; it
	 * defaults to "".
	 */
	private String userid;
	private String isSalesman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_friend);
		// Read before initViewControl, because the item click handler compares against it.
		userid = SharedPrefereceHelper.getString("userid", "");
		initView();
		initViewControl();
	}

	private void initView() {

		lin_select = (LinearLayout) findViewById(R.id.lin_select);
		progBar = (ProgressBar) findViewById(R.id.progressBar1);
		searchFriend = (ImageView) findViewById(R.id.search_friend);
		tv_client = (TextView) findViewById(R.id.client);
		searchContent = (EditText) findViewById(R.id.searchContent);
		rl_telephone_add = (RelativeLayout) findViewById(R.id.rl_telephone_add);
		nearByRelativeLayout = (RelativeLayout) findViewById(R.id.rl_nearly_friend);
		shake = (RelativeLayout) findViewById(R.id.rl_friend_look);
		re_colleague = (RelativeLayout) findViewById(R.id.re_colleague);
		re_client = (RelativeLayout) findViewById(R.id.re_client);
		re_supplier = (RelativeLayout) findViewById(R.id.re_supplier);
		lv_search = (ListView) findViewById(R.id.lv_searchList);
		v_line1 = findViewById(R.id.v_line1);

	}

	private void initViewControl() {
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		tv_client.setText("添加伙伴");
		searchFriend.setOnClickListener(this);
		rl_telephone_add.setOnClickListener(this);
		nearByRelativeLayout.setOnClickListener(this);
		shake.setOnClickListener(this);
		re_colleague.setOnClickListener(this);
		re_client.setOnClickListener(this);
		re_supplier.setOnClickListener(this);
		searchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A change that starts at index 0, such as typing the first character or clearing
				// the box, brings back the option panel and hides the results. Edits further along
				// leave the results showing.
				if (start == 0) {
					lin_select.setVisibility(View.VISIBLE);
					lv_search.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		adapter = new AddFriendSearchAdapter(this, searchList);
		lv_search.setAdapter(adapter);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes searchList directly, because the adapter was built on this same
				// list and changeData is passed it again.
				itemFriendModel = searchList.get(position);
					if (userid.equals(itemFriendModel.getUserid())) {
						Toast.makeText(NewFriendActivity.this, "不能添加自己为好友！",
								Toast.LENGTH_SHORT).show();
					}else{
						judgeIsFriendRequest(itemFriendModel.getUserid());
					}
				
			}
		});
		// "0" hides the client and supplier rows, "1" shows only client, and "2" shows only
		// supplier. Any other value, including the "" default, shows both. v_line1 always follows
		// the client row.
		isSalesman = SharedPrefereceHelper.getString("isSalesman", "");
		if (isSalesman.equals("0")) {
			re_client.setVisibility(View.GONE);
			v_line1.setVisibility(View.GONE);
			re_supplier.setVisibility(View.GONE);
		}else if(isSalesman.equals("1")){
			re_client.setVisibility(View.VISIBLE);
			v_line1.setVisibility(View.VISIBLE);
			re_supplier.setVisibility(View.GONE);
		}else if(isSalesman.equals("2")){
			re_client.setVisibility(View.GONE);
			v_line1.setVisibility(View.GONE);
			re_supplier.setVisibility(View.VISIBLE);
		}else{
			re_client.setVisibility(View.VISIBLE);
			v_line1.setVisibility(View.VISIBLE);
			re_supplier.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A fixed file on external storage; each screenshot overwrites it, and only its path is passed
	 * to HanDwritingActivity.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.search_friend:

			// Stays disabled for 2000 ms after each press.
			searchFriend.setEnabled(false);
			searchFriend.postDelayed(new Runnable() {// 两秒钟后再激活，以防多次点击服务器多次搜索
						public void run() {
							searchFriend.setEnabled(true);
						}
					}, 2000);
			/* 查询好友 */
			content = searchContent.getText().toString().trim();
			// The trimmed text is sent even when empty, as key "".
			searquest(content);
			// The bar is hidden by stopProgress only after a code 0 search answer, a code 1
			// answer or a failed request.
			startLoading();
			break;
		case R.id.rl_telephone_add:
			intent = new Intent(this, RightAddFriendPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_nearly_friend:
			/* 附近的人 */
			intent.setClass(this, NearPeopleActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_friend_look:
			/* 扫一扫 */
			Intent intentQr = new Intent(NewFriendActivity.this,
					CaptureActivity.class);
			startActivity(intentQr);
			break;
		case R.id.re_colleague:
			/* 组织机构 */
			intent = new Intent(this, ZzjgCricleActivity.class);
			intent.putExtra("MODEL", "AddColleague");
			startActivity(intent);
			break;
		case R.id.baiban_imge:
			// The screen is captured to filePath before the handwriting screen starts, and the
			// intent carries only the path.
			ScreenShot.shoot(this, filePath);
			Intent inte = new Intent(this, HanDwritingActivity.class);
			inte.putExtra("path", filePath);
			startActivity(inte);
			break;
		default:
			break;
		}
	}

	private void startLoading() {
		progBar.setVisibility(View.VISIBLE);
	}

	private void searquest(String content) {
		// Computed from the same text that is kept in content, so the later response pairs the
		// flag with that query.
		this.isNumber = isNumeric(content);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key",content);
		data.put("userid", userid);
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "friend/searchFriendsList.ctl", data,
				"POST", "JSON");
	}

	// 判断字符串是不是数字
	public boolean isNumeric(String str) {
		// matches() needs the whole string to be digits: "138" is true, "a1" is false, and "" is
		// true because of "*".
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	// 请求判断是否为好友
	private void judgeIsFriendRequest(String friendId) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("friendId", friendId);
		data.put("userid", userid);
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "friend/isFriend.ctl", data, "POST",
				"JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);

		JSONObject jsonObj = request.getJSONObject();

		try {
			if (jsonObj == null) {
				showToast(R.string.net_connect_error);
			} else {
				// Only codes 0 and 1 are handled. Any other code, or none, leaves the progress bar
				// visible.
				int code = Integer.valueOf(request.getCode()).intValue();
				String message = "";
				if (code == 0) {
					// Both endpoints share this handler, so the URL of the finished request picks
					// the branch.
					if (request.getUrl().equals("friend/searchFriendsList.ctl")) {
						// Cleared before parsing, so a missing or empty body leaves the list empty
						// and brings back the option panel.
						searchList.clear();
						JSONArray array = jsonObj.optJSONArray("body");
						if (array != null && !"".equals(array)
								&& array.length() > 0) {
							int l = array.length();
							for (int i = 0; i < l; i++) {
								JSONObject object = array.getJSONObject(i);
								FriendModel fm = new FriendModel();
								fm.setUserArea(object.optString("area"));
								fm.setUserSex(object.optString("sex"));
								fm.setUserIcon(object.optString("userImg"));
								fm.setUserNickName(object
										.optString("userNickName"));
								fm.setUsername(object.optString("userName"));
								fm.setUserid(object.optString("userId"));
								fm.setIsFlag(object.optString("flag"));
								fm.setUserSignature(object
										.optString("userSignature"));
								fm.setUserAisinNum(object
										.optString("userAisinNum"));
								fm.setCoName(object.optString("coName"));
								fm.setDept(object.optString("deptName"));
								fm.setJob(object.optString("job"));
								searchList.add(fm);
							}
						}

						stopProgress();

						if (searchList != null && searchList.size() > 0) {
							if (adapter != null) {
								// A numeric query passes the query text to the adapter; any other
								// query passes "".
								if (this.isNumber) {
									adapter.changeData(searchList, content);
								} else {
									adapter.changeData(searchList, "");
								}
							}
							lv_search.setVisibility(View.VISIBLE);
							lin_select.setVisibility(View.GONE);
						} else {
							lv_search.setVisibility(View.GONE);
							lin_select.setVisibility(View.VISIBLE);
						}

					} else if (request.getUrl().equals("friend/isFriend.ctl")) {
						// "0" stores the flag and opens FriendInfoActivity with "vo". Any other
						// value opens SearchDetailActivity with "userinfo".
						String isFlag = jsonObj.optString("body");
						itemFriendModel.setIsFlag(isFlag);
						Intent intent = new Intent();
						if ("0".equals(isFlag)) {
							intent.putExtra("vo", itemFriendModel);
							intent.setClass(this, FriendInfoActivity.class);

						} else {
							intent.putExtra("userinfo", itemFriendModel);
							intent.setClass(this, SearchDetailActivity.class);
						}
						startActivity(intent);
					}
				} else if (code == 1) {
					// For code 1 the server's "message" is shown as is. A missing "message" throws
					// JSONException, skipping stopProgress.
					message = jsonObj.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					stopProgress();
				}
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void netErrorOperation() {
		// Hides the progress bar after a network failure, just as the code 0 search and code 1
		// branches do.
		stopProgress();
	}

	/** 停止进度条 **/
	private void stopProgress() {
		// INVISIBLE keeps the bar's layout space, unlike GONE.
		progBar.setVisibility(View.INVISIBLE);
	}
}
