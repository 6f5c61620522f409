/*
 * Shows one row per MyVisitModel with its date and a nested swipeable list of its visit records,
 * drawn by MyVisitListAdapter with type 1. When visitType is 1, each record gets a swipe menu with
 * one button. Tapping it checks that the stored "oa_userid" created the record and that its visit
 * status is 0, then passes the outer and inner positions, the visit number and the user id to the
 * protected canclePlan hook. Tapping a record opens NewVisitActivity for a result, with the
 * context cast according to activityFrom.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.FilterRecordVisitActivity;
import com.dorvonor.china.jstx.activity.MyVisitRecordActivity;
import com.dorvonor.china.jstx.activity.NewVisitActivity;
import com.dorvonor.china.jstx.model.MyVisitModel;
import com.dorvonor.china.jstx.model.VisitRecordModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.view.MySlideAndDragListView;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

public class VisitAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyVisitModel> data;
    /**
     * The default of 1 turns on the cancel menu; any other value gives rows with an empty menu.
     */
    private int visitType = 1;
    /**
     * Selects which activity class the context is cast to when opening a record; values 1 and 2
     * are handled, and any other value opens nothing.
     */
    private int activityFrom = 1;

    public VisitAdapter(Context context, ArrayList<MyVisitModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (data == null ? 0 : data.size());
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
        VisitHolder holder;
        if (convertView == null) {
            holder = new VisitHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_visit_adapter_item, null);
            holder.lv_slideAndDrag = (MySlideAndDragListView) convertView.findViewById(R.id.lv_slideAndDrag);
            holder.linear_person = (LinearLayout) convertView.findViewById(R.id.linear_person);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_charge = (TextView) convertView.findViewById(R.id.tv_charge);
            convertView.setTag(holder);
        } else {
            holder = (VisitHolder) convertView.getTag();
        }
        // 滑动菜单
        Menu menu;
        // The menu is rebuilt on each bind, so a recycled row always matches the current
        // visitType.
        if (1 == visitType) {
            menu = new Menu(false, 0);
            // The button is 80 dp wide, converted to pixels by Tool.dip2px, and uses direction -1,
            // the value the menu click listener switches on.
            menu.addItem(new MenuItem.Builder().setWidth(Tool.dip2px(context, 80)).setBackground(context.getResources().getDrawable(R.color.searchshapecolor)).setText("取消计划").setDirection(-1).setTextColor(-1)
                    .setTextSize(16).build());
        } else {
            menu = new Menu(false, 0);
        }
        holder.lv_slideAndDrag.setMenu(menu);

        MyVisitModel visitModel = data.get(position);
        ArrayList<VisitRecordModel> innerList = visitModel.getList();

        final VisitHolder holderRef = holder;
        holder.lv_slideAndDrag.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {

            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                switch (direction) {
                case -1:
                    switch (buttonPosition) {
                    case 0:
                        // position is the outer row captured when this listener was set; the
                        // header count is subtracted, as for item clicks, to reach the inner
                        // record.
                        VisitRecordModel visitRecordModel = data.get(position).getList().get(itemPosition - holderRef.lv_slideAndDrag.getHeaderViewsCount());
                        // 取消计划操作
                        // 1.判断操作人是否合法，创建者并且拜访结果必须为无
                        String createUserId = visitRecordModel.getCreateUserId();
                        String oa_userid = SharedPrefereceHelper.getString("oa_userid", "");
                        // With no stored id, the empty-string default is what gets compared with
                        // createUserId.
                        if (!oa_userid.equals(createUserId)) {
                            ToastUtils.showToast(context, "您不是该计划的创建者，无法取消！！");
                            return 0;
                        }
                        int visit_status = visitRecordModel.getVisit_status();
                        // Only status 0 can be cancelled; any other status shows a toast and
                        // leaves the plan untouched.
                        if (visit_status != 0) {
                            ToastUtils.showToast(context, "该计划处于拜访中或者已结束拜访，无法取消计划！！");
                            return 0;
                        }
                        // This is the current user's id, which the creator check above has just
                        // matched.
                        String visitUserId = SharedPrefereceHelper.getString("oa_userid", "");
                        canclePlan(position, itemPosition - holderRef.lv_slideAndDrag.getHeaderViewsCount(), visitRecordModel.getVisit_no(), visitUserId);
                        break;

                    default:
                        break;
                    }
                default:
                    break;
                }
                // Every path through the listener returns 0.
                return 0;
            }
        });
        holder.lv_slideAndDrag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                MyVisitModel visitModel = data.get(position);
                ArrayList<VisitRecordModel> list = visitModel.getList();
                // The header views are subtracted from the click position to index the row's
                // record list.
                VisitRecordModel visitRecordModel = list.get(pos- holderRef.lv_slideAndDrag.getHeaderViewsCount());
                Intent intent = new Intent();
                intent.setClass(context, NewVisitActivity.class);
                // 拜访编号
                intent.putExtra("visitNo", visitRecordModel.getVisit_no());
                // 拜访名称
                intent.putExtra("screentoneName", visitRecordModel.getName());
                // 拜访内容编号
                intent.putExtra("screentoneNo", visitRecordModel.getId());
                String visitUserId = visitRecordModel.getVisitUserId();
                String oa_userid = SharedPrefereceHelper.getString("oa_userid", "");
                if (oa_userid.equals(visitUserId)) {
                    // only the visiting user may edit the record
                    intent.putExtra("isEditable", true);
                }
                // startActivityForResult with request code 1 sends the result back to the casting
                // activity's onActivityResult.
                if (1 == activityFrom) {
                    ((MyVisitRecordActivity) context).startActivityForResult(intent, 1);
                } else if (2 == activityFrom) {
                    ((FilterRecordVisitActivity) context).startActivityForResult(intent, 1);
                }
            }
        });
        // A new inner adapter is built on each bind from the current row's records, so recycled
        // rows never keep old data.
        MyVisitListAdapter innerAdapter = new MyVisitListAdapter(context, innerList);
        innerAdapter.setType(1);
        holder.lv_slideAndDrag.setHeaderDividersEnabled(false);
        holder.lv_slideAndDrag.setAdapter(innerAdapter);
        // 时间设定
        holder.tv_date.setText(visitModel.getDate());
        // The person block is always hidden and the date is always shown, whatever a recycled view
        // last had.
        holder.linear_person.setVisibility(View.GONE);
        holder.tv_date.setVisibility(View.VISIBLE);
        

        return convertView;
    }

    class VisitHolder {
        MySlideAndDragListView lv_slideAndDrag;
        LinearLayout linear_person;
        TextView tv_date;
        TextView tv_charge;
    }

    /**
     * The passed list is kept by reference and the list is redrawn.
     */
    public void changedData(ArrayList<MyVisitModel> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    public void setVisitType(int visitType) {
        this.visitType = visitType;
    }

    public void setActivityFrom(int activityFrom) {
        this.activityFrom = activityFrom;
    }

    /**
     * Empty here; it is reached only after both checks pass, with innerPos already adjusted for
     * headers.
     */
    protected void canclePlan(int outPos, int innerPos, String visit_no, String visitUserId) {

    }

}
