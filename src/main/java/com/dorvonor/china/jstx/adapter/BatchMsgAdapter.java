/*
 * Binds chat messages to list rows for a private or group conversation and turns taps on those
 * rows into navigation, playback, downloads and messages to the owning screen's Handler. getView
 * picks one of four row layouts by view type and fills name, avatar, job title and the unread
 * badge. It then hands off to setParticularView for send-status and audio-animation state,
 * setViewCommContent for the message body by message type, and addonClickListener for click
 * wiring. A single AnimationBean is shared across rows so that only one voice clip plays at a
 * time. commentMsg appends a comment to a message's JSON comment list, saves it to ChatTable and
 * refreshes the list.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.chat.RoutePlanActivity;
import com.dorvonor.china.chatnet.FileOperation;
import com.dorvonor.china.chatnet.FileUtils;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.DayTableActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.PersonalMsg;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ReportDetailActivity;
import com.dorvonor.china.jstx.SalemanTableShowActivity;
import com.dorvonor.china.jstx.SalemanWeekShowTableActivity;
import com.dorvonor.china.jstx.WeekTableActivity1;
import com.dorvonor.china.jstx.activity.DisplayImageActivity;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.bean.AnimationBean;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.MyCommentModel;
import com.dorvonor.china.jstx.model.StationImage;
import com.dorvonor.china.jstx.tools.BitmapCache;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SendMessageTool;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.view.TextPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊，群聊 adapter
 */
public class BatchMsgAdapter extends BaseAdapter { // 全局变量定义
	private LayoutInflater mInflater;
	private Context mContext;
	private FriendModel friendVo;
	private Handler mHandler;
	/**
	 * Compared against "1" and "" to decide whether group rows show the unread badge and get a
	 * badge click listener.
	 */
	private Object msgclassification = ""; // 标志黄色小圈是否显示

	/**
	 * Unread counts keyed by a message's target id; a missing or zero entry hides the badge.
	 */
	private WeakHashMap<String, Integer> msgnom;
	/**
	 * Passed on to PersonalMsg as circleId and to DisplayImageActivity unchanged.
	 */
	private String MANYCHAT_ID;

	/**
	 * 消息bean
	 */
	List<Chat> dataList;
	// 自己的id
	private String mUserId;
	/**
	 * Shared field overwritten on every getView call; the click listeners capture their own holder
	 * reference, so they never read this field later.
	 */
	private ViewHolder holder;
	private String title;
	BitmapCache cache;
	private ImageDownLoad downLoad;
	private BitmapCache.ImageCallback callback;
	private ImageLoaderForPriMsg loader;

	/**
	 * Maps a file type to an icon drawable id; the "other" key is the fallback for file rows.
	 */
	private Map<String, Integer> iconMap = null;

