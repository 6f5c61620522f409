/*
 * Edits a saved schedule that arrives as JSON in the "obj" intent extra. The user can change its
 * content, place, start and end times, type, reminder, participants, responsible persons and
 * attachments, and the result is posted as one multipart request. onCreate fills in defaults and
 * requests two option lists through NBRequest1, whose answers return in parseResponse, then copies
 * the saved values into the form. Removed attachments and removed people are gathered into
 * comma-separated id strings that go out with the update. On a successful reply the local schedule
 * table and the system calendar event are brought in line, RESULT_OK is set and the screen closes.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.chatnet.FileOperation;
import com.dorvonor.china.chatnet.FileUtils;
import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgCricleActivity;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.jstx.model.ShareFileModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CalendarUtils;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.BaseRecyclerView;
import com.selnedor.afilechooser.FileChooserActivity2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row and the finish button, and as the receiver of
 * both option-list requests; parseResponse tells those two responses apart only by their URL.
 */
public class EditScheduleActivity extends NBActivity1 implements View.OnClickListener {

	private BaseRecyclerView recycler_file;
	private Button btn_file;
	private EditText edt_content, edt_adr;
	private TextView tv_start,tv_end, tv_personNames,tv_responseNames, tv_notice,tv_scheduleType;

	/**
	 * Entries with a server id came from the saved schedule. Entries without an id are files
	 * picked here, and only those are uploaded on save.
	 */
	private ArrayList<ShareFileModel> fileList = new ArrayList<ShareFileModel>();
	private ArrayList<String> scheduleList = new ArrayList<String>();

	private CommonRecyclerSimpleTypeAdapter<ShareFileModel> fileAdapter;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int GET_MORE_FILE_FROM_LOCAL = 1;
	private static final int REQUEST_JOIN_MEMBER = 2;
	private static final int REQUEST_JOIN_RESPONSE_MEMBER = 3;
	private SimpleDateFormat dateFormat;
	/**
	 * Used for the time labels, for parsing the saved times in setUIData and for the strings sent
	 * to the server. createOrUpdateScheduleTable spells out the same pattern when it turns those
	 * strings into timestamps, so both places must change together.
	 */
	private static final String DATE_FORMAT = "yyyy年MM月dd日 HH:mm";

	/**
	 * ids holds comma-separated participant ids and stays null until the saved JSON or the member
	 * picker sets it. calendarType keeps its default unless a saved or chosen type replaces it.
	 */
	private String startTime, endTime, ids, calendarType = "会议";

