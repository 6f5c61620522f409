/*
 * A grid adapter over a bitmap list owned by the caller. Positions below the list size show those
 * bitmaps, and while the list holds fewer than max entries, one extra last position shows the
 * add-picture drawable. The caller must call notifyDataSetChanged after changing the list.
 */
package com.dorvonor.china.jstx;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One patrol category's pictures in a grid, then a "+" cell (take another) while fewer than max
 * are there.
 */
public class MyPictuAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Bitmap> mBitmaps;
	private int mMax;

	public MyPictuAdapter(Context context, ArrayList<Bitmap> bitmaps, int max) {
		this.mContext = context;
		this.mBitmaps = bitmaps;
		this.mMax = max;
	}

	@Override
	public int getCount() {
		// For example, with max 3, two bitmaps give three cells (two pictures and the "+"), and
		// three bitmaps give three cells with no "+".
		return mBitmaps.size() < mMax ? mBitmaps.size() + 1 : mBitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		// The "+" cell's item is null, which lets a click handler tell it apart from a picture.
		return position < mBitmaps.size() ? mBitmaps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its size and scale type, and only its image is replaced.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			// 72 dp converted to pixels, so on a screen with density 2.0 each cell is 144 px
			// square.
			int size = (int) (72 * mContext.getResources().getDisplayMetrics().density);
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (position < mBitmaps.size()) {
			image.setImageBitmap(mBitmaps.get(position));
		} else {
			image.setImageResource(R.drawable.item_add_pic1);
		}
		return image;
	}
}
