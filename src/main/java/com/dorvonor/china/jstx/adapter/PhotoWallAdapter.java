/*
 * ArrayAdapter over image URLs that fills each 100 dp cell from an LruCache, or starts a
 * BitmapWorkerTask to download the picture. Each cell is tagged with its URL, so a finished task
 * finds the cell still showing that URL in mPhotoWall. Running tasks stay in taskCollection until
 * they finish or cancelAllTasks cancels and clears them.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The photo wall grid: each cell downloads its picture in a task of its own and keeps it in a
 * memory cache; cancelAllTasks stops the tasks still running.
 */
public class PhotoWallAdapter extends ArrayAdapter<String> {

	private Set<BitmapWorkerTask> taskCollection = new HashSet<BitmapWorkerTask>();
	private LruCache<String, Bitmap> mMemoryCache;
	private GridView mPhotoWall;

	public PhotoWallAdapter(Activity context, int textViewResourceId, String[] objects, GridView photoWall) {
		super(context, textViewResourceId, objects);
		mPhotoWall = photoWall;
		// The cache budget is an eighth of the VM's maximum heap, measured in bytes by sizeOf.
		// With a 256 MB heap that is 32 MB, and the least recently used bitmaps are evicted beyond
		// it.
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		ImageView photo = (ImageView) convertView;
		if (photo == null) {
			int side = (int) (100 * getContext().getResources().getDisplayMetrics().density);
			photo = new ImageView(getContext());
			photo.setLayoutParams(new AbsListView.LayoutParams(side, side));
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The cell is tagged before the lookup, so a recycled cell's tag names its new URL and a
		// late result for its old URL will not find it.
		photo.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			photo.setImageBitmap(bitmap);
		} else {
			// Cleared so a recycled cell does not show its previous picture while the download
			// runs.
			photo.setImageDrawable(null);
			BitmapWorkerTask task = new BitmapWorkerTask();
			taskCollection.add(task);
			task.execute(url);
		}
		return photo;
	}

	public void cancelAllTasks() {
		for (BitmapWorkerTask task : taskCollection) {
			// cancel(false) does not interrupt a download in progress; it only makes onPostExecute
			// not run. A cancelled task can therefore still fill the cache, and it is dropped here
			// rather than in onPostExecute.
			task.cancel(false);
		}
		taskCollection.clear();
	}

	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			imageUrl = params[0];
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(imageUrl).openConnection();
				con.setConnectTimeout(5000);
				con.setReadTimeout(10000);
				InputStream in = con.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				if (bitmap != null) {
					// Cached here, so the next getView for this URL shows the picture at once
					// without a new task.
					mMemoryCache.put(imageUrl, bitmap);
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Finds the cell by its tag. If the cell was recycled to another URL or scrolled out,
			// nothing is set, but the bitmap stays cached.
			ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			taskCollection.remove(this);
		}
	}
}
