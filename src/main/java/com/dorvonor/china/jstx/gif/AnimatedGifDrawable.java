/*
 * Decodes a GIF stream into the frames of an AnimationDrawable, each with a square size chosen
 * from the screen width. It keeps its own current frame index, separate from AnimationDrawable's
 * own playback. nextFrame advances that index and calls the listener, so the caller can redraw
 * using getDrawable and getFrameDuration.
 */
package com.dorvonor.china.jstx.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.dorvonor.china.jstx.application.AppApplication;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {

	private UpdateListener mListener;
	private int mCurrentIndex = 0;

	public AnimatedGifDrawable(InputStream is, UpdateListener listener, boolean isSmall) {
		mListener = listener;
		GifDecoder gd = new GifDecoder();
		gd.read(is);

		// Small GIFs stay 35 px. Otherwise a screen width of 400 or less gives 30, 401–800 gives
		// 65 (a 720-wide screen gets 65), and 801–1100 gives 100. Wider screens keep 35.
		int widths = 35;
		if (!isSmall){
			WindowManager manager = (WindowManager) AppApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			int width = manager.getDefaultDisplay().getWidth();
			if (width <= 400){
				widths = 30;
			}else if (width <= 800 && width > 400){
				widths = 65;
			}else if (width <= 1100 && width > 800){
				widths = 100;
			}
		}

		for (int i = 0; i < gd.getFrameCount(); i++) {
			Bitmap bitmap = gd.getFrame(i);
			BitmapDrawable d = new BitmapDrawable(bitmap);
			d.setBounds(0, 0, widths, widths);
			addFrame(d, gd.getDelay(i));
			// The drawable's own bounds are set from the first frame, so a GIF with no frames
			// leaves them unset.
			if(0==i){
				this.setBounds(0, 0, widths, widths);
			}

		}
	}

	public void nextFrame() {
		// Wraps around: with 3 frames the index moves 0, 1, 2, 0.
		mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
		if (mListener != null)
			mListener.update();
	}

	public int getFrameDuration() {
		return getDuration(mCurrentIndex);
	}

	public Drawable getDrawable() {
		return getFrame(mCurrentIndex);
	}

	public interface UpdateListener {
		void update();
	}
}
