/*
 * Shows a manager's sales and order figures by area: a bar chart of sales over time, plus a list
 * of areas that each expand into a table of per-user rows. Loading is a chain. getCityInfo fetches
 * the user's own area, and its answer supplies parentId and areaLevel, which the chart request and
 * the paged order request both need. All three replies come back through parseResponse, which
 * picks the branch by request path. The fields loadTime, typeNo, parentId and areaLevel are shared
 * by every request and are changed by the time selector and the area popup. After either change,
 * the fragment sets the pull-to-refresh view refreshing so the data is loaded again with the new
 * filters.
 */
package com.dorvonor.china.jstx.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.manage.BarChartManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.ManageOrderDetailInfo;
import com.dorvonor.china.jstx.model.ManageOrderInfo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ArithTools;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TimeSelectedTools;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaDialog;
import com.dorvonor.china.jstx.view.AreaPopWindow;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the scroll view's refresh listener and the area label's click listener, so pull
 * gestures and taps land in the methods below.
 */
public class OrderOfManagerFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2,View.OnClickListener {

	//基础变量
	private List<ManageOrderInfo> datas = new ArrayList<>();
	/**
	 * Formats the percentage cells only; money cells use String.format instead.
	 */
	private DecimalFormat decimalFormat;

	//控件变量
	private TextView tv_type;
	private RadioGroup rg_type;
	private PullToRefreshScrollView refresh_scrollview;
	/**
	 * Bound to the same datas list that parseResponse fills, so refreshing the screen needs only
	 * updateUI.
	 */
	private NestFullListViewAdapter<ManageOrderInfo> adapter;
	private NestFullListView orderFullShowListView;
	private BarChart mChart;
	private TextView tv_addr;

	//请求数据变量
	private int typeNo=1;
	/**
	 * Page size sent with every order request.
	 */
	private int limit=10;
	/**
	 * Paging cursor for pull-up. It holds the rowId of the last detail row loaded, not a list
	 * index, and it goes back to 0 when a pull-down reply arrives.
	 */
	private int start=0;

	/**
	 * Filled from the server at first. The area popup later sets "0" for the nationwide choice,
	 * "1" for a province, and "2" to "4" for deeper picks.
	 */
	private String areaLevel;
	/**
	 * Starts as the current year and month; the time selector later replaces it with its own
	 * string.
	 */
	private String loadTime;
	/**
	 * Id of the area whose sub-areas are requested; it comes from the server first and the popup
	 * after that.
	 */
	private String parentId;

	/**
	 * Chart labels; yValues at the same index holds that bar's height, so both lists must stay the
	 * same length.
	 */
	private ArrayList<String> xValues = new ArrayList<String>();
	private ArrayList<Float> yValues = new ArrayList<Float>();

	/**
	 * The ids for each popup level are only written in this code; the requests do not read them.
	 */
	private String mssArea;
	private String mssCity;
	private String mssProvince;
	private String mssTown;

	/**
	 * Order matters: the list adapter and listeners must exist before getCityInfo, because its
	 * reply triggers updateUI and the refresh views.
	 */
	@Override
	public void initView() {
		//1、基本变量的初始化
		Calendar instance = Calendar.getInstance();
		int year = instance.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added; %02d then pads month 3 to "03".
		int month = instance.get(Calendar.MONTH) + 1;

		loadTime = String.format("%d-%02d", year, month);
		// Always two decimals: 25.6 gives "25.60", 0.5 gives "0.50", 0 gives "0.00".
		decimalFormat=new DecimalFormat("##0.00");

		//2、控件的初始化
		refresh_scrollview= (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);

		orderFullShowListView = (NestFullListView) mBaseView.findViewById(R.id.orderFullShowListView);

		tv_type = (TextView) mBaseView.findViewById(R.id.tv_type);
		rg_type = (RadioGroup) mBaseView.findViewById(R.id.rg_type);
		tv_addr= (TextView) mBaseView.findViewById(R.id.tv_areaOrChainStore);

		mChart = (BarChart) mBaseView.findViewById(R.id.barChart);
		// Chart styling is set once here; each chart reply only clears the chart and redraws it.
		BarChartManager.initBarChart(mChart);
		initScrollView();
		initListView();
		setListener();

		// Starts the load chain; nothing else is requested until this reply supplies parentId and
		// areaLevel.
		getCityInfo();
	}

