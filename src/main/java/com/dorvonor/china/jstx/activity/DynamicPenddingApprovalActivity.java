/*
 * Lists pending-approval items fetched from the server. Pulling down reloads from the top, and
 * pulling up appends the next batch. Each request posts the user's personal number, the mark
 * PENDDING and a cursor sent as affairNo, which is empty for a reload or holds the affairNo of the
 * last loaded item for load-more. parseResponse merges the reply into dynamicList, attaches each
 * item's icon path from the reply's result map, and picks the pull modes from the number of items
 * held. A "MattersDataChanged" broadcast forces a full reload, and tapping an item opens its
 * detail with handleType 1.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.DynamicTransactionDetailActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.DynamicMattersAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @ClassName: DynamicPenddingApprovalActivity
* @Description: 待办事务——待审批页面
*/
public class DynamicPenddingApprovalActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener<ListView> {

	private ListView lv_list;
	private PullToRefreshListView pull_list;
	/**
	 * Reset to 0 on reload and raised by 10 on each load-more. Paging in the request itself goes
	 * through the affairNo cursor kept in time.
	 */
	private int start = 0;
	/**
	 * Set in onRefresh. When false, parseResponse clears dynamicList before adding the reply's
	 * items; when true, it appends them.
	 */
	private boolean isLoadMore = false;
	private DynamicMattersAdapter adapter;
	private ArrayList<JSONObject> dynamicList = new ArrayList<JSONObject>();
	private int COUNT = 0;
	private View btn_file;
	private TextView tv_client;
	/**
	 * Cursor sent as affairNo: empty for a fresh query, otherwise the affairNo of the last item
	 * held.
	 */
	private String time;
	private int dataLength;