	private List<JSONObject> typeList = new ArrayList<JSONObject>();
	private List<JSONObject> noticeList = new ArrayList<JSONObject>();
	private ListCommonAdapter typeAdapter,noticeAdapter;
	/**
	 * Index of the ticked row in each selection dialog. The value outlives the dialog because a
	 * new adapter is built every time the dialog opens.
	 */
	private int typeCurrentPosition =0 ,noticeCurrentPosition = 0;
	/**
	 * Stays null when the extra is missing or is not valid JSON; setUIData then leaves the
	 * defaults from initView in place.
	 */
	private JSONObject obj;
	private String scheduleStr;
	/**
	 * These calendars, not the label text, are what the save checks compare and what gets
	 * formatted for the server.
	 */
	private Calendar startCalendar,endCalendar;
	/**
	 * existIds and existResponseIds keep the ids as saved on the server and are compared against
	 * the edited values to build delPersonIds. delFileIds collects server ids of removed
	 * attachments. calendarId is the schedule's server id.
	 */
	private String existResponseIds,existIds,responseIds,delFileIds,delPersonIds,calendarId;
	/**
	 * Set when a dialog row is tapped before its list has loaded, so that parseResponse opens the
	 * dialog once the list arrives.
	 */
	private boolean isReLoadNotice = false,isReLoadType = false ;
	/**
	 * Label and minutes of the reminder are a pair: the default is 15 minutes, and the notice
	 * dialog and setUIData always replace both together.
	 */
	private String remindContent = "提前15分钟";
	private int time = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_schedule);
		// initView runs first so the views, calendars and date format exist before anything else
		// reads them.
		initView();
		getIntentData();
		// setDataAdapter must come before setUIData, which calls fileAdapter.notifyDataSetChanged
		// when the saved schedule has files.
		setDataAdapter();
		setListener();
		// Both lists load asynchronously; setUIData does not wait for them, and the dialogs fall
		// back to reloading if a list is still empty.
		loadType();
		loadNotice();
		setUIData();
	}

	private void getIntentData() {
		scheduleStr = getIntent().getStringExtra("obj");
		// A missing extra or a parse failure leaves obj null.
		if (!TextUtils.isEmpty(scheduleStr)) {
			try {
				obj = new JSONObject(scheduleStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Fetches the schedule-type options; parseResponse stores them in typeList.
	 */
	private void loadNotice() {
		HashMap<String, String> params2 = new HashMap<String, String>();
		NBRequest1 request2 = new NBRequest1();
		request2.sendRequest(m_handler, "/app/notice/get_calendarType.htk", params2, "GET", "JSON");
	}

	/**
	 * Fetches the reminder-time options; parseResponse stores them in noticeList.
	 */
	private void loadType() {
		HashMap<String, String> params = new HashMap<String, String>();
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/notice/get_remindTime.htk", params, "GET", "JSON");
	}

	private void initView() {
		// Both calendars start at the current time, matching the labels set below. Unless
		// setUIData replaces them, the end must be moved past the start before saving succeeds.
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		// The current user is the default responsible person, with their real name shown further
		// down; setUIData replaces both from the saved schedule.
		responseIds = SharedPrefereceHelper.getString("userid", "");
		dateFormat = new SimpleDateFormat(DATE_FORMAT);
		((TextView) findViewById(R.id.client)).setText("编辑日程");
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_start.setText(dateFormat.format(new Date()));
		tv_end.setText(dateFormat.format(new Date()));
		edt_content = (EditText) findViewById(R.id.edt_content);
		edt_adr = (EditText) findViewById(R.id.edt_adr);
		tv_scheduleType = (TextView) findViewById(R.id.tv_scheduleType);
		tv_personNames = (TextView) findViewById(R.id.tv_personNames);
		tv_responseNames = (TextView) findViewById(R.id.tv_responseNames);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		recycler_file = (BaseRecyclerView) findViewById(R.id.recycler_file);
		tv_responseNames.setText(SharedPrefereceHelper.getString("realname", ""));
	}

	private void setDataAdapter() {
		// reverseLayout is true, so item 0 sits at the bottom and newly appended files show at the
		// top.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
		recycler_file.setLayoutManager(linearLayoutManager);
		fileAdapter = new CommonRecyclerSimpleTypeAdapter<ShareFileModel>(this, fileList, R.layout.item_file_show) {

			@Override
			public void onBindData(final ShareFileModel model, CommonRecyclerViewHolder holder, final int position) {
				ImageView img_fileType = (ImageView) holder.getSubView(R.id.img_fileType);
				TextView tv_delFile = (TextView) holder.getSubView(R.id.tv_delFile);
				TextView tv_fileName = (TextView) holder.getSubView(R.id.tv_fileName);

				String fileName = model.getFileName();
				tv_fileName.setText(fileName);
				int drawableId = ImageUtil.getDrawableId(fileName);

				img_fileType.setImageResource(drawableId);

				tv_delFile.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogUtils.showAlertDialog(EditScheduleActivity.this,
								EditScheduleActivity.this.getString(R.string.dialog_notice),
								EditScheduleActivity.this.getString(R.string.dialog_msg_delete_this_file_or_not),
								new DialogUtils.ClickCallBack() {

									@Override
									public void okClick() {
										// A file with a server id is added to delFileIds so the
										// server removes it on save, while a local pick simply
										// leaves the list. For example, delFileIds "7" becomes
										// "7,9" after removing the file with id 9.
										ShareFileModel fileModel = fileList.get(position);
										String fileId = fileModel.getId();
										if (!TextUtils.isEmpty(fileId)) {
											StringBuilder fileIdBuilder = new StringBuilder();
											if (!TextUtils.isEmpty(delFileIds)) {
												fileIdBuilder.append(delFileIds).append(",").append(fileId);
											}else{
												fileIdBuilder.append(fileId);
											}
											delFileIds = fileIdBuilder.toString();
										}
										fileList.remove(position);
										notifyDataSetChanged();
										// Hides the list once the last attachment is gone,
										// matching the empty case in setUIData.
										if (fileList.size() == 0) {
											recycler_file.setVisibility(View.GONE);
										} else {
											recycler_file.setVisibility(View.VISIBLE);
										}
									}

									@Override
									public void cancleClick() {
									}
								});
					}
				});
			}
		};
		recycler_file.setAdapter(fileAdapter);
		fileAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {

			@Override
			public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
				ShareFileModel model = fileList.get(position);
				String fileName = model.getFileName(), fileDownLoadUrl = null,filePath;
				String fileUrl;
				// Saved files carry a relative url that needs the schedule download base, while
				// local picks carry an absolute path.
				if (!TextUtils.isEmpty(model.getId())) {
					fileUrl = NetConstants.FILE_DOWNlOD_URL_SCHEDULE + model.getFileUrl();
				}else{
					fileUrl = model.getFileUrl();
				}
				// Any url containing "http" is downloaded first; anything else is opened as a
				// local path.
				if (fileUrl.contains("http")) {
					try {
						fileDownLoadUrl = URLEncoder.encode(fileUrl, "utf-8").replaceAll("\\+", "%20");
						fileDownLoadUrl = fileDownLoadUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Downloads are stored under a path built from the file name, and a file
					// already there is opened without downloading again.
					filePath = FileUtils.getCircleShareFilePath(fileName);

					File mFile = new File(filePath);
					if (!mFile.exists()) {
						FileUtils.NewdowLoad(EditScheduleActivity.this, fileDownLoadUrl, filePath, new FileOperation() {

							@Override
							public void onFaild(Throwable t, String strMsg) {
								if (!TextUtils.isEmpty(strMsg)) {
									ToastUtils.showToast(EditScheduleActivity.this,strMsg);
								}else{
									ToastUtils.showToast(EditScheduleActivity.this,"文件下载失败！！");
								}
							}

							@Override
							public void onDone(String path, Object obj) {
								Toast.makeText(EditScheduleActivity.this, "下载成功,文件路径为" + path, Toast.LENGTH_LONG).show();
								// The downloaded File arrives as obj and is opened only when it is
								// present.
								if (obj != null) {
									OpenFileUtils.openFile(((File) obj).getAbsoluteFile(),EditScheduleActivity.this);
								}
							}
						}, true);
					} else {
						OpenFileUtils.openFile(mFile,EditScheduleActivity.this);
					}
				} else {
					File file = new File(model.getFileUrl());
					OpenFileUtils.openFile(file,EditScheduleActivity.this);
				}
			}
		});
	}

	private void setListener() {
		findViewById(R.id.img_file).setOnClickListener(this);
		findViewById(R.id.linear_notice).setOnClickListener(this);
		findViewById(R.id.linear_names).setOnClickListener(this);
		findViewById(R.id.linear_scheduleType).setOnClickListener(this);
		findViewById(R.id.linear_responseNames).setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		btn_file.setOnClickListener(this);
	}

	private void setUIData() {
		// With no saved JSON the form keeps the defaults from initView.
		if (obj!=null) {
			JSONObject scheduleObj = obj.optJSONObject("calendar");
			if (scheduleObj!=null) {
				edt_content.setText(scheduleObj.optString("calendarContent"));
				// Sent back as "id" with the update and used as the key for local schedule rows.
				calendarId = scheduleObj.optString("id");
				edt_adr.setText(scheduleObj.optString("place"));
				tv_responseNames.setText(scheduleObj.optString("rName"));
				String startTime = scheduleObj.optString("startTime");
				tv_start.setText(startTime);
				if (!TextUtils.isEmpty(startTime)) {
					try {
						// A saved time that does not match DATE_FORMAT leaves the calendar at the
						// current time while the label shows the raw text.
						Date parse = dateFormat.parse(startTime);
						 startCalendar.setTime(parse);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				String endTime = scheduleObj.optString("endTime");
				tv_end.setText(endTime);
				if (!TextUtils.isEmpty(endTime)) {
					try {
						Date parse = dateFormat.parse(endTime);
						 endCalendar.setTime(parse);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Saved ids are kept twice: the working copies that the pickers replace, and the
				// exist* snapshots that the save step compares against.
				responseIds = scheduleObj.optString("responsiblePerson");
				existResponseIds = scheduleObj.optString("responsiblePerson");
				ids = scheduleObj.optString("participants");
				existIds = scheduleObj.optString("participants");
				tv_scheduleType.setText(scheduleObj.optString("calendarType"));
				calendarType = scheduleObj.optString("calendarType");
				tv_notice.setText(scheduleObj.optString("remindContent"));
				remindContent = scheduleObj.optString("remindContent");
				// optInt yields 0 when remindTime is absent.
				time = scheduleObj.optInt("remindTime");
				String participants = scheduleObj.optString("participants");
				String pName = scheduleObj.optString("pName");
				if (!TextUtils.isEmpty(participants)) {
					// Drops one trailing comma so the split counts only real ids: "1,2,3," becomes
					// "1,2,3", which gives 3.
					int lastPos = participants.lastIndexOf(",");
					if (lastPos == participants.length()-1) {
						participants = participants.substring(0,lastPos);
					}
					String split[] = participants.split(",");
					StringBuilder stringBuilder = new StringBuilder();

					// With more than three ids the label shows the first two names and the id
					// count, for example "A、B等5位" for 5 ids. This happens only when pName also has
					// more than three names; otherwise the label stays empty. With up to three ids
					// every name is joined with 、.
					if (split.length>3) {
						String nameSplit[] = pName.split(",");
						if (nameSplit.length>3) {
							stringBuilder.append(nameSplit[0]).append("、").append(nameSplit[1]).append("等").append(split.length).append("位");
						}
					}else{
						String nameSplit[] = pName.split(",");
						for (int i = 0; i < nameSplit.length; i++) {
							stringBuilder.append(nameSplit[i]);
							if (i!=nameSplit.length-1) {
								stringBuilder.append("、");
							}
						}
					}
					tv_personNames.setText(stringBuilder.toString());
				}
			}

			// Rebuilds fileList from the saved "file" array; these models carry server ids.
			JSONArray fileArray = obj.optJSONArray("file");
			fileList.clear();
			if (fileArray!=null && fileArray.length()!=0) {
				recycler_file.setVisibility(View.VISIBLE);
				int fileLength = fileArray.length();
				for (int i = 0; i < fileLength; i++) {
					JSONObject fileObj = fileArray.optJSONObject(i);
					ShareFileModel fileModel = JSONToClassUtils.toConverShareFileModel(fileObj);
					fileList.add(fileModel);
				}
			fileAdapter.notifyDataSetChanged();
			}else{
			recycler_file.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_file:
			Intent fileIntent = new Intent(this, FileChooserActivity2.class);
			fileIntent.setType("*/*");
			startActivityForResult(fileIntent, GET_MORE_FILE_FROM_LOCAL);
			break;
		case R.id.tv_start:
			DialogUtils.showDateAndTimeDialog1(this, "选择开始时间",
					new DialogUtils.DialogSelectReturnResultCallBack() {

						@Override
						public void okClick(Dialog dialog, String result,Calendar instance) {
							// The start picker refuses a time at or before now and keeps the
							// previous calendar and label. The end picker accepts any time, and
							// that value is checked only on save.
							int compareResult = instance.compareTo(Calendar.getInstance());
							if (compareResult == 0 || -1 == compareResult) {
								ToastUtils.showToast(EditScheduleActivity.this, "日程开始时间必须在当前时间之后");
							}else{
								startCalendar = instance;
								tv_start.setText(result);
							}
						}

						@Override
						public void cancleClick(Dialog dialog) {
						}

					},startCalendar);
			break;
		case R.id.tv_end:
			DialogUtils.showDateAndTimeDialog1(this, "选择结束时间",
					new DialogUtils.DialogSelectReturnResultCallBack() {

						@Override
						public void okClick(Dialog dialog, String result,Calendar instance) {
							endCalendar = instance;
							tv_end.setText(result);
						}

						@Override
						public void cancleClick(Dialog dialog) {
						}

					},endCalendar);
			break;

		case R.id.linear_scheduleType:

			// When the types are not loaded yet or came back empty, loadNotice fetches them again
			// and parseResponse opens the dialog.
			if (typeList.size() == 0) {
				isReLoadType = true;
				showProgressDialog("加载中...", true);
				loadNotice();
			} else {
				isReLoadType = false;
				showTypeSelectDialog();
			}

			break;
		case R.id.linear_responseNames:
			Intent responseIntent = new Intent(this, ZzjgCricleActivity.class);
			responseIntent.putExtra("MODEL", "schedule");
			// The current comma-separated ids go to the picker as existIds; the picker's answer
			// replaces them in onActivityResult.
			if (!TextUtils.isEmpty(responseIds)) {
				responseIntent.putExtra("existIds", responseIds);
			}
			startActivityForResult(responseIntent, REQUEST_JOIN_RESPONSE_MEMBER);
			break;
		case R.id.linear_names:
			Intent intent = new Intent(this, ZzjgCricleActivity.class);
			intent.putExtra("MODEL", "schedule");
			if (!TextUtils.isEmpty(ids)) {
				intent.putExtra("existIds", ids);
			}
			startActivityForResult(intent, REQUEST_JOIN_MEMBER);
			break;
		case R.id.linear_notice:
			// When the reminder options are missing, loadType fetches them and parseResponse opens
			// the dialog.
			if (noticeList.size() == 0) {
				isReLoadNotice = true;
				showProgressDialog("加载中...", true);
				loadType();
			} else {
				isReLoadNotice = false;
				showNoticeDialog();
			}
			break;
		case R.id.btn_file:
			// Checks run in order: content, then place, then a responsible person, then the time
			// rules. Only the first failure is reported.
			if (TextUtils.isEmpty(edt_content.getText().toString().trim())) {
				ToastUtils.showToast(this, "请输入日程内容");
				edt_content.setFocusable(true);
				edt_content.setFocusableInTouchMode(true);
				edt_content.requestFocus();
			}else if (TextUtils.isEmpty(edt_adr.getText().toString().trim())) {
				ToastUtils.showToast(this, "请输入地点");
				edt_adr.setFocusable(true);
				edt_adr.setFocusableInTouchMode(true);
				edt_adr.requestFocus();
			}else if (TextUtils.isEmpty(responseIds)) {
				ToastUtils.showToast(this, "请选择日程负责人");
			}else {

				Date start = startCalendar.getTime();
				Date end = endCalendar.getTime();

				// The start must be strictly before the end, so equal times are rejected.
				int com1 = startCalendar.compareTo(endCalendar);

				if (com1 == 0 || 1 == com1) {
					ToastUtils.showToast(this, "日程结束时间必须晚于开始时间");
				}else{

					// The end is checked before the start. Since start is already before end, a
					// past end also means a past start, and only the end message appears.
					int endcom = endCalendar.compareTo(Calendar.getInstance());
					if (endcom == 0 || -1 == endcom) {
						ToastUtils.showToast(this, "日程结束时间必须在当前时间之后");
						return;
					}
					int startcom = startCalendar.compareTo(Calendar.getInstance());
						if (startcom == 0 || -1 == startcom) {
							ToastUtils.showToast(this, "日程开始时间必须在当前时间之后");
					}else{

					// The strings sent to the server come from the calendars, not from the labels.
					startTime = dateFormat.format(start);
					endTime = dateFormat.format(end);
					// collect previously saved members that are no longer participants or responsible persons
					if (!TextUtils.isEmpty(existIds) || !TextUtils.isEmpty(existResponseIds)) {
						StringBuilder idBuilder = new StringBuilder();
						if (!TextUtils.isEmpty(existIds)) {
							String split[] = existIds.split(",");
							 for (int i = 0; i < split.length; i++) {
								if (!containsId(ids, split[i]) && !containsId(responseIds, split[i])) {
									if (!TextUtils.isEmpty(idBuilder.toString())) {
										if (!containsId(idBuilder.toString(), split[i])) {
											idBuilder.append(",").append(split[i]);
										}
									}else{
										idBuilder.append(split[i]);
									}
								}
							}
						 }
						if (!TextUtils.isEmpty(existResponseIds)) {
							String split[] = existResponseIds.split(",");
					    	for (int i = 0; i < split.length; i++) {
					    		if (!containsId(ids, split[i]) && !containsId(responseIds, split[i])) {
					    			if (!TextUtils.isEmpty(idBuilder.toString())) {
					    			if (!containsId(idBuilder.toString(), split[i])) {
					    			idBuilder.append(",").append(split[i]);
									}
		    	    			}else{
		    	    			idBuilder.append(split[i]);
							    }
				    		}
					    	}
						}
						delPersonIds = idBuilder.toString();
					}
					// editSchedule reads the startTime, endTime and delPersonIds values set just
					// above.
					editSchedule();
				  }
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A fresh adapter is built on every call, and the tick is restored from typeCurrentPosition.
	 */
	private void showTypeSelectDialog() {
		typeAdapter = new ListCommonAdapter<JSONObject>(this, typeList, R.layout.item_select) {
			@Override
			public void convert(ListCommonViewHolder holder, JSONObject item, int position) {
				TextView tv_name = (TextView) holder.getView(R.id.tv_name);
				ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
				if (typeCurrentPosition == position) {
					iv_icon.setImageResource(R.drawable.ic_select);
				} else {
					iv_icon.setImageResource(R.drawable.ic_select_defalut);
				}
				tv_name.setText(item.optString("calendarTypeName"));
			}
		};

		typeAdapter.setCurrentPosition(typeCurrentPosition);
		DialogUtils.showsSingleSelectAlertDialog(this, "选择日程类型", "确定", new DialogUtils.DialogClickCallBack() {

			@Override
			public void okClick(Dialog dialog) {
				// OK reads the adapter's position, which the item listener keeps equal to
				// typeCurrentPosition, and stores that row's type name.
				int typePos = typeAdapter.getCurrentPosition();
				JSONObject object = typeList.get(typePos);
				calendarType = object.optString("calendarTypeName");
				tv_scheduleType.setText(calendarType);
				dialog.dismiss();
			}

			@Override
			public void cancleClick(Dialog dialog) {
				dialog.dismiss();
			}
		}, typeAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (typeAdapter.getCurrentPosition() != position) {
					typeCurrentPosition = position;
					typeAdapter.setCurrentPosition(position);
					typeAdapter.notifyDataSetChanged();
				}
			}
		}, null);

	}

	/**
	 * Same flow as the type dialog, but OK updates remindContent and time together from one row.
	 */
	private void showNoticeDialog() {

		noticeAdapter = new ListCommonAdapter<JSONObject>(this, noticeList, R.layout.item_select) {
			@Override
			public void convert(ListCommonViewHolder holder, JSONObject item, int position) {

				TextView tv_name = (TextView) holder.getView(R.id.tv_name);
				ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
				tv_name.setText(item.optString("remindContent"));
				if (noticeCurrentPosition == position) {
					iv_icon.setImageResource(R.drawable.ic_select);
				} else {
					iv_icon.setImageResource(R.drawable.ic_select_defalut);
				}
			}
		};

		noticeAdapter.setCurrentPosition(noticeCurrentPosition);
		DialogUtils.showsSingleSelectAlertDialog(this, "选择提醒时间", "确定", new DialogUtils.DialogClickCallBack() {

			@Override
			public void okClick(Dialog dialog) {
				int noticePos = noticeAdapter.getCurrentPosition();
				JSONObject object = noticeList.get(noticePos);
				remindContent = object.optString("remindContent");
				time = object.optInt("remindTime");
				tv_notice.setText(object.optString("remindContent"));
				dialog.dismiss();
			}

			@Override
			public void cancleClick(Dialog dialog) {
				dialog.dismiss();
			}
		}, noticeAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (noticeAdapter.getCurrentPosition() != position) {
					noticeCurrentPosition = position;
					noticeAdapter.setCurrentPosition(position);
					noticeAdapter.notifyDataSetChanged();
				}
			}
		}, null);
	}

	/**
	 * Runs the upload on a new thread; every UI change from there is posted with runOnUiThread.
	 */
	private void editSchedule() {
		showProgressDialog("加载中...", true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result;
				MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,Charset.forName("UTF-8"));

				try {
					// The current user id is sent both as userid and as creator.
					entity.addPart("userid", (new StringBody(SharedPrefereceHelper.getString("userid", ""), Charset.forName("UTF-8"))));
					entity.addPart("participants", (new StringBody(ids, Charset.forName("UTF-8"))));
					entity.addPart("calendarContent", (new StringBody(edt_content.getText().toString().trim(), Charset.forName("UTF-8"))));
					entity.addPart("startTime", (new StringBody(startTime, Charset.forName("UTF-8"))));
					entity.addPart("endTime", (new StringBody(endTime, Charset.forName("UTF-8"))));
					entity.addPart("calendarType", (new StringBody(calendarType, Charset.forName("UTF-8"))));
					entity.addPart("remindContent", (new StringBody(remindContent, Charset.forName("UTF-8"))));
					entity.addPart("time", (new StringBody(time+"", Charset.forName("UTF-8"))));
					entity.addPart("place", (new StringBody(edt_adr.getText().toString().trim(), Charset.forName("UTF-8"))));
					entity.addPart("responsiblePerson", (new StringBody(responseIds, Charset.forName("UTF-8"))));
					entity.addPart("creator", (new StringBody(SharedPrefereceHelper.getString("userid", ""), Charset.forName("UTF-8"))));
					entity.addPart("id", (new StringBody(calendarId, Charset.forName("UTF-8"))));
					
					if (!TextUtils.isEmpty(delFileIds)) {
						entity.addPart("delFileIds", (new StringBody(delFileIds, Charset.forName("UTF-8"))));
					}
					
					if (!TextUtils.isEmpty(delPersonIds)) {
						entity.addPart("delPersonIds", (new StringBody(delPersonIds, Charset.forName("UTF-8"))));
					}
					
					// only newly added local files are uploaded
					for (int k = 0; k < fileList.size(); k++) {
						ShareFileModel fileModel = fileList.get(k);
						if (TextUtils.isEmpty(fileModel.getId())) {
							File file = new File(fileModel.getFileUrl());
							// Each upload part is named after the file's name.
							entity.addPart(fileModel.getFileName(), new FileBody(file));
						}
					}

					// post returns only success or failure of the request; the reply body is read
					// afterwards through getJsonResponse.
					result = HttpTools.post("calendar/updateCalendar.ctl", entity);
					if (result) {
						// Runs on the worker thread, so the progress dialog is dismissed on the UI
						// thread before the reply is examined.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
							}
						});
						JSONObject object = HttpTools.getJsonResponse();
						if (object != null) {
							int code = object.optInt("code");
							String message = object.optString("message");
							// A code of 0 means the update was accepted; any other code shows the
							// server's message and keeps the screen open.
							if (code == 0) {
								String userId = SharedPrefereceHelper.getString("userid", "");
								// If the current user is in neither responsibleIds nor ids, the
								// local record and system event are cancelled; otherwise they are
								// created or updated.
								if (!containsId(responseIds, userId) && (TextUtils.isEmpty(ids) || !containsId(ids, userId)) ) {
									cancelScheduleTable();
								}else{
									createOrUpdateScheduleTable();
								}
								showToastOnMainThread("编辑成功！！");
								// Activity.RESULT_OK tells the caller the schedule changed.
								setResult(Activity.RESULT_OK);
								finish();
								
							} else {
								showToastOnMainThread(message);
							}
						} else {
							showToastOnMainThread("编辑失败！！");
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
							}
						});

						showToastOnMainThread("网络出现异常,请检查网络！！");
					}
				} catch (UnsupportedEncodingException e) {
					// The progress dialog is not dismissed on this path.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void createOrUpdateScheduleTable() {
		boolean isHave = false;
		
		// Looks up the local row by the current user and the server schedule id; a null result
		// leads to an insert instead of an update.
		ScheduleMinisecModel model = ScheduleDbManage.getFirst(EditScheduleActivity.this, SharedPrefereceHelper.getString("userid", ""), calendarId,true);
		if (model != null) {
			isHave = true;
		}
		if (!isHave) {
			model = new ScheduleMinisecModel();
		}
		
		String content = edt_content.getText().toString().trim();
		// Parsed with the same pattern as DATE_FORMAT, so these are the times the user chose.
		Long lStartTime = DateUtil.date2TimeStamp(startTime, "yyyy年MM月dd日 HH:mm");
		Long lEndTime = DateUtil.date2TimeStamp(endTime, "yyyy年MM月dd日 HH:mm");
		
		// Stores the JSON received in the intent, not the edited fields.
		model.setJsonData(obj.toString());
		model.setScheduleType(calendarType);
		model.setUser_id(SharedPrefereceHelper.getString("userid", ""));
		model.setSchedule_id(calendarId);
		model.setContent(content);
		model.setStartTime(lStartTime + "");
		model.setEndTime(lEndTime + "");
		model.setTime(System.currentTimeMillis() + "");
		model.setMiniNum(0);
		model.setStatus(0);
		model.setPre_time(time);
		model.setCalendarStatus(2);
		model.setObligate1("");
		model.setObligate2("");
		model.setObligate3("");

		// id of the event in the system calendar
		String calendarId = model.getCalendarId();
		
		// Adds a system event when the row has none and otherwise updates the existing one; the
		// returned id is written back to the row.
		if (TextUtils.isEmpty(calendarId)) {
			calendarId = CalendarUtils.addCalendarEvent(EditScheduleActivity.this,content, "",lStartTime, lEndTime,time);
		}else{
			calendarId = CalendarUtils.updateCalendarEvent(EditScheduleActivity.this, Long.valueOf(calendarId), content, "", lStartTime, lEndTime,time);
		}
		model.setCalendarId(calendarId);
		if (!isHave) {
			ScheduleDbManage.insertSchedule(EditScheduleActivity.this, model);
		} else {
			ScheduleDbManage.updateSchedule(EditScheduleActivity.this, model);
		}
	}
	
	private void cancelScheduleTable() {
		
		// Only an existing row is changed; with none, nothing happens.
		ScheduleMinisecModel model = ScheduleDbManage.getFirst(EditScheduleActivity.this, SharedPrefereceHelper.getString("userid", ""), calendarId,true);
		if (model != null) {
			model.setCalendarStatus(4);
			model.setMiniNum(0);
			model.setStatus(0);
			model.setNum(0);
			// Deletes the system calendar event first, then clears its id so a later edit would
			// add a new one.
			if (!TextUtils.isEmpty(model.getCalendarId())) {
				CalendarUtils.deleteCalendarEvent(EditScheduleActivity.this, Long.valueOf(model.getCalendarId()));
			}
			model.setCalendarId("");
			ScheduleDbManage.updateSchedule(EditScheduleActivity.this, model);
		}
	}

	/**
	 * Matches whole comma-separated tokens, so containsId("12,34", "3") is false and
	 * containsId("12,34", "34") is true.
	 */
	private boolean containsId(String list, String id) {
		for (String s : list.split(",")) {
			if (s.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets the upload thread show toasts.
	 */
	private void showToastOnMainThread(final String title) {
		EditScheduleActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastUtils.showToast(EditScheduleActivity.this, title);
			}
		});
	}

	@Override
	public void parseResponse(NBRequest1 params) {
		// Both option requests land here; the URL decides which list the "msg" array fills.
		String url = params.getUrl();
		JSONObject object = params.getJSONObject();

		if (object != null) {
			boolean success = object.optBoolean("success");
			if (success) {
				if (url.equals("/app/notice/get_remindTime.htk")) {
					JSONArray array = object.optJSONArray("msg");
					noticeList.clear();
					if (array!=null && array.length()!=0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject noticeObj = array.optJSONObject(i);
							noticeList.add(noticeObj);
						}
					// The dialog opens only when a tap triggered this load.
					if (isReLoadNotice) {
						showNoticeDialog();
					}
					}else{
						ToastUtils.showToast(this, "无提醒");
					}
				} else if (url.equals("/app/notice/get_calendarType.htk")) {
					JSONArray array = object.optJSONArray("msg");
					typeList.clear();
					if (array!=null && array.length()!=0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject noticeObj = array.optJSONObject(i);
							typeList.add(noticeObj);
						}
					// The flag is cleared so a later reload does not pop the dialog open on its
					// own.
					if (isReLoadType) {
						isReLoadType = false;
						showTypeSelectDialog();
					}
					}else{
						ToastUtils.showToast(this, "无日程类型可选择");
					}
				}
			} else {
				// A reply without success, or no JSON at all, only shows a failure toast; the
				// lists keep their previous contents.
				if (url.equals("/app/notice/get_calendarType.htk")) {
					ToastUtils.showToast(this, "日程类型加载失败");
				} else if (url.equals("/app/notice/get_remindTime.htk")) {
					ToastUtils.showToast(this, "日程提醒时间加载失败");
				}
			}
		} else {
			if (url.equals("/app/notice/get_calendarType.htk")) {
				ToastUtils.showToast(this, "日程类型加载失败");
			} else if (url.equals("/app/notice/get_remindTime.htk")) {
				ToastUtils.showToast(this, "日程提醒时间加载失败");
			}
		}

	}

	@Override
	public void LeftAction(View v) {
		// Closes without setResult, so the caller receives RESULT_CANCELED and treats the schedule
		// as unchanged.
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as a picker closed with back, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			ArrayList<File> files = null;
			ArrayList<String> nameList = null;
			StringBuilder stringBuilder;
			switch (requestCode) {
			case GET_MORE_FILE_FROM_LOCAL:
				if (data != null) {
					// Each picked File becomes a model with no id, so it is uploaded on save and
					// opened by its absolute path.
					files = (ArrayList<File>) data.getSerializableExtra("paths");
					if (files != null && files.size() != 0) {
						for (int i = 0; i < files.size(); i++) {
							File file = files.get(i);
							ShareFileModel fileModel = new ShareFileModel();
							String absolutePath = file.getAbsolutePath();
							fileModel.setFileUrl(absolutePath);
							fileModel.setFileName(file.getName());
							fileList.add(fileModel);
						}
						recycler_file.setVisibility(View.VISIBLE);
						fileAdapter.notifyDataSetChanged();
					}
				}
				break;
			case REQUEST_JOIN_MEMBER:
				if (data != null) {
					nameList = data.getStringArrayListExtra("nameList");
					// The picker's id string replaces ids wholesale. More than two names show as
					// the first two plus a count, for example "A、B等4位".
					ids = data.getStringExtra("ids");
					if (nameList != null) {
						stringBuilder = new StringBuilder();
						if (nameList.size()>2) {
							stringBuilder.append(nameList.get(0)).append("、").append(nameList.get(1)).append("等").append(nameList.size()+"位");
						}else{
						for (int i = 0; i < nameList.size(); i++) {
							if (i != 0) {
								stringBuilder.append("、");
							}
							stringBuilder.append(nameList.get(i));
						}
						}
						tv_personNames.setText(stringBuilder.toString());
					}
				}
				break;
			case REQUEST_JOIN_RESPONSE_MEMBER:
				if (data != null) {
					nameList = data.getStringArrayListExtra("nameList");
					// All responsible names are listed, joined with 、.
					responseIds = data.getStringExtra("ids");
					if (nameList != null) {
						stringBuilder = new StringBuilder();
						for (int i = 0; i < nameList.size(); i++) {
							if (i != 0) {
								stringBuilder.append("、");
							}
							stringBuilder.append(nameList.get(i));
						}
						tv_responseNames.setText(stringBuilder.toString());
					}
				}
				break;
			default:
				break;
			}
		}

	}
}
