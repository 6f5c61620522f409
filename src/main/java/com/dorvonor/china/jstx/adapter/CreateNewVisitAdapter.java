/*
 * Lists visit targets from VisitCommonModel items, showing type, name and address, with img_addLog
 * selected when the item's status is "0". Each row wires linear_addPlan to an external
 * VisitClickListener, passing the row position, and wires linear_visit to start
 * VisitCustomerOrDotActivity with the item's id, dataType, name and visit_no as extras. Both of
 * these containers are set to GONE on every bind. changedData swaps in a new list and refreshes
 * the view.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.VisitCustomerOrDotActivity;
import com.dorvonor.china.jstx.model.VisitCommonModel;

import java.util.ArrayList;

/**
 * 新拜访适配器
 */
public class CreateNewVisitAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VisitCommonModel> contentList;
    private int adapter_from;
    private VisitClickListener clickListener;

    public CreateNewVisitAdapter(Context context, ArrayList<VisitCommonModel> contentList, int adapter_from){
        this.context = context;
        this.contentList=contentList;
        this.adapter_from = adapter_from;
    }

    public VisitClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(VisitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        return contentList!=null?contentList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not exposed through the adapter; the model is read directly from
        // contentList by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        final VisitCommonModel visitCommonModel = contentList.get(position);
        // A recycled row keeps its Holder in the view tag, so lookups happen only when a row is
        // first inflated.
        if (convertView==null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_create_newvisit, null);
            holder.tv_companyName = (TextView) convertView.findViewById(R.id.tv_companyName);
            holder.tv_companyType = (TextView) convertView.findViewById(R.id.tv_companyType);
            holder.tv_companyAddress = (TextView) convertView.findViewById(R.id.tv_companyAddress);
            holder.img_addLog = (ImageView) convertView.findViewById(R.id.img_addLog);
            holder.linear_addPlan = (LinearLayout) convertView.findViewById(R.id.linear_addPlan);
            holder.linear_visit = (LinearLayout) convertView.findViewById(R.id.linear_visit);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        // Calling equals on the constant means a null status simply deselects the icon.
        if ("0".equals(visitCommonModel.getStatus())){
            holder.img_addLog.setSelected(true);
        }else {
            holder.img_addLog.setSelected(false);
        }
        holder.linear_addPlan.setVisibility(View.GONE);
        holder.linear_addPlan.setVisibility(View.GONE);//暂时没有
        holder.linear_visit.setVisibility(View.GONE);
        // Listeners are reattached on every bind so the captured position and model belong to the
        // row now shown, not to the item the recycled view held before.
        holder.linear_addPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setClickListener has supplied a listener.
                if (clickListener!=null) {
                    clickListener.VisitClick(v, position);
                }
            }
        });
        holder.linear_visit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras "clientOrDotId", "dataType", "title" and "visit_no" carry the tapped
                // item's id, data type, name and visit number to the visit screen.
                Intent intent = new Intent(context, VisitCustomerOrDotActivity.class);
                int dataType = visitCommonModel.getDataType();
                intent.putExtra("clientOrDotId",visitCommonModel.getId());
                intent.putExtra("dataType",dataType);
                intent.putExtra("title",visitCommonModel.getName());
                intent.putExtra("visit_no",visitCommonModel.getVisit_no());
                context.startActivity(intent);
            }
        });
        holder.tv_companyType.setText(visitCommonModel.getTypeName());
        holder.tv_companyName.setText(visitCommonModel.getName());
        holder.tv_companyAddress.setText(visitCommonModel.getAddress());
        return convertView;
    }

    class Holder{
        public TextView tv_companyName;
        public TextView tv_companyType;
        public TextView tv_companyAddress;
        public ImageView img_addLog;
        public LinearLayout linear_addPlan;
        public LinearLayout linear_visit;
    }

    /**
     * Callback for the add-plan area, receiving the clicked view and the row position.
     */
    public interface VisitClickListener{
        public void VisitClick(View v, int pos);
    }

    public void changedData(ArrayList<VisitCommonModel> contentList){
        this.contentList = contentList;
        notifyDataSetChanged();
    }
}
