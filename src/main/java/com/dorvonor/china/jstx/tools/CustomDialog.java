/*
 * Both prompts share one builder: the title, the message, and OK and cancel buttons that call the
 * given listeners. The plain prompt can also be closed with back or an outside touch. Neither
 * method keeps state, so one shared instance serves all callers.
 */
package com.dorvonor.china.jstx.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The update prompts: "update now?" with OK and cancel; the mandatory one can't be dismissed
 * except through its two buttons.
 */
public class CustomDialog {

	private static final CustomDialog INSTANCE = new CustomDialog();

	public static CustomDialog getInst() {
		return INSTANCE;
	}

	public void showUpdateConfirmDialog(Context context, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		build(context, "发现新版本，是否立即更新？", onOk, onCancel).show();
	}

	public void showUpdateConfirmDialogMandatory(Context context, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		AlertDialog.Builder builder = build(context, "发现新版本，需要更新后才能继续使用。", onOk, onCancel);
		// Blocks both the back key and touches outside the dialog, so only the two buttons close
		// it; what cancel then does is up to onCancel.
		builder.setCancelable(false);
		builder.show();
	}

	private static AlertDialog.Builder build(Context context, String message, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		// A null listener still gives a button, one that only closes the dialog.
		return new AlertDialog.Builder(context).setTitle("版本更新").setMessage(message)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", onCancel);
	}
}
