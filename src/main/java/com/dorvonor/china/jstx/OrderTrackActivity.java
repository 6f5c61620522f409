/*
 * Runs the order-tracking screen and signs the user in to an ERP account before it opens the order
 * list. Tapping the order entry first clears the logged-in flag. It then either replays the saved
 * credentials to /app/erp/checkUser or shows a full-screen login popup. parseResponse reads the
 * JSON reply: on success it stores the user's name and staff number and starts OrderActivitys; on
 * failure it reprompts in the popup or opens it. The settings icon shows a small info popup whose
 * exit and logout actions wipe the stored account data, then close the screen or reopen the login
 * form.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.other.OrderActivitys;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layouts are inflated with a null parent because they are the content of PopupWindows rather than
 * children of an existing view group.
 */
@SuppressLint("InflateParams")
public class OrderTrackActivity extends NBActivity1 implements OnClickListener {
	private View img_more;
	private EditText edt_accout;
	private EditText edt_psw;
	/**
	 * Account and password last submitted from the popup, read when its confirm button is tapped.
	 */
	private String str_accout;
	private String str_psw;
	/**
	 * Login popup; each showPopu call creates a new one and replaces this reference, so dismiss
	 * calls only reach the latest one.
	 */
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_track);
		initView();
		setonclick();
	}

	private void initView() {
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		((TextView) findViewById(R.id.client)).setText("金蝶订单追踪");
		img_more=findViewById(R.id.set);
		img_more.setVisibility(View.VISIBLE);
	}

	private void setonclick() {

		findViewById(R.id.order_tracking).setOnClickListener(this);
		img_more.setOnClickListener(this);
	}
	/**
	 * Posts the credentials as name and password fields, asking for a JSON reply, through the
	 * handler inherited from NBActivity1.
	 */
	protected void checkKingdeeAccount(String str_accout, String str_psw) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", str_accout);
		data.put("password", str_psw);
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/erp/checkUser",
				data, "POST", "JSON");
	}
	/**
	 * 自定义登录框
	 */
	private void showPopu() {
		LayoutInflater mLayoutInflater = getLayoutInflater();
		View layout = mLayoutInflater.inflate(R.layout.kingdee_login, null);
		// The last argument makes the window focusable at creation, which the EditTexts need to
		// receive keyboard input.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		//设置要显示的视图
		popupWindow.setContentView(layout);

		// 设置整个popupwindow的背景
		ColorDrawable dw = new ColorDrawable(0);
		// A transparent drawable (colour 0) lets the translucent layout show through; a background
		// is set so that outside touches can be handled.
		popupWindow.setBackgroundDrawable(dw);

		// 设置popupwindow可聚焦
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The window fills the screen, so it is centered on the root layout with no offset.
		popupWindow.showAtLocation((View) findViewById(R.id.LinearLayout1), Gravity.CENTER, 0, 0);

		// 初始化控件
		edt_accout=(EditText)layout.findViewById(R.id.edt_account);
		edt_psw=(EditText) layout.findViewById(R.id.edt_password);
		// Checks the account before the password, so if both are empty only the account toast
		// shows. The showToast flag marks this attempt as coming from the popup, so that a failed
		// reply clears the fields instead of reopening the form.
		layout.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				str_accout=edt_accout.getText().toString();
				if("".equals(str_accout))
				{
					Toast.makeText(OrderTrackActivity.this, "请输入账户名", Toast.LENGTH_SHORT).show();
				}else {
					str_psw=edt_psw.getText().toString();
					if("".equals(str_psw))
					{
						Toast.makeText(OrderTrackActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}else {
						//保存显示提示信息
						SharedPrefereceHelper.putString("showToast", true);
						//保存输入的账户和密码
						SharedPrefereceHelper.putString("kingdeeName", str_accout);
						SharedPrefereceHelper.putString("kingdeePsw", str_psw);
						checkKingdeeAccount(str_accout,str_psw);
					}
				}
			}
		});
		// The cancel button and the four regions around the dialog (top, left, right, bottom) all
		// just close the popup without saving anything.
		layout.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		layout.findViewById(R.id.rel_top).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		layout.findViewById(R.id.rel_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		layout.findViewById(R.id.rel_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		layout.findViewById(R.id.rel_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject jsonObject = request.getJSONObject();
		if (jsonObject != null) {
			// A missing or non-boolean success field reads as false and takes the failure branch.
			boolean isCheckOk = jsonObject.optBoolean("success");
			if (isCheckOk) {
				try {
					if(popupWindow!=null)
					{
						popupWindow.dismiss();
					}
					//登录成功
					JSONObject info=jsonObject.getJSONObject("o");
					// This flag is set only after the "o" object has been read, so if "o" is
					// absent getJSONObject throws and the user stays logged out, though the popup
					// is already gone.
					SharedPrefereceHelper.putString("kingdeeLogin", true);
					SharedPrefereceHelper.putString("kingdeeloginname", info.optString("fname"));
					SharedPrefereceHelper.putString("kingdeenumber", info.optString("fstaffnumber"));
					startActivity(new Intent(getApplicationContext(), OrderActivitys.class));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				String str = jsonObject.optString("msg");
				// Example: a failed automatic login from the order entry has showToast false, so
				// the login popup opens. A failed submit from an open popup has it true, so the
				// user gets a toast and both fields are emptied.
				boolean show=SharedPrefereceHelper.getBoolean("showToast", false);
				if(show && popupWindow!=null && popupWindow.isShowing()) {
					Toast.makeText(this, str+",请重新输入!!!", Toast.LENGTH_SHORT).show();
					// The fields exist here because isShowing implies showPopu has already run.
					edt_accout.setText("");
					edt_psw.setText("");
				}else {
					showPopu();
				}
				// Reset after every failure so that the next automatic retry does not count as a
				// popup submit.
				SharedPrefereceHelper.putString("showToast",false);
			}
		}
	}
	/**
	 * 显示个人信息popupWindow
	 */
	private void showInfoPopu()
	{
		View view = getLayoutInflater().inflate(R.layout.kindeeinfo_layout, null);
		// Only as wide as the screen and as tall as its content, so it can drop below the settings
		// icon.
		final PopupWindow kindeeInfo = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		kindeeInfo.setContentView(view);
		kindeeInfo.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(0);
		kindeeInfo.setBackgroundDrawable(cd);
		kindeeInfo.setFocusable(true);
		TextView tv_kindeeName = (TextView) view.findViewById(R.id.userSignatureText);
		TextView tv_kingdeeUserNo = (TextView) view.findViewById(R.id.textUserName);
		View linear_num=view.findViewById(R.id.linear_num);
		// Name and number are shown only if both are non-empty. If either is missing while logged
		// in, the layout's default text stays. When logged out, the number row is hidden.
		if(SharedPrefereceHelper.getBoolean("kingdeeLogin", false))
		{
			if(!"".equals(SharedPrefereceHelper.getString("kingdeeloginname", ""))
					&&!"".equals(SharedPrefereceHelper.getString("kingdeenumber", "")))
			{
				tv_kindeeName.setText(SharedPrefereceHelper.getString("kingdeeloginname", ""));
				tv_kingdeeUserNo.setText(SharedPrefereceHelper.getString("kingdeenumber", ""));
			}
		}else {
			linear_num.setVisibility(View.GONE);
		}
		kindeeInfo.showAsDropDown(findViewById(R.id.set), 0, 0);
		view.findViewById(R.id.personInfoLinearLayout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the profile area only does something when logged out, swapping this
				// popup for the login form.
				if(!SharedPrefereceHelper.getBoolean("kingdeeLogin", false)) {
					showPopu();
					kindeeInfo.dismiss();
				}
			}
		});
		view.findViewById(R.id.exit_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kindeeInfo.dismiss();
				// The dialog appears only when logged in. Confirming clears the flag, the saved
				// credentials and the profile fields, then finishes the activity.
				if(SharedPrefereceHelper.getBoolean("kingdeeLogin", false)) {
					//弹出对话框，退出
					AlertDialog.Builder builder=new AlertDialog.Builder(OrderTrackActivity.this);
					builder.setTitle("退出");
					builder.setMessage("确定要退出金蝶吗？");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(SharedPrefereceHelper.getBoolean("kingdeeLogin", false)) {
								SharedPrefereceHelper.putString("kingdeeLogin", false);
								SharedPrefereceHelper.putString("kingdeeName", "");
								SharedPrefereceHelper.putString("kingdeePsw", "");
								SharedPrefereceHelper.putString("kingdeeloginname", "");
								SharedPrefereceHelper.putString("kingdeenumber", "");
								finish();
							}
						}
					});
					builder.create().show();
				}
			}
		});
		view.findViewById(R.id.logout_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kindeeInfo.dismiss();
				if(SharedPrefereceHelper.getBoolean("kingdeeLogin", false)) {
					//弹出对话框，注销
					AlertDialog.Builder builder=new AlertDialog.Builder(OrderTrackActivity.this);
					builder.setTitle("注销");
					builder.setMessage("确定要注销此账号吗？");
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is checked again inside the dialog callback. Unlike exit,
							// logout keeps the screen open and shows the login form again.
							if(SharedPrefereceHelper.getBoolean("kingdeeLogin", false)) {
								SharedPrefereceHelper.putString("kingdeeLogin", false);
								SharedPrefereceHelper.putString("kingdeeName", "");
								SharedPrefereceHelper.putString("kingdeePsw", "");
								SharedPrefereceHelper.putString("kingdeeloginname", "");
								SharedPrefereceHelper.putString("kingdeenumber", "");
								showPopu();
							}
						}
					});
					builder.create().show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_tracking:				//点击订单，查看个人金蝶信息，判断是否登录
				// The flag is cleared before any check, so the order list opens only after a fresh
				// successful reply in parseResponse.
				SharedPrefereceHelper.putString("kingdeeLogin", false);
				String str_accout=SharedPrefereceHelper.getString("kingdeeName","");
				String str_psw=SharedPrefereceHelper.getString("kingdeePsw","");
				// An empty saved account or password, for example after logout, skips the network
				// call and prompts the user.
				if("".equals(str_accout)||"".equals(str_psw)) {				//未登录，显示登录框
					showPopu();
				}else {
					//直接请求登录
					checkKingdeeAccount(str_accout,str_psw);
				}
				break;
			case R.id.set:				//金蝶设置
				showInfoPopu();
				break;
			default:
				break;
		}
	}
}
