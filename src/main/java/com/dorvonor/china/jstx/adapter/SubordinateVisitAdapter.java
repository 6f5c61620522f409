/*
 * Lists subordinates' visit plans grouped by time. Each outer row shows a SubordinateVisitModel's
 * time and, for each SingleSubVisitModel, an inflated block with that person's name and a
 * MySlideAndDragListView of their VisitRecordModels, drawn by MyVisitListAdapter. When visitType
 * is 1, each inner list gets a left-swipe button. The button checks that the current user created
 * the plan and that its visit_status is 0, then passes the outer, block and inner indexes to
 * canclePlan. canclePlan has an empty body in this class and is protected so it can be overridden.
 * Tapping an inner item opens NewVisitActivity, which is editable only for the visit's own user.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NewVisitActivity;
import com.dorvonor.china.jstx.model.SingleSubVisitModel;
import com.dorvonor.china.jstx.model.SubordinateVisitModel;
import com.dorvonor.china.jstx.model.VisitRecordModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.view.MySlideAndDragListView;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

/**
 * 下属计划适配器
 */
public class SubordinateVisitAdapter extends BaseAdapter {
	/**
	 * getView reads this on every bind, so a change made through setVisitType affects only rows
	 * drawn afterwards.
	 */
	private int visitType = 1;
	private Context context;
	private ArrayList<SubordinateVisitModel> visitList;

	public SubordinateVisitAdapter(Context context,
			ArrayList<SubordinateVisitModel> visitList) {
		this.context = context;
		this.visitList = visitList;
	}

	@Override
	public int getCount() {
		return visitList != null ? visitList.size() : 0;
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
		SubPlanVisitHolder holder;
		if (convertView == null) {
			holder = new SubPlanVisitHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sub_plan, null);
			holder.linear_subVisit = (LinearLayout) convertView
					.findViewById(R.id.linear_subVisit);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (SubPlanVisitHolder) convertView.getTag();
		}
		final SubordinateVisitModel subordinatePlanVisitModel = visitList
				.get(position);
		final ArrayList<SingleSubVisitModel> singleDayList = subordinatePlanVisitModel
				.getSingleDayList();

		holder.tv_time.setText(subordinatePlanVisitModel.getTime());

