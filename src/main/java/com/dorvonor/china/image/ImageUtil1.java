package com.dorvonor.china.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvonor.china.jstx.tools.CommonUtil;

import java.io.File;
import java.io.IOException;

/**
 * The photos of a write-off or competitor visit: kept compressed under localPhotoFolder by name,
 * fetched from their URL the first time.
 */
public class ImageUtil1 {

	private final ImageLoader loader;
	private final File downloadDir;

	public ImageUtil1(Context context) {
		loader = new ImageLoader(context);
		downloadDir = context.getCacheDir();
	}

	/** The photo name (".jpg" added when missing) from localPhotoFolder, downloaded from url first when it is not there (url
	 *  itself when it is a file on the device: a photo just taken); null when it can't be had. */
	public Bitmap getBitmap(String url, String name) {
		if (new File(url).exists()) {
			return CommonUtil.decodeFile(url, null);
		}
		String path = CommonUtil.getSDPath() + File.separator + "localPhotoFolder" + File.separator + name
				+ (name.contains(".jpg") ? "" : ".jpg");
		if (!new File(path).exists()) {
			File download = new File(downloadDir, "photo_" + System.nanoTime());
			try {
				loader.downloadImageToFile(url, download);
			} catch (IOException e) {
				return null;
			}
			CommonUtil.dealImage(download.getPath(), path);
			download.delete();
		}
		return CommonUtil.decodeFile(path, null);
	}
}
