/*
 * Shows a full-screen, swipeable gallery of the ImageInfoModel list passed in the intent extra
 * "data", opening at the extra "position". Each page inflates a layout with a PhotoView and two
 * captions, and it loads the model's original URL through the shared ImageDownLoad instance.
 * Tapping a photo closes the screen. A long press opens a PicHandlerPopWindow whose save action
 * writes the displayed bitmap to the phone.
 */
package com.dorvonor.china.jstx.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.ImageInfoModel;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.view.PicHandlerPopWindow;
import com.dorvonor.china.office.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends NBActivity {
	/** 图片集 */
	private HackyViewPager mViewPager;
	private ArrayList<ImageInfoModel> dataLists;
	/** 默认设置第几个 */
	private int defalutPostion = 0;
	/** 图片下载工具类 */
    private ImageDownLoad downLoad;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the adapter is set, because getCount and instantiateItem read dataLists
		// and setCurrentItem uses the start position.
		initData();
		
		mViewPager = new HackyViewPager(this);
        mViewPager.setBackgroundColor(Color.WHITE);
        downLoad=ImageDownLoad.getInstance(this);
		// Set the ViewPager as the content view
		setContentView(mViewPager);
		mViewPager.setAdapter(new SamplePagerAdapter());
		// Passing false jumps straight to the start page without a scroll animation.
		mViewPager.setCurrentItem(defalutPostion, false);
		mViewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initData() {
		dataLists=getIntent().getParcelableArrayListExtra("data");
		defalutPostion=getIntent().getIntExtra("position", 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 长按保存图片
	private void popPicHandler(final ImageView v) {
		// The popup is anchored at the bottom of the pager, and its save callback works on the
		// long-pressed PhotoView.
		final PicHandlerPopWindow popWindow = new PicHandlerPopWindow(this);
		popWindow.setPicHandler(new PicHandlerPopWindow.PicHandler() {

			@Override
			public void savePic() {
				// Saving needs the image to have loaded as a BitmapDrawable; otherwise nothing is saved.
				if (!(v.getDrawable() instanceof BitmapDrawable)) return;
				// The bitmap is taken from the view itself, so only what has already been
				// downloaded is saved.
				Bitmap bp = ((BitmapDrawable) v.getDrawable()).getBitmap();
				FileUtils.saveBitmapToPhone(ImageDetailActivity.this, bp);
			}
		});
		popWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 图片适配器
	 * */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return dataLists.size();
		}

		/**
		 * 为了强制更新adapter
		 * */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager drop and rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(ImageDetailActivity.this,
					R.layout.layout_image_detail, null);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_timeAndType = (TextView) view.findViewById(R.id.tv_timeAndType);
			ImageInfoModel model = dataLists.get(position);
			tv_name.setText(model.getScreentoneName());
			// The second caption is the creation time and the type name joined by two spaces.
			tv_timeAndType.setText(String.format("%s  %s", model.getCreateTime(),
					model.getTypeName()));
			// The image loads asynchronously into photoView; until it arrives, the save action
			// finds no BitmapDrawable and does nothing.
			downLoad.downLoadImage(photoView, model.getOriginalUrl());
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					popPicHandler((ImageView) v);
					// Returning true consumes the long press so it is not also handled as a click.
					return true;

				}
			});
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					finish();
				}
			});
			// The returned page view is also the key that isViewFromObject and destroyItem get
			// back.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

	}

}
