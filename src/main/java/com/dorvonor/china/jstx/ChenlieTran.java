/*
 * Edits one display record passed in as the "chenlei" extra and hands the edited record back to
 * the caller through the result code and intent. onCreate copies the model into the form, decodes
 * its base64 pictures into the static lists of Pictures, and wires the photo grid, the
 * photo-source popup and the product-name suggestions. New photo paths are appended to
 * Pictures.addrs; loading() then decodes every address past Pictures.max on a worker thread while
 * holding the Pictures lock, and posts REFRESH_LIST to handler so the grid redraws on the UI
 * thread. Leaving uses result 1 with the new model (add button), 4 (delete button) or 2 (back key
 * confirmed).
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.model.ChenLieModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.office.ChenlieActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 陈列
 * 
 */
public class ChenlieTran extends Activity implements View.OnClickListener {

	private EditText editT_name;
	private EditText editT_gonghuo;
	private EditText editT_tejia;
	private EditText editT_dueitou;
	private EditText editT_duanjia;
	private EditText editT_haibao;
	private EditText editT_qita;
	/**
	 * A TextView, not an EditText: its text is only written by MyTextWathcer as the sum of the six
	 * cost fields.
	 */
	private TextView editT_zongjia;
	private EditText editT_xiaoliang;
	private EditText editT_feibi;
	private EditText editT_weizhi;
	private EditText editT_shuoming;
	private LinearLayout ll_popup;

	/**
	 * Replaced in onCreate by the intent extra; this initial instance is not read.
	 */
	private ChenLieModel chenLieModel = new ChenLieModel();
	private PopupWindow pwone;
	private PopupWindow pop = null;
	private IDCardPreviewAdapter adapter;
	private NoScrollGridView noScrollgridview;
	/**
	 * File the camera writes into; kept in the saved state so onActivityResult can still add it if
	 * the activity was recreated while the camera ran.
	 */
	private String path;
	private View parentView;

	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;

