package com.dorvonor.china.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.tools.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows network pictures (head icons, activity and shop photos) in ImageViews: from memory, else
 * from the file cache, else downloaded on a worker thread into the file cache. A recycled row's
 * ImageView only takes the picture of the URL it was last given.
 */
public class ImageLoader {

	/** The longest side a decoded picture keeps. */
	private static final int REQUIRED_SIZE = 300;

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);

	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	/** The cache is the application's (a caller may hand in a context that is not set yet). */
	public ImageLoader(Context context) {
		cacheDir = new File(AppApplication.getAppContext().getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * Shows the picture at url in imageView. With isLoadOnlyFromCache nothing is downloaded: only a
	 * picture already in memory or in the file cache is shown.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		if (url == null || url.length() == 0) {
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		load(url, new ImageTarget(imageView, url), isLoadOnlyFromCache);
	}

	/** Decodes (and if allowed downloads) url off the main thread and hands the bitmap to target. */
	protected void load(final String url, final Target target, final boolean isLoadOnlyFromCache) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = getCacheFile(url);
				Bitmap bitmap = decodeFile(file);
				if (bitmap == null && !isLoadOnlyFromCache) {
					try {
						downloadImageToFile(url, file);
					} catch (IOException e) {
						return;
					}
					bitmap = decodeFile(file);
				}
				if (bitmap == null) {
					return;
				}
				memoryCache.put(url, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						target.show(result);
					}
				});
			}
		});
	}

	/** Downloads url into file; on failure no file is left behind and the failure is thrown. */
	public void downloadImageToFile(String url, File file) throws IOException {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(toUrl(url)).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			in = connection.getInputStream();
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			out = null;
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			close(in);
			close(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** The address that url is fetched from. */
	protected String toUrl(String url) {
		return url;
	}

	/** Where the picture of url is cached on disk. */
	protected File getCacheFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	private static Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		CommonUtil.decodeFile(file.getPath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= REQUIRED_SIZE && options.outHeight / (sample * 2) >= REQUIRED_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return CommonUtil.decodeFile(file.getPath(), options);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/** What a loaded bitmap is shown on. */
	protected interface Target {
		void show(Bitmap bitmap);
	}

	private class ImageTarget implements Target {
		private final ImageView imageView;
		private final String url;

		ImageTarget(ImageView imageView, String url) {
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		public void show(Bitmap bitmap) {
			if (url.equals(imageViews.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
