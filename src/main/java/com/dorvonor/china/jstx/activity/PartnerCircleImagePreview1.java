/*
 * Shows the photos passed in the launching Intent as a full-screen, swipeable and zoomable gallery
 * that opens on a chosen page. onCreate makes a HackyViewPager the whole content view and turns
 * each "photos" entry into a download address: the entry is used as-is when "report" is "true",
 * and otherwise its last path segment is appended to NetConstants.DETFILE2. That address list
 * feeds the inner SamplePagerAdapter, which builds one PhotoView per page and loads it through
 * ImageDownLoad. A tap on a photo closes the activity, and a long press opens a popup that saves
 * the shown bitmap. The visible page survives recreation under the "currentpage" key.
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

public class PartnerCircleImagePreview1 extends NBActivity {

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
		// Callers must supply "report", because the equals call below is made on it directly.
		String report = intent.getStringExtra("report");
		currentPosition = intent.getIntExtra("position", 0);
		cacheDir = SharedPrefereceHelper.getString("cacheDir", "");
		if (savedInstanceState != null) {
			// A restored page number takes priority over the "position" extra, so rotation keeps
			// the page the user swiped to.
			currentPosition = savedInstanceState.getInt("currentpage");
		}

		if (report.equals("true")) {
			for (int i = 0; i < list.size(); i++) {
				listurl.add(list.get(i));
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				// The last path segment is kept, so "a/b/c.jpg" becomes DETFILE2 + "c.jpg". An
				// entry without any "/" is used whole, and "a/b/" yields "b", because split drops
				// trailing empty strings.
				String[] p = list.get(i).split("/");
				String photoname = p[p.length - 1];
				listurl.add(NetConstants.DETFILE2 + photoname);
			}

		}
		mViewPager.setAdapter(new SamplePagerAdapter());
		// Passing false jumps straight to the page without a scroll animation.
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
		// The live pager position is saved rather than the original "position" extra.
		outState.putInt("currentpage", mViewPager.getCurrentItem());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the coordinates of the latest ACTION_DOWN are stored, and every event is still
			// passed to the normal dispatch.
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
			// Each page gets a new PhotoView, which destroyItem detaches once the pager drops that
			// page.
			PhotoView photoView = new PhotoView(container.getContext());
			downLoad.downLoadImage(photoView, listurl.get(position));
			photoView.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View view) {
					// PhotoView is an ImageView subclass, so this cast always holds for the views
					// created here.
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

			// Both -1 values equal ViewGroup.LayoutParams.MATCH_PARENT, so the photo fills the
			// page in both directions.
			container.addView(photoView, -1, -1);
			// The returned view is also the page key, and isViewFromObject matches it by identity.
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
						// The bitmap is read straight from the view's current drawable, so saving
						// expects that drawable to be a BitmapDrawable.
						Bitmap bp = ((BitmapDrawable) v.getDrawable())
								.getBitmap();
						FileUtils.saveBitmapToPhone(PartnerCircleImagePreview1.this, bp);

					};
				});

		// The popup is anchored to the pager, which is the activity's only view, and shown at the
		// bottom of the screen.
		popWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);

	}

}
