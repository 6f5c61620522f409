/*
 * Assembles a two-part scrollable table from an inflated layout: a left column list and a right
 * content list, each with its own header container and a divider view under the header. The left
 * and content vertical scroll views are registered with each other, and a horizontal scroller is
 * given the left view and a visible width. Divider color and height are kept the same across both
 * header dividers and both lists. Setting the left header resizes the left list to the header's
 * measured width.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.office.view.MyListView;

/**
 * 列在listView中移动的表格
 */

public class TrackScrollSheetView extends RelativeLayout {

    private LinearLayout ll_leftTitle;
    private LinearLayout ll_rightTitle;
    private MyListView lv_left;
    private MyListView lv_right;
    private SyncScrollView sv_left;
    private SyncScrollView sv_content;
    private SyncHorizontalScrollView sv_horizontal;

    private View v_titleLeft;
    private View v_titleRight;
    //默认分割线颜色
    private int dividerColorDefalut=R.color.divider_color;
    /**
     * Divider height in pixels, stored so setDividerColor can apply it again; it starts at one
     * pixel.
     */
    private int dividerHeight=1;

    public TrackScrollSheetView(Context context) {
        super(context);
        initView(context);
    }

    public TrackScrollSheetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TrackScrollSheetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_track_scroll_sheet,this,true);

        ll_leftTitle=(LinearLayout) findViewById(R.id.ll_leftTitle);
        ll_rightTitle=(LinearLayout)findViewById(R.id.ll_rightTitle);
        lv_left=(MyListView) findViewById(R.id.lv_left);
        lv_right=(MyListView) findViewById(R.id.lv_right);
        sv_left=(SyncScrollView) findViewById(R.id.sv_left);
        sv_content=(SyncScrollView)findViewById(R.id.sv_content);
        sv_horizontal=(SyncHorizontalScrollView) findViewById(R.id.sv_horizontal);

        v_titleLeft=findViewById(R.id.v_titleLeft);
        v_titleRight=findViewById(R.id.v_titleRight);

        // Each vertical scroll view gets the other as its partner, which links the left column
        // with the content area.
        sv_left.setScrollView(sv_content);
        sv_content.setScrollView(sv_left);

        // Runs last because it uses the divider views and lists looked up above; it also applies
        // the default one-pixel height.
        setDividerColor(dividerColorDefalut);
    }

    /**
     * 设置分割线高度
     * @param px 分割线像素高度
     */
    public void setDividerHeight(int px){
        this.dividerHeight=px;
        // The header dividers take the height through their layout params, while the lists take it
        // as their row divider height.
        ViewGroup.LayoutParams lp_left=v_titleLeft.getLayoutParams();
        lp_left.height=px;
        v_titleLeft.setLayoutParams(lp_left);

        ViewGroup.LayoutParams lp_right=v_titleRight.getLayoutParams();
        lp_right.height=px;
        v_titleRight.setLayoutParams(lp_right);

        lv_left.setDividerHeight(px);
        lv_right.setDividerHeight(px);
    }

    /**
     * 设置分割线颜色
     */
    public void setDividerColor(int colorId){
        v_titleLeft.setBackgroundResource(colorId);
        v_titleRight.setBackgroundResource(colorId);
        lv_left.setDivider(getResources().getDrawable(colorId));
        lv_right.setDivider(getResources().getDrawable(colorId));

        // ListView.setDivider resets the divider height from the drawable's intrinsic height, so
        // the stored height is applied again afterwards.
        setDividerHeight(dividerHeight);
    }

    /**
     * 设置可视窗口宽度
     */
    public void setVisitWidth(int width){
       sv_horizontal.setVisitView(sv_left,width);
    }

    /**
     * listView 的setAdatper方法
     */
    public void setLeftAdapter(BaseAdapter adapter){
        lv_left.setAdapter(adapter);
    }

    /**
     * rightListView 的setAdapter方法
     */
    public void setRightAdapter(BaseAdapter adapter){
        lv_right.setAdapter(adapter);
    }

    /**
     * 设置左表头
     */
    public void setLeftTitle(View v){
        // Any previous header is cleared first, so calling this twice leaves only the newest view.
        if(ll_leftTitle.getChildCount()!=0){
            ll_leftTitle.removeAllViews();
        }
        ll_leftTitle.addView(v);
        //获取测量规则
        int w = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        //让控件自行计算大小
        v.measure(w,h);
        // UNSPECIFIED lets the header report its natural width, and copying that width to the left
        // list keeps the column under its header; for example, a 120px header gives a 120px-wide
        // list.
        ViewGroup.LayoutParams lp=lv_left.getLayoutParams();
        lp.width=v.getMeasuredWidth();
        lv_left.setLayoutParams(lp);
    }

    /**
     * 设置右表头
     */
    public void setRightTitle(View v){
        if(ll_rightTitle.getChildCount()!=0){
            ll_rightTitle.removeAllViews();
        }
        ll_rightTitle.addView(v);
    }
}
