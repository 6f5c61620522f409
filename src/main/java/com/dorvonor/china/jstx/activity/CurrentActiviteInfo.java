/*
 * Shows one activity passed in through the "am" intent extra and lets the user join or leave it.
 * onCreate creates the image loader, binds the views, fills them from the model and then asks the
 * server for the user's relation to the activity. parseResponse stores the relation as joinStatus
 * and labels the button to match. Each tap sends the opposite of joinStatus, and a "0" reply flips
 * joinStatus and the label, so joinStatus is the state shared by the request and reply paths. A
 * fixed grid of four bundled pictures opens a zoomable viewer on tap.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前选中活动的信息展示界面，有以下作用
 * 1.用户查看活动信息；
 * 2.申请加入活动
 * 3.申请退出活动
 *
 */
public class CurrentActiviteInfo extends NBActivity {
    private ImageButton back;
    private ImageView activePhoto;
    private TextView name;
    private TextView title;
    private TextView activeInfo;
    private GridView grid;
    private Button apply;
    private imageAdapter adapter;
    private TextView activeArea;
    /**
     * Model from the "am" extra, set in initIntent and read by every request for the activity id.
     */
    private ActivitiesModel am;
    private TextView applyEndTime;
    /**
     * "" until the relation reply arrives; after that "0" means not joined and any other value
     * means joined.
     */
    private String joinStatus = "";
    ImageLoader loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.current_active_info);
        getIntent();
        // Created before initIntent, which loads the activity picture through it.
        loader = new ImageLoader(CurrentActiviteInfo.this);
        initView();
        // initIntent must run before getCareStatus, which reads am.
        initIntent();
        getCareStatus();
    }
    private void initView(){
        back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        activePhoto = (ImageView) findViewById(R.id.userPhoto);
        name = (TextView) findViewById(R.id.name);
        title = (TextView) findViewById(R.id.title);
        activeInfo = (TextView) findViewById(R.id.communityINfo);
        activeArea = (TextView) findViewById(R.id.activeArea);
        applyEndTime = (TextView) findViewById(R.id.applyEndtime);
        apply = (Button) findViewById(R.id.applyJoin);
        grid = (GridView) findViewById(R.id.grid);
        // drawables is an instance field initialiser, so it already holds the four ids here
        // although it is declared further down.
        adapter = new imageAdapter(drawables);
        grid.setAdapter(adapter);

        //窗口点击事件
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                Intent intent = new Intent(CurrentActiviteInfo.this, ScaleImageActivity.class);
                // The whole id array and the tapped index are passed so the viewer can start at
                // that picture.
                intent.putExtra("photos", drawables);
                intent.putExtra("position", position);
                CurrentActiviteInfo.this.startActivity(intent);
            }

        });

        //返回监听事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentActiviteInfo.this.finish();
            }
        });


        //点击按钮，申请加入或退出活动
        apply.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                applyJoin();
            }});
    }

    private void initIntent(){
        Intent intent = getIntent();
        am = (ActivitiesModel) intent.getSerializableExtra("am");
        loader.DisplayImage(am.getActivPhoto(), activePhoto, false);
        name.setText(am.getActivName());
        title.setText("活动时间 : "+am.getActivStartTime()+"~"+am.getActivEndTime());
        // "".endsWith(x) is true only when x is empty, so null or empty content shows the
        // placeholder text.
        if(am.getAcContent() == null || "".endsWith(am.getAcContent())){
            activeInfo.setText("这个活动暂时无介绍");
        }
        else{
            activeInfo.setText(am.getAcContent());
        }
        activeArea.setText(am.getActivArea());
        applyEndTime.setText("报名截止时间 "+am.getApplyEndTim());
    }

    //服务器端处理
    private void getDataFromServer(){
        HashMap<String,String> data = new HashMap<String,String>();
        // This request names the activity groupId, while the relation and join requests name it
        // acId.
        data.put("groupId", am.getActivId());
        data.put("userid", AppApplication.getIUserVo().getUserid());
        NBRequest nbRequest= new NBRequest();
        nbRequest.setUrl("focusOnActivities.ctl");
        nbRequest.sendRequest(m_handler, "focusOnActivities.ctl", data, "POST", "JSON");
    }

    @Override
    public boolean processError(NBRequest request) {
        // Only logs, and returns true for every failed request.
        System.out.println("processError--------------");
        return true;
    }

    @Override
    public void parseResponse(NBRequest request) {
        JSONObject jsonObj = request.getJSONObject();
        System.out.println(jsonObj);
        try {
            // Replies are told apart by URL, matching the strings each request method sets and
            // sends.
            if ("focusOnActivities.ctl".equals(request.getUrl())) {
                if (jsonObj != null) {
                    if (jsonObj.has("code")) {
                        Object obcode = jsonObj.get("code");
                        // The code is compared through toString(), so a numeric 0 and the string
                        // "0" both count as success.
                        String x = obcode.toString();
                        if (!"0".equals(x)) {
                            showToast("请求失败");
                        }
                    }
                }
            } else if ("getUserActRelation.ctl".equals(request.getUrl())) {

                if (jsonObj != null) {
                    if (jsonObj.has("code")) {
                        Object obcode = jsonObj.get("code");
                        String x = obcode.toString();
                        if ("0".equals(x)) {
                            // getJSONObject and getString throw JSONException when body or
                            // joinStatus is missing; the catch below then leaves joinStatus and
                            // the label as they were.
                            joinStatus = jsonObj.getJSONObject("body").getString("joinStatus");
                            if ("0".equals(joinStatus)) {
                                apply.setText("申请加入");
                            } else {
                                apply.setText("退出活动");
                            }
                        } else {
                            showToast("请求数据失败");
                        }
                    }
                }
            } else if ("applyJoinActivities.ctl".equals(request.getUrl())) {
                if (jsonObj != null) {
                    if (jsonObj.has("code")) {
                        Object obcode = jsonObj.get("code");
                        String x = obcode.toString();
                        if ("0".equals(x)) {
                            // The reply carries no new state, so it is derived by flipping
                            // joinStatus locally: "0" becomes "1", anything else becomes "0". A
                            // non-zero code leaves both state and label unchanged, with no
                            // message.
                            if ("0".equals(joinStatus)) {
                                joinStatus = "1";
                                apply.setText("退出活动");
                            } else {
                                joinStatus = "0";
                                apply.setText("申请加入");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getCareStatus(){
        HashMap<String, String> data = new HashMap<String, String>();
        // Sent from onCreate, and again from applyJoin while joinStatus is still empty.
        data.put("acId", am.getActivId());
        data.put("userid", AppApplication.getIUserVo().getUserid());
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("getUserActRelation.ctl");
        nbRequest.sendRequest(m_handler, "getUserActRelation.ctl", data, "POST", "JSON");
    }
    private void applyJoin(){
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("acId", am.getActivId());
        data.put("userid", AppApplication.getIUserVo().getUserid());
        // "1" asks to join and "0" asks to leave. A tap before the relation reply arrives, while
        // joinStatus is still "", sends nothing and asks for the relation again.
        if ("".equals(joinStatus)) {
            getCareStatus();
            return;
        }
        if ("0".equals(joinStatus)) {
            data.put("value", "1");
        } else {
            data.put("value", "0");
        }

        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("applyJoinActivities.ctl");
        nbRequest.sendRequest(m_handler, "applyJoinActivities.ctl", data, "POST", "JSON");
    }

    /**
     * Four bundled pictures shown in the grid and handed to the viewer.
     */
    private int[] drawables = new int[]{
            R.drawable.careold,
            R.drawable.carefamily,
            R.drawable.caredisable,
            R.drawable.careoldtwo
    };
    class imageAdapter extends BaseAdapter{
        private int[] drawables ;
        public imageAdapter(int[] drawables){
            this.drawables = drawables;
        }
        @Override
        public int getCount() {
            // Fixed at 4, matching the four ids in drawables; a longer array would show only its
            // first four.
            return 4;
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
            // A new ImageView is built on every call rather than reusing convertView.
            ImageView iv = new ImageView(CurrentActiviteInfo.this);
            iv.setImageResource(drawables[position]);
            return iv;
        }

    }
}
