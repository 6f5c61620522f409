/*
 * Shows a fixed list of 20 competitor rows, each with a name field, an explanation field, a camera
 * button limited to three photos per row, and a photo counter that opens a grid popup. When the
 * "check" extra is "1", saved rows are first fetched from the server and parsed in parseResponse
 * into getlist and the per-row photo maps. Typed text lives in namemap and explainmap, and new
 * photo paths live in map, all keyed by zero-based row index. Server URLs (picmap) and every photo
 * of a row (allpicmap) are keyed by row index plus one. The finish button runs uploadData on a
 * worker thread, which builds one multipart request from these maps and reports back through
 * MyHandle messages 1 to 3; message 4 opens the photo popup.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.image.ImageUtil1;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.JinPinModel;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.office.ViewPagerActivity2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JingpinActivity extends NBActivity1 {
	private ListView mJingpinList;
	private Myadapter myadapter;
	private ArrayList<JinPinModel> list;
	/**
	 * Request code passed to startActivityForResult for the camera intent and matched again in
	 * onActivityResult.
	 */
	private static final int CRAEMA_REQUEST_CODE = 0;
	private ArrayList<String> listPhotoNames = null;
	/**
	 * Photos taken on this screen that still have to be uploaded, keyed by zero-based row index;
	 * uploadData sends each path as a file part.
	 */
	private HashMap<Integer, ArrayList<String>> map;
	private boolean candelete = false;
	private String defaultPhotoAddress = null;// 拍照默认生成图片地址，是完整地址
	private String photoFolderAddress = null;// 照片保存文件夹地址
	
	private int screenWidth = 0;
	/**
	 * Server photo URLs still kept for each row, keyed by row index plus one; deletions remove
	 * entries here and uploadData sends what is left as the row's picAddress.
	 */
	private final HashMap<Integer, ArrayList<String>> picmap = new HashMap<Integer, ArrayList<String>>();
	private PopupWindow pw;
	private ArrayList<HashMap<String, Object>> simpleMap;// 查看弹窗中图片的数据源
	private SimpleAdapter cadapter;
	private TextView tv_check;
	private ImageUtil1 loader;
	/**
	 * Names typed by the user, keyed by zero-based row index and filled by MyTextWatcher; an entry
	 * here overrides the server name in getView and uploadData, and "" records a field the user
	 * cleared.
	 */
	private WeakHashMap<Integer, String> namemap = new WeakHashMap<Integer, String>();
	/**
	 * Explanations typed by the user, keyed and used the same way as namemap.
	 */
	private WeakHashMap<Integer, String> explainmap = new WeakHashMap<Integer, String>();
	/**
	 * Every photo of a row, keyed by row index plus one: server URLs first, then local paths
	 * appended by onActivityResult. Its size drives the counter and the three-photo limit, and the
	 * delete code relies on this order.
	 */
	private HashMap<Integer, ArrayList<String>> allpicmap = new HashMap<Integer, ArrayList<String>>();
	/**
	 * Photo list of the row last opened for viewing; handler message 4 shows the popup only when
	 * this is non-null.
	 */
	private ArrayList<String> listPhotoUrl = new ArrayList<String>();
	private String visitName;
	private String customerId;
	private String customerName;
	private String visitNo;
	private ArrayList<Integer> listNum;
	private ArrayList<String> bitmaplist;// viewpage中的图片list
	/**
	 * Worker threads post results here, so toasts, the progress dialog and the popup are handled
	 * on the thread that created the activity.
	 */
	protected Handler mHandler = new MyHandle(this);
	/**
	 * False makes the screen read-only: the finish button is hidden, text fields lose focus and
	 * key input, and camera taps are ignored. Defaults to true when the extra is absent.
	 */
	private boolean ischanged;
	/**
	 * Rows loaded from the server, one per detailJson entry; once non-null, getView and uploadData
	 * index it by row position.
	 */
	private ArrayList<JinPinModel> getlist;
	private String remark;
	/**
	 * Promotion header JSON built by initJson1 and sent as the "promotionJson" part of the upload.
	 */
	private String json1;
	private String check;// 为"1"时加载已有数据
	/**
	 * Reads the intent extras first, because loadData and the row binding depend on customerId,
	 * visitNo, check and ischanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jinpin);
		visitName = getIntent().getStringExtra("visityName");
		customerId = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
		visitNo = getIntent().getStringExtra("visitNo");
		check = getIntent().getStringExtra("check");
		ischanged = getIntent().getBooleanExtra("ischanged", true);
		loader = new ImageUtil1(getApplicationContext());
		TextView client = (TextView) findViewById(R.id.client);// 顶部的客户名
		tv_check = (TextView) this.findViewById(R.id.TextView01);
		client.setText(visitName);
		// 完成按钮
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		// Saved rows are loaded only when check is "1"; otherwise the list starts as 20 empty
		// rows.
		if("1".equals(check)){
			loadData();	
		}
		
		if (ischanged == false) {
			btn_file.setVisibility(View.INVISIBLE);
		}
		mJingpinList = (ListView) findViewById(R.id.jingpin_listview);
		myadapter = new Myadapter();
		mJingpinList.setAdapter(myadapter);
		map = new HashMap<Integer, ArrayList<String>>();
		// The camera always writes to this one fixed file. onActivityResult then copies it into a
		// uniquely named file and deletes it, so only one capture can be pending at a time.
		defaultPhotoAddress = CommonUtil.getSDPath() + File.separator
				+ "default.jpg";
		photoFolderAddress = CommonUtil.getSDPath() + File.separator
				+ "TestPhotoFolder";

		// Creates the folder for processed photos before any capture can happen; the result of
		// mkdirs is not checked.
		File folder = new File(photoFolderAddress);
		if (!folder.exists() || !folder.isDirectory()) {
			folder.mkdirs();
		}

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		btn_file.setOnClickListener(new View.OnClickListener() {//完成上传

					@Override
					public void onClick(View arg0) {
						// uploadData does blocking network work, so it runs off the main thread.
						// Each normal outcome sends message 1, 2 or 3, and each of these closes
						// this dialog.
						showProgressDialog("数据上传中", true);
						new Thread(new Runnable() {
							@Override
							public void run() {
								uploadData();
							}
						}).start();
					}
				});

	}
	 /**加载数据*/
    private void loadData(){
    	// Posts customer, user number, the stored "tv_date" value and visit number as a JSON
    	// request; parseResponse handles the reply for this URL.
    	HashMap<String,String> data = new HashMap<String,String>();
    	String manage_date = SharedPrefereceHelper.getString("tv_date", "");
     	data.put("customerId",customerId);
     	data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
     	data.put("date",manage_date);
     	data.put("visitNo",visitNo);
     	NBRequest1 nbRequest = new NBRequest1();
     	nbRequest.sendRequest(m_handler, "/app/baseVisitContend/getContend.htk", data, "POST", "JSON");
    }
    @Override
	public void parseResponse(NBRequest1 request) {
    	try {
			JSONObject object = request.getJSONObject();
			if(object != null && object.has("success")){
				Object code = object.opt("success");
				// The value is compared as text, so a JSON boolean true and the string "true" both
				// match.
				String success = code.toString();
				if(success.equals("false")){
					Object msgValue = object.get("msg");
					String str = msgValue.toString();
					Toast.makeText(JingpinActivity.this, str, Toast.LENGTH_SHORT).show();
				}
				if(success.equals("true")){
					if (request.getUrl().equals(
							"/app/baseVisitContend/getContend.htk")) {
						JSONObject data = object.getJSONObject("data");
						JSONArray detail = data.getJSONArray("detailJson");
						// detailJson entry i becomes key i + 1 in allpicmap and picmap. For
						// example, the first entry's photos go under key 1, matching the snNo
						// numbering used on upload.
						getlist = new ArrayList<JinPinModel>();
						for (int i = 0; i < detail.length(); i++) {
							ArrayList<String> piclist = new ArrayList<String>();
							JSONObject jingpin= detail.getJSONObject(i);
							JinPinModel model = new JinPinModel();
							model.setName(jingpin.getString("contendName"));
							model.setRemark(jingpin.getString("remark"));
					
		
							// optJSONArray gives null when picAddress is missing or not an array,
							// and the loop guard then treats the row as having no photos.
							JSONArray picAddress = jingpin.optJSONArray("picAddress");
							for(int j=0;picAddress != null && j<picAddress.length();j++){
								String detailpath = picAddress.getString(j);
								// The server returns relative paths; the NetConstants.GETbaifan
								// prefix turns them into the URLs used for loading and viewing.
								String path = NetConstants.GETbaifan+detailpath;
								piclist.add(path);
							}
							// picmap gets its own list, so removing a server photo from picmap
							// does not remove it from the list stored in allpicmap.
							ArrayList<String> urlList = new ArrayList<String>();
							urlList.addAll(piclist);
							model.setPicAddress(piclist);
							allpicmap.put(i + 1, piclist);
							picmap.put(i + 1, urlList);
							getlist.add(model);
						}
						JSONObject promotionJson = data.getJSONObject("promotionJson");
						remark = promotionJson.getString("remark");
					
						// Rebinds all rows so getView reads the new getlist and photo counts.
						myadapter.notifyDataSetChanged();
					}else{
						// Any successful reply to another URL is treated as a finished save.
						Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
						finish();
					}
			
										
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Row data is not stored in the adapter: getItem and getItemId return placeholders, and
	 * getView reads everything from the activity's maps by position.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Row count is fixed at 20, the same range uploadData walks.
			return 20;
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater()
						.inflate(R.layout.jinpin_item, null);
				holder.jingpin_name = (EditText) convertView
						.findViewById(R.id.jingpin_name);
				holder.jingpin_explain = (EditText) convertView
						.findViewById(R.id.jingpin_explain);
				holder.jingpin_phone = (ImageView) convertView
						.findViewById(R.id.jingpin_phone);
				holder.jingpin_see = (TextView) convertView
						.findViewById(R.id.jingpin_see);
				holder.jingpin_xuhao = (TextView) convertView
						.findViewById(R.id.jingpin_xuhao);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Read-only mode removes focus and the key listener, so the fields show text but
			// cannot be edited.
			if(ischanged == false){
				holder.jingpin_name.setFocusable(false);
				holder.jingpin_name.setKeyListener(null);
				holder.jingpin_explain.setFocusable(false);
				holder.jingpin_explain.setKeyListener(null);
			}
			// The tags carry the row currently shown, so watchers and listeners read the right key
			// after a view is recycled for another row.
			holder.jingpin_name.setTag(position);
			holder.jingpin_explain.setTag(position);
			holder.jingpin_see.setTag(position);
			// Shows a one-based row number, matching the keys of allpicmap and picmap.
			holder.jingpin_xuhao.setText(position + 1 + "");
			Photograph(position, holder);// 拍照

			ArrayList<String> piclist = allpicmap.get(position + 1);
			// Server values are applied first; a namemap or explainmap entry below overrides them.
			// For example, a server name "A" that the user changed to "B" shows "B".
			if (getlist != null) {
				JinPinModel pinModel = getlist.get(position);
				holder.jingpin_explain.setText(pinModel.getRemark());// 悉数数据的回显
				// This placeholder is what uploadData saves for an empty name, so it is shown as
				// an empty field again.
				if (pinModel.getName().equals("请输入竞品名")) {
					holder.jingpin_name.setText("");
				} else {
					holder.jingpin_name.setText(pinModel.getName());
				}
			} else {
				holder.jingpin_explain.setText("");// 悉数数据的回显
				holder.jingpin_name.setText("");
			}
			if (piclist != null) {
				holder.jingpin_see.setText(piclist.size() + "");
			} else {
				holder.jingpin_see.setText("0");
			}
			// Once any entry exists, a row without one gets null here; "".equals(null) is false,
			// so setText(null) runs and the field shows empty.
			if (namemap != null && namemap.size() != 0) {

				String name = namemap.get(position);// 从map中取出名字
				if(!"".equals(name)){
					holder.jingpin_name.setText(name);
				}else{
					holder.jingpin_name.setText("");
				}
				
			}
			if (explainmap != null && explainmap.size() != 0) {
				String explain = explainmap.get(position);// 从map中取出说明
				if(!"".equals(explain)){
					holder.jingpin_explain.setText(explain);
				}else{
					holder.jingpin_explain.setText("");
				}
				
			}
			
			showphoto(position, holder);// 查看图片
			// A new watcher is added on every bind and earlier ones stay attached. Each one reads
			// the holder's current tag, so all of them write under the row now shown.
			holder.jingpin_name.addTextChangedListener(new MyTextWatcher(
					holder, position, 1));
			holder.jingpin_explain.addTextChangedListener(new MyTextWatcher(
					holder, position, 2));

			return convertView;
		}

	}

	/**
	 * The views of one row, found once per inflated row and reused through the view's tag.
	 */
	class ViewHolder {
		EditText jingpin_name;// 竞品名称
		EditText jingpin_explain;// 说明
		ImageView jingpin_phone;// 拍照
		TextView jingpin_see;// 查看
		TextView jingpin_xuhao;
	}

	/**
	 * 拍照监听
	 * */
	private void Photograph(final int position, ViewHolder holder) {
		// Stores the tapped row as "camera_No" so onActivityResult knows which row receives the
		// photo. The camera opens only while that row has fewer than 3 photos in allpicmap; for
		// example, 2 server photos plus 1 new photo makes 3, and the tap is refused.
		holder.jingpin_phone.setOnClickListener(new MyClickListener(holder,
				position) {

			@Override
			void click(ViewHolder h, View v, int p) {
				if (ischanged == true) {
					int i = v.getId();
					if (i == h.jingpin_phone.getId()) {

						// 拍照
						SharedPrefereceHelper.putString("camera_No", p);// 存储当前点击了哪个位置。
						listPhotoNames = new ArrayList<String>();
						// A null storage path means there is nowhere to write the photo, so the
						// user is asked to insert an SD card.
						if (CommonUtil.getSDPath() == null) {
							Toast.makeText(JingpinActivity.this, "请安装SD卡",
									Toast.LENGTH_SHORT).show();
						} else if (allpicmap.get(p + 1) == null
								|| allpicmap.get(p + 1).size() < 3) {

							Intent itl = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera app write the full image to
							// defaultPhotoAddress instead of returning a thumbnail in the result
							// intent.
							itl.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(defaultPhotoAddress)));
							startActivityForResult(itl, CRAEMA_REQUEST_CODE);

						} else {
							Toast.makeText(JingpinActivity.this, "最多只允许拍摄3张照片。",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		});
	}

	/**
	 * 查看图片的监听方法
	 * */
	private void showphoto(final int position, ViewHolder holder) {
		// A tap on a counter that does not read "0" loads that row's bitmaps on a worker thread.
		// Message 4 then opens the popup on the handler's thread.
		holder.jingpin_see.setOnClickListener(new MyClickListener(holder,
				position) {

			@Override
			void click(ViewHolder h, View v, int p) {
				int i = v.getId();
				if (i == h.jingpin_see.getId()) {

					if (!h.jingpin_see.getText().toString().equals("0")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								int i = p;
								simpleMap = new ArrayList<HashMap<String, Object>>();
								bitmaplist = new ArrayList<String>();
								listPhotoUrl = allpicmap.get(i + 1);
								for (int pos = 0; pos < listPhotoUrl.size(); ++pos) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									String url = listPhotoUrl.get(pos);
									// The text after the last "-" of the path is passed as
									// getBitmap's second argument; a path without "-" passes the
									// whole path.
									String[] split = url.split("-");
									Bitmap bitmap = loader.getBitmap(url, split[split.length-1]);
									map.put("check_pic_item", bitmap);
									simpleMap.add(map);
									// bitmaplist follows the same order as simpleMap, so a grid
									// position points to the same photo in both lists.
									bitmaplist.add(listPhotoUrl.get(pos));
								}
								// "picNum" records which row's photos are shown, so the delete
								// dialog edits the lists of that row.
								SharedPrefereceHelper.putString("picNum", p);
								Message msg = new Message();
								msg.what = 4;
								mHandler.sendMessage(msg);
							}
						}).start();
					}
				}
			}

		});
	}

	/**
	 * 抽取的ShowPopu方法
	 * */

	private void ShowPopu(TextView tv_check, List<HashMap<String, Object>> list) {
		// Builds a popup with a grid of the given bitmaps. Tapping a photo opens
		// ViewPagerActivity2 at that index, and a long press asks whether to delete it.
		View contentView = LayoutInflater.from(JingpinActivity.this).inflate(
				R.layout.popu_layout, null);

		pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, 300, true);
		pw.setContentView(contentView);
		pw.setFocusable(true);
		Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);
		btn_exit.setVisibility(View.GONE);// 隐藏掉这个退出的button
		// On older Android versions a PopupWindow needs a background drawable before outside
		// touches and the back key dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// 按钮点击事件

		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pw.dismiss();

			}
		});
		// 监听返回键，按下以后popu消失
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pw.dismiss();
				}
				return false;
			}
		});

		// 控件获取宽高
		getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// 设置 宽高
		pw.setWidth(width / 2 + 150);
		pw.setHeight(width / 2 + 250);
		pw.showAtLocation(tv_check, Gravity.CENTER, 0, 0);
		contentView.setLongClickable(true);

		MyGridView seelist_grid = (MyGridView) contentView
				.findViewById(R.id.seelist_grid);
		Button btn_phone = (Button) contentView.findViewById(R.id.btn_phone);
		btn_phone.setVisibility(View.GONE);
		Button btn_seelist_ok = (Button) contentView
				.findViewById(R.id.btn_seelist_ok);
		btn_seelist_ok.setVisibility(View.GONE);
		// SimpleAdapter's default binding only handles resource ids and URI strings for an
		// ImageView. The binder therefore sets Bitmap values itself; for anything else it returns
		// false and the default binding is used.
		cadapter = new SimpleAdapter(JingpinActivity.this, list,
				R.layout.checkmsg_grid_item, new String[] { "check_pic_item" },
				new int[] { R.id.check_pic_item });
		cadapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				if ((view instanceof ImageView ) && (data instanceof Bitmap)) {
					ImageView i = (ImageView) view;
					i.setImageBitmap((Bitmap) data);
					return true;
				}

				return false;
			}
		});
		seelist_grid.setAdapter(cadapter);
		cadapter.notifyDataSetChanged();
		seelist_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(JingpinActivity.this,
						ViewPagerActivity2.class);
				intent.putExtra("pos", position);
				// Passes the URLs and paths in grid order so the pager opens at the tapped photo.
				intent.putExtra("bitmaplist", bitmaplist);
				intent.putExtra("checkchenlie", "1");
				startActivity(intent);
			}

		});
		/* 长按图片删除的监听 */
		seelist_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				AlertDialog.Builder builder = new AlertDialog.Builder(JingpinActivity.this);
				builder.setMessage("删除图片");
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Grid positions list the server photos of the row first, then new
								// photos, following allpicmap's order. Positions below picmap's
								// list size are server photos; the rest map to map's list at
								// position minus that size. For example, with 2 server photos and
								// 1 new photo, deleting position 2 removes index 0 of map's list.
								int i = SharedPrefereceHelper.getInt("picNum",
										0);
								//i 表示 当前是第几个listview的删除图片
								ArrayList<String> mlist = allpicmap.get(i + 1);//从allpicmap中获取当前几个listview的值
								ArrayList<String> plist;
								// When no row has server photos, every photo of this row is a new
								// one kept in map.
								if (picmap == null || picmap.size() == 0) {//判断服务端传过来的值是否为空或者 0
									plist = map.get(i);//从map中取值
									plist.remove(position);// 删除其中指定位置
									map.put(i, plist); //把删除后的值入map
									
								}else{
									ArrayList<String> dlist = picmap.get(i+ 1);//从picmap中取值（后台传来的照片url值）
									 
									if (dlist == null || dlist.size() == 0) {//dlist 为空
										plist = map.get(i);//从map中取值
										// 删除指定 的图片
										plist.remove(position);// 删除其中指定位置
										map.put(i, plist);
									} else {//dlist 不为空
										//判断删除 的图片 是从map 中 还是 picmap 中
										if(dlist.size()-1 >= position){//从 dlist 中
											//删除指定 的图片
											dlist.remove(position);// 删除其中指定位置
											//然后把删除后的dlist put 入 picmap
											picmap.put(i + 1, dlist);
										}else{//从map 中
											plist = map.get(i);
											plist.remove(position-dlist.size());// 删除其中指定位置
											map.put(i, plist);
										}
									}
								}
								
								// The combined list is updated separately, because picmap holds a
								// different list object.
								if(mlist.size()-1 >= position){
									mlist.remove(position);// 删除其中指定位置 
								}
								allpicmap.put(i + 1, mlist);
								
								
								// The popup lists are kept aligned with the grid before it
								// refreshes; refreshing myadapter updates the row's counter.
								bitmaplist.remove(position);
								simpleMap.remove(position);
								cadapter.notifyDataSetChanged();
								myadapter.notifyDataSetChanged();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				return true;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> list;
		ArrayList<String> list2;
		int size2;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CRAEMA_REQUEST_CODE:
				// Each capture is copied into a new UUID-named file so later captures don't
				// overwrite it. The fixed default file is then deleted, ready for the next
				// capture.
				String targetPath = photoFolderAddress + File.separator
						+ CommonUtil.getUUID32() + ".jpg";// 图片路径
				CommonUtil.dealImage(defaultPhotoAddress, targetPath);// 处理拍摄的图片并保存到目标路径
				File file = new File(defaultPhotoAddress);
				file.delete();
				int i = SharedPrefereceHelper.getInt("camera_No", 0);
				// The new path is appended to map (row index) and to allpicmap (row index plus
				// one). New photos therefore always come after the server photos, which the delete
				// dialog relies on.
				list = map.get(i);//map 中是直接拍出来的要上传的照片
				list2 = allpicmap.get(i + 1);//allpicmap 中是该行的全部照片
				if (list == null) {
					list = new ArrayList<String>();
					list.add(targetPath);
				} else {
					list.add(targetPath);
				}
				if (list2 == null) {
					list2 = new ArrayList<String>();
					list2.add(targetPath);
				} else {
					list2.add(targetPath);
				}
				map.put(i, list);
				allpicmap.put(i + 1, list2);
				myadapter.notifyDataSetChanged();
				size2 = picmap.size();
				System.out.println(size2+ "");
				
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Saves edits into namemap (tag 1) or explainmap (tag 2), keyed by the field's current
	 * position tag, not by the position passed to the constructor.
	 */
	class MyTextWatcher implements TextWatcher {
		ViewHolder holder;
		int position;
		int tag;

		public MyTextWatcher(ViewHolder h, int p, int t) {
			holder = h;
			position = p;
			tag = t;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 保存输入的名称或说明
			if (tag == 1) {
				// Non-empty text is always stored. Empty text is stored as "" only while the field
				// has focus, so text that getView clears on an unfocused field leaves the map
				// unchanged.
				if (!Tool.isEmpty(holder.jingpin_name.getText().toString())) {
					int tag = (Integer) (holder.jingpin_name.getTag());
					namemap.put(tag, holder.jingpin_name.getText().toString());
				} else if (holder.jingpin_name.hasFocus()) {
					namemap.put((Integer) (holder.jingpin_name.getTag()), "");
				}
			} else if (tag == 2) {
				if (!Tool.isEmpty(holder.jingpin_explain.getText().toString())) {
					int tag = (Integer) (holder.jingpin_explain.getTag());
					explainmap.put(tag, holder.jingpin_explain.getText()
							.toString());
				} else if (holder.jingpin_explain.hasFocus()) {
					explainmap.put((Integer) (holder.jingpin_explain.getTag()), "");
				}
			}
		}

	}

	/** 响应事件 */
	abstract class MyClickListener implements View.OnClickListener {
		/**
		 * Captures the holder and row position at bind time and passes them to click, so each
		 * listener acts on the row it was attached for.
		 */
		int position;
		ViewHolder holder;

		public MyClickListener(ViewHolder h, int p) {
			position = p;
			holder = h;
		}

		@Override
		public void onClick(View v) {
			click(holder, v, position);
		}

		abstract void click(ViewHolder h, View v, int p);
	}

	/**
	 * Holds the activity through a weak reference and ignores messages once it is gone. Message 1
	 * closes the dialog and shows msg.obj, 2 shows success and finishes, 3 closes the dialog and
	 * asks for a name and explanation, and 4 opens the photo popup prepared by showphoto.
	 */
	private class MyHandle extends Handler {
		private WeakReference<JingpinActivity> mActivity;

		public MyHandle(JingpinActivity activity) {
			mActivity = new WeakReference<JingpinActivity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JingpinActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case 1: 
					dismissProgressDialog();
					String json = (String) msg.obj;
					Toast.makeText(JingpinActivity.this, json,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					dismissProgressDialog();
					Toast.makeText(JingpinActivity.this, "上传成功",
							Toast.LENGTH_SHORT).show();
					JingpinActivity.this.finish();
					break;
				case 3:
					dismissProgressDialog();
					Toast.makeText(JingpinActivity.this, "不支持仅上传图片，请添加竞品名及说明",
							Toast.LENGTH_SHORT).show();
					break;
				case 4://查看 按钮
					if (listPhotoUrl != null) {
						ShowPopu(tv_check, simpleMap);
					}
					break;

				default:
					break;
				}
			}

		}

	}

	private void Data() {

	}
	/**生成上传用的 promotionJson 数据 json1*/
	public void initJson1() {

		// Wraps a single PromotionModel (customer, user number, visit number and a fixed name) in
		// a list and serializes it with Gson into json1.
		PromotionModel model = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		model.setCustomerId(customerId);
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));// 存入个人编号
		model.setVisitNo(visitNo);
		model.setName("竞品");
		list1.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list1);

	}
	/**上传数据至服务端*/
	private void uploadData() {
		// json1 has to be built first because it is sent as the "promotionJson" part.
		initJson1();
		ArrayList<JinPinModel> list = new ArrayList<JinPinModel>();
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		
		Gson gson = new Gson();
		for (int i = 0; i < 20; i++) {
			ArrayList<String> piclist = new ArrayList<String>();
			// A null value means the user never edited that field, so the server value from
			// getlist is used instead; a placeholder server name is not carried over.
			String name = namemap.get(i);
			String explain = explainmap.get(i);
			if (getlist != null) {
				if (name == null && !"请输入竞品名".equals(getlist.get(i).getName())) {
					name = getlist.get(i).getName();
				}
				if (explain == null) {
					explain = getlist.get(i).getRemark();
				}
			}

			String snNo = i + 1 + "";
			JinPinModel jinPinMode = new JinPinModel();
			// An empty or missing name is saved as the placeholder, which getView shows as an
			// empty field on the next load.
			if (!"".equals(name) && name != null) {
				jinPinMode.setName(name);
			} else {
				jinPinMode.setName("请输入竞品名");
			}
			jinPinMode.setRemark(explain);
			jinPinMode.setSnNo(snNo);
			// New photos are sent as file parts named "row#photo"; for example, the second new
			// photo of row 3 becomes part "3#2".
			if (map != null && map.size() != 0) {
				
				ArrayList<String> maplist = map.get(i);
				if (maplist != null && maplist.size() != 0) {
					for (int m = 0; m < maplist.size(); m++) {
						String path = maplist.get(m);
						FileBody filebody = new FileBody(new File(path));
						entity.addPart(snNo + "#" + (m + 1), filebody);
					}
				}
			}
			// Server URLs still in picmap for this row are sent as its picAddress.
			if(picmap != null && picmap.size() != 0){
				ArrayList<String> dlist = picmap.get(i+1);
				if(dlist != null && dlist.size() != 0){
					jinPinMode.setPicAddress(dlist);
				}
			}
			list.add(jinPinMode);
			// A row with photos but neither a name nor an explanation (per Tool.isEmpty) stops the
			// loop, sends message 3 and sets "msgisnotemp". The check after the loop then clears
			// the flag and skips the POST. Rows with nothing at all are still sent.
			if (!Tool.isEmpty(name) || !Tool.isEmpty(explain)) {

			} else if (allpicmap.get(i + 1) != null
					&& allpicmap.get(i + 1).size() != 0) {
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
				SharedPrefereceHelper.putString("msgisnotemp", "1");
				break;
			}

		}
		
		if (SharedPrefereceHelper.getString("msgisnotemp", "").equals("1")) {
			SharedPrefereceHelper.putString("msgisnotemp", "");
		} else {
			// All 20 rows are serialized, including empty rows that carry the placeholder name.
			String json2 = gson.toJson(list);

			try {
				StringBody s1 = new StringBody(json1, Charset.forName("UTF-8"));
				StringBody s = new StringBody(json2, Charset.forName("UTF-8"));
				entity.addPart("promotionJson", s1);
				entity.addPart("detailJson", s);
				
				// Only a successful POST is inspected. Any other outcome falls through to the
				// failure message below, which closes the progress dialog.
				boolean flag = HttpTools.post1(
								"/app/baseVisitContend/saveContend.htk", entity);

				// The reply's "success" text selects message 1 with the server's msg or message 2.
				// Both paths return, so the failure message below is not sent as well.
				if (flag) {
					try {
						JSONObject object = HttpTools.getJsonResponse();
						String success = HttpTools.getJsonResponse().optString(
								"success");
						if (success.equals("false")) {
							String str = object.get("msg").toString();
							Message msg = new Message();
							msg.what = 1;
							msg.obj = str;
							mHandler.sendMessage(msg);
							return;
						}
						if (success.equals("true")) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
							return;
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
			} catch (UnsupportedEncodingException e1) {

				e1.printStackTrace();
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "上传失败";
			mHandler.sendMessage(msg);

		}

	}

}
