/*
 * Grid adapter over ImageItem entries in which the selection is kept in two places: each item's
 * isSelected flag and the shared map keyed by imagePath. A click changes both together, so they
 * stay in step only while every change goes through this click handler. The limit applies to map's
 * size. The owning screen can read map for the picked paths and hears the running count through
 * TextCallback.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.ImageItem;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures of the phone's albums in a grid. A tap picks or drops a picture; map holds the
 * picked paths. Past maxNum pictures the tap is refused with message 0 to the handler; the text
 * callback hears the number picked after each change.
 */
public class PhotoAlbumAdapter extends BaseAdapter {
	private final Activity mActivity;
	private final List<ImageItem> mDataList;
	private final Handler mHandler;
	private final int mMaxNum;
	/**
	 * Optional. When it is null, clicks still change the selection, but no count is reported.
	 */
	private TextCallback mTextCallback;
	/** Picked pictures, path to path. */
	public Map<String, String> map = new HashMap<String, String>();

	public interface TextCallback {
		void onListen(int count);
	}

	public PhotoAlbumAdapter(Activity activity, List<ImageItem> dataList, Handler handler, int maxNum) {
		mActivity = activity;
		mDataList = dataList;
		mHandler = handler;
		mMaxNum = maxNum;
	}

	public void setTextCallback(TextCallback textCallback) {
		mTextCallback = textCallback;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.item_photo_album, parent, false);
		}
		final ImageItem item = mDataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_album_image);
		final ImageView selected = (ImageView) convertView.findViewById(R.id.iv_album_selected);
		// The thumbnail is used when the item has one, and the full image path otherwise.
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		Glide.with(mActivity).load(new File(path)).centerCrop().into(image);
		selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, capturing this position's item and check mark. A
		// recycled cell's old listener is therefore replaced.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselecting is always allowed, even at the limit; only adding a picture is
				// checked.
				if (item.isSelected) {
					item.isSelected = false;
					map.remove(item.imagePath);
				} else if (map.size() >= mMaxNum) {
					mHandler.sendEmptyMessage(0);
					return;
				} else {
					item.isSelected = true;
					map.put(item.imagePath, item.imagePath);
				}
				selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
				if (mTextCallback != null) {
					mTextCallback.onListen(map.size());
				}
			}
		});
		return convertView;
	}
}
