/*
 * Binds a list of JSON records into rows that show a form name, a starter name, a start time built
 * from a millisecond value, an icon and a status label chosen by the matterType given to the
 * constructor. A tap on a row's icon runs only when the record's personalNo is non-empty and
 * differs from the stored "userAisinNum". It then starts a background lookup with sendGet and
 * opens a popup next to the icon. The lookup thread writes its result to cUserId and the
 * "hyUserid" preference, and the popup buttons read "hyUserid" only when clicked. An empty value
 * there gives a retry toast, and a sequence counter lets only the latest lookup store its result.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办/我办事务列表的adapter
 */
public class DynamicMattersAdapter extends BaseAdapter {
	private ImageDownLoad imgdownLoad;
	private final LayoutInflater inflater;
	/**
	 * The constructor replaces this with the caller's list itself, not a copy, so getCount and
	 * getView always read the caller's current contents.
	 */
	private ArrayList<JSONObject> dynamicList = new ArrayList<JSONObject>();
	/**
	 * One shared formatter with a 24-hour pattern, used only from getView.
	 */
	private final SimpleDateFormat dateFormat;
	private String matterType;//代办列表为"PendingApproval",我办列表为"Mine".

	public DynamicMattersAdapter(Context context,
			ArrayList<JSONObject> transaction, String matterType) {

		this.context = context;
		this.dynamicList = transaction;// 事务列表

		inflater = LayoutInflater.from(context);
		imgdownLoad = ImageDownLoad.getInstance(context);

		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		this.matterType = matterType;
	}

	@Override
	public int getCount() {
		return dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so code that needs a record
		// must read dynamicList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		// The record is fetched before the view is set up, so position must be below getCount or
		// get throws.
		JSONObject object = dynamicList.get(position);
		// A new view gets a Holder stored as its tag, and a reused view gives back that same
		// Holder, so findViewById runs once per inflated row.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_dynamic_transaction,
					null);

			holder.tv_examineType = (TextView) convertView
					.findViewById(R.id.tv_examineType);
			holder.tv_formName = (TextView) convertView
					.findViewById(R.id.tv_formName);
			holder.tv_formStartName = (TextView) convertView
					.findViewById(R.id.tv_formStartName);
			holder.tv_formStartTime = (TextView) convertView
					.findViewById(R.id.tv_formStartTime);

			holder.civ_icon = (CircleImageView) convertView
					.findViewById(R.id.civ_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String formStartTime = "";
		
		// affairNo is read as epoch milliseconds; for example "1000" becomes one second after the
		// epoch, shown in the device's time zone.
		try {
			// 待办和我办：affairNo字段下的单位是毫秒数（long）。
			String time = object.optString("affairNo");
			if (!Tool.isEmpty(time)) {
				Date date = new Date(Long.valueOf(time));// 转换成时间格式
				formStartTime = dateFormat.format(date);

			} else {// 为空时，设置当前时间
				// An empty or missing affairNo shows the time at which the row is bound, so it
				// changes each time the row is rebound.
				Date date = new Date();
				formStartTime = dateFormat.format(date);
			}
		} catch (Exception e1) {
			// A non-numeric affairNo makes Long.valueOf throw, and the row is returned before its
			// texts, icon and click listener are set for this record.
			Toast.makeText(context, "日期格式转换异常", Toast.LENGTH_SHORT).show();
			return convertView;
		}

		holder.tv_formName.setText(object.optString("formName"));

		holder.tv_formStartName.setText(object.optString("name"));

		holder.tv_formStartTime.setText(formStartTime);

		// 图片
		String iconPath = object.optString("iconPath");
		imgdownLoad.downLoadImageUserIcon1(holder.civ_icon, iconPath);

		// 审核状态
		// 为代办列表
		if ("PendingApproval".equals(matterType)) {
			Drawable drawable; // 代办:显示typeName
			// Pending rows carry an icon to the left of the type name.
			drawable = context.getResources().getDrawable(
					R.drawable.new_handler);
			// setCompoundDrawables draws a drawable only within its bounds, so they are set to its
			// minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_examineType.setCompoundDrawables(drawable, null, null,
					null);
			holder.tv_examineType.setText(object.optString("typeName"));
		} else if ("Mine".equals(matterType)) {
			// 我办:state审核状态,0为审批中，1为不通过，2为通过
			String state = object.optString("state");
			// State values other than "0", "1" or "2", including a missing field, show "未知".
			if ("0".equals(state)) {
				holder.tv_examineType.setText("审批中...");
			} else if ("1".equals(state)) {
				holder.tv_examineType.setText("不通过");
			} else if ("2".equals(state)) {
				holder.tv_examineType.setText("通过");
			} else {
				holder.tv_examineType.setText("未知");
			}
		} else {
			// Any matterType other than the two known ones shows typeName with no icon.
			holder.tv_examineType.setText(object.optString("typeName"));
		}

