/*
 * Shows a tabbed list of project documents fetched from the server, plus a tab of files stored
 * under JsxtFile on external storage. Loading runs as a chain of requests whose replies all arrive
 * in parseResponse: the project list builds the main tabs, a per-project request fills the
 * sub-title row, and a file request fills list2, which MyAdapter renders. The shared preference
 * "switchtitle" tells parseResponse which stage a Project reply belongs to, while file replies are
 * recognised by their URL. Taps on the five tab images, taps on sub-titles and horizontal swipes
 * in MyGestureListener move the selection by changing mainNum, num and projectNo and restarting
 * the chain at the right stage; pull-to-refresh repeats the last step. On the last tab, list items
 * open or delete local files instead of server documents.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.document.FileShowActivity;
import com.dorvonor.china.jstx.fragment.SuperFragment1;
import com.dorvonor.china.jstx.model.PlanModel;
import com.dorvonor.china.jstx.model.Work_Second_Modle;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.GestureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the pull-to-refresh callback in onRefresh and the taps on the tab images in onClick.
 */
public class AdministrativeFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	/**
	 * Titles of the main tabs: one per server project kept by parseResponse, followed by the
	 * local-files entry, so the last index is the local tab.
	 */
	private ArrayList<String> maintitleList;
	/**
	 * The five tab images in tab order, filled in initView.
	 */
	private ArrayList<View> MainTitleView = new ArrayList<View>();
	private LinearLayout mAdmMainTitle;
	/**
	 * Row of sub-project titles rebuilt by addsrctitle; child k is the TextView for list entry k.
	 */
	private LinearLayout mAdmSecTitle;
	private PullToRefreshListView parent;
	private ListView listview;
	private MyAdapter adapter;

	private ImageView mImgNews;
	private ImageView mImgRegimen;
	private ImageView mImgNotice;
	private ImageView mImgForm;
	private ImageView mImgProfile;

	/**
	 * Set to 1 after a reply with success false or a JSON error, and to 0 after a successful
	 * reply; onRefresh uses it to decide whether to restart from the project list.
	 */
	private int isfalse = 0;
	private ScrollView adm_sec_scro;

	/**
	 * Server projects in the same order as maintitleList, without the trailing local-files title,
	 * so modelList.get(i) backs main tab i.
	 */
	private ArrayList<Work_Second_Modle> modelList;
	private Work_Second_Modle modle;
	/**
	 * Project number of the selected main tab; its files are loaded when it has no sub-projects.
	 */
	private String projectNo="";

	/**
	 * Sub-projects of the selected main tab, parsed from the second-stage reply; num indexes into
	 * it.
	 */
	private ArrayList<PlanModel> list;
	/**
	 * Rows shown by MyAdapter: either the server files of the current project or the local files,
	 * replaced or cleared on every reload.
	 */
	private ArrayList<PlanModel> list2 = new ArrayList<PlanModel>();
	/**
	 * Project whose file list was requested last; onRefresh repeats that request.
	 */
	private String dataProjectNo;

	/**
	 * Underline x offsets of the tab slots in pixels; one to four are set in initView as multiples
	 * of a fifth of the screen width.
	 */
	private int zero = 0;
	private int one;
	private int two;
	private int three;
	private int four;
	private int five;
	/**
	 * Slot where onClick's underline animation starts; only onClick changes it.
	 */
	private int currIndex = 0;
	/**
	 * Index of the selected sub-project in list.
	 */
	private int num = 0;
	/**
	 * Index of the selected main tab in maintitleList; it equals the last index on the local-files
	 * tab.
	 */
	private int mainNum = 0;
	private Animation animation = null;
	private View mUnderLine;
	private int underlineNum=0;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_administrative;
	}

	@Override
	public void initView() {
		super.initView();
		showDialog();
		// The pull-to-refresh wrapper; the ListView itself is taken from it below, and this
		// fragment receives its refresh callbacks.
		parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);// 设置列表相关属性
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
		mAdmMainTitle = (LinearLayout) mBaseView.findViewById(R.id.adm_main_title);
		mAdmSecTitle = (LinearLayout) mBaseView.findViewById(R.id.adm_sec_title);
		adm_sec_scro = (ScrollView) mBaseView.findViewById(R.id.ScrollView01);
		mUnderLine = mBaseView.findViewById(R.id.order_img_underline);
		// Marks the first stage, so the reply to loadData is parsed as the main project list.
		SharedPrefereceHelper.putString("switchtitle", "1");

		loadData();

		adapter = new MyAdapter();
		listview.setAdapter(adapter);

		// Shows the pull-down indicator at start; parseResponse ends it with onRefreshComplete.
		startRefreshLoading();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last title is the local-files tab. Positions count the list's header row as
				// 0, so the matching list2 row is position - 1.
				if (mainNum==maintitleList.size()-1) {
					String fileName=list2.get(position-1).getFileName();        //获取文件名
					File file = new File(Environment.getExternalStorageDirectory().getPath() + "/JsxtFile/", fileName);
					OpenFileUtils.openFile(file, getActivity().getApplicationContext());
				}else {
					// Server files are opened by FileShowActivity, which gets the file number and
					// name through shared preferences rather than through the intent.
					SharedPrefereceHelper.putString("fileNo", list2.get(position-1).getFileNo());
					SharedPrefereceHelper.putString("fileName", list2.get(position-1).getFileName());
					startActivity(new Intent(getActivity().getApplicationContext(), FileShowActivity.class));
				}
			}             
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Deleting is offered only on the local-files tab; the return value consumes the
				// long press there and leaves it unconsumed on server tabs.
				if (mainNum==maintitleList.size()-1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
					builder.setMessage("是否删除");
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the file under JsxtFile and the row at the same position - 1
							// index, then redraws the list.
							final String fileName = list2.get(position - 1).getFileName(); // 获取文件名
							File file = new File(Environment.getExternalStorageDirectory().getPath() + "/JsxtFile/", fileName);
							file.delete();
							list2.remove(position - 1);
							adapter.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
				return mainNum==maintitleList.size()-1;
			}             
		});
		// Touch events go to MyGestureListener, whose left and right handlers switch sub-projects
		// and tabs.
		listview.setOnTouchListener(new MyGestureListener(getActivity().getApplicationContext()));

		mImgNews=(ImageView) mBaseView.findViewById(R.id.img_news);
		mImgRegimen=(ImageView) mBaseView.findViewById(R.id.img_regimen);
		mImgNotice=(ImageView) mBaseView.findViewById(R.id.img_notice);
		mImgForm=(ImageView) mBaseView.findViewById(R.id.img_form);
		mImgProfile=(ImageView) mBaseView.findViewById(R.id.img_profile);
		MainTitleView.add(mImgNews);
		MainTitleView.add(mImgRegimen);
		MainTitleView.add(mImgNotice);
		MainTitleView.add(mImgForm);
		MainTitleView.add(mImgProfile);
		//单击设置事件  
        mImgNews.setOnClickListener(this);  
        mImgRegimen.setOnClickListener(this);  
        mImgNotice.setOnClickListener(this);  
        mImgForm.setOnClickListener(this);  
        mImgProfile.setOnClickListener(this);  
        
        // The first tab starts selected, matching currIndex and mainNum of 0.
        mImgNews.setSelected(true);
        mImgRegimen.setSelected(false);
        mImgNotice.setSelected(false);
        mImgForm.setSelected(false);
        mImgProfile.setSelected(false);
        
        //通过代码设置ImageView前面的游标  
        Display currDisplay = getActivity().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率  
        // The width is in pixels; for example, 1080 gives one = 216, two = 432, three = 648 and
        // four = 864.
        int displayWidth = currDisplay.getWidth();  
        one = displayWidth/5;
        two = one * 2;  
        three = one * 3;  
        four = one * 4; 
        // The underline is one slot wide and 3 pixels high; it changes position only through
        // translate animations.
        ViewGroup.LayoutParams lp = mUnderLine.getLayoutParams();
        lp.width = one;
        lp.height = 3;
        mUnderLine.setLayoutParams(lp);
	}

	@Override
	public void loadData() {
		// 传递加载列表数据参数
		HashMap<String, String> data = new HashMap<String, String>();
		// The number stored under userAisinNum selects whose projects are returned; an empty
		// string is sent if none is stored.
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		// The reply comes back through resultHandler to parseResponse.
		nbRequest.sendRequest(resultHandler, "/app/Project/getAll.htk", data, "POST", "JSON"); 
	}

	/**
	 * Handles the reply to every request this fragment sends; which lists get rebuilt depends on
	 * the stored stage and on the request URL.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		// The pull indicator and the progress dialog are closed before parsing, so they close
		// whatever the reply holds.
		parent.onRefreshComplete();
		dismissDialog();
		JSONObject json;
		try {
			json = request.getJSONObject();
			if (json != null) {
				// A reply without a success key is ignored and leaves isfalse as it was.
				if (json.has("success")) {
					Object successValue = json.get("success");
					String x = successValue.toString();
					// A JSONException from any get below, such as a missing msg or a missing
					// field, lands in the catch and sets isfalse to 1, leaving lists built so far
					// in place.
					if (x.equals("false")) {
						isfalse=1;
						Object msgValue = json.get("msg");
						String str = msgValue.toString();
						Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
					} else if (x.equals("true")) {
						isfalse=0;
						// The stage is read once, so one reply advances at most one stage: "1"
						// parses projects and asks for the first one's sub-projects, "2" parses
						// sub-projects and asks for files, and "3" skips both so that only the URL
						// check below applies.
						String switchtitle = SharedPrefereceHelper.getString("switchtitle", "");
						if (switchtitle.equals("1")) {
							SharedPrefereceHelper.putString("switchtitle", "2");
							JSONArray array = json.getJSONArray("data");
							maintitleList = new ArrayList<String>();
							modelList= new ArrayList<Work_Second_Modle>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject json1 = array.getJSONObject(i);
								Work_Second_Modle model = new Work_Second_Modle();
								// Projects marked signin or trajectory get no tab.
								if("signin".equals(json1.getString("projectMark"))){
									continue;
								}
								if("trajectory".equals(json1.getString("projectMark"))){
									continue;
								}
								model.setDirectoryNo(json1.getString("directoryNo"));
								model.setEnabled(json1.getString("enabled"));
								model.setPersonnelNo(json1.getString("personnelNo"));
								model.setProjectIcon(json1.getString("projectIcon"));
								model.setProjectMark(json1.getString("projectMark"));
								model.setProjectName(json1.getString("projectName"));
								model.setProjectSorting(json1.getInt("projectSorting"));
								model.setProjectNo(json1.getString("projectNo"));
								String projectName = json1.getString("projectName");
								maintitleList.add(projectName);
								modelList.add(model);
							}
							// The local-files entry is always the last title, even when no project
							// is kept.
							maintitleList.add("本地文件");
							// With no project kept, no further request is sent and the chain stops
							// at the project list.
							if (modelList.size()!=0) {
								// The first project becomes the selected one; the reply to
								// initload comes from the same URL and is told apart only by the
								// stage now being "2".
								projectNo=modelList.get(0).getProjectNo();
								initload(projectNo);
							}
						}
						if (switchtitle.equals("2")) {
							SharedPrefereceHelper.putString("switchtitle", "3");
							// Sub-projects come from the same Project endpoint; each one keeps
							// only its number and name.
							list = new ArrayList<PlanModel>();
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								PlanModel model = new PlanModel();
								JSONObject json1 = array.getJSONObject(i);
								model.setProjectNo(json1.getString("projectNo"));
								model.setProjectName(json1.getString("projectName"));
								list.add(model);
							}
							addsrctitle();
							// With no sub-projects the files of the selected main project are
							// loaded (projectNo, set by the first load and by the tabs); otherwise
							// the first sub-project's files are loaded.
							if (list.size() == 0) {
								adm_sec_scro.setVisibility(ScrollView.GONE);
								if(!Tool.isEmpty(projectNo)){
									initloaddata(projectNo);
								}
							} else {
								adm_sec_scro.setVisibility(ScrollView.VISIBLE);
								initloaddata(list.get(0).getProjectNo());
							}
						}
						// File replies are recognised by URL at any stage, and list2 is replaced
						// as a whole.
						if (request.getUrl().equals("/app/BaseFile/getAll.htk")) {
							list2 = new ArrayList<PlanModel>();
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								PlanModel model = new PlanModel();
								JSONObject json1 = array.getJSONObject(i);
								model.setFileCreatetime(json1.getString("fileCreatetime"));
								model.setFileFounder(json1.getString("fileFounder"));
								model.setFileName(json1.getString("fileName"));
								model.setFileNo(json1.getInt("fileNo"));
								list2.add(model);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		} catch (JSONException e) {
			isfalse=1;
			e.printStackTrace();
		}
	}

	private void addmaintitle() {
	}

	/**
	 * Rebuilds the sub-title row from list. The row is hidden when list is empty; otherwise it
	 * gets one equal-width TextView per sub-project, the first shown as selected in black and the
	 * rest in white.
	 */
	private void addsrctitle() {
		mAdmSecTitle.removeAllViews();
		if (list.size() == 0) {
			mAdmSecTitle.setVisibility(LinearLayout.GONE);
		} else {
			mAdmSecTitle.setVisibility(LinearLayout.VISIBLE);
			for (int i = 0; i < list.size(); i++) {
				// Copied to a final variable so that each click handler knows its own index.
				final int j = i;
				final PlanModel srctitle = list.get(i);
				TextView textView = new TextView(getActivity().getApplicationContext());
				// MATCH_PARENT on both axes with weight 1, so the sub-titles share the
				// row equally.
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(12);
				textView.setTextColor(R.color.partnercicle_text_color_selector);
				if (i == 0) {
					textView.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				} else {
					textView.setTextColor(getActivity().getResources().getColor(R.color.color_white));
				}
				textView.setText(srctitle.getProjectName());
				mAdmSecTitle.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Selecting a sub-title also sets num, so later swipes continue from this
						// sub-project.
						num = j;
						for (int k = 0; k < list.size(); k++) {
							TextView tv = (TextView) mAdmSecTitle.getChildAt(k);
							if (k == j) {
								tv.setTextColor(getActivity().getResources().getColor(R.color.color_black));
							} else {
								tv.setTextColor(getActivity().getResources().getColor(R.color.color_white));
							}
						}
						// Stage "3" keeps the file reply from being read as a project or
						// sub-project list.
						SharedPrefereceHelper.putString("switchtitle", "3");
						initloaddata(srctitle.getProjectNo());
					}
				});
			}
		}
	}

	/**
	 * Calls the Project endpoint again, now with a projectNo; parseResponse reads the reply as the
	 * sub-project list while the stage is "2".
	 */
	private void initload(String projectNo) {
		showDialog();
		System.out.println("开始发送请求");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("projectNo", projectNo);
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/Project/getAll.htk", data, "POST", "JSON");
	}

	/**
	 * Requests the files of a project or sub-project and records it in dataProjectNo, so that a
	 * pull refresh repeats the same request.
	 */
	private void initloaddata(String projectNo) {
		this.dataProjectNo=projectNo;
		showDialog();
		System.out.println("开始发送请求");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("projectNo", projectNo);
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/BaseFile/getAll.htk", data, "POST", "JSON");
	}

	/**
	 * Renders list2 rows; the click handlers read list2 directly rather than through getItem.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list2.size();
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
			PlanModel planModel = list2.get(position);
			// Rows are recycled: a view is inflated only when convertView is null, and its three
			// TextViews are cached in a Holder kept as the view's tag.
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.plan_list_item, null);
				holder.plan_list_name = (TextView) convertView.findViewById(R.id.plan_list_name);
				holder.plan_list_text = (TextView) convertView.findViewById(R.id.plan_list_text);
				holder.plan_list_time = (TextView) convertView.findViewById(R.id.plan_list_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The file name is drawn underlined.
			holder.plan_list_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.plan_list_name.setText(planModel.getFileFounder());
			holder.plan_list_text.setText(planModel.getFileName());
			holder.plan_list_time.setText(planModel.getFileCreatetime());
			return convertView;
		}
	}

	/**
	 * Cached row views for MyAdapter.getView.
	 */
	class Holder {
		TextView plan_list_name;
		TextView plan_list_text;
		TextView plan_list_time;
	}

	@Override
	public void dissmisshead() {
	}

	@Override
	public void notifyData() {
	}

	/**
	 * Sets pull-from-start mode with its labels, then shows the refresh indicator.
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}

	/**
	 * includeStart and includeEnd choose the pull mode: both flags give BOTH, one flag gives that
	 * end only, and neither disables pulling. When first is true, only the start labels are set,
	 * whatever the flags are.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {
		if (includeStart && includeEnd)
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		else if (includeStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		if (!first) {
			if (includeStart) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
				// getResources needs the fragment to be attached, so the labels are set only while
				// isAdded is true.
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
					proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
					proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
				}
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
					proxy.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
					proxy.setRefreshingLabel(getResources().getString(R.string.loading_more));
				}
			}
		} else {
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// On the local-files tab the pull only ends, so the local list stays and no server reply
		// comes to be read as local files. Otherwise, after a failed or unparsable response the
		// whole chain restarts from the project list; else only the file list of the last
		// requested project is reloaded. Before any project is asked for (the refresh shown at
		// start), the first load answers instead.
		if (maintitleList != null && mainNum == maintitleList.size()-1) {
			parent.onRefreshComplete();
		} else if (isfalse==1) {
			SharedPrefereceHelper.putString("switchtitle", "1");
			loadData();
		}else if (dataProjectNo != null) {
			initloaddata(dataProjectNo);
		}
	}
	
    /**
     * Walks subfolders recursively and flattens every plain file into list2 by its path below JsxtFile;
     * listFiles returns null for a missing or unreadable folder, which is why null is checked.
     */
    private void getFileName(File[] files) {   
        if (files != null) {// 先判断目录是否为空，否则会报空指针 
            for (File file : files) {  
                if (file.isDirectory()) {  
                    Log.i("zeng", "若是文件目录。继续读1"+file.getName().toString() + file.getPath().toString());  
                    getFileName(file.listFiles());  
                    Log.i("zeng", "若是文件目录。继续读2"+file.getName().toString() + file.getPath().toString());  
                } else {  
                	PlanModel model = new PlanModel();
                	// The base path goes through File, which drops its trailing slash, and + 1
                	// then skips the separator, so <storage>/JsxtFile/a/b.pdf becomes a/b.pdf.
                	String fileName = file.getPath().substring(new File(Environment.getExternalStorageDirectory().getPath()
                			+ "/JsxtFile/").getPath().length() + 1);
                	model.setFileName(fileName);
                	// Local rows get only a file name set.
                	list2.add(model);
                }  
            }  
        }  
    }  
    
	/**
	 * Each tab image selects its tab: the underline slides from slot currIndex to the new slot,
	 * and the first four tabs reload their project from stage "2", while the fifth lists local
	 * files without any request.
	 */
	@Override
	public void onClick(View v) {
		// Set before the switch, so the reply to initload is parsed as the sub-project list.
		SharedPrefereceHelper.putString("switchtitle", "2");
		switch (v.getId()) {
		case R.id.img_news:
	        mImgNews.setSelected(true);
	        mImgRegimen.setSelected(false);
	        mImgNotice.setSelected(false);
	        mImgForm.setSelected(false);
	        mImgProfile.setSelected(false);
			// TranslateAnimation takes from-x, to-x, from-y and to-y in pixels; for example,
			// coming from tab 2 on a 1080-wide screen, the underline slides from 432 to 0.
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, 0, 0, 0);
			} else if (currIndex == 4){
				animation = new TranslateAnimation(four, 0, 0, 0);
			}else{
				animation = new TranslateAnimation(zero, zero, 0, 0);
			}
			currIndex = 0;
			mainNum=0;
			// The first four tabs map to the fixed modelList indices 0 to 3.
			modle = modelList.get(0);
			projectNo=modle.getProjectNo();
			initload(projectNo);
			break;
		case R.id.img_regimen:
	        mImgNews.setSelected(false);
	        mImgRegimen.setSelected(true);
	        mImgNotice.setSelected(false);
	        mImgForm.setSelected(false);
	        mImgProfile.setSelected(false);
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, one, 0, 0);
			} else if (currIndex == 4){
				animation = new TranslateAnimation(four, one, 0, 0);
			}else{
				animation = new TranslateAnimation(one, one, 0, 0);
			}
			currIndex = 1;
			mainNum=1;
			modle = modelList.get(1);
			projectNo=modle.getProjectNo();
			initload(projectNo);
			break;
		case R.id.img_notice:
	        mImgNews.setSelected(false);
	        mImgRegimen.setSelected(false);
	        mImgNotice.setSelected(true);
	        mImgForm.setSelected(false);
	        mImgProfile.setSelected(false);
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			} else if (currIndex == 3) {
				animation = new TranslateAnimation(three, two, 0, 0);
			} else if (currIndex == 4){
				animation = new TranslateAnimation(four, two, 0, 0);
			}else{
				animation = new TranslateAnimation(two, two, 0, 0);
			}
			currIndex = 2;
			mainNum=2;
			modle = modelList.get(2);
			projectNo=modle.getProjectNo();
			initload(projectNo);
			break;
		case R.id.img_form:
	        mImgNews.setSelected(false);
	        mImgRegimen.setSelected(false);
	        mImgNotice.setSelected(false);
	        mImgForm.setSelected(true);
	        mImgProfile.setSelected(false);
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, three, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, three, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, three, 0, 0);
			} else if(currIndex == 4){
				animation = new TranslateAnimation(four, three, 0, 0);
			}else {
				animation = new TranslateAnimation(three, three, 0, 0);
			}
			currIndex = 3;
			mainNum=3;
			modle = modelList.get(3);
			projectNo=modle.getProjectNo();
			initload(projectNo);
			break;
		case R.id.img_profile:
	        mImgNews.setSelected(false);
	        mImgRegimen.setSelected(false);
	        mImgNotice.setSelected(false);
	        mImgForm.setSelected(false);
	        mImgProfile.setSelected(true);
			if (currIndex == 0) {
				animation = new TranslateAnimation(zero, four, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, four, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, four, 0, 0);
			} else if(currIndex==3) {
				animation = new TranslateAnimation(three, four, 0, 0);
			}else{
				animation = new TranslateAnimation(four, four, 0, 0);
			}
			currIndex = 4;
			mainNum=4;
			// The local tab hides the sub-title scroll area and rebuilds list2 from the JsxtFile
			// folder; nothing is listed unless external storage reports mounted.
			adm_sec_scro.setVisibility(ScrollView.GONE);
			list2.clear();
			if(Environment.getExternalStorageState().equals("mounted")){
				File jsxtDir=new File(Environment.getExternalStorageDirectory().getPath()+"/JsxtFile/");
				File[] files=jsxtDir.listFiles();
				getFileName(files);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		} 
		animation.setFillAfter(true);// True:图片停在动画结束位置// 设置动画时间
		animation.setDuration(150);
		mUnderLine.startAnimation(animation);
	}
	/**
	 * Moves the underline to the slot of mainNum after a swipe, without updating currIndex. For
	 * tabs 0 to 3 the animation ends one pixel left of the slot; for example, mainNum 2 at width
	 * 1080 goes from 432 to 431. Any other mainNum keeps the previous underlineNum.
	 */
	private void underLineMove(){
		if (mainNum==0) {
			underlineNum=zero;
		}else if (mainNum==1){
			underlineNum=one;
		}else if(mainNum==2){
			underlineNum=two;
		}else if(mainNum==3){
			underlineNum=three;
		}else if(mainNum==4){
			underlineNum=four;
		}
		if (mainNum==4) {
			animation = new TranslateAnimation(underlineNum, underlineNum, 0, 0);
		}else {
			animation = new TranslateAnimation(underlineNum, underlineNum-1, 0, 0);
		}
		animation.setFillAfter(true);
		animation.setDuration(150);
		mUnderLine.startAnimation(animation);
	}
	
	/**
	 * Swipe handling: left moves to the next sub-project and, past the last one, to the next main
	 * tab, while right does the reverse. Each handler then returns the GestureListener result.
	 */
	private class MyGestureListener extends GestureListener {
		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			// With sub-projects, num steps forward, and while it stays inside list only that
			// sub-project's files are loaded.
			if (list.size()!=0) {
				num = num + 1;
				if (num < list.size()) {
					PlanModel model = list.get(num);
					initloaddata(model.getProjectNo());
				}else {
					// Past the last sub-project, num restarts at 0 and the main tab advances,
					// clamped so that mainNum never exceeds maintitleList.size().
					num = 0;
					if (mainNum >= maintitleList.size()) {
						mainNum = maintitleList.size();
					} else {
						mainNum = mainNum + 1;
					}
					// A server tab restarts at stage "2" with its project. Reaching the last index
					// lists local files and empties list, so the recolor loop below does nothing.
					if (mainNum < maintitleList.size()-1) {
						SharedPrefereceHelper.putString("switchtitle", "2");
						Work_Second_Modle modle = modelList.get(mainNum);
						projectNo=modle.getProjectNo();
						initload(modle.getProjectNo());
						underLineMove();
					} else if(mainNum==maintitleList.size()-1){
						list2.clear();
						list.clear();
						if(Environment.getExternalStorageState().equals("mounted")){
							File jsxtDir=new File(Environment.getExternalStorageDirectory().getPath()+"/JsxtFile/");
							File[] files=jsxtDir.listFiles();
							getFileName(files);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}else {
				// Without sub-projects the swipe goes straight to the next main tab and stops at
				// the local tab; for example, with 5 titles and mainNum 4, mainNum stays 4 and the
				// local files are listed again.
				num = 0;
				if (mainNum >= maintitleList.size()-1) {
					mainNum = maintitleList.size()-1;
				} else {
					mainNum = mainNum + 1;
				}
				if (mainNum < maintitleList.size()-1) {
					SharedPrefereceHelper.putString("switchtitle", "2");
					Work_Second_Modle modle = modelList.get(mainNum);
					projectNo=modle.getProjectNo();
					initload(modle.getProjectNo());
					underLineMove();
				} else if(mainNum==maintitleList.size()-1){
					list2.clear();
					list.clear();
					if(Environment.getExternalStorageState().equals("mounted")){
						File jsxtDir=new File(Environment.getExternalStorageDirectory().getPath()+"/JsxtFile/");
						File[] files=jsxtDir.listFiles();
						getFileName(files);
					}
					adapter.notifyDataSetChanged();
					underLineMove();
				}
			}
			// Shows sub-title num in black and the rest in white, matching the colors set in
			// addsrctitle.
			for (int k = 0; k < list.size(); k++) {
				TextView tv = (TextView) mAdmSecTitle.getChildAt(k);
				if (k == num) {
					tv.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				} else {
					tv.setTextColor(getActivity().getResources().getColor(R.color.color_white));
				}
			}
			return super.left();
		}

		@Override
		public boolean right() {
			// With sub-projects, num steps back and loads that sub-project's files while it stays
			// at 0 or above.
			if (list.size()!=0) {
				num = num - 1;
				if (num >= 0) {
					PlanModel model = list.get(num);
					initloaddata(model.getProjectNo());
				}else {
					// Before the first sub-project, the previous main tab is reloaded; mainNum
					// stops at 0, so on the first tab this swipe reloads tab 0.
					num = 0;
					if (mainNum <= 0) {
						mainNum = 0;
					} else {
						mainNum = mainNum - 1;
					}
					if (mainNum >= 0) {
						SharedPrefereceHelper.putString("switchtitle", "2");
						Work_Second_Modle modle = modelList.get(mainNum);
						projectNo=modle.getProjectNo();
						initload(modle.getProjectNo());
						underLineMove();
					} 
				}
			}else {
				// Without sub-projects, the previous main tab is loaded; on the local tab with 5
				// titles, mainNum 4 becomes 3 and tab 3's project is requested.
				num = 0;
				if (mainNum <= 0) {
					mainNum = 0;
				} else {
					mainNum = mainNum - 1;
				}
				if (mainNum >= 0) {
					SharedPrefereceHelper.putString("switchtitle", "2");
					Work_Second_Modle modle = modelList.get(mainNum);
					projectNo=modle.getProjectNo();
					initload(modle.getProjectNo());
					underLineMove();
				} 
			}
			for (int k = 0; k < list.size(); k++) {
				TextView tv = (TextView) mAdmSecTitle.getChildAt(k);
				if (k == num) {
					tv.setTextColor(getActivity().getResources().getColor(R.color.color_black));
				} else {
					tv.setTextColor(getActivity().getResources().getColor(R.color.color_white));
				}
			}
			return super.right();
		}

		/**
		 * The remaining gestures keep GestureListener's behaviour.
		 */
		@Override
		public boolean up() {
			return super.up();
		}

		@Override
		public boolean click() {
			return super.click();
		}

		@Override
		public boolean doubleclick() {
			return super.doubleclick();
		}
	}

}
