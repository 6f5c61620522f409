package com.dorvonor.china.office;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;

/**
 * The visit pictures full screen, one a page: the Base64 pictures that the visit-record grid left
 * under the keys "0", "1", ... (up to the first empty one).
 */
public class ViewPagerActivity extends Activity {

	private ArrayList<Bitmap> pictures = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (int i = 0;; i++) {
			String picture = SharedPrefereceHelper.getString(i + "", "");
			if (picture.equals("")) {
				break;
			}
			try {
				byte[] bytes = Base64.decode(picture, Base64.DEFAULT);
				pictures.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			} catch (IllegalArgumentException e) {
				pictures.add(null);
			}
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xFF000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ViewPagerActivity.this);
				image.setImageBitmap(pictures.get(position));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
