/*
 * Shows PlanModel entries as plain text rows with creation time, file name, founder and a labelled
 * click count. A shared-preference flag chooses whether the time, founder and count views appear,
 * so the same adapter serves local and server lists.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.PlanModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;

public class AdministrationAdapter extends BaseAdapter {
    private Context context ;
    private ArrayList<PlanModel> list ;

    public AdministrationAdapter(Context context, ArrayList<PlanModel> list) {
        this.context = context;
        this.list = list ;
    }
    /**
     * Replaces the whole list and redraws. The rows are not clickable from here, since no
     * listeners are set.
     */
    public void changList(ArrayList<PlanModel> list){
        this.list = list ;
        AdministrationAdapter.this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
        // The model is fetched before any inflation, so a position outside the list fails before a
        // view is created.
        PlanModel planModel = list.get(position) ;
        Holder holder ;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.plan_list_item,
                    null);
            holder.plan_list_name = (TextView) convertView
                    .findViewById(R.id.plan_list_name);
            holder.plan_list_text = (TextView) convertView
                    .findViewById(R.id.plan_list_text);
            holder.plan_list_time = (TextView) convertView
                    .findViewById(R.id.plan_list_time);
            holder.plan_list_clickcount = (TextView) convertView.findViewById(R.id.tv_clickcount);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The "isLocalFile" flag is read again on each bind, defaulting to false, so it must be
        // set before a refresh for the layout to switch. Both branches set visibility because rows
        // are recycled.
        if(SharedPrefereceHelper.getBoolean("isLocalFile", false)){
            holder.plan_list_clickcount.setVisibility(View.GONE);
            holder.plan_list_name.setVisibility(View.GONE);
            holder.plan_list_time.setVisibility(View.GONE);
        }else{
            holder.plan_list_clickcount.setVisibility(View.VISIBLE);
            holder.plan_list_name.setVisibility(View.VISIBLE);
            holder.plan_list_time.setVisibility(View.VISIBLE);
        }
        holder.plan_list_name.setText(planModel.getFileCreatetime());
        holder.plan_list_text.setText(planModel.getFileName());
        holder.plan_list_time.setText(planModel.getFileFounder());
        // The count is prefixed with a fixed label, for example a count of 12 shows "点击量：12".
        holder.plan_list_clickcount.setText("点击量："+""+planModel.getCount());
        return convertView;
    }
}
