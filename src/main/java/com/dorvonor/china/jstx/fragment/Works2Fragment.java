/*
 * Shows the enterprise work catalogue as a two-level menu: a grid of top-level modules from
 * data.enterprise, plus a popup grid of one module's items that opens when that module is tapped.
 * Loading mirrors Work_personalFragment and shares its "isFirst" flag, its "Work_result" cache and
 * its endpoint. initUI fills first_list and a flat second_list1 holding every item. A module tap
 * copies the items with a matching moduleNo into list2. showPopu renders list2 and sends an item
 * tap to SeeActivity, TrackActivity or PlanActivity according to the project name.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dorvonor.china.document.PlanActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Work_First_Model;
import com.dorvonor.china.jstx.model.Work_Second_Modle;
import com.dorvonor.china.jstx.network.HttpConnectNet;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.SeeActivity;
import com.dorvonor.china.office.TrackActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Works2Fragment extends Fragment{
	
	private View mBaseView;
	private MyAsyn asyn;
	private NetState receiver;
	/**
	 * Top-level modules in grid order; a module tap looks up the clicked one here by its name.
	 */
	private List<Work_First_Model> first_list;
	/**
	 * Every item of every module in one flat list; items are grouped only at tap time, by their
	 * own moduleNo.
	 */
	private List<Work_Second_Modle> second_list1;
	private LinearLayout work_main_layout;
	private List<Work_Second_Modle> list;
	/**
	 * Items of the last tapped module. The tap handler, showPopu and the popup's click handler all
	 * read it, and each module tap replaces it.
	 */
	private ArrayList<Work_Second_Modle> list2;
	private GridView works_gridview;
    @SuppressWarnings("unused")
	private ProgressDialog m_progressDialog = null;
    
    private List<View> Viewlist;
	private SimpleAdapter adapter;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	mBaseView = inflater.inflate(R.layout.works2_layout, container,false);
    	works_gridview = (GridView) mBaseView.findViewById(R.id.works2_gridview);
    	System.out.println("onCreate");
    	
    	//标志：只在首次触发时加载数据
    	SharedPrefereceHelper.putString("isFirst", "1");
    	/** 判断网络变化的广播*/
    	receiver=new NetState();
    	IntentFilter filter=new IntentFilter();
    	filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    	// Paired with unregisterReceiver in onDestroyView; each view creation registers a fresh
    	// receiver.
    	getActivity().registerReceiver(receiver, filter);
    	
    	//主动触发一次，检查网络并加载数据
    	receiver.onReceive(getActivity(), null);
    	
    	return mBaseView;
    }
	/**
	 * Base64 (DEFAULT flags) to bytes to bitmap. Malformed Base64 or any other exception is
	 * printed and yields null, and BitmapFactory returns null for bytes it cannot decode as an
	 * image.
	 */
	public Bitmap stringtoBitmap(String string) {
		//将字符串转换成Bitmap类型 
		Bitmap bitmap = null; 
		try { 
		byte[] bitmapArray;
		bitmapArray = Base64.decode(string, Base64.DEFAULT);
		bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
		e.printStackTrace();
		}
		return bitmap;
	}
	
    public int getLayoutId() {
		return 0;
	}
    @Override
    public void onDestroyView(){
    	getActivity().unregisterReceiver(receiver);
    	if (asyn != null) {
    		// After cancel(false), AsyncTask calls onCancelled rather than onPostExecute, so
    		// initUI is not run after the view is gone.
    		asyn.cancel(false);
    	}
    	super.onDestroyView();
    }
    @Override
    public void onDestroy(){
    	System.out.println("worksfragment-onDestroy");
    	super.onDestroy();
    }
	/**
	 * Builds the top-level grid only when "success" reads "true". The click listener below is
	 * attached even when parsing throws, so it then works on whatever modules were parsed before
	 * the JSONException.
	 */
	private void initUI(String str) {
		first_list = new ArrayList<Work_First_Model>();
		second_list1 = new ArrayList<Work_Second_Modle>();
		
		try {
			JSONObject object = new JSONObject(str);
			if(object != null){
				//判断后台接口访问是否成功
				if(object.has("success")){
					String success = object.get("success").toString();
					if(success.equals("true")){
						JSONObject object2 = object.getJSONObject("data");
						//enterprise为一级目录
						JSONArray jsonArray = object2.getJSONArray("enterprise");
						
						ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
						for(int i=0;i<jsonArray.length();i++){
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Work_First_Model work_First_Model = new Work_First_Model();//自定义类，封装一级目录的数据
							work_First_Model.setEnabled(jsonObject.getString("enabled"));
							work_First_Model.setModuleName(jsonObject.getString("moduleName"));
							work_First_Model.setModuleNo(jsonObject.getInt("moduleNo"));
							work_First_Model.setModuleSorting(jsonObject.getInt("moduleSorting"));
							work_First_Model.setPersonnelNo(jsonObject.getString("personnelNo"));
							// 加载图标和名称的数据
							int id = R.drawable.lbs_popup_bg;
							String tv_title = jsonObject.getString("moduleName");
							map.put("img_grid_work", id);
							map.put("tv_grid_work", tv_title);//生成图片的内容用于封装至item中
							
							lstImageItem.add(map);
							first_list.add(work_First_Model);
		                    
		                    //对应的二级目录内容
		                    int moduleNo = work_First_Model.getModuleNo();
		                    

		                    //循环向SecondList中一直添加
		                    JSONArray jsonArray2 = jsonObject.getJSONArray("list");
		                    for(int j=0;j<jsonArray2.length();j++){
		                    	JSONObject jsonObj = jsonArray2.getJSONObject(j);
		                    	Work_Second_Modle  work_Second_Modle = new Work_Second_Modle();//自定义类，封装二级目录的数据
		                    	//图标数据
		                    	work_Second_Modle.setDirectoryNo(jsonObj.getString("directoryNo"));
		                    	work_Second_Modle.setEnabled(jsonObj.getString("enabled"));
		                    	// Tap-time grouping uses this item's own moduleNo, not its parent
		                    	// entry's, so an item nested under one module but carrying
		                    	// another's number shows up in the other module's popup.
		                    	work_Second_Modle.setModuleNo(jsonObj.getInt("moduleNo"));
		                    	work_Second_Modle.setPersonnelNo(jsonObj.getString("personnelNo"));
		                    	work_Second_Modle.setProjectIcon(jsonObj.getString("projectIcon"));
		                    	work_Second_Modle.setProjectMark(jsonObj.getString("projectMark"));
		                    	work_Second_Modle.setProjectName(jsonObj.getString("projectName"));
		                    	work_Second_Modle.setProjectSorting(jsonObj.getInt("projectSorting"));
		                    	//项目编号
		                    	work_Second_Modle.setProjectNo(jsonObj.getString("projectNo"));
		                    	
		                    	second_list1.add(work_Second_Modle); 
		                    }
		                }
						// The adapter is built only after the loop, so a JSONException in any
						// module leaves the grid without this call's adapter.
						adapter = new SimpleAdapter(getActivity(),lstImageItem,  
			                     R.layout.work_thr_layout,
			                     new String[] {"img_grid_work","tv_grid_work"},   
			                     new int[] {R.id.img_grid_work,R.id.tv_grid_work});  
						works_gridview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		works_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Replaced on every tap, before showPopu reads it.
				list2 = new ArrayList<Work_Second_Modle>();
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// The tapped module is found by its displayed name, not its position. If two
				// modules share a name, each match adds its items to the same list2 and opens
				// another popup.
				String itemText = (String) map.get("tv_grid_work");
				for(int j=0;j<first_list.size();j++){
					Work_First_Model first_Model = first_list.get(j);
					String name = first_Model.getModuleName();
					if(itemText.equals(name)){
						int s_moduleNo = first_Model.getModuleNo();
						for (int i = 0; i < second_list1.size(); i++) {
							Work_Second_Modle work_Second_Modle = second_list1.get(i);
							//对应的二级目录内容
							int moduleNo = work_Second_Modle.getModuleNo();
							
							// For example, tapping a module with moduleNo 3 copies every item in
							// second_list1 whose moduleNo is 3, keeping parse order.
							if(s_moduleNo==moduleNo){
								list2.add(work_Second_Modle);
							}
						}
						showPopu(view);
					}
				}
			}
		});
	}
	public void showPopu(View view){
		final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.work2_popu_layout, null);
		// Width wraps the content, height is fixed at 300 pixels, and the window takes focus.
		final PopupWindow pw = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, 300, true);
		pw.setContentView(contentView);
		pw.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A transparent background; together with setOutsideTouchable below, a touch outside the
		// window dismisses it.
		pw.setBackgroundDrawable(dw);
		int popupWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int popupHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		int mWidth = pw.getWidth();
		int mHeight = pw.getHeight();
		pw.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Inside the window, lifting a finger above the top of the item grid dismisses the popup.
		// Returning true consumes every touch that reaches the content view itself.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			// 设置触摸监听事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getY is in contentView's coordinates and getTop is in the grid parent's
				// coordinates, so this test holds while the grid is a direct child of contentView.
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
		pw.setOutsideTouchable(true);
		GridView work2_popu_grid = (GridView) contentView.findViewById(R.id.work2_popu_grid);
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// One row per item in list2, in parse order, with its Base64 icon decoded to a bitmap
		// (null when undecodable).
		for(int i=0;i<list2.size();i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			Work_Second_Modle work_Second_Modle = list2.get(i);
			String tv_text = work_Second_Modle.getProjectName();
			Bitmap bitmap = stringtoBitmap(work_Second_Modle.getProjectIcon());
			map.put("img_grid_work", bitmap);
			map.put("tv_grid_work", tv_text);
			lstImageItem.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(),lstImageItem,  
                R.layout.work_thr_layout,
                new String[] {"img_grid_work","tv_grid_work"},   
                new int[] {R.id.img_grid_work,R.id.tv_grid_work});  
		// Bitmaps need this binder; returning false for anything else lets SimpleAdapter set the
		// name text itself.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
	        @Override  
           public boolean setViewValue(View view, Object data,  
                       String textRepresentation) {  
               if(view instanceof ImageView && data instanceof Bitmap){  
                    ImageView i = (ImageView)view;  
                   i.setImageBitmap((Bitmap) data);  
                   return true;  
               }  
               return false;  
           }   
       });  
		work2_popu_grid.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		work2_popu_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Items are matched by project name; if names repeat in list2, each match acts.
				String itemText = (String) map.get("tv_grid_work");
				for(int j=0;j<list2.size();j++){
					Work_Second_Modle work_Second_Modle = list2.get(j);
					String name = work_Second_Modle.getProjectName();
					if(itemText.equals(name)){
						// Two names open fixed screens without extras; any other name goes to
						// PlanActivity.
						if(itemText.equals("拜访")){
							getActivity().startActivity(new Intent(getActivity(),SeeActivity.class));
							pw.dismiss();
						}
						else if(itemText.equals("轨迹")){
							getActivity().startActivity(new Intent(getActivity(),TrackActivity.class));
							pw.dismiss();
						}else{
							Intent intent = new Intent(getActivity(),PlanActivity.class);
							// The chosen item's project number, directory number and name are
							// stored in the helper, and "file_search" is cleared; the PlanActivity
							// intent itself carries no extras.
							SharedPrefereceHelper.putString("projectNo", work_Second_Modle.getProjectNo());
							SharedPrefereceHelper.putString("directoryNo", work_Second_Modle.getDirectoryNo());
							SharedPrefereceHelper.putString("projectName", work_Second_Modle.getProjectName());
							SharedPrefereceHelper.putString("file_search", "");
							pw.dismiss();
							getActivity().startActivity(intent);
						}
					}
				}
			}
		});
	}
	/**
	 * Same request as the personal fragment: same POST endpoint and same "Work_result" key, so
	 * whichever fragment loads last leaves its response for the other's offline path.
	 */
	public class MyAsyn extends AsyncTask<String, Integer, String> {
		private HttpConnectNet httpRequest;
		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("", "");
				httpRequest = new HttpConnectNet();
				httpRequest.openHttp("/app/Project/getAll.htk", params2, "POST");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return httpRequest.getResponseBody();
		}

		@Override
		protected void onPostExecute(String result) {
            // With no body, the cached text from an earlier response is rendered instead.
            if(result==null){
            	String result1 = SharedPrefereceHelper.getString("Work_result", "");
    			initUI(result1);
            }else{
            	// The raw text is cached before parsing, whatever its "success" value.
            	SharedPrefereceHelper.putString("Work_result", result);
            	initUI(result);
            	
            }
			super.onPostExecute(result);
		}
	}
	//获取网络状态的广播
	class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 找到网络状态的标志，加载网络数据
			String isFirst = SharedPrefereceHelper.getString("isFirst", "");
			// 判断网络状态，wifi,gprs
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(manager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(manager.TYPE_WIFI);

			if (isFirst != null) {
				if (isFirst.equals("1")) {
					// Setting "2" first means only the call made right after onCreateView loads;
					// later broadcasts fall through.
					SharedPrefereceHelper.putString("isFirst", "2");
					// Offline unless the mobile or the Wi-Fi NetworkInfo reports connected; a null
					// NetworkInfo counts as disconnected.
					if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
						// 没有网络加载缓存数据
						String result = SharedPrefereceHelper.getString("Work_result", "");
    					// Cached text that does not parse throws JSONException inside initUI and
    					// is caught there, leaving the grid empty while still attaching its click
    					// listener.
    					initUI(result);
					} else {
						// 网络存在加载网络数据
						asyn = new MyAsyn();
						asyn.execute();
					}
				}
			}

		}
	};
}
