/*
 * Lists the points of interest returned by a Baidu map search in the track_detail row layout. The
 * number view is hidden, the search icon is shown, and each row shows the place's address and
 * name. changeList swaps in new results and redraws.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

public class BaiduSearchAdapter extends BaseAdapter {
    private ArrayList<PoiInfo> list;
    private Context context;
    public BaiduSearchAdapter(Context context, ArrayList<PoiInfo> searchList1) {
        this.context = context;
        list = searchList1;
    }
    /**
     * Replaces the results wholesale, which is how each new search refreshes the list.
     */
    public void changeList(ArrayList<PoiInfo> list){
        this.list = list;
        notifyDataSetChanged();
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
        Holder holder;
        if(convertView==null){
            holder=new Holder();
            convertView= LayoutInflater.from(context).inflate(R.layout.track_detail,null);
            holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
            holder.tv_none=(TextView)convertView.findViewById(R.id.tv_num);
            holder.tv_location=(TextView)convertView.findViewById(R.id.tv_time);
            holder.img_search=(ImageView) convertView.findViewById(R.id.img_search);
            convertView.setTag(holder);
        }else{
            holder=(Holder)convertView.getTag();
        }
        // track_detail is also used elsewhere with a number view, so each bind hides tv_num and
        // shows the search icon for recycled rows.
        holder.tv_none.setVisibility(View.GONE);
        holder.img_search.setVisibility(View.VISIBLE);
        holder.tv_address.setText("");
        holder.tv_location.setText("");
        PoiInfo poiInfo=list.get(position);
        holder.tv_address.setText(poiInfo.address);
        // The place name goes into the view found by R.id.tv_time, held here as tv_location.
        holder.tv_location.setText(poiInfo.name);
        return convertView;
    }
    /**
     * Holds the row's child views in the convertView tag, so recycled rows avoid repeated lookups.
     */
    class Holder{
        TextView tv_address;
        TextView tv_none;
        TextView tv_location;
        ImageView img_search;
    }
}
