/*
 * Full-screen, swipeable image viewer that opens on the index given in the intent. onCreate
 * rewrites each path in "photos" to NetConstants.IMG_DOWNLOAD1_URL plus its last path segment.
 * SamplePagerAdapter then loads each page into a PhotoView from that URL with "source/" inserted
 * before the file name. Any tap closes the viewer, and a long press offers to save the shown
 * bitmap to the phone. The current page is kept across recreation through the saved instance
 * state.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.PicHandlerPopWindow;
import com.dorvonor.china.office.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PartnerCircleImagePreview extends NBActivity {
	private HackyViewPager mViewPager;
	private int currentPosition;
	private ViewPager pager;// 页卡内容
	private List<View> views = new ArrayList<View>();
	private List<ImageView> ivs = new ArrayList<ImageView>();
	private LinearLayout points;
	private SamplePagerAdapter adapter;
	private Bitmap temp;
	private float x;
	private float y;
	private ImageDownLoad downLoad;
	private ImageLoader mImageLoader;
	private String cacheDir;
	private List<String> list;
	private ArrayList<String> listurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mViewPager = new HackyViewPager(this);
		mViewPager.setBackgroundColor(Color.WHITE);
		// The pager is built in code and used as the whole content view.
		setContentView(mViewPager);
		super.onCreate(savedInstanceState);
		downLoad = ImageDownLoad.getInstance(this);
		Intent intent = getIntent();
		listurl = new ArrayList<String>();
		list = intent.getStringArrayListExtra("photos");
		currentPosition = intent.getIntExtra("position", 0);
		cacheDir = SharedPrefereceHelper.getString("cacheDir", "");
		if (savedInstanceState != null) {
			// A saved page index from a recreated activity wins over the index from the intent.
			currentPosition = savedInstanceState.getInt("currentpage");
		}

		for (int i = 0; i < list.size(); i++) {
			// Only the last path segment is kept, so "dir/sub/pic.png" becomes IMG_DOWNLOAD1_URL +
			// "pic.png".
			String[] split2 = list.get(i).split("/");
			String str2 = split2[split2.length - 1].toString();
			listurl.add(NetConstants.IMG_DOWNLOAD1_URL + str2);
		}
		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(currentPosition, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the key onCreate reads back, so the same page is shown after recreation.
		outState.putInt("currentpage", mViewPager.getCurrentItem());
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listurl.size();

		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			try {
				String st = listurl.get(position);
				String[] fileNod = st.split("/");
				String str = fileNod[fileNod.length - 2].toString();
				String str2 = fileNod[fileNod.length - 1].toString();
				// 在文件名前插入 source/ 目录
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < fileNod.length; i++) {
					if (i == 0) {
						sb.append(fileNod[i]).append("/");
						continue;
					}
					if (i == fileNod.length - 1) {
						sb.append("source/").append(fileNod[i]);
						continue;
					}
					sb.append(fileNod[i]).append("/");
				}
				st = sb.toString();
				downLoad.downLoadImage(photoView, st);

				photoView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Long press hands this page's view to the save pop-up.
						popPicHandler((ImageView) v);
						return true;
					}
				});

				// Both the photo-tap and the view-tap listeners finish the activity, so a tap on
				// the image or on the space around it closes the viewer.
				photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						PartnerCircleImagePreview.this.finish();
					}
				});
				photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						PartnerCircleImagePreview.this.finish();
					}
				});
				container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			} catch (Exception e) {
			}
			// The PhotoView is returned even if setup threw, and then it may not have been added
			// to the container.
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned, which isViewFromObject compares
			// by identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 return super.dispatchTouchEvent(ev);
	}

	private void popPicHandler(final ImageView v) {
		PicHandlerPopWindow popWindow = new PicHandlerPopWindow(this);
		popWindow.setPicHandler(new PicHandlerPopWindow.PicHandler() {
			@Override
			public void savePic() {
				// Saving needs the image to have loaded as a BitmapDrawable; otherwise nothing is saved.
				if (!(v.getDrawable() instanceof BitmapDrawable)) return;
				Bitmap bp = ((BitmapDrawable) v.getDrawable()).getBitmap();
				if (bp == null) return;
				FileUtils.saveBitmapToPhone(PartnerCircleImagePreview.this, bp);
			}
		});
		// The pop-up is anchored at the bottom of the pager.
		popWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
	}

}
