/*
 * Shows the list of matters waiting for the user's approval. initlayout registers a receiver for
 * "MattersDataChanged", resets two shared-preference flags, clears sousuodata and loads the list
 * through DownLoadDialogUtils.loadDataa with the "PendingApproval" tag. Each later broadcast runs
 * the same load. A left swipe on the list sends a "result_for" broadcast with Sche "2". The
 * receiver is held from initlayout until onDestroy, and sousuodata is also cleared whenever the
 * fragment is hidden.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;

/**
 * 待我审批
 */
@SuppressLint("HandlerLeak")
public class PendingApprovalFragment extends MattersSuperFragment {

    private CheckBox checkBox_zy;
    private RelativeLayout suosou_remo;
    private EditText editText_ss;
    private CheckBox checkBox_tbzy;
    private CheckBox checkBox_yb;
    private TextView star_time;
    private TextView stop_time;

    private static final int GET_FILE_FROM_LOCAL = 8;
    private static final int PUBLISH_IMAGE = 11;

    public static final int GET_PHOTO_FROM_ALBUM = 1;
    public static final int GET_PHOTO_FROM_CAMERA = 0;

    private MyBroadcastReceiver receiver;
    @Override
    public void initlayout() {
        super.initlayout();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("MattersDataChanged");// 只有持有相同的action的接受者才能接收此广播
        receiver = new MyBroadcastReceiver();
        // 注册广播
        getActivity().registerReceiver(receiver, mFilter);
        SharedPrefereceHelper.putString("PULLUP", "0");

        SharedPrefereceHelper.putString("ReplyName", "0");
        // Emptied before the load so loadDataa is handed a blank search list, not rows left from
        // an earlier visit.
        sousuodata.clear();

        DownLoadDialogUtils.loadDataa("0", mContext, resultHandler, dynamicList, sousuodata, COUNT, "PendingApproval");
        // The listener is set on the list view, so swipes over the rows reach left(), right() and
        // doubleclick().
        GestureListener gListener = new MyGestureListener(mContext);
        getListview().setOnTouchListener(gListener);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again does not reload it; reloads come only from initlayout and the
        // broadcast.
        if (hidden) {
            sousuodata.clear();
        }
    }

    @Override
    protected String getMatterType() {
        return "PendingApproval";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initlayout; both go through the host activity.
        getActivity().unregisterReceiver(receiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Same load as in initlayout, except that sousuodata is not cleared first.
            if ("MattersDataChanged".equals(action)) {
                DownLoadDialogUtils.loadDataa("0", mContext, resultHandler, dynamicList, sousuodata, COUNT, "PendingApproval");
            }
        }

    }

    // 整个页面使用手势监听
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
            // The swipe is announced by broadcast; super.left() still decides the return value.
            Intent intent = new Intent();
            intent.setAction("result_for");
            intent.putExtra("Sche", "2");
            mContext.sendBroadcast(intent);
            return super.left();
        }

        @Override
        public boolean right() {
            return super.right();
        }

        @Override
        public boolean doubleclick() {

            return super.doubleclick();
        }
    }

}
