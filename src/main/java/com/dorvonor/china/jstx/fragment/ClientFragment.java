/*
 * Shows the signed-in user's customers in a pull-to-refresh list and opens a map screen for a
 * tapped customer. The view is inflated once and cached, so later onCreateView calls reuse it with
 * its list and listeners. A load posts the user's personal number to the customer endpoint.
 * parseResponse then closes the progress dialog, ends the refresh, rebuilds clirntlist from the
 * JSON array and sets a fresh Myadapter. Each row's coordinates and name are also stored in shared
 * preferences under index-prefixed keys, and horizontal swipes on the list are passed on as
 * "PronFragment" broadcasts.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;
import com.dorvonor.tubiao.KeHumapActivity1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientFragment extends SuperFragment1 implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView> {


    private PullToRefreshListView parent;
    /**
     * Backing rows for Myadapter and for item clicks; parseResponse replaces their contents as a
     * whole on each successful customer response.
     */
    private ArrayList<Clientvo> clirntlist = new ArrayList<Clientvo>();
    private ListView listview;
    /**
     * Cached root view. It is non-null after the first onCreateView, and every later call skips
     * all setup and returns it unchanged.
     */
    private View BaseView;
    /**
     * The open loading dialog, or null when none is shown; showProgressDialog creates a dialog
     * only while this is null.
     */
    private ProgressDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only on the first creation, so the first request, the refresh listener and
        // the touch listeners are not added twice.
        if (BaseView==null) {
            BaseView = inflater.inflate(R.layout.client_fragment,container,false);
            // Requests the customer list at once; the dialog this shows is closed by
            // parseResponse.
            loadDataa("0");

            parent = (PullToRefreshListView) BaseView.findViewById(R.id.scroll_parent);
            parent.setOnRefreshListener(this);

            listview = parent.getRefreshableView();

            listview.setScrollbarFadingEnabled(true);
            listview.setDividerHeight(0);
            listview.setCacheColorHint(getResources().getColor(R.color.tm));
            listview.setSelector(android.R.color.transparent);
            //滚动条样式
            listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Enables pulling from the top only and puts the list into its refreshing state.
            startRefreshLoading();

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(getActivity(), KeHumapActivity1.class);
                    // The clicked position is one higher than the data index because the
                    // pull-to-refresh list has a header row ahead of the customers. For example,
                    // the first customer arrives as position 1 and reads clirntlist.get(0).
                    intent.putExtra("customerId", clirntlist.get(position-1).getCustomerNo());
                    startActivity(intent);
                }
            });

            // Touches on the list go to MyGestureListener, which turns left and right gestures
            // into broadcasts.
            listview.setOnTouchListener(new MyGestureListener(getActivity().getApplicationContext()));
        }

        return BaseView;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void loadData() {

    }


    /**
     * Shows the loading dialog and, only for type "0", posts personalNo (read from shared
     * preferences, empty when unset) to the customer endpoint. The reply comes back through
     * parseResponse. Any other type shows the dialog without sending a request.
     */
    private void loadDataa(String Typ){
        showProgressDialog();
        if ("0".equals(Typ)){
            HashMap<String,String> data = new HashMap<String,String>();
            data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum","") );
            NBRequest1 nbRequest = new NBRequest1();
            nbRequest.sendRequest1(resultHandler, "/app/customer/getAll.htk", data, "POST", "JSON", 500000);
        }
    }



    /**
     * Creates and shows a spinner dialog only when none is open, so back-to-back loads share one
     * dialog. It can be cancelled with the back key but not by touching outside it.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            // Clearing the field on any dismiss, including a user cancel, lets the next load
            // create a new dialog instead of keeping a reference to a closed one.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    /**
     * Does nothing when no dialog is open; otherwise it dismisses the dialog and clears the
     * reference.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void parseResponse(NBRequest1 request) {

        // The dialog and the refresh indicator are closed before parsing, so they end even when
        // the reply is null, unsuccessful or fails to parse.
        closeProgressDialog();
        parent.onRefreshComplete();

        try {
            JSONObject jsonObject = request.getJSONObject();
            if (jsonObject!=null&&jsonObject.has("success")){
                Object obcode = jsonObject.get("success");
                String str = obcode.toString();
                // success is compared as text, so a boolean false and the string "false" both
                // match. The "data" value is then shown as the error message.
                if (str.equals("false")) {
                    Object dataObject = jsonObject.get("data");
                    String message = dataObject.toString();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
                // Only a successful reply for the customer endpoint rebuilds the list; replies for
                // other URLs are ignored here.
                if (str.equals("true") && request.getUrl().equals("/app/customer/getAll.htk")){

                // Rows are parsed into a new list. clirntlist is replaced only after every row
                // parses, so a refresh replaces the list instead of appending to it.
                ArrayList<Clientvo> newList = new ArrayList<Clientvo>();
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i=0;i<data.length();i++){

                    // getString throws if any field is missing. The loop then stops, the list
                    // keeps its previous rows, and no new adapter is set.
                    JSONObject jsonObject1 = data.getJSONObject(i);
                    Clientvo clientvo = new Clientvo();
                    clientvo.setCustomerName(jsonObject1.getString("customerName"));
                    clientvo.setContact(jsonObject1.getString("linkman"));
                    clientvo.setAdress(jsonObject1.getString("adress"));
                    clientvo.setLat(jsonObject1.getString("lat"));
                    clientvo.setLng(jsonObject1.getString("lng"));
                    clientvo.setTypeName(jsonObject1.getString("typeName"));
                    clientvo.setGradeName(jsonObject1.getString("gradeName"));
                    clientvo.setAreaName(jsonObject1.getString("areaName"));
                    clientvo.setStatusName(jsonObject1.getString("statusName"));
                    clientvo.setAreaNo(jsonObject1.getString("areaNo"));
                    clientvo.setTypeNo(jsonObject1.getString("typeNo"));
                    clientvo.setCustomerNo(jsonObject1.getString("customerId"));
                    clientvo.setGradeNo(jsonObject1.getString("gradeNo"));
                    clientvo.setStatusNo(jsonObject1.getString("statusNo"));
                    // Keys join the row index and the field name; for example, row 2 writes
                    // "2lat", "2lng" and "2customerName". These writes happen as each row parses,
                    // so rows before a failing one are already stored.
                    SharedPrefereceHelper.putString(i+"lat", jsonObject1.getString("lat"));
                    SharedPrefereceHelper.putString(i+"lng", jsonObject1.getString("lng"));
                    SharedPrefereceHelper.putString(i+"customerName", jsonObject1.getString("customerName"));
                    newList.add(clientvo);
                }
                clirntlist.clear();
                clirntlist.addAll(newList);
                // A new adapter is set each time rather than notifying the old one.
                Myadapter myadapter = new Myadapter();
                listview.setAdapter(myadapter);
            } }} catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化上拉加载下拉刷新事件，并加载数据
     */
    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        // The arguments (false, true, false) select PULL_FROM_START and set only the top labels;
        // the bottom pull stays disabled.
        initPullToRefreshLabel(false, true, false);
        //开始刷新
        parent.setRefreshing();
    }

    /**
     * Maps the two flags to a mode: both true gives BOTH, only blUp gives PULL_FROM_START, only
     * blDown gives PULL_FROM_END, and neither gives DISABLED. Labels are set only while the
     * fragment is attached, because getResources needs a host activity.
     */
    private void initPullToRefreshLabel(boolean isFirst, boolean blUp, boolean blDown) {
        if (blUp && blDown) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            if (blUp) {
                parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                if (blDown) {
                    parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    parent.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        }
        /**
         * isFirst为true时只初始化下拉的文字；
         * 为false时按blUp、blDown分别初始化下拉和上拉的文字；
         */
        if (isFirst) {
            ILoadingLayout startLabelst = parent.getLoadingLayoutProxy(true, false);
            if (isAdded()) {
                startLabelst.setPullLabel(getResources().getString(R.string.pull_down_refresh));
                startLabelst.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
                startLabelst.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
            }
        } else {
            if (blUp) {
                ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
                if (isAdded()) {
                    startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
                    startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
                    startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
                }
            }
            if (blDown) {
                ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
                if (isAdded()) {
                    endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
                    endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
                    endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));
                }
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A header pull reloads with type "0"; a footer pull passes "1".
        if (refreshView.isHeaderShown()) {
            this.loadDataa("0");
        } else if (refreshView.isFooterShown()) {
            this.loadDataa("1");
        }
    }



    /**
     * Passes left and right gestures on as broadcasts with action "PronFragment". The "Pron" extra
     * is "3" for left and "1" for right, and each method then returns the base class result.
     */
    private class MyGestureListener extends GestureListener{

        public MyGestureListener(Context context) {
            super(context);

        }
        @Override
        public boolean left() {


            Intent intent = new Intent();
            intent.setAction("PronFragment");
            intent.putExtra("Pron", "3");
            getActivity().sendBroadcast(intent);

            return super.left();
        }

        @Override
        public boolean right() {

            Intent intent = new Intent();
            intent.setAction("PronFragment");
            intent.putExtra("Pron", "1");
            getActivity().sendBroadcast(intent);

            return super.right();
        }

        @Override
        public boolean doubleclick() {
            return super.doubleclick();
        }
    }




    /**
     * Keeps the row's views in the row's tag so that recycled rows skip findViewById.
     */
    class ViewHolder{
        ImageView image_tou;//头像
        TextView  kehu_name;//名字
        TextView  kehu_lianxi;//联系人
        TextView  kehu_dizhi;//地址
    }

    /**
     * Reads clirntlist directly, so after the list changes a new adapter must be set, as
     * parseResponse does, or the adapter must be notified. getItem returns null and getItemId
     * returns 0, so clicks rely on the position instead.
     */
    class Myadapter extends BaseAdapter {


        @Override
        public int getCount() {
            return clirntlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.kehu_my_list, null);
                viewHolder.image_tou = (ImageView) convertView.findViewById(R.id.image_tou);
                viewHolder.kehu_name = (TextView) convertView.findViewById(R.id.kehu_name);
                viewHolder.kehu_lianxi = (TextView) convertView.findViewById(R.id.kehu_lianxi);
                viewHolder.kehu_dizhi  = (TextView) convertView.findViewById(R.id.kehu_dizhi);

                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            // A recycled row gets all three texts overwritten, so no text from an earlier row
            // remains.
            Clientvo clientvo = clirntlist.get(position);
            viewHolder.kehu_name.setText(clientvo.getCustomerName());
            viewHolder.kehu_lianxi.setText(clientvo.getContact());
            viewHolder.kehu_dizhi.setText(clientvo.getAdress());

            return convertView;
        }
    }
}