	// 构造方法
	public BatchMsgAdapter(Context context, List<Chat> data,
			FriendModel friendVo, Handler myHandler, String MANYCHAT_ID,
			WeakHashMap<String, Integer> msgnom, String title,
			BitmapCache.ImageCallback callback) {
		// 初始化成员变量
		mInflater = LayoutInflater.from(context);

		downLoad = ImageDownLoad.getInstance(context);
		// The current user's id; it is compared against message text to detect a mention and sent
		// as the image filename extra for rows that are not view type 5.
		this.mUserId = SharedPrefereceHelper.getString("userid", "");
		this.MANYCHAT_ID = MANYCHAT_ID;
		this.dataList = data;
		this.title = title;
		this.callback = callback;
		cache = new BitmapCache();
		loader = new ImageLoaderForPriMsg(mContext);

		// Taken from the application so every adapter shares the same file-type icon table.
		iconMap = AppApplication.getInstance().initiconMap();

		this.mContext = context;
		this.friendVo = friendVo;
		this.mHandler = myHandler;
		this.msgnom = msgnom;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {

		return dataList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Caches each row's child views; a field stays null when the inflated layout for that view
	 * type does not look it up.
	 */
	private final class ViewHolder {
		private TextView id_text_name;
		public TextPage tvContent;
		public ImageView imageViewAudio;
		public ImageView imgSend;
		public CircleImageView headImageView;
		public TextView tvTime;
		public ImageView ivSendStatus;
		public ProgressBar pbSending;
		public LinearLayout llMsg;
		private RelativeLayout Iv_sendImage;
		private TextView msgnum;
		private ImageView img_msgmore;
		private TextView position_name;
		private TextView tv_revocation;
		private ImageView img_table;
		private LinearLayout tableLinear;
		public int type;
		public TextView filetext;

	}

	/**
	 * Must cover every value getItemViewType returns, so view types are expected to fall in 0 to
	 * 6.
	 */
	public int getViewTypeCount() {
		return 7;
	}

	/**
	 * The view type comes straight from the Chat model, which makes convertView recycling match
	 * rows of the same layout.
	 */
	public int getItemViewType(int position) {
		return dataList.get(position).getViewType();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final Chat entity = dataList.get(position);
		holder = null;
		// Stores a value under the message UUID every time the row is bound, including on each
		// scroll back into view.
		SharedPrefereceHelper.putString("" + entity.getMsgUUID(), true);

		// Views are looked up only on first inflation; recycled rows reuse the tagged holder,
		// which is why the code below resets every visibility it depends on.
		if (convertView == null) {

			holder = new ViewHolder();
			// View type 0 uses the text layout, 2 the audio layout, 4 the image, file or location
			// layout, and 6 the layout whose revocation text is shown; each case fetches only the
			// views that its layout carries.
			switch (getItemViewType(position)) {
			case 0:
				convertView = mInflater.inflate(R.layout.batch_msg_items, null);
				holder.tv_revocation = (TextView) convertView
						.findViewById(R.id.tv_revocation);
				holder.tv_revocation.setVisibility(View.GONE);
				holder.msgnum = (TextView) convertView
						.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView) convertView
						.findViewById(R.id.img_msgmore);

				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.img_table = (ImageView) convertView
						.findViewById(R.id.img_table);
				holder.tableLinear = (LinearLayout) convertView
						.findViewById(R.id.tableLinear);
				holder.type = entity.getViewType();
				break;

			case 2:
				convertView = mInflater.inflate(R.layout.batch_aduio_items,
						null);
				holder.msgnum = (TextView) convertView
						.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView) convertView
						.findViewById(R.id.img_msgmore);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.imageViewAudio = (ImageView) convertView
						.findViewById(R.id.imageViewAudio);
				holder.type = entity.getViewType();
				break;

			case 4:
				convertView = mInflater.inflate(R.layout.batch_img_items, null);
				holder.msgnum = (TextView) convertView
						.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView) convertView
						.findViewById(R.id.img_msgmore);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.imgSend = (ImageView) convertView
						.findViewById(R.id.imgSend);
				holder.type = entity.getViewType();
				holder.filetext = (TextView) convertView
						.findViewById(R.id.filetext);
				break;

			case 6:
				convertView = mInflater.inflate(R.layout.priv_msg_me_items,
						null);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.img_table = (ImageView) convertView
						.findViewById(R.id.img_table);
				holder.tableLinear = (LinearLayout) convertView
						.findViewById(R.id.tableLinear);
				holder.tv_revocation = (TextView) convertView
						.findViewById(R.id.tv_revocation);
				holder.msgnum = (TextView) convertView
						.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView) convertView
						.findViewById(R.id.img_msgmore);
				holder.type = entity.getViewType();
				break;

			// Any other view type is only logged and no layout is inflated.
			default:

				Log.v("batchmsg", "======+++++======" + entity.getType());
				break;

			}

			// These views are looked up for every layout type, after the type-specific ones.
			holder.id_text_name = (TextView) convertView
					.findViewById(R.id.id_text_name);
			holder.headImageView = (CircleImageView) convertView
					.findViewById(R.id.headImageView);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.position_name = (TextView) convertView
					.findViewById(R.id.position_name);
			holder.tvContent = (TextPage) convertView
					.findViewById(R.id.tv_content);

			holder.llMsg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
			// View type 6 rows hide the message bubble, so only the revocation text from
			// setViewCommContent stays visible.
			if (entity.getViewType() == 6) {
				holder.llMsg.setVisibility(View.GONE);
			} else {
				holder.llMsg.setVisibility(View.VISIBLE);
			}
			holder.Iv_sendImage = (RelativeLayout) convertView
					.findViewById(R.id.Iv_sendImage);
			// The holder is stored on the view so a recycled convertView can skip the lookups
			// above.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The hidden badge container is the reset state; setParticularView and the badge logic
		// below may show it again.
		holder.Iv_sendImage.setVisibility(View.GONE);
		// Type 0 rows get white body text and type 1 rows get black text, matching the white or
		// black icon set chosen below.
		if (entity.getType() == 0) {
			holder.tvContent.setTextColor(Color.WHITE);
		} else {
			holder.tvContent.setTextColor(Color.BLACK);
		}

		// 设置自己点赞和评论信息
		ArrayList<StationImage> mStationImages = new ArrayList<StationImage>();
		StationImage mStationImage;

		// A non-empty approval becomes the first StationImage, using the row's white or black icon
		// and carrying the oppose value.
		if (dataList.get(position).getApproval() != null
				&& !"".equals(dataList.get(position).getApproval())) {
			mStationImage = new StationImage();
			if (entity.getType() == 0) {
				mStationImage.setComImgae(R.drawable.new_white_receive_click);
				mStationImage.setFromFlag("0");
			} else {
				mStationImage.setComImgae(R.drawable.new_black_receive_click);
				mStationImage.setFromFlag("1");
			}

			mStationImage.setComment(dataList.get(position).getApproval());
			mStationImage.setCommentmsg("");
			mStationImage.setOppose(dataList.get(position).getOppose());
			mStationImages.add(mStationImage);
		}

