/*
 * Shows a flat list of FileModel rows in the same row layout that AdminOutsideAdapter uses for its
 * nested lists: creation time, file name, founder, click count and a server thumbnail. A flag
 * passed to changeData shows or hides the eye area, and tapping that area opens
 * BrowsingHistoryActivity for the row's file number.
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

import com.bumptech.glide.Glide;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.BrowsingHistoryActivity;
import com.dorvonor.china.jstx.model.FileModel;
import com.dorvonor.china.jstx.tools.StringTools;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.util.ArrayList;

public class AdminSecondAdapter extends BaseAdapter {
    private Context Subcontext;
    private ArrayList<FileModel> list;
    /**
     * Starts true, so the eye area is visible until changeData passes false.
     */
    private boolean isShow = true;


    public AdminSecondAdapter(Context context, ArrayList<FileModel> list) {
        this.Subcontext = context;
        this.list = list;
    }

    /**
     * Replaces the list and the eye-visibility flag together, then redraws every row.
     */
    public void changeData(ArrayList<FileModel> list,boolean isIntentEye) {
        this.list = list;
        isShow = isIntentEye;
        AdminSecondAdapter.this.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
            InnerViewHolder holder;

            if (convertView == null) {
                holder = new InnerViewHolder();
                convertView = LayoutInflater.from(Subcontext).inflate(R.layout.admin_innerlist_item, null);
                holder.plan_list_name = (TextView) convertView
                        .findViewById(R.id.plan_list_name);
                holder.plan_list_text = (TextView) convertView
                        .findViewById(R.id.plan_list_text);
                holder.plan_list_time = (TextView) convertView
                        .findViewById(R.id.plan_list_time);
                holder.plan_list_clickcount = (TextView) convertView
                        .findViewById(R.id.tv_clickcount);
                holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.img_count = (ImageView) convertView.findViewById(R.id.img_count);
                holder.ll_eye = (LinearLayout) convertView.findViewById(R.id.ll_eye);
                convertView.setTag(holder);
            } else {
                holder = (InnerViewHolder) convertView.getTag();
            }

            final FileModel  fileModel = list.get(position);
            holder.plan_list_name.setText(fileModel.getFileCreatetime());
            holder.plan_list_text.setText(StringTools.ToDBC(fileModel.getFileName()));
            holder.plan_list_time.setText(fileModel.getFileFounder());
            holder.plan_list_clickcount.setText(fileModel.getCount()+"");
            // INVISIBLE, not GONE, keeps the eye area's space so rows line up in both modes.
            if (isShow){
                holder.ll_eye.setVisibility(View.VISIBLE);
            }else{
                holder.ll_eye.setVisibility(View.INVISIBLE);
            }


            String imageName = fileModel.getImagePath();
            // The thumbnail URL is the server base plus the image path as the filePath query
            // value. It is loaded by Glide with a placeholder and center crop.
            String imagePath = SysConstants.SERVER1+"/app/fileAttachment/getIamagePath.htk?filePath="+imageName;
            //网络请求获取图片
            Glide.with(Subcontext).load(imagePath).centerCrop().placeholder(R.drawable.new_photo_adimin).crossFade().into(holder.img_pic);

                // Attached whatever the count or visibility, so while the eye area is visible a
                // row with zero clicks still opens the history screen.
                holder.ll_eye.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Subcontext,BrowsingHistoryActivity.class);
                        intent.putExtra("fileNo",fileModel.getFileNo());
                        Subcontext.startActivity(intent);
                    }
                });


            return convertView;
        }

        /**
         * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
         */
        class InnerViewHolder {
            TextView plan_list_time;
            TextView plan_list_name;
            TextView plan_list_text;
            ImageView img_pic;
            TextView plan_list_clickcount;
            ImageView img_count;
            LinearLayout ll_eye;

        }
    }
