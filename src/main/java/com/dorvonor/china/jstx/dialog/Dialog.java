/*
 * Static helpers for the app's built-in dialogs: a non-cancelable progress dialog opened by
 * showDialog and closed by closeDialog, which share one static field, and a confirm dialog whose
 * OK button runs a listener the caller supplies.
 */
package com.dorvonor.china.jstx.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorvonor.china.jstx.R;

/**
 * 原生对话框工具类
 *
 */
public final class Dialog {
	/**
	 * Holds only the most recently shown progress dialog, so a second showDialog replaces the
	 * reference and closeDialog then dismisses only the newest one.
	 */
	private static ProgressDialog mDialog;// 等待对话框

	/**
	 * 打开等待对话框
	 * 
	 * @param context
	 *            上下文对象
	 * @param content
	 *            提示内容
	 */
	public static void showDialog(Context context, String content) {
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(content);
		// Back presses and outside taps cannot close it, so closeDialog has to be called.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * 关闭等待对话框
	 */
	public static void closeDialog() {
		// Needs an earlier showDialog call, because mDialog is only assigned there.
		mDialog.dismiss();
	}

	/**
	 * 点击确认按钮后提交某项操作的对话框
	 * 
	 * @param context
	 *            需要创建对话框所在的上下文对象
	 * @param content
	 *            对话框显示内容
	 * @param onOkClick
	 *            响应点击确定按钮事件的内部处理逻辑
	 */
	public static void alertDialog(Context context, String content,
			DialogInterface.OnClickListener onOkClick) {
		// Cancel gets a null listener, so it only closes the dialog, while OK runs onOkClick.
		new AlertDialog.Builder(context).setTitle(R.string.warn_and_sweet)
				.setMessage(content)
				.setPositiveButton(R.string.ok_dialog, onOkClick)
				.setNegativeButton(R.string.cancel_dialog, null).create().show();
	}
}
