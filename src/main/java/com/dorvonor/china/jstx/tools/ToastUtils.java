/*
 * Shows toasts through one static Handler, which cancels a toast still showing before it makes the
 * next one. The message text and Context are kept in static fields that handleMessage reads when
 * the message is handled.
 */
package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastUtils {
	private static final int SHOW_TOAST = 1;
	private static final int CANCEL_TOAST = 2;
	private static String message;
	private static Context context;
	private static Toast toast;

	/***
	 * 初始化toast
	 */
	public static void initToast() {
		// Message 0 matches no case. The call only forces class loading, which creates the handler
		// on the calling thread.
		handler.sendEmptyMessage(0);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case SHOW_TOAST:
					toast = Toast.makeText(context, message, 100);
					toast.show();
					break;
				case CANCEL_TOAST:
					toast.cancel();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	public static void showToast(Context context, String message) {
		ToastUtils.context = context;
		ToastUtils.message = message;
		if (toast != null) {
			handler.sendEmptyMessage(CANCEL_TOAST);
		}
		handler.sendEmptyMessage(SHOW_TOAST);

	}

	public static void showToast(Context context, Object obj) {
		ToastUtils.context = context;
		// A null obj leaves the old message unchanged and only cancels any toast already showing.
		if (obj != null) {
			ToastUtils.message = obj.toString();
		}
		if (toast != null) {
			handler.sendEmptyMessage(CANCEL_TOAST);
		}
		if (obj != null) {
			handler.sendEmptyMessage(SHOW_TOAST);
		}
	}

	public static void showToast(Context context, int id) {
		ToastUtils.context = context;
		ToastUtils.message = context.getString(id);
		if (toast != null) {
			handler.sendEmptyMessage(CANCEL_TOAST);
		}
		handler.sendEmptyMessage(SHOW_TOAST);
	}
	public static void toast(Context context,String str){
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