		// A recycled row still holds the blocks from its last bind; without this step the blocks
		// would pile up.
		holder.linear_subVisit.removeAllViews();
		// An empty or missing day list leaves the row showing only its time.
		if (null == singleDayList || singleDayList.size() == 0) {
			return convertView;
		}
		int size = singleDayList.size();
		for (int i = 0; i < size; i++) {
			final SingleSubVisitModel singleSubVisitModel = singleDayList
					.get(i);
			// The inner blocks are not recycled: each bind inflates fresh ones, each with its own
			// list view, menu and adapter.
			View addView = LayoutInflater.from(context).inflate(
					R.layout.layout_visit_adapter_item, null);
			holder.linear_subVisit.addView(addView);
			final TextView tv_charge = (TextView) addView
					.findViewById(R.id.tv_charge);
			final View view_divider = addView
					.findViewById(R.id.view_divider);
			// Only the last block hides its divider, so n blocks show n-1 dividers.
			if (i == (singleDayList.size() - 1)) {
				view_divider.setVisibility(View.GONE);
			} else {
				view_divider.setVisibility(View.VISIBLE);
			}

			final MySlideAndDragListView lv_slideAndDrag = (MySlideAndDragListView) addView
					.findViewById(R.id.lv_slideAndDrag);

			tv_charge.setText(singleSubVisitModel.getName());
			final ArrayList<VisitRecordModel> list = singleSubVisitModel
					.getList();

			// With visitType 1 the menu has one 80dp button that opens from direction -1; for
			// other types the menu has no items, so a swipe reveals nothing.
			Menu menu;
			if (1 == visitType) {
				menu = new Menu(false, 0);
				menu.addItem(new MenuItem.Builder()
						.setWidth(Tool.dip2px(context, 80.0F))
						.setBackground(
								context.getResources().getDrawable(
										R.color.searchshapecolor))
						.setText("取消计划").setDirection(-1)
						.setTextColor(Color.WHITE).setTextSize(16).build());

			} else {
				menu = new Menu(false, 0);
			}
			lv_slideAndDrag.setMenu(menu);

			// This copy is needed because the listener below must capture a final value for the
			// block index.
			final int finalI = i;
			lv_slideAndDrag
					.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
						@Override
						public int onMenuItemClick(View v, int itemPosition,
								int buttonPosition, int direction) {
							switch (direction) {
							// Only direction -1 and button 0 are handled, matching the single
							// button built above.
							case -1:
								switch (buttonPosition) {
								case 0:
									// itemPosition counts the header view added below, so the
									// header count is subtracted. Example: with one header,
									// itemPosition 1 maps to list index 0.
									VisitRecordModel visitRecordModel = list
											.get(itemPosition
													- lv_slideAndDrag
															.getHeaderViewsCount());
									String createUserId = visitRecordModel
											.getCreateUserId();
									// createUserId is dereferenced, so every record must carry
									// one. Users other than the creator are turned away with a
									// toast.
									if (!createUserId
											.equals(SharedPrefereceHelper
													.getString("oa_userid", ""))) {
										ToastUtils.showToast(context,
												"您不是该计划的创建者，无法取消！！");
										return 0;
									}
									// visit_status : 0 计划中 1 正在拜访 2 已结束拜访
									int visit_status = visitRecordModel
											.getVisit_status();
									// Any status other than 0 blocks the cancel with a toast.
									if (visit_status != 0) {
										ToastUtils
												.showToast(
														context,
														"该计划处于拜访中或者已结束拜访，无法取消计划！！");
										return 0;
									}
									String visitUserId = visitRecordModel
											.getVisitUserId();
									canclePlan(position, finalI, itemPosition
											- lv_slideAndDrag
													.getHeaderViewsCount(),
											visitRecordModel.getVisit_no(),
											visitUserId);
									break;
								}
								break;
							}
							return 0;
						}
					});

			lv_slideAndDrag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// The same header offset applies here as in the menu handler.
					VisitRecordModel visitRecordModel = list.get(pos
							- lv_slideAndDrag.getHeaderViewsCount());
					Intent subIntent = new Intent(context,
							NewVisitActivity.class);
					subIntent.putExtra("visitNo", visitRecordModel.getVisit_no());
					subIntent.putExtra("screentoneName",
							visitRecordModel.getName());
					subIntent
							.putExtra("screentoneNo", visitRecordModel.getId());
					String visitUserId = visitRecordModel.getVisitUserId();
					if (SharedPrefereceHelper.getString("oa_userid", "")
							.equals(visitUserId)) {
						subIntent.putExtra("isEditable", true);
					}
					context.startActivity(subIntent);
				}
			});
			// Each inner list gets one empty header view, which is why both listeners subtract
			// getHeaderViewsCount. It is added before setAdapter because older ListView versions
			// require that order.
			View headerView = new View(context);
			lv_slideAndDrag.addHeaderView(headerView);
			lv_slideAndDrag.setHeaderDividersEnabled(true);
			MyVisitListAdapter innerAdapter = new MyVisitListAdapter(context,
					list);
			innerAdapter.setType(1);
			lv_slideAndDrag.setAdapter(innerAdapter);

		}
		return convertView;
	}

	/**
	 * outPos is the outer row, middlePos the block within it, and innerPos the record index in
	 * that block's list, with the header offset already removed.
	 */
	protected void canclePlan(final int outPos, final int middlePos,
			int innerPos, String visit_no, String visitUserId) {
	}

	class SubPlanVisitHolder {
		LinearLayout linear_subVisit;
		TextView tv_time;
	}

	public void setVisitType(int visitType) {
		this.visitType = visitType;
	}
}
