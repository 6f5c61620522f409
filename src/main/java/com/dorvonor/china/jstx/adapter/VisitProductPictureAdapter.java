/*
 * Shows each entry of photoList as a 70 dp square, center-cropped cell and lets Glide load it, so
 * an entry can be a file path or a URL. changeData swaps the list and redraws, and a null list
 * shows nothing.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

/**
 * The photos of a visit item in a grid: local files just taken, or server images (urls).
 */
public class VisitProductPictureAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<String> photoList;

	public VisitProductPictureAdapter(Context context, ArrayList<String> photoList) {
		this.context = context;
		this.photoList = photoList;
	}

	public void changeData(ArrayList<String> photoList) {
		this.photoList = photoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return photoList == null ? 0 : photoList.size();
	}

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// 70 dp in pixels, for example 105 at density 1.5; the cast truncates.
			int size = (int) (70 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// default_img shows while loading. Glide's into() replaces any earlier request on a
		// recycled cell, so an old load does not land in the wrong cell.
		Glide.with(context).load(photoList.get(position))
				.placeholder(R.drawable.default_img).into(imageView);
		return imageView;
	}
}
