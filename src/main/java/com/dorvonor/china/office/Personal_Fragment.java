/*
 * Hosts five work tabs, each with its own button and its own fragment, in the host activity's
 * fragment_container. initUi wires the buttons, and initfragment builds the five fragments and
 * shows the first. Each click then calls switchContent to hide the current fragment and add or
 * show the chosen one, so the fragments stay alive between switches. setButton and the setSelected
 * calls mark only the pressed button. mContent tracks the visible fragment and must be updated
 * only through switchContent.
 */
package com.dorvonor.china.office;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ViewPageAdapter;
import com.dorvonor.china.jstx.fragment.PersonalFragment;

import java.util.List;

/**
 * 个人工作tab页
 */
public class Personal_Fragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	private View layout;
	private ViewPageAdapter adapter;
	private List<Fragment> fragments;
	
	//切换TAB	
	private Button btn_dayPlan;
	private Button btn_doing;
	private Button btn_chaoqi;
	private Button btn_xiezhu;
	private Button btn_chaosong;
	
	//当前选择按钮
	private View currentButton;
	
	private Fragment personalFragment;
	private Fragment personal_doingFragment;
	private Fragment personal_chaoqiFragment;
	private Fragment personal_xiezhuFragment;
	private Fragment personal_chaosongFragment;
	//当前显示的fragment
    private Fragment mContent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// initUi and initfragment both read views from this layout, so it must be inflated first.
		layout = inflater.inflate(R.layout.activity_personal__fragment, container, false);
		initUi();
		initfragment();
		return layout;
	}
	public void initUi(){
		btn_dayPlan = (Button)layout.findViewById(R.id.btn_dayPlan);
		btn_doing = (Button)layout.findViewById(R.id.btn_doing);
		btn_chaoqi = (Button)layout.findViewById(R.id.btn_chaoqi);
		btn_xiezhu = (Button)layout.findViewById(R.id.btn_xiezhu);
		btn_chaosong = (Button)layout.findViewById(R.id.btn_chaosong);
		
		btn_dayPlan.setOnClickListener(this);
		btn_chaoqi.setOnClickListener(this);
		btn_doing.setOnClickListener(this);
		btn_xiezhu.setOnClickListener(this);
		btn_chaosong.setOnClickListener(this);
		//默认进来是日程任务tab在前台
		btn_dayPlan.setSelected(true);
		btn_doing.setSelected(false);
		btn_chaoqi.setSelected(false);
		btn_xiezhu.setSelected(false);
		btn_chaosong.setSelected(false);
	}
	public void initfragment(){
		personalFragment = new PersonalFragment();//任务
		personal_doingFragment = new Personal_doingFragment();//进行中
		personal_chaoqiFragment = new Personal_chaoqiFragment();//超期工作
		personal_xiezhuFragment = new Personal_xiezhuFragment();//协助工作
		personal_chaosongFragment = new Personal_chaosongFragment();//抄送工作
		//默认进来是日程任务tab在前台
		btn_dayPlan.setSelected(true);
		btn_doing.setSelected(false);
		btn_chaoqi.setSelected(false);
		btn_xiezhu.setSelected(false);
		btn_chaosong.setSelected(false);
		// Uses the activity's support fragment manager, not the fragment's child manager, so the
		// tab fragments belong to the host activity.
		switchContent(mContent, personalFragment);
		
	}
	/** 
     *   
     * @param from 正在显示的fragment 
     * @param to   将要切换的fragment 
     */  
    public void switchContent(Fragment from, Fragment to)  
    {  
        // Picking the tab that is already visible does nothing.
        if (to != mContent) {  
            mContent = to;  
            FragmentManager fm = getActivity().getSupportFragmentManager();  
            if (fm.getBackStackEntryCount() > 0)  
            {  
                // Pops from the oldest entry inclusive, which empties the activity's back stack
                // before every switch.
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);  
            }  
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();  
            // The previous fragment is hidden, not removed, and the target is added to
            // fragment_container, or shown if it was added before.
            if (from != null) {
                transaction.hide(from);
            }
            if (!to.isAdded()) {
                transaction.add(R.id.fragment_container, to);
            } else {
                transaction.show(to);
            }
            // The transaction is not put on the back stack, so back does not undo a tab switch.
            transaction.commit();   
              
        }  
          
    }  
	private void setButton(View v) {
		// Re-enables the previous tab's button and disables the pressed one. Before the first
		// click currentButton is null, so the default tab's button stays enabled.
		if(currentButton!=null){
			if(currentButton.getId() != v.getId()){
				currentButton.setEnabled(true);
			}
		}
		
			v.setEnabled(false);
		currentButton = v;
	}
	//监听事件：
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dayPlan:
			//切换"任务"fragment，显示在前台
			switchContent(mContent,personalFragment);
			//设置点击后背景
			setButton(v);
			btn_dayPlan.setSelected(true);
			btn_doing.setSelected(false);
			btn_chaoqi.setSelected(false);
			btn_xiezhu.setSelected(false);
			btn_chaosong.setSelected(false);
			break;
		case R.id.btn_doing:
			//切换“进行中”fragment，显示在前台
			switchContent(mContent,personal_doingFragment);
			//设置点击后背景
			setButton(v);
			btn_dayPlan.setSelected(false);
			btn_doing.setSelected(true);
			btn_chaoqi.setSelected(false);
			btn_xiezhu.setSelected(false);
			btn_chaosong.setSelected(false);
			break;
		case R.id.btn_chaoqi:
			//切换“超期”fragment，显示在前台
			switchContent(mContent,personal_chaoqiFragment);
			//设置点击后背景
			setButton(v);
			btn_dayPlan.setSelected(false);
			btn_doing.setSelected(false);
			btn_chaoqi.setSelected(true);
			btn_xiezhu.setSelected(false);
			btn_chaosong.setSelected(false);
			break;
		case R.id.btn_xiezhu:
			//切换“协助”fragment，显示在前台
			switchContent(mContent,personal_xiezhuFragment);
			//设置点击后背景
			setButton(v);
			btn_dayPlan.setSelected(false);
			btn_doing.setSelected(false);
			btn_chaoqi.setSelected(false);
			btn_xiezhu.setSelected(true);
			btn_chaosong.setSelected(false);
			break;
		case R.id.btn_chaosong:
			//切换“抄送”fragment，显示在前台
			switchContent(mContent,personal_chaosongFragment);
			//设置点击后背景
			setButton(v);
			btn_dayPlan.setSelected(false);
			btn_doing.setSelected(false);
			btn_chaoqi.setSelected(false);
			btn_xiezhu.setSelected(false);
			btn_chaosong.setSelected(true);
			break;
		}
	}
	

}
