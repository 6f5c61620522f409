/*
 * Hosts a tabbed panel of customer views: a row of radio buttons chooses which of four child
 * fragments is shown in a frame, with the order fragment shown first. initView looks up the views,
 * then builds the children, then attaches the check listener. The children are kept alive and
 * swapped by hiding one and adding or showing the next; mContent tracks the visible one so that
 * operate can forward incoming strings to it.
 */
package com.dorvonor.china.jstx.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ToastUtils;

public class CustomerFragment extends SuperFragment1 {

    /**
     * 上面一排的按钮
     */
    private RadioGroup rg_title;
    /**
     * 客户 管理、客户订单 销量分析、费用信息
     */
    private RadioButton rb_manageCustomer, rb_order, rb_analyze, rb_expense;
    /**
     * 管理客户、订单、分析、订单跟踪的Fragment
     */
    private ManageCustomerOrDotFragment managerFragment;
    private OrderOfCustomerFragment orderFragment;
    private CustomerAnalyzeFragment analyzeFragment;
    private OrderTrackFragment orderTrackFragment;

    /**
     * 用于切换Fragment的容器布局
     */
    private FrameLayout fl_fragment;
    private FragmentManager fm;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_customer;
    }

    @Override
    public void loadData() {

    }


    @Override
    public void initView() {
        super.initView();
        // Views come from mBaseView, so super.initView must run first to provide it.
        rg_title = (RadioGroup) mBaseView.findViewById(R.id.rg_title);

        rb_order = (RadioButton) mBaseView.findViewById(R.id.rb_order);
        rb_manageCustomer = (RadioButton) mBaseView.findViewById(R.id.rb_manageCustomer);
        rb_analyze = (RadioButton) mBaseView.findViewById(R.id.rb_analyze);
        rb_expense = (RadioButton) mBaseView.findViewById(R.id.rb_expense);

        fl_fragment = (FrameLayout) mBaseView.findViewById(R.id.fl_fragment);
        // initFragment must run before setListener so the listener never switches to a null
        // fragment.
        initFragment();
        setListener();
    }

    private void setListener() {
        rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only four tab ids switch fragments; the barcode and logistics ids just show a
                // toast and keep the current child visible.
                if (checkedId == R.id.rb_manageCustomer) {

                    switchContent(mContent, managerFragment);
                } else if (checkedId == R.id.rb_order) {
                    switchContent(mContent, orderFragment);
                } else if (checkedId == R.id.rb_analyze) {
                    switchContent(mContent, analyzeFragment);
                } else if (checkedId == R.id.rb_orderTrack) {
                    switchContent(mContent, orderTrackFragment);
                } else if (checkedId == R.id.rb_barcode) {
                    ToastUtils.showToast(getActivity(), "选择进场");
                } else if (checkedId == R.id.rb_logistics) {
                    ToastUtils.showToast(getActivity(), "选择物流");
                }
            }
        });
    }

    /**
     * The child currently shown; switchContent hides it on the next switch and operate forwards
     * strings to it.
     */
    private BaseFragment mContent;

    private void initFragment() {

        managerFragment = new ManageCustomerOrDotFragment();

        // dataType 1 tells the shared manage fragment to work in its customer mode.
        Bundle cusotmerBundle = new Bundle();
        cusotmerBundle.putInt("dataType", 1);
        managerFragment.setArguments(cusotmerBundle);

        orderFragment = new OrderOfCustomerFragment();
        analyzeFragment = new CustomerAnalyzeFragment();
        orderTrackFragment = new OrderTrackFragment();
        // A placeholder, so mContent is not null and differs from orderFragment, letting the first
        // switchContent call pass its identity check.
        mContent = new BaseFragment();
        switchContent(mContent, orderFragment);

    }


    @Override
    public void operate(String string) {
        super.operate(string);
        // Only the visible child receives the string.
        mContent.setValue(string);
    }

    public void switchContent(BaseFragment from, BaseFragment to) {
        // Re-selecting the visible child does nothing, so a fragment is never added twice.
        if (to != mContent) {
            mContent = to;
            if (fm == null) {

                fm = getChildFragmentManager();
            }
            // Popping inclusively from the first entry clears the whole child back stack before
            // switching.
            if (fm.getBackStackEntryCount() > 0) {

                fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = getChildFragmentManager()
                    .beginTransaction();
            // Each child is added once, on its first selection; later selections only show it, so
            // its views and state survive tab changes.
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.fl_fragment, to)
                        .commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    @Override
    public void parseResponse(NBRequest1 request) {

    }


}
