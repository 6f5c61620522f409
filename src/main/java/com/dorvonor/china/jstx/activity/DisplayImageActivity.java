/*
 * Shows a full-screen, swipeable gallery of chat images, opening at the page whose file name
 * matches the path passed in. onCreate builds the image list from the intent or from ChatTable
 * queries, then hands it to SamplePagerAdapter through the static list_he. Each page gets its
 * bitmap from downLoadImage, which decodes a cached file or returns a placeholder and fetches the
 * file on a worker thread, then redraws the page on the UI thread. Tapping a photo or the pager
 * closes the activity, and a long press offers to save the shown bitmap.
 */
package com.dorvonor.china.jstx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.view.PicHandlerPopWindow;
import com.dorvonor.china.office.HackyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class DisplayImageActivity extends NBActivity {
	private HackyViewPager mViewPager;
	private String path;
	private ImageLoaderForPriMsg loader;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it, and
	 * the adapter and the download callbacks read whatever list is current when they run.
	 */
	private static List<String> list_he;
	private ArrayList<String> imagePathList;
	private int viewtype;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mViewPager = new HackyViewPager(this);
		mViewPager.setBackgroundColor(Color.WHITE);

		setContentView(mViewPager);

		path = getIntent().getStringExtra("IMG_PATH");
		imagePathList = getIntent().getStringArrayListExtra("imagePathList");
		// Defaults to -1 when the extra is absent, and is passed on unchanged to the ChatTable
		// query.
		viewtype = getIntent().getIntExtra("viewtype", -1);
		String MANYCHAT_ID = getIntent().getStringExtra("MANYCHAT_ID");
		String name = getIntent().getStringExtra("filename");
		String mUserId = SharedPrefereceHelper.getString("userid","");
		boolean isPrivMsg = getIntent().getBooleanExtra("isPrivMsg", false);

		final ArrayList<File> viewlist = new ArrayList<File>();
		loader = new ImageLoaderForPriMsg(this);

		list_he = new ArrayList<String>();
		// Private messages use the caller's list when it has entries and fall back to a database
		// query otherwise; every other case always queries by file name and viewtype.
		if(isPrivMsg) {
			if(imagePathList != null && imagePathList.size() > 0) {
				list_he = imagePathList;
			}else {
				list_he = ChatTable.fetchMsgDetailIMGUrlByTimeAsc(this, mUserId,MANYCHAT_ID);
			}
		}else {
			list_he = ChatTable.fetchUserAllDetailIMGByTimeAsc(this, mUserId,name,MANYCHAT_ID,viewtype);
		}
		// A saved path overrides the intent's, so after recreation the pager reopens on the image
		// that was showing; it must run after list_he is built and before the position search.
		if(savedInstanceState != null) {
			path = savedInstanceState.getString("imagepath");
		}
		int position = 0;
		// Matches on the last path segment: an entry "dir/abc.jpg" yields "abc.jpg", and a path
		// containing that text selects its index. With an empty path the loop never runs and
		// position stays 0.
		for(int i =0 ; i <list_he.size() && !TextUtils.isEmpty(path); i++) {
			String fileName = list_he.get(i);
			int index = fileName.lastIndexOf("/");
			fileName = fileName.substring(index+1);
			if (path.contains(fileName) ) {
				position = i;
				break;
			}
		}
		mViewPager.setAdapter(new SamplePagerAdapter());
		// Passing false jumps straight to the page without a scroll animation.
		mViewPager.setCurrentItem(position,false);

		 mViewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list_he.size();

		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed, so a data-set change makes the pager destroy and
			// rebuild all pages.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// The bitmap set here may be a placeholder; downLoadImage keeps a reference to this
			// view and replaces the image once a download finishes.
			final PhotoView photoView = new PhotoView(container.getContext());
			photoView.setImageBitmap(downLoadImage(list_he.get(position), position,
					photoView));

			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DisplayImageActivity.this.popPicHandler((ImageView)v);
					return true;
				}
			});

			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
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

	/**
	 * Every call to downLoadImage overwrites this field, so it holds only the most recently
	 * decoded bitmap, and that is the one recycled on destroy.
	 */
	private Bitmap latestBitmap;

	/**
	 * Loads the image for a page from the local cache; when it is missing, returns a
	 * placeholder and downloads it in the background, then refreshes the page.
	 */
	private Bitmap downLoadImage(final String fileurl, final int position,
			final PhotoView photoView) {
		try {
			String filepath = fileurl;

			// Remote URLs map to a local cache file named after the URL's last segment.
			if (fileurl.startsWith("http")) {
				String[] split = fileurl.split("/");
				String name1 = split[split.length - 1];
				filepath = CommonUtil.getRootFilePath()
						+ "com.geniuseoe2012/files/" + name1;
			}

			if (!filepath.contains(".jpg"))
				filepath += ".jpg";
			// A bare name with no separator is resolved under the voice directory using the
			// original name, so the ".jpg" suffix added just above is not kept in that case.
			if (!filepath.startsWith("http") && !fileurl.contains(File.separator)) {
				filepath = SoundMeter.jstx_VOICE_PATH + fileurl;
			}

			final File file = new File(filepath);
			if (!file.exists()) {
				// 网络图片或SD卡没有缓存图片时，直接返回一张默认图片
				latestBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_img);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							loader.downloadImageToFile(fileurl, file);
							if (mViewPager != null && file.exists()) {
								int currentIndex = mViewPager.getCurrentItem();
								// Only pages within one of the current item are redrawn, so a
								// download finishing after the user has swiped away is left for
								// the page's next build.
								if (Math.abs(position - currentIndex) < 2
										&& DisplayImageActivity.this != null) {
									DisplayImageActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (photoView != null) {
														// Re-entering downLoadImage now finds the file on
														// disk and decodes it, which also replaces
														// latestBitmap.
														photoView
																.setImageBitmap(downLoadImage(
																		list_he.get(position),
																		position,
																		photoView));
													}
												}
											});
								}
							}
						} catch (IOException e) {
							// On a download failure, the page shows the new_none_pic image.
							DisplayImageActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									photoView.setImageBitmap(BitmapFactory.decodeResource(
											getResources(), R.drawable.new_none_pic));
								}
							});
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;

				// With inJustDecodeBounds set, only the header is read to fill outWidth and
				// outHeight; no pixel memory is allocated.
				FileInputStream boundsStream = new FileInputStream(file);
				try {
					BitmapFactory.decodeStream(boundsStream, null, opts);
				} finally {
					boundsStream.close();
				}

				int width = 400;
				int height = 400;
				int width_tmp = opts.outWidth;
				int height_tmp = opts.outHeight;
				int scale = 1;

				// Halves both sides until either drops below 400: for 1600x1200 the steps are
				// 800x600 (scale 2), 400x300 (scale 4), then 300 is under 400, so scale is 4. If
				// the bounds could not be read, outWidth is -1 and scale stays 1.
				while (true) {
					if (width_tmp < width || height_tmp < height)
						break;
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
				opts.inJustDecodeBounds = false;
				// The decoder subsamples by this power of two, so the 1600x1200 example decodes at
				// 400x300.
				opts.inSampleSize = scale;

				latestBitmap = BitmapFactory.decodeFile(filepath, opts);
				// A null decode (for example an unreadable file) triggers one more download on a
				// background thread and one more decode on the UI thread.
				if (latestBitmap== null) {
					final String decodePath = filepath;
					final BitmapFactory.Options decodeOpts = opts;
					latestBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_img);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								loader.downloadImageToFile(fileurl, file);
								DisplayImageActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Bitmap fresh = BitmapFactory.decodeFile(decodePath, decodeOpts);
										if (fresh != null) {
											latestBitmap = fresh;
											photoView.setImageBitmap(fresh);
										}
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				if(latestBitmap != null){
					System.out.println("这个path已经有了----" + filepath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building the path or reading the file, such as a missing directory
			// or a bad stream, returns the no-picture image and leaves latestBitmap unchanged.
			return BitmapFactory.decodeResource(getResources(), R.drawable.new_none_pic);
		}
		return latestBitmap;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Guards the get below, which would throw on an empty list.
		if (!list_he.isEmpty()) {
			outState.putString("imagepath",list_he.get(mViewPager.getCurrentItem()));
		}
	}

	/**
	 * Scales each axis on its own, so aspect ratio is not kept: an 800x600 bitmap with w and h of
	 * 400 gets factors 0.5 and about 0.667 and comes out 400x400.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles only the last bitmap that downLoadImage assigned; bitmaps from earlier pages
		// are left to the garbage collector.
		if (latestBitmap != null) {
			latestBitmap.recycle();
		}
	}

	private void clearImgMemory() {
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mViewPager.getBackground();
		if(bitmapDrawable != null) {
			Bitmap hisBitmap = bitmapDrawable.getBitmap();
			if(!hisBitmap.isRecycled()) {
				hisBitmap.recycle();
			}
		}
	}

	/**
	 * Shows the popup that lets the user save the long-pressed image.
	 * @param v
     */
	private void popPicHandler(final ImageView v) {
		PicHandlerPopWindow popWindow = new PicHandlerPopWindow(this);
		popWindow.setPicHandler(new PicHandlerPopWindow.PicHandler() {
			@Override
			public void savePic() {
				// Saves whatever bitmap the view holds at the moment, which may still be the
				// placeholder if the download has not finished.
				Bitmap bp = ((BitmapDrawable) v.getDrawable()).getBitmap();
				FileUtils.saveBitmapToPhone(DisplayImageActivity.this,bp);
			}
		});
		popWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
	}


}
