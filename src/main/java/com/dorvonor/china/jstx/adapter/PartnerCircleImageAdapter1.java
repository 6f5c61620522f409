/*
 * Shows a list of picture paths as 80 dp square, center-cropped cells, choosing for each path
 * between decoding a local file and downloading. setItemList swaps the list without notifying, so
 * the caller calls notifyDataSetChanged. A null list shows as an empty grid.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.tools.NetConstants;

import java.util.ArrayList;

/**
 * The pictures of a transaction in a grid: http addresses and server file ids (from DETFILE2) are
 * downloaded, absolute paths are local files.
 */
public class PartnerCircleImageAdapter1 extends BaseAdapter {
	private final Context mContext;
	private ArrayList<String> mItemList;

	public PartnerCircleImageAdapter1(Context context, ArrayList<String> itemList) {
		mContext = context;
		mItemList = itemList;
	}

	public void setItemList(ArrayList<String> itemList) {
		mItemList = itemList;
	}

	@Override
	public int getCount() {
		return mItemList == null ? 0 : mItemList.size();
	}

	@Override
	public String getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String path = mItemList.get(position);
		// Paths starting with "/" are local files. Other paths are downloaded: used as they are
		// when they start with "http", and otherwise prefixed with NetConstants.DETFILE2. For
		// example, "/x/a.jpg" is decoded locally, while "a.jpg" becomes DETFILE2 + "a.jpg".
		if (!path.startsWith("/")) {
			ImageDownLoad.getInstance(mContext).downLoadImage(imageView, path.startsWith("http") ? path : NetConstants.DETFILE2 + path);
		} else {
			// The local bitmap comes from DynamicImageAdapter.getShowPicture with 200 and 200 as
			// arguments. It returns synchronously, so the work runs in getView itself.
			imageView.setImageBitmap(DynamicImageAdapter.getShowPicture(path, 200, 200));
		}
		return imageView;
	}
}