	/* 最多只能存6张照片 */
	private int maxNum = 6;
	/* 从照相机中获取图片请求码 */
	public static final int GET_PHOTO_FROM_CAMERA = 0;
	/* 从相册中获取图片请求码 */
	public static final int GET_PHOTO_FROM_ALBUM = 1;
	/**
	 * Same value as IDCardPreviewAdapter.REFRESH_LIST, which loading() sends; handler switches on
	 * this constant, so the two must stay equal.
	 */
	public static final int REFRESH_LIST = 0;
	/**
	 * Serial number of the chosen product. It is cleared whenever the user types in the name field
	 * and set again only by picking a suggestion or a popup row; the add button refuses an empty
	 * value.
	 */
	private String snNo;
	private ListView canping_list;
	/**
	 * Full product pool that searchForFriend filters; it is handed to ChenlieActivity.addProducts
	 * in onCreate.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();  
	/**
	 * Current matches for the typed name, shown by MyAdapter and emptied after a pick.
	 */
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	private MyAdapter adapter1;
	/**
	 * Rows for the product picker popup, each a map read by the keys "cpname" and "sn_no".
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private View list_view;
	private SimpleAdapter adapter3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, a photo taken after the activity was recreated would be added to
		// Pictures.addrs as null.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_chenlie_tran, null);
		setContentView(parentView);
		TextView client=(TextView) findViewById(R.id.client);
		client.setText("巡店");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("删除");
		btn_file.setOnClickListener(this);


		TextView text_name = (TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		text_name.setFocusable(true);
		text_name.setFocusableInTouchMode(true);
		text_name.requestFocus();

		// Pictures keeps static lists that outlive this activity; clearCache runs before the
		// model's pictures are appended so the index-based lists start from this record.
		Pictures.clearCache();
		TextView editT_tianjia = (TextView) findViewById(R.id.EditT_tianjia);
		editT_tianjia.setOnClickListener(this);

		// When the stored status is "0" the delete and add buttons are hidden, so only the
		// back-key path can close the screen.
		if(SharedPrefereceHelper.getString("inShopStatus", "").equals("0")){
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
		}
		View xuanze = (View) findViewById(R.id.xuanze);
		xuanze.setOnClickListener(this);

		// The extra must be present: a missing "chenlei" leaves chenLieModel null and getSnNo
		// throws.
		chenLieModel = (ChenLieModel) getIntent().getSerializableExtra(
				"chenlei");
		snNo = chenLieModel.getSnNo();
		// 陈列的图片base64
		List<String> bmps = new ArrayList<String>();
		bmps = chenLieModel.getBmps();
		// Empty strings are skipped. For each decoded picture the index i is stored in addrs and
		// cache_addrs as a placeholder so all three lists stay the same length; for ["a", "", "b"]
		// that gives two bitmaps, addrs ["0", "2"].
		for (int i = 0; i < bmps.size(); i++) {
			if (!bmps.get(i).equals("")) {
				Pictures.bmps.add(base64ToBitmap(bmps.get(i)));
				Pictures.addrs.add(i + "");
				Pictures.cache_addrs.add(i + "");
			}
		}
		// Marks every restored picture as already decoded, so loading() starts at the first
		// address appended after this point.
		Pictures.max = Pictures.bmps.size();

		// Order matters: invien sets the name text before attaching its watcher, and that watcher
		// uses adapter1 and list_view, which getmylist creates next, before any typing can happen.
		invien();
		getGrist();
		getmylist();
		ChenlieActivity.addProducts(cplist);

	}

	/**
	 * Sets up the suggestion list under the name field; it stays hidden until the name watcher
	 * finds text to search.
	 */
	private void getmylist() {
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts1);
		list_view=(View) findViewById(R.id.list_view) ;
		list_view.setVisibility(View.GONE);
		adapter1 = new MyAdapter();
		lv_contacts.setAdapter(adapter1);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag "1" makes the name watcher skip the setText below, so the pick does not
				// clear snNo or reopen the list; it is set back to "0" afterwards.
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpdate.get(position).getCpname());
				snNo=cpdate.get(position).getSnNo();
				cpdate.clear();
				adapter1.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});

	}

	/**
	 * Binds every form field to the incoming model; only the six cost fields share the total
	 * watcher.
	 */
	private void invien() {
		MyTextWathcer myText = new MyTextWathcer();
		editT_name = (EditText) findViewById(R.id.EditT_name);
		editT_name.setText(chenLieModel.getChangping());

		editT_gonghuo = (EditText) findViewById(R.id.EditT_gonghuo);
		editT_gonghuo.setText(chenLieModel.getGonghuo());
		// One MyTextWathcer instance serves all six cost fields, since it rereads every field on
		// each change.
		editT_gonghuo.addTextChangedListener(myText);

		editT_tejia = (EditText) findViewById(R.id.EditT_tejia);
		editT_tejia.setText(chenLieModel.getTejia());
		editT_tejia.addTextChangedListener(myText);

		editT_dueitou = (EditText) findViewById(R.id.EditT_dueitou);
		editT_dueitou.setText(chenLieModel.getDueitou());
		editT_dueitou.addTextChangedListener(myText);

		editT_duanjia = (EditText) findViewById(R.id.EditT_duanjia);
		editT_duanjia.setText(chenLieModel.getDuanjia());
		editT_duanjia.addTextChangedListener(myText);

		// 海报
		editT_haibao = (EditText) findViewById(R.id.EditT_haibao);
		editT_haibao.setText(chenLieModel.getHaibai());
		editT_haibao.addTextChangedListener(myText);
		// 其他
		editT_qita = (EditText) findViewById(R.id.EditT_qita);
		editT_qita.setText(chenLieModel.getQita());
		editT_qita.addTextChangedListener(myText);
		// 总计
		editT_zongjia = (TextView) findViewById(R.id.EditT_zongjia);
		editT_zongjia.setText(chenLieModel.getZongjia());
		// 销量
		editT_xiaoliang = (EditText) findViewById(R.id.EditT_xiaoliang);
		editT_xiaoliang.setText(chenLieModel.getXiaoliang());
		// 费比
		editT_feibi = (EditText) findViewById(R.id.EditT_feibi);
		// The fee ratio is only written when present, so a null value leaves the field empty
		// rather than showing "null".
		if (chenLieModel.getFeibi() != null) {
			editT_feibi.setText(chenLieModel.getFeibi() + "");
		}
		// 位置
		editT_weizhi = (EditText) findViewById(R.id.EditT_weizhi);
		editT_weizhi.setText(chenLieModel.getWeizhi());
		// 陈列说明
		editT_shuoming = (EditText) findViewById(R.id.EditT_shuoming);
		editT_shuoming.setText(chenLieModel.getShuoming());

		editT_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The search runs only when the flag is "0"; because the default is "", it stays
				// off until a pick has stored "0" once.
				if (SharedPrefereceHelper.getString("isontext", "").equals("0")) {
					// Any typed change invalidates the chosen serial, so a name must be picked
					// again before the add button accepts it.
					snNo="";
					String content = editT_name.getText().toString();  
					if (!Tool.isEmpty(content)) {  
						searchForFriend(content);  
						list_view.setVisibility(View.VISIBLE);
					} else {  
						cpdate.clear(); 
						adapter1.notifyDataSetChanged();
						list_view.setVisibility(View.GONE);
					}
				}  
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Builds the photo-source popup (camera, album, cancel) and the picture grid that opens it.
	 */
	private void getGrist() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// The popup is not focusable; outside touches and the transparent background let it close
		// when touched outside.
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// 照相
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The camera needs mounted external storage because the photo is written under
				// saveDir.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File fileDir = new File(saveDir);
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						Intent getImageByCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(saveDir + createPhotoName());
						// path is set before the camera starts; onActivityResult adds it to
						// Pictures.addrs only on RESULT_OK.
						path = file.getPath();
						Uri imageUri = Uri.fromFile(file);
						getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);
						startActivityForResult(getImageByCamera,
								GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ChenlieTran.this, "没有找到储存目录", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(ChenlieTran.this, "没有储存卡", Toast.LENGTH_LONG).show();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 相册
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent getImageByalbum = new Intent(ChenlieTran.this,
						PhotoAlbum.class);
				// The album may add only what is left of the six-picture limit: with two pictures
				// held it gets 4.
				getImageByalbum.putExtra("max_photo_num",
						maxNum - Pictures.cache_addrs.size());
				startActivityForResult(getImageByalbum, GET_PHOTO_FROM_ALBUM);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 取消
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		noScrollgridview = (NoScrollGridView) this
				.findViewById(R.id.picture_preview_list);
		// The limit of 6 here hides the add tile once six pictures are shown.
		adapter = new IDCardPreviewAdapter(this, handler, 6);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid holds bmps.size() + 1 cells, so the last position is the add tile and
				// opens the source popup; any other cell opens the preview for that index.
				if (position == Pictures.bmps.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							ChenlieTran.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					// Hides the keyboard so the bottom popup is not covered.
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				} else {
					Intent intent = new Intent(ChenlieTran.this,
							PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});

	}

	/* 使用系统当前日期加以调整作为照片的名称 */
	private String createPhotoName() {
		// Time down to the second inside a quoted IMG prefix, so two shots within the same second
		// get the same file name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A cancelled camera adds nothing, leaving Pictures.addrs and Pictures.max equal.
		case GET_PHOTO_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				Pictures.addrs.add(path);
				adapter.notifyDataSetChanged();
			}
			break;
		case GET_PHOTO_FROM_ALBUM:
			// The album's result data is not read here; only the grid is redrawn.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Also after onActivityResult, which adds the camera's path after onRestart and onStart.
		loading();
		super.onResume();
	}

	/**
	 * Decodes each address from index Pictures.max up to the end of Pictures.addrs, adds the
	 * bitmap to bmps, saves a copy under FileUtils.FILE_CACHE_DIR by its last path segment and
	 * records that path. With max 2 and three addresses it decodes index 2, sets max to 3, then
	 * stops; an IOException ends the loop early.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				// The whole loop holds the Pictures lock, so the add button waits until decoding
				// ends before encoding the bitmaps.
				synchronized (Pictures.class) {
				while (true) {
					try {
						if (Pictures.max == Pictures.addrs.size()) {
							// Accessed through the instance but static; its value 0 matches the
							// handler's REFRESH_LIST.
							handler.sendEmptyMessage(adapter.REFRESH_LIST);
							break;
						} else {
							String path = Pictures.addrs.get(Pictures.max);
							System.out.println(path);
							Bitmap bm = Pictures.revitionImageSize(path);
							Pictures.bmps.add(bm);
							String cacheImage = path.substring(
									path.lastIndexOf("/") + 1, path.length());
							FileUtils.saveBitmap(bm, cacheImage);
							Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
									+ cacheImage);
							Pictures.max += 1;
							handler.sendEmptyMessage(adapter.REFRESH_LIST);
						}
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				}
				}
			}
		}).start();
	}

	@SuppressLint("DefaultLocale")
	private void searchForFriend(String str) {
		cpdate.clear();
		if (isHaveChina(str)) {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel cpmodel = cplist.get(i);
				if (cpmodel.getCpname().contains(str)) {  
					cpdate.add(cpmodel);
				}  
			}  
		} else {  
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel cpmodel = cplist.get(i);  
				String userName = PinYinUtil.getPingYin(cpmodel.getCpname()).toUpperCase();
				String tempStr = str.toUpperCase();
				if (userName.contains(tempStr)) {  
					cpdate.add(cpmodel);
				}  
			}  
		}  
		adapter1.notifyDataSetChanged();
	}

	/**
	 * Returns true if any character lies in U+4E00 to U+9FA5; an empty string returns false.
	 */
	public boolean isHaveChina(String para) {
		boolean isHaveChina = false;
		for (int i = 0; i < para.length(); i++) {
			char ch = para.charAt(i);
			boolean ishaveChina = String.valueOf(ch).matches("[\u4E00-\u9FA5]");
			if (ishaveChina == true) {
				isHaveChina = true;
				break;
			}
		}
		return isHaveChina;
	}

	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		// The popup list is refilled by ChenlieActivity.addNames each time before it is shown.
		case R.id.xuanze:
			listname.clear();
			ChenlieActivity.addNames(listname);
			ShowView();
			break;
		case R.id.EditT_tianjia:
			// snNo comes from the incoming model or from a pick; typed text alone leaves it "".
			if (snNo.equals("")) {
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			} else {
				// 返回陈列的内容
				ChenLieModel chenLieModel = new ChenLieModel();
				chenLieModel.setChangping(editT_name.getText().toString());
				chenLieModel.setSnNo(snNo);
				chenLieModel.setGonghuo(editT_gonghuo.getText().toString());
				chenLieModel.setTejia(editT_tejia.getText().toString());
				chenLieModel.setDueitou(editT_dueitou.getText().toString());
				chenLieModel.setDuanjia(editT_duanjia.getText().toString());
				chenLieModel.setHaibai(editT_haibao.getText().toString());
				chenLieModel.setQita(editT_qita.getText().toString());
				chenLieModel.setZongjia(editT_zongjia.getText().toString());
				chenLieModel.setXiaoliang(editT_xiaoliang.getText().toString());
				// An empty ratio is left unset; text that is not a number shows a toast and
				// returns before any field or picture is cleared.
				if (!editT_feibi.getText().toString().equals("")) {
					try {
						chenLieModel.setFeibi(new BigDecimal(editT_feibi.getText()
								.toString()));
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入正确的费比", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				chenLieModel.setWeizhi(editT_weizhi.getText().toString());
				ArrayList<String> bmps = new ArrayList<String>();
				// A loader still decoding holds the Pictures lock: this waits for it, so every
				// picture picked goes in and the lists are not emptied under it.
				synchronized (Pictures.class) {
				for (int i = 0; i < Pictures.bmps.size(); i++) {
					bmps.add(bitmapToBase64(Pictures.bmps.get(i)));
				}
				}
				chenLieModel.setBmps(bmps);
				chenLieModel.setShuoming(editT_shuoming.getText().toString());
				// 将所有陈列数据置空
				editT_name.setText("");
				editT_gonghuo.setText("");
				editT_tejia.setText("");
				editT_dueitou.setText("");
				editT_duanjia.setText("");
				editT_haibao.setText("");
				editT_qita.setText("");
				editT_zongjia.setText("");
				editT_xiaoliang.setText("");
				editT_feibi.setText("");
				editT_weizhi.setText("");
				editT_shuoming.setText("");
				// Runs after the bitmaps were encoded, so the returned model keeps its pictures.
				Pictures.clearCache();

				Intent intent = new Intent();
				intent.putExtra("setchenlei", chenLieModel);
				// Result 1 carries the record under "setchenlei"; result 4 below carries no
				// extras.
				setResult(1, intent);
				finish();
			}
			break;
		case R.id.btn_file:
			Intent intent = new Intent();
			setResult(4, intent);
			finish();
			break;
		}
	}

	// 点击控件，弹出popupWindow
	public void ShowView() {

		// 获取popupwindow的控件
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chenping_name, null);
		// 获取手机的宽度
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		// 创建PopupWindow对象，指定宽度和高度
		pwone = new PopupWindow(contentView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置popupwindow的布局view
		pwone.setContentView(contentView);
		// 设置PopupWindow弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0); 
		pwone.setBackgroundDrawable(dw); 
		// 设置PopupWinow是否可以点击
		pwone.setFocusable(true);
		// 设置点击窗体外部是否可以关闭
		pwone.setOutsideTouchable(true);
		// 设置PopupWinow的宽和高
		pwone.setWidth( w/2 + 100);
		pwone.setHeight( w/2 + 60);

		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);

		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		// The to array has one view id, so only "cpname" is shown; "sn_no" is read when a row is
		// picked.
		adapter3 = new SimpleAdapter(this, listname, R.layout.chenlie_list,
				new String[] { "cpname", "sn_no" },
				new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);

		canping_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same flag guard as the suggestion list, so setting the name keeps the picked
				// serial.
				String cpname = (String) listname.get(position).get("cpname");
				snNo = (String) listname.get(position).get("sn_no");
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpname);
				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	/**
	 * 适配器内部类
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cpdate.size();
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

			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.cpsnno, null);
			}
			TextView cpname = (TextView) convertView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return convertView;
		}

	}

	/**
	 * Trims the text and parses it; text that is not a number yields zero, so " 3.5 " gives 3.5
	 * and "abc" gives 0.
	 */
	private static BigDecimal toAmount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	// base64转Bitmap
	public static Bitmap base64ToBitmap(String base64Data) {
		// Base64.decode throws IllegalArgumentException on malformed input; BitmapFactory returns
		// null for bytes it cannot decode.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	// bitmap转base64
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = "";
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				baos.flush();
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

	/**
	 * Created with the activity on the main thread, so refresh messages from the loading thread
	 * run on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				adapter.notifyDataSetChanged();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Grid of the Pictures bitmaps followed by one add tile; max hides the tile when the grid is
	 * full.
	 */
	public class IDCardPreviewAdapter extends BaseAdapter {
		public static final int REFRESH_LIST = 0;
		private Context context;
		private Handler handler;
		private int max;

		public IDCardPreviewAdapter(Context cont, Handler han, int max) {
			this.context = cont;
			this.handler = han;
			this.max = max;
		}

		public void loading() {

		}

		@Override
		public int getCount() {
			// The extra cell is the add tile.
			return Pictures.bmps.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_pic_50, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled views may have been hidden as a full add tile, so visibility is restored
			// first.
			holder.image.setVisibility(View.VISIBLE);
			if (position == Pictures.bmps.size()) {
				holder.image.setImageBitmap(null);
				// With six pictures the tile sits at position 6 and becomes invisible, leaving its
				// cell empty.
				if (position == max) {
					holder.image.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.image.setImageBitmap(Pictures.bmps.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	private class MyTextWathcer implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Rereads all six fields whichever one changed, treats empty text as "0" and rounds each
		 * to two places. With supply "10", special price "2.5" and the rest empty the total shows
		 * "12.5", since a double prints without trailing zeros.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// 供货
			double GongHuo = 0;
			String gonghuo = "";
			if (!editT_gonghuo.getText().toString().equals("")) {
				gonghuo = editT_gonghuo.getText().toString();
			} else {
				gonghuo = "0";
			}
			// An empty field or text that is not a number counts as 0. The text is read directly
			// into BigDecimal before rounding, so "1.005" rounds HALF_UP to 1.01.
			BigDecimal bhh = toAmount(gonghuo);
			GongHuo = bhh.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// 特价
			double TeJia = 0;
			String tejia = "";
			if (!editT_tejia.getText().toString().equals("")) {
				tejia = editT_tejia.getText().toString();
			} else {
				tejia = "0";
			}
			BigDecimal bjj = toAmount(tejia);
			TeJia = bjj.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// 堆头
			double DueiTou = 0;
			String dueitou = "";
			if (!editT_dueitou.getText().toString().equals("")) {
				dueitou = editT_dueitou.getText().toString();
			} else {
				dueitou = "0";
			}
			BigDecimal bdt = toAmount(dueitou);
			DueiTou = bdt.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// 端架
			double DuanJia = 0;
			String duanjia = "";
			if (!editT_duanjia.getText().toString().equals("")) {
				duanjia = editT_duanjia.getText().toString();
			} else {
				duanjia = "0";
			}
			BigDecimal bdj = toAmount(duanjia);
			DuanJia = bdj.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// 海报
			double HaiBao = 0;
			String haibao = "";
			if (!editT_haibao.getText().toString().equals("")) {
				haibao = editT_haibao.getText().toString();
			} else {
				haibao = "0";
			}
			BigDecimal bhb = toAmount(haibao);
			HaiBao = bhb.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// 其他
			double QiTa = 0;
			String qita = "";
			if (!editT_qita.getText().toString().equals("")) {
				qita = editT_qita.getText().toString();
			} else {
				qita = "0";
			}
			BigDecimal bqt = toAmount(qita);
			QiTa = bqt.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// 总计
			double ZongJi = 0;
			// The sum of the rounded parts is rounded again to two places, so 0.1 + 0.2
			// shows as "0.3".
			ZongJi = new BigDecimal(GongHuo + TeJia + DueiTou + DuanJia + HaiBao + QiTa)
					.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			editT_zongjia.setText(ZongJi + "");
		}

	}

	@Override
	// 监听返回键
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-down of back is consumed and turned into a confirmation; other keys go to
		// the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog(); // 点击返回键之后的操作
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	private void showDialog() {
		// Confirming closes with result 2 and no extras; cancelling leaves the form as it is.
		DialogUtils.showAlertDialog(this, getString(R.string.partner_xinjian), getString(R.string.dialog_msg_give_up_or_not), new DialogUtils.ClickCallBack() {

			@Override
			public void okClick() {
				Intent intent = new Intent();
				setResult(2, intent);
				finish();
			}

			@Override
			public void cancleClick() {

			}
		});
	}


}
