/*
 * Shows a grid of pictures, one square cell per JSON object. Each picture is fetched through
 * ImageDownLoad from DYNAMIC_IMG_DOWNLOAD followed by the object's storageFileId. A null list
 * gives zero cells.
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

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The pictures of a field on a submitted dynamic form, each downloaded by its storageFileId.
 */
public class DynamicDetailImageAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<JSONObject> mImageObjects;

	public DynamicDetailImageAdapter(Context context, ArrayList<JSONObject> imageObjects) {
		mContext = context;
		mImageObjects = imageObjects;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so the grid simply stays empty.
		return mImageObjects == null ? 0 : mImageObjects.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mImageObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Converts 80 dp to pixels. For example, density 2.0 gives 160 px and density 1.5
			// gives 120 px, and the int cast truncates any fraction.
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			// AbsListView.LayoutParams are used because the cell's parent is an AbsListView, such
			// as a GridView.
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			// CENTER_CROP fills the whole square and crops the longer side of the picture.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// A download is started on every bind, including for recycled cells. A missing
		// storageFileId yields just the base address, because optString returns "".
		ImageDownLoad.getInstance(mContext).downLoadImage(imageView,
				NetConstants.DYNAMIC_IMG_DOWNLOAD + mImageObjects.get(position).optString("storageFileId"));
		return imageView;
	}
}
