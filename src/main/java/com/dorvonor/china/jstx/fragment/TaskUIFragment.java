/*
 * Hosts three child screens behind a row of tab images and switches between them by hiding the
 * current child and adding or showing the next one in R.id.fragment_container. An underline image,
 * one third of the screen wide, slides under the chosen tab through a TranslateAnimation whose
 * start and end x offsets come from currentPage and the pixel offsets zero, one and two. Each tab
 * change records "setisfor" in shared preferences and broadcasts "mainavtity" with a "tv_as"
 * extra. Tab changes come from clicks and from a "TaskUIFragment" broadcast, and both paths update
 * the same currentPage, animation and mCurrentFragment state. setUnderLine must run before any
 * animation is built, because it fills in one and two.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.List;

public class TaskUIFragment extends SuperFragment1 implements View.OnClickListener {
    private ImageView img_visit;
    private ImageView img_underling;
    private ImageView img_customer;
    private ImageView img_report;
    /**
     * Single underline view that is moved, not redrawn, for each tab; setFillAfter keeps it at the
     * end offset of the last animation.
     */
    private ImageView img_moveunderline;
    private View mBaseView;
    /**
     * Built by the spider methods or by the receiver, then started by the caller, so it must be
     * assigned before onClick reaches its final lines.
     */
    private TranslateAnimation animation;

    /**
     * Pixel x offsets of the underline for tabs 1 and 2, set in setUnderLine; zero is the offset
     * for tab 0.
     */
    private int one;
    private int two;
    private int zero = 0;
    /**
     * Index of the tab the underline currently sits on; the spider methods read it as the start
     * position before overwriting it.
     */
    private int currentPage = 0;
    private Fragment taskFragment;
    private Fragment organizationFragment;
    private Fragment proViderFragment;
    private Fragment newClientFragment;
    //////////////fragment控制//////////////////////
    private Fragment mCurrentFragment;
    /**
     * Set to null after unregistering so onDestroyView unregisters it at most once per
     * registration.
     */
    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        receiver =new MyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TaskUIFragment");
        getActivity().registerReceiver(receiver, filter);
        // The child fragments are created only while mCurrentFragment is null, so after the first
        // call the same instances are reused; the plain Fragment placeholder makes the first
        // switchContent to taskFragment pass its identity check.
        if (mCurrentFragment == null) {
            mCurrentFragment=new Fragment();

        taskFragment = new TaskFragment();
        organizationFragment = new OrganizationFragment();
        newClientFragment = new NewClientFragment();
        }
        // The view is inflated once and cached, so initUI and setOnclick run only on the first
        // call.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_task_ui, container,
                    false);
            initUI();
            setOnclick();
        }
        return mBaseView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens in every onCreateView call, and this pairs each one with an
        // unregister.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public int getLayoutId() {
        // Returns 0; the layout is inflated directly in onCreateView instead.
        return 0;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 request) {

    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }


    /**
     * 重新显示时，根据当前可见的子fragment通知主界面
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //<editor-fold defaultstate="collapsed" desc="隐藏/显示广播">
        if(!hidden){
            // A broadcast is sent only for the child that is currently visible. The first and third
            // tabs send "tv_as" = "2", and any other child sends "1", with the matching "setisfor"
            // value.
            List<Fragment> fragments = this.getChildFragmentManager().getFragments();
            // Hidden children fail isVisible, so normally only the one shown by switchContent
            // matches.
            for(int i=0;i<fragments.size();i++){
                if(fragments.get(i).isVisible()){
                    Intent intent = new Intent();
                    intent.setAction("mainavtity");
                    // Compared by identity against the instances created in onCreateView, so a
                    // child the framework recreated would fall to the last branch.
                    if(fragments.get(i)==taskFragment){
                         SharedPrefereceHelper.putString("setisfor","2");
                         intent.putExtra("tv_as", "2");
                    }else if(fragments.get(i)==organizationFragment){
                         SharedPrefereceHelper.putString("setisfor","");
                         intent.putExtra("tv_as", "1");
                    }else if(fragments.get(i)==newClientFragment){
                         SharedPrefereceHelper.putString("setisfor","4");
                         intent.putExtra("tv_as", "2");
                    }else { SharedPrefereceHelper.putString("setisfor","");
                        intent.putExtra("tv_as", "1");}
                    getActivity().sendBroadcast(intent);
                }
            }
        }
        //</editor-fold>
    }



    /**
     * 动态注册广播
     *
     */
    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //<editor-fold defaultstate="collapsed" desc="注册广播">
            if("TaskUIFragment".equals(intent.getAction())){
                // "Task" selects the tab as "0", "1" or "2"; the branches mirror the three onClick
                // cases but build the animation inline instead of through the spider methods.
                String location = intent.getStringExtra("Task");
                Intent intent1 = new Intent();
                intent1.setAction("mainavtity");
                if("0".equals(location)){
                     SharedPrefereceHelper.putString("setisfor","2");
                     intent1.putExtra("tv_as", "2");
                    animation = new TranslateAnimation(one, zero, 0, 0);
                    currentPage = 0;
                    switchContent(mCurrentFragment,taskFragment);
                }else if("1".equals(location)){
                     SharedPrefereceHelper.putString("setisfor","");
                     intent1.putExtra("tv_as", "1");
                    // For tab 1 the start point depends on "direction": "left" starts from tab 0
                    // (offset zero), anything else from tab 2 (offset two).
                    if("left".equals(intent.getStringExtra("direction"))){
                        animation = new TranslateAnimation(zero, one, 0, 0);
                    }else{
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    currentPage = 1;
                    switchContent(mCurrentFragment,organizationFragment);

                }else if("2".equals(location)){
                     SharedPrefereceHelper.putString("setisfor","4");
                     intent1.putExtra("tv_as", "2");
                    animation = new TranslateAnimation(one, two, 0, 0);
                    currentPage = 2;
                    switchContent(mCurrentFragment,newClientFragment);

                }
                // Selection state follows currentPage, so exactly one of the three tab images ends
                // up selected.
                img_visit.setSelected(currentPage == 0);
                img_underling.setSelected(currentPage == 1);
                img_customer.setSelected(currentPage == 2);
                animation.setFillAfter(true);
                animation.setDuration(150);
                img_moveunderline.startAnimation(animation);
                getActivity().sendBroadcast(intent1);
            }
            //</editor-fold>
        }
    }

    /**
     * @des 初始化控件
     */
    //<editor-fold defaultstate="collapsed" desc="初始化控件">
    private void initUI() {
        img_visit = (ImageView) mBaseView.findViewById(R.id.img_visit);
        img_underling = (ImageView) mBaseView.findViewById(R.id.img_underling);
        img_customer = (ImageView) mBaseView.findViewById(R.id.img_customer);
        img_report = (ImageView) mBaseView.findViewById(R.id.img_report);
        img_moveunderline = (ImageView) mBaseView.findViewById(R.id.img_moveunderline);
        // Shows the task tab first; no animation is needed because the underline starts at offset
        // zero.
        switchContent(mCurrentFragment,taskFragment);
        setUnderLine();
    }
    //</editor-fold>

    /**
     * @des 设置移动下划线的长度
     */
    //<editor-fold defaultstate="collapsed" desc="设置移动下划线的长度">
    private void setUnderLine() {
        Display currentScreen = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        currentScreen.getSize(size);
        int displayWidth = size.x;
        // 每个选项占屏幕宽度的三分之一
        one = displayWidth / 3;
        // With a 1080 px wide screen, one = 360 and two = 720; integer division drops the
        // remainder, so a 1081 px screen gives the same values.
        two = one * 2;
        ViewGroup.LayoutParams lp = img_moveunderline.getLayoutParams();
        // Height is in pixels, while width matches one tab slot so the underline spans exactly one
        // third.
        lp.height = 4;
        lp.width = one;
        img_moveunderline.setLayoutParams(lp);
    }
    //</editor-fold>

    /**
     * @des 设置点击监听事件
     */
    //<editor-fold defaultstate="collapsed" desc="设置点击监听事件">
    private void setOnclick() {
        // Matches the initial state from initUI: tab 0 selected and underline at zero.
        img_visit.setSelected(true);
        img_underling.setSelected(false);
        img_customer.setSelected(false);
        img_report.setSelected(false);
        img_visit.setOnClickListener(this);
        img_underling.setOnClickListener(this);
        img_customer.setOnClickListener(this);
        img_report.setOnClickListener(this);
    }
    //</editor-fold>


    ////////////fragment控制////////////////////////
    public void switchContent(Fragment from, Fragment to) {
          // Switching to the fragment already shown does nothing, so repeated taps on the same tab
          // cause no transaction.
          if (to != mCurrentFragment) {
                mCurrentFragment = to;
                FragmentManager fm =getChildFragmentManager();
                    // 清空回退栈
                if (fm.getBackStackEntryCount() > 0) {
                     // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes it and every
                     // entry above it, which empties the child back stack.
                     fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                  // A child is added only once; later switches only toggle visibility, so each
                  // child keeps its own state.
                  if (!to.isAdded()) { // 先判断是否被add过
                      transaction.hide(from).add(R.id.fragment_container, to).commit(); // 隐藏当前的fragment，add下一个到容器中
                  } else {
                      transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
                  }
          }
      }

    /**
     * @des 点击监听事件的回调方法
     */
    //<editor-fold defaultstate="collapsed" desc="点击监听事件的回调方法">
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_visit:
                SharedPrefereceHelper.putString("setisfor","2");
                Intent intent = new Intent();
                intent.setAction("mainavtity");
                intent.putExtra("tv_as", "2");
                getActivity().sendBroadcast(intent);

                img_visit.setSelected(true);
                img_underling.setSelected(false);
                img_customer.setSelected(false);
                img_report.setSelected(false);
                switchContent(mCurrentFragment,taskFragment);
                // Called after switchContent; it reads the old currentPage to pick the start
                // offset and then sets the new one.
                spider1();
                break;

            case R.id.img_underling:
                Intent intent1 = new Intent();
                intent1.setAction("mainavtity");
                intent1.putExtra("tv_as", "1");
                getActivity().sendBroadcast(intent1);

                img_visit.setSelected(false);
                img_underling.setSelected(true);
                img_customer.setSelected(false);
                img_report.setSelected(false);
                switchContent(mCurrentFragment,organizationFragment);
                spider2();
                break;

            case R.id.img_customer:
                SharedPrefereceHelper.putString("setisfor", "4");
                Intent intent3 = new Intent();
                intent3.setAction("mainavtity");
                intent3.putExtra("tv_as", "2");
                getActivity().sendBroadcast(intent3);

                img_visit.setSelected(false);
                img_underling.setSelected(false);
                img_customer.setSelected(true);
                img_report.setSelected(false);
                switchContent(mCurrentFragment,newClientFragment);
                spider3();
                break;

            default:
                // Any other id, including img_report, returns here, so no animation is started.
                return;
        }
        // Runs for every handled tab; 150 ms with fill-after leaves the underline under the new
        // tab.
        animation.setFillAfter(true);
        animation.setDuration(150);
        img_moveunderline.startAnimation(animation);
    }
    //</editor-fold>

    /**
     * @des 移动下划线控制
     */
    //<editor-fold defaultstate="collapsed" desc="移动下划线控制">
    private void spider1() {
        // Moving from tab 1 to tab 0 animates from 360 to 0 on a 1080 px screen; from tab 2 it
        // starts at 720.
        if (currentPage == 1) {
            animation = new TranslateAnimation(one, 0, 0, 0);
        } else if (currentPage == 2) {
            animation = new TranslateAnimation(two, 0, 0, 0);
        } else {
            // Already on tab 0, so start and end are both 0 and the underline stays put.
            animation = new TranslateAnimation(zero, 0, 0, 0);
        }
        currentPage = 0;
    }
    //</editor-fold>

    /**
     * @des 移动下划线控制
     */
    //<editor-fold defaultstate="collapsed" desc="移动下划线控制">
    private void spider2() {
        // The target offset is always one; only the start changes with the previous tab, and from
        // tab 1 itself it is a zero-length move.
        if (currentPage == 0) {
            animation = new TranslateAnimation(zero, one, 0, 0);
        } else if (currentPage == 2) {
            animation = new TranslateAnimation(two, one, 0, 0);
        } else {
            animation = new TranslateAnimation(one, one, 0, 0);
        }
        currentPage = 1;
    }
    //</editor-fold>

    /**
     * @des 移动下划线控制
     */
    //<editor-fold defaultstate="collapsed" desc="移动下划线控制">
    private void spider3() {
        // The target offset is always two; for example, from tab 0 on a 1080 px screen the
        // underline slides from 0 to 720.
        if (currentPage == 0) {
            animation = new TranslateAnimation(zero, two, 0, 0);
        } else if (currentPage == 1) {
            animation = new TranslateAnimation(one, two, 0, 0);
        } else {
            animation = new TranslateAnimation(two, two, 0, 0);
        }
        currentPage = 2;
    }
    //</editor-fold>

}
