/*
 * Displays one daily work report as a zoomable picture and lets the user swipe to neighbouring
 * reports. Reports come either from the local "daytable" store or, for another user's reports,
 * from a server request. Each report's JSON is parsed by getList, which fills the row list and the
 * name, date and nodule header fields. Those fields then populate the off-screen tab_layout, which
 * SamplePagerAdapter renders to a bitmap. The gesture listener moves pos through tables and
 * repeats that parse-fill-render sequence.
 */
package com.dorvonor.china.jstx.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.GestureListener;
import com.dorvonor.china.jstx.view.ListViewForScrollView;
import com.dorvonor.china.office.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * 工作日报详情
 */
public class TableActivity1 extends NBActivity {

    private ListViewForScrollView listView;

    /**
     * Rows of the report on display, one map per work item; getList replaces this list and
     * MyAdapter reads it on each call.
     */
    private List<HashMap<String, String>> list;

    private MyAdapter adapter;

    private HackyViewPager mViewPager;

    private LinearLayout tab_layout;

    private TextView nameTextView;

    private TextView timeTextView;

    private TextView noduleTextView;

    private ProgressDialog dialog;

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DBManager dbManager;

    private JSONObject jsonObject;

    private MyGestureListener gestureListener;

    /**
     * Caches a row's eight text views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public TextView num;
        public TextView job;
        public TextView donetime;
        public TextView donetime_jh;
        public TextView donetime_sj;
        public TextView address;
        public TextView donecontent;
        public TextView nodone;
    }

    /**
     * Header values written by getList; a key missing from a report leaves the previous report's
     * value in place.
     */
    private String date;
    private String name;
    private String nodule;
    private List<Table> tables;
    /**
     * Index into tables of the report on display; it stays 0 when no report matches contentTime.
     */
    private int pos = 0;
    private String workjsons;

    /**
     * Time of the report to open first, matched against each Table's time; 0 when the intent has
     * no extra.
     */
    private long contentTime;

