/*
 * Shows nearby users as rows with avatar, sex label, nickname, distance and signature. Avatars are
 * loaded through the ImageDownLoad instance fetched once in the constructor and reused for every
 * row. Row views are cached in a ViewHold kept as the row's tag and reused when a row is recycled.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.NearByPeopleModel;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class NearByPeopleAdapter extends BaseAdapter{
	ArrayList<NearByPeopleModel> list;
	private LayoutInflater layoutInflater;
	/**
	 * Shared field overwritten on each getView call, so it only refers to the row currently being
	 * bound.
	 */
	ViewHold holder;
	private Context context;
	private ImageDownLoad downLoad;
	public NearByPeopleAdapter(Context context,ArrayList<NearByPeopleModel> list) {
		super();
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context=context;
		 downLoad= ImageDownLoad.getInstance(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearByPeopleModel mByPeopleModel=list.get(position);
		if (convertView==null) {
			convertView=layoutInflater.inflate(R.layout.wodebeifenfujinderen, null);
			holder=new ViewHold();
			holder.userTitleImg=(ImageView) convertView.findViewById(R.id.userTitleImg);
			holder.userSexImg=(TextView) convertView.findViewById(R.id.userSexImg);
			holder.userNameTextView=(TextView) convertView.findViewById(R.id.userNameTextView);
			holder.userDistanceTextView=(TextView) convertView.findViewById(R.id.userDistanceTextView);
			holder.userContentTextView=(TextView) convertView.findViewById(R.id.userContentTextView);
			convertView.setTag(holder);
		}
		else {
			 holder=(ViewHold) convertView.getTag();
		}
		downLoad.downLoadImageUserIcon(holder.userTitleImg, mByPeopleModel.getHeadAddress());
		// Keeps the text before the first '.', so "123.45" becomes "123"; a value with no '.' is
		// kept whole.
		StringTokenizer token = new StringTokenizer(mByPeopleModel.getDistance(),".");
		String xdistance=token.nextToken();
		// The shortened distance is written back into the model, so later binds of the same item
		// start from "123" and give the same result.
		mByPeopleModel.setDistance(xdistance);
		holder.userNameTextView.setText(mByPeopleModel.getNickName());
		// Appends the label meaning "within … meters", so "123" shows as "123米以内".
		holder.userDistanceTextView.setText(mByPeopleModel.getDistance()+"米以内");
		holder.userContentTextView.setText(mByPeopleModel.getSignature());
		String status=mByPeopleModel.getSex();
		
		// Sex code "0" shows the male label and "1" the female label; any other string shows the
		// "not specified" label.
		if (status.equals("0")) {
			holder.userSexImg.setText("男");
		}else if (status.equals("1")) {
			holder.userSexImg.setText("女");
		}else {
			holder.userSexImg.setText("未标注");
		}
	
		
		return convertView;
	}
class ViewHold{
	ImageView userTitleImg;
	TextView userSexImg,userNameTextView,userDistanceTextView,userContentTextView;
}
	
}
