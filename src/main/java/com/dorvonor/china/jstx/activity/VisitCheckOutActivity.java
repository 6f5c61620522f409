/*
 * Collects a leave-store summary and posts it together with the visit number, the stored user id
 * and either the customer id or the network-point number. getData reads the intent extras before
 * initView wires the button. A tap checks that the trimmed text is not empty, then submits.
 * parseResponse closes the progress dialog that checkOutSubmit opened, and on success it shows the
 * server's message and finishes with RESULT_OK.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class VisitCheckOutActivity extends NBActivity1 implements
		View.OnClickListener {

	private Button btn_file;
	private EditText edt_content;
	// 注意--访店单编号
	private String visit_no;
	// 标志位 2表示通过网点查询，1表示通过客户查询
	private int dataType;
	/**
	 * Holds a customer id when dataType is 1; any other value sends it as a network-point number.
	 */
	private String clientOrDotId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_check_out);

		getData();
		initView();
	}

	private void initView() {

		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		TextView client_title = (TextView) findViewById(R.id.client);
		client_title.setText("离店小结");
		edt_content = (EditText) findViewById(R.id.edt_content);

		btn_file.setOnClickListener(this);
	}

	private void getData() {
		visit_no = getIntent().getStringExtra("visit_no");
		dataType = getIntent().getIntExtra("dataType", 1);
		clientOrDotId = getIntent().getStringExtra("clientOrDotId");
	}

	/**
	 * 离店小结的提交内容
	 * 
	 * @param content
	 */
	private void checkOutSubmit(String content) {

		showProgressDialog("正在离店。。。", true);
		HashMap<String, String> data = new HashMap<String, String>();
		// The user id comes from shared preferences under "oa_userid", or an empty string if it is
		// unset.
		data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
		data.put("content", content);
		data.put("visitNo", visit_no);
		// Unlike the barcode screen, any dataType other than 1 falls into the screentoneNo branch.
		if (1 == dataType) {
			data.put("customerId", clientOrDotId);
		} else {
			data.put("screentoneNo", clientOrDotId);
		}
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler,
				"/app/BaseVisitInfo/saveLeaveContent.htk", data, "POST", "JSON");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			String content = edt_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showToast(this, "请填写离店小结内容！！");
			} else {
				// The button is disabled for 1000 ms so a double tap cannot submit twice. The
				// posted runnable re-enables it whether or not a response has arrived.
				btn_file.setEnabled(false);
				btn_file.postDelayed(new Runnable() {

					@Override
					public void run() {
						btn_file.setEnabled(true);
					}
				}, 1000);
				checkOutSubmit(content);
			}
			break;
		}
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// The dialog is dismissed first so it closes on every response path.
		dismissProgressDialog();
		JSONObject jsonObject = request.getJSONObject();
		String url = request.getUrl();
		if (null != jsonObject) {
			boolean success = jsonObject.optBoolean("success");
			if (success) {
				if (url.equals("/app/BaseVisitInfo/saveLeaveContent.htk")) {
					ToastUtils.showToast(this, jsonObject.optString("msg"));
					Intent intent = new Intent();
					// RESULT_OK tells the caller the summary was saved; the empty intent carries
					// no data.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		} else {
			// When the JSON is null for this URL, a toast asks the user to contact an
			// administrator and the screen stays open for another try.
			if (url.equals("/app/BaseVisitInfo/saveLeaveContent.htk")) {
				ToastUtils.showToast(this, "离店异常，请联系管理员！!");
			}
		}
	}
}
