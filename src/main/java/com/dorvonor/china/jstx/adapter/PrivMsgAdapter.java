/*
 * Binds a shared list of Chat records to chat rows and turns row taps into Handler messages for
 * the hosting screen. getView builds one of six row layouts per view type on first use and caches
 * its views in a ViewHolder. Each bind then fills the approval and comment footer, the avatar, the
 * name and the unread badge. It finishes with setParticularView for send status and voice
 * animation, setViewCommContent for the message body, and the long-click and click wiring. Most
 * user actions are not carried out here; they are posted to mHandler with what codes such as 11,
 * 14 to 20 and 22. The owner can call commentMsg, which appends a comment, stores it through
 * ChatTable and refreshes. Rows share the one AnimationBean, the expandedIds set and the caller's
 * own list.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dorvonor.china.jstx.FootViewAdapter;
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
import com.dorvonor.china.jstx.activity.Utility;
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
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.office.view.MyListView1;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for a chat detail list. Rows depend on Chat.getViewType(), getType() (0 marks the local
 * user's own message, 1 an incoming one) and getMsgType() (0 text, 1 voice, 2 image, 3 file).
 */
public class PrivMsgAdapter extends BaseAdapter{
		
	/**
	 * Used to inflate dialogs and popups, show toasts and start every Activity launched from a
	 * row.
	 */
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	/**
	 * Receives every user action as a Message, for example what 16 for comment or approval, 15 to
	 * resend, 18 to 20 for long-press menus, 14 after hiding, 17 for a badge tap and 22 for a
	 * mention.
	 */
	private Handler mHandler;
	/**
	 * Read from preferences once, in the constructor. It is used as the sender in comment and
	 * approval payloads, in the mention check and as the filename extra for some images.
	 */
	private String mUserId;
	private FriendModel friendVo;
	/**
	 * One player and animation pair shared by all voice rows, created on the first playMusic call,
	 * so only one voice plays at a time. setParticularView compares its position with the row
	 * being bound to decide whether that row animates.
	 */
	private AnimationBean animBean;
	/**
	 * Maps a file type to an icon drawable. The key "other" is the fallback for unknown types.
	 */
	private Map<String, Integer> iconMap = null;
	/**
	 * Compared with "1" and "" only. "1" turns on the per-sender unread badge and the badge click
	 * (what 17), while "" hides the badge in group chats.
	 */
	private Object msgclassification = "";// 消息分类
	/**
	 * The caller's list, kept by reference. Changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	List<Chat> dataList;
	
	/**
	 * The most recent popup built by showPopu. Each of its buttons dismisses it after starting an
	 * Activity.
	 */
	private PopupWindow pw;
	
	/**
	 * When non-empty, the adapter is in forwarded-image mode. Comment, approval and hide icons are
	 * hidden, image paths are taken as the raw content, and the image viewer gets mUserId as
	 * filename.
	 */
	private String logo = "";
	/**
	 * Handed to DisplayImageActivity only when it is non-null and non-empty.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();
	private ImageLoaderForPriMsg loader ;
	private ImageDownLoad downLoad;
	private BitmapCache.ImageCallback callback;
	/**
	 * Unread count per sender, looked up by Chat.getTargetid() when the classification is "1".
	 */
	private WeakHashMap<String, Integer> msgnom;//存储消息列表数值
	/** msgUUIDs whose comment footer is expanded. */
	private HashSet<String> expandedIds = new HashSet<String>();
	
	/**
	 * Passed on as the circleId and circleName extras to PersonalMsg. MANYCHAT_ID also goes to
	 * DisplayImageActivity.
	 */
	private String MANYCHAT_ID,title;//圈ID,标题
	/**
	 * Displays the local user's own images whose content is not an http address. Other images go
	 * through downLoad.
	 */
	BitmapCache cache ;
	
	
	/**
	 * Keeps the list, handler and count map by reference rather than copying them. The icon map is
	 * taken from AppApplication at construction.
	 */
	public PrivMsgAdapter(Context context, List<Chat> saveDataList,
			FriendModel friendVo, Handler handler,String Id,WeakHashMap<String, Integer> msgnom,String title,BitmapCache.ImageCallback callback) {
		mInflater = LayoutInflater.from(context);
		//ImageDownload
		downLoad = ImageDownLoad.getInstance(context);
		mUserId = SharedPrefereceHelper.getString("userid", "");
		MANYCHAT_ID = Id;
		dataList = saveDataList;
		this.title = title;
		this.callback = callback;
		cache = new BitmapCache();
		loader = new ImageLoaderForPriMsg(mContext);
		iconMap = AppApplication.getInstance().initiconMap();
		this.mContext = context;
		this.friendVo = friendVo;
		this.mHandler = handler;
		this.msgnom=msgnom;
	}
	
	/**
	 * Only stores the value. Visible rows keep their old badge state until the caller triggers a
	 * rebind, for example with notifyDataSetChanged.
	 */
	public void changeclassification(String msgclassification){
		
		this.msgclassification = msgclassification;
		
	}
	
	/**
	 * Does nothing if no voice has been played yet, since animBean is created lazily in playMusic.
	 */
	public void stopMidiaPlayerAndAnimation(){
		if(animBean!=null)
			animBean.stopPlayerAndAnimation();
	}
	
	/**
	 * 获取logo
	 * 获取图片路径
	 */
	public void passData(String logo,ArrayList<String> imgList){
		// Both values are read on later binds and taps, so set them before the list is shown or
		// refresh after changing them.
		this.logo = logo;
		this.imagePathList = imgList;
	}
	
