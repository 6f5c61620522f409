/*
 * A process-wide image loader that shares one Volley request queue and a memory cache of bitmaps
 * among its download methods. init sizes the cache from the app's memory class and creates the
 * single instance, and getInstance creates it lazily on first use. Each download method builds an
 * ImageLoader over the shared queue and cache and binds it to an ImageView with a placeholder
 * drawable, used both while loading and on failure; the methods differ only in which drawable that
 * is.
 */
package com.dorvonor.china.jstx.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.dorvonor.china.jstx.R;

public class ImageDownLoad {

	private RequestQueue mQueue;
	private static volatile ImageDownLoad instance;

	/**
	 * Adapter that lets Volley's ImageLoader read and write the LruCache; it reads mLruCache at
	 * call time, so the constructor assigning it later is enough.
	 */
	private ImageLoader.ImageCache mImageCache = new ImageLoader.ImageCache() {

		@Override
		public void putBitmap(String key, Bitmap value) {
			mLruCache.put(key, value);

		}

		@Override
		public Bitmap getBitmap(String key) {

			return mLruCache.get(key);

		}
	};

	/**
	 * LruCache缓存管理机制
	 */
	private LruCache<String, Bitmap> mLruCache;

	private ImageDownLoad(Context ctx, int size) {
		mQueue = Volley.newRequestQueue(ctx);
		mLruCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes entries in bytes, so the limit passed to the constructor is a byte budget.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static void init(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = manager.getMemoryClass();
		// One eighth of the per-app heap limit, in bytes; e.g. a memory class of 64 gives
		// 1024*1024*64/8 = 8,388,608 bytes.
		int maxSize = 1024 * 1024 * memoryClass / 8;
		instance = new ImageDownLoad(ctx, maxSize);
	}

	private static Context contxt;

	public static ImageDownLoad getInstance(Context ctx) {
		if (null == instance) {
			// Double-checked locking on the volatile instance so only one thread runs init here;
			// init itself is public and replaces the instance whenever it is called.
			synchronized (ImageDownLoad.class) {
				if (null == instance) {
					init(ctx);
				}
			}
		}
		// Refreshed with the application context on every call.
		contxt = ctx.getApplicationContext();
		return instance;
	}

	public void downLoadImage(ImageView imageView, String imgUrl) {
		try {
			ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
			ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.barcode_normal, R.drawable.barcode_normal);
			imageLoader.get(imgUrl, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downLoadImage(final ImageView imageView, String imgUrl, int draw) {
		try {
			ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
			ImageListener listener = ImageLoader.getImageListener(imageView, draw, draw);
			imageLoader.get(imgUrl, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void downLoadImageActivity(ImageView imageView, String imgUrl) {
		try {
			ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
			ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.barcode_normal, R.drawable.barcode_normal);
			imageLoader.get(imgUrl, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downLoadImageUserIcon(ImageView imageView, String imgUrl) {
		try {

			ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
			ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.frienddefault, R.drawable.frienddefault);
			imageLoader.get(imgUrl, listener);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downLoadImageUserIcon1(ImageView imageView, String imgUrl) {
		try {
			ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
			ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.frienddefault, R.drawable.frienddefault);
			imageLoader.get(imgUrl, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downLoadImageCircle(ImageView imageView, String imgUrl) {
		try {
			ImageLoader imageLoader = new ImageLoader(mQueue, mImageCache);
			ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.barcode_normal, R.drawable.barcode_normal);
			imageLoader.get(imgUrl, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
