package com.dorvonor.china.jstx.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Photos taken for visits, promotions and write-offs: where they go on the SD card, their
 * compressed copies, their names; and the check of a contact's mobile number.
 */
public class CommonUtil {

	/** The longest side of a photo that dealImage keeps. */
	private static final int DEAL_SIDE = 1000;

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** The SD card's root path. */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Compresses the photo at src into a JPEG at dest; false when src is no picture. */
	public static boolean dealImage(String src, String dest) {
		return dealImage1(src, dest, DEAL_SIDE, DEAL_SIDE);
	}

	/**
	 * Writes a JPEG copy of the photo at src to dest, scaled with its proportions to fit within
	 * width x height; false when src is no picture or dest can't be written.
	 */
	public static boolean dealImage1(String src, String dest, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeFile(src, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return false;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decodeFile(src, options);
		if (bitmap == null) {
			return false;
		}
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		File file = new File(dest);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	/** A new 32-character name (a UUID without dashes). */
	public static String getUUID32() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Copies the photo at src to folder/name.jpg. */
	public static void copyImage(String src, String folder, String name) {
		new File(folder).mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(new File(folder, name + ".jpg"));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			DebugLog.loge("CommonUtil", "copy " + src + ": " + e.getMessage());
		} finally {
			close(in);
			close(out);
		}
	}

	public static boolean isMobile(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	/**
	 * BitmapFactory.decodeFile through a plain stream (null when the file is missing or no
	 * picture); with inJustDecodeBounds only the options are filled.
	 */
	public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
