package com.dorvonor.china.office;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.jstx.activity.NBActivity1;

import java.util.ArrayList;

/**
 * The photos taken on a visit (file paths), a grid of squares a quarter of the screen wide. When
 * the photos may be deleted, a long press removes one and sends message 2 (refresh the grid) to
 * the handler.
 */
public class CaremaAdapter extends BaseAdapter {

	private NBActivity1 mContext;
	private int mSize;
	private ArrayList<String> mPhotoNames;
	private boolean mCanDelete;
	private Handler mHandler;

	public CaremaAdapter(NBActivity1 context, int screenWidth, ArrayList<String> photoNames,
			boolean canDelete, Handler handler) {
		this.mContext = context;
		this.mSize = screenWidth / 4;
		this.mPhotoNames = photoNames;
		this.mCanDelete = canDelete;
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		return mPhotoNames == null ? 0 : mPhotoNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			image.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		image.setImageBitmap(BitmapFactory.decodeFile(mPhotoNames.get(position), options));
		image.setOnLongClickListener(!mCanDelete ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mPhotoNames.remove(position);
				mHandler.sendEmptyMessage(2);
				return true;
			}
		});
		return image;
	}
}
