/*
 * Lists subordinates with avatar and name, plus icons that open a deeper subordinate lookup, a
 * location track and an attendance view, while tapping the name opens a person page. getView
 * rebinds all four listeners on every call through MyClickListener subclasses that capture the
 * row's holder and position. The status passed to the constructor decides whether the lookup icon
 * opens SubordinateActivity or calls loadData. loadData sends a request whose result goes to the
 * Handler supplied by the owner.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.ClockInActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.PersonActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.SubordinateModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.office.PersonTrackActivity;
import com.dorvonor.china.office.SubordinateActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OrganizationAdapter extends BaseAdapter {
    private ArrayList<SubordinateModel> modelList;
    private Handler handler;

    private Context context;
    private ImageDownLoad downLoad;
    /**
     * 0 makes the lookup icon open SubordinateActivity; any other value calls loadData in place.
     */
    private int status;

    public OrganizationAdapter(Context context, ArrayList<SubordinateModel> modelList, int status, Handler handler) {
        super();
        this.context = context;
        this.modelList = modelList;
        downLoad = ImageDownLoad.getInstance(context);
        this.status = status;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so callers must read modelList by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sub_list_item, null);
            viewHolder.headImageView = (CircleImageView) convertView.findViewById(R.id.headImageView);
            viewHolder.img_dingwei = (ImageView) convertView.findViewById(R.id.img_dingwei);
            viewHolder.img_kaoqin = (ImageView) convertView.findViewById(R.id.img_kaoqin);
            viewHolder.img_look = (ImageView) convertView.findViewById(R.id.img_look);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SubordinateModel model = modelList.get(position);
        downLoad.downLoadImageUserIcon(viewHolder.headImageView, model.getPic());
        viewHolder.tv_name.setText(model.getName());

        // Listeners are set again on every bind, replacing those left by the previous item on a
        // recycled row, so each tap acts on the position currently shown.
        viewHolder.img_look.setOnClickListener(new MyClickListener(viewHolder, position) {

            @Override
            void click(ViewHolder h, View v, int position) {
                // The id check ensures the handler only acts for the view it was attached to.
                if (v.getId() == h.img_look.getId()) {
                    String personalNo = model.getPersonalNo();
                    // An empty personalNo means there are no subordinates, so a toast appears and
                    // nothing is opened.
                    if (personalNo.equals("")) {
                        Toast.makeText(context, "无下属可查询", Toast.LENGTH_SHORT).show();
                    } else {
                        if (status == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("subNo", personalNo);
                            intent.setClass(context, SubordinateActivity.class);
                            context.startActivity(intent);
                        } else {
                            loadData(personalNo);
                        }
                    }

                }
            }
        });

        viewHolder.img_dingwei.setOnClickListener(new MyClickListener(viewHolder, position) {

            @Override
            void click(ViewHolder h, View v, int position) {
                if (v.getId() == h.img_dingwei.getId()) {
                    // The person to track is handed over through shared preferences under
                    // "Track_personal", and PersonTrackActivity is started with no extras.
                    SharedPrefereceHelper.putString("Track_personal", modelList.get(position).getPersonalNo());
                    context.startActivity(new Intent(context, PersonTrackActivity.class));
                }
            }
        });

        viewHolder.img_kaoqin.setOnClickListener(new MyClickListener(viewHolder, position) {

            @Override
            void click(ViewHolder h, View v, int position) {
                if (v.getId() == h.img_kaoqin.getId()) {
                    // Passes the subordinate's number, name, job title and picture to the
                    // attendance screen as extras.
                    Intent intent = new Intent(context, ClockInActivity.class);
                    intent.putExtra("personalNo", modelList.get(position).getPersonalNo());
                    intent.putExtra("subpersonname", modelList.get(position).getName());
                    intent.putExtra("subpersonjob", modelList.get(position).getJobTitleName());
                    intent.putExtra("pic", modelList.get(position).getPic());
                    context.startActivity(intent);
                }
            }

        });

        viewHolder.tv_name.setOnClickListener(new MyClickListener(viewHolder, position) {

            @Override
            void click(ViewHolder h, View v, int position) {
                if (v.getId() == h.tv_name.getId()) {
                    // Opens the person page, passing only personalNo.
                    Intent intent = new Intent(context, PersonActivity.class);
                    intent.putExtra("personalNo", modelList.get(position).getPersonalNo());
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Stores the holder and position at bind time and forwards them to click, so each anonymous
     * subclass gets its row's data without reading the view's tag.
     */
    abstract class MyClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;

        public MyClickListener(ViewHolder h, int p) {
            position = p;
            holder = h;
        }

        @Override
        public void onClick(View v) {
            click(holder, v, position);
        }

        abstract void click(ViewHolder h, View v, int p);
    }

    /**
     * Shows a progress dialog, then posts personalNo to "/app/employee/getSupervisAll.htk" through
     * NBRequest1, passing "POST" and "JSON" and the Handler given at construction. The dialog is
     * shown here and never closed in this class.
     */
    public void loadData(String No) {
        DownLoadDialogUtils.showProgressDialog(context);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", No);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(handler, "/app/employee/getSupervisAll.htk", data, "POST", "JSON");
    }

    /**
     * Caches each row's views; it is stored as the row's tag and passed to click by
     * MyClickListener.
     */
    class ViewHolder {
        ImageView img_dingwei, img_kaoqin;
        public ImageView img_look;
        CircleImageView headImageView;
        TextView tv_name;
    }

}
