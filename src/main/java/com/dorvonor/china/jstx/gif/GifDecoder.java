package com.dorvonor.china.jstx.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of an animated GIF (the chat's animated faces) up front, through Glide's
 * GIF decoder.
 */
public class GifDecoder {

	private final com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
			new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
				@Override
				public Bitmap obtain(int width, int height, Bitmap.Config config) {
					return Bitmap.createBitmap(width, height, config);
				}

				@Override
				public void release(Bitmap bitmap) {
				}
			});
	private final List<Bitmap> frames = new ArrayList<Bitmap>();

	/** Reads the whole GIF from is; a stream that is no GIF gives no frames. */
	public void read(InputStream is) {
		frames.clear();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			is.close();
		} catch (IOException e) {
			try {
				is.close();
			} catch (IOException ignored) {
			}
			return;
		}
		if (decoder.read(data.toByteArray()) != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK) {
			return;
		}
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			decoder.advance();
			Bitmap frame = decoder.getNextFrame();
			if (frame == null) {
				break;
			}
			frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return frames.get(n);
	}

	/** The time frame n shows, in milliseconds. */
	public int getDelay(int n) {
		return decoder.getDelay(n);
	}
}
