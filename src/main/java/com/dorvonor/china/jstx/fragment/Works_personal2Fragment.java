/*
 * Shows a grid of work modules loaded from the server, and on a tap opens a popup grid of that
 * module's projects, each of which launches a screen. onCreateView sets the "isFirst" preference
 * to "1", registers NetState and calls its onReceive once directly. With a connection, MyAsyn
 * fetches and caches the JSON; without one, the cached "Work_result" string is used. Either way
 * initUI parses it into first_list and second_list1 and fills the grid. A module tap filters
 * second_list1 into list2 before showPopu reads list2, so showPopu depends on that field being
 * filled first.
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

public class Works_personal2Fragment extends Fragment {
	private MyAsyn asyn;
	private ProgressDialog m_progressDialog = null;
	private List<View> Viewlist;
	private GridView works_gridview;
	private LinearLayout work_main_layout;
	/**
	 * Rebuilt on every initUI call: one entry per module, and every project of every module in one
	 * flat list, grouped later by moduleNo.
	 */
	private List<Work_First_Model> first_list;
	private List<Work_Second_Modle> second_list1;
	/**
	 * Projects of the last tapped module; written by the module grid's click handler and read by
	 * showPopu and the popup's click handler.
	 */
	private ArrayList<Work_Second_Modle> list2;
	private List<Work_Second_Modle> list;
	private ArrayList<HashMap<String, Object>> meumList;
	private SimpleAdapter adapter;
	private View mBaseView;
	private NetState receiver;

	public int getLayoutId() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.works2_layout, container, false);
		works_gridview = (GridView) mBaseView.findViewById(R.id.works2_gridview);

		System.out.println("onCreate");

		// Arms the one-time load that NetState.onReceive performs; each new view sets it again, so
		// each view loads once.
		SharedPrefereceHelper.putString("isFirst", "1");
		receiver = new NetState();

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(receiver, filter);
		// Called directly so the first load happens right away instead of waiting for a
		// connectivity broadcast.
		receiver.onReceive(getActivity(), null);

		return mBaseView;
	}

	class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The flag turns "2" after the first pass, so later connectivity broadcasts do nothing
			// and the grid is not rebuilt.
			String isFirst = SharedPrefereceHelper.getString("isFirst", "");

			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI.
			NetworkInfo g3net = connectivityManager.getNetworkInfo(0);// 获取GPRS状态
			NetworkInfo wifinet = connectivityManager.getNetworkInfo(1);// 获取wifi状态

			if (isFirst != null && isFirst.equals("1")) {
				// Set before the branch, so even an offline first pass uses up the load and a
				// later reconnect does not fetch.
				SharedPrefereceHelper.putString("isFirst", "2");

				if ((g3net != null && g3net.isConnected()) || wifinet.isConnected()) {

					asyn = new MyAsyn();
					asyn.execute();

				} else {

					String result = SharedPrefereceHelper.getString(
							"Work_result", "");
					initUI(result);
				}

			}

		}

	}

	/**
	 * Returns null when the Base64 text cannot be decoded (the exception is caught) or when the
	 * bytes are not an image BitmapFactory can read.
	 */
	public Bitmap stringtoBitmap(String data) {
		Bitmap bitmap = null;
		try {

			byte[] bitmapArray;
			bitmapArray = Base64.decode(data, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return bitmap;
	}

	public class MyAsyn extends AsyncTask<String, Integer, String> {
		private HttpConnectNet httpRequest;

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("", "");

				httpRequest = new HttpConnectNet();
				httpRequest.openHttp("/app/Project/getAll.htk", map, "POST");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Whatever HttpConnectNet holds as the body is passed on; onPostExecute treats null as
			// no response.
			return httpRequest.getResponseBody();

		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread, so initUI may touch the views here; the cache default is "",
			// which makes initUI's JSON parse fail and leaves the grid empty.
			if (result == null) {

				// No response: fall back to the cached result
				String result1 = SharedPrefereceHelper.getString("Work_result", "");
				initUI(result1);
			} else {

				// Cached before display so a later offline start can show this same response.
				SharedPrefereceHelper.putString("Work_result", result);
				initUI(result);

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Parses the response and fills both lists and the main grid; a JSONException, including one
	 * from a missing key, stops parsing, leaves the lists partly filled and skips setting the
	 * adapter, but the click listener is still attached.
	 */
	private void initUI(String result) {

		first_list = new ArrayList<Work_First_Model>();

		second_list1 = new ArrayList<Work_Second_Modle>();

		JSONObject allobject;
		try {
			allobject = new JSONObject(result);

			if (allobject != null && allobject.has("success")) {
				// Compared through toString so both a JSON boolean true and the string "true" are
				// accepted.
				String code = allobject.get("success").toString();
				if (code.equals("true")) {

					JSONObject alldata = allobject.getJSONObject("data");
					JSONArray personal = alldata.getJSONArray("personal");

					ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < personal.length(); i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();

						JSONObject data = personal.getJSONObject(i);
						Work_First_Model work_First_Model = new Work_First_Model();

						String enabled = data.getString("enabled");
						work_First_Model.setEnabled(enabled);
						String moduleName = data.getString("moduleName");
						work_First_Model.setModuleName(moduleName);
						int moduleNo = data.getInt("moduleNo");
						work_First_Model.setModuleNo(moduleNo);
						int moduleSorting = data.getInt("moduleSorting");
						work_First_Model.setModuleSorting(moduleSorting);
						String personNo = data.getString("personnelNo");
						work_First_Model.setPersonnelNo(personNo);
						String moduleName2 = data.getString("moduleName");

						// Every module tile uses the same drawable; only the label comes from the
						// data.
						map.put("img_grid_work", R.drawable.lbs_popup_bg);
						map.put("tv_grid_work", moduleName2);
						lstImageItem.add(map);

						first_list.add(work_First_Model);

						int pro_id = work_First_Model.getModuleNo();
						JSONArray list = data.getJSONArray("list");

						// Each project keeps its own moduleNo, for example a module with moduleNo
						// 3 and two projects adds two entries with moduleNo 3, which the click
						// handler later groups by.
						for (int j = 0; j < list.length(); j++) {

							JSONObject project = list.getJSONObject(j);
							Work_Second_Modle work_Second_modle = new Work_Second_Modle();

							String directoryNo = project
									.getString("directoryNo");
							work_Second_modle.setDirectoryNo(directoryNo);

							String enabled1 = project.getString("enabled");
							work_Second_modle.setEnabled(enabled1);

							int moduleNo2 = project.getInt("moduleNo");
							work_Second_modle.setModuleNo(moduleNo2);

							String personnelNo = project
									.getString("personnelNo");
							work_Second_modle.setPersonnelNo(personnelNo);

							String projectIcon = project
									.getString("projectIcon");
							work_Second_modle.setProjectIcon(projectIcon);
							String projectMark = project
									.getString("projectMark");
							work_Second_modle.setProjectMark(projectMark);
							String projectName = project
									.getString("projectName");
							work_Second_modle.setProjectName(projectName);
							int projectSorting = project
									.getInt("projectSorting");
							work_Second_modle.setProjectSorting(projectSorting);
							String ProjectNo = project.getString("projectNo");
							work_Second_modle.setProjectNo(ProjectNo);

							second_list1.add(work_Second_modle);

						}

					}
					
					// The adapter is built only after the whole array parsed, so the grid shows
					// all modules or none from this response.
					adapter = new SimpleAdapter(getActivity(), lstImageItem,R.layout.work_thr_layout,
							new String[] { "img_grid_work","tv_grid_work" },
							new int[] { R.id.img_grid_work,R.id.tv_grid_work });

					works_gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		
		works_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				list2 = new ArrayList<Work_Second_Modle>();

				// The tile is matched to its module by name, not by position; if two modules share
				// a name, list2 collects the projects of both and showPopu runs once per match.
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				String str = (String) item.get("tv_grid_work");

				for (int i = 0; i < first_list.size(); i++) {
					Work_First_Model first_modle = first_list.get(i);

					String txt = first_modle.getModuleName();

					if (str.equals(txt)) {
						int pro_id1 = first_modle.getModuleNo();

						// For example, tapping a tile whose module has moduleNo 5 copies every
						// project with moduleNo 5 into list2, in server order.
						for (int j = 0; j < second_list1.size(); j++) {
							Work_Second_Modle second_modle = second_list1
									.get(j);
							int pro_id2 = second_modle.getModuleNo();
							if (pro_id1 == pro_id2) {
								list2.add(second_modle);

							}
						}

						showPopu(view);

					}
				}

			}
		});
	}

	public void showPopu(View v) {

		final View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.work2_popu_layout, null);

		// Focusable popup 300 pixels tall, wrapping its content width.
		final PopupWindow pw = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, 300, true);
		pw.setContentView(contentView);
		// A background drawable is needed for PopupWindow to dismiss on outside touches and back;
		// the fully transparent color keeps the layout's own look.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pw.setBackgroundDrawable(dw);

		final int width = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		final int height = getActivity().getWindowManager()
				.getDefaultDisplay().getHeight();
		final int popuWidth = pw.getWidth();
		final int popuHeight = pw.getHeight();

		pw.showAtLocation(v, Gravity.CENTER, 0, 0);

		// Dismiss when the touch is released above the grid
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = contentView.findViewById(R.id.work2_popu_grid)
						.getTop();
				// The touch position is relative to contentView, the same frame as the grid's
				// getTop, so a release at y 40 with the grid top at 120 dismisses.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						pw.dismiss();
					}
				}
				// Every touch on the content view is consumed.
				return true;
			}

		});

		pw.setOutsideTouchable(true);

		GridView work2_popu_grid = (GridView) contentView
				.findViewById(R.id.work2_popu_grid);
		
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Builds one tile per project in list2; an icon that fails to decode gives a null bitmap
		// instead of an error.
		for (int i = 0; i < list2.size(); i++) {

			HashMap<String, Object> map = new HashMap<String, Object>();

			Work_Second_Modle work_Second_Modle = list2.get(i);
			String pro_name = work_Second_Modle.getProjectName();
			String base_64_img = work_Second_Modle.getProjectIcon();

			Bitmap bitmap = stringtoBitmap(base_64_img);
			
			map.put("img_grid_work", bitmap);
		
			map.put("tv_grid_work", pro_name);
			lstImageItem.add(map);

		}
		 SimpleAdapter adapter = new SimpleAdapter(getActivity(), lstImageItem,R.layout.work_thr_layout,
				new String[] { "img_grid_work","tv_grid_work" },
				new int[] { R.id.img_grid_work,R.id.tv_grid_work });

		 // SimpleAdapter's default binding cannot show a Bitmap in an ImageView, so this binder
		 // sets it; returning false hands text and non-bitmap values back to the default binding.
		 adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {

					if((view instanceof ImageView) && (data instanceof Bitmap)){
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id1) {

				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// The tapped tile is matched to its project by name, so the first project carrying
				// that name in list2 decides the target.
				String str = (String) item.get("tv_grid_work");

				for (int i = 0; i < list2.size(); i++) {
					Work_Second_Modle work_second_modle = list2.get(i);
					String pro_name = work_second_modle.getProjectName();
					if (str.equals(pro_name)) {

						// Each of the two fixed project names opens its own activity, and neither
						// writes any preferences.
						if (str.equals("拜访")) {
							getActivity().startActivity(
									new Intent(getActivity(),SeeActivity.class));
							pw.dismiss();
						} else if (str.equals("轨迹")) {
							getActivity().startActivity(
									new Intent(getActivity(),TrackActivity.class));
							pw.dismiss();
						} else {

							Intent intent = new Intent(getActivity(),
									PlanActivity.class);

							// projectNo and directoryNo are stored and "file_search" cleared
							// before PlanActivity starts, so they are in place when it opens.
							String projectNo = work_second_modle
									.getProjectNo();
							SharedPrefereceHelper.putString("projectNo",
									projectNo);
							String directoryNo = work_second_modle
									.getDirectoryNo();
							SharedPrefereceHelper.putString("directoryNo",
									directoryNo);
							SharedPrefereceHelper.putString("file_search", "");

							pw.dismiss();
							getActivity().startActivity(intent);
						}

					}
				}
			}

		});

	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			// Cleared so a second onDestroyView does not unregister again, which would throw.
			receiver = null;
		}
		if (asyn != null) {
			// cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
			// instead of onPostExecute, so initUI does not run against a destroyed view.
			asyn.cancel(false);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("worksfragment-onDestroy");
		super.onDestroy();
	}
}
