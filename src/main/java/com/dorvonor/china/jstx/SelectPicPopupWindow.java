/*
 * Builds a profile menu popup from the bottomdialog layout. Each menu row forwards clicks to the
 * caller's listener. The header shows the nickname stored in shared preferences and a fixed
 * signature text, and a hint icon appears for certain certification states. The popup is half the
 * display width minus 20 pixels wide and as tall as its content, and a touch released above the
 * pop_layout block dismisses it. The constructor ends by posting a message to its own Handler,
 * which then loads the stored avatar URL into the header icon.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

public class SelectPicPopupWindow extends PopupWindow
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
    public SelectPicPopupWindow(Activity context,View.OnClickListener itemsOnClick)
    {
        super(context);
        mContext = context;
        // handleMessage reads downLoad later, so it is assigned here, well before the posted
        // message can run.
        downLoad = ImageDownLoad.getInstance(context);
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.bottomdialog, null);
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
        // The nickname is read once, so a value saved later only shows in a newly built popup; the
        // fallback when nothing is stored is an empty string.
        String name = SharedPrefereceHelper.getString("userNickName", "");
        textUserName.setText(name);
        userSignatureText = (TextView)mMenuView.findViewById(R.id.userSignatureText);
        userSignatureText.setText("回头客");
        // The status falls back to 5 when none is stored. Only 3 or 4 make msg_hint visible; any
        // other value leaves the visibility the layout declares. The preference is read once for
        // each comparison.
        if(SharedPrefereceHelper.getInt(MemberCertification.CERTIFICATION_STATUS, 5)==3||SharedPrefereceHelper.getInt(MemberCertification.CERTIFICATION_STATUS, 5)==4){
        	msg_hint.setVisibility(View.VISIBLE);
        }

        title_setting_linearLayout = (LinearLayout)mMenuView.findViewById(R.id.title_setting_linearLayout);
        title_setting_linearLayout.setOnClickListener(itemsOnClick);
        mAlbum = (LinearLayout)mMenuView.findViewById(R.id.mAlbum);
        mAlbum.setOnClickListener(itemsOnClick);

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
        
        context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        
        btn_cancel = (TextView)mMenuView.findViewById(R.id.btn_cancel);
        
        this.setContentView(mMenuView);
        // On a 1080-pixel-wide display the popup is 1080/2-20 = 520 pixels wide.
        this.setWidth(w/2-20);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The transparent background lets PopupWindow handle outside touches and the back key
        // without drawing anything.
        this.setBackgroundDrawable(dw);
        
        // Dismiss when the touch is released above the popup content
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// The top edge is read again on each event, so it tracks the current layout.
            	int height = mMenuView.findViewById(R.id.pop_layout).getTop();
            	int y=(int) event.getY();
            	if(event.getAction()==MotionEvent.ACTION_UP){
            		if(y<height){
            			dismiss();
            		}
            	}
            	// Consuming every event, ACTION_DOWN included, keeps the gesture coming to this
            	// listener, so the ACTION_UP that dismisses is delivered.
            	return true;
            }
        });
        // Posting instead of calling directly runs the icon download after the constructor
        // returns, on the Handler's thread. mHandlerhand is already non-null here because field
        // initializers run right after super(context).
        mHandlerhand.sendEmptyMessage(2);
    }
    /**
     * Handler() with no arguments binds to the Looper of the thread that builds the popup, so that
     * thread needs a Looper, as the main thread has. Only what == 2 does work: it passes the
     * stored "userIcon" value and userTitleIcon to ImageDownLoad. Other codes are ignored.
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


}
