/*
 * Shows one customer's visit as a list of check items and lets the user open each item's screen,
 * view its pictures or text data in pop-ups, and register arriving at or leaving the shop. On
 * start, initui reads the customer fields stored by earlier screens, registers a connectivity
 * receiver and calls it once by hand. When a network is up, that call requests the customer
 * record, which in turn requests the storyboards that fill the list. When no network is up, it
 * fills the list from stored rows in a local database. Every network reply arrives in
 * parseResponse, which routes it by URL and then by preference flags ("isshowpic", "isshowtext",
 * "isCustomer") that each request method sets just before it sends. The array2 field holds the
 * last storyboard items so that reload can rebuild the list after a pop-up closes.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.model.Clientvo1;
import com.dorvonor.china.jstx.model.InOrOutshop;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.office.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in fields shared by the request methods, parseResponse, the pop-ups and the
 * adapter, and much of it is also passed through SharedPrefereceHelper keys. Several keys are
 * written by one method and read later by another: skuNo, irelevanceId and vid are read by showPic
 * and loadText.
 */
@SuppressLint("ResourceAsColor") public class CheckMsg1 extends NBActivity1
{

    private RelativeLayout see_outto_layout;

    /**
     * Reassigned on every Listadapt.getView call, so it holds the holder of whichever row was
     * bound last. The pop-ups anchor to its see_msg, and lvButtonListener compares clicked view
     * ids against it.
     */
    private Viewhold viewhold;
    private TextView stye_text;
    private Clientvo clientvo;
    private ProgressDialog mDialog;
    private TextView isNum;
    private TextView edt_task_pot1;
    private LinearLayout saveinshop;
    private List<Clientvo> list;
    private InOrOutshop inOrOutshop;
    private ImageView mImgInshop;
    private ImageView mImgOutshop;
    private ImageView mImgInshop1;
    private ImageView mImgOutshop1;
    private RelativeLayout see_goto_layout;
    private LinearLayout see_list_layout;
    private List<List<Clientvo>> textlist;
    private List<Clientvo> listText;
    private Message message;
    private String intotext;
    /**
     * Index from the launching intent, 0 when absent, used only to build the "intotext"+position
     * and "outtotext"+position keys of the "see" preferences.
     */
    private int position;
    private SharedPreferences pref;
    private String outtotext;
    private String customerNo;
    private String customerNo2;
    private String typeName;
    private String address;
    private String contact;
    private String typeNo;
    private String typeNo2;
    private String salesmanNo;
    private String salesnamNo;
    private TextView client;
    private TextView contacts_text;
    private TextView address_text;
    private MyListView see_list_mylist;
    private boolean isclick=true;
    private TextView shop_name_text;
    private TextView into_time_text;
    private TextView outto_time_text;
    private ImageView into_time_image;
    private ImageView outto_time_image;
    private ArrayList<Integer> id_cache;
    private DBAdapter dbAdapter;
    /**
     * Items of every storyboard from the latest storyboards reply, appended in order. reload
     * rebuilds list from it, and onKeyDown treats null as "no list loaded yet".
     */
    private JSONArray array2;
    private ArrayList<Integer> db_id;
    private String customerName;
    private boolean isinshop=false;
    /**
     * Registered at the end of initui and unregistered in onDestroy, so the two calls stay paired
     * for the activity's life.
     */
    private NetState receiver;
    private String personnelNo;
    private String manage_personalNo;
    private List<InOrOutshop> list1;
    /**
     * basevisit JSON for the in-shop request, built by initinshop and sent by inshopRequest.
     */
    private String json;
    private String name;
    private String json1;
    private ProgressDialog dialog;
    /**
     * basevisit JSON for the leave-shop request; initoutshop must fill it before outshopRequest
     * runs.
     */
    private String json2;
    private EditText edt_task_pot2;
    private String skuNo2;
    /**
     * Cleared after each text pop-up is built.
     */
    private ArrayList<Stone1> stonelist = new ArrayList<Stone1>();
    private Listadapt adapt;
    /**
     * Pictures from the latest getPic reply; showPopu decodes them and its grid click reads them
     * by position.
     */
    private List<Clientvo> list4;
    private List<Clientvo1> list2;
    private List<Clientvo> listText1;
    /**
     * Filled once per text row while showPopu1 builds its rows.
     */
    private ArrayList<View> list3;
    private Clientvo1 clientvo1;
    /** The visit's products (getVisited.htk), index-aligned, for the stock, order and shelf-entry screens. */
    private ArrayList<String> productlist = new ArrayList<String>(), productIDlist = new ArrayList<String>();

    //拍照所需
    private ArrayList<String> listPhotoNames=null;
    private String defaultPhotoAddress = null;
    private MyGridView seelist_grid;
    private String mLocationResult;
    private PopupWindow pw1;
    private String bitmapToBase64;
    private String targetPath;

    private String photoFolderAddress = null;
    /**
     * Request code for a camera intent.
     */
    private static final int CRAEMA_REQUEST_CODE = 0;
    private PopupWindow pw;
    /**
     * Handler case 2 builds its adapter in a local of the same name, so that case does not assign
     * this field.
     */
    private CaremaAdapter cadapter=null;
    /** 屏幕的宽度*/
    private int screenWidth=0;
    /** 是否编辑模式，如果是则可以编辑图片*/
    private boolean candelete=false;


