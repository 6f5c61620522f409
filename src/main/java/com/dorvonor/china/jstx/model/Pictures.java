package com.dorvonor.china.jstx.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The pictures picked for the post or form being written, shared by the picker, the preview and
 * the screen that uploads them: the chosen paths (addrs), their decoded bitmaps (bmps), the
 * compressed cache copies (cache_addrs, uploadAddrs) and how many of addrs are decoded (max).
 */
public class Pictures {

	/** The longest side a decoded picture keeps. */
	private static final int MAX_SIDE = 1000;

	public static int max = 0;
	/** Set once a post or certification with these pictures has gone up. */
	public static boolean act_bool = false;
	public static ArrayList<String> addrs = new ArrayList<String>();
	public static ArrayList<String> cache_addrs = new ArrayList<String>();
	public static ArrayList<String> uploadAddrs = new ArrayList<String>();
	public static ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();

	/**
	 * Forgets every picked picture. The screens' loaders hold this class's lock while they decode,
	 * so a screen that clears waits for one still running instead of emptying the lists under it.
	 */
	public static synchronized void clearCache() {
		addrs.clear();
		cache_addrs.clear();
		uploadAddrs.clear();
		bmps.clear();
		max = 0;
		act_bool = false;
	}

	/** The picture at path, decoded at the smallest power-of-two step within MAX_SIDE. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		CommonUtil.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("not a picture: " + path);
		}
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = CommonUtil.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}

	/** The bitmap scaled down to fit MAX_SIDE; one that fits already is returned as it is. */
	public static Bitmap revitionImageSize(Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			throw new IOException("no bitmap");
		}
		float scale = Math.min(1f, Math.min((float) MAX_SIDE / bitmap.getWidth(), (float) MAX_SIDE / bitmap.getHeight()));
		if (scale >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/**
	 * Writes a JPEG copy of the picture at src to dest, scaled with its proportions kept to fit
	 * within width x height; dest's folder is made when missing.
	 */
	public static void ratioAndGenThumb(String src, String dest, float width, float height) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		CommonUtil.decodeFile(src, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new FileNotFoundException("not a picture: " + src);
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = CommonUtil.decodeFile(src, options);
		float scale = Math.min(1f, Math.min(width / bitmap.getWidth(), height / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		FileUtils.createDir(new File(dest).getParent());
		FileOutputStream out = new FileOutputStream(dest);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	public static void ratioAndGenThumb(String src, String dest, int width, int height) throws FileNotFoundException {
		ratioAndGenThumb(src, dest, (float) width, (float) height);
	}
}
