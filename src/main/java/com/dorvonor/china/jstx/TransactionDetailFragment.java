/*
 * Shows a list of JSONObject rows in a MyListView through DynamicDetailAdapter, with no dividers.
 * The list comes from the constructor or from setDataLists, which also passes it to an adapter
 * that already exists. refreshListView then redraws the list.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.adapter.DynamicDetailAdapter;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransactionDetailFragment extends Fragment {
	private ArrayList<JSONObject> dataLists;
	private int pageNum;
	private DynamicDetailAdapter adapter;
	private MyListView dynamicListview;
	public TransactionDetailFragment() {
		
	}
	/**
	 * Keeps the list only in fields; a fragment the system recreates goes through the empty
	 * constructor and has a null list until setDataLists is called.
	 */
	@SuppressLint("ValidFragment")
	public TransactionDetailFragment(ArrayList<JSONObject> datas,int pos) {
		dataLists=datas;
		pageNum=pos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mBaseView = inflater.inflate(R.layout.fragment_dynamic_transaction, container, false);
		initView(mBaseView);
		return mBaseView;
	}
	
	public void initView(View mBaseView) {
		dynamicListview = (MyListView) mBaseView.findViewById(R.id.dynamicListview);
		
		dynamicListview.setDividerHeight(0);
		// The adapter is made once and reused when the view is rebuilt, so the data it holds
		// carries over.
		if(adapter == null) {
			adapter = new DynamicDetailAdapter(getActivity(),dataLists,null);
		}
		dynamicListview.setAdapter(adapter);
	}
	
	public void setDataLists(ArrayList<JSONObject> datas){
		dataLists=datas;
		if(adapter!=null){
			adapter.setDynamicDatas(dataLists);
		}
	}
	
	public void refreshListView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
