/*
 * Shows visit pictures full screen, one per page, in a HackyViewPager with PhotoView pages. The
 * Base64 strings are read from shared preferences under the keys "0", "1", and so on, and decoded
 * into bitmaps before the pager is built. A tap on any picture closes the screen.
 */
package com.dorvonor.china.office;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.ArrayList;

/**
 * The visit pictures full screen, one a page: the Base64 pictures that the visit-record grid left
 * under the keys "0", "1", ... (up to the first empty one).
 */
public class ViewPagerActivity extends Activity {

	/**
	 * Holds one slot per preference key read, including null slots, so page n shows key n.
	 */
	private ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loop stops at the first key with no value. For example, if "0" and "1" hold pictures
		// and "2" is empty, the pager gets 2 pages, even if "3" is set.
		for (int i = 0;; i++) {
			String picture = SharedPrefereceHelper.getString(i + "", "");
			if (picture.equals("")) {
				break;
			}
			try {
				// Base64.decode throws IllegalArgumentException on malformed text. decodeByteArray
				// returns null when the bytes are not an image, and that null is stored as well.
				byte[] bytes = Base64.decode(picture, Base64.DEFAULT);
				pictures.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			} catch (IllegalArgumentException e) {
				// A null keeps the position, so an unreadable picture shows as an empty page
				// instead of shifting the later pictures.
				pictures.add(null);
			}
		}
		HackyViewPager pager = new HackyViewPager(this);
		pager.setBackgroundColor(0xFF000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the PhotoView itself, so identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView image = new PhotoView(ViewPagerActivity.this);
				image.setImageBitmap(pictures.get(position));
				image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						// A tap on the photo closes the viewer.
						finish();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
	}
}
