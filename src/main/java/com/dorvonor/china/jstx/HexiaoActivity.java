/*
 * Collects a verification record for an end-user company: a date, the company, and one or more
 * blocks, each pairing a chosen product barcode and verification type with camera photos. Replies
 * to the type list request, the company's barcode request and the company name search arrive in
 * parseResponse, which fills the lists that the selection popups show. Blocks are tracked by index
 * i in list_layout, adapterList and barcodeMap, but by key i + 1 in the two photo maps. The finish
 * button runs checkData and then either uploads at once as a multipart post on a worker thread,
 * whose outcome comes back through handler, or, off Wi-Fi, can save the record as JSON in the
 * local verfication table and start VerficationUploadService.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.EndUserCompanyAdapter;
import com.dorvonor.china.jstx.adapter.HeXiaoPhotoAdapter;
import com.dorvonor.china.jstx.broadcast.VerficationUploadService;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.BarcodeModel;
import com.dorvonor.china.jstx.model.EndUserCompanyModel;
import com.dorvonor.china.jstx.model.VerficationModel;
import com.dorvonor.china.jstx.model.VerficationType;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.office.ViewPagerActivity2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HexiaoActivity extends NBActivity1 implements View.OnClickListener 
{

	private EditText edt_content;
	/**
	 * The popup currently opened by showPopu; choosing an item in it dismisses it through this
	 * field.
	 */
	private PopupWindow pw;
	private ImageDownLoad downLoad;
	
	private TextView tv_date;
	private Button tv_file;
	private View tv_add,baiban_imge;
	private SimpleDateFormat format;
	private ImageView img_user,img_search;
	private LinearLayout linear_change,linear_hexiao;
	/**
	 * Date held by the picker, with a zero-based month as Calendar uses it; seeded with today in
	 * initView, changed by dateSetListener and turned into text by updateDate.
	 */
	private int mYear,  mMonthOfYear, mDayOfMonth;
	/**
	 * Parallel lists rebuilt together from the barcode reply: entry n of barcodeNamelist holds the
	 * "name" of barcodelist entry n, so a row position in the product popup indexes straight back
	 * into barcodelist.
	 */
	private ArrayList<BarcodeModel> barcodelist = new ArrayList<BarcodeModel>();
	private ArrayList<HashMap<String, String>> barcodeNamelist = new ArrayList<HashMap<String,String>>();
	/**
	 * Same pairing for verification types: typeNamelist feeds the type popup and its row positions
	 * index typelist.
	 */
	private ArrayList<VerficationType> typelist = new ArrayList<VerficationType>();
	private ArrayList<HashMap<String, String>> typeNamelist = new ArrayList<HashMap<String,String>>();
	
	/**
	 * primaryJson is rebuilt by uploadprimaryJson at the start of every upload; companyNo is set
	 * when a company is picked from the search results.
	 */
	private String beforedate,primaryJson,companyNo;
	/**
	 * Starting list handed to each new block's photo adapter; each adapter is later switched to
	 * its block's own display list through changeList.
	 */
	private ArrayList<String> photoList = new ArrayList<String>();
	/**
	 * One photo adapter per block, at the same index as the block in list_layout; onActivityResult
	 * and the delete dialog look it up by block index.
	 */
	private ArrayList<HeXiaoPhotoAdapter> adapterList = new ArrayList<HeXiaoPhotoAdapter>();
	/**
	 * Outer view of each block. Child 0 is a RelativeLayout holding the product label at child 0
	 * and the type label at child 1; child 1 is the photo grid. checkData, getDetailList,
	 * getOnclick and the company picker read views by these positions, so addLayout must keep this
	 * order.
	 */
	private ArrayList<View> list_layout = new ArrayList<View>();     
	/**
	 * Detail rows for the current save or upload, cleared and refilled from getDetailList each
	 * time.
	 */
	private ArrayList<VerficationModel> detaillist = new ArrayList<VerficationModel>();
	/**
	 * Type names already seen during one checkData pass, used to reject a type repeated in two
	 * blocks; cleared at the start of each pass.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	private static final int CRAEMA_REQUEST_CODE = 1;
	
	/**
	 * Fixed file the camera writes into; onActivityResult copies it into both folders and then
	 * deletes it, so each capture reuses the same path.
	 */
	private String defaultPhotoAddress = null;
	/**
	 * Folder for the copies whose paths are uploaded or saved locally.
	 */
	private String photoFolderAddress = null;

	/**
	 * Folder for the processed copies shown in the grids.
	 */
	private String photoFolderAddress1 = null;
	
	/**
	 * Both maps are keyed by block index + 1 and hold paths in the same order, so a photo sits at
	 * the same position in both; the delete dialog relies on this to remove one photo from each.
	 * Example: the second photo of block 0 is at position 1 under key 1.
	 */
	private HashMap<Integer, ArrayList<String>> uploadphotomap = new HashMap<Integer, ArrayList<String>>();
	private HashMap<Integer, ArrayList<String>> showphotomap = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Block index, starting at 0, to the id of the barcode chosen for that block; cleared when
	 * another company is picked, since earlier choices came from the old company's barcodes.
	 */
	private HashMap<Integer, String> barcodeMap = new HashMap<Integer, String>();
	private TextView tv_companyName;
	private ListView lv_companyname;
	
	/**
	 * Results of the company name search, shown in lv_companyname through adapter1.
	 */
	private ArrayList<EndUserCompanyModel> enduserlist = new ArrayList<EndUserCompanyModel>();
	private EndUserCompanyAdapter adapter1;
	private Intent service;
	private DataBase mdb;
	/**
	 * Writable database opened in onCreate and used by insertData.
	 */
	private SQLiteDatabase wdb;
	/**
	 * Handler whose uncaughtException does nothing; openUploadThread attaches it to each upload
	 * thread.
	 */
	private UncaughtExceptionHandler errorHandler;
	
	/**
	 * Created as the activity is built, so its messages are handled on the main thread, where the
	 * toasts and finish() run. It carries the upload outcome: what 1 is a failure with the text to
	 * show in obj, what 2 is success. Both first dismiss the progress dialog opened by
	 * openUploadThread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			
			switch(msg.what)
			{				
				case 1:
					//失败
					dismissProgressDialog();
					String str = (String) msg.obj;
					Toast.makeText(HexiaoActivity.this, str, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					dismissProgressDialog();
					Toast.makeText(HexiaoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					break;
			}
		};
	};
	private View rel_search;
	
	/**
	 * Requests start before the views exist; their replies come later through parseResponse.
	 * initView must run before addLayout, because addLayout adds its block to linear_hexiao, which
	 * initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hexiao);
		mdb = DataBase.getInstance(this);
		wdb = mdb.getWritableDatabase();
		// 设置界面的显示方式
		setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		gettype();
		// Users whose stored company type is type003 get the barcodes of their own stored company
		// number straight away; other users load barcodes only after picking a company.
		if("type003".equals(SharedPrefereceHelper.getString("companyType", ""))){
			getBarCodeId(SharedPrefereceHelper.getString("companyNo", ""));
		}
		initView();
		addLayout();
	}
	
	/**
	 * 获取该企业下的产品条码
	 * @param companyNo
	 */
	private void getBarCodeId(String companyNo) 
	{
		// Posts the company number to the barcode endpoint; parseResponse replaces barcodelist and
		// barcodeNamelist with the reply, so calling this again for another company discards the
		// old barcodes.
		HashMap<String, String> data = new HashMap<String,String>();
		data.put("companyNo", companyNo);
		NBRequest1 nbRequest1 = new NBRequest1();
		nbRequest1.sendRequest(m_handler, "/app/cusomerBarcode/getCompanyBarcode.htk", data, "POST", "JSON");
	}
	
	/**
	 * Asks for every verification type with a fixed customerId; parseResponse appends the reply to
	 * typelist and typeNamelist without clearing them, and this is called only from onCreate.
	 */
	private void gettype() {
		HashMap<String, String> data = new HashMap<String,String>();
		data.put("customerId", "14642347831091280");
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/verificationType/getAll.htk", data, "POST", "JSON");
	}

	/**
	 * Looks up the views, wires their listeners, sets the defaults for the date and company, and
	 * makes sure both photo folders exist.
	 */
	private void initView() 
	{
		format=new SimpleDateFormat("yyyy-MM-dd");
		downLoad = ImageDownLoad.getInstance(this);
		TextView tv_client = (TextView) findViewById(R.id.client);
		baiban_imge = findViewById(R.id.baiban_imge);
		tv_file = (Button) findViewById(R.id.btn_file); 
		tv_add = findViewById(R.id.tv_add);
		linear_hexiao = (LinearLayout) findViewById(R.id.linear_hexiao);
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		rel_search= findViewById(R.id.rel_search);
		img_search = (ImageView) findViewById(R.id.img_search);
		edt_content = (EditText) findViewById(R.id.edt_content);
		tv_companyName = (TextView) findViewById(R.id.tv_companyName);
		lv_companyname = (ListView) findViewById(R.id.lv_companyName);
		linear_change = (LinearLayout) findViewById(R.id.linear_change);
		
		
		adapter1 = new EndUserCompanyAdapter(this,enduserlist);
		lv_companyname.setAdapter(adapter1);
		lv_companyname.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// position indexes enduserlist, which adapter1 displays, so the tapped row and the
				// model match.
				EndUserCompanyModel model = enduserlist.get(position);
				tv_companyName.setText(model.getCompanyName());
				companyNo = model.getCompanyNo();
				lv_companyname.setVisibility(View.GONE);
				linear_change.setVisibility(View.VISIBLE);
				// A company with a number replaces everything chosen for the previous one: the
				// search text, every barcode in barcodeMap and each block's product label are
				// reset before its own barcodes are requested.
				if(!"".equals(companyNo)&& companyNo != null){
					edt_content.setText("");
					barcodeMap.clear();
					for (int i = 0; i < list_layout.size(); i++) 
					{
						LinearLayout linear = (LinearLayout) list_layout.get(i);
						RelativeLayout childAt1 = (RelativeLayout) linear.getChildAt(0);
						TextView tv_product = (TextView) childAt1.getChildAt(0);
						tv_product.setText("请选择产品");
					}
					getBarCodeId(companyNo);
				}else
				{
					Toast.makeText(HexiaoActivity.this, "该客户没有企业号，请联系后台!!!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// For company types other than type001 and type002 the company is fixed to the name stored
		// under is_realname and the search row stays hidden; for those two types the search row is
		// shown and a company must be picked.
		if(!"type002".equals(SharedPrefereceHelper.getString("companyType", ""))
				&& !"type001".equals(SharedPrefereceHelper.getString("companyType", ""))){
			tv_companyName.setText(SharedPrefereceHelper.getString("is_realname", ""));
		}else
		{
			rel_search.setVisibility(View.VISIBLE);
		}
		
        tv_client.setText("核销");
        tv_file.setText("完成");
        // Defaults to today in yyyy-MM-dd, the same shape updateDate writes after a pick.
        tv_date.setText(format.format(new Date()));
        setOnclick(); 


		//实时监听edittext内容的变化，可以使搜索图标显示出来
		edt_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count is the number of characters just inserted, so any insertion shows the
				// search icon and a pure deletion hides it, even if some text remains.
				if(count>0){     
					img_search.setVisibility(View.VISIBLE);
				}else{
					img_search.setVisibility(View.GONE);
				}
			}                                  
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
        
        // Seeds the picker with today's date, so its first showing opens on the date already
        // displayed.
        final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonthOfYear = c.get(Calendar.MONTH);
		mDayOfMonth = c.get(Calendar.DAY_OF_MONTH);

		
		// All three paths sit under CommonUtil.getSDPath(); the two folders are created, along
		// with any missing parents, before any photo is taken.
		defaultPhotoAddress = CommonUtil.getSDPath() + File.separator + "default.jpg";
		photoFolderAddress = CommonUtil.getSDPath() + File.separator + "upLoadPhotoFolder";
		photoFolderAddress1 = CommonUtil.getSDPath() + File.separator + "localPhotoFolder";

		File file = new File(photoFolderAddress);
		File file1 = new File(photoFolderAddress1);
		
		if (!(file.exists() && file.isDirectory()))
		{
			file.mkdirs();
		}
		
		if (!(file1.exists() && file1.isDirectory()))
		{
			file1.mkdirs();
		}
		errorHandler=new UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				
			}
		};
	}

	
	/**
	 * Only the fixed views are wired here; each block's own controls get their listeners in
	 * getOnclick.
	 */
	private void setOnclick() {
		tv_add.setOnClickListener(this);   
		baiban_imge.setOnClickListener(this);   
		tv_file.setOnClickListener(this);   
		tv_date.setOnClickListener(this);   
		img_search.setOnClickListener(this);
	}

	/**
	 * Builds one block, appends it to list_layout and linear_hexiao, then rewires all blocks. The
	 * view order here defines the child positions other methods read. The type label starts as 陈列,
	 * so a new block already passes the type check, while the product label starts at 请选择产品 and
	 * needs a barcode pick. Example: the second tap on tv_add gives list_layout two blocks, and
	 * the new block's photos are stored under key 2.
	 */
	@SuppressLint("NewApi")
	private void addLayout() 
	{
		LinearLayout linear_add = new LinearLayout(this);
		linear_add.setBackgroundColor(Color.WHITE);
		linear_add.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linear_add.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout rel = new RelativeLayout(this);
		rel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView tv_product = new TextView(this);
		tv_product.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv_product.setText("请选择产品");
		tv_product.setTextSize(16);
		tv_product.setTextColor(getResources().getColor(R.color.manage_text));
		final Drawable new_downarrow1 = getResources().getDrawable(R.drawable.new_downarrow);
		new_downarrow1.setBounds(0, 0, new_downarrow1.getMinimumWidth(), new_downarrow1.getMinimumHeight());
		tv_product.setCompoundDrawables(null, null, new_downarrow1, null);
		tv_product.setCompoundDrawablePadding(10);
		tv_product.setPadding(30, 10, 0, 0);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rel.addView(tv_product,layoutParams1);
		
		TextView tv_type = new TextView(this);
		tv_type.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tv_type.setText("陈列");
		tv_type.setTextSize(16);
		tv_type.setTextColor(getResources().getColor(R.color.manage_text));
		final Drawable new_downarrow = getResources().getDrawable(R.drawable.new_downarrow);
		new_downarrow.setBounds(0, 0, new_downarrow.getMinimumWidth(), new_downarrow.getMinimumHeight());
		tv_type.setCompoundDrawables(null, null, new_downarrow, null);
		tv_type.setCompoundDrawablePadding(10);
		tv_type.setPadding(30, 10, 30, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		rel.addView(tv_type,layoutParams);
		linear_add.addView(rel);
		
		MyGridView myGirdView = new MyGridView(this);
		myGirdView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		myGirdView.setPadding(30, 10, 0, 40);
		myGirdView.setVerticalSpacing(20);
		myGirdView.setHorizontalSpacing(30);
		myGirdView.setNumColumns(5);
		// Every block's adapter starts on photoList and receives its own list only after its first
		// photo.
		HeXiaoPhotoAdapter photoadapter = new HeXiaoPhotoAdapter(this, photoList);
		myGirdView.setAdapter(photoadapter);
		adapterList.add(photoadapter);
		linear_add.addView(myGirdView);			//添加GridView
		
		TextView tv_division = new TextView(this);
		tv_division.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 20));
		int color = getResources().getColor(R.color.bg_color1);
		tv_division.setBackgroundColor(color);		//添加下划线
		linear_add.addView(tv_division);
		
		// After this add the new block's index is list_layout.size() - 1, matching the index its
		// adapter got in adapterList.
		list_layout.add(linear_add);
		linear_hexiao.addView(linear_add);
		getOnclick();
	}
	
	
	/**
	 * Sets listeners on every block, including ones already wired; each set call replaces the
	 * earlier listener, so calling this after each addLayout leaves one listener per view. k and
	 * btnposition capture the block index for the listeners.
	 */
	private void getOnclick() {
		for (int i = 0; i < list_layout.size(); i++) 
		{
			final int k = i;
			LinearLayout linear_out = (LinearLayout) list_layout.get(i);
			MyGridView gv = (MyGridView) linear_out.getChildAt(1);
			RelativeLayout rel = (RelativeLayout) linear_out.getChildAt(0);
			final TextView tv_type = (TextView) rel.getChildAt(1);
			tv_type.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)  
				{
					// The popu key tells showPopu which list it is showing: 2 for types, 1 for
					// products.
					SharedPrefereceHelper.putString("popu", "2");
					showPopu(tv_type, typeNamelist);
				}
			});
			
			/**
			 * 选择产品
			 */
			final TextView tv_product = (TextView) rel.getChildAt(0);
			
			tv_product.setOnClickListener(new View.OnClickListener() 
			{	
				
				@Override
				public void onClick(View v)  
				{
					// Product choice needs a company name on screen and a loaded barcode list; the
					// block index is stored under barcode_No so the popup's item click knows which
					// barcodeMap entry to fill.
					if(!"".equals(tv_companyName.getText().toString())&& tv_companyName.getText().toString() != null){
						if(barcodelist.size() != 0&& barcodeNamelist.size() != 0){
							SharedPrefereceHelper.putString("popu", "1");
							SharedPrefereceHelper.putString("barcode_No", k);
							showPopu(tv_product,barcodeNamelist);
						}else{
							Toast.makeText(HexiaoActivity.this, "该终端没有产品条码", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(HexiaoActivity.this, "请选择要核销的终端", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			final int btnposition = i;
			gv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The camera result carries no block index, so it is stored under
					// photoposition and read back in onActivityResult.
					SharedPrefereceHelper.putString("photoposition",
							btnposition);
					// Without photos yet, any tap starts the camera. With n photos, position n is
					// the cell after the last photo and also starts the camera, while positions 0
					// to n - 1 open the viewer on the display paths at the tapped photo.
					ArrayList<String> arrayList = showphotomap.get(btnposition + 1);
					if (arrayList == null) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(new File(defaultPhotoAddress)));
						startActivityForResult(intent, CRAEMA_REQUEST_CODE);
					} else {
						if (position == arrayList.size()) {
							SharedPrefereceHelper.putString("photoposition",
									btnposition);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(new File(defaultPhotoAddress)));
							startActivityForResult(intent, CRAEMA_REQUEST_CODE);
						} else {
							Intent intent = new Intent(HexiaoActivity.this,
									ViewPagerActivity2.class);
							intent.putExtra("pos", position);
							intent.putExtra("bitmaplist", arrayList);
							startActivity(intent);
						}
					}

				}
			});
			gv.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					if (position == parent.getCount() - 1) return false; // the camera cell holds no photo
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							HexiaoActivity.this);
					dialog.setTitle("删除图片")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The same position is removed from the display list
											// and the upload list, keeping the two aligned.
											// Example: with photos a and b in block 0, deleting
											// position 1 drops b from both lists under key 1.
											ArrayList<String> deleteshowlist = showphotomap
													.get(btnposition + 1);
											ArrayList<String> deleteuploadList = uploadphotomap
													.get(btnposition + 1);
											if (deleteshowlist != null
													&& deleteshowlist.size() != 0) {
												deleteshowlist
														.remove(position);
											}
											if (deleteuploadList != null
													&& deleteuploadList
															.size() != 0) {
												deleteuploadList
														.remove(position);
											}
											// The adapter is switched to the shortened list so the
											// grid redraws without the photo.
											HeXiaoPhotoAdapter picAdapter = adapterList
													.get(btnposition);
											picAdapter
													.changeList(deleteshowlist);
											showphotomap
													.put(btnposition + 1,
															deleteshowlist);
											uploadphotomap
													.put(btnposition + 1,
															deleteuploadList);
										}
									}).setNegativeButton("取消", null);
					dialog.create().show();
					return true;
				}
			});
		}
	}
	
	
	/**
	 * Handles replies to the three requests, chosen by URL; replies that are null or lack success
	 * true are ignored. A JSONException is printed and the rest of that reply is dropped.
	 */
	@Override
	public void parseResponse(NBRequest1 request) 
	{
		JSONObject jsonObject = request.getJSONObject();
		if(jsonObject != null)
		{
			try {
				if(jsonObject.optBoolean("success"))
				{
					if(request.getUrl().equals("/app/verificationType/getAll.htk"))
					{
						// Types are appended, not replaced.
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) 
						{
							JSONObject type = (JSONObject) jsonArray.get(i);
							VerficationType model = new VerficationType();
							HashMap<String, String> map = new HashMap<String, String>();
							model.setTypeName(type.optString("typeName"));
							model.setStatus(type.optInt("status"));
							model.setDate(type.optString("createTime"));
							model.setTypId(type.optInt("typeId"));
							map.put("name", type.optString("typeName"));
							typelist.add(model);
							typeNamelist.add(map);
						}
					}
					else if(request.getUrl().equals("/app/cusomerBarcode/getCompanyBarcode.htk"))
					{
						JSONArray barcodeArray = jsonObject.getJSONArray("data");
						// Both barcode lists are cleared together and refilled in one loop,
						// keeping their positions in step.
						barcodelist.clear();
						barcodeNamelist.clear();
						for (int k = 0; k < barcodeArray.length(); k++) 
						{
							HashMap<String, String> barcode = new HashMap<String, String>();
							JSONObject barcodeobj =  barcodeArray.getJSONObject(k);
							Gson gson  = new Gson();
							// Gson maps the whole object to BarcodeModel, while the popup text is
							// taken separately from the same object's "name" field.
							BarcodeModel barcodeModel = gson.fromJson(barcodeobj.toString(), BarcodeModel.class);
							
							barcodelist.add(barcodeModel);
							barcode.put("name",barcodeobj.optString("name"));
							barcodeNamelist.add(barcode);
						}
					}
					else if(request.getUrl().equals("/app/company/getEndUserCompany")){
						JSONArray enduserArray = jsonObject.getJSONArray("data");
						
						// The old results are cleared first, so an empty reply leaves the list
						// empty and shows the no-data toast.
						enduserlist.clear();
						if(enduserArray == null||enduserArray.length() == 0){
							Toast.makeText(HexiaoActivity.this, "无相关终端数据", Toast.LENGTH_SHORT).show();
						}else{
							for (int j = 0; j < enduserArray.length(); j++) 
							{
								JSONObject enduserobj = enduserArray.getJSONObject(j);
								Gson gson = new Gson();
								EndUserCompanyModel endusermodel = gson.fromJson(enduserobj.toString(),  
										EndUserCompanyModel.class);
								
								enduserlist.add(endusermodel);
							}
						}
						// The result list replaces the company row only when there is at least one
						// result; adapter1 is refreshed in every case.
						if(enduserlist != null && enduserlist.size() != 0){
							lv_companyname.setVisibility(View.VISIBLE);
							linear_change.setVisibility(View.GONE);
							
						}
						adapter1.changList(enduserlist);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 加载提示框
	 */
	public void openUploadThread(){
		// The progress dialog is opened on the main thread; uploadData then runs on a new thread,
		// and its outcome returns through handler, which dismisses the dialog.
		showProgressDialog("正在上传...", true);
		Thread uploadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				uploadData();
			}
		});
		uploadThread.start();
		uploadThread.setUncaughtExceptionHandler(errorHandler);
	}
	
	
	/**
	 * Only a successful capture is handled; a cancelled one leaves both photo maps unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case CRAEMA_REQUEST_CODE:
				int position = SharedPrefereceHelper.getInt(
						"photoposition", 0);
				// One generated name serves both copies. Example: with photoposition 1, the upload
				// path and the display path, each named with picname, are appended to the lists
				// under key 2, and adapterList index 1 shows the new display list.
				String picname = CommonUtil.getUUID32();
				String uploadPath = photoFolderAddress
						+ File.separator + picname + ".jpg";
				String targetPath = photoFolderAddress1 
						+ File.separator + picname + ".jpg";
				// The raw capture is copied into the upload folder and processed by dealImage into
				// targetPath; uploadPath is the path the rest of the code expects for that copy.
				// The capture file is deleted afterwards.
				CommonUtil.copyImage(defaultPhotoAddress,
						photoFolderAddress, picname);
				CommonUtil.dealImage(defaultPhotoAddress,
						targetPath);
				new File(defaultPhotoAddress).delete();
				ArrayList<String> uploadphotolist = uploadphotomap
						.get(position + 1);
				ArrayList<String> showphotolist = showphotomap
						.get(position + 1);
				// The first photo of a block creates its two lists; later photos append to the
				// same lists.
				if (uploadphotolist == null) {
					uploadphotolist = new ArrayList<String>();
				}
				uploadphotolist.add(uploadPath);
				uploadphotomap.put(position+1, uploadphotolist);

				if (showphotolist == null) {
					showphotolist = new ArrayList<String>();
				}
				showphotolist.add(targetPath);
				HeXiaoPhotoAdapter picAdapter = adapterList.get(position);
				picAdapter.changeList(showphotolist);
				showphotomap.put(position + 1, showphotolist);

				break;

			default:
				break;
			}
		}
	}
	/**
	 * Handles the fixed views; block-level views use their own listeners from getOnclick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			//点击进行搜索
			loadCompany();
			break;
		case R.id.tv_date:                                                 
			showTime();
			break;
		case R.id.tv_add:
			addLayout();
			break;

		//文件图标
		case R.id.btn_file:
			// The finish button uploads only after checkData passes and a network is active; Wi-Fi
			// uploads at once, any other network asks first through selectDialog.
			boolean isOK = checkData();
			if (isOK) 
			{
				ConnectivityManager manager = (ConnectivityManager) this
						.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = manager
						.getActiveNetworkInfo();
				if (activeNetworkInfo == null) {
					Toast.makeText(HexiaoActivity.this, "当前无网络，请连接网络",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					openUploadThread();
				} else {
					selectDialog();
				}
			}
			break;
		}
	}
	
	
	
	/**
	 * 加载终端输入提示
	 */
	private void loadCompany(){
		// Sends the search text as name, which may be empty; the reply fills enduserlist in
		// parseResponse.
		String content = edt_content.getText().toString();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", content);
		
		NBRequest1 endUserCompanyrequest = new NBRequest1();
		endUserCompanyrequest.sendRequest(m_handler, "/app/company/getEndUserCompany", data, "POST", "JSON");
	}
	
	/**
	 * 用传入时间加上指定天数，得到指定天数后的时间
	 * 
	 * @param base
	 * @param days
	 * @return
	 */
	public static Date datePlus(Date base, int days) {
		// Adds days through Calendar, so month and year carry over and a negative count moves
		// backward. Example: adding 3 days two days before a month's end lands on the 1st of the
		// next month.
		Calendar cal = Calendar.getInstance();
		cal.setTime(base);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}


	/**
	 * Returns true only if a date and company are present and every block has a type other than
	 * the placeholder, a type no earlier block used, a chosen barcode and at least one photo.
	 * Checks stop at the first failure, which shows one toast. Example: two blocks both set to 陈列
	 * fail on the second block with the duplicate message.
	 */
	private boolean checkData() 
	{
		nameList.clear();
		String date=tv_date.getText().toString();
		//如果没有选择时间，进行提示
		if(date==null || "".equals(date))
		{
			Toast.makeText(HexiaoActivity.this,"请选择日期!!!",Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(tv_companyName.getText().toString() == null || "".equals(tv_companyName.getText().toString())){
			Toast.makeText(HexiaoActivity.this,"请选择要进行核销的客户!!!",Toast.LENGTH_SHORT).show();
			return false;
		}else if ("".equals(companyNo)&& !"".equals(tv_companyName.getText().toString())) {
			Toast.makeText(HexiaoActivity.this,"该公司无公司号，请联系后台处理!!!",Toast.LENGTH_SHORT).show();
			return false;
		}
		for (int i = 0; i < list_layout.size(); i++) 
		{
			LinearLayout linear_1 = (LinearLayout) list_layout.get(i);
			RelativeLayout rel = (RelativeLayout) linear_1.getChildAt(0);
			TextView tv_type = (TextView) rel.getChildAt(1);
			String type = tv_type.getText().toString();
			if(type == null ||"".equals(type)||"请选择类型".equals(type)){
				Toast.makeText(HexiaoActivity.this,"请选择核销类型!!!",Toast.LENGTH_SHORT).show();
				return false;
			}
			if(nameList.contains(type)){
				Toast.makeText(HexiaoActivity.this,"核销类型不能重复，请更改重复的内容!!!",Toast.LENGTH_SHORT).show();
				return false;
			}
			nameList.add(type);
			// barcodeMap is keyed by block index, the photo map below by block index + 1.
			if("".equals(barcodeMap.get(i))||barcodeMap.get(i) == null){
				Toast.makeText(HexiaoActivity.this,"请选择要核销的产品!!!",Toast.LENGTH_SHORT).show();
				return false;
			}
			if(uploadphotomap.get(i+1) == null || uploadphotomap.get(i+1).size() == 0){
				Toast.makeText(HexiaoActivity.this,"请添加需核销的图片!!!",Toast.LENGTH_SHORT).show();
				return false;
				}
		}
		return true;
	}
	
	 /**
     * 自定义对话框
     */
    private void selectDialog() {
		// Off Wi-Fi the user can defer or upload now. Deferring sets the uploadover and isupload
		// preferences, saves the record locally with insertData, starts VerficationUploadService
		// and closes the form; 马上上传 uploads at once like the Wi-Fi path.
		AlertDialog.Builder builder = new AlertDialog.Builder(HexiaoActivity.this);
		builder.setTitle("当前处于非wifi状态，是否待到有wifi时在上传")
        		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						SharedPrefereceHelper.putString("uploadover", false);
						SharedPrefereceHelper.putString("isupload", "no");
						insertData();
						service = new Intent(HexiaoActivity.this,
								VerficationUploadService.class);
						startService(service);
						finish();
					}
				})
				.setNegativeButton("马上上传", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						openUploadThread();
						
					}
				});
		builder.show();
		
	}
    
    /**
     * 保存本地数据
     */
    protected void insertData() 
    {
    	// Saves one row to the verfication table: the creation day, the picked activity date, the
    	// fixed customerId and the detail rows as JSON. The JSON holds the upload-folder photo
    	// paths, not the image data.
    	detaillist.clear();
		ArrayList<VerficationModel> getlist = getDetailList();
		detaillist.addAll(getlist);
		
		Gson gson = new Gson();
        String json = gson.toJson(detaillist);
        ContentValues values=new ContentValues();
        String date=format.format((new Date(System.currentTimeMillis())));
        values.put("createtime", date);
        values.put("activitytime", tv_date.getText().toString());
        values.put("customerId","14642347831091280");
        values.put("json", json);
        wdb.insert("verfication", null, values);
	}
    
    /**
     * Builds one VerficationModel per block with its type id, upload photo paths and barcode id,
     * and returns null after a toast if a block lacks a type or photos. Type ids come from the
     * fixed table below, not from the typeId values held in typelist. Example: a block set to 海报
     * with two photos and barcode id X gives typeId 4, those two paths and barcodeId X.
     */
    private ArrayList<VerficationModel> getDetailList() 
    {
		ArrayList<VerficationModel> arrayList = new ArrayList<VerficationModel>();
		for (int i = 0; i < list_layout.size(); i++) 
		{
			VerficationModel model1 = new VerficationModel();
			LinearLayout linear_1 = (LinearLayout) list_layout.get(i);
			RelativeLayout rel = (RelativeLayout) linear_1.getChildAt(0); 
			TextView tv_type = (TextView) rel.getChildAt(1);
			
			String type = tv_type.getText().toString();
			int typeId =0;
			if(type == null || "".equals(type)||"请选择类型".equals(type)){
				Toast.makeText(this, "请选择核销类型", Toast.LENGTH_SHORT).show();
				arrayList = null;
				break;
			}
			else if(type.equals("堆头")){
				typeId = 1;
				model1.setTypeId(typeId);
			}else if(type.equals("端架")){
				typeId = 2;
				model1.setTypeId(typeId);
			}else if(type.equals("陈列")){
				typeId = 3;
				model1.setTypeId(typeId);
			}else if(type.equals("海报")){
				typeId = 4;
				model1.setTypeId(typeId);
			}else
			{
				// Any type name outside the four listed gets this id.
				typeId = 161;
				model1.setTypeId(typeId);
			}
			
			
			ArrayList<String> uploadphotolist = uploadphotomap.get(i + 1);
			if (uploadphotolist == null||uploadphotolist.size() == 0) {
				Toast.makeText(this, "请添加核销图片", Toast.LENGTH_SHORT).show();
				arrayList = null;
				break;
			}
			
			model1.setPics(uploadphotolist);
			model1.setBarcodeId(barcodeMap.get(i));
			arrayList.add(model1);
		}
		return arrayList;
	}

    /**
     * 上传数据
     */
    private void uploadData() 
    {	
    	// primaryJson must be built before its part is added. Photos become file parts named
    	// typeId#n, with n counting from 1 within each block. Example: a 堆头 block with two photos
    	// adds parts 1#1 and 1#2. Then come primaryJson, detailJson and remark, and the post's
    	// reply decides what handler receives.
    	detaillist.clear();
    	uploadprimaryJson();
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		
		ArrayList<VerficationModel> uploadgetlist = getDetailList();
		detaillist.addAll(uploadgetlist);
		for (int i = 0; i < list_layout.size(); i++) 
		{
			// detaillist follows list_layout order, so entry i holds block i's type id.
			int typeId = detaillist.get(i).getTypeId(); 
			ArrayList<String> uploadphotolist = uploadphotomap.get(i + 1);
			if (uploadphotolist == null||uploadphotolist.size() == 0) {
				Toast.makeText(this, "请添加核销图片", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (uploadphotolist != null&& uploadphotolist.size() != 0) 
			{
				for (int j = 0; j < uploadphotolist.size(); j++) 
				{
					String path = uploadphotolist.get(j);
					FileBody body = new FileBody(new File(path));
					entity.addPart(typeId + "#" + (j + 1), body);
				}
			}
		}
		Gson gson = new Gson();
        String detailJson = gson.toJson(detaillist);
		try {
			entity.addPart("primaryJson", new StringBody(primaryJson,
					Charset.forName("UTF-8")));
			entity.addPart("detailJson",new StringBody(detailJson,
					Charset.forName("UTF-8")));
			entity.addPart("remark", new StringBody("patrol", Charset
					.forName("UTF-8")));
			boolean result = HttpTools
					.post1("/app/verification/saveVerification.htk", entity);
			// A failed post and every JSON reply, whatever its success value, send a reply message,
			// so the progress dialog is dismissed.
			if (result) {
				org.json.JSONObject resultjson = HttpTools.getJsonResponse();
				String success = resultjson.optString("success");
				// msg is read with get, so a reply without msg throws JSONException and ends in
				// the generic failure message.
				if (success.equals("false")) {
					Object object2 = resultjson.get("msg");
					String str = object2.toString();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					handler.sendMessage(msg);
				}
				if (success.equals("true")) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} else if (!success.equals("false")) {
					sendUploadFailure("上传失败");
				}
			} else {
				sendUploadFailure("上传失败");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			sendUploadFailure("上传失败");
		} catch (org.json.JSONException e) {
			e.printStackTrace();
			sendUploadFailure("上传失败");
		}
	}

    /**
     * Posts what 1 with the text to show; handler dismisses the progress dialog and toasts it.
     */
    private void sendUploadFailure(String str) 
    {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = str;
		handler.sendMessage(msg);
	}
    
    /**
     * 上传主要数据
     */
    private void uploadprimaryJson() 
    {
		// Builds a one-element JSON array holding the fixed customerId, today's date as
		// createTime, an empty remark and the picked date as activityTime.
		HashMap<String, String> data=new HashMap<String, String>();
		ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
		String createtime=format.format(new Date(System.currentTimeMillis()));
		data.put("customerId", "14642347831091280");
		data.put("createTime", createtime);
		data.put("remark", "");
		data.put("activityTime", tv_date.getText().toString());
		list.add(data);
		Gson gson = new Gson();
		primaryJson = gson.toJson(list);
	}
    
    /**
	 * 获取日期时间
	 */
	private void showTime() 
	{
		// Shows the picker by posting SHOW_DATAPICK to dateHandler, which calls showDialog on the
		// main thread.
		Message msg = new Message();
		msg.what = SHOW_DATAPICK;
		dateHandler.sendMessage(msg);
	}

	/**
	 * SHOW_DATAPICK is a message code for dateHandler and DATE_DIALOG_ID is a managed-dialog id;
	 * the two are separate numbering spaces.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;

	Handler dateHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			mYear = year;
			mMonthOfYear = monthOfYear;
			mDayOfMonth = dayOfMonth;

			updateDate();
		}
	};

	/**
	 * The managed-dialog mechanism calls this only on the first showDialog for an id and then
	 * reuses the dialog, so the starting date is read once and later opens show whatever the
	 * picker last held. Other ids get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id) 
		{
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateSetListener, mYear,
					mMonthOfYear, mDayOfMonth);
		}
		return null;
	}
	
	/**
	 * Builds yyyy-MM-dd from the picker fields, adding 1 to the zero-based month and padding month
	 * and day to two digits. Example: mMonthOfYear 2 and mDayOfMonth 5 end the text in -03-05.
	 */
	private void updateDate() {
		StringBuilder builder = new StringBuilder();
		builder.append(mYear).append("-");
		// 月份从0 开始的
		if (mMonthOfYear + 1 < 10) {
			builder.append("0" + (mMonthOfYear + 1));
		} else {
			builder.append(mMonthOfYear + 1);
		}
		builder.append("-");
		if (mDayOfMonth < 10) {
			builder.append("0" + mDayOfMonth);
		} else {
			builder.append(mDayOfMonth);
		}
		tv_date.setText(builder.toString());
	}
	
	/**
	 * 弹出窗口
	 */
	private void showPopu(final TextView tv_type, ArrayList<HashMap<String,String>> list) 
	{
		// popu is read once into a final local, so a later key change by another click cannot
		// change what this popup's item click does. The value 2 selects the type layout and list;
		// any other value the product ones.
		final String popu = SharedPrefereceHelper.getString("popu","");
		
		View popuview;
		if("2".equals(popu)){
			popuview = LayoutInflater.from(this).inflate(R.layout.priv_report_type_layout, null);
		}else{
			popuview = LayoutInflater.from(this).inflate(R.layout.verfication_product_layout, null);
		}
		
		pw = new PopupWindow(popuview, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(popuview);
		// Setting a background lets the outside-touchable popup be dismissed by a tap outside it.
		ColorDrawable dw = new ColorDrawable(0);
		pw.setBackgroundDrawable(dw);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(tv_type,30, 0);
		// Both layouts must contain a ListView with id report_listview, or lv_type is null here.
		ListView lv_type = (ListView) popuview.findViewById(R.id.report_listview);

		
		SimpleAdapter adapter;
		if("2".equals(popu)){
			adapter = new SimpleAdapter(getApplicationContext(), list,
					R.layout.reportwork_item, new String[] { "name"},
					new int[] { R.id.reportName });
		}else{
			adapter = new SimpleAdapter(getApplicationContext(), list,
					R.layout.product_item, new String[] { "name"},
					new int[] { R.id.reportName });
		}
		
		lv_type.setAdapter(adapter);
		lv_type.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The row position indexes typelist or barcodelist, which line up with the name
				// lists shown. A product pick also stores its barcode id in barcodeMap under the
				// block index saved as barcode_No; a type pick only changes the label, which
				// checkData and getDetailList read later.
				String name ;
				if("2".equals(popu))
				{
					VerficationType type = typelist.get(position);
					name = type.getTypeName();
				}else
				{
					BarcodeModel barcodeModel = barcodelist.get(position);
					name= barcodeModel.getName();
					String barcodeId =  barcodeModel.getId();
					barcodeMap.put(SharedPrefereceHelper.getInt("barcode_No", 0), barcodeId);
				}
				tv_type.setText(name);
				pw.dismiss();
			}
		});
	}
}
