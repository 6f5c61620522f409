/*
 * Builds one page of the face picker from the application's face map. It takes a slice of NUM face
 * resource ids starting at currentPage * NUM and always reports NUM + 1 cells, the last being the
 * delete key. Cells past the slice, which can happen on a short final page, are left blank.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the face picker: AppApplication.NUM faces from the application's face map,
 * starting at page * NUM, then the delete key at position NUM.
 */
public class FaceAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Integer> mFaceIds = new ArrayList<Integer>();

	public FaceAdapter(Context context, int currentPage) {
		mContext = context;
		// The slice follows the iteration order of the map's values, so the pages only line up if
		// that order stays the same between pages.
		List<Integer> all = new ArrayList<Integer>(AppApplication.getInstance().getFaceMap().values());
		// For example, with NUM 20 and page 2 the slice covers indexes 40..59. If the map holds 45
		// faces, only indexes 40..44 are taken and the other 15 cells are blank.
		int start = currentPage * AppApplication.NUM;
		for (int i = start; i < start + AppApplication.NUM && i < all.size(); i++) {
			mFaceIds.add(all.get(i));
		}
	}

	@Override
	public int getCount() {
		// The count is fixed so every page has the same grid shape and the delete key sits in the
		// same cell, even when the slice is shorter.
		return AppApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Converts 36 dp to pixels for a square cell; for example, density 2.0 gives 72 px.
			int size = (int) (36 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		if (position == AppApplication.NUM) {
			imageView.setImageResource(R.drawable.face_delete);
		} else if (position < mFaceIds.size()) {
			imageView.setImageResource(mFaceIds.get(position));
		} else {
			// Clearing the drawable keeps a recycled cell from showing a face left over from
			// another position.
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
