/*
 * Shows one shared schedule fetched by the id in the launching Intent: its content, place,
 * participants, time range, attached files and replies, with a reply box and an emoji panel.
 * loadDetail, sendReply and deSchedule each post a form to a server endpoint through NBRequest,
 * and every answer comes back to parseResponse or netErrorOperation, which branch on the endpoint
 * path. The detail response fills fileList and replyList, which the two RecyclerView adapters
 * read, and stores scheduleObj and editObj, which the reply, cancel and edit actions use later. A
 * "schedule_news" broadcast for this schedule and a successful return from the edit screen both
 * trigger a reload.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.chatnet.FileOperation;
import com.dorvonor.china.chatnet.FileUtils;
import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.jstx.model.ShareFileModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.CalendarUtils;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FaceMapTools;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.CirclePageIndicator;
import com.dorvonor.china.jstx.view.TypeSetTextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: ScheduleDetailActivity.java
 * @Package com.dorvonor.china.jstx.activity
 * @Description: 日程详情页
 */
public class ScheduleDetailActivity extends NBActivity implements View.OnClickListener {
    /**
     * Request code for EditScheduleActivity; onActivityResult reloads the detail only when this
     * code comes back with RESULT_OK.
     */
    private static final int REQUEST_EDIT = 1;
    private TextView tv_scheduleContent, tv_time, tv_adr, tv_names, tv_responseNames, tv_responseContent, tv_moreNames;
    private ScrollView content;
    private EditText edt_reply;
    private ImageView img_face;
    private Button btn_file;
    private View set;
    private View face_ll, linear_reply;
    private View tv_reupload;
    private ViewPager face_pager;
    /**
     * dateFormat1 parses the server's start and end times ("yyyy年MM月dd日 HH:mm"), dateFormat2 cuts
     * them down to the day, and dateFormat3 prints the day for the one-day layout.
     */
    private SimpleDateFormat dateFormat1, dateFormat2, dateFormat3;
    /**
     * Read from the "id" extra in getIntentData; it is sent as the detail request's "id" and
     * compared with the schedule id of incoming "schedule_news" broadcasts.
     */
    private String scheduleId;
    private RecyclerView recycler_file, recycler_reply;
    private CommonRecyclerSimpleTypeAdapter fileAdapter;
    /**
     * Backing lists shared with fileAdapter and replyAdapter; parseResponse changes them in place
     * and then calls notifyDataSetChanged, so the adapters must keep these same list instances.
     */
    private List<ShareFileModel> fileList = new ArrayList<ShareFileModel>();
    private List<JSONObject> replyList = new ArrayList<JSONObject>();
    private CirclePageIndicator indicator;
    /**
     * scheduleObj is the "calendar" object of the detail body and supplies the id for replies and
     * cancellation; editObj is the whole body, passed as a string to the edit screen.
     */
    private JSONObject scheduleObj, editObj;
    private ImageDownLoad downLoad;
    private InputMethodManager imm;
    private InputMethodManager inputMethodManager;
    private View linear_oneDay, linear_moreDay;
    private View replyLayout;
    private TextView tv_startTime, tv_endTime;
    private CommonRecyclerSimpleTypeAdapter replyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: scheduleId must be read before loadDetail sends it, views must be found
        // before initFace and setListener use them, and the adapters must exist before a detail
        // response can arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
        getIntentData();
        initView();
        initFace();
        setListener();
        setDataAdapter();
        loadDetail();
        initBroadcastReceiver();
        /**
         * 分享接收日程紅點，清除日程
         */
        ScheduleDbManage.cleanNumBySchedule(this,
                SharedPrefereceHelper.getString("userid",""),scheduleId);
    }

    /**
     * Registers for the system minute tick as well as "schedule_news"; onReceive acts only on
     * "schedule_news", so tick broadcasts pass through without effect. Unregistered in onDestroy.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction("schedule_news");
        registerReceiver(receiver,intentFilter);
    }
    @Override
    protected void onDestroy() {
        if (receiver != null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    /**
     * 日程接收到新的日程消息receiver
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a broadcast whose parcelable "data" names this schedule matters; its unread
            // count is cleared again and the detail is reloaded without the progress dialog so the
            // refresh is silent.
            if (action.equals("schedule_news")){
                ScheduleMinisecModel news = intent.getParcelableExtra("data");
                if (news != null && news.getSchedule_id().equals(scheduleId)){
                    ScheduleDbManage.cleanNumBySchedule(context, SharedPrefereceHelper.getString("userid",""),scheduleId);
                    loadDetail(false);
                }
            }
        }
    };


    /**
     * Default reload used on create, retry, and after editing; it shows the blocking "加载中..."
     * dialog.
     */
    private void loadDetail(){
      loadDetail(true);
    }

    private void loadDetail(boolean isShowDialog) {
        if(isShowDialog){
            // The dialog opened here is closed at the top of parseResponse.
            showProgressDialog("加载中...",true);
        }
        HashMap<String,String>map=new HashMap<String, String>();
        map.put("id", scheduleId);
        NBRequest nbRequest=new NBRequest();
        // The reply arrives asynchronously through m_handler in parseResponse, or
        // netErrorOperation on network failure, with the path "calendar/getCalendarInfo.ctl" used
        // there to pick the branch.
        nbRequest.sendRequest(m_handler,"calendar/getCalendarInfo.ctl",map,"POST","JSON");
    }

    private void getIntentData() {
        scheduleId=getIntent().getStringExtra("id");
    }

    private void initFace() {
        // FaceMapTools is given the pager, its indicator and the reply field, so emoji pages are
        // tied to edt_reply; the views must already be found by initView.
        new FaceMapTools(this, indicator, edt_reply, face_pager);
    }
    private void initView() {
        dateFormat1=new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        dateFormat2=new SimpleDateFormat("yyyy-MM-dd");
        dateFormat3=new SimpleDateFormat("yyyy年MM月dd日");
        downLoad=ImageDownLoad.getInstance(getApplicationContext());
        imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ((TextView) findViewById(R.id.client)).setText("详情");//标题
        // The layout's btn_file is hidden on this screen; only the send button and face icon are
        // wired up.
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        set=findViewById(R.id.set);
        tv_scheduleContent=(TextView)findViewById(R.id.tv_scheduleContent);
        tv_time=(TextView)findViewById(R.id.tv_time);
        tv_adr=(TextView)findViewById(R.id.tv_adr);
        tv_names=(TextView)findViewById(R.id.tv_names);
        tv_moreNames=(TextView)findViewById(R.id.tv_moreNames);
        tv_responseNames=(TextView)findViewById(R.id.tv_responseNames);
        tv_responseContent=(TextView)findViewById(R.id.tv_responseContent);
        img_face=(ImageView)findViewById(R.id.img_face);
        edt_reply=(EditText)findViewById(R.id.edt_reply);
        recycler_file=(RecyclerView)findViewById(R.id.recycler_file);
        recycler_reply=(RecyclerView)findViewById(R.id.recycler_reply);
        edt_reply=(EditText)findViewById(R.id.edt_reply);
        face_ll=findViewById(R.id.face_ll);
        face_pager=(ViewPager)findViewById(R.id.face_pager);
        indicator=(CirclePageIndicator)findViewById(R.id.indicator);
        linear_oneDay=findViewById(R.id.linear_oneDay);
        linear_moreDay=findViewById(R.id.linear_moreDay);
        tv_startTime=(TextView)findViewById(R.id.tv_startTime);
        tv_endTime=(TextView)findViewById(R.id.tv_endTime);
        linear_reply=findViewById(R.id.linear_reply);
        tv_reupload=findViewById(R.id.tv_reupload);
        content=(ScrollView)findViewById(R.id.content);
        replyLayout=findViewById(R.id.replyLayout);
        // Separate InputMethodManager used by the face toggle in onClick; imm is used after a
        // reply is sent.
        inputMethodManager = (InputMethodManager) edt_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//软键盘
    }

    private void setListener() {
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.img_face).setOnClickListener(this);
        set.setOnClickListener(this);
        tv_reupload.setOnClickListener(this);
        edt_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires only when the text length becomes exactly 125; an edit that
                // leaves it shorter, or jumps past 125, shows nothing.
                if(s.length()==125){
                    ToastUtils.showToast(ScheduleDetailActivity.this,"字符已达限制长度，无法继续输入");
                }
            }
        });
    }
    private void setDataAdapter() {
        // Each file row shows the file name and an icon chosen from the file name by
        // ImageUtil.getDrawableId; the delete control is always hidden because files are read-only
        // here.
        fileAdapter = new CommonRecyclerSimpleTypeAdapter<ShareFileModel>(this, fileList, R.layout.item_file_show) {


            @Override
            public void onBindData(ShareFileModel t, final CommonRecyclerViewHolder holder, int position) {
                final ImageView img_fileType = (ImageView) holder.getSubView(R.id.img_fileType);
                final TextView tv_delFile = (TextView) holder.getSubView(R.id.tv_delFile);
                final TextView tv_fileName = (TextView) holder.getSubView(R.id.tv_fileName);
                tv_delFile.setVisibility(View.GONE);
                String filename = t.getFileName();
                tv_fileName.setText(filename);
                int drawable = ImageUtil.getDrawableId(filename);
                img_fileType.setImageResource(drawable);
            }

        };
        // Third argument true lays the list out in reverse, so the first file in fileList sits at
        // the bottom of the list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        recycler_file.setLayoutManager(linearLayoutManager);
        recycler_file.setAdapter(fileAdapter);
        fileAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                // position indexes fileList directly, which holds because the adapter was built
                // over this same list.
                ShareFileModel model_k = fileList.get(position);
                final String fileName = model_k.getFileName();
                String url = NetConstants.FILE_DOWNlOD_URL_SCHEDULE + model_k.getFileUrl();
                String fileDownLoadUrl = null;
                // Only URLs containing "http" are handled; otherwise the tap does nothing.
                if (url.contains("http")) {
                    try {
                        fileDownLoadUrl = URLEncoder.encode(url, "utf-8")
                                .replaceAll("\\+", "%20");
                        fileDownLoadUrl = fileDownLoadUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The local path depends only on the file name, so a file already downloaded
                    // under that name is opened directly without hitting the network.
                    final String filePath = FileUtils.getCircleShareFilePath(fileName);
                    final File mFile = new File(filePath);
                    if (!mFile.exists()) {
                        FileUtils.NewdowLoad(ScheduleDetailActivity.this,
                                fileDownLoadUrl, filePath, new FileOperation() {
                                    @Override
                                    public void onDone(String absolutePath,
                                                       Object obj) {
                                        Toast.makeText(
                                                ScheduleDetailActivity.this,
                                                "下载成功,文件路径为"
                                                        + absolutePath,
                                                Toast.LENGTH_LONG).show();
                                        // onDone opens the file only when the callback supplies it
                                        // as a File object; otherwise only the path toast is
                                        // shown.
                                        if (obj != null) {
                                            File openFile = (File) obj;
                                            OpenFileUtils.openFile(
                                                    openFile.getAbsoluteFile(),
                                                    ScheduleDetailActivity.this);
                                        }
                                    }

                                    @Override
                                    public void onFaild(Throwable t, String strMsg) {
                                        // Shows the downloader's own message when there is one,
                                        // else a generic download-failed toast.
                                        if (!TextUtils.isEmpty(strMsg)) {
                                            ToastUtils.showToast(
                                                    ScheduleDetailActivity.this, strMsg);
                                        } else {
                                            ToastUtils.showToast(
                                                    ScheduleDetailActivity.this,
                                                    "文件下载失败！！");
                                        }
                                    }

                                }, true);

                    } else {
                        OpenFileUtils.openFile(new File(filePath),
                                ScheduleDetailActivity.this);
                    }
                }


            }
        });

        replyAdapter=new CommonRecyclerSimpleTypeAdapter<JSONObject>(this,replyList, R.layout.item_reply_schedule){

            @Override
            public void onBindData(JSONObject obj, CommonRecyclerViewHolder holder, int position) {
                TextView tv_name=(TextView)holder.getSubView(R.id.tv_name);
                TypeSetTextView tv_replyContent=(TypeSetTextView)holder.getSubView(R.id.tv_replyContent);
                CircleImageView civ_icon=(CircleImageView)holder.getSubView(R.id.civ_icon);
                View view=(View)holder.getSubView(R.id.view);
                // Reply text is converted so emoji codes render as images inside the
                // TypeSetTextView.
                tv_replyContent.setMText(BzUtil.convertStringToEmojiSpanner(ScheduleDetailActivity.this,tv_replyContent,obj.optString("content")));
                // The divider view is hidden under the last reply only; rows are recycled, so
                // every other position must set it back to visible.
                if(position==replyList.size()-1){
                    view.setVisibility(View.GONE);
                }else{
                    view.setVisibility(View.VISIBLE);
                }
                String userIcon=obj.optString("userIcon");
                String id=obj.optString("id");
                // Server replies carry an "id", so their icon path is made absolute with the image
                // host prefix; a reply added locally after sending has no "id" and uses the stored
                // userIcon value unchanged.
                if(!TextUtils.isEmpty(id)){
                    userIcon=NetConstants.IMG_DOWNLOAD_URL+userIcon;
                }
                if(!TextUtils.isEmpty(userIcon)){
                    downLoad.downLoadImageUserIcon(civ_icon,userIcon);
                }
                tv_name.setText(obj.optString("userName"));
            }
        };
        // The reply list cannot scroll by itself, so it sits inside the outer ScrollView and all
        // scrolling happens there.
        LinearLayoutManager reply=new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recycler_reply.setLayoutManager(reply);
        recycler_reply.setAdapter(replyAdapter);
    }

    //联网请求返回数据
    @Override
    public void parseResponse(NBRequest nbRequest) {
        super.parseResponse(nbRequest);
        // Every response ends the progress dialog first, whichever request it answers.
        dismissProgressDialog();//关闭加载框
        String url=nbRequest.getUrl();
        JSONObject jObj = nbRequest.getJSONObject();
        if(jObj!=null){
            int result=jObj.optInt("code");
            // Code 0 is success; the branches below dispatch on the request path, the same strings
            // the senders used.
            if(result==0){
                if(url.equals("calendar/getCalendarInfo.ctl")){//加载日程详情
                    // A successful load shows the content and reply bar and hides the retry text
                    // that a failed load may have shown.
                    setViewShow(true);
                    // The body is used without a null check, so a successful detail response is
                    // expected to contain "body".
                    JSONObject returnValue = jObj.optJSONObject("body");
                    JSONArray despondArray = returnValue.optJSONArray("file");
                    // Lists are cleared before refilling so that a reload, for example after a
                    // broadcast, does not duplicate rows.
                    fileList.clear();
                    if (despondArray != null && despondArray.length() != 0) {
                        recycler_file.setVisibility(View.VISIBLE);
                        int length = despondArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject despondObject = despondArray.optJSONObject(i);
                            ShareFileModel futuresDespond = JSONToClassUtils.toConverShareFileModel(despondObject);
                            fileList.add(futuresDespond);
                        }
                        fileAdapter.notifyDataSetChanged();
                    } else {
                        // With no files the list is hidden and not notified, so any stale rows
                        // stay invisible.
                        recycler_file.setVisibility(View.GONE);
                    }
                    replyList.clear();
                    JSONArray replyArray=returnValue.optJSONArray("reply");
                    if(replyArray!=null&&replyArray.length()!=0){
                        int length=replyArray.length();
                        for(int i=0;i<length;i++){
                            JSONObject replyObj=replyArray.optJSONObject(i);
                            replyList.add(replyObj);
                        }
                        replyAdapter.notifyDataSetChanged();
                        linear_reply.setVisibility(View.VISIBLE);
                    }else{
                        linear_reply.setVisibility(View.GONE);
                    }
                    // The UI text is filled only when "calendar" is present; the file and reply
                    // lists above are updated either way.
                    scheduleObj=returnValue.optJSONObject("calendar");
                    editObj=returnValue;
                    if(scheduleObj!=null){
                        setUIData();
                    }

                }else if(url.equals("calendar/saveComments.ctl")){//添加日程回复
                    ToastUtils.showToast(this,"回复成功");
                    JSONObject obj=new JSONObject();
                    linear_reply.setVisibility(View.VISIBLE);
                    try {
                        obj.put("userName",SharedPrefereceHelper.getString("realname",""));
                        obj.put("content",edt_reply.getText().toString().trim());
                        obj.put("userIcon",SharedPrefereceHelper.getString("userIcon",""));
                        replyList.add(obj);
                        replyAdapter.notifyDataSetChanged();
                        edt_reply.setText("");
                        imm.hideSoftInputFromWindow(edt_reply.getWindowToken(),0);
                        // Posting the scroll lets the list lay out the added row first, so
                        // fullScroll reaches the real bottom.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                content.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if(url.equals("calendar/cancelCalendar.ctl")){//删除日程
                    // Marks the local record cancelled and removes its device calendar event
                    // before the screen closes.
                    cancelScheduleTable();
                    ToastUtils.showToast(this,"日程取消成功");
                    finish();
                }
            }else{//解析返回错误数据
                // A failed load swaps the content for the retry text; reply and cancel failures
                // only toast.
                if(url.equals("calendar/getCalendarInfo.ctl")){
                    setViewShow(false);
                }else if(url.equals("calendar/saveComments.ctl")){
                    ToastUtils.showToast(this,"回复失败");
                }else if(url.equals("calendar/cancelCalendar.ctl")){
                    ToastUtils.showToast(this,"日程取消失败");
                }
            }
        }else{//没有返回数据
            // No JSON at all: a generic toast is shown, then the same per-request handling as an
            // error code.
            ToastUtils.showToast(this,"数据加载异常，请联系管理员");
            if(url.equals("calendar/getCalendarInfo.ctl")){
                setViewShow(false);
            }else if(url.equals("calendar/saveComments.ctl")){
                ToastUtils.showToast(this,"回复失败");
            }else if(url.equals("calendar/cancelCalendar.ctl")){
                ToastUtils.showToast(this,"日程取消失败");
            }
        }
    }

    private void cancelScheduleTable() {
        // Looks up the locally stored copy of this schedule for the current user; with no local
        // row, nothing is changed.
        ScheduleMinisecModel model= ScheduleDbManage.getFirst(this,SharedPrefereceHelper.getString("userid",""),scheduleId,true);
        if(model!=null){
            // Status 4 and zeroed counters are written into the local row so lists built from the
            // database treat this schedule as cancelled with nothing unread.
            model.setCalendarStatus(4);
            model.setMiniNum(0);
            model.setStatus(0);
            model.setNum(0);
            // calendarId is "" when no calendar event was written (CalendarUtils.addCalendarEvent).
            if (!TextUtils.isEmpty(model.getCalendarId())) {
                // The stored id is a string, so it is parsed into a long event id for the calendar
                // delete.
                CalendarUtils.deleteCalendarEvent(this,Long.valueOf(model.getCalendarId()));
            }
            // Cleared so the record no longer points at the deleted event.
            model.setCalendarId("");
            ScheduleDbManage.updateSchedule(this,model);
        }
    }

    //联网请求异常
    @Override
    protected void netErrorOperation(String requestUrl) {
        super.netErrorOperation(requestUrl);
        // Only a failed detail load switches to the retry view; reply and cancel failures leave
        // the screen as it was.
        if(requestUrl.equals("calendar/getCalendarInfo.ctl")){
            ToastUtils.showToast(this,"网络异常，请连接网络");
            setViewShow(false);
        }else if(requestUrl.equals("calendar/saveComments.ctl")){
            ToastUtils.showToast(this,"回复失败");
        }else if(requestUrl.equals("calendar/cancelCalendar.ctl")){
            ToastUtils.showToast(this,"日程取消失败");
        }
    }

    /**
     * Switches between the loaded content plus reply bar and the tappable retry text that calls
     * loadDetail again.
     */
    private void setViewShow(boolean isshow) {
        if(isshow){
            content.setVisibility(View.VISIBLE);
            replyLayout.setVisibility(View.VISIBLE);
            tv_reupload.setVisibility(View.GONE);
        }else{
            content.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            tv_reupload.setVisibility(View.VISIBLE);
        }
    }

    private void setUIData() {
        String pCreatorId=scheduleObj.optString("creator");
        tv_scheduleContent.setText(scheduleObj.optString("calendarContent"));//日程内容
        tv_adr.setText(scheduleObj.optString("place"));//地点
        tv_responseNames.setText(scheduleObj.optString("rName"));
        tv_responseContent.setText(scheduleObj.optString("remindContent"));//提醒内容
        String people=scheduleObj.optString("participants");
        // A trailing comma is stripped before counting names. For example, "a,b,c,d," becomes
        // "a,b,c,d", giving 4 names; more than 3 shows tv_moreNames and hides tv_names. Both views
        // receive the same "pName" text, and only the visible one shows it.
        if(!TextUtils.isEmpty(people)){
            int index=people.lastIndexOf(",");
            if(index==people.length()-1){
                people=people.substring(0,index);
            }
            String[] names=people.split(",");
            if(names.length>3){
                tv_names.setVisibility(View.GONE);
                tv_moreNames.setVisibility(View.VISIBLE);
            }else{
                tv_names.setVisibility(View.VISIBLE);
                tv_moreNames.setVisibility(View.GONE);
            }
            tv_names.setText(scheduleObj.optString("pName"));//参与者
            tv_moreNames.setText(scheduleObj.optString("pName"));//参与者多个
        }
        String startTime=scheduleObj.optString("startTime");
        String endTime=scheduleObj.optString("endTime");
        try {
            // If startTime or endTime fails to parse, the catch below skips the rest, leaving the
            // edit button, time layouts and time text as they were.
            Date date=dateFormat1.parse(startTime);//日程的开始时间转换Date
            if(!TextUtils.isEmpty(pCreatorId)){
                if(SharedPrefereceHelper.getString("userid","").equals(pCreatorId)){
                    // The current time is formatted with the same pattern as startTime, so a plain
                    // string comparison orders them correctly: every field is zero-padded and runs
                    // from year down to minute. A negative result means the schedule has not
                    // started yet.
                    String nowStr=dateFormat1.format(Calendar.getInstance().getTime());
                    int cp=nowStr.compareTo(startTime);
                    if(cp<0){//开始时间在现在之后
                        // The edit and cancel button appears only for the creator, and only before
                        // the start time; everyone else, or a record without a creator, gets it
                        // hidden.
                        set.setVisibility(View.VISIBLE);
                    }else{
                        set.setVisibility(View.GONE);
                    }
                }else{
                    set.setVisibility(View.GONE);
                }
            }else{
                set.setVisibility(View.GONE);
            }
            Date dateEnd=dateFormat1.parse(endTime);
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so the comparison
            // below tests only whether start and end fall on the same calendar day.
            String startStr=dateFormat2.format(date);
            String endStr=dateFormat2.format(dateEnd);
            Date startDate2=dateFormat2.parse(startStr);
            Date endDate2=dateFormat2.parse(endStr);
            int result=startDate2.compareTo(endDate2);
            // Same day: one line with date, weekday and both clock times. For example, a day that
            // falls on a Monday, 09:05 to 17:30, gives "<date> 星期一 09:05~17:30". Different days
            // show the raw start and end strings on separate lines instead.
            if(result==0){//一天的日程
                StringBuilder sb = new StringBuilder();
                linear_moreDay.setVisibility(View.GONE);
                linear_oneDay.setVisibility(View.VISIBLE);
                String time=dateFormat3.format(startDate2);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate2);
                // Calendar.DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; the switch maps
                // each value to its Chinese weekday name.
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                String weekstr = null;
                switch (week) {
                    case Calendar.SUNDAY:
                        weekstr = "星期日";
                        break;
                    case Calendar.MONDAY:
                        weekstr = "星期一";
                        break;
                    case Calendar.TUESDAY:
                        weekstr = "星期二";
                        break;
                    case Calendar.WEDNESDAY:
                        weekstr = "星期三";
                        break;
                    case Calendar.THURSDAY:
                        weekstr = "星期四";
                        break;
                    case Calendar.FRIDAY:
                        weekstr = "星期五";
                        break;
                    case Calendar.SATURDAY:
                        weekstr = "星期六";
                        break;
                }
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(date);
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(dateEnd);
                sb.append(time).append(" ").append(weekstr).append(" ");
                // Hours and minutes come from the full start and end Dates, not the day-truncated
                // ones, and are zero-padded to two digits.
                sb.append(String.format("%02d", startCalendar.get(Calendar.HOUR_OF_DAY))).append(":");
                sb.append(String.format("%02d", startCalendar.get(Calendar.MINUTE))).append("~");
                sb.append(String.format("%02d", endCalendar.get(Calendar.HOUR_OF_DAY))).append(":");
                sb.append(String.format("%02d", endCalendar.get(Calendar.MINUTE)));
                tv_time.setText(sb.toString());
            }else{
                linear_moreDay.setVisibility(View.VISIBLE);
                linear_oneDay.setVisibility(View.GONE);
                tv_endTime.setText(endTime);
                tv_startTime.setText(startTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_reupload:
                loadDetail();
                break;
            case R.id.img_face:
                // Toggles the emoji panel against the soft keyboard: closing the panel brings up
                // the keyboard, and opening it hides the keyboard if input is active.
                if(face_ll.getVisibility() == View.VISIBLE){
                    face_ll.setVisibility(View.GONE);
                    inputMethodManager.showSoftInput(edt_reply, 0);
                }else{
                    face_ll.setVisibility(View.VISIBLE);
                    if(inputMethodManager.isActive()){
                        inputMethodManager.hideSoftInputFromWindow(edt_reply.getWindowToken(),0);
                    }
                }
                break;
            case R.id.btn_send:
                // Text is trimmed, so a reply of only spaces is refused with a prompt and nothing
                // is sent.
                String replyContent=edt_reply.getText().toString().trim();
                if(TextUtils.isEmpty(replyContent)){
                    ToastUtils.showToast(this,"请填写回复内容");
                }else{
                    sendReply(replyContent);
                }
                break;
            case R.id.set:
                showMoreOfSchedule();
                break;
            default:
                break;
        }
    }
    private void sendReply(String replyContent) {
        // The dialog is dismissed either in parseResponse or at the early return below when the
        // schedule has no id.
        showProgressDialog("回复中",true);
        HashMap<String,String>map=new HashMap<String, String>();
        // When no detail has loaded yet, scheduleObj is null and the request is sent without
        // "calendarId".
        if(scheduleObj!=null){
            String id=scheduleObj.optString("id");
            if(TextUtils.isEmpty(id)){
                ToastUtils.showToast(this,"日程Id为空");
                dismissProgressDialog();
                return;
            }
            map.put("calendarId",id);
        }
        map.put("content",replyContent);
        map.put("userId",SharedPrefereceHelper.getString("userid",""));
        NBRequest nbRequest=new NBRequest();
        nbRequest.sendRequest(m_handler,"calendar/saveComments.ctl",map,"POST","JSON");
    }

    /**
     * Opens a full-screen popup menu with "编辑", which starts the edit screen with editObj, and
     * "取消", which asks before cancelling; tapping the side or bottom areas just closes the popup.
     */
    private void showMoreOfSchedule() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_endcustomer_order_more, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        TextView tv_edit = (TextView) view.findViewById(R.id.tv_placeOrder);
        tv_edit.setText("编辑");
        TextView tv_del = (TextView) view.findViewById(R.id.tv_returnGoods);
        tv_del.setText("取消");
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent=new Intent(ScheduleDetailActivity.this,EditScheduleActivity.class);
                if(editObj!=null){
                    intent.putExtra("obj",editObj.toString());
                }
                startActivityForResult(intent,REQUEST_EDIT);
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog();
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.linear_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.linear_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        int osVersion = android.os.Build.VERSION.SDK_INT;
        // On API level 24 the popup is placed at an absolute position just below the set button,
        // worked out from its screen location and height; other versions anchor it with
        // showAsDropDown.
        if (osVersion == 24) {
            int[] location = new int[2];
            findViewById(R.id.set).getLocationOnScreen(location);
            int actual_y = location[1];
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, actual_y + findViewById(R.id.set).getHeight());
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.set));
        }
    }
    private void delDialog() {
        // Only the OK choice cancels the schedule; the dialog's cancel choice does nothing.
        DialogUtils.showAlertDialog(this, "取消", "是否取消该条日程？", new DialogUtils.ClickCallBack() {
            @Override
            public void okClick() {
                deSchedule();
            }

            @Override
            public void cancleClick() {

            }
        });
    }
    /**
     * Cancellation needs the id from the loaded detail; when it is missing, the dialog is closed
     * again and no request goes out.
     */
    private void deSchedule() {
        showProgressDialog("取消中...",true);
        HashMap<String,String>map=new HashMap<String, String>();
        String id=null;
        if(scheduleObj!=null){
            id=scheduleObj.optString("id");
        }
        if(TextUtils.isEmpty(id)){
            ToastUtils.showToast(this,"日程id为空");
            dismissProgressDialog();
        }else{
            map.put("calendarId",id);
            NBRequest nbRequest=new NBRequest();
            nbRequest.sendRequest(m_handler,"calendar/cancelCalendar.ctl",map,"POST","JSON");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for REQUEST_EDIT reloads the detail, with the progress dialog;
        // other codes and cancelled edits leave the screen unchanged.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_EDIT:
                    loadDetail();
                    break;
                default:
                    break;
            }
        }
    }
}
