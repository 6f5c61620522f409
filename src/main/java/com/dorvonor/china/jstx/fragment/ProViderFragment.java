/*
 * Loads the current user's customer list from the server and lets the user open a map of all
 * customers. onCreateView sends the request on every call but inflates and wires the
 * pull-to-refresh list only once, caching the root in BaseView. parseResponse turns each returned
 * customer into a model with Gson and fills three parallel lists of latitude, longitude and name,
 * which onClick passes to AllClientMap. A left swipe on the list broadcasts a "TaskUIFragment"
 * intent.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CustomerListModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.AllClientMap;
import com.dorvonor.china.office.GestureListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProViderFragment extends SuperFragment1 implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private ListView listview;
	private PullToRefreshListView parent;
	private View BaseView;
	private TextView tv_location;
	/**
	 * Parsed customers; cleared at the start of each successful response.
	 */
	private ArrayList<CustomerListModel> modellist = new ArrayList<CustomerListModel>();
	/**
	 * latlist, lnglist and namelist hold the same customer at the same index; all three are null
	 * until the first successful response.
	 */
	private ArrayList<String> latlist;
	private ArrayList<String> lnglist;
	private ArrayList<String> namelist;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before the cache check, so each recreation of the view asks the server again even
		// though the layout is reused.
		loadData1();
		if (BaseView == null) {
			BaseView = inflater.inflate(R.layout.pay_ment_fragement, container,
					false);
			tv_location=(TextView)BaseView.findViewById(R.id.tv_location);
			tv_location.setOnClickListener(this);
			parent = (PullToRefreshListView) BaseView
					.findViewById(R.id.scroll_parent);
			parent.setOnRefreshListener(this);
			listview = parent.getRefreshableView();
			listview.setScrollbarFadingEnabled(true);

			listview.setDividerHeight(0);
			listview.setCacheColorHint(getActivity().getResources().getColor(
					R.color.tm));
			listview.setSelector(android.R.color.transparent);
			listview.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
			listview.setOnTouchListener(new MyGestureListener(getActivity()
					.getApplicationContext()));
		}
		return BaseView;
	}

	@Override
	public int getLayoutId() {
		// Not used here, because this class inflates its own layout in onCreateView without
		// calling the superclass's version.
		return 0;
	}

	@Override
	public void loadData() {
	}

	public void loadData1() {
		HashMap<String, String> data = new HashMap<String, String>();
		showDialog();
		// The personal number comes from shared preferences, and an empty string is sent when none
		// was stored.
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		// The reply reaches parseResponse through resultHandler, which checks for this same URL.
		nbRequest.sendRequest(this.resultHandler,
	    		 "/app/customer/getAll.htk", data,
	    		 "POST",
	    		 "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// Called first so the pull indicator stops even when the reply failed or can't be parsed.
		parent.onRefreshComplete();
		JSONObject object = request.getJSONObject();
		if (object != null) {
			boolean success = object.optBoolean("success");
			if (success) {
				try {
					if (request.getUrl().equals("/app/customer/getAll.htk")) {
						modellist.clear();
						JSONArray messages = object.optJSONArray("data");
						// New lists are built for each response; if "data" is missing, the loop
						// throws, the empty catch swallows it, and the lists stay empty.
						latlist=new ArrayList<String>();
						lnglist=new ArrayList<String>();
						namelist=new ArrayList<String>();
						latlist.clear();
						lnglist.clear();
						namelist.clear();
						for (int i = 0; i < messages.length(); i++) {
							JSONObject json = messages.optJSONObject(i);
							Gson gson = new Gson();
							// Gson maps each element onto CustomerListModel by field name; lat,
							// lng and name are appended in step, so index i refers to the same
							// customer in all three lists.
							CustomerListModel model = gson.fromJson(
									json.toString(), CustomerListModel.class);
							latlist.add(model.getLat());
							lnglist.add(model.getLng());
							namelist.add(model.getName());
							modellist.add(model);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void dissmisshead() {
		
	}

	@Override
	public void notifyData() {
		
	}
	private class MyGestureListener extends GestureListener {
		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			Intent intent = new Intent();
			// The extras Task "2" and direction "left" go to whichever receiver listens for this
			// action.
			intent.setAction("TaskUIFragment");
			intent.putExtra("Task", "2");
			intent.putExtra("direction", "left");
			getActivity().sendBroadcast(intent);
			return super.left();
		}

		@Override
		public boolean right() {
			return super.right();
		}

		@Override
		public boolean doubleclick() {
			return super.doubleclick();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_location:
			Intent intent=new Intent();
			intent.setClass(getActivity(), AllClientMap.class);
			// If this is tapped before a successful response, all three extras are null.
			intent.putStringArrayListExtra("lat", latlist);
			intent.putStringArrayListExtra("lng", lnglist);
			intent.putStringArrayListExtra("name", namelist);
			startActivity(intent);
			break;
		}
	}
}
