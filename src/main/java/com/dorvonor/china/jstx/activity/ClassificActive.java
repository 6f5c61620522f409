/*
 * Shows a paged list of activities for one chosen category, with a keyword search that replaces
 * the list. Tapping a category in the grid, pulling to refresh, scrolling to the bottom and
 * retrying all clear or extend the shared communities list and then call the paged request. The
 * search box calls a separate keyword request instead. Both requests go to the same endpoint
 * through m_handler and come back to parseResponse, which appends the parsed models and then calls
 * onSuccess or shows the empty prompt. The isLoading flag holds off new requests until a response
 * is parsed, and isSearch stops scroll paging while search results are shown.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ActivetAdapter;
import com.dorvonor.china.jstx.adapter.ClassfiyAdapter;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动分类详情页
 * 
 */
public class ClassificActive extends NBActivity implements LoadingListener {

	private PullDownListView communitylist;
	private ActivetAdapter adapter;
	private ImageButton back;
	private EditText searchContent;
	private PullToRefreshView mPullView;
	private GridView grid;
	private ClassfiyAdapter classAdapter;
	private TextView titleName;
	private TextView currentTitle;// 当前活动分类
	private View footerView;
	// 时间格式化类
	private SimpleDateFormat mSdf;
	private Calendar cal;
	private LinearLayout loading_empty_prompt_linear;
	private LoadingHelper loadingHelper;
	private int firstItem;
	private int visibleItem;
	private int totalItem;
	private TextView loading_empty_text;

	/**
	 * Indexed by the clicked grid position to set the category title, so position 0 shows the
	 * first label.
	 */
	public String[] tvstr = new String[] { "教育", "环保", "交通", "儿童", "敬老", "助残",
			"帮扶", "更多" };

