/*
 * Shows the photo wall as a grid of square ImageViews sized by p2_photo_size. Each server photo
 * name is loaded through an ImageLoader from IMG_DOWNLOAD_URL followed by that name.
 */
package com.dorvonor.china.jstx.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.tools.NetConstants;

import java.util.ArrayList;

/** The photo wall of a profile: one square picture per server photo name. */
public class ImageAdapter extends BaseAdapter {

	private ArrayList<String> photos;
	private NBActivity context;
	private ImageLoader loader;

	public ImageAdapter(ArrayList<String> photos, NBActivity context) {
		this.photos = photos;
		this.context = context;
		this.loader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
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
			// The dimension resource is returned in pixels, so it can be used directly as the
			// cell's width and height.
			int size = context.getResources().getDimensionPixelSize(R.dimen.p2_photo_size);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The default photo is set first so a recycled cell drops its previous picture, and an
		// empty name keeps this default.
		imageView.setImageResource(R.drawable.default_photo);
		// An empty name skips the download entirely.
		if (photos.get(position).length() > 0) {
			loader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL + photos.get(position), imageView, false);
		}
		return imageView;
	}
}
