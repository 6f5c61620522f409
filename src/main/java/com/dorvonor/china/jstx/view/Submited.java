/*
 * Shows a dialog whose content is a single padded TextView built in code with a fixed message,
 * styled by the theme resource the caller passes.
 */
package com.dorvonor.china.jstx.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 实名认证资料提交成功的提示框
 */
public class Submited extends Dialog {

	public Submited(Activity context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(getContext());
		text.setPadding(48, 48, 48, 48);
		text.setText("提交成功，请等待审核");
		setContentView(text);
	}
}