    /**
     * Runs on the thread that created the activity, so the in/out requests and adapter rebuilds it
     * triggers run after the current click handler returns. Codes: 1 sends the in-shop request, 3
     * the leave-shop request, 4 rebuilds the list adapter, 2 sets up the photo grid.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    inshopRequest();
                    break;
                case 4:

                    adapt=new Listadapt();
                    see_list_mylist.setAdapter(adapt);
                    adapt.notifyDataSetChanged();

                    break;
                case 3:


                    outshopRequest();
                    break;
                case 2:
                    // The local starts null, so each code-2 message builds a fresh CaremaAdapter
                    // over listPhotoNames with the current width and edit flag and sets it on
                    // seelist_grid.
                    CaremaAdapter cadapter = null;
                    if(cadapter==null)
                    {
                        cadapter = new CaremaAdapter(CheckMsg1.this, screenWidth, listPhotoNames, candelete, handler);
                        seelist_grid.setAdapter(cadapter);
                    }
                    else
                    {
                        //通知适配器数据改变了
                        cadapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * initui must run before Inshop and Outshop, because it looks up see_goto_layout and
     * see_outto_layout, which those two attach click listeners to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.see_list);
        initui();

        Inshop();
        Outshop();

    }


    /**
     * Binds views, reads the customer fields, resets the pop-up flags and starts the first load
     * through the connectivity receiver. The flag resets must come before that receiver call so
     * the replies it causes take the storyboard and customer paths in parseResponse.
     */
    public void initui()
    {
        // Defaults to 0 when the launcher passed no "position" extra, which then selects the
        // "intotext0" and "outtotext0" keys.
        position=getIntent().getIntExtra("position", 0);

        // Both texts default to empty when the "see" preferences hold no value for this position.
        pref = getSharedPreferences("see", MODE_PRIVATE);
        intotext = pref.getString("intotext"+position, "");
        outtotext = pref.getString("outtotext"+position, "");

        client=(TextView) findViewById(R.id.client);
        client.setText("拜访查询");
        // 到点时间
        into_time_text=(TextView) findViewById(R.id.into_time_text);
        // 离店时间
        outto_time_text=(TextView) findViewById(R.id.outto_time_text);
        into_time_image=(ImageView) findViewById(R.id.into_time_image);
        outto_time_image=(ImageView) findViewById(R.id.outto_time_image);
        // 店名
        shop_name_text=(TextView) findViewById(R.id.shop_name_text);

        address_text=(TextView) findViewById(R.id.address_text);
        contacts_text=(TextView) findViewById(R.id.contacts_text);
        // The file button in the shared header stays hidden on this screen.
        findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);

        customerName = SharedPrefereceHelper.getString("customerName", "");
        typeName = SharedPrefereceHelper.getString("typeName","");
        address = SharedPrefereceHelper.getString("address","");
        contact = SharedPrefereceHelper.getString("contact","");
        typeNo = SharedPrefereceHelper.getString("typeNo","");
        salesnamNo = SharedPrefereceHelper.getString("salesnamNo","");
        // The customer number is stored under "Person_customerNo". It is sent as customerId in
        // every request here, and it filters the offline rows by customer.
        customerNo = SharedPrefereceHelper.getString("Person_customerNo","");

        personnelNo = SharedPrefereceHelper.getString("personnelNo", "");
        SharedPrefereceHelper.getString("personnal_name", "");

        shop_name_text.setText(customerName);

        see_list_mylist=(MyListView) findViewById(R.id.see_list_mylist);
        // Stores the tapped item's name and the managing person's number for the next screen, then
        // opens a screen chosen by vid: 3 CheckJinchangActivity, 5 CheckCuxiaoActivity, 2
        // CheckDinghuoActivity, 1 CheckKunCunActivity, 4 CheckChenlieActivity. Any other vid
        // stores the two values but opens nothing.
        see_list_mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The listener's position shadows the field position and indexes the same list the
                // adapter draws from.
                Clientvo clientvo = list.get(position);
                SharedPrefereceHelper.putString("VisitName", clientvo.getVisitName());
                String personnal = SharedPrefereceHelper.getString("Manage_personalNo", "");
                SharedPrefereceHelper.putString("CheckPersonal", personnal);

