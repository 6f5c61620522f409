/*
 * Shows the current user's schedule messages from the local database and lets the user clear them.
 * onCreate loads the list with getData before setDataAdapter builds the adapter over it, then
 * calls cleanMiniNumBySchedule for the user. Tapping a row opens ScheduleDetailActivity with the
 * schedule id. After confirmation, the clear button deletes the stored schedule data and the type
 * "9" minisec entries. Leaving by the title-bar back action or the back key returns RESULT_OK with
 * the remaining count read from the database.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.MinisecDB;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程页面二级页面
 *
 */

public class ScheduleSECActivity extends NBActivity implements View.OnClickListener{

    private Button btn_file;
    private TextView tv_client;
    private ListView lv_schedule;

    private SQLiteDatabase sdb;

    private List<ScheduleMinisecModel> list = new ArrayList<ScheduleMinisecModel>();
    private ListCommonAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_sec);

        sdb = DataBase.getInstance(this).getWritableDatabase();

        initView();
        // getData must run first: it replaces list with a new object, and setDataAdapter then
        // binds the adapter to that object.
        getData();
        setDataAdapter();

        // Runs after the list is loaded, using the stored user id, or "" when none is saved.
        ScheduleDbManage.cleanMiniNumBySchedule(this, SharedPrefereceHelper.getString("userid", ""));
    }

    private void initView(){
        tv_client = (TextView) findViewById(R.id.client);
        btn_file = (Button) findViewById(R.id.btn_file);
        lv_schedule = (ListView) findViewById(R.id.lv_schedule);

        tv_client.setText("日程消息");
        btn_file.setText("清空");

        btn_file.setOnClickListener(this);

        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 状态为4或5时不进入详情
                ScheduleMinisecModel scheduleMinisecModel =list.get(i);
                if(scheduleMinisecModel.getCalendarStatus() == 4 || scheduleMinisecModel.getCalendarStatus() == 5){
                    return;
                }
                Intent intent = new Intent(ScheduleSECActivity.this, ScheduleDetailActivity.class);
                // The detail screen receives the schedule id under the "id" extra.
                intent.putExtra("id", scheduleMinisecModel.getSchedule_id());
                startActivity(intent);
            }
        });
    }

    private void setDataAdapter(){
        adapter = new ListCommonAdapter<ScheduleMinisecModel>(this,list,
                R.layout.item_schedule_sec) {
            @Override
            public void convert(ListCommonViewHolder holder, ScheduleMinisecModel item, int position) {
                TextView tv_noticeTitle = (TextView) holder.getView(R.id.tv_noticeTitle);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                TextView tv_noticeContent = (TextView) holder.getView(R.id.tv_noticeContent);

                tv_noticeTitle.setText(item.getTitle());

                // The content line joins the full start date and time to only the hour and minute
                // of the end, then the content after a space; a start at 09:00 and an end at 10:30
                // give "yyyy年MM月dd日 09:00-10:30 content" with the date filled in.
                String firstTime = DateUtil.getTimeDate(item.getStartTime(), "yyyy年MM月dd日 HH:mm");
                String secondTime = DateUtil.getTimeDate(item.getEndTime(), "HH:mm");

                tv_noticeContent.setText(firstTime + "-" + secondTime + " " + item.getContent());
                   
                // The row's own time comes from getTime and uses a separate numeric format.
                tv_time.setText(DateUtil.getTimeDate(item.getTime(), "yyyy-MM-dd HH:mm"));

            }
        };


        lv_schedule.setAdapter(adapter);
    }

    @Override
    public void LeftAction(View v) {
        // The count is read back from the database, so it reflects any clearing done on this
        // screen.
        int count = ScheduleDbManage.getAllCount(this, SharedPrefereceHelper.getString("userid", ""),false);

        Intent intent = new Intent();
        intent.putExtra("count", count);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // btn_file is relabelled "清空" in initView and acts as the clear-all button.
            case R.id.btn_file:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    //查询数据
    private void getData(){
        list.clear();
        // list is reassigned, not refilled; during onCreate the adapter does not exist yet, so the
        // null check skips the notify.
        list =ScheduleDbManage.fetchAllScheduleList(this,SharedPrefereceHelper.getString("userid", ""),false);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // An empty result only shows a toast, and the list view stays empty.
        if(list.size() == 0){
            Toast.makeText(this, "暂无新的日程内容更新！", Toast.LENGTH_SHORT).show();
        }

    }

    //删除所有数据
    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleSECActivity.this);
        builder.setTitle("提示").setMessage("清空所有数据？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletes from both stores for the current user before the in-memory list is
                // cleared and the adapter notified, so the screen matches the database.
                ScheduleDbManage.deleteAllData(ScheduleSECActivity.this, SharedPrefereceHelper.getString("userid", ""));
                MinisecDB.deleteMinisecByTypeTarget(ScheduleSECActivity.this, SharedPrefereceHelper.getString("userid", ""), "9");
                list.clear();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Gives the same result as LeftAction, so the back key and the title-bar button hand the
        // caller the same count; finish closes the screen instead of super.onBackPressed.
        int count = ScheduleDbManage.getAllCount(this, SharedPrefereceHelper.getString("userid", ""),false);

        Intent intent = new Intent();
        intent.putExtra("count", count);
        setResult(RESULT_OK, intent);

        finish();
    }


}