	private void initScrollView() {
		refresh_scrollview.setOnRefreshListener(this);
		// Only pull-down at first; pull-up is switched on once a reply reports a non-zero count.
		refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void initListView() {

		adapter=new NestFullListViewAdapter<ManageOrderInfo>(R.layout.item_manage_table,datas) {
			@Override
			public void onBind(final int pos, final ManageOrderInfo item, NestFullViewHolder holder) {
				String title=item.getAreaName();
				// The expanded state lives on the data item, so it survives rebinding when
				// updateUI redraws the list.
				final boolean show=item.isShowDetail();

				TextView tv_name= (TextView) holder.getView(R.id.tv_name);
				final ImageView iv_down= (ImageView) holder.getView(R.id.iv_down);
				tv_name.setText(title);

				final ScrollSheetView sheet_orderOfManage= (ScrollSheetView) holder.getView(R.id.sheet_orderOfManage);
				final ArrayList<ManageOrderDetailInfo> detailList = item.getDetailList();

				// The sheet is filled and shown only when the flag is set and there are detail
				// rows; any other case shows the collapsed arrow.
				if(show){
					if(detailList!=null&&detailList.size()!=0){
						initScrollSheetView(sheet_orderOfManage,detailList,pos);
						sheet_orderOfManage.setVisibility(View.VISIBLE);
						holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
					}else{
						sheet_orderOfManage.setVisibility(View.GONE);
						holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
					}
				}else{
					holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
					sheet_orderOfManage.setVisibility(View.GONE);
				}

				// The tap flips the item's flag and toggles the sheet and arrow in place without
				// rebinding. An area with no rows only shows a toast.
				holder.getView(R.id.linear_controlShow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isShow = item.isShowDetail();
						if(detailList!=null&&detailList.size()!=0){
							if(isShow){
								item.setShowDetail(false);
								sheet_orderOfManage.setVisibility(View.GONE);
								iv_down.setImageResource(R.drawable.cuslogin_mainbase_right);
							}else{
								item.setShowDetail(true);
								sheet_orderOfManage.setVisibility(View.VISIBLE);
								iv_down.setImageResource(R.drawable.new_arrowdown_gray);
							}
						}else{
							ToastUtils.showToast(getActivity(),"该区域下无数据");
						}
					}
				});
			}

			// Builds a two-pane table. Both adapters share the same list, so a left-hand rank and
			// name line up with the right-hand figures at the same position.
			private void initScrollSheetView(ScrollSheetView sheet_orderOfManage,List<ManageOrderDetailInfo> objects,final int pos) {
				ListCommonAdapter<ManageOrderDetailInfo> leftAdapter=new ListCommonAdapter<ManageOrderDetailInfo>(getActivity(),objects,R.layout.item_common_left_sheet_100w50h) {
					@Override
					public void convert(ListCommonViewHolder holder, ManageOrderDetailInfo item, int position) {
						AutoScaleTextView astv_name= (AutoScaleTextView) holder.getView(R.id.astv_name);
						AutoScaleTextView astv_order= (AutoScaleTextView) holder.getView(R.id.astv_order);

						// Rank counts from one: position 0 shows "1".
						astv_order.setText(position+1+"");
						astv_name.setText(item.getUserName());
					}
				};

				ListCommonAdapter<ManageOrderDetailInfo> rightAdapter=new ListCommonAdapter<ManageOrderDetailInfo>(getActivity(),objects, R.layout.item_oder_of_manage_right) {
					@Override
					public void convert(ListCommonViewHolder holder, ManageOrderDetailInfo item, int position) {
						TextView tv_area= (TextView) holder.getView(R.id.tv_area);
						TextView tv_peopleCount= (TextView) holder.getView(R.id.tv_peopleCount);
						TextView tv_planSales= (TextView) holder.getView(R.id.tv_planSales);
						TextView tv_actualSales= (TextView) holder.getView(R.id.tv_actualSales);
						TextView tv_compelitionRate= (TextView) holder.getView(R.id.tv_compelitionRate);
						TextView tv_lastSaleCount= (TextView) holder.getView(R.id.tv_lastSaleCount);
						TextView tv_periodicRate= (TextView) holder.getView(R.id.tv_periodicRate);
						TextView tv_lastYearSaleCount= (TextView) holder.getView(R.id.tv_lastYearSaleCount);
						TextView tv_linkRate= (TextView) holder.getView(R.id.tv_linkRate);

						//设置各个属性的值
						tv_area.setText(item.getAreaName());
						tv_peopleCount.setText(item.getPeopleCount()+"");

						String planSaleCount = item.getPlanSaleCount();
						if(!TextUtils.isEmpty(planSaleCount)){
							// Money strings get a "¥ " prefix and two decimals, so "1234.5" shows
							// as "¥ 1234.50"; an empty value shows "¥ 0.00".
							tv_planSales.setText(String.format("%s%.2f","¥ ",Double.valueOf(planSaleCount)));
						}else{
							tv_planSales.setText("¥ 0.00");
						}

						String nowSaleCount = item.getNowSaleCount();
						if(!TextUtils.isEmpty(nowSaleCount)){
							tv_actualSales.setText(String.format("%s%.2f","¥ ",Double.valueOf(nowSaleCount)));
						}else{
							tv_actualSales.setText("¥ 0.00");
						}

						String completionRate = item.getCompletionRate();
						if(!TextUtils.isEmpty(completionRate)){
							// The rate arrives as a fraction. For example 0.256 times 100 is 25.6,
							// shown as "25.60%": positive values in one color through
							// Html.fromHtml, negative in another, zero as plain text. An empty
							// rate leaves the cell's text as it was.
							double mul = ArithTools.mul(Double.valueOf(completionRate), 100);
							if(mul>0){
								tv_compelitionRate.setText(Html.fromHtml("<font color=\"#fdb458\">"+decimalFormat.format(mul)+"%</font>"));
							}else if(mul==0){
								tv_compelitionRate.setText(decimalFormat.format(mul)+"%");
							}else{
								tv_compelitionRate.setText(Html.fromHtml("<font color=\"#11b7f3\">"+decimalFormat.format(mul)+"%</font>"));
							}
						}

						// The yearly view drops the previous-period columns, matching the header
						// columns hidden further down.
						if(3==typeNo){//年
							tv_lastSaleCount.setVisibility(View.GONE);
							tv_periodicRate.setVisibility(View.GONE);
						}else{
							String lastSaleCount = item.getLastSaleCount();
							if(!TextUtils.isEmpty(lastSaleCount)){
								tv_lastSaleCount.setText(String.format("%s%.2f","¥ ",Double.valueOf(lastSaleCount)));
							}else{
								tv_lastSaleCount.setText("¥ 0.00");
							}

							String periodicRate = item.getPeriodicRate();

							if(!TextUtils.isEmpty(periodicRate)){
								double mul = ArithTools.mul(Double.valueOf(periodicRate), 100);
								if(mul>0){
									tv_periodicRate.setText(Html.fromHtml("<font color=\"#fdb458\">"+decimalFormat.format(mul)+"%</font>"));
								}else if(mul==0){
									tv_periodicRate.setText(decimalFormat.format(mul)+"%");
								}else{
									tv_periodicRate.setText(Html.fromHtml("<font color=\"#11b7f3\">"+decimalFormat.format(mul)+"%</font>"));
								}
							}

							// These are made visible again because a row hidden while the view was
							// yearly keeps GONE after switching back to monthly or quarterly.
							tv_lastSaleCount.setVisibility(View.VISIBLE);
							tv_periodicRate.setVisibility(View.VISIBLE);
						}

						String lastYearSaleCount = item.getLastYearSaleCount();
						if(!TextUtils.isEmpty(lastYearSaleCount)){
							tv_lastYearSaleCount.setText(String.format("%s%.2f","¥ ",Double.valueOf(lastYearSaleCount)));
						}else{
							tv_lastYearSaleCount.setText("¥ 0.00");
						}

						String linkRate = item.getLinkRate();
						if(!TextUtils.isEmpty(linkRate)){
							double mul = ArithTools.mul(Double.valueOf(linkRate), 100);
							if(mul>0){
								tv_linkRate.setText(Html.fromHtml("<font color=\"#fdb458\">"+decimalFormat.format(mul)+"%</font>"));
							}else if(mul==0){
								tv_linkRate.setText(decimalFormat.format(mul)+"%");
							}else{
								tv_linkRate.setText(Html.fromHtml("<font color=\"#11b7f3\">"+decimalFormat.format(mul)+"%</font>"));
							}
						}
					}
				};

				// A new header is inflated on every bind because its label depends on the current
				// typeNo.
				View rightTitle = LayoutInflater.from(getContext()).inflate(R.layout.right_title_order_of_manager, null);

				TextView tv_last= (TextView) rightTitle.findViewById(R.id.tv_last);
				TextView tv_latv_lastPercentst= (TextView) rightTitle.findViewById(R.id.tv_lastPercent);

				// typeNo 1 means month, 2 quarter and 3 year; the header label names the previous
				// month or quarter.
				if(1==typeNo){//月
					tv_last.setText("上月销售额");
					tv_last.setVisibility(View.VISIBLE);
					tv_latv_lastPercentst.setVisibility(View.VISIBLE);
				}else if(2==typeNo){//季
					tv_last.setText("上季度销售额");
					tv_last.setVisibility(View.VISIBLE);
					tv_latv_lastPercentst.setVisibility(View.VISIBLE);
				}else if(3==typeNo){//年
					tv_last.setVisibility(View.GONE);
					tv_latv_lastPercentst.setVisibility(View.GONE);
				}

				sheet_orderOfManage.setRightTitle(rightTitle);
				// Left header and footer divider are set before the adapters, which are attached
				// last.
				sheet_orderOfManage.setLeftTitle(LayoutInflater.from(getContext()).inflate(R.layout.left_title_100w32h, null));
				sheet_orderOfManage.setFootDiver(true);
				sheet_orderOfManage.setLeftAdapter(leftAdapter);
				sheet_orderOfManage.setRightAdapter(rightAdapter);
			}
		};

