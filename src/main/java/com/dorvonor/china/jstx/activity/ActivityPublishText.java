/*
 * Lets the user write a text post and publish it. The publish button trims the typed text and
 * sends it, with the current user's id, as a POST to partner/publishNews.ctl. The reply is read in
 * parseResponse. On code "0", the reply body becomes a PartnerCircleModel that is handed back to
 * the calling activity with RESULT_OK, and the screen closes. Any other code shows a toast, and
 * the back button closes the screen without setting a result.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivityPublishText extends NBActivity implements View.OnClickListener{
    private static final String TAG = "PublishText";
    private ImageButton left_buttonTitleBarBack;
    private EditText mPublishText;
    private Button mPublishButton;
    /**
     * Holds the last trimmed text sent to the server.
     */
    private String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_publish_text);
        // Must run after setContentView, because the view lookups search the layout set there.
        initView();
    }

    private void initView() {
        findViewById();
        setOnListener();
    }

    private void findViewById() {
        left_buttonTitleBarBack = (ImageButton)findViewById(R.id.left_buttonTitleBarBack);
        mPublishText = (EditText) findViewById(R.id.mPublishText);
        mPublishButton = (Button)findViewById(R.id.mPublishButton);
    }

    private void setOnListener() {
        left_buttonTitleBarBack.setOnClickListener(this);
        mPublishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_buttonTitleBarBack:
                finish();
                break;
            case R.id.mPublishButton:
                // Only surrounding whitespace is removed; an empty string is still sent.
                msg = mPublishText.getText().toString().trim();
                requestServerInterface(msg);

                break;
            default:
                break;
        }
    }

    private void requestServerInterface(String msg) {
        HashMap<String, String> data = new HashMap<String, String>();
        String userid = AppApplication.getIUserVo().getUserid();
        data.put("userid", userid);
        data.put("content", msg);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler,
                "partner/publishNews.ctl", data, "POST",
                "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        String code = request.getCode();
        JSONObject data = request.getJSONObject();
        if (code.equals("0")) {
            // The model below mixes reply fields with the local user's nickname and icon, since
            // only id, userId, content, createTime and imageUrl are read from the body.
            JSONObject body = data.optJSONObject("body");
            PartnerCircleModel pcm = new PartnerCircleModel();
            pcm.setFmId(body.optString("id"));
            pcm.setUserId(body.optString("userId"));
            pcm.setUserName(AppApplication.getIUserVo().getUserNickName());
            pcm.setUserIconUrl(AppApplication.getIUserVo().getUserIcon());
            pcm.setUserContent(body.optString("content"));
            pcm.setCreateTime("1分钟前");
            pcm.setUserSendTime(body.optString("createTime"));
            ArrayList<String> arrayList = new ArrayList<>();
            String imageUrl = body.optString("imageUrl");
            // optString gives "" when imageUrl is absent, leaving the list empty; "a.jpg,b.jpg"
            // splits into two entries.
            if (!"".equals(imageUrl)) {
                String[] imgUrl = imageUrl.split(",");
                for (String url : imgUrl) {
                    arrayList.add(url);
                }
            }
            pcm.setUserImageUrlList(arrayList);
            // A new post starts with no replies and an empty praised value.
            pcm.setUserReplayList(new ArrayList<>());
            pcm.setUserPraised("");

            Intent intent = new Intent();
            intent.putExtra("PartnerCircleModel",pcm);
            // The result must be set before finish so the caller receives the model.
            setResult(RESULT_OK,intent);

            finish();
        } else {
            String error = request.getMessage();
            // An empty server message falls back to a fixed toast text.
            if ("".equals(error)) {
                Toast.makeText(ActivityPublishText.this, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ActivityPublishText.this, request.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
        // Runs in both branches, including after finish on success.
        super.parseResponse(request);
    }
}
