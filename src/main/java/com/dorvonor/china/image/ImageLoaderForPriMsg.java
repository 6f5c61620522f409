package com.dorvonor.china.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import com.dorvonor.china.jstx.tools.NetConstants;

import java.io.File;

/**
 * ImageLoader for the chat screens: a picture message names its file on the picture server, and
 * the picture is kept under the chat files folder by its file name, where the full-screen viewer
 * looks for it too. It also draws the chat background.
 */
public class ImageLoaderForPriMsg extends ImageLoader {

	public ImageLoaderForPriMsg(Context context) {
		super(context);
	}

	/**
	 * Makes the picture at url the list's background; an empty url puts back the background
	 * resource defaultBg (none when 0).
	 */
	public void DisplayBg(String url, final ListView listView, boolean isLoadOnlyFromCache, int defaultBg) {
		if (url == null || url.length() == 0) {
			if (defaultBg != 0) {
				listView.setBackgroundResource(defaultBg);
			}
			return;
		}
		load(url, new Target() {
			@Override
			public void show(Bitmap bitmap) {
				listView.setBackgroundDrawable(new BitmapDrawable(listView.getResources(), bitmap));
			}
		}, isLoadOnlyFromCache);
	}

	/** A server path without a host is fetched from the picture server. */
	@Override
	protected String toUrl(String url) {
		return url.startsWith("http") ? url : NetConstants.IMG_DOWNLOAD_URL + url;
	}

	@Override
	protected File getCacheFile(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (!name.contains(".jpg")) {
			name += ".jpg";
		}
		return new File(CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/" + name);
	}
}
