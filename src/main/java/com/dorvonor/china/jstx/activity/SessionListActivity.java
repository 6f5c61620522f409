/*
 * Loads the current user's conversation settings for the current company, sorted by isTalkSetTop
 * descending, and wraps them in a HuihuaAdapter.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;

import com.dorvonor.china.jstx.HuihuaAdapter;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.UserVo;

import java.util.ArrayList;

public class SessionListActivity extends NBActivity {
	/**
	 * Read once when the activity object is created; initData puts its user id into the query.
	 */
	private UserVo userBaseInfo = AppApplication.getIUserVo();//个人基本信息
	private ArrayList<UserSetting> talkItemList;
	private HuihuaAdapter huiHuaAdapter = null;
	private int talkPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_layout);
		initData();
		huiHuaAdapter  = new HuihuaAdapter(this,talkItemList);
		setListener();
	}

	public void setListener() {
	}

	public void initData() {
		try {
			talkItemList = UserSettingTable.selectMsgListFromArgs(this, null,
					"userId=? and companyId=?", new String[] {
							userBaseInfo.getUserid(),
							AppApplication.getCompanyId() }, "isTalkSetTop desc");
		} catch (Exception e) {
			// If the query throws, the exception is printed and talkItemList stays null, so the
			// adapter is built with null.
			System.out.print(e);
			
		}
	}
}
