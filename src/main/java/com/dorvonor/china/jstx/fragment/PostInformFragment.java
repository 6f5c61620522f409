/*
 * Shows a person's post, employer and attendance details in three collapsible sections, filled
 * from a JSON string passed in the fragment's arguments under the key "json". onCreateView parses
 * that string into object before handing off to the superclass. initView looks up the views in
 * mBaseView, copies each JSON field into its TextView and wires the three section headers to
 * onClick. Each header click flips its indicator's selected state and swaps the visibility of that
 * section's detail block and divider. The request hooks are left empty, so no network loading is
 * done.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心-岗位资料 fragment
 */
public class PostInformFragment extends SuperFragment1 implements View.OnClickListener{

    //岗位信息
    private LinearLayout linear_position_detail;
    /**
     * Visible only while the position section is collapsed; onClick always gives it the opposite
     * visibility of linear_position_detail.
     */
    private TextView diver_position;
    /**
     * Its selected state records whether the section is expanded: true means the details are
     * showing, so the next click hides them.
     */
    private ImageView img_positionIndicator;
    //单位信息
    private LinearLayout linear_company_detail;
    private TextView diver_company;
    private ImageView img_companyIndicator;
    //考勤信息
    private LinearLayout linear_attendance_detail;
    private TextView diver_attendance;
    private ImageView img_attendanceIndicator;

    /**
     * Parsed arguments, handed from onCreateView to initView; it stays null when the JSON can't be
     * parsed, and then initView fills no text.
     */
    private JSONObject object;

    @Override
    public int getLayoutId() {
        // Layout holding the three headers, their detail blocks, dividers and indicator images
        // that initView looks up.
        return R.layout.fragment_personal_postinformation;
    }

