/*
 * Builds an office screen: a banner pager that advances itself, three page-indicator dots, a
 * pull-to-refresh grid of work items loaded from the server, and a popup with two customer
 * actions. onCreateView inflates the layout, seeds the local-file entry, wires the pager and grid,
 * sets the "isFirst" flag to "1", then registers a connectivity receiver and runs it once by hand.
 * The first time that receiver sees mobile data or Wi-Fi connected, it calls loadData; pulling the
 * grid down calls loadData again. The server's reply is handled in parseResponse, which rebuilds
 * the grid adapter and second_list1 in the same order, so a grid position also indexes its model.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dorvonor.china.document.AllFileShow;
import com.dorvonor.china.document.PlanActivity;
import com.dorvonor.china.jstx.BannerItemFragment;
import com.dorvonor.china.jstx.ClockInActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Work_First_Model;
import com.dorvonor.china.jstx.model.Work_Second_Modle;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.NewClientActivity;
import com.dorvonor.china.office.SeeActivity;
import com.dorvonor.china.office.SubordinateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * isDragging is shared between the pager's state listener and the autoScroll runnable, so
 * automatic paging pauses while the user holds the banner.
 */
public class WorksFragment extends SuperFragment1 implements
		OnRefreshListener<GridView> {
	private View view_layout;
	/** 整个fragment的view对象 */ 
	private View mBaseView;


	/**
	 * The three dot views, in display order; this length is the modulus used to pick the lit dot.
	 */
	private int[] mImgResIDs = { R.id.imageView1, R.id.imageView2,
			R.id.imageView3 };

	/**
	 * Banner images, cycled by page index modulo their count.
	 */
	private int[] mColorRes = { R.drawable.bannerd1, R.drawable.bannerd2,
			R.drawable.bannerd3 };

	/**
	 * Filled by initImgs in the same order as mImgResIDs, so index i is dot i.
	 */
	private ArrayList<ImageView> mImgViews = new ArrayList<ImageView>();

	private ViewPager mPager;
	private PullToRefreshGridView parent;
	private GridView work_grid;
	private ProgressDialog mDialog;
	private ArrayList<List<Work_Second_Modle>> second_list ;
	private List<Work_Second_Modle> list;
	private List<Work_First_Model> first_list ;
	private List<View> Viewlist;
	private NetState receiver;
	private OnPageChangeListener mListener = new OnPageListener();

	/**
	 * Runs parallel to the grid adapter's rows: index 0 is the local-file entry from setonCan, and
	 * each server item follows at the same index as its grid cell, so clicks can look a model up
	 * by position.
	 */
	private List<Work_Second_Modle> second_list1 = new ArrayList<Work_Second_Modle>();;
	private LinearLayout work_main_layout;
	private ProgressDialog m_progressDialog = null;

	@Override
	public void notifyData() {
		

	}

	@Override
	public void dissmisshead() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the inflated view is returned to the framework rather than
		// added to container here.
		mBaseView = inflater.inflate(
				R.layout.work_fagment,
				container, false);
		// Seeds second_list1 with the local-file model so it sits at index 0 before any response
		// arrives.
		setonCan();
		// initPager must run before autoScroll, because the posted runnable reads mPager; the
		// first automatic advance happens 2000 ms after this.
		initPager(mBaseView);
		initImgs(mBaseView);
		autoScroll(mBaseView);
		TextView clice_textview = (TextView) mBaseView.findViewById(R.id.client);
		clice_textview.setText("办公");
		view_layout = mBaseView.findViewById(R.id.view_layout);
		Button btn_file = (Button) mBaseView.findViewById(R.id.btn_file);
		parent = (PullToRefreshGridView) mBaseView
				.findViewById(R.id.pullToRefreshGridView1);
		parent.setOnRefreshListener(this);
		work_grid = parent.getRefreshableView();
		work_grid.setScrollbarFadingEnabled(true);
		work_grid.setCacheColorHint(R.color.tm);
		work_grid.setSelector(android.R.color.transparent);
		work_grid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		work_grid.setCacheColorHint(0);
		work_grid.setNumColumns(4);
		
		btn_file.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),AllFileShow.class));
			}
		});
		
		System.out.println("onCreate");
		// Arms NetState: only while this flag is "1" will a connectivity event trigger a load.
		SharedPrefereceHelper.putString("isFirst", "1");
		receiver = new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unRegisterReceiver in onDestroyView, so each created view registers exactly
		// one receiver.
		getActivity().registerReceiver(receiver, filter);
		receiver.onReceive(getActivity(),null); //刚刚进入程序就无网络连接的判断（此时的广播不会走），这里手动走一下广播
		return mBaseView;
	}

	/**
	 * Appends one fixed local-file model to second_list1; parseResponse clears the list before
	 * calling it, so the entry stays single and at index 0.
	 */
	private void setonCan() {
		Work_Second_Modle second_Modle = new Work_Second_Modle();
		second_Modle.setDirectoryNo("0");
		second_Modle.setEnabled("1");
		second_Modle.setPersonnelNo("fjs001");
		second_Modle.setProjectIcon("bendiwenjian");
		second_Modle.setProjectMark("本地文件");
		second_Modle.setProjectName("本地文件");
		second_Modle.setProjectSorting(0);
		second_Modle.setProjectNo("0");
		second_Modle.setProjectClassifiation("1");
		second_list1.add(second_Modle);
	}

	/**
	 * 卸载网络判断广播接收者、
	 */
	private void unRegisterReceiver() {
		getActivity().unregisterReceiver(receiver);
	}
	/**
	 * Decodes Base64 text into a Bitmap; any exception (malformed Base64, null input) is printed
	 * and null is returned, and null also comes back if BitmapFactory cannot decode the bytes.
	 */
	public Bitmap stringtoBitmap(String string) {  
		//将字符串转换成Bitmap类型   
		Bitmap bitmap = null;  
		try  
		{  
			byte[]bitmapArray;  
			bitmapArray = Base64.decode(string, Base64.DEFAULT);  
			bitmap =BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);  
		} 
		catch (Exception e) 
		{  
			e.printStackTrace();  
		}  
		return bitmap;  
	} 
	@Override
	public int getLayoutId() {
		// The layout is inflated directly in onCreateView, so no id is supplied here.
		return 0;
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view goes away, matching the registration made in onCreateView.
		unRegisterReceiver();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("worksfragment-onDestroy");
		super.onDestroy();
	}

	/**
	 * Shows a centered, focusable popup holding two fixed customer actions; each action starts its
	 * activity and closes the popup.
	 */
	public void showPopu(View view) {
		final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.work2_popu_layout, null);
		final PopupWindow pw = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(contentView);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// Android versions; a fully transparent color keeps it invisible.
		pw.setBackgroundDrawable(dw);
		pw.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Consumes every touch on the popup content and dismisses only when the finger lifts above
		// the grid's top edge, e.g. grid top 120 and release at y=80 closes it, while a release at
		// y=150 does not.
		contentView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int height = contentView.findViewById(R.id.work2_popu_grid).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						pw.dismiss();
					}
				}
				return true;
			}
		});
		//可以点击外部消失
        pw.setOutsideTouchable(true);
		GridView work2_popu_grid = (GridView) contentView.findViewById(R.id.work2_popu_grid);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Parallel arrays: images[i] is the icon for textname[i].
		int[] images = { R.drawable.icon_search, R.drawable.icon_biaoge };
		String[] textname = { "客户查询", "客户新增" };
		for (int i = 0; i < textname.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img_grid_work", images[i]);
			map.put("tv_grid_work", textname[i]);
			lstImageItem.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), lstImageItem,
				R.layout.work_thr_layout, new String[] { "img_grid_work",
						"tv_grid_work" }, new int[] { R.id.img_grid_work,
						R.id.tv_grid_work });
		// The maps hold Integer resource ids rather than Bitmaps, so this returns false and
		// SimpleAdapter's default binding sets the image from the resource id.
		adapter.setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				if ((view instanceof ImageView) && (data instanceof Bitmap)) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
		
		
		
		work2_popu_grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		work2_popu_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter items are the HashMaps built above, so the cast holds; the action is
				// chosen by its label text.
				String itemText = (String) ((HashMap<String, Object>) parent
						.getItemAtPosition(position)).get("tv_grid_work");
				if (itemText.equals("客户查询")) {
					getActivity().startActivity(
							new Intent(getActivity(), SeeActivity.class));
					pw.dismiss();
				}
				if (itemText.equals("客户新增")) {
					getActivity()
							.startActivity(
									new Intent(getActivity(),
											NewClientActivity.class));
					pw.dismiss();
				}
			}
		});
	}

	/**
	 * Creates and shows a dialog only when none exists, so repeated calls never stack dialogs; the
	 * dismiss listener clears mDialog when the user cancels, so a later load can show a new one.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(getActivity());
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * Dismisses and forgets the dialog; a no-op when none is showing.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * 开始刷新加载
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		// Allows pulling from the top only and sets the top labels before the header is shown as
		// refreshing.
		initPullToRefreshLabel(false, true, false);

		parent.setRefreshing();
	}
	/**
	 * 刷新label元素初始化
	 * 
	 * @param first
	 *            是否初次init
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart,
			boolean includeEnd) {
		// The two flags pick the mode, e.g. includeStart=true and includeEnd=false gives
		// PULL_FROM_START, and both false disables pulling.
		if (includeStart && includeEnd) {
			parent.setMode(Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(Mode.PULL_FROM_END);
		} else {
			parent.setMode(Mode.DISABLED);
		}
		
		if (!first) {
			// 下拉刷新出来,头部
			if (includeStart) {
				ILoadingLayout startLabels = parent
						.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));
				startLabels.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));
				startLabels.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));
			}
			// 上拉加载更多，底部
			if (includeEnd) {
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false,
						true);
				endLabels.setPullLabel(getResources().getString(
						R.string.pull_up_loading_more));
				endLabels.setReleaseLabel(getResources().getString(
						R.string.release_to_loading_more));
				endLabels.setRefreshingLabel(getResources().getString(
						R.string.loading_more));
			}
			// 初次init
		} else {
			ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true,
					false);
			startLabels.setPullLabel(getResources().getString(
					R.string.pull_down_refresh));
			startLabels.setReleaseLabel(getResources().getString(
					R.string.release_to_refresh));
			startLabels.setRefreshingLabel(getResources().getString(
					R.string.refreshing_now));
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// The dialog stays up until parseResponse closes it on a "true" or "false" reply.
		loadData();
		showProgressDialog();
	}
	
	@Override
	public void loadData() {
		HashMap<String, String> data = new HashMap<String, String>();
		// The user number is read from preferences, with "" as the value when none is stored.
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		// POSTs to the project list endpoint and asks for a JSON response.
		nbRequest.sendRequest(resultHandler, "/app/Project/getAll.htk", data, "POST", "JSON");

	}
	@Override
	public void parseResponse(NBRequest1 request) {
		// Ends the pull-to-refresh animation before parsing, whatever the outcome.
		parent.onRefreshComplete();
		first_list = new ArrayList<Work_First_Model>();
		second_list = new ArrayList<List<Work_Second_Modle>>();
		Viewlist = new ArrayList<View>();
		try {
			JSONObject jsonObject = request.getJSONObject();
			Object obj = null;
			if (jsonObject != null) {
				// 如果存在
				if(jsonObject.has("success")){
				obj =  jsonObject.get("success");
				// success is compared through toString, so a JSON boolean true and the string
				// "true" both match.
				String msg_success = obj.toString();
				if (msg_success.equals("false")) {
					obj =  jsonObject.get("msg");
					Toast.makeText(getActivity(),obj.toString(), Toast.LENGTH_SHORT).show();
					closeProgressDialog();
				}
				if (msg_success.equals("true")) {
					JSONArray array = jsonObject.getJSONArray("data");
					ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
					// 本地文件特殊添加
					HashMap<String, Object> map_scan = new HashMap<String, Object>();
					int bendiwenjian = R.drawable.bendiwenjian;
					map_scan.put("img_grid_work", bendiwenjian);
					map_scan.put("tv_grid_work", "本地文件");
					lstImageItem.add(map_scan);
					second_list1.clear();
					setonCan();
					
					// Each server item appends one map and one model, so item k lands at grid
					// position k+1 in both lists.
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject user1;
						user1 = array.getJSONObject(i);
						Work_Second_Modle  second_Modle = new Work_Second_Modle();
						// Every key is required: getString and getInt throw JSONException when one
						// is absent, which jumps to the catch below and skips the adapter swap.
						second_Modle.setDirectoryNo(user1.getString("directoryNo"));
						second_Modle.setEnabled(user1.getString("enabled"));
						second_Modle.setPersonnelNo(user1.getString("personnelNo"));
						second_Modle.setProjectIcon(user1.getString("projectIcon"));
						second_Modle.setProjectMark(user1.getString("projectMark"));
						second_Modle.setProjectName(user1.getString("projectName"));
						second_Modle.setProjectSorting(user1.getInt("projectSorting"));
						second_Modle.setProjectNo(user1.getString("projectNo"));
						
						String projectName = user1.getString("projectName");
					    String projectIcon = user1.getString("projectIcon");
					    // Maps the icon name to a bundled drawable; an unknown name puts no image
					    // into the map, so that cell gets no image from the adapter.
					    if(projectIcon.equals("icon_baifang")){
					    	map.put("img_grid_work", R.drawable.icon_baifang);
					    }else if(projectIcon.equals("icon_baobiao")){
					    	map.put("img_grid_work", R.drawable.icon_baobiao);
					    }else if(projectIcon.equals("icon_biaoge")){
					    	map.put("img_grid_work", R.drawable.icon_biaoge);
					    }else if(projectIcon.equals("icon_cundang")){
					    	map.put("img_grid_work", R.drawable.icon_cundang);
					    }else if(projectIcon.equals("icon_dingwei")){
					    	map.put("img_grid_work", R.drawable.icon_dingwei);
					    }else if(projectIcon.equals("icon_gonggao")){
					    	map.put("img_grid_work", R.drawable.icon_gonggao);
					    }else if(projectIcon.equals("icon_guiji")){
					    	map.put("img_grid_work", R.drawable.icon_guiji);
					    }else if(projectIcon.equals("icon_jishi")){
					    	map.put("img_grid_work", R.drawable.icon_jishi);
					    }else if(projectIcon.equals("icon_jizhang")){
					    	map.put("img_grid_work", R.drawable.icon_jizhang);
					    }else if(projectIcon.equals("icon_kaoqing")){
					    	map.put("img_grid_work", R.drawable.icon_kaoqing);
					    }else if(projectIcon.equals("icon_search")){
					    	map.put("img_grid_work", R.drawable.icon_search);
					    }else if(projectIcon.equals("icon_shichang")){
					    	map.put("img_grid_work", R.drawable.icon_shichang);
					    }else if(projectIcon.equals("icon_study")){
					    	map.put("img_grid_work", R.drawable.icon_study);
					    }else if(projectIcon.equals("icon_tixing")){
					    	map.put("img_grid_work", R.drawable.icon_tixing);
					    }else if(projectIcon.equals("icon_yunpan")){
					    	map.put("img_grid_work", R.drawable.icon_yunpan);
					    }else if(projectIcon.equals("icon_zhidu")){
					    	map.put("img_grid_work", R.drawable.icon_zhidu);
					    }else if(projectIcon.equals("dePic")){
					    	map.put("img_grid_work", R.drawable.ic_launcher_per);
					    }
					   
						map.put("tv_grid_work", projectName);
						lstImageItem.add(map);
						second_list1.add(second_Modle);
					}
					// A new adapter is built for each reply, replacing the previous grid contents.
					SimpleAdapter adapter = new SimpleAdapter(getActivity(), lstImageItem,
							R.layout.work_thr_layout, new String[] {
									"img_grid_work", "tv_grid_work" },
							new int[] { R.id.img_grid_work, R.id.tv_grid_work });
					adapter.setViewBinder(new ViewBinder() {
						
						@Override
						public boolean setViewValue(View view, Object data,
								String textRepresentation) {
							if ((view instanceof ImageView)
									&& (data instanceof Bitmap)) {
								ImageView i = (ImageView) view;
								i.setImageBitmap((Bitmap) data);
								return true;
							}
							return false;
						}
					});
					work_grid.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					
					closeProgressDialog();
				}
			}}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Installed after the try, so it is set whether or not parsing succeeded; it reads
		// second_list1 at click time.
		work_grid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String itemText = (String) ((HashMap<String, Object>) parent
						.getItemAtPosition(position)).get("tv_grid_work");
				
				// The position indexes the parallel model list, e.g. position 0 is the local-file
				// model whose mark is "本地文件".
				Work_Second_Modle second_Modle = second_list1.get(position);
				String ProjectMark = second_Modle.getProjectMark();
				String projectIcon = second_Modle.getProjectIcon();
				// Checked in order: mark "customer", mark "trajectory", the local-file label, mark
				// "signin", and anything else opens PlanActivity.
				if (ProjectMark.equals("customer")) {
					getActivity().startActivity(
							new Intent(getActivity(), com.dorvonor.china.office.ClientFragment.class));
				} else if (ProjectMark.equals("trajectory")) {
					getActivity().startActivity(
							new Intent(getActivity(), SubordinateActivity.class));
				}else if(itemText.equals("本地文件")){
					WorksFragment.this.startActivity(new Intent(getActivity(),AllFileShow.class));
				}else if(ProjectMark.equals("signin")){
					getActivity().startActivity(new Intent(getActivity(),ClockInActivity.class));
				}else{
					Intent intent = new Intent(getActivity(),
							PlanActivity.class);
					// The chosen project goes to PlanActivity through shared preferences rather
					// than intent extras; file_search is reset to empty each time.
					SharedPrefereceHelper.putString("projectNo", second_Modle.getProjectNo());
					SharedPrefereceHelper.putString("projectName", itemText);
					SharedPrefereceHelper.putString("file_search", "");
					getActivity().startActivity(intent);
				}
			}
		});


	}
	/**
	 * Moves the banner one page forward every 2000 ms unless the user is dragging it.
	 */
	private void autoScroll(final View layout) {

		layout.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!isDragging) {

					// view进行滚动
					int cur_item = mPager.getCurrentItem() + 1;

					mPager.setCurrentItem(cur_item);
				}

				// Reposting happens even while dragging, so a skipped tick only waits for the next
				// one and the loop keeps going.
				layout.postDelayed(this, 2000);
			}

		}, 2000);
	}

	private void initImgs(View layout) {

		for (int i = 0; i < mImgResIDs.length; i++) {
			mImgViews.add((ImageView) layout.findViewById(mImgResIDs[i]));
		}
	}

	private void initPager(View layout) {

		mPager = (ViewPager) layout.findViewById(R.id.pager);

		// Banner pages are fragments nested inside this one, so they use the child fragment
		// manager.
		FragmentManager fm = getChildFragmentManager();

		PagerAdapter mAdapter = new MyPagerAdapter(fm);

		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(mListener);

	}

	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// 向Activity提供要在指定位置显示的Fragment
		@Override
		public Fragment getItem(int position) {
			// The image cycles by position, e.g. page 4 gives 4 % 3 = 1, which is bannerd2.
			BannerItemFragment fragment = new BannerItemFragment();
			fragment.setDrawableRes(mColorRes[position % mColorRes.length]);
			fragment.setPosition(position);
			return fragment;
		}

		@Override
		public int getCount() {
			// A very large count makes forward scrolling look endless; at one page per 2 s,
			// autoScroll needs about 55 hours to reach the last page.
			return 100000;
		}
	}

	// PagerChanged的监听器
	class OnPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

			// The argument is the scroll state: 0 idle, 1 dragging, 2 settling; only dragging
			// stops autoScroll.
			switch (position) {
			case 0:
				isDragging = false;
				Log.e("PagerScroll", "空闲");
				break;
			case 1:

				isDragging = true;
				Log.e("PagerScroll", "用户拖拽");
				break;
			case 2:
				isDragging = false;
				Log.e("PagerScroll", "Settling");
				break;

			}

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// Lights the dot for position modulo 3, e.g. page 7 lights dot 1 and dims the other
			// two.
			for (int i = 0; i < mImgViews.size(); i++) {

				if (i == position % mImgResIDs.length) {

					mImgViews.get(i).setImageResource(
							R.drawable.img_page_indicator_selected);

				} else {

					mImgViews.get(i).setImageResource(
							R.drawable.img_page_indicator);

				}

			}

		}
	}

	/**
	 * Written by OnPageListener and read by the autoScroll runnable, both on the main thread.
	 */
	public boolean isDragging;

	/**
	 * Starts the first load once the device is found to be online, whether it is called by the
	 * system broadcast or by hand from onCreateView.
	 */
	class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "1" means armed and "2" means the load has started; the intent is never read, which
			// is why onCreateView can pass null.
			String isFirst = SharedPrefereceHelper.getString("isFirst", "");
			//获得手机的连接服务管理器，这里是连接管理器类
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Only the first call after onCreateView that finds mobile data or Wi-Fi connected
			// loads anything.
			if(isFirst != null && isFirst.equals("1") ){
				// 没有移动网络的设备上gprs为null
				if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())){
					// The flag changes before loading, so later connectivity broadcasts do not
					// load again until onCreateView resets it.
					SharedPrefereceHelper.putString("isFirst", "2");
					loadData();
					showProgressDialog();
				}
			}
		}
	}



}
