/*
 * Builds a weekly work report form and sends it to the server. onCreate inflates five rows for
 * this week's work, five for next week's work and two rows for each of two unfinished-work
 * sections, keeping each column's EditTexts in its own list. On save, every filled row is turned
 * into JSON with Gson and the rows are comma-joined under a shared-preference key per section. The
 * four sections are then spliced into the JSON of a report header object and posted.
 * parseResponse, on code 0, stores that same report text locally under the creation time and hands
 * the time back to the caller with RESULT_OK.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddWeekWorkTableActivity extends NBActivity {
    private EditText name;
    private TextView time;
    private Button save;
    private EditText work_content;
    private EditText work_time;
    private EditText mAutocriticism;
    private EditText nodule;
    private EditText self_evaluation;
    private int i = 1;
    private DBManager dbManager;
    /**
     * Creation timestamp in milliseconds. It is the base of the report's three ids, the key of the
     * local table row and the value returned to the caller, so all of them match.
     */
    private long currentTime;
    /**
     * Formatted creation date, both shown on screen and sent as the report date.
     */
    private String reTime;
    private ProgressDialog dialog;
    /**
     * Lists are parallel per section: index i in list1, list2 and list4 is the same row. The same
     * holds for list5/6/7, list8/9/10 and list11/12/13. The save loops rely on this, so rows must
     * be added to all three lists of a section together.
     */
    private List<View> list1;
    private List<View> list2;
    private List<View> list4;
    private List<View> list5;
    private List<View> list6;
    private List<View> list7;
    private List<View> list8;
    private List<View> list9;
    private List<View> list10;
    private List<View> list11;
    private List<View> list12;
    private List<View> list13;
    private int k = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBManager created in onCreate; parseResponse writes through it, so it must
        // stay open until the activity is destroyed.
        dbManager.closeDB();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_week_work);
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在像服务器提交报表信息...");
        dialog.setCancelable(false);
        // An empty real name falls back to the nickname, and both default to "", so the name field
        // may start empty.
        String realname = SharedPrefereceHelper.getString("is_realname", "");
        if ("".equals(realname)) {
            realname = SharedPrefereceHelper.getString("userNickName", "");
        }
        list1 = new ArrayList<View>();
        list2 = new ArrayList<View>();
        list4 = new ArrayList<View>();
        list5 = new ArrayList<View>();
        list6 = new ArrayList<View>();
        list7 = new ArrayList<View>();
        list8 = new ArrayList<View>();
        list9 = new ArrayList<View>();
        list10 = new ArrayList<View>();
        list11 = new ArrayList<View>();
        list12 = new ArrayList<View>();
        list13 = new ArrayList<View>();
        dbManager = new DBManager(this);
        currentTime = System.currentTimeMillis();
        name = (EditText) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        mAutocriticism = (EditText) findViewById(R.id.autocriticism);
        name.setText(realname);
        nodule = (EditText) findViewById(R.id.nodule);
        save = (Button) findViewById(R.id.save);
        LinearLayout linear = (LinearLayout) findViewById(R.id.linear_today);
        LinearLayout linear_weiwan = (LinearLayout) findViewById(R.id.linear_weiwan);
        LinearLayout linear_unfinish = (LinearLayout) findViewById(R.id.linear_unfinish);
        LinearLayout linear_tomorrow = (LinearLayout) findViewById(R.id.linear_tomorrow);
        // This second read replaces the value from the earlier assignment, and it is the timestamp
        // used from here on.
        currentTime = System.currentTimeMillis();
        // Pattern gives a four-digit year and two-digit month and day, each followed by its
        // Chinese unit character.
        DateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
        reTime = format2.format(new Date(currentTime));
        time.setText(reTime);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The work_content, work_time and self_evaluation fields are overwritten on each pass, so
        // after the loop only the lists hold every row; each row shows its 1-based number.
        for (int i = 0; i < 5; i++) {
            LinearLayout table_item = (LinearLayout) inflater.inflate(
                    R.layout.tablayout_item1, null);
            // Inserting at index i puts the five rows at the top of the container, in order, ahead
            // of any children the layout already has.
            linear.addView(table_item, i);
            TextView num = (TextView) table_item.findViewById(R.id.num);
            num.setText(i + 1 + "");
            work_content = (EditText) table_item.findViewById(R.id.job);
            work_time = (EditText) table_item.findViewById(R.id.time);
            self_evaluation = (EditText) table_item
                    .findViewById(R.id.self_evaluation);
            list1.add(work_content);
            list2.add(work_time);
            list4.add(self_evaluation);
        }
        for (int i = 0; i < 5; i++) {

            LinearLayout table_item = (LinearLayout) inflater.inflate(
                    R.layout.tablayout_item1, null);
            linear_tomorrow.addView(table_item, i);
            TextView num = (TextView) table_item.findViewById(R.id.num);
            num.setText(i + 1 + "");
            work_content = (EditText) table_item.findViewById(R.id.job);
            work_time = (EditText) table_item.findViewById(R.id.time);
            self_evaluation = (EditText) table_item
                    .findViewById(R.id.self_evaluation);
            list8.add(work_content);
            list9.add(work_time);
            list10.add(self_evaluation);

        }
        // Unfinished-work rows use a different item layout with no number label; their number is a
        // field the user types.
        for (int i = 0; i < 2; i++) {
            LinearLayout table_item = (LinearLayout) inflater.inflate(
                    R.layout.table_item2, null);
            linear_weiwan.addView(table_item, i);
            EditText unfinished_no = (EditText) table_item
                    .findViewById(R.id.unfinished_no);
            EditText Unfinished_reason = (EditText) table_item
                    .findViewById(R.id.Unfinished_reason);
            EditText Unfinished_solve = (EditText) table_item
                    .findViewById(R.id.Unfinished_solve);
            list5.add(unfinished_no);
            list6.add(Unfinished_reason);
            list7.add(Unfinished_solve);
        }
        for (int i = 0; i < 2; i++) {
            LinearLayout table_item = (LinearLayout) inflater.inflate(
                    R.layout.table_item2, null);
            linear_unfinish.addView(table_item, i);
            EditText unfinished_no = (EditText) table_item
                    .findViewById(R.id.unfinished_no);
            EditText Unfinished_reason = (EditText) table_item
                    .findViewById(R.id.Unfinished_reason);
            EditText Unfinished_solve = (EditText) table_item
                    .findViewById(R.id.Unfinished_solve);
            list11.add(unfinished_no);
            list12.add(Unfinished_reason);
            list13.add(Unfinished_solve);
        }
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The four keys are cleared first because the loops below append to whatever is
                // stored; without this a second tap on save would send every row twice.
                SharedPrefereceHelper.putString("workjson", "");
                SharedPrefereceHelper.putString("yesterday_Unfinished", "");
                SharedPrefereceHelper.putString("Tomorrow_work", "");
                SharedPrefereceHelper.putString("today_unfinished", "");
                for (int i = 0; i < list1.size(); i++) {
                    EditText work_content = (EditText) list1.get(i);
                    EditText work_time = (EditText) list2.get(i);
                    EditText self_evaluation = (EditText) list4.get(i);
                    // A row is kept only when its job text is non-empty; the time and evaluation
                    // may still be empty strings.
                    if (!TextUtils.isEmpty(work_content.getText().toString())) {
                        WorkModeD mode = new WorkModeD();
                        mode.setWorkContent(work_content.getText().toString());
                        mode.setWorkTime(work_time.getText().toString());
                        mode.setSelf_evaluation(self_evaluation.getText()
                                .toString());
                        Gson gson = new Gson();
                        String json = gson.toJson(mode);
                        String workjson = SharedPrefereceHelper.getString(
                                "workjson", "");
                        // The first row is stored as-is and later rows are appended after a comma.
                        // Two filled rows give "{...},{...}", which is later wrapped in [ ] to
                        // form a JSON array.
                        if ("".equals(workjson)) {
                            SharedPrefereceHelper.putString("workjson", json);
                        } else {
                            SharedPrefereceHelper.putString("workjson",
                                    workjson + "," + json);
                        }
                    }
                }
                for (int i = 0; i < list5.size(); i++) {
                    EditText unfinished_no = (EditText) list5.get(i);
                    EditText Unfinished_reason = (EditText) list6.get(i);
                    EditText Unfinished_solve = (EditText) list7.get(i);
                    // Unfinished rows are kept based on the reason field, not the number field, so
                    // a row with only a number is dropped.
                    if (!TextUtils.isEmpty(Unfinished_reason.getText()
                            .toString())) {
                        WorkModeD mode = new WorkModeD();
                        mode.setUnfinished_no(unfinished_no.getText()
                                .toString());
                        mode.setUnfinished_reason(Unfinished_reason.getText()
                                .toString());
                        mode.setUnfinished_solve(Unfinished_solve.getText()
                                .toString());
                        Gson gson = new Gson();
                        String json = gson.toJson(mode);
                        String workjson = SharedPrefereceHelper.getString(
                                "yesterday_Unfinished", "");
                        if ("".equals(workjson)) {
                            SharedPrefereceHelper.putString(
                                    "yesterday_Unfinished", json);
                        } else {
                            SharedPrefereceHelper.putString(
                                    "yesterday_Unfinished", workjson + ","
                                            + json);
                        }
                    }
                }
                for (int i = 0; i < list8.size(); i++) {
                    EditText to_work_content = (EditText) list8.get(i);
                    EditText to_work_time = (EditText) list9.get(i);
                    EditText to_remark = (EditText) list10.get(i);
                    // Next-week rows are filtered on the job text like this week's rows, but are
                    // filled through the to-prefixed setters of WorkModeD.
                    if (!TextUtils.isEmpty(to_work_content.getText().toString())) {
                        WorkModeD mode = new WorkModeD();
                        mode.setToWorkContent(to_work_content.getText()
                                .toString());
                        mode.setToWorkTime(to_work_time.getText().toString());
                        mode.setToremark(to_remark.getText().toString());
                        Gson gson = new Gson();
                        String json = gson.toJson(mode);
                        String workjson = SharedPrefereceHelper.getString(
                                "Tomorrow_work", "");
                        if ("".equals(workjson)) {
                            SharedPrefereceHelper.putString("Tomorrow_work",
                                    json);
                        } else {
                            SharedPrefereceHelper.putString("Tomorrow_work",
                                    workjson + "," + json);
                        }
                    }
                }
                for (int i = 0; i < list11.size(); i++) {
                    EditText toUnfinishNo = (EditText) list11.get(i);
                    EditText toUnfinishThing = (EditText) list12.get(i);
                    EditText toUnfinishTime = (EditText) list13.get(i);
                    if (!TextUtils.isEmpty(toUnfinishThing.getText()
                            .toString())) {
                        WorkModeD mode = new WorkModeD();
                        mode.setTounfinished_no(toUnfinishNo.getText()
                                .toString());
                        mode.setTounfinished_reason(toUnfinishThing.getText()
                                .toString());
                        mode.setTounfinished_solve(toUnfinishTime.getText()
                                .toString());
                        Gson gson = new Gson();
                        String json = gson.toJson(mode);
                        String workjson = SharedPrefereceHelper.getString(
                                "today_unfinished", "");
                        if ("".equals(workjson)) {
                            SharedPrefereceHelper.putString("today_unfinished",
                                    json);
                        } else {
                            SharedPrefereceHelper.putString("today_unfinished",
                                    workjson + "," + json);
                        }
                    }
                }
                // 表格的json数据
                CreatWeekTable creatTable = new CreatWeekTable();
                // Builds JSON members, not a full object: four named arrays ending in a trailing
                // comma. A section with no filled rows becomes an empty array "[]".
                String content = "\"week\":["
                        + SharedPrefereceHelper.getString("workjson", "")
                        + "],\"nextweek\":["
                        + SharedPrefereceHelper.getString("Tomorrow_work", "")
                        + "],\"lastweek\":["
                        + SharedPrefereceHelper.getString(
                        "yesterday_Unfinished", "")
                        + "],\"weekUnfinish\":["
                        + SharedPrefereceHelper
                        .getString("today_unfinished", "") + "],";

                creatTable.setName(name.getText().toString());
                creatTable.setNodule(nodule.getText().toString());
                creatTable.setDate(reTime);
                creatTable.setAutocriticism(mAutocriticism.getText().toString());
                // id, nWeekId and weekId all derive from the same timestamp, told apart only by
                // the "_n" and "_c" suffixes.
                creatTable.setId(currentTime + "");
                creatTable.setnWeekId(currentTime + "_n");
                creatTable.setWeekId(currentTime + "_c");
                creatTable.setUserId(SharedPrefereceHelper
                        .getString("userid", ""));
                creatTable.setType("week");
                creatTable.setUpdateBy("");
                creatTable.setUpdateTime("");
                Gson gson = new Gson();
                String json = gson.toJson(creatTable);
                // Gson output starts with "{", so inserting at offset 1 makes the four arrays the
                // object's first members. The trailing comma in content then separates them from
                // the header fields, giving {"week":[...],...,"weekUnfinish":[...],"name":...}.
                // The header fields here are all set to non-null strings, so at least one member
                // follows the comma.
                StringBuilder sb = new StringBuilder(json);
                sb.insert(1, content);
                // Kept so parseResponse can store exactly the text that was posted.
                SharedPrefereceHelper.putString("weeks", sb.toString());
                // Dismissed again in parseResponse, which is the only place that hides it.
                dialog.show();
                searquest(sb.toString());
            }
        });
    }

    /**
     * Posts the whole report under the form key weekJson as JSON; the reply arrives through
     * m_handler and is handled in parseResponse.
     */
    private void searquest(String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("weekJson", json);
        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "/report/addWeekReport.ctl",
                map, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);
        // Dismissed before the reply is inspected so that the network-error and server-error paths
        // also hide it.
        dialog.dismiss();
        JSONObject jsonObj = request.getJSONObject();
        if (jsonObj == null) {
            showToast(R.string.net_connect_error);
        } else {
            // A missing or non-numeric code counts as -1, so it goes to the server message below.
            int code = jsonObj.optInt("code", -1);
            if (code == 0) {
                // Stores the posted report text in the weektable table, keyed by the same creation
                // time that goes back to the caller.
                dbManager.add(new Table(SharedPrefereceHelper.getString(
                        "weeks", ""), currentTime), "weektable");
                Intent intent = new Intent(this, PrivQunMsgDetailActivity.class);
                intent.putExtra("currentTime", currentTime);
                intent.putExtra("isweektable", "weektable");
                dialog.dismiss();
               // Returns the creation time and the weektable marker to the launching activity,
               // which can use them to find the stored row.
               setResult(RESULT_OK, intent);
               finish();
            } else {
                // Any code other than 0 shows the request's own message for a long time and leaves
                // the form open, so the user can save again.
                Toast.makeText(this, request.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
