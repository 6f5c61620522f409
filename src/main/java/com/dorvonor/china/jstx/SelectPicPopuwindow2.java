/*
 * Builds a full-screen menu popup from activity_select_pic_popuwindow2. Menu rows, collect_msg
 * included, forward clicks to the caller's listener, while lin_left and rel_bottom close the popup
 * directly. The header shows the stored "userAisinNum" on the name line and the nickname on the
 * signature line, and shows msg_hint for certification states 3 and 4. Releasing a touch above
 * pop_layout dismisses the popup, and a Handler message loads the stored avatar after
 * construction. showAsDropDown is overridden so that on API level 24 the height is cut to the
 * space below the anchor before the popup shows.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.MemberCertification;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

@SuppressLint("Instantiatable")
public class SelectPicPopuwindow2 extends PopupWindow
{
    private ImageView msg_hint;
    private TextView userSignatureText;
    private ImageView userTitleIcon;
    private TextView textUserName;
    
    private UserVo userBaseInfo = AppApplication.getIUserVo();
    private ImageDownLoad downLoad;
    private View         mMenuView;
    private Context mContext;
    private LinearLayout mPersonInfoLinearLayout;
    private TextView     btn_cancel;
    private LinearLayout contacts_layout;
    private LinearLayout openPartnerCircle;
    private LinearLayout myCourseLinear;
    private LinearLayout LinearLayout01;
    private LinearLayout add_friend1;
    private LinearLayout mSearchCircle1;
    private LinearLayout mCreateCircle1;
    private LinearLayout rl_nearly_friend1;
    private LinearLayout title_setting_linearLayout;
    private LinearLayout mAlbum;
    private LinearLayout exit_button;
    private LinearLayout member_certification;
    public SelectPicPopuwindow2(Activity context,View.OnClickListener itemsOnClick)
    {
        super(context);
        mContext = context;
        downLoad = ImageDownLoad.getInstance(context);
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.activity_select_pic_popuwindow2, null);
        mPersonInfoLinearLayout = (LinearLayout)mMenuView.findViewById(R.id.personInfoLinearLayout);
        mPersonInfoLinearLayout.setOnClickListener(itemsOnClick);
        openPartnerCircle = (LinearLayout)mMenuView.findViewById(R.id.openPartnerCircle);
        openPartnerCircle.setOnClickListener(itemsOnClick);
        contacts_layout = (LinearLayout)mMenuView.findViewById(R.id.contacts_layout);
        contacts_layout.setOnClickListener(itemsOnClick);
        member_certification = (LinearLayout)mMenuView.findViewById(R.id.member_certification);
        member_certification.setOnClickListener(itemsOnClick);
        myCourseLinear = (LinearLayout)mMenuView.findViewById(R.id.myCourseLinear);
        myCourseLinear.setOnClickListener(itemsOnClick);
        
        msg_hint = (ImageView)mMenuView.findViewById(R.id.msg_hint);
        
        userTitleIcon = (ImageView)mMenuView.findViewById(R.id.userTitleIcon);
        textUserName = (TextView)mMenuView.findViewById(R.id.textUserName);
        // Unlike SelectPicPopupWindow, the name line shows "userAisinNum" and the nickname goes to
        // the signature line.
        String name = SharedPrefereceHelper.getString("userAisinNum", "");
        textUserName.setText(name);
        userSignatureText = (TextView)mMenuView.findViewById(R.id.userSignatureText);
        userSignatureText.setText(SharedPrefereceHelper.getString("userNickName", ""));
        // The status falls back to 5 when unset, and only 3 or 4 reveal msg_hint; other values
        // keep the layout's own visibility.
        if(SharedPrefereceHelper.getInt(MemberCertification.CERTIFICATION_STATUS, 5)==3||SharedPrefereceHelper.getInt(MemberCertification.CERTIFICATION_STATUS, 5)==4){
        	msg_hint.setVisibility(View.VISIBLE);
        }

        title_setting_linearLayout = (LinearLayout)mMenuView.findViewById(R.id.title_setting_linearLayout);
        title_setting_linearLayout.setOnClickListener(itemsOnClick);
        mAlbum = (LinearLayout)mMenuView.findViewById(R.id.mAlbum);
        mAlbum.setOnClickListener(itemsOnClick);
        // No field is kept for this view because nothing else in the class touches it after
        // wiring.
        mMenuView.findViewById(R.id.collect_msg).setOnClickListener(itemsOnClick);

        exit_button=(LinearLayout)mMenuView.findViewById(R.id.exit_button);
        exit_button.setOnClickListener(itemsOnClick);
        add_friend1=(LinearLayout)mMenuView.findViewById(R.id.add_friend1);
        add_friend1.setOnClickListener(itemsOnClick);
        mSearchCircle1=(LinearLayout)mMenuView.findViewById(R.id.mSearchCircle1);
        mSearchCircle1.setOnClickListener(itemsOnClick);
        mCreateCircle1=(LinearLayout)mMenuView.findViewById(R.id.mCreateCircle1);
        mCreateCircle1.setOnClickListener(itemsOnClick);
        rl_nearly_friend1=(LinearLayout)mMenuView.findViewById(R.id.rl_nearly_friend1);
        rl_nearly_friend1.setOnClickListener(itemsOnClick);
        
        LinearLayout01=(LinearLayout)mMenuView.findViewById(R.id.LinearLayout01);
        LinearLayout01.setOnClickListener(itemsOnClick);
        
        // This area and rel_bottom close the popup themselves, so the caller's listener receives
        // no click from them.
        mMenuView.findViewById(R.id.lin_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        mMenuView.findViewById(R.id.rel_bottom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        context.getWindowManager().getDefaultDisplay().getHeight();
        context.getWindowManager().getDefaultDisplay().getWidth();
        
        btn_cancel = (TextView)mMenuView.findViewById(R.id.btn_cancel);
        
        this.setContentView(mMenuView);
        // FILL_PARENT in both directions makes the popup cover its whole container, which is why
        // the left and bottom areas act as close targets.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        
        // Dismiss when the touch is released above the popup content
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// pop_layout's top edge is read on each event, so it tracks the current layout.
            	int height = mMenuView.findViewById(R.id.pop_layout).getTop();
            	int y=(int) event.getY();
            	if(event.getAction()==MotionEvent.ACTION_UP){
            		if(y<height){
            			dismiss();
            		}
            	}
            	// Returning true for ACTION_DOWN as well keeps the gesture coming here, so the
            	// dismissing ACTION_UP is delivered.
            	return true;
            }
        });
        // The icon loads after the constructor returns; field initializers have already created
        // mHandlerhand by this point.
        mHandlerhand.sendEmptyMessage(2);
        
        

    }
    /**
     * Bound to the Looper of the constructing thread. Only what == 2 loads the stored "userIcon"
     * into userTitleIcon; any other code is ignored.
     */
    Handler mHandlerhand = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                String userIUrl = SharedPrefereceHelper.getString("userIcon", "");
                downLoad.downLoadImageUserIcon(userTitleIcon , userIUrl);
                break;

            default:
                break;
            }
        }
    };
   @Override
public void showAsDropDown(View anchor) {
	// On API 24, limit the height to the screen space below the anchor
	if (Build.VERSION.SDK_INT == 24) {
		// getGlobalVisibleRect fills rect with the anchor's visible bounds in screen coordinates.
		Rect rect = new Rect();
		anchor.getGlobalVisibleRect(rect);
		// Example: with heightPixels 1920 and the anchor's bottom at 240, the popup becomes 1680
		// pixels tall. Any other API level keeps the FILL_PARENT height set in the constructor.
		int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
		setHeight(h);
	}
	// The height is set before this call because showing lays out the window with the size current
	// at that moment.
	super.showAsDropDown(anchor);
}
}
