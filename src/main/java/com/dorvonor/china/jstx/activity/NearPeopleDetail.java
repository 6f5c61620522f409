/*
 * Shows the profile of a nearby user passed in as the "userinfo" extra and lets the user start a
 * friend request for that person. onCreate reads the model, binds the views in init, reads the
 * model again in getData and only then fills the views, so initializeView depends on both earlier
 * steps.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.NearByPeopleModel;

/**
 * 附近的人 详情
 */
public class NearPeopleDetail extends NBActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.near_people_details);

        downLoad = ImageDownLoad.getInstance(this);
        mNearModel = (NearByPeopleModel) getIntent().getSerializableExtra("userinfo");
        init();
        getData();
        initializeView();
    }

    /**
     * 加入好友按钮
     */
    private Button mButton;

    /**
     * 头像
     */
    private ImageView headImg;

    /**
     * 性别
     */
    private ImageView sexImg;

    /**
     * 名字
     */
    private TextView nameText;

    /**
     * 距离
     */
    private TextView distText;

    /**
     * 所在地区
     */
    private TextView area;

    /**
     * 所在签名
     */
    private TextView detail_nick_name;

    /**
     * 标题
     */
    private TextView titlename;

    /**
     * 头像下载
     */
    private ImageDownLoad downLoad;

    /**
     * Binds the views and the add button listener. It must run before initializeView, which writes
     * into these fields.
     */
    private void init() {
        mButton = (Button) findViewById(R.id.exit_btn_login);
        headImg = (ImageView) findViewById(R.id.headImageView);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        sexImg = (ImageView) findViewById(R.id.detail_gender);
        nameText = (TextView) findViewById(R.id.detail_name);
        distText = (TextView) findViewById(R.id.detail_beizhu);
        area = (TextView) findViewById(R.id.detail_area);
        detail_nick_name = (TextView) findViewById(R.id.detail_nick_name);
        titlename = (TextView) findViewById(R.id.client);
        titlename.setText(R.string.detail_message);
        mButton.setOnClickListener(this);
    }

    /**
     * 获取所传的数据
     */
    private void getData() {

        getIntent().getExtras().get("userinfo");
        mNearModel = (NearByPeopleModel) getIntent().getExtras().get("userinfo");
    }

    /**
     * 模型
     */
    private NearByPeopleModel mNearModel;

    /**
     * 初始化界面并显示头像
     */
    private void initializeView()
    {
        nameText.setText(mNearModel.getNickName());

        area.setText(mNearModel.getLocation());
        // The server's distance string gets a within-metres suffix; for example "120" becomes
        // "120米以内".
        distText.setText(mNearModel.getDistance() + "米以内");
        downLoad.downLoadImageUserIcon(headImg, mNearModel.getHeadAddress());

        detail_nick_name.setText(mNearModel.getSignature());
        // Uses the same sex codes as the list: "0" and "1" each get their own icon, and anything
        // else, including null, gets a third.
        if ("0".equals(mNearModel.getSex())) {
            sexImg.setBackgroundResource(R.drawable.arrow_man);
        } else if ("1".equals(mNearModel.getSex())) {
            sexImg.setBackgroundResource(R.drawable.arrow_gril);
        } else {
            sexImg.setBackgroundResource(R.drawable.arrow_res);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.exit_btn_login:
                //点击跳转到申请详情页面
                Intent intent = new Intent(NearPeopleDetail.this,
                        FriendGrapActivity.class);
                // Passes the same model on to the request screen, with sayHello set to "1".
                intent.putExtra("userinfo", mNearModel);
                intent.putExtra("sayHello", "1");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void LeftAction(View v) {
            finish();
    }

}
