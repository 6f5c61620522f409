/*
 * Draws the steps of an approval flow from a list of JSONObject entries. Each row shows
 * "processName:" beside storageProcessReserve and a state icon. Fields are read with optString, so
 * a missing key reads as an empty string and falls into the default case instead of throwing.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ApprovalProcessAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JSONObject> sheetList;
    /**
     * Created once in the constructor from the supplied context and reused for every row.
     */
    private LayoutInflater inflater;


    public ApprovalProcessAdapter(Context context, ArrayList<JSONObject> sheetList) {
        super();
        this.context = context;
        this.sheetList = sheetList;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows nothing instead of failing.
        return sheetList==null?0:sheetList.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView==null){
            holder=new Holder();
            convertView=inflater.inflate(R.layout.item_handler_process,null);
            holder.img_processState=(ImageView) convertView.findViewById(R.id.img_processState);
            holder.tv_processName= (TextView) convertView.findViewById(R.id.tv_processName);
            holder.tv_processType= (TextView) convertView.findViewById(R.id.tv_processType);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }
        JSONObject object=sheetList.get(position);
        String processType=object.optString("processType");
                    // A processType of "1" hides the icon but keeps its space. Any other type
                    // shows one of three icons: processState "1" shows new_no, "2" shows new_yes,
                    // and anything else, including a missing value, shows new_none.
                    if ("1".equals(processType)){
                        holder.img_processState.setVisibility(View.INVISIBLE);
                    }else {
                        if ("1".equals(object.optString("processState"))){
                            holder.img_processState.setImageResource(R.drawable.new_no);
                        }else if ("2".equals(object.optString("processState"))){
                            holder.img_processState.setImageResource(R.drawable.new_yes);
                        }else {
                            holder.img_processState.setImageResource(R.drawable.new_none);
                        }
                        // Visibility is restored here because a recycled row may have been hidden
                        // by a type "1" step.
                        holder.img_processState.setVisibility(View.VISIBLE);
                    }

                // A colon is always appended, so a missing processName shows just ":".
                holder.tv_processType.setText( object.optString("processName")+":");
        holder.tv_processName.setText(object.optString("storageProcessReserve"));
        return convertView;
    }
    class Holder{
        ImageView img_processState;
        TextView tv_processName;
        TextView tv_processType;
    }
}
