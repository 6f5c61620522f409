/*
 * Shows a pull-to-refresh list of transaction items for one matter type, which subclasses supply
 * through getMatterType, plus a popup that filters the list by form type, form name or search
 * text. Refresh gestures call DownLoadDialogUtils.loadDataa with resultHandler. MyHandler passes
 * each response to parseResponse, which branches on the request URL. List results fill dynamicList
 * and reset the pull modes, while form-type results build sheetDatas and allFormList and then open
 * the popup. The sousuodata map holds the current filter under "selectObject": the popup writes
 * it, and setShowViewData reads it to label the header. onCreateView must run first, because it
 * reads the matter type and builds every view the other methods touch.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.DynamicTransactionDetailActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.DynamicFormNameAdapter;
import com.dorvonor.china.jstx.adapter.DynamicFormTypeAdapter;
import com.dorvonor.china.jstx.adapter.DynamicMattersAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.MyGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态事项超类
 */
public class MattersSuperFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		View.OnClickListener {
	/**
	 * Inflated only once: later onCreateView calls return the same tree and skip initVie, so
	 * listeners are not attached twice.
	 */
	protected View mBaseView;
	protected Activity mContext;
	public ListView listview;
	private PullToRefreshListView parent;
	public EditText mReply;
	public Button inten_too;
	public DynamicMattersAdapter adapter;
	/**
	 * Every network call in this class is given this handler, so every response comes back as a
	 * message to MyHandler.
	 */
	protected Handler resultHandler = new MyHandler(this);
	/**
	 * Set true only in SCROLL_STATE_TOUCH_SCROLL, so onScroll moves the back-to-top button only
	 * while a finger drags the list, not during a fling.
	 */
	private boolean scrollFlag = false;// 标记是否正在向上滑动
	private boolean isFOIS = false;// 标记是否第一次滑动
	/**
	 * Passed unchanged to every loadDataa call; nothing in this class changes it.
	 */
	protected int COUNT = -1;
	/**
	 * Filter state: "selectObject" holds a JSONObject carrying formNo, formType or content, or
	 * null, and setShowViewData shows null as "全部".
	 */
	public HashMap<String, Object> sousuodata = new HashMap<String, Object>();
	/**
	 * First visible index seen by the previous dragging onScroll call; comparing it with the
	 * current one tells the scroll direction.
	 */
	private int lastVisibleItemPosition = 0;// 标记上次滑动位置
	private TextView tv_showContent;
	private ImageView img_selectFormType;
	private int dataLength;
	public ArrayList<String> viewlist = new ArrayList<String>();
	/**
	 * The same list object is given to the adapter and to loadDataa; parseResponse clears it or
	 * appends to it in place, then notifies the adapter.
	 */
	public ArrayList<JSONObject> dynamicList = new ArrayList<JSONObject>();//动态
	private DynamicFormTypeAdapter typeAapter;
	private DynamicFormNameAdapter nameAdapter;
	/**
	 * Contents of the form-name grid: a "全部" placeholder at index 0, then the forms for the chosen
	 * type.
	 */
	private ArrayList<JSONObject> nameArrayList = new ArrayList<JSONObject>();
	/**
	 * Rebuilt on every getFormType response; when the response has any types, index 0 is a "全部"
	 * placeholder.
	 */
	private ArrayList<JSONObject> sheetDatas;
	/**
	 * Every form from every type's typeList, flattened in response order.
	 */
	private ArrayList<JSONObject> allFormList = new ArrayList<JSONObject>();
	private String matterType;

