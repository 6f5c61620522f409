/*
 * Shows one admin category's second-level titles with their files in a pull-to-refresh list. The
 * title name and number come from the fragment arguments. The "本地文件" title lists files found on
 * external storage; any other title asks the server for its entries. Results fill
 * secondTitleModelList, which parseResponse or the local scan hands to AdminOutsideAdapter. A
 * "ChangeCount" broadcast naming this fragment's title triggers a reload, and the receiver
 * registered in onCreateView is unregistered in onDestroy.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AdminOutsideAdapter;
import com.dorvonor.china.jstx.model.FileModel;
import com.dorvonor.china.jstx.model.PlanModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行政管理左侧二级标题
 */
public class ItemAdminFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Cached so that a second onCreateView returns the same view without registering the receiver
	 * or loading again.
	 */
	private View mBaseView;
	private PullToRefreshListView pull_list;
	private AdminOutsideAdapter outsideAdapter;
	private String titleProjectNo, titleProjectName;

	private ListView list_content1;
	/**
	 * Shared by the adapter, the network parser and the local file scan; each reload clears it
	 * first.
	 */
	private ArrayList<PlanModel> secondTitleModelList = new ArrayList<>();
	private MyReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mBaseView == null) {
			mBaseView = inflater.inflate(R.layout.fragment_admin_item, container, false);
			Bundle bundle = getArguments();
			// Arguments must be present and carry "titleProjectName", which later code compares
			// without a null check.
			titleProjectNo = bundle.getString("titleProjectNo");
			titleProjectName = bundle.getString("titleProjectName");
			IntentFilter filter = new IntentFilter();
			filter.addAction("ChangeCount");
			receiver = new MyReceiver();
			getActivity().registerReceiver(receiver, filter);

			setUI();
			// An empty project number skips the first load. A missing (null) one still loads,
			// because only "" is tested.
			if (!"".equals(titleProjectNo)) {
				if (titleProjectName.equals("本地文件")) {
					getSecondTitleList();
				} else {
					loadSecondTitle(titleProjectNo);
				}
			}
		}

		return mBaseView;
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void setUI() {
		pull_list = (PullToRefreshListView) mBaseView.findViewById(R.id.pull_list);
		list_content1 = pull_list.getRefreshableView();
		pull_list.setOnRefreshListener(this);

		// The local-file and table titles are shown without dividers.
		if (titleProjectName.equals("本地文件") || titleProjectName.equals("表格")) {
			list_content1.setDivider(null);
			list_content1.setDividerHeight(0);
		}
		outsideAdapter = new AdminOutsideAdapter(getActivity(), secondTitleModelList, titleProjectName, resultHandler,
				titleProjectNo);
		list_content1.setAdapter(outsideAdapter);
	}

	private void loadSecondTitle(String titleProjectNo) {
		showDialog();
		HashMap<String, Object> data = new HashMap<>();
		data.put("projectNo", titleProjectNo);
		// The user number is read from shared preferences and defaults to "" when absent.
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(resultHandler, "/app/BaseFileSecondary/getAll.htk", data, "POST", "JSON");
	}

	/**
	 * 解析json数据
	 */
	@Override
	public void parseResponse(NBRequest1 request) {

		// Stops the pull spinner before parsing, whatever the outcome.
		pull_list.onRefreshComplete();
		try {
			// 获得服务器返回的数据
			JSONObject jsonObject = request.getJSONObject();
			if (jsonObject != null && jsonObject.has("success")) {
				Object success = jsonObject.opt("success");
				String s = success.toString();
				if ("true".equals(s)) {
					// Only replies to the second-title URL change the list; other successful
					// replies are ignored.
					if ("/app/BaseFileSecondary/getAll.htk".equals(request.getUrl())) {
						JSONArray data = jsonObject.optJSONArray("data");
						secondTitleModelList.clear();
						for (int i = 0; i < data.length(); i++) {
							ArrayList<FileModel> fileList = new ArrayList<FileModel>();
							JSONObject planModelObject = data.getJSONObject(i);
							PlanModel planModel = new PlanModel();
							planModel.setProjectName(planModelObject.optString("projectName"));
							planModel.setProjectNo(planModelObject.optString("projectNo"));

							// Each entry's "infoVo" array is mapped to FileModels with Gson. When
							// it is missing or empty, the entry gets an empty file list rather
							// than null.
							JSONArray fileListArray = planModelObject.optJSONArray("infoVo");
							if (fileListArray != null && fileListArray.length() != 0 && !"[]".equals(fileListArray)) {
								for (int j = 0; j < fileListArray.length(); j++) {
									JSONObject FileJsonObject = fileListArray.getJSONObject(j);
									Gson gson = new Gson();
									FileModel fileModel = gson.fromJson(FileJsonObject.toString(), FileModel.class);
									fileList.add(fileModel);
								}
							}
							planModel.setFileList(fileList);

							secondTitleModelList.add(planModel);
						}
						if (outsideAdapter == null) {
							outsideAdapter = new AdminOutsideAdapter(getActivity(), secondTitleModelList,
									titleProjectName, resultHandler, titleProjectNo);
						}
						// The same list object is handed to the adapter after it has been
						// refilled.
						outsideAdapter.changeData(secondTitleModelList);
					}

				} else {
					// On failure the server's "msg" text is shown as a toast and the list is left
					// unchanged.
					Object msg = jsonObject.get("msg");
					Toast.makeText(getActivity(), msg.toString(), Toast.LENGTH_SHORT).show();
				}
			}
			// Reached only when no JSONException is thrown, so the progress dialog stays open if
			// parsing fails.
			dismissDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void netErrorOperation(NBRequest1 request) {
		super.netErrorOperation(request);
		Toast.makeText(getActivity(), "网络异常，请重新加载！！！", Toast.LENGTH_SHORT).show();
		dismissDialog();
	}

	@Override
	public int getLayoutId() {
		// Returns 0 because onCreateView inflates fragment_admin_item itself.
		return 0;
	}

	@Override
	public void loadData() {

	}

	@Override
	public void notifyData() {

	}

	@Override
	public void dissmisshead() {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		isRefresh = true;
		// Pulling down repeats the first load: a local scan or a server request, depending on the
		// title.
		if (titleProjectName.equals("本地文件")) {
			getSecondTitleList();
		} else {
			loadSecondTitle(titleProjectNo);
		}
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ChangeCount")) {
				String projectNo = intent.getStringExtra("titleNo");
				String titleName = intent.getStringExtra("titleName");
				// Reloads with the project number from the broadcast, not the one from the
				// arguments, and only when the broadcast's title matches this fragment's.
				if (titleName != null && titleProjectName.equals(titleName)) {
					loadSecondTitle(projectNo);
				}

			}

		}
	}

	private boolean isRefresh = false;

	private void getSecondTitleList() {
		// Without mounted external storage the list is not cleared, and the adapter is given the
		// old contents.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File fileDir = new File(Environment.getExternalStorageDirectory().getPath() + "/JsxtFile/");
			File[] files = fileDir.listFiles();
			secondTitleModelList.clear();
			getFileName(files);
		}
		// The scan runs synchronously, so the refresh indicator is closed one second later instead
		// of at once.
		pull_list.postDelayed(new Runnable() {

			@Override
			public void run() {
				pull_list.onRefreshComplete();
			}
		}, 1000);
		outsideAdapter.changeData(secondTitleModelList);

	}

	/**
	 * Recursive: each call, including those for subdirectories, builds its own file list
	 * and adds its own PlanModel holding that list. For example, a root with one
	 * subfolder adds two PlanModels, each with its own list. A null array, such as a missing folder,
	 * adds nothing.
	 */
	private void getFileName(File[] files) {
		ArrayList<FileModel> localFileList = new ArrayList<>();
		PlanModel planModel = new PlanModel();
		if (files != null) {
			for (File file : files) {

				if (file.isDirectory()) {
					Log.i("zeng", "若是文件目录。继续读1" + file.getName().toString() + file.getPath().toString());
					// The recursion runs before this level's PlanModel is added, so a subfolder's
					// model comes before its parent's. For example, a root holding folder A gives
					// the list [A's model, root's model].
					getFileName(file.listFiles());
					Log.i("zeng", "若是文件目录。继续读2" + file.getName().toString() + file.getPath().toString());
				} else {
					// Only the file name is recorded; directories add no FileModel of their own.
					FileModel model = new FileModel();
					String fileName = file.getName();
					model.setFileName(fileName);
					localFileList.add(model);
				}
			}
			planModel.setFileList(localFileList);
			secondTitleModelList.add(planModel);
		}
	}

}
