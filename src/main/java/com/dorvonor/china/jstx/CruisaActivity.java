/*
 * Runs a store patrol screen with five categories (陈列, 海报, 堆头, 人员, 其他), and each category has a
 * remark box, a grid of pictures being edited and a list of finished entries. On start it asks the
 * server for this visit's saved patrol. parseResponse fills xundianlist, and loading1 downloads
 * each picture on a worker thread, turns it into Base64 and sorts the entries into the five lists.
 * Camera photos pass through the static Pictures store, and the "gridView" preference ("1" to "5")
 * names the category whose editor receives them in onActivityResult or on REFRESH_LIST. Tapping a
 * row moves that entry back into its editor, 添加 turns an editor into a new entry, and 完成 gathers
 * all five lists into xundianlist and posts them as JSON to savePatrol. When the stored in-shop
 * status is "0", the remark boxes are read-only and the submit and add buttons are hidden.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.adapter.MylistviewAdapter;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.model.XunDianModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick serves the whiteboard image, the 完成 button and
 * the five 添加 links; the back arrow, the popup buttons, the list rows and the grid cells have
 * their own listeners.
 */
public class CruisaActivity extends NBActivity1 implements OnClickListener {
	/**
	 * Set to the camera's output file just before the capture intent starts. onSaveInstanceState
	 * keeps it, so onActivityResult can still find the photo if the screen was recreated while the
	 * camera was open.
	 */
	private String path;// 图片路径
	/**
	 * List adapters for the finished entries, in category order, backed by CLlist, HBlist, DTlist,
	 * RYlist and QTlist.
	 */
	private MylistviewAdapter cLadapter,hBadapter,dTadapter,rYadapter,qTadapter;
	/**
	 * Grid adapters for the editors, backed by clbitmap through qtbitmap and each given the limit
	 * max.
	 */
	private MyPictuAdapter cLPictuAdapter,hBPictuAdapter,dTPictuAdapter,rYPictuAdapter,qTPictuAdapter;
	private ListView cLlistview,HBlistview,dTlistview,rYlistview,qTlistview;
	private NoScrollGridView cLgridView,hBgridView,dTgridView,rYgridView,qTgridView;
	/**
	 * Remark boxes; their text becomes an entry's remark whenever an editor is packed into an
	 * entry.
	 */
	private EditText chenlei_tv,haibao_tv,dueitou_tv,renyuan_tv,qita_tv;
	/**
	 * 添加 links. getgond hides them in the left-shop state.
	 */
	private TextView cL_tianjia,hB_tianjia,dT_tianjia,rY_tianjia,qT_tianjia;
	/**
	 * Serves both directions: parseResponse fills it with the loaded patrol, loading1 swaps its
	 * URLs for Base64 and message 31 clears it; 完成 refills it with the outgoing patrol and
	 * initJson2 clears it again.
	 */
	private ArrayList<XunDianModel> xundianlist = new ArrayList<XunDianModel>();
	/**
	 * Finished entries per category. Here picAddress holds Base64 JPEG strings, which is the form
	 * that is serialized on save.
	 */
	private ArrayList<XunDianModel> CLlist = new ArrayList<XunDianModel>();
	private ArrayList<XunDianModel> HBlist = new ArrayList<XunDianModel>();
	private ArrayList<XunDianModel> DTlist = new ArrayList<XunDianModel>();
	private ArrayList<XunDianModel> RYlist = new ArrayList<XunDianModel>();
	private ArrayList<XunDianModel> QTlist = new ArrayList<XunDianModel>();
	/**
	 * Pictures in each category's editor that are not yet part of an entry. Whether an editor is
	 * empty changes what a list tap and 完成 do.
	 */
	private ArrayList<Bitmap> clbitmap = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> hbbitmap = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> dtbitmap = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> rybitmap = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> qtbitmap = new ArrayList<Bitmap>();
	/**
	 * json1 holds the header array from initJson1 and json2 the detail array from initJson2; both
	 * are rebuilt just before each save request.
	 */
	private String json1, json2;
	/**
	 * Null whenever no progress dialog is on screen; showProgressDialog and closeProgressDialog
	 * both depend on this.
	 */
	private ProgressDialog mDialog;
	private Button btn_file;
	private int max = 6;// 图片上限
	private LinearLayout ll_popup;
	/**
	 * Built once in getgridview with a camera button and a cancel button.
	 */
	private PopupWindow pop = null;
	/**
	 * Read from preferences in getgond. Click and reply handlers call equals on it, so it has to
	 * be set there before they run.
	 */
	private String inShopStatus;
	private View parentView;
	
	/**
	 * sequ of the entry last moved from a list back into each editor. A later row tap writes it
	 * onto the entry it packs from that editor. It stays 0 until an entry has been opened.
	 */
	private int clsequ,hbsequ,dtsequ,rysequ,qtsequ;
	/**
	 * Made visible by parseResponse when the server reports no data and the shop has already been
	 * left.
	 */
	private View shuju_gon;
	// 图片保存路径
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;
	/**
	 * Screenshot target for the whiteboard image; the same file is handed on to
	 * HanDwritingActivity as "path".
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
	/**
	 * Builds a photo file name from the current time: the literal IMG, an underscore, the date, an
	 * underscore, the time to the second, then .jpg. Two photos taken within the same second get
	 * the same name.
	 */
	private String createPhotoName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Sets the screen up in a fixed order. invien finds the views that getgond later changes,
	 * getgridview creates the grid adapters and starts the first loader pass, getexhibit sends the
	 * fetch, and getgond runs last to read the in-shop status and lock the inputs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// path is restored so that a camera result delivered to a recreated screen still points at
		// its file.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		parentView = getLayoutInflater().inflate(R.layout.cruisa_activity, null);
		setContentView(parentView);

		// An empty "gridView" means no category is being edited. REFRESH_LIST then only redraws
		// all five grids and does not copy Pictures into any of them. A screen made again while
		// the camera was open keeps the category the photo was taken for.
		if (savedInstanceState == null) {
			SharedPrefereceHelper.putString("gridView","");
		}
		TextView tv_title = (TextView) findViewById(R.id.client);
		tv_title.setText("巡店");
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		// Moving focus to the title keeps a remark box from taking the first focus when the screen
		// opens.
		tv_title.setFocusable(true);
		tv_title.setFocusableInTouchMode(true);
		tv_title.requestFocus();
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		// The whiteboard image is handled in onClick.
		findViewById(R.id.baiban_imge).setOnClickListener(this);

		// 为返回按钮设置一个点击事件
		left_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

