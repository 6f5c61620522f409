/*
 * Sets up the shared matters list for the "Mine" type. After the base layout is built, it clears
 * the search data, starts a first load of page "0" through DownLoadDialogUtils, and registers for
 * a "MineMattersDataChanged" broadcast that triggers another load. The receiver lives from
 * initlayout until onDestroy, and horizontal swipes on the list send a "result_for" broadcast.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;

//我的事务
public class MyAffairsFragment1 extends MattersSuperFragment {

	public static final int GET_PHOTO_FROM_CAMERA = 0;
	public static final int GET_PHOTO_FROM_ALBUM = 1;
	private MyBroadcastReceiver receiver;
 
	@Override
	public void initlayout() {
		// The base layout must exist before getListview and the load below use it, so super runs
		// first.
		super.initlayout();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MineMattersDataChanged");
		receiver = new MyBroadcastReceiver();
		getActivity().registerReceiver(receiver, intentFilter);
		
		// Both preference flags are reset to "0" each time this layout is built.
		SharedPrefereceHelper.putString("PULLUP", "0");
		SharedPrefereceHelper.putString("ReplyName", "0");

		
		// sousuodata is emptied before the first load is requested.
		sousuodata.clear();
		DownLoadDialogUtils.loadDataa("0", mContext, resultHandler,
				dynamicList, sousuodata, COUNT, "Mine");

		getListview().setOnTouchListener(new MyGestureListener(mContext));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding the fragment empties sousuodata, and showing it again does not reload here.
		if(hidden){
			sousuodata.clear();
		}
	}
	/**
	 * 返回事务类型。
	 */

	@Override
	protected String getMatterType() {
		return "Mine";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initlayout, so the receiver stays active while the
		// fragment is hidden, until it is destroyed.
		getActivity().unregisterReceiver(receiver);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("MineMattersDataChanged".equals(action)) {
				// Reloads page "0" with the same arguments as the first load, but sousuodata is
				// not cleared here.
				DownLoadDialogUtils.loadDataa("0", mContext, resultHandler,
						dynamicList, sousuodata, COUNT, "Mine");
			}
		}
	}
	
	private class MyGestureListener extends GestureListener{
		
		public MyGestureListener(Context context) {
			super(context);
		}
		
		@Override
		public boolean left() {
			 // A left swipe sends Sche "4" and a right swipe sends Sche "2" on the "result_for"
			 // action, and each then returns the base class result.
			 Intent intent = new Intent();
			 intent.setAction("result_for");
			 intent.putExtra("Sche", "4");
	         getActivity().sendBroadcast(intent);
			return super.left();
		}
		
		@Override
		public boolean right() {
			Intent intent = new Intent();
			 intent.setAction("result_for");
	         intent.putExtra("Sche", "2");
	         getActivity().sendBroadcast(intent);
			return super.right();
		}
		
		
		@Override
		public boolean doubleclick() {
			return super.doubleclick();
		}
	}
}
