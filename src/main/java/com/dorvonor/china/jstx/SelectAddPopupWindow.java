/*
 * Builds a popup menu from the addxml layout in which every row sends its clicks to the one
 * listener the caller passes in. The popup is half the display width plus 50 pixels wide, as tall
 * as its content, focusable, and has a transparent background. A touch listener on the root view
 * closes it when a tap ends above the pop_layout2 block.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SelectAddPopupWindow extends PopupWindow
{
    private View mMenuView; 
    private LinearLayout sendQunMsgLinear;
    private LinearLayout add_friend;
    private LinearLayout manag_group;
    private LinearLayout lldimensional;
    private LinearLayout mCreateCircle;
    private LinearLayout mSearchCircle;
    private LinearLayout mQunLiaoLayout;
    private LinearLayout searchCompany;
    
    public SelectAddPopupWindow(Activity context,View.OnClickListener itemsOnClick)
    {
        super(context);
        @SuppressWarnings("static-access")
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.addxml, null);
        
        sendQunMsgLinear = (LinearLayout) mMenuView.findViewById(R.id.sendQunMsgLinear);
        // Every row shares this listener, so a new row must be wired the same way and told apart
        // by its view id inside that listener.
        sendQunMsgLinear.setOnClickListener(itemsOnClick);
        
        
        add_friend = (LinearLayout) mMenuView.findViewById(R.id.add_friend);
        add_friend.setOnClickListener(itemsOnClick);

        manag_group = (LinearLayout) mMenuView.findViewById(R.id.manag_group);
        manag_group.setOnClickListener(itemsOnClick);
        
        lldimensional=(LinearLayout) mMenuView.findViewById(R.id.lldimensional);
        lldimensional.setOnClickListener(itemsOnClick);
        
        mCreateCircle = (LinearLayout)mMenuView.findViewById(R.id.mCreateCircle);
        mCreateCircle.setOnClickListener(itemsOnClick);
        
        mSearchCircle = (LinearLayout)mMenuView.findViewById(R.id.mSearchCircle);
        mSearchCircle.setOnClickListener(itemsOnClick);
        mQunLiaoLayout = (LinearLayout)mMenuView.findViewById(R.id.qunLiaoLayout);
        mQunLiaoLayout.setOnClickListener(itemsOnClick);
        
        searchCompany=(LinearLayout)mMenuView.findViewById(R.id.searchcompany);
        searchCompany.setOnClickListener(itemsOnClick);
        context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(mMenuView);
        // Width is in pixels: on a 1080-pixel-wide display this gives 1080/2+50 = 590.
        this.setWidth(w/2+50);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The transparent ColorDrawable gives the PopupWindow a background without painting
        // anything; PopupWindow uses a set background to handle outside touches and the back key.
        this.setBackgroundDrawable(dw);
        
        // Dismiss when the touch is released above the popup content
        mMenuView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// The top edge is read on every event, so it follows the current layout rather
            	// than a value cached at construction.
            	int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
            	int y=(int) event.getY();
            	if(event.getAction()==MotionEvent.ACTION_UP)
            	{
            		if(y<height)
            		{
            			dismiss();
            		}
            	}
            	// Returning true for every event, ACTION_DOWN included, keeps the rest of the
            	// gesture coming here; otherwise the ACTION_UP that triggers dismissal would never
            	// arrive. Touches consumed by a clickable row do not reach this listener.
            	return true;
            }
        });

    }

}