    /**
     * Left empty because the data arrives through the arguments rather than a request, so
     * parseResponse has nothing to handle either.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 request) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获取传递过来的json数据
        Bundle bundle = getArguments();
        // getArguments is used without a check, so the fragment must be created with arguments
        // that hold the "json" string.
        String json = bundle.getString("json");
        try {
            // Assigned before super.onCreateView runs, so any view setup that call performs can
            // already read the parsed data.
            object = new JSONObject(json);
        } catch (JSONException e) {
            // A malformed string only logs the trace; object keeps its previous value (null on
            // first creation) and the screen still builds.
            e.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void initView() {
        //布局
        LinearLayout linear_position = (LinearLayout) mBaseView.findViewById(R.id.linear_position);
        LinearLayout linear_company = (LinearLayout) mBaseView.findViewById(R.id.linear_company);
        LinearLayout linear_attendance = (LinearLayout) mBaseView.findViewById(R.id.linear_attendance);
        linear_position_detail = (LinearLayout) mBaseView.findViewById(R.id.linear_position_detail);
        linear_company_detail = (LinearLayout) mBaseView.findViewById(R.id.linear_company_detail);
        linear_attendance_detail = (LinearLayout) mBaseView.findViewById(R.id.linear_attendance_detail);
        diver_position = (TextView) mBaseView.findViewById(R.id.diver_position);
        diver_company = (TextView) mBaseView.findViewById(R.id.diver_company);
        diver_attendance = (TextView) mBaseView.findViewById(R.id.diver_attendance);
        img_positionIndicator = (ImageView) mBaseView.findViewById(R.id.img_positionIndicator);
        img_companyIndicator = (ImageView) mBaseView.findViewById(R.id.img_companyIndicator);
        img_attendanceIndicator = (ImageView) mBaseView.findViewById(R.id.img_attendanceIndicator);
        //岗位信息布局
        TextView tv_personalNum = (TextView) mBaseView.findViewById(R.id.tv_personalNum);
        TextView tv_department = (TextView) mBaseView.findViewById(R.id.tv_department);
        TextView tv_jobs = (TextView) mBaseView.findViewById(R.id.tv_jobs);
        TextView tv_personType = (TextView) mBaseView.findViewById(R.id.tv_personType);
        TextView tv_attribute = (TextView) mBaseView.findViewById(R.id.tv_attribute);
        TextView tv_quality = (TextView) mBaseView.findViewById(R.id.tv_quality);
        TextView tv_workWay = (TextView) mBaseView.findViewById(R.id.tv_workWay);
        TextView tv_inductionDate = (TextView) mBaseView.findViewById(R.id.tv_inductionDate);
        TextView tv_wageLevel = (TextView) mBaseView.findViewById(R.id.tv_wageLevel);
        TextView tv_titleLevel = (TextView) mBaseView.findViewById(R.id.tv_titleLevel);
        TextView tv_isStay = (TextView) mBaseView.findViewById(R.id.tv_isStay);
        TextView tv_physicalExamination = (TextView) mBaseView.findViewById(R.id.tv_physicalExamination);
        TextView tv_physicalNum = (TextView) mBaseView.findViewById(R.id.tv_physicalNum);
        TextView tv_physicalDate = (TextView) mBaseView.findViewById(R.id.tv_physicalDate);
        //单位信息布局
        TextView tv_fileNum = (TextView) mBaseView.findViewById(R.id.tv_fileNum);
        TextView tv_factoryCard = (TextView) mBaseView.findViewById(R.id.tv_factoryCard);
        TextView tv_formalDate = (TextView) mBaseView.findViewById(R.id.tv_formalDate);
        TextView tv_contractStartDate = (TextView) mBaseView.findViewById(R.id.tv_contractStartDate);
        TextView tv_contractEndDate = (TextView) mBaseView.findViewById(R.id.tv_contractEndDate);
        TextView tv_workYear = (TextView) mBaseView.findViewById(R.id.tv_workYear);
        TextView tv_costCenter = (TextView) mBaseView.findViewById(R.id.tv_costCenter);
        //考勤信息
        TextView tv_scheduling = (TextView) mBaseView.findViewById(R.id.tv_scheduling);
        TextView tv_checkNo  = (TextView) mBaseView.findViewById(R.id.tv_checkNo);
        TextView tv_pension = (TextView) mBaseView.findViewById(R.id.tv_pension);
        TextView tv_medical = (TextView) mBaseView.findViewById(R.id.tv_medical);
        TextView tv_unemployed = (TextView) mBaseView.findViewById(R.id.tv_unemployed);
        TextView tv_reservedFunds = (TextView) mBaseView.findViewById(R.id.tv_reservedFunds);

        // optString returns an empty string for a missing key, so absent fields show blank instead
        // of failing; for example, JSON without "post" leaves tv_jobs empty.
        if (object != null) {
            //赋值
            tv_personalNum.setText(object.optString("personInformationNo"));
            tv_department.setText(object.optString("deptment"));
            tv_jobs.setText(object.optString("post"));
            tv_personType.setText(object.optString("category"));
            tv_attribute.setText(object.optString("ryfl"));
            tv_quality.setText(object.optString("manage"));
            tv_workWay.setText(object.optString("workWay"));
            tv_inductionDate.setText(object.optString("workDate"));
            tv_wageLevel.setText(object.optString("grade"));
            tv_titleLevel.setText(object.optString("titleLevel"));
            tv_isStay.setText(object.optString("accommodation"));
            tv_physicalExamination.setText(object.optString("examination"));
            tv_physicalNum.setText(object.optString("examinationNo"));
            tv_physicalDate.setText(object.optString("examinationDate"));
            tv_fileNum.setText(object.optString("archivesNo"));
            tv_factoryCard.setText(object.optString("factoryNo"));
            tv_formalDate.setText(object.optString("regularDate"));
            tv_contractStartDate.setText(object.optString("contractStart"));
            tv_contractEndDate.setText(object.optString("contractEnd"));
            tv_workYear.setText(object.optString("workingYears"));
            tv_costCenter.setText(object.optString("costCenter"));
            tv_scheduling.setText(object.optString("programme"));
            tv_checkNo.setText(object.optString("checkNo"));
            tv_pension.setText(object.optString("person"));
            tv_medical.setText(object.optString("medical"));
            tv_unemployed.setText(object.optString("unemployment"));
            tv_reservedFunds.setText(object.optString("fund"));
        }
        // All three start selected, which marks them as expanded, so the first tap on any header
        // collapses that section.
        img_positionIndicator.setSelected(true);
        img_companyIndicator.setSelected(true);
        img_attendanceIndicator.setSelected(true);
        //监听
        linear_position.setOnClickListener(this);
        linear_company.setOnClickListener(this);
        linear_attendance.setOnClickListener(this);
    }

    @Override
    public void notifyData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_position:
                //岗位信息
                if (img_positionIndicator.isSelected()) {
                    img_positionIndicator.setSelected(false);
                    linear_position_detail.setVisibility(View.GONE);
                    diver_position.setVisibility(View.VISIBLE);
                } else {
                    img_positionIndicator.setSelected(true);
                    linear_position_detail.setVisibility(View.VISIBLE);
                    diver_position.setVisibility(View.GONE);
                }
                break;
            case R.id.linear_company:
                //单位信息
                if (img_companyIndicator.isSelected()) {
                    img_companyIndicator.setSelected(false);
                    linear_company_detail.setVisibility(View.GONE);
                    diver_company.setVisibility(View.VISIBLE);
                } else {
                    img_companyIndicator.setSelected(true);
                    linear_company_detail.setVisibility(View.VISIBLE);
                    diver_company.setVisibility(View.GONE);
                }
                break;
            case R.id.linear_attendance:
                //考勤信息
                if (img_attendanceIndicator.isSelected()) {
                    img_attendanceIndicator.setSelected(false);
                    linear_attendance_detail.setVisibility(View.GONE);
                    diver_attendance.setVisibility(View.VISIBLE);
                } else {
                    img_attendanceIndicator.setSelected(true);
                    linear_attendance_detail.setVisibility(View.VISIBLE);
                    diver_attendance.setVisibility(View.GONE);
                }
                break;
        }
    }
}
