/*
 * Lets the user search organisations by name, pick one, pick a personnel entry inside it and apply
 * to join. Tapping conten_butt posts the search, and parseResponse routes each reply by its URL,
 * filling arraylist for the main list (Mybase) or arraylist1 for the popup list (Mybase1). Tapping
 * a main row stores its blocNo in SharedPrefereceHelper and requests that organisation's
 * personnel. A non-empty reply opens the popup, and confirming an entry there posts the
 * application using the stored blocNo. A successful application opens MainActivity_1 and closes
 * this screen.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.model.JaiTuan;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenqinActivity extends NBActivity1 implements View.OnClickListener{

	private View conten_butt;
	private EditText jiti_ss;
	private ListView listview;
	private Mybase mybase;
	private Mybase1 mybase1;
	
	private ListView mylist;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenqin);
		// "JITUAN" is written as 0 when the screen opens, and each request path below writes 0, 1
		// or 2 just before sending.
		SharedPrefereceHelper.putString("JITUAN", 0);
		conten_butt = findViewById(R.id.conten_butt);
		conten_butt.setOnClickListener(this);
		
		jiti_ss = (EditText) findViewById(R.id.jiti_ss);
		
		mylist = (ListView) findViewById(R.id.jituan_list);//主list
		//设置适配器
		mybase = new Mybase();
		// The adapter reads arraylist directly, so later replies only need to refill that list and
		// call notifyDataSetChanged.
		mylist.setAdapter(mybase);
		
	}
	/**
	 * Rows of the main list; cleared at the start of every search reply, so results never pile up
	 * across searches.
	 */
	ArrayList<JaiTuan> arraylist = new ArrayList<JaiTuan>();
	@Override
	public void parseResponse(NBRequest1 request) {
		
		try {
			JSONObject object = request.getJSONObject();
			// The kind of response is taken from the request's own URL, so a late response is
			// still parsed as the request that produced it.
			String url = request.getUrl();
			// Any other URL maps to -1 and falls into the empty default branch, so only the check
			// after the switch and super.parseResponse run for it.
			int requestKind = "/app/bloc/getBloc.htk".equals(url) ? 0
					: "/app/personnel/getPersonnel.htk".equals(url) ? 1
					: "/app/persona/applyPersona.htk".equals(url) ? 2 : -1;
  			switch (requestKind) {
			
			case 0:
				// Clearing before the null check means a failed search also empties the visible
				// list, which the next line then redraws.
				arraylist.clear();
				if(object==null){
  					mybase.notifyDataSetChanged();
  					Toast.makeText(this, "当前网络状态差,请稍候再试", Toast.LENGTH_LONG).show();
  					break;
  				}
  				JSONArray array = object.optJSONArray("data");
  				// optJSONArray returns null when "data" is absent or not an array, so that case
  				// and an empty array both show the no-result toast instead of throwing.
  				if(array==null || array.length()==0){
  					Toast.makeText(this, "未查询到结果", Toast.LENGTH_LONG).show();
  				}else{
  					for(int i = 0;i<array.length();i++){
  						JSONObject date  = array.getJSONObject(i);
  						JaiTuan jaituan = new JaiTuan();
  						// getString throws JSONException for a missing key, which jumps to the
  						// catch below and skips the remaining rows and the notify call.
  						jaituan.setBlocName(date.getString("blocName"));
  						jaituan.setBlocNo(date.getString("blocNo"));
  						jaituan.setBlocBusiness(date.getString("blocBusiness"));
  						jaituan.setBlocAddress(date.getString("blocAddress"));
  						arraylist.add(jaituan);
  					}  					
  				}
				mybase.notifyDataSetChanged();
				break;
			case 1:
				arraylist1.clear();
  				if(object==null){
  					Toast.makeText(this, "当前网络状态差,请稍候再试", Toast.LENGTH_LONG).show();
  					break;
  				}
  				// Unlike the search branch, getJSONArray throws when "data" is missing, so the
  				// catch handles that case and no popup opens.
  				JSONArray array1 = object.getJSONArray("data");
  				if(array1==null){
  					Toast.makeText(this, "未查询到结果", Toast.LENGTH_LONG).show();
  				}else{
  					for(int i = 0;i<array1.length();i++){
  						JSONObject date  = array1.getJSONObject(i);
  						JaiTuan jaituan = new JaiTuan();
  						jaituan.setPersonnelNo(date.getString("personnelNo"));
  						jaituan.setName(date.getString("name"));
  						arraylist1.add(jaituan);
  					}  
  				}
  			
  				// The popup opens only when at least one entry arrived; showPopu then builds a
  				// fresh Mybase1 over the refilled arraylist1.
  				if(arraylist1==null || arraylist1.size()==0){
  					Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
  				}else{
  					showPopu(ShenqinActivity.this, mylist);
  				}
  				// mybase1 stays null until showPopu has run once, hence the guard.
  				if(mybase1!=null){
  					mybase1.notifyDataSetChanged();
  				}
				break;
			case 2:
				if(object==null){
  					Toast.makeText(this, "当前网络状态差,请稍候再试", Toast.LENGTH_LONG).show();
  					break;
  				}
				// get throws JSONException when "success" is missing; comparing its toString
				// matches both a JSON boolean and the strings "true" and "false". Any other value
				// leaves the popup open and shows nothing.
				Object array2 = object.get("success");
				if(array2.toString().equals("false")){
					String str = object.get("msg").toString();
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
					// The apply request is sent only from the popup's confirm dialog, so pw has
					// already been created by showPopu when this reply arrives.
					pw.dismiss();
					this.showToast(str);
				}else if(array2.toString().equals("true")){
					String str = object.get("data").toString();
					pw.dismiss();
					Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
  			
  			// Runs for every reply, but only an apply reply whose success reads as "true" goes on
  			// to MainActivity_1 and finishes this activity, after case 2 has already shown its own
  			// toast.
  			if (request.getUrl().equals("/app/persona/applyPersona.htk") && object != null &&
					"true".equals(object.optString("success"))) {
				Toast.makeText(getApplicationContext(),"等待后台确认权限",Toast.LENGTH_LONG).show();
				startActivity(new Intent(ShenqinActivity.this,MainActivity_1.class));
				finish();
  			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called after the local handling, including after a caught JSONException.
		super.parseResponse(request);
		
	}
	//自动生成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wanchen, menu);
		return true;
	}
	 
	/**
	 * The personnel popup; replaced on each showPopu call and dismissed by its back button or by
	 * an apply reply.
	 */
	private PopupWindow pw;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conten_butt:
			// Searches with whatever is in jiti_ss; an empty field is still sent as the name.
			SharedPrefereceHelper.putString("JITUAN", 0); //将内容改变为0
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("name", jiti_ss.getText().toString());
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/bloc/getBloc.htk", data, "POST", "JSON");
			break;

		default:
			break;
		}
		
	}
	/**
	 * Builds and shows the personnel popup centred over v. A popup still showing is dismissed
	 * first, so two never stack.
	 */
	public void showPopu(Context context, View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.popushpw, null);

		if (pw != null && pw.isShowing()) {
			pw.dismiss();
		}
		// The height of 300 given here is overridden by setHeight below.
		pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, 300, true);
		pw.setContentView(view);  
        pw.setFocusable(true); 
        
        getWindowManager().getDefaultDisplay().getHeight(); 
        int w = getWindowManager().getDefaultDisplay().getWidth(); 
        // Size comes from the display width alone: on a screen 1080 pixels wide the popup is
        // 540+250 = 790 wide and 540+400 = 940 tall.
        pw.setWidth(w/2+250);
        pw.setHeight(w/2+400);
        
		  
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		
	    view.setLongClickable(true);
		//取消按钮
		Button butt_fh = (Button) view.findViewById(R.id.butt_fh);
		butt_fh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		//listview
		listview = (ListView) view.findViewById(R.id.mylistView);
		//设置适配器
		mybase1 = new Mybase1();
		listview.setAdapter(mybase1);
		//设置点击事件,调用网络再次加入人员。
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int post, long id) {
			
				//提示
				arraylist1.get(post).getName();
				AlertDialog.Builder builder = new AlertDialog.Builder(ShenqinActivity.this);
				builder.setTitle("确定申请加入该人事组织");
				builder.setMessage("申请加入"+arraylist1.get(post).getName());
				builder.setNegativeButton("取消", null);
				// On confirm, arraylist1 is read at click time through the captured position.
				// blocNo is read back from the value stored when the main row was tapped, and the
				// user number from "userAisinNum".
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPrefereceHelper.putString("JITUAN", 2); //将内容改变为2
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("blocNo", SharedPrefereceHelper.getString("blocNo", ""));
						data.put("personnelNo", arraylist1.get(post).getPersonnelNo());
						data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
						
						NBRequest1 nbRequest = new NBRequest1();
						nbRequest.sendRequest(m_handler, "/app/persona/applyPersona.htk", data, "POST", "JSON");
					}
				}).show();
			}// end item
		});
	}//end show
	
	//第二个list的
		ArrayList<JaiTuan> arraylist1 = new ArrayList<JaiTuan>();
			/**
			 * Popup adapter with one row per arraylist1 entry showing name and personnelNo;
			 * getItem and getItemId return null and 0.
			 */
			public class Mybase1 extends BaseAdapter{
				
				private Viewholder viewholder;
				@Override
				public int getCount() {
					return arraylist1.size();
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
					viewholder = null;
					
					// Recycled rows reuse the holder kept in the view's tag, so findViewById runs
					// only when a row is first inflated.
					if(convertView ==null){
						viewholder= new Viewholder();
						convertView= getLayoutInflater().inflate(R.layout.renshow, null);
						viewholder.textView01 = (TextView) convertView.findViewById(R.id.ren_text);  //人员姓名
						viewholder.textView02 = (TextView) convertView.findViewById(R.id.ban_text);  //编制
						convertView.setTag(viewholder);
					}else{
						viewholder= (Viewholder) convertView.getTag();
					}
					viewholder.textView01.setText("");
					viewholder.textView02.setText("");
					
					
					JaiTuan  jaituan = new JaiTuan();
					jaituan = arraylist1.get(position);
					viewholder.textView01.setText(jaituan.getName());
					viewholder.textView02.setText(jaituan.getPersonnelNo());
					return convertView;
				}	
			}
	// 主页面list布局
	class Viewholder {
		TextView textView1, textView2, textView3,textView4;
		RelativeLayout view_layout;

		TextView textView01,textView02;
	}
		
	//主布局
			public class Mybase extends BaseAdapter{
				private Viewholder viewholder;
				@Override
				public int getCount() {
					return arraylist.size();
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
					viewholder = null;
					
					if(convertView ==null){
						viewholder= new Viewholder();
						convertView= getLayoutInflater().inflate(R.layout.jituan_layout, null);
						viewholder.textView1 = (TextView) convertView.findViewById(R.id.text_1);  //机构名称
						viewholder.textView2 = (TextView) convertView.findViewById(R.id.text_2);  //机构代码
						viewholder.textView3 = (TextView) convertView.findViewById(R.id.text_3);  //机构业务
						viewholder.textView4 = (TextView) convertView.findViewById(R.id.text_4);  //机构地址
						viewholder.view_layout  = (RelativeLayout) convertView.findViewById(R.id.view_layout); //lay布局
						convertView.setTag(viewholder);
					}else{
						viewholder= (Viewholder) convertView.getTag();
					}
					viewholder.textView1.setText("");
					viewholder.textView2.setText("");
					viewholder.textView3.setText("");
					viewholder.textView4.setText("");
				
					
					JaiTuan  jaituan = new JaiTuan();
					jaituan = arraylist.get(position);
					viewholder.textView1.setText(jaituan.getBlocName());
					viewholder.textView2.setText(jaituan.getBlocNo());
					viewholder.textView3.setText(jaituan.getBlocBusiness());
					viewholder.textView4.setText(jaituan.getBlocAddress());
					
					//添加单击事件
					final int post = position;
					viewholder.view_layout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							SharedPrefereceHelper.putString("JITUAN", 1); //将内容改变为1
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("blocNo", arraylist.get(post).getBlocNo());
							// blocNo is saved here because the later apply request reads it back
							// from SharedPrefereceHelper, not from this list.
							SharedPrefereceHelper.putString("blocNo", arraylist.get(post).getBlocNo());
							NBRequest1 nbRequest = new NBRequest1();
							nbRequest.sendRequest(m_handler, "/app/personnel/getPersonnel.htk", data, "POST", "JSON");
						}
					});
					return convertView;
				}	
			}
}
