/*
 * Shows the files of a site, grouped by project. onCreate registers a connectivity receiver and
 * calls it once directly; that call loads cached file JSON when offline, shows stored search
 * results, or requests the project list. The project response becomes one selectable button per
 * project in parseResponse and btnclick. Selecting a project runs MyAsyn to fetch its files, and
 * initUI(String) parses them into list2 for MyAdapter. Selection and search state is kept in
 * SharedPrefereceHelper keys such as btn_projectNo, file_search and Search_projectNo, which the
 * search button, the exit paths and MyAsyn read or clear.
 */
package com.dorvonor.china.document;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.PlanModel;
import com.dorvonor.china.jstx.network.HttpConnectNet1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends NBActivity1{
	private String projectNo;
	private String btn_projectNo;
	private LinearLayout plan_input_layout;;
	private ListView plan_listview;
	private ProgressDialog mDialog;
	/**
	 * An empty list means no project buttons were built, and MyAsyn then falls back to projectNo.
	 */
	private ArrayList<PlanModel> list;    //用于接收projectName
	private ArrayList<View> list1;    //用于控件点击时 所有点击事件控件回调取名集合。
	/**
	 * list2 is read both by MyAdapter and by the item click by position, so it is replaced before
	 * each new adapter is set.
	 */
	private ArrayList<PlanModel> list2;    //用于接收附件名称
	private PlanModel planModel;
	private PlanModel planModel2;    //工地对象
	private Button button;    //按钮对象
	private ImageView buttview;
	/**
	 * Holds the file_search JSON array string, which NetState reads and fileSearch parses.
	 */
	private String request;
	/**
	 * attaylist runs parallel to list1: index i of each comes from the same inflated plan_item, so
	 * a button and its background image are reset and highlighted together.
	 */
	private ArrayList<View> attaylist;
	private NetState receiver1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_activity);
		// projectNo keys the cached file JSON, and it is the project used when no project buttons
		// exist.
		projectNo = SharedPrefereceHelper.getString("projectNo", "");    
		SharedPrefereceHelper helper = new SharedPrefereceHelper();
		// Setting firstbro to 1 arms NetState, so only the first receive after this does any
		// loading; that receive sets it to 2, and later connectivity broadcasts do nothing.
		helper.putString("firstbro", "1");
		String projectName = SharedPrefereceHelper.getString("projectName", "");
		TextView client = (TextView)findViewById(R.id.client);
		client.setText(projectName);
		showProgressDialog();
		receiver1 = new NetState();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver1, filter1);
        // Called directly with a null intent so loading starts at once; onReceive never reads the
        // intent.
        receiver1.onReceive(this,null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver1);
		super.onDestroy();
	}
	/**
	 * 对数据进行初始化加载
	 * 数据加载主要有两个参数projectNo工地基础数据的加载，personal个人数据的加载。
	 * */
	private void initload() {
		System.out.println("开始发送请求");
		HashMap<String,Object> data = new HashMap<String,Object>();
		data.put("projectNo", projectNo);    //主要用于区别不同工地的文件
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));    //主要用于判断用户
		NBRequest1 request = new NBRequest1();
		// Sends a POST for the projects of this site and user through m_handler; parseResponse,
		// which reads an NBRequest1 result, turns the answer into buttons via btnclick.
		request.sendRequest(m_handler,"/app/Project/getAll.htk",data,"POST","JSON");
	}
	
	@Override
	public void parseResponse(NBRequest1 request) {
		// list is rebuilt on every response, so a false or missing success leaves it empty, and
		// btnclick then hides the button bar.
		list=new ArrayList<PlanModel>();			//存储工地数据的集合
		try {
			JSONObject json = request.getJSONObject();
			if(json!=null){
				if (json.has("success")) {
					Object obcode = json.get("success");
					String x = obcode.toString();
					if (x.equals("false")) {
						Object object1 = json.get("msg");
						String str = object1.toString();
						Toast.makeText(PlanActivity.this, str, Toast.LENGTH_SHORT).show();
					}
					if (x.equals("true")) {
						JSONArray data = json.getJSONArray("data");
						// The project array is cached under the projectNo key. initUI(String)
						// later writes the file array to the same key, and that is what the
						// offline branch of NetState parses.
						SharedPrefereceHelper.putString(projectNo + "", data.toString());
						for (int i = 0; i < data.length(); i++) {
							PlanModel model=new PlanModel();
							JSONObject object2=data.getJSONObject(i);
							model.setProjectNo(object2.getString("projectNo"));
							model.setProjectName(object2.getString("projectName"));
							list.add(model);
						}
					}
				}
			}
			//直接进入btnclick方法中，初始化文件
			btnclick();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新附件内容
	 * */
	private void initUI(String str){
		list2=new ArrayList<PlanModel>();			//存储文件基本数据的集合
		try {
			JSONObject json=new JSONObject(str);
			if(json!=null){
				if (json.has("success")) {
					Object obcode = json.get("success");
					String x = obcode.toString();
					if (x.equals("false")) {
						Object object1 = json.get("msg");
						String str1 = object1.toString();
						Toast.makeText(PlanActivity.this, str1, Toast.LENGTH_SHORT).show();
						closeProgressDialog();
					}
					if (x.equals("true")) {
						JSONArray data = json.getJSONArray("data");
						// This overwrites the project array that parseResponse stored under the
						// same key.
						SharedPrefereceHelper.putString(projectNo + "", data.toString());
						for (int i = 0; i < data.length(); i++) {
							PlanModel model=new PlanModel();
							JSONObject object2=data.getJSONObject(i);
							model.setFileCreatetime(object2.getString("fileCreatetime"));
							model.setFileFounder(object2.getString("fileFounder"));
							model.setFileName(object2.getString("fileName"));
							model.setFileNo(object2.getInt("fileNo"));
							list2.add(model);
						}
					}
				}
			}
			closeProgressDialog();
			// A new adapter over the new list2 is set on every load, so a false success also shows
			// an empty list.
			MyAdapter adapter=new MyAdapter();
			plan_listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void btnclick() {
		if(list.size() ==0){
			//若无项目则将显示按钮隐藏。
			HorizontalScrollView h = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
			h.setVisibility(View.GONE);
		}
		if(list.size() != 0){
			LayoutInflater inflater = LayoutInflater.from(this); 
			plan_input_layout =(LinearLayout) findViewById(R.id.plan_input_layout);
			list1 = new ArrayList<View>();
			attaylist = new ArrayList<View>();
			// Example: projects A, B and C inflate three plan_item rows, and list1 gets buttons A,
			// B and C, with their images at indices 0 to 2 of attaylist.
			for (int i = 0; i < list.size(); i++) {
				planModel2 = list.get(i);
				RelativeLayout plan_ = (RelativeLayout)inflater.inflate(R.layout.plan_item, null);
				plan_input_layout.addView(plan_);	
				button = (Button) plan_.findViewById(R.id.btn_plan_item);
				buttview = (ImageView)plan_.findViewById(R.id.buttview);
				button.setText(planModel2.getProjectName());
				list1.add(button);
				attaylist.add(buttview);
			}
			for (int i = 0; i < list1.size(); i++) {
				final Button button = (Button) list1.get(i);
				final ImageView textView = (ImageView) attaylist.get(i);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						System.out.println(button.getText());
						for (int j = 0; j < list1.size(); j++) {
							Button b = (Button)list1.get(j);
							b.setSelected(false);
							ImageView textView1 = (ImageView) attaylist.get(j);
							textView1.setBackgroundResource(R.drawable.gxa);
						}
						// The project is found by matching the button text against projectName, so
						// if two projects share a name, the first match's projectNo is stored.
						for (int j = 0; j < list.size(); j++) {
							PlanModel planModel2=list.get(j);
							String s=planModel2.getProjectName();
							if(!s.equals(button.getText())){
								continue;
							}else {
								// MyAsyn reads btn_projectNo on its worker thread, so it is stored
								// before execute.
								SharedPrefereceHelper.putString("btn_projectNo", planModel2.getProjectNo());
								button.getText().toString();
								SharedPrefereceHelper.putString("btn_name", button.getText().toString());
								textView.setBackgroundResource(R.drawable.new_button_normal);
								button.setSelected(true);
								MyAsyn myAsyn = new MyAsyn();
								myAsyn.execute();
								showProgressDialog();
								break;
							}
						}
					}
				});
			}
			// With no stored search, the first button is selected by default unless
			// Search_projectNo is set; in that case btn_projectNo keeps its stored value. Files
			// are then fetched.
			if(SharedPrefereceHelper.getString("file_search","" ).equals("")){
				if(SharedPrefereceHelper.getString("Search_projectNo","" ).equals("")){
					Button button = (Button) list1.get(0);
					ImageView textView = (ImageView) attaylist.get(0);
					textView.setBackgroundResource(R.drawable.new_button_normal);
					button.setSelected(true);
					SharedPrefereceHelper.putString("btn_projectNo", list.get(0).getProjectNo());
				}
				MyAsyn myAsyn = new MyAsyn();
				myAsyn.execute();
			}else {
				// A stored search skips the fetch, so the results fileSearch already showed are
				// not replaced.
				closeProgressDialog();
			}
		}else {
			// With no projects, files are still fetched, and MyAsyn uses projectNo because list is
			// empty.
			if(!"".equals(SharedPrefereceHelper.getString("file_search", ""))){
				closeProgressDialog();
			}else {
				MyAsyn myAsyn = new MyAsyn();
				myAsyn.execute();
			}
		}
		// A stored projectName1 moves the highlight to the button with that name. This changes
		// only the highlight, not btn_projectNo, and does nothing when no buttons were built.
		String  name  = SharedPrefereceHelper.getString("projectName1", "");
		if(!"".equals(name) && (SharedPrefereceHelper.getString("projectName1", "")!=null) && list1 != null){
			for (int i = 0; i < list1.size(); i++) {
				Button button = (Button) list1.get(i);
				ImageView textView = (ImageView) attaylist.get(i);
				button.setSelected(false);
				textView.setBackgroundResource(R.drawable.gxa);
				if(button.getText().toString().equals(SharedPrefereceHelper.getString("projectName1", ""))){
					textView.setBackgroundResource(R.drawable.new_button_normal);
					button.setSelected(true);
				}
			}
		}
	}
	/**
	 * 此方法用来对各个控件进行监听
	 * */
	private void initUI(){
		// This method must run before any path sets plan_listview's adapter, which is why every
		// NetState branch calls it first.
		plan_listview=(ListView)findViewById(R.id.plan_listview);
		Button btn_baifang_ok = (Button) findViewById(R.id.btn_file);    //搜索框的确认按钮
		View btn_left_top = findViewById(R.id.left_button);
		btn_left_top.setVisibility(View.VISIBLE);
		btn_baifang_ok.setText("搜索");
		btn_baifang_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing file_search makes the next start of this screen load normally, unless
				// the key is set again before then.
				SharedPrefereceHelper.putString("file_search", "");
				SharedPrefereceHelper.getString("Search_projectNo","" );
				System.out.println(list);
				Intent intent =new Intent();
				// When project buttons exist, the selected project from btn_projectNo and btn_name
				// is passed on; otherwise only the site's projectNo is.
				if(list != null && !"".equals(list) && list.size() != 0){
					intent.putExtra("projectNo",SharedPrefereceHelper.getString("btn_projectNo", ""));
					intent.putExtra("projectName", SharedPrefereceHelper.getString("btn_name", ""));
				}else {
					intent.putExtra("projectNo",projectNo);
				}
				intent.setClass(PlanActivity.this, PlanAdvancedSearch.class);
				startActivity(intent);
				PlanActivity.this.finish();
			}
		});
		//点击条目进入文件详细信息
		plan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list2 directly, because getView renders the same list in the
				// same order.
				SharedPrefereceHelper.putString("fileNo", list2.get(position).getFileNo());
				SharedPrefereceHelper.putString("fileName", list2.get(position).getFileName());
				
				Intent intent=new Intent(PlanActivity.this,
						FileShowActivity.class);
				startActivity(intent);
			}
		});
	}
	//文件的模糊搜索
	public void fileSearch() {
		// initload starts the project request. When its response reaches btnclick, file_search is
		// still set, so btnclick only closes the dialog and keeps the results parsed below.
		initload();
		list2=new ArrayList<PlanModel>();			//存储文件基本数据的集合
		JSONArray data;
		try {
			// request must be a bare JSON array of file objects, not the success/data wrapper that
			// initUI(String) expects.
			data = new JSONArray(request);
			for (int i = 0; i < data.length(); i++) {
				PlanModel model=new PlanModel();
				JSONObject object2=data.getJSONObject(i);
				model.setFileCreatetime(object2.getString("fileCreatetime"));
				model.setFileFounder(object2.getString("fileFounder"));
				model.setFileName(object2.getString("fileName"));
				model.setFileNo(object2.getInt("fileNo"));
				list2.add(model);
			}
			MyAdapter adapter=new MyAdapter();
			plan_listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		closeProgressDialog();
	}
	class Holder{
		TextView plan_list_name;     //创建者
		TextView plan_list_text;     //文件名
		TextView plan_list_time;     //创建时间
	}
	public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// getCount reads list2 directly, and the adapter is rebuilt whenever list2 is
			// replaced.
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
			PlanModel planModel=list2.get(position);
			Holder holder;
			// Rows are recycled: a new row stores its Holder as the tag and a reused row gets it
			// back, so the findViewById lookups run once per inflated row.
			if(convertView==null){
				//holder中的三个控件是将对象初始化的holder对象 
				holder=new Holder();
				convertView=getLayoutInflater().inflate(R.layout.plan_list_item,null);
				holder.plan_list_name=(TextView)convertView.findViewById(R.id.plan_list_name);
				holder.plan_list_text=(TextView)convertView.findViewById(R.id.plan_list_text);
				holder.plan_list_time=(TextView)convertView.findViewById(R.id.plan_list_time);
				convertView.setTag(holder);
			}else {
				holder=(Holder)convertView.getTag();
			}
			holder.plan_list_name.setText(planModel.getFileFounder());
			holder.plan_list_text.setText(planModel.getFileName());
			holder.plan_list_time.setText(planModel.getFileCreatetime());
			return convertView;
		}
	}
	//网络连接监听广播
	class NetState extends BroadcastReceiver {
		private ArrayList<Integer> id_cache;

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = SharedPrefereceHelper.getString("firstbro","");
			if(s.equals("1")){
				SharedPrefereceHelper helper = new SharedPrefereceHelper();
				helper.putString("firstbro", "2");
				// Offline means neither mobile nor wifi reports a connection; a null NetworkInfo
				// counts as disconnected.
				ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo gprs = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
					// 无网络
					initUI();
					list = new ArrayList<PlanModel>();
					list2 = new ArrayList<PlanModel>();			//存储文件基本数据的集合
					// Offline, the JSON last cached under projectNo is parsed as file rows, and
					// list stays empty, so the search button passes projectNo.
					String string = SharedPrefereceHelper.getString(projectNo + "", "");
					if(string != null ){
						try {
							JSONArray data = new JSONArray(string);
							for (int i = 0; i < data.length(); i++) {
								PlanModel model=new PlanModel();
								JSONObject object2=data.getJSONObject(i);
								model.setFileCreatetime(object2.getString("fileCreatetime"));
								model.setFileFounder(object2.getString("fileFounder"));
								model.setFileName(object2.getString("fileName"));
								model.setFileNo(object2.getInt("fileNo"));
								list2.add(model);
							}
							MyAdapter adapter=new MyAdapter();
							plan_listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A non-empty file_search holds search results to display; otherwise the
					// project list is requested.
					request = SharedPrefereceHelper.getString("file_search", "");
					if(!request.equals("") && request != null){
						initUI();
						fileSearch();
					}else {
						//有网络
						initUI();
						initload();
					}
				}
			}
		}
	}
	//文件的检索
	public class MyAsyn extends AsyncTask<String, Integer, String>{
		private HttpConnectNet1 httpRequest;
		@Override
		protected String doInBackground(String... params) {
			try {
				// When projects exist, the selected one is taken from btn_projectNo; otherwise the
				// site's projectNo is used.
				if(list.size() != 0){
					btn_projectNo = SharedPrefereceHelper.getString("btn_projectNo", "");
				}else {
					btn_projectNo = projectNo;
				}
				HashMap<String,Object> data = new HashMap<String,Object>();
				data.put("projectNo",btn_projectNo);
				data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
				httpRequest = new HttpConnectNet1();
				httpRequest.openHttp("/app/BaseFile/getAll.htk", data, "POST");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return httpRequest.getResponseBody();
		}

		@Override
		protected void onPostExecute(String result) {
			// Search_projectNo is cleared after each fetch, so a later btnclick selects the first
			// button by default again.
			SharedPrefereceHelper.putString("Search_projectNo","" );
			// When no body came back, the last response cached in Work_result is shown instead, so
			// the list shows older files rather than none.
			if(result==null){
				String problem = SharedPrefereceHelper.getString("Work_result","");
				initUI(problem);
			}else {
				SharedPrefereceHelper.putString("Work_result", result);
				initUI(result);
			}
			super.onPostExecute(result);
		}
	}
	private void showProgressDialog() {
		// Only one dialog exists at a time; calling this while one is showing does nothing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new ProgressDialog.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A cancel with the back key dismisses through this listener, which clears the
					// field so the next showProgressDialog builds a new dialog.
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	@Override
	public void LeftAction(View v) { 
		// Both exit paths clear the same three keys, so a later visit starts with no stored
		// search, no forced project, and no forced highlight.
		SharedPrefereceHelper.putString("file_search","");
		SharedPrefereceHelper.putString("Search_projectNo","");
		SharedPrefereceHelper.putString("projectName1", "");  
		finish();
	}
	
	//手机返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPrefereceHelper.putString("file_search","");
			SharedPrefereceHelper.putString("Search_projectNo","");
			SharedPrefereceHelper.putString("projectName1", "");
			finish();
	    }
	    // The back key still reaches super after finish has been called.
	    return super.onKeyDown(keyCode, event);
	}
}
