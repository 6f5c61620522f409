/*
 * Shows the photos passed in the launching Intent as a full-screen, swipeable and zoomable gallery
 * that opens on a chosen page. onCreate makes a HackyViewPager the content view and maps every
 * "photos" entry to NetConstants.PLANTASK plus the entry's last path segment. The inner
 * SamplePagerAdapter builds one PhotoView per address and loads it through ImageDownLoad. A tap on
 * a photo closes the activity, and a long press opens a popup that saves the shown bitmap. The
 * visible page is kept across recreation under "currentpage".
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

public class PartnerCircleImagePreview2 extends NBActivity {

	private ImageLoader mImageLoader;

	private ViewPager pager;
	private List<String> list;
	private List<ImageView> ivs = new ArrayList<ImageView>();
	private LinearLayout points;
	private List<View> views = new ArrayList<View>();
	private float x;
	private float y;
	private String cacheDir;
	private Bitmap temp;
	private ImageDownLoad downLoad;
	private int currentPosition;
	private HackyViewPager mViewPager;
	private ArrayList<String> listurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mViewPager = new HackyViewPager(this);
		mViewPager.setBackgroundColor(Color.WHITE);
		setContentView(mViewPager);
		super.onCreate(savedInstanceState);

		downLoad = ImageDownLoad.getInstance(this);
		Intent intent = this.getIntent();
		listurl = new ArrayList<String>();
		list = intent.getStringArrayListExtra("photos");
		currentPosition = intent.getIntExtra("position", 0);
		cacheDir = SharedPrefereceHelper.getString("cacheDir", "");
		if (savedInstanceState != null) {
			// A saved page number overrides the "position" extra, so recreation returns to the
			// page the user was on.
			currentPosition = savedInstanceState.getInt("currentpage");
		}

		for (int i = 0; i < list.size(); i++) {
			// Example: "x/y/p.png" gives PLANTASK + "p.png". An entry with no "/" is appended
			// whole, and trailing empty segments are dropped by split.
			String[] p = list.get(i).split("/");
			String photoname = p[p.length - 1];
			listurl.add(NetConstants.PLANTASK + photoname);
		}

		mViewPager.setAdapter(new SamplePagerAdapter());
		// The false argument opens directly on the page instead of animating to it.
		mViewPager.setCurrentItem(currentPosition, false);
		mViewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current pager item is stored, not the starting position.
		outState.putInt("currentpage", mViewPager.getCurrentItem());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the most recent ACTION_DOWN coordinates are kept, and the event is always
			// forwarded unchanged.
			x = ev.getX();
			y = ev.getY();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	class SamplePagerAdapter extends PagerAdapter {

		public SamplePagerAdapter() {
		}

		@Override
		public int getCount() {
			return listurl.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// A fresh PhotoView is built for every page, and destroyItem removes it when the pager
			// discards the page.
			PhotoView photoView = new PhotoView(container.getContext());
			downLoad.downLoadImage(photoView, listurl.get(position));
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View view) {
					// The cast holds because the long-pressed view is the PhotoView, which extends
					// ImageView.
					popPicHandler((ImageView) view);
					return true;
				}
			});

			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view,float x,float y) {
					finish();
				}
			});

			// The -1 arguments are MATCH_PARENT for width and height.
			container.addView(photoView, -1, -1);
			// Returning the view makes it the page key that isViewFromObject compares by
			// reference.
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private void popPicHandler(final ImageView v) {
		PicHandlerPopWindow popWindow = new PicHandlerPopWindow(this);

		popWindow
				.setPicHandler(new PicHandlerPopWindow.PicHandler() {

					@Override
					public void savePic() {
						// The drawable is cast straight to BitmapDrawable, so saving expects the
						// loaded image to be held as one.
						Bitmap bp = ((BitmapDrawable) v.getDrawable())
								.getBitmap();
						FileUtils.saveBitmapToPhone(PartnerCircleImagePreview2.this, bp);

					};
				});

		// The popup is shown at the bottom, anchored to the pager.
		popWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);

	}

}
