/*
 * Shows one employee's profile from a JSON string passed in the fragment arguments under "json",
 * split into ID, education and private sections that each fold open and shut. onCreateView parses
 * the string into object before calling super.onCreateView. initView copies object's fields into
 * the text views and wires the three section headers, and onClick toggles the section whose header
 * was tapped. Nothing is fetched from the network.
 */
package com.dorvonor.china.jstx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工个人信息
 *
 */

public class PersonalInformFragment extends SuperFragment1 implements View.OnClickListener {
    private TextView diver_id;
    private TextView diver_education;
    private TextView diver_private;
    private LinearLayout linear_id_detail;
    private LinearLayout linear_education_detail;
    private LinearLayout linear_private_detail;
    private ImageView img_idIndicator;
    private ImageView img_educationIndicator;
    private ImageView img_privateIndicator;

    /**
     * Stays null when the argument is empty or not valid JSON; initView then leaves every text
     * view as the layout has it.
     */
    private JSONObject object;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Bundle.getString gives null when no "json" entry was put in the arguments.
        String json = arguments.getString("json");
        // Parsing is skipped when Tool.isEmpty judges the string empty.
        if (!Tool.isEmpty(json)) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Parsing comes before this call, so object is ready for anything the superclass runs
        // while building the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal_information;
    }

    @Override
    public void initView() {
        // The three header rows are only needed for their click listeners, so they stay local.
        LinearLayout linear_id = (LinearLayout) mBaseView.findViewById(R.id.linear_id);
        LinearLayout linear_education = (LinearLayout) mBaseView.findViewById(R.id.linear_education);
        LinearLayout linear_private = (LinearLayout) mBaseView.findViewById(R.id.linear_private);
        // Detail panels, dividers and indicators are kept as fields because onClick switches them.
        linear_private_detail = (LinearLayout) mBaseView.findViewById(R.id.linear_private_detail);
        linear_education_detail = (LinearLayout) mBaseView.findViewById(R.id.linear_education_detail);
        linear_id_detail = (LinearLayout) mBaseView.findViewById(R.id.linear_id_detail);
        diver_id = (TextView) mBaseView.findViewById(R.id.diver_id);
        diver_education = (TextView) mBaseView.findViewById(R.id.diver_education);
        diver_private = (TextView) mBaseView.findViewById(R.id.diver_private);
        img_idIndicator = (ImageView) mBaseView.findViewById(R.id.img_idIndicator);
        img_educationIndicator = (ImageView) mBaseView.findViewById(R.id.img_educationIndicator);
        img_privateIndicator = (ImageView) mBaseView.findViewById(R.id.img_privateIndicator);

        TextView tv_name = (TextView) mBaseView.findViewById(R.id.tv_name);
        TextView tv_sex = (TextView) mBaseView.findViewById(R.id.tv_sex);
        TextView tv_nation = (TextView) mBaseView.findViewById(R.id.tv_nation);
        TextView tv_born = (TextView) mBaseView.findViewById(R.id.tv_born);
        TextView tv_adress = (TextView) mBaseView.findViewById(R.id.tv_adress);
        TextView tv_idCard = (TextView) mBaseView.findViewById(R.id.tv_idCard);
        TextView tv_authority = (TextView) mBaseView.findViewById(R.id.tv_authority);
        TextView tv_expiryDate = (TextView) mBaseView.findViewById(R.id.tv_expiryDate);
        TextView tv_highestRecord = (TextView) mBaseView.findViewById(R.id.tv_highestRecord);
        TextView tv_professional = (TextView) mBaseView.findViewById(R.id.tv_professional);
        TextView tv_school = (TextView) mBaseView.findViewById(R.id.tv_school);
        TextView tv_graduationDate = (TextView) mBaseView.findViewById(R.id.tv_graduationDate);
        TextView tv_mobilePhone = (TextView) mBaseView.findViewById(R.id.tv_mobilePhone);
        TextView tv_email = (TextView) mBaseView.findViewById(R.id.tv_email);
        TextView tv_currentAdress = (TextView) mBaseView.findViewById(R.id.tv_currentAdress);
        TextView tv_workDate = (TextView) mBaseView.findViewById(R.id.tv_workDate);
        TextView tv_politicsStatus = (TextView) mBaseView.findViewById(R.id.tv_politicsStatus);
        TextView tv_marriage = (TextView) mBaseView.findViewById(R.id.tv_marriage);
        TextView tv_bankCardNum = (TextView) mBaseView.findViewById(R.id.tv_bankCardNum);
        TextView tv_emergencyPerson = (TextView) mBaseView.findViewById(R.id.tv_emergencyPerson);
        TextView tv_emergencyPersonPhone = (TextView) mBaseView.findViewById(R.id.tv_emergencyPersonPhone);
        // optString gives an empty string for a missing key, so an absent field shows as blank.
        // The keys are used as the server names them: the ID-card view reads "number" and the
        // bank-card view reads "idCard".
        if (object != null) {
            tv_name.setText(object.optString("personName"));
            tv_sex.setText(object.optString("sex"));
            tv_nation.setText(object.optString("nation"));
            tv_born.setText(object.optString("birthDate"));
            tv_adress.setText(object.optString("idAddress"));
            tv_idCard.setText(object.optString("number"));
            tv_authority.setText(object.optString("office"));
            tv_expiryDate.setText(object.optString("validity"));
            tv_highestRecord.setText(object.optString("education"));
            tv_professional.setText(object.optString("sxzy"));
            tv_school.setText(object.optString("scholl"));
            tv_graduationDate.setText(object.optString("graduationTime"));
            tv_mobilePhone.setText(object.optString("cellPhone"));
            tv_email.setText(object.optString("Email"));
            tv_currentAdress.setText(object.optString("nowAddress"));
            tv_workDate.setText(object.optString("workingHours"));
            tv_politicsStatus.setText(object.optString("face"));
            tv_marriage.setText(object.optString("marriage"));
            tv_bankCardNum.setText(object.optString("idCard"));
            tv_emergencyPerson.setText(object.optString("contacts"));
            tv_emergencyPersonPhone.setText(object.optString("phone"));

        }

        // A selected indicator means its section counts as open, so the first tap on each header
        // closes that section.
        img_idIndicator.setSelected(true);
        img_educationIndicator.setSelected(true);
        img_privateIndicator.setSelected(true);

        linear_id.setOnClickListener(this);
        linear_education.setOnClickListener(this);
        linear_private.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each header flips only its own section. For example, tapping the ID header while
        // img_idIndicator is selected unselects it, hides linear_id_detail and shows diver_id, and
        // the next tap reverses all three.
        switch (v.getId()) {
            case R.id.linear_id:
                if (img_idIndicator.isSelected()) {
                    img_idIndicator.setSelected(false);
                    linear_id_detail.setVisibility(View.GONE);
                    // The divider shows only while the section is closed.
                    diver_id.setVisibility(View.VISIBLE);
                } else {
                    img_idIndicator.setSelected(true);
                    linear_id_detail.setVisibility(View.VISIBLE);
                    diver_id.setVisibility(View.GONE);
                }
                break;
            case R.id.linear_education:
                // Same toggle as the ID section, using the education views.
                if (img_educationIndicator.isSelected()) {
                    img_educationIndicator.setSelected(false);
                    linear_education_detail.setVisibility(View.GONE);
                    diver_education.setVisibility(View.VISIBLE);
                } else {
                    img_educationIndicator.setSelected(true);
                    linear_education_detail.setVisibility(View.VISIBLE);
                    diver_education.setVisibility(View.GONE);
                }
                break;
            case R.id.linear_private:
                if (img_privateIndicator.isSelected()) {
                    img_privateIndicator.setSelected(false);
                    linear_private_detail.setVisibility(View.GONE);
                    diver_private.setVisibility(View.VISIBLE);
                } else {
                    img_privateIndicator.setSelected(true);
                    linear_private_detail.setVisibility(View.VISIBLE);
                    diver_private.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing: this screen's data comes only from its arguments, and parseResponse below is
     * empty as well.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 nbRequest) {

    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }
}
