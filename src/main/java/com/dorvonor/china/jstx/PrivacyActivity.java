/*
 * Loads and saves the user's privacy settings: who may add them as a friend (fType) and who may
 * see their circle posts (pType, optionally a chosen list of friends). On create it sends
 * user/getVerify.ctl; that reply checks the matching radio buttons, keeps the reply message, then
 * sends friend/getAllCollectedFriends.ctl, whose groups fill listUsers and pre-check friends in
 * map. The adapter draws one checkbox per friend and keeps map in step with taps, keyed by list
 * position. Saving reads the radios and map, stores fType in preferences and posts
 * user/verifyChange.ctl, whose reply message is shown as a toast.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyActivity extends NBActivity {
	private String users;
	private RadioGroup radioGroupaddfriend;
	private RadioButton radio_addfriend1, radio_addfriend2, radio_cricle1,
			radio_cricle2, radio_cricle3;
	private com.dorvonor.china.office.view.MyListView myListView1;

	private ArrayList<List<String>> list3;
	private ArrayList<String> list2 = new ArrayList<String>();
	private ArrayList<FriendModel> listUsers;
	private Myadapter myadapter;
	private String fType, pType;
	/**
	 * Checked friends: the key is the friend's index in listUsers as a string, the value is that
	 * friend's userid. Filled from the friend-list reply and from checkbox taps, and read when
	 * saving with the third circle option.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private ArrayList<String> arraylist = new ArrayList<String>();
	/**
	 * Message text from the getVerify reply; a friend whose shown name occurs in it starts out
	 * checked.
	 */
	private String message;
	private com.dorvonor.china.jstx.tools.ImageDownLoad downLoad;
	private ImageView imageView1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_privacy);
		this.findViewById(R.id.left_button).setVisibility(View.VISIBLE);

		((TextView) this.findViewById(R.id.client)).setText("隐私设置");
		Button btn_ok = (Button) this.findViewById(R.id.btn_file);
		btn_ok.setText("保存");

		radio_addfriend1 = (RadioButton) findViewById(R.id.radio_addfriend1);
		radio_addfriend2 = (RadioButton) findViewById(R.id.radio_addfriend2);
		radio_cricle1 = (RadioButton) findViewById(R.id.radio_cricle1);
		radio_cricle2 = (RadioButton) findViewById(R.id.radio_cricle2);
		radio_cricle3 = (RadioButton) findViewById(R.id.radio_cricle3);
		radioGroupaddfriend = (RadioGroup) findViewById(R.id.RadioGroup01);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		// Each tap on the third circle option toggles the friend list and swaps the arrow icon, so
		// tapping it again while it is already checked collapses the list.
		radio_cricle3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myListView1.getVisibility() == View.GONE) {
					myListView1.setVisibility(View.VISIBLE);
					imageView1.setImageResource(R.drawable.pinglun_shouqi);
				} else {
					myListView1.setVisibility(View.GONE);
					imageView1.setImageResource(R.drawable.pinglun_more);
				}
			}
		});
		RadioGroup radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);

		// Choosing either of the first two circle options collapses the list if it is open;
		// choosing the third changes nothing here, so checking it from the getVerify reply does
		// not open the list.
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == radio_cricle3.getId()) {

						}
						if (checkedId == radio_cricle1.getId()) {
							if (myListView1.getVisibility() == View.VISIBLE) {
								myListView1.setVisibility(View.GONE);
								imageView1.setImageResource(R.drawable.pinglun_more);
							}
						}
						if (checkedId == radio_cricle2.getId()) {
							if (myListView1.getVisibility() == View.VISIBLE) {
								myListView1.setVisibility(View.GONE);
								imageView1.setImageResource(R.drawable.pinglun_more);
							}

						}
					}

				});
		// The friend-list request is sent only from the getVerify branch of parseResponse, and its
		// reply fills listUsers and the adapter set up below.
		getPricacyData();
		listUsers = new ArrayList<FriendModel>();
		myListView1 = (MyListView) this.findViewById(R.id.myListView1);
		// Hidden at first; only a tap on the third circle option opens it.
		myListView1.setVisibility(View.GONE);
		myadapter = new Myadapter();
		myListView1.setAdapter(myadapter);

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If neither button is checked, fType keeps its previous value, which is null
				// before the first save.
				if (radio_addfriend1.isChecked()) {
					fType = "0";
				} else if (radio_addfriend2.isChecked()) {
					fType = "1";
				}
				if (radio_cricle1.isChecked()) {
					pType = "0";
					users = "";
				} else if (radio_cricle2.isChecked()) {
					pType = "1";
					users = "";
				} else if (radio_cricle3.isChecked()) {
					// users becomes each checked userid followed by a comma in HashMap iteration
					// order, e.g. ids u1 and u2 give "u1,u2,"; with nothing checked it is an empty
					// string.
					pType = "2";
					StringBuilder builder = new StringBuilder();
					// 遍历map的values值
					Iterator iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String val = (String) entry.getValue();
						builder.append(val);
						builder.append(",");
					}
					users = builder.toString();
				}
				// Only fType is kept locally; pType and users go only to the server.
				SharedPrefereceHelper.putString("Friends_validation", fType);
				uploadData();
			}
		});
	}

	/**
	 * Asks for all friends in their groups; the reply is handled in the first branch of
	 * parseResponse.
	 */
	private void getData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("netStatus", "");
		NBRequest request = new NBRequest();
		request.sendRequest(m_handler,
				"friend/getAllCollectedFriends.ctl",
				data, "POST", "JSON");

	}

	/**
	 * The progress dialog opened here is closed in the friend-list branch of parseResponse, after
	 * the chained second request.
	 */
	private void getPricacyData() {
		showProgressDialog("", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		NBRequest request = new NBRequest();
		request.sendRequest(m_handler, "user/getVerify.ctl", data, "POST",
				"JSON");
	}

	private void uploadData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("fType", fType);
		data.put("pType", pType);
		data.put("users", users);
		NBRequest request = new NBRequest();
		request.sendRequest(m_handler, "user/verifyChange.ctl", data, "POST",
				"JSON");
	}

	/**
	 * Dispatches on the request URL, with one branch per endpoint; super.parseResponse runs after
	 * whichever branch matched.
	 */
	@Override
	public void parseResponse(NBRequest request) {
		if ("friend/getAllCollectedFriends.ctl".equals(request.getUrl())) {
			try {

				list3 = new ArrayList<List<String>>();
				JSONObject jsonObj = request.getJSONObject();
				JSONArray array;
				if (jsonObj != null && jsonObj.has("code")) {
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if ("0".equals(x)) {

						array = jsonObj.getJSONArray("body");
						// Each body entry is a group with a friends array; every friend of every
						// group is appended to listUsers, so positions run across groups, e.g.
						// groups of 2 and 3 friends give positions 0 to 4.
						for (int i = 0; i < array.length(); i++) {
							GroupModel fm2 = new GroupModel(array.getJSONObject(i));
							JSONObject js = array.getJSONObject(i);
							if (js.has("type")) {
								int type = js.getInt("type");
								if (type == 9) {

								} else {

								}
							}

							JSONArray array2 = js.getJSONArray("friends");
							List<String> listchild = new ArrayList<String>();
							FriendModel model;
							for (int j = 0; j < array2.length(); j++) {

								JSONObject js1 = array2.getJSONObject(j);
								if (js1.has("isOnline")) {
									listchild.add(js1.getString("isOnline"));
									if (!"0".equals(js1.getString("isOnline"))) {

										Log.d("tag", "===================总长度："
												+ array2.length() + "j=" + j);
									} else {

									}
								}

								FansModel fm = new FansModel(js1);
								model = fm;
								listUsers.add(fm);
								String shown = fm.getRemarkName() != null
										&& !fm.getRemarkName().equals("") ? fm
										.getRemarkName() : fm.getUserNickName();
								// A friend is pre-checked when the name shown for it (remark name,
								// else nickname) is part of message; its key is its new last index
								// in listUsers, matching the position the adapter checks.
								if (!"".equals(message) && message.contains(shown == null ? "" : shown)) {
									map.put((listUsers.size() - 1) + "", fm.getUserid());
								}
							}
							// The list refresh and dialog close run after each group, not once
							// after the loop.
							myadapter.notifyDataSetChanged();
							dismissProgressDialog();
						}

					} else {
						String message = jsonObj.get("message").toString();
						if ("分组列表为空".equals(message)) {

						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog();

			}

		}
		if ("user/getVerify.ctl".equals(request.getUrl())) {
			JSONObject object = request.getJSONObject();
			try {
				if (object != null && object.has("code")) {
					String msg = object.getString("code");
					if (msg.equals("0")) {
						JSONObject body = object.getJSONObject("body");
						message = object.getString("message");
						// These locals shadow the fields; the fType and pType fields are set only
						// when the save button is pressed.
						String pType = body.getString("pType");
						String fType = body.getString("fType");
						// fType "0" selects the first add-friend button and "1" the second; pType
						// "0", "1", "2" select the three circle options. Any other value leaves
						// the radios unchanged.
						if (fType.equals("1")) {
							radio_addfriend2.setChecked(true);
						} else if (fType.equals("0")) {
							radio_addfriend1.setChecked(true);
						}
						if (pType.equals("0")) {
							radio_cricle1.setChecked(true);
						} else if (pType.equals("1")) {
							radio_cricle2.setChecked(true);
						} else if (pType.equals("2")) {
							radio_cricle3.setChecked(true);
						}
						// Chained here so the friend list is parsed after message is known, which
						// the pre-check needs.
						getData();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if ("user/verifyChange.ctl".equals(request.getUrl())) {
			JSONObject object = request.getJSONObject();
			try {
				if (object != null) {
					// Shows the server message whatever the result code is.
					String message = object.getString("message");
					showToast(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.parseResponse(request);
	}

	@Override
	public void LeftAction(View v) {
		this.finish();
	}

	class Myadapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			return listUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return listUsers.get(position).getUserid();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's holder when the view is recycled; the checked state comes only from
		 * map, so a recycled checkbox shows the state of its new position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder = null;
			FriendModel entity = listUsers.get(position);

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PrivacyActivity.this).inflate(
						R.layout.privacy_item, null);
				holder.radio_name = (CheckBox) convertView
						.findViewById(R.id.radio_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The remark name wins when it is non-empty. The check against message in
			// parseResponse uses the same name.
			if (entity.getRemarkName() != null
					&& !entity.getRemarkName().equals("")) {
				holder.radio_name.setText(entity.getRemarkName());
			} else {
				holder.radio_name.setText(entity.getUserNickName());
			}

			// 已在隐私名单中的好友默认勾选
			holder.radio_name.setChecked(map.containsKey(position + ""));
			
			final int pos = position;
			// A new listener is set on every bind, so a recycled row acts on its current position;
			// checking puts that position's userid in map, unchecking removes the key.
			holder.radio_name.setOnClickListener(new MyClickListener(holder,
					position) {
				@Override
				void click(ViewHolder holder, View v, int position) {
					int id = v.getId();

					if (id == holder.radio_name.getId()) {
						if (holder.radio_name.isChecked()) {
							map.put(position + "", listUsers.get(pos).getUserid());
						} else {
							map.remove(position + "");
						}

					}

				}
			});
			return convertView;
		}

		/**
		 * Keeps the holder and position from bind time and forwards each click to click with them.
		 */
		abstract class MyClickListener implements View.OnClickListener {
			int position;
			ViewHolder holder;

			public MyClickListener(ViewHolder h, int p) {
				this.position = p;
				this.holder = h;
			}

			@Override
			public void onClick(View v) {
				click(holder, v, position);
			}

			abstract void click(ViewHolder holder, View v, int p);

		}

	}

	/**
	 * Caches the row's checkbox so recycled rows skip the view lookup.
	 */
	class ViewHolder {

		CheckBox radio_name;

	}

}
