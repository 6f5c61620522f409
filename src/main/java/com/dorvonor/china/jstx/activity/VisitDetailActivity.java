/*
 * Shows the details of one visit record. The visit number and client name come from the launching
 * Intent. The visit number is posted to the visit-info endpoint, and the JSON reply fills the
 * sign-in fields, five summary counts, a competitor list and a sign-in photo. parseResponse stores
 * the ids and dataType from the reply, and the click handlers later forward them to the stock,
 * sales, display, promotion, production-date and competitor screens. A failed or empty reply hides
 * the content and shows a reload view, and tapping that view sends the same request again.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CompetitorAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拜访记录详情
 */
public class VisitDetailActivity extends NBActivity1 implements View.OnClickListener {

    //拜访记录的编号
    private String visit_no;
    //客户名称（网点）
    private String name;
    /**
     * Sign-in views, filled by setUIData from the userName, signTime and content fields of the
     * reply.
     */
    private TextView tv_signInTime;
    private TextView tv_signInName;
    private TextView tv_checkOutContent;
    /**
     * This list is shared with competitorNameAdapter, so it is cleared and refilled in place
     * rather than replaced. The item click handler reads it by list position.
     */
    private ArrayList<JSONObject> competitorNameList = new ArrayList<>();
    /**
     * Reused for each photo preview and cleared first, so it holds exactly one URL when passed to
     * the preview screen.
     */
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * Container for the sign-in photo, hidden when the reply has no image path.
     */
    private LinearLayout linear_pic;
    private CompetitorAdapter competitorNameAdapter;
    //库存数量
    private TextView tv_stockNum;
    //销售数量
    private TextView tv_salesNum;
    //推广情况
    private TextView tv_promotionNum;
    //陈列数量
    private TextView tv_displayNum;
    //生产日期
    private TextView tv_productDateNum;

    //库存
    private String stockNum;
    //销售
    private String salesNum;
    //促销
    private String promotionNum;
    //陈列
    private String displayNum;
    //生产日期
    private String productDateNum;
    //客户id/点id
    private String clientOrDotId;
    //拜访人的id
    private String visitUserId;
    //签到ID
    private String signId;
    //签到用户名称
    private String userName;
    //签到时间
    private String signTime;
    //图片地址
    private String imageLoca;
    //内容介绍
    private String content;
    /**
     * Shown in place of scollView when loading fails; clicking it calls loadDetailData again.
     */
    private View tv_reLoad;
    //数据类型
    private int dataType;
    /**
     * Holds all loaded content; setViewShow toggles it against tv_reLoad.
     */
    private View scollView;
    private MyListView lv_competitor;
    private LinearLayout linear_competitor;
    private ImageView img_loc;

