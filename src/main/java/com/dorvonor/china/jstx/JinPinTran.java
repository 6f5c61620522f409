/*
 * Shows one competitor entry passed in as a serializable extra, together with the customer name
 * from preferences, and lets the user edit the entry's name and remark. Every click ends the
 * screen with a result code for the caller, including the left button, which falls to the default
 * branch. When the visit status in preferences is "0", the delete and confirm controls are hidden
 * and the two fields take no typing.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.model.JinPinModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * 竞品: edits one competitor entry of the visit (the "chenlei" extra). Results for JinPinActivity:
 * 1 with the edited entry ("setchenlei"), 2 back unchanged, 3 delete it.
 */
public class JinPinTran extends Activity implements View.OnClickListener {

	private JinPinModel jinPinModel;
	private EditText editT_name;
	private EditText editT_remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jin_pin_tran);
		// The caller must put a JinPinModel under "chenlei". Its name and remark fill the fields
		// straight away, and the same object is what gets sent back on save.
		jinPinModel = (JinPinModel) getIntent().getSerializableExtra("chenlei");
		((TextView) findViewById(R.id.client)).setText("竞品");
		((TextView) findViewById(R.id.Text_name)).setText(SharedPrefereceHelper.getString("customerName", ""));
		Button btn_file = (Button) findViewById(R.id.btn_file);
		// The layout's file button is reused here as the delete button.
		btn_file.setText("删除");
		btn_file.setOnClickListener(this);
		findViewById(R.id.left_button).setOnClickListener(this);
		TextView tianjia = (TextView) findViewById(R.id.tianjia);
		tianjia.setOnClickListener(this);
		editT_name = (EditText) findViewById(R.id.EditT_name);
		editT_name.setText(jinPinModel.getName());
		editT_remark = (EditText) findViewById(R.id.EditT_remark);
		editT_remark.setText(jinPinModel.getRemark());
		// A visit already left can be looked at, not changed.
		if (SharedPrefereceHelper.getString("inShopStatus", "").equals("0")) {
			btn_file.setVisibility(View.GONE);
			tianjia.setVisibility(View.GONE);
			// TYPE_NULL stops the soft keyboard from opening for these fields, so the text shown
			// cannot be typed over.
			editT_name.setInputType(InputType.TYPE_NULL);
			editT_remark.setInputType(InputType.TYPE_NULL);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tianjia:
			// An empty name blocks saving and keeps the screen open, while the remark may be
			// empty. The name is not trimmed, so a name made only of spaces passes this check.
			if (editT_name.getText().toString().equals("")) {
				Toast.makeText(this, "竞品名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			jinPinModel.setName(editT_name.getText().toString());
			jinPinModel.setRemark(editT_remark.getText().toString());
			// The same model that came in is updated and returned, so any fields this screen does
			// not show keep the values they arrived with.
			intent.putExtra("setchenlei", jinPinModel);
			setResult(1, intent);
			break;
		case R.id.btn_file:
			// Delete sends no data back, so the caller must remember which entry it opened.
			setResult(3, intent);
			break;
		default:
			// Reached by the left button and by any other view that uses this listener.
			setResult(2, intent);
		}
		finish();
	}
}
