/*
 * Lists form type names as chips, read from "typeName" in each JSONObject. The first row is drawn
 * as selected (checked background, white text) and the rest as unselected. changDataChanged swaps
 * the list and redraws; the selected look follows position 0 only, not any stored state.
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

public class DynamicFormTypeAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list; getCount does not check for null, so callers have
     * to pass a list.
     */
    private ArrayList<JSONObject> typeArrayList = new ArrayList<JSONObject>();

    private final LayoutInflater inflater;

    public DynamicFormTypeAdapter(Context context, ArrayList<JSONObject> typeArrayList) {
        this.context = context;
        this.typeArrayList = typeArrayList;

        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return typeArrayList.size();
    }

    /**
     * Returns null and an id of 0, so callers read the list by position themselves.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TypeHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_formtype_select, null);
            holder = new TypeHolder();
            holder.tv_formTypeName = (TextView) convertView.findViewById(R.id.tv_formTypeName);
            convertView.setTag(holder);
        } else {
            holder = (TypeHolder) convertView.getTag();
        }
        // Both branches set the style because rows are recycled: a view first used at position 0
        // would otherwise keep the checked look at another position.
        if (position == 0) {
            holder.tv_formTypeName.setBackgroundResource(R.drawable.radiochecked);
            holder.tv_formTypeName.setTextColor(Color.WHITE);
        } else {
            holder.tv_formTypeName.setBackgroundResource(R.drawable.radionormal);
            holder.tv_formTypeName.setTextColor(Color.BLACK);
        }
        String name = typeArrayList.get(position).optString("typeName");
        holder.tv_formTypeName.setText(name);
        return convertView;
    }

    /**
     * 修改数据
     *
     * @param _typeArrayList
     */
    public void changDataChanged(ArrayList<JSONObject> _typeArrayList) {
        this.typeArrayList = _typeArrayList;
        notifyDataSetChanged();
    }

    class TypeHolder {
        public TextView tv_formTypeName;
    }
}
