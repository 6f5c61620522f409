/*
 * Lists the names of dots belonging to a customer in item_tv_rightarrow rows. When isShowAll is
 * false only the first three dots are shown; changedData replaces the list and this flag together
 * and refreshes.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.VisitCommonModel;

import java.util.ArrayList;

/**
 * 客户下的所有网点列表
 */
public class DotInCustomerAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VisitCommonModel> dotList;
    private boolean isShowAll;

    public DotInCustomerAdapter(Context context, ArrayList<VisitCommonModel> dotList, boolean isShowAll){
        this.context = context;
        this.dotList = dotList;
        this.isShowAll = isShowAll;
    }

    @Override
    public int getCount() {
        // Caps the count at three unless showing all, e.g. five dots with isShowAll false give 3
        // and two dots give 2; since positions stay below the count, only the first three items
        // are bound.
        return isShowAll == true ? dotList.size() : (dotList.size()>3 ? 3 : dotList.size());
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
        VisitCommonModel model = dotList.get(position);
        VisitHolder holder;
        // The holder stored in a recycled view's tag avoids a repeated findViewById.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_rightarrow, null);
            holder = new VisitHolder();
            holder.tv_dotName= (TextView) convertView.findViewById(R.id.tv_dotName);
            convertView.setTag(holder);
        }else {
            holder = (VisitHolder) convertView.getTag();
        }
        holder.tv_dotName.setText(model.getName());
        return convertView;
    }

    class VisitHolder{
        TextView tv_dotName;
    }

    public void changedData(ArrayList<VisitCommonModel> dotList, boolean isShowAll){
        this.isShowAll = isShowAll;
        this.dotList = dotList;
        notifyDataSetChanged();
    }
}
