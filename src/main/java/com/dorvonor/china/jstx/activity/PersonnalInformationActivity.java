/*
 * Shows one person's details in two tabs, "personal" and "post", both filled from a single server
 * response. onCreate calls initView, which reads the name and unique extras, highlights the
 * personal tab and calls loadInfo. loadInfo posts unique to getPersonInformation while a progress
 * dialog shows. parseResponse builds both fragments from the response's "msg" object and shows the
 * personal one, or shows the error view instead. The isLoadSuccess flag decides whether a tab
 * click swaps fragments or only re-shows the error view, and tapping the error image repeats the
 * request.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.PersonalInformFragment;
import com.dorvonor.china.jstx.fragment.PostInformFragment;
import com.dorvonor.china.jstx.network.NBRequest1;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonnalInformationActivity extends NBFragmentActivity1 implements View.OnClickListener {

	private TextView tv_person, tv_post;
	private View frame_contains;
	private View view_loadError;
	private ImageView iv_network_error;
	private String unique; // 人员唯一ID

	/**
	 * The fragment now on screen. It starts as a bare placeholder that is never added, so the
	 * first switchContent call has something to hide and its `to != mCurrentFragment` test passes.
	 */
	private Fragment mCurrentFragment;
	private Fragment personalInformFragment;
	private Fragment postInformFragment;

	/**
	 * Indexes passed to newInstance, matching its 0 and 1 branches.
	 */
	private static int FRAGMENT_INFORM = 0;
	private static int FRAGMENT_POST = 1;
	/**
	 * Set only in parseResponse. personalInformFragment and postInformFragment stay null until a
	 * successful response, so onClick checks this flag before switching.
	 */
	private boolean isLoadSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_information);
		initView();
	}

	private void initView() {
		Intent inter = getIntent();
		String name = inter.getStringExtra("name");
		unique = inter.getStringExtra("unique");
		mCurrentFragment = new Fragment();

		/** 定义正在加载的布局（当网络请求失败时显示） */
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		TextView tv_client = (TextView) findViewById(R.id.client);
		frame_contains = findViewById(R.id.frame_contains);
		view_loadError = findViewById(R.id.view_loadError);
		iv_network_error = (ImageView) findViewById(R.id.iv_network_error);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_post = (TextView) findViewById(R.id.tv_post);

		// The personal tab starts selected, matching the fragment parseResponse shows first.
		setTextColor(tv_person.getId());

		tv_client.setText(name);

		/** 网络请求数据 */
		loadInfo();

		tv_person.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		iv_network_error.setOnClickListener(this);
	}

	private void loadInfo() {
		showProgressDialog("正在加载中。。。", true);
		HashMap<String, String> dataForInform = new HashMap<String, String>();
		dataForInform.put("unique", unique);
		/** 人员信息 */
		NBRequest1 requestForInform = new NBRequest1();
		// One request supplies both tabs; parseResponse reads the JSON it returns.
		requestForInform.sendRequest(m_handler, "/app/erp/getPersonInformation", dataForInform, "POST", "JSON");

	}

	/**
	 * Both fragments get the whole "msg" JSON as a string under "json", plus their index as the
	 * string "0" or "1" under "data".
	 */
	private Fragment newInstance(int num, JSONObject json) {
		Fragment fragment = null;

		Bundle bundle = new Bundle();
		bundle.putString("json", json.toString());

		if (num == 0) {
			fragment = new PersonalInformFragment();
			bundle.putString("data", num + "");
		} else if (num == 1) {
			fragment = new PostInformFragment();
			bundle.putString("data", num + "");
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Does nothing when `to` is already current. Fragments are hidden and shown rather than
	 * replaced, so switching back to a tab reuses the fragment that was added first.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (to != mCurrentFragment) {
			mCurrentFragment = to;
			FragmentManager fm = getSupportFragmentManager();

			if (fm.getBackStackEntryCount() > 0) {

				// Popping inclusively from entry 0 removes every back stack entry.
				fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// A fragment is added to frame_contains only the first time it is shown; after that it
			// is only made visible again.
			if (!to.isAdded()) {
				transaction.hide(from).add(R.id.frame_contains, to).commit();
			} else {
				transaction.hide(from).show(to).commit();
			}
		}
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject json = request.getJSONObject();

		if (json != null) {
			// optBoolean gives false when "success" is missing, so a reply without it counts as a
			// failure.
			boolean isSuccess = json.optBoolean("success");

			if (isSuccess) {
				isLoadSuccess = true;

				try {
					// Throws JSONException when "msg" is missing or is not an object; the catch
					// below handles it.
					JSONObject jo = json.getJSONObject("msg");

					personalInformFragment = newInstance(FRAGMENT_INFORM, jo);
					postInformFragment = newInstance(FRAGMENT_POST, jo);

					switchContent(mCurrentFragment, personalInformFragment);

					// On success isLoadingSuccess closes the dialog and shows the content frame.
					isLoadingSuccess(true);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				isLoadSuccess = false;
				isLoadingSuccess(false);

			}
		} else {
			// A null JSONObject means the reply could not be read as JSON at all.
			Toast.makeText(this, "数据返回错误，请联系管理员！！！", Toast.LENGTH_SHORT).show();
			isLoadingSuccess(false);
		}

	}

	@Override
	protected void netErrorOperation() {
		// A network error gets the same error view as a failed response.
		isLoadingSuccess(false);
	}

	/** 返回按钮回调方法 */
	@Override
	public void LeftAction(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The error image works as a retry: it shows the dialog and sends the request again.
		case R.id.iv_network_error:
			loadInfo();
			break;
		case R.id.tv_person:
			setTextColor(v.getId());
			// Before a successful load, a tab click still moves the highlight but only shows the
			// error view.
			if (!isLoadSuccess) {//加载不成功时的操作
				isLoadingSuccess(false);
				return;
			}
			switchContent(mCurrentFragment, personalInformFragment);
			break;

		case R.id.tv_post:
			setTextColor(v.getId());
			if (!isLoadSuccess) {//加载不成功时的操作
				isLoadingSuccess(false);
				return;
			}
			switchContent(mCurrentFragment, postInformFragment);
			break;

		default:
			break;
		}
	}

	/**
	 * Marks one tab as selected and bold and the other as unselected and normal. Any other id
	 * changes nothing.
	 */
	private void setTextColor(int id) {

		switch (id) {
		case R.id.tv_person:// 点击了基本信息

			tv_person.setSelected(true);
			tv_post.setSelected(false);

			tv_person.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_post.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			break;
		case R.id.tv_post: // 点击了执业信息

			tv_person.setSelected(false);
			tv_post.setSelected(true);

			tv_post.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_person.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			break;
		default:
			break;
		}
	}

	/**
	 * 加载是否成功的操作 ，true：加载成功；false：加载失败
	 * 
	 * @param is
	 */
	private void isLoadingSuccess(boolean is) {
		// The dialog is dismissed for both outcomes; exactly one of the error view and the content
		// frame stays visible.
		dismissProgressDialog();
		view_loadError.setVisibility(is ? View.GONE : View.VISIBLE);
		frame_contains.setVisibility(is ? View.VISIBLE : View.GONE);
	}

}