		orderFullShowListView.setAdapter(adapter);
	}

	//设置点击事件
	private void setListener() {
		tv_addr.setOnClickListener(this);
		// The selector handles tv_type and rg_type and reports a time string and a type number.
		// Setting refreshing is meant to reload with them, and the delayed call closes the refresh
		// animation after 2000 ms whatever happens.
		new TimeSelectedTools(getActivity(), tv_type, rg_type, new TimeSelectedTools.SelectedCallBack() {
			@Override
			public void callBack(String time, int type) {
				loadTime=time;
				typeNo=type;
				refresh_scrollview.setRefreshing();/*先显示下拉刷新动画(下拉刷新闭合动画)*/

				refresh_scrollview.postDelayed(new Runnable() {
					@Override
					public void run() {
						refresh_scrollview.onRefreshComplete();
					}
				},2000);
			}
		});
	}

	/**
	 * Left empty; loading starts from initView through getCityInfo instead.
	 */
	@Override
	public void loadData() {
	}

	//获取省的信息
	private void getCityInfo() {
		// Dismissed at the end of parseResponse, which runs for each reply.
		showProgressDialog("正在加载中...", true);

		HashMap<String, String> data = new HashMap<>();
		// The user id comes from shared preferences; it falls back to an empty string when none is
		// stored.
		data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));

		NBRequest1 nbRequest1 = new NBRequest1();
		// The reply is routed back to parseResponse, which matches on this same path string.
		nbRequest1.sendRequest(resultHandler, "/app/VisitManage/get_user_provinceArea.htk", data, "POST", "JSON");
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_order_of_manager;
	}

	//加载区域订单管理数据
	private void loadOrderOfManageData(int start) {
		showProgressDialog("正在加载中...", true);

		HashMap<String, String> data = new HashMap<>();
		data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
		data.put("time", loadTime);
		data.put("type", typeNo+"");
		data.put("parentId", parentId);
		data.put("areaLevel", areaLevel);
		data.put("start", start+"");
		data.put("limit", limit+"");

		NBRequest1 nbRequest1 = new NBRequest1();
		nbRequest1.sendRequest(resultHandler, "/app/manage/getUserOrderInfo.htk", data, "POST", "JSON");
	}

	//获取柱状图数据
	private void getBarChartData() {
		HashMap<String, String> data = new HashMap<>();

		data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
		data.put("time", loadTime);
		data.put("type", typeNo+"");
		data.put("parentId", parentId);
		data.put("areaLevel", areaLevel);

		NBRequest1 nbRequest1 = new NBRequest1();
		nbRequest1.sendRequest(resultHandler, "/app/manage/getOrderHistogramInfo.htk", data, "POST", "JSON");
	}

	/**
	 * Handles all three replies. Whatever the result, the method ends by closing the dialog and
	 * the refresh animation so neither stays open.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		String url = request.getUrl();
		JSONObject object= request.getJSONObject();

		/** 对数据的有效性进行判断 **/
		if(object!=null){
			// optBoolean gives false when the key is missing, so a reply without "success" counts
			// as a failure.
			boolean success = object.optBoolean("success");

			if(success){//数据为真
				try {
					if(url.equals("/app/VisitManage/get_user_provinceArea.htk")){
						/************** 省对应的区域信息获取 *******************/
						JSONObject msgJson = object.optJSONObject("msg");

						if(msgJson!=null){
							//获取区域的parentId
							parentId = msgJson.optString("areaId");

							//显示省份名称
							tv_addr.setText(msgJson.optString("provinceName"));

							//获取区域级别
							areaLevel = msgJson.optString("areaLevel");

							//获取柱状图数据
							getBarChartData();

							// 加载订单管理数据
							loadOrderOfManageData(0);
						}else{
							ToastUtils.showToast(getActivity(),"数据解析错误，请联系管理员");
						}
					}else if(url.equals("/app/manage/getUserOrderInfo.htk")){
						/**************  加载订单管理数据 *******************/
						if(refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
							datas.clear();
							start=0;
						}
						refresh_scrollview.onRefreshComplete();

						//解析订单数据
						JSONArray array = object.optJSONArray("msg");
						if(array!=null&&array.length()!=0){
							int length = array.length();
							JSONObject object1;
							ManageOrderInfo manageOrderInfo;

							for(int i=0;i<length;i++){
								object1 = array.optJSONObject(i);
								manageOrderInfo = JSONToClassUtils.toConverOrderOfManage(object1);
								datas.add(manageOrderInfo);
							}

							//获取长度的信息并判断是否可以加载更多
							int count = object.optInt("count");

							// A count of 0 turns off pull-up; any other count allows loading more.
							if(count==0){
								refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else{
								refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}else if(refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
							ToastUtils.showToast(getActivity(),"无更多数据可加载！！");
							refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							ToastUtils.showToast(getActivity(),"该区域无数据");
						}

						//获取此次起始位置的信息 (from the last area that has rows: the last ones may have none)
						for(int i=datas.size()-1;i>=0;i--){
							ManageOrderInfo manageOrderInfo = datas.get(i);
							ArrayList<ManageOrderDetailInfo> detailList = manageOrderInfo.getDetailList();
							if(detailList!=null&&detailList.size()!=0){
								ManageOrderDetailInfo manageOrderDetailInfo =detailList.get(detailList.size() - 1);
								start=manageOrderDetailInfo.getRowId();
								break;
							}
						}

						//刷新数据
						orderFullShowListView.updateUI();
					}else if(url.equals("/app/manage/getOrderHistogramInfo.htk")){
						/**************  加载柱状图数据 *******************/
						JSONArray array = object.optJSONArray("msg");
						// Cleared first so that an empty reply does not leave the old bars in the
						// lists.
						xValues.clear();
						yValues.clear();

						if(array!=null&&array.length()!=0){
							int length = array.length();
							JSONObject chartObj;
							for(int i=0;i<length;i++){
								chartObj= array.optJSONObject(i);
								String saleroom = chartObj.optString("saleroom");

								// The bar label follows the period type: year and month, year and
								// quarter, or year alone for any other typeNo.
								if(1==typeNo){//获取日期信息(月份)
									String year =chartObj.optString("thisYear");
									String month =chartObj.optString("thisMonth");
									xValues.add(String.format("%s年%s月",year,month));
								}else if(2==typeNo){//获取日期信息（季度）
									String year =chartObj.optString("thisYear");
									String quarter =chartObj.optString("thisQuarter");
									xValues.add(String.format("%s年第%s季度",year,quarter));
								}else{//获取日期信息（年）
									String year =chartObj.optString("thisYear");
									xValues.add(String.format("%s年",year));
								}

								// A missing sales value becomes a zero-height bar, which keeps
								// xValues and yValues the same length.
								if(!TextUtils.isEmpty(saleroom)){
									yValues.add(Float.valueOf(saleroom));
								}else{
									yValues.add(Float.valueOf(0));
								}
							}

							// Old data is cleared before the redraw so bars from an earlier filter
							// do not remain.
							mChart.clear();
							BarChartManager.showBarChart(mChart, xValues, yValues, getResources().getColor(R.color.matter_title_blue),true);
							mChart.setVisibility(View.VISIBLE);
						}else{
							mChart.setVisibility(View.GONE);
							ToastUtils.showToast(getActivity(),"暂无图表统计数据");
						}
					}
				}catch (Exception e){}
			}else{
				// On failure the server's message is shown; a failed chart request also hides the
				// chart.
				ToastUtils.showToast(getActivity(),object.optString("msg"));
				if(url.equals("/app/manage/getOrderHistogramInfo.htk")){
					mChart.setVisibility(View.GONE);
				}
			}
		}

		dismissProgressDialog();
		refresh_scrollview.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down reloads the first page and the chart together.
		loadOrderOfManageData(0);
		getBarChartData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pull-up asks for the page after the last rowId saved by parseResponse.
		loadOrderOfManageData(start);
	}

	private AreaDialog areaDialog;
	private AreaPopWindow popupWindow;


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_areaOrChainStore:
				showAreaAndChainStoreDialog();
				break;
			default:
				break;
		}
	}

	private void showAreaAndChainStoreDialog() {
		// A full-screen popup; its callback returns the chosen path from the top level down, one
		// model per level.
		popupWindow = new AreaPopWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, true, new AreaPopWindow.ReturnResult() {
			@Override
			public void getResult(ArrayList<AddressModel> models) {
				if(models==null||models.size()==0){
					return;
				}

				// Reset so a shorter pick does not keep ids left over from a deeper pick made
				// earlier.
				mssProvince="";
				mssCity="";
				mssArea="";
				mssTown="";
				StringBuffer buffer = new StringBuffer();
				// The label shows only the deepest name chosen.
				buffer.append(models.get(models.size() - 1).getName());

				for(int i=0;i<models.size();i++){
					switch (i){
						case 0:
							mssProvince=models.get(i).getId();
							break;
						case 1:
							mssCity=models.get(i).getId();
							break;
						case 2:
							mssArea=models.get(i).getId();
							break;
						case 3:
							mssTown=models.get(i).getId();
							break;
					}
				}

				if(models.size()==1){//选的是省
					AddressModel addressModel = models.get(0);
					String name = addressModel.getName();
					parentId=addressModel.getId();

					// The nationwide entry is recognised only by both the name "全国" and id "1",
					// and gets level "0"; any other single pick is a province at level "1".
					if(name.equals("全国")&&"1".equals(addressModel.getId())){
						areaLevel="0";
					}else{
						areaLevel="1";
					}
				}else{//选的省以下
					// The depth of the pick sets the level: 2, 3 or 4 models give "2", "3" or "4".
					// A deeper pick keeps the previous areaLevel but still takes the new parentId.
					int pos = models.size();
					final AddressModel model = models.get(models.size() - 1);

					parentId=model.getId();

					if(2==pos){
						areaLevel="2";
					}else if(3==pos){
						areaLevel="3";
					}else if(4==pos){
						areaLevel="4";
					}
				}

				tv_addr.setText(buffer.toString());
				// Setting the view refreshing here reloads the list and chart for the new area.
				refresh_scrollview.setRefreshing();/*先显示下拉刷新动画(下拉刷新闭合动画)*/
			}
		});
		// Anchored at the top-left of the fragment's root layout.
		popupWindow.showAtLocation((View) mBaseView.findViewById(R.id.linear_all), Gravity.NO_GRAVITY, 0, 0);
	}
}
