/*
 * A dialog that asks for a group name. onCreate inflates the layout and wires the two buttons. OK
 * hands a non-blank name to the DefaultListener given at construction, and cancel or any dismissal
 * clears the field. OK does not close the dialog itself.
 */
package com.dorvonor.china.jstx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.listener.DefaultListener;
import com.dorvonor.china.jstx.tools.ToastUtils;

public class EditGroupDialog extends android.app.Dialog implements View.OnClickListener {

	private EditText groupName;
	private Button cancel_Btn;
	private Button ok_Btn;
	
	/**
	 * Receives the entered name when OK is pressed and the text is not blank.
	 */
	private DefaultListener mDefaultListener;

	public EditGroupDialog(Context context,DefaultListener defaultListener) {
		super(context);
		mDefaultListener=defaultListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaolog_editgroup);
		initView();
		setListener();
	}

	private void initView() {
		groupName = (EditText) findViewById(R.id.group_name);
		cancel_Btn = (Button)findViewById(R.id.cancelBtn);
		ok_Btn = (Button)findViewById(R.id.ok);
	}
	
	private void setListener() {
		cancel_Btn.setOnClickListener(this);
		ok_Btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn://取消按钮
			dismiss();
			break;
		case R.id.ok://确定按钮
			// Whitespace-only input such as "  " trims to length 0 and shows a toast instead. A
			// valid name is passed untrimmed, so " A " arrives with its spaces.
			if(groupName.getText().toString()!=null&&groupName.getText().toString().trim().length()>0){
				mDefaultListener.onOk(groupName.getText().toString());
			}else{
				ToastUtils.showToast(getContext(),"分组名字不能为空");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the input after closing so the next show starts empty. This relies on groupName
		// having been found in onCreate.
		groupName.setText("");
	}

}
