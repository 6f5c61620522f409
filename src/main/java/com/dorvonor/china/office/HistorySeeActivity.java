/*
 * Drives the visit-history search screen. The right-hand title button shows or hides a search
 * panel with a one-second fade. Two date fields are filled through a date picker, and a reset puts
 * all three filter fields back to their prompt text. The start and end pickers share one listener,
 * and the time field, set just before each dialog opens, tells that listener which field to fill.
 * Each picker opens on the current date read from the device calendar.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;

import java.util.Calendar;

/**
 * 历史拜访Activity
 */
public class HistorySeeActivity extends NBActivity {
	
	/**右侧按钮*/
	private TextView right_button;
	/**标题*/
	private TextView client;
	
	/**布局*/
	private LinearLayout history_see_layout;
	/**开始时间*/
	private TextView start_time_text;
	/**结束时间*/
	private TextView end_time_text;
	/**拜访类型*/
	private TextView see_type_text;
	/**搜索布局是否显示*/
	private boolean isvb=false;
	
	/**
	 * Each fade is kept in a field so a running one can be cancelled before a new one of the same
	 * kind starts.
	 */
	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;
	/**确定日期的时间 */
	private int mYear, mMonth, mDay;
	/**
	 * Selects the field the shared picker listener writes to: "start" fills the start field, and
	 * any other value fills the end field.
	 */
	private String time;
	
	@SuppressLint({ "ResourceAsColor", "WrongViewCast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_see);
		//控件加载
		right_button = (TextView) findViewById(R.id.right_button);
		// The right button is shown here because it is the toggle that RightAction uses for the
		// search panel.
		right_button.setVisibility(View.VISIBLE);
		client = (TextView) findViewById(R.id.client);
		client.setText("历史拜访");
	
		
		/*控件赋值*/
		
		history_see_layout = (LinearLayout) findViewById(R.id.history_see_layout);
		start_time_text = (TextView) findViewById(R.id.start_time_text);
		end_time_text = (TextView) findViewById(R.id.end_time_text);
		see_type_text = (TextView) findViewById(R.id.see_type_text);
	
	}
	/**
	 * 返回按钮 
	 */
	@Override
	public void LeftAction(View v){
		finish();
	}
	
	/**
	 * 显示/隐藏搜索布局
	 */
	public void RightAction(View v){
		// isvb records the state set by the last tap and starts false, so the first tap shows the
		// panel and each later tap flips it.
		if(isvb){
			history_see_layout.setVisibility(View.GONE);
			setHideAnimation(history_see_layout,1000);
			isvb=false;
		}else {
			history_see_layout.setVisibility(View.VISIBLE);
			// The panel is made visible first, so the fade-in from alpha 0 to 1 over 1000 ms is
			// drawn.
			setShowAnimation(history_see_layout,1000);
			isvb=true;
		}
	}
	
	 /** 
     * 获取系统时间
     * 
     */ 
    private void setDateTime() {
    	// Calendar.MONTH is zero-based, the same convention DatePickerDialog takes, so the month
    	// is passed on unchanged.
    	final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
  		  new DatePickerDialog.OnDateSetListener() {  
  		        @Override  
  		        public void onDateSet(DatePicker view, int year, int monthOfYear,  
  		                int dayOfMonth) {  
  		        	if("start".equals(time)){
  	  		        	// monthOfYear is zero-based, so 1 is added: year Y, monthOfYear 2 and day
  	  		        	// 5 give "Y-3-5", with no zero padding.
  	  		        	start_time_text.setText( year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
  		        	}else{
  		        		end_time_text.setText( year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
  		        	}
  		        }  
  		    };
	/**
	 * 开始时间 
	 */
	public void startTimeAction(View v){
		// This must be set before the dialog is shown, because the shared listener reads it only
		// when a date is picked.
		time="start";
		setDateTime();
		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
	}
	/**
	 * 结束时间
	 */
	public void endTimeAction(View v){
		time="end";
		setDateTime();
		new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
	}
	/**
	 * 拜访类型
	 */
	public void seeTypeAction(View v){
		
	}
	
	/**
	 * 搜索按钮 
	 */
	public void TosearchAction(View v){
		
	}
	/**
	 * 清空按钮
	 */
	public void ToEmptyAction(View v){
		// Puts each filter back to the same prompt text it is reset to here.
		start_time_text.setText("请点击选择");
		end_time_text.setText("请点击选择");
		see_type_text.setText("请点击选择");
	}
	
	 private void setHideAnimation( final View view, int duration )
	    {
	        // A null view or a negative duration makes the call do nothing.
	        if ( null == view || duration < 0 ){
	            return;
	        }

	        if ( null != mHideAnimation ){
	            // Stops the previous hide fade before a new instance replaces it in the field.
	            mHideAnimation.cancel();
	        }

	        // Fades from fully opaque to transparent, and fill-after keeps the end alpha once the
	        // animation stops.
	        mHideAnimation = new AlphaAnimation( 1.0f, 0.0f );
	        mHideAnimation.setDuration( duration );
	        mHideAnimation.setFillAfter( true );
	        view.startAnimation( mHideAnimation );

	       }

	    private void setShowAnimation( final View view, int duration )
	    {
	        if ( null == view || duration < 0 ){
	            return;
	        }

	        if ( null != mShowAnimation ){
	            mShowAnimation.cancel();
	        }

	        // Fades from transparent to opaque, and fill-after holds alpha 1 after the animation
	        // ends.
	        mShowAnimation = new AlphaAnimation( 0.0f, 1.0f );
	        mShowAnimation.setDuration( duration );
	        mShowAnimation.setFillAfter( true );
	        view.startAnimation( mShowAnimation );
 }
	      
}
