/*
 * Shows one salesperson's daily report, with a row per visit and five free-text notes, lets it be
 * edited and saved, and pages through neighbouring reports and through the report's saved
 * modification records. initData picks whose report to load, and requestData or GetModifiedReports
 * send a request whose answer parseResponse dispatches by URL. The answer's "code" is stored in
 * codes before getSalemanList rebuilds the form, because the rows read it to decide whether their
 * fields are locked. getSalemanList shows the text before a "##" marker in red and keeps both the
 * raw and the shown values. saveData compares the edited text with the shown values, appends "##"
 * to changed fields and posts the whole report back through modification.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.DBManager;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SalemanDayworkBean;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the two paging buttons; the save and history buttons
 * get their own anonymous listeners in initView.
 */
public class SalemanTableShowActivity extends NBActivity implements View.OnClickListener {
    private TextView mTvArea;
    private TextView mTvPost;
    private TextView mTvName;
    private TextView mTvDate;
    /**
     * The five note fields are created once from the layout and reused across reloads, unlike the
     * row fields, which are inflated again on every getSalemanList call.
     */
    private EditText nodule, nodule1, nodule2, nodule3, nodule4;
    private LinearLayout mLlSaleman, mTabLayout;
    private HorizontalScrollView mHorizontalScroll;

    private ArrayList<Table> mSalemanTable;
    /**
     * Each note holds the text as shown, with any "##" marker cut off; saveData compares the
     * edited note against it to decide whether to mark it.
     */
    private String mNodule;
    private String mNodule1;
    private String mNodule2;
    private String mNodule3;
    private String mNodule4;
    private String mDate;
    private String mDuty;
    private String mArea;
    private String mName;
    /**
     * Link to a neighbouring report taken from the last getSaleDayReport body; btn_yes follows it.
     * Both the Java null and the literal text "null" count as no link.
     */
    private String qId;
    /**
     * Link to the other neighbouring report; btn_next follows it, with the same null and "null"
     * checks as qId.
     */
    private String hId;
    //获取表格的id
    private String id;
    /**
     * The "message" text of the last getModifiedReports answer, used by btn_yes as the number of
     * modification records and parsed with Integer.valueOf.
     */
    private String tableSize;
    //记录修改记录的位置
    private int pot = 1;

    private Button mHistory;
    private TextView mUpdateTime;
    private TextView mUpdateBy;
    /**
     * One EditText per row for each column, filled by getSalemanList in row order, so index i in
     * every one of these lists and in list and list1 refers to the same row.
     */
    private ArrayList<EditText> listStartTime;
    private ArrayList<EditText> listFromPLace;
    private ArrayList<EditText> listToPlace;
    private ArrayList<EditText> listClientType;
    private ArrayList<EditText> listCustomerName;
    private ArrayList<EditText> listName;
    private ArrayList<EditText> listTelephone;
    private ArrayList<EditText> listDonecontent;
    private ArrayList<EditText> listSolveTheMatters;
    private ArrayList<EditText> listSolveTheDeadline;
    /**
     * Per-row values as displayed, with "##" markers cut off; saveData compares edits against
     * these.
     */
    private ArrayList<SalemanDayworkBean> list;
    /**
     * Per-row values as received, markers included; saveData sends these back for fields the user
     * left unchanged.
     */
    private ArrayList<SalemanDayworkBean> list1;
    private TextView mTv_title;
    /**
     * Report id used for GetModifiedReports; it starts as the intent's contentTime and moves to
     * qId or hId when the user pages.
     */
    private String reportIds;
    private long mContentTime;
    private String mSalemanworkjson;
    private String tableTelephone;
    /**
     * These row fields are scratch space for the row getSalemanList is parsing; they are instance
     * fields, so a row missing a key keeps the value read for the previous row.
     */
    private String toPlace;
    private String clientType;
    private String customerName;
    private String fromPLace;
    private String tableName;
    private String solveTheDeadline;
    private String solveTheMatters;

    private String tableDonecontent;
    private DBManager mDbManager;
    private String startTime;
    private ProgressDialog mDialog;
    private int mContentNumber;
    private String reTime;
    private long currentTime;
    private String updateTime;
    private String updateBy;
    /**
     * Last answer code as text; getSalemanList locks every field it handles when this is "0".
     */
    private String codes;
    private String distantId;
    /**
     * Selects whose report to load in initData: "he" uses the intent's mDistantId, "me" uses the
     * stored user id.
     */
    private String mView_type;
    /**
     * Copied from the report JSON in getSalemanList and sent back unchanged by saveData.
     */
    private String userId;

    /**
     * The toast made on the latest paging click, kept so the next click can cancel it first.
     */
    private Toast mMakeText;
    private int mPos;
    private Button btn_next;
    private Button btnSaveSalemen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with report entry, so initView relabels and hides the parts that do
        // not fit viewing.
        setContentView(R.layout.add_day_wprk_saleman1);