    /**
     * "he" loads reports from the server for mDistantId, "me" from the local store.
     */
    private String view_type;
    private String mDistantId="";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the DBManager opened in onCreate.
        dbManager.closeDB();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = new HackyViewPager(this);
        // -1 is ARGB 0xFFFFFFFF, opaque white.
        mViewPager.setBackgroundColor(-1);
        setContentView(mViewPager);
        // Inflated with no parent and never attached, so it serves only as the source of the
        // rendered picture.
        ScrollView tablayout = (ScrollView) LayoutInflater.from(this).inflate(R.layout.tablayout, null);
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在获取报表信息...");
        dialog.setCancelable(false);
        contentTime = getIntent().getLongExtra("contentTime", 0);
        view_type=getIntent().getStringExtra("view_type");
        dbManager = new DBManager(this);
        tab_layout = (LinearLayout) tablayout.findViewById(R.id.tab_layout);
        list = new ArrayList<>();
        tab_layout.setLongClickable(true);
        // The listener is also kept in a field so dispatchTouchEvent can forward every touch to
        // it.
        tab_layout.setOnTouchListener(gestureListener = new MyGestureListener(this));
        listView = (ListViewForScrollView) tablayout.findViewById(R.id.lv);
        nameTextView = (TextView) tablayout.findViewById(R.id.name);
        timeTextView = (TextView) tablayout.findViewById(R.id.time);
        noduleTextView = (TextView) tablayout.findViewById(R.id.nodule);
        // For any other view_type nothing is loaded and the pager never gets an adapter.
        if("he".equals(view_type)){
            mDistantId=getIntent().getStringExtra("mDistantId");
            allquest(mDistantId);
        }else if("me".equals(view_type)){
            tables = dbManager.query("daytable");
            if (tables == null) {
                tables = new ArrayList<>();
            }
            // If several tables share contentTime the last one wins; if none does, workjsons stays
            // null and getList yields an empty list.
            for (int i = 0; i < tables.size(); i++) {
                if (contentTime == tables.get(i).getTime()) {
                    pos = i;
                    workjsons = tables.get(i).getJson();
                }
            }
            // getList must run before the setText calls because it is what fills name, date and
            // nodule.
            list = getList(workjsons);
            nameTextView.setText(name);
            timeTextView.setText(date);
            noduleTextView.setText(nodule);
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
            // The pager adapter is set last so the bitmap is drawn after the header and list hold
            // their data.
            mViewPager.setAdapter(new SamplePagerAdapter());
        }

    }
    /**
     * tab_layout is never attached to the window (mViewPager shows it as a picture), so its swipe
     * listener gets the screen's touches from here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureListener.onTouch(tab_layout, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the blocking dialog and posts the user id; parseResponse, which dismisses that dialog,
     * handles the reply.
     */
    private void allquest(String userid) {
        dialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", userid);
        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "report/getDailyReportsByUser.ctl", data, "POST", "JSON");
    }
    @Override
    public void parseResponse(final NBRequest request) {
        super.parseResponse(request);
        dialog.dismiss();
        JSONObject jsonObj = request.getJSONObject();
        if (jsonObj == null) {
            showToast(R.string.net_connect_error);
        } else {
            // optInt gives -1 when the reply has no "code" key.
            int code = jsonObj.optInt("code", -1);
            // Only code 0 counts as success. Any other code, or none, shows the server's message.
            if (code == 0) {
            	// 用来存工作日报表的信息
            	if(jsonObj.has("body")){
            		// The server list replaces tables entirely, and the same contentTime matching
            		// as the local path then picks pos.
            		tables=new ArrayList<>();
                	try {
    					JSONArray array=jsonObj.getJSONArray("body");
    					for(int i=0;i<array.length();i++){
    						Table t=new Table();
    						JSONObject jsonObject=array.getJSONObject(i);
    						if(jsonObject.has("id")){
    							// The entry's "id" becomes the time compared with contentTime;
    							// entries without "id" get no time set here.
    							t.setTime(Long.parseLong(jsonObject.getString("id")));
    						}
    						// The whole entry is stored, so getList later reads its "content",
    						// "date", "name" and "nodule" keys.
    						t.setJson(jsonObject.toString());
    						tables.add(t);
    					}
    					if (tables == null) {
    			            tables = new ArrayList<>();
    			        }
    			        for (int i = 0; i < tables.size(); i++) {
    			            Log.d("tablesjson","tablesjson==============="+tables.get(i).getJson());
    			            Log.d("tablestime","tablestime==============="+tables.get(i).getTime());
    			            Log.d("contentTime","contentTime==============="+contentTime);
    			            if (contentTime == tables.get(i).getTime()) {
    			                pos = i;
    			                workjsons = tables.get(i).getJson();
    			            }
    			        }
                    	list = getList(workjsons);
                        adapter = new MyAdapter();
                        listView.setAdapter(adapter);
                        nameTextView.setText(name);
                        timeTextView.setText(date);
                        noduleTextView.setText(nodule);                 
                        mViewPager.setAdapter(new SamplePagerAdapter());
                    	
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
            		
            	}
            } else {
                Toast.makeText(this, request.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * left() steps back to the previous report and right() forward to the next; each reparses the
     * report's JSON and redraws the picture.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
            // At the first report nothing changes and only the toast appears.
            if (pos == 0) {
                Toast.makeText(TableActivity1.this, "没有更多日报了", Toast.LENGTH_LONG).show();
            } else {
                pos -= 1;
                // Replacing list before notifyDataSetChanged works because MyAdapter reads the
                // field, not a copy.
                workjsons = tables.get(pos).getJson();
                list = getList(workjsons);
                adapter.notifyDataSetChanged();
                nameTextView.setText(name);
                timeTextView.setText(date);
                noduleTextView.setText(nodule);
                // The picture is drawn again from the updated layout.
                mViewPager.setAdapter(new SamplePagerAdapter());
            }
            Log.e("test", "向左滑");
            return super.left();
        }

        @Override
        public boolean right() {
            // This also covers an empty tables list, since the bound is then -1, and none at all
            // (a "he" answer that failed).
            if (tables == null || pos >= tables.size() - 1) {
                Toast.makeText(TableActivity1.this, "没有更多日报了", Toast.LENGTH_LONG).show();
            } else {
                // Example: with three tables and pos 1, a right swipe moves to pos 2; a further
                // swipe hits the bound of 2 and only shows the toast.
                pos += 1;
                workjsons = tables.get(pos).getJson();
                list = getList(workjsons);
                adapter.notifyDataSetChanged();
                nameTextView.setText(name);
                timeTextView.setText(date);
                noduleTextView.setText(nodule);
                // A fresh adapter forces instantiateItem to run again, so the snapshot reflects
                // the newly filled layout.
                mViewPager.setAdapter(new SamplePagerAdapter());
            }
            Log.e("test", "向右滑");
            return super.right();
        }
    }

    /**
     * Holds a single page whose zoomable PhotoView shows a snapshot of tab_layout.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // The bitmap is taken when the page is created, so later layout changes show only once
            // a new adapter is set.
            photoView.setImageBitmap(convertViewToBitmap(tab_layout));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 将布局绘制为图片，宽大于高时旋转 90 度竖直显示
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED in both directions lets the layout take its natural size, which can exceed
        // the screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The drawing cache holds the view rendered at the size just laid out.
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: a 1200×800 render is rotated to 800×1200 so it fills a portrait screen; a
        // taller-than-wide render is returned unchanged.
        if (w > h) {
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        }
        return bitmap;
    }

    /**
     * Binds the rows in list to the table layout's ListViewForScrollView.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row map.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            if (v == null) {
                v = View.inflate(TableActivity1.this, R.layout.tablayout_item, null);
                holder = new ViewHolder();
                holder.num = (TextView) v.findViewById(R.id.num);
                holder.job = (TextView) v.findViewById(R.id.job);
                holder.donetime = (TextView) v.findViewById(R.id.donetime);
                holder.donetime_jh = (TextView) v.findViewById(R.id.donetime_jh);
                holder.donetime_sj = (TextView) v.findViewById(R.id.donetime_sj);
                holder.address = (TextView) v.findViewById(R.id.address);
                holder.donecontent = (TextView) v.findViewById(R.id.donecontent);
                holder.nodone = (TextView) v.findViewById(R.id.nodone);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Numbers rows from 1, so position 0 shows "1".
            holder.num.setText(position + 1 + "");
            holder.job.setText(list.get(position).get("workContent"));
            holder.donetime.setText(list.get(position).get("workTime"));
            holder.donetime_jh.setText(list.get(position).get("workTime_jh"));
            holder.donetime_sj.setText(list.get(position).get("workTime_sj"));
            holder.address.setText(list.get(position).get("workAddress"));
            // "ok" becomes a check mark and "no" a cross; any other value, including null, is
            // shown as is.
            if("ok".equals(list.get(position).get("workOk"))){
                holder.donecontent.setText("√");
            }else if("no".equals(list.get(position).get("workOk"))){
                holder.donecontent.setText("×");
            }else{
                holder.donecontent.setText(list.get(position).get("workOk"));
            }
            holder.nodone.setText(list.get(position).get("workOn"));
            return v;
        }
    }

    /**
     * Parses a report's JSON into one map per "content" item, copying only the keys present. It
     * also sets jsonObject and the name, date and nodule fields as a side effect. A null argument
     * returns an empty list and leaves those fields untouched.
     */
    public List<HashMap<String, String>> getList(String json) {
        List<HashMap<String, String>> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            jsonObject = new JSONObject(json);
            // Without "content" the list stays empty, but the header keys below are still read.
            if(jsonObject.has("content")){
                JSONArray array = jsonObject.getJSONArray("content");
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    JSONObject object = array.getJSONObject(i);
                    if(object.has("workAddress")){
                        hashMap.put("workAddress", object.getString("workAddress"));
                    }
                    if(object.has("workContent")){
                        hashMap.put("workContent", object.getString("workContent"));
                    }
                    if(object.has("workOk")){
                        hashMap.put("workOk", object.getString("workOk"));
                    }
                    if(object.has("workOn")){
                        hashMap.put("workOn", object.getString("workOn"));
                    }
                    if(object.has("workTime")){
                        hashMap.put("workTime", object.getString("workTime"));
                    }
                    if(object.has("workTime_jh")){
                        hashMap.put("workTime_jh", object.getString("workTime_jh"));
                    }
                    if(object.has("workTime_sj")){
                        hashMap.put("workTime_sj", object.getString("workTime_sj"));
                    }
                    list.add(hashMap);
                }
            }

            // Each header field changes only when its key is present.
            if(jsonObject.has("date")){
                date = jsonObject.getString("date");
            }
            if(jsonObject.has("name")){
                name = jsonObject.getString("name");
            }
            if(jsonObject.has("nodule")){
                nodule = jsonObject.getString("nodule");
            }
        } catch (JSONException e) {
            // After a parse error the rows read so far are still returned, and header fields not
            // yet reached keep their old values.
            e.printStackTrace();
        }
        return list;
    }
}
