/*
 * Shows one row per CustomerListModel with the customer's name and address. changList replaces the
 * backing list and redraws. The Handler passed to the constructor is stored in a field, and the
 * context is used to inflate the rows.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CustomerListModel;

import java.util.ArrayList;

public class VisitClientAdapter extends BaseAdapter {
    private ArrayList<CustomerListModel> list;
    private Handler handler;
    private Context context;

    public VisitClientAdapter(Context context, ArrayList<CustomerListModel> list, Handler handler) {
        this.list = list;
        this.context = context;
        this.handler = handler;
    }

    /**
     * The list is kept by reference, so later changes to it appear after the next notify.
     */
    public void changList(ArrayList<CustomerListModel> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Requires a non-null list; its size is the row count.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and reused through the tag on recycling.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.visitclient_item, null);
            holder.customerName = (TextView) convertView.findViewById(R.id.tv_clientName);
            holder.customerAddress = (TextView) convertView.findViewById(R.id.tv_clientAdress);
            holder.customerPlan = (TextView) convertView.findViewById(R.id.tv_visitPlan);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name and address are set on every bind because recycled views still hold the previous
        // row's text.
        CustomerListModel customerListModel = list.get(position);
        String address = customerListModel.getAddress();
        String name = customerListModel.getName();
        holder.customerAddress.setText(address);
        holder.customerName.setText(name);
        return convertView;
    }

    class ViewHolder {
        TextView customerName;
        TextView customerAddress;
        TextView customerPlan;
    }
}
