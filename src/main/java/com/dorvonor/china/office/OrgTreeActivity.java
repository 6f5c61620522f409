/*
 * Lets the user tick entries in an organization tree fetched from the server, with the IDs passed
 * in the againin extra ticked in advance, and returns the ticked set to the caller. loadData posts
 * the personal number. parseResponse then builds one FileBean per node, prefixing ticked names
 * with a check mark and recording them in map (ID to ID) and map1 (ID to name). Tapping a tree
 * leaf whose LEAF value is 0 toggles that prefix and both map entries. The button returns both
 * maps with result code 20. ZZJG is set to "1" for the screen's lifetime and emptied in onDestroy.
 */
package com.dorvonor.china.office;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.OrganizationModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.zzjg.bean.FileBean;
import com.dorvonor.china.jstx.zzjg.bean.Node;
import com.dorvonor.china.jstx.zzjg.bean.SimpleTreeAdapter;
import com.dorvonor.china.jstx.zzjg.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgTreeActivity extends NBActivity1 {
	private ListView listview;
	private List<OrganizationModel> list;
	private List<FileBean> mDatas;
	private SimpleTreeAdapter<FileBean> mAdapter;
	private ProgressDialog mDialog;
	/**
	 * map and map1 are keyed by node ID and always gain or lose entries together; leafmap holds
	 * each node's LEAF value from the server.
	 */
	private HashMap<Object, String> map;
	private HashMap<Object, String> map1;
	private List<String> nodeid;
	private HashMap<String, Integer> leafmap;
	private String personal;
	private String str_name;
	private String[] splits;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_tree);
		listview = (ListView) findViewById(R.id.listView1);
		personal = SharedPrefereceHelper.getString("userAisinNum", "");
		String title = SharedPrefereceHelper.getString("AffairActivity_title", "");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		TextView client = (TextView) findViewById(R.id.client);
		client.setText(title);
		mDatas = new ArrayList<FileBean>();
		map = new HashMap<Object, String>();
		map1 = new HashMap<Object, String>();
		nodeid = new ArrayList<String>();
		// Set while this screen is alive and reset to an empty string in onDestroy.
		SharedPrefereceHelper.putString("ZZJG", "1");
		btn_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Both maps are HashMaps, which are Serializable, so they travel as extras with
				// result code 20.
				intent.putExtra("id", map);
				intent.putExtra("name", map1);
				setResult(20, intent);
				finish();
			}
		});
		str_name=getIntent().getStringExtra("againin");
		// Only a comma-separated value is split into preselected IDs. Any other value becomes a
		// single entry holding that value.
		if (str_name.contains(",")) {
			splits=str_name.split(",");
		} else {
			splits=new String[]{str_name};
		} 
		loadData();
	}

	public void loadData() {
		showProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("personalNo", personal);
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/department/treeEmpCombox.htk", map, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			JSONObject object = request.getJSONObject();
			// success is compared as text, so a boolean true and the string "true" are handled
			// alike. On "false" the server msg, if present, is shown as a toast.
			if (object != null && object.has("success")) {
				Object objs = object.get("success");
				String str_s = objs.toString();
				if (str_s.equals("false")) {
					if (object != null && object.has("msg")) {
						Object user_msg = object.get("msg");
						String message = user_msg.toString();
						Toast.makeText(OrgTreeActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					closeProgressDialog();
				}
				if (str_s.equals("true")) {
					list = new ArrayList<OrganizationModel>();
					SharedPrefereceHelper.getString("iswhich", "");
					JSONArray jsona = object.getJSONArray("data");
					String text = "";
					leafmap = new HashMap<String, Integer>();
					for (int i = 0; i < jsona.length(); i++) {
						JSONObject jsono = jsona.getJSONObject(i);
						OrganizationModel model = new OrganizationModel();
						model.setId(jsono.getString("ID"));
						// The check-marked name is used when any ID in splits matches, thanks to
						// the break. For example, with splits {"5","7"} and node ID 7, j=0 sets
						// the plain TEXT, then j=1 matches and sets the prefixed name. Here map1
						// stores TEXT without the prefix.
						for (int j = 0; j < splits.length; j++) {
							String sp_ID=splits[j];
							if (jsono.getString("ID").equals(sp_ID)) {
								text = new StringBuffer().append("√\t\t\t").append(jsono.getString("TEXT")).toString();
								map.put(jsono.getString("ID"), jsono.getString("ID"));
								map1.put(jsono.getString("ID"), jsono.getString("TEXT"));
								break;
							}else {
								text=jsono.getString("TEXT");
							}
						}
						model.setText(jsono.getString("TEXT"));
						model.setPid(jsono.getString("PID"));
						list.add(model);
						// A node without an integer LEAF throws JSONException, which ends the
						// loop.
						leafmap.put(jsono.getString("ID"), jsono.getInt("LEAF"));
						String _id = jsono.getString("ID");
						String pid = jsono.getString("PID");
						// Only id, pid and the display text are filled; the other FileBean fields
						// are empty strings.
						mDatas.add(new FileBean(_id, pid, text, "", "", "", "", "", "", ""));
					}
					mAdapter = new SimpleTreeAdapter<FileBean>(listview, this, mDatas, 0);
					mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
						@Override
						public void onClick(Node node, int position) {
							// A node toggles only if the tree sees it as a leaf and its server
							// LEAF value is 0.
							if (node.isLeaf()) {// 判断这个节点是否是叶节点
								int isleaf = leafmap.get(node.getId());
								if (isleaf == 0) {// 只有LEAF为0的节点可以勾选
									if (node.getName().contains("√")) {
										String name = node.getName();
										String names = name.replace("√\t\t\t", "");
										node.setName(names);
										mAdapter.notifyDataSetChanged();
										map.remove(node.getId());
										map1.remove(node.getId());
									} else {
										String name = node.getName();
										String names = "√\t\t\t" + name;
										node.setName(names);
										mAdapter.notifyDataSetChanged();
										map.put(node.getId(), node.getId());
										// The name already carries the prefix here, so entries
										// ticked by a tap are stored in map1 with the check mark.
										map1.put(node.getId(), node.getName());
									}
								}
							}
						}
					});
					listview.setAdapter(mAdapter);
					closeProgressDialog();
				}
			}
		} catch (JSONException e) {
			// After a parse failure the stack trace is printed, and the progress dialog is not
			// closed by this method.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog() {
		// A dialog is created only when none is showing. The dismiss listener clears the field, so
		// a dialog dismissed by the user lets the next call create a new one.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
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
	protected void onDestroy() {
		// Writes an empty string under each ID key that is still ticked in map1, then clears the
		// ZZJG flag.
		Iterator<Map.Entry<Object, String>> mapite = map1.entrySet().iterator();
		while (mapite.hasNext()) {
			Map.Entry<Object, String> nameEntry = mapite.next();
			SharedPrefereceHelper.putString((String) nameEntry.getKey(), "");
		}
		SharedPrefereceHelper.putString("ZZJG", "");
		super.onDestroy();
	}
}
