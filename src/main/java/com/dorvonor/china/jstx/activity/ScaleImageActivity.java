package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.tools.NetConstants;

import java.util.ArrayList;

/**
 * Full-screen pictures to swipe through, opened at "position". "photos" holds server photo names
 * (a string list; a profile's head, "mFrom" 5, is its address) or drawable ids (an int array). A tap closes the screen.
 */
public class ScaleImageActivity extends Activity {

	private ArrayList<String> photos;
	private int[] drawables;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photos = getIntent().getStringArrayListExtra("photos");
		drawables = getIntent().getIntArrayExtra("photos");
		final ImageLoader loader = new ImageLoader(this);
		final String urlPrefix = getIntent().getIntExtra("mFrom", 0) == 5 ? "" : NetConstants.IMG_DOWNLOAD_URL;
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos != null ? photos.size() : drawables != null ? drawables.length : 0;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ScaleImageActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (photos != null) {
					loader.DisplayImage(urlPrefix + photos.get(position), imageView, false);
				} else {
					imageView.setImageResource(drawables[position]);
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
