package com.dorvonor.china.jstx.bean;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The voice clip now playing in a chat list: its row, the row's speaker animation and the player.
 */
public class AnimationBean {
	private int position;
	private AnimationDrawable animationDrawable;
	private final MediaPlayer mMediaPlayer = new MediaPlayer();

	public AnimationBean(int position, AnimationDrawable animationDrawable) {
		this.position = position;
		this.animationDrawable = animationDrawable;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setAnimationDrawable(AnimationDrawable animationDrawable) {
		this.animationDrawable = animationDrawable;
	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	/** Plays the clip at path and runs the row's animation while it plays. */
	public void playVoice(String path) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			if (animationDrawable != null) {
				animationDrawable.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			stopAnim();
		}
	}

	/** Stops the animation and shows its first frame again. */
	public void stopAnim() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
	}

	public void stopPlayerAndAnimation() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		stopAnim();
	}
}
