/*
 * Shows visit records in two tabs, planned and completed, each a fragment inside fl_subordinate.
 * It covers either the current user or, when a visitRecordUserId extra arrives, that person, with
 * the name extra as the title. Fragments are tagged with their class name, so after recreation the
 * restored instances are found and reused. switchContent hides the shown fragment and adds or
 * shows the target. The set button opens a popup leading to a filter screen, whose OK result is
 * forwarded to the fragments and sets changeStatus, or to a subordinates screen. When changeStatus
 * is true, leaving through setBack returns RESULT_OK.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.MyAlreadyVisitFragment;
import com.dorvonor.china.jstx.fragment.MyPlanVisitFragment;

/**
 * 我的拜访记录
 */
public class MyVisitRecordActivity extends NBFragmentActivity1 implements
        View.OnClickListener {

    private TextView tv_planVisit;
    private TextView tv_alreadyVisit;

    /**
     * Created once per activity instance or taken from the fragment manager, then swapped by
     * switchContent rather than recreated.
     */
    private Fragment mPlanVisitFragment;
    private Fragment mAlreadyVisitFragment;
    /**
     * The fragment now shown. switchContent compares its target against this field to skip
     * redundant switches.
     */
    private Fragment mCurrentFragment;

    /**
     * Null or empty means the records are the user's own. This choice sets the title, the popup
     * label and whether fragments and started screens get the id and name.
     */
    private String visitRecordUserId;//查看下属某人拜访记录
    private String name;
    /**
     * Mirrors the selected tab and is passed to the filter screen as the "filterType" extra.
     */
    private int filterType = 1;//1.计划拜访 2.已经拜访
    /**
     * Set after a successful filter result, or through changeStatus(). setBack reads it to decide
     * the result code.
     */
    private boolean changeStatus = false;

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
        tv_planVisit = (TextView) findViewById(R.id.tv_planVisit);
        tv_alreadyVisit = (TextView) findViewById(R.id.tv_alreadyVisit);
        TextView client = (TextView) findViewById(R.id.client);
        if (TextUtils.isEmpty(visitRecordUserId)) {
            client.setText("我的拜访记录");
        } else {
            client.setText(name);
        }
        // The generic title bar's file button is hidden, and the set button that opens the popup
        // is shown.
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        findViewById(R.id.set).setVisibility(View.VISIBLE);

        // This placeholder is never added. It gives the first switchContent a non-null "from" that
        // differs from the plan fragment.
        mCurrentFragment = new Fragment();
        // After a recreation the fragment manager has already restored both lists, so reuse them.
        FragmentManager fm = getSupportFragmentManager();
        // The lookup uses the same class-name tag that switchContent gives when adding, so a
        // restored instance is found instead of duplicated.
        mPlanVisitFragment = fm.findFragmentByTag(MyPlanVisitFragment.class.getName());
        if (mPlanVisitFragment == null)
            mPlanVisitFragment = newInstance();
        // If the completed fragment was restored, it becomes current so the switch below hides it.
        // For example, with both restored, the call becomes switchContent(completed, plan): plan
        // is already added, so it runs hide(completed).show(plan).
        mAlreadyVisitFragment = fm.findFragmentByTag(MyAlreadyVisitFragment.class.getName());
        if (mAlreadyVisitFragment == null)
            mAlreadyVisitFragment = newInstance1();
        else
            mCurrentFragment = mAlreadyVisitFragment;
        // The screen always opens on the planned tab, which matches the default filterType of 1.
        selectPlanVisit(true);//默认是计划拜访列表
        switchContent(mCurrentFragment, mPlanVisitFragment);

        tv_planVisit.setOnClickListener(this);
        tv_alreadyVisit.setOnClickListener(this);
        findViewById(R.id.set).setOnClickListener(this);

    }

    /**
     * Arguments are attached only when viewing another person. For the user's own records the
     * fragment gets no bundle.
     */
    public Fragment newInstance() {
        MyPlanVisitFragment itemFragment = new MyPlanVisitFragment();
        if (!TextUtils.isEmpty(visitRecordUserId)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("visitRecordUserId", visitRecordUserId);
            itemFragment.setArguments(bundle);
        }
        return itemFragment;
    }

    public Fragment newInstance1() {
        MyAlreadyVisitFragment itemFragment = new MyAlreadyVisitFragment();
        if (!TextUtils.isEmpty(visitRecordUserId)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("visitRecordUserId", visitRecordUserId);
            itemFragment.setArguments(bundle);
        }
        return itemFragment;
    }

    /**
     * Exactly one tab label is in the selected state at any time.
     */
    private void selectPlanVisit(boolean isSelected) {
        tv_planVisit.setSelected(isSelected);
        tv_alreadyVisit.setSelected(!isSelected);
    }


    /**
     * 视图切换
     *
     * @param from
     * @param to
     */
    public void switchContent(Fragment from, Fragment to) {
        // Tapping the tab that is already shown does nothing.
        if (to != mCurrentFragment) {
            mCurrentFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            // Pops back to and including the first back-stack entry, emptying the stack before the
            // swap.
            if (fm.getBackStackEntryCount() > 0)
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Fragments are added with their class name as the tag, which initView searches for
            // after recreation.
            if (!to.isAdded()) { // 先判断是否被add过
                fragmentTransaction.hide(from).add(R.id.fl_subordinate, to, to.getClass().getName()).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                fragmentTransaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_planVisit:
                // filterType is updated with the tab so the filter screen opens for the visible
                // list.
                filterType = 1;
                switchContent(mCurrentFragment, mPlanVisitFragment);
                selectPlanVisit(true);
                break;
            case R.id.tv_alreadyVisit:
                filterType = 2;
                switchContent(mCurrentFragment, mAlreadyVisitFragment);
                selectPlanVisit(false);
                break;
            case R.id.set:
                showMoreOfRecord();
                break;
        }
    }

    private void showMoreOfRecord() {
        // The popup's two text rows are relabelled: one opens the filter screen, the other opens
        // the subordinates screen.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_endcustomer_order_more, null);
        // Full-screen and focusable. Outside touches also dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        TextView tv_edit = (TextView) view.findViewById(R.id.tv_placeOrder);
        tv_edit.setText("筛选条件");
        TextView tv_del = (TextView) view.findViewById(R.id.tv_returnGoods);
        if (TextUtils.isEmpty(visitRecordUserId))
            tv_del.setText("查看我的下属");
        else
            tv_del.setText("查看他的下属");
        // Uses request code 1 and "filterGroup" 1. The result comes back in onActivityResult.
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(MyVisitRecordActivity.this, FilterRecordVisitActivity.class);
                intent.putExtra("filterType", filterType);
                intent.putExtra("filterGroup", 1);//我的拜访记录
                if (!TextUtils.isEmpty(visitRecordUserId)) {
                    intent.putExtra("visitRecordUserId", visitRecordUserId);
                    intent.putExtra("name", name);
                }
                startActivityForResult(intent, 1);
            }
        });

        // Started without a result, so it never sets changeStatus.
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(MyVisitRecordActivity.this, SubordinateVisitRecordActivity.class);
                if (!TextUtils.isEmpty(visitRecordUserId)) {
                    intent.putExtra("name", name);
                    intent.putExtra("visitRecordUserId", visitRecordUserId);
                }
                startActivity(intent);
            }
        });

        // Taps on the left and bottom areas act as a dismiss.
        view.findViewById(R.id.linear_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.linear_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Android 7.0 上改为在按钮下方按屏幕坐标显示
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            findViewById(R.id.set).getLocationOnScreen(location);
            int y = location[1];

            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, y + findViewById(R.id.set).getHeight());
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.set));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 1 (the filter screen) is handled, and only when the result is OK.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    changeStatus = true;
                    if (mCurrentFragment != null) {
                        mCurrentFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    // A completed-list fragment that was added but is now hidden also receives the
                    // filter result. The planned fragment gets it only when it is current.
                    if (mAlreadyVisitFragment != mCurrentFragment && mAlreadyVisitFragment.isAdded()) { // 已拜访 seen before reloads too
                        mAlreadyVisitFragment.onActivityResult(requestCode, resultCode, data);
                    }

                }
                break;
        }

    }

    /**
     * Public setter for the flag read by setBack.
     */
    public void changeStatus(boolean changeStatus) {
        this.changeStatus = changeStatus;
    }

    @Override
    public void LeftAction(View v) {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * Both the title-bar back and the system back end here. Without setResult the caller receives
     * RESULT_CANCELED.
     */
    private void setBack() {
        if (changeStatus) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
