/*
 * Builds a popup for choosing an online state. The online, busy and offline rows of the status
 * layout all report to the caller's listener, which tells them apart by view id. The popup is half
 * the display width plus 50 pixels wide, as tall as its content, focusable and backed by a
 * transparent background. A touch released above pop_layout2 closes it.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;

@SuppressLint("Instantiatable")
public class SelectStatusPopupWindow extends PopupWindow
{
    private ImageView msg_hint;
    private TextView userSignatureText;
    private ImageView userTitleIcon;
    private TextView textUserName;
    private UserVo userBaseInfo = AppApplication.getIUserVo();
    private ImageLoader        imgLoader = null;
    private View         mMenuView;
    private Context mContext;
    private TextView     mOnLine;
    private TextView     mBusy; 
    private TextView     mOffLine;
    private LinearLayout mLayout_Online;
    private LinearLayout mLayout_busy;
    private LinearLayout mLayout_offline;
    private LinearLayout mPersonInfoLinearLayout;
    private Button     btn_cancel;
    private LinearLayout member_certification;
    private LinearLayout myCourseLinear;
    private LinearLayout title_setting_linearLayout;
    private LinearLayout mAlbum;
    
    public SelectStatusPopupWindow(Activity context,View.OnClickListener itemsOnClick)
    {
        super(context);
        mContext = context;
        imgLoader = new ImageLoader(context);
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.status, null);
        
        mLayout_Online = (LinearLayout)mMenuView.findViewById(R.id.layout_online);
        // Picking a row does not close the popup in this class; only the touch listener below or
        // PopupWindow's own handling dismisses it.
        mLayout_Online.setOnClickListener(itemsOnClick);
        mLayout_busy = (LinearLayout)mMenuView.findViewById(R.id.layout_busy);
        mLayout_busy.setOnClickListener(itemsOnClick);
        mLayout_offline = (LinearLayout)mMenuView.findViewById(R.id.layout_offline);
        mLayout_offline.setOnClickListener(itemsOnClick);
        context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        
        this.setContentView(mMenuView);
        // On a 1080-pixel-wide display this gives 1080/2+50 = 590 pixels.
        this.setWidth(w/2+50);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The transparent drawable gives PopupWindow a background for outside-touch and back-key
        // handling without drawing anything.
        this.setBackgroundDrawable(dw);
        
        // Dismiss when the touch is released above the popup content
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// The top edge is read on each event, so it follows the current layout.
            	int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
            	int y=(int) event.getY();
            	if(event.getAction()==MotionEvent.ACTION_UP){
            		if(y<height){
            			dismiss();
            		}
            	}
            	// Consuming ACTION_DOWN too keeps later events, including the dismissing
            	// ACTION_UP, coming to this listener.
            	return true;
            }
        });
    }
    
    
}
