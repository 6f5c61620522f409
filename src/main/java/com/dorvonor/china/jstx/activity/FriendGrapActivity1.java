/*
 * Screen for picking a target friend category from three tabbed lists, then moving a friend into
 * it, sending a friend application tagged with it, or adding a friend under it. onCreate reads the
 * intent extras that choose the mode and sends three list requests. getDate fills the colleague
 * tab; getDate1 and getDate2 fill the client and supplier tabs through their model parameter. All
 * replies come back through parseResponse, which dispatches on the request URL to fill a backing
 * list or react to a finished action. onClick points the field list at the chosen tab's backing
 * list, and MyAdapter renders whatever list references.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends NBActivity, whose m_handler carries every NBRequest reply back into parseResponse here;
 * it also listens for clicks on the three tab labels.
 */
public class FriendGrapActivity1 extends NBActivity implements View.OnClickListener {

	/**
	 * The three JSON strings are loaded in onCreate under the keys jsonstring, gsjsonstring and
	 * fsjsonstring.
	 */
	private String jsonstring, groupid, jsonstring1, userid, jsonstring2;
	/**
	 * Intent extras that pick the click behaviour: sayHello "1" with no minaID sends a greeting, a
	 * non-empty minaID adds a friend, and otherwise friendid and oldgroupid drive a move.
	 */
	private String fans, oldgroupid, friendid, sayHello, minaID;

	private MyAdapter adapter;
	private ListView listView;
	private TextView mClient, mSupplier, mTvColleague;
	private FriendModel userInfo;

	/**
	 * Rows currently shown, each a map holding "categroyid" and "title". It is reassigned to one
	 * of the three lists below, not copied, so it starts as its own empty list and shows nothing
	 * until a tab is clicked or the colleague reply arrives.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> colleagueList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> clientList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> supplierList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_group_activity);

		findViewById(R.id.btn_file).setVisibility(View.GONE);

		TextView client = (TextView) findViewById(R.id.client);
		mTvColleague = (TextView) findViewById(R.id.colleague);
		mClient = (TextView) findViewById(R.id.Client);
		mSupplier = (TextView) findViewById(R.id.supplier);

		// The colleague tab starts selected because its data (colleagueList) is what the list shows first.
		mTvColleague.setSelected(true);
		mClient.setSelected(false);
		mSupplier.setSelected(false);

		mTvColleague.setOnClickListener(this);
		mClient.setOnClickListener(this);
		mSupplier.setOnClickListener(this);

		client.setText("移动好友");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);

		fans = getIntent().getStringExtra("fans");
		oldgroupid = getIntent().getStringExtra("groupid");
		friendid = getIntent().getStringExtra("friendid");

		sayHello = getIntent().getStringExtra("sayHello");
		minaID = getIntent().getStringExtra("minaID");

		if ("1".equals(sayHello)) {
			client.setText("好友分组");
		} else {
			client.setText("移动好友");
		}

		// Only the greeting branch of the item click reads this; if the extra is absent there,
		// userInfo.getUserid() throws.
		userInfo = (FriendModel) getIntent().getSerializableExtra("userinfo");

		userid = SharedPrefereceHelper.getString("userid", "");
		jsonstring = FriendListAndCircleMessageHelper.getString("jsonstring", "");
		jsonstring1 = FriendListAndCircleMessageHelper.getString("gsjsonstring", "");
		jsonstring2 = FriendListAndCircleMessageHelper.getString("fsjsonstring", "");

		// All three requests are sent before any reply is handled; parseResponse tells the two
		// getOtherFriend.ctl replies apart by their model parameter.
		getDate();
		getDate1();
		getDate2();

		groupid = getIntent().getStringExtra("groupid");

		listView = (ListView) findViewById(R.id.grouplist);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Order matters: with sayHello "1" and minaID "abc", the second branch wins and
				// the friend is added, not greeted. The greeting is sent only when minaID is
				// empty.
				if ("1".equals(sayHello) && Tool.isEmpty(minaID)) {
					sendGreetMessage(userInfo.getUserid(), list.get(position).get("categroyid"));
					// The screen closes right after sending, without waiting for the reply.
					finish();
				} else if (!Tool.isEmpty(minaID)) {
					// The screen stays open here; parseResponse closes it once addFriend.ctl
					// reports success.
					getFriendList(minaID, list.get(position).get("categroyid"));
				} else {
					moveGroup(friendid, oldgroupid, list.get(position).get("categroyid"));
					finish();
				}
			}
		});
	}

	/**
	 * Posts the move of friendid from fromgroupId to togroupId; a successful reply makes
	 * parseResponse broadcast MOVEGROUP and show a toast.
	 */
	private void moveGroup(String friendid, String fromgroupId, String togroupId) {
		HashMap<String, String> data = new HashMap<String, String>();
		NBRequest nbRequest = new NBRequest();
		data.put("friendid", friendid);
		data.put("fromCategoryid", fromgroupId);
		data.put("toCategoryid", togroupId);
		nbRequest.sendRequest(m_handler, "friend/moveFriend.ctl", data, "POST", "JSON");
	}