	/**
	 * Page sent with the category request. It is reset to 1 for a new category or a refresh, and
	 * raised by one for each bottom-of-list load.
	 */
	private int currentPage = 1;
	private boolean isLoading = false;
	private boolean isSearch = false;
	private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();
	/**
	 * Category code sent to the server. It starts at 0, and a grid tap sets it to position + 1, so
	 * tapping the third cell (position 2) requests type 3 and shows 交通 as the title.
	 */
	private int type = 0;// 活动分类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classfic_active);
		// 初始化view
		initView();
		// The first load uses type 0 and page 1, before any category has been tapped.
		loadingHelper.ShowLoading();
		getDataFromServer();

	}

	private void initView() {
		// 分类GridView
		grid = (GridView) findViewById(R.id.grid);
		classAdapter = new ClassfiyAdapter(this);
		grid.setAdapter(classAdapter);

		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("活动分类");

		currentTitle = (TextView) findViewById(R.id.currentTitle);

		searchContent = (EditText) findViewById(R.id.searchContent);
		// 分类选择 选择后去服务器取出数据
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Taps are ignored while a request is in flight, because parseResponse appends to
				// the same shared list.
				if (!isLoading) {
					type = position + 1;
					currentPage = 1;
					// Clearing and notifying the adapter before the request empties the visible
					// list right away. The response then fills it from page 1.
					communities.clear();
					adapter.notifyDataSetChanged();

					loadingHelper.ShowLoading();
					getDataFromServer();
					currentTitle.setText(tvstr[position]);
				} else {
					Toast.makeText(ClassificActive.this, "正在发送请求请稍后",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 搜索按钮
		searchContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Search is skipped without notice while a request is loading. Returning
						// true consumes the editor action either way.
						if (!isLoading) {
							String keyWord = v.getText().toString().trim();
							if ("".equals(keyWord) || keyWord == null) {
								showToast("请输入搜索内容");
							} else {
								loadingHelper.ShowLoading();
								// The keyword request carries no page number, so its results fill
								// the emptied list in one response.
								communities.clear();
								adapter.notifyDataSetChanged();
								// 请求服务器
								getDataFromServer(keyWord);
							}
						}

						return true;
					}
				});
		initList();
	}

	private void initList() {
		// 时间格式化(yyyy-MM-dd HH:mm:ss)
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		footerView = View.inflate(this, R.layout.loading_foot_view, null);
		communitylist = (PullDownListView) findViewById(R.id.communityList);
		mPullView = (PullToRefreshView) findViewById(R.id.pullView);

		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);

		adapter = new ActivetAdapter(communities, this);
		// Adding a footer before setAdapter makes the ListView wrap the adapter, so the footer can
		// be added again later while paging. It is removed at once so that it stays hidden until a
		// page load starts.
		communitylist.addFooterView(footerView);
		communitylist.setAdapter(adapter);
		communitylist.removeFooterView(footerView);

		loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
		loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
		loadingHelper = new LoadingHelper(ClassificActive.this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);

		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onStartRefresh() {
				if (!isLoading) {
					currentPage = 1;
					communities.clear();
					getDataFromServer();
				}
			}
		});

		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Clicks on rows past the data, such as the loading footer, are ignored.
				if (position >= communities.size()) return;
				Intent intent = new Intent(ClassificActive.this,
						ActiviteInfo.class);
				// position is used directly as an index into communities.
				intent.putExtra("am",
						communities.get(position));
				startActivity(intent);

			}

		});

		communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when the last row is visible, the list is not flinging and it holds at
				// least 10 rows. For example, first 5 plus visible 5 equals a total of 10, which
				// loads page 2. totalItem includes the footer while it is attached.
				if (firstItem + visibleItem == totalItem
						&& scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING && totalItem>=10) {
					// Keyword results are not paged, so isSearch blocks this. The footer stays
					// shown until onSuccess removes it.
					if (totalItem >= 10 && !isLoading && !isSearch) {
						currentPage++;
						communitylist.addFooterView(footerView);
						getDataFromServer();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Cached here because onScrollStateChanged does not receive the row positions
				// itself.
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				totalItem = totalItemCount;
			}
		});

	}

	/**
	 * 给服务器发送请求获取数据 getDataFromServer<BR>
	 * 方法描述:给服务器发送请求获取数据<BR>
	 * 操作流程:<BR>
	 * 1 传递参数对象<BR>
	 * 2 NBRequest请求服务器获取数据<BR>
	 * 3 获取返回处理结果<BR>
	 */
	private void getDataFromServer() {

		// Set before sending, so the click, scroll and refresh handlers hold off until
		// parseResponse clears it.
		isLoading = true;
		isSearch = false;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("getListType", "3");
		data.put("type", type + "");
		data.put("currentpage", currentPage + "");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler,
				"getActivitiesListByParams.ctl", data,
				"POST", "JSON");
	}

	/**
	 * 通过关键字搜索 getDataFromServer
	 */
	private void getDataFromServer(String keyword) {
		isLoading = true;
		isSearch = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("getListType", "5");
		data.put("keyword", keyword);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler,
				"getActivitiesListByParams.ctl", data,
				"POST", "JSON");
	}

	@Override
	public boolean processError(NBRequest request) {
		return true;
	}

	/**
	 * 解析返回的数据
	 */
	@Override
	public void parseResponse(NBRequest request) {
		// Cleared first, so a new request is allowed whatever the parsing outcome.
		isLoading = false;
		JSONObject jsonObj = request.getJSONObject();
		System.out.println(jsonObj);
		JSONArray array;
		try {
			if (jsonObj != null && jsonObj.has("code")) {
				Object obcode = jsonObj.get("code");
				// The code is compared as a string, so a numeric 0 and a string "0" both count as
				// success.
				String x = obcode.toString();
				if ("0".equals(x)) {
					array = jsonObj.getJSONArray("body");
					// Each element becomes one ActivitiesModel appended to communities. A missing
					// key throws JSONException, which stops the loop and shows the empty prompt.
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonModel = (JSONObject) array.get(i);
						ActivitiesModel am = new ActivitiesModel();
						am.setActivName(jsonModel.getString("acName"));
						am.setPublishType(jsonModel.getString("publisherType"));
						am.setCommunId(jsonModel.getString("publisherId"));
						am.setDistance(jsonModel.getString("distance"));
						am.setActivStartTime(jsonModel.getString("acBeginTime"));
						am.setActivEndTime(jsonModel.getString("acEndTime"));
						am.setAcContent(jsonModel.getString("acContent"));
						am.setApplyEndTim(jsonModel.getString("applyEndTime"));
						am.setActivId(jsonModel.getString("acId"));
						am.setAcType(jsonModel.getString("acType"));
						am.setActivPhoto(jsonModel.getString("acImg"));
						am.setActivArea(jsonModel.getString("acPlace"));
						communities.add(am);
					}
					onSuccess();
				} else if (!communities.isEmpty()) {
					onSuccess();
				} else {
					// 对不起没有对应活动
					loadingHelper.HideLoading(View.GONE);
					loadingHelper.ShowEmptyData();
					loading_empty_text.setText("对不起没有对应活动");
				}
			} else {
				// 对不起没有对应活动
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("对不起没有对应活动");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText("对不起没有对应关键词的社团");
		}
	}

	public void onSuccess() {

		// Removes the paging footer, allows requests again, hides the loading prompt, ends the
		// pull-down animation and redraws the list with the appended models.
		communitylist.removeFooterView(footerView);
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		adapter.notifyDataSetChanged();
	}

	private void finishRefresh() {
		// 刷新后头布局显示刷新时间
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
	}

	@Override
	public void OnRetryClick() {
		// Retry from the empty prompt repeats the category request with the current type and page.
		loadingHelper.ShowLoading();
		getDataFromServer();
	}
}
