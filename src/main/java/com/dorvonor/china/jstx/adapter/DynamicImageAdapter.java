package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.jstx.ImageDownLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of a dynamic form field, given as one comma separated string of addresses:
 * http addresses are downloaded, others are local files shown scaled down.
 */
public class DynamicImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mPaths = new ArrayList<String>();

	public DynamicImageAdapter(Context context, String paths) {
		mContext = context;
		if (paths != null && paths.length() > 0) {
			mPaths.addAll(Arrays.asList(paths.split(",")));
		}
	}

	/** Drops the picture at position, as the field's saved value does. */
	public void removePosition(int position) {
		mPaths.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Decodes a local picture at about the given size (a power of two smaller than the file),
	 * or null when it can't be read.
	 */
	public static Bitmap getShowPicture(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public String getItem(int position) {
		return mPaths.get(position);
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
		String path = mPaths.get(position);
		if (path.startsWith("http")) {
			ImageDownLoad.getInstance(mContext).downLoadImage(imageView, path);
		} else {
			imageView.setImageBitmap(getShowPicture(path, 200, 200));
		}
		return imageView;
	}
}
