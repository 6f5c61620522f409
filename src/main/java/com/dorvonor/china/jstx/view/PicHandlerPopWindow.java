/*
 * Shows a full-screen popup over a translucent dark backdrop that offers to save a picture or
 * cancel. Tapping save calls the PicHandler set by the owner, if any, and then closes the popup;
 * cancel only closes it.
 */
package com.dorvonor.china.jstx.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

@SuppressWarnings("deprecation")
public class PicHandlerPopWindow extends PopupWindow implements View.OnClickListener{
	private TextView tv_savaPic, tv_cancel;
	private View mMenuView;
	private PicHandler picHandler;
	

	public PicHandlerPopWindow(Activity context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pop_pic_handler, null);
		this.setContentView(mMenuView);
		// Focusable so the popup, not the window below, receives key events such as back.
		this.setFocusable(true);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		this.setAnimationStyle(R.style.pop_bottom_anim_style);
		ColorDrawable dw = new ColorDrawable(0x88000000);
		// Because the popup fills the screen, this color dims everything underneath.
		this.setBackgroundDrawable(dw);

		initView();
	}

	private void initView() {
		tv_savaPic =  (TextView) mMenuView.findViewById(R.id.tv_savaPic);
		tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
		tv_savaPic.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.dismiss();
			break;
		case R.id.tv_savaPic:
			// Save with no handler set still dismisses the popup.
			if(picHandler!=null){
				picHandler.savePic();
			}
			this.dismiss();
			break;
		}
	}

	/**
	 * Set after construction; until then save only closes the popup.
	 */
	public void setPicHandler(PicHandler picHandler) {
		this.picHandler = picHandler;
	}

	public interface PicHandler{
		public void savePic();
	}
}
