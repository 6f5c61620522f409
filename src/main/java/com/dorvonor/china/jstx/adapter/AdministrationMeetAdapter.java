/*
 * Lists meeting notices. Each row shows the title, a clock time cut from the notice date string,
 * and a status label chosen by the notice's state code.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.MeeTingModel;

import java.util.ArrayList;

/**
 * The list is set once in the constructor, and no method here replaces it.
 */
public class AdministrationMeetAdapter extends BaseAdapter {
    private ArrayList<MeeTingModel> list;
    private Context context;

    public AdministrationMeetAdapter(Context context, ArrayList<MeeTingModel> list) {
        this.context = context;
        this.list = list;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.meeting_list, null);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_date = (TextView) convertView.findViewById(R.id.text_date);
            viewHolder.tv_meetTime = (TextView) convertView.findViewById(R.id.tv_meetTime);
            viewHolder.text_guoqi= (TextView) convertView.findViewById(R.id.text_guoqi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text_name.setText(list.get(position).getNoticeTitle());
        String noticeDate = list.get(position).getNoticeDate();
        // 取时间中的"时:分"部分
        String time = noticeDate.substring(noticeDate.length()-8,noticeDate.length()-3);
        viewHolder.text_date.setText(time);
        // getState() must not be null. "0" hides the status label and shows the time views. "1"
        // and "2" set the label text and show it, and other values change nothing.
        if (list.get(position).getState().equals("1")){
            viewHolder.text_guoqi.setText("已过期");
            viewHolder.text_guoqi.setVisibility(View.VISIBLE);
        }else if (list.get(position).getState().equals("0")){
            viewHolder.text_guoqi.setVisibility(View.INVISIBLE);
            viewHolder.tv_meetTime.setVisibility(View.VISIBLE);
            viewHolder.text_date.setVisibility(View.VISIBLE);
        }else if (list.get(position).getState().equals("2")){
            viewHolder.text_guoqi.setText("已作废");
            viewHolder.text_guoqi.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
