/*
 * Shows a paged list of activities loaded from the server, with pull-to-refresh and load-more on
 * scroll. getDataFromServer sends an asynchronous request for currentPage, and the reply comes
 * back as a message on m_handler, which passes it to parseResponse. parseResponse appends entries
 * to the shared communities list, then either refreshes the list through onSuccess or shows the
 * empty prompt. The isLoading flag stops overlapping requests; a refresh resets the page to 1, and
 * reaching the bottom moves it forward.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.ActiviteInfo;
import com.dorvonor.china.jstx.adapter.ActivetAdapter;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements LoadingListener
{
	/**
	 * One-based page number sent with each request; a pull-to-refresh resets it to 1 and each
	 * load-more adds one.
	 */
	private int currentPage = 1;
	private SimpleDateFormat mSdf;
	private PullToRefreshView mPullView;
	private LoadingHelper loadingHelper;
	private boolean isLoading = false;
	/**
	 * Becomes true after the first onCreateView, so a recreated view does not fetch again and
	 * setUserVisibleHint only fetches after the first view exists.
	 */
	private boolean firstFlg = false;
	private PullDownListView communitylist;
	private int totalItem; // 判断是否是最底部
	private int firstItem; // 判断是否是顶
	private int visibleItem;
	private View footerView;
	private ActivetAdapter adapter;
	/**
	 * The adapter is built on this list, and code that changes it then calls notifyDataSetChanged.
	 */
	private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();
	ProgressDialog pd;
	private Calendar cal;
	private LinearLayout loading_empty_prompt_linear;
	private TextView loading_empty_text;

	
 
	  Handler m_handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  super.handleMessage(msg);

			  switch (msg.what) {
			  case SysConstants.NET_ERROR:
				  try {
					  AlertDialog m_alertdialog = new AlertDialog.Builder(
							  getActivity()).setMessage("网络错误")
							  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
								  public void onClick(DialogInterface dialog, int which) {
									  dialog.cancel();
								  }
							  }).create();
					  m_alertdialog.show();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }

				  break;

			  // Reuses pd when it exists; otherwise it creates an indeterminate, cancelable dialog
			  // with empty title and message.
			  case SysConstants.LOAD:
			  case SysConstants.SYNCLOAD:
				  if (pd == null) {
					  pd = ProgressDialog.show(getActivity(), "", "",
							  true, true);
				  } else {
					  pd.show();
				  }

				  break;

			  case SysConstants.DISSMISS:
				  if (pd != null) {
					  pd.dismiss();
				  }

				  break;

			  case SysConstants.RESPONSE_SUCCESS:
				  NBRequest request = (NBRequest) msg.obj;
				  if (request != null) {
					  DebugLog.logi("jstxActivity--->url: " + request.getUrl() + ",m_requestTag: " + request.getRequestTag());
					  request.getCode();
					  // processError always returns true, so every non-null reply reaches
					  // parseResponse.
					  boolean m_error = processError(request);
					  if (m_error) {
						  parseResponse(request);
					  }
				  }
				  break;
			  default:
				  break;
			  }

		  }

	  };
	  @Override
	  public void setUserVisibleHint(boolean isVisibleToUser) {
	  	super.setUserVisibleHint(isVisibleToUser);
	  	if(isVisibleToUser){
	  		// Fetches again only when the fragment becomes visible with no rows, no request
	  		// running, and a view already created.
	  		if(communities==null||(communities.size()==0&&!isLoading&&firstFlg)){
	  			getDataFromServer();
	  		}
	  	}
	  }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.recommend_layout, null);
		System.out.println("RecommendFragment onCreateView ");
		 pd=new ProgressDialog(getActivity());
		initView(view);
		// Only the first creation shows the loading prompt and fetches; firstFlg stays true after
		// that.
		if(!firstFlg) {
			loadingHelper.ShowLoading();
			getDataFromServer();
		}
		firstFlg=true;
		
		return view;
	}

	private void initView(View view) {
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		footerView = View.inflate(getActivity(),
				R.layout.loading_foot_view, null);
        findViewById(view);
        setListener(view);
	}

	private void findViewById(View v) {
		
		communitylist = (PullDownListView) v.findViewById(R.id.communityList);
		mPullView = (PullToRefreshView) v.findViewById(R.id.pullView);
		loading_empty_text=(TextView) v.findViewById(R.id.loading_empty_text);
		adapter =new ActivetAdapter(communities,getActivity());
		// The footer is attached before setAdapter and detached straight after, so the list is set
		// up with the footer before paging adds and removes it.
		communitylist.addFooterView(footerView);
		communitylist.setAdapter(adapter);
		communitylist.removeFooterView(footerView);
		loading_empty_prompt_linear =(LinearLayout) v.findViewById(R.id.loading_empty_prompt_linear);
		// 0xfff1f1f1 is an opaque light grey in ARGB.
		loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
	}

	private void setListener(View view) {
		loadingHelper= new LoadingHelper(getActivity(),view.findViewById(R.id.loading_prompt_linear),view.findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);
		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onStartRefresh() {
				// A refresh during a running request is ignored; otherwise it drops all rows and
				// starts again from page 1.
				if(!isLoading){
					currentPage =1;
					communities.clear();
					adapter.notifyDataSetChanged();
					getDataFromServer();
				}
			}
		});

		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Ignores rows at or past the data size, such as the loading footer row, which
				// would otherwise index past the list.
				if (position >= communities.size()) return;
				Intent intent = new Intent(getActivity(), ActiviteInfo.class);
				intent.putExtra("am",
						(Serializable) communities.get(position));
				startActivity(intent);
			}
		});

		communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Uses the counts saved by onScroll; for example, first 5 plus 5 visible equals 10
				// total when the last row is on screen.
				if (firstItem + visibleItem == totalItem) {

					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

					} else {
						// With fewer than 10 rows, no next page is requested; while flinging,
						// nothing is requested either.
						if (totalItem < 10) {

						} else if (!isLoading){
							++currentPage;
							communitylist.addFooterView(footerView);
							getDataFromServer();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				RecommendFragment.this.firstItem = firstVisibleItem;
				RecommendFragment.this.visibleItem = visibleItemCount;
				RecommendFragment.this.totalItem = totalItemCount;
			}
		});
	}

	public boolean processError(NBRequest request) {
		return true;
	}

	public void parseResponse(NBRequest request) {
		JSONObject jsonObj = request.getJSONObject();
		System.out.println(jsonObj);

		try {
			if (jsonObj != null&&jsonObj.has("code")) {					
					Object obcode = jsonObj.get("code");
					// Compares the code as text, so both 0 and "0" in the JSON count as success.
					String x = obcode.toString();				
					if("0".equals(x)){
							JSONArray array = jsonObj.getJSONArray("body");
							// getString throws when a key is missing, so one incomplete entry
							// sends the whole reply to the empty-data branch; entries added before
							// it stay in the list and the adapter is notified of them.
							for (int i = 0; i < array.length(); i++) {
							JSONObject jsonModel = (JSONObject) array.get(i);
							ActivitiesModel am = new ActivitiesModel();
							am.setActivName(jsonModel.getString("acName"));						    
							am.setPublishType(jsonModel.getString("publisherType"));
							am.setCommunId(jsonModel.getString("publisherId"));
							am.setDistance(jsonModel.getString("distance"));
							am.setActivStartTime(jsonModel
							.getString("acBeginTime"));
							am.setActivEndTime(jsonModel
							.getString("acEndTime"));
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
					}else{
						communitylist.removeFooterView(footerView);
						finishRefresh();
						loadingHelper.HideLoading(View.GONE);
						loadingHelper.ShowEmptyData();
						loading_empty_text.setText("对不起没有对应活动");
					}
						
			}else{
				communitylist.removeFooterView(footerView);
				finishRefresh();
				loadingHelper.HideLoading(View.GONE);
				loadingHelper.ShowEmptyData();
				loading_empty_text.setText("对不起没有对应活动");
			}
		}catch (JSONException e) {
			e.printStackTrace();
			communitylist.removeFooterView(footerView);
			finishRefresh();
			adapter.notifyDataSetChanged();
			loadingHelper.HideLoading(View.GONE);
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText("对不起没有对应活动");
		}
		// Clears the flag on every path that ends normally, so later scrolls and refreshes can
		// request again.
		isLoading=false;
	}

	/**
	 * Hides the footer and loading prompt, stamps the refresh header and redraws the list with the
	 * rows now in communities.
	 */
	public void onSuccess() {
		communitylist.removeFooterView(footerView);
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		adapter.notifyDataSetChanged();
	}

	private void getDataFromServer() {
		if(loadingHelper!=null)
			 loadingHelper.ShowLoading();
		// Set before sending, so the scroll and refresh listeners skip new requests until the
		// reply is parsed.
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("getListType", "0");
		data.put("currentpage", currentPage + "");
		NBRequest nbRequest = new NBRequest();
		// The reply is delivered later as a message to m_handler, not returned from this call.
		nbRequest.sendRequest(m_handler, "getActivitiesListByParams.ctl", data,
				"POST", "JSON");
	}

	private void finishRefresh() {
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Labels the refresh header with the current time in the yyyy-MM-dd HH:mm:ss pattern set
		// in initView.
		mPullView.onRefreshComplete("更新于:"+mSdf.format(cal.getTime()));
	}

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		getDataFromServer();
		
	}
   

}
