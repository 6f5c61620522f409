/*
 * loadDataa sends one page of the form list through NBRequest1, with the reply going to the
 * caller's handler. The caller appends the rows to list and calls again with page "1" for the next
 * page. One static ProgressDialog is shown for the first page only. It stays up until
 * dismissDialog is called.
 */
package com.dorvonor.china.jstx.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dorvonor.china.jstx.network.NBRequest1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事项 (表单) 列表的分页加载与加载框。
 */
@SuppressWarnings("deprecation")
public class DownLoadDialogUtils {

	private static ProgressDialog dialog;

	/**
	 * 发送 /app/formControl/getSelectForm.htk, 返回交给 handler。page "0" 为第一页 (PULLUP 置"0"),
	 * "1" 为接着 list 已有的条目加载; count (总数, 未知时为-1) 已加载完时只提示。
	 * search 的非空值 (如 selectObject) 一并发送。
	 */
	public static void loadDataa(String page, Context context, Handler handler, ArrayList<JSONObject> list,
			HashMap<String, Object> search, int count, String matterType) {
		HashMap<String, String> data = new HashMap<String, String>();
		// "" is sent when no userAisinNum has been stored.
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("mark", matterType);
		if ("0".equals(page)) {
			SharedPrefereceHelper.putString("PULLUP", "0");
			data.put("start", "0");
			data.put("affairNo", "");
			showProgressDialog(context);
		} else if (count >= 0 && list.size() >= count) {
			Toast.makeText(context, "已经是没有更多的数据了", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Paging sends both an offset and the last row's affairNo, e.g. 10 rows held gives
			// start "10".
			data.put("start", String.valueOf(list.size()));
			data.put("affairNo", list.isEmpty() ? "" : list.get(list.size() - 1).optString("affairNo"));
		}
		// Search entries are added last, so a search key equal to start, mark or affairNo replaces
		// the value set above; null values are skipped.
		if (search != null) {
			for (Map.Entry<String, Object> e : search.entrySet()) {
				if (e.getValue() != null) {
					data.put(e.getKey(), e.getValue().toString());
				}
			}
		}
		new NBRequest1().sendRequest(handler, "/app/formControl/getSelectForm.htk", data, "POST", "JSON");
	}

	/** 只在界面上显示, 已显示的先关闭 */
	public static void showProgressDialog(Context context) {
		dismissDialog();
		// A dialog needs a live activity window, so a plain Context or a finishing activity gets
		// none.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			// Indeterminate and cancelable: the back key can close it before the reply arrives.
			dialog = ProgressDialog.show(context, "", "加载中", true, true);
		}
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when not showing, so no dialog of an earlier activity is kept.
		dialog = null;
	}
}
