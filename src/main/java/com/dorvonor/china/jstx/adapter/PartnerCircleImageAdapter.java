/*
 * Turns each picture path in urls into a square grid cell and hands the loading to the shared
 * ImageDownLoad instance, with NetConstants.IMG_DOWNLOAD1_URL prefixed to the path.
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

/** The pictures of one partner-circle post in its grid: one square image a picture path. */
public class PartnerCircleImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> urls;
	private ImageDownLoad downLoad;

	public PartnerCircleImageAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
		// Fetched once per adapter and reused for every cell.
		downLoad = ImageDownLoad.getInstance(context);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// 80 dp in pixels: at density 2.0 this is 160, at 1.5 it is 120, and the cast
			// truncates any fraction.
			int side = (int) (80 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for recycled cells too, so a reused view is reloaded with the picture for its new
		// position.
		downLoad.downLoadImage(imageView, NetConstants.IMG_DOWNLOAD1_URL + urls.get(position));
		return imageView;
	}
}
