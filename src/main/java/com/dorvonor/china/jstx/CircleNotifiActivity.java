/*
 * Lists the current user's group notification messages read from CircleMsgDB. A tap on a pending
 * message opens VerifyDialog, a long press deletes one message after confirmation, and the title
 * button clears all messages after confirmation. updateData re-reads the database and refreshes
 * the adapter after each deletion and whenever a "circleinf_updata" or "UpdateMsg" broadcast
 * arrives. When the user leaves through the left button or the back key, the activity returns
 * RESULT_OK with the number of messages left. A second button saves a screenshot to filePath and
 * passes that path to HanDwritingActivity.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.VerifyDialog;
import com.dorvonor.china.jstx.db.CircleMsgDB;
import com.dorvonor.china.jstx.db.CircleMsgModel;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CircleNotifiActivity extends NBActivity implements
		View.OnClickListener {

	private ArrayList<CircleMsgModel> arrayList;
	private Myadapter myadapter;
	private MyBroadcastReceiver receiver;
	private String userid;
	/**
	 * This is one fixed file name, so each screenshot replaces the previous one.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_notifi);
		Button btn_file = (Button) findViewById(R.id.btn_file);
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		TextView client = (TextView) findViewById(R.id.client);
		ListView mListView = (ListView) findViewById(R.id.listView1);
		btn_file.setText("清空");
		client.setText("群组消息");
		btn_file.setOnClickListener(this);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		// The user id is read once here, with "" when it is unset, and every later reload reuses
		// it.
		userid = SharedPrefereceHelper.getString("userid", "");
		arrayList = CircleMsgDB.fetchAllMinisec(getApplicationContext(), userid);
		// The toast shows only for a non-null empty result, so a null result gives no toast.
		if (arrayList != null && arrayList.size() == 0) {
			Toast.makeText(this, "暂无群组相关通知消息！！", Toast.LENGTH_SHORT).show();
		}
		myadapter = new Myadapter();
		mListView.setAdapter(myadapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CircleMsgModel model = arrayList.get(position);
				// Messages with agree "1" or "2" have already been handled, so tapping them does
				// nothing.
				if ("1".equals(model.getAgree()) || "2".equals(model.getAgree())) {
					return;
				} else {
					Intent intent = new Intent(getApplicationContext(),
							VerifyDialog.class);
					intent.putExtra("type", model.getType());
					// Type "4" and type "5" open the dialog only while agree is "0", and type "8"
					// opens it whatever agree is. For example, type "5" with agree "" passes the
					// first check but matches no branch, so nothing starts.
					if ("4".equals(model.getType())
							&& "0".equals(model.getAgree())) {
						intent.putExtra("msgId", model.getMsgId());
						intent.putExtra("CircleID", model.getGroupId());
						intent.putExtra("content", model.getContent());
						startActivity(intent);
					} else if ("5".equals(model.getType())
							&& "0".equals(model.getAgree())) {
						intent.putExtra("msgId", model.getMsgId());
						intent.putExtra("content", model.getContent());
						startActivity(intent);
					} else if ("8".equals(model.getType())) {
						intent.putExtra("msgId", model.getMsgId());
						intent.putExtra("CircleID", model.getGroupId());
						intent.putExtra("content", model.getContent());
						intent.putExtra("recommendID", model.getFriendId());
						startActivity(intent);
					}
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final CircleMsgModel target = arrayList.get(position);
				new AlertDialog.Builder(CircleNotifiActivity.this)
						.setTitle("删除！")
						.setMessage("是否删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The row was looked up at long-press time, so a reload
										// while the dialog is open does not change the target.
										CircleMsgModel model = target;
										CircleMsgDB.deleteAllMsg(
												getApplicationContext(),
												model.getMsgId());
										updateData();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				// Returning true consumes the long press, so the normal item click is not fired as
				// well.
				return true;
			}
		});
		
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("circleinf_updata");
		filter.addAction("UpdateMsg");
		registerReceiver(receiver, filter);
	}

	private String formatDate(long lastDateTime, long invite_time) {
		long nowTime = System.currentTimeMillis();
		Date date = new Date(nowTime);
		int nowYear = date.getYear();
		int nowDay = date.getDay();

		date.setTime(invite_time);
		int min = date.getMinutes();

		date.setTime(lastDateTime);

		final long ONE_DAY = 1000 * 60 * 60 * 24;
		String result = null;
		// getDay is the day of the week, so a message must be under 24 hours old and fall on
		// today's weekday. For example, one sent at 23:00 when it is now 08:00 is within a day but
		// on another weekday, so it gets the full date format.
		if (nowTime < lastDateTime + ONE_DAY && date.getDay() == nowDay) {
			result = DateTimeTool.getSessionDate(lastDateTime);
		} else {
			int res = 0;
			// getYear counts years since 1900; a match means the same calendar year, so the year
			// is left out of the pattern.
			if (date.getYear() == nowYear) {
				res = R.string.mm_dd_hh_mm;
			} else {
				res = R.string.yy_mm_dd;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(getResources()
					.getString(res));
			result = sdf.format(date);
		}
		return result;
	}

	@Override
	public void LeftAction(View v) {
		// The count is re-read from the database so deletions
		// made here are included, and a null result counts as 0.
		ArrayList<CircleMsgModel> circleMsgModels = CircleMsgDB
				.fetchAllMinisec(getApplicationContext(), userid);
		int count = 0;
		if (circleMsgModels != null) {
			count = circleMsgModels.size();
		}
		Intent intent = new Intent();
		intent.putExtra("count", count);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Builds the same result as LeftAction, so the back key and the left button report the
	 * remaining count the same way.
	 */
	@Override
	public void onBackPressed() {
		ArrayList<CircleMsgModel> circleMsgModels = CircleMsgDB
				.fetchAllMinisec(getApplicationContext(), userid);
		int count = 0;
		if (circleMsgModels != null) {
			count = circleMsgModels.size();
		}
		Intent intent = new Intent();
		intent.putExtra("count", count);
		setResult(RESULT_OK, intent);
		finish();
	}

	class ViewHolder {
		TextView circlel_infMsg, circle_agree, circle_time;
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter reads the arrayList field on each call, so after updateData swaps the
			// list the adapter shows the new one.
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.circlenotifi_item, null);
				holder.circle_agree = (TextView) convertView
						.findViewById(R.id.circle_agree);
				holder.circle_time = (TextView) convertView
						.findViewById(R.id.circle_time);
				holder.circlel_infMsg = (TextView) convertView
						.findViewById(R.id.circlel_infMsg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CircleMsgModel model = arrayList.get(position);
			holder.circlel_infMsg.setText(model.getContent());
			if (!Tool.isEmpty(model.getTime())) {
				// The time is stored as a string of epoch milliseconds, and Long.valueOf throws
				// NumberFormatException if it is not numeric.
				Long date = Long.valueOf(model.getTime());
				String date2 = formatDate(date, System.currentTimeMillis());
				holder.circle_time.setText(date2);
			} else {
				holder.circle_time.setText("");
			}
			// Agree values map to labels: "0" pending in black, "1" agreed in red, "2" ignored in
			// grey, and anything else is blank. Each branch sets a color because recycled rows
			// would otherwise keep the last color.
			if ("0".equals(model.getAgree())) {
				holder.circle_agree.setText("未处理");
				holder.circle_agree.setTextColor(getResources().getColor(
						R.color.black));
			} else if ("1".equals(model.getAgree())) {
				holder.circle_agree.setText("同意");
				holder.circle_agree.setTextColor(getResources().getColor(
						R.color.red));
			} else if ("2".equals(model.getAgree())) {
				holder.circle_agree.setText("忽略");
				holder.circle_agree.setTextColor(getResources().getColor(
						R.color.grey));
			} else {
				holder.circle_agree.setText("");
				holder.circle_agree.setTextColor(getResources().getColor(
						R.color.black));
			}
			return convertView;
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("circleinf_updata".equals(intent.getAction())) {
				updateData();
			}
            if("UpdateMsg".equals(intent.getAction())){
            	updateData();
            }
		}
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate, since the receiver lives as long as the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			showDialog();
			break;

		case R.id.baiban_imge:
			// The screenshot is taken first, and then its path goes to the handwriting screen.
			ScreenShot.shoot(CircleNotifiActivity.this, filePath);
			Intent intent3 = new Intent(CircleNotifiActivity.this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
		default:
			break;
		}

	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("删除！")
				.setMessage("是否清空所有有关群组的通知信息？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The clear reads the user id from preferences again instead of
								// using the userid field.
								CircleMsgDB
										.deleteAllCircleNFMes(
												CircleNotifiActivity.this,
												SharedPrefereceHelper.getString(
														"userid", ""));
								updateData();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void updateData() {
		arrayList.clear();
		// This replaces the list object, and the adapter and click listeners all read the field,
		// so they see the new rows; notifyDataSetChanged then redraws the list.
		arrayList = CircleMsgDB.fetchAllMinisec(getApplicationContext(), userid);
		if (myadapter == null) {
			myadapter = new Myadapter();
		}
		myadapter.notifyDataSetChanged();
	}
}
