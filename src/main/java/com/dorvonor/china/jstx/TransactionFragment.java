/*
 * Shows form fields, one JSONObject each, in a MyListView through DynamicAdapter, and opens an
 * editor when a row is tapped. A row's fieidsType number picks either a TransactionUtils dialog,
 * which gets the adapter and the row object, or a method on the hosting
 * DynamicTransactionActivity, which gets the row position. pageNum is set by the data constructor
 * and read back only through getPageNum.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.dorvonor.china.jstx.adapter.DynamicAdapter;
import com.dorvonor.china.jstx.tools.TransactionUtils;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransactionFragment extends Fragment {
	private ArrayList<JSONObject> dataLists;
	private int pageNum;
	private DynamicAdapter adapter;
	private MyListView dynamicListview;
	private Button btn_sure;
	public TransactionFragment() {
		
	}
	/**
	 * The values are kept only in fields, so a fragment the system recreates through the empty
	 * constructor has a null list and pageNum 0.
	 */
	@SuppressLint("ValidFragment")
	public TransactionFragment(ArrayList<JSONObject> datas,int pos) {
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
		// The adapter is reused if the view is created again, so its rows survive the rebuild.
		if(adapter == null) {
			adapter = new DynamicAdapter(getActivity(),dataLists,null);
		}
		dynamicListview.setAdapter(adapter);
		setDynamicOnItemClick();
	}
	
	public int getPageNum(){
		return pageNum;
	}
	
	private void setDynamicOnItemClick() {
		dynamicListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				
				
				JSONObject jsonObject = adapter.getItem(position);
				// optInt gives 0 for a missing or non-numeric value, and 0 matches no case, so
				// tapping such a row does nothing.
				int type = jsonObject.optInt("fieidsType");
				// the field type decides which picker or action is opened
				switch (type) {
				case 1:	TransactionUtils.showSingleSelectDialog(getActivity(), adapter, jsonObject); break; 
				case 2:	TransactionUtils.showCheckDialog(getActivity(), adapter, jsonObject); break;
				// Types 16, 15 and 7 all open the same time dialog.
				case 16:	TransactionUtils.showTimeDialog(getActivity(), adapter, jsonObject); break;
				case 15:	TransactionUtils.showTimeDialog(getActivity(), adapter, jsonObject); break;
				case 7:	TransactionUtils.showTimeDialog(getActivity(), adapter, jsonObject); break;
				case 4:	TransactionUtils.showDateDialog(getActivity(), adapter, jsonObject); break;
				// This case and the ones below act only when the host is
				// DynamicTransactionActivity; in any other host the tap is ignored.
				case 5:		if(getActivity() instanceof DynamicTransactionActivity) {
								((DynamicTransactionActivity)getActivity()).showPhotoDialog(position);
							} ; break;
				
				case 8:	if(getActivity() instanceof DynamicTransactionActivity) {
							((DynamicTransactionActivity)getActivity()).getMoreMatter(position);
						} ; break;
				case 11:	if(getActivity() instanceof DynamicTransactionActivity) {
								((DynamicTransactionActivity)getActivity()).getZzjgDepart(position);
							} ; break;
				case 12:	if(getActivity() instanceof DynamicTransactionActivity) {
								((DynamicTransactionActivity)getActivity()).getZzjgPerson(position);
							} ; break;	
				// Type 99 opens the same person picker as type 12.
				case 99:	if(getActivity() instanceof DynamicTransactionActivity) {
								((DynamicTransactionActivity)getActivity()).getZzjgPerson(position);
							} ; break;	
				}
			}
		});
	}
	
	/**
	 * Must run after onCreateView, because dynamicListview is assigned only in initView.
	 */
	public void refresh() {
		if(dynamicListview.getAdapter()!=null){
			((BaseAdapter)dynamicListview.getAdapter()).notifyDataSetChanged();
		}
	}

}
