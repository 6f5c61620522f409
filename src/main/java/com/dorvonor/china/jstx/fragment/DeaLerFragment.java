/*
 * Shows a pull-to-refresh list whose horizontal swipes are turned into broadcasts with action
 * "dealer" that carry a direction code. onCreateView builds the list once and keeps the root view
 * in a field, so it is reused if the fragment's view is created again. The refresh, click, data
 * and response callbacks have empty bodies, so no data is loaded here.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.office.GestureListener;

public class DeaLerFragment extends SuperFragment1 implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView parent;
    private View BaseView;
    private ListView listview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only on the first call; later calls return the same root without
        // new listeners.
        if (BaseView == null) {
            BaseView = inflater.inflate(R.layout.pay_ment_fragement, container,
                    false);
            parent = (PullToRefreshListView) BaseView
                    .findViewById(R.id.scroll_parent);
            parent.setOnRefreshListener(this);
            listview = parent.getRefreshableView();
            listview.setScrollbarFadingEnabled(true);
            listview.setDividerHeight(0);
            // Sets the list's cache colour hint from R.color.tm.
            listview.setCacheColorHint(getResources().getColor(R.color.tm));
            listview.setSelector(android.R.color.transparent);
            listview.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
            // The application context is passed so the listener holds no reference to the
            // activity.
            View.OnTouchListener mGestureListener = new MyGestureListener(
                    getActivity().getApplicationContext());
            listview.setOnTouchListener(mGestureListener);
        }
        return BaseView;
    }

    @Override
    public void parseResponse(NBRequest1 request) {

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void dissmisshead() {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void notifyData() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void loadData() {

    }

    /**
     * Maps left and right gestures to broadcasts that a receiver for "dealer" can act on.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
            Intent intent = new Intent();
            intent.setAction("dealer");
            // A left swipe sends deal "3"; a right swipe sends deal "1".
            intent.putExtra("deal", "3");
            DeaLerFragment.this.getActivity().sendBroadcast(intent);
            // The superclass result decides whether the gesture counts as handled.
            return super.left();
        }

        @Override
        public boolean right() {
            Intent intent = new Intent();
            intent.setAction("dealer");
            intent.putExtra("deal", "1");
            DeaLerFragment.this.getActivity().sendBroadcast(intent);
            return super.right();
        }

        @Override
        public boolean doubleclick() {
            return super.doubleclick();
        }

    }
}
