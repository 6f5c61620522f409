/*
 * Lists the current user's batch-send records from the local chat table, querying on a worker
 * thread and applying results on the main thread. initData starts a thread that runs the query
 * with a time cursor, then posts a runnable that rebuilds or extends mOriginalDataList and sends
 * HANDLER_FRESHEN for a full load (empty time) or HANDLER_LOAD_MORE for an extra page.
 * Pull-to-refresh uses the time of the record at index 0 as the cursor. An ACTION_BATCH_REFRESH
 * broadcast triggers a full reload. Deleting one record or clearing all type "6" chats changes the
 * list, then re-renders through HANDLER_FRESHEN.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.BatchRecordApater;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.jstx.view.PullRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/***
 * 群发记录  的页面
 * **/
public class BatchRecordListActivity extends NBActivity implements View.OnClickListener, PullRefreshListView.OnRefreshListener {
	private BatchRecordApater mAdapter;
	private PrivmsgDetailListView mListView;
	private static final int HANDLER_FRESHEN = 1;
	private static final int HANDLER_LOAD_MORE = 2;
	private static final int LISTVIEW_PAGE = 10;
	private ArrayList<Chat> mOriginalDataList;
	/**
	 * Created during field initialisation, on the thread that builds the activity, so its messages
	 * and posted runnables run on that thread's looper.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Read once when the activity is constructed, so a later change to the stored user id is not
	 * seen by this screen.
	 */
	private String mUserId = SharedPrefereceHelper.getString("userid", "");
	private Button btn_file;
	private TextView titleView,tv_newBatch;
	private ImageView right_buttonTitleBarBack;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * While the receiver is registered (from onCreate to onDestroy), any broadcast with this
	 * action reloads the whole list.
	 */
	public static final String ACTION_BATCH_REFRESH = "ACTION_BATCH_REFRESH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_record_list);
		initBar();
		initView();
		initData("");
		initReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback and animations in the adapter are stopped whenever the screen is no longer
		// visible.
		if (mAdapter != null)
			mAdapter.stopPlayerAndAnimation();
	}

	private void initReceiver() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BATCH_REFRESH);
		registerReceiver(receiveBroadCast, intentFilter);
	}

	/**
	 * An empty time means a full reload that replaces the list; any other value is a cursor for
	 * loading one more page.
	 */
	private void initData(final String time) {
		new Thread() {
			public void run() {
				initDataListFromDB(time);
			};
		}.start();
	}

	private void addEmpty() {
		if (mListView != null) {
			if (mListView.getEmptyView() == null) {
				View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
				addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mListView.setEmptyView(emptyView);
			}
		}
	}

	/**
	 * Runs on the worker thread; only the query happens here, and the list is touched later inside
	 * the posted runnable.
	 */
	private void initDataListFromDB(final String time) {
		ArrayList<Chat> arrayList;
		String isOffice = SharedPrefereceHelper.getString("isOffice", "");
		// The last query argument depends on the stored isOffice flag: "1" passes "1", and any
		// other value, including empty, passes "2"; the type "6" matches the type cleared by the
		// trash button.
		if("1".equals(isOffice)){
			arrayList = ChatTable.batchMsgList(this, mUserId, "6", time, "10","1");
		}else{
			arrayList = ChatTable.batchMsgList(this, mUserId, "6", time, "10","2");
        }

		final ArrayList<Chat> loadedList = arrayList;
		// The shared list is changed only on the main thread, where the adapter reads it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 首次加载时直接覆盖原数据
				if (TextUtils.isEmpty(time)) {
					if (mOriginalDataList == null) {
						mOriginalDataList = new ArrayList<Chat>();
					} else {
						mOriginalDataList.clear();
					}
				}

				// Each loaded row is inserted at index 0, so the batch is reversed and placed
				// ahead of existing rows; existing [C] plus loaded [A, B] gives [B, A, C].
				for (Chat chat : loadedList) {
					mOriginalDataList.add(0, chat);
				}

				if (TextUtils.isEmpty(time)) {
					mHandler.sendEmptyMessage(HANDLER_FRESHEN);
				} else {
					Message msg = Message.obtain();
					msg.what = HANDLER_LOAD_MORE;
					// The number of new rows lets the handler keep the previously shown rows in
					// view after they are pushed down.
					msg.arg1 = loadedList.size();
					mHandler.sendMessage(msg);
				}
				Log.i("main", mOriginalDataList.toString());
			}
		});
	}

	private void initBar() {
		titleView = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		right_buttonTitleBarBack = (ImageView) findViewById(R.id.right_buttonTitleBarBack);
		right_buttonTitleBarBack.setVisibility(View.VISIBLE);
		right_buttonTitleBarBack.setImageResource(R.drawable.new_white_trash);
		right_buttonTitleBarBack.setOnClickListener(this);
		btn_file.setVisibility(View.GONE);
		titleView.setText(getResources().getString(R.string.s_batch_assistant));
	}

	private void initView() {
		tv_newBatch = (TextView) findViewById(R.id.tv_newBatch);
		tv_newBatch.setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		mListView = (PrivmsgDetailListView) findViewById(R.id.lv_privmsg);
		mAdapter = new BatchRecordApater(this);
		mListView.setAdapter(mAdapter);

		mListView.setItemsCanFocus(false);
		mListView.setonRefreshListener(this);
		mListView.setItemsCanFocus(false);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表首项为下拉刷新头部
				boolean isNext = (position - 1 >= 0) && (position - 1 < mOriginalDataList.size());
				// Position 1 maps to data index 0. The header (position 0), or any position past
				// the data, returns false, so the long-click is not consumed.
				if (isNext) {
					showDeleteItemDiloag(position - 1);
					return true;
				} else {
					return false;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (mAdapter != null)
			mAdapter.stopPlayerAndAnimation();
		switch (v.getId()) {

		case R.id.right_buttonTitleBarBack:
			showDeleteTipDiloag();
			break;
		case R.id.tv_newBatch:
			Intent intent = new Intent(BatchRecordListActivity.this, SelectContact.class);
			intent.putExtra("MODEL", "QUN_FA");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshData() {
		if (mOriginalDataList != null && mOriginalDataList.size() != 0) {
			// Nothing is requested while the list is empty or not yet loaded.
			initData(mOriginalDataList.get(0).getTimeMillis() + "");
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mAdapter != null)
			mAdapter.stopPlayerAndAnimation();
		if(receiveBroadCast!=null){
			unregisterReceiver(receiveBroadCast);
		}
		super.onDestroy();
	}

	/**
	 * Acts only while the activity is still reachable through the weak reference.
	 */
	private class MyHandler extends Handler {
		private boolean isFirst = true;
		private WeakReference<BatchRecordListActivity> mAcitvity;

		public MyHandler(BatchRecordListActivity activity) {
			mAcitvity = new WeakReference<BatchRecordListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BatchRecordListActivity activity = mAcitvity.get();
			if (null != activity) {
				switch (msg.what) {
				case HANDLER_FRESHEN:
					// For an empty list, the empty view is attached only on the first such
					// refresh; later empty refreshes only notify the adapter.
					if (mOriginalDataList.size() == 0) {
						if (isFirst) {
							isFirst = false;
							addEmpty();
						}
						mAdapter.setDataList(mOriginalDataList);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.setDataList(mOriginalDataList);
						// The selection is posted so it runs after the list has laid out the new
						// data, scrolling toward the end.
						mListView.post(new Runnable() {
							@Override
							public void run() {
								mListView.setSelection(mListView.getBottom());
							}
						});
					}
					dismissProgressDialog();
					break;
				case HANDLER_LOAD_MORE:
					mAdapter.setDataList(mOriginalDataList);
					mAdapter.notifyDataSetChanged();
					// Adding one skips the refresh header. With 10 new rows, position 11 is
					// selected, which is the first row that was shown before the load.
					mListView.setSelection(msg.arg1 + 1);
					mListView.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Asks for confirmation, then deletes all type 6 chats for the user and resets the assistant's
	 * summary row.
	 */
	private void showDeleteTipDiloag() {
		DialogUtils.showAlertDialog(this, "提示", "清空后无法恢复,是否清空？", new DialogUtils.ClickCallBack() {

			@Override
			public void okClick() {
				int result = 0;
				try {
					result = ChatTable.deleteChatByType(BatchRecordListActivity.this, mUserId, 6);
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
				// A thrown exception is mapped to -1, so any non-negative result counts as
				// success.
				if (result >= 0) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					// The summary row is emptied: content and time blank, count "0". The id is set
					// only when an existing row is found.
					UserSetting talkBean = new UserSetting();
					ArrayList<UserSetting> assistant = UserSettingTable.selectMsgListFromArgs(BatchRecordListActivity.this, null,
							"userId=? and type=6", new String[] { mUserId }, null);
					if (assistant != null && assistant.size() > 0) {
						talkBean.setId(assistant.get(0).getId()); // the row is updated by its id
					}
					talkBean.setUserId(mUserId);
					talkBean.setTalkContent("");
					talkBean.setTalkTime("");
					talkBean.setCompanyId(AppApplication.getCompanyId());
					talkBean.setTalkTitle(getResources().getString(R.string.s_batch_assistant));
					talkBean.setType("6");
					talkBean.setTalkCount("0");
					talkBean.setIsOffice(SharedPrefereceHelper.getString("isOffice", ""));
					UserSettingTable.updateConsumeMsgSendId(BatchRecordListActivity.this, talkBean);
					// The local list is cleared only after the database delete succeeded, so list
					// and table stay in step.
					mOriginalDataList.clear();
					mHandler.sendEmptyMessage(HANDLER_FRESHEN);
				}
			}

			@Override
			public void cancleClick() {

			}
		});
	}

	private void showDeleteItemDiloag(final int position) {
		// The record is captured before the dialog opens, so the chat id deleted is the one that
		// was long-clicked.
		final Chat chat = mOriginalDataList.get(position);
		DialogUtils.showAlertDialog(this, "提示", "该条信息删除后无法恢复,是否删除", new DialogUtils.ClickCallBack() {
			@Override
			public void okClick() {
				int result = 0;
				try {
					result = ChatTable.deleteChatItem(BatchRecordListActivity.this, mUserId, chat.getChatId());
				} catch (Exception e) {
					e.printStackTrace();
					result = -1;
				}
				if (result >= 0) {
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					// The same index is removed from the list, then a full refresh redraws it.
					mOriginalDataList.remove(position);
					mHandler.sendEmptyMessage(HANDLER_FRESHEN);
				}
			}

			@Override
			public void cancleClick() {

			}
		});
	}

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData("");
		}
		
	}

}