	/**
	 * Reads the size on each call, so it follows the caller's list as long as notifyDataSetChanged
	 * is called after changes.
	 */
	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * The position is the id, so ids are not stable when messages are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView recycles views per type, and every value from getItemViewType must lie below
		// this count. getView builds layouts for types 0 to 6.
		return 17;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type comes straight from the Chat. A recycled convertView always has the same type,
		// which is why layout-specific holder fields can be used without re-finding them.
		return dataList.get(position).getViewType();
	}
	
	/**
	 * Builds or reuses the row view, then rebinds all state that depends on the message. Every
	 * visibility set below has to be set again on each bind, because a recycled view keeps what
	 * the previous message left.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Chat entity = dataList.get(position);
		// The holder field is shared by all calls and reset on each one. Inside the
		// MyClickListener subclasses below, the name holder resolves to the listener's own
		// inherited field, which holds the row bound at that moment.
		holder = null;
		// Runs on every bind, including rebinds while scrolling, not only when the message is
		// first shown.
		SharedPrefereceHelper.putString("" + entity.getMsgUUID(), true);
		// 首次创建视图
		if (convertView == null) {
			holder = new ViewHolder();
			switch (getItemViewType(position)) {

			// Types 0 and 6 share the own-message layout. Type 6 is a revocation row: the bubble
			// is hidden below and tv_revocation shows the content.
			case 0:
			case 6:
				// 自己发送
				convertView = mInflater.inflate(R.layout.priv_msg_me_items,
						null);
				// Only this layout has tv_revocation. It starts hidden and only setViewCommContent
				// makes it visible, for type 6.
				holder.tv_revocation = (TextView)convertView.findViewById(R.id.tv_revocation);
				holder.tv_revocation.setVisibility(View.GONE);
				holder.msgnum = (TextView)convertView.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView) convertView.findViewById(R.id.img_msgmore);
				
				/** 发送状态显示控件 */
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				// 加载进度条
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				// 圈主管控消息
				holder.img_table = (ImageView) convertView.findViewById(R.id.img_table); // 添加table图片
				holder.tableLinear = (LinearLayout) convertView.findViewById(R.id.tableLinear);
				holder.type = entity.getViewType();

				break;

			// Incoming text rows have no ivSendStatus, so that field stays null, and
			// addonClickListener checks it before use.
			case 1:
				// 对方发送
				convertView = mInflater.inflate(R.layout.priv_msg_he_items,
						null);
				holder.msgnum = (TextView)convertView.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView) convertView.findViewById(R.id.img_msgmore);
				holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				
				holder.img_table = (ImageView)convertView.findViewById(R.id.img_table); //  添加table图片
				holder.tableLinear = (LinearLayout)convertView.findViewById(R.id.tableLinear);
				holder.type = entity.getViewType();
				break;

			// Own voice row: it has send status, a progress bar and the animated imageViewAudio.
			case 2:
				// 自己发送
				convertView = mInflater.inflate(R.layout.priv_aduio_me_items,
						null);
				holder.msgnum = (TextView)convertView.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView)convertView.findViewById(R.id.img_msgmore);
				
				/** 发送状态显示控件 */
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				// 加载进度条
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.imageViewAudio = (ImageView) convertView
						.findViewById(R.id.imageViewAudio);
				holder.type = entity.getViewType();
				break;
			// Incoming voice row: no send status control.
			case 3:

				// 对方发送
				convertView = mInflater.inflate(R.layout.priv_audio_he_items,
						null);
				holder.msgnum = (TextView)convertView.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView)convertView.findViewById(R.id.img_msgmore);
				
				holder.id_text_name = (TextView)convertView.findViewById(R.id.id_text_name);
				holder.position_name=(TextView)convertView.findViewById(R.id.position_name);
				holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.imageViewAudio = (ImageView) convertView
						.findViewById(R.id.imageViewAudio);
				holder.type = entity.getViewType();
				break;
			// Own image or file row. imgSend shows the picture or file icon and filetext shows a
			// file name.
			case 4:
				convertView = mInflater.inflate(R.layout.priv_img_me_items,
						null);
				holder.msgnum = (TextView)convertView.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView)convertView.findViewById(R.id.img_msgmore);
				
				// 发送状态显示控件      
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				// 加载进度条
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.imgSend = (ImageView) convertView
						.findViewById(R.id.imgSend);
				holder.type = entity.getViewType();
				holder.filetext = (TextView) convertView.findViewById(R.id.filetext);
				break;
			// Incoming image or file row, the same as type 4 without the send status control.
			case 5:
				// 对方发送
				convertView = mInflater.inflate(R.layout.priv_img_he_items,
						null);
				holder.msgnum = (TextView)convertView.findViewById(R.id.msg_num);
				holder.img_msgmore = (ImageView)convertView.findViewById(R.id.img_msgmore);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.imgSend = (ImageView) convertView
						.findViewById(R.id.imgSend);
				holder.type = entity.getViewType();
				holder.filetext = (TextView) convertView.findViewById(R.id.filetext);
				break;
			

			default:
				Log.v("chatdebug", "======+++++======" + entity.getType());

				break;

			}
			// These lookups run for every layout. findViewById returns null for an id a layout
			// lacks, so each field holds only what the inflated layout contains.
			holder.id_text_name = (TextView)convertView.findViewById(R.id.id_text_name);
			holder.headImageView = (CircleImageView) convertView
					.findViewById(R.id.headImageView);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.position_name=(TextView)convertView.findViewById(R.id.position_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.llMsg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
			// Hidden for revocation rows when the view is created. A recycled view keeps this
			// setting, which stays correct because reuse only happens within the same view type.
			if(entity.getViewType() == 6){
				holder.llMsg.setVisibility(View.GONE);
			}else{
				holder.llMsg.setVisibility(View.VISIBLE);
			}
			
			/**消息回执列表*/
			holder.img_icon2 = (ImageView)convertView.findViewById(R.id.img_icon2); // 评论按钮
			holder.img_icon4 = (ImageView)convertView.findViewById(R.id.img_icon4); // 查看回执
			holder.pinlunlist = (MyListView1)convertView.findViewById(R.id.pinlun_list); // 查看评论回执列表
			holder.btn_loadmore = (ImageView) convertView.findViewById(R.id.btn_loadmore); // 向下的按钮
			holder.pinlunlist.setDividerHeight(0);
			holder.pinlunlist.setVisibility(View.GONE);
			holder.whatch = (ImageView) convertView.findViewById(R.id.whatch);
			holder.Iv_sendImage = (RelativeLayout) convertView.findViewById(R.id.Iv_sendImage);

			// Stores the holder so later binds of a recycled view skip all the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 图片占位 */
		
		if (4 == dataList.get(position).getViewType()
				|| 5 == dataList.get(position).getViewType()) {
			// Resets image rows to a placeholder so a recycled view does not show the previous
			// message's picture while the new one loads.
			holder.imgSend
					.setImageResource(R.drawable.img_fail);
		}
		
		/**群聊单聊判断*/
		if(friendVo.getType().equals("0")){
			// Approval is hidden in single chat (friend type "0").
			holder.img_icon4.setVisibility(View.INVISIBLE);
		}
		
		/**群图中单聊图标隐藏*/
		if(!TextUtils.isEmpty(logo)){
			// Forwarded-image mode hides approval, comment and hide controls on every row.
			holder.img_icon4.setVisibility(View.INVISIBLE);
			holder.img_icon2.setVisibility(View.INVISIBLE);
			holder.whatch.setVisibility(View.INVISIBLE);
		}
		
		/**消息回执列表*/
		ArrayList<StationImage> mStationImages = new ArrayList<StationImage>();	//传递给adapter中的数据
		StationImage mStationImage;
		// The arrow is hidden by default and shown again only when approvals or comments exist.
		// The badge area starts hidden and the badge code below may show it.
		holder.btn_loadmore.setVisibility(View.GONE); //隐藏底下的三角形图标
		holder.Iv_sendImage.setVisibility(View.GONE);
		
		// Own messages (type 0) get white text and the white footer icons with alignment flag "0".
		// All other types get black text, black icons and flag "1".
		if(entity.getType() == 0){
			holder.tvContent.setTextColor(Color.WHITE);
		}else{
			holder.tvContent.setTextColor(Color.BLACK);
		}
		/** 赞列表 */
		if(dataList.get(position).getApproval()!=null&&!"".equals(dataList.get(position).getApproval())){
			// The approval entry carries the approval string and the oppose value but no message
			// text.
			holder.btn_loadmore.setVisibility(View.VISIBLE);	//显示底下的三角形图标
			mStationImage = new StationImage();
			if(entity.getType() == 0){
				mStationImage.setComImgae(R.drawable.new_white_receive_click);
				mStationImage.setFromFlag("0"); // 居右
			}else{
				mStationImage.setComImgae(R.drawable.new_black_receive_click);
				mStationImage.setFromFlag("1"); //  居左
			}
			mStationImage.setComment(dataList.get(position).getApproval());
			mStationImage.setCommentmsg(""); // 赞内容没有，只有显示赞，赞会在adapter中显示 
			mStationImage.setOppose(dataList.get(position).getOppose());
			mStationImages.add(mStationImage);
		}
		
		
		/** 评论列表 */
		if(!"".equals(dataList.get(position).getComment()) && dataList.get(position).getComment() != null){
			// A non-empty comment field is expected to hold a JSON array of objects with name,
			// comment and readFlag.
			holder.btn_loadmore.setVisibility(View.VISIBLE);	//显示底下的三角形图标
			// 封装评论内容
			String comment1 = dataList.get(position).getComment();
			// Each object becomes one footer entry whose comment is the name and whose commentmsg
			// is ":" plus the text. For example, an object with name "A" and comment "ok" shows as
			// name "A" and text ":ok". If the JSON is malformed, the exception is only logged, and
			// the entries parsed before it stay in the footer.
			try {
				JSONArray array = new JSONArray(comment1);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					StringBuilder builder = new StringBuilder();
					String name = object.optString("name");
					String comment = object.optString("comment");
					String readFlag = object.optString("readFlag");
					builder.append(name).append(":").append(comment);
					mStationImage = new StationImage();
					if(entity.getType() == 0){
						mStationImage.setFromFlag("0");
						mStationImage.setComImgae(R.drawable.new_white_comment);
					}else{
						mStationImage.setFromFlag("1");
						mStationImage.setComImgae(R.drawable.new_black_comment);
					}
					mStationImage.setComment(name);
					mStationImage.setCommentmsg(":"+comment);
					mStationImage.setFlag(readFlag);
					mStationImage.setOppose("");
					
					mStationImages.add(mStationImage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
		// A new footer adapter is attached on every bind so a recycled nested list never shows
		// another message's entries. Utility runs only after the data is set.
		FootViewAdapter mFootviewAdapter = new FootViewAdapter(
				mContext, holder.pinlunlist);
		holder.pinlunlist.setAdapter(mFootviewAdapter);
		mFootviewAdapter.setAdapterData(mStationImages);
		mFootviewAdapter.notifyDataSetChanged();
		Utility utility = new Utility();
		utility.setListViewHeightBasedOnChildren(holder.pinlunlist);
		// 恢复该消息的展开状态
		boolean expanded = expandedIds.contains(entity.getMsgUUID());
		// Expanded state is looked up by message UUID rather than by position, so it follows the
		// message when rows are recycled or shifted.
		holder.pinlunlist.setVisibility(expanded ? View.VISIBLE : View.GONE);
		holder.btn_loadmore.setSelected(expanded);
			
		
		if("1".equals(dataList.get(position).getIsapproval())){
				// The approval button's selected look mirrors the Chat's isapproval flag "1". A
				// local click only changes it until the next bind re-reads the data.
				holder.img_icon4.setSelected(true);
		}else{
			holder.img_icon4.setSelected(false);
		}
		
		// headUrl holds an avatar address and a display name joined by ">". The first piece is the
		// avatar and the last piece is the name, so "u>Li" gives avatar "u" and name "Li". A null
		// headUrl loads with an empty address.
		if(dataList.get(position).getHeadUrl() == null){
			downLoad.downLoadImageUserIcon(holder.headImageView,"");
		}else{
			String strurl = dataList.get(position).getHeadUrl();
			String[] strnames= strurl.split(">");
			downLoad.downLoadImageUserIcon(holder.headImageView,strnames[0]);
		}
		
		
		//技术客户服务显示职位
		String userJob=SharedPrefereceHelper.getString(dataList.get(position).getMsgUUID()+"name", "");
		if(userJob==null||"".equals(userJob)){
			holder.position_name.setText("未知职位");
		}else{
			holder.position_name.setText(userJob);
		}
	
		
		//圈聊中单聊不显示名字
			if("0".equals(friendVo.getType())&&dataList.get(position).getType()==1){ // 单聊中自己的消息不显示名字
				// In single chat an incoming message shows the friend's nickname. In group chat an
				// incoming message shows the last ">" piece of headUrl, and own messages other
				// than type 6 show the local nickname. Other combinations leave whatever text the
				// view already had.
				holder.id_text_name.setText(friendVo.getUserNickName()+":");
			}else if("1".equals(friendVo.getType())){
				if(dataList.get(position).getType()==1){
					String strurl = dataList.get(position).getHeadUrl();
					String[] strnames= (strurl == null ? "" : strurl).split(">");
					// A null headUrl splits as "", giving one empty piece, so the name shows as
					// just ":".
					holder.id_text_name.setText(strnames[strnames.length-1]+":");
					
					
					SharedPrefereceHelper.getString(dataList.get(position).getMsgUUID()+"name", "");
				}else if(dataList.get(position).getType()!=6){

					// The local user's nickname, stored in preferences under "userNickName", is
					// shown without a trailing colon.
					holder.id_text_name.setText(SharedPrefereceHelper.getString("userNickName", ""));
				}
			}

		// 赋值气泡监听 评论
		holder.img_icon2.setOnClickListener(new MyClickListener(holder,
				position) {
			// Opens a comment dialog. A non-empty text is posted as what 16 with the row position
			// in commentLocation. The adapter does not change the list itself; commentMsg is the
			// method that appends the comment locally.
			void click(ViewHolder h, View v, int p) {
			
				final int id = v.getId();
				if (id == holder.img_icon2.getId()) {
						final String msgUUID = dataList.get(p).getMsgUUID();
						
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						final LinearLayout view = new LinearLayout(
								PrivMsgAdapter.this.mContext);
						final EditText editText1 = new EditText(
								PrivMsgAdapter.this.mContext);
						// Comments are capped at 100 characters by the input filter.
						editText1.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });
						view.addView(editText1, params);
						view.setOrientation(LinearLayout.VERTICAL);
						
						
						new AlertDialog.Builder(PrivMsgAdapter.this.mContext)
								.setTitle("评论")
								.setView(view)
								.setPositiveButton("发送",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
											String text = editText1.getText().toString();
											// An empty text only shows a toast; the dialog still
											// closes, because the positive button dismisses it.
											if(text!=null &&!"".equals(text)){
												HashMap<String,String> data = new HashMap<String, String>();
												data.put("msgId", msgUUID);
												data.put("userId", mUserId);
												data.put("isPriase", "");
												data.put("isOpponent", "");
												data.put("comment", editText1.getText().toString());
												data.put("isOffic", "1");
												data.put("commentValue", text);
												// An empty isPriase together with a non-empty
												// comment tells this what-16 payload apart from an
												// approval.
												data.put("commentLocation",p+"");
								
												Message msg = Message.obtain();
												msg.obj = data;
												// Comment and approval share what 16; the receiver
												// tells them apart by the isPriase and comment
												// fields.
												msg.what = 16;
												mHandler.sendMessage(msg);
											}else{
												Toast.makeText(mContext, "评论不能为空！", Toast.LENGTH_SHORT).show();
												return;
											}
										}
								}).create().show();
				}
			}
		});

		// 赞
		holder.img_icon4.setOnClickListener(new MyClickListener(holder,
				position) {
			@Override
			void click(ViewHolder h, View v, int p) {
				final int id = v.getId();
				if (id == holder.img_icon4.getId()) {
					HashMap<String,String> data = new HashMap<String, String>();
					data.put("msgId", dataList.get(p)
							.getMsgUUID());// 消息ID
					data.put("userId", mUserId);
					data.put("isOpponent", ""); // 不反对
					data.put("comment", ""); // 评论
					data.put("isOffic", "1"); // 是否管控消息
					// 如果没有点赞
					if (!"1".equals(dataList.get(p).isapproval)) {
						// Approval is sent only when the message is not yet approved, and the
						// button turns selected right away. The Chat is not updated here, so the
						// owner's data decides the state at the next bind.
						holder.img_icon4
								.setSelected(true);
						data.put("isPriase", "1");
						Message msg = Message.obtain();
						msg.obj = data;
						msg.what = 16;
						mHandler.sendMessage(msg);

					} else {
						// 已经点赞,按钮不可点击
						Toast.makeText(mContext,
								"已收到",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		
	
		// 赋值气泡监听 个人信息
		holder.headImageView.setOnClickListener(new MyClickListener(holder,
				position) {
			// A tap on an incoming avatar opens the member popup; own row types 0, 2 and 4 ignore
			// it. Type 6 is not in that list, so revocation rows also open it.
			void click(ViewHolder h, View v, int p) {
				final int id = v.getId();
				if (id == holder.headImageView.getId()) {
					int type = dataList.get(p).getViewType();
					if(type==4||type==0||type==2){
						//自己不显示
					}else{
						String type1=friendVo.getType();
						int[] location=new int[2];
						  h.headImageView.getLocationOnScreen(location);
						
						// position here is the listener's inherited field, which is the same row
						// as p.
						String strurl = dataList.get(position).getHeadUrl();
						String[] strnames= (strurl == null ? "" : strurl).split(">");
						String name=strnames[strnames.length-1];
						int width=h.headImageView.getWidth();
						
						// The popup's x is the avatar's left edge plus its width plus 5dp. For
						// example, left 20 px, width 80 px and 5dp equal to 10 px give x = 110.
						width = width + Tool.dip2px(mContext, 5);
						
						
						// The full headUrl, including the ">" name part, is passed as the popup's
						// url.
						showPopu(mContext,h.headImageView,location[0]+width,location[1],dataList.get(p).getTargetid(),name,dataList.get(p).getHeadUrl(),type1);
					}

				}
			}
		});
		

		// 滚移回执列表
		holder.btn_loadmore.setOnClickListener(new MyClickListener(holder,
				position) {
			// Toggles the comment footer. The new state is recorded in expandedIds, then
			// notifyDataSetChanged rebinds rows so getView restores it from the set.
			void click(ViewHolder h, View v, int p) {
				final int id = v.getId();
				if (id == holder.btn_loadmore.getId()) {
					// The expanded state is kept per message in expandedIds and restored on every bind.
					if (h.pinlunlist.getVisibility() == View.GONE) {
						// Scrolling is only possible when the host is PrivQunMsgDetailActivity or
						// PersonalMsg, which expose their list. In any other host, expanding still
						// works without scrolling.
						ListView listView = null;
						if(mContext instanceof PrivQunMsgDetailActivity){
							listView = ((PrivQunMsgDetailActivity)mContext).getAListView();
						}else if(mContext instanceof PersonalMsg){
							listView = ((PersonalMsg)mContext).getAListView();
						}
						
						h.pinlunlist.setVisibility(View.VISIBLE);
						h.btn_loadmore.setSelected(true);
						expandedIds.add(dataList.get(p).getMsgUUID());
						notifyDataSetChanged();
						// If the row sits one above the last visible position, the list selects
						// it, so the expanded footer does not stay off screen. For example, last
						// visible 12 and position 11 select row 11.
						if (listView != null
								&& listView.getLastVisiblePosition() - 1 == position) {
							listView.setSelection(position);// ListView滚动到该条消息
						}
					} else if (h.pinlunlist.getVisibility() == View.VISIBLE) {
						h.pinlunlist.setVisibility(View.GONE);
						h.btn_loadmore.setSelected(false);
						// Collapsing removes the UUID, so later binds keep the footer hidden.
						expandedIds.remove(dataList.get(p).getMsgUUID());
						notifyDataSetChanged();
					}
				}
			}
		});

		//隐藏对话框
		holder.whatch.setOnClickListener(new MyClickListener(holder,position) {
			// Asks for confirmation before hiding. Confirming marks the message's isSee as "2" in
			// ChatTable and posts empty what 14; the row is not removed from dataList here.
			@Override
			void click(ViewHolder h, View v, int p) {
				new AlertDialog.Builder(mContext).setTitle("隐藏").setMessage("是否隐藏本条信息？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
					// Cancel does nothing beyond the dialog's own dismissal.
					public void onClick(DialogInterface dialog, int which) {
					
					}
				}).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int which) {
						final int id = v.getId();
						if (id == holder.whatch.getId()) {
							ChatTable.updateMsgIsSee(mContext,
									dataList.get(p).getMsgUUID(), "2");
							mHandler.sendEmptyMessage(14);
						}
						
					}
				}).show();
			}
		});
	
		//设置消息提示框
		if ("1".equals(friendVo.getType())
				&& "1".equals(msgclassification)) {
			// 群聊
			Integer intnum = msgnom.get(entity.getTargetid());
			// A badge shows only for group chat with classification "1". It displays the count
			// stored for the sender, so a count of 3 shows "3", while a null or 0 count hides it.
			if (intnum != null && intnum != 0 ) {
				holder.Iv_sendImage.setVisibility(View.VISIBLE);
				holder.msgnum.setVisibility(View.VISIBLE); // 显示消息提示数字
				
				holder.msgnum.setText(intnum + "");
				holder.img_msgmore.setVisibility(View.VISIBLE);	//显示三角形图标
			}else {
				holder.Iv_sendImage.setVisibility(View.GONE);
				holder.msgnum.setVisibility(View.GONE);
				holder.img_msgmore.setVisibility(View.GONE);	//隐藏三角形图标
			}
		}else if("1".equals(friendVo.getType())
				&& "".equals(msgclassification)){
			// Group chat with classification "" hides the badge. Other classification values leave
			// the badge views as the previous bind left them.
			holder.Iv_sendImage.setVisibility(View.GONE);
			holder.msgnum.setVisibility(View.GONE);
			holder.img_msgmore.setVisibility(View.GONE);	//隐藏三角形图标
		}

		// 设置时间
		Log.d("PrivMsgDetailActivity", "图像地址：===================" + dataList.get(position).getHeadUrl());
		// Must run after the badge code, because for own messages it reads msgnum's visibility to
		// decide whether the badge area stays shown.
		setParticularView(entity, holder, position);
		
		// 设置内容
		setViewCommContent(holder, entity, position);
		
		// Listeners are set again on every bind because they capture this position and holder; a
		// recycled view would otherwise act for its old message.
		addLongClickListener(position,holder);
		
		addonClickListener(position,holder);

		// The returned view carries the holder as its tag, so the next recycle of this view reuses
		// it.
		return convertView;
	}
	
	/**
	 * 赋值气泡监听 个人信息
	 * @param context
	 * @param view
	 * @param x 事件相对于x的位置
	 * @param y 事件相对于y的位置
	 * @param cUserId 事件者id
	 * @param name 事件者姓名
	 * @param url 事件者头像地址
	 * @param type 群聊或单聊
	 */
	public void showPopu(Context context, View view, int x, int y, String cUserId, String name, String url,String type) {
		// 一个自定义的布局，作为显示的内容
		final String chatName = name;
		// Copied into final locals so the button listeners below can capture them.
		final String cUserID = cUserId;
		final String chatType = type;
		//设置contentView
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.priv_inf_item, null);
		// The last argument makes the popup focusable.
		pw = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(contentView);

		// 设置各个控件的点击响应
		// 条目按钮弹出的小气泡窗体
		pw.setFocusable(true);
		// Older Android releases only dismiss a PopupWindow on outside touch or back when it has a
		// background, which this transparent drawable supplies.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pw.setBackgroundDrawable(dw);
		TextView btn_msgEx = (TextView) contentView
				.findViewById(R.id.btn_msgEx);
		TextView btn_inf = (TextView) contentView
				.findViewById(R.id.btn_inf);
		TextView btn_danChat = (TextView) contentView
				.findViewById(R.id.btn_danChat);
		View tv_div = contentView.findViewById(R.id.view11);
		// In single chat (type "0") the button for a private chat and its divider are hidden,
		// since the conversation is already one to one.
		if("0".equals(chatType)){
			btn_danChat.setVisibility(View.GONE);
			tv_div.setVisibility(View.GONE);
		}
		// x and y are screen coordinates, so NO_GRAVITY places the popup at that exact point.
		pw.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
		
		//消息往来
		btn_msgEx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the message exchange with this member. Single chat adds MsgPersonal "0";
				// group chat adds the member name and the QunPersonalChat flag.
				Intent intent = new Intent(mContext, PersonalMsg.class);
				intent.putExtra("cUserId", cUserID);
				intent.putExtra("circleId", MANYCHAT_ID);
				intent.putExtra("circleName", title);
				if (chatType.equals("0")) {
					
					intent.putExtra("MsgPersonal", "0");
				} else {
					intent.putExtra("chatName", chatName);
					intent.putExtra("QunPersonalChat", true);
				}
				intent.putExtra("FriendModel", friendVo);
				mContext.startActivity(intent);
				pw.dismiss();
			}
		});
		//个人信息
		btn_inf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the member's profile using only their user id.
				Intent intent = new Intent(mContext, FriendInfoActivity1.class);
				intent.putExtra("cUserId", cUserID);
				mContext.startActivity(intent);
				pw.dismiss();
			}
		});
		//单聊
		btn_danChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets a preference flag first, then opens a private chat through a FriendModel
				// built from the popup's name, id and url.
				SharedPrefereceHelper.putString("from_btndanChat", "1");
				FriendModel fm = new FriendModel();
				fm.setRemarkName(chatName);
				fm.setUserIcon(url);
				fm.setFromUserId(cUserID);
				fm.setUserid(mUserId);
				fm.setUserNickName(chatName);
				// Type "0" makes the new detail screen treat the conversation as single chat.
				fm.setType("0");
				
				Intent intent = new Intent(mContext,
						PrivQunMsgDetailActivity.class);
				intent.putExtra("FriendModel", fm);
				mContext.startActivity(intent);
				pw.dismiss();
			}
		});
		
		// The popup's content view is made long-clickable.
		contentView.setLongClickable(true);
		
	}
	
	
	
	
	/**
	 * Fields are filled per layout. imageViewAudio exists only for types 2 and 3, imgSend and
	 * filetext only for 4 and 5, ivSendStatus only for 0, 2, 4 and 6, and tv_revocation only for 0
	 * and 6. Everything else stays null.
	 */
	private final class ViewHolder {
		public TextView tvTime;
		
		public CircleImageView headImageView;
		private ImageView img_table;
		public TextView tvContent;
		public ImageView imageViewAudio;
		// 发送消息状态
		public ImageView ivSendStatus;
		// 加载进度条
		public ProgressBar pbSending;
		private LinearLayout tableLinear;
		private ImageView img_icon2,img_icon4,btn_loadmore; // 评论时没有底下按钮
		private MyListView1 pinlunlist;
		public int type;
		private TextView id_text_name,position_name; // 用于显示群聊姓名职位
		public ImageView imgSend;
		public TextView filetext;
		public LinearLayout llMsg;
		private TextView tv_revocation;
		private TextView msgnum ;//消息提示   右上角的数字
		private ImageView img_msgmore; //单聊消息提示（五角形点击事件）
		private RelativeLayout Iv_sendImage;
		private ImageView whatch;//标星星
	}
	

	/**
	 * Fixes the holder and position at bind time and passes them to click. Because getView
	 * replaces these listeners on every bind, p always matches the row's current message.
	 */
	abstract class MyClickListener implements View.OnClickListener {
		ViewHolder holder;
		int position;

		/**
		 * Captures the arguments exactly as given at bind time.
		 */
		public MyClickListener(ViewHolder h, int p) {
			position = p;
			holder = h;
		}

		@Override
		public void onClick(View v) {
			// Forwards the captured holder and position with the tapped view.
			click(holder,v,position);
		}
		// 由子视图实现该方法
		abstract void click(ViewHolder h,View v, int p);
	}

	
	/**
	 * Adds tap handling for voice playback, image or file opening, resend and the badge area,
	 * depending on the row's type and layout.
	 */
	private  void addonClickListener(final int position, final ViewHolder holder) {
		final Chat item = dataList.get(position);
		if(10!=dataList.get(position).getViewType()){
			
			// 语音文件
			if(2==dataList.get(position).getViewType()||3==dataList.get(position).getViewType()){
				
				 // A voice tap plays SoundMeter.jstx_VOICE_PATH plus the content, but only when
				 // the content names an ".amr" file. Null or empty content shows a damaged-file
				 // toast, and other non-empty content does nothing.
				 holder.imageViewAudio.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String content = dataList.get(position).getContent();
						//语音
						if(!"".equals(dataList.get(position).getContent())
								&&dataList.get(position).getContent()!=null){
							
							if (dataList
									.get(position)
									.getContent()
									.contains(".amr")) {
								playMusic(
										holder,
										SoundMeter.jstx_VOICE_PATH
												+ dataList
														.get(position)
														.getContent(),
										position);
							}
						}else{
							Toast.makeText(mContext, "该条语音文件已损坏,无法播放该语音！！", Toast.LENGTH_SHORT).show();
						}
						
					}
					
				});
			}
			
			
			/**图片及文件的点击监听*/
			final Chat chat = dataList.get(position);
			if(4==dataList.get(position).getViewType()||5==dataList.get(position).getViewType()) {
				
				// Every tap on an image or file row first posts what 11, then takes one of three
				// paths: navigation, file or image.
				holder.imgSend.setOnClickListener(new View.OnClickListener() {
					String[] split2s;
					@Override
					public void onClick(View v) {
						// 如果为图片
						
						Message msg = Message.obtain();
						msg.what = 11;
						mHandler.sendMessage(msg);
						
						//判断是导航消息还是正常文件消息
						if(chat.getContent().contains("###") && chat.getContent().split("###").length > 2){
							
							//导航动作
							String content = chat.getContent();
							// Content with "###" that splits into at least three pieces is read as
							// a navigation message: pieces 1 and 2 are latitude and longitude. For
							// example, "p###1.5###2.5" opens route planning at 1.5, 2.5. A
							// non-numeric piece throws NumberFormatException.
							String[] split=content.split("###");
							double lat = Double.valueOf(split[1]);
							double lon = Double.valueOf(split[2]);
							
							Intent intent = new Intent(mContext,RoutePlanActivity.class);
							intent.putExtra("lat", lat);
							intent.putExtra("lon", lon);
							mContext.startActivity(intent);
						}else{
							//判断是文件还是图片
							if(chat.getFileType()!=null&&chat.getFilePath()!=null) {
								//文件
								
								String filePath = null;
								// A Chat with both fileType and filePath set is handled as a file.
								// An http path is downloaded or opened locally, any other path is
								// opened if it exists, and an empty path only shows a toast.
								final String initUrl = dataList.get(position).getFilePath();
								String url = null; //网络地址
								if(initUrl != null && !"".equals(initUrl)) {
									if(initUrl.contains("http")){	//网络地址
										try {
											// The address is URL-encoded as UTF-8, then '+'
											// becomes %20 and ':' and '/' are put back. For
											// example, "a b.doc" becomes "a%20b.doc" while the
											// separators stay.
											url = URLEncoder.encode(initUrl, "utf-8").replaceAll("\\+",
											        "%20"); 
											url = url.replaceAll("%3A", ":").replaceAll("%2F","/");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										// The local cache path comes from the raw address, not the
										// encoded one. A missing file is downloaded first and
										// opened in onDone; a failed download gives no feedback.
										filePath = FileUtils.getFilePathByUrl(initUrl); // 图片本地地址
										File mFile = new File(filePath);
										if(!mFile.exists()){
											// 本地不存在时先下载再打开
											FileUtils.NewdowLoad(mContext, url, filePath, new FileOperation() {

											@Override
											public void onDone(String path, Object obj) {
												Toast.makeText(mContext, "下载成功,文件路径为"+path, Toast.LENGTH_LONG).show();
												if(obj!= null){
													OpenFileUtils.openFile(((File)obj).getAbsoluteFile(), mContext);
												}
											}

											@Override
											public void onFaild(Throwable t, String strMsg) {
												
											}
											},true);
										}else{
											OpenFileUtils.openFile(new File(filePath), mContext);
										}
										
									}else{
										//本地文件
										//判断文件是否存在
										File sendfile = new File(initUrl);
										if(sendfile.exists()){
											filePath = initUrl;

											OpenFileUtils.openFile(new File(filePath), mContext);
										}else{
											Toast.makeText(mContext, "文件不存在或已被删除，若要查看，请从聊天记录或备份数据中重新下载查看！！", Toast.LENGTH_SHORT).show();
										}
									
									}

								}else {
									Toast.makeText(mContext, "该文件已被清除！！！", Toast.LENGTH_SHORT).show();
								}

								
								// Stores the path even when it is null, which happens when the
								// path was empty or the local file was missing.
								SharedPrefereceHelper.putString("myfilepath", filePath);
							}else {
								//图片
								String ImagePath = SoundMeter.jstx_VOICE_PATH
										+ item.getContent();
								// 转发图片
								if (!TextUtils.isEmpty(logo)) {
									// In forwarded-image mode the content is already the full
									// path.
									ImagePath = item.getContent();
								} else if (5 == item
										.getViewType()) {
									
									// For received images, the file name after the last '/' is
									// placed under the app's root directory. Its part before the
									// first '_' becomes the filename extra, so "x/u1_abc.jpg"
									// gives "u1".
									String[] split = item.getContent()
											.split("/");
									String str = split[split.length - 1];	// 获得文件名
									split2s = str.split("_");
									ImagePath = CommonUtil.getRootFilePath()+"com.geniuseoe2012/files/"+str;
								}
								
								
								// Clears this preference before opening the viewer.
								SharedPrefereceHelper.putString("display_image", "");
								
								//启动显示图片
								Intent intent = new Intent(mContext,DisplayImageActivity.class);
								intent.putExtra("IMG_PATH",ImagePath);
								intent.putExtra("MANYCHAT_ID",MANYCHAT_ID);
								intent.putExtra("viewtype",item.getViewType());
								intent.putExtra("isPrivMsg", true);
								
								// 封装文件名
								if(TextUtils.isEmpty(logo)&&5 == item
										.getViewType()){
									// split2s is only set in the received-image branch, and this
									// branch uses it under the same condition.
									String filename = split2s[0];
									intent.putExtra("filename", filename);
								}else{	// 图片转向
									String filename = mUserId;
									intent.putExtra("filename", filename);
								}
								
								// 图片集合
								if(null!=imagePathList&&imagePathList.size()>0){
									// Passes the whole image list so the viewer can show more than
									// the tapped picture.
									intent.putStringArrayListExtra("imagePathList", imagePathList);
								}
								mContext.startActivity(intent);
								
							}
						}
					}
				});
				
			}
				
			// 重发按钮
			if(holder.ivSendStatus!=null){
				// Only own layouts have ivSendStatus. A tap posts what 15 with the position, the
				// message type and, for image rows, the path stored in imgSend's tag.
				holder.ivSendStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message message = new Message();
						message.arg1 = position;
						message.arg2 = dataList.get(position)
								.getMsgType();
						// Text and voice rows have no imgSend, so obj stays null for them.
						if (holder.imgSend != null) {
							message.obj = holder.imgSend.getTag();
						}
						message.what = 15;
						mHandler.sendMessage(message);
						
					}
				});
			}
			
			// The badge-area click is registered only while the classification is "1". It posts
			// what 17 with the whole Chat.
			if(holder.Iv_sendImage!=null){
				if ("1".equals(msgclassification)) {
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
	}


	/** 添加评论消息
	 * @param p 当前哪一个item
	 * @param commentContent 评论的内容
	 */
	public void commentMsg(int p,String commentContent) {
		// 获取原有的评论
		String comment1 = dataList.get(p).getComment();
		// Rebuilds the comment list from the stored JSON array. Missing keys are tolerated, as
		// noted below. If the stored JSON is malformed, the exception is only logged and the new
		// comment is neither saved nor shown.
		try {
			ArrayList<MyCommentModel>list = new ArrayList<>();
			//先封装原有的评论
			if(!TextUtils.isEmpty(comment1)){
				JSONArray array = new JSONArray(comment1);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					MyCommentModel model = new MyCommentModel();
					
					// Missing keys are tolerated here and just leave the model field unset.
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
			
			// 原有模型集和现在新加的评论
			MyCommentModel model = new MyCommentModel();
			// The new comment gets the local nickname, readFlag "2" and an empty createDate.
			// getView later reads name, comment and readFlag from the JSON produced here.
			model.setComment(commentContent);
			model.setName(SharedPrefereceHelper.getString("userNickName", ""));
			model.setReadFlag("2");
			model.setCreateDate("");
			list.add(model);
			
			
			
			// 将最新的评论转换成json字符始
			Gson gson = new Gson();
			// For example, one stored comment plus the new one serialize to a JSON array with two
			// objects.
			String json = gson.toJson(list);
			
			// 更新数据库
			ChatTable.updateMsgComment(mContext, dataList.get(p).getMsgUUID(), json);
			// 同时更新界面
			dataList.get(p).setComment(json);
			// The database is written first, then the in-memory Chat is updated, and the refresh
			// makes getView rebuild the footer from the new JSON.
			notifyDataSetChanged();

		} catch (JSONException e) {
			// On a parse failure the method leaves both the database and the list untouched.
			e.printStackTrace();
		}
		
	}


	/**开始播放音乐
	 * @param holder
	 */
	private void playMusic(ViewHolder holder,String name,int position) {
	
		// The first play creates the shared AnimationBean bound to this row's drawable. Later
		// plays stop the previous voice and animation, then point the bean at the new row and
		// position.
		if(animBean==null)
			animBean = new AnimationBean(position,(AnimationDrawable)holder.imageViewAudio.getDrawable());
		else{
			animBean.setPosition(position);
			animBean.stopPlayerAndAnimation();
			animBean.setAnimationDrawable((AnimationDrawable)holder.imageViewAudio.getDrawable());
		}
		// The completion listener is attached after playVoice, on whatever player the bean exposes
		// at that point, and it only stops the animation.
		animBean.playVoice(name);
		// 添加播放完后的结束动画
		animBean.getmMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				animBean.stopAnim();
			}
		});
	}

	/**
	 * Long presses post menu requests to mHandler. The message kind and the menu array depend on
	 * the message type, on whether the message failed to send (status 1), and on own (type 0)
	 * versus incoming.
	 */
	private  void addLongClickListener(final int position, final ViewHolder holder) {
		final Chat item = dataList.get(position);
		if(10!=dataList.get(position).getType()){
			
			// On tvContent only own or incoming rows react. Text posts what 18 with the menu array
			// in obj and the position in arg2. Voice posts what 19 with the position in arg1 and
			// the array in arg2. Image and file go through SendMessageTool with codes 20 and 19.
			holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					int type = dataList.get(position).getType();
					if(type == 0 || 1==type){
						//文本消息
						if(item.getMsgType()==0){
						try {
							// Status 1 picks the resend menu, otherwise own and incoming messages
							// get different arrays.
							Message msg = Message.obtain();
							msg.what = 18;
							msg.arg2= position;// 标记哪条消息
							if (1 == dataList.get(position).getStatus()) // 发送失败
								msg.obj = R.array.privmsg_dlgselect_resend;
							else if (type == 0)
								msg.obj = R.array.privmsg_dlgselect1;
							else
								msg.obj = R.array.privmsg_dlgselect;
							
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
						//语音消息
					else if(item.getMsgType()==1){
						
						// Voice uses arg1 for the position, unlike the text branch, which uses
						// arg2.
						Message msg = Message.obtain();
						msg.what = 19;
						msg.arg1 = position;// 标记哪条消息
						if (1 == dataList.get(position).getStatus()) // 发送失败
							msg.arg2 = R.array.privmsg_dlgselect_voice;
						else if (type == 0){
							msg.arg2 = R.array.privmsg_dlgselect_voice_me;
						}
							
						else{
							msg.arg2 = R.array.privmsg_dlgselect_voice1;
						}
						mHandler.sendMessage(msg);
							
					}else if(item.getMsgType()==2){
						try {
							if (1 == dataList.get(position).getStatus()) // 发送失败
								SendMessageTool.sendMessage(mHandler,
										20, position,
										R.array.privmsg_dlgselect_image,
										(ImageView)v);
							else if (type == 0)
								SendMessageTool.sendMessage(mHandler,
										20, position,
										R.array.privmsg_dlgselect_image_me,
										(ImageView)v);
							else 
								SendMessageTool.sendMessage(mHandler,
										20, position,
										R.array.privmsg_dlgselect_image1,
										(ImageView)v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(item.getMsgType()==3){
						if (1 == dataList.get(position).getStatus()) // 发送失败
							SendMessageTool.sendMessage(mHandler,
									19, position,
									R.array.privmsg_dlgselect_voice,
									(ImageView)v);
						else if (type == 0)
							SendMessageTool.sendMessage(mHandler,
									19, position,
									R.array.privmsg_dlgselect_voice_me,
									(ImageView)v);
						else 
							SendMessageTool.sendMessage(mHandler,
									19, position,
									R.array.privmsg_dlgselect_voice1,
									(ImageView)v);
						
					}
				} 
					// Always consumes the long press, so no click follows it.
					return true;
				}
				
			});
			
			// The bubble's long press mirrors the tvContent one. Voice and file menus go through
			// SendMessageTool here with no view attached.
			holder.llMsg.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					int type = dataList.get(position).getType();
					if(type == 0 ||1==type){
					//文本消息
					if(item.getMsgType()==0){
					try {
						Message msg = Message.obtain();
						msg.what = 18;
						msg.arg2= position;// 标记哪条消息
						if (1 == dataList.get(position).getStatus()) // 发送失败
							msg.obj = R.array.privmsg_dlgselect_resend;
						else if (type == 0)
							msg.obj = R.array.privmsg_dlgselect1;
						else
							msg.obj = R.array.privmsg_dlgselect;
						
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					//语音消息
				else if(item.getMsgType()==1){
					
					if (1 == dataList.get(position).getStatus()) // 发送失败
						SendMessageTool.sendMessage(mHandler,
								19, position,
								R.array.privmsg_dlgselect_voice,
								(ImageView)null);
					else if (type == 0)
						SendMessageTool.sendMessage(mHandler,
								19, position,
								R.array.privmsg_dlgselect_voice_me,
								(ImageView)null);
					else 
						SendMessageTool.sendMessage(mHandler,
								19, position,
								R.array.privmsg_dlgselect_voice1,
								(ImageView)null);
						
						
				}else if(item.getMsgType()==2){
					try {
						if (1 == dataList.get(position).getStatus()) // 发送失败
							SendMessageTool.sendMessage(mHandler,
									20, position,
									R.array.privmsg_dlgselect_image,
									(ImageView)v);
						else if (type == 0)
							SendMessageTool.sendMessage(mHandler,
									20, position,
									R.array.privmsg_dlgselect_image_me,
									(ImageView)v);
						else 
							SendMessageTool.sendMessage(mHandler,
									20, position,
									R.array.privmsg_dlgselect_image1,
									(ImageView)v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(item.getMsgType()==3){
					
					if (1 == dataList.get(position).getStatus()) // 发送失败
						SendMessageTool.sendMessage(mHandler,
								19, position,
								R.array.privmsg_dlgselect_voice,
								(ImageView)null);
					else if (type == 0)
						SendMessageTool.sendMessage(mHandler,
								19, position,
								R.array.privmsg_dlgselect_voice_me,
								(ImageView)null);
					else 
						SendMessageTool.sendMessage(mHandler,
								19, position,
								R.array.privmsg_dlgselect_voice1,
								(ImageView)null);
					
				}
			} 
				return true;
				}
			
		});
			
			// 图片及文件
			if (4==dataList.get(position).getViewType()
					|| 5==dataList.get(position).getViewType()) {
				
				// Image and file rows send what 20 through SendMessageTool with the image view.
				// Rows that are neither own nor incoming get a what-18 text menu instead.
				holder.imgSend.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						
						int type = dataList.get(position).getType();
						
						Message msg = Message.obtain();
						msg.arg2 = position;// 标记哪条消息
						if (type != 0 && 1 != type) {
							if (1 == dataList.get(position).getStatus()) { // 发送失败
								msg.what = 18;
								msg.obj = R.array.privmsg_dlgselect_resend;
							} else if (type == 0) {
								msg.what = 18;
								msg.obj = R.array.privmsg_dlgselect1;
							} else {
								msg.what = 18;
								msg.obj = R.array.privmsg_dlgselect;
							}
							mHandler.sendMessage(msg);//长按显示对话框
						} else if (1 == dataList.get(position).getStatus()) // 发送失败
							SendMessageTool.sendMessage(mHandler,
									20, position,
									R.array.privmsg_dlgselect_image,
									(ImageView)v);
						else if (type == 0)
							SendMessageTool.sendMessage(mHandler,
									20, position,
									R.array.privmsg_dlgselect_image_me,
									(ImageView)v);
						else
							SendMessageTool.sendMessage(mHandler,
									20, position,
									R.array.privmsg_dlgselect_image1,
									(ImageView)v);
						
						// Returning false leaves the long press unconsumed, so Android also
						// delivers a click when the finger lifts, and the imgSend tap handler runs
						// too.
						return false;
					}
				});
				
			}
			
			/** 头像长按 */
			if(1 ==item.getType()){
				
				// Only incoming messages react to an avatar long press. They post a message whose
				// what is left at 0, with the sender id and the displayed name in a Bundle.
				holder.headImageView.setOnLongClickListener(new View.OnLongClickListener() {
					String memberUserId;
					String memberName;
					
					@Override
					public boolean onLongClick(View v) {
						memberUserId = item.getTargetid();
						memberName=holder.id_text_name.getText().toString();
						
						// The name is read from the name view, so it includes the trailing ":"
						// added in getView.
						Message msg = Message.obtain();
						//绑定数据
						Bundle b = new Bundle();
						b.putString("memberUserId", memberUserId);
						b.putString("memberName", memberName);
						msg.setData(b);
						mHandler.sendMessage(msg);
						return true;
					}
				});
			}
			
			
		}
		
	}
	
	/**
	 * Updates send-status controls for own messages and restores or stops the voice animation for
	 * the row being bound.
	 */
	private void setParticularView(Chat entity, final ViewHolder holder,int position) {
		/** 消息发送状态 */
		switch (entity.getType()) {
		// Only own messages (type 0) touch these controls. Incoming layouts lack ivSendStatus, so
		// they must not enter this branch.
		case 0:// 0发送消息--发送状态
			switch (entity.getStatus()) {
			case 0:// 发送成功
				// After a successful send in group chat, the badge area follows msgnum, which
				// getView has already set for this bind.
				if("1".equals(friendVo.getType())){
					if (holder.msgnum.getVisibility() == View.VISIBLE) {
						holder.Iv_sendImage.setVisibility(View.VISIBLE);
					}else{
						holder.Iv_sendImage.setVisibility(View.GONE);// 隐藏接收消息提示框
					}
				}else{
					holder.Iv_sendImage.setVisibility(View.GONE);// 隐藏接收消息提示框
				}
			
				holder.ivSendStatus.setVisibility(View.GONE);// 发送状态显示控件,隐藏感叹号
				holder.pbSending.setVisibility(View.GONE);// 隐藏进度条
				break;
			// A failed send shows the resend icon and suppresses any unread badge in group chat.
			case 1:// 发送失败
				holder.Iv_sendImage.setVisibility(View.VISIBLE);// 显示接收消息提示框
				holder.ivSendStatus.setVisibility(View.VISIBLE);// 发送状态显示控件
				holder.pbSending.setVisibility(View.GONE);// 隐藏进度条
				if("1".equals(friendVo.getType())){
					if (holder.msgnum.getVisibility() == View.VISIBLE) {
						holder.msgnum.setVisibility(View.GONE);
						holder.img_msgmore.setVisibility(View.GONE);
					}
				}
				break;
			// Status 3 shows the progress bar while the message is being sent.
			case 3:// 发送中
				holder.Iv_sendImage.setVisibility(View.VISIBLE);// 显示接收消息提示框
				holder.ivSendStatus.setVisibility(View.GONE);// 发送状态显示控件
				holder.pbSending.setVisibility(View.VISIBLE);
				break;
			// Any other status hides all three controls.
			default:
				holder.Iv_sendImage.setVisibility(View.GONE);// 隐藏接收消息提示框
				holder.ivSendStatus.setVisibility(View.GONE);// 发送状态显示控件,隐藏感叹号
				holder.pbSending.setVisibility(View.GONE);// 隐藏进度条
				break;
			}
			break;
		default:
			break;
		}
		switch (getItemViewType(position)) {
		
		case 2: // 语音
		case 3:
			AnimationDrawable animation = (AnimationDrawable) holder.imageViewAudio
					.getDrawable();
			// A recycled voice view animates only if the shared player is playing this exact
			// position. The bean is pointed at this view's drawable so stopping later affects the
			// visible row.
			if(animBean!=null&&animBean.getmMediaPlayer().isPlaying()&& animBean.getPosition()==position) {
				animBean.setAnimationDrawable(animation);
				animation.start();
			}else {
					// Otherwise the animation is stopped and reset to its first frame, so a reused
					// view does not look like it is playing.
					animation.stop();
					animation.selectDrawable(0);
			}
			break;

		default:
			break;
		}

		
	}


	/**
	 * Fills time and body. Type 6 shows only the revocation text, and other types are filled by
	 * message type.
	 */
	private void setViewCommContent(final ViewHolder holder, final Chat item, int position) {
		// A revocation row's content is shown in tv_revocation, and the message-type switch is
		// skipped.
		if(item.getViewType() == 6){
			holder.tv_revocation.setVisibility(View.VISIBLE);
			holder.tv_revocation.setText(item.getContent().toString());
		}
		// 设置时间
		if (item.getTimeStr().length() > 0) {
			// Rows with an empty time string hide the time view.
			holder.tvTime.setText(item.getTimeStr());
			holder.tvTime.setVisibility(View.VISIBLE);
		} else {
			holder.tvTime.setVisibility(View.GONE);
		}
		
		if(item.getViewType() != 6){
		switch (item.getMsgType()) {
		
		// Text messages fall into three cases. With the "@*@" marker only the part before the
		// first marker is shown; with "@" and "#" the part before the first "#" is shown; anything
		// else is shown in full.
		case 0: {
			//文本消息
			
			final String content = item.getContent();
			holder.img_table.setVisibility(View.GONE);
			
			//解析圈主发布信息
			if (!TextUtils.isEmpty(item.getContent())) {
				// Report messages turn blue and clickable, get an icon for the report kind, and
				// route taps on the text or the table area to setClickMethod.
				if (content.contains("@*@")) {
					
					holder.tvContent.setTextColor(Color.BLUE);
					holder.tvContent.setClickable(true);

					// 设置图片提示
					if (content.contains("日报表@*@")) { // 日报表
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.daytable);
					} else if (content.contains("周报表@*@")) {
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.weektable);
					}else if(content.contains("营销人员日工作报表@*@")){
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.salemandaytable);
					}else if(content.contains("营销人员周工作报表@*@")){
						holder.img_table.setVisibility(View.VISIBLE);
						holder.img_table.setImageResource(R.drawable.salemanweektable);
					}

					// The table area and the text open the same report screen.
					holder.tableLinear.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final int id = v.getId();
							if (id == holder.tableLinear.getId()) {
								setClickMethod(content, item);
							}
							
						}
					});

					holder.tvContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							final int id = v.getId();
							if (id == holder.tvContent.getId()) {
								setClickMethod(content, item);
							}

						}

					});

				}
			}else{
				// Empty text is made non-clickable. Non-empty text without a marker keeps the
				// clickable state it had before.
				holder.tvContent.setClickable(false);
			}
			
			// Stays empty when the content is empty, so the view is cleared.
			String contents = "";
			if (!TextUtils.isEmpty(content)) {
				if (content.contains("@*@")) {
					// The split pattern escapes the '*', so "A@*@B" shows as "A".
					contents = content.split("@\\*@")[0];
				}else if (content.contains("@")&&!content.contains("@*@")&&(content.contains("#"))) {
					//圈群@人消息解析
					String[] split = content.split("#");
					contents = contents+split[0];
					
					//内容中包含本地用户时通知
					if(content.contains(mUserId)){
						// A mention message whose content includes the local user id posts empty
						// what 22.
						SendMessageTool.sendEmpMessage(mHandler,22);
					}
				}else {
					contents = content;
				}
			}
			
			// The chosen text is converted by BzUtil before display.
			holder.tvContent.setText(BzUtil
					.convertNormalStringToSpannableString(mContext,
							contents, false, holder.tvContent)); // 转换
			break;
		}
		// The image path, file label and loader are chosen as described in the existing comment
		// below.
		case 2: {
			// 图片
			String content = item.getContent();
			// 赋值图片路径
			String ImagePath = "";
			// Received (5) and http content are used as is, and own local content is the
			// compressed image under jstx_VOICE_PATH. With "###" the path is the first piece and
			// the file name the last. A tap reads the marker as coordinates only when it gives
			// three or more pieces.
			if(!TextUtils.isEmpty(content)){
				// 如果有###，发送文件的特点
				if (content.contains("###")) {
					// For example, received content "p###name.doc" gives path "p" and label
					// "name.doc".
					String[] split = content.split("###");
					if(5 == item.getViewType()){
						ImagePath = split[0];	// 文件
					}else{
						if(item.getContent()!=null&&item.getContent().contains("http")){
							ImagePath = split[0];
						}else{
							// 赋值为压缩图的全路径
							ImagePath = SoundMeter.jstx_VOICE_PATH
									+ split[0];
						}
					}
					// The label is the last "###" piece; plain images clear and hide it instead.
					holder.filetext.setText(split[split.length - 1]);
					holder.filetext.setVisibility(View.VISIBLE);
				}else { // 普通图片
				
					if (5 == item.getViewType()) {
						ImagePath = item.getContent();
					} else {
						if(item.getContent()!=null&&item.getContent().contains("http")){
							ImagePath = item.getContent(); // 接图图片赋值
						}else{
							// 赋值为压缩图的全路径
							ImagePath = SoundMeter.jstx_VOICE_PATH
									+ item.getContent();
						}
					}
					
					holder.filetext.setText("");
					holder.filetext.setVisibility(View.GONE);
				}
			}
			// The raw content is also put in tvContent.
			holder.tvContent.setText(item.getContent());
			// The tag keeps the path, which the loaders read back and the resend tap passes along
			// as obj.
			holder.imgSend.setTag(ImagePath); // 设置图片路径
			
			//  对方发送的图片，下载原图
			if(5 == item.getViewType()){
				Log.e("zhege-------",item.getContent() );
				
				// Received images are always fetched through ImageDownLoad.
				downLoad.downLoadImage(holder.imgSend, (String) holder.imgSend.getTag(), true);
			}else{
				if(item.getContent()!=null&&!item.getContent().contains("http")){
					// Own images without an http address are shown from the local cache; own http
					// images are downloaded.
					cache.displayBmp(holder.imgSend, null, (String) holder.imgSend.getTag(), callback);
				}else{
					downLoad.downLoadImage(holder.imgSend, (String) holder.imgSend.getTag(), true);
				}
				
			}
			
			break;
		}
		// Voice rows show only the duration text.
		case 1:
			// 音频
			holder.tvContent.setText(item.getVoiceTime());
			break;
			//文件
		case 3:
			// 图片　和文件要去加图标
			holder.imgSend.setTag(item.getFilePath());
			// 如果有，就进行赋值
			if(iconMap.containsKey(item.getFileType())){
				// File rows show an icon for the file type, or the "other" icon when the type is
				// not in iconMap.
				holder.imgSend.setImageResource(iconMap
						.get(item.getFileType()));
			}else{
				holder.imgSend.setImageResource(iconMap
						.get("other"));
			}
			
			// The label is taken from the file path rather than the content.
			String url = dataList
					.get(position).getFilePath();
			int index = url
					.lastIndexOf("/");
			String fname = url
					.substring(index + 1);
			//现在只显示文件名
			holder.filetext.setVisibility(View.VISIBLE);
			// The text after the last '/' is trimmed to its last '_' piece, so "d/123_report.pdf"
			// shows "report.pdf".
			if(fname.contains("_")){
				String[] filename = fname.split("_");
				holder.filetext.setText(filename[filename.length-1]);
			}else{
				holder.filetext.setText(fname);
			}
			
			
			
			// The file row also shows getVoiceTime() in tvContent.
			holder.tvContent.setText(item.getVoiceTime());
			break;
		default:
			break;

		}
		}

		
		
	}

	// 设置点击事件
	private void setClickMethod(final String content,final Chat item) {
		// Opens the report screen that matches the marker found in the content. Incoming rows pass
		// "he", the sender id and a time parsed from the content; own rows pass "me" and the
		// message's own time.
		if (content.contains("日报表@*@")) { // 日报表
			Intent intent = new Intent(mContext, DayTableActivity.class);
			
			// Only view type 1 counts as another person's report here. Every other type is treated
			// as the local user's own.
			if(item.getViewType() == 1){
				intent.putExtra("view_type", "he"); // 标记为别人发的
				if (!"".equals(item.getTargetid()) && item.getTargetid() != null) {
				intent.putExtra("mDistantId", item.getTargetid());
				} else {
					intent.putExtra("mDistantId", item.getTousername());
				}
				
				// The sender falls back to tousername when targetid is null or empty. Element 2 of
				// the split is parsed as a long, so a missing or non-numeric piece throws.
				intent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
				
			}else{
				// 自己的
				intent.putExtra("view_type", "me"); // 标记为自己发的
				// Own reports use the message's stored time instead of parsing the content.
				intent.putExtra("contentTime", item.getTimeMillis());
			}

			mContext.startActivity(intent);

		} else if (content.contains("周报表@*@")) { // 周报表
			// Weekly report: the same extras as the daily one, for WeekTableActivity1.
			Intent intent = new Intent(mContext, WeekTableActivity1.class);
			
			if(item.getViewType() == 1){
				// 别人的
				if (!"".equals(item.getTargetid()) && item.getTargetid() != null) {
				intent.putExtra("mDistantId", item.getTargetid());
				} else {
					intent.putExtra("mDistantId", item.getTousername());
				}
				intent.putExtra("view_type", "he"); // 标记为别人发的
				
				intent.putExtra("contentTime", Long.valueOf((content.split("@*@")[2])));
				
				
			}else {
				intent.putExtra("view_type", "me"); // 标记为自己发的
				// 自己的
				intent.putExtra("contentTime", item.getTimeMillis());
			}

			mContext.startActivity(intent);

		} else if (content.contains("营销人员日工作报表@*@")) { // 营销人员表的表
			// Salesperson daily report, with the same incoming and own extras.
			Intent salemanTableShowIntent = new Intent(mContext, SalemanTableShowActivity.class);
			
			if(item.getViewType() == 1){
				salemanTableShowIntent.putExtra("view_type", "he"); // 标记为别人发的
				if (!"".equals(item.getTargetid()) && item.getTargetid() != null) {
					salemanTableShowIntent.putExtra("mDistantId", item.getTargetid());
				} else {
					salemanTableShowIntent.putExtra("mDistantId", item.getTousername());
				}
				salemanTableShowIntent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
			}else {
				salemanTableShowIntent.putExtra("view_type", "me"); // 标记为自己发的
				// 自己的
				salemanTableShowIntent.putExtra("contentTime", item.getTimeMillis());
			}

			mContext.startActivity(salemanTableShowIntent);
		
		}else if (content.contains("营销人员周工作报表@*@")) { // 营销人员表的表
		// Salesperson weekly report, with the same extras, for SalemanWeekShowTableActivity.
		Intent salemanTableShowIntent = new Intent(mContext, SalemanWeekShowTableActivity.class);
		if(item.getViewType() == 1){
			salemanTableShowIntent.putExtra("view_type", "he"); // 标记为别人发的
			if (!"".equals(item.getTargetid()) && item.getTargetid() != null) {
				salemanTableShowIntent.putExtra("mDistantId", item.getTargetid());
			} else {
				salemanTableShowIntent.putExtra("mDistantId", item.getTousername());
			}
			salemanTableShowIntent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
		}else {
			salemanTableShowIntent.putExtra("view_type", "me"); // 标记为自己发的
			// 自己的
			salemanTableShowIntent.putExtra("contentTime", item.getTimeMillis());
			
		}

		mContext.startActivity(salemanTableShowIntent);
		
		}else if(content.contains("汇报-")){
			// Report-detail messages take pieces 0, 2 and 4 of the split as the name, the report
			// id and the personal number. Content with fewer than five pieces throws
			// ArrayIndexOutOfBoundsException.
			String[] cont=item.getContent().split("@*@");//文本拆分
			String reportName=cont[0];
			String report=cont[2];
			String personalNo=cont[4];
			Intent intent=new Intent(mContext, ReportDetailActivity.class);
			intent.putExtra("reportId",report);
			intent.putExtra("personalNo", personalNo);
			intent.putExtra("reportName", reportName);
			mContext.startActivity(intent);
		}
	}

}
