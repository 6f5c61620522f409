/*
 * Edits a list of contacts where each row has a name field and a phone field tied to a
 * CustomerItemModel in linkData. Typing runs a MyTextWatcher, which finds the model through the
 * row position stored in the field's tag and writes the text into it. isBinding stops those writes
 * while getView fills the fields itself. Touching a field records its row in index. getLinkData
 * hands back the same list that receives the edits, and the first row hides its delete area.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CustomerItemModel;

import java.util.ArrayList;

public class LinkmanAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CustomerItemModel> linkData;
	/**
	 * Tells a MyTextWatcher which field it watches, and so which setter it calls.
	 */
	private final int LOG_PHONE = 1;
	private final int LOG_LINKMAN=2;
	/**
	 * Row position of the field last touched, set on ACTION_UP. It stays null until the first
	 * touch.
	 */
	private Integer index;
	/**
	 * True only while getView sets field text, so the watchers skip those changes.
	 */
	private boolean isBinding;
	public LinkmanAdapter(Context context, ArrayList<CustomerItemModel> linkData) {
		this.context = context;
		this.linkData = linkData;
	}

	@Override
	public int getCount() {
		return linkData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		
		// Read before the view is reused, so position must be below linkData.size().
		CustomerItemModel model=linkData.get(position);
		
		
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_addcontacts, null);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			holder.edt_contacts = (EditText) convertView
					.findViewById(R.id.edt_contacts);
			holder.edt_contactsPhone = (EditText) convertView
					.findViewById(R.id.edt_contactsPhone);
			holder.linear_del = (LinearLayout) convertView
					.findViewById(R.id.linear_del);
			// Watchers are added once per inflated view, not on each bind, so they do not pile up
			// on recycled rows. They find the current row through the holder's tags.
			holder.edt_contactsPhone.addTextChangedListener(new MyTextWatcher(holder, LOG_PHONE));
			holder.edt_contacts.addTextChangedListener(new MyTextWatcher(holder, LOG_LINKMAN));
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Tags are set on every bind; the watchers read them to choose which
		// linkData entry to update.
		holder.edt_contacts.setTag(position);
		holder.edt_contactsPhone.setTag(position);
		//绑定数据
		isBinding = true;
		// setText fires afterTextChanged right away, which is why isBinding wraps these two calls.
		holder.edt_contacts.setText(model.getLinkman());
		holder.edt_contactsPhone.setText(model.getLinkmanMobile());
		isBinding = false;
		
		// Returning false leaves the touch to the EditText, so focus and cursor still work.
		holder.edt_contactsPhone.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_UP){
					index=(Integer)v.getTag();
				}
				return false;
			}
		});
		
		holder.edt_contacts.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_UP){
					index=(Integer)v.getTag();
				}
				return false;
			}
		});

		// The first contact row offers no delete area.
		if (position == 0) {
			holder.linear_del.setVisibility(View.GONE);
		} else {
			holder.linear_del.setVisibility(View.VISIBLE);
		}
		
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}
	
	
	class Holder {
		TextView tv_delete;
		EditText edt_contacts;
		EditText edt_contactsPhone;
		LinearLayout linear_del;
	}

	/**
	 * 改变
	 */
	public void changeData(ArrayList<CustomerItemModel> list){
		// Replaces the list reference; from now on the watchers write into the new list.
		this.linkData=list;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, which already holds every edit typed so far.
	 */
	public ArrayList<CustomerItemModel> getLinkData() {
		return linkData;
	}
	
	/**
	 * 输入框的事件监听
	 */
	
	class MyTextWatcher implements TextWatcher{
		
		private Holder mHolder;
		private int sign;
		
		public MyTextWatcher(Holder holder,int log) {
			mHolder=holder;
			sign=log;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is ignored. For example, clearing a phone field leaves the previous
			// mobile in the model.
			if(!isBinding && !TextUtils.isEmpty(s)){
				
				if(sign==LOG_LINKMAN){
					// The tag holds the row position set in the latest getView for this view.
					int tag=(Integer)mHolder.edt_contacts.getTag();
					linkData.get(tag).setLinkman(s.toString());
					
				}else{
					int tag=(Integer)mHolder.edt_contactsPhone.getTag();
					linkData.get(tag).setLinkmanMobile(s.toString());
					
				}
				// Rebinds the rows after each accepted edit. The setText calls in that rebind are
				// skipped by the isBinding check.
				LinkmanAdapter.this.notifyDataSetChanged();
			}

		}
		
	}
	
}
