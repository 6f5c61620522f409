/*
 * Builds a screen for creating a schedule entry, collects its fields, checks them, and posts them
 * with any chosen attachments as one multipart request. On open it fetches the list of schedule
 * types and the list of reminder options, and the first entry of each becomes the default choice.
 * If the user taps either selector while its list is still empty, the list is fetched again and
 * its dialog opens once the reply arrives. The upload runs on a worker thread. On success it may
 * also add a device calendar event and a local database row, and then it closes the screen with
 * RESULT_OK.
 */
package com.dorvonor.china.jstx.activity;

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

import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgCricleActivity;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CalendarUtils;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.BaseRecyclerView;
import com.selnedor.afilechooser.FileChooserActivity2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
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
import org.json.JSONObject;

/**
 * Holds the form state in fields that several steps share: the pickers, the selection dialogs, the
 * request replies, onActivityResult and the upload thread all read or write the same strings and
 * lists.
 */
public class CreateNewScheduleActivity extends NBActivity1 implements View.OnClickListener {

    /**
     * Minute-precision pattern (year, month, day, hour, minute) used for the labels, for the time
     * strings that are sent, and to parse those strings back into timestamps in
     * createScheduleTable.
     */
    private static final String DATE_FORMAT = "yyyy年MM月dd日 HH:mm";

    private TextView tv_start, tv_end, tv_scheduleType, tv_personNames, tv_responseNames, tv_notice;
    private EditText edt_content, edt_adr;
    /**
     * Both start at the moment the screen is built and are replaced by whatever Calendar the
     * date-time dialog returns.
     */
    private Calendar startCalendar, endCalendar;
    private Button btn_file;
    /**
     * ids and responseIds are comma-joined user id strings taken from the member picker;
     * calendarType and remindContent hold the display name of the chosen option.
     */
    private String startTime, endTime, calendarType, ids, remindContent, responseIds;
    private BaseRecyclerView recycler_file;
    private CommonRecyclerSimpleTypeAdapter<File> fileAdapter;
    /**
     * Attachments in the order they were picked; the file adapter shows this list and the upload
     * sends it.
     */
    private ArrayList<File> fileList = new ArrayList<>();

    private ArrayList<String> scheduleList = new ArrayList<>();
    private List<JSONObject> typeList = new ArrayList<>();
    private List<JSONObject> noticeList = new ArrayList<>();
    private ListCommonAdapter typeAdapter;
    private ListCommonAdapter noticeAdapter;
    private SimpleDateFormat dateFormat;

    /**
     * Index of the highlighted row in each selection dialog, kept across openings so a dialog
     * reopens on the last row tapped.
     */
    private int typeCurrentPosition = 0;
    private int noticeCurrentPosition = 0;
    /**
     * Reminder value sent as the "time" part and stored as pre_time; it stays 0 if no reminder
     * list ever loaded.
     */
    private int time;

