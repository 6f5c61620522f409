/*
 * Records microphone audio as AMR narrowband files in a Voice folder under the external app-files
 * path and reports the input level. start(name) creates and prepares the recorder, then starts a
 * timer that adds one to a static seconds counter every second. stop cancels the timer, resets the
 * counter and releases the recorder. pause and the no-argument start use pause and resume on
 * Android N or later, and stop and start on earlier versions. getAmplitudeEMA smooths the readings
 * from getAmplitude.
 */
package com.dorvonor.china.jstx.tools;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SoundMeter {
	private MediaRecorder mRecorder = null;
	public static final String PACKAGE_NAME = "com.dorvonor.china.jstx";
	
	// 取手机sdcard根目录路径，加上相对路径
	public static String PATH = Environment.getExternalStorageDirectory()
			+ File.separator;
	// 录音的存放位置
	public static String VOICE_PATH = PATH + "Android" + File.separator
			+ "data" + File.separator + PACKAGE_NAME + File.separator + "files"
			+ File.separator;

	public static String jstx_VOICE_PATH = VOICE_PATH + "Voice"
			+ File.separator;
	
	/**
	 * Static, so the elapsed-seconds count is shared by every SoundMeter instance.
	 */
	private static int recodeTime = 0;

	private static final double EMA_FILTER = 0.6;

	private double mEMA = 0.0;

	Timer timer;

	public SoundMeter() {

	}

	public void start(String name) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File pahtFile = new File(jstx_VOICE_PATH);
			if (!pahtFile.exists()) {
				pahtFile.mkdirs();
			}
			// Calling start again while a recorder exists does nothing, so the running recording
			// continues.
			if (mRecorder == null) {
				// 这里被new 出来了
				mRecorder = new MediaRecorder();
				// 从麦克风源进行录音
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				// 设置输出格式
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				// 设置编码格式
				mRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

				// 路径
				mRecorder.setOutputFile(jstx_VOICE_PATH + name);
				try {
					mRecorder.prepare();
					mRecorder.start();
					timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// 每秒计时+1
							recodeTime++;

						}
					}, 0, 1000);
					// Resets smoothing so a new recording does not inherit the level from the
					// previous one.
					mEMA = 0.0;
				} catch (RuntimeException e) {
					System.out.print(e.getMessage());
					// On failure the recorder is released and nulled and the partial file deleted,
					// so the next start begins fresh.
					mRecorder.release();
					mRecorder = null;
					new File(jstx_VOICE_PATH + name).delete();
				} catch (IOException e) {
					System.out.print(e.getMessage());
					mRecorder.release();
					mRecorder = null;
					new File(jstx_VOICE_PATH + name).delete();
				}
			}

		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
			// The timer is cancelled before the recorder is stopped, so the counter stops counting
			// even if stop throws.
			timer.cancel();
			recodeTime = 0;

				mRecorder.stop();
			} catch (RuntimeException e) {
				System.out.print("++++++++++++++++++终于找到你了！++++++++++++++++");
				System.out.flush();
			} finally {
				// Runs even when stop throws, so the recorder is always released and a later start
				// can create a new one.
				mRecorder.release();
				mRecorder = null;
			}
		}

	}

	public void pause() {
		if (mRecorder != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mRecorder.pause();
			} else {
				mRecorder.stop();
			}
		}
	}

	public void start() {
		if (mRecorder != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mRecorder.resume();
			} else {
				mRecorder.start();
			}
		}
	}

	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		// Weights the new reading by 0.6 and the previous value by 0.4. Starting from 0 with two
		// readings of 10, it gives 6.0 and then 8.4.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}
	/**
	 * 录音的时长
	 * @return
	 */
	public static int getRecodeTime() {
		return recodeTime;
	}
}
