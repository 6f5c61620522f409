/*
 * Supplies a fixed grid of six action entries, each an icon resource and a label, built once in
 * the constructor. getView shows the icon and label for each position and reuses rows through a
 * Holder kept in the row's tag. The insertion order in mArrayList is both the display order and
 * the meaning of each position.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.SendImgModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;

public class SendImgGridViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<SendImgModel> mArrayList = new ArrayList<SendImgModel>();
	String isOffice = SharedPrefereceHelper.getString("isOffice", "");
	/**
	 * Keeps a reference to the last entry, the one with table_icon.
	 */
	private SendImgModel attach2;

	public SendImgGridViewAdapter(Activity context) {
		super();
		mLayoutInflater = context.getLayoutInflater();

		SendImgModel model = new SendImgModel();
		model.setImgId(R.drawable.icon_biaoqing);
		model.setContent("表情");

		SendImgModel mode1 = new SendImgModel();
		mode1.setImgId(R.drawable.new_image_icon);
		mode1.setContent("图片");

		SendImgModel mode2 = new SendImgModel();
		mode2.setImgId(R.drawable.camera_icon);
		mode2.setContent("拍照");

		SendImgModel attach = new SendImgModel();
		attach.setImgId(R.drawable.new_adjunct_icon);
		attach.setContent("附件");

		SendImgModel mode3 = new SendImgModel();
		mode3.setImgId(R.drawable.weizhi_icon);
		mode3.setContent("位置");
		// Positions follow insertion order: icon_biaoqing is 0, new_image_icon 1, camera_icon 2,
		// new_adjunct_icon 3, weizhi_icon 4, and table_icon is appended as 5.
		mArrayList.add(model);
		mArrayList.add(mode1);
		mArrayList.add(mode2);
		mArrayList.add(attach);
		mArrayList.add(mode3);

		// 添加"表格"按钮
		attach2 = new SendImgModel();
		attach2.setImgId(R.drawable.table_icon);
		attach2.setContent("表格");
		mArrayList.add(attach2);

	}

	@Override
	public int getCount() {
		// mArrayList is set when the object is created, so getCount is 6 after construction.
		return mArrayList != null ? mArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mArrayList != null ? mArrayList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_send_img_view,
					null);
			holder = new Holder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.contentTextView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The model is looked up by position on every bind, because a recycled row may have shown
		// a different entry.
		holder.imgView.setImageResource(mArrayList.get(position).getImgId());
		holder.contentTextView.setText(mArrayList.get(position).getContent());

		return convertView;
	}

	public class Holder {
		public TextView contentTextView;
		public ImageView imgView;
	}
}
