/*
 * A matters list fragment for the "Approval" type, built on MattersSuperFragment. initlayout
 * registers a receiver for the "MattersDataChanged" broadcast, stores "0" under PULLUP and
 * ReplyName, clears sousuodata and loads page "0" through DownLoadDialogUtils.loadDataa. The
 * receiver reloads the same way on each broadcast, and onDestroy unregisters it. Swipes on the
 * list broadcast "result_for" with Sche "3" for left and "1" for right.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;

public class ApprovalFragment extends MattersSuperFragment {
	public static final int GET_PHOTO_FROM_CAMERA = 0;
	public static final int GET_PHOTO_FROM_ALBUM = 1;

	private MyBroadcastReceiver receiver;
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if("MattersDataChanged".equals(action)){
				// Reloads from page "0" with the same arguments as the first load in initlayout.
				DownLoadDialogUtils.loadDataa("0",mContext, resultHandler, dynamicList,sousuodata,COUNT,"Approval");
			}
		}

	}
	
	
	@Override
	public void initlayout() {
		super.initlayout();
		//创建广播接收者对象
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MattersDataChanged");

		// Registered on the activity here and unregistered in onDestroy, so these two calls must
		// stay paired.
		receiver = new MyBroadcastReceiver();
		//注册广播接受者
		getActivity().registerReceiver(receiver, intentFilter);
		
		//初始化要进入界面,加载数据
		SharedPrefereceHelper.putString("PULLUP", "0");
		SharedPrefereceHelper.putString("ReplyName", "0");
		sousuodata.clear();
		// First load for the Approval type, with the results handed to resultHandler.
		DownLoadDialogUtils.loadDataa("0",mContext, resultHandler, dynamicList,sousuodata,COUNT,"Approval");
		// Installs the swipe handling defined in MyGestureListener on the list.
		getListview().setOnTouchListener(new MyGestureListener(mContext));
	}


	
	
	private class MyGestureListener extends GestureListener{

		public MyGestureListener(Context mContext) {
			super(mContext);
		}

		@Override
		public boolean left() {
			// Broadcasts "result_for" with Sche "3" before the inherited left-swipe handling runs.
			Intent intent = new Intent();
			intent.setAction("result_for");
			intent.putExtra("Sche", "3");
			mContext.sendBroadcast(intent);
			return super.left();
		}

		@Override
		public boolean right() {
			// Same broadcast as left(), but with Sche "1".
			Intent intent = new Intent();
			intent.setAction("result_for");
			intent.putExtra("Sche", "1");
			mContext.sendBroadcast(intent);
			return super.right();
		}

		@Override
		public boolean doubleclick() {
			return super.doubleclick();
		}
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment drops the held search data.
		if(hidden){
			sousuodata.clear();
		}
	}
	
	@Override
	protected String getMatterType() {
		return "Approval";
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initlayout.
		getActivity().unregisterReceiver(receiver );
	}

}
