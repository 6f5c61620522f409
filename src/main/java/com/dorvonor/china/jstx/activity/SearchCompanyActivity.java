/*
 * Searches companies by keyword and sends a follow request for the one the user taps. The editor
 * action clears the list and posts the keyword to the search endpoint. parseResponse tells the two
 * kinds of reply apart by the request's URL. It fills the shared list from a search reply and
 * shows the follow reply's message in a toast. isLoading blocks a new search until the previous
 * reply is handled, and each search replaces the whole list with no paging.
 */
package com.dorvonor.china.jstx.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.SeachCompanyAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.SeachCompany;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.LoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCompanyActivity extends NBActivity implements
		View.OnClickListener, LoadingListener {

	private boolean isLoading = false;
	/**
	 * Search results shared with the adapter. The editor action clears it before a search, and
	 * parseResponse appends to it.
	 */
	private List<SeachCompany> circles = new ArrayList<SeachCompany>();
	private SeachCompanyAdapter adapter;
	private ImageButton back;

	private EditText searchContent;

	private String keyWord;

	private ListView communitylist;
	
	private TextView loading_empty_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_company);
		initView();
	}

	private void initView() {
		findViewById();
		setListener();
	}

	private void findViewById() {
		communitylist = (ListView) findViewById(R.id.communityList);
		searchContent = (EditText) findViewById(R.id.searchContent);
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
		
		searchContent.setHintTextColor(Color.RED);
		searchContent.setHint(R.string.search);

		adapter = new SeachCompanyAdapter(this.circles, this);
		
		communitylist.setAdapter(adapter);
	}

	private void setListener() {
		searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// While a search is pending, the action is consumed but does nothing.
				if (!isLoading) {
					circles.clear();
					adapter.notifyDataSetChanged();
					keyWord = v.getText().toString().trim();
					searchCircle();
				}
				return true;
			}
		});
		back.setOnClickListener(this);
		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap sends a follow request for the row's enterpriseId without reading its
				// isFocused value.
				sendGreetMessage(circles.get(position).getEnterpriseId());
			}
		});
		
	}
	
	/**
	 * 向企业发送关注申请
	 */
	private void sendGreetMessage(String friendid) {
		HashMap<String, String> data = new HashMap<String, String>();
	    // The requester is the current user from AppApplication, and the other fields are sent as
	    // empty strings.
	    data.put("userid", AppApplication.getIUserVo().getUserid());
	    data.put("enterpriseid", friendid);
	    data.put("content", "");
	    data.put("friendType","");
	    data.put("categoryid", "");
		NBRequest m_Request = new NBRequest();
		// This URL differs from the search path, so its reply goes to the non-search branch of
		// parseResponse.
		m_Request.setUrl("friend/addFocusApply.ctl");
		m_Request.sendRequest(m_handler, "friend/addFocusApply.ctl", data,  "POST", "JSON");
	}
	
	private void searchCircle() {
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("key", keyWord);
		NBRequest nbRequest = new NBRequest();
		// parseResponse compares getUrl() against this exact string, leading slash included, to
		// find search replies.
		nbRequest.sendRequest(m_handler, "/friend/searchFocusList.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(final NBRequest request) {
		super.parseResponse(request);
		if (request.getUrl().equals("/friend/searchFocusList.ctl")) {
			// Cleared before parsing, so a failed or empty search still lets the next search run.
			isLoading = false;
			JSONObject jsonObj = request.getJSONObject();
			try {
				if (jsonObj == null || !jsonObj.has("code")) {
					loading_empty_text.setVisibility(View.VISIBLE);
					loading_empty_text.setText("对不起没有找到对应关键词企业");
				}
				else {
					Object obcode = jsonObj.get("code");
					String code = obcode.toString();
					if ("0".equals(code)) {
						// The no-match text is hidden once a reply succeeds. An empty body then
						// leaves an empty list with no message.
						loading_empty_text.setVisibility(View.GONE);
						JSONArray array = jsonObj.getJSONArray("body");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonModel = (JSONObject) array.get(i);
							SeachCompany cm = new SeachCompany();
							cm.setEnterpriseId(jsonModel.getString("enterpriseId"));
							cm.setShortName(jsonModel.getString("shortName"));
							cm.setIsFocused(jsonModel.getString("isFocused"));
							circles.add(cm);
						}
						onSuccess();
					} else {
						loading_empty_text.setVisibility(View.VISIBLE);
						loading_empty_text.setText("对不起没有找到对应关键词企业");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				loading_empty_text.setVisibility(View.VISIBLE);
				loading_empty_text.setText("对不起没有找到对应关键词企业");
			}
		} else {
			final JSONObject jsonObj = request.getJSONObject();
			// A reply with no code shows nothing. A code of 0 shows the server's message as a long
			// Toast, and any other code goes through showToast.
			if (request.getCode()!=null && !"".equals(request.getCode())){
				final int code = Integer.valueOf(request.getCode());
				try {
					if (jsonObj == null) {
						showToast(R.string.net_connect_error);
					} else {
						System.out.println(code);
						if (code == 0) {
							// A reply without a "message" field throws JSONException, which is
							// caught with nothing shown.
							String message = jsonObj.getString("message");
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
									.show();
						} else {
							String message = jsonObj.getString("message");
							showToast(message);
						}
					}
	
				} catch (JSONException e) {
	
				}
			}
		}
	}
	@Override
	public void OnRetryClick() {
		
	}
	
	/**
	 * Clears isLoading and redraws the list after rows are appended.
	 */
	public void onSuccess() {
		isLoading = false;
		adapter.notifyDataSetChanged();
	}
}
