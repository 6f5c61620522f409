/*
 * Shows one customer's visit checklist and runs the shop check-in and check-out around it.
 * onCreate reads the customer and visit from the intent and calls loadcustomer, which posts
 * getAll.htk for the checklist rows and getVisited.htk for the visit's products. parseResponse
 * handles both replies and, once the checklist arrives, starts location updates.
 * MyLocationListener stores each fix and, by the shared "isfirstshop" preference ("1" in, "2"
 * out), sends a saveShop.htk request through initinshop or initoutshop. Tapping a row opens a
 * screen chosen by its vid, and a result code of 3 reloads everything.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.model.InOrOutshop;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.CheckChenlieActivity;
import com.dorvonor.china.office.CheckCuxiaoActivity;
import com.dorvonor.china.office.CheckDinghuoActivity;
import com.dorvonor.china.office.CheckJinchangActivity;
import com.dorvonor.china.office.CheckKunCunActivity;
import com.dorvonor.china.office.ChenlieActivity;
import com.dorvonor.china.office.CuxiaoActivity;
import com.dorvonor.china.office.DinghuoActivity;
import com.dorvonor.china.office.JinchangActivity;
import com.dorvonor.china.office.JsonUitl;
import com.dorvonor.china.office.KunCunActivity;
import com.dorvonor.china.office.Stone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeeKListActivity1 extends NBActivity1 implements View.OnClickListener {
    /**
     * Checklist rows from getAll.htk, flattened across every storyboard in the reply; the adapter
     * and the item click both index it by row position. It is only built when the reply's data
     * array is non-empty.
     */
    private List<Clientvo> list;
    private Listadapt adapter;
    private ListView see_list_mylist;
    private String customerName;
    private String customerId;
    /**
     * Comes from the intent; when that is empty, loadcustomer falls back to the value the in-shop
     * reply saved in preferences. The out-shop save also sends it.
     */
    private String visitNo;
    /** The visit's products (getVisited.htk), index-aligned, for the stock, order and shelf-entry screens. */
    private ArrayList<String> productlist = new ArrayList<String>(), productIDlist = new ArrayList<String>();
    private String taskId;
    private String personalNo;
    /**
     * When true, vids 1 to 5 open the Check variant of their screen; vids 6 and 7 ignore it.
     */
    private boolean isvisit;
    /**
     * Started after the checklist loads and by the leave-shop tap; each save stops it, so one fix
     * leads to one request.
     */
    private LocationClient mLocClient;
    public MyLocationListener myListener = new MyLocationListener();
    private View see_outto_layout;
    /**
     * Read once in onCreate. The leave-shop tap writes "0" only to preferences, so this field
     * keeps its value while the activity lives.
     */
    private String inShopStatus;

    private ImageView img_outshop1;
    /**
     * Holds storyboardsId and skuNo from the last storyboard in the getAll.htk reply; both saves
     * copy them into their Stone.
     */
    private InOrOutshop inOrOutshop = new InOrOutshop();
    /**
     * The "isfirstshop" value from before the leave dialog, put back if the user cancels.
     */
    private String isfirstshopBeforeLeave;
    /**
     * Null whenever no spinner is showing; closeProgressDialog and the dismiss listener both reset
     * it.
     */
    private ProgressDialog mDialog;
    /**
     * "1" adds the signed-in user as parentPersonal to the in-shop save.
     */
    private String fromNotification;
    /**
     * Screenshot file on external storage, passed to HanDwritingActivity as "path".
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_list_activity1);
        Intent intent = getIntent();
        customerName = intent.getStringExtra("customerName");
        customerId = intent.getStringExtra("customerId");
        visitNo = intent.getStringExtra("visitNo");
        taskId = intent.getStringExtra("taskId");
        personalNo = intent.getStringExtra("personalNo");
        fromNotification = intent.getStringExtra("fromNotification");
        isvisit = intent.getBooleanExtra("isvisit", false);
        TextView client = (TextView) findViewById(R.id.client);
        client.setText(customerName);
        client.setTextColor(getResources().getColor(R.color.ivory));
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        see_list_mylist = (ListView) findViewById(R.id.see_list_mylist);
        see_outto_layout = findViewById(R.id.see_outto_layout);
        // Putting "1" here makes the first location fix after the checklist loads send the in-shop
        // save.
        SharedPrefereceHelper.putString("isfirstshop", "1");
        img_outshop1 = (ImageView) this.findViewById(R.id.img_outshop);
        findViewById(R.id.baiban_imge).setOnClickListener(this);
        // The leave-shop control only stays visible when the visit's personalNo matches the
        // signed-in user; personalNo must be non-null here.
        if (!personalNo.equals(SharedPrefereceHelper.getString("userAisinNum", ""))) {
            see_outto_layout.setVisibility(View.GONE);
        }
        loadcustomer();
        inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
        // "1" means checked in; any value other than "1" or "0" keeps the layout's own background.
        if (inShopStatus.equals("1")) {
            img_outshop1.setBackgroundResource(R.drawable.checkbox_null);
        } else if (inShopStatus.equals("0")) {
            img_outshop1.setBackgroundResource(R.drawable.checkbox_normal);
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 30000 ms (30 s); the client runs until a save stops it.
        option.setScanSpan(30000);
        mLocClient.setLocOption(option);
        see_outto_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to out mode in preferences and starts location, so the next fix calls
                // initoutshop.
                if (inShopStatus.equals("1")) {
                    SharedPrefereceHelper.putString("isfirstshop", "2");
                    SharedPrefereceHelper.putString("inShopStatus", "0");
                    mLocClient.start();
                } else {
                    Toast.makeText(SeeKListActivity1.this, "已经离店了", Toast.LENGTH_SHORT).show();

                }

            }
        });

        see_list_mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are drawn in list order, so the clicked position indexes list directly.
                Clientvo clientvo = list.get(position);
                SharedPrefereceHelper.putString("customerId", customerId);
                SharedPrefereceHelper.putString("customerName", customerName);
                Intent intent = new Intent();
                intent.putExtra("visityName", clientvo.getVisitName());
                intent.putExtra("customerId", customerId);
                intent.putExtra("customerName", customerName);
                intent.putExtra("visitNo", visitNo);
                intent.putExtra("productlist", productlist);
                intent.putExtra("productIDlist", productIDlist);
                // The vid is stored as text, e.g. vid 3 becomes "3".
                SharedPrefereceHelper.putString("see_vid", clientvo.getVid() + "");
                // Each vid from 1 to 7 chooses one screen, all started with request code 30; any
                // other vid opens nothing.
                if (clientvo.getVid() == 3) {
                    if (isvisit) {
                        intent.setClass(SeeKListActivity1.this, CheckJinchangActivity.class);
                    } else {
                        intent.setClass(SeeKListActivity1.this, JinchangActivity.class);
                    }
                    startActivityForResult(intent, 30);
                }
                if (clientvo.getVid() == 5) {
                    if (isvisit) {
                        intent.setClass(SeeKListActivity1.this, CheckCuxiaoActivity.class);
                    } else {
                        intent.setClass(SeeKListActivity1.this, CuxiaoActivity.class);
                    }
                    startActivityForResult(intent, 30);
                }
                if (clientvo.getVid() == 2) {
                    if (isvisit) {
                        intent.setClass(SeeKListActivity1.this, CheckDinghuoActivity.class);
                    } else {
                        intent.setClass(SeeKListActivity1.this, DinghuoActivity.class);
                    }
                    startActivityForResult(intent, 30);
                }
                if (clientvo.getVid() == 1) {
                    if (isvisit) {
                        intent.setClass(SeeKListActivity1.this, CheckKunCunActivity.class);
                    } else {
                        intent.setClass(SeeKListActivity1.this, KunCunActivity.class);
                    }
                    startActivityForResult(intent, 30);
                }
                if (clientvo.getVid() == 4) {
                    if (isvisit) {
                        intent.setClass(SeeKListActivity1.this, CheckChenlieActivity.class);
                    } else {
                        intent.setClass(SeeKListActivity1.this, ChenlieActivity.class);
                    }
                    startActivityForResult(intent, 30);
                }
                if (clientvo.getVid() == 6) {
                    intent.setClass(SeeKListActivity1.this, JingpinActivity.class);
                    startActivityForResult(intent, 30);
                }
                if (clientvo.getVid() == 7) {
                    intent.setClass(SeeKListActivity1.this, XiaoLianActivity.class);
                    startActivityForResult(intent, 30);
                    
                }
            }
        });
    }

    /**
     * Both requests share one parameter map and their replies reach parseResponse, which tells
     * them apart by URL. The visit number comes from the intent, else from preferences, else it is
     * left out of the map.
     */
    public void loadcustomer() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", personalNo);
        data.put("customerId", customerId);
        if (!visitNo.equals("")) {
            data.put("visitNo", visitNo);
        } else {
            visitNo = SharedPrefereceHelper.getString("visitNo", "");
            if (!visitNo.equals("")) {
                data.put("visitNo", visitNo);
            }
        }
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/storyBoards/getAll.htk", data, "POST", "JSON");
        // The visit's products, asked as SeeListsActivity asks them.
        new NBRequest1().sendRequest(m_handler, "/app/baseVisit/getVisited.htk", data, "POST", "JSON");
    }

    /**
     * Stops the client first so the 30 s repeating fixes don't send the save again. The Stone
     * carries finishStatus "0" and the last coordinate from "location_11", and is sent as a
     * one-element JSON array under "basevisit". parseResponse stores the visitNo from the reply.
     */
    private void initinshop() {
        mLocClient.stop();
        showProgressDialog();
        String location = SharedPrefereceHelper.getString("location_11", "");
        ArrayList<Stone> list = new ArrayList<Stone>();
        Stone stone = new Stone();
        stone.setCustomerId(customerId);
        stone.setFinishStatus("0");
        stone.setInCoord(location);
        stone.setInDeviation("0");
        stone.setSkuNo(inOrOutshop.getSkuNo());
        stone.setStoryboardsId(inOrOutshop.getStoryboardsId());
        list.add(stone);
        String json = JsonUitl.changeArrayDateToJson(list);
        // Marked in shop before the reply arrives.
        SharedPrefereceHelper.putString("isInShop", "1");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("basevisit", json);
        data.put("taskId", taskId);
        data.put("shopType", "in");
        data.put("personalNo", personalNo);

        // Only a visit opened from a notification sends the signed-in user as parentPersonal.
        if ("1".equals(fromNotification)) {
            data.put("parentPersonal", SharedPrefereceHelper.getString("userAisinNum", ""));
        }
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data, "POST", "JSON");
    }

    /**
     * Same shape as the in-shop save but with finishStatus "1", the out coordinate, visitNo and
     * customerNo (set to customerId), sent through sendRequest1 with 10000 as its last argument.
     * While "isfirstshop" is "2", a successful reply closes the activity.
     */
    private void initoutshop() {
        mLocClient.stop();
        showProgressDialog();
        String location = SharedPrefereceHelper.getString("location_11", "");
        ArrayList<Stone> stonelist = new ArrayList<Stone>();
        Gson gson = new Gson();
        Stone stone = new Stone();
        stone.setCustomerId(customerId);
        stone.setFinishStatus("1");
        stone.setOutCoord(location);
        stone.setOutDeviation("0");
        stone.setSkuNo(inOrOutshop.getSkuNo());
        stone.setStoryboardsId(inOrOutshop.getStoryboardsId());
        stone.setVisitNo(visitNo);
        stonelist.add(stone);
        // Set after the add but still serialized, since the list holds this same object and the
        // JSON is built afterwards.
        stone.setCustomerNo(customerId);
        String json2 = JsonUitl.changeArrayDateToJson(stonelist);
        Log.e("json2", json2);
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("basevisit", json2);
        data.put("taskId", taskId);
        data.put("shopType", "out");
        data.put("personalNo", personalNo);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(m_handler, "/app/baseVisit/saveShop.htk", data, "POST", "JSON", 10000);

    }

    public void outoTimeAction(View v) {
        // Marking "2" before the dialog means any location fix that arrives while it is open also
        // sends the out-shop save. Cancelling puts the earlier value back.
        isfirstshopBeforeLeave = SharedPrefereceHelper.getString("isfirstshop", "");
        SharedPrefereceHelper.putString("isfirstshop", "2");
        alertDiallog();
    }

    /**
     * Not cancelable, so only the two buttons close it and "isfirstshop" ends up either "2" or its
     * earlier value.
     */
    private void alertDiallog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要离店");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefereceHelper.putString("isfirstshop", "2");
                initoutshop();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefereceHelper.putString("isfirstshop", isfirstshopBeforeLeave);
            }
        });
        builder.create().show();
    }

    /**
     * One callback for all three URLs, dispatched by request URL. The spinner is closed first in
     * every case. An error only shows a toast and does not return, so a reply that still has a
     * JSON object is processed. Only objects with a "success" key are read, and a false success
     * shows "msg" but the URL branches below still run.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        closeProgressDialog();
        String error = request.getError();
        if (error != null) {
            closeProgressDialog();
            Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
        }

        JSONObject object = request.getJSONObject();

        if (object != null && object.has("success")) {
            try {
                Object success = object.get("success");
                if (success.toString().equals("false")) {
                    Object object2 = object.get("msg");
                    String str = object2.toString();
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                }

                if (request.getUrl().equals("/app/baseVisit/getVisited.htk")) {
                    // This reply carries the product array under "msg". optString yields "" for a
                    // missing name or id, so the two lists always stay the same length.
                    JSONArray products = object.getJSONArray("msg");
                    productlist.clear();
                    productIDlist.clear();
                    for (int i = 0; i < products.length(); i++) {
                        productlist.add(products.getJSONObject(i).optString("name"));
                        productIDlist.add(products.getJSONObject(i).optString("id"));
                    }
                }
                if (request.getUrl().equals("/app/storyBoards/getAll.htk")) {
                    // Starting location here ties the in-shop save to the checklist load; every
                    // getAll.htk reply, including a reload after result code 3, starts it again.
                    mLocClient.start();
                    JSONArray array = object.getJSONArray("data");
                    // With no storyboards, no adapter is set and list keeps any earlier rows.
                    if (array.length() == 0) {
                        Toast.makeText(this, "未设置拜访内容，请联系管理员", Toast.LENGTH_SHORT).show();
                        closeProgressDialog();
                        inOrOutshop = new InOrOutshop();
                    } else {
                        list = new ArrayList<Clientvo>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject user = array.getJSONObject(i);
                            // Replaced per storyboard, so after the loop it holds the last one;
                            // with storyboards 7 then 9, storyboardsId ends as 9.
                            inOrOutshop = new InOrOutshop();
                            inOrOutshop.setStoryboardsId(user.getInt("storyboardsId"));
                            inOrOutshop.setSkuNo(user.getString("skuNo"));

                            JSONArray array2 = user.getJSONArray("list");
                            String string = array2.toString();
                            string = SharedPrefereceHelper.getString("seelistjson", string);
                            for (int j = 0; j < array2.length(); j++) {
                                JSONObject user1 = array2.getJSONObject(j);
                                Clientvo clientvo = new Clientvo();
                                clientvo.setVisitName(user1.getString("visitName"));
                                clientvo.setVisitDesc(user1.getString("visitDesc"));
                                clientvo.setVid(user1.getInt("vid"));
                                clientvo.setPicStatus(user1.getInt("picStatus"));
                                clientvo.setIrelevanceId(user1.getString("irelevanceId"));
                                clientvo.setNotNull(user1.getBoolean("isNotNull"));
                                list.add(clientvo);
                            }
                            // Rebuilt on each storyboard; the last adapter shows every row because
                            // all storyboards add to the same list.
                            adapter = new Listadapt();
                            see_list_mylist.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // The mode in preferences when the reply arrives decides whether it is treated as
                // the out or the in save.
                if (request.getUrl().equals("/app/baseVisit/saveShop.htk")) {
                    String isfirstshop = SharedPrefereceHelper.getString("isfirstshop", "");
                    if (isfirstshop.equals("2")) {
                        // A failed out-shop save keeps the activity open; the server's message was
                        // already shown above.
                        if (success.toString().equals("false"))
                            return;
                        Toast.makeText(this, "离店成功", Toast.LENGTH_SHORT).show();
                        // After finish the broadcast "Specific" is sent here, and onDestroy sends
                        // it once more.
                        finish();
                        Intent intent = new Intent();
                        intent.setAction("Specific");
                        sendBroadcast(intent);
                    } else {
                        // The in-shop reply's visitNo goes to preferences for loadcustomer's
                        // fallback; this local name shadows the field, which stays unchanged.
                        JSONObject jsonObject = object.getJSONObject("data");
                        String visitNo = jsonObject.getString("visitNo");
                        SharedPrefereceHelper.putString("visitNo", visitNo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One row per Clientvo in list; getItem returns the position, not the row object.
     */
    class Listadapt extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Clientvo clientvo = list.get(position);
            Viewhold hold;
            // Inflates only when there is no recycled view and keeps the looked-up views in the
            // tag for reuse.
            if (convertView == null) {
                hold = new Viewhold();
                convertView = getLayoutInflater().inflate(R.layout.see_list_item, null);
                hold.textone = (TextView) convertView.findViewById(R.id.text_one);
                hold.see_img = (ImageView) convertView.findViewById(R.id.checkbox_normal);
                hold.checkbox_null = (ImageView) convertView.findViewById(R.id.checkbox_null);
                convertView.setTag(hold);
            } else {
                hold = (Viewhold) convertView.getTag();
            }
            // Recycled rows get their background reset, then checkbox_normal when isNotNull is
            // true and checkbox_null otherwise.
            hold.checkbox_null.setBackgroundResource(R.drawable.checkbox_null);
            hold.textone.setText(clientvo.getVisitName());
            if (clientvo.getisNotNull()) {
                hold.checkbox_null.setBackgroundResource(R.drawable.checkbox_normal);
            } else {
                hold.checkbox_null.setBackgroundResource(R.drawable.checkbox_null);
            }
            return convertView;
        }

    }

    class Viewhold {
        TextView textone;
        ImageView see_img;
        ImageView checkbox_null;
    }

    /**
     * Shows at most one spinner. Back cancels it but a touch outside does not, and the dismiss
     * listener clears mDialog so the next call builds a new one.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待..." );
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    /**
     * Dismisses the spinner if one is showing; safe to call repeatedly, as parseResponse does.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Saves each fix to "location_11" as "latitude,longitude", e.g. "31.2,121.5", then sends the
     * save that "isfirstshop" asks for.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append(location.getLatitude());
            sb.append(",");
            sb.append(location.getLongitude());
            String str = sb.toString();
            SharedPrefereceHelper.putString("location_11", str);
            Log.e("locg", str);
            String str1 = SharedPrefereceHelper.getString("isfirstshop", "");
            // Any value other than "1" or "2" only stores the coordinate.
            if (str1.equals("1")) {
                initinshop();
            }
            if (str1.equals("2")) {
                initoutshop();
            }

        }

        public void onReceivePoi(BDLocation arg0) {
        }
    }

    /**
     * Only result code 3 reloads the checklist and products; the request code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case 3:
            loadcustomer();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Unregisters and stops location so no fix can send a save after the activity is gone, and
     * also sends the "Specific" broadcast.
     */
    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.setAction("Specific");
        sendBroadcast(intent);
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        super.onDestroy();
    }

    /**
     * Captures the screen to filePath before starting the handwriting screen, which receives that
     * path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.baiban_imge:
            ScreenShot.shoot(this, filePath);
            Intent intent = new Intent(this, HanDwritingActivity.class);
            intent.putExtra("path", filePath);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

}
