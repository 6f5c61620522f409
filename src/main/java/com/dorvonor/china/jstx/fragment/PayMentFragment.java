/*
 * Hosts a pull-to-refresh list whose behavior lies in its swipe listener. onCreateView inflates
 * and styles the view once and keeps it in BaseView for later calls. A left swipe broadcasts
 * "PronFragment" with "Pron" = "1" and shows "管理"; a right swipe sends "4" and shows "报表".
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.office.GestureListener;

public class PayMentFragment extends SuperFragment1 implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private View BaseView;

    private PullToRefreshListView parent;
    private ListView listview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs once per instance; later calls return the cached view with its listeners already
        // attached.
        if (BaseView == null) {
            BaseView = inflater.inflate(R.layout.pay_ment_fragement, container, false);
            parent = (PullToRefreshListView) BaseView.findViewById(R.id.scroll_parent);
            parent.setOnRefreshListener(this);
            listview = parent.getRefreshableView();
            listview.setScrollbarFadingEnabled(true);
            listview.setDividerHeight(0);
            listview.setCacheColorHint(getResources().getColor(R.color.tm));
            listview.setSelector(android.R.color.transparent);
            listview.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);


            // The gesture detector gets the application context, while the broadcasts and toasts
            // use getActivity() at the time of the swipe.
            listview.setOnTouchListener(new MyGestureListener(getActivity().getApplicationContext()));
        }
        return BaseView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 request1) {

    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }


    private class MyGestureListener extends GestureListener {
        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
            // Each swipe builds a fresh intent; the return value is whatever GestureListener
            // decides for the gesture.
            Intent intent = new Intent();
            intent.setAction("PronFragment");
            intent.putExtra("Pron", "1");
            getActivity().sendBroadcast(intent);
            Toast.makeText(getActivity(), "管理", Toast.LENGTH_SHORT).show();
            return super.left();
        }

        @Override
        public boolean right() {
            Intent intent = new Intent();
            intent.setAction("PronFragment");
            intent.putExtra("Pron", "4");
            getActivity().sendBroadcast(intent);
            Toast.makeText(getActivity(), "报表", Toast.LENGTH_SHORT).show();
            return super.right();
        }

        @Override
        public boolean doubleclick() {
            return super.doubleclick();
        }
    }

}
