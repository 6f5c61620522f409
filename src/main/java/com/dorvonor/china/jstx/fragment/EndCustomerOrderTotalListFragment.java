/*
 * Shows a paged table of end-customer order summaries for one period and region, fetched from the
 * server. initView reads the current year and month, wires the time selector, the refresh layout
 * and the region label, builds the table adapter, and then asks for the user's province.
 * parseResponse takes the province reply, stores its id and requests page 1 of the summary. After
 * that, the time selector, the area dialog, operate, pull-to-refresh and load-more all go through
 * getSummaryData, whose query reads the shared fields loadTime, typeNo, likeName, the mss ids and
 * screentoneName. Both replies come back through resultHandler into parseResponse, which tells
 * them apart by request URL, fills orderList and redraws through the header wrapper.
 */
package com.dorvonor.china.jstx.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.OrderSummaryInfoModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TimeSelectedTools;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaDialog;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndCustomerOrderTotalListFragment extends SuperFragment1 implements
		View.OnClickListener, XRefreshLayout.OnRefreshListener {

	/**
	 * 时间类型的按钮组
	 */
	private RadioGroup rg_type;
	private TextView tv_type;
	private FreeRecyclerView recycler_tab_orderTotalList;
	private XRefreshLayout xRefreshLayout;
	/**
	 * Rows handed to the adapter when it is built. parseResponse clears and appends to this same
	 * list object rather than assigning a new one, then calls notifyDataSetChanged on the wrapper.
	 */
	private List<OrderSummaryInfoModel> orderList = new ArrayList<OrderSummaryInfoModel>();
	private HeaderWrapper orderToatlHeaderWrapper;
	/**
	 * One layout per table column, eight in all. getLayoutIds returns this array and getLayoutNum
	 * returns its length.
	 */
	private int[] orderTotalIds = { R.layout.item_layout_product_130w,
			R.layout.item_common_tv_120w51h, R.layout.item_common_tv_120w51h,
			R.layout.item_common_tv_75w51h, R.layout.item_common_tv_120w51h,
			R.layout.item_common_tv_75w51h, R.layout.item_common_tv_120w51h,
			R.layout.item_common_tv_75w51h };
	/**
	 * Period sent as "time". initView sets it to the year and the 1-based month in two digits, so
	 * Calendar month index 2 becomes "03". The time selector callback replaces it.
	 */
	private String loadTime;
	/**
	 * Period kind from the time selector, starting at 1. Types 1 and 2 show a previous-period
	 * header labelled for last month or last quarter. Any other value hides those header labels.
	 */
	private int typeNo = 1;
	private DecimalFormat decimalFormat, decimalFormat1;
	private View titleView;
	private TextView tv_last;
	private View tv_lastPercent;
	/**
	 * Search text set by operate and sent as "likeName". It is empty by default.
	 */
	private String likeName = "";
	private AreaDialog areaDialog;
	/**
	 * Region ids, each sent only when non-empty. The province lookup fills the first one. The area
	 * dialog resets all four and refills as many levels as were picked.
	 */
	private String mssProvince;
	private String mssCity;
	private String mssArea;
	private String mssTown;
	private TextView tv_areaOrChainStore;
	/**
	 * Last page that loaded successfully. onLoadMore asks for start + 1. It stays 0 until the
	 * first summary reply arrives.
	 */
	private int start;
	// Page number sent with the latest summary request.
	private int requestedStart = 1;
	/**
	 * Optional filter, sent as "screentoneName" only when non-empty.
	 */
	private String screentoneName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void operate(String str) {
		// Stores the search text and reloads from page 1, so the old rows are dropped when the
		// reply arrives.
		likeName = str;
		getSummaryData(1);
	}

	@Override
	public void initView() {
		Calendar calendar = Calendar.getInstance();
		loadTime = String.format("%d-%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1);
		// decimalFormat gives two decimals with grouping. decimalFormat1 gives whole numbers with
		// grouping, so 12345 becomes "12,345".
		decimalFormat = new DecimalFormat(",##0.00");
		decimalFormat1 = new DecimalFormat(",###");
		rg_type = (RadioGroup) mBaseView.findViewById(R.id.rg_type);
		tv_type = (TextView) mBaseView.findViewById(R.id.tv_type);
		tv_areaOrChainStore = (TextView) mBaseView
				.findViewById(R.id.tv_areaOrChainStore);
		recycler_tab_orderTotalList = (FreeRecyclerView) mBaseView
				.findViewById(R.id.recycler_tab_orderTotalList);
		recycler_tab_orderTotalList.setScrollVertical(true);
		xRefreshLayout = (XRefreshLayout) mBaseView
				.findViewById(R.id.xRefreshLayout);
		// The adapter and header wrapper are built before getCityInfo sends its request, so they
		// exist when the replies are parsed.
		setListener();
		setDataAdapter();
		getCityInfo();
	}

	/**
	 * No summary is requested until this reply is parsed, so the first table load waits on this
	 * call. parseResponse dismisses the progress dialog shown here.
	 */
	private void getCityInfo() {
		showProgressDialog("正在加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
		NBRequest1 nbRequest1 = new NBRequest1();
		nbRequest1.sendRequest(resultHandler,
				"/app/VisitManage/get_user_provinceArea.htk", data, "POST",
				"JSON");
	}

	/**
	 * 请求订单汇总表数据
	 * 
	 * @param page
	 */
	private void getSummaryData(int page) {
		// Asks for one page of up to 10 rows. requestedStart records the page so that
		// parseResponse can tell a fresh load from a load-more.
		showProgressDialog("正在加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
		requestedStart = page;
		data.put("start", page + "");
		// The page size of 10 matches the length >= 10 test in parseResponse, which decides
		// whether load-more stays enabled.
		data.put("limit", 10 + "");
		data.put("time", loadTime);
		data.put("typeNo", typeNo + "");
		data.put("likeName", likeName);
		if (!TextUtils.isEmpty(mssProvince)) {
			data.put("mssProvince", mssProvince);
		}
		if (!TextUtils.isEmpty(mssCity)) {
			data.put("mssCity", mssCity);
		}
		if (!TextUtils.isEmpty(mssArea)) {
			data.put("mssArea", mssArea);
		}
		if (!TextUtils.isEmpty(mssTown)) {
			data.put("mssTown", mssTown);
		}
		if (!TextUtils.isEmpty(screentoneName)) {
			data.put("screentoneName", screentoneName);
		}
		NBRequest1 nbRequest1 = new NBRequest1();
		nbRequest1.sendRequest(resultHandler,
				"/app/BaseVisitInfo/get_order_summary.htk", data, "POST",
				"JSON");
	}

	private void setDataAdapter() {
		// Anonymous TabAdapter that binds each OrderSummaryInfoModel to a row. Clicks and long
		// clicks do nothing.
		TabAdapter<OrderSummaryInfoModel> adapter = new TabAdapter<OrderSummaryInfoModel>(
				orderList, recycler_tab_orderTotalList, R.layout.wide_item) {

			@Override
			public void onItemLongClick(View view,
					OrderSummaryInfoModel bean, int row, int column) {
			}

			/**
			 * 绑定数据
			 */
			@Override
			public void onBindData(OrderSummaryInfoModel model,
					AdapterViewHolder holder, int position) {
				AutoScaleTextView astv_branchName = (AutoScaleTextView) holder
						.getRootView().findViewById(R.id.astv_branchName);
				AutoScaleTextView astv_productOrder = (AutoScaleTextView) holder
						.getRootView().findViewById(R.id.astv_productOrder);
				// The row number is the bound position plus one, so position 0 shows "1".
				astv_productOrder.setText(position + 1 + "");
				TextView tv_endCustomerName = (TextView) holder.getRootView()
						.findViewById(R.id.tv_endCustomerName);
				// Names longer than six characters are split: the first six go to
				// tv_endCustomerName and the rest to astv_branchName. A nine-character name shows
				// six characters in one view and three in the other. astv_branchName is hidden
				// when there is no remainder.
				String screentone_name = model.getSceentoneName();
				String branch_name = "";
				if (screentone_name.length() > 6) {
					branch_name = screentone_name.substring(6);
					screentone_name = screentone_name.substring(0, 6);
				}
				if (TextUtils.isEmpty(branch_name)) {
					astv_branchName.setVisibility(View.GONE);

				} else {
					astv_branchName.setVisibility(View.VISIBLE);
					astv_branchName.setText(branch_name);
				}
				tv_endCustomerName.setText(screentone_name);
				TextView[] tab_tv = holder.getTab_tv();

				String orderCostTotal = model.getOrderCostTotal();
				// Totals of 0.01 or less, negatives included, are shown as "¥ 0.00". With
				// ",##0.00", 1234.5 is shown as "1,234.50".
				if (!TextUtils.isEmpty(orderCostTotal)
						&& Double.parseDouble(orderCostTotal) > 0.01) {
					tab_tv[0].setText(String.format("¥ %s", decimalFormat
							.format(Double.parseDouble(orderCostTotal))));
				} else {
					tab_tv[0].setText("¥ 0.00");
				}
				// Previous-period amount. Unlike the current total, it is formatted whatever its
				// sign, and it shows "--" when empty.
				String costOfLast = model.getCostOfLast();
				if (!TextUtils.isEmpty(costOfLast)) {
					tab_tv[1].setText(String.format("¥ %s", decimalFormat
							.format(Double.parseDouble(costOfLast))));
				} else {
					tab_tv[1].setText("--");
				}
				// Rate cell. Positive values get one font color and negative values another, both
				// with two decimals and a percent sign. For example, 12.5 gives "12.50%" and -3
				// gives "-3.00%". Zero shows as plain "0.00%" and an empty value as "--".
				String linkRate = model.getLinkRate();
				if (!TextUtils.isEmpty(linkRate)) {
					if (Double.parseDouble(linkRate) > 0) {
						tab_tv[2]
								.setText(Html.fromHtml("<font color=\"#fdb458\">"
										+ decimalFormat.format(Double
												.parseDouble(linkRate)) + "%"
										+ "</font>"));
					} else if (Double.valueOf(linkRate) == 0) {
						tab_tv[2].setText("0.00%");
					} else {
						tab_tv[2]
								.setText(Html.fromHtml("<font color=\"#11b7f3\">"
										+ decimalFormat.format(Double
												.parseDouble(linkRate)) + "%"
										+ "</font>"));
					}

				} else {
					tab_tv[2].setText("--");
				}

				// Only type 3 hides these two cells, while parseResponse hides the matching header
				// labels for every type other than 1 and 2.
				if (3 == typeNo) {
					tab_tv[1].setVisibility(View.GONE);
					tab_tv[2].setVisibility(View.GONE);
				} else {
					tab_tv[1].setVisibility(View.VISIBLE);
					tab_tv[2].setVisibility(View.VISIBLE);
				}
				// Follows the same rules as the previous amount: formatted with its sign, or "--"
				// when empty.
				String costOfLastYear = model.getCostOfLastYear();
				if (!TextUtils.isEmpty(costOfLastYear)) {
					tab_tv[3].setText(String.format("¥ %s", decimalFormat
							.format(Double.parseDouble(costOfLastYear))));
				} else {
					tab_tv[3].setText("--");
				}
				// Coloured, formatted and defaulted the same way as linkRate.
				String periodicRate = model.getPeriodicRate();
				if (!TextUtils.isEmpty(periodicRate)) {
					if (Double.parseDouble(periodicRate) > 0) {
						tab_tv[4]
								.setText(Html.fromHtml("<font color=\"#fdb458\">"
										+ decimalFormat.format(Double
												.parseDouble(periodicRate))
										+ "%" + "</font>"));
					} else if (Double.valueOf(periodicRate) == 0) {
						tab_tv[4].setText("0.00%");
					} else {
						tab_tv[4]
								.setText(Html.fromHtml("<font color=\"#11b7f3\">"
										+ decimalFormat.format(Double
												.parseDouble(periodicRate))
										+ "%" + "</font>"));
					}

				} else {
					tab_tv[4].setText("--");
				}
				// A count is shown only when it is all digits and above zero. Anything else,
				// including a minus sign, a decimal point or "0", shows "0".
				String quantityTotal = model.getQuantityTotal();
				if (!TextUtils.isEmpty(quantityTotal)
						&& TextUtils.isDigitsOnly(quantityTotal)
						&& Integer.parseInt(quantityTotal) > 0) {
					tab_tv[5].setText(decimalFormat1.format(Integer
							.parseInt(quantityTotal)));
				} else {
					tab_tv[5].setText("0");
				}
				String countProductNo = model.getCountProductNo();
				if (!TextUtils.isEmpty(countProductNo)
						&& TextUtils.isDigitsOnly(countProductNo)
						&& Integer.parseInt(countProductNo) > 0) {
					tab_tv[6].setText(decimalFormat1.format(Integer
							.parseInt(countProductNo)));
				} else {
					tab_tv[6].setText("0");
				}
			}

			@Override
			public void onItemClick(View view, OrderSummaryInfoModel bean,
					int row, int column) {
			}

			@Override
			public int[] getLayoutIds() {
				return orderTotalIds;
			}

			@Override
			public int getLayoutNum() {
				return orderTotalIds.length;
			}
		};
		// Wraps the adapter with a title row. parseResponse redraws through this wrapper and
		// changes tv_last and tv_lastPercent in the title view according to typeNo.
		orderToatlHeaderWrapper = new HeaderWrapper<OrderSummaryInfoModel>(
				recycler_tab_orderTotalList, adapter);
		titleView = View.inflate(getActivity(),
				R.layout.item_order_total_list_title_head, null);
		tv_last = (TextView) titleView.findViewById(R.id.tv_last);
		tv_lastPercent = titleView.findViewById(R.id.tv_lastPercent);
		orderToatlHeaderWrapper.addHeaderView(titleView);
		recycler_tab_orderTotalList.setAdapter(orderToatlHeaderWrapper);
		recycler_tab_orderTotalList
				.addItemDecoration(new DividerItemDecoration(getActivity(),
						0));
	}

	private void setListener() {
		xRefreshLayout.setOnRefreshListener(this);
		tv_areaOrChainStore.setOnClickListener(this);
		// When a period is picked, the callback stores its time string and type and reloads from
		// page 1.
		new TimeSelectedTools(getActivity(), tv_type, rg_type, new TimeSelectedTools.SelectedCallBack() {
			@Override
			public void callBack(String time, int type) {
				loadTime = time;
				typeNo = type;
				getSummaryData(1);
			}

		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_order_total_list;
	}

	@Override
	public void loadData() {
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// Runs first for either request and any outcome, so the progress dialog always closes.
		dismissProgressDialog();
		String url = request.getUrl();
		JSONObject object = request.getJSONObject();
		if (object != null) {
			boolean success = object.optBoolean("success");
			if (success) {
				try {
					// A successful province reply stores areaId as the province filter, shows the
					// province name and starts the first summary load. A successful reply without
					// a msg object only shows a toast and loads nothing.
					if (url.equals("/app/VisitManage/get_user_provinceArea.htk")) {
						JSONObject msgJson = object.optJSONObject("msg");
						if (msgJson != null) {
							mssProvince = msgJson.optString("areaId");
							tv_areaOrChainStore.setText(msgJson
									.optString("provinceName"));
							getSummaryData(1);
						} else {
							ToastUtils.showToast(getActivity(), "数据解析错误，请联系管理员");
						}
					} else if (url
							.equals("/app/BaseVisitInfo/get_order_summary.htk")) {
						// A reply to a later page advances start to the page just fetched. A reply
						// to page 1 restarts at page 1 and drops the old rows. start moves only
						// on a successful reply, so a failed load-more asks for the same page
						// again.
						if (requestedStart > 1) {
							start++;
						} else {
							start = 1;
							orderList.clear();
						}
						xRefreshLayout.completeRefresh();
						// Rows are appended after the clear on page 1, or after the earlier pages
						// on a load-more. Load-more stays on only when a full page of 10 came
						// back, so 7 rows turn it off. If msg is not an array, the load-more
						// setting is left as it was.
						JSONArray data = object.optJSONArray("msg");
						if (data != null) {
							int length = data.length();
							for (int i = 0; i < length; i++) {
								JSONObject totalObj = data.optJSONObject(i);
								OrderSummaryInfoModel orderSummaryInfoModel = JSONToClassUtils
										.toOrderSummaryInfoModel(totalObj);
								orderList.add(orderSummaryInfoModel);
							}
							if (length >= 10) {
								xRefreshLayout.setLoadMore(true);
							} else {
								xRefreshLayout.setLoadMore(false);
							}
						}
						// Header labels follow typeNo: type 1 names the previous month and type 2
						// the previous quarter. Any other type hides both labels.
						if (1 == typeNo) {
							tv_last.setText("上个月金额");
							tv_last.setVisibility(View.VISIBLE);
							tv_lastPercent.setVisibility(View.VISIBLE);
						} else if (2 == typeNo) {
							tv_last.setText("上个季度金额");
							tv_lastPercent.setVisibility(View.VISIBLE);
							tv_last.setVisibility(View.VISIBLE);
						} else {
							tv_lastPercent.setVisibility(View.GONE);
							tv_last.setVisibility(View.GONE);
						}
						orderToatlHeaderWrapper.notifyDataSetChanged();
					}

				} catch (Exception e) {

				}
			} else {
				// On a failure flag or a missing JSON object, only summary requests stop the
				// refresh indicator and show a message. A failed province lookup sends no summary
				// request.
				if (url.equals("/app/BaseVisitInfo/get_order_summary.htk")) {
					xRefreshLayout.completeRefresh();
					Toast.makeText(getActivity(), object.optString("msg"),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (url.equals("/app/BaseVisitInfo/get_order_summary.htk")) {
				xRefreshLayout.completeRefresh();
				Toast.makeText(getActivity(), "数据返回错误，请联系管理员！！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_areaOrChainStore:
			showAreaAndChainStoreDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog returns the chosen levels in order, province first. A null or empty result just
	 * closes the dialog and keeps the current filters. Otherwise all four ids are cleared and
	 * refilled by position, so picking only province and city leaves area and town empty. Levels
	 * after the fourth set no id. The label shows the name of the deepest level picked, and the
	 * table reloads from page 1 before the dialog closes.
	 */
	private void showAreaAndChainStoreDialog() {
		areaDialog = new AreaDialog(getActivity(), R.style.dialog_style_03,
				true, new AreaDialog.ReturnResult() {

					@Override
					public void getResult(ArrayList<AddressModel> models) {
						if (models == null || models.size() == 0) {
							areaDialog.dismiss();
							return;
						}
						AddressModel addressModel = models
								.get(models.size() - 1);
						mssProvince = "";
						mssCity = "";
						mssArea = "";
						mssTown = "";
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < models.size(); i++) {
							sb.append(models.get(i).getName());
							switch (i) {
							case 0:
								mssProvince = models.get(i).getId();
								break;
							case 1:
								mssCity = models.get(i).getId();
								break;
							case 2:
								mssArea = models.get(i).getId();
								break;
							case 3:
								mssTown = models.get(i).getId();
								break;

							default:
								break;
							}
						}
						tv_areaOrChainStore.setText(addressModel.getName());
						getSummaryData(1);
						areaDialog.dismiss();
					}
				});
		areaDialog.show();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts at page 1.
		getSummaryData(1);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last loaded one, so once pages 1 and 2 have loaded it asks
		// for page 3.
		getSummaryData(start + 1);
	}
}