	private MyBroadcastReceiver receiver;
	private View tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_pendingapproval);

		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("MattersDataChanged");//当数据发生改变时，进行全部事物查询,刷新列表
		// Stays registered for the activity's lifetime and is unregistered in onDestroy.
		registerReceiver(receiver, filter);

		initView();
		setView();
	}

	private void initView() {
		btn_file = findViewById(R.id.btn_file);
		tv_client = (TextView) findViewById(R.id.client);
		tv_empty = findViewById(R.id.tv_empty);
		pull_list = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		lv_list = (ListView) pull_list.getRefreshableView();
		pull_list.setOnRefreshListener(this);
		// The adapter wraps dynamicList directly, so clearing or adding items and then calling
		// notifyDataSetChanged updates the rows. It is attached to the list only when a reply
		// arrives in parseResponse.
		adapter = new DynamicMattersAdapter(DynamicPenddingApprovalActivity.this, dynamicList, "PendingApproval");
		// Starts with pull-down only and puts the list into its refreshing state for the first
		// load.
		startRefreshLoading();
	}

	private void setView() {
		btn_file.setVisibility(View.GONE);
		tv_client.setText("待审批");

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DynamicPenddingApprovalActivity.this, DynamicTransactionDetailActivity.class);
				// One is subtracted from position to get the dynamicList index, because the first
				// data row follows the list's header row.
				intent.putExtra("affairNo",
						dynamicList.get(position - 1).optString("affairNo"));
				intent.putExtra("handleType", "1");
				startActivity(intent);
			}
		});
	}

	private void getNetData(String time) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		// The time argument serves as the paging cursor and is empty on a reload.
		data.put("affairNo", time);
		data.put("start", "0");
		data.put("mark", "PENDDING");
		NBRequest1 nbRequest = new NBRequest1();
		// The reply is handled in the parseResponse override below.
		nbRequest.sendRequest1(m_handler, "/app/formControl/getSelectForm.htk", data, "POST", "JSON", 10000);
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		// The spinner is stopped before any branching, so it also stops when the reply has no
		// JSON.
		pull_list.onRefreshComplete();
		JSONObject jsonObject = request.getJSONObject();
		if (jsonObject != null) {
			if (jsonObject.optBoolean("success")) {
				//如果是下拉刷新，先清空数据
				if (isLoadMore == false) {
					dynamicList.clear();
				}
				
				JSONArray array = jsonObject.optJSONArray("data");
				JSONObject iconObject = jsonObject.optJSONObject("result");
				// An empty page during load-more only shows a toast, limits pulling to the header
				// and returns, which keeps the items already loaded. On a reload the list has just
				// been cleared, so the toast is shown and processing continues with no items.
				if (array == null || ("[]").equals(array) || array.length() == 0) {
					if (isLoadMore) {
						Toast.makeText(DynamicPenddingApprovalActivity.this, "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
						initPullToRefreshLabel(false, true, false);
						
						adapter.notifyDataSetChanged();
						return;
					}else{
						Toast.makeText(DynamicPenddingApprovalActivity.this, "暂无待审批数据！！", Toast.LENGTH_SHORT).show();
					}
				}
				if (array != null) {
					dataLength = array.length();
					for (int i = 0; i < dataLength; i++) {
						JSONObject itemObject = array.optJSONObject(i);
						String personalNo = itemObject.optString("personalNo");
						if(!Tool.isEmpty(personalNo)){
							try {
								// The result object maps each personalNo to an icon path, which is
								// copied into the item as iconPath for the adapter. Items without
								// a personalNo get no icon.
								itemObject.put("iconPath", iconObject.optString(personalNo));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						//如果当前服务器端查询到的数据不为空,进行数据遍历,添加到集合中
						dynamicList.add(itemObject);
					}
					
					// Pull-up is offered only when more than five items are held. For example, a
					// first page of 3 items leaves pull-down only, while 12 items enable both
					// ends.
					if (dynamicList.size() <= 5) {
						initPullToRefreshLabel(false, true, false);
					} else {
						initPullToRefreshLabel(false, true, true);
					}
				}

				if (adapter == null) {
					adapter = new DynamicMattersAdapter(DynamicPenddingApprovalActivity.this, dynamicList, "PendingApproval");
				}
				// Setting the adapter on every reply is how it gets attached the first time, since
				// initView only creates it.
				lv_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// A failed reply empties the list and shows the server's msg, or a generic message
				// when msg is empty. tv_empty then serves as the placeholder.
				dynamicList.clear();
				String msg = jsonObject.optString("msg");
				if(!Tool.isEmpty(msg)){
					Toast.makeText(DynamicPenddingApprovalActivity.this, msg, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(DynamicPenddingApprovalActivity.this, "数据传输错误，请联系管理员！！", Toast.LENGTH_SHORT).show();
				}
				if (adapter == null) {
					adapter = new DynamicMattersAdapter(DynamicPenddingApprovalActivity.this, dynamicList, "PendingApproval");
				}
				lv_list.setAdapter(adapter);
				lv_list.setEmptyView(tv_empty);
				adapter.notifyDataSetChanged();
			}
		} else {
			// When the reply has no JSON, the current list is left as it is.
			Toast.makeText(DynamicPenddingApprovalActivity.this, "网络数据异常，请查看网络是否连接！！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void netErrorOperation() {
		super.netErrorOperation();
		// Stopping the spinner lets the list be pulled again after a network failure.
		pull_list.onRefreshComplete();
		Toast.makeText(this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
	}
	
	public  void startRefreshLoading(){
		initPullToRefreshLabel(false, true, false);
		pull_list.setRefreshing();
	}

	/**
	 * The mode is BOTH, start only, end only, or DISABLED when neither end flag is set. When
	 * isManual is true only the header labels are rewritten; when false, labels are set for each
	 * enabled end.
	 */
	private void initPullToRefreshLabel(boolean isManual, boolean isPullFromStart, boolean isPullFromEnd) {
		if (isPullFromStart && isPullFromEnd) {
			pull_list.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (isPullFromStart) {
			pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (isPullFromEnd) {
			pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		
		if (isManual == false) {
			if (isPullFromStart) {
				ILoadingLayout label_start = pull_list.getLoadingLayoutProxy(true, false);
				label_start.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				label_start.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				label_start.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
			if (isPullFromEnd) {
				ILoadingLayout label_end = pull_list.getLoadingLayoutProxy(false, true);
				label_end.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
				label_end.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
				label_end.setRefreshingLabel(getResources().getString(R.string.loading_more));
			}
		} else {
			ILoadingLayout label_start = pull_list.getLoadingLayoutProxy(true, false);
			label_start.setPullLabel(getResources().getString(R.string.pull_down_refresh));
			label_start.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
			label_start.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("MattersDataChanged".equals(action)) {
				// Resets paging and clears the list, then requests directly without changing
				// isLoadMore. If the last pull was a load-more, the reply is appended to the
				// now-empty list, which gives the same result as a reload.
				start = 0;
				dynamicList.clear();
				time = "";
				getNetData(time);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull reloads from the top. A footer pull loads the items after the last one
		// held.
		if (refreshView.isHeaderShown()) {
			isLoadMore = false;
			start = 0;
			
			time = "";
		} else {
			isLoadMore = true;
			
			start = start + 10;
			// With no items loaded, time keeps its previous value as the cursor.
			if(dynamicList.size()==0){
				
			}else{
				time = dynamicList.get(dynamicList.size()-1).optString("affairNo");
			}
			
		}
		getNetData(time);
	}
}