		// A new listener is set on each bind and replaces the one from the row's last use, so it
		// always carries this row's holder and position.
		holder.civ_icon.setOnClickListener(new MyClickListener(holder, position) {

			@Override
			void click(Holder holder, View v, int position) {
				int id = v.getId();
				// The record is re-read at click time by the captured position, so it reflects
				// whatever the list holds at that index when tapped.
				String userid = dynamicList.get(position)
						.optString("personalNo");
				// 自己的icon不应有点击反应
				if (!Tool.isEmpty(userid)
						&& !userid.equals(SharedPrefereceHelper.getString(
								"userAisinNum", ""))) {
					if (id == holder.civ_icon.getId()) {
						// The popup is placed to the right of the icon and aligned with its top;
						// for example, with the icon at x=40, a width of 100 and Tool.dip2px
						// returning 10 for 5, X is 150.
						int[] location = new int[2];
						holder.civ_icon.getLocationOnScreen(location);

						String nickname = dynamicList.get(position).optString(
								"name");
						// sendGet clears cUserId synchronously before its thread starts, so the
						// cUserId passed to showPoputon below is "" at this point.
						sendGet(userid);

						int icon_widthValue = holder.civ_icon.getWidth();
						int popup_left = icon_widthValue
								+ Tool.dip2px(context, 5);

						// 点击弹窗
						showPoputon(context, holder.civ_icon, location[0]
								+ popup_left, location[1], cUserId, nickname,
								dynamicList.get(position).optString("iconPath"),
								dynamicList.get(position)
										.optString("userId"));
					}
				}
			}
		});
		return convertView;
	}

	class Holder {
		TextView tv_examineType;// 审批类型
		TextView tv_formName;// 事务
		TextView tv_formStartName;// 创建人
		TextView tv_formStartTime;// 开始时间
		CircleImageView civ_icon;
	}

	/**
	 * 显示弹框
	 * 
	 * @param context
	 * @param parent
	 *            弹框所依附的控件
	 * @param X
	 *            X值
	 * @param Y
	 *            Y值
	 */

	public void showPoputon(Context context, View parent, int X, int Y,
			String cUserId2, String firstString, String url,
			final String mUserIds) {

		// The popup content is inflated fresh on each call, so each tap builds a new PopupWindow
		// with its own listeners.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.priv_inf_item, null);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width_n = wm.getDefaultDisplay().getWidth();// 屏幕宽度

		int height_n = wm.getDefaultDisplay().getHeight();// 屏幕高度

		// 创建一个PopupWindow对象
		final PopupWindow pwandan = new PopupWindow(contentView,

		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 设置pop 内容
		pwandan.setContentView(contentView);
		pwandan.setFocusable(true);
		// 点击弹框外，弹框消失
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A PopupWindow needs a background drawable before touches outside it can dismiss it; a
		// fully transparent one adds nothing visible.
		pwandan.setBackgroundDrawable(dw);
		
		// With Gravity.NO_GRAVITY, X and Y are offsets from the top-left of the window that holds
		// parent.
		pwandan.showAtLocation(parent, Gravity.NO_GRAVITY, X, Y);

		LinearLayout layout = (LinearLayout) contentView
				.findViewById(R.id.inf_linear);

		// 不显示发起群聊天项目
		TextView btn_msgEx = (TextView) contentView
				.findViewById(R.id.btn_msgEx);
		View view1 = contentView.findViewById(R.id.view1);
		// 不显示
		btn_msgEx.setVisibility(View.GONE);
		view1.setVisibility(View.GONE);

		TextView btn_inf = (TextView) contentView.findViewById(R.id.btn_inf);

		TextView btn_danChat = (TextView) contentView
				.findViewById(R.id.btn_danChat);
		
		/**
		 * 点击跳转到联系人详情页面
		 */
		btn_inf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hyUserid is read at click time, not when the popup opens, so it holds whatever
				// the latest lookup has stored; it is empty while that lookup is still running or
				// after it failed.
				String hyUserid = SharedPrefereceHelper.getString("hyUserid", "");
				if (Tool.isEmpty(hyUserid)) {
					Toast.makeText(context, "请稍后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(context,
						FriendInfoActivity1.class);
				intent.putExtra("cUserId", hyUserid);
				context.startActivity(intent);
				pwandan.dismiss();
			}
		});



		/**
		 * 点击跳转到"单聊"聊天页面
		 */
		btn_danChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String hyUserid = SharedPrefereceHelper.getString("hyUserid", "");
				if (Tool.isEmpty(hyUserid)) {
					Toast.makeText(context, "请稍后重试", Toast.LENGTH_SHORT).show();
					return;
				}
				// 点击此处标识“点击事务发消息进入聊天页”
				SharedPrefereceHelper.putString("from_btndanChat", "1");
				
				//自己是FromUserid ，别人是userid
				FriendModel model = new FriendModel();
				// The record's name is used as both the remark and the nickname, and the type is
				// "0".
				model.setRemarkName(firstString);
				model.setUserIcon(url);
				model.setFromUserId(hyUserid);
				model.setUserid(mUserIds);
				model.setUserNickName(firstString);
				model.setType("0");
				
				Intent intent = new Intent(context,
						PrivQunMsgDetailActivity.class);
				intent.putExtra("FriendModel", model);
				context.startActivity(intent);

				// The popup is closed only after the chat screen is started; on an empty hyUserid
				// it stays open so the user can try again.
				pwandan.dismiss();
			}
		});

		// 设置可长按

		contentView.setLongClickable(true);
	}

	/**
	 * 根据工号获取用户id，并保存到SharedPreferences
	 * 
	 * @param axNum
	 */
	private volatile String cUserId;
	/**
	 * Guarded by the adapter's monitor and raised on each lookup; for example, taps on A then B
	 * give seq 1 and 2, and if A's reply arrives last, 1 no longer equals 2 and it is dropped.
	 */
	private int lookupSeq;
	/**
	 * Set once in the constructor; used for inflating, toasts, resources and starting activities.
	 */
	private Context context;

	private String sendGet(final String axNum) {
		final String url = SysConstants.SERVER + "user/getUserIdByAxnum.ctl?axnum=" + axNum;
		final int seq;
		// The reset happens under the lock and before the thread starts, so a popup button clicked
		// before the reply sees an empty id and shows the retry toast.
		synchronized (this) {
			seq = ++lookupSeq;
			cUserId = "";
			SharedPrefereceHelper.putString("hyUserid", "");
		}
		new Thread() {
			@Override
			public void run() {
				String userId = "";
				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httpRequest);
					// Only a 200 response is parsed. Any other status or exception stores an
					// empty id.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						JSONObject jsonObject = new JSONObject(strResult);
						// The id is read from the "message" field; a missing field throws
						// JSONException, and an empty id is stored.
						userId = jsonObject.getString("message");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only the latest lookup stores its outcome in cUserId and hyUserid.
				synchronized (DynamicMattersAdapter.this) {
					if (seq == lookupSeq) {
						cUserId = userId;
						SharedPrefereceHelper.putString("hyUserid", userId);
					}
				}
			}
		}.start();
		// The request URL is returned right away; the looked-up id only reaches cUserId and
		// "hyUserid" later, on the background thread.
		return url;
	}

	/**
	 * 携带holder和position的点击监听器
	 */

	abstract class MyClickListener implements View.OnClickListener {
		/**
		 * Position and holder are fixed when the listener is created during getView, and each
		 * click passes them on to click.
		 */
		int position;
		Holder holder;

		public MyClickListener(Holder holder, int position) {
			this.position = position;
			this.holder = holder;
			
		}

		@Override
		public void onClick(View v) {
			click(holder, v, position);
		}

		abstract void click(Holder holder, View v, int position);
	}
}
