/*
 * Binds a two-level list: each outer row is one PlanModel holding a nested MyListView of that
 * plan's FileModel entries, drawn by a fresh InnerAdapter on every bind. The constructor's title
 * picks the mode. When it equals "本地文件", the header is hidden, inner rows show only the file name,
 * and tapping a file opens it from the JsxtFile folder on external storage. Otherwise, the header
 * shows the project name, a "more" view opens AdminDetailActivity, and tapping a file stores its
 * number and name through SharedPrefereceHelper before starting FileShowActivity.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvonor.china.document.FileShowActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.AdminDetailActivity;
import com.dorvonor.china.jstx.activity.BrowsingHistoryActivity;
import com.dorvonor.china.jstx.model.FileModel;
import com.dorvonor.china.jstx.model.PlanModel;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.StringTools;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.office.view.MyListView;

import java.io.File;
import java.util.ArrayList;

public class AdminOutsideAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, to load thumbnails with Glide and to start every activity this adapter
     * opens.
     */
    private Context context;
    /**
     * Each element supplies one outer row, and its getFileList() supplies that row's nested list.
     * The constructor and changeData replace this reference.
     */
    private ArrayList<PlanModel> list = new ArrayList<PlanModel>();


    /**
     * Chooses local or server mode by exact comparison with "本地文件" in both adapters, and is
     * forwarded as the "titleName" extra.
     */
    private String title;
    private Handler handler;
    /**
     * Passed through unchanged as the "titleNo" extra to AdminDetailActivity and FileShowActivity.
     */
    private String titleNo;

    public AdminOutsideAdapter(Context activity,
                               ArrayList<PlanModel> list1, String title, Handler handler, String titleNo) {
        this.context = activity;
        this.list = list1;
        this.title = title;
        this.handler = handler;
        this.titleNo = titleNo;
    }



    /**
     * Swaps the whole backing list and redraws, so callers pass a complete list rather than
     * changes.
     */
    public void changeData(ArrayList<PlanModel> list) {
        this.list = list;
        AdminOutsideAdapter.this.notifyDataSetChanged();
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

    /**
     * Every outer row reports itself disabled, so the outer list gives no row selection or clicks.
     * Taps are handled only by tv_more and the nested list's item listener set in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.admin_outside_item, null);
            holder.tv_secondTitle = (TextView) convertView
                    .findViewById(R.id.tv_secondTitle);
            holder.list_content = (MyListView) convertView
                    .findViewById(R.id.list_content);
            holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            holder.rel_outside = (RelativeLayout) convertView
                    .findViewById(R.id.rel_outside);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new inner adapter is built and attached on each bind, so a recycled row never keeps
        // the previous position's files. If the file list is null, changData is skipped and the
        // empty adapter counts 0 rows.
        InnerAdapter innerAdapter = new InnerAdapter();
        holder.list_content.setAdapter(innerAdapter);
        // Stays null in local mode, because only the server branch reads the PlanModel here.
        PlanModel planModel = null;
        if (title.equals("本地文件")) {
            holder.rel_outside.setVisibility(View.GONE);
            if (list.get(position).getFileList() != null) {
                innerAdapter.changData(list.get(position).getFileList());
            }
        } else {// 非本地文件
             planModel = list.get(position);
            ArrayList<FileModel> fileList = planModel.getFileList();
            // INVISIBLE rather than GONE keeps the header layout the same width when a plan has no
            // files.
            if (fileList != null && fileList.size() != 0) {
                holder.tv_more.setVisibility(View.VISIBLE);
            } else {
                holder.tv_more.setVisibility(View.INVISIBLE);
            }
            holder.tv_secondTitle.setText(planModel.getProjectName());
            if (fileList != null) {
                innerAdapter.changData(fileList);
            }
        }
        // Captured as final so the anonymous click handler can read the plan that was bound at
        // this position.
        final PlanModel finalPlanModel = planModel;
        // The listener is replaced on every bind, so a recycled row carries the current position
        // and plan rather than those of its previous use.
        holder.tv_more.setOnClickListener(new MyOnclickListener(holder,
                position) {
            @Override
            void click(ViewHolder h, View v, int p) {
                Intent intent = new Intent(context, AdminDetailActivity.class);
                intent.putExtra("projectNo", finalPlanModel.getProjectNo());// 传递工程编号进去
                intent.putExtra("projectName", finalPlanModel.getProjectName());// 传递工程名称进去
                intent.putExtra("titleName", AdminOutsideAdapter.this.title);
                intent.putExtra("titleNo", titleNo);
                context.startActivity(intent);
            }
        });
        // ousidePosition is the outer row captured at bind time and item is the tapped index in
        // the nested list. Together they locate the FileModel, for example outer 2 and item 0
        // gives list.get(2).getFileList().get(0).
        holder.list_content
                .setOnItemClickListener(new MyOnItemClickListenter(holder,
                        position) {
                    @Override
                    void ItemClick(int ousidePosition,
                                   final AdapterView<?> parent, View view, final int item, long id) {
                        if (AdminOutsideAdapter.this.title.equals("本地文件")) {
                            String fileName = list.get(ousidePosition)
                                    .getFileList().get(item).getFileName();
                            // Local files are looked up by name only, under the JsxtFile folder at
                            // the root of external storage.
                            File file = new File(Environment
                                    .getExternalStorageDirectory().getPath()
                                    + "/JsxtFile/", fileName);
                            OpenFileUtils.openFile(file,
                                    context.getApplicationContext());
                        } else {
                            int fileNo = list.get(ousidePosition).getFileList()
                                    .get(item).getFileNo();
                            // The chosen file is handed on through shared preferences rather than
                            // as intent extras. Only the title and title number travel in the
                            // intent.
                            SharedPrefereceHelper.putString("fileNo", fileNo);
                            SharedPrefereceHelper.putString("fileName", list.get(
                                    ousidePosition).getFileList().get(item)
                                    .getFileName());
                            // 服务器上的文件
                            Intent intent = new Intent(context.getApplicationContext(),FileShowActivity.class);
                            intent.putExtra("titleName", title);
                            intent.putExtra("titleNo", titleNo);
                            context.startActivity(intent);
                        }
                    }
                });
        return convertView;
    }

    /**
     * Turns the platform item-click callback into ItemClick and prepends the outer position fixed
     * at construction, so a nested list knows which outer row it belongs to.
     */
    abstract class MyOnItemClickListenter implements AdapterView.OnItemClickListener {
        private final ViewHolder holder;
        private final int pos;

        public MyOnItemClickListenter(ViewHolder holder, int position) {
            this.holder = holder;
            pos = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ItemClick(pos, parent, view, position, id);
        }

        abstract void ItemClick(int position, AdapterView<?> parent, View view,
                                int item, long id);
    }

    /**
     * Wraps a click so click() also receives the holder and the outer position fixed when the
     * listener was created.
     */
    abstract class MyOnclickListener implements View.OnClickListener {
        private final ViewHolder holder;
        private final int pos;

        public MyOnclickListener(ViewHolder holder, int position) {
            this.holder = holder;
            pos = position;
        }

        @Override
        public void onClick(View v) {
            click(holder, v, pos);
        }

        abstract void click(ViewHolder h, View v, int p);
    }

    class ViewHolder {
        TextView tv_secondTitle;
        MyListView list_content;
        TextView tv_more;
        RelativeLayout rel_outside;
    }

    /**
     * Fills one outer row's nested list from a FileModel list set through changData. It reads the
     * outer adapter's title to decide which fields to show.
     */
    class InnerAdapter extends BaseAdapter {
        private ArrayList<FileModel> innerList;
        public InnerAdapter() {
        }

        public void changData(ArrayList<FileModel> list) {
            this.innerList = list;
            InnerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, which is the state before changData is called, yields no rows.
            if(innerList == null){
                return 0;
            }

            if(AdminOutsideAdapter.this.title.equals("本地文件")){
                return innerList.size();
            }else{
                return innerList.size();
            }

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
            InnerViewHolder holder;
            if (convertView == null) {
                holder = new InnerViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.admin_innerlist_item, null);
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

            // Visibility is set in both branches because row views are recycled. In local mode
            // only plan_list_text (the file name) and the eye area stay visible.
            if(AdminOutsideAdapter.this.title.equals("本地文件")){
                holder.plan_list_clickcount.setVisibility(View.GONE);
                holder.plan_list_name.setVisibility(View.GONE);
                holder.plan_list_time.setVisibility(View.GONE);
                holder.img_pic.setVisibility(View.GONE);
                holder.img_count.setVisibility(View.GONE);
            }else{
                holder.plan_list_clickcount.setVisibility(View.VISIBLE);
                holder.plan_list_name.setVisibility(View.VISIBLE);
                holder.plan_list_time.setVisibility(View.VISIBLE);
                holder.img_pic.setVisibility(View.VISIBLE);
                holder.img_count.setVisibility(View.VISIBLE);
            }
            final FileModel  fileModel = innerList.get(position);
            // The views are filled from these fields: plan_list_name shows the creation time,
            // plan_list_time shows the founder, and the count view shows the number as text, for
            // example 5 becomes "5".
            holder.plan_list_name.setText(fileModel.getFileCreatetime());
            holder.plan_list_text.setText(StringTools.ToDBC(fileModel.getFileName()));
            holder.plan_list_time.setText(fileModel.getFileFounder());
            holder.plan_list_clickcount.setText(fileModel.getCount()+"");

            String imageName = fileModel.getImagePath();
            // The thumbnail URL is the server base followed by the image path as the filePath
            // query value. Glide shows the placeholder until the load finishes, then center-crops
            // and cross-fades the image into img_pic.
            String imagePath = SysConstants.SERVER1+"/app/fileAttachment/getIamagePath.htk?filePath="+imageName;
            //网络请求获取图片
            Glide.with(context).load(imagePath).centerCrop().placeholder(R.drawable.new_photo_adimin).crossFade().into(holder.img_pic);

            // With a count of 0 the listener is cleared explicitly, so a recycled row cannot keep
            // a listener that opens another file's history.
            if (fileModel.getCount()==0){
                holder.ll_eye.setOnClickListener(null);
            }else {
                holder.ll_eye.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,BrowsingHistoryActivity.class);
                        intent.putExtra("fileNo",fileModel.getFileNo());
                        context.startActivity(intent);
                    }
                });
            }



            return convertView;
        }


        class InnerViewHolder {
            TextView plan_list_name;
            TextView plan_list_time;
            TextView plan_list_text;
            ImageView img_pic;
            TextView plan_list_clickcount;
            ImageView img_count;
            LinearLayout ll_eye;
        }
    }
}
