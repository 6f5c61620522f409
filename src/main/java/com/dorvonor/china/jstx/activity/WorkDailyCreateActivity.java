/*
 * Shows a dynamic work-item form as a list of JSON field rows. With no itemId it loads a blank
 * template by form number; with an itemId it loads that item's saved fields. Each row object keeps
 * its value under keyShow for display and keySave for sending, and the date dialog, the area
 * pop-up and the customer list screen write into these keys before refreshing the adapter.
 * Creating or editing runs on a worker thread that posts the flattened fields and reports through
 * toasts. The mss_* and customer_* area ids link the address rows and the customer rows, so a new
 * area choice can clear customers picked earlier.
 */
package com.dorvonor.china.jstx.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.bean.UploadParameterBean;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.WorkDailyCreateAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.AreaPopWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for two views: the action button (btn_file) and the retry image
 * (iv_network_error).
 */
public class WorkDailyCreateActivity extends NBActivity1 implements
        View.OnClickListener {
    private TextView tv_client;
    private Button btn_file;
    private ImageView iv_network_error;
    private ListView myListView;
    /**
     * Flat list of every form row, top-level and child alike. The same instance goes to the
     * adapter in initView, and the analyse methods clear and refill it in place instead of
     * assigning a new list.
     */
    private ArrayList<JSONObject> datasList = new ArrayList<JSONObject>();
    private WorkDailyCreateAdapter dailyCreateAdapter;
    /**
     * Only used in detail mode. It is true while the loaded item is unlocked for changes, so the
     * next button press sends an edit instead of unlocking.
     */
    private boolean isEdit = false;
    /**
     * Taken from the inverse of the "isEdit" intent extra. When it is true the action button stays
     * hidden even after a successful load, which leaves the form read-only.
     */
    private boolean isSubordinate = false;
    /**
     * Template number sent with both the template request and a new submission.
     */
    private String formNo = "003";
    /**
     * True when an itemId was passed in, meaning an existing item is shown instead of a blank
     * template.
     */
    private boolean isDetailInfo = false;
    private String itemId = "";
    /**
     * Keys written into each row's JSONObject: KEY_SHOW holds the displayed text and KEY_SAVE
     * holds the value sent to the server.
     */
    public static final String KEY_SHOW = "keyShow";
    public static final String KEY_SAVE = "keySave";
    /**
     * Request code for the customer list screen; onActivityResult only handles results that carry
     * this code.
     */
    private static final int CODE_CUSTOMER_LIST = 100;
    /**
     * Index into datasList of the type-4 row waiting for a customer result. It is -1 when no pick
     * is pending.
     */
    private int choosePosition = -1;
    private AreaPopWindow popupWindow;
    private ProgressDialog mDialog;
    /**
     * Area ids chosen most recently, set from the area pop-up or taken from the first customer
     * result. They are passed to the customer list as extras.
     */
    private String mss_province = "", mss_city = "", mss_area = "", mss_town = "";
    /**
     * Area ids of the chosen customer. If they are non-empty and a later area choice differs at
     * any level, customer rows are cleared.
     */
    private String customer_province = "", customer_city = "", customer_area = "", customer_town = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_daily_create);
        initTitle();
        initView();
        // The mode depends on whether itemId is empty. An empty or missing id fetches the template
        // and labels the button "提交"; any other id fetches the item's details and labels the
        // button "编辑".
        itemId = getIntent().getStringExtra("itemId");
        if (TextUtils.isEmpty(itemId)) {
            isDetailInfo = false;
            getNetData();
            btn_file.setText("提交");
        } else {
            isDetailInfo = true;
            getNetDataInfo();
            btn_file.setText("编辑");
        }
        // The extra defaults to true, so a caller that omits "isEdit" gets isSubordinate == false
        // and a visible button.
        isSubordinate = !getIntent().getBooleanExtra("isEdit", true);
        // Detail mode starts locked: the adapter is disabled until the button unlocks it. Template
        // mode is editable at once.
        dailyCreateAdapter.setEnable(isDetailInfo ? false : true);
    }

    private void initTitle() {
        tv_client = (TextView) findViewById(R.id.client);
        btn_file = (Button) findViewById(R.id.btn_file);
        tv_client.setText("事项跟踪表");
        btn_file.setOnClickListener(this);
        // The button stays hidden until isLoadingSuccess(true) runs after a good response.
        btn_file.setVisibility(View.GONE);
    }

    /**
     * Shows the error image or the list, whichever applies. The button appears only on success,
     * and never for a subordinate view.
     */
    private void isLoadingSuccess(boolean isSuccess) {
        iv_network_error.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        myListView.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        if (isSubordinate) {
            btn_file.setVisibility(View.GONE);
        } else {
            btn_file.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
        }
    }

    private void initView() {
        myListView = (ListView) findViewById(R.id.myListView);
        iv_network_error = (ImageView) findViewById(R.id.iv_network_error);
        dailyCreateAdapter = new WorkDailyCreateAdapter(WorkDailyCreateActivity.this, datasList);
        myListView.setAdapter(dailyCreateAdapter);
        iv_network_error.setOnClickListener(this);
        // Row taps only open pickers while the adapter is enabled. That is always the case in
        // template mode, but in detail mode only after the form is unlocked.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dailyCreateAdapter.isEnable()) {
                    // Resets the adapter's touch position to -1 before a picker opens.
                    dailyCreateAdapter.setmTouchItemPosition(-1);
                    JSONObject jsonObject = dailyCreateAdapter.getItem(position);
                    // The row's fieidsType selects the editor. Types not listed here do nothing on
                    // tap.
                    int type = jsonObject.optInt("fieidsType");
                    switch (type) {
                        case 2://日期
                        case 7://日期
                            selectTime(jsonObject);
                            break;
                        case 9://地址
                            // The pop-up callback receives the chosen levels in order and rebuilds
                            // both the stored ids and the row text from them.
                            popupWindow = new AreaPopWindow(WorkDailyCreateActivity.this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true, new AreaPopWindow.ReturnResult() {
                                @Override
                                public void getResult(ArrayList<AddressModel> models) {
                                    try {
                                        // All four ids are cleared first, so a shorter pick does
                                        // not keep deeper ids from an earlier one. For example,
                                        // picking two levels leaves mss_area and mss_town empty.
                                        mss_province = "";
                                        mss_city = "";
                                        mss_area = "";
                                        mss_town = "";
                                        boolean isChange = false;
                                        // The level names are joined with no separator, so picks
                                        // named A, B, C become "ABC".
                                        StringBuffer buffer = new StringBuffer();
                                        for (int i = 0; i < models.size(); i++) {
                                            buffer.append(models.get(i).getName());
                                            switch (i) {
                                                case 0:
                                                    mss_province = models.get(i).getId();
                                                    // A change is only detected once a customer's area
                                                    // is known. Before any customer has been picked,
                                                    // customer_province is empty and nothing gets
                                                    // cleared.
                                                    if (!TextUtils.isEmpty(customer_province) && !customer_province.equals(mss_province)) {
                                                        isChange = true;
                                                    }
                                                    break;
                                                case 1:
                                                    mss_city = models.get(i).getId();
                                                    if (!TextUtils.isEmpty(customer_city) && !customer_city.equals(mss_city)) {
                                                        isChange = true;
                                                    }
                                                    break;
                                                case 2:
                                                    mss_area = models.get(i).getId();
                                                    if (!TextUtils.isEmpty(customer_area) && !customer_area.equals(mss_area)) {
                                                        isChange = true;
                                                    }
                                                    break;
                                                case 3:
                                                    mss_town = models.get(i).getId();
                                                    if (!TextUtils.isEmpty(customer_town) && !customer_town.equals(mss_town)) {
                                                        isChange = true;
                                                    }
                                                    break;
                                            }
                                        }
                                        // position is the tapped row captured from onItemClick, so
                                        // the text goes to the address row that was tapped.
                                        JSONObject object = datasList.get(position);
                                        object.put(KEY_SAVE, buffer.toString());
                                        object.put("keyShow", buffer.toString());
                                        // If the new area differs from the chosen customer's area,
                                        // every type-4 row is emptied and customer_* is reset, and
                                        // the customer must be picked again. Because mss_province
                                        // is now set, the next customer result will not refill
                                        // customer_* (see onActivityResult).
                                        if (isChange) {
                                            customer_province = "";
                                            customer_city = "";
                                            customer_area = "";
                                            customer_town = "";
                                            for (int i = 0; i < datasList.size(); i++) {
                                                JSONObject itemObject = datasList.get(i);
                                                if (itemObject.optInt("fieidsType") == 4) {
                                                    itemObject.put(KEY_SAVE, "");
                                                    itemObject.put("keyShow", "");
                                                }
                                            }
                                        }
                                        dailyCreateAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Shown at offset 0,0 over ll_content, filling the parent.
                            popupWindow.showAtLocation((View) findViewById(R.id.ll_content), Gravity.NO_GRAVITY, 0, 0);
                            break;
                        case 4://联动
                            // Stores the row index so onActivityResult knows which row receives
                            // the chosen customer.
                            choosePosition = position;
                            // The current area ids go out as extras, so the customer list can be
                            // narrowed by the area chosen on this form.
                            Intent intent = new Intent(WorkDailyCreateActivity.this, CustomerListActivity.class);
                            intent.putExtra("mss_province", mss_province);
                            intent.putExtra("mss_city", mss_city);
                            intent.putExtra("mss_area", mss_area);
                            intent.putExtra("mss_town", mss_town);
                            startActivityForResult(intent, CODE_CUSTOMER_LIST);
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Checks only rows of type 9 (address) and type 4 (linked customer), whatever their
     * requiredFieids flag says. It stops at the first empty keySave, shows "<fieidsName>不能为空" and
     * returns false. It is called from worker threads, so the toast is posted to the UI thread.
     */
    private boolean isAllRequiredFieids() {
        for (int i = 0; i < datasList.size(); i++) {
            JSONObject data = datasList.get(i);
            int type = data.optInt("fieidsType");
            if (type == 9 || type == 4) {//地址 联动
                if (TextUtils.isEmpty(data.optString(KEY_SAVE))) {
                    showToastOnMainThread(data.optString("fieidsName") + "不能为空");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks for the blank template for formNo and the stored oa_userid. The reply arrives in
     * parseResponse, which picks the parser by the request URL.
     */
    private void getNetData() {
        showProgressDialog();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("formNo", formNo);
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 m_Request = new NBRequest1();
        m_Request.sendRequest1(m_handler,
                "/app/formControl/getWorkItemForm.htk", data, "POST", "JSON",
                5000000);
    }

    /**
     * Asks for the saved fields of itemId. parseResponse sends the reply to analyseDetailData.
     */
    private void getNetDataInfo() {
        showProgressDialog();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("itemId", itemId);
        NBRequest1 m_Request = new NBRequest1();
        m_Request.sendRequest1(m_handler,
                "/app/workItem/getWorkItemFieids.htk", data, "POST", "JSON",
                5000000);
    }

    /**
     * Writes the picked date into the row object itself, which is the same instance held in
     * datasList, so refreshing the adapter shows it at once.
     */
    private void selectTime(final JSONObject jsonObject) {
        DialogUtils.showDateDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, hence the +1. Month 0 and day 5 format as
                // "...-01-05", matching the yyyy-MM-dd used by handleData.
                String date = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                try {
                    jsonObject.put(KEY_SHOW, date);
                    jsonObject.put(KEY_SAVE, date);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dailyCreateAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_file:
                // In detail mode the first press unlocks the form and the second press sends the
                // edit. In template mode every press submits a new item.
                if (isDetailInfo) {
                    if (isEdit) {
                        showProgressDialog1("正在提交...");
                        // editData makes a blocking upload call, so it runs off the main thread.
                        // The dialog is closed afterwards whether the edit worked or not, unless a
                        // JSONException escapes.
                        new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    editData();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgressDialog();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        //这里处理编辑
                        btn_file.setText("完成");
                        // Jumps to the first row straight away and again 500 ms later, after the
                        // smooth scroll has had time to run.
                        myListView.smoothScrollToPosition(0);
                        btn_file.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myListView.setSelection(0);
                            }
                        }, 500);
                        myListView.setSelection(0);
                        // This branch is only reached when isEdit is false, so isEdit becomes true
                        // and the adapter is enabled for editing.
                        isEdit = !isEdit ? true : false;
                        dailyCreateAdapter.setEnable(isEdit);
                        dailyCreateAdapter.notifyDataSetChanged();
                    }
                } else {
                    //这里处理提交
                    showProgressDialog1("正在提交...");
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                submitData();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            // Retry after a failed load repeats the same request that onCreate chose for this
            // mode.
            case R.id.iv_network_error:
                if (TextUtils.isEmpty(itemId)) {
                    getNetData();
                } else {
                    getNetDataInfo();
                }
                break;
        }
    }

    /**
     * Lets the worker-thread methods (submitData, editData, isAllRequiredFieids) show toasts from
     * the UI thread.
     */
    private void showToastOnMainThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WorkDailyCreateActivity.this, title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing more if isAllRequiredFieids fails, because that method has already shown its
     * toast and onClick closes the dialog. Otherwise it splits the rows into two JSON arrays and
     * posts them with the form metadata, blocking until a result string comes back.
     */
    private void submitData() throws JSONException {
        if (isAllRequiredFieids()) {
            Map<String, String> map = new HashMap<>();
            ArrayList<UploadParameterBean> beans = new ArrayList<>();
            //		    affairNo:事项编号，自己生成
            //		    personalNo:单位内部号
            //		    userId:oa用户id
            //		    formNo:模板标识
            //		    fieids:eg: [{"fieidsNo":,"fieidsName":,"fieidsType":,"fieidsSort":,"requiredFieids":,"fieidsValue":},{}]
            //		    childFields:
            //		    [{"fieidsNo":,"fieidsArray":,"childNo":,"fieidsValue":1},{},{}]

            JSONArray fieids = new JSONArray();
            // Collects the rows that carry a childNo key. They are sent as childFields; all other
            // rows go to fieids.
            JSONArray itemSaveArray = new JSONArray();
            for (int i = 0; i < datasList.size(); i++) {
                JSONObject json = datasList.get(i);
                int type = json.optInt("fieidsType");
                if (json.has("childNo")) {
                    JSONObject itemSaveObject = new JSONObject();
                    itemSaveObject.put("fieidsNo", json.optString("fieidsNo"));
                    itemSaveObject.put("fieidsArray", json.optString("fieidsArray"));
                    itemSaveObject.put("childNo", json.optString("childNo"));
                    if (type == 1) {
                        // For type-1 rows, optString falls back to "0" only when the row has no
                        // keySave entry at all. Other types send "" in that case.
                        itemSaveObject.put("fieidsValue", json.optString(KEY_SAVE, "0"));
                    } else {
                        itemSaveObject.put("fieidsValue", json.optString(KEY_SAVE));
                    }
                    itemSaveArray.put(itemSaveObject);
                } else {
                    JSONObject fieidObject = new JSONObject();
                    fieidObject.put("fieidsNo", json.optString("fieidsNo"));
                    fieidObject.put("fieidsName", json.optString("fieidsName"));
                    fieidObject.put("fieidsType", json.optString("fieidsType"));
                    fieidObject.put("fieidsSort", json.optString("fieidsSort"));
                    fieidObject.put("requiredFieids", json.optString("requiredFieids"));
                    fieidObject.put("fieidsArray", json.optString("fieidsArray"));
                    if (type == 1) {
                        fieidObject.put("fieidsValue", json.optString(KEY_SAVE, "0"));
                    } else {
                        fieidObject.put("fieidsValue", json.optString(KEY_SAVE));
                    }
                    fieids.put(fieidObject);
                }
            }
            // affairNo is built here from the current time in milliseconds, as the comment block
            // above says it is self-generated.
            map.put("affairNo", System.currentTimeMillis() + "");
            map.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
            map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
            map.put("formNo", formNo);
            map.put("fieids", fieids.toString());
            map.put("childFields", itemSaveArray.toString());
            // beans is empty, so only the text fields in map are sent to
            // NetConstants.SAVE_MARKETING.
            String result = FileUploadUtil.uploadFileGetInfo(NetConstants.SAVE_MARKETING, map, beans, null);

            // An empty or null result is reported as a network problem. A body that cannot be
            // parsed is reported as a data error instead.
            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObject = null;
                try {
                    resultObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastOnMainThread("数据解析出错,请联系管理员");
                    return;
                }
                if (resultObject == null) {
                    showToastOnMainThread("数据解析出错,请联系管理员");
                } else {
                    boolean success = resultObject.optBoolean("success");
                    // On success the activity returns RESULT_OK to its caller and closes. On
                    // failure the server's msg is shown if there is one, otherwise a generic
                    // failure text.
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });
                        showToastOnMainThread("新建成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        if (!Tool.isEmpty(resultObject.optString("msg"))) {
                            showToastOnMainThread(resultObject.optString("msg"));
                        } else {
                            showToastOnMainThread("新建失败！！");
                        }
                    }
                }
            } else {
                showToastOnMainThread("网络出现异常,请检查网络");
            }
        }
    }

    /**
     * Differs from submitData: the row objects in datasList are changed in place, with fieidsValue
     * added, and then put into the arrays whole. They still carry keyShow, keySave and every other
     * key. itemId picks the record to update.
     */
    private void editData() throws JSONException {
        if (isAllRequiredFieids()) {
            Map<String, String> map = new HashMap<>();
            ArrayList<UploadParameterBean> beans = new ArrayList<>();
            JSONArray fieids = new JSONArray();
            JSONArray itemSaveArray = new JSONArray();
            for (int i = 0; i < datasList.size(); i++) {
                JSONObject json = datasList.get(i);
                if (json.has("childNo")) {
                    // Rewrites fieidsArray through optString, which turns a missing value into ""
                    // and any non-string value into its string form.
                    json.put("fieidsArray", json.optString("fieidsArray"));
                    json.put("fieidsValue", json.optString(KEY_SAVE));
                    itemSaveArray.put(json);
                } else {
                    json.put("fieidsValue", json.optString(KEY_SAVE));
                    fieids.put(json);
                }
            }

            map.put("fieids", fieids.toString());
            map.put("childFields", itemSaveArray.toString());
            map.put("itemId", itemId);
            String result = FileUploadUtil.uploadFileGetInfo(NetConstants.EDIT_MARKETING, map, beans, null);

            if (!TextUtils.isEmpty(result)) {
                JSONObject resultObject = null;
                try {
                    resultObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastOnMainThread("数据解析出错,请联系管理员");
                    return;
                }
                if (resultObject == null) {
                    showToastOnMainThread("数据解析出错,请联系管理员");
                } else {
                    boolean success = resultObject.optBoolean("success");
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });
                        showToastOnMainThread("编辑成功");
                        // A successful edit locks the form again: isEdit goes back to false, the
                        // adapter is disabled, and on the UI thread the button reads "编辑" again.
                        isEdit = !isEdit;
                        dailyCreateAdapter.setEnable(isEdit);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_file.setText("编辑");
                                dailyCreateAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (!Tool.isEmpty(resultObject.optString("msg"))) {
                            showToastOnMainThread(resultObject.optString("msg"));
                        } else {
                            showToastOnMainThread("编辑失败！！");
                        }
                    }
                }
            } else {
                showToastOnMainThread("网络出现异常,请检查网络");
            }
        }
    }

    /**
     * Called with the finished request. The dialog is closed first, so every outcome below leaves
     * no spinner showing.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        closeProgressDialog();
        JSONObject object = request.getJSONObject();
        // A null body means no parsable reply, so the error image is shown and the user can tap it
        // to retry.
        if (object == null) {
            isLoadingSuccess(false);
            showToast(R.string.networkUnavailable);
            return;
        }
        boolean success = object.optBoolean("success");
        if (object != null && success) {
            // The URL tells the two loads apart. A success reply for any other URL only switches
            // the view to the loaded state.
            if ("/app/formControl/getWorkItemForm.htk".equals(request.getUrl())) {
                analyseCreateData(object);
            } else if ("/app/workItem/getWorkItemFieids.htk".equals(request.getUrl())) {
                analyseDetailData(object);
            }
            isLoadingSuccess(true);
        } else {
            isLoadingSuccess(false);
            showToast("数据解析出错,请联系管理员");
        }
    }
    /**
     * Flattens the template into datasList. Each type-8 (子表) row is added with fieidsArray as its
     * value and is followed at once by its childList rows. Any other row is added only when
     * fieidsHidden is "0". Every row, children included, is first prefilled by handleData. For
     * example, A (hidden "0"), B (type 8, two children) and C (hidden "1") give the order A, B,
     * B1, B2.
     */
    private void analyseCreateData(JSONObject object) {
        JSONObject jsonObject = object.optJSONObject("data");
        JSONArray dynamicArray = jsonObject.optJSONArray("fieids");
        if (datasList == null) {
            datasList = new ArrayList<JSONObject>();
        } else {
            datasList.clear();
        }
        if (dynamicArray != null) {
            for (int i = 0; i < dynamicArray.length(); i++) {
                JSONObject itemObject = dynamicArray.optJSONObject(i);
                int type = itemObject.optInt("fieidsType");
                handleData(type, itemObject);
                if (type == 8) {//子表
                    try {
                        itemObject.put(KEY_SAVE, itemObject.optString("fieidsArray"));
                        itemObject.put(KEY_SHOW, itemObject.optString("fieidsArray"));
                        datasList.add(itemObject);
                        JSONArray childList = itemObject.optJSONArray("childList");
                        if (childList != null) {
                            for (int j = 0; j < childList.length(); j++) {
                                JSONObject childObject = childList.optJSONObject(j);
                                int childType = childObject.optInt("fieidsType");
                                handleData(childType, childObject);
                                datasList.add(childObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The type-8 row has already been added above, so it is left out here to avoid
                // adding it twice.
                if ("0".equals(itemObject.optString("fieidsHidden")) && type != 8) {
                    datasList.add(itemObject);
                }
            }
        }
        dailyCreateAdapter.notifyDataSetChanged();
    }

    /**
     * Same flattening as analyseCreateData, but no row is filtered by fieidsHidden and nothing is
     * prefilled. Each row's fieidsValue from the server is copied into both keySave and keyShow,
     * and a type-8 row shows its fieidsArray instead.
     */
    private void analyseDetailData(JSONObject object) {
        JSONObject jsonObject = object.optJSONObject("data");
        JSONArray dynamicArray = jsonObject.optJSONArray("fieids");
        if (datasList == null) {
            datasList = new ArrayList<JSONObject>();
        } else {
            datasList.clear();
        }
        if (dynamicArray != null) {
            for (int i = 0; i < dynamicArray.length(); i++) {
                JSONObject itemObject = dynamicArray.optJSONObject(i);
                int type = itemObject.optInt("fieidsType");
                if (type == 8) {//子表
                    try {
                        itemObject.put(KEY_SAVE, itemObject.optString("fieidsArray"));
                        itemObject.put(KEY_SHOW, itemObject.optString("fieidsArray"));
                        datasList.add(itemObject);
                        JSONArray childList = itemObject.optJSONArray("childList");
                        if (childList != null) {
                            for (int j = 0; j < childList.length(); j++) {
                                JSONObject childObject = childList.optJSONObject(j);
                                childObject.put(KEY_SAVE, childObject.optString("fieidsValue"));
                                childObject.put(KEY_SHOW, childObject.optString("fieidsValue"));
                                datasList.add(childObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        itemObject.put(KEY_SAVE, itemObject.optString("fieidsValue"));
                        itemObject.put(KEY_SHOW, itemObject.optString("fieidsValue"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Rows that are not type 8 are added after their values are set. Type-8 rows were
                // added inside the branch, ahead of their children.
                if (type != 8) {
                    datasList.add(itemObject);
                }
            }
        }
        dailyCreateAdapter.notifyDataSetChanged();
    }

    /**
     * Prefills new-form rows: type 5 gets the stored realname, type 6 gets the stored userDuty,
     * and types 2 and 7 get today's date as yyyy-MM-dd, using the device clock and default locale.
     * Other types are left unchanged.
     */
    private void handleData(int type, JSONObject itemObject) {
        if (type == 5) {//经办人
            try {
                String realname = SharedPrefereceHelper.getString("realname", "");
                itemObject.put(KEY_SAVE, realname);
                itemObject.put(KEY_SHOW, realname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 6) {//职务
            try {
                String realname = SharedPrefereceHelper.getString("userDuty", "");
                itemObject.put(KEY_SAVE, realname);
                itemObject.put(KEY_SHOW, realname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 7 || type == 2) {//日期
            try {
                Calendar calendar = Calendar.getInstance();//获取当前日期
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String realname = format.format(calendar.getTime());
                itemObject.put(KEY_SAVE, realname);
                itemObject.put(KEY_SHOW, realname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network-failure hook. It closes the base class's dialog through dismissProgressDialog and
     * this class's own mDialog, then shows the error image so the user can retry.
     */
    @Override
    protected void netErrorOperation() {
        Toast.makeText(WorkDailyCreateActivity.this, "网络异常，请连接网络！！！", Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
        closeProgressDialog();
        isLoadingSuccess(false);
    }

    /**
     * Only handles a RESULT_OK reply to CODE_CUSTOMER_LIST. The "data" extra becomes the value of
     * the row stored in choosePosition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_CUSTOMER_LIST) {
                try {
                    JSONObject object = datasList.get(choosePosition);
                    String value = data.getStringExtra("data");
                    object.put(KEY_SAVE, value);
                    object.put(KEY_SHOW, value);
                    // Only when no area has been chosen yet: the customer's area ids are copied
                    // into both mss_* and customer_*. Every type-9 row then gets areaName with its
                    // spaces removed, so "A B C" becomes "ABC", the same joined form the area
                    // pop-up writes.
                    if (TextUtils.isEmpty(mss_province)) {
                        mss_province = data.getStringExtra("mss_province");
                        mss_city = data.getStringExtra("mss_city");
                        mss_area = data.getStringExtra("mss_area");
                        mss_town = data.getStringExtra("mss_town");

                        customer_province = mss_province;
                        customer_city = mss_city;
                        customer_area = mss_area;
                        customer_town = mss_town;
                        String areaName = data.getStringExtra("areaName");//获取地址
                        for (int i = 0; i < datasList.size(); i++) {
                            JSONObject itemObject = datasList.get(i);
                            if (itemObject.optInt("fieidsType") == 9) {
                                itemObject.put(KEY_SAVE, areaName.replace(" ", ""));
                                itemObject.put(KEY_SHOW, areaName.replace(" ", ""));
                            }
                        }
                    }
                    dailyCreateAdapter.notifyDataSetChanged();
                    // Clearing the pending index means a later result cannot be written to the
                    // same row by mistake.
                    choosePosition = -1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates and shows a dialog only when none exists. While one is showing, a second call does
     * nothing and its message is dropped. The dialog can be cancelled with Back but not by
     * touching outside it.
     */
    private void showProgressDialog1(String value) {
        if (this.mDialog == null) {
            this.mDialog = new ProgressDialog(this);
            this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.mDialog.setMessage(value);
            this.mDialog.setIndeterminate(false);
            this.mDialog.setCancelable(true);
            this.mDialog.setCanceledOnTouchOutside(false);
            this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismiss, including a Back cancel, lets the next
                    // showProgressDialog1 call create a fresh dialog.
                    mDialog = null;
                }
            });
            this.mDialog.show();
        }
    }

    /**
     * The loading message used for both form fetches.
     */
    private void showProgressDialog() {
        showProgressDialog1("正在加载 ，请等待...");
    }

    /**
     * Dismisses and forgets mDialog. When no dialog exists it does nothing, so the thread
     * callbacks and parseResponse may all call it in turn.
     */
    private void closeProgressDialog() {
        if (this.mDialog != null) {
            this.mDialog.dismiss();
            this.mDialog = null;
        }
    }
}
