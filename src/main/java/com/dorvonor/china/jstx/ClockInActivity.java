/*
 * Attendance screen that lists one person's clock-in records for a date range and lets the user
 * clock in or upload a manual location. Both actions store a mode in the shared preference
 * "isonduty" ("1" for clock-in, "2" for manual location) and start PriLocationService. The service
 * answers with a "locationOk" broadcast, and the receiver reads "isonduty" to send the result
 * either to the sign-in endpoint or to the trajectory endpoint. Every server reply comes back
 * through parseResponse, which picks the branch by request URL and clears "isonduty" again. The
 * two date fields share one picker, and the "Clock_time" preference decides which field receives
 * the chosen date.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.ClockModel;
import com.dorvonor.china.location.PriLocationService;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤列表
 */
public class ClockInActivity extends NBActivity1 implements View.OnClickListener {
    /**
     * Message codes sent to dateandtimeHandler; they match its cases 0 and 1.
     */
    private static final int SHOW_DATAPICK = 0;
    private static final int SHOW_DATAPICK1 = 1;
    /**
     * Date last chosen or shown in the picker; mMonth is zero-based, as Calendar uses, and date()
     * adds one when formatting it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private TextView mTv_time1, mTv_time2;
    /**
     * Today's date as yyyy-MM-dd, used to fill both range fields on start.
     */
    private String date;
    private SimpleDateFormat sDateFormat;
    private ArrayList<ClockModel> modelList;
    private MyAdapter adapter;
    /**
     * Employee number from the launching intent; when empty, each request falls back to the stored
     * "userAisinNum".
     */
    private String personalNo;
    private ListView clock_listview;
    private ImageDownLoad imgdownLoad;
    private String subname;
    private String subpersonjob;
    private String picurl;
    private TextView tv_name, tv_jobname;
    private ImageView img_sub;
    private TextView btn_file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clock_in);
        Button mBtn_daka = (Button) this.findViewById(R.id.btn_daka);
        TextView mBtn_search = (TextView) this.findViewById(R.id.btn_search);
        mTv_time1 = (TextView) this.findViewById(R.id.tv_time1);
        mTv_time2 = (TextView) this.findViewById(R.id.tv_time2);
        TextView client = (TextView) this.findViewById(R.id.client);
        tv_name = (TextView) this.findViewById(R.id.tv_subname);
        tv_jobname = (TextView) this.findViewById(R.id.tv_postname);
        img_sub = (ImageView) this.findViewById(R.id.img_sub);
        client.setText("考勤");
        this.findViewById(R.id.left_button).setVisibility(View.VISIBLE);
        btn_file = (TextView) this.findViewById(R.id.btn_file);
        btn_file.setText("定位");//更改名字
        btn_file.setOnClickListener(this);//手动定位功能

        mBtn_daka.setOnClickListener(this);
        mBtn_search.setOnClickListener(this);
        mTv_time1.setOnClickListener(this);
        mTv_time2.setOnClickListener(this);
        clock_listview = (ListView) this.findViewById(R.id.clock_listview);

        // The intent extras set whose records are shown; the name, job and picture only fill the
        // header views.
        personalNo = this.getIntent().getStringExtra("personalNo");
        imgdownLoad = ImageDownLoad.getInstance(this);
        subname = getIntent().getStringExtra("subpersonname");
        subpersonjob = getIntent().getStringExtra("subpersonjob");
        picurl = getIntent().getStringExtra("pic");

        // When the screen shows someone other than the logged-in user, the clock-in button is
        // hidden and the locate button removed. With no personalNo, only the locate button is
        // removed, so manual location is offered only when personalNo equals the stored user
        // number.
        if (!Tool.isEmpty(personalNo)) {
            String userAisinNum = SharedPrefereceHelper.getString("userAisinNum", "");
            if (!userAisinNum.equals(personalNo)) {
                mBtn_daka.setVisibility(View.INVISIBLE);
                btn_file.setVisibility(View.GONE);
            }
        } else
            btn_file.setVisibility(View.GONE);

        /*广播*/
        IntentFilter filter = new IntentFilter();
        filter.addAction("locationOk"); //只有持有相同的action的接受者才能接收此广播
        // Registered here and unregistered in onDestroy, so location results reach this screen
        // only while it exists.
        this.registerReceiver(receiver, filter);

        sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = sDateFormat.format(new java.util.Date());
        tv_name.setText(subname);
        tv_jobname.setText(subpersonjob);
        imgdownLoad.downLoadImageUserIcon1(img_sub, picurl);
        // Both range ends start at today, so the first query asks for today's records only.
        mTv_time1.setText(date);
        mTv_time2.setText(date);
        // Starts the first query with the two date fields just filled; the list and adapter it
        // will update are created right after.
        this.initData();
        modelList = new ArrayList<ClockModel>();
        adapter = new MyAdapter();
        clock_listview.setAdapter(adapter);
    }

    /*
        上传手动定位的坐标到服务器
     */
    private void LongSet(HashMap<String, String> data) {
        // The reply is handled in parseResponse under the "/app/Trajectorys/insert.htk" branch.
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/Trajectorys/insert.htk", data, "POST",
                "JSON");
    }

    /**
     * Sends a clock-in with both location parts packed into "coordinates" as coordinates then
     * position, joined by a comma, while "position" is sent empty. With coordinates "A" and
     * position "B", the server receives coordinates "A,B".
     */
    private void loadData(String position, String coordinates) {
        HashMap<String, String> data = new HashMap<>();
        if (!Tool.isEmpty(personalNo)) {
            data.put("personalNo", personalNo);
        } else {
            data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        }
        data.put("coordinates", coordinates + "," + position);
        data.put("position", "");

        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/SignIn/saveSignIn.htk", data, "POST", "JSON");
    }

    /**
     * 定位结果广播接收者
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 只有持有相同的action的接受者才能接收此广播
            if (intent.getAction().equals("locationOk")) {  // 判断广播
                // Mode "2" means the locate button started the service, so the fix is stored as a
                // trajectory point marked as a manual upload. Any other value, including "1" from
                // clock-in, sends a sign-in instead.
                if (SharedPrefereceHelper.getString("isonduty", "").equals("2")) {
                    String latitude = intent.getStringExtra("addrStr"); // 获取坐标
                    String longitude = intent.getStringExtra("location_1"); // 获取坐标
                    String time = intent.getStringExtra("date"); // 获取当前时间
                    HashMap<String, String> data = new HashMap<String, String>();
                    if (!Tool.isEmpty(personalNo)) {
                        data.put("personalNo", personalNo);
                    } else {
                        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    }
                    // The "addrStr" extra is sent as "lat" and "location_1" as "lng"; the clock-in
                    // branch below reads the same two extras.
                    data.put("lat", latitude);
                    data.put("lng", longitude);
                    data.put("note", "手动上传");
                    data.put("mark", "1");
                    data.put("date", time);
                    LongSet(data);
                } else {

                    String addrStr = intent.getStringExtra("addrStr"); // 获取坐标
                    String location_1 = intent.getStringExtra("location_1"); // 获取坐标
                    loadData(addrStr, location_1);
                }
            }

        }
    };

    /**
     * Both cases open the same picker on today's date. Which field gets the result is decided in
     * onDateSet from the "Clock_time" preference, not from msg.what.
     */
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    // 获取当前日期
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog d = new DatePickerDialog(ClockInActivity.this, mDateSetListener, mYear,
                            mMonth, mDay);
                    d.show();
                    // Sets the picker to today again after it is shown.
                    d.updateDate(mYear, mMonth, mDay);

                    break;
                case 1:
                    // 获取当前日期
                    final Calendar c1 = Calendar.getInstance();
                    mYear = c1.get(Calendar.YEAR);
                    mMonth = c1.get(Calendar.MONTH);
                    mDay = c1.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog d1 = new DatePickerDialog(ClockInActivity.this, mDateSetListener, mYear,
                            mMonth, mDay);
                    d1.show();
                    d1.updateDate(mYear, mMonth, mDay);
                    break;
            }
        }

    };

    /**
     * Stores the chosen date, formats it with date(), and writes it to the start field when
     * "Clock_time" is "1"; any other value writes it to the end field. The query runs only when
     * the search button is pressed.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String date = date();
            String Clock_time = SharedPrefereceHelper.getString("Clock_time", "");
            if ("1".equals(Clock_time)) {
                mTv_time1.setText(date);
            } else {
                mTv_time2.setText(date);

            }
        }

    };

    /**
     * Fetches the sign-in records between the texts of the two date fields; parseResponse replaces
     * the whole list with the result.
     */
    private void initData() {
        HashMap<String, String> data = new HashMap<String, String>();
        if (!Tool.isEmpty(personalNo)) {
            data.put("personalNo", personalNo);
        } else {
            data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        }
        data.put("StartTime", mTv_time1.getText().toString());
        data.put("EndTime", mTv_time2.getText().toString());

        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/SignIn/getSignIn.htk", data, "POST", "JSON");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time1:
                // Records which field the picker should fill before the dialog opens, because the
                // date listener reads this preference.
                SharedPrefereceHelper.putString("Clock_time", "1");
                Message msg = new Message();
                msg.what = SHOW_DATAPICK;
                dateandtimeHandler.sendMessage(msg);
                break;
            case R.id.tv_time2:
                SharedPrefereceHelper.putString("Clock_time", "2");
                Message msg1 = new Message();
                msg1.what = SHOW_DATAPICK1;
                dateandtimeHandler.sendMessage(msg1);
                break;
            case R.id.btn_search:
                // The progress dialog is closed in parseResponse when the reply arrives.
                showProgressDialog("正在努力的查询中...", true);
                initData();
                break;
            case R.id.btn_daka:
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setTitle("打卡");
                builder.setMessage("是否确认打卡？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                showProgressDialog("打卡中...", true);

                                // "IsFour" is set to "true" before the service starts, in both the
                                // clock-in and locate paths.
                                SharedPrefereceHelper.putString("IsFour", "true");

                                // Mode "1" makes the receiver send a sign-in when the location
                                // arrives.
                                SharedPrefereceHelper.putString("isonduty", "1");
                                Intent service1 = new Intent(
                                        ClockInActivity.this, PriLocationService.class);
                                startService(service1);
                            }
                        }).show();

                break;

            // 手动定位功能
            case R.id.btn_file:
                SharedPrefereceHelper.putString("IsFour", "true");
                showProgressDialog("手动定位中...", true);
                // Mode "2" makes the receiver store the location as a trajectory point instead of
                // a sign-in.
                SharedPrefereceHelper.putString("isonduty", "2");
                Intent service1 = new Intent(this, PriLocationService.class);
                startService(service1);
                break;
        }
    }

    /**
     * Handles replies for all three endpoints; each branch compares the request URL, so an unknown
     * URL changes nothing but the dialog and the mode.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        // Clears the mode after every reply, so a later broadcast with no button press falls into
        // the sign-in branch.
        SharedPrefereceHelper.putString("isonduty", "");
        JSONObject object = request.getJSONObject();
        if (object != null) {
            Gson gson = new Gson();
            // A new sign-in comes back as the object "o"; it is appended and the list scrolls to
            // it, so the new record shows without a new query.
            if (request.getUrl().equals("/app/SignIn/saveSignIn.htk")) {
                try {
                    JSONObject jsonObject = object.getJSONObject("o");
                    ClockModel model = gson.fromJson(jsonObject.toString(), ClockModel.class);
                    modelList.add(model);
                    adapter.notifyDataSetChanged();
                    clock_listview.setSelection(modelList.size() - 1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (request.getUrl().equals("/app/SignIn/getSignIn.htk")) {
                try {
                    JSONArray array = object.getJSONArray("data");
                    // Replaces the list instead of clearing it; the adapter reads the modelList
                    // field on each call, so it sees the new list after notifyDataSetChanged. An
                    // empty "data" array leaves an empty list.
                    modelList = new ArrayList<ClockModel>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        ClockModel model = gson.fromJson(data.toString(), ClockModel.class);
                        modelList.add(model);
                    }
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing or malformed "data" array shows a query-failed toast, and the old
                    // list stays on screen.
                    this.showToast("查询失败!");
                }

            }
            // 手动定位成功
            if (request.getUrl().equals("/app/Trajectorys/insert.htk")){
                try {
                    Object str = object.get("msg");
                    // Shows the server's "msg" together with the place stored under "Regional".
                    Toast.makeText(this,str.toString()+"\n当前位置:"+SharedPrefereceHelper.getString("Regional",""),Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A null JSON body is treated as a connection timeout.
            this.showToast("连接超时!");
        }

        super.parseResponse(request);
    }

    /**
     * Formats the picked date as yyyy-MM-dd, the same shape that sDateFormat produces. Month and
     * day are zero-padded to two digits: mMonth 2 and mDay 5 give "-03-05", while mMonth 10 and
     * mDay 21 give "-11-21".
     */
    private String date() {
        StringBuilder date = new StringBuilder().append(mYear).append("-")
                .append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay);
        return date.toString();
    }

    /**
     * Feeds the ListView straight from the activity's modelList field, so it follows any
     * replacement of that list.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return modelList.size();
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
            // Inflates a row only when there is no recycled view; otherwise it reuses the
            // ViewHolder stored in the view's tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ClockInActivity.this.getLayoutInflater().inflate(
                        R.layout.suv_list_item1, null);
                holder.img_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ClockModel model = modelList.get(position);
            // Rows are numbered from one: position 0 shows "1".
            int p = position + 1;
            holder.img_num.setText(p + "");
            StringBuilder builder = new StringBuilder();
            // Shows the work date and time separated by one space, and the record's position text
            // underneath.
            builder.append(model.getWorkDate()).append(" ").append(model.getWorkTime());
            holder.tv_data.setText(builder.toString());
            holder.tv_address.setText(model.getPosition());
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving the receiver registered after the
        // activity is destroyed would leak it.
        this.unregisterReceiver(receiver);  //取消注册广播
        super.onDestroy();
    }

    /**
     * Caches the three row views of one list item.
     */
    class ViewHolder {
        TextView img_num, tv_data, tv_address;
    }
}
