/*
 * Shows one banner image. The owner sets the drawable resource and position before the fragment is
 * displayed. The resource is saved in onSaveInstanceState and restored on recreation, while
 * position is only written to the lifecycle log lines.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BannerItemFragment extends Fragment implements View.OnClickListener{
	
	private ImageView mImageView;
	private int position;
	private int drawableRes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_banner_item, container, false);
		view.setOnClickListener(this);
		mImageView = (ImageView)view.findViewById(R.id.imageView1);
		if (savedInstanceState != null) {
			// After recreation the setters are not called again, so the saved resource is used;
			// the current field value is the fallback if the key is missing.
			drawableRes = savedInstanceState.getInt("drawableRes", drawableRes);
		}
		// The drawable is set as the view's background rather than its image source, so it fills
		// the view's bounds.
		mImageView.setBackgroundResource(drawableRes);
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("drawableRes", drawableRes);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("Item", "onDestroyView() " + position);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.e("Item", "onDetach() " + position);
	}

	@Override
	public void onClick(View v) {
		
	}

	public void setDrawableRes(int res) {
		this.drawableRes = res;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
