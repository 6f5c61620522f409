/*
 * Shows local photo files followed by one extra cell for the add-photo button. The count is
 * therefore the number of photos plus one, and getItem returns the file path, or null for the
 * button cell. changeList swaps in a new photo list.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

/**
 * 核销一行的照片 (本地文件路径), 最后多一格拍照按钮: 点到 position == 照片数时拍照。
 */
public class HeXiaoPhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> photoList;

	public HeXiaoPhotoAdapter(Context context, ArrayList<String> photoList) {
		this.context = context;
		this.photoList = photoList;
	}

	public void changeList(ArrayList<String> photoList) {
		this.photoList = photoList;
		notifyDataSetChanged();
	}

	private int photoCount() {
		// A null list counts as zero photos, which leaves just the button cell.
		return photoList == null ? 0 : photoList.size();
	}

	@Override
	public int getCount() {
		// For example, 3 photos give 4 cells: positions 0 to 2 are photos and position 3 is the
		// button.
		return photoCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < photoCount() ? photoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_pic_50, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item);
		if (position < photoCount()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of the width and height, so 4000x3000 becomes
			// 1000x750. decodeFile returns null for an unreadable file, which leaves the cell
			// empty.
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(photoList.get(position), options));
		} else {
			image.setImageResource(R.drawable.p5_add_photo);
		}
		return convertView;
	}
}
