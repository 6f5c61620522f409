/*
 * Shows the record of one customer visit: its rows with check marks, its pictures and texts in
 * popups, and the arrival and departure actions. On create it reads saved values and sends a
 * customer request and a visit-products request. parseResponse tells the replies apart by URL,
 * then by the flags "isCustomer", "isshowpic" and "isshowtext" that each sender puts into
 * SharedPrefereceHelper before it sends. A customer reply calls loadData. The board reply fills
 * list and array2 and binds Listadapt. Row buttons call showPic or loadText, whose replies open
 * popups, and reload rebuilds the rows from array2. Arrival and departure clicks post messages to
 * handler, which sends the saveShop requests.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.model.Clientvo1;
import com.dorvonor.china.jstx.model.InOrOutshop;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.office.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that ties together the request senders, the reply parser, the row adapter and the
 * popups, sharing their state through the fields below and the SharedPrefereceHelper keys.
 */
@SuppressLint("ResourceAsColor") public class CheckMsg extends NBActivity1 {
	private String bitmapToBase64;
	private String intotext;
	private String outtotext;
	private LinearLayout see_list_layout;
	private MyGridView seelist_grid;
	private RelativeLayout see_goto_layout;
	private TextView isNum;
	private RelativeLayout see_outto_layout;
	private ImageView mImgInshop, mImgInshop1;
	private ImageView mImgOutshop, mImgOutshop1;
	private TextView client, into_time_text, outto_time_text, shop_name_text,
			address_text, contacts_text;
	private ImageView into_time_image, outto_time_image;
	private PopupWindow pw, pw1;
	private MyListView see_list_mylist;
	private Listadapt adapt;
	/**
	 * After each getView call this holds the holder of the row bound last. Click handling and
	 * popup anchoring both read it.
	 */
	private Viewhold viewhold;// item 控件
	private Clientvo clientvo;
	/**
	 * list holds the rows Listadapt shows. textlist holds one group of label/value entries per
	 * inner array of a text reply.
	 */
	private List<Clientvo> list, listText, listText1;
	private List<List<Clientvo>> textlist;
	private TextView stye_text;
	private TextView edt_task_pot1;
	private EditText edt_task_pot2;
	private String json, json1, json2;
	private String customerNo;
	private Message message;
	private ProgressDialog dialog;
	private ArrayList<Stone1> stonelist = new ArrayList<Stone1>();
	private LinearLayout saveinshop;
	private String visitNo;
	private ArrayList<View> list3;
	/**
	 * The raw rows of the latest board reply, kept so reload can rebuild list without a new
	 * request.
	 */
	private JSONArray array2;
	private Clientvo1 clientvo1;
	private List<Clientvo1> list2;
	/**
	 * Set for each board element in parseResponse. Arrival clicks read its status, so it is null
	 * until a board reply has been parsed.
	 */
	private List<InOrOutshop> list1;
	private DBAdapter dbAdapter;
	private InOrOutshop inOrOutshop;

	/** 客户名，线路名，地址，联系人 **/
	private String customerName, typeName, address, contact;
	/**
	 * Index passed by the caller under "position", 0 when absent. It is used only as a suffix of
	 * preference keys.
	 */
	private int position;
	private ArrayList<Integer> db_id;

	private SharedPreferences pref;
	private String salesmanNo;
	private List<Clientvo> list4;
	private String skuNo2;
	private String customerNo2;
	private String typeNo2;

	private String salesnamNo;
	private String typeNo;
	private boolean isclick = true;
	/**
	 * True after an arrival is registered, false after a departure.
	 */
	private boolean isinshop = false;
	private String mLocationResult;
	private String name;
	private ArrayList<Integer> id_cache;
	private ArrayList<String> listPhotoNames = null;
	private String defaultPhotoAddress = null;
	private String photoFolderAddress = null;
	private String targetPath;
	private CaremaAdapter cadapter = null;
	private int screenWidth = 0;
	private static final int CRAEMA_REQUEST_CODE = 0x00;