                //跳转
                if (clientvo.getVid()==3)
                {
                    // The target screen is created only after this click handler returns, so the
                    // see_vid write that follows still happens before that screen starts.
                    startActivity(visit(CheckJinchangActivity.class));
                    SharedPrefereceHelper.putString("see_vid",clientvo.getVid());
                }
                if (clientvo.getVid()==5)
                {
                    startActivity(visit(CheckCuxiaoActivity.class));
                    SharedPrefereceHelper.putString("see_vid",clientvo.getVid());
                }
                if (clientvo.getVid()==2)
                {
                    startActivity(visit(CheckDinghuoActivity.class));
                    SharedPrefereceHelper.putString("see_vid",clientvo.getVid());
                }
                if (clientvo.getVid()==1)
                {
                    startActivity(visit(CheckKunCunActivity.class));
                    SharedPrefereceHelper.putString("see_vid",clientvo.getVid());
                }
                if (clientvo.getVid()==4)
                {
                    startActivity(visit(CheckChenlieActivity.class));
                    SharedPrefereceHelper.putString("see_vid",clientvo.getVid());
                }
            }
        });

        mImgInshop = (ImageView) findViewById(R.id.img_inshop);

        mImgOutshop = (ImageView) findViewById(R.id.img_outshop);

        mImgInshop1 = (ImageView) findViewById(R.id.img_inshop1);


        mImgOutshop1 = (ImageView) findViewById(R.id.img_outshop1);


        // Both registration areas start GONE, and a GONE view takes no taps, so the listeners from
        // Inshop and Outshop fire only once these areas are made visible.
        see_goto_layout=(RelativeLayout) findViewById(R.id.see_goto_layout);
        see_goto_layout.setVisibility(View.GONE);

        see_outto_layout=(RelativeLayout) findViewById(R.id.see_outto_layout);
        see_outto_layout.setVisibility(View.GONE);

        see_list_layout=(LinearLayout) findViewById(R.id.see_list_layout);

        saveinshop=(LinearLayout) findViewById(R.id.saveinshop);



        manage_personalNo = SharedPrefereceHelper.getString("Manage_personalNo", "");
        // Submit dialog shown by the in-shop and leave-shop flows. It is separate from mDialog,
        // the loading spinner.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("提交中...");
        // "time" holds the HH:mm arrival time, written by an in-shop tap or by the offline load.
        // It is empty when no arrival is recorded.
        String time = SharedPrefereceHelper.getString("time", "");
        if (time!=null) {

            into_time_text.setText(time);


        }else {
            into_time_text.setText("");
        }
        // Clears the pop-up flags so that a stale "1" left by an earlier visit cannot send the
        // first reply into the picture or text branch of parseResponse.
        SharedPrefereceHelper.putString("isTextbutton", "");
        SharedPrefereceHelper.putString("isshowpic", "");
        SharedPrefereceHelper.putString("isshowtext", "");
        SharedPrefereceHelper.putString("isPicShow1", "");
        SharedPrefereceHelper.putString("isshowtext1", "");
        SharedPrefereceHelper helper=new SharedPrefereceHelper();
        SharedPrefereceHelper.putString("isfirstshop", "1");
        // Arms NetState: it acts only while "firstbro" is "1" and moves it to "2", so the load
        // below runs once per initui.
        SharedPrefereceHelper.putString("firstbro", "1");

        receiver=new NetState();
        IntentFilter filter=new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, filter);
        // Runs the receiver at once so the list loads without waiting for a broadcast. onReceive
        // never reads its intent, so passing null is accepted.
        receiver.onReceive(this, null);

    }

    /**
     * Sets "isCustomer" to "1" before posting getAll. parseResponse then treats the next plain
     * success reply as customer data and chains into loadData. The getVisited request sent right
     * after is recognised by its URL first, so it does not consume that flag.
     */
    public void loadcustomer() {
        HashMap<String, String> data = new HashMap<String, String>();

        SharedPrefereceHelper.putString("isCustomer","1");

        showProgressDialog();

        data.put("personalNo", manage_personalNo);//工号
        data.put("customerId", customerNo);

        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler,"/app/customer/getAll.htk", data,
                "POST", "JSON");

        // The visit's products, asked as SeeListsActivity asks them.
        HashMap<String, String> visit = new HashMap<String, String>();
        visit.put("personalNo", manage_personalNo);
        visit.put("customerId", customerNo);
        // visitNo is the int preference "visitNo_check" turned into text, so a missing value is
        // sent as "0".
        visit.put("visitNo", SharedPrefereceHelper.getInt("visitNo_check",0) + "");
        new NBRequest1().sendRequest(m_handler, "/app/baseVisit/getVisited.htk", visit, "POST", "JSON");
    }

    /** The screen of a visit item, with the visit shown and its products, as SeeListsActivity hands them on. */
    private Intent visit(Class<?> screen) {
        // Each screen gets the same customer and visit number as the requests here, plus
        // productlist and productIDlist as filled from the getVisited reply. A tap before that
        // reply arrives hands on lists that are empty or only partly filled.
        return new Intent(this, screen).putExtra("customerId", customerNo)
                .putExtra("visitNo", SharedPrefereceHelper.getInt("visitNo_check",0) + "")
                .putExtra("productlist", productlist).putExtra("productIDlist", productIDlist);
    }




    /**
     * Posts the storyboard request. Its reply reaches the last branch of parseResponse only when
     * the picture, text and customer flags are all cleared, which loadcustomer's customer branch
     * and the pop-up exits arrange.
     */
    public void loadData() {
        System.out.println("开始发送请求");

        showProgressDialog();
        HashMap<String, String> data = new HashMap<String, String>();
        // skuNo comes from "see_skuNo". It is a different key from "skuNo", which the storyboard
        // reply writes.
        String person_skuNo = SharedPrefereceHelper.getString("see_skuNo", "");
        data.put("customerId", customerNo);//客户
        data.put("visitNo", SharedPrefereceHelper.getInt("visitNo_check",0) + "");//拜访单号
        data.put("skuNo",person_skuNo); //skuNo
        data.put("personalNo",manage_personalNo);//工号


        NBRequest1 nbRequest = new NBRequest1();

        nbRequest.sendRequest(m_handler,"/app/storyBoards/getAll.htk", data,
                "POST", "JSON");

    }



    /**
     * Replies without a "success" key are ignored. getVisited is handled by URL before success is
     * checked. The other replies follow flag order: picture first, then text, then customer, then
     * storyboards. So a request must set its flag and clear the flags ahead of it, as loadText
     * clears "isshowpic".
     */
    @SuppressLint("NewApi")
    @Override
    public void parseResponse(NBRequest1 request)
    {

        // Both lists are replaced with empty ones on every reply.
        list2=new ArrayList<Clientvo1>();
        listText1=new ArrayList<Clientvo>();

        try
        {
            JSONObject object = request.getJSONObject();
            if (object != null && object.has("success"))
            {
                Object obcode = object.get("success");
                // Turning success into text lets a boolean true and the string "true" match the
                // same way.
                String x = obcode.toString();

                System.out.println("返回 "+request.getJSONObject());

                if (request.getUrl().equals("/app/baseVisit/getVisited.htk")) {
                    JSONArray products = object.optJSONArray("msg");
                    // Products are appended, never cleared, so names and ids stay aligned by
                    // index. For example, two entries give productlist [n0, n1] and productIDlist
                    // [id0, id1]. A missing array adds nothing.
                    for (int i = 0; products != null && i < products.length(); i++) {
                        productlist.add(products.getJSONObject(i).optString("name"));
                        productIDlist.add(products.getJSONObject(i).optString("id"));
                    }
                    return;
                }

                // A failed reply shows the server's msg as a toast and stops the spinner. No list
                // state changes.
                if(x.equals("false"))
                {
                    Object msgValue = object.get("msg");
                    String str = msgValue.toString();
                    Toast.makeText(CheckMsg1.this, str, Toast.LENGTH_SHORT).show();
                    closeProgressDialog();
                }
                if(x.equals("true"))
                {
                    String isshowpic = SharedPrefereceHelper.getString("isshowpic", "");
                    String isshowtext = SharedPrefereceHelper.getString("isshowtext", "");
                    // With no stored value, "isCustomer" reads as "1", so a success reply then
                    // takes the customer branch.
                    String isCustomer = SharedPrefereceHelper.getString("isCustomer", "1");

                    if(isshowpic.equals("1")) {


                        // Each data element must carry a picAddress string, which holds base64
                        // image text that showPopu decodes. The raw array is also stored under
                        // "Check_pic", and the flag is cleared before the pop-up opens so later
                        // replies fall through to the other branches.
                        if(object.has("data")){
                            showProgressDialog();
                            list4=new ArrayList<Clientvo>();
                            JSONArray array = object.getJSONArray("data");

                            for(int i=0;i<array.length();i++)
                            {
                                JSONObject item=array.getJSONObject(i);
                                Clientvo clientvo=new Clientvo();
                                clientvo.setPicAddress(item.getString("picAddress"));
                                item.getString("picAddress");
                                list4.add(clientvo);

                            }
                            SharedPrefereceHelper.putString("Check_pic", array.toString());
                            SharedPrefereceHelper.putString("isshowpic", "");
                            showPopu();
                            closeProgressDialog();
                        }

                    }
                    else if(isshowtext.equals("1"))
                    {
                        showProgressDialog();
                        // data is an array of groups, and each group is an array of headline,
                        // value and dataNum objects. For example, [[a,b],[c]] gives textlist two
                        // groups of sizes 2 and 1, and showPopu1 draws them as two numbered
                        // blocks.
                        JSONArray array = object.getJSONArray("data");
                        textlist=new ArrayList<List<Clientvo>>();

                        for(int i=0;i<array.length();i++) {
                            JSONArray  array1 = array.getJSONArray(i);
                             listText=new ArrayList<Clientvo>();
                            for (int j = 0; j < array1.length(); j++) {

                            JSONObject item = array1.getJSONObject(j);
                                Clientvo clientvo = new Clientvo();
                                clientvo.setHeadline(item.getString("headline"));
                                clientvo.setValue(item.getString("value"));
                                clientvo.setDataNum(item.getInt("dataNum"));
                                listText.add(clientvo);

                            }

                            textlist.add(listText);
                        }
                        closeProgressDialog();
                        SharedPrefereceHelper.putString("isshowtext","");
                        // The pop-up anchors to the message icon of the row bound last, not
                        // necessarily the row that was tapped.
                        showPopu1(viewhold.see_msg);
                    }
            else if(isCustomer.equals("1"))
                    {
                        // The flag is cleared first so the storyboard replies that loadData
                        // triggers skip this branch. Each customer entry overwrites the same keys
                        // and sends its own loadData. Three entries send three requests, and zero
                        // entries send none.
                        SharedPrefereceHelper.putString("isCustomer","");

                        JSONArray array = object.getJSONArray("data");
                        for(int i=0;i<array.length();i++)
                        {
                            JSONObject user = array.getJSONObject(i);

                            SharedPrefereceHelper.putString("customerName", user.getString("customerName"));
                            SharedPrefereceHelper.putString("linkman", user.getString("linkman"));
                            SharedPrefereceHelper.putString("linkmanMobile", user.getString("linkmanMobile"));
                            SharedPrefereceHelper.putString("typeName", user.getString("typeName"));
                            SharedPrefereceHelper.putString("severalStores", user.getString("severalStores"));
                            SharedPrefereceHelper.putString("singleFee", user.getString("singleFee"));

                            loadData();

                        }

                    }
                    else {

                        JSONArray array = object.getJSONArray("data");
                        // The items of every storyboard are appended into one list and into
                        // array2, which reload reads later. storyboardsId and skuNo end up holding
                        // the last entry's values, which showPic and loadText read later.
                        list = new ArrayList<Clientvo>();
                        array2 = new JSONArray();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject user = array.getJSONObject(i);
                            // A fresh object per storyboard, with no status set here. The in-shop
                            // tap reads its status, so that tap needs this reply or the offline
                            // load to have run first.
                            inOrOutshop = new InOrOutshop();
                            // With several storyboards, each write replaces the last one. For
                            // example, entries with ids 7 then 9 leave 9, and showPic and loadText
                            // later send that skuNo.
                            SharedPrefereceHelper.putString("storyboardsId", user.getInt("storyboardsId"));
                            SharedPrefereceHelper.putString("skuNo", user.getString("skuNo"));
                            JSONArray items = user.getJSONArray("list");

                            for (int j = 0; j < items.length(); j++) {
                                JSONObject user1 = items.getJSONObject(j);
                                array2.put(user1);
                                Clientvo clientvo = new Clientvo();
                                clientvo.setVisitName(user1.getString("visitName"));
                                clientvo.setVisitDesc(user1.getString("visitDesc"));
                                clientvo.setVid(user1.getInt("vid"));
                                clientvo.setPicStatus(user1.getInt("picStatus"));
                                clientvo.setIrelevanceId(user1.getString("irelevanceId"));
                                list.add(clientvo);
                            }

                            // Rebuilt once per storyboard entry, so the final build shows the
                            // items of every entry. The spinner also closes inside this loop.
                            adapt=new Listadapt();
                            see_list_mylist.setAdapter(adapt);
                            adapt.notifyDataSetChanged();

                            closeProgressDialog();
                        }
                    }

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            closeProgressDialog();
        }

    }



    /**
     * Rebuilds the visit list from array2 only, which holds every storyboard's items from the
     * latest storyboards response. list and array2 start null, so that response must have arrived
     * first. Called after a pop-up closes to put the list back.
     */
    public void reload()
    {
        // JSONException is the only exception caught, so a null list or array2 is not handled
        // here.
        try {
            // Clears the list in place, so the list object itself is kept and a new adapter is set
            // over it below.
            list.clear();
            for (int x = 0; x < array2.length(); x++) {
                JSONObject user1 = array2.getJSONObject(x);
                Clientvo clientvo = new Clientvo();
                clientvo.setVisitName(user1.getString("visitName"));
                clientvo.setVisitDesc(user1.getString("visitDesc"));
                clientvo.setVid(user1.getInt("vid"));
                clientvo.setPicStatus(user1.getInt("picStatus"));
                clientvo.setIrelevanceId(user1.getString("irelevanceId"));
                list.add(clientvo);
            }
            adapt = new Listadapt();
            see_list_mylist.setAdapter(adapt);
            adapt.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the picture pop-up from list4, which parseResponse fills just before calling it. Exit
     * clears "isPicShow1" and reloads the storyboards, while back only dismisses.
     */
    public void showPopu(){

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popu_layout, null);
        // The 300-pixel height is a starting value; both width and height are reset from the
        // screen width below.
        pw = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, 300, true);
        pw.setContentView(contentView);
        pw.setFocusable(true);
        Button btn_exit = (Button) contentView.findViewById(R.id.btn_exit);
        LinearLayout linear=(LinearLayout) contentView.findViewById(R.id.LinearLayout1);
        linear.setVisibility(View.INVISIBLE);
        // A background drawable lets a focusable PopupWindow react to back and to outside touches
        // on older platform versions.
        pw.setBackgroundDrawable(new BitmapDrawable());
        btn_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the flag means a later back key on the activity finishes it instead of
                // rebuilding the list.
                SharedPrefereceHelper.putString("isPicShow1", "");
                pw.dismiss();
                loadData();
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false lets the key event continue to other handlers after the pop-up
                // is dismissed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    adapt.notifyDataSetChanged();

                    pw.dismiss();

                }

                return false;
            }
        });

        int h = getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
        // Both sizes come from the screen width alone. For example, a 1080-pixel-wide screen gives
        // a width of 150+540=690 and a height of 250+540=790.
        pw.setWidth(150 + w / 2);
        pw.setHeight(250 + w / 2);


        // The anchor view supplies only the window token; Gravity.CENTER with zero offsets centres
        // the pop-up in the window.
        pw.showAtLocation(viewhold.see_msg, Gravity.CENTER, 0, 0);
        contentView.setLongClickable(true);


        seelist_grid = (MyGridView) contentView.findViewById(R.id.seelist_grid);
        Button btn_phone=(Button) contentView.findViewById(R.id.btn_phone);
        btn_phone.setVisibility(View.INVISIBLE);
        Button btn_seelist_ok=(Button) contentView.findViewById(R.id.btn_seelist_ok);

        btn_seelist_ok.setVisibility(View.INVISIBLE);


        ArrayList<HashMap<String,Object>>lstImageItem=new ArrayList<HashMap<String,Object>>();

        for(int i=0;i<list4.size();i++)
        {
            HashMap<String,Object> map=new HashMap<String, Object>();
            Clientvo clientvo=list4.get(i);
            String picAddress=clientvo.getPicAddress();
            // A bad or undecodable string gives null. The binder below then returns false, and
            // SimpleAdapter applies its default binding to that cell.
            Bitmap bitmap = stringtoBitmap(picAddress);

            map.put("check_pic_item", bitmap);
            lstImageItem.add(map);
        }

        SimpleAdapter adapter=new SimpleAdapter(this, lstImageItem, R.layout.checkmsg_grid_item, new String[]{"check_pic_item"}, new int[]{R.id.check_pic_item});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder()
        {

            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {

                // Returns true only after drawing a real Bitmap into an ImageView.
                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                    ImageView i = (ImageView) view;
                    i.setImageBitmap((Bitmap) data);
                    return true;}return false;
            }

        });

        seelist_grid.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        seelist_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {

                Clientvo clientvo=list4.get(position);
                String picAddress = clientvo.getPicAddress();
                // The picture text is stored under its grid index as the key, for example "0" for
                // the first picture, before ViewPagerActivity opens.
                SharedPrefereceHelper.putString(position+"", picAddress);

                Intent intent =new Intent(CheckMsg1.this,ViewPagerActivity.class);
                startActivity(intent);

            }
        });

        // Rebuilds the list from array2 behind the pop-up.
        reload();
    }

    /**
     * Sets "isshowpic" before sending so parseResponse routes the reply into the picture branch
     * and then opens showPopu. irelevanceId comes from the tapped row, stored by lvButtonListener;
     * skuNo comes from the last storyboard entry.
     */
    public void showPic()
    {

        HashMap<String, String> data = new HashMap<String, String>();
        showProgressDialog();
        String skuNo = SharedPrefereceHelper.getString("skuNo", "");
        String irelevanceId = SharedPrefereceHelper.getString("irelevanceId","");

        int visitNo_check = SharedPrefereceHelper.getInt("visitNo_check", 0);
        SharedPrefereceHelper.putString("isshowpic", "1");
        data.put("irelevanceId",irelevanceId);
        data.put("skuNo", skuNo);
        data.put("visitNo", visitNo_check + "");
        data.put("personalNo", manage_personalNo);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/BaseVisitMbd/getPic.htk", data,
                "POST", "JSON");

    }

    /**
     * Decodes Base64.DEFAULT text into image bytes. Malformed base64 or null input throws and is
     * caught, which returns null. Bytes that BitmapFactory cannot decode also give null.
     */
    public Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap=null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap =BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Sets the text flag and clears the picture flag, because parseResponse checks the picture
     * flag first. The reply then opens showPopu1.
     */
    public void loadText()
    {

        HashMap<String, String> data = new HashMap<String, String>();
        showProgressDialog();
        String skuNo = SharedPrefereceHelper.getString("skuNo", "");
        int storyboardsId = SharedPrefereceHelper.getInt("storyboardsId", 0);
        SharedPrefereceHelper.putString("isshowtext", "1");
        SharedPrefereceHelper.putString("isshowpic", "");
        // "vid" is the value lvButtonListener stored for the tapped row.
        int vid = SharedPrefereceHelper.getInt("vid", 0);

        data.put("vid", vid + "");
        data.put("visitNo", SharedPrefereceHelper.getInt("visitNo_check",0) + "");//拜访单号
        data.put("skuNo", skuNo);
        data.put("personalNo", manage_personalNo);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/BaseVisitMbd/getData.htk", data,
                "POST", "JSON");

    }

    /**
     * Builds the text pop-up from textlist. For each group it adds one header row, then one
     * headline and value row per item. Exit clears "isshowtext1", reloads the storyboards and
     * dismisses.
     */
    public void showPopu1(View view)
    {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popu_layout2, null);
        pw1 = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, 300, true);

        pw1.setContentView(contentView);
        pw1.setFocusable(true);
        int h = getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();

        pw1.setBackgroundDrawable(new BitmapDrawable());

        // Sized like the picture pop-up. For example, a 720-pixel-wide screen gives 150+360=510 by
        // 250+360=610.
        pw1.setWidth(150 + w / 2);
        pw1.setHeight(250 + w / 2);


        pw1.showAtLocation(view, Gravity.CENTER, 0, 0);
        pw1.setOutsideTouchable(false);
        contentView.setLongClickable(true);

        Button btn_text_exit=(Button) contentView.findViewById(R.id.btn_text_exit);

        LinearLayout linear=(LinearLayout) contentView.findViewById(R.id.linearLayout1);
        // GONE also drops the layout's space, unlike the INVISIBLE used for the text_ok view
        // below.
        linear.setVisibility(View.GONE);
        btn_text_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefereceHelper.putString("isshowtext1", "");
                loadData();
                pw1.dismiss();
            }
        });

        LinearLayout popu_linearlayout = (LinearLayout) contentView.findViewById(R.id.popu_linearlayout);
        TextView text_ok=(TextView) contentView.findViewById(R.id.text_ok);
                        text_ok.setVisibility(View.INVISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);


        list3 = new ArrayList<View>();
        for (int i = 0; i < textlist.size(); i++) {
            List<Clientvo> list5=textlist.get(i);

            LinearLayout isLine = (LinearLayout) inflater.inflate(
                    R.layout.isline, null);
            popu_linearlayout.addView(isLine);
             // The isNum field ends up pointing at the header of the last group.
             isNum=(TextView) isLine.findViewById(R.id.isNum);
            for (int j = 0; j < list5.size(); j++) {
                // Written to the field, so after the inner loop it holds the group's last item.
                clientvo = list5.get(j);

                LinearLayout task_pot1 = (LinearLayout) inflater.inflate(
                        R.layout.check_popu, null);

                popu_linearlayout.addView(task_pot1);
                TextView tv_task_pot1 = (TextView) task_pot1
                        .findViewById(R.id.check_tv_name);
                TextView tv_task_pot2 = (TextView) task_pot1
                        .findViewById(R.id.check_tv_msg);
                // Lets a long value scroll inside its row instead of stretching it. The next
                // lookup finds the same view by the same id.
                tv_task_pot2.setMovementMethod(ScrollingMovementMethod.getInstance());
                TextView check_tv_msg = (TextView) task_pot1
                        .findViewById(R.id.check_tv_msg);



                list3.add(edt_task_pot1);

                tv_task_pot1.setText(clientvo.getHeadline());
                check_tv_msg.setText(clientvo.getValue());
            }
            // The header shows the dataNum of the group's last item. For example, items with
            // dataNum 2 and 2 show "2".
            isNum.setText(clientvo.getDataNum() + "");

        }

        // Rebuilds the list behind the pop-up, and the stone list is then emptied.
        reload();
        stonelist.clear();
    }




    /**
     * Binds the arrival area. Its tap needs inOrOutshop to be set, from either the storyboard
     * reply or the offline load. Status 1 means an arrival is already recorded, so the user must
     * confirm first. Both paths set "isin" to "1", show the submit dialog, record the HH:mm time
     * and queue message 1 for inshopRequest.
     */
    public void Inshop()
    {


        see_goto_layout.setOnClickListener(new View.OnClickListener() {
            // Holds the time of the last tap of this listener only.
            private String time;

            @Override
            public void onClick(View v) {



                if (inOrOutshop.getInShopStatus() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            CheckMsg1.this);
                    builder.setMessage("是否再次进行到店登记");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",

                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {

                                    SharedPrefereceHelper.putString("isin", "1");
                                    dialog.show();

                                    time = getTime();
                                    SharedPrefereceHelper.putString("time", time);
                                    into_time_text.setText(time);
                                    into_time_image.setVisibility(View.GONE);

                                    // The handler runs message 1 only after this click returns, so
                                    // the time and flag set around it are already in place when
                                    // inshopRequest starts.
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    handler.sendMessage(message);
                                    isinshop=true;




                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();

                } else {
                    dialog.show();

                    SharedPrefereceHelper.putString("isin", "1");
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    handler.sendMessage(message);
                    time = getTime();
                    SharedPrefereceHelper.putString("time", time);
                    into_time_text.setText(time);
                    into_time_image.setVisibility(View.GONE);

                    isinshop=true;
                }



            }
        });
    }


    /**
     * Binds the leave area. It opens the leave confirmation only when "isin" is "1". That key is
     * stored across screens, and this screen's start does not reset it.
     */
    private void Outshop()
    {

        see_outto_layout.setOnClickListener(new View.OnClickListener() {




            @Override
            public void onClick(View v) {

                String isIn = SharedPrefereceHelper.getString("isin",
                        "");
                if(!isIn.equals("1"))
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            CheckMsg1.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("请先进行到点登记");
                    builder.setNegativeButton("确定", null);
                    builder.create().show();
                }
                else {

                    alertDiallog();

                }



            }
        });

    }




    /**
     * Confirms leaving. The positive action builds json2 with initoutshop before queueing message
     * 3, because outshopRequest sends json2 and would otherwise send whatever it held before.
     */
    private void alertDiallog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CheckMsg1.this);
        builder.setMessage("是否要离店");
        builder.setCancelable(false);
        builder.setPositiveButton("确定",

                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The dialog parameter shadows the field, so the submit dialog is reached
                        // through the outer instance.
                        CheckMsg1.this.dialog.show();
                       initoutshop();
                        Message message= handler.obtainMessage();
                        message.what=3;
                        handler.sendMessage(message);

                        outto_time_text.setText(getTime());
                        outto_time_image.setVisibility(View.GONE);
                        isinshop=false;

                        SharedPrefereceHelper.putString("isOut", "1");


                        // Clears each row's completion marker, keyed by vid as text (for example
                        // "3"), which Listadapt reads to choose a checkbox. It needs list to be
                        // loaded.
                        for(int i=0;i<list.size();i++)
                        {
                            Clientvo clientvo = list.get(i);
                            SharedPrefereceHelper.putString(""+clientvo.getVid(), "");

                        }

                    }
                });
        builder.setNegativeButton("取消", null);
        builder.create().show();

    }


    /**
     * Sends the json field as basevisit with shopType "in". json stays null unless initinshop has
     * already run.
     */
    private void inshopRequest() {
        HashMap<String,String>data=new HashMap<String, String>();
        data.put("basevisit", json);
        data.put("shopType", "in");

        NBRequest1 nbRequest=new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
                "POST", "JSON");


    }







    /**
     * Uses NBRequest rather than NBRequest1, with json2 as the body.
     */
    private void outshopRequest() {
        HashMap<String,String>data=new HashMap<String, String>();
        data.put("basevisit", json2);
        android.util.Log.e("+++++++++++",json);
        data.put("shopType","out");
        NBRequest nbRequest=new NBRequest();
        nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
                "POST","JSON");
    }


    //初始化进店所带的数据
    private void initinshop()
    {
        String location_a = SharedPrefereceHelper.getString("location_1", "");
        ArrayList<Stone> list=new ArrayList<Stone>();


        // One Stone carries the in-shop record with zero coordinates and deviation, plus skuNo and
        // storyboardsId taken from inOrOutshop.
        Stone stone=new Stone();
        stone.setCustomerNo(customerNo);
        stone.setFinishStatus("0");
        stone.setInCoord("0");
        stone.setInDeviation("0");
        stone.setSkuNo(inOrOutshop.getSkuNo());
        stone.setStoryboardsId(inOrOutshop.getStoryboardsId());
        list.add(stone);
        // JsonUitl turns the one-item list into the basevisit text, which is kept in json and sent
        // at once below.
        json = JsonUitl.changeArrayDateToJson(list);
        HashMap<String, String> data = new HashMap<String, String>();


        data.put("basevisit", json);
        data.put("shopType", "in");
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
                "POST", "JSON");



    }



    private void initoutshop()
    {

        String location_a = SharedPrefereceHelper.getString("location_1", "");
        ArrayList<Stone> stonelist = new ArrayList<>();
        Gson gson=new Gson();

        // Leave record: out time as HH:mm, visit date as yyyy-MM-dd, finish status "1", zero
        // deviation and coordinates.
        Stone stone=new Stone();
        stone.setOutTime(getTime());
        stone.setOutDeviation("0");
        stone.setOutCoord("0");
        stone.setFinishStatus("1");
        stone.setVisitDate(getData());
        stonelist.add(stone);
        // Set after the add on the same object, so the customer number is still in place when the
        // list is serialised.
        stone.setCustomerNo(customerNo);

        json2 = JsonUitl.changeArrayDateToJson(stonelist);
        android.util.Log.e("json2",json2);





    }

    /**
     * 24-hour HH:mm in the default time zone, for example 14:05.
     */
    @SuppressLint("SimpleDateFormat")
    public String getTime(){

        SimpleDateFormat sDateFormat    =   new  SimpleDateFormat("HH:mm");
        String date    =    sDateFormat.format(new java.util.Date());

        return date;
    }


    /**
     * Calendar date as yyyy-MM-dd in the default time zone.
     */
    public String getData()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date());
    }

    @Override
    public void LeftAction(View v) {
        // The header's left action closes the screen.
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        // Back returns false. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {


            // Both flags are set to "1" when a row's picture or message icon is tapped, and the
            // pop-up exit buttons clear them.
            String ispic = SharedPrefereceHelper.getString("isPicShow1", "");
            String istext = SharedPrefereceHelper.getString("isshowtext1", "");

            // With a pop-up flag set and list data loaded, back clears both flags and rebuilds the
            // list, and the screen stays open.
            if ((ispic.equals("1") || istext.equals("1")) && array2 != null) {
                SharedPrefereceHelper.putString("isPicShow1", "");
                SharedPrefereceHelper.putString("isshowtext1", "");
                reload();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds one row's text and icon views so a recycled row skips repeat lookups.
     */
    class Viewhold
    {
        ImageView see_img;
        TextView textone;
        ImageView see_msg;
    }

    /**
     * Draws from the activity's list field, so any change to that list shows after the next
     * notify. getItem returns the position, not the item.
     */
    class Listadapt extends BaseAdapter
    {

        private ImageView checkbox_normal;
        private ImageView checkbox_null;
        private ImageView checkbox_check;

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
        public View getView(final int position, View convertView,final  ViewGroup parent) {
            Clientvo clientvo=list.get(position);


              // The field is shared, so after each call it refers to the holder of the row just
              // bound.
              viewhold = null;
            if (convertView == null)
            {
                viewhold=new Viewhold();
                convertView = CheckMsg1.this.getLayoutInflater().inflate(R.layout.see_list_item,null);

                viewhold.textone = (TextView) convertView.findViewById(R.id.text_one);
                checkbox_normal = (ImageView) convertView.findViewById(R.id.checkbox_normal);
                checkbox_null = (ImageView) convertView.findViewById(R.id.checkbox_null);
                checkbox_check =  (ImageView) convertView.findViewById(R.id.checkbox_check);
                viewhold.see_img = (ImageView) convertView.findViewById(R.id.see_img);
                viewhold.see_msg = (ImageView) convertView.findViewById(R.id.see_msg);
                convertView.setTag(viewhold);
            }
            else
            {
                viewhold = (Viewhold) convertView.getTag();

            }
            // The checkboxes are adapter fields, not holder fields, so they are looked up again on
            // every bind to match the current row.
            checkbox_normal = (ImageView) convertView.findViewById(R.id.checkbox_normal);
            checkbox_null = (ImageView) convertView.findViewById(R.id.checkbox_null);
            checkbox_check =  (ImageView) convertView.findViewById(R.id.checkbox_check);

            // A marker of "1" shows the checked box and "2" shows the normal box. Any other value
            // leaves the visibility the row already had, from inflation or from recycling. For
            // example, key "3" holding "1" checks the row whose vid is 3.
            String Success_is_true = SharedPrefereceHelper.getString(clientvo.getVid() + "", "");
            if (Success_is_true != null)
            {
                if (Success_is_true.equals("1"))
                {
                    checkbox_check.setVisibility(View.VISIBLE);
                    checkbox_normal.setVisibility(View.INVISIBLE);
                    checkbox_null.setVisibility(View.INVISIBLE);
                    SharedPrefereceHelper.putString("Success_is_true", "");
                }

                if (Success_is_true.equals("2"))
                {
                    checkbox_check.setVisibility(View.INVISIBLE);
                    checkbox_normal.setVisibility(View.VISIBLE);
                    checkbox_null.setVisibility(View.INVISIBLE);
                    SharedPrefereceHelper.putString("Success_is_true", "");
                }
            }

            int picStatus = clientvo.getPicStatus();
            String visitName = clientvo.getVisitName();
            int vid = clientvo.getVid();

            // Rows with vid 1 to 5 open screens through the item click, so they hide both icons.
            // Other rows always show the message icon, and show the picture icon only when
            // picStatus is nonzero; INVISIBLE keeps its space.
            if (vid==1||vid==2||vid==3||vid==4||vid==5)
            {
                viewhold.see_img.setVisibility(View.GONE);
                viewhold.see_msg.setVisibility(View.GONE);
            }
            else
            {
                if (picStatus==0)
                {
                    viewhold.see_img.setVisibility(View.INVISIBLE);
                }
                else
                {
                    viewhold.see_img.setVisibility(View.VISIBLE);
                }

                viewhold.see_msg.setVisibility(View.VISIBLE);
            }

            viewhold.textone.setText(clientvo.getVisitName());
            // A new listener per bind captures the item at this position at bind time.
            viewhold.see_img.setOnClickListener(new lvButtonListener(position));
            viewhold.see_msg.setOnClickListener(new lvButtonListener(position));

            return convertView;
        }


        //给view添加监听事件
        class lvButtonListener implements View.OnClickListener
        {

            /**
             * Fixed when the row is bound; a later change to list does not update it.
             */
            private Clientvo clientvo;
            private int position;

            lvButtonListener(int pos) {

                position = pos;
                clientvo=list.get(pos);
            }

            @Override
            public void onClick(View v) {
                // Every row inflates the same layout, so the ids match across rows. Comparing ids
                // only tells the picture icon from the message icon.
                int vid = v.getId();

                if (vid==viewhold.see_img.getId())
                {
                    // Stores the row's relevance id for showPic. The "isPicShow1" flag makes a
                    // back key rebuild the list instead of closing the screen.
                    SharedPrefereceHelper.putString("irelevanceId",clientvo.getIrelevanceId());
                    SharedPrefereceHelper.putString("visitName",clientvo.getVisitName());
                    SharedPrefereceHelper.putString("isPicShow","1");
                    SharedPrefereceHelper.putString("isPicShow1","1");

                    showPic();
                }
                if (vid==viewhold.see_msg.getId()) {
                    // Stores the row's vid for loadText and the clicked view's text form under
                    // "view". The text flag makes a back key rebuild the list.
                    SharedPrefereceHelper.putString("vid", clientvo.getVid());
                    SharedPrefereceHelper.putString("view",""+v);
                    SharedPrefereceHelper.putString("isshowtext1","1");
                    loadText();
                }
            }

        }
    }







    /**
     * Creates and shows a spinner only when none is held, so repeated calls do not stack. Back
     * cancels it, and the dismiss listener then clears the field so the next call can show a new
     * one.
     */
    private void showProgressDialog()
    {
        if (mDialog == null)
        {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);// 按回退键取消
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

    /**
     * Safe to call with no spinner held; the field is cleared either way.
     */
    private void closeProgressDialog()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Acts only while "firstbro" is "1". When a mobile or Wi-Fi connection is up it loads from the
     * server; otherwise it rebuilds the list from database rows whose customerNo matches this
     * screen. Each row's json column must hold an object whose data array has inShop, outShop,
     * inShopStatus, storyboardsId and list.
     */
    class NetState extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)

        {
            String firstbor = SharedPrefereceHelper.getString("firstbro","");

            if (firstbor.equals("1"))
            {
                SharedPrefereceHelper helper=new SharedPrefereceHelper();
                // Moving the flag on first means later connectivity broadcasts do nothing until
                // initui arms it again.
                SharedPrefereceHelper.putString("firstbro", "2");
                ConnectivityManager mg = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo gprs = mg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = mg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


                if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected()))
                {
                    // Cleared here, but loadcustomer sets it back to "1" before it sends.
                    SharedPrefereceHelper.putString("isCustomer","");
                   loadcustomer();
                }
                else
                {

                    id_cache = new ArrayList<Integer>();

                    DBAdapter dbAdapter = new DBAdapter(CheckMsg1.this);
                    dbAdapter.open();
                    Cursor cursor = dbAdapter.getAllTitles();

                    // All ids are collected first; each row is then fetched again by id and its
                    // customerNo compared.
                    while (cursor.moveToNext())
                    {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        id_cache.add(id);
                    }
                    cursor.close();

                    List<String> json_1 = new ArrayList<String>();
                    for (int i = 0; i < id_cache.size(); i++)
                    {
                        Integer ids = id_cache.get(i);
                        Cursor cursor2 = dbAdapter.getTitle(ids);
                        if (cursor2.moveToFirst())
                        {
                            String skuNo = cursor2.getString(cursor2.getColumnIndex("skuNo"));
                            String salesmanNo = cursor2.getString(cursor2.getColumnIndex("salesmanNo"));
                            String customerNo = cursor2.getString(cursor2.getColumnIndex("customerNo"));
                            String typeNo = cursor2.getString(cursor2
                                                                      .getColumnIndex("typeNo"));
                            String vid = cursor2.getString(cursor2.getColumnIndex("vid"));
                            String json = cursor2.getString(cursor2.getColumnIndex("json"));


                            if (CheckMsg1.this.customerNo.equals(customerNo))
                            {
                                json_1.add(json);
                            }
                        }
                        cursor2.close();
                    }

                    for (int i = 0; i < json_1.size(); i++)
                    {
                        String json = json_1.get(i);
                        try
                        {
                            // A new list per stored row, so only the items of the last matching
                            // row stay on screen.
                            list = new ArrayList<Clientvo>();
                            JSONObject object = new JSONObject(json);

                            JSONArray array = object.getJSONArray("data");

                            for (int k = 0; k < array.length(); k++)
                            {
                                JSONObject user = array.getJSONObject(k);



                                inOrOutshop = new InOrOutshop();

                                // The cast needs both values to be JSON integers. Any other type
                                // throws, and the empty catch skips that row.
                                int inShop = ((Integer) user.get("inShop")).intValue();
                                int outShop = ((Integer) user.get("outShop")).intValue();

                                inOrOutshop.setInShopStatus(user.getInt("inShopStatus"));
                                inOrOutshop.setStoryboardsId(user.getInt("storyboardsId"));
                                // Status 1 records the current HH:mm as the arrival time and swaps
                                // the arrival icon. Any other status clears the time and shows the
                                // first icon.
                                if (inOrOutshop.getInShopStatus() == 1)
                                {
                                    Log.e("111111111111",inOrOutshop.getInShopStatus()+"");
                                    SharedPrefereceHelper.putString(
                                            "time", getTime());

                                    mImgInshop.setVisibility(View.INVISIBLE);
                                    mImgInshop1.setVisibility(View.VISIBLE);

                                } else {
                                    SharedPrefereceHelper.putString("time", "");
                                    mImgInshop.setVisibility(View.VISIBLE);
                                    mImgInshop1.setVisibility(View.INVISIBLE);
                                }

                                // This local shadows the field, so the offline path leaves the
                                // array2 field as it was; it is null on a first run, so back then
                                // finishes.
                                JSONArray array2 = user.getJSONArray("list");

                                for (int x = 0; x < array2.length(); x++) {
                                    JSONObject user1 = array2.getJSONObject(x);
                                    Clientvo clientvo = new Clientvo();
                                    clientvo.setVisitName(user1
                                            .getString("visitName"));
                                    clientvo.setVisitDesc(user1
                                            .getString("visitDesc"));

                                    clientvo.setVid(user1
                                            .getInt("vid"));
                                    list.add(clientvo);
                                }

                                // Rebuilt per storyboard, so the last build shows every item of
                                // the current row.
                                adapt = new Listadapt();
                                see_list_mylist.setAdapter(adapt);
                                adapt.notifyDataSetChanged();


                            }
                        }
                        catch (Exception e)
                        {



                        }
                    }

                    // The database stays open until every matching row is parsed.
                    dbAdapter.close();
                }
            }
        }
    }





    @Override
    protected void onDestroy() {

        // Unregisters the receiver that initui registered.
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }

}
