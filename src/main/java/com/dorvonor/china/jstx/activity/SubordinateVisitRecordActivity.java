/*
 * Hosts two tabs, planned visits and completed visits, each shown as a fragment, plus a filter
 * button. When a visitRecordUserId extra is present, the title names that person, and the id and
 * name are passed to both fragments and to the filter screen; without it, a generic title is used
 * and nothing is passed. Each fragment is added once, tagged with its class name, and afterwards
 * only hidden and shown, which lets initView find it again after recreation. filterType tracks the
 * selected tab (1 planned, 2 completed) so the filter screen knows which list it applies to.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.SubordinateAlreadyVisitFragment;
import com.dorvonor.china.jstx.fragment.SubordinatePlanVisitFragment;

/**
 * 下属拜访记录界面
 */

public class SubordinateVisitRecordActivity extends NBFragmentActivity1 implements View.OnClickListener {

    private String visitRecordUserId;
    private String name;
    private TextView tv_planVisit;
    private TextView tv_alreadyVisit;
    private Fragment mCurrentFragment;
    private Fragment mPlanVisitFragment;
    private Fragment mAlreadyVisitFragment;
    private int filterType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subordinate_visit_record);
        getIntentData();
        initView();
    }


    private void getIntentData() {
        visitRecordUserId = getIntent().getStringExtra("visitRecordUserId");
        name = getIntent().getStringExtra("name");
    }


    private void initView() {
        TextView client = (TextView) findViewById(R.id.client);

        if (TextUtils.isEmpty(visitRecordUserId)) {
            client.setText("下属拜访记录");
        } else {
            client.setText(name +"的下属拜访记录");
        }

        Button btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("筛选");

        tv_planVisit = (TextView) findViewById(R.id.tv_planVisit);
        tv_alreadyVisit = (TextView) findViewById(R.id.tv_alreadyVisit);

        // Placeholder so the first switchContent has a "from" fragment to hide when nothing was
        // restored.
        mCurrentFragment = new Fragment();
        // After a recreation the fragment manager has already restored both lists, so reuse them.
        FragmentManager fm = getSupportFragmentManager();
        mPlanVisitFragment = fm.findFragmentByTag(SubordinatePlanVisitFragment.class.getName());
        if (mPlanVisitFragment == null)
            mPlanVisitFragment = newInstance();
        mAlreadyVisitFragment = fm.findFragmentByTag(SubordinateAlreadyVisitFragment.class.getName());
        if (mAlreadyVisitFragment == null)
            mAlreadyVisitFragment = newInstance1();
        else
            mCurrentFragment = mAlreadyVisitFragment;

        // The planned tab is always selected at start, whichever tab was showing before
        // recreation.
        selectPlanVisit(true);
        switchContent(mCurrentFragment, mPlanVisitFragment);

        tv_planVisit.setOnClickListener(this);
        tv_alreadyVisit.setOnClickListener(this);
        btn_file.setOnClickListener(this);

    }


    public Fragment newInstance1() {
        SubordinateAlreadyVisitFragment itemFragment = new SubordinateAlreadyVisitFragment();
        // Arguments are only set when a specific user was given; otherwise the fragment gets no
        // bundle.
        if (!TextUtils.isEmpty(visitRecordUserId)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("visitRecordUserId", visitRecordUserId);
            itemFragment.setArguments(bundle);
        }
        return itemFragment;
    }

    public Fragment newInstance() {
        SubordinatePlanVisitFragment itemFragment = new SubordinatePlanVisitFragment();
        if (!TextUtils.isEmpty(visitRecordUserId)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("visitRecordUserId", visitRecordUserId);
            itemFragment.setArguments(bundle);
        }
        return itemFragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_planVisit:
                filterType = 1;
                switchContent(mCurrentFragment, mPlanVisitFragment);
                selectPlanVisit(true);
                break;
            case R.id.tv_alreadyVisit:
                filterType = 2;
                switchContent(mCurrentFragment, mAlreadyVisitFragment);
                selectPlanVisit(false);
                break;
            case R.id.btn_file:
                Intent intent = new Intent(SubordinateVisitRecordActivity.this, FilterRecordVisitActivity.class);
                intent.putExtra("filterType", filterType);
                intent.putExtra("filterGroup", 2);
                if (!TextUtils.isEmpty(visitRecordUserId)) {
                    intent.putExtra("name", name);
                    intent.putExtra("visitRecordUserId", visitRecordUserId);
                }
                startActivity(intent);
                break;

        }
    }

    private void selectPlanVisit(boolean isSelected) {
        // Keeps exactly one of the two tabs marked as selected.
        tv_planVisit.setSelected(isSelected);
        tv_alreadyVisit.setSelected(!isSelected);
    }


    public void switchContent(Fragment from, Fragment to) {
        // Does nothing when the target is already current, so tapping the active tab again starts
        // no transaction.
        if (to != mCurrentFragment) {
            mCurrentFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            // Popping back to the first entry, inclusive, empties the whole back stack before
            // switching.
            if (fm.getBackStackEntryCount() > 0)
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The first display adds the fragment under its class-name tag, which is the tag
            // initView looks up after recreation; later switches only show it.
            if (!to.isAdded())
                transaction.hide(from).add(R.id.fl_subordinate, to, to.getClass().getName()).commit();
            else
                transaction.hide(from).show(to).commit();

        }
    }
}