	/**
	 * The loading spinner. It is null whenever none is showing, which is how showProgressDialog
	 * avoids stacking dialogs.
	 */
	private ProgressDialog mDialog;
	private boolean candelete = false;
	private String personnelNo;
	/** The visit's products (getVisited.htk), index-aligned, for the stock, order and shelf-entry screens. */
	private ArrayList<String> productlist = new ArrayList<String>(), productIDlist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initui must run first, because Inshop and Outshop attach listeners to layouts that
		// initui looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_list);
		initui();
		/** 初始化进店请求 **/
		Inshop();
		/** 初始化离店请求 **/
		Outshop();
	}

	/** 初始化控件 **/
	@SuppressWarnings("unchecked")
	public void initui() {
		// The suffix turns the keys into "intotext0", "outtotext0" and so on, one pair per caller
		// position.
		position = getIntent().getIntExtra("position", 0);
		pref = getSharedPreferences("see", MODE_PRIVATE);

		intotext = pref.getString("intotext" + position, "");
		outtotext = pref.getString("outtotext" + position, "");

		client = (TextView) findViewById(R.id.client);
		client.setText("拜访查询");
		into_time_text = (TextView) findViewById(R.id.into_time_text);
		outto_time_text = (TextView) findViewById(R.id.outto_time_text);
		into_time_image = (ImageView) findViewById(R.id.into_time_image);
		outto_time_image = (ImageView) findViewById(R.id.outto_time_image);
		shop_name_text = (TextView) findViewById(R.id.shop_name_text);
		address_text = (TextView) findViewById(R.id.address_text);
		contacts_text = (TextView) findViewById(R.id.contacts_text);
		
		/**
		 * 显示返回键
		 */
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
		/**
		 * 获取客户名、线路、地址、联系人
		  */
		customerName = SharedPrefereceHelper.getString("customerName", "");
		typeName = SharedPrefereceHelper.getString("typeName", "");
		address = SharedPrefereceHelper.getString("address", "");
		contact = SharedPrefereceHelper.getString("contact", "");			
		/** 点击item传递的值存起 **/
		typeNo = SharedPrefereceHelper.getString("typeNo", "");
		salesnamNo = SharedPrefereceHelper.getString("salesnamNo", "");
		// Sent as "customerId" in every request of this screen.
		customerNo = SharedPrefereceHelper.getString("Person_customerNo", "");
		personnelNo=SharedPrefereceHelper.getString("personnelNo", "");
		
		/** 读取店名 **/
		SharedPrefereceHelper.getString("personnal_name", "");

		shop_name_text.setText(customerName);
		
		

		see_list_mylist = (MyListView) findViewById(R.id.see_list_mylist);
		mImgInshop = (ImageView) findViewById(R.id.img_inshop);
		mImgOutshop = (ImageView) findViewById(R.id.img_outshop);
		mImgInshop1 = (ImageView) findViewById(R.id.img_inshop1);
		mImgOutshop1 = (ImageView) findViewById(R.id.img_outshop1);

		see_goto_layout = (RelativeLayout) findViewById(R.id.see_goto_layout);
		// Arrival and departure layouts start hidden. Their click listeners are attached later by
		// Inshop and Outshop.
		see_goto_layout.setVisibility(View.GONE);

		see_outto_layout = (RelativeLayout) findViewById(R.id.see_outto_layout);
		see_outto_layout.setVisibility(View.GONE);

		see_list_layout = (LinearLayout) findViewById(R.id.see_list_layout);

		saveinshop = (LinearLayout) findViewById(R.id.saveinshop);
		// Made visible once a board reply has been parsed.
		saveinshop.setVisibility(View.INVISIBLE);
		// 实例化
		dialog = new ProgressDialog(this);
		// 如果被取消按钮取消了，是否可以继续
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// 设置dialog的信息
		dialog.setMessage("提交中...");
		// 获取保存的时间
		String time = SharedPrefereceHelper.getString("time","");
		
		if (time != null) {
			into_time_text.setText(time);
		} else {
			into_time_text.setText("");
		}
		
		//清空标志位
		SharedPrefereceHelper.putString("isTextbutton","");
		SharedPrefereceHelper.putString("isshowpic","");
		SharedPrefereceHelper.putString("isshowtext","");
		SharedPrefereceHelper.putString("isPicShow1", "");
		SharedPrefereceHelper.putString("isshowtext1", "");
		
		// Marks this as the first shop entry and the first browse for code that reads these keys.
		SharedPrefereceHelper sp=new SharedPrefereceHelper();
		sp.putString("isfirstshop","1");
		SharedPrefereceHelper.putString("firstbro","1");
		
		// Opens a detail screen chosen by the row's vid: 1 stock, 2 order, 3 entry, 4 display, 5
		// promotion. Any other vid does nothing.
		see_list_mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads from list, so it needs a board reply to have filled the rows.
				Clientvo titems = list.get(position);// 获取item项
				SharedPrefereceHelper.putString("VisitName", titems.getVisitName());
				
				String personnal=SharedPrefereceHelper.getString("userAisinNum", "");
				SharedPrefereceHelper.putString("CheckPersonal", personnal);
					
				/** 进场 **/
				if ((titems.getVid() == 3)) {
					Intent intent = visit(CheckJinchangActivity.class);
					startActivity(intent);
					
					SharedPrefereceHelper.putString("see_vid", titems.getVid());
				}
				/** 促销 **/
				if ((titems.getVid() == 5)) {	
					Intent intent = visit(CheckCuxiaoActivity.class);
					startActivity(intent);
					
					SharedPrefereceHelper.putString("see_vid", titems.getVid());

				}
				/** 订货 **/
				if ((titems.getVid() == 2)) {
					Intent intent = visit(CheckDinghuoActivity.class);
					startActivity(intent);
					SharedPrefereceHelper.putString("see_vid", titems.getVid());

				}
				/** 库存 **/
				if ((titems.getVid() == 1)) {
					Intent intent = visit(CheckKunCunActivity.class);
					startActivity(intent);
					SharedPrefereceHelper.putString("see_vid", titems.getVid());
				}
				/** 陈列 **/
				if ((titems.getVid() == 4)) {
					Intent intent = visit(CheckChenlieActivity.class);
					startActivity(intent);
					
					SharedPrefereceHelper.putString("see_vid", titems.getVid());
				}
			}
		});
		
		/** 判断是不是点击item后的返回操作 **/
		SharedPrefereceHelper.putString("isCustomer", "");
		loadcustomer();
		
	}

	/**
	 * Sends two requests. getAll is flagged with "isCustomer" set to "1", so its reply is read as
	 * customer data and then loads the board. The getVisited reply is matched by URL before any
	 * flag is consulted.
	 */
	public void loadcustomer(){
		HashMap<String, String> data = new HashMap<String, String>();
		SharedPrefereceHelper.putString("isCustomer", "1");
	
		showProgressDialog();		
		// The logged-in user's number comes from "userAisinNum".
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId",customerNo);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/customer/getAll.htk",
				data, "POST", "JSON");	
		
		// The visit's products, asked as SeeListsActivity asks them.
		HashMap<String, String> visit = new HashMap<String, String>();
		visit.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		visit.put("customerId", customerNo);
		// The visit number is stored as an int under "visitNo_check" (0 when absent) and is sent
		// as its decimal string, so 12 is sent as "12".
		visit.put("visitNo", SharedPrefereceHelper.getInt("visitNo_check", 0) + "");
		new NBRequest1().sendRequest(m_handler, "/app/baseVisit/getVisited.htk", visit, "POST", "JSON");
	}

	/** The screen of a visit item, with the visit shown and its products, as SeeListsActivity hands them on. */
	private Intent visit(Class<?> screen) {
		return new Intent(this, screen).putExtra("customerId", customerNo)
				.putExtra("visitNo", SharedPrefereceHelper.getInt("visitNo_check", 0) + "")
				.putExtra("productlist", productlist).putExtra("productIDlist", productIDlist);
	}
	
	/** 加载数据 **/
	public void loadData() {
		System.out.println("开始发送请求");
		showProgressDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		String person_skuNo = SharedPrefereceHelper.getString("skuNo", "");
		data.put("customerId",customerNo);
		data.put("visitNo", SharedPrefereceHelper.getInt("visitNo_check", 0) + "");
		data.put("skuNo", person_skuNo);
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/storyBoards/getAll.htk",
				data, "POST", "JSON");
	}

	@Override
	@SuppressLint("NewApi")
	public void parseResponse(NBRequest1 request) {
		// These lists are replaced on every reply, so list4 and textlist only ever hold the
		// current picture or text reply. list is replaced only in the board branch.
		list2 = new ArrayList<Clientvo1>();
		list4 = new ArrayList<Clientvo>();
		listText1 = new ArrayList<Clientvo>();
		textlist = new ArrayList<List<Clientvo>>();
		String isshowpic = SharedPrefereceHelper.getString("isshowpic", "");
		String isshowtext = SharedPrefereceHelper.getString("isshowtext", "");
		// The three flags are read once, before parsing, so a branch that changes them affects
		// only the next reply.
		String isCustomer = SharedPrefereceHelper.getString("isCustomer", "");
		// Any JSON exception, such as a missing key or a wrong type, ends parsing at that point and
		// closes the loading dialog. Rows already added stay in the lists.
		try {
			JSONObject object = request.getJSONObject();
			 
			// A reply with no "success" key is skipped entirely, and no branch runs.
			if (object != null && object.has("success")) {
				Object obcode = object.get("success");
				String x = obcode.toString();
				System.out.println("返回 " + request.getJSONObject());

				// Product names and ids are appended in step, so productlist.get(i) always pairs
				// with productIDlist.get(i). A missing or non-array "msg" adds nothing. The early
				// return leaves every flag unchanged.
				if (request.getUrl().equals("/app/baseVisit/getVisited.htk")) {
					JSONArray products = object.optJSONArray("msg");
					for (int i = 0; products != null && i < products.length(); i++) {
						productlist.add(products.getJSONObject(i).optString("name"));
						productIDlist.add(products.getJSONObject(i).optString("id"));
					}
					return;
				}

				// A failed customer lookup clears its flag and still loads the board. Any other
				// failure shows the server's "msg" and closes the spinner.
				if ((x.equals("false") && object != null && object.has("msg"))) {
					// 如果判断是不是点击item后的返回操作
					if(isCustomer.equals("1")){
						SharedPrefereceHelper.putString("isCustomer", "");
						loadData();
					}else{
					Object object2 = object.get("msg");
					String str = object2.toString();
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
					closeProgressDialog();
					}
				}
				if (x.equals("true")) {
					// The picture check comes before the text check, which is why loadText clears
					// "isshowpic".
					if (isshowpic.equals("1")) {// 判断是不是点击查看图片的操作
						showProgressDialog();				
						// Without a "data" array this branch does nothing more.
						if (object.has("data")) {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							Clientvo clientvo = new Clientvo();
							clientvo.setPicAddress(object2.getString("picAddress"));// 图片地址
							object2.getString("picAddress");
							
							list4.add(clientvo);
						}
						SharedPrefereceHelper.putString("Check_pic", array.toString());						
						SharedPrefereceHelper.putString("isshowpic", "");
						// The popup is anchored on the picture icon of the row bound last, not
						// necessarily the row that was tapped.
						showPopu(viewhold.see_img);// 查看图片
						closeProgressDialog();
						}
					} else {
						// "data" here is an array of arrays. For example, [[a,b],[c]] becomes two
						// groups, of sizes 2 and 1, each shown under its own header in the text
						// popup.
						if (isshowtext.equals("1")) {// 判断是不是点击查看文字的操作
							showProgressDialog();
							JSONArray array = object.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								JSONArray jsonArray = array.getJSONArray(i);
								listText = new ArrayList<Clientvo>();
								for (int j = 0; j < jsonArray.length(); j++) {
									JSONObject object2 = jsonArray.getJSONObject(j);
									Clientvo clientvo = new Clientvo();
									clientvo.setHeadline(object2.getString("headline"));// 拜访标题
									clientvo.setValue(object2.getString("value"));// 值
									clientvo.setDataNum(object2.getInt("dataNum"));// 第几条数据
									
									listText.add(clientvo);
								}
								textlist.add(listText);
							}
							
							closeProgressDialog();
							SharedPrefereceHelper.putString("isshowtext", "");
							showPopu1(viewhold.see_msg);// 查看文字
						} else {
							//如果判断是不是点击item后的返回操作
							if(isCustomer.equals("1")){
								SharedPrefereceHelper.putString("isCustomer", "");
								JSONArray array = object.getJSONArray("data");							
								for (int i = 0; i < array.length(); i++) {
									JSONObject user = array.getJSONObject(i);	
									
									SharedPrefereceHelper.putString("customerName",user.getString("customerName"));
									SharedPrefereceHelper.putString("linkman",user.getString("linkman"));
									SharedPrefereceHelper.putString("linkmanMobile",user.getString("linkmanMobile"));
									SharedPrefereceHelper.putString("typeName",user.getString("typeName"));
									SharedPrefereceHelper.putString("severalStores",user.getString("severalStores"));
									SharedPrefereceHelper.putString("singleFee",user.getString("singleFee"));
									
									loadData();							
								}		
							}else{
								// Board reply: every element's "list" rows go into one fresh list,
								// and their raw JSON goes into a fresh array2 for reload.
								JSONArray array = object.getJSONArray("data");
								list = new ArrayList<Clientvo>();
								array2 = new JSONArray();

								// Rows from every board element go into one list. The adapter is
								// rebuilt for each element, "storyboardsId" and "skuNo" keep the
								// last element's values, and array2 collects every element's rows.
								for (int i = 0; i < array.length(); i++) {
									JSONObject user = array.getJSONObject(i);
									inOrOutshop = new InOrOutshop();

									// Each element overwrites these keys, so the last element's
									// board id and SKU are what later picture and text requests
									// send.
									SharedPrefereceHelper.putString("storyboardsId", user.getInt("storyboardsId"));
									SharedPrefereceHelper.putString("skuNo",user.getString("skuNo"));
									// 数组
									JSONArray items = user.getJSONArray("list");
									for (int j = 0; j < items.length(); j++) {

										JSONObject user1 = items.getJSONObject(j);
										array2.put(user1);

										Clientvo clientvo = new Clientvo();
										clientvo.setVisitName(user1.getString("visitName"));
										clientvo.setVisitDesc(user1.getString("visitDesc"));
										clientvo.setVid(user1.getInt("vid"));
										clientvo.setPicStatus(user1.getInt("picStatus"));
										clientvo.setIrelevanceId(user1.getString("irelevanceId"));

										list.add(clientvo);
									}

									// The adapter is rebuilt after every element. Because it reads
									// the shared list, the final adapter shows the rows of all
									// elements.
									adapt = new Listadapt();
									see_list_mylist.setAdapter(adapt);
									adapt.notifyDataSetChanged();

									saveinshop.setVisibility(View.VISIBLE);
									closeProgressDialog();
								}
							}							

						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			closeProgressDialog();
			Toast.makeText(this, "数据解析失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Replaces the shown rows with the rows saved from the last board reply, in the same order. It
	 * needs a board reply to have set list and array2. A bad row stops the rebuild, and the rows
	 * read before it stay.
	 */
	public void reload(){
		try {
			list.clear();
			for (int j = 0; j < array2.length(); j++) {

				JSONObject user1 = array2.getJSONObject(j);

				Clientvo clientvo = new Clientvo();
				clientvo.setVisitName(user1.getString("visitName"));
				clientvo.setVisitDesc(user1.getString("visitDesc"));
				clientvo.setVid(user1.getInt("vid"));
				clientvo.setPicStatus(user1.getInt("picStatus"));
				clientvo.setIrelevanceId(user1.getString("irelevanceId"));

				list.add(clientvo);
			}

			adapt = new Listadapt();
			see_list_mylist.setAdapter(adapt);
			adapt.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views of one row, stored as the row view's tag so recycled rows skip findViewById.
	 */
	class Viewhold {
		ImageView see_img;
		ImageView see_msg;
		TextView textone;
		ImageView checkbox_check;
		ImageView checkbox_null;
		ImageView checkbox_normal;
	}

	/**
	 * Adapter over the field list. getItem returns the position itself, not the row object.
	 */
	class Listadapt extends BaseAdapter {
		private ImageView checkbox_check;
		private ImageView checkbox_null;
		private ImageView checkbox_normal;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final Clientvo clientvo = list.get(position);// 获取项

			// The field is reassigned on every bind, so after a pass it points at the holder of
			// the last row drawn.
			viewhold = null;
			if (convertView == null) {
				viewhold = new Viewhold();
				convertView = getLayoutInflater().inflate(
						R.layout.see_list_item, null);// 加载item layout

				viewhold.textone = (TextView) convertView
						.findViewById(R.id.text_one);
				
				checkbox_normal = (ImageView) convertView
						.findViewById(R.id.checkbox_normal);
				checkbox_null = (ImageView) convertView
						.findViewById(R.id.checkbox_null);
				checkbox_check = (ImageView) convertView
						.findViewById(R.id.checkbox_check);

				viewhold.see_img = (ImageView) convertView
						.findViewById(R.id.see_img);// 图片
				viewhold.see_msg = (ImageView) convertView.findViewById(R.id.see_msg);
				viewhold.checkbox_normal = checkbox_normal;
				viewhold.checkbox_null = checkbox_null;
				viewhold.checkbox_check = checkbox_check;

				convertView.setTag(viewhold);
			} else {
				viewhold = (Viewhold) convertView.getTag();
				checkbox_normal = viewhold.checkbox_normal;
				checkbox_null = viewhold.checkbox_null;
				checkbox_check = viewhold.checkbox_check;
			}
			
			// 判断是不是选中了
			String Success_is_true = SharedPrefereceHelper.getString(""+ clientvo.getVid(),"");
			if (Success_is_true != null) {
				if (Success_is_true.equals("1")) {
					checkbox_check.setVisibility(View.VISIBLE);
					checkbox_normal.setVisibility(View.INVISIBLE);
					checkbox_null.setVisibility(View.INVISIBLE);
					//清空已经好了的数据
					SharedPrefereceHelper.putString("Success_is_true", "");
				}
				if (Success_is_true.equals("2")) {
					checkbox_check.setVisibility(View.INVISIBLE);
					checkbox_normal.setVisibility(View.VISIBLE);
					checkbox_null.setVisibility(View.INVISIBLE);
					//清空已经好了的数据
					SharedPrefereceHelper.putString("Success_is_true", "");
				}
			}

			int isPicShow = clientvo.getPicStatus();// 接收查看图片的标记
			clientvo.getVisitName();
			int vid = clientvo.getVid();
			
			//判断是不是是数据 ：进场、陈列、订货、促销、库存
			//是的话，不展示任何东西
			if(vid==1||vid==2||vid==3||vid==4||vid==5){
				viewhold.see_img.setVisibility(View.GONE);// 图片背景设置
				viewhold.see_msg.setVisibility(View.GONE);// 文字背景设置
			}else{
				// 给出标志
				if (isPicShow == 0) {
					viewhold.see_img.setVisibility(View.INVISIBLE);// 图片背景设置
				} else {
					viewhold.see_img.setVisibility(View.VISIBLE);
				}
				viewhold.see_msg.setVisibility(View.VISIBLE);// 文字背景设置
			}
	
			viewhold.textone.setText(clientvo.getVisitName());
			// A fresh listener on each bind captures this row's position and data.
			viewhold.see_img.setOnClickListener(new lvButtonListener(position));
			viewhold.see_msg.setOnClickListener(new lvButtonListener(position));

			return convertView;
		}

		/**
		 * Click listener for a row's two icons. The row is fixed when the listener is built,
		 * during getView.
		 */
		class lvButtonListener implements View.OnClickListener {
			private int position;
			private Clientvo clientvo;

			lvButtonListener(int pos) {
				position = pos;
				clientvo = list.get(position);// 获取项
			}

			@Override
			public void onClick(View v) {
				// All rows are inflated from one layout and share icon ids, so comparing with the
				// last holder's ids identifies which icon was tapped, whatever its row.
				int vid = v.getId();
				if (vid == viewhold.see_img.getId()) {// 查看图片的点击事件
					// These keys are what showPic sends as the request parameters.
					SharedPrefereceHelper.putString("irelevanceId",clientvo.getIrelevanceId());
					SharedPrefereceHelper.putString("visitName",clientvo.getVisitName());
					SharedPrefereceHelper.putString("isPicShow", "1");
					//清空返回是不是来自图片展示界面的标志位
					 SharedPrefereceHelper.putString("isPicShow1", "");					
					
					showPic();
				}
				if (vid == viewhold.see_msg.getId()) {// 查看文字的点击事件
					SharedPrefereceHelper.putString("vid", clientvo.getVid());
					SharedPrefereceHelper.putString("view", ""+v);					
					
					//清空返回是不是来自文字展示界面的标志位
					SharedPrefereceHelper.putString("isshowtext1", "");	
					
					loadText();
				}
			}
		}
	}
	
	/**
	 * Shows the pictures of list4 in a grid popup. The size follows the screen width: a
	 * 1080-pixel-wide screen gives 690 by 790. Each Base64 string is decoded to a bitmap, and the
	 * back key refreshes the row list before closing.
	 */
	public  void showPopu(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popu_layout, null);
		// 通过View生成PopuWindow
		pw = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,300, true);
		pw.setContentView(contentView);		
		pw.setFocusable(true);
		Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);
		btn_exit.setVisibility(View.GONE);
		pw.setBackgroundDrawable(new BitmapDrawable());// 设置空白的背景
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		contentView.setOnKeyListener(new View.OnKeyListener() {  
		    @Override  
		    public boolean onKey(View v, int keyCode, KeyEvent event) {  
		        if(keyCode== KeyEvent.KEYCODE_BACK){  
		            adapt.notifyDataSetChanged();
		            pw.dismiss();
		        }  
		        // Returning false leaves the back event to other handlers as well.
		        return false;  
		    }  
		});
		
		this.getWindowManager().getDefaultDisplay().getHeight();// 屏幕的高
		int width = this.getWindowManager().getDefaultDisplay().getWidth();// 屏幕的宽
		pw.setWidth(width / 2 + 150);
		pw.setHeight(width / 2 + 250);
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		contentView.setLongClickable(true);
		seelist_grid = (MyGridView) contentView.findViewById(R.id.seelist_grid);		
		
		Button btn_phone=(Button)contentView.findViewById(R.id.btn_phone);
		btn_phone.setVisibility(View.GONE);
		
		Button btn_seelist_ok=(Button)contentView.findViewById(R.id.btn_seelist_ok);		
		btn_seelist_ok.setVisibility(View.GONE);
		
		// 图片列表
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < list4.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			Clientvo clientvo = list4.get(i);
			String picAddress = clientvo.getPicAddress();

			// A string that does not decode gives null. The binder then falls back to
			// SimpleAdapter's default binding for that cell.
			Bitmap bitmap = stringtoBitmap(picAddress);
			map.put("check_pic_item", bitmap);

			lstImageItem.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, lstImageItem,
		R.layout.checkmsg_grid_item, new String[] { "check_pic_item" }, new int[] { R.id.check_pic_item });
		
		// SimpleAdapter binds an ImageView only from a resource id or a URI string, so this binder
		// sets Bitmap values itself and reports whether it did.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
			boolean bound=false;
			if (view instanceof ImageView && data instanceof Bitmap) {
			ImageView i = (ImageView) view;
			i.setImageBitmap((Bitmap) data);
		    bound= true;
      }
			return bound;
		}
		});
		
		seelist_grid.setAdapter(adapter);			
		adapter.notifyDataSetChanged();
	
		seelist_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each picture's data is stored under its grid position as the key, "0", "1" and
				// so on, before the pager screen opens.
				Clientvo clientvo = list4.get(position);// 选则项可点击
				String picAddress = clientvo.getPicAddress();
				
				SharedPrefereceHelper.putString(position+"",picAddress);
				Intent intent=new Intent(CheckMsg.this,ViewPagerActivity.class);
				startActivity(intent);
				
				
			}
		});		
		// Rebuilds the row list from array2, so the rows match the last board reply again.
		reload();
		
	}
	
	/**
	 * The flag is set before sending, so the reply is parsed by the picture branch. The related id
	 * and SKU were stored by the row click and by the last board element.
	 */
	public void showPic(){
		HashMap<String, String> data = new HashMap<String, String>();
		showProgressDialog();
		String skuNo = SharedPrefereceHelper.getString("skuNo", "");
		String irelevanceId = SharedPrefereceHelper.getString("irelevanceId", "");
		int visitNo_check = SharedPrefereceHelper.getInt("visitNo_check", 0);
		SharedPrefereceHelper.putString("isshowpic", "1");
		
		data.put("irelevanceId", irelevanceId);
		data.put("skuNo", skuNo);
		data.put("visitNo", visitNo_check + "");
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/BaseVisitMbd/getPic.htk",
		data, "POST", "JSON");		
	}	
	//图片
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
			bitmapArray.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Sets the text flag and clears the picture flag, because parseResponse checks the picture
	 * flag first. It sends the vid read from the "vid" key, with 0 when none is stored.
	 */
	public void loadText() {
		HashMap<String, String> data = new HashMap<String, String>();
		showProgressDialog();
		String skuNo = SharedPrefereceHelper.getString("skuNo", "");
		SharedPrefereceHelper.getInt("storyboardsId", 0);		
		SharedPrefereceHelper.putString("isshowtext", "1");
		SharedPrefereceHelper.putString("isshowpic", "");
		int vid = SharedPrefereceHelper.getInt("vid", 0);

		data.put("vid", vid + "");		
		data.put("visitNo",SharedPrefereceHelper.getInt("visitNo_check", 0) + "");
		data.put("skuNo", skuNo);
		data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/BaseVisitMbd/getData.htk",
				data, "POST", "JSON");
	}
	
	/**
	 * Fills the text popup with one numbered header per group of textlist, followed by a label and
	 * value line for each entry of that group.
	 */
	public  void showPopu1(View v){
		View contentView = LayoutInflater.from(this).inflate(R.layout.popu_layout2, null);
		// 通过View生成PopuWindow
		pw1 = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,300, true);
		pw1.setContentView(contentView);
		pw1.setFocusable(true);
		this.getWindowManager().getDefaultDisplay().getHeight();// 屏幕的高
		int width = this.getWindowManager().getDefaultDisplay().getWidth();// 屏幕的宽
		pw1.setWidth(width / 2 + 150);
		pw1.setHeight(width / 2 + 250);
		pw1.setBackgroundDrawable(new BitmapDrawable());
		pw1.showAtLocation(v, Gravity.CENTER, 0, 0);
		
		pw1.setOutsideTouchable(false);
		contentView.setLongClickable(true);
		
		
		Button btn_text_exit = (Button) contentView.findViewById(R.id.btn_text_exit);
		LinearLayout linear=(LinearLayout) contentView.findViewById(R.id.linearLayout1);
		linear.setVisibility(View.GONE);
		
		View vbutton=contentView.findViewById(R.id.text_ok);
		vbutton.setVisibility(View.INVISIBLE);
		
		btn_text_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row list is rebuilt from array2 before the popup closes.
				reload();
				pw1.dismiss();
			}
		});
		
		LinearLayout popu_linearlayout = (LinearLayout) contentView.findViewById(R.id.popu_linearlayout);// 得到加载view的控件

		TextView view1 = (TextView) contentView.findViewById(R.id.text_ok);

		LayoutInflater inflater = LayoutInflater.from(this);// 载入layout
		list3 = new ArrayList<View>();
		for (int i = 0; i < textlist.size(); i++) {
			List<Clientvo> list5 = textlist.get(i);
			LinearLayout isLine = (LinearLayout) inflater.inflate(R.layout.isline, null);
			popu_linearlayout.addView(isLine);
			isNum = (TextView) isLine.findViewById(R.id.isNum);

			for (int j = 0; j < list5.size(); j++) {
				// clientvo is a field, so after the inner loop it holds the group's last entry.
				clientvo = list5.get(j);

				LinearLayout task_pot1 = (LinearLayout) inflater.inflate(R.layout.check_popu, null);
				popu_linearlayout.addView(task_pot1);
				TextView tv_task_pot1 = (TextView) task_pot1.findViewById(R.id.check_tv_name);
				TextView tv_task_pot2 = (TextView) task_pot1.findViewById(R.id.check_tv_msg);
				tv_task_pot2.setMovementMethod(ScrollingMovementMethod.getInstance());// 让你的textview有滚动条
				TextView check_tv_msg = (TextView) task_pot1.findViewById(R.id.check_tv_msg);
				list3.add(edt_task_pot1);

				tv_task_pot1.setText(clientvo.getHeadline());
				check_tv_msg.setText(clientvo.getValue());
				
			}
			// The header shows the dataNum of the group's last entry. For an empty group it is the
			// entry left from the previous group.
			isNum.setText(clientvo.getDataNum() + "");
		}
			// Rebuilds the rows and empties stonelist once the popup has been filled.
			reload();
			stonelist.clear();
		
	}
	/** * 进店请求 **/
	public void Inshop() {
		
		see_goto_layout.setOnClickListener(new View.OnClickListener() {
			private String time;

		@Override
		public void onClick(View v) {
			/** 弹出一个请求对话框 **/
			// Status 1 asks for confirmation before registering arrival again; any other value
			// registers at once.
			if (inOrOutshop.getInShopStatus()==1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(CheckMsg.this);
			builder.setMessage("是否再次进行到店登记");
			builder.setCancelable(false);// 不点后面 不弹
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					// Departure checks this key, so it must be set before leaving is allowed.
					SharedPrefereceHelper.putString("isin", "1");
					CheckMsg.this.dialog.show();
					time = getTime();
					SharedPrefereceHelper.putString("time", time);// 获取系统当前的时间
					into_time_text.setText(time);
					into_time_image.setVisibility(View.GONE);

					// 通知线程进行上传
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);

					isinshop = true;

				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();

		} else {
			dialog.show();
			SharedPrefereceHelper.putString("isin", "1");
			// 通知线程进行上传
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);

			time = getTime();
			SharedPrefereceHelper.putString("time", time);// 获取系统当前的时间
			into_time_text.setText(time);
			into_time_image.setVisibility(View.GONE);

			isinshop = true;

		}
	}
});		
	}

	/** 离店请求 **/
	private void Outshop() {
		see_outto_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先判断有没有到店，没有的话不能离店
				String isIn= SharedPrefereceHelper.getString("isin","");		
				if(!isIn.equals("1")){
					AlertDialog.Builder b = new AlertDialog.Builder(CheckMsg.this);
					b.setTitle("温馨提示");
					b.setMessage("请先进行到点登记");
					b.setNegativeButton("确定", null);
					b.create().show();
				}else{
					alertDiallog();
				}	
			}
		});
	}

	/**
	 * 请求对话框
	 */
	private void alertDiallog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否要离店");
		builder.setCancelable(false);// 不点后面 不弹
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.show();
				initoutshop();
				Message message = handler.obtainMessage();
				message.what = 3;
				handler.sendMessage(message);
				outto_time_text.setText(getTime());
				outto_time_image.setVisibility(View.GONE);

				isinshop = false;
				// Marks that a departure took place.
				SharedPrefereceHelper.putString("isOut", "1");

				// Each row's check key is cleared, so the next bind leaves its icons unchanged.
				for (int i = 0; i < list.size(); i++) {
					Clientvo clientvo=list.get(i);
					SharedPrefereceHelper.putString(clientvo.getVid()+"","");
				
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Sends the arrival record held in json.
	 */
	private void inshopRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("basevisit", json);
		data.put("shopType", "in");
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
				"POST", "JSON");
	}

	/** 离店 **/
	private void outshopRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("basevisit", json2);
		Log.e("+++++++++++", json2);
		data.put("shopType", "out");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
				"POST", "JSON");
	}

	/** json封装(进店) **/
	private void initinshop() {
		SharedPrefereceHelper.getString("location_1", "");
		ArrayList<Stone> list = new ArrayList<Stone>();

		Stone stone = new Stone();
		stone.setCustomerNo(customerNo);
		stone.setFinishStatus("0");
		stone.setInCoord("0");
		stone.setInDeviation(0 + "");
		stone.setSkuNo(inOrOutshop.getSkuNo());
		stone.setStoryboardsId(inOrOutshop.getStoryboardsId());
		list.add(stone);

		json = JsonUitl.changeArrayDateToJson(list);

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("basevisit", json);
		data.put("shopType", "in");
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
				"POST", "JSON");
	}

	/**
	 * Builds the one-record departure JSON into json2. The record is already in the list when its
	 * customer number is set, but it is the same object, so the number is still serialized.
	 */
	private void initoutshop() {
		SharedPrefereceHelper.getString("location_1", "");
		ArrayList<Stone> stonelist = new ArrayList<Stone>();
		new Gson();
		Stone stone = new Stone();
		stone.setOutTime(getTime());
		stone.setOutDeviation("0");
		stone.setOutCoord("0");
		stone.setFinishStatus("1");
		stone.setVisitDate(getData());
		stonelist.add(stone);
		
		// Setting this after add still reaches the record, since the list holds that object.
		stone.setCustomerNo(customerNo);
		json2 = JsonUitl.changeArrayDateToJson(stonelist);

		Log.e("json2", json2);
	}

	/**
	 * Hours and minutes of the current time, 24-hour: 2:05 pm gives "14:05".
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * Current date as year-month-day, for example "2024-03-09".
	 */
	public String getData() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new java.util.Date());

	}

	@Override
	public void LeftAction(View v) {
		// 重写顶部左边事件方法，直接关闭
		finish();
	}

	/**
	 * Back closes the screen, except when a picture or text screen has left its return flag at
	 * "1". Then both flags are cleared and the rows are rebuilt from array2 instead. Returning
	 * false after handling back keeps the default back behaviour from running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果点击是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String ispic=SharedPrefereceHelper.getString("isPicShow1", "");
			String istext=SharedPrefereceHelper.getString("isshowtext1", "");
			
			if(ispic.equals("1")||istext.equals("1")){
				SharedPrefereceHelper.putString("isPicShow1", "");
				SharedPrefereceHelper.putString("isshowtext1", "");
				reload();
			}else{
				finish();
			}
			
			return false;
		}
		// Every key other than back goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns posted messages into work on the main thread: 1 sends the arrival, 2 sets a camera
	 * adapter on the picture grid, 3 sends the departure, and 4 rebinds the row list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 进店请求
				inshopRequest();
				break;
			case 2:// 更新grid
			{
				CaremaAdapter cadapter = null;
				if (cadapter == null) {
					// The grid is the one inside the last picture popup, and the photo names and
					// width are the fields set for this.
					cadapter = new CaremaAdapter(CheckMsg.this,screenWidth, listPhotoNames, candelete,handler);
					seelist_grid.setAdapter(cadapter);
				} else {
					cadapter.notifyDataSetChanged();
				}
				break;
			}
			case 3:// 离店请求
				outshopRequest();
				break;
			case 4:
    		    // A new adapter over the current list redraws every row.
    		    adapt=new Listadapt();
				see_list_mylist.setAdapter(adapt);
				adapt.notifyDataSetChanged();

				
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Creates and shows a spinner only when none is showing, so repeated calls share one dialog.
	 * Its dismiss listener resets the field, so a spinner closed by the user can be shown again
	 * later.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			// 创建ProgressDialog对象
			mDialog = new ProgressDialog(this);
			// 设置进度条风格
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog提示信息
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
	/**
	 * Dismissing also fires the listener. Resetting the field here as well makes a second call do
	 * nothing.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
