/*
 * Shows another user's profile, passed in as the serializable extra "vo", and lets the viewer open
 * a chat, rename the contact, or delete the friend. initView binds the views and then sends three
 * POST requests: the community list, the profile details looked up by phone number, and the
 * customer list. All requests use m_handler, and the overridden parseResponse tells the replies
 * apart by request URL and fills the views and the shared lists. Delete needs a confirmation
 * dialog opened from the popup menu. On a "0" reply it removes the friend from the local database,
 * broadcasts "delete" and closes the screen.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.exception.DataInvalidException;
import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CompanyListAdapter;
import com.dorvonor.china.jstx.adapter.ImageAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.DutyModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.view.SelectMorePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCompanyInfo extends NBActivity implements OnClickListener {
	private ImageButton back;
	PopListener popListener;
	private SelectMorePopupWindow pop;
	private ImageView moreSelect;
	private TextView nickName, noteName, area, signature,
			communityList;
	private AlertDialog mDialog;
	private Button intoChat;
	/**
	 * Profile read from the "vo" extra; initView, all three requests and the chat, rename and
	 * delete actions dereference it, so it must be set before initView runs.
	 */
	private FriendModel friendVo;
	private ImageView sexIv, headImg;
	private ListView listView;
	private MyGridView photoGrid;
	/**
	 * Shared with ImageAdapter and handed whole to ScaleImageActivity; filled by splitting the
	 * profile reply's comma-separated personPhoto field.
	 */
	private ArrayList<String> personPhotos = new ArrayList<String>();
	private ImageAdapter adapter;
	/**
	 * Only ever 1 here; sent to the community request as the string "1".
	 */
	private int currentPage = 1;
	private ImageLoader imgLoader = null;
	private CompanyListAdapter companyListAdapter;
	@SuppressWarnings("deprecation")
	private List<DutyModel> dutyModels = new ArrayList<DutyModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info);
		Intent intent = getIntent();
		imgLoader = new ImageLoader(this);
		// getSerializableExtra returns null when the extra is absent, and initView then fails on
		// friendVo.getUserNickName(), so callers must always supply "vo".
		friendVo = (FriendModel) intent.getSerializableExtra("vo");
		// Runs after imgLoader and friendVo are set, because initView ends by sending requests
		// whose replies use both.
		initView();
	}

	private void initView() {
		intoChat = (Button) findViewById(R.id.intoChat);
		intoChat.setOnClickListener(this);
		headImg = (ImageView) findViewById(R.id.friend_photo);
		photoGrid = (MyGridView) findViewById(R.id.photos);
		moreSelect = (ImageView) findViewById(R.id.more);
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		listView = (ListView) findViewById(R.id.onduty_list);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCompanyInfo.this.finish();
			}
		});
		moreSelect.setOnClickListener(this);
		// Starts over the still-empty photo list; the profile reply later installs a fresh
		// adapter.
		adapter = new ImageAdapter(personPhotos, this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(ActivityCompanyInfo.this,
						ScaleImageActivity.class);
				// Sends the full list plus the tapped index so the viewer opens on that picture.
				intent.putStringArrayListExtra("photos", personPhotos);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		popListener = new PopListener();
		nickName = (TextView) findViewById(R.id.name);
		noteName = (TextView) findViewById(R.id.note_name);
		communityList = (TextView) findViewById(R.id.communityList);
		area = (TextView) findViewById(R.id.area);
		signature = (TextView) findViewById(R.id.signature);

		nickName.setText(friendVo.getUserNickName());
		noteName.setText(friendVo.getRemarkName());

		sexIv = (ImageView) findViewById(R.id.sex);
		// The cast holds because dutyModels is initialised as an ArrayList.
		companyListAdapter = new CompanyListAdapter(this,
				(ArrayList<DutyModel>) dutyModels);
		listView.setAdapter(companyListAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Position indexes dutyModels directly, which is valid because the list adapter is
				// backed by this same list.
				DutyModel friendModel = dutyModels.get(position);
				FriendModel model = new FriendModel();
				// Builds the chat target from the duty row: getDutyShort() fills both the remark
				// name and the nickname, and the sender id comes from the stored "userid",
				// defaulting to "".
				model.setType("0");
				model.setFromUserId(SharedPrefereceHelper.getString("userid", ""));
				Intent intent = new Intent(ActivityCompanyInfo.this, PrivQunMsgDetailActivity.class);
				model.setType("0");
				model.setUserid(friendModel.getUserid());
				model.setRemarkName(friendModel.getDutyShort());
				model.setUsername(friendModel.getUsername());
				model.setUserIcon(friendModel.getUserIcon());
				model.setIsFlag("ADD_YES");
				model.setUserNickName(friendModel.getDutyShort());
				Log.d("tag", "Userid==============" + friendModel.getUserid());
				Log.d("tag", "RemarkName==============" + friendModel.getDutyShort());
				Log.d("tag", "Username==============" + friendModel.getUsername());
				Log.d("tag", "UserIcon==============" + friendModel.getUserIcon());
				Log.d("tag", "UserNickName==============" + friendModel.getDutyShort());
				intent.putExtra("FriendModel", model);
				startActivity(intent);
			}
		});

		// Sent last so every view the replies write into has already been found.
		getInfoFromServer();
	}

	/**
	 * The three requests are independent; parseResponse routes each reply by URL, not by the order
	 * it arrives.
	 */
	public void getInfoFromServer() {
		getCommunityFromServer();
		getFriendMsgFromServer();
		getCustomerFromServer();
	}

	/** 获取社区列表 */
	private void getCommunityFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", friendVo.getUserid());
		data.put("currentpage", currentPage + "");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("getVaListByUserId.ctl");
		nbRequest.sendRequest(m_handler, "getVaListByUserId.ctl", data, "POST",
				"JSON");
	}

	/** 获取好友资料 */
	private void getFriendMsgFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		// Profile details are looked up by the friend's username used as the phone number.
		data.put("phonenum", friendVo.getUsername());
		NBRequest request = new NBRequest();
		request.setUrl("user/getUserMsgByPhonenum.ctl");
		request.sendRequest(m_handler, "user/getUserMsgByPhonenum.ctl", data, "POST", "JSON");
	}
	
	private void getCustomerFromServer(){
		HashMap<String, String> data = new HashMap<String, String>();
		// The friend's userid is sent as the enterpriseid.
		data.put("enterpriseid", friendVo.getUserid());
		NBRequest request = new NBRequest();
		request.setUrl("friend/getAllCustomers.ctl");
		request.sendRequest(m_handler, "friend/getAllCustomers.ctl", data, "POST", "JSON");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			ShowPop();
			break;
		// Opens a chat with the displayed profile, copying its id, names and icon into a new
		// FriendModel.
		case R.id.intoChat:
			FriendModel model = new FriendModel();
			model.setType("0");
			model.setFromUserId(SharedPrefereceHelper.getString("userid", ""));
			Intent intent = new Intent(this, PrivQunMsgDetailActivity.class);
			model.setType("0");
			model.setUserid(friendVo.getUserid());
			model.setRemarkName(friendVo.getRemarkName());
			model.setUsername(friendVo.getUsername());
			model.setUserIcon(friendVo.getUserIcon());
			model.setUserNickName(friendVo.getUserNickName());
			Log.d("tag", "Userid==============" + friendVo.getUserid());
			Log.d("tag", "RemarkName==============" + friendVo.getRemarkName());
			Log.d("tag", "Username==============" + friendVo.getUsername());
			Log.d("tag", "UserIcon==============" + friendVo.getUserIcon());
			Log.d("tag", "UserNickName==============" + friendVo.getUserNickName());
			intent.putExtra("FriendModel", model);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出popwindows菜单中的栏目
	 */
	public void ShowPop() {
		pop = new SelectMorePopupWindow(this, popListener);
		// yPos is the title bar height plus the content view's top. For example, a 48 px bar and a
		// content top of 72 px place the popup 120 px down and 10 px in from the right.
		int titleHeight = findViewById(R.id.top).getHeight();
		int statusBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		int yPos = titleHeight + statusBarHeight;

		pop.showAtLocation(moreSelect, Gravity.TOP | Gravity.RIGHT, 10, yPos);
	}

	/**
	 * Opens ChangeFriendName with the same profile and finishes this screen, so it is not left
	 * showing the old name.
	 */
	public void rename() {
		Intent inent = new Intent(ActivityCompanyInfo.this,
				ChangeFriendName.class);
		inent.putExtra("vo", friendVo);
		startActivity(inent);
		ActivityCompanyInfo.this.finish();
	}

	/**
	 * Sends the friend's id and the current user's id; parseResponse handles the result.
	 */
	public void delete() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("friendId", friendVo.getUserid());
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("friend/deleteFriendsCircle.ctl");
		nbRequest.sendRequest(m_handler, "friend/deleteFriendsCircle.ctl", data, "POST",
				"JSON");
	}

	class PopListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before any action, including the one that finishes the
			// screen.
			if (pop != null) {
				pop.dismiss();
			}
			switch (v.getId()) {
			case R.id.rename:
				rename();
				break;

			case R.id.delete:
				// Delete goes through showMyDialog; only its OK button calls delete().
				showMyDialog(R.string.delete_friend);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		dismissProgressDialog();
		@SuppressWarnings("deprecation")
		JSONObject jsonObj = request.getJSONObject();
		JSONObject body;
		try {
			// The code is compared through toString, so a numeric 0 and the string "0" both count
			// as success.
			if (jsonObj != null && jsonObj.has("code")) {
				Object obcode = jsonObj.get("code");
				String x = obcode.toString();
				if ("0".equals(x)) {
					if ("friend/deleteFriendsCircle.ctl".equals(request.getUrl())) {
						showToast("删除好友成功");
						DataBase.getInstance(ActivityCompanyInfo.this)
								.deleteFriend(friendVo);
						Intent intent = new Intent("delete");
						AppApplication.getInstance().getLocalBroadcastManager()
								.sendBroadcast(intent);
						ActivityCompanyInfo.this.finish();
					} else if ("getVaListByUserId.ctl".equals(request.getUrl())) {
						// Each body element's vaName is joined with two spaces. For example,
						// [{vaName:A},{vaName:B}] gives "A  B  ", and an empty array clears the
						// text.
						JSONArray array = jsonObj.getJSONArray("body");
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonModel = (JSONObject) array.get(i);
							sb.append(jsonModel.getString("vaName")).append(
									"  ");
						}
						communityList.setText(sb.toString());
					} else if ("user/getUserMsgByPhonenum.ctl".equals(request.getUrl())) {
						System.out.println("NetConstants.DETAILS_MSG  "
								+ jsonObj);
						body = jsonObj.getJSONObject("body");
						area.setText(body.getString("userArea"));
						signature.setText(body.getString("userSignature"));
						// "0" shows sex_m; every other value, including "1", shows sex_w.
						String sex = body.getString("userSex");
						String img = body.getString("userIcon");
						// The icon URL is NetConstants.IMG_DOWNLOAD_URL with userIcon appended.
						imgLoader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL
								+ img, headImg, false);
						if ("0".equals(sex)) {
							sexIv.setImageResource(R.drawable.sex_m);
						} else if ("1".equals(sex)) {
							sexIv.setImageResource(R.drawable.sex_w);
						} else {
							sexIv.setImageResource(R.drawable.sex_w);
						}
						String ph = body.getString("personPhoto");
						// "a.jpg,b.jpg" adds two entries, while an empty personPhoto adds one
						// empty string.
						String[] phTemp = ph.split(",");
						for (String str : phTemp) {
							personPhotos.add(str);
						}
						System.out.println("这是返回的长度   "+personPhotos.size());
						// A new adapter is set so the grid rebinds to the grown list.
						adapter = new ImageAdapter(personPhotos, this);
						photoGrid.setAdapter(adapter);
					}else if("friend/getAllCustomers.ctl".equals(request.getUrl())){
						JSONArray array = jsonObj.getJSONArray("body");
						if (dutyModels != null) {
							dutyModels.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							DutyModel vo = null;
							try {
								// An element that throws DataInvalidException is skipped, and the
								// rest are still added.
								vo = new DutyModel(array.getJSONObject(i));
							} catch (DataInvalidException e) {
								e.printStackTrace();
							}
							if (vo != null) {
								dutyModels.add(vo);
							}
						}
						companyListAdapter.notifyDataSetChanged();
					}
				} else {
					// For a nonzero code, only the delete request shows a message.
					if ("friend/deleteFriendsCircle.ctl".equals(request.getUrl())) {
						showToast("删除好友失败");
					} else if ("getVaListByUserId.ctl".equals(request.getUrl())) {
						// 没有数据
					} else if ("user/getUserMsgByPhonenum.ctl".equals(request.getUrl())) {

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showMyDialog(int msgStr) {
		// The guard stops a second confirmation dialog from opening while one is showing.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new AlertDialog.Builder(this).setMessage(msgStr)
					.setPositiveButton(android.R.string.ok, new OkClick())
					.setNegativeButton(android.R.string.no, new CancelClick())
					.create();
			mDialog.show();
		}
	}

	class OkClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Sends the delete request, then closes the dialog; the outcome arrives in
			// parseResponse.
			delete();
			dialog.cancel();
		}
	}

	class CancelClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

}
