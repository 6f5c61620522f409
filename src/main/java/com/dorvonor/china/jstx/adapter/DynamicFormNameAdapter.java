/*
 * Lists form names as text chips, one per JSONObject, read from "formName". Every row is drawn in
 * the unselected style, and changDataChanged replaces the list and redraws.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class DynamicFormNameAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JSONObject> sheetDatas;

    private final LayoutInflater inflater;

    public DynamicFormNameAdapter(Context context, ArrayList<JSONObject> _sheetDatas) {
        this.context = context;
        this.sheetDatas = _sheetDatas;

        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return sheetDatas == null ? 0 : sheetDatas.size();
    }

    /**
     * getItem and getItemId return null and 0, so click handlers have to read the list by position
     * themselves.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_formname_select, null);
            holder = new Holder();
            holder.tv_formName = (TextView) convertView.findViewById(R.id.tv_formName);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Background and colour are reset on each bind so a recycled view never keeps another
        // style.
        holder.tv_formName.setBackgroundResource(R.drawable.radionormal);
        holder.tv_formName.setTextColor(Color.BLACK);
        JSONObject object = sheetDatas.get(position);
        holder.tv_formName.setText(object.optString("formName"));
        return convertView;
    }

    /**
     * 修改数据
     *
     * @param _sheetDatas
     */
    public void changDataChanged(ArrayList<JSONObject> _sheetDatas) {
        // A null list is allowed and shows no rows, because getCount checks for null.
        this.sheetDatas = _sheetDatas;
        notifyDataSetChanged();
    }

    class Holder {
        public TextView tv_formName;
    }
}