		invien();
		getlistview();
		getgridview();
		getexhibit();
		getgond();
	}

	/**
	 * 离店状态下按钮消失并屏蔽所有输入框的输入
	 */
	private void getgond() {
		shuju_gon = findViewById(R.id.shuju_gon);
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", ""); // 获取在店状态
		// Only the exact string "0" locks the screen; an empty or missing status leaves editing
		// on. TYPE_NULL keeps the soft keyboard from opening on the remark boxes.
		if(inShopStatus.equals("0")){    //离店状态
			btn_file.setVisibility(View.GONE);
			cL_tianjia.setVisibility(View.GONE);
			hB_tianjia.setVisibility(View.GONE);
			dT_tianjia.setVisibility(View.GONE);
			rY_tianjia.setVisibility(View.GONE);
			qT_tianjia.setVisibility(View.GONE);
			chenlei_tv.setInputType(InputType.TYPE_NULL); 
			haibao_tv.setInputType(InputType.TYPE_NULL); 
			dueitou_tv.setInputType(InputType.TYPE_NULL); 
			renyuan_tv.setInputType(InputType.TYPE_NULL); 
			qita_tv.setInputType(InputType.TYPE_NULL); 
		}
		
	}

	/**
	 * Handles the replies to both requests this screen sends and tells them apart by URL: a
	 * successful savePatrol ends the screen, and getPatrol starts the picture download. A request
	 * error shows a toast and closes the dialog but does not return, so a reply object, if there
	 * is one, is still read.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		String error = request.getError();
		if (error != null) {
			Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
			closeProgressDialog();
		}
		// 最外层的JSONObject对象
		JSONObject response = request.getJSONObject();
		
		if (response != null) {
			if (response.has("success")) {
				 try {
					 // success is compared as text, so a JSON boolean false and the string "false"
					 // both count as failure.
					 Object value = response.get("success");
					 String success = value.toString();
					 // A "false" result does not return here. The URL checks below still run, but a
					 // failed save stays on the screen, so it can be sent again.
					 if(success.equals("false")){
						 
						 Object value1 = response.get("msg");
						 String msg= value1.toString();
						 // 没有数据 is the server's message for an empty patrol. It closes the dialog
						 // without a toast, and in the left-shop state it also shows the shuju_gon
						 // view.
						 if(msg.equals("没有数据")){
							 if(inShopStatus.equals("0")){
								 shuju_gon.setVisibility(View.VISIBLE);	 
							 }	
							 closeProgressDialog();
						 }else{
							 Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
							 closeProgressDialog();
						 }
		            }
					 
					 // A save reply that succeeded closes the screen, after showing the server's
					 // message.
					 if (!success.equals("false") && request.getUrl().equals("/app/baseVisitPatrol/savePatrol.htk")) {
						 closeProgressDialog();
						 Object value1 = response.get("msg");
						 String msg= value1.toString();
						 
						 Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						 Intent intent =new Intent();
						 setResult(3, intent);
						 finish();
					 }else if(request.getUrl().equals("/app/baseVisitPatrol/getPatrol.htk")){
						 // 获得对象里面的 名字为data的对象
						 JSONObject jsonObject = response.getJSONObject("data");
						 
						 // Each element needs remark, sequ, patrolType and picAddress. A missing
						 // key throws and stops the loop, leaving the entries read so far in
						 // xundianlist without message 30 being sent.
						 JSONArray user = jsonObject.getJSONArray("detailJson");
						 for (int i = 0; i < user.length(); i++) { // 3.获取数组中的某一个对象
							 JSONObject childObject = user.getJSONObject(i);
							 XunDianModel xunModel = new XunDianModel();
							 xunModel.setRemark(childObject.getString("remark"));
							 xunModel.setSequ(childObject.getInt("sequ"));
							 xunModel.setPatrolType(childObject.getString("patrolType"));
							 JSONArray  picAddress  = childObject.getJSONArray("picAddress");
							 ArrayList<String> bmps = new ArrayList<String>();
						    for (int j = 0;j < picAddress.length(); j++) {
							    Object addObject = picAddress.get(j);
							    String bmpstr = addObject.toString();
								// Each stored picture name becomes a download URL by prefixing
								// NetConstants.GETbaifan; loading1 fetches it later.
								String uri1 = NetConstants.GETbaifan + bmpstr ;
								bmps.add(uri1);
						    }
						 	xunModel.setPicAddress(bmps);
						 	xundianlist.add(xunModel);
						 }
						 // Message 30 makes the handler call loading1 on the UI thread.
						 handler.sendEmptyMessage(30);
					 }
		        } catch (JSONException e) {
		             e.printStackTrace();
		        }
			} 
		}
	}
	
	/**
	 * Finds the five remark boxes and the five 添加 links; all the links report to onClick.
	 */
	private void invien() {
		chenlei_tv = (EditText) findViewById(R.id.chenlei_tv);
		haibao_tv = (EditText) findViewById(R.id.haibao_tv);
		dueitou_tv = (EditText) findViewById(R.id.dueitou_tv);
		renyuan_tv = (EditText) findViewById(R.id.renyuan_tv);
		qita_tv = (EditText) findViewById(R.id.qita_tv);
		cL_tianjia = (TextView) findViewById(R.id.CL_tianjia);
		cL_tianjia.setOnClickListener(this);
		hB_tianjia = (TextView) findViewById(R.id.HB_tianjia);
		hB_tianjia.setOnClickListener(this);
		dT_tianjia = (TextView) findViewById(R.id.DT_tianjia);
		dT_tianjia.setOnClickListener(this);
		rY_tianjia = (TextView) findViewById(R.id.RY_tianjia);
		rY_tianjia.setOnClickListener(this);
		qT_tianjia = (TextView) findViewById(R.id.QT_tianjia);
		qT_tianjia.setOnClickListener(this);
		
	}
    /**
     * Position of the tapped list row. The five list handlers share it, and each reads it only
     * within its own call.
     */
    private int setpost;
	/**
	 * Binds each category's ListView to its entry list. The five row handlers differ only in
	 * category: a tap moves that entry back into the editor so it can be changed. If the editor
	 * already holds pictures, they are first packed into an entry and appended, so work in
	 * progress is kept.
	 */
	private void getlistview() {
		cLlistview = (ListView) findViewById(R.id.CLlistview);
		cLadapter = new MylistviewAdapter(this,
				CLlist);
		cLlistview.setAdapter(cLadapter);
		cLlistview.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks category 1 as current, so a camera result or REFRESH_LIST fills clbitmap.
				SharedPrefereceHelper.putString("gridView", "1");
				setpost = position;
				// Empty editor: the tapped entry is taken out of the list and opened.
				if(clbitmap.size()==0){
				XunDianModel xunModel1 = (XunDianModel) CLlist.get(setpost);
				// The entry is removed, not copied. It returns to the list only through 添加,
				// another row tap or 完成.
				CLlist.remove(setpost);
				Pictures.clearCache();	
				ArrayList<String> tu = new ArrayList<String>();   
				ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
				clbitmap.clear();
				for(int j=0;j<climurl.size();j++){
					// Each stored Base64 string is decoded; a string that does not hold an image
					// gives null from BitmapFactory.
					clbitmap.add(base64ToBitmap(climurl.get(j)));
				}
				
				// Pictures is refilled from the editor so that the shared store matches it. With 3
				// pictures, addrs, cache_addrs and bmps each end up with 3 items, and max ends at
				// 3.
				for(int i=0;i<clbitmap.size();i++){
					Pictures.max = clbitmap.size();
					Pictures.addrs.add("");
					Pictures.cache_addrs.add("1");
					Pictures.bmps.add(clbitmap.get(i));	
				}
				chenlei_tv.setText(xunModel1.getRemark());
				// clsequ keeps this entry's sequ. If another row is tapped before 添加, the entry is
				// written back with it.
				clsequ = xunModel1.getSequ();
				cLadapter.notifyDataSetChanged();
				cLPictuAdapter.notifyDataSetChanged();
				}else{
					XunDianModel xunModel = new XunDianModel();	
					ArrayList<String> clPicAddress = new ArrayList<String>();
					for (int i = 0; i < clbitmap.size(); i++) {
						clPicAddress.add(bitmapToBase64(clbitmap.get(i)));
					}
					xunModel.setPicAddress(clPicAddress);
					xunModel.setRemark(chenlei_tv.getText().toString());
					xunModel.setPatrolType("陈列");
					xunModel.setSequ(clsequ);
					CLlist.add(xunModel);
					
					// The append puts the new entry after every existing row, so setpost still
					// indexes the tapped row. Example: for rows A, B, C with B (position 1)
					// tapped, the list becomes A, B, C, new; B is then removed, leaving A, C, new,
					// and B opens in the editor.
					XunDianModel xunModel1 = (XunDianModel) CLlist.get(setpost);
					CLlist.remove(setpost);
					Pictures.clearCache();	
					ArrayList<String> tu = new ArrayList<String>();   
					ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
					clbitmap.clear();
					for(int j=0;j<climurl.size();j++){
						clbitmap.add(base64ToBitmap(climurl.get(j)));
					}
					
					for(int i=0;i<clbitmap.size();i++){
						Pictures.max = clbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(clbitmap.get(i));	
					}
					chenlei_tv.setText(xunModel1.getRemark());
					clsequ = xunModel1.getSequ();
					cLadapter.notifyDataSetChanged();
					cLPictuAdapter.notifyDataSetChanged();
				}
			}
		});
		
		HBlistview = (ListView) findViewById(R.id.HBlistview);
		hBadapter = new MylistviewAdapter(this,
				HBlist);
		HBlistview.setAdapter(hBadapter);
		HBlistview.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same steps as the 陈列 handler, for category 2, HBlist, hbbitmap and hbsequ.
				SharedPrefereceHelper.putString("gridView", "2");
				setpost = position;
				if(hbbitmap.size()==0){
				XunDianModel xunModel1 = (XunDianModel) HBlist.get(setpost);
				HBlist.remove(setpost);
				Pictures.clearCache();	
				ArrayList<String> tu = new ArrayList<String>();   
				
				ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
				hbbitmap.clear();
				for(int j=0;j<climurl.size();j++){
					hbbitmap.add(base64ToBitmap(climurl.get(j)));
				}
				
				for(int i=0;i<hbbitmap.size();i++){
					Pictures.max = hbbitmap.size();
					Pictures.addrs.add("");
					Pictures.cache_addrs.add("1");
					Pictures.bmps.add(hbbitmap.get(i));	
				}
				haibao_tv.setText(xunModel1.getRemark());
				hbsequ = xunModel1.getSequ();
				hBadapter.notifyDataSetChanged();	
				hBPictuAdapter.notifyDataSetChanged();
				}else{
					XunDianModel xunModel = new XunDianModel();	
					ArrayList<String> clPicAddress = new ArrayList<String>();
					for (int i = 0; i < hbbitmap.size(); i++) {
						clPicAddress.add(bitmapToBase64(hbbitmap.get(i)));
					}
					xunModel.setPicAddress(clPicAddress);
					xunModel.setRemark(haibao_tv.getText().toString());
					xunModel.setPatrolType("海报");
					xunModel.setSequ(hbsequ);
					HBlist.add(xunModel);
					
					XunDianModel xunModel1 = (XunDianModel) HBlist.get(setpost);
					HBlist.remove(setpost);
					Pictures.clearCache();	
					ArrayList<String> tu = new ArrayList<String>();   
					
					ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
					hbbitmap.clear();
					for(int j=0;j<climurl.size();j++){
						hbbitmap.add(base64ToBitmap(climurl.get(j)));
					}
					
					for(int i=0;i<hbbitmap.size();i++){
						Pictures.max = hbbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(hbbitmap.get(i));	
					}
					haibao_tv.setText(xunModel1.getRemark());
					hbsequ = xunModel1.getSequ();
					hBadapter.notifyDataSetChanged();	
					hBPictuAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
		dTlistview = (ListView) findViewById(R.id.DTlistview);
		dTadapter = new MylistviewAdapter(this,
				DTlist);
		dTlistview.setAdapter(dTadapter);
		dTlistview.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same steps as the 陈列 handler, for category 3, DTlist, dtbitmap and dtsequ.
				SharedPrefereceHelper.putString("gridView", "3");
				setpost = position;
				if(dtbitmap.size()==0){
				XunDianModel xunModel1 = (XunDianModel) DTlist.get(setpost);
				DTlist.remove(setpost);
				Pictures.clearCache();	
				ArrayList<String> tu = new ArrayList<String>();   
				ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
				dtbitmap.clear();
				for(int j=0;j<climurl.size();j++){
					dtbitmap.add(base64ToBitmap(climurl.get(j)));
				}
				
				for(int i=0;i<dtbitmap.size();i++){
					Pictures.max = dtbitmap.size();
					Pictures.addrs.add("");
					Pictures.cache_addrs.add("1");
					Pictures.bmps.add(dtbitmap.get(i));	
				}
				dueitou_tv.setText(xunModel1.getRemark());
				dTadapter.notifyDataSetChanged();
				dtsequ = xunModel1.getSequ();
				dTPictuAdapter.notifyDataSetChanged();
				}else{
					XunDianModel xunModel = new XunDianModel();	
					ArrayList<String> clPicAddress = new ArrayList<String>();
					for (int i = 0; i < dtbitmap.size(); i++) {
						clPicAddress.add(bitmapToBase64(dtbitmap.get(i)));
					}
					xunModel.setPicAddress(clPicAddress);
					xunModel.setRemark(dueitou_tv.getText().toString());
					xunModel.setPatrolType("堆头");
					xunModel.setSequ(dtsequ);
					DTlist.add(xunModel);
					
					XunDianModel xunModel1 = (XunDianModel) DTlist.get(setpost);
					DTlist.remove(setpost);
					Pictures.clearCache();	
					ArrayList<String> tu = new ArrayList<String>();   
					ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
					dtbitmap.clear();
					for(int j=0;j<climurl.size();j++){
						dtbitmap.add(base64ToBitmap(climurl.get(j)));
					}
					
					for(int i=0;i<dtbitmap.size();i++){
						Pictures.max = dtbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(dtbitmap.get(i));	
					}
					dueitou_tv.setText(xunModel1.getRemark());
					dtsequ = xunModel1.getSequ();
					dTadapter.notifyDataSetChanged();
					dTPictuAdapter.notifyDataSetChanged();
				}
			}
		});
		
		rYlistview = (ListView) findViewById(R.id.RYlistview);
		rYadapter = new MylistviewAdapter(this,
				RYlist);
		rYlistview.setAdapter(rYadapter);
		rYlistview.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same steps as the 陈列 handler, for category 4, RYlist, rybitmap and rysequ.
				SharedPrefereceHelper.putString("gridView", "4");
				setpost = position;
				if(rybitmap.size()==0){					
				XunDianModel xunModel1 = (XunDianModel) RYlist.get(setpost);
				RYlist.remove(setpost);
				Pictures.clearCache();	
				ArrayList<String> tu = new ArrayList<String>();   
				ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
				rybitmap.clear();
				for(int j=0;j<climurl.size();j++){
					rybitmap.add(base64ToBitmap(climurl.get(j)));
				}
				
				for(int i=0;i<rybitmap.size();i++){
					Pictures.max = rybitmap.size();
					Pictures.addrs.add("");
					Pictures.cache_addrs.add("1");
					Pictures.bmps.add(rybitmap.get(i));	
				}
				renyuan_tv.setText(xunModel1.getRemark());
				rysequ = xunModel1.getSequ();
				rYadapter.notifyDataSetChanged();
				rYPictuAdapter.notifyDataSetChanged();
				}else{
					XunDianModel xunModel = new XunDianModel();	
					ArrayList<String> clPicAddress = new ArrayList<String>();
					for (int i = 0; i < rybitmap.size(); i++) {
						clPicAddress.add(bitmapToBase64(rybitmap.get(i)));
					}
					xunModel.setPicAddress(clPicAddress);
					xunModel.setRemark(renyuan_tv.getText().toString());
					xunModel.setPatrolType("人员");
					xunModel.setSequ(rysequ);
					RYlist.add(xunModel);
					
					XunDianModel xunModel1 = (XunDianModel) RYlist.get(setpost);
					RYlist.remove(setpost);
					Pictures.clearCache();	
					ArrayList<String> tu = new ArrayList<String>();   
					ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
					rybitmap.clear();
					for(int j=0;j<climurl.size();j++){
						rybitmap.add(base64ToBitmap(climurl.get(j)));
					}
					
					for(int i=0;i<rybitmap.size();i++){
						Pictures.max = rybitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(rybitmap.get(i));	
					}
					renyuan_tv.setText(xunModel1.getRemark());
					rysequ = xunModel1.getSequ();
					rYadapter.notifyDataSetChanged();
					rYPictuAdapter.notifyDataSetChanged();
				}
			}
		});
		
		qTlistview = (ListView) findViewById(R.id.QTlistview);
		qTadapter = new MylistviewAdapter(this,
				QTlist);
		qTlistview.setAdapter(qTadapter);
		qTlistview.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same steps as the 陈列 handler, for category 5, QTlist, qtbitmap and qtsequ.
				SharedPrefereceHelper.putString("gridView", "5");
				setpost = position;
				if(qtbitmap.size() == 0){					
				XunDianModel xunModel1 = (XunDianModel) QTlist.get(setpost);
				QTlist.remove(setpost);
				Pictures.clearCache();	
				ArrayList<String> tu = new ArrayList<String>();   
				ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
				qtbitmap.clear();
				for(int j=0;j<climurl.size();j++){
					qtbitmap.add(base64ToBitmap(climurl.get(j)));
				}
				
				for(int i=0;i<qtbitmap.size();i++){
					Pictures.max = qtbitmap.size();
					Pictures.addrs.add("");
					Pictures.cache_addrs.add("1");
					Pictures.bmps.add(qtbitmap.get(i));	
				}
				qita_tv.setText(xunModel1.getRemark());
				qtsequ = xunModel1.getSequ();
				qTadapter.notifyDataSetChanged();
				qTPictuAdapter.notifyDataSetChanged();
				}else{
					XunDianModel xunModel = new XunDianModel();	
					ArrayList<String> clPicAddress = new ArrayList<String>();
					for (int i = 0; i < qtbitmap.size(); i++) {
						clPicAddress.add(bitmapToBase64(qtbitmap.get(i)));
					}
					xunModel.setPicAddress(clPicAddress);
					xunModel.setRemark(qita_tv.getText().toString());
					xunModel.setPatrolType("其他");
					xunModel.setSequ(qtsequ);
					QTlist.add(xunModel);
					
					XunDianModel xunModel1 = (XunDianModel) QTlist.get(setpost);
					QTlist.remove(setpost);
					Pictures.clearCache();	
					ArrayList<String> tu = new ArrayList<String>();   
					ArrayList<String> climurl = (ArrayList<String>)xunModel1.getPicAddress();
					qtbitmap.clear();
					for(int j=0;j<climurl.size();j++){
						qtbitmap.add(base64ToBitmap(climurl.get(j)));
					}
					
					for(int i=0;i<qtbitmap.size();i++){
						Pictures.max = qtbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(qtbitmap.get(i));	
					}
					qita_tv.setText(xunModel1.getRemark());
					qtsequ = xunModel1.getSequ();
					qTadapter.notifyDataSetChanged();
					qTPictuAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	/**
	 * Builds the camera popup, starts the loader thread and binds each editor grid. A grid tap
	 * mirrors that editor into Pictures and then acts by position: the cell just past the last
	 * picture starts the camera, and any other cell opens PhotoPreview at its index.
	 */
	private void getgridview() {
		pop = new PopupWindow(CruisaActivity.this);
		// 获取弹出布局的视图
		View view = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);// 设置布局的宽度
		pop.setHeight(LayoutParams.WRAP_CONTENT);// 设置布局的高度
		// A BitmapDrawable background is what lets setOutsideTouchable close the popup when the
		// user touches outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);// 获取弹出内容布局

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		View lin_gong = (View) view.findViewById(R.id.lin_gong);
		// The popup's third option and its divider are hidden, which leaves only camera and
		// cancel.
		lin_gong.setVisibility(View.GONE);
		TextView text_gond = (TextView) view.findViewById(R.id.text_gond);
		text_gond.setVisibility(View.GONE);
		// Tapping the dimmed area around ll_popup closes the popup.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Same capture steps as a grid's + cell, but it neither mirrors an editor into Pictures
		// first nor checks the in-shop status. The popup closes whatever the outcome.
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(saveDir);
						if (!dir.exists()) {
							dir.mkdirs();// 创建照片的存储目录
						}
						Intent getImageByCamera = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						File file = new File(saveDir + createPhotoName());
						// path has to be set before startActivityForResult, because
						// onActivityResult reads it to find the photo.
						path = file.getPath();
						// EXTRA_OUTPUT makes the camera write the full image to this file instead
						// of returning a thumbnail in the result Intent.
						Uri imageUri = Uri.fromFile(file);
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);

						startActivityForResult(getImageByCamera,
								GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(CruisaActivity.this, "没有找到储存目录",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(CruisaActivity.this, "没有储存卡",
							Toast.LENGTH_LONG).show();
				}

				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// The loader starts before the grid adapters exist. Its REFRESH_LIST messages are handled
		// only after onCreate returns, because the handler runs on this same UI thread.
		loading();
		
		cLgridView = (NoScrollGridView) findViewById(R.id.CLgridView);
		// The grid shares clbitmap with its adapter, so the grid is updated by changing that list
		// and calling notifyDataSetChanged.
		cLPictuAdapter = new MyPictuAdapter(this, clbitmap, max);
		cLgridView.setAdapter(cLPictuAdapter);
		cLgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Category 1 becomes current before the camera may start, so the new photo comes
				// back into clbitmap.
				SharedPrefereceHelper.putString("gridView", "1");
				// Pictures is emptied and refilled from the editor so that bmps.size() equals the
				// picture count, which is how the + cell is found.
				Pictures.clearCache();
				if(clbitmap.size()!=0){
					for(int i=0;i<clbitmap.size();i++){
						Pictures.max = clbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(clbitmap.get(i));	
				   }	
				}
				// Example: with 2 pictures, cells 0 and 1 are pictures and position 2 is the +
				// cell.
				if (arg2 == Pictures.bmps.size()) {// 点击+
					
					if(!inShopStatus.equals("0")){          //离店上传数据状态下无法点击动作
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								File dir = new File(saveDir);
								if (!dir.exists()) {
									dir.mkdirs();// 创建照片的存储目录
								}
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								File file = new File(saveDir + createPhotoName());
								path = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);

								startActivityForResult(getImageByCamera,
										GET_PHOTO_FROM_CAMERA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(CruisaActivity.this, "没有找到储存目录",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(CruisaActivity.this, "没有储存卡",
									Toast.LENGTH_LONG).show();
						}
					}				
				}else {
					// PhotoPreview gets the tapped index, which matches Pictures.bmps after the
					// refill above.
					Intent intent = new Intent(CruisaActivity.this,
							PhotoPreview.class);
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}

		});
		
		hBgridView = (NoScrollGridView) findViewById(R.id.HBgridView);
		hBPictuAdapter = new MyPictuAdapter(this, hbbitmap, max);
		hBgridView.setAdapter(hBPictuAdapter);
		hBgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same as the 陈列 grid, for category 2 and hbbitmap.
				SharedPrefereceHelper.putString("gridView", "2");
				Pictures.clearCache();
				if(hbbitmap.size()!=0){
					for(int i=0;i<hbbitmap.size();i++){
						Pictures.max = hbbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(hbbitmap.get(i));	
					}	
				}				
				if (arg2 == Pictures.bmps.size()) {// 点击+
					if(!inShopStatus.equals("0")){          //离店上传数据状态下无法点击动作
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								File dir = new File(saveDir);
								if (!dir.exists()) {
									dir.mkdirs();// 创建照片的存储目录
								}
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								File file = new File(saveDir + createPhotoName());
								path = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);

								startActivityForResult(getImageByCamera,
										GET_PHOTO_FROM_CAMERA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(CruisaActivity.this, "没有找到储存目录",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(CruisaActivity.this, "没有储存卡",
									Toast.LENGTH_LONG).show();
						}
					}					
				}else {
					Intent intent = new Intent(CruisaActivity.this,
							PhotoPreview.class);
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}

		});
		
		dTgridView = (NoScrollGridView) findViewById(R.id.DTgridView);
		dTPictuAdapter = new MyPictuAdapter(this, dtbitmap, max);
		dTgridView.setAdapter(dTPictuAdapter);
		dTgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same as the 陈列 grid, for category 3 and dtbitmap.
				SharedPrefereceHelper.putString("gridView", "3");
				Pictures.clearCache();
				if(dtbitmap.size()!=0){
					for(int i=0;i<dtbitmap.size();i++){
						Pictures.max = dtbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(dtbitmap.get(i));	
					}	
				}			
				if (arg2 == Pictures.bmps.size()) {// 点击+
					if(!inShopStatus.equals("0")){          //离店上传数据状态下无法点击动作
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								File dir = new File(saveDir);
								if (!dir.exists()) {
									dir.mkdirs();// 创建照片的存储目录
								}
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								File file = new File(saveDir + createPhotoName());
								path = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
			
								startActivityForResult(getImageByCamera,
										GET_PHOTO_FROM_CAMERA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(CruisaActivity.this, "没有找到储存目录",
										Toast.LENGTH_LONG).show();
							}
			
						} else {
							Toast.makeText(CruisaActivity.this, "没有储存卡",
									Toast.LENGTH_LONG).show();
						}
					}					
				}else {
					Intent intent = new Intent(CruisaActivity.this,
							PhotoPreview.class);
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}
		
		});
		
		rYgridView = (NoScrollGridView) findViewById(R.id.RYgridView);
		rYPictuAdapter = new MyPictuAdapter(this, rybitmap, max);
		rYgridView.setAdapter(rYPictuAdapter);
		rYgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same as the 陈列 grid, for category 4 and rybitmap.
				SharedPrefereceHelper.putString("gridView", "4");
				Pictures.clearCache();
				if(rybitmap.size()!=0){
					for(int i=0;i<rybitmap.size();i++){
						Pictures.max = rybitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(rybitmap.get(i));	
					}	
				}			
				if (arg2 == Pictures.bmps.size()) {// 点击+
					if(!inShopStatus.equals("0")){          //离店上传数据状态下无法点击动作
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								File dir = new File(saveDir);
								if (!dir.exists()) {
									dir.mkdirs();// 创建照片的存储目录
								}
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								File file = new File(saveDir + createPhotoName());
								path = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
			
								startActivityForResult(getImageByCamera,
										GET_PHOTO_FROM_CAMERA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(CruisaActivity.this, "没有找到储存目录",
										Toast.LENGTH_LONG).show();
							}
			
						} else {
							Toast.makeText(CruisaActivity.this, "没有储存卡",
									Toast.LENGTH_LONG).show();
						}
					}					
				}else {
					Intent intent = new Intent(CruisaActivity.this,
							PhotoPreview.class);
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}
		
		});
		
		qTgridView = (NoScrollGridView) findViewById(R.id.QTgridView);
		qTPictuAdapter = new MyPictuAdapter(this, qtbitmap, max);
		qTgridView.setAdapter(qTPictuAdapter);
		qTgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Same as the 陈列 grid, for category 5 and qtbitmap.
				SharedPrefereceHelper.putString("gridView", "5");
				Pictures.clearCache();
				if(qtbitmap.size()!=0){
					for(int i=0;i<qtbitmap.size();i++){
						Pictures.max = qtbitmap.size();
						Pictures.addrs.add("");
						Pictures.cache_addrs.add("1");
						Pictures.bmps.add(qtbitmap.get(i));	
					}	
				}			
				if (arg2 == Pictures.bmps.size()) {// 点击+
					if(!inShopStatus.equals("0")){          //离店上传数据状态下无法点击动作
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								File dir = new File(saveDir);
								if (!dir.exists()) {
									dir.mkdirs();// 创建照片的存储目录
								}
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								File file = new File(saveDir + createPhotoName());
								path = file.getPath();
								Uri imageUri = Uri.fromFile(file);
								getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										imageUri);
			
								startActivityForResult(getImageByCamera,
										GET_PHOTO_FROM_CAMERA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(CruisaActivity.this, "没有找到储存目录",
										Toast.LENGTH_LONG).show();
							}
			
						} else {
							Toast.makeText(CruisaActivity.this, "没有储存卡",
									Toast.LENGTH_LONG).show();
						}
					}					
				}else {
					Intent intent = new Intent(CruisaActivity.this,
							PhotoPreview.class);
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}
		
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 截屏后进入手写页面
		case R.id.baiban_imge:
			// The screen is captured to filePath before HanDwritingActivity opens with that same
			// path.
			ScreenShot.shoot(this, filePath);
			Intent intent3 = new Intent(this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.btn_file:              //完成动作
			// Both guards return before anything is changed, so the lists and editors stay as they
			// are and 完成 can be tapped again.
			if (picsLoading) {
				Toast.makeText(this, "正在加载 ，请等待...", Toast.LENGTH_SHORT).show();
				break;
			}
			if (picsFailed) {
				Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Pictures still in an editor that were not added with 添加 are saved as one more entry.
			// That entry has no sequ set. The editor is emptied, as 添加 does, so a repeated tap after
			// a failed save submits the lists without appending it again.
			if(clbitmap.size() != 0){
				XunDianModel xunModel = new XunDianModel();	
				ArrayList<String> clPicAddress = new ArrayList<String>();
				for (int i = 0; i < clbitmap.size(); i++) {
					clPicAddress.add(bitmapToBase64(clbitmap.get(i)));
				}
				xunModel.setPicAddress(clPicAddress);
				xunModel.setRemark(chenlei_tv.getText().toString());
				xunModel.setPatrolType("陈列");
				CLlist.add(xunModel);
				chenlei_tv.setText("");
				clbitmap.clear();
				cLadapter.notifyDataSetChanged();
				cLPictuAdapter.notifyDataSetChanged();
			}
			
			if(hbbitmap.size() != 0){
				XunDianModel xunModel = new XunDianModel();	
				ArrayList<String> clPicAddress = new ArrayList<String>();
				for (int i = 0; i < hbbitmap.size(); i++) {
					clPicAddress.add(bitmapToBase64(hbbitmap.get(i)));
				}
				xunModel.setPicAddress(clPicAddress);
				xunModel.setRemark(haibao_tv.getText().toString());
				xunModel.setPatrolType("海报");
				HBlist.add(xunModel);
				haibao_tv.setText("");
				hbbitmap.clear();
				hBadapter.notifyDataSetChanged();
				hBPictuAdapter.notifyDataSetChanged();
			}
			
			if(dtbitmap.size() != 0){
				XunDianModel xunModel = new XunDianModel();	
				ArrayList<String> clPicAddress = new ArrayList<String>();
				for (int i = 0; i < dtbitmap.size(); i++) {
					clPicAddress.add(bitmapToBase64(dtbitmap.get(i)));
				}
				xunModel.setPicAddress(clPicAddress);
				xunModel.setRemark(dueitou_tv.getText().toString());
				xunModel.setPatrolType("堆头");
				DTlist.add(xunModel);
				dueitou_tv.setText("");
				dtbitmap.clear();
				dTadapter.notifyDataSetChanged();
				dTPictuAdapter.notifyDataSetChanged();
			}
			
			if(rybitmap.size() != 0){
				XunDianModel xunModel = new XunDianModel();	
				ArrayList<String> clPicAddress = new ArrayList<String>();
				for (int i = 0; i < rybitmap.size(); i++) {
					clPicAddress.add(bitmapToBase64(rybitmap.get(i)));
				}
				xunModel.setPicAddress(clPicAddress);
				xunModel.setRemark(renyuan_tv.getText().toString());
				xunModel.setPatrolType("人员");
				RYlist.add(xunModel);
				renyuan_tv.setText("");
				rybitmap.clear();
				rYadapter.notifyDataSetChanged();
				rYPictuAdapter.notifyDataSetChanged();
			}
			
			if(qtbitmap.size() != 0){
				XunDianModel xunModel = new XunDianModel();	
				ArrayList<String> clPicAddress = new ArrayList<String>();
				for (int i = 0; i < qtbitmap.size(); i++) {
					clPicAddress.add(bitmapToBase64(qtbitmap.get(i)));
				}
				xunModel.setPicAddress(clPicAddress);
				xunModel.setRemark(qita_tv.getText().toString());
				xunModel.setPatrolType("其他");
				QTlist.add(xunModel);
				qita_tv.setText("");
				qtbitmap.clear();
				qTadapter.notifyDataSetChanged();
				qTPictuAdapter.notifyDataSetChanged();
			}
			
			// Entries go out grouped by category in the order 陈列, 海报, 堆头, 人员, 其他, and within each
			// category in list order. The lists are copied, not emptied, so they still show on
			// screen if the save fails.
			for(int i = 0 ;i < CLlist.size();i++){      //存入服务器格式
				xundianlist.add(CLlist.get(i));
			}
			
			for(int i = 0 ;i < HBlist.size();i++){
				xundianlist.add(HBlist.get(i));
			}
			
			for(int i = 0 ;i < DTlist.size();i++){
				xundianlist.add(DTlist.get(i));
			}
			
			for(int i = 0 ;i < RYlist.size();i++){
				xundianlist.add(RYlist.get(i));
			}
			
			for(int i = 0 ;i < QTlist.size();i++){
				xundianlist.add(QTlist.get(i));
			}
			// initJson4 serializes xundianlist and then empties it.
			initJson4();
			break;
		case R.id.CL_tianjia:
			// 添加 for 陈列: the editor becomes a finished entry and is then emptied. Its sequ is the
			// list size plus one, so with two entries already listed the new one gets 3.
			if(clbitmap.size() != 0){
			XunDianModel xunModel = new XunDianModel();	
			ArrayList<String> clPicAddress = new ArrayList<String>();
			for (int i = 0; i < clbitmap.size(); i++) {
				clPicAddress.add(bitmapToBase64(clbitmap.get(i)));
			}
			xunModel.setPicAddress(clPicAddress);
			xunModel.setRemark(chenlei_tv.getText().toString());
			xunModel.setPatrolType("陈列");
			xunModel.setSequ(CLlist.size()+1);
			CLlist.add(xunModel);
			
			chenlei_tv.setText("");
			clbitmap.clear();
			cLadapter.notifyDataSetChanged();
			cLPictuAdapter.notifyDataSetChanged();
			}else Toast.makeText(CruisaActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
			break;
		case R.id.HB_tianjia:
			// Same as 添加 for 陈列, for 海报 with HBlist and hbbitmap.
			if(hbbitmap.size() != 0){
			XunDianModel xunModel = new XunDianModel();	
			ArrayList<String> clPicAddress = new ArrayList<String>();
			for (int i = 0; i < hbbitmap.size(); i++) {
				clPicAddress.add(bitmapToBase64(hbbitmap.get(i)));
			}
			xunModel.setPicAddress(clPicAddress);
			xunModel.setRemark(haibao_tv.getText().toString());
			xunModel.setPatrolType("海报");
			xunModel.setSequ(HBlist.size()+1);
			HBlist.add(xunModel);
			
			haibao_tv.setText("");
			hbbitmap.clear();
			
			hBadapter.notifyDataSetChanged();
			hBPictuAdapter.notifyDataSetChanged();
			}else Toast.makeText(CruisaActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
			break;
		case R.id.DT_tianjia:
			// Same as 添加 for 陈列, for 堆头 with DTlist and dtbitmap.
			if(dtbitmap.size() != 0){
			XunDianModel xunModel = new XunDianModel();	
			ArrayList<String> clPicAddress = new ArrayList<String>();
			for (int i = 0; i < dtbitmap.size(); i++) {
				clPicAddress.add(bitmapToBase64(dtbitmap.get(i)));
			}
			xunModel.setPicAddress(clPicAddress);
			xunModel.setRemark(dueitou_tv.getText().toString());
			xunModel.setPatrolType("堆头");
			xunModel.setSequ(DTlist.size()+1);
			DTlist.add(xunModel);
			
			dueitou_tv.setText("");
			dtbitmap.clear();
			
			dTadapter.notifyDataSetChanged();
			dTPictuAdapter.notifyDataSetChanged();
			}else Toast.makeText(CruisaActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
			break;
		case R.id.RY_tianjia:
			// Same as 添加 for 陈列, for 人员 with RYlist and rybitmap.
			if(rybitmap.size() != 0){
			XunDianModel xunModel = new XunDianModel();	
			ArrayList<String> clPicAddress = new ArrayList<String>();
			for (int i = 0; i < rybitmap.size(); i++) {
				clPicAddress.add(bitmapToBase64(rybitmap.get(i)));
			}
			xunModel.setPicAddress(clPicAddress);
			xunModel.setRemark(renyuan_tv.getText().toString());
			xunModel.setPatrolType("人员");
			xunModel.setSequ(RYlist.size()+1);
			RYlist.add(xunModel);
			
			renyuan_tv.setText("");
			rybitmap.clear();
			
			rYadapter.notifyDataSetChanged();
			rYPictuAdapter.notifyDataSetChanged();
			}else Toast.makeText(CruisaActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
			break;
		case R.id.QT_tianjia:
			// Same as 添加 for 陈列, for 其他 with QTlist and qtbitmap.
			if(qtbitmap.size() != 0){
			XunDianModel xunModel = new XunDianModel();	
			ArrayList<String> clPicAddress = new ArrayList<String>();
			for (int i = 0; i < qtbitmap.size(); i++) {
				clPicAddress.add(bitmapToBase64(qtbitmap.get(i)));
			}
			xunModel.setPicAddress(clPicAddress);
			xunModel.setRemark(qita_tv.getText().toString());
			xunModel.setPatrolType("其他");
			xunModel.setSequ(QTlist.size()+1);
			QTlist.add(xunModel);
			
			qita_tv.setText("");
			qtbitmap.clear();
				
			qTadapter.notifyDataSetChanged();
			qTPictuAdapter.notifyDataSetChanged();
			}else Toast.makeText(CruisaActivity.this, "图片不能为空", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Request code for the capture intent, matched in onActivityResult.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0;// 拍照
	/**
	 * Handler code for the loader's refresh. It has the same value as GET_PHOTO_FROM_CAMERA, but
	 * one is used only as a request code and the other only as a message code.
	 */
	public static final int REFRESH_LIST = 0;

	/**
	 * Starts a worker thread that decodes any photo addresses past Pictures.max into bitmaps. It
	 * is started from getgridview and again from onRestart.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				// Runs until Pictures.max reaches Pictures.addrs.size(), decoding only the
				// addresses past index max. For example, with 4 addresses and max at 2, it loads
				// indices 2 and 3 and stops at max 4. The list click handlers pad addrs with "" to
				// exactly max entries, so for them this loop ends at once and never decodes those
				// placeholders. One loader runs at a time, so a pass started when the screen comes
				// back waits for one still running and does not decode the same address again.
				synchronized (Pictures.class) {
				while (Pictures.max != (Pictures.addrs.size())) {
					try {
						String path = Pictures.addrs.get(Pictures.max);
						System.out.println(path);
						// revitionImageSize decodes the file at path. A null result is replaced by
						// a built-in placeholder so that bmps gains one item for every address.
						Bitmap bm = Pictures.revitionImageSize(path);
						if (bm == null) {
							bm = BitmapFactory.decodeResource(CruisaActivity.this
									.getResources(),
									R.drawable.friendactivity_mycover_bg);
						}

						Pictures.bmps.add(bm);
						// The cache file takes the address's last path segment: /a/b/IMG_x.jpg is
						// cached as IMG_x.jpg under FileUtils.FILE_CACHE_DIR.
						String cacheImage = path.substring(
								path.lastIndexOf("/") + 1, path.length());
						FileUtils.saveBitmap(bm, cacheImage);
						Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
								+ cacheImage);
						// max advances only after the bitmap and the cache address are stored.
						// REFRESH_LIST then asks the UI thread to copy the store into the current
						// editor.
						Pictures.max++;
						handler.sendEmptyMessage(REFRESH_LIST);
					} catch (IOException e) {
						e.printStackTrace();
						// A failed decode removes that address instead of advancing max. The next
						// address moves into the same index, so the loop still ends.
						Pictures.addrs.remove(Pictures.max);
					}
				}
				}
				// A last refresh is sent even when nothing was decoded, so the grids redraw after
				// every pass.
				handler.sendEmptyMessage(REFRESH_LIST);
			}
		}).start();
	}

	/**
	 * Each return to this stopped screen, for example from the camera or PhotoPreview, starts
	 * another loader pass for any addresses added in the meantime.
	 */
	@Override
	protected void onRestart() {
		loading();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:
			// A cancelled capture changes nothing.
			if (resultCode == RESULT_OK) {
				// path was set just before the camera was launched and points at the file the
				// camera wrote. An address that then cannot be decoded is dropped again, so addrs
				// and bmps stay the same length. The loader that onRestart started takes the same
				// lock, so it does not decode this photo again while it is decoded here.
				synchronized (Pictures.class) {
				Pictures.addrs.add(path);
				// 根据路径解析原图成bitmap

				Bitmap bm;
				try {
					// An unreadable file throws IOException, and the address added just above is
					// removed again.
					bm = Pictures.revitionImageSize(path);
					Pictures.bmps.add(bm);
					Pictures.max++;
				} catch (IOException e) {
					e.printStackTrace();
					Pictures.addrs.remove(path);
				}
				}
				
				// The photo is copied into the editor named by gridView. Example: a grid tap
				// mirrored 2 pictures, the camera added a third, and clbitmap is rebuilt with all
				// 3. With no category set, no editor receives it.
				String str = SharedPrefereceHelper.getString("gridView", "");
				if(str.equals("1")){
					clbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						clbitmap.add(Pictures.bmps.get(i));	
					}
					cLPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("2")){
					hbbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						hbbitmap.add(Pictures.bmps.get(i));	
					}
					hBPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("3")){
					dtbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						dtbitmap.add(Pictures.bmps.get(i));	
					}
					dTPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("4")){
					rybitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						rybitmap.add(Pictures.bmps.get(i));	
					}				
					rYPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("5")){
					qtbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						qtbitmap.add(Pictures.bmps.get(i));	
					}
					qTPictuAdapter.notifyDataSetChanged();
				}		
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the UI thread and receives REFRESH_LIST from the loader, 30 from parseResponse and
	 * 31 from loading1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_LIST:
				// For the current category, the store is copied into its editor and Pictures is
				// then cleared. The next grid or list tap refills it from the editor.
				String str = SharedPrefereceHelper.getString("gridView", "");
				if(str.equals("1")){
					clbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						clbitmap.add(Pictures.bmps.get(i));	
					}
					Pictures.clearCache();
					cLPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("2")){
					hbbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						hbbitmap.add(Pictures.bmps.get(i));	
					}
					Pictures.clearCache();
					hBPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("3")){
					dtbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						dtbitmap.add(Pictures.bmps.get(i));	
					}
					Pictures.clearCache();
					dTPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("4")){
					rybitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						rybitmap.add(Pictures.bmps.get(i));	
					}
					Pictures.clearCache();
					rYPictuAdapter.notifyDataSetChanged();
				}else if(str.equals("5")){
					qtbitmap.clear();
					for(int i=0;i<Pictures.addrs.size();i++){				   
						qtbitmap.add(Pictures.bmps.get(i));	
					}
					Pictures.clearCache();
					qTPictuAdapter.notifyDataSetChanged();
				}else {
				cLPictuAdapter.notifyDataSetChanged();
				hBPictuAdapter.notifyDataSetChanged();
				dTPictuAdapter.notifyDataSetChanged();
				rYPictuAdapter.notifyDataSetChanged();
				qTPictuAdapter.notifyDataSetChanged();
				}
				break;
				
			// 30: the saved entries have been parsed, and their pictures are fetched next.
			case 30:
				loading1();
				break;
			// 31: loading1 has finished. Its grouping Runnable was posted to this handler before
			// 31 was sent, so the lists are already filled when they are redrawn and xundianlist
			// is cleared.
			case 31:		
				cLadapter.notifyDataSetChanged();
				hBadapter.notifyDataSetChanged();
				dTadapter.notifyDataSetChanged();
				rYadapter.notifyDataSetChanged();
				qTadapter.notifyDataSetChanged();
				xundianlist.clear();
				picsLoading = false;
				closeProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    /**
     * Sends the save. initJson2 has to run after 完成 has filled xundianlist, because it empties the
     * list. The reply reaches parseResponse under the savePatrol URL.
     */
    public void initJson4(){         //向服务器传送数据格式
    	/**
		 * 向服务器进行请求
		 */
		showProgressDialog();
		initJson1();         //上传数据格式
		initJson2();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", json1);
		data.put("detailJson", json2);
		NBRequest1 request = new NBRequest1();
		request.sendRequest1(m_handler, "/app/baseVisitPatrol/savePatrol.htk", data, "POST", "JSON",10000);
    }
    
	/**
	 * Builds the header: one PromotionModel with customer, person and visit identifiers read from
	 * preferences, serialized by Gson as a one-element JSON array. A missing preference is sent as
	 * "".
	 */
	public void initJson1() {         //上传数据格式
		PromotionModel promotionModel = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		promotionModel.setCustomerId(SharedPrefereceHelper.getString("customerId", "")); // 客户id
		promotionModel.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));// 个人编码
		promotionModel.setName(SharedPrefereceHelper.getString("taskContent", ""));// 客户名
		promotionModel.setVisitNo(SharedPrefereceHelper.getString("visitNo", ""));
		promotionModel.setName("巡店");
		list1.add(promotionModel);
		Gson gson = new Gson();
		json1 = gson.toJson(list1);
	}
	

	
	/**
	 * Serializes the detail entries with their Base64 pictures. Base64 text can contain '+', and
	 * each one becomes %2B, which URL decoding turns back into '+' rather than a space.
	 */
	public void initJson2() {
		Gson gson = new Gson();
		json2 = gson.toJson(xundianlist).replace("+", "%2B");
		// Clearing here lets a repeated 完成 rebuild the list from the five category lists without
		// sending any entry twice.
		xundianlist.clear();
	}
	
	/**
	 * 从服务器获取数据信息
	 */
	public void getexhibit() {
		// Asks the server for this visit's saved patrol, keyed by person, customer and visit from
		// preferences. The dialog stays up until a reply closes it or message 31 does.
		showProgressDialog();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", SharedPrefereceHelper.getString("customerId", ""));
		data.put("visitNo", SharedPrefereceHelper.getString("visitNo", ""));
		NBRequest1 request = new NBRequest1();
		request.sendRequest1(m_handler, "/app/baseVisitPatrol/getPatrol.htk",data, "POST", "JSON", 10000);
	}
	
	private void closeProgressDialog() {
		// Does nothing when no dialog is shown. Setting mDialog to null lets the next
		// showProgressDialog build a new one.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void showProgressDialog() {
		// Shows at most one dialog; a call while one is up does nothing. The dismiss listener also
		// sets mDialog to null, so cancelling with the back key has the same effect as
		// closeProgressDialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的形式为圆形转动的进度条
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);// 设置进度条是否不明确
			mDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}
	/*
	 * 把字符串转为Bitmap图片
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		// Base64.DEFAULT accepts line breaks in the input. BitmapFactory returns null when the
		// bytes are not an image, and Base64.decode throws IllegalArgumentException on malformed
		// text.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	/*
	 * 把Bitmap图片转换为字符串
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// Returns "" for a null bitmap or for any exception, so callers always get a string. The
		// image is compressed to JPEG at quality 90, which drops any alpha, and Base64.DEFAULT
		// adds a line break every 76 characters.
		String result = "";
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				baos.flush();
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still works
				// afterwards and the second close in finally changes nothing.
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/** Set while loading1 runs. The patrol is not submitted until it ends. */
	private boolean picsLoading = false;
	/** Set when a saved picture could not be fetched: 完成 would send its entry without it. */
	private volatile boolean picsFailed = false;

	private void loading1() {
		// 下载图片并转为Base64字符串，再按类型分组
		picsLoading = true;
		new Thread(new Runnable() {
			public void run() {
				// Runs off the UI thread and replaces each entry's picture URLs with Base64 JPEG
				// data. A URL that throws is skipped, so that entry ends up with fewer pictures and
				// 完成 then sends nothing. A stream that does not decode adds an empty string.
				for(int i = 0; i < xundianlist.size(); i++){
					List<String> imageUrl = xundianlist.get(i).getPicAddress();
					ArrayList<String> bitmap64 = new ArrayList<String>();
					for(int index = 0;index < imageUrl.size();index ++){
						try {
							// Each address is a full URL built in parseResponse.
							URL url = new URL(imageUrl.get(index));
							HttpURLConnection conn = null;
							conn = (HttpURLConnection) url.openConnection();
							conn.setDoInput(true);
							conn.connect();
							// 获取到conn的输入流
							InputStream is = conn.getInputStream();
							// 将输入流转换成bitmap
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							bitmap64.add(bitmapToBase64(bitmap));
							is.close();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							picsFailed = true;
						}	
					}
				    // The URL list is replaced by the Base64 list, so from here on picAddress
				    // holds image data, the same form that 添加 produces.
				    xundianlist.get(i).setPicAddress(bitmap64);
				}
				// Entries are grouped by patrolType, on the UI thread, as the lists back the adapters
				// on screen. A type outside the five names is dropped.
				handler.post(new Runnable() {
					public void run() {
				for(int i = 0; i < xundianlist.size(); i++){
					if(xundianlist.get(i).getPatrolType().equals("陈列")){
						CLlist.add(xundianlist.get(i));
					}else if(xundianlist.get(i).getPatrolType().equals("海报")){
						HBlist.add(xundianlist.get(i));
					}else if(xundianlist.get(i).getPatrolType().equals("堆头")){
						DTlist.add(xundianlist.get(i));
					}else if(xundianlist.get(i).getPatrolType().equals("人员")){
						RYlist.add(xundianlist.get(i));
					}else if(xundianlist.get(i).getPatrolType().equals("其他")){
						QTlist.add(xundianlist.get(i));
					}
				 }
					}
				});
				// Sent after the post above, so the handler runs the grouping first.
				handler.sendEmptyMessage(31);
		    }
		}).start();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps path across recreation; onCreate reads it back.
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onDestroy() {
		// Pictures is static and outlives this activity, so its contents are cleared as the screen
		// is destroyed.
		Pictures.clearCache();
		super.onDestroy();
	}
	
}
