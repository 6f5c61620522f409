/*
 * Shows a grid of image tiles, one per drawable resource id in imgList, each sized as a square a
 * quarter of the display width. The context must be an Activity, because the width is read from
 * its window manager when a tile view is first created.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

public class WorkBenchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> imgList = new ArrayList<Integer>();

    public WorkBenchAdapter(Context context,
                            ArrayList<Integer> img_list) {
        this.context = context;
        this.imgList = img_list;
    }

    public int getCount() {
        return this.imgList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Width is in pixels; a 1080-pixel display gives 270 by 270 tiles. It is measured only
            // for new views, so recycled tiles keep the size set when they were created.
            int width = ((Activity) this.context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.item_workbench, null);

            holder = new ItemHolder();
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    width / 4, width / 4);
            holder.img_workMarkItem = ((ImageView) convertView
                    .findViewById(R.id.img_icon));

            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        }else{
            holder = (ItemHolder) convertView.getTag();
        }
        // Each entry is used as a drawable resource id.
        holder.img_workMarkItem.setImageResource(imgList.get(position).intValue());
        return convertView;
    }

    class ItemHolder {
        ImageView img_workMarkItem;

        ItemHolder() {
        }
    }
}