    /**
     * Set only when a tap found the matching list empty, so parseResponse opens the dialog only
     * for a fetch the user asked for and not for the fetches made in onCreate.
     */
    private boolean isReLoadNotice = false;
    private boolean isReLoadType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_schedule);

        initView();

        setDataAdapter();

        setListener();

        // Both requests go out at once and their replies come back through parseResponse, which
        // tells them apart by URL.
        loadType();
        loadNotice();
    }

    /**
     * Fetches the schedule-type list (get_calendarType); parseResponse fills typeList from it.
     */
    private void loadNotice() {
        HashMap<String, String> params = new HashMap<>();

        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/notice/get_calendarType.htk", params, "GET", "JSON");
    }

    /**
     * Fetches the reminder-time list (get_remindTime); parseResponse fills noticeList from it.
     */
    private void loadType() {
        HashMap<String, String> params = new HashMap<>();

        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/notice/get_remindTime.htk", params, "GET", "JSON");
    }

    private void initView() {
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // The current user starts as the responsible person, so that check passes unless the
        // picker later returns an empty id string.
        responseIds = SharedPrefereceHelper.getString("userid","");

        dateFormat = new SimpleDateFormat(DATE_FORMAT);
        ((TextView) findViewById(R.id.client)).setText("新建日程");
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("完成");
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);

        // These labels only show the current moment; the calendars behind them are set on their
        // own in initView.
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
        // reverseLayout is true, so the last file in fileList is drawn at the top of the list.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        recycler_file.setLayoutManager(manager);
        fileAdapter = new CommonRecyclerSimpleTypeAdapter<File>(this, fileList, R.layout.item_file_show) {
            @Override
            public void onBindData(File file, CommonRecyclerViewHolder holder, final int position) {
                ImageView img_fileType = holder.getSubView(R.id.img_fileType);
                TextView tv_delFile = holder.getSubView(R.id.tv_delFile);
                TextView tv_fileName = holder.getSubView(R.id.tv_fileName);

                String fileName = file.getName();
                tv_fileName.setText(fileName);
                int drawableId = ImageUtil.getDrawableId(fileName);

                img_fileType.setImageResource(drawableId);

                tv_delFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete asks first; on OK the file is removed from fileList at the
                        // position captured when the row was bound, and the list is hidden once it
                        // holds no files.
                        DialogUtils.showAlertDialog(CreateNewScheduleActivity.this, getString(R.string.dialog_notice),
                                getString(R.string.dialog_msg_delete_this_file_or_not), new DialogUtils.ClickCallBack() {
                                    @Override
                                    public void cancleClick() {
                                        //不删除
                                    }

                                    @Override
                                    public void okClick() {
                                        //删除文件
                                        fileList.remove(position);
                                        notifyDataSetChanged();
                                        if (fileList.size() == 0) {
                                            recycler_file.setVisibility(View.GONE);
                                        } else {
                                            recycler_file.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                    }
                });
            }
        };
        recycler_file.setAdapter(fileAdapter);

        // Tapping a row opens that file for preview.
        fileAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                //预览文件
                File file = fileList.get(position);
                OpenFileUtils.openFile(file, CreateNewScheduleActivity.this);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_file:
                //添加文件
                Intent chooseFileIntent = new Intent(this, FileChooserActivity2.class);
                // Any MIME type is allowed; the chooser returns its picks as a serialized "paths"
                // list handled in onActivityResult.
                chooseFileIntent.setType("*/*");
                startActivityForResult(chooseFileIntent, GET_MORE_FILE_FROM_LOCAL);
                break;
            case R.id.tv_start:
                //选择开始时间
                DialogUtils.showDateAndTimeDialog1(this, "选择开始时间", new DialogUtils.DialogSelectReturnResultCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                    }

                    @Override
                    public void okClick(Dialog dialog, String result, Calendar calendar) {
                        // Calendar.compareTo gives -1, 0 or 1, so a picked start at or before now
                        // is refused and the old start stays.
                        int result1 = calendar.compareTo(Calendar.getInstance());
                        if (result1 == 0 || -1 == result1) {
                            ToastUtils.showToast(CreateNewScheduleActivity.this, "日程开始时间必须在当前时间之后");
                        } else {
                            startCalendar = calendar;
                            tv_start.setText(result);
                        }
                    }
                }, startCalendar);
                break;
            case R.id.tv_end:
                //选择结束时间
                DialogUtils.showDateAndTimeDialog1(this, "选择结束时间", new DialogUtils.DialogSelectReturnResultCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                    }

                    @Override
                    public void okClick(Dialog dialog, String result, Calendar calendar) {
                        // The end is accepted without a check here; the submit step checks it
                        // against the start and against now.
                        endCalendar = calendar;
                        tv_end.setText(result);
                    }
                }, endCalendar);
                break;
            case R.id.linear_scheduleType:
                //日程类型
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
                //日程负责人
                Intent responseIntent = new Intent(CreateNewScheduleActivity.this, ZzjgCricleActivity.class);
                responseIntent.putExtra("MODEL", "schedule");
                // Passes the ids already chosen so the picker can mark them; the same is done for
                // participants below.
                if (!TextUtils.isEmpty(responseIds)) {
                    responseIntent.putExtra("existIds", responseIds);
                }
                startActivityForResult(responseIntent, REQUEST_JOIN_RESPONSE_MEMBER);
                break;
            case R.id.linear_names:
                //成员
                Intent intent = new Intent(CreateNewScheduleActivity.this, ZzjgCricleActivity.class);
                intent.putExtra("MODEL", "schedule");
                if (!TextUtils.isEmpty(ids)) {
                    intent.putExtra("existIds", ids);
                }
                startActivityForResult(intent, REQUEST_JOIN_MEMBER);
                break;
            case R.id.linear_notice:
                //提醒时间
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
                //完成
                String content = edt_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(CreateNewScheduleActivity.this, "请输入日程内容");
                    edt_content.setFocusable(true);
                    edt_content.setFocusableInTouchMode(true);
                    edt_content.requestFocus();
                    return;
                }

                String address = edt_adr.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showToast(CreateNewScheduleActivity.this, "请输入地点");
                    edt_adr.setFocusable(true);
                    edt_adr.setFocusableInTouchMode(true);
                    edt_adr.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(calendarType)) {
                    ToastUtils.showToast(CreateNewScheduleActivity.this, "请选择日程类型");
                    return;
                }
                // Drops one trailing comma from the id string, for example "12,34," (length 6,
                // last comma at index 5) becomes "12,34". Only one is removed, so "12,," becomes
                // "12,".
                if (!TextUtils.isEmpty(ids)) {
                    int lastId = ids.lastIndexOf(",");
                    int length = ids.length();
                    if (lastId == length - 1) {
                        ids = ids.substring(0, lastId);
                    }
                }
                // Same single trailing-comma cleanup as for participants, but an empty value
                // blocks submission.
                if (TextUtils.isEmpty(responseIds)) {
                    ToastUtils.showToast(CreateNewScheduleActivity.this, "请选择日程负责人");
                    return;
                } else {
                    int lastId1 = responseIds.lastIndexOf(",");
                    int length1 = responseIds.length();
                    if (lastId1 == length1 - 1) {
                        responseIds = responseIds.substring(0, lastId1);
                    }
                }

                Date start = startCalendar.getTime();
                Date end = endCalendar.getTime();

                // Times left at their defaults both lie at or before the moment of submitting, so
                // one of these checks refuses them. The user must pick a start in the future and
                // an end after it.
                int com1 = startCalendar.compareTo(endCalendar);
                if (com1 == 0 || 1 == com1) {
                    ToastUtils.showToast(CreateNewScheduleActivity.this, "日程结束时间必须晚于开始时间");
                } else {
                    int endCompare = endCalendar.compareTo(Calendar.getInstance());
                    if (endCompare == 0 || -1 == endCompare) {
                        ToastUtils.showToast(CreateNewScheduleActivity.this, "日程结束时间必须在当前时间之后");
                    } else {
                        int startCompare = startCalendar.compareTo(Calendar.getInstance());
                        if (startCompare == 0 || -1 == startCompare) {
                            ToastUtils.showToast(CreateNewScheduleActivity.this, "日程开始时间必须在当前时间之后");
                        } else {
                            // Formatting to minutes drops seconds from what is sent, so a start
                            // picked a few seconds ahead can still be sent as the current minute.
                            startTime = dateFormat.format(start);
                            endTime = dateFormat.format(end);

                            //提交数据
                            createSchedule();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds a single-choice dialog over typeList; a row tap only moves the highlight, and only OK
     * copies the highlighted type's name into calendarType and the label. Cancel leaves
     * calendarType as it was, but the moved highlight is kept for the next opening.
     */
    private void showTypeSelectDialog() {
        typeAdapter = new ListCommonAdapter<JSONObject>(CreateNewScheduleActivity.this, typeList, R.layout.item_select) {
            @Override
            public void convert(ListCommonViewHolder holder, JSONObject item, int position) {
                TextView tv_name = holder.getView(R.id.tv_name);
                ImageView iv_icon = holder.getView(R.id.iv_icon);

                if (typeCurrentPosition == position) {
                    iv_icon.setImageResource(R.drawable.ic_select);
                } else {
                    iv_icon.setImageResource(R.drawable.ic_select_defalut);
                }
                tv_name.setText(item.optString("calendarTypeName"));
            }
        };
        typeAdapter.setCurrentPosition(typeCurrentPosition);
        DialogUtils.showsSingleSelectAlertDialog(CreateNewScheduleActivity.this,
                "选择日程类型", "确定", new DialogUtils.DialogClickCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog) {
                        // Reads the adapter's position, which the row-tap handler keeps equal to
                        // typeCurrentPosition.
                        int typePos = typeAdapter.getCurrentPosition();
                        JSONObject object = typeList.get(typePos);
                        //类型名
                        calendarType = object.optString("calendarTypeName");

                        tv_scheduleType.setText(calendarType);
                        dialog.dismiss();
                    }
                }, typeAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Tapping the row already highlighted skips the redraw.
                        if (typeAdapter.getCurrentPosition() != position) {
                            typeCurrentPosition = position;
                            typeAdapter.setCurrentPosition(position);
                            typeAdapter.notifyDataSetChanged();
                        }
                    }
                }, null);
    }

    /**
     * Same single-choice flow as the type dialog, over noticeList; OK sets both the reminder text
     * and the numeric time from the chosen entry.
     */
    private void showNoticeDialog() {
        noticeAdapter = new ListCommonAdapter<JSONObject>(CreateNewScheduleActivity.this, noticeList, R.layout.item_select) {
            @Override
            public void convert(ListCommonViewHolder holder, JSONObject item, int position) {
                TextView tv_name = holder.getView(R.id.tv_name);
                ImageView iv_icon = holder.getView(R.id.iv_icon);
                tv_name.setText(item.optString("remindContent"));

                if (noticeCurrentPosition == position) {
                    iv_icon.setImageResource(R.drawable.ic_select);
                } else {
                    iv_icon.setImageResource(R.drawable.ic_select_defalut);
                }
            }
        };
        noticeAdapter.setCurrentPosition(noticeCurrentPosition);
        DialogUtils.showsSingleSelectAlertDialog(CreateNewScheduleActivity.this,
                "选择提醒时间", "确定", new DialogUtils.DialogClickCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog) {
                        int noticePos = noticeAdapter.getCurrentPosition();
                        JSONObject object = noticeList.get(noticePos);
                        remindContent = object.optString("remindContent");
                        // optInt gives 0 when the entry has no usable remindTime.
                        time = object.optInt("remindTime");

                        tv_notice.setText(object.optString("remindContent"));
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
     * 新建日程
     */
    private void createSchedule() {
        showProgressDialog("新建中...", true);
        // The network post blocks, so it runs on a new thread; every UI change from here is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // BROWSER_COMPATIBLE mode with UTF-8 so non-ASCII field values and file names are
                // encoded in UTF-8.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
                try {
                    //用户id
                    entity.addPart("userid", new StringBody(SharedPrefereceHelper.getString("userid", ""), Charset.forName("UTF-8")));
                    if (!TextUtils.isEmpty(ids)) {
                        entity.addPart("participants", new StringBody(ids, Charset.forName("UTF-8")));
                    }

                    entity.addPart("calendarContent", new StringBody(edt_content.getText().toString().trim(), Charset.forName("UTF-8")));
                    entity.addPart("startTime", new StringBody(startTime, Charset.forName("UTF-8")));
                    entity.addPart("endTime", new StringBody(endTime, Charset.forName("UTF-8")));
                    entity.addPart("calendarType", new StringBody(calendarType, Charset.forName("UTF-8")));
                    // remindContent is null if no reminder list ever loaded, so an empty string is
                    // sent in its place.
                    entity.addPart("remindContent", new StringBody(remindContent == null ? "" : remindContent, Charset.forName("UTF-8")));
                    //time
                    entity.addPart("time", new StringBody(time + "", Charset.forName("UTF-8")));
                    //adr
                    entity.addPart("place", new StringBody(edt_adr.getText().toString().trim(), Charset.forName("UTF-8")));
                    entity.addPart("responsiblePerson", new StringBody(responseIds, Charset.forName("UTF-8")));
                    entity.addPart("creator", new StringBody(SharedPrefereceHelper.getString("userid", ""), Charset.forName("UTF-8")));
                    entity.addPart("personalNo", new StringBody(SharedPrefereceHelper.getString("userAisinNum", ""), Charset.forName("UTF-8")));

                    //文件
                    for (int k = 0; k < fileList.size(); k++) {
                        File file = fileList.get(k);
                        String fileName = file.getName();
                        // Each attachment's part is named after its file name, so two files with
                        // the same name produce two parts with the same name.
                        entity.addPart(fileName, new FileBody(file));
                    }

                    // A true result only means the request went through; the server's own result
                    // is read from the JSON code below.
                    boolean success = HttpTools.post("calendar/saveCalendarInfo.ctl", entity);
                    if (success) {
                        // The progress dialog is cleared before the reply is parsed, so it also
                        // goes away when the reply is null or has a nonzero code.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                        org.json.JSONObject object = HttpTools.getJsonResponse();
                        if (object != null) {
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            // Code 0 marks success; any other code shows the server's message and
                            // leaves the form open for another try.
                            if (code == 0) {

                                //判断是否创建日历
                                String userId = SharedPrefereceHelper.getString("userid", "");
                                // A local calendar entry and database row are made only when the
                                // current user is among the responsible people or the
                                // participants. Both id fields are comma-joined strings checked
                                // entry by entry.
                                if (containsId(responseIds, userId) || (!TextUtils.isEmpty(ids) && containsId(ids, userId))) {
                                    // The reply's "body" value is used as the schedule id in the
                                    // local row.
                                    createScheduleTable(object.optString("body"));
                                }

                                showToastOnMainThread("新建成功！！");

                                // Reports success to the screen that opened this one before
                                // closing.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToastOnMainThread(message);
                            }
                        } else {
                            showToastOnMainThread("新建失败！！");
                        }
                    } else {
                        // Transport failure: the form stays filled in so the user can submit
                        // again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                        showToastOnMainThread("网络出现异常,请检查网络！！");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Saves a local copy of the schedule just created. The stored start and end come from parsing
     * the sent minute-precision strings, and the row keeps the id of the device calendar event
     * created here.
     */
    private void createScheduleTable(String scheduleId) {
        ScheduleMinisecModel scheduleModel = new ScheduleMinisecModel();
        // Reuses DATE_FORMAT so these strings parse back exactly; the strings carry no seconds.
        Long lStartTime = DateUtil.date2TimeStamp(startTime, DATE_FORMAT);
        Long lEndTime = DateUtil.date2TimeStamp(endTime, DATE_FORMAT);
        String content = edt_content.getText().toString().trim();
        scheduleModel.setJsonData("");
        scheduleModel.setScheduleType(calendarType);
        scheduleModel.setUser_id(SharedPrefereceHelper.getString("userid", ""));

        scheduleModel.setSchedule_id(scheduleId);

        scheduleModel.setTitle("");
        scheduleModel.setContent(content);
        scheduleModel.setStartTime(String.valueOf(lStartTime));
        scheduleModel.setEndTime(String.valueOf(lEndTime));
        scheduleModel.setTime("");
        scheduleModel.setMiniNum(0);
        scheduleModel.setStatus(0);
        scheduleModel.setPre_time(time);
        scheduleModel.setNum(0);

        //设置日历
        String description = "";
        // The reminder value goes to the calendar event along with the content and the two
        // timestamps; the returned id is kept so the row stays linked to that event.
        String calendarId = CalendarUtils.addCalendarEvent(CreateNewScheduleActivity.this, content, description, lStartTime, lEndTime, time);

        scheduleModel.setCalendarId(calendarId);
        // The row is inserted only after the event call, so it holds whatever id that call
        // returned.
        ScheduleDbManage.insertSchedule(CreateNewScheduleActivity.this, scheduleModel);
    }

    /**
     * Splits a comma-joined id list and compares each trimmed entry in full, so "7, 12" contains
     * "12" but "112" does not match "12". The caller must not pass a null list.
     */
    private static boolean containsId(String idList, String id) {
        for (String s : idList.split(",")) {
            if (s.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a toast for the upload thread, which cannot touch views itself.
     */
    private void showToastOnMainThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(CreateNewScheduleActivity.this, title);
            }
        });
    }

    /**
     * Handles both list fetches. The progress dialog is dismissed first in every case, and the URL
     * chooses which list is refilled. A reply that is null or has success false only shows a
     * load-failed toast, leaving the list empty so the next tap fetches again.
     */
    @Override
    public void parseResponse(NBRequest1 request1) {
        dismissProgressDialog();
        final String url = request1.getUrl();
        final org.json.JSONObject object = request1.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            if (success) {
                // The list is cleared before refilling, so a repeat fetch replaces entries rather
                // than appending them.
                if (url.equals("/app/notice/get_remindTime.htk")) {
                    org.json.JSONArray array = object.optJSONArray("msg");
                    noticeList.clear();
                    // An empty or missing array leaves the list empty. The next tap on the
                    // selector then asks for it again.
                    if (array == null || array.length() == 0) {
                        ToastUtils.showToast(CreateNewScheduleActivity.this, "无提醒");
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            org.json.JSONObject noticeObj = array.optJSONObject(i);
                            noticeList.add(noticeObj);
                        }
                        // The first entry becomes the default reminder, so a form submitted
                        // without opening the dialog still sends a reminder.
                        time = noticeList.get(0).optInt("remindTime");
                        remindContent = noticeList.get(0).optString("remindContent");
                        tv_notice.setText(remindContent);
                        // Opens the dialog only when this fetch came from a tap on the empty
                        // selector.
                        if(isReLoadNotice) {
                            showNoticeDialog();
                        }
                    }
                }else  if(url.equals("/app/notice/get_calendarType.htk")){
                    org.json.JSONArray array = object.optJSONArray("msg");
                    typeList.clear();
                    if (array == null || array.length() == 0) {
                        ToastUtils.showToast(CreateNewScheduleActivity.this, "无日程类型可选择");
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            org.json.JSONObject noticeObj = array.optJSONObject(i);
                            typeList.add(noticeObj);
                        }
                        // The first type becomes the default, which lets the type check on submit
                        // pass without opening the dialog.
                        calendarType = typeList.get(0).optString("calendarTypeName");
                        tv_scheduleType.setText(calendarType);
                        if(isReLoadType) {
                            showTypeSelectDialog();
                        }
                    }
                }
            }else{
                // A reply whose success flag is false, with the failure toast picked by URL.
                if(url.equals("/app/notice/get_calendarType.htk")){
                    ToastUtils.showToast(CreateNewScheduleActivity.this, "日程类型加载失败");
                }else if(url.equals("/app/notice/get_remindTime.htk")){
                    ToastUtils.showToast(CreateNewScheduleActivity.this, "日程提醒时间加载失败");
                }
            }
        }else{
            // A reply that gave no JSON object at all gets the same toasts.
            if(url.equals("/app/notice/get_calendarType.htk")){
                ToastUtils.showToast(CreateNewScheduleActivity.this, "日程类型加载失败");
            }else if(url.equals("/app/notice/get_remindTime.htk")){
                ToastUtils.showToast(CreateNewScheduleActivity.this, "日程提醒时间加载失败");
            }
        }
    }

    /**
     * Covers both list fetches; it clears a pending "loading" dialog so the user can tap a
     * selector again.
     */
    @Override
    protected void netErrorOperation(String url) {
        super.netErrorOperation(url);
        dismissProgressDialog();
        ToastUtils.showToast(CreateNewScheduleActivity.this,"网络异常");
    }

    /**
     * The back action closes the screen without saving and without setting a result.
     */
    @Override
    public void LeftAction(View view) {
        finish();
    }

    /**
     * Request codes that onActivityResult switches on: 1 for attachments, 2 for participants, 3
     * for the responsible person.
     */
    private static final int GET_MORE_FILE_FROM_LOCAL = 1;  //获取文件
    private static final int REQUEST_JOIN_MEMBER = 2;   //请求参与日程人员
    private static final int REQUEST_JOIN_RESPONSE_MEMBER = 3;   //请求负责日程负责人员

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, so earlier picks stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GET_MORE_FILE_FROM_LOCAL:
                    //获取本地文件
                    if (data != null) {
                        ArrayList<File> paths = (ArrayList<File>) data.getSerializableExtra("paths");
                        if (paths != null && paths.size() != 0) {

                            // New picks are added after the existing attachments; nothing removes
                            // duplicates.
                            for (int i = 0; i < paths.size(); i++) {
                                fileList.add(paths.get(i));
                            }
                            recycler_file.setVisibility(View.VISIBLE);

                            fileAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case REQUEST_JOIN_MEMBER:
                    //请求参与日程人员
                    if (data != null) {
                        ArrayList<String> nameList = data.getStringArrayListExtra("nameList");
                        // The picker's id string replaces any earlier selection; if the picker
                        // leaves out "ids", ids becomes null and no participants part is sent.
                        ids = data.getStringExtra("ids");

                        if (nameList != null) {
                            StringBuilder sb = new StringBuilder();

                            // Over two names the label is shortened to the first two plus a count,
                            // so four people show as "A、B等4位"; one or two names are joined with 、.
                            if (nameList.size() > 2) {
                                sb.append(nameList.get(0)).append("、").append(nameList.get(1)).append("等").append(nameList.size() + "位");
                            } else {
                                for (int i = 0; i < nameList.size(); i++) {
                                    if (i == 0) {
                                        sb.append(nameList.get(i));
                                    } else {
                                        sb.append("、").append(nameList.get(i));
                                    }
                                }
                            }
                            tv_personNames.setText(sb.toString());
                        }
                    }
                    break;

                case REQUEST_JOIN_RESPONSE_MEMBER:
                    //请求负责日程人员
                    if (data != null) {
                        ArrayList<String> nameList = data.getStringArrayListExtra("nameList");
                        // Replaces the default (the current user) with the picked ids; a null or
                        // empty value here blocks submission.
                        responseIds = data.getStringExtra("ids");
                        if (nameList != null) {
                            StringBuilder sb = new StringBuilder();

                            // All responsible names are joined with 、 without shortening, unlike
                            // the participant label.
                            for (int i = 0; i < nameList.size(); i++) {
                                if (i == 0) {
                                    sb.append(nameList.get(i));
                                } else {
                                    sb.append("、").append(nameList.get(i));
                                }
                            }
                            tv_responseNames.setText(sb.toString());
                        }
                    }
                    break;
            }
        }
    }
}
