/*
 * Opens the dialogs that fill one form field held in a JSONObject. Each dialog writes the result
 * into both "keyShow" and "keySave", then refreshes the form's adapter. The choice dialogs build
 * their options from "fieidsArray", split on "*".
 */
package com.dorvonor.china.jstx.tools;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;

import com.dorvonor.china.jstx.adapter.MattersSingleSelectAdapter;
import com.dorvonor.china.jstx.adapter.MattersUndefinedSelectAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事务tools
 */
public class TransactionUtils {

	/**
	 * 显示单选对话框
	 * @param context
	 * @param adapter
	 */
	public static final void showSingleSelectDialog(final Context context, final BaseAdapter adapter, final JSONObject jsonObject){
		final ArrayList<String> singleSelectDatas = new ArrayList<String>();
		String fieidsArray = jsonObject.optString("fieidsArray");
		// The escaped pattern splits on a literal asterisk, so "A*B*C" gives three options. A
		// missing key gives "", which splits into one empty option.
		String[] split = fieidsArray.split("\\*");
		for (int i = 0; i < split.length; i++) {
			singleSelectDatas.add(split[i]);
		}
		final MattersSingleSelectAdapter adapter1 = new MattersSingleSelectAdapter(context, singleSelectDatas);
		DialogUtils.showSelectAlertDialog(context, "请选择", new DialogUtils.DialogClickCallBack() {

			@Override
			public void okClick(Dialog dialog) {
				// The option under the adapter's current position is saved as both the shown and
				// the stored value.
				int currentPosition = adapter1.getCurrentPosition();
				String string = singleSelectDatas.get(currentPosition);
				try {
					jsonObject.put("keyShow", string);
					jsonObject.put("keySave", string);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
				dialog.dismiss();
			}

			@Override
			public void cancleClick(Dialog dialog) {
				dialog.dismiss();
			}
		}, adapter1, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is redrawn only when the tapped position differs from the current one.
				if (adapter1.getCurrentPosition() != position) {
					adapter1.setCurrentPosition(position);
					adapter1.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 显示多选对话框
	 * @param context
	 * @param adapter
	 */
	public static final void showCheckDialog(final Context context, final BaseAdapter adapter ,final JSONObject jsonObject){
		final StringBuilder builder = new StringBuilder();
		final ArrayList<JSONObject> undefinedSelectDatas = new ArrayList<JSONObject>();
		String fieidsArray = jsonObject.optString("fieidsArray");
		String[] split = fieidsArray.split("\\*");
		try {
			for (int i = 0; i < split.length; i++) {
				// Each option becomes a {SelectValue, isSelected:false} object, which the list
				// adapter and the click handler both use.
				JSONObject jsonObject2 = new JSONObject();
				jsonObject2.put("SelectValue", split[i]);
				jsonObject2.put("isSelected", false);
				undefinedSelectDatas.add(jsonObject2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final MattersUndefinedSelectAdapter adapter2 = new MattersUndefinedSelectAdapter(context, undefinedSelectDatas);
		DialogUtils.showSelectAlertDialog(context, "请选择", new DialogUtils.DialogClickCallBack() {

			@Override
			public void okClick(Dialog dialog) {
				// Selected options are joined in list order with commas, so picking A and C stores
				// "A,C"; picking none stores "".
				for (int i = 0; i < undefinedSelectDatas.size(); i++) {
					JSONObject jsonObject2 = undefinedSelectDatas.get(i);
					if (jsonObject2.optBoolean("isSelected")) {
						if (Tool.isEmpty(builder.toString())) {
							builder.append(jsonObject2.optString("SelectValue"));
						}else{
							builder.append(",").append(jsonObject2.optString("SelectValue"));
						}
					}
				}
				try {
					jsonObject.put("keyShow", builder.toString());
					jsonObject.put("keySave", builder.toString());
					adapter.notifyDataSetChanged();
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void cancleClick(Dialog dialog) {
				dialog.dismiss();
			}
		}, adapter2, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips isSelected on that option and redraws the list.
				JSONObject jsonObject2 = undefinedSelectDatas.get(position);
				try {
					if (jsonObject2.optBoolean("isSelected")) {
						jsonObject2.put("isSelected", false);
					}else{
						jsonObject2.put("isSelected", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter2.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 显示日期选择对话框
	 * @param context
	 * @param adapter
	 */
	public static final void showDateDialog(final Context context, final BaseAdapter adapter ,final JSONObject jsonObject){
		DialogUtils.showDateDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, hence +1. Month index 0 and day 5 are
				// formatted as "-01-05" after the year.
				String time = String.format("%d-%02d-%02d", year,monthOfYear+1, dayOfMonth);
				try {
					jsonObject.put("keyShow", time);
					jsonObject.put("keySave", time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}
		});
	}


	public static final void showTimeDialog(final Context context, final BaseAdapter adapter ,final JSONObject jsonObject){
		// The time string comes from the dialog and is stored as-is; the field's JSONObject is
		// also passed in to the dialog.
		DialogUtils.showDateAndTimeDialog(context, "选择时间", new DialogUtils.DialogClickReturnResultCallBack() {

			@Override
			public void okClick(Dialog dialog, String time) {
				dialog.dismiss();
				try {
					jsonObject.put("keyShow", time);
					jsonObject.put("keySave", time);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void cancleClick(Dialog dialog, String time) {
				dialog.dismiss();
			}
		} ,jsonObject);
	}
}
