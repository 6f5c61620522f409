/*
 * Shows another user's profile, looked up by the phone number passed in the starting intent, and
 * lets the current user ask to add that user as a friend. onCreate binds the views and then posts
 * the profile lookup. The reply fills the header and the photo grid, stores the add-verify flag,
 * and starts a second request for the user's association list. Every reply comes back through
 * parseResponse, which picks a branch by the request URL and the numeric code. The add button
 * reads the verify flag set by the profile reply, so it does nothing until that reply has arrived.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ImageAdapter;
import com.dorvonor.china.jstx.model.ContactModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.NearByPeopleModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RightAddFriendDetailActivity extends  NBActivity
{
	private ImageView sexIm;

	private TextView titlename, nick, signature2, beijing;

	private ImageButton ibLeft;

	private Button btAdd;

	/**
	 * username holds the phone number from the "phoneNum" extra; it is the lookup key for the
	 * profile request and the friend key sent in add requests.
	 */
	private String friendname, numbernick, username, numbersign;

	protected Context self;

	private NearByPeopleModel mNearModel;
	
	private String mcontent;

	private ContactModel contactModel;

	/**
	 * Kept so the apply reply can dismiss the dialog that sent it; it is null until needVerify
	 * first runs.
	 */
	private Dialog myAddFriendDia;

	/**
	 * Read once, when the activity is created, from shared preferences; it defaults to an empty
	 * string when no id is stored.
	 */
	private String userid = SharedPrefereceHelper.getString("userid", "");

	private ImageView headImg;

	private TextView applyAssocation;

	/**
	 * Server-side id of the profile being viewed, taken from the profile reply and sent with the
	 * association request.
	 */
	private String viewedUserId;

	/**
	 * Add-verify setting from the profile reply: "0" opens the verification dialog, "1" opens the
	 * greeting screen, and any other value, including null, makes the add button do nothing.
	 */
	private String ver;

	private FriendModel friendVo;

	/**
	 * Shared request object; setUrl is called before each send. parseResponse picks its branch
	 * from the URL of the request that answered.
	 */
	private NBRequest m_Request = new NBRequest();
	
	private ImageLoader imgLoader = null;
	
	private GridView photoGrid;
	private ImageAdapter adapter;
	/**
	 * Page number sent with the association request; nothing in this class changes it from 1.
	 */
	private int currentPage = 1;
	/**
	 * Photo names shown by the grid and passed to the full-screen viewer; each profile reply
	 * appends its entries and does not replace earlier ones.
	 */
	private ArrayList<String> personPhotos = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_right_add_friend_detail_information);
		
		imgLoader = new ImageLoader(this);
		mNearModel = new NearByPeopleModel();
		contactModel = new ContactModel();
		// The ContactModel created on the line above is replaced by the "contactModel" extra,
		// which is null when the caller did not put one.
		contactModel = (ContactModel) getIntent().getSerializableExtra("contactModel");

		getIntent();
		// getExtras must not be null here, because both the phone number and the display name are
		// read from it without a check.
		username = getIntent().getExtras().getString("phoneNum");
		friendname = getIntent().getExtras().getString("displayName");

		// Views are bound before the lookup is sent, so the text views and the grid adapter exist
		// when the reply is parsed.
		init();

		initIntent();
		
	}

	private void initIntent()
	{

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("phonenum", username);
		// Posts the phone number as "phonenum"; the reply fills the profile and triggers the
		// association request.
		m_Request.setUrl("user/getUserMsgByPhonenum.ctl");
		m_Request.sendRequest(m_handler, "user/getUserMsgByPhonenum.ctl", data, "POST", "JSON");

	}

	// 请求报文的准备
	private void initsend(String mcontent)
	{
		// The content is the text typed in the verification dialog, and friendType is always sent
		// as "0".
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("friendname", username);
		data.put("content", mcontent);
		data.put("friendType", "0");
		m_Request.setUrl("friend/addFriendApply.ctl");
		m_Request.sendRequest(m_handler, "friend/addFriendApply.ctl", data, "POST", "JSON");
	}

	private void getCommunityFromServer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", viewedUserId);
		data.put("currentpage", currentPage + "");

		// A local request is used, so the shared field keeps the URL of the last profile or add
		// request.
		NBRequest m_Request = new NBRequest();
		m_Request.setUrl("getVaListByUserId.ctl");
		m_Request.sendRequest(m_handler, "getVaListByUserId.ctl", data, "POST", "JSON");
	}
	
	/**
	 * Handles every server reply. A missing or empty code shows a failure toast. Otherwise the
	 * profile URL is checked first. Next, a code of 1 from any other URL shows the server's
	 * message, and only after that are the apply, add and association URLs tried, so an apply or
	 * association reply with code 1 never reaches its own branch.
	 */
	public void parseResponse(NBRequest request)
	{
		super.parseResponse(request);
		JSONObject jsonObj = request.getJSONObject();
		JSONObject jsonobj;
		if(request.getCode() != null && !"".equals(request.getCode())){
		int code = Integer.valueOf(request.getCode());

		if (request.getUrl() == "user/getUserMsgByPhonenum.ctl")
		{

			try {
				jsonobj = request.getBodyJSONObject();
				if (jsonObj == null)
				{
					showToast(R.string.net_connect_error);
				}
				else
				{

					System.out.println(code);

					// Only code 0 fills the profile; any other code on this URL leaves the screen
					// unfilled and shows no message.
					if (code == 0)
					{

						Gson g = new Gson();
						// The body string is parsed into a flat map, and every key read below with
						// toString must be present in it.
						Map<String, String> map = g.fromJson(jsonObj.getString("body"), HashMap.class);

						mNearModel.setNickName(map.get("userNickName").toString());
						mNearModel.setSex(map.get("userSex").toString());
						mNearModel.setSignature(map.get("userSignature").toString());
						mNearModel.setHeadAddress(map.get("userIcon").toString());
						mNearModel.setUserId(map.get("userid"));
						// The id is stored before getCommunityFromServer runs, because that
						// request sends it as the userid.
						viewedUserId = map.get("userid");
						getCommunityFromServer();
						mNearModel.setUserName(map.get("username").toString());
						
						ver = map.get("addVerify");
						
						String img = map.get("userIcon");
						imgLoader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL + img, headImg, false);
						String nickname = map.get("userNickName");
						nick.setText(nickname);

						String signature = map.get("userSignature");
						signature2.setText(signature);

						String area = map.get("userArea");
						beijing.setText(area);

						String sex = map.get("userSex");

						// Sex "0" shows sex_m, "1" shows sex_w, and any other value, including
						// null, shows arrow_res.
						if ("0".equals(sex))
						{
							sexIm.setImageResource(R.drawable.sex_m);
						}
						else if ("1".equals(sex))
						{
							sexIm.setImageResource(R.drawable.sex_w);
						}
						else
						{
							sexIm.setImageResource(R.drawable.arrow_res);
						}
						
						// personPhoto is a comma-separated string: "a.jpg,b.jpg" becomes two grid
						// entries, and an empty string becomes one empty entry.
						String ph = jsonobj.getString("personPhoto");
						String[] phTemp = ph.split(",");
						for (String str : phTemp) {
							personPhotos.add(str);
						}
						System.out.println("这是返回的长度   " + personPhotos.size());
						
						// A new adapter is built over the same list and set again, so the grid
						// redraws with the appended photos.
						adapter = new ImageAdapter(personPhotos, this);
						photoGrid.setAdapter(adapter);

						System.out.println(nickname + signature);

					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
		}
		else if (code == 1)
		{
			try {
				String mes = jsonObj.getString("message");	
				Toast.makeText(this, mes,Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (request.getUrl() == "friend/addFriendApply.ctl")
		{
			// On code 0 the verification dialog is dismissed and a confirmation toast is shown; if
			// no dialog was ever opened, nothing is shown.
			jsonobj = request.getBodyJSONObject();
			if (jsonObj == null)
			{
				showToast(R.string.net_connect_error);
			}
			else
			{
				int code1 = Integer.valueOf(request.getCode());
				System.out.println(code1);

				if (code == 0)
				{

					Gson g = new Gson();

					if (myAddFriendDia != null)
					{
						myAddFriendDia.dismiss();
						
						Toast.makeText(getApplicationContext(), "好友验证已发送", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
			
		}
		else if (request.getUrl() == "friend/addFriend.ctl")
		{
			jsonobj = request.getBodyJSONObject();
			if (jsonObj == null)
			{
				showToast(R.string.net_connect_error);
			}
			else
			{
				int code2 = Integer.valueOf(request.getCode());
				System.out.println(code2);

				if (code == 0)
				{

					Gson g = new Gson();

					// A successful direct add closes this screen.
					finish();
					if (myAddFriendDia != null)
					{
					}
				}
			}
			
		}
		else if (request.getUrl() == "getVaListByUserId.ctl") {
			try {
				// Each association's vaName is followed by two spaces, and the text view is
				// updated after every item, so names A and B end as "A  B  ". An empty array
				// leaves the text unchanged.
				JSONArray body = jsonObj.getJSONArray("body");
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < body.length(); i++) {
					JSONObject jsonModel = (JSONObject) body.get(i);
					sb.append(jsonModel.getString("vaName"));
					sb.append("  ");
					applyAssocation.setText(sb.toString());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		}else{
			Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
		}

	}

	// 这是有些时候不需要验证的情况
	private void btClick()
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("friendId", username);
		data.put("friendType", "0");
		data.put("userid", userid);
		m_Request.setUrl("friend/addFriend.ctl");
		m_Request.sendRequest(m_handler, "friend/addFriend.ctl", data, "POST", "JSON");

	}

	private void init()
	{
		btAdd = (Button) findViewById(R.id.bt_addFriend);
		ibLeft = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);

		sexIm = (ImageView) findViewById(R.id.iv_man);

		titlename = (TextView) findViewById(R.id.title_name);
		titlename.setText(R.string.new_friends_information);
		beijing = (TextView) findViewById(R.id.tv_addressBeiJing);
		headImg = (ImageView) findViewById(R.id.iv_cool);
		applyAssocation = (TextView) findViewById(R.id.tv_association);
		signature2 = (TextView) findViewById(R.id.tv_personSignature);
		nick = (TextView) findViewById(R.id.tv_Information_Name);
		photoGrid = (GridView) findViewById(R.id.photos);
		
		adapter = new ImageAdapter(personPhotos, this);
		photoGrid.setAdapter(adapter);
		
		// Tapping a photo opens the full-screen viewer with the whole photo list and the index
		// that was tapped.
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(RightAddFriendDetailActivity.this, ScaleImageActivity.class);
				intent.putStringArrayListExtra("photos", personPhotos);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		btAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if ("0".equals(ver))
				{
					needVerify();
				}else if("1".equals(ver)){
					Intent intent = new Intent(
							RightAddFriendDetailActivity.this, SayHelloActivity.class);
					// mNearModel, filled by the profile reply, is passed so the greeting screen
					// receives the target user's details.
					intent.putExtra("userinfo", mNearModel);
					startActivity(intent);
				}
			}
		});

		ibLeft.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Opens a dialog with a single text field. The positive button sends the typed text through
	 * initsend, and the negative button only closes the dialog.
	 */
	private void needVerify()
	{
		final EditText et = new EditText(RightAddFriendDetailActivity.this);
		myAddFriendDia = new AlertDialog.Builder(RightAddFriendDetailActivity.this).setTitle("验证申请")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case Dialog.BUTTON_POSITIVE:
								mcontent = et.getText().toString();
								initsend(mcontent);
								break;
						}
					}

					private void dialog()
					{
					}
				}).setNegativeButton("取消", null).show();

	}
}