	/**
	 * Subclasses override this; the value picks handleType on item click and decides footer
	 * paging, and it is passed to the adapter and loadDataa. The default "" matches none of the
	 * named types, so it takes the last branch in each check.
	 */
	protected String getMatterType() {
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_selectFormType:
				getSelectData();
				break;
		}

	}

	/**
	 * Posts the user id and personal number; the reply reaches the getFormType branch of
	 * parseResponse, which opens the filter popup.
	 */
	private void getSelectData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(resultHandler, "/app/formControl/getFormType.htk", data, "POST", "JSON", 10000);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before initVie, because the adapter and the item-click listener created there use
		// matterType.
		matterType = getMatterType();
		mContext = getActivity();
		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.activity_blank_fragment2, container, false);
			initVie();
			initlayout();
		}
		return mBaseView;

	}

	public void initlayout() {

	}

	/**
	 * Binds the header views and the list and attaches the click, touch and scroll listeners; the
	 * refresh start sits after the adapter is set, so the list has an adapter before loading
	 * begins.
	 */
	private void initVie() {
		tv_showContent = (TextView) mBaseView.findViewById(R.id.tv_showContent);
		img_selectFormType = (ImageView) mBaseView.findViewById(R.id.img_selectFormType);
		img_selectFormType.setOnClickListener(this);
		parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setDividerHeight(1);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		adapter = new DynamicMattersAdapter(getActivity(), dynamicList, matterType);
		listview.setAdapter(adapter);
		startRefreshLoading();
		inten_too = (Button) mBaseView.findViewById(R.id.inten_too);
		inten_too.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listview.smoothScrollToPosition(0);
					inten_too.setVisibility(View.GONE);
				}
			});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, DynamicTransactionDetailActivity.class);
					// The click position is one ahead of the dynamicList index, so the row at
					// position 1 opens dynamicList entry 0.
					intent.putExtra("affairNo", dynamicList.get(position - 1).optString("affairNo"));
					// PendingApproval gives handleType "1", Approval gives "2", and every other
					// type, Mine included, gives "3".
					if ("PendingApproval".equals(matterType)) {
						intent.putExtra("handleType", "1");
					} else if ("Approval".equals(matterType)) {
						intent.putExtra("handleType", "2");
					} else {
						intent.putExtra("handleType", "3");
					}
					mContext.startActivity(intent);
				}
			});
		listview.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					isFOIS = true;
					return false;
				}
			});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
				/**
				 * OnScrollListener.SCROLL_STATE_FLING 表示有惯性的滑动 (猛的快速滑动一下,会因为惯性不断往前滚)
				 * OnScrollListener.SCROLL_STATE_IDLE 表示什么都没做, 停止滑动
				 *
				 * OnScrollListener.SCROLL_STATE_TOUCH_SCROLL 表示在滑动, 并且手指还在屏幕上接触着,
				 * 并没有离开屏幕
				 */
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					// When scrolling stops, the button is shown and then hidden again if the first
					// visible row is 0. Example: stopping with row 3 at the top leaves it visible;
					// stopping at the top hides it.
					switch (arg1) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							scrollFlag = false;

							if (listview.getLastVisiblePosition() <= listview.getCount() - 1) {
								inten_too.setVisibility(View.VISIBLE);
							}
							if (listview.getFirstVisiblePosition() == 0) {//滚动到头了，不可以向下滚了
								inten_too.setVisibility(View.GONE);
							}

							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
							scrollFlag = true;
							break;
						case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
							scrollFlag = false;
							break;
					}
				}


				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

					if (scrollFlag) {
						// 当有滚动时才进行隐藏
						if (arg2 < arg3) {
							if (arg1 > lastVisibleItemPosition) {
								// 如果滚动的最后的可视条目位置>第一个可视条目的位置
								// 代表上内容溢出 ，表现效果为手指向上滚动
								inten_too.setVisibility(View.VISIBLE);
								// 显示
							} else if (arg1 < lastVisibleItemPosition) {
								inten_too.setVisibility(View.GONE);
								// 隐藏
							} else {
								// 最后的可视条目=第一个可视条目位置
								// 代表没有滚动或者是初始化状态
								return;
							}
							// 将现在的位置记录成上次的位置
							lastVisibleItemPosition = arg1;

						}
					}
				}

			});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Switches to header-only mode before showing the refreshing state, so the first load never
	 * offers a footer.
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");

		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}

	/**
	 * The mode comes from the two include flags alone. When first is true, only the start labels
	 * are set whatever the flags say. The isAdded checks skip label setup while the fragment is
	 * detached, since getResources needs an attached activity.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {

		if (includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		if (!first) {
			if (includeStart) {// 刷新最新的数据
				final ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
				if (isAdded()) {
					startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
					startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
					startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
				}
			}

			if (includeEnd) {// 刷新以前的数据
				final ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
					endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
					endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));
				}
			}
		} else {
			final ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
		}
	}

	/**
	 * Label priority is formNo (shows formName), then formType (shows typeName), then content
	 * (shows it quoted as a search result), else "全部". Example: {"formType":"x","typeName":"T"}
	 * shows "T".
	 */
	public void setShowViewData() {
		if (sousuodata != null) {
			JSONObject selectObject = (JSONObject) sousuodata.get("selectObject");
			if (selectObject != null) {//如果选择对象存在
				String formNo = selectObject.optString("formNo");
				String formType = selectObject.optString("formType");
				String content = selectObject.optString("content");
				if (!Tool.isEmpty(formNo)) {//具体某一类型的表单
					tv_showContent.setText(selectObject.optString("formName"));
				} else if (!Tool.isEmpty(formType)) {//具体某一表单种类的表单
					tv_showContent.setText(selectObject.optString("typeName"));
				} else if (!Tool.isEmpty(content)) {//具体某一种模糊查询
					tv_showContent.setText("'" + content + "'搜索结果");
				} else {

					tv_showContent.setText("全部");//全部表单
				}
			} else {
				tv_showContent.setText("全部");//其它未处理的情况
			}
		} else {
			tv_showContent.setText("全部");
		}

	}

	public void parseResponse(NBRequest1 request) {
		// The dialog and the refresh spinner are ended before anything is parsed, so they stop
		// even when the response is null or a failure.
		DownLoadDialogUtils.dismissDialog();

		parent.onRefreshComplete();

		JSONObject object = request.getJSONObject();

		if (object != null) {
			if (object.optBoolean("success")) {
				if (request.getUrl().equals("/app/formControl/getSelectForm.htk")) {
					setShowViewData();
					// PULLUP "1" marks a footer load, so new items are appended; any other value
					// replaces the list.
					if (!SharedPrefereceHelper.getString("PULLUP", "").equals("1")) {
						dynamicList.clear();
					}
					JSONArray array = object.optJSONArray("data");
					if (array != null && !"[]".equals(array) && array.length() != 0) {
						// "result" maps personal numbers to icon paths; each item with a non-empty
						// personalNo gets its value copied into iconPath before it is added.
						JSONObject iconObject = object.optJSONObject("result");

						if (array != null) {
							dataLength = array.length();
							for (int i = 0; i < dataLength; i++) {
								JSONObject itemObject = array.optJSONObject(i);
								String personalNo = itemObject.optString("personalNo");
								if (!Tool.isEmpty(personalNo)) {
									try {
										itemObject.put("iconPath", iconObject.optString(personalNo));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								dynamicList.add(itemObject);
							}
						}

						adapter.notifyDataSetChanged();

						/** 进行PullToRefresh的 上、下拉样式的控量管理 start */
						if ("Mine".equals(matterType)) {
							initPullToRefreshLabel(false, true, false);// 代表我的发起不分页
						} else {
							if (dynamicList.size() < 5) {
								initPullToRefreshLabel(false, true, false);

							} else {
								initPullToRefreshLabel(false, true, true);

							}
						}

						/** 进行PullToRefresh的 上、下拉样式的控量管理 end */
					} else {
						// An empty page after a fresh load shows "no data"; after a footer load it
						// shows "no more data" and drops the footer mode.
						if (!SharedPrefereceHelper.getString("PULLUP", "").equals("1")) {
							Toast.makeText(mContext, "暂无数据！！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
							initPullToRefreshLabel(false, true, false);
						}
						adapter.notifyDataSetChanged();
					}
				} else if (request.getUrl().equals("/app/formControl/getFormType.htk")) {

					JSONArray array = object.optJSONArray("data");
					// Replaced on every response; a type adapter that already exists gets the new
					// list through changDataChanged in showFormTypePopuWindow.
					sheetDatas = new ArrayList<JSONObject>();

					if (array != null) {
						int length = array.length();
						allFormList.clear();
						try {
							// The "全部" type is added only when at least one type exists, so grid
							// position 0 means all types.
							if (length != 0) {
								JSONObject typeObject = new JSONObject();
								typeObject.put("typeName", "全部");
								sheetDatas.add(typeObject);
							}
							for (int i = 0; i < length; i++) {
								JSONObject sheetObject = array.getJSONObject(i);
								sheetDatas.add(sheetObject);
								JSONArray typeArray = sheetObject.optJSONArray("typeList");
								if (typeArray != null) {
									for (int j = 0; j < typeArray.length(); j++) {
										JSONObject formObject = typeArray.getJSONObject(j);
										allFormList.add(formObject);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						showFormTypePopuWindow();
					}

				}
			} else {
				// A failed delete empties the list and shows the server's msg.
				if (request.getUrl().equals("/app/formControl/transactionDelete.htk")) {
					dynamicList.clear();
					Toast.makeText(mContext, object.optString("msg"), Toast.LENGTH_SHORT).show();

					adapter.notifyDataSetChanged();
				} else if (request.getUrl().equals("/app/formControl/getFormType.htk")) {
					Toast.makeText(mContext, "网络异常，无法获取要选取的筛选条件！！", Toast.LENGTH_SHORT).show();
				}

			}

		} else {
			Toast.makeText(mContext, "网络异常，请查看网络是否开启！！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds and shows the filter popup. The two adapters are created on the first opening and
	 * refreshed on later ones. selectObject is reset to null before any choice, so closing the
	 * popup without choosing leaves the filter at "all".
	 */
	private void showFormTypePopuWindow() {
		nameArrayList.clear();
		try {
			JSONObject object = new JSONObject();
			object.put("formName", "全部");
			nameArrayList.add(object);
			nameArrayList.addAll(allFormList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		LayoutInflater inflater = mContext.getLayoutInflater();
		View inflate = inflater.inflate(R.layout.popu_formtype_select, null);
		final PopupWindow pop = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setContentView(inflate);
		MyGridView gv_formName = (MyGridView) inflate.findViewById(R.id.gv_formName);
		MyGridView gv_formType = (MyGridView) inflate.findViewById(R.id.gv_formType);
		final EditText edt_search = (EditText) inflate.findViewById(R.id.edt_search);
		View view = mBaseView.findViewById(R.id.top);

		if (typeAapter == null) {
			typeAapter = new DynamicFormTypeAdapter(getActivity(), sheetDatas);
		}
		gv_formType.setAdapter(typeAapter);
		if (nameAdapter == null) {
			nameAdapter = new DynamicFormNameAdapter(getActivity(), nameArrayList);
		}
		gv_formName.setAdapter(nameAdapter);

		nameAdapter.changDataChanged(nameArrayList);
		typeAapter.changDataChanged(sheetDatas);
		sousuodata.put("selectObject", null);

		// A type tap rebuilds the name grid: position 0 lists every form, other positions list
		// that type's typeList, each after a "全部" placeholder. The tapped type object is then
		// stored as the filter; the position-0 placeholder has only typeName, so setShowViewData
		// shows "全部".
		gv_formType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					nameArrayList.clear();
					JSONObject object = sheetDatas.get(position);
					JSONArray array = object.optJSONArray("typeList");
					// getChildAt indexes only the cells that currently exist, so null children are
					// skipped and only those cells change highlight.
					for (int i = 0; i < parent.getCount(); i++) {
						View childAt = parent.getChildAt(i);

						if (childAt != null) {
							TextView tv_formTypeName = (TextView) childAt.findViewById(R.id.tv_formTypeName);
							if (position == i) {

								tv_formTypeName.setBackgroundResource(R.drawable.radiochecked);
								tv_formTypeName.setTextColor(Color.WHITE);
							} else {
								tv_formTypeName.setBackgroundResource(R.drawable.radionormal);
								tv_formTypeName.setTextColor(Color.BLACK);
							}
						}
					}

					try {
						JSONObject object1 = new JSONObject();
						object1.put("formName", "全部");
						nameArrayList.add(object1);

						if (position == 0) {
							nameArrayList.addAll(allFormList);
						} else {
							if (array != null) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject jsonObject = array.getJSONObject(j);
									nameArrayList.add(jsonObject);
								}
							}
						}

						nameAdapter.changDataChanged(nameArrayList);

					} catch (JSONException e) {
						e.printStackTrace();
					}

					sousuodata.put("selectObject", object);
				}
			});
		gv_formName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					for (int i = 0; i < parent.getCount(); i++) {
						View childAt = parent.getChildAt(i);
						if (childAt != null) {
							TextView tv_formName = (TextView) childAt.findViewById(R.id.tv_formName);
							if (position == i) {

								tv_formName.setBackgroundResource(R.drawable.radiochecked);
								tv_formName.setTextColor(Color.WHITE);
							} else {
								tv_formName.setBackgroundResource(R.drawable.radionormal);
								tv_formName.setTextColor(Color.BLACK);
							}
						}

					}
					// Picking "全部" at position 0 keeps whatever filter is stored. Example: tap a
					// type, then "全部", and the list loads filtered by that type.
					if (position != 0) {
						sousuodata.put("selectObject", nameArrayList.get(position));
					}
					// Loads page "0" with the new filter; the result returns through resultHandler
					// to parseResponse.
					DownLoadDialogUtils.loadDataa("0", getActivity(), resultHandler, dynamicList, sousuodata, COUNT,
							matterType);
					pop.dismiss();
				}
			});
		// A transparent background is set along with focusable and outside-touchable, so a tap
		// outside the popup dismisses it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pop.setBackgroundDrawable(dw);

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// On API level N the popup is placed at the left edge, 5 pixels below the bottom of the
		// top bar, measured from its on-screen position; other levels drop it down from that bar.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			pop.showAtLocation(view, Gravity.NO_GRAVITY, 0, y + view.getHeight() + 5);

		} else {
			pop.showAsDropDown(view);
		}
		// Search uses the trimmed text as a content filter; empty text leaves content empty, so
		// the header shows "全部".
		inflate.findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String content = edt_search.getText().toString().trim();
					JSONObject object;
					try {
						object = new JSONObject();
						object.put("content", content);
						sousuodata.put("selectObject", object);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					DownLoadDialogUtils.loadDataa("0", getActivity(), resultHandler, dynamicList, sousuodata, COUNT,
							matterType);
					pop.dismiss();
				}
			});
	}

	/**
	 * Keeps only a weak reference, so queued messages do not hold the fragment in memory; messages
	 * that arrive after it is collected are dropped.
	 */
	private class MyHandler extends Handler {
		private WeakReference<MattersSuperFragment> fragments;

		public MyHandler(MattersSuperFragment fragment) {
			fragments = new WeakReference<MattersSuperFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MattersSuperFragment activity = fragments.get();
			if (activity != null) {
				switch (msg.what) {

					case SysConstants.RESPONSE_SUCCESS:// 网络回掉
						// For both message kinds, msg.obj carries the NBRequest1 that finished.
						NBRequest1 request = (NBRequest1) msg.obj;
						if (request != null) {
							DebugLog.logi("jstxActivity---> : " + request.getUrl() + ",m_requestTag: "
									+ request.getRequestTag());

							parseResponse(request);

						}
						break;

					case SysConstants.NET_ERROR:// 网络异常
						NBRequest1 request2 = (NBRequest1) msg.obj;
						if (request2 != null) {
							Toast.makeText(activity.mContext, "网络异常，请检查网络是否开启", Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		}

	}

	public ListView getListview() {
		return listview;
	}


	/**
	 * A header pull loads page "0". A footer pull first stores PULLUP "1", so parseResponse
	 * appends, and then loads page "1".
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			DownLoadDialogUtils.loadDataa("0", getActivity(), resultHandler, dynamicList, sousuodata, COUNT,
					matterType);
		} else if (refreshView.isFooterShown()) {

			SharedPrefereceHelper.putString("PULLUP", "1");

			DownLoadDialogUtils.loadDataa("1", getActivity(), resultHandler, dynamicList, sousuodata, COUNT,
					matterType);
		}
	}
}
