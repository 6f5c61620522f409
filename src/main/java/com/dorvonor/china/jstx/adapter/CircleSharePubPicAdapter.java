/*
 * Backs a picture picker grid in which each cell shows a downscaled bitmap for a path in
 * imageList, followed by a trailing add tile while there is room. Decoded bitmaps are cached in a
 * path-keyed map that the caller supplies, and changeData replaces the map together with the list.
 * Deletion is left to subclasses through deleteOnClick, which receives the tapped position.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Pictures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CircleSharePubPicAdapter extends BaseAdapter {
	private ArrayList<String> imageList;
	private int max;
	private Context context;
	private HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();

	public CircleSharePubPicAdapter(Context context, int max,
			ArrayList<String> imageList, HashMap<String, Bitmap> bitmapHashMap) {
		this.context = context;
		this.max = max;
		this.imageList = imageList;
		this.map = bitmapHashMap;
	}

	@Override
	public int getCount() {
		// A null list gives no cells, and an empty list also gives none, with no add tile.
		// Otherwise an add tile is appended until max is reached: with max 9, three paths give 4
		// cells and nine paths give 9.
		return imageList != null ? (imageList.size() == 0 || imageList.size() == max ? imageList
				.size() : imageList.size() + 1)
				: 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		PicHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pic_110, null);
			holder = new PicHolder();
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		} else {
			holder = (PicHolder) convertView.getTag();
		}
		// The listener is attached again on every bind so that a recycled view reports its current
		// position.
		holder.img_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteOnClick(position);
			}
		});
		// The add tile sits at index imageList.size(), one past the last path.
		if (position == imageList.size()) {
			holder.img_pic.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.new_add_picture));
			holder.img_del.setVisibility(View.GONE);
		} else {
			String path = imageList.get(position);
			try {
				Bitmap bitmap = map.get(path);
				// Each path is decoded once through Pictures.revitionImageSize and stored, so
				// later binds reuse the bitmap.
				if (bitmap == null) {
					bitmap = Pictures.revitionImageSize(path);
					map.put(path, bitmap);
				}
				holder.img_pic.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				// On a read failure the cell is left blank rather than keeping a recycled image.
				holder.img_pic.setImageBitmap(null);
			}
			holder.img_del.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class PicHolder {
		ImageView img_pic, img_del;
	}

	public void changeData(ArrayList<String> imageList,
			HashMap<String, Bitmap> bitmapHashMap) {
		this.imageList = imageList;
		this.map = bitmapHashMap;
		notifyDataSetChanged();
	}

	/**
	 * Empty hook; subclasses override it to remove the image at pos.
	 */
	protected void deleteOnClick(int pos) {
	}
}
