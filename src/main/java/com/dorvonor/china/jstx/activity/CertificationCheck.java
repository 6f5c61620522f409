/*
 * Shows the member certification state saved in SharedPrefereceHelper. Under review it shows a
 * checking image; on failure it shows a failure image, failure text and a resubmit link; on
 * success it shows the checking drawable in the failure image view. The failure and success cases
 * also write a follow-up state under the same key, and resubmit reopens MemberCertification and
 * closes this screen.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * 认证审核
 */
public class CertificationCheck extends Activity implements View.OnClickListener {

    private ImageButton left_buttonTitleBarBack;
    private TextView resubmit;
    private TextView certification_status_text;
    private ImageView certification_checking;
    private ImageView certification_failed;
    /**
     * Read once when the activity object is built, before onCreate, so a later change to the
     * stored state shows only in a new instance. A state matching none of the cases below leaves
     * the status views as the layout defines them.
     */
    private int status = SharedPrefereceHelper.getInt(MemberCertification.CERTIFICATION_STATUS, MemberCertification.NONE);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_check);
        initView();
    }

    private void initView() {
        findViewById();
        setOnListener();
        switch (status) {
            case MemberCertification.CERTIFICATIONING:
                certification_checking.setVisibility(View.VISIBLE);
                break;
            case MemberCertification.CERTIFICATION_FAIL:
                // The stored state is switched to UNCERTIFICATION at the moment the failure is
                // displayed.
                SharedPrefereceHelper.putString(MemberCertification.CERTIFICATION_STATUS, MemberCertification.UNCERTIFICATION);
                resubmit.setVisibility(View.VISIBLE);
                certification_failed.setVisibility(View.VISIBLE);
                certification_status_text.setText(R.string.fail_certification);
                break;
            case MemberCertification.CERTIFICATION_SUCCESS:
                certification_failed.setImageResource(R.drawable.certification_checking);
                certification_failed.setVisibility(View.VISIBLE);
                SharedPrefereceHelper.putString(MemberCertification.CERTIFICATION_STATUS, MemberCertification.CERTIFICATIONED);
                break;

        }
    }

    /**
     * Overloads the platform findViewById(int) with no arguments. The calls inside pass an id, so
     * they resolve to the platform version.
     */
    private void findViewById() {
        left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        resubmit = (TextView) findViewById(R.id.resubmit);
        certification_status_text = (TextView) findViewById(R.id.certification_status_text);
        certification_checking = (ImageView) findViewById(R.id.certification_checking);
        certification_failed = (ImageView) findViewById(R.id.certification_failed);
    }

    private void setOnListener() {
        left_buttonTitleBarBack.setOnClickListener(this);
        resubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_buttonTitleBarBack:
                finish();
                break;
            case R.id.resubmit:
                Intent intent = new Intent(this, MemberCertification.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
