/*
 * Runs a screen for creating a meeting. The user types a title, a duration and content, picks a
 * date and a time in picker dialogs, chooses participants on another screen, and attaches up to
 * three local files. The done button checks the fields, then a background thread posts a UTF-8
 * multipart form to "/app/notice/save.htk" through HttpTools2. Handler messages show and close a
 * progress dialog, then toast the result or finish the screen. Participant IDs pass through the
 * shared "users" key, which onActivityResult writes and the submit reads. Attachments live in
 * three parallel lists that must keep the same length and order.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools2;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the title image, date, time, participant and done views, and handles
 * attachment and participant results in onActivityResult.
 */
public class CreateMeeTingActivity extends NBActivity1 implements View.OnClickListener{
	private EditText biaoti_tv, shichang_tv, neiron_tv;
	private TextView xiezhu_tv, huiyi_tv, shijian_tv;
	/**
	 * Message codes for handlersss, which shows or closes the progress dialog around the upload.
	 */
	private static final int DISMISS_LOADING = 32;
	private static final int ERROR_DISMISS_LOADING = 33;
	private static final int SHOW_LOADING = 31;
	/**
	 * SHOW_TIMEPICK and SHOW_DATAPICK are read by dateandtimeHandler, while DATE_DIALOG_ID and
	 * TIME_DIALOG_ID are the ids given to showDialog and onCreateDialog.
	 */
	private static final int SHOW_TIMEPICK = 2;
	private static final int SHOW_DATAPICK = 5;
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;
	/**
	 * The picked date and time. mMonth is zero-based, as Calendar gives it, so the display adds
	 * one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private String xiezhu, huiyi, rqi, shijian;
	private ListView fujian_list;
	/**
	 * Full paths of the attached files, index-aligned with list (display maps) and listimg (icon
	 * resource ids).
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();						// 设置数据
	private ArrayList<Integer> listimg = new ArrayList<Integer>();
	/**
	 * Request code for the file chooser, checked in onActivityResult.
	 */
	private static final int GET_FILE_FROM_LOCAL = 8;
	private MyAdapter adapter2;
	private ProgressDialog mDialog;
	private Button btn_file;
	private String starTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mee_ting);
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("新建会议"); // 显示标题

		btn_file = (Button) findViewById(R.id.btn_file);

		btn_file.setText("完成"); // 完成按钮的名称
		btn_file.setTextSize(14); // 字体大小
		btn_file.setOnClickListener(this);
		// Clears any participant selection left from an earlier screen so it is not submitted. A
		// screen recreated, as on rotation, keeps its own.
		if (savedInstanceState == null) {
			SharedPrefereceHelper.putString("users", "");
			SharedPrefereceHelper.putString("usersname", "");
		}

		findViewById(R.id.baiban_imge).setOnClickListener(this);
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();//请求获取焦点
		intview();
		getListview();
	}

	/**
	 * Binds the form views and fills the date and time fields with the current moment, so the
	 * pickers open on the present date and time.
	 */
	private void intview() { // 获取布局 到jav找对应的id
		biaoti_tv = (EditText) findViewById(R.id.biaoti_tv);
		shichang_tv = (EditText) findViewById(R.id.shichang_tv);
		xiezhu_tv = (TextView) findViewById(R.id.xiezhu_tv);
		xiezhu_tv.setOnClickListener(this);
		huiyi_tv = (TextView) findViewById(R.id.huiyi_tv);
		huiyi_tv.setOnClickListener(this);
		shijian_tv = (TextView) findViewById(R.id.shijian_tv);
		shijian_tv.setOnClickListener(this);
		neiron_tv = (EditText) findViewById(R.id.neiron_tv);
		//获得时间
		setDateTime();
		setTimeOfDay();

		Button seet_fujian = (Button) findViewById(R.id.seet_fujian);
		seet_fujian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A size of 0 to 2 still allows one more file, so three is the most. With three
				// paths the toast shows instead of the chooser.
				if (arrayList.size() <= 2) {
					getFileFromSdcard();
				} else {
					Toast.makeText(CreateMeeTingActivity.this, "附件最多只能3个", Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * File that the title image's click hands to HanDwritingActivity as the "path" extra.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.baiban_imge:// 截屏
			ScreenShot.shoot(CreateMeeTingActivity.this, filePath);// 截屏方法
			Intent intent3 = new Intent(CreateMeeTingActivity.this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.xiezhu_tv:
			// Setting "witchdate" to "1" makes mDateSetListener write the picked date into
			// xiezhu_tv. Any other value leaves the field unchanged.
			SharedPrefereceHelper.putString("witchdate", "1");
			Message msg = new Message();

			// If the view differs, msg.what stays 0, which no handler case matches, so no dialog
			// opens.
			if (xiezhu_tv.equals((TextView) v)) {
				msg.what = SHOW_DATAPICK;

			}
			dateandtimeHandler.sendMessage(msg);

			break;
		case R.id.shijian_tv:
			SharedPrefereceHelper.putString("witchtime", "1");
			Message msg3 = new Message();
			if (shijian_tv.equals((TextView) v)) {
				msg3.what = SHOW_TIMEPICK;

			}
			dateandtimeHandler.sendMessage(msg3);

			break;
		case R.id.huiyi_tv:

			// Opens the participant picker with request code 1. onActivityResult uses its reply
			// only when the result code is 20.
			SharedPrefereceHelper.putString("AffairActivity_title", "会议");
			Intent intent = new Intent(this, ZzjgCricleActivity1.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_file:

			// Disables the button for two seconds to absorb repeated taps. The delayed re-enable
			// runs whether or not the checks below pass.
			btn_file.setEnabled(false);
			btn_file.postDelayed(new Runnable() {

				@Override
				public void run() {
					btn_file.setEnabled(true);
				}
			}, 2000);
			// Each failed check toasts and breaks out of the switch before any thread starts.
			if (biaoti_tv.getText().toString().equals("")) {
				Toast.makeText(this, "会议名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (huiyi_tv.getText().toString().equals("")) {
				Toast.makeText(this, "会议人员不能为空", Toast.LENGTH_SHORT).show();
				break;
			}

			if (!(xiezhu_tv.getText().toString().equals("")) && !(shijian_tv.getText().toString().equals(""))) {
				rqi = xiezhu_tv.getText().toString();
				// Adds seconds to the picked time, so "9:05" becomes "9:05:00". noticeDate is then
				// the date text, a space, and this time.
				shijian = shijian_tv.getText().toString() + ":00";
				// Submits the comma-separated IDs kept under "users", not the names shown in
				// huiyi_tv.
				huiyi = SharedPrefereceHelper.getString("users", "");
			} else {
				Toast.makeText(this, "会议日期或者时间不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// The network post runs off the main thread. All dialog and toast work goes back
			// through handlersss.
			new Thread() {
				public void run() {
					try {
						handlersss.sendEmptyMessage(SHOW_LOADING);
						org.apache.http.entity.mime.MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
						entity.addPart("personalNo", new StringBody(SharedPrefereceHelper.getString("userAisinNum", ""), Charset.forName("UTF-8"))); // 账号
						entity.addPart("noticeTitle", new StringBody(biaoti_tv.getText().toString(), Charset.forName("UTF-8"))); // 标题
						entity.addPart("noticeContent", new StringBody(neiron_tv.getText().toString(), Charset.forName("UTF-8"))); // 描述
						entity.addPart("noticeDate", new StringBody(rqi + " " + shijian, Charset.forName("UTF-8"))); // 选则时间
						entity.addPart("patingUserId", new StringBody(huiyi, Charset.forName("UTF-8"))); // 批阅人(多个中间是逗号)
						entity.addPart("noticeLength", new StringBody(shichang_tv.getText().toString(), Charset.forName("UTF-8"))); //时长
						// Every attachment uses the same part name "file", so the form carries one
						// repeated part per path.
						for (int i = 0; i < arrayList.size(); i++) {
							entity.addPart("file", new FileBody(new File(arrayList.get(i)))); //上传附件
						}
						// When post returns true, the server's "msg" is passed on for the success
						// path. When it returns false, a fixed network-error text goes to the
						// error path.
						if (HttpTools2.post("/app/notice/save.htk", entity)) {// 调用网络请求，返回true
							HttpTools2.getJsonResponse().optString("success");
							String str = HttpTools2.getJsonResponse().optString("msg");
							Message msg = handlersss.obtainMessage(DISMISS_LOADING, str);
							handlersss.sendMessage(msg);

						} else {

							String str = "网络异常";

							Message msg = handlersss.obtainMessage(ERROR_DISMISS_LOADING, str);
							handlersss.sendMessage(msg);
						}
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
					super.run();
				};
			}.start();

			break;
		}

	}

	Handler handlersss = new Handler() {													//网路请求显示空间

		// SHOW_LOADING opens the spinner. DISMISS_LOADING toasts the server message, sends the
		// "mee.ting" broadcast and finishes. ERROR_DISMISS_LOADING toasts the error and re-enables
		// the button so the user can retry at once.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LOADING:
				showProgressDialog();
				break;
			case DISMISS_LOADING:
				closeProgressDialog();
				String success = (String) msg.obj;
				Toast.makeText(CreateMeeTingActivity.this, success, Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				intent.setAction("mee.ting");
				intent.putExtra("meet", "ting");
				CreateMeeTingActivity.this.sendBroadcast(intent);
				finish();
				break;
			case ERROR_DISMISS_LOADING:
				closeProgressDialog();
				btn_file.setEnabled(true);
				String error = (String) msg.obj;
				Toast.makeText(CreateMeeTingActivity.this, error, Toast.LENGTH_SHORT).show(); //error 错误代码
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private void getFileFromSdcard() {
		// Asks for any openable file of any MIME type through a chooser. The pick returns to
		// onActivityResult with GET_FILE_FROM_LOCAL.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent = Intent.createChooser(intent, "选择附件");

		startActivityForResult(intent, GET_FILE_FROM_LOCAL);
	}

	private void getListview() {
		fujian_list = (ListView) findViewById(R.id.fujian_list);

		adapter2 = new MyAdapter();

		fujian_list.setAdapter(adapter2);

		// A confirmed long press removes the same index from all three parallel lists, which keeps
		// paths, titles and icons aligned, then refreshes the list.
		fujian_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int index = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(CreateMeeTingActivity.this);
				builder.setTitle("是否要删除该文件");
				builder.setMessage("是否删除");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						list.remove(index);
						arrayList.remove(index);
						listimg.remove(index);

						adapter2.notifyDataSetChanged();
					}
				}).show();
				return true;
			}

		});
	}

	@Override
	protected void onDestroy() {

		// Clears the shared selection so the next screen starts empty. A screen destroyed only to
		// be recreated, as on rotation, keeps it.
		if (isFinishing()) {
			SharedPrefereceHelper.putString("xiezhu", "");
			SharedPrefereceHelper.putString("users", "");
			SharedPrefereceHelper.putString("usersname", "");
		}
		super.onDestroy();
	}

	/**
	 * Another way to save: sends the given map as a JSON POST through NBRequest1 with a 10000
	 * timeout. parseResponse handles replies for this URL.
	 */
	public void Setsave(HashMap data) {
		showProgressDialog();
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/notice/save.htk", data, "POST", "JSON", 10000);

	}

	/**
	 * Nulling mDialog lets the next showProgressDialog build a fresh dialog.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void showProgressDialog() {
		// Builds a dialog only when none is held, so repeated SHOW_LOADING messages do not stack
		// spinners. The dismiss listener also clears mDialog when the user cancels it.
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

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The "id" map's keys are participant IDs and the "name" map's values are display names.
		// Both become comma-joined lists with a trailing comma, so IDs a and b give "a,b,".
		if (1 == requestCode && 20 == resultCode) {
			HashMap<Object, String> map = (HashMap<Object, String>) data.getExtras().get("id");
			HashMap<Object, String> map1 = (HashMap<Object, String>) data.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			Iterator<Map.Entry<Object, String>> mapite = map1.entrySet().iterator();			//名称
			Iterator<Map.Entry<Object, String>> mapite1 = map.entrySet().iterator();//ID  

			while (mapite.hasNext()) {

				Map.Entry<Object, String> nameEntry = mapite.next();
				String value = nameEntry.getValue();
				// Strips the check mark and tab prefix from each name before it is shown.
				value = value.replace("√\t\t\t", "");
				buffer.append(value).append(",");
			}
			while (mapite1.hasNext()) {

				Map.Entry<Object, String> idEntry = mapite1.next();
				String key = (String) idEntry.getKey();
				buffer2.append(key);
				buffer2.append(",");
			}

			xiezhu = buffer2.toString();
			SharedPrefereceHelper.putString("users", xiezhu);
			huiyi_tv.setText(buffer.toString());
		}
		if (requestCode == GET_FILE_FROM_LOCAL) {
			// Returns quietly when the chooser was cancelled or its path cannot be resolved.
			if (data == null || data.getData() == null)
				return;
			Uri uri = data.getData();
			String filePath;
			if (Build.VERSION.SDK_INT >= 19) {
				filePath = FileUtils.getPath(this, uri);
			} else {
				filePath = FileUtils.getFilePathFromContentUri(this, uri);
			}
			if (filePath == null)
				return;
			// Takes the text after the last dot. "report.pdf" gives "pdf", and "report.PDF" gives
			// "PDF", which the case-sensitive checks send to the unknown-file icon. A path with no
			// dot yields the whole path.
			String gexingzhui = filePath.substring(filePath.lastIndexOf(".") + 1);

			Map<String, Object> map2 = new HashMap<String, Object>();
			if (gexingzhui.equals("apk")) {
				map2.put("img", R.drawable.more_game);
				// Each branch adds exactly one icon to listimg, which the adapter draws by
				// position.
				listimg.add(R.drawable.more_game);
			} else if (gexingzhui.equals("txt")) {
				map2.put("Img", R.drawable.txt);
				listimg.add(R.drawable.txt);
			} else if (gexingzhui.equals("jpg") || gexingzhui.equals("png") || gexingzhui.equals("jpeg")) {
				map2.put("Img", R.drawable.jpg);
				listimg.add(R.drawable.jpg);
			} else if (gexingzhui.equals("pdf")) {
				map2.put("Img", R.drawable.pdf);
				listimg.add(R.drawable.pdf);
			} else if (gexingzhui.equals("ppt") || gexingzhui.equals("pptx")) {
				map2.put("Img", R.drawable.ppt);
				listimg.add(R.drawable.ppt);
			} else if (gexingzhui.equals("doc") || gexingzhui.equals("docx")) {
				map2.put("Img", R.drawable.word);
				listimg.add(R.drawable.word);
			} else if (gexingzhui.equals("xls") || gexingzhui.equals("xlsx")) {
				map2.put("Img", R.drawable.excel);
				listimg.add(R.drawable.excel);
			} else {

				map2.put("Img", R.drawable.weizhi);
				listimg.add(R.drawable.weizhi);
			}

			File mFile = new File(filePath);
			String mFileName = mFile.getName();

			map2.put("title", mFileName);							//存放名字

			// The display map and the path are both appended for each pick, keeping list and
			// arrayList the same length.
			list.add(map2);
			adapter2.notifyDataSetChanged();
			arrayList.add(filePath);

		}
	}

	/**
	 * Draws each attachment row from list's "title" and listimg's icon at the same position.
	 * getItem and getItemId are not used for lookups.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();									//返回数据集合的大小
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

			// Reuses a recycled row and inflates only when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.find_imag, null); // 设置布局文件

			}
			TextView cpname = (TextView) convertView.findViewById(R.id.title);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			cpname.setText(list.get(position).get("title").toString());// 返回NAME

			img.setBackgroundResource(listimg.get(position));
			return convertView;
		}

	}

	@Override
	public void parseResponse(NBRequest1 request) {
		closeProgressDialog();

		String err = request.getError();
		if (err != null) {
			Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();

		}
		JSONObject json = request.getJSONObject();
		if (json != null && json.has("success")) {
			try {
				Object pageobj = json.get("success");
				String pageresp = pageobj.toString();
				if (pageresp.toString().equals("false")) {
					Object jsonarry = json.get("msg");
					String msg = jsonarry.toString();
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
				if (request.getUrl().equals("/app/notice/save.htk")) {
					Object jsonarry = json.get("msg");
					String msg = jsonarry.toString();
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setAction("mee.ting");
					intent.putExtra("meet", "ting");
					sendBroadcast(intent);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private void setDateTime() {
		// Seeds the date fields from the current calendar. The first picker opens on today.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private void updateDateDisplay() {												//创建日期
		// Adds one to the zero-based month and pads month and day to two digits. Month index 2 and
		// day 7 print as "-03-07" after the year.
		xiezhu_tv.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Always stores the picked values, so the picker reopens on them. The text updates only
		// when "witchdate" is "1".
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			String witchdate = SharedPrefereceHelper.getString("witchdate", "");
			if (witchdate.equals("1")) {
				updateDateDisplay();
			} else if (witchdate.equals("2")) {
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:

			// Opens on the stored date, which starts as today and then follows the last pick.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

			break;
		case TIME_DIALOG_ID:

			// The last argument opens the picker in 24-hour mode.
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, true);
			break;

		}
		return dialog;
	}

	/**
	 * Turns the SHOW_DATAPICK and SHOW_TIMEPICK messages from onClick into showDialog calls.
	 */
	Handler dateandtimeHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;

			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		};
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// Stores the picked time, and updates shijian_tv only when "witchtime" is "1".
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;

			String witchtime = SharedPrefereceHelper.getString("witchtime", "");
			if (witchtime.equals("1")) {
				updateTimeDisplay();
			} else if (witchtime.equals("2")) {

			}
		}
	};

	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	private void updateTimeDisplay() {

		// Pads the minutes but not the hour, so 9 and 5 show as "9:05". The submit then adds
		// ":00".
		shijian_tv.setText(new StringBuilder().append(mHour).append(":").append((mMinute < 10) ? "0" + mMinute : mMinute));
	}

}