	/**
	 * The friendid parameter is sent as "friendname", with content built from the stored nickname
	 * plus a fixed request text, into category groupId.
	 */
	private void sendGreetMessage(String friendid, String groupId) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("friendname", friendid);
		data.put("content", SharedPrefereceHelper.getString("userNickName", "") + "请求添加你为好友");
		data.put("friendType", "0");
		data.put("categoryid", groupId);
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "friend/addFriendApply.ctl", data, "POST", "JSON");
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the row map; the click handler reads rows with
			// list.get(position) instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = null;
			// A new row is inflated only when no recycled view exists; the holder is stored as the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				view = View.inflate(FriendGrapActivity1.this, R.layout.move_group_item, null);
				holder = new ViewHolder();
				holder.mName = (TextView) view.findViewById(R.id.item_groupname);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			holder.mName.setText(list.get(position).get("title"));
			return view;
		}
	}

	class ViewHolder {
		TextView mName;
	}

	// 好友分组自定义列表

	public void getDate1() {
		System.out.println("开始发送请求");
		// Writes "" under preference key "2", and getDate2 writes "1"; since onCreate calls
		// getDate1 before getDate2, the key holds "1" once onCreate returns.
		SharedPrefereceHelper.putString("2", "");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		// parseResponse routes a model "1" reply into clientList.
		data.put("model", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "friend/getOtherFriend.ctl", data, "POST", "JSON");

	}

	/**
	 * Requests the colleague categories, which parseResponse stores in colleagueList.
	 */
	public void getDate() {
		System.out.println("开始发送请求");

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));

		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "friend/getAllCollectedFriends.ctl", data, "POST", "JSON");

	}

	public void getDate2() {
		System.out.println("开始发送请求");
		SharedPrefereceHelper.putString("2", "1");

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		// Any model other than "1", this "2" included, lands in supplierList.
		data.put("model", "2");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "friend/getOtherFriend.ctl", data, "POST", "JSON");

	}

	/**
	 * Posts addFriend.ctl for the given id into categoryid; success triggers the addSuccess
	 * broadcast and closes the screen.
	 */
	@SuppressWarnings("static-access")
	private void getFriendList(String id, String categoryid) {

		// 添加主体内容的对象
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("friendType", "0");
		data.put("id", id);
		data.put("categoryid", categoryid);

		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "friend/addFriend.ctl", data, "POST", "JSON");
	}

	/**
	 * Same shape as moveGroup but keyed by fansid and posted to moveFans.ctl; parseResponse has no
	 * branch for this URL, so a success reply triggers nothing.
	 */
	private void gsmoveGroup(String friendid, String fromgroupId, String togroupId) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("fansid", friendid);
		data.put("fromCategoryid", fromgroupId);
		data.put("toCategoryid", togroupId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("friend/moveFans.ctl");
		nbRequest.sendRequest(m_handler, "friend/moveFans.ctl", data, "POST", "JSON");
	}

	/**
	 * Keyed by focusid and posted to moveFocus.ctl; like gsmoveGroup, its reply matches no branch
	 * in parseResponse.
	 */
	private void fsmoveGroup(String friendid, String fromgroupId, String togroupId) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("focusid", friendid);
		data.put("fromCategoryid", fromgroupId);
		data.put("toCategoryid", togroupId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("friend/moveFocus.ctl");
		nbRequest.sendRequest(m_handler, "friend/moveFocus.ctl", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		dismissProgressDialog();
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj != null) {
			try {
				if (jsonObj.has("code")) {
					String code = jsonObj.getString("code");
					// Only code "0" is acted on; any other code, or a reply without "code", is
					// ignored without feedback.
					if ("0".equals(code)) {
						if (request.getUrl().equals("friend/moveFriend.ctl")) {
							FriendsListFragment.REQUESTCODE_01 = true;
							if (request.getUrl().endsWith("friend/moveFriend.ctl")) {
								Intent intent = new Intent();//创建Intent对象
								intent.setAction("MOVEGROUP");
								intent.putExtra("movegroup", "1");
								// Receivers registered for MOVEGROUP get the extra movegroup = "1"
								// to learn the friend changed category.
								sendBroadcast(intent);
								Toast.makeText(this, "移动分组成功", Toast.LENGTH_SHORT).show();
							}
						} else if (request.getUrl().equals("friend/addFriendApply.ctl")) {
							Toast.makeText(getApplicationContext(), "好友验证已发送", Toast.LENGTH_LONG).show();
						} else if (request.getUrl().equals("friend/getAllCollectedFriends.ctl")) {
							// Entries without categroyid or type, or with type "9", are skipped:
							// of [{type "1"}, {type "9"}] only the first becomes a row.
							JSONArray array = jsonObj.getJSONArray("body");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject js = array.getJSONObject(i);
								if (js.has("categroyid") && js.has("type")
										&& !js.getString("type").equals("9")) {
									hashMap.put("categroyid", js.getString("categroyid"));
									hashMap.put("title", js.getString("title"));
									colleagueList.add(hashMap);

								}
							}
							// While the colleague tab is selected, this makes `list` share colleagueList so
							// it shows this data.
							// colleagueList is never cleared, so a repeated response appends duplicate
							// rows.
							if (mTvColleague.isSelected()) {
								list = colleagueList;
							}
							adapter.notifyDataSetChanged();
						} else if (request.getUrl().equals("friend/getOtherFriend.ctl")) {

							// "model" is read back from the request's own parameters: "1" fills
							// clientList (Client tab) and any other value fills supplierList (supplier tab).
							// The adapter is refreshed after the loop in case the shown tab's list
							// grew.
							Object object = request.getM_data().get("model");
							JSONArray array = jsonObj.getJSONArray("body");
							for (int i = 0; i < array.length(); i++) {
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject js = array.getJSONObject(i);
								if (js.has("categroyid")
										&& js.has("type")
										&& !js.getString("type").equals("9")) {
									hashMap.put("categroyid", js.getString("categroyid"));
									hashMap.put("title", js.getString("title"));

									// The model parameter is an Object here; equals with the
									// String "1" matches because the request was built with String
									// values.
									if ("1".equals(object)) {
										clientList.add(hashMap);
									} else {
										supplierList.add(hashMap);
									}
								}
							}
							adapter.notifyDataSetChanged();
						} else if (request.getUrl().equals("friend/addFriend.ctl")) {

							// Receivers listening for addSuccess are told before the screen
							// closes.
							Intent intent = new Intent();//创建Intent对象
							intent.setAction("addSuccess");
							sendBroadcast(intent);
							finish();
						}
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
				System.out.println(e);
			}
		}
	}

	@Override
	public void LeftAction(View v) {
		// The title bar's left button closes the screen with no further action.
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Each case selects one tab, points list at that tab's backing list and refreshes; because
		// list shares that object, rows appended by later replies appear on the next
		// notifyDataSetChanged.
		switch (v.getId()) {
			case R.id.colleague:
				mTvColleague.setSelected(true);
				mClient.setSelected(false);
				mSupplier.setSelected(false);
				list = colleagueList;
				adapter.notifyDataSetChanged();
				break;
			case R.id.supplier:
				mTvColleague.setSelected(false);
				mClient.setSelected(false);
				mSupplier.setSelected(true);
				list = supplierList;
				adapter.notifyDataSetChanged();
				break;
			case R.id.Client:
				mTvColleague.setSelected(false);
				mClient.setSelected(true);
				mSupplier.setSelected(false);
				list = clientList;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	
}
