/*
 * Shows a list of StationImage comment rows, one layout per row, and after each data change it
 * resizes its ListView to fit every row. setAdapterData copies the given list into mShowObjects,
 * which drives getCount, getItem and getView, and keeps the original list in mAllObjects. getView
 * colours all rows by the first item's fromFlag, hides the objection strip when its text is empty,
 * and reuses row views through a holder stored as the view's tag. The no-argument constructor
 * leaves context and listView null, so setAdapterData skips resizing and getView has no context to
 * inflate with.
 */
package com.dorvonor.china.jstx;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.model.StationImage;

import java.util.ArrayList;

public class FootViewAdapter extends BaseAdapter {
	public final class ListItemView {
		public ImageView comImgae;// 评论头像
		public TextView comment;
		public TextView commentmsg;// 评论内容
		public ImageView img_go;// 箭头
		public RelativeLayout Iv_sendImage;// 发送等待页
		public ImageView iv_sendstatus;// 发送失败
		public ProgressBar pb_sending;// 进度条
		public TextView tv_oppose;// 反对内容
		public View rel_oppose;// 反对底色
		public RelativeLayout gas_station_groupon_ll;
		public ImageView img_shouqi;
		public LinearLayout relativeLayout;
	}

	protected Context context;// 上下文对象
	protected ListView listView;
	/**
	 * Holder for the row currently being bound; it is overwritten on each getView call, so it only
	 * refers to that last row.
	 */
	ListItemView listItemView;// 自定义控件集合
	/*** 当前显示的所有数据集合 */
	protected ArrayList<StationImage> mShowObjects = new ArrayList<StationImage>();

	/*** 所有数据的集合 */
	protected ArrayList<StationImage> mAllObjects = null;
	protected boolean shrink = true;
	protected boolean isshrink;

	public FootViewAdapter(Context mContext, ListView mListView) {
		super();
		// 　上下文对象
		this.context = mContext;
		this.listView = mListView;

	}

	public FootViewAdapter() {
		super();
	}

	@Override
	public int getCount() {
		return mShowObjects == null ? 0 : mShowObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowObjects == null ? null : mShowObjects.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * New rows are inflated and their views cached in a ListItemView tag; recycled rows take the
	 * cached views back from the tag instead of looking them up again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationImage object = (StationImage) getItem(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item_layout, parent, false);// 加载设计的XML布局
			listItemView = new ListItemView();
			listItemView.comImgae = (ImageView) convertView.findViewById(R.id.img_com);
			listItemView.comment = (TextView) convertView.findViewById(R.id.tv_name);
			listItemView.commentmsg = (TextView) convertView.findViewById(R.id.tv_com);
			listItemView.iv_sendstatus = (ImageView) convertView.findViewById(R.id.iv_sendstatus);
			listItemView.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
			listItemView.tv_oppose = (TextView) convertView.findViewById(R.id.tv_oppose);
			listItemView.rel_oppose = convertView.findViewById(R.id.rel_oppose);
			listItemView.img_go = (ImageView) convertView.findViewById(R.id.img_go);

			listItemView.Iv_sendImage = (RelativeLayout) convertView.findViewById(R.id.Iv_sendImage);
			listItemView.relativeLayout = (LinearLayout) convertView.findViewById(R.id.relativeLayout);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The colour scheme comes from item 0 for every row: fromFlag "0" gives white text with
		// the white arrow, and any other value gives black text with the blue arrow.
		if ("0".equals(mShowObjects.get(0).getFromFlag())) {
			listItemView.commentmsg.setTextColor(Color.WHITE);
			listItemView.img_go.setImageResource(R.drawable.new_white_arrow);
			listItemView.tv_oppose.setTextColor(Color.WHITE);
		} else {
			listItemView.commentmsg.setTextColor(Color.BLACK);
			listItemView.img_go.setImageResource(R.drawable.new_blue_arrow);
			listItemView.tv_oppose.setTextColor(Color.BLACK);
		}

		
		if (object.getOppose().equals("")) {// 反对内容
			listItemView.rel_oppose.setVisibility(View.GONE);
		} else {
			listItemView.tv_oppose.setText(object.getOppose());
			listItemView.rel_oppose.setVisibility(View.VISIBLE);
		}

		listItemView.comImgae.setBackgroundResource(object.getComImgae());// 头像
		// The name part and the message are joined with no separator into one text view.
		listItemView.commentmsg.setText(object.getComment() + object.getCommentmsg());// 评论内容

		return convertView;
	}

	/**
	 * 初始化设置listview 数据
	 */
	public void setAdapterData(ArrayList<StationImage> objects) {
		mAllObjects = objects;
		mShowObjects.clear();

		if (objects != null) {
			mShowObjects.addAll(objects);
		}
		notifyDataSetChanged();
		setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * 重新计算listview高度
	 */
	protected void setListViewHeightBasedOnChildren(ListView listView1) {
		if (listView1 == null) {
			return;
		}
		ListAdapter listAdapter = listView1.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView1);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView1.getLayoutParams();
		params.height = totalHeight + (listView1.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView1.setLayoutParams(params);
	}

}
