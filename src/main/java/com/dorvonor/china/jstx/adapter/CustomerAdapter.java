/*
 * Shows customers in clientarea_item rows with name, contact names joined by newlines, and
 * address. Taps are not handled here but forwarded as Message objects to the Handler given at
 * construction. Address sends what=2 with the CustomerListModel, contacts send what=1 with its
 * linkman list, and name sends what=3 with the model, so the receiving Handler must interpret
 * these codes. MyOnclick binds the position at bind time and forwards the click to onclick.
 * changeList replaces the backing list and refreshes.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.CustomerListModel;

import java.util.ArrayList;

/**
 * 客获取客户列表适配器
 */
public class CustomerAdapter extends BaseAdapter {

    private ArrayList<CustomerListModel> mList;
    private Context mcontext;
    Handler handler;

    public CustomerAdapter(ArrayList<CustomerListModel> mList, Context mcontext, Handler handler) {
        this.mList = mList;
        this.mcontext = mcontext;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // There is no null check, so mList must be non-null whenever the list asks for a count.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.clientarea_item, null);
            holder.customerAddress = (TextView) convertView.findViewById(R.id.customerAddress);
            holder.customerLinkman = (TextView) convertView.findViewById(R.id.customerLinkman);
            holder.customerName = (TextView) convertView.findViewById(R.id.customerName);

            holder.relateAddress = (RelativeLayout) convertView.findViewById(
                    R.id.relate_address);
            holder.relateLinkman = (RelativeLayout) convertView.findViewById(
                    R.id.relate_linkman);
            holder.relateName = (RelativeLayout) convertView.findViewById(R.id.relate_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CustomerListModel model = mList.get(position);

        holder.customerAddress.setText(model.getAddress());
        ArrayList<CustomerItemModel> linkman = model.getLinkman();
        // Clearing the text matters because a recycled row would otherwise keep the previous
        // customer's contacts.
        if (linkman == null || linkman.size() == 0) {
            holder.customerLinkman.setText("");
        } else {
            StringBuilder builder = new StringBuilder();
            String linkname = "";
            CustomerItemModel itemModel = null;
            // Names are separated but not terminated by a newline, e.g. contacts "Li" and "Wang"
            // produce "Li\nWang".
            for (int i = 0; i < linkman.size(); i++) {
                itemModel = linkman.get(i);
                linkname = itemModel.getLinkman();
                builder.append(linkname);
                if (i != linkman.size() - 1) {
                    builder.append("\n");
                }
            }
            holder.customerLinkman.setText(builder.toString());
        }
        holder.customerName.setText(model.getName());

        // A new listener is created on each bind so the position it carries matches the customer
        // now in this row.
        holder.customerAddress.setOnClickListener(new MyOnclick(holder, position) {

            @Override
            void onclick(ViewHolder h, int p) {
                Message msg = new Message();
                msg.what = 2;
                // The model is read from mList when the click happens, so after changeList the
                // same index resolves against the new list.
                CustomerListModel listModel = mList.get(p);
                msg.obj = listModel;
                handler.sendMessage(msg);
            }
        });
        holder.customerLinkman.setOnClickListener(new MyOnclick(holder, position) {
            @Override
            void onclick(ViewHolder h, int p) {
                Message msg = new Message();
                msg.what = 1;
                CustomerListModel listModel = mList.get(p);
                ArrayList<CustomerItemModel> linkman = listModel.getLinkman();
                // The message object is the raw linkman list, which may be null or empty when the
                // customer has no contacts.
                msg.obj = linkman;
                handler.sendMessage(msg);
            }
        });

        holder.customerName.setOnClickListener(new MyOnclick(holder, position) {
            @Override
            void onclick(ViewHolder h, int p) {
                Message msg = new Message();
                msg.what = 3;
                CustomerListModel listModel = mList.get(p);
                msg.obj = listModel;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    /**
     * Adapts View.OnClickListener to a callback that receives the holder and position stored when
     * the row was bound.
     */
    abstract class MyOnclick implements View.OnClickListener {

        ViewHolder holder;
        int pos;

        public MyOnclick(ViewHolder h, int p) {
            holder = h;
            pos = p;
        }

        @Override
        public void onClick(View v) {
            onclick(holder, pos);
        }

        abstract void onclick(ViewHolder h, int p);
    }

    class ViewHolder {
        TextView customerName, customerLinkman, customerAddress;
        RelativeLayout relateName;
        RelativeLayout relateLinkman;
        RelativeLayout relateAddress;
    }

    /**
     * Swapping the reference and notifying makes the list redraw from the new data.
     */
    public void changeList(ArrayList<CustomerListModel> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }
}
