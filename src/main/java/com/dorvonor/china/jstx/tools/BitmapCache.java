/*
 * Decodes a picture on a new thread, keyed by the thumbnail path when there is one, and keeps the
 * result behind a soft reference. A cache hit calls the callback at once on the calling thread; a
 * miss posts it to the main looper after decoding.
 */
package com.dorvonor.china.jstx.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads local pictures of the chat lists off the UI thread, scaled down for a row, and keeps them
 * in a soft cache. The callback gets the bitmap on the UI thread with the source path as params[0].
 */
public class BitmapCache {
	/**
	 * Largest side, in pixels, that decode aims for by halving the sample size.
	 */
	private static final int MAX_SIDE = 256;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (thumbPath == null && sourcePath == null) {
			return;
		}
		// The thumbnail is preferred and used as the cache key, so the same source cached under
		// its thumbnail is a different entry than the source alone.
		final String path = thumbPath != null ? thumbPath : sourcePath;
		SoftReference<Bitmap> reference;
		synchronized (imageCache) {
			reference = imageCache.get(path);
		}
		// The soft reference may already have been cleared by the garbage collector, which counts
		// as a miss.
		Bitmap cached = reference == null ? null : reference.get();
		if (cached != null) {
			if (callback != null) {
				// On a hit the callback runs synchronously on the caller's thread, not posted.
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		// Each miss starts its own thread, so two calls for one uncached path decode it twice.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bmp = decode(path);
				if (bmp != null) {
					synchronized (imageCache) {
						imageCache.put(path, new SoftReference<Bitmap>(bmp));
					}
				}
				// Posted even when decoding failed, so the callback must accept a null bitmap.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							// params[0] is sourcePath, which can be null when only a thumbnail was
							// given.
							callback.imageLoad(iv, bmp, sourcePath);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 1000x600 gives 500 at sample 2, still over 256, then 250x150 at sample 4, so
		// sample is 4. For an unreadable file outWidth and outHeight are -1, the loop never runs,
		// and decodeFile returns null.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
