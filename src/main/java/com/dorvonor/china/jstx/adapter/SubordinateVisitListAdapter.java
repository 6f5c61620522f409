/*
 * Shows one row per MyVisitModel with its name and a nested MyListView of that model's visit
 * records. Each nested list is drawn by a MyVisitListAdapter set to visit-record source 2 and type
 * 1. Tapping a nested record opens NewVisitActivity with the record's id, name and visit number,
 * and adds an edit flag when the stored "oa_userid" matches the record's visiting user.
 * changedData swaps the backing list and asks the list to redraw.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NewVisitActivity;
import com.dorvonor.china.jstx.model.MyVisitModel;
import com.dorvonor.china.jstx.model.VisitRecordModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;

public class SubordinateVisitListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyVisitModel> dataList;

    public SubordinateVisitListAdapter(Context context, ArrayList<MyVisitModel> _list) {
        this.context = context;
        dataList = _list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before any data arrives.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_subordinate_visit, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.myListView = (MyListView) convertView.findViewById(R.id.myListView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Row data is rebound on every call, recycled or not, because the holder only caches view
        // references.
        MyVisitModel visitModel = dataList.get(position);
        viewHolder.tv_name.setText(visitModel.getName());

        final ArrayList<VisitRecordModel> recordList = visitModel.getList();
        // A new inner adapter and click listener are built on each bind, so a recycled row shows
        // and opens the records of its current position rather than the one it last displayed.
        MyVisitListAdapter adapter = new MyVisitListAdapter(context, recordList);
        adapter.setVisitRecordFrom(2);
        adapter.setType(1);
        viewHolder.myListView.setAdapter(adapter);

        final ViewHolder holder = viewHolder;
        viewHolder.myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The click position includes the inner list's header views, so they are
                // subtracted to index recordList; with one header, a tap at pos 1 maps to record
                // 0.
                VisitRecordModel visitRecordModel = recordList.get(pos - holder.myListView.getHeaderViewsCount());
                Intent intent = new Intent(context, NewVisitActivity.class);
                intent.putExtra("screentoneNo", visitRecordModel.getId());
                intent.putExtra("screentoneName", visitRecordModel.getName());
                intent.putExtra("visitNo", visitRecordModel.getVisit_no());
                String visitUserId = visitRecordModel.getVisitUserId();
                // The empty-string default means equals is never called on a null stored id.
                String oa_userid = SharedPrefereceHelper.getString("oa_userid", "");
                if (oa_userid.equals(visitUserId)) {
                    // only the visiting user may edit the record
                    intent.putExtra("isEditable", true);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        MyListView myListView;
    }

    /**
     * The passed list is kept by reference, so later changes to it appear after the next notify.
     */
    public void changedData(ArrayList<MyVisitModel> visitList) {
        this.dataList = visitList;
        this.notifyDataSetChanged();
    }
}