    /**
     * initView must run first, because it reads visit_no from the Intent and loadDetailData sends
     * that value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_detail);
        initView();
        loadDetailData();
    }

    /**
     * 请求当前拜访记录的详情数据
     */
    private void loadDetailData() {
        // The dialog is closed in parseResponse or netErrorOperation, whichever path the request
        // takes.
        showProgressDialog("正在加载中...", true);

        HashMap<String, String> data = new HashMap<>();
        data.put("visitNo", visit_no);
        NBRequest1 request = new NBRequest1();
        // The body has the single key visitNo. parseResponse matches on this same path string, so
        // the two must stay identical.
        request.sendRequest(m_handler, "/app/BaseVisitInfo/getVisitInfo.htk", data, "POST", "JSON");
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        // If the extra is absent, this is null and is sent as is.
        visit_no = getIntent().getStringExtra("visit_no");
        name = getIntent().getStringExtra("name");
        scollView = findViewById(R.id.scollView);
        tv_reLoad = findViewById(R.id.tv_reLoad);

        TextView tv_client = (TextView) findViewById(R.id.client);
        tv_client.setText(name + "的拜访记录详情");
        findViewById(R.id.btn_file).setVisibility(View.GONE);

        tv_signInTime = (TextView) findViewById(R.id.tv_signInTime);
        tv_signInName = (TextView) findViewById(R.id.tv_signInName);
        tv_checkOutContent = (TextView) findViewById(R.id.tv_checkOutContent);
        linear_pic = (LinearLayout) findViewById(R.id.linear_pic);
        img_loc = (ImageView) findViewById(R.id.img_loc);
        img_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same URL that setUIData hands to Glide, so the preview shows the image already
                // displayed in the thumbnail.
                String ImageLoca = SysConstants.SERVER1 + "/app/BaseVisitInfo/getSignImage.htk?imagePath=" + imageLoca;
                picList.clear();
                picList.add(ImageLoca);
                // The preview receives a one-item list and starts at index 0.
                Intent it = new Intent(VisitDetailActivity.this,DynamicMattersFullImagePreview.class);
                it.putExtra("photos", picList);
                it.putExtra("position",0);
                startActivity(it);
            }
        });

        LinearLayout linear_stock = (LinearLayout) findViewById(R.id.linear_stock);
        LinearLayout linear_sales = (LinearLayout) findViewById(R.id.linear_sales);
        LinearLayout linear_promotion = (LinearLayout) findViewById(R.id.linear_promotion);
        LinearLayout linear_display = (LinearLayout) findViewById(R.id.linear_display);
        LinearLayout linear_productDate = (LinearLayout) findViewById(R.id.linear_productDate);

        linear_competitor = (LinearLayout) findViewById(R.id.linear_competitor);
        lv_competitor = (MyListView) findViewById(R.id.lv_competitor);
        // The adapter is attached before any data arrives, so the list starts empty and is
        // refreshed after the reply through changedData.
        competitorNameAdapter = new CompetitorAdapter(this, competitorNameList);
        lv_competitor.setAdapter(competitorNameAdapter);
        lv_competitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each entry is a competitor object from the reply's competitions array. optString
                // yields an empty string when competition_id or competition_name is missing.
                JSONObject parentObj = competitorNameList.get(position);
                Intent intent = new Intent(VisitDetailActivity.this,CompetitorActivity.class);
                intent.putExtra("dataType",dataType);
                intent.putExtra("clientOrDotId",clientOrDotId);
                intent.putExtra("visit_no",visit_no);
                intent.putExtra("competitorId",parentObj.optString("competition_id"));
                intent.putExtra("competitorName",parentObj.optString("competition_name"));
                intent.putExtra("visitUserId",visitUserId);
                startActivity(intent);
            }
        });
        tv_stockNum = (TextView) findViewById(R.id.tv_stockNum);
        tv_salesNum = (TextView) findViewById(R.id.tv_salesNum);
        tv_promotionNum = (TextView) findViewById(R.id.tv_promotionNum);
        tv_displayNum = (TextView) findViewById(R.id.tv_displayNum);
        tv_productDateNum = (TextView) findViewById(R.id.tv_productDateNum);

        // This class's onClick handles all six of these views, dispatching on view id.
        tv_reLoad.setOnClickListener(this);
        linear_stock.setOnClickListener(this);
        linear_sales.setOnClickListener(this);
        linear_promotion.setOnClickListener(this);
        linear_display.setOnClickListener(this);
        linear_productDate.setOnClickListener(this);
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // Closed before any checks, so a rejected or malformed reply never leaves the dialog open.
        dismissProgressDialog();

        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        // A reply with no JSON body, or with success false or absent, switches to the reload view.
        if (object != null) {
            boolean val = object.optBoolean("success");
            if (val) {
                //拜访详情
                if (url.equals("/app/BaseVisitInfo/getVisitInfo.htk")) {
                    setViewShow(true);
                    JSONObject obj = object.optJSONObject("msg");
                    if (obj != null) {
                        //竞品
                        JSONArray competitorArray = obj.optJSONArray("competitions");
                        // Cleared before refilling so that a reload does not duplicate entries.
                        competitorNameList.clear();
                        if (competitorArray != null) {
                            int length = competitorArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject parentObj = competitorArray.optJSONObject(i);
                                competitorNameList.add(parentObj);
                            }
                        }

                        // optString returns an empty string for missing keys, so these fields are
                        // never null after a successful reply.
                        signId = obj.optString("signId");
                        userName = obj.optString("userName");
                        signTime = obj.optString("signTime");
                        imageLoca = obj.optString("imageLoca");
                        content = obj.optString("content");

                        //客户id/点id
                        clientOrDotId = obj.optString("id");
                        //拜访人的id
                        visitUserId = obj.optString("userId");

                        //促销
                        promotionNum = obj.optString("promotion");
                        //陈列
                        displayNum = obj.optString("display");
                        //销售
                        salesNum = obj.optString("sales");
                        //库存
                        stockNum = obj.optString("inventory");
                        //生产日期
                        productDateNum = obj.optString("manufacture");

                        // The id arrives as a string, for example "2" becomes 2. An empty or
                        // missing value keeps the previous dataType.
                        String stringType = obj.optString("dataType");
                        if (!TextUtils.isEmpty(stringType)) {
                            dataType = Integer.parseInt(stringType);
                        }
                        // Runs only after every field above is assigned, since it reads them all.
                        setUIData();
                    }
                }
            } else {
                setViewShow(false);
            }
        } else {
            setViewShow(false);
        }
    }

    @Override
    protected void netErrorOperation() {
        // The network-error path ends the same way as a failed reply: the dialog is closed and the
        // reload view shown.
        dismissProgressDialog();
        setViewShow(false);
    }

    /**
     * 设置界面 ui数据
     */
    private void setUIData() {
        tv_signInName.setText(userName);
        tv_signInTime.setText(signTime);
        tv_checkOutContent.setText(content);

        // A count is written only when it is non-empty and not "0". For example, "0" leaves the
        // view's existing text, while "15" replaces it. The same rule applies to all five counts.
        if (!TextUtils.isEmpty(promotionNum) && !"0".equals(promotionNum)) {
            tv_promotionNum.setText(promotionNum);
        }
        if (!TextUtils.isEmpty(stockNum) && !"0".equals(stockNum)) {
            tv_stockNum.setText(stockNum);
        }
        if (!TextUtils.isEmpty(salesNum) && !"0".equals(salesNum)) {
            tv_salesNum.setText(salesNum);
        }
        if (!TextUtils.isEmpty(displayNum) && !"0".equals(displayNum)) {
            tv_displayNum.setText(displayNum);
        }
        if (!TextUtils.isEmpty(productDateNum) && !"0".equals(productDateNum)) {
            tv_productDateNum.setText(productDateNum);
        }

        // The competitor section is hidden for an empty list. Otherwise the adapter is told to
        // redraw from the same list object that parseResponse refilled.
        if (competitorNameList.size() == 0) {
            linear_competitor.setVisibility(View.GONE);
        } else {
            linear_competitor.setVisibility(View.VISIBLE);
            if (competitorNameAdapter == null) {
                competitorNameAdapter = new CompetitorAdapter(this, competitorNameList);
            }
            competitorNameAdapter.changedData(competitorNameList);
        }


        // The photo section is shown only when the reply gave an image path.
        if (TextUtils.isEmpty(imageLoca)) {
            linear_pic.setVisibility(View.GONE);
        } else {
            linear_pic.setVisibility(View.VISIBLE);
            // Glide fetches the image from the sign-image endpoint and crops it to fill the view.
            // It shows the default drawable until loading completes, then fades the image in.
            Glide.with(this).load(SysConstants.SERVER1 + "/app/BaseVisitInfo/getSignImage.htk?imagePath=" + imageLoca)
                    .centerCrop()
                    .placeholder(R.drawable.defaultactivity)
                    .crossFade().into(img_loc);
        }
    }

    /**
     * 设置界面显示
     */
    private void setViewShow(boolean isShow) {
        // Exactly one of the content view and the reload view is visible at a time.
        if (isShow) {
            scollView.setVisibility(View.VISIBLE);
            tv_reLoad.setVisibility(View.GONE);
        } else {
            scollView.setVisibility(View.GONE);
            tv_reLoad.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each summary row opens its own screen with a numeric type: 1 stock, 2 sales and 3
        // display go to VisitProductActivity, 4 goes to PromotionActivity and 5 to
        // ProductDateActivity. Each carries the same four context values. These are empty or 0
        // until a load succeeds.
        switch (v.getId()) {
            case R.id.tv_reLoad:
                // Reload sends a new request with the same visit_no. parseResponse then clears and
                // rebuilds the competitor list.
                loadDetailData();
                break;

            case R.id.linear_stock: //库存
                Intent it_stock = new Intent(VisitDetailActivity.this, VisitProductActivity.class);
                // Type 1 tells VisitProductActivity to show stock. Sales and display reuse the
                // same screen with types 2 and 3.
                it_stock.putExtra("type", 1);
                it_stock.putExtra("dataType", dataType);
                it_stock.putExtra("clientOrDotId", clientOrDotId);
                it_stock.putExtra("visit_no", visit_no);
                it_stock.putExtra("visitUserId",visitUserId);
                startActivity(it_stock);
                break;

            case R.id.linear_sales: //销售
                Intent it_sales = new Intent(VisitDetailActivity.this, VisitProductActivity.class);
                it_sales.putExtra("type", 2);
                it_sales.putExtra("clientOrDotId", clientOrDotId);
                it_sales.putExtra("visit_no", visit_no);
                it_sales.putExtra("dataType", dataType);
                it_sales.putExtra("visitUserId",visitUserId);
                startActivity(it_sales);
                break;

            case R.id.linear_promotion: //促销
                Intent it_promotion = new Intent(VisitDetailActivity.this, PromotionActivity.class);
                // Promotion uses its own screen but still passes type 4, keeping the numbering
                // shared with the other rows.
                it_promotion.putExtra("type", 4);
                it_promotion.putExtra("clientOrDotId", clientOrDotId);
                it_promotion.putExtra("visit_no", visit_no);
                it_promotion.putExtra("dataType", dataType);
                it_promotion.putExtra("visitUserId",visitUserId);
                startActivity(it_promotion);
                break;

            case R.id.linear_display: //陈列
                Intent it_display = new Intent(VisitDetailActivity.this, VisitProductActivity.class);
                it_display.putExtra("type", 3);
                it_display.putExtra("clientOrDotId", clientOrDotId);
                it_display.putExtra("visit_no", visit_no);
                it_display.putExtra("dataType", dataType);
                it_display.putExtra("visitUserId",visitUserId);
                startActivity(it_display);
                break;

            case R.id.linear_productDate: //生产日期
                Intent intent = new Intent(VisitDetailActivity.this, ProductDateActivity.class);
                // Production date opens ProductDateActivity with type 5 and the same context
                // extras as the other rows.
                intent.putExtra("type", 5);
                intent.putExtra("clientOrDotId", clientOrDotId);
                intent.putExtra("visit_no", visit_no);
                intent.putExtra("dataType", dataType);
                intent.putExtra("visitUserId",visitUserId);
                startActivity(intent);
                break;
        }
    }
}
