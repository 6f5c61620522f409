/*
 * Shows a list of circles: on start it loads a default list, and a typed keyword or the search
 * button replaces it with server search results. Both requests post to the same endpoint and
 * differ only in their type and value fields. The latest request is kept in currentRequest, so
 * parseResponse drops any reply that is not the most recent. Parsed rows go into the circles list
 * shared with the adapter, and tapping a row opens ApplyCircleInfo with that row's id.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleItemAdapter;
import com.dorvonor.china.jstx.model.CircleItemModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCircles extends NBActivity implements View.OnClickListener{
	
	private ListView listview;
	/**
	 * Backing list shared with the adapter. Callers clear it and notify the adapter before each
	 * request, so parseResponse only appends.
	 */
	private List<CircleItemModel> circles = new ArrayList<CircleItemModel>();
	private CircleItemAdapter adapter;
	
	private TextView sear_text;
	
	private EditText searchContent;
	
	private String keyWord;
	
	/**
	 * The most recent request sent. If a search is sent before the default-list reply arrives,
	 * that earlier reply is discarded in parseResponse.
	 */
	private NBRequest currentRequest;
	
	private TextView toolTip;
	
	/**
	 * The screenshot is written to this path, and the same path is passed to the handwriting
	 * screen as the "path" extra.
	 */
	public String filePath=Environment.getExternalStorageDirectory()+"/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sear_circles);
		initView();
		setListener();
		// Runs after initView so that sear_text, the adapter and the list exist before any reply
		// is parsed.
		getRecommendCircle();
	}
	private void initView(){
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		searchContent=(EditText)findViewById(R.id.searchContent);
		findViewById(R.id.search_circle).setOnClickListener(this);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		((TextView)findViewById(R.id.client)).setText("查找群");
		sear_text=((TextView)findViewById(R.id.sear_text));
		listview=(ListView)findViewById(R.id.listview);
		toolTip=(TextView)findViewById(R.id.toolTip);
		adapter=new CircleItemAdapter(circles, this);
		listview.setAdapter(adapter);
	}
	private void setListener(){
		searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A blank keyword falls back to the default list; otherwise it searches. Either
				// way the old rows are cleared first so the new results are not appended to them.
				// The action is consumed for any actionId.
				if (Tool.isEmpty(v.getText().toString().trim())){
					toolTip.setText("热门圈子推荐");
					circles.clear();
					adapter.notifyDataSetChanged();
					keyWord=v.getText().toString().trim();
					getRecommendCircle();
				}else{
					toolTip.setText("搜索结果");
					circles.clear();
					adapter.notifyDataSetChanged();
					keyWord=v.getText().toString().trim();
					searchCircle();
				}
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(SearchCircles.this,ApplyCircleInfo.class);
				intent.putExtra("circleId", circles.get(position).getCircleId());
				startActivity(intent);
			}
		});
	}
	private void getRecommendCircle(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("currentpage", "1");
		// Type "1" with a fixed value "1" is this screen's default-list query, as against type "0"
		// with the keyword in searchCircle.
		data.put("type", "1");
		data.put("value", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setmType("1");
		// Stored before sending, so the reply can be matched against it in parseResponse.
		currentRequest = nbRequest;
		nbRequest.sendRequest(m_handler, "group/getGroupByParams.ctl", data, "POST", "JSON");
	}
	private void searchCircle(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("currentpage", "1");
		data.put("type", "0");
		data.put("value", keyWord);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setmType("0");
		currentRequest = nbRequest;
		nbRequest.sendRequest(m_handler, "group/getGroupByParams.ctl", data, "POST", "JSON");
	}
	@Override
	public void parseResponse(final NBRequest request) {
		super.parseResponse(request);
		if (request != currentRequest) {
			return;
		}
		JSONObject jsonObj = request.getJSONObject();
		try {
			// A missing or codeless reply shows the no-match text and leaves the list as the
			// caller cleared it.
			if (jsonObj == null || !jsonObj.has("code")) {
				sear_text.setText("对不起没有对应关键词的圈子");
			} else {
				Object obcode = jsonObj.get("code");
				String code = obcode.toString();
				if ("0".equals(code)) {
					JSONArray array = jsonObj.getJSONArray("body");
					// A success clears any earlier message. An empty body leaves an empty list
					// with no message.
					sear_text.setText("");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonModel = (JSONObject) array.get(i);
						CircleItemModel cm=new CircleItemModel();

						cm.setCircleId(jsonModel.getString("id"));
						cm.setCircleName(jsonModel.getString("name"));
						cm.setCircleIcon(jsonModel.getString("groupHeadImgUrl"));
						circles.add(cm);
					}
					adapter.notifyDataSetChanged();
				} else {
					sear_text.setText("对不起没有对应关键词的圈子");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			sear_text.setText("对不起没有对应关键词的圈子");
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.baiban_imge:
			// The screen is captured before the next activity starts, so the image shows this
			// screen.
			ScreenShot.shoot(SearchCircles.this, filePath);
			Intent intent3 = new Intent(SearchCircles.this,HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.search_circle:
			// Unlike the editor action, this path does not check for a blank keyword, so an empty
			// string is sent as the search value.
			toolTip.setText("搜索结果");
			circles.clear();
			adapter.notifyDataSetChanged();
			keyWord=searchContent.getText().toString().trim();
			searchCircle();
			break;
		default:
			break;
		}
	}

}
