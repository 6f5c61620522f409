/*
 * Reads the device's phone contacts in the background, keeps those with 11-digit numbers, and asks
 * the server about them before listing them. MyAsyncQueryHandler builds the contact list and a
 * string of quoted numbers, which getContactsStatusList then posts. parseResponse tags each
 * contact with the server's flag and hands the grouped list to the adapter and the alphabetic bar.
 * A progress bar stays visible from onCreate until the query yields nothing, the reply is handled,
 * or the network fails. A header image also takes a screenshot and opens a handwriting screen on
 * it.
 */
package com.dorvonor.china.jstx.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.InviteContactsAdapter;
import com.dorvonor.china.jstx.model.ContactModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RightAddFriendPhoneActivity extends NBActivity implements View.OnClickListener{

	private static final String TAG = "RightAddFriendPhoneActivity";

	private TextView phnumber;

	private QuickAlphabeticBar alpha;

	private ListView personList;

	private TextView tv_client;

	private LayoutInflater inflater;

	private InviteContactsAdapter adapter;

	private ImageButton left;

	/**
	 * Contacts kept from the query, in sort-key order. parseResponse reads this list and relies on
	 * the request being sent only when the list is non-empty.
	 */
	private List<ContactModel> list;

	private Button addContactBtn;

	/**
	 * Ids of contacts already kept; an id is recorded only when that contact had an 11-digit
	 * number.
	 */
	private Map<Integer, ContactModel> contactIdMap = null;

	private AsyncQueryHandler asyncQuery;

	private ProgressBar progressBarPhonenumber;
	
	private NBRequest m_Request = new NBRequest();
	
	/**
	 * Screenshot destination on external storage; the header-image click writes it and passes it
	 * to the handwriting screen as "path".
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		inflater = LayoutInflater.from(this);
		setContentView(inflater.inflate(R.layout.friends_contacts_page, null));
		
		personList = (ListView) findViewById(R.id.acbuwa_list);
		tv_client = (TextView) findViewById(R.id.client);
		tv_client.setText(R.string.telephone_number);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		alpha = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		progressBarPhonenumber = (ProgressBar) findViewById(R.id.progressBarPhonenumber);
		
		startProgress();
		
		init();
		
		View cc = new View(this);
		cc.setBackgroundColor(0);
		
	}
	
	/**
	 * Hides the spinner after the base class handles a network error, so it does not stay visible.
	 */
	protected void netErrorOperation()
	{
		super.netErrorOperation();
		stopProgress();
	};
	
	void startProgress()
	{
		progressBarPhonenumber.setVisibility(View.VISIBLE);
	}
	
	void stopProgress()
	{
		progressBarPhonenumber.setVisibility(View.GONE);
	}
	

	private void init()
	{

		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection =
		{ ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY };

		// Token and cookie are not read by onQueryComplete; rows are sorted by sort_key with
		// localized collation, so contacts reach the adapter in that order.
		asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * Binds the list to a new adapter and gives the alphabetic bar this list view before showing
	 * the bar; it is only called with a non-empty list.
	 */
	private void setAdapter(List<ContactModel> list)
	{
		adapter = new InviteContactsAdapter(this, list, alpha);
		personList.setAdapter(adapter);
		alpha.init(RightAddFriendPhoneActivity.this);
		alpha.setListView(personList);
		alpha.setHight(alpha.getHeight());
		alpha.setVisibility(View.VISIBLE);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				ContactModel item = (ContactModel) RightAddFriendPhoneActivity.this.adapter.getItem(position);
			}
		});
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler
	{

		private static final String TAG = "RightAddFriendPhoneActivity";

		public MyAsyncQueryHandler(ContentResolver cr)
		{
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			// A null or empty cursor stops the progress bar, and no request is sent.
			if (cursor != null && cursor.getCount() > 0)
			{
				contactIdMap = new HashMap<Integer, ContactModel>();
				list = new ArrayList<ContactModel>();

				StringBuffer sb = new StringBuffer();
				sb.append("{list : [");

				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++)
				{
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					// Spaces are removed before the length test, so "123 4567 8901" counts as the
					// 11-digit number 12345678901.
					number = number.replace(" ", "");

					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// Only the first 11-digit number of each contact is kept. Because an id is
					// recorded only for a kept number, a contact whose first row is "123 4567" and
					// second row is "123 4567 8901" is still added, with the second number.
					if (contactIdMap.containsKey(contactId))
					{
						// 无操作
					}
					else
					{
						// 创建联系人对象
						ContactModel cb = new ContactModel();
						cb.setDisplayName(name);
						cb.setPhoneNum(number);
						if (number.length() == 11)
						{
							// Each kept number is quoted and followed by a comma, so two numbers A
							// and B give "{list : ['A','B',]}".
							sb.append("'" + number + "',");

							cb.setSortKey(sortKey);
							cb.setContactId(contactId);
							cb.setPhotoId(photoId);
							cb.setLookUpKey(lookUpKey);
							list.add(cb);
							contactIdMap.put(contactId, cb);
						}
					}
				}

				sb.append("]}");

				// With no kept numbers no request is sent, so the spinner is stopped here.
				if (list.size() == 0)
				{
					stopProgress();
				}
				else
				{
					getContactsStatusList(sb.toString());
				}
			}
			else
			{
				stopProgress();
			}
			// The cursor is closed on both paths, after its rows have been copied into
			// ContactModel objects.
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			ScreenShot.shoot(RightAddFriendPhoneActivity.this, filePath);
			Intent intent = new Intent(RightAddFriendPhoneActivity.this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// 根据发送的通讯录获取当前的用户的状态，通过与stutus是否为0
	// 加好友/邀请/已经添加

	private void getContactsStatusList(String contactsString)
	{
		// The shared request's URL is not set, because parseResponse in this class handles every
		// reply the same way without checking it.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("contactsList", contactsString);
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		m_Request.sendRequest(m_handler, "user/verifyAppUser.ctl", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request)
	{
		super.parseResponse(request);
		try {
			JSONObject jsonObj = request.getJSONObject();
			if (jsonObj == null)
			{
				showToast(R.string.net_connect_error);
			}
			else
			{
				int code = Integer.valueOf(request.getCode());
				System.out.println(code);

				List<ContactModel> addlist = new ArrayList<ContactModel>();
				List<ContactModel> invitelist = new ArrayList<ContactModel>();
				List<ContactModel> alreadlylist = new ArrayList<ContactModel>();
				List<ContactModel> alllist = new ArrayList<ContactModel>();
				if (code == 0)
				{

					Gson g = new Gson();
					// The body maps each phone number to a flag; Gson reads JSON numbers into a
					// raw map as Double, hence the Double values.
					Map<String, Double> map = g.fromJson(jsonObj.getString("body"), HashMap.class);

					Log.d("ald", map.toString());

					
					for (int i = 0; i < list.size(); i++)
					{
						Log.d("ald", "num=" + list.get(i).getPhoneNum());
						Double flag = map.get(list.get(i).getPhoneNum().replace(" ", ""));
						Log.d("flag", "flag=" + flag);
						// A number that is missing from the body is treated as flag 0.
						if (flag == null)
						{
							flag = 0.0;
						}
						// Flags 1 and 2 go to their own groups and flag 0 to a third; any other
						// value, such as 3, leaves the contact out of the display.
						if (flag == 1)
						{
							list.get(i).setAddFriendFlag(1);
							addlist.add(list.get(i));
						}
						else if (flag == 2)
						{
							list.get(i).setAddFriendFlag(2);
							invitelist.add(list.get(i));
						}
						else if (flag == 0)
						{
							list.get(i).setAddFriendFlag(0);
							alreadlylist.add(list.get(i));
						}
					}

					// Display order is flag 0 first, then 1, then 2, and each group keeps the
					// sort-key order of list.
					alllist.addAll(alreadlylist);
					alllist.addAll(addlist);
					alllist.addAll(invitelist);
					// An empty result leaves the list without an adapter, but the spinner is still
					// stopped below.
					if (alllist.size() > 0)
					{

						setAdapter(alllist);
					}
				}else if(code == 1)
				{
					String mes = jsonObj.getString("message");	
					Toast.makeText(this, mes,Toast.LENGTH_SHORT).show();
				}
				// Runs for every code, but is skipped when the JSON is null, the code is missing or
				// a JSONException is thrown.
				stopProgress();
			}
		} catch (JSONException | NumberFormatException e) {
			// A bad JSON body or a non-numeric code is only logged, and the spinner is stopped so
			// it does not stay visible.
			e.printStackTrace();
			stopProgress();
		}
	}
}
