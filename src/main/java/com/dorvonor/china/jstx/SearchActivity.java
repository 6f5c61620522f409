/*
 * Lets the user filter the locally stored friend list as they type and open a friend's detail
 * screen. onCreate loads the friends from the database, and initView then wires the text field to
 * searchForFriend, which refills the results list that the adapter shows. setListener opens
 * FriendInfoActivity for a tapped result. Input with a Chinese character is matched against
 * nicknames directly; other input is matched against their pinyin, ignoring case.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvonor.china.jstx.activity.FriendInfoActivity;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.adapter.ContactSortAdapterSearch;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.PinYinUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends NBActivity implements android.view.View.OnClickListener {
	private ImageView back;
	private EditText searchText;
	private ImageView clear;
	private String contentStr = "";
	private ListView listView;
	private ContactSortAdapterSearch adapter;
	private List<FriendModel> list;
	private List<FriendModel> results = new ArrayList<FriendModel>();
	private UserVo userBaseInfo = AppApplication.getIUserVo();
	/**
	 * Request code passed when opening FriendInfoActivity for a tapped result.
	 */
	private int RequestCode = 8705;
	private LinearLayout content;
	private LinearLayout top;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.search);
		list = DataBase.getInstance(this).selectAddFriendListIfNoWifi();
		// results is set here, before initView gives it to the adapter. Afterwards it is only
		// cleared and refilled, never replaced, so the adapter and the click handler keep seeing
		// the same list.
		results = new ArrayList<FriendModel>();
		initView();
		setListener();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		searchText = (EditText) findViewById(R.id.searchText);
		clear = (ImageView) findViewById(R.id.clear);
		content = (LinearLayout) findViewById(R.id.content);
		top = (LinearLayout) findViewById(R.id.top);
		listView = (ListView) findViewById(R.id.list);
		adapter = new ContactSortAdapterSearch(results, this);
		listView.setAdapter(adapter);

		back.setOnClickListener(this);
		clear.setOnClickListener(this);
		searchText.setText(contentStr);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit that leaves non-blank text runs a new search; text of only spaces
				// trims to "" and is treated as empty, which clears the results and dims the area
				// with a translucent black.
				contentStr = searchText.getText().toString().trim();
				if (!"".equals(contentStr)) {
					content.setBackgroundColor(Color.WHITE);
					searchForFriend(contentStr);
				} else {
					results.clear();
					adapter.notifyDataSetChanged();
					content.setBackgroundColor(0x50000000);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Here the field still holds the text from before the edit; afterTextChanged runs
				// later with the new text, so it decides the final state of the clear button.
				contentStr = searchText.getText().toString().trim();
				if (!"".equals(contentStr))
					clear.setVisibility(View.VISIBLE);
				else
					clear.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

				contentStr = searchText.getText().toString().trim();
				if (!"".equals(contentStr))
					clear.setVisibility(View.VISIBLE);
				else
					clear.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.clear:
			// Setting "" fires the watcher, which empties the results, dims the content and hides
			// the clear button.
			searchText.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true if any character lies in U+4E00 to U+9FA5; for example "li四" gives true and
	 * "li" gives false.
	 */
	public boolean isHaveChina(String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (String.valueOf(ch).matches("[\u4e00-\u9fa5]")) {
				return true;
			}
		}
		return false;
	}

	private void searchForFriend(String str) {
		results.clear();
		// One Chinese character is enough to choose the literal branch, so mixed input such as
		// "li四" is compared as typed against each nickname.
		if (isHaveChina(str)) {
			for (int i = 0; i < list.size(); i++) {
				FriendModel vo = list.get(i);
				if (vo.getUserNickName().contains(str))
					results.add(vo);
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				FriendModel vo = list.get(i);
				// Both the nickname's pinyin and the query are uppercased, so typing in lowercase
				// or uppercase finds the same friends.
				String l = PinYinUtil.getPingYin(vo.getUserNickName()).toUpperCase();
				String tempStr = str.toUpperCase();
				if (l.contains(tempStr))
					results.add(vo);
			}
		}
		// no match: show the typed text as a placeholder entry
		if (results.size() == 0) {
			// Tapping this placeholder still opens FriendInfoActivity, with a model whose only
			// fields set are the nickname and icon.
			FriendModel vo = new FriendModel();
			vo.setUserNickName(str);
			vo.setUserIcon("haha");
			results.add(vo);
		}
		adapter.notifyDataSetChanged();

	}

	private void setListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes results, the same list the adapter shows.
				FriendModel vo = results.get(position);
				Intent intent = new Intent(SearchActivity.this, FriendInfoActivity.class);
				intent.putExtra("vo", vo);
				// The result of FriendInfoActivity comes back tagged with RequestCode.
				startActivityForResult(intent, RequestCode);

			}

		});
	}
}