		// The comment field holds a JSON array; each object becomes one StationImage whose comment
		// is the name and whose commentmsg is ":" plus the text. A malformed array is logged and
		// stops the parse, keeping any entries already added.
		if (!"".equals(dataList.get(position).getComment())
				&& dataList.get(position).getComment() != null) {
			String comment1 = dataList.get(position).getComment();
			try {
				// A missing name, comment or readFlag reads as empty.
				JSONArray array = new JSONArray(comment1);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					StringBuilder builder = new StringBuilder();

					String name = object.optString("name");
					String comment = object.optString("comment");
					String readFlag = object.optString("readFlag");

					builder.append(name).append(":").append(comment);

					mStationImage = new StationImage();
					if (entity.getType() == 0) {
						mStationImage.setFromFlag("0");
						mStationImage
								.setComImgae(R.drawable.new_white_comment);
					} else {
						mStationImage.setFromFlag("1");
						mStationImage.setComImgae(R.drawable.new_black_comment);
					}
					mStationImage.setComment(name);
					mStationImage.setCommentmsg(":" + comment);
					mStationImage.setFlag(readFlag);
					mStationImage.setOppose("");
					mStationImages.add(mStationImage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 头像
		if (dataList.get(position).getHeadUrl() == null) {
			downLoad.downLoadImageUserIcon(holder.headImageView, "");
		} else {

			String strurl = dataList.get(position).getHeadUrl();
			// The head URL packs the image address and the sender name as "address>name"; for
			// example "a.png>Nick" loads "a.png". Without a ">" the whole string is used as the
			// address.
			String[] strnames = strurl.split(">");
			downLoad.downLoadImageUserIcon(holder.headImageView, strnames[0]);
		}

		// 职位信息
		String userJob = SharedPrefereceHelper
				.getString(dataList.get(position).getMsgUUID() + "name", "");
		if (userJob != null && !"".equals(userJob)) {
			holder.position_name.setText(userJob);
		} else {
			holder.position_name.setText("未知职位");
		}

		// 昵称
		if ("0".equals(friendVo.getType())) {
			// In a private chat every row shows the friend's nickname.
			holder.id_text_name.setText(friendVo.getUserNickName() + ":");
		} else if ("1".equals(friendVo.getType())) {
			// In a group, rows of type 1 take the sender name from the part after the last ">" of
			// the head URL, and other rows except type 6 show the user's own nickname.
			if (dataList.get(position).getType() == 1) {
				// 群聊中别人发的信息
				String strurl = dataList.get(position).getHeadUrl();
				if (strurl == null) {
					strurl = "";
				}
				// A null URL was replaced by "", so the split yields one element and the name is
				// empty rather than throwing.
				String[] strnames = strurl.split(">");
				holder.id_text_name
						.setText(strnames[strnames.length - 1] + ":");

				SharedPrefereceHelper.getString(
						dataList.get(position).getMsgUUID() + "name", "");

			} else if (dataList.get(position).getType() != 6) {
				holder.id_text_name.setText(SharedPrefereceHelper.getString(
						"userNickName", ""));
			}

		}

		// The listener captures holder and position now, so the tap acts on the row as it was
		// bound.
		holder.headImageView.setOnClickListener(new MyClickListener(holder,
				position) {
			@Override
			void click(ViewHolder h, View v, final int p) {
				int id = v.getId();

				if (id == h.headImageView.getId()) {
					int type = dataList.get(p).getViewType();
					// The popup opens only for view types other than 0, 2 and 4, which covers
					// every type inflated here except 6.
					if (4 != type && type != 0 && 2 != type) {

						String chattype = friendVo.getType(); // 标识 0:私聊
																// 1:群聊

						int[] location = new int[2];

						h.headImageView.getLocationOnScreen(location);

						String strurl = dataList.get(position).getHeadUrl();
						if (strurl == null) {
							strurl = "";
						}
						// As with the nickname, the display name is the last ">"-separated part of
						// the head URL.
						String[] strnames = strurl.split(">");
						String name = strnames[strnames.length - 1];

						// Shifts the popup 20 pixels left of the avatar's on-screen x position, at
						// its top edge.
						showPopu(mContext, h.headImageView, location[0] - 20,
								location[1],
								dataList.get(p).getTargetid(),name,
								dataList.get(p).getHeadUrl(), chattype);
					}
				}
			}
		});
		// 红点去除
		if ("1".equals(friendVo.getType()) && "1".equals(msgclassification)) {
			// 群聊标注
			Integer integer = msgnom.get(entity.getTargetid());
			// A missing or zero count hides the whole badge; a positive count shows the container,
			// the number and the more icon.
			if (integer == null || integer == 0) {
				holder.Iv_sendImage.setVisibility(View.GONE);
				holder.msgnum.setVisibility(View.GONE);
				holder.img_msgmore.setVisibility(View.GONE);
			} else {
				holder.Iv_sendImage.setVisibility(View.VISIBLE);
				holder.msgnum.setVisibility(View.VISIBLE);
				holder.msgnum.setText(integer + "");
				holder.img_msgmore.setVisibility(View.VISIBLE);
			}
		} else if ("1".equals(friendVo.getType())
				&& "".equals(msgclassification)) {
			// 群聊未标注
			holder.Iv_sendImage.setVisibility(View.GONE);
			// Group rows whose classification flag is empty never show the badge.
			holder.msgnum.setVisibility(View.GONE);
			holder.img_msgmore.setVisibility(View.GONE);
		}

		Log.d("PrivMsgDetailActivity", "图像地址："
				+ "===================" + dataList.get(position).getHeadUrl());

		// Order matters: setParticularView reads msgnum visibility set by the badge logic above,
		// and the click wiring runs last so it sees the final holder state.
		setParticularView(entity, holder, position);
		setViewCommContent(holder, entity, position);
		addonClickListener(position, holder);

		return convertView;
	}

	/**
	 * Holds the most recently shown popup so its button handlers can dismiss it.
	 */
	private PopupWindow pw;

	// 显示信息 反复使用
	public void showPopu(Context context, View view, int x, int y,
			String cUserId,final String name, final String url, final String chattype) {// 实现PopupWindow

		final String cUserID = cUserId;
		final View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.priv_inf_item, null);
		// Casts the context to Activity to read the screen width, so the adapter must be built
		// with an Activity context.
		int mScreenWidth = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getWidth();

		// The popup is half the screen width plus 100 pixels wide and sized to its content in
		// height; the final true makes it focusable.
		pw = new PopupWindow(contentView, mScreenWidth / 2 + 100,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(contentView);
		pw.setFocusable(true);
		// A background drawable lets taps outside dismiss the popup
		// on older Android.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		pw.setBackgroundDrawable(dw);

		Button btn_msgEx = (Button) contentView.findViewById(R.id.btn_msgEx);
		Button btn_inf = (Button) contentView.findViewById(R.id.btn_inf);
		Button btn_danChat = (Button) contentView
				.findViewById(R.id.btn_danChat);
		View tv_div = contentView.findViewById(R.id.view11);

		// Chat type "0" is a private chat, where the extra chat button and its divider are hidden.
		if ("0".equals(chattype)) {
			btn_danChat.setVisibility(View.GONE);
			tv_div.setVisibility(View.GONE);
		}

		pw.showAtLocation(view, Gravity.TOP, x, y);

		// Opens PersonalMsg for the tapped user; private chats flag MsgPersonal "0", and group
		// chats pass the display name and QunPersonalChat instead.
		btn_msgEx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonalMsg.class);
				intent.putExtra("cUserId", cUserID);
				intent.putExtra("circleId", MANYCHAT_ID);
				intent.putExtra("circleName", title);
				if (chattype.equals("0")) {
					intent.putExtra("MsgPersonal", "0");
				} else {
					intent.putExtra("chatName", name);
					intent.putExtra("QunPersonalChat", true);
				}

				intent.putExtra("FriendModel", friendVo);
				mContext.startActivity(intent);
				pw.dismiss();
			}
		});

		btn_inf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriendInfoActivity1.class);
				intent.putExtra("cUserId", cUserID);
				mContext.startActivity(intent);
				pw.dismiss();
			}
		});

		// Starts a one-to-one chat by building a fresh FriendModel of type "0" from the tapped
		// user's id, name and head URL, after writing a preference flag.
		btn_danChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("from_btndanChat", "1");

				FriendModel model = new FriendModel();
				model.setRemarkName(name);
				model.setUserIcon(url);
				model.setFromUserId(cUserID);
				model.setUserid(mUserId);
				model.setUserNickName(name);
				model.setType("0");

				Intent intent = new Intent(mContext,
						PrivQunMsgDetailActivity.class);
				intent.putExtra("FriendModel", model);

				mContext.startActivity(intent);
				pw.dismiss();
			}
		});
		contentView.setLongClickable(true);

	}

	/**
	 * 发送监听事件
	 * 
	 * @param position
	 * @param holder
	 */
	private void addonClickListener(final int position, final ViewHolder holder) {

		// Every listener below reads this entry or dataList by the captured position when it
		// fires, not when it is bound.
		final Chat item = dataList.get(position);
		// 图片发送
		if (10 != dataList.get(position).getViewType()) {

			// Only audio rows have imageViewAudio; a tap plays the clip only when the content
			// names an ".amr" file, resolved against the voice directory.
			if (2 == dataList.get(position).getViewType()) {

				holder.imageViewAudio.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (dataList.get(position).getContent().contains(".amr")) {
							playMusic(holder, SoundMeter.jstx_VOICE_PATH
									+ dataList.get(position).getContent(),
									position);
						}
					}
				});
			}

			final Chat chat = dataList.get(position);
			// One click handler serves image, file and location rows, and handler message 11 is
			// always sent first.
			if (4 == dataList.get(position).getViewType()) {
				holder.imgSend.setOnClickListener(new View.OnClickListener() {
					private String[] split2s;

					@Override
					public void onClick(View v) {

						Message msg = Message.obtain();
						msg.what = 11;
						mHandler.sendMessage(msg);

						// Content with "###" and more than two parts is treated as a location and
						// opens route planning.
						if (chat.getContent().contains("###") && chat.getContent().split("###").length > 2) { // 地理位置类型
							String content = chat.getContent();

							// Location messages carry "text###lat###lon". For example,
							// "here###31.2###121.5" gives lat 31.2 and lon 121.5. A file's
							// "path###label" has fewer parts and opens as a file. A non-numeric
							// value throws inside the click.
							String[] split = content.split("###");
							double lat = Double.valueOf(split[1]);
							double lon = Double.valueOf(split[2]);

							Intent intent = new Intent(mContext,
									RoutePlanActivity.class);
							intent.putExtra("lat", lat);
							intent.putExtra("lon", lon);
							mContext.startActivity(intent);

						} else if (chat.getFileType() != null
								&& chat.getFilePath() != null) { // 文件类型
							String filePath = null;
							// A path that does not exist locally is treated as a URL and mapped to
							// a local cache path; the file is downloaded only when that cache file
							// is also missing.
							String url = dataList.get(position).getFilePath();
							if (!new File(url).exists()) {
								filePath = FileUtils.getFilePathByUrl(url);
								File mFile = new File(filePath);

								if (!mFile.exists()) {
									FileUtils
											.NewdowLoad(
													mContext,
													url,
													filePath,
													new FileOperation() {

														@Override
														public void onFaild(
																Throwable e,
																String strMsg) {
														}

														// Runs when the download finishes; it shows a toast
														// with the file name and opens the downloaded file.
														@Override
														public void onDone(
																String name,
																Object obj) {
															Toast.makeText(
																			mContext,
																			"下载成功,文件路径为"
																					+ name,
																			Toast.LENGTH_LONG)
																	.show();
															OpenFileUtils
																	.openFile(
																			((File) obj)
																					.getAbsoluteFile(),
																			mContext);
														}
													}, true);
								} else {
									OpenFileUtils
											.openFile(new File(filePath),
													mContext);
								}
							} else {
								// The path exists here, so filePath becomes the URL itself and is
								// also saved under "myfilepath".
								File file = new File(url);
								if (file.exists()) {
									filePath = url;
								}

								OpenFileUtils.openFile(new File(filePath),
										mContext);
								SharedPrefereceHelper.putString("myfilepath",
										filePath);
							}
						} else {
							// Default image path is the voice directory plus the raw content; own
							// images (view type 5) and http contents are replaced below.
							String ImagePath = "";
							ImagePath = SoundMeter.jstx_VOICE_PATH
									+ item.getContent();

							if (5 == item.getViewType()) {
								// 自己发送的图像
								String[] split = item.getContent().split("/");
								String str = split[split.length - 1];
								split2s = str.split("_");
								ImagePath = CommonUtil.getRootFilePath()
										+ "com.geniuseoe2012/files/" + str;
							} else if (item.getContent() != null
									&& item.getContent().contains("http")) {

								// For an http content the last path segment names the local copy;
								// for example ".../abc_1.jpg" gives "abc_1.jpg" in the app's files
								// folder, and split2s[0] is "abc".
								String[] split = item.getContent().split("/");
								String str = split[split.length - 1];
								split2s = str.split("_");
								ImagePath = CommonUtil.getRootFilePath()
										+ "com.geniuseoe2012/files/" + str;
							}

							SharedPrefereceHelper.putString("display_image",
									ImagePath);
							Intent intent = new Intent(mContext,
									DisplayImageActivity.class);
							intent.putExtra("IMG_PATH", ImagePath);
							intent.putExtra("MANYCHAT_ID", MANYCHAT_ID);

							intent.putExtra("viewtype", item.getViewType());
							// View type 5 passes the part of the file name before the first "_" as
							// filename; other types pass the current user id.
							if (5 == item.getViewType()) {
								intent.putExtra("filename", split2s[0]);
							} else {
								intent.putExtra("filename", mUserId);
							}
							mContext.startActivity(intent);

						}

					}
				});
			}

			// 重发图像
			if (holder.ivSendStatus != null) {
				// Tapping the status icon asks the Handler for a resend (what 15, arg1 position,
				// arg2 message type), but only when status is 1. The image tag set in
				// setViewCommContent rides along as obj.
				holder.ivSendStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Message msg = Message.obtain();
						msg.what = 15;
						msg.arg1 = position;
						if (holder.imgSend != null) {
							msg.obj = holder.imgSend.getTag();
						}
						if (1 == dataList.get(position).getStatus()) {
							msg.arg2 = item.getMsgType();
							mHandler.sendMessage(msg);
						}
					}
				});
			}

			// 标注红点 群聊
			if (holder.Iv_sendImage != null
					&& ("1".equals(msgclassification))) {
				// The badge click forwards the whole Chat to the Handler as message 17, and is
				// wired only when the classification flag is "1".
				holder.Iv_sendImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = Message.obtain();
						msg.obj = item;
						msg.what = 17;
						mHandler.sendMessage(msg);
					}
				});

			}

		}

	}

	/**
	 * Rebuilds the comment list from the stored JSON, appends the user's new comment, then saves
	 * it to the database and memory and redraws. For example, one stored comment plus "ok" gives a
	 * two-entry list whose last entry has readFlag "2" and an empty createDate.
	 */
	public void commentMsg(int p, String commentContent) {
		String comment1 = dataList.get(p).getComment();

		try {
			ArrayList<MyCommentModel> list = new ArrayList<MyCommentModel>();

			// A null comment starts from an empty list; keys missing from an object leave that
			// model field unset.
			if (comment1 != null) {
				JSONArray array = new JSONArray(comment1);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					MyCommentModel model = new MyCommentModel();

					if (object.has("name")) {
						String name = object.getString("name");
						model.setName(name);
					}
					if (object.has("comment")) {
						String comment = object.getString("comment");
						model.setComment(comment);
					}
					if (object.has("readFlag")) {
						model.setReadFlag(object.getString("readFlag"));
					}
					if (object.has("createDate")) {
						model.setCreateDate(object.getString("createDate"));
					}
					list.add(model);
				}
			}

			MyCommentModel model = new MyCommentModel();
			model.setComment(commentContent);
			model.setName(SharedPrefereceHelper.getString("userNickName", ""));
			model.setReadFlag("2");
			model.setCreateDate("");
			list.add(model);

			// Gson serializes the models, so the saved keys follow the MyCommentModel field names.
			Gson gson = new Gson();
			String json = gson.toJson(list);
			// The database is updated before the in-memory Chat; a JSONException from malformed
			// stored JSON skips both.
			ChatTable.updateMsgComment(mContext, dataList.get(p).getMsgUUID(),
					json);

			dataList.get(p).setComment(json);

			notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds a holder and position at creation so subclasses receive the values from bind time
	 * instead of reading shared fields.
	 */
	abstract class MyClickListener implements View.OnClickListener {

		int position;
		ViewHolder holder;

		public MyClickListener(ViewHolder h, int p) {
			this.position = p;
			this.holder = h;
		}

		public void onClick(View v) {
			click(holder, v, position);
		}

		abstract void click(ViewHolder h, View v, int p);
	}

	/**
	 * The single player-and-animation pair shared by all rows; only one voice clip is tracked at a
	 * time.
	 */
	private AnimationBean animBean;

	/**
	 * Stops whatever clip is playing; it does nothing if no clip has been played yet.
	 */
	public void stopPlayerAndAnimation() {

		if (animBean != null) {
			animBean.stopPlayerAndAnimation();
		}

	}

	/**
	 * 播放音频
	 * 
	 * @param holder
	 * @param name
	 * @param position
	 */
	private void playMusic(final ViewHolder holder, String name,
			final int position) {
		// The first play creates the bean; later plays retarget it to the new row after stopping
		// the previous clip, so starting another clip stops the one before it.
		if (animBean == null) {
			animBean = new AnimationBean(position,
					(AnimationDrawable) holder.imageViewAudio.getDrawable());
		} else {
			animBean.setPosition(position);
			animBean.stopPlayerAndAnimation();
			animBean.setAnimationDrawable((AnimationDrawable) holder.imageViewAudio
					.getDrawable());
		}
		animBean.playVoice(name);
		// 播放完成监听
		animBean.getmMediaPlayer().setOnCompletionListener(
				new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// When playback ends, only the animation is stopped.
						animBean.stopAnim();
					}
				});
	}

	/**
	 * Sets the badge, failure and progress views from the message status, then keeps the audio
	 * animation in step with playback.
	 */
	private void setParticularView(Chat entity, ViewHolder holder, int position) {
		// 发送图片不同状态显示

		switch (entity.getType()) {
		case 0:
			// Status 0 hides failure and progress, and in groups keeps the badge container only
			// when the count is visible.
			switch (entity.getStatus()) {
			case 0:

				if ("1".equals(friendVo.getType())) { // 群聊
					if (holder.msgnum.getVisibility() == View.VISIBLE) {
						holder.Iv_sendImage.setVisibility(View.VISIBLE);

					} else {
						holder.Iv_sendImage.setVisibility(View.GONE);
					}
				} else {
					holder.Iv_sendImage.setVisibility(View.GONE);
				}

				holder.ivSendStatus.setVisibility(View.GONE);
				holder.pbSending.setVisibility(View.GONE);
				break;
			// Status 1 shows the failure icon, which the resend listener reacts to, and hides the
			// group count so the icon is not covered.
			case 1:

				holder.Iv_sendImage.setVisibility(View.VISIBLE);
				holder.ivSendStatus.setVisibility(View.VISIBLE);
				holder.pbSending.setVisibility(View.GONE);

				if ("1".equals(friendVo.getType())) {
					if (holder.msgnum.getVisibility() == View.VISIBLE) {
						holder.msgnum.setVisibility(View.GONE);
						holder.img_msgmore.setVisibility(View.GONE);
					}
				}
				break;
			// Status 3 shows the progress spinner inside the container.
			case 3:

				holder.Iv_sendImage.setVisibility(View.VISIBLE);
				holder.ivSendStatus.setVisibility(View.GONE);
				holder.pbSending.setVisibility(View.VISIBLE);
				break;
			default:
				// 隐藏
				holder.Iv_sendImage.setVisibility(View.GONE);
				holder.ivSendStatus.setVisibility(View.GONE);
				holder.pbSending.setVisibility(View.GONE);

				break;
			}
		case 1:

			break;

		default:
			break;
		}
		// Recycled audio rows would otherwise keep another row's animation. The animation runs
		// only on the row whose position matches the playing clip and is reset to frame 0 on all
		// others.
		switch (getItemViewType(position)) {
		case 2:
			// 播放音频动画
			final AnimationDrawable animation = (AnimationDrawable) holder.imageViewAudio
					.getDrawable();
			if (animBean != null && animBean.getmMediaPlayer().isPlaying()
					&& animBean.getPosition() == position) {
				animBean.setAnimationDrawable(animation);
				animation.start();
			} else {
				animation.stop();
				animation.selectDrawable(0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 公共内容
	 * 
	 * @param holder
	 */
	private void setViewCommContent(ViewHolder holder, final Chat item,
			final int position) {
		// Revocation rows show their content in tv_revocation and skip the body switch below.
		if (item.getViewType() == 6) {
			holder.tv_revocation.setVisibility(View.VISIBLE);
			holder.tv_revocation.setText(item.getContent().toString());
		}
		// The time label is hidden when the time string is empty.
		if (item.getTimeStr().length() > 0) {
			holder.tvTime.setText(item.getTimeStr());
			holder.tvTime.setVisibility(View.VISIBLE);
		} else {
			holder.tvTime.setVisibility(View.GONE);
		}
		switch (item.getViewType()) {

		case 6:
			break;
		default:

			// The body is chosen by message type: 0 text, 2 image, 1 voice duration, 3 file.
			switch (item.getMsgType()) {
			case 0:
				final String content = item.getContent();

				holder.img_table.setVisibility(View.GONE);

				// Text containing "@*@" is a report link. It turns blue and clickable, and the
				// report name chooses the table icon.
				if (content.contains("@*@")) {
					holder.tvContent.setTextColor(Color.BLUE);
					holder.tvContent.setClickable(true);

					if (content.contains("日报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.daytable);
					} else if (content.contains("周报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.weektable);
					} else if (content.contains("营销人员日工作报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table
								.setImageResource(R.drawable.salemandaytable);
					} else if (content.contains("营销人员周工作报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table
								.setImageResource(R.drawable.salemanweektable);
					}

					// The click opens the report screen. Rows of view type 1 pass "he", the target
					// id (or the to-user name when the id is empty) and a time parsed from the
					// text. Other rows pass "me" and the message time.
					holder.tableLinear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (content.contains("日报表@*@")) { // 日报表
								Intent intent = new Intent(mContext,
										DayTableActivity.class);
								if (item.getViewType() == 1) { // 别人发
									intent.putExtra("view_type", "he");
									if (!("").equals(item.getTargetid())
											&& item.getTargetid() != null) {
										intent.putExtra("mDistantId",
												item.getTargetid());
									} else {
										intent.putExtra("mDistantId",
												item.getTousername());
									}

									// Split takes "@*@" as a regex that matches runs of "@", so
									// "日报表@*@123" splits into "日报表", "*", "123" and element 2 is
									// "123". Text that does not parse as a number throws inside
									// the click.
									intent.putExtra("contentTime",
											Long.valueOf(content.split("@*@")[2]));
								} else { // 自己发的
									intent.putExtra("view_type", "me");
									intent.putExtra("contentTime",
											item.getTimeMillis());
								}
								mContext.startActivity(intent);
							} else if (content.contains("周报表@*@")) { // 周报表
								Intent intent = new Intent(mContext,
										WeekTableActivity1.class);
								if (item.getViewType() == 1) { // 别人发
									if (!("").equals(item.getTargetid())
											&& item.getTargetid() != null) {
										intent.putExtra("mDistantId",
												item.getTargetid());
									} else {
										intent.putExtra("mDistantId",
												item.getTousername());
									}
									intent.putExtra("view_type", "he");
									intent.putExtra("contentTime",
											Long.valueOf(content.split("@*@")[2]));

								} else { // 自己发的
									intent.putExtra("view_type", "me");
									intent.putExtra("contentTime",
											item.getTimeMillis());
								}
								mContext.startActivity(intent);
							} else if (content.contains("营销人员日工作报表@*@")) {// 营销日报表

								Intent salemanTableShowIntent = new Intent(
										mContext,
										SalemanTableShowActivity.class);
								if (item.getViewType() == 1) { // 别人发
									salemanTableShowIntent.putExtra(
											"view_type", "he");
									if (!("").equals(item.getTargetid())
											&& item.getTargetid() != null) {
										salemanTableShowIntent.putExtra(
												"mDistantId", item.getTargetid());
									} else {
										salemanTableShowIntent.putExtra(
												"mDistantId",
												item.getTousername());
									}

									salemanTableShowIntent.putExtra(
											"contentTime",
											Long.valueOf(content.split("@*@")[2]));
								} else { // 自己发的
									salemanTableShowIntent.putExtra(
											"view_type", "me");
									salemanTableShowIntent.putExtra(
											"contentTime", item.getTimeMillis());
								}
								mContext.startActivity(salemanTableShowIntent);

							} else if (content.contains("营销人员周工作报表@*@")) {// 营销周报表

								Intent salemanTableShowIntent = new Intent(
										mContext,
										SalemanWeekShowTableActivity.class);
								if (item.getViewType() == 1) { // 别人发
									salemanTableShowIntent.putExtra(
											"view_type", "he");
									if (!("").equals(item.getTargetid())
											&& item.getTargetid() != null) {
										salemanTableShowIntent.putExtra(
												"mDistantId", item.getTargetid());
									} else {
										salemanTableShowIntent.putExtra(
												"mDistantId",
												item.getTousername());
									}

									salemanTableShowIntent.putExtra(
											"contentTime",
											Long.valueOf(content.split("@*@")[2]));
								} else { // 自己发的
									salemanTableShowIntent.putExtra(
											"view_type", "me");
									salemanTableShowIntent.putExtra(
											"contentTime", item.getTimeMillis());
								}
								mContext.startActivity(salemanTableShowIntent);

							} else if (content.contains("汇报-")) {
								// With the same split, "汇报-x@*@r@*@n" gives name "汇报-x", report id
								// "r" and personal number "n" at elements 0, 2 and 4.
								String[] cont = item.getContent().split("@*@");
								String reportName = cont[0];
								String report = cont[2];
								String personalNo = cont[4];

								Intent intent = new Intent(mContext,
										ReportDetailActivity.class);
								intent.putExtra("reportId", report);
								intent.putExtra("personalNo", personalNo);
								intent.putExtra("reportName", reportName);
								mContext.startActivity(intent);
							}
						}
					});
				} else {
					holder.tvContent.setClickable(false);
				}

				String contents = "";
				if (content.contains("@*@")) {
					// Here the "*" is escaped, so only the text before the first literal "@*@" is
					// displayed.
					contents = content.split("@\\*@")[0];
				} else {
					// Text with "@" and "#" shows only the part before the first "#"; for example
					// "@Nick#id" shows "@Nick". Handler message 22 is sent when the text contains
					// the user's own id.
					if (content.contains("@") && !content.contains("@*@")
							&& content.contains("#")) {
						String[] split = content.split("#");

						contents += split[0];
						if (content.contains(mUserId)) {
							SendMessageTool.sendEmpMessage(mHandler, 22);
						}
					} else {
						contents += content;
					}

				}

				// BzUtil converts the plain text into a spannable string before display.
				holder.tvContent.setText(BzUtil
						.convertNormalStringToSpannableString(mContext,
								contents, false, holder.tvContent));
				break;
			/** 文件 **/

			case 2:
				String ImagePath = "";
				final String content1 = item.getContent();
				// "path###label" content uses the path for the image and shows the label in
				// filetext; otherwise the label is hidden.
				if (content1.contains("###")) {
					String[] split = content1.split("###");
					// Own images (view type 5) and http paths are used as is; anything else is
					// taken relative to the voice directory.
					if (5 == item.getViewType()) {
						// 自己发送的图像
						ImagePath = split[0];
					} else if (item.getContent() != null
							&& item.getContent().contains("http")) {
						ImagePath = split[0];
					} else {
						ImagePath = SoundMeter.jstx_VOICE_PATH + split[0];
					}

					holder.filetext.setText(split[split.length - 1]);
					holder.filetext.setVisibility(View.VISIBLE);
				} else {
					if (5 == item.getViewType()) {
						// 自己发送的图像
						ImagePath = item.getContent();
					} else if (item.getContent() != null
							&& item.getContent().contains("http")) {
						ImagePath = item.getContent();
					} else {
						ImagePath = SoundMeter.jstx_VOICE_PATH
								+ item.getContent();
					}
					holder.filetext.setText("");
					holder.filetext.setVisibility(View.GONE);
				}
				holder.tvContent.setText(item.getContent());
				;
				// The tag holds the resolved path, which the resend click forwards to the Handler.
				holder.imgSend.setTag(ImagePath);

				// Own and http images go through ImageLoaderForPriMsg, while other local paths go
				// through BitmapCache with the constructor's callback.
				if (5 == item.getViewType()) {
					// 自己发送的图像
					Log.e("zhege-------", item.getContent());
					holder.imgSend.setTag(ImagePath);
					loader.DisplayImage(ImagePath, holder.imgSend, false);
				} else if (item.getContent() != null
						&& !item.getContent().contains("http")) {

					cache.displayBmp(holder.imgSend, null, ImagePath, callback);

				} else {
					holder.imgSend.setTag(ImagePath);
					loader.DisplayImage(ImagePath, holder.imgSend, false);
				}

				break;

			// 语音
			case 1:
				holder.tvContent.setText(item.getVoiceTime());

				break;
			case 3: // 文件
				// File rows tag the file path and pick an icon by file type, with "other" as the
				// fallback.
				holder.imgSend.setTag(item.getFilePath());

				if (iconMap.containsKey(item.getFileType())) {
					holder.imgSend.setImageResource(iconMap.get(item
							.getFileType()));
				} else {
					holder.imgSend.setImageResource(iconMap.get("other"));
				}
				// The shown name is the text after the last "/" and then after the last "_"; for
				// example "dir/ab_report.pdf" shows "report.pdf".
				String url = dataList.get(position).getFilePath();

				int index = url.lastIndexOf("/");
				String fname = url.substring(index + 1);
				holder.filetext.setVisibility(View.VISIBLE);

				if (fname.contains("_")) {

					String[] filename = fname.split("_");
					holder.filetext.setText(filename[filename.length - 1]);
				} else {
					holder.filetext.setText(fname);
				}

				holder.tvContent.setText(item.getVoiceTime());
				break;
			}
		}
	}

}
