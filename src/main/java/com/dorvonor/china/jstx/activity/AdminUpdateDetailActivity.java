/*
 * Lists the current user's administrative-update records from the local admin_inform table, newest
 * first, and lets the user open, delete one or clear all of them. onCreate opens the writable
 * database, builds the views and shows the refresh spinner, loads rows with getData, then attaches
 * the adapter and the click handlers. A pull from the top reloads through onRefresh. The in-memory
 * list mirrors the user's table rows, so each delete removes both the row and the list entry and
 * then redraws the adapter. Leaving by the left action or by back hands the count of remaining
 * rows to the calling screen as a result.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.document.FileShowActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AdminSecondAdapter;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.MinisecDB;
import com.dorvonor.china.jstx.model.FileModel;
import com.dorvonor.china.jstx.model.MinisecDBModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminUpdateDetailActivity extends NBActivity1 implements OnRefreshListener, OnClickListener{
	private TextView tv_client;
	private Button btn_file;
	private PullToRefreshListView pul_lv;
	private ListView list_content;
	private AdminSecondAdapter adapter;
	/**
	 * One FileModel per admin_inform row, in query order (_id descending); the adapter is built on
	 * this same list, and getData and the delete handlers keep it in step with the table.
	 */
	private ArrayList<FileModel> list = new ArrayList<FileModel>();
	/**
	 * Opened once in onCreate and shared by the loader, both delete dialogs and the two exit
	 * paths.
	 */
	private SQLiteDatabase sdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_detail);
		sdb = DataBase.getInstance(AdminUpdateDetailActivity.this)
				.getWritableDatabase();
		// Order matters: initView creates the adapter that getData fills, and settingView then
		// attaches it to the list view.
		initView();
		getData();
		settingView();
	}
	
	
	private void initView() {
		tv_client = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		pul_lv = (PullToRefreshListView) findViewById(R.id.pull_list);
		list_content = pul_lv.getRefreshableView();
		list_content.setVerticalScrollBarEnabled(false); // 取消ListView右侧的滚动条。
		
		adapter = new AdminSecondAdapter(this,list);
		
		pul_lv.setOnRefreshListener(this);
		// Puts the list into its refreshing state with top-pull labels while the first load runs;
		// getData ends that state.
		startRefreshLoading();
	}
	
	private void settingView() {
		tv_client.setText("行政更新详细列表");
		btn_file.setText("清空");
		btn_file.setOnClickListener(this);
		
		list_content.setAdapter(adapter);
		
		list_content.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the header row the pull-to-refresh list places above the items,
				// so position-1 is the index into list.
				int fileNo = list.get(position-1).getFileNo();
				SharedPrefereceHelper.putString("fileNo", fileNo);
				SharedPrefereceHelper.putString("fileName", list.get(position-1).getFileName());
				// The file number and name reach the next screen through shared preferences, while
				// both title extras are empty strings.
				Intent intent = new Intent(AdminUpdateDetailActivity.this, FileShowActivity.class);
				intent.putExtra("titleName", "");
				intent.putExtra("titleNo", "");
				startActivity(intent);
			}
		});
		
		list_content.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AdminUpdateDetailActivity.this);
				builder.setTitle("提示").setMessage("删除本条信息记录？")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String dataId = list.get(position-1).getId();
								// The row is deleted by its _id, which getData stored as text in
								// the model's id.
								sdb.delete("admin_inform", "_id==?",new String[] { dataId });
								// Runs only when the pressed row is the first (newest) list entry
								// and at least one other entry remains. The type "7" summary then
								// takes the date and name of the entry after it, the newest left.
								if(position == 1 && list.size() > 1){
									// Read before list.remove below, so position still points at
									// the following entry.
									FileModel model2 = list.get(position);
									// Reads this user's type "7" summary records; only the first
									// one is rewritten.
									ArrayList<MinisecDBModel> list1 = MinisecDB.fetchUserMinisec(AdminUpdateDetailActivity.this, SharedPrefereceHelper.getString("userid", ""), "7");
									if(list1 != null && list1.size() > 0){
										MinisecDBModel dbmodel = list1.get(0);
										dbmodel.setCOUNT("0");  //该类型未读数记录为0
										String fileCreatetime = model2.getFileCreatetime();
										SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
										try {
											// Turns the yyyy-MM-dd text back into epoch
											// milliseconds at midnight in the default time zone;
											// if it fails to parse, TIME keeps its earlier value
											// while COUNT and CONTENT are still updated.
											Date d = format.parse(fileCreatetime);
											long time = d.getTime();
											dbmodel.setTIME(time+"");
										} catch (ParseException e) {
											e.printStackTrace();
										}
										dbmodel.setCONTENT("行政新增内容："+model2.getFileName());
										MinisecDB.updateMinisecData(AdminUpdateDetailActivity.this, SharedPrefereceHelper.getString("userid", ""), "7", dbmodel);
									}
								}
								// Removal comes after the summary update so that position still
								// pointed at the right neighbour; the adapter then redraws from
								// the shorter list.
								list.remove(position-1);
								adapter.changeData(list,false);
								dialog.dismiss();
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Returning true consumes the long press, so the item click does not fire as well.
				return true;
			}
		});
		
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		// Clearing first makes a pull refresh replace the entries rather than append to them.
		list.clear();
		// Selects only the current user's rows, highest _id first.
		Cursor cursor = sdb.query("admin_inform", null, "user_id=?", new String[] { SharedPrefereceHelper.getString("userid", "")}, null, null, "_id desc");
		// moveToFirst returns false on an empty result, so the loop body is skipped and list stays
		// empty.
		boolean isEndCursor = cursor.moveToFirst();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		while(isEndCursor){
			FileModel model = new FileModel();
			String json = cursor.getString(cursor.getColumnIndex("json"));
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				model.setFileFounder(jsonObject.optString("fileFounder"));
				model.setDirectoryNo(jsonObject.optString("directoryNo"));
				// "date" is a count of milliseconds since the epoch, shown as yyyy-MM-dd; a
				// missing or non-numeric one reads as 0, like the other opt calls' defaults.
				long time = jsonObject.optLong("date");
				Date d = new Date(time);
				String StringDate = format.format(d);
				model.setFileCreatetime(StringDate);
				model.setFileName(jsonObject.optString("fileName"));
				model.setImagePath(jsonObject.optString("filePath"));
				// "fileNo" holds an integer; a missing or non-numeric one reads as 0.
				model.setFileNo(jsonObject.optInt("fileNo"));
			} catch (JSONException e) {
				// On bad json text the model keeps whatever fields were set before the failure and
				// is still added, with its id, below.
				e.printStackTrace();
			}
			model.setId(id+"");
			list.add(model);
			isEndCursor = cursor.moveToNext();
		}
		cursor.close();
		adapter.changeData(list,false);
		// The toast appears on every load, including pull refreshes, that finds no rows.
		if(list.size() == 0 ){
			Toast.makeText(AdminUpdateDetailActivity.this, "暂无新的行政内容更新！", Toast.LENGTH_SHORT).show();
		}
		// The refresh indicator is closed half a second later whether or not rows were found.
		pul_lv.postDelayed(new Runnable() {

			@Override
			public void run() {
				pul_lv.onRefreshComplete();
			}
		}, 500);
	}
	
	public void startRefreshLoading() {
		initPullToRefreshLabel(false, true, false);
		pul_lv.setRefreshing();
	}
	
	/**
	 * Picks the pull mode from the two direction flags, then, unless reset, sets labels for each
	 * enabled end; with reset it sets only the start labels, whatever the flags say. Example:
	 * (false, true, false) gives PULL_FROM_START with the pull-down texts.
	 */
	private void initPullToRefreshLabel(boolean reset, boolean pullFormStart,boolean pullFromEnd) {
		if (pullFormStart && pullFromEnd) {
			pul_lv.setMode(Mode.BOTH);
		} else if (pullFormStart) {
			pul_lv.setMode(Mode.PULL_FROM_START);
		} else if (pullFromEnd) {
			pul_lv.setMode(Mode.PULL_FROM_END);
		} else {
			pul_lv.setMode(Mode.DISABLED);
		}
		
		if (!reset) {
			if (pullFormStart) {
				ILoadingLayout startLables = pul_lv.getLoadingLayoutProxy(true,false);
				startLables.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				startLables.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				startLables.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}

			if (pullFromEnd) {
				ILoadingLayout endLabels = pul_lv.getLoadingLayoutProxy(false,true);
				endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
				endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
				endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));
			}
		}else{
			ILoadingLayout startLables = pul_lv.getLoadingLayoutProxy(true,false);
			startLables.setPullLabel(getResources().getString(R.string.pull_down_refresh));
			startLables.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
			startLables.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
		}
	}


	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only a header pull reloads; the mode chosen in startRefreshLoading allows pulling from
		// the start alone.
		if (refreshView.isHeaderShown()) {
			getData();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			showDeleteDialog();
			break;

		default:
			break;
		}
	}
	/**
	 * 清空提示框
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("清空所有数据？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Deletes every row of the current user, then empties the list to match;
						// the type "7" summary record is left as it is.
						sdb.delete("admin_inform","user_id=?",new String[]{SharedPrefereceHelper.getString("userid", "")});
						list.clear();
						adapter.changeData(list,false);
						dialog.dismiss();
					}
				}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


	@Override
	public void LeftAction(View v) {
		// Clears the saved search text before leaving.
		SharedPrefereceHelper.putString("file_search", "");
		// Counts the user's remaining rows so the calling screen receives them as the "count"
		// extra.
		Cursor cursor = sdb.query("admin_inform", null, "user_id=?",
				new String[] { SharedPrefereceHelper.getString("userid", "") },
				null, null, null);
		int count = cursor.getCount();
		cursor.close();
		Intent intent = new Intent();
		intent.putExtra("count", count);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Behaves like LeftAction, so a back press also returns RESULT_OK with the count rather
		// than finishing without a result.
		SharedPrefereceHelper.putString("file_search", "");
		Cursor cursor = sdb.query("admin_inform", null, "user_id=?",
				new String[] { SharedPrefereceHelper.getString("userid", "") },
				null, null, null);
		int count = cursor.getCount();
		cursor.close();
		Intent intent = new Intent();
		intent.putExtra("count", count);
		setResult(RESULT_OK, intent);
		finish();
	}
}
