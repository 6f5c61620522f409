/*
 * Pages full screen through the photos listed in the "bitmaplist" extra, starting at index "pos".
 * When "verfication" is true, each entry is handed to ImageDownLoad as a download address.
 * Otherwise it is read as a local file path. The adapter builds one PhotoView per page, and a tap
 * on it finishes the activity.
 */
package com.dorvonor.china.office;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.ImageDownLoad;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看照片: "bitmaplist" 中的照片 (本地路径, "verfication" 为 true 时是网址) 逐页显示,
 * 从第 "pos" 张开始, 点一下关闭。
 */
public class ViewPagerActivity2 extends Activity {
	private ArrayList<String> bitmaplist;
	private boolean verfication;
	private ImageDownLoad downLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmaplist = getIntent().getStringArrayListExtra("bitmaplist");
		// A missing extra becomes an empty list, so getCount returns 0 and no page is built.
		if (bitmaplist == null) {
			bitmaplist = new ArrayList<String>();
		}
		verfication = getIntent().getBooleanExtra("verfication", false);
		downLoad = ImageDownLoad.getInstance(this);
		HackyViewPager viewPager = new HackyViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		setContentView(viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return bitmaplist.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photoView = new PhotoView(ViewPagerActivity2.this);
				String path = bitmaplist.get(position);
				// ImageDownLoad fills the view itself.
				if (verfication) {
					downLoad.downLoadImage(photoView, path);
				} else {
					// BitmapFactory.decodeFile returns null for an unreadable path, which leaves
					// that page blank.
					photoView.setImageBitmap(BitmapFactory.decodeFile(path));
				}
				photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						finish();
					}
				});
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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
		});
		// This runs after the adapter is set, so the pages exist. ViewPager clamps an out-of-range
		// pos to the last page, and false jumps there without animation.
		viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0), false);
	}
}