        initView();
        initData();

    }

    private void initView() {

        //保存
        btnSaveSalemen = (Button) findViewById(R.id.save_saleman_daywork_table);
        // Relabelled to "修改" and hidden; parseResponse shows it only when getSaleDayReport answers
        // with code 2.
        btnSaveSalemen.setText("修改");
        btnSaveSalemen.setVisibility(View.GONE);

        mTvArea = (TextView) findViewById(R.id.area_saleman_daywork_table);
        mTvPost = (TextView) findViewById(R.id.post_saleman_daywork_table);
        mTvDate = (TextView) findViewById(R.id.time_saleman_daywork_table);
        mTvName = (TextView) findViewById(R.id.name_saleman_daywork_table);
        nodule = (EditText) findViewById(R.id.nodule);
        nodule1 = (EditText) findViewById(R.id.nodule1);
        nodule2 = (EditText) findViewById(R.id.nodule2);
        nodule3 = (EditText) findViewById(R.id.nodule3);
        nodule4 = (EditText) findViewById(R.id.nodule4);
        mLlSaleman = (LinearLayout) findViewById(R.id.LinearLayout_saleman_daywork_table);
        mTabLayout = (LinearLayout) findViewById(R.id.tab_layout_saleman_daywork_table);
        mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView_saleman);

        //查看之前的表格
        btn_next = (Button) findViewById(R.id.btn_next);
        // btn_next and btn_yes each do two jobs, chosen in onClick by the history button's current
        // text.
        btn_next.setVisibility(View.VISIBLE);
        btn_next.setOnClickListener(this);

        //查看最新的表格
        Button btn_yes = (Button) findViewById(R.id.btn_yes);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        btn_yes.setOnClickListener(this);
        btn_yes.setVisibility(View.VISIBLE);

        //点击修改保存表格
        btnSaveSalemen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();

            }
        });

        //点击修改按钮查看修改表格记录
        mHistory = (Button) findViewById(R.id.history);
        mHistory.setVisibility(View.VISIBLE);
        mHistory.setText("修改记录");
        // The history button's label is the mode flag: "修改记录" means the report itself is shown and
        // "修改表" means a modification record is shown.
        mHistory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to records starts again at record 1 of the report in reportIds;
                // switching back reloads the report by the id parsed last.
                if (mHistory.getText().toString().equals("修改记录")) {
                    mHistory.setText("修改表");
                    pot = 1;
                    GetModifiedReports(reportIds, "saleday", "1");
                    mTv_title.setText("营销人员日报表(原)");
                } else {
                    mHistory.setText("修改记录");
                    // id is the "id" of the last JSON that getSalemanList parsed, which in record
                    // mode comes from the record body.
                    requestData(distantId, id, "0");
                    mTv_title.setText("营销人员日报表(改)");
                }
            }
        });

        mUpdateTime = (TextView) findViewById(R.id.updateTime);
        mUpdateBy = (TextView) findViewById(R.id.updateBy);

    }



    /**
     * Builds the modify request from the form. Each row field and note is compared with the value
     * shown at load; changed text gets "##" appended, and unchanged row text is replaced by the
     * raw value received, so existing markers survive. Rows are first collected as comma-joined
     * JSON in the "salemanworkjson" preference, then spliced into the serialized CreatSalemanTable
     * as a "content" array. It needs getSalemanList to have run, since it reads list, list1 and
     * the row EditTexts.
     */
    private void saveData() {
        SalemanDayworkBean salemanDayworkBean = new SalemanDayworkBean();
        // Clears the fragment store first so rows from an earlier save are not joined into this
        // one.
        SharedPrefereceHelper.putString("salemanworkjson", "");
        for (int i = 0; i < listStartTime.size(); i++) {
            // Assumes list and list1 have at least as many entries as listStartTime, which holds
            // because getSalemanList fills all of them in the same loop.
            SalemanDayworkBean dayWorkBean = list.get(i);
            SalemanDayworkBean dayWorkBean1 = list1.get(i);
            String edtStartTime = listStartTime.get(i).getText().toString().trim();
            String edtFromPLace = listFromPLace.get(i).getText().toString().trim();
            String edtToPlace = listToPlace.get(i).getText().toString().trim();
            String edtClientType = listClientType.get(i).getText().toString().trim();
            String edtCustomerName = listCustomerName.get(i).getText().toString().trim();
            String edtName = listName.get(i).getText().toString().trim();
            String edtTelephone = listTelephone.get(i).getText().toString().trim();
            String edtDonecontent = listDonecontent.get(i).getText().toString().trim();
            String edtSolveTheMatters = listSolveTheMatters.get(i).getText().toString().trim();
            String edtSolveTheDeadline = listSolveTheDeadline.get(i).getText().toString().trim();

            // Example: the server sent "Beijing##", so list1 holds "Beijing##" and list holds
            // "Beijing". Left as "Beijing", it is sent as "Beijing##"; edited to "Tianjin", it is
            // sent as "Tianjin##". A field that arrived without a marker and is not edited goes
            // back as received.
            if (!edtStartTime.equals(dayWorkBean.getStartTime())) {
                edtStartTime = edtStartTime + "##";
            } else {
                edtStartTime = dayWorkBean1.getStartTime();
            }
            if (!edtFromPLace.equals(dayWorkBean.getFromPLace())) {
                edtFromPLace = edtFromPLace + "##";
            } else {
                edtFromPLace = dayWorkBean1.getFromPLace();
            }
            if (!edtToPlace.equals(dayWorkBean.getToPlace())) {
                edtToPlace = edtToPlace + "##";
            } else {
                edtToPlace = dayWorkBean1.getToPlace();
            }
            if (!edtClientType.equals(dayWorkBean.getClientType())) {
                edtClientType = edtClientType + "##";
            } else {
                edtClientType = dayWorkBean1.getClientType();
            }
            if (!edtCustomerName.equals(dayWorkBean.getCustomerName())) {
                edtCustomerName = edtCustomerName + "##";
            } else {
                edtCustomerName = dayWorkBean1.getCustomerName();
            }
            if (!edtName.equals(dayWorkBean.getName())) {
                edtName = edtName + "##";
            } else {
                edtName = dayWorkBean1.getName();
            }
            if (!edtTelephone.equals(dayWorkBean.getTelephone())) {
                edtTelephone = edtTelephone + "##";
            } else {
                edtTelephone = dayWorkBean1.getTelephone();
            }
            if (!edtDonecontent.equals(dayWorkBean.getDonecontent())) {
                edtDonecontent = edtDonecontent + "##";
            } else {
                edtDonecontent = dayWorkBean1.getDonecontent();
            }
            if (!edtSolveTheDeadline.equals(dayWorkBean.getSolveTheDeadline())) {
                edtSolveTheDeadline = edtSolveTheDeadline + "##";
            } else {
                edtSolveTheDeadline = dayWorkBean1.getSolveTheDeadline();
            }
            if (!edtSolveTheMatters.equals(dayWorkBean.getSolveTheMatters())) {
                edtSolveTheMatters = edtSolveTheMatters + "##";
            } else {
                edtSolveTheMatters = dayWorkBean1.getSolveTheMatters();
            }


            // An edited start time always ends in "##" and is never empty, so only rows whose
            // start time was empty both on load and now are left out of the request.
            if (!"".equals(edtStartTime)) {
                salemanDayworkBean.setStartTime(edtStartTime);
                salemanDayworkBean.setFromPLace(edtFromPLace);
                salemanDayworkBean.setToPlace(edtToPlace);
                salemanDayworkBean.setClientType(edtClientType);
                salemanDayworkBean.setCustomerName(edtCustomerName);
                salemanDayworkBean.setName(edtName);
                salemanDayworkBean.setTelephone(edtTelephone);
                salemanDayworkBean.setDonecontent(edtDonecontent);
                salemanDayworkBean.setSolveTheMatters(edtSolveTheMatters);
                salemanDayworkBean.setSolveTheDeadline(edtSolveTheDeadline);


                // One bean is reused for every row, but each row is serialized right away, so
                // earlier rows are not overwritten in the output.
                Gson json = new Gson();
                String requestjson = json.toJson(salemanDayworkBean);

                String salemanworkjson = SharedPrefereceHelper.getString("salemanworkjson", "");
                if ("".equals(salemanworkjson)) {
                    SharedPrefereceHelper.putString("salemanworkjson", requestjson);
                } else {
                    // Joins row objects with commas so the fragment can later go between square
                    // brackets as a JSON array.
                    SharedPrefereceHelper.putString("salemanworkjson", salemanworkjson + "," + requestjson);
                }
            }
        }

        CreatSalemanTable creatTable = new CreatSalemanTable();
        // The fragment was reset to "" above, so a report with no kept rows yields "content":[],
        // and rows like A and B yield "content":[A,B],.
        String requestjson1 = "\"content\":[" + SharedPrefereceHelper.getString("salemanworkjson", null) + "],";
        creatTable.setName(mTvName.getText().toString());

        // Only changed notes are marked; an unchanged note is sent as the shown text, without any
        // marker it arrived with.
        if (!mNodule.equals(nodule.getText().toString())) {
            mNodule = nodule.getText().toString() + "##";
        }
        if (!mNodule1.equals(nodule1.getText().toString())) {
            mNodule1 = nodule1.getText().toString() + "##";
        }
        if (!mNodule2.equals(nodule2.getText().toString())) {
            mNodule2 = nodule2.getText().toString() + "##";
        }
        if (!mNodule3.equals(nodule3.getText().toString())) {
            mNodule3 = nodule3.getText().toString() + "##";
        }
        if (!mNodule4.equals(nodule4.getText().toString())) {
            mNodule4 = nodule4.getText().toString() + "##";
        }
        creatTable.setNodule(mNodule);
        creatTable.setNodule1(mNodule1);
        creatTable.setNodule2(mNodule2);
        creatTable.setNodule3(mNodule3);
        creatTable.setNodule4(mNodule4);
        creatTable.setDate(mTvDate.getText().toString());
        creatTable.setId(id);
        creatTable.setUserId(userId);
        creatTable.setArea(mTvArea.getText().toString());
        creatTable.setDuty(mTvPost.getText().toString());
        creatTable.setType("saleday");
        creatTable.setUpdateBy(SharedPrefereceHelper.getString("userNickName", ""));
        // Stamped with the device clock in its default time zone, e.g. "2024-05-01 14:03:09" style
        // text.
        currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        reTime = sdf.format(new Date(currentTime));
        creatTable.setUpdateTime(reTime);


        Gson json = new Gson();
        String requestJson = json.toJson(creatTable);
        StringBuilder builder = new StringBuilder(requestJson);
        // Inserting at index 1 puts the content array just after the opening brace, so
        // {"name":"A",...} becomes {"content":[...],"name":"A",...}; the trailing comma in the
        // fragment keeps the object valid.
        builder.insert(1, requestjson1);
        // The same preference now holds the full request instead of the row fragments.
        SharedPrefereceHelper.putString("salemanworkjson", builder.toString());
        // The answer is handled in the modifyReport branch of parseResponse, which reloads the
        // report on success.
        modification(builder.toString());
    }


    /**
     * Reads which report to show from the intent and starts the first fetch; nothing is requested
     * unless view_type is "he" or "me".
     */
    private void initData() {

        // Without the extra, the report id becomes the text "0".
        mContentTime = getIntent().getLongExtra("contentTime", 0);

        reportIds = mContentTime + "";
        mView_type = getIntent().getStringExtra("view_type");

        mDbManager = new DBManager(this);

        // The third argument "0" goes to the server as the "type" parameter; each call in this
        // file passes "0".
        if ("he".equals(mView_type)) {  //查看别人的历史信息
            distantId = getIntent().getStringExtra("mDistantId");
            requestData(distantId, reportIds, "0");
        } else if ("me".equals(mView_type)) {  //查看自己的信息
            distantId = SharedPrefereceHelper.getString("userid", "");
            requestData(distantId, reportIds, "0");
        }


    }

    /**
     * Rebuilds the form from one report JSON object: one inflated row per "content" entry, then
     * header, notes, ids and update info. A field containing "##" is shown up to the marker in
     * red, and each row's raw values go to list1 and the shown values to list, for saveData to
     * compare against. A JSONException stops parsing, leaving whatever was filled in up to that
     * point.
     */
    private void getSalemanList(String content) {
        // All row views and parallel lists are replaced, so saveData always works on the rows of
        // the latest parse.
        mLlSaleman.removeAllViews();
        listStartTime = new ArrayList<>();
        listFromPLace = new ArrayList<>();
        listToPlace = new ArrayList<>();
        listClientType = new ArrayList<>();
        listCustomerName = new ArrayList<>();
        listName = new ArrayList<>();
        listTelephone = new ArrayList<>();
        listDonecontent = new ArrayList<>();
        listSolveTheMatters = new ArrayList<>();
        listSolveTheDeadline = new ArrayList<>();
        list = new ArrayList<>();
        list1 = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(content);

            //保存竖列的数据
            if (jsonObject.has("content") && !"".equals(jsonObject.getString("content"))) {
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                mContentNumber = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // The row view is added at index i, so the on-screen order matches the array
                    // order and the index in the EditText lists.
                    View view = getLayoutInflater().inflate(R.layout.saleman_tablayout_item, null);
                    mLlSaleman.addView(view, i);
                    EditText edtStartTime = (EditText) view.findViewById(R.id.start_time_saleman_item);
                    EditText from_place = (EditText) view.findViewById(R.id.from_place);
                    EditText to_place = (EditText) view.findViewById(R.id.to_place);
                    EditText client_type = (EditText) view.findViewById(R.id.client_type);
                    EditText customer_name = (EditText) view.findViewById(R.id.customer_name);
                    EditText name = (EditText) view.findViewById(R.id.name);
                    EditText telephone = (EditText) view.findViewById(R.id.telephone);
                    EditText donecontent = (EditText) view.findViewById(R.id.donecontent);
                    EditText Solve_the_matters = (EditText) view.findViewById(R.id.Solve_the_matters);
                    EditText Solve_the_deadline = (EditText) view.findViewById(R.id.Solve_the_deadline);

                    // codes must be set before this method runs; parseResponse does so, which is
                    // why it assigns codes before calling here.
                    if ("0".equals(codes)) {
                        edtStartTime.setFocusable(false);
                        edtStartTime.setFocusableInTouchMode(false);
                        from_place.setFocusable(false);
                        from_place.setFocusableInTouchMode(false);
                        to_place.setFocusable(false);
                        to_place.setFocusableInTouchMode(false);
                        client_type.setFocusable(false);
                        client_type.setFocusableInTouchMode(false);
                        name.setFocusable(false);
                        name.setFocusableInTouchMode(false);
                        telephone.setFocusable(false);
                        telephone.setFocusableInTouchMode(false);
                        donecontent.setFocusable(false);
                        donecontent.setFocusableInTouchMode(false);
                        Solve_the_deadline.setFocusable(false);
                        Solve_the_deadline.setFocusableInTouchMode(false);
                        Solve_the_matters.setFocusable(false);
                        Solve_the_matters.setFocusableInTouchMode(false);
                    }


                    listStartTime.add(edtStartTime);
                    listFromPLace.add(from_place);
                    listToPlace.add(to_place);
                    listClientType.add(client_type);
                    listCustomerName.add(customer_name);
                    listName.add(name);
                    listTelephone.add(telephone);
                    listDonecontent.add(donecontent);
                    listSolveTheDeadline.add(Solve_the_deadline);
                    listSolveTheMatters.add(Solve_the_matters);
                    HashMap<String, String> listItem = new HashMap<>();
                    JSONObject content1 = jsonArray.getJSONObject(i);
                    // Keys are matched case-sensitively as written, including "startTime" with a
                    // lower-case s while the other keys start upper-case.
                    if (content1.has("ClientType")) {
                        clientType = content1.getString("ClientType");
                    }
                    if (content1.has("CustomerName")) {
                        customerName = content1.getString("CustomerName");
                    }
                    if (content1.has("Donecontent")) {
                        tableDonecontent = content1.getString("Donecontent");
                    }
                    if (content1.has("FromPLace")) {
                        fromPLace = content1.getString("FromPLace");
                    }
                    if (content1.has("Name")) {
                        tableName = content1.getString("Name");
                    }
                    if (content1.has("SolveTheDeadline")) {
                        solveTheDeadline = content1.getString("SolveTheDeadline");
                    }
                    if (content1.has("SolveTheMatters")) {
                        solveTheMatters = content1.getString("SolveTheMatters");
                    }
                    if (content1.has("Telephone")) {
                        tableTelephone = content1.getString("Telephone");
                    }
                    if (content1.has("ToPlace")) {
                        toPlace = content1.getString("ToPlace");
                    }
                    if (content1.has("startTime")) {
                        startTime = content1.getString("startTime");
                    }
                    SalemanDayworkBean dayWorkBean = new SalemanDayworkBean();
                    dayWorkBean.setStartTime(startTime);
                    dayWorkBean.setFromPLace(fromPLace);
                    dayWorkBean.setToPlace(toPlace);
                    dayWorkBean.setClientType(clientType);
                    dayWorkBean.setCustomerName(customerName);
                    dayWorkBean.setName(tableName);
                    dayWorkBean.setTelephone(tableTelephone);
                    dayWorkBean.setDonecontent(tableDonecontent);
                    dayWorkBean.setSolveTheMatters(solveTheMatters);
                    dayWorkBean.setSolveTheDeadline(solveTheDeadline);
                    // Stored before marker stripping, so list1 keeps the raw strings such as
                    // "Beijing##".
                    list1.add(dayWorkBean);

                    // "##" marks a modified value; show the part before it in red
                    if(clientType.contains("##")){
                        String [] split = clientType.split("##");
                        // split drops trailing empty strings, so a value of just "##" gives an
                        // empty array and becomes "", while "abc##def" gives "abc" and the text
                        // after the marker is not shown.
                        if(split.length > 0){
                            String [] parts = clientType.split("##");
                            clientType = parts[0];
                        } else {
                            clientType = "";
                        }
                        client_type.setTextColor(Color.RED);
                    }
                    if(customerName.contains("##")){
                        String [] split = customerName.split("##");
                        if(split.length > 0){
                            String [] parts = customerName.split("##");
                            customerName = parts[0];
                        } else {
                            customerName = "";
                        }
                        customer_name.setTextColor(Color.RED);
                    }
                    if(tableDonecontent.contains("##")){
                        String [] split = tableDonecontent.split("##");
                        if(split.length > 0){
                            String [] parts = tableDonecontent.split("##");
                            tableDonecontent = parts[0];
                        } else {
                            tableDonecontent = "";
                        }
                        donecontent.setTextColor(Color.RED);
                    }
                    if(fromPLace.contains("##")){
                        String [] split = fromPLace.split("##");
                        if(split.length > 0){
                            String [] parts = fromPLace.split("##");
                            fromPLace = parts[0];
                        } else {
                            fromPLace = "";
                        }
                        from_place.setTextColor(Color.RED);
                    }
                    if(tableName.contains("##")){
                        String [] split = tableName.split("##");
                        if(split.length > 0){
                            String [] parts = tableName.split("##");
                            tableName = parts[0];
                        } else {
                            tableName = "";
                        }
                        name.setTextColor(Color.RED);
                    }
                    if(solveTheDeadline.contains("##")){
                        String [] split = solveTheDeadline.split("##");
                        if(split.length > 0){
                            String [] parts = solveTheDeadline.split("##");
                            solveTheDeadline = parts[0];
                        } else {
                            solveTheDeadline = "";
                        }
                        Solve_the_deadline.setTextColor(Color.RED);
                    }
                    if(solveTheMatters.contains("##")){
                        String [] split = solveTheMatters.split("##");
                        if(split.length > 0){
                            String [] parts = solveTheMatters.split("##");
                            solveTheMatters = parts[0];
                        } else {
                            solveTheMatters = "";
                        }
                        Solve_the_matters.setTextColor(Color.RED);
                    }
                    if(tableTelephone.contains("##")){
                        String [] split = tableTelephone.split("##");
                        if(split.length > 0){
                            String [] parts = tableTelephone.split("##");
                            tableTelephone = parts[0];
                        } else {
                            tableTelephone = "";
                        }
                        telephone.setTextColor(Color.RED);
                    }
                    if(toPlace.contains("##")){
                        String [] split = toPlace.split("##");
                        if(split.length > 0){
                            String [] parts = toPlace.split("##");
                            toPlace = parts[0];
                        } else {
                            toPlace = "";
                        }
                        to_place.setTextColor(Color.RED);
                    }
                    if(startTime.contains("#")){
                        String [] split = startTime.split("##");
                        if(split.length > 0){
                            String [] parts = startTime.split("##");
                            startTime = parts[0];
                        } else {
                            startTime = "";
                        }
                        edtStartTime.setTextColor(Color.RED);
                    }
                    // Text is set after stripping, so the EditTexts never show the marker itself.
                    client_type.setText(clientType);
                    customer_name.setText(customerName);
                    donecontent.setText(tableDonecontent);
                    from_place.setText(fromPLace);
                    name.setText(tableName);
                    Solve_the_deadline.setText(solveTheDeadline);
                    Solve_the_matters.setText(solveTheMatters);
                    telephone.setText(tableTelephone);
                    to_place.setText(toPlace);
                    edtStartTime.setText(startTime);

                    SalemanDayworkBean dayWorkBean1 = new SalemanDayworkBean();
                    dayWorkBean1.setStartTime(startTime);
                    dayWorkBean1.setFromPLace(fromPLace);
                    dayWorkBean1.setToPlace(toPlace);
                    dayWorkBean1.setClientType(clientType);
                    dayWorkBean1.setCustomerName(customerName);
                    dayWorkBean1.setName(tableName);
                    dayWorkBean1.setTelephone(tableTelephone);
                    dayWorkBean1.setDonecontent(tableDonecontent);
                    dayWorkBean1.setSolveTheMatters(solveTheMatters);
                    dayWorkBean1.setSolveTheDeadline(solveTheDeadline);
                    // Holds the stripped values, matching the EditTexts exactly at load time.
                    list.add(dayWorkBean1);
                }
            }

            // Each header field is cleared first, so a key missing from this report shows blank
            // and not the previous report's value.
            mTvArea.setText("");
            if (jsonObject.has("area")) {
                mArea = jsonObject.getString("area");
                mTvArea.setText(mArea);
            }
            mTvPost.setText("");
            if (jsonObject.has("duty")) {
                mDuty = jsonObject.getString("duty");
                mTvPost.setText(mDuty);
            }
            mTvName.setText("");
            if (jsonObject.has("name")) {
                mName = jsonObject.getString("name");
                mTvName.setText(mName);
            }
            mTvDate.setText("");
            if (jsonObject.has("date")) {
                mDate = jsonObject.getString("date");
                mTvDate.setText(mDate);
            }
            // Notes are cleared for the same reason; a missing note key leaves both the view empty
            // and mNodule holding its old value.
            nodule.setText("");
            nodule1.setText("");
            nodule2.setText("");
            nodule3.setText("");
            nodule4.setText("");
            // The notes are locked under the same "0" rule as the rows.
            if ("0".equals(codes)) {
                nodule.setFocusable(false);
                nodule.setFocusableInTouchMode(false);
                nodule1.setFocusable(false);
                nodule1.setFocusableInTouchMode(false);
                nodule2.setFocusable(false);
                nodule2.setFocusableInTouchMode(false);
                nodule3.setFocusable(false);
                nodule3.setFocusableInTouchMode(false);
                nodule4.setFocusable(false);
                nodule4.setFocusableInTouchMode(false);
            }
            // Notes use the same "##" rule as row fields, turning the view red and keeping only
            // the text before the marker.
            if (jsonObject.has("nodule")) {
                mNodule = jsonObject.getString("nodule");

                if(mNodule.contains("##")){
                    String [] split = mNodule.split("##");
                    if(split.length > 0){
                        String [] parts = mNodule.split("##");
                        mNodule = parts[0];
                    } else {
                        mNodule = "";
                    }
                    nodule.setTextColor(Color.RED);
                }
                nodule.setText(mNodule);
            }
            if (jsonObject.has("nodule1")) {
                mNodule1 = jsonObject.getString("nodule1");
                if(mNodule1.contains("##")){
                    String [] split = mNodule1.split("##");
                    if(split.length > 0){
                        String [] parts = mNodule1.split("##");
                        mNodule1 = parts[0];
                    } else {
                        mNodule1 = "";
                    }
                    nodule1.setTextColor(Color.RED);
                }
                nodule1.setText(mNodule1);
            }
            if (jsonObject.has("nodule2")) {
                mNodule2 = jsonObject.getString("nodule2");
                if(mNodule2.contains("##")){
                    String [] split = mNodule2.split("##");
                    if(split.length > 0){
                        String [] parts = mNodule2.split("##");
                        mNodule2 = parts[0];
                    } else {
                        mNodule2 = "";
                    }
                    nodule2.setTextColor(Color.RED);
                }
                nodule2.setText(mNodule2);
            }
            if (jsonObject.has("nodule3")) {
                mNodule3 = jsonObject.getString("nodule3");
                if(mNodule3.contains("##")){
                    String [] split = mNodule3.split("##");
                    if(split.length > 0){
                        String [] parts = mNodule3.split("##");
                        mNodule3 = parts[0];
                    } else {
                        mNodule3 = "";
                    }
                    nodule3.setTextColor(Color.RED);
                }
                nodule3.setText(mNodule3);
            }
            if (jsonObject.has("nodule4")) {
                mNodule4 = jsonObject.getString("nodule4");
                if(mNodule4.contains("##")){
                    String [] split = mNodule4.split("##");
                    if(split.length > 0){
                        String [] parts = mNodule4.split("##");
                        mNodule4 = parts[0];
                    } else {
                        mNodule4 = "";
                    }
                    nodule4.setTextColor(Color.RED);
                }
                nodule4.setText(mNodule4);
            }

            // userId and id are kept for saveData, and id is also used to reload the report after
            // a save or when leaving record mode.
            if (jsonObject.has("userId")) {
                userId = jsonObject.getString("userId");
            }
            if (jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }
            mUpdateTime.setText("");
            if (jsonObject.has("updateTime")) {
                updateTime = jsonObject.getString("updateTime");
                mUpdateTime.setText(updateTime);
            }
            mUpdateBy.setText("");
            if (jsonObject.has("updateBy")) {
                updateBy = jsonObject.getString("updateBy");
                mUpdateBy.setText(updateBy);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new non-cancellable dialog is made for each request; parseResponse dismisses the one
     * referenced last.
     */
    private void showRequestDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setMessage("正在获取报表信息...");
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Fetches one daily report. userId is the report owner (another person or the current user)
     * and requestId is always the current user's id from preferences.
     */
    private void requestData(String userId, String reportId, String state) {

        showRequestDialog();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("reportId", reportId);
        data.put("userId", userId); //别人/自己ID
        data.put("type", state);

        // requestId is read from preferences on every call, so it follows the current stored user
        // id.
        data.put("requestId", SharedPrefereceHelper.getString("userid", ""));  //提交者ID
        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "report/getSaleDayReport.ctl", data, "POST", "JSON");

    }

    /**
     * Fetches one modification record of a report; reportId and the 1-based index select it and
     * type is always "saleday" here.
     */
    private void GetModifiedReports(String reportId, String type, String indexs) { //报表修改记录
        showRequestDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("reportId", reportId);
        params.put("type", type);
        // The index is pot as text, kept between 1 and tableSize by the paging buttons.
        params.put("index", indexs);
        params.put("requestId", SharedPrefereceHelper.getString("userid", ""));//提交者ID
        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "report/getModifiedReports.ctl", params, "POST", "JSON");

    }

    /**
     * Posts the full report JSON built by saveData under the "json" parameter.
     */
    private void modification(String content) {
        showRequestDialog();
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("type", "saleday");
        params.put("json", content);
        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "report/modifyReport.ctl", params, "POST", "JSON");
    }

    /**
     * Handles every answer of this screen, choosing the branch by the request URL. A request error
     * only shows the timeout toast; otherwise getSaleDayReport sets edit rights and redraws,
     * modifyReport reloads on success, and getModifiedReports shows the chosen record.
     */
    @Override
    public void parseResponse(NBRequest m_Request) {
        super.parseResponse(m_Request);
        // Dismissed before the error check, so the dialog closes on both success and failure.
        mDialog.dismiss();
        if (m_Request.getError() != null) {
            showToast("连接超时，请稍后重试。");
        } else {
            JSONObject jsonObj = m_Request.getJSONObject();

            //获取此人保存的报表
            if ("report/getSaleDayReport.ctl".equals(m_Request.getUrl())) {
                // Code 2 means the report may be edited and the save button appears. Code 0 means
                // read only, and code 1 means the fetch failed. Without a code nothing changes.
                int code = jsonObj.optInt("code", -1);
                // codes is set before getSalemanList so that the new rows get the matching
                // read-only state.
                if (code == 2) {
                    codes = "2";
                    btnSaveSalemen.setVisibility(View.VISIBLE);
                    mSalemanTable = new ArrayList<Table>();
                    try {
                        JSONArray jsonArray = jsonObj.getJSONArray("body");
                        // Each body element with an "id" redraws the whole form, so when the body
                        // holds several elements the last one with an id is what stays on screen.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Table table = new Table();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The id text is parsed as a long for the Table object; the form
                            // itself is filled from the element's full JSON.
                            if (jsonObject.has("id")) {
                                long id = Long.parseLong(jsonObject.getString("id"));
                                table.setTime(id);
                                getSalemanList(jsonObject.toString());

                            }
                            // The links are read per element, so the last element that has them
                            // decides where paging goes next.
                            if (jsonObject.has("qId")) {
                                qId = jsonObject.getString("qId");
                            }
                            if (jsonObject.has("hId")) {
                                hId = jsonObject.getString("hId");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Same handling as code 2 except that fields are locked and the save button is
                // hidden.
                if (code == 0) {
                    codes = "0";
                    btnSaveSalemen.setVisibility(View.GONE);
                    mSalemanTable = new ArrayList<Table>();
                    try {
                        JSONArray jsonArray = jsonObj.getJSONArray("body");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Table table = new Table();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("id")) {
                                long id = Long.parseLong(jsonObject.getString("id"));
                                table.setTime(id);
                                getSalemanList(jsonObject.toString());

                            }
                            if (jsonObject.has("qId")) {
                                qId = jsonObject.getString("qId");
                            }
                            if (jsonObject.has("hId")) {
                                hId = jsonObject.getString("hId");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Code 1 only shows a toast; the form keeps whatever was displayed before.
                if (code == 1) {
                    showToast("获取数据失败，请重新尝试！");
                }
            }
            //点击保存表格判断能否保存
            if ("report/modifyReport.ctl".equals(m_Request.getUrl())) {
                JSONObject jsonObj1 = m_Request.getJSONObject();
                if (jsonObj1 != null) {
                    if (jsonObj1.has("message")) {
                        try {
                            String s1 = jsonObj1.getString("message");
                            // Only this exact success message triggers the toast and reload; any
                            // other message leaves the screen unchanged and silent.
                            if ("操作成功".equals(s1)) {
                                showToast("修改成功！");
                                // Reloading by id shows the saved values, with changed fields now
                                // marked in red.
                                requestData(distantId, id, "0");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }


            // 获取之前的报表修改记录
            if ("report/getModifiedReports.ctl".equals(m_Request.getUrl())) {
                JSONObject jsonObjs = m_Request.getJSONObject();
                if (m_Request != null) {
                    // The record count in "message" is stored before the code is checked, so
                    // tableSize updates even if the body then fails to parse.
                    if (jsonObjs.has("message")) {
                        try {
                            tableSize = jsonObjs.getString("message");

                            // Maps the answer code to codes before the redraw; any code other than
                            // 0 or 2 becomes "1", which leaves fields editable because only "0"
                            // locks them.
                            if (jsonObjs.getInt("code") == 0) {
                                codes = "0";
                            } else if (jsonObjs.getInt("code") == 2) {
                                codes = "2";
                            } else {
                                codes = "1";
                            }
                            // Unlike getSaleDayReport, the body here is a single object, not an
                            // array.
                            JSONObject jsonForm = jsonObjs.getJSONObject("body");
                            getSalemanList(jsonForm.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDbManager is created in initData, which always runs from onCreate, so it is set by the
        // time the activity is destroyed.
        mDbManager.closeDB();
    }

    @Override
    public void onClick(View v) {
        // Any toast from an earlier click is cancelled before a new one is made.
        cancelToast(mMakeText);
        mMakeText = Toast.makeText(this, R.string.noMoreDayTable,
                Toast.LENGTH_LONG);

        switch (v.getId()) {

            case R.id.btn_next:  //前一个日报表
                // In record mode this button steps back one record; in report mode it follows the
                // hId link.
                if (mHistory.getText().toString().equals("修改表")) {
                    // pot stops at 1: from 2 it requests record 1, and from 1 it only shows the
                    // no-more-records toast.
                    if (pot > 1) {
                        pot--;
                        GetModifiedReports(reportIds, "saleday", pot + "");
                    } else {
                        showToast("没有更多的修改记录了！");
                    }
                } else {
                    // The server may send the link as the text "null", so both that and the Java
                    // null end paging.
                    if (hId != null && !("null".equals(hId))) {
                        requestData(distantId, hId, "0");
                        // reportIds follows the shown report, so a later switch to record mode
                        // lists the records of this report.
                        reportIds = hId;
                    } else {
                        showToast("没有更多的销售日报表了");
                    }
                }
                break;

            case R.id.btn_yes:  //取下一个日报表
                if (mHistory.getText().toString().equals("修改表")) {
                    // tableSize comes from the last getModifiedReports answer, null until one
                    // arrives, and otherwise must be numeric text.
                    if (tableSize == null || pot == Integer.valueOf(tableSize)) {

                        // Reached at the last record, or when no records answer has arrived yet.
                        showToast("没有更多的修改记录了！");
                    } else {
                        // Example: with tableSize "3", clicks move pot from 1 to 2 to 3, and the
                        // next click only shows the toast.
                        pot++;
                        GetModifiedReports(reportIds, "saleday", pot + "");
                    }
                } else {
                    // Same null and "null" handling as hId above, with reportIds updated the same
                    // way.
                    if (qId != null && !(("null").equals(qId))) {
                        requestData(distantId, qId, "0");
                        reportIds = qId;
                    } else {
                        showToast("没有更多的销售日报表了");
                    }
                }


                break;

            default:
                break;
        }

    }

    /**
     * A null toast, as on the first click, is skipped.
     */
    private void cancelToast(Toast toast) {
        if (toast != null) {
            toast.cancel();
        }
    }
}
