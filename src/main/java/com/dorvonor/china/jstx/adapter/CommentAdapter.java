/*
 * Renders chat messages as list rows and wires their taps. getView inflates one of six row layouts
 * chosen by the message's view type and caches the found views in a ViewHolder. It then builds a
 * nested footer list from the approval and a JSON comment array, and passes the row to
 * setViewCommContent, which fills the content by message type, and to addonClickListener, which
 * attaches the voice, image, file and location handlers. Comment and like actions post to the
 * server through initmsg, and responses go to the supplied Handler. Voice playback shares one
 * AnimationBean across rows, and getView uses it to restore the playing animation on recycled
 * views.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.chat.RoutePlanActivity;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.AllComment1;
import com.dorvonor.china.jstx.DayTableActivity;
import com.dorvonor.china.jstx.FootViewAdapter;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.SalemanTableShowActivity;
import com.dorvonor.china.jstx.SalemanWeekShowTableActivity;
import com.dorvonor.china.jstx.WeekTableActivity1;
import com.dorvonor.china.jstx.activity.DisplayImageActivity;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.Utility;
import com.dorvonor.china.jstx.bean.AnimationBean;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.StationImage;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.BitmapCache;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.Obj;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.office.view.MyListView1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {
	/**
	 * Created lazily by the first voice tap in playMusic and null until then; getView compares its
	 * position with each voice row to decide whether that row's animation should run.
	 */
	private AnimationBean animBean;
	private ImageLoaderForPriMsg loader;
	private View convertView;
	List<Chat> dataList;
	private Context context;
	private LayoutInflater mInflater;
	BitmapCache cache;
	/**
	 * Reassigned at the start of every getView call; the listeners get their row's holder from
	 * MyClickListener or a method parameter, not by reading this field later.
	 */
	private ViewHolder holder;
	private AnimationDrawable animationDrawable;
	private MediaPlayer mMediaPlayer;// 开启音乐
	private ImageDownLoad downLoad;
	List<Obj> viewlist = new ArrayList<Obj>();
	/**
	 * Read from preferences once at construction; it is sent as the acting user in initmsg and
	 * passed as the filename extra when a sent image is opened.
	 */
	private String userId;
	
	/**
	 * Folder under external storage where received attachments are saved by NewdowLoad, and where
	 * the image tap looks for an earlier copy before downloading again.
	 */
	private String mpath="/attach/";// 附件
	/**
	 * Holds the progress dialog of the most recent download; both download methods replace it, and
	 * their callbacks update and dismiss whatever dialog it holds when they fire.
	 */
	private ProgressDialog dialog;
	/**
	 * Maps a lower-case file extension, without the dot, to a file-type icon; filled by
	 * initiconMap at construction and matched exactly, so "PDF" finds no icon.
	 */
	private Map<String, Integer> iconMap=new HashMap<String, Integer>();
	/**
	 * Receives the server responses of the updateMessage requests sent by initmsg.
	 */
	private Handler m_handler;
	/**
	 * The list is kept by reference, so the caller changes saveDataList and then calls
	 * notifyDataSetChanged. Each adapter gets its own BitmapCache.
	 */
	public CommentAdapter(Context context, List<Chat> saveDataList,Handler m_handler,ImageLoaderForPriMsg loader,
			ImageDownLoad download, AnimationDrawable animationDrawable,
			MediaPlayer mMediaPlayer) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = saveDataList;
		this.cache = new BitmapCache();
		this.context = context;
		this.downLoad = download;
		userId=SharedPrefereceHelper.getString("userid", "");
		this.animationDrawable = animationDrawable;
		this.mMediaPlayer = mMediaPlayer;
		this.loader = loader;
		this.m_handler=m_handler;
		initiconMap();
	}

	/**
	 * Called when BitmapCache finishes a local image. The bitmap is applied only if the
	 * ImageView's tag still equals the requested path, because a recycled row may have been
	 * rebound to another message in the meantime; setViewCommContent sets the tag before it starts
	 * the load.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					DebugLog.loge("callback, bmp not match");
				}
			} else {
				DebugLog.loge("callback, bmp null");
			}
		}
	};

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView recycling requires every value from getItemViewType to lie in 0 to 16, although
	 * getView inflates layouts only for types 0 through 5.
	 */
	@Override
	public int getViewTypeCount() {
		return 17;
	}

	@Override
	public int getItemViewType(int position) {

		return dataList.get(position).getViewType();
	}

	/**
	 * Each message gets the layout for its view type, and recycled views reuse their holder. The
	 * footer list and all listeners are rebuilt on every call, so a recycled row never keeps
	 * another message's comments or click targets.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Chat entity = dataList.get(position);
		holder = null;
		// A new view is inflated only when there is none to recycle; a recycled view comes from
		// the same view type because getItemViewType returns the chat's view type.
		if (convertView == null) {
			holder = new ViewHolder();
			// 得到各个控件的对象
			switch (entity.getViewType()) {
			// Only the text layouts, types 0 and 1, bind img_table and tableLinear. Text messages
			// (message type 0) therefore need one of these view types, because setViewCommContent
			// uses both views.
			case 0:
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
				
				holder.type = entity.getViewType();
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.priv_msg_he_items,
						null);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.img_table = (ImageView) convertView
						.findViewById(R.id.img_table);
				holder.tableLinear = (LinearLayout) convertView
						.findViewById(R.id.tableLinear);
				holder.type = entity.getViewType();
				break;
			// Voice layouts, types 2 and 3, bind imageViewAudio; getView and playMusic later cast
			// its drawable to AnimationDrawable, so the layout must give it an animation-list
			// drawable.
			case 2:
				convertView = mInflater.inflate(R.layout.priv_aduio_me_items,
						null);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.progressPlayAudio1 = (ImageView) convertView
						.findViewById(R.id.progressPlayAudio1);
				holder.imageViewAudio = (ImageView) convertView
						.findViewById(R.id.imageViewAudio);
				holder.layoutPlayAudio = (LinearLayout) convertView
						.findViewById(R.id.layoutPlayAudio);
				holder.type = entity.getViewType();
				break;
			case 3:
				convertView = mInflater.inflate(R.layout.priv_audio_he_items,
						null);
				holder.id_text_name = (TextView) convertView
						.findViewById(R.id.id_text_name);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.progressPlayAudio1 = (ImageView) convertView
						.findViewById(R.id.progressPlayAudio1);
				holder.imageViewAudio = (ImageView) convertView
						.findViewById(R.id.imageViewAudio);
				holder.layoutPlayAudio = (LinearLayout) convertView
						.findViewById(R.id.layoutPlayAudio);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.type = entity.getViewType();
				break;
			// Image and file layouts, types 4 and 5, bind imgSend and filetext, which
			// setViewCommContent uses for message types 2 and 3.
			case 4:
				convertView = mInflater
						.inflate(R.layout.priv_img_me_items, null);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.imgSend = (ImageView) convertView
						.findViewById(R.id.imgSend);
				holder.type = entity.getViewType();
				holder.filetext=(TextView)convertView.findViewById(R.id.filetext);
				break;

			case 5:
				convertView = mInflater
						.inflate(R.layout.priv_img_he_items, null);
				holder.pbSending = (ProgressBar) convertView
						.findViewById(R.id.pb_sending);
				holder.imgSend = (ImageView) convertView
						.findViewById(R.id.imgSend);
				holder.ivSendStatus = (ImageView) convertView
						.findViewById(R.id.iv_sendstatus);
				holder.type = entity.getViewType();
				holder.filetext=(TextView)convertView.findViewById(R.id.filetext);
				break;

			// Other view types are only logged, and convertView stays null; the common lookups
			// below need an inflated view, so every message must carry a view type from 0 to 5.
			default:
				Log.v("zhangyan", "======+++++======" + entity.getType());
			}
			// Every one of the six layouts is expected to contain these shared ids, including the
			// nested comment list and the load-more image.
			holder.ivSendStatus.setVisibility(View.GONE);
			holder.id_text_name = (TextView) convertView
					.findViewById(R.id.id_text_name);
			holder.headImageView = (CircleImageView) convertView
					.findViewById(R.id.headImageView);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.llMsg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
			holder.img_icon2 = (ImageView) convertView
					.findViewById(R.id.img_icon2);
			holder.img_icon4 = (ImageView) convertView
					.findViewById(R.id.img_icon4);
			holder.pinlunlist = (MyListView1) convertView
					.findViewById(R.id.pinlun_list);
			holder.btn_loadmore = (ImageView) convertView
					.findViewById(R.id.btn_loadmore);
			holder.pinlunlist.setDividerHeight(0);
			holder.pinlunlist.setScrollOnTouch(true);
			holder.btn_loadmore.setVisibility(View.GONE);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Sender type 0 gets white text and every other type gets black; setViewCommContent may
		// later switch the text to blue for a report link.
		if (entity.getType() == 0) {
			holder.tvContent.setTextColor(Color.WHITE);
		} else {
			holder.tvContent.setTextColor(Color.BLACK);
		}
		
		// Footer rows are built in a fixed order: the approval row if present, then one row per
		// JSON comment, then an optional trailing "view all" row.
		ArrayList<StationImage> mStationImages = new ArrayList<StationImage>();
		StationImage mStationImage = null;
		// An approval row is added only when the approval text is neither null nor empty; its icon
		// and fromFlag follow the sender type, like the text color.
		if (dataList.get(position).getApproval() != null&& !"".equals(dataList.get(position).getApproval())) {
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

		// A null comment passes the first check, because "".equals(null) is false, and is then
		// stopped by the null check. Example: [{"name":"A","comment":"hi","readFlag":"1"}] gives
		// one row with comment "A", message ":hi" and flag "1".
		if (!"".equals(dataList.get(position).getComment())
				&& dataList.get(position).getComment() != null) {
			String comment1 = dataList.get(position).getComment();
			try {
				JSONArray array = new JSONArray(comment1);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					StringBuilder builder = new StringBuilder();
					String name1 = object.optString("name");
					String comment2 = object.optString("comment");
					String readFlag=object.optString("readFlag");
					builder.append(name1).append(":").append(comment2);
					
					mStationImage = new StationImage();
					if (entity.getType() == 0) {
						mStationImage.setFromFlag("0");
						mStationImage
								.setComImgae(R.drawable.new_white_comment);
					} else {
						mStationImage.setFromFlag("1");
						mStationImage
								.setComImgae(R.drawable.new_black_comment);
					}
					mStationImage.setComment(name1);
					mStationImage.setCommentmsg(":"+comment2);
					mStationImage.setFlag(readFlag);
					mStationImage.setOppose("");
					
					mStationImages.add(mStationImage);
				}
				
				// When the "comment" preference is "item", a trailing row with no icon is
				// appended. It is only added after the JSON array has parsed.
				if(SharedPrefereceHelper.getString("comment", "").equals("item")){
					StationImage mStationImage1 = new StationImage();
					mStationImage1.setComment("点击查看全部");
					mStationImage1.setCommentmsg("");
					mStationImage1.setFlag("");
					mStationImage1.setOppose("");
					mStationImage1.setComImgae(0);
					mStationImage1.setFromFlag("");
					mStationImages.add(mStationImage1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new FootViewAdapter is created on every bind, so a recycled row shows only this
		// message's approval and comments.
		FootViewAdapter adapter = new FootViewAdapter(context, holder.pinlunlist);
		holder.pinlunlist.setAdapter(adapter);
		adapter.setAdapterData(mStationImages);
		adapter.notifyDataSetChanged();
		// A tap on any footer row opens AllComment1 with the message text, id, user name and
		// target user, unless the "comment" preference is "all".
		holder.pinlunlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(!SharedPrefereceHelper.getString("comment", "").equals("all")){
					String msgUUID = entity.getMsgUUID();
					Intent intent = new Intent(context, AllComment1.class);
					intent.putExtra("msg", entity.getContent());
					intent.putExtra("msgid", msgUUID);
					intent.putExtra("userName", entity.getUserName());
					intent.putExtra("touserID", dataList.get(position).getTousername());
					context.startActivity(intent);
				}
			}
		});
		
		// Runs after the footer data is set, so it measures the rows that were just added.
		Utility utility = new Utility();
		utility.setListViewHeightBasedOnChildren(holder.pinlunlist);
		// The like icon's selected state follows isapproval "1". The icon is then hidden with
		// INVISIBLE, but it keeps its size and its listener.
		if ("1".equals(dataList.get(position).isapproval)) {
			holder.img_icon4.setSelected(true);
		} else {
			holder.img_icon4.setSelected(false);
		}
		holder.img_icon4.setVisibility(View.INVISIBLE);
		// The head URL can hold several parts separated by ">", and only the first is loaded. For
		// example, "a.png>b.png" loads "a.png", and a null URL loads "".
		if (dataList.get(position).getHeadUrl() == null) {
			downLoad.downLoadImageUserIcon(holder.headImageView, "");
		} else {
			String strurl = dataList.get(position).getHeadUrl();
			String[] strnames = strurl.split(">");
			downLoad.downLoadImageUserIcon(holder.headImageView, strnames[0]);
		}
		holder.id_text_name.setText(dataList.get(position).getUserName());
		// The message id is saved under "connetmsgId" before the dialog opens, and the Send button
		// reads it back from there. Text is limited to 100 characters, and an empty text is still
		// posted.
		holder.img_icon2.setOnClickListener(new MyClickListener(holder,
				position) {
			@Override
			void click(ViewHolder h, View v, int p) {
				int id = v.getId();
				if (id == h.img_icon2.getId()) {
					SharedPrefereceHelper.putString("connetmsgId", dataList
							.get(p).getMsgUUID());
					AlertDialog.Builder builder;
					ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					LinearLayout v1 = new LinearLayout(context);
					final EditText editText1 = new EditText(context);
					editText1
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									100) });
					v1.addView(editText1, p1);
					v1.setOrientation(LinearLayout.VERTICAL);
					builder = new AlertDialog.Builder(context);
					builder.setTitle("评论");
					builder.setView(v1);
					builder.setPositiveButton("发送",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									initmsg(SharedPrefereceHelper.getString(
											"connetmsgId", ""), userId, "", "",
											editText1.getText().toString());
								}
							});
					builder.create().show();
				}
			}
		});
		// Toggles the like: an isapproval of "1" sends "0" to withdraw it, and anything else sends
		// "1". The local isapproval is not changed here, so the row shows the new state only after
		// its data is updated and rebound.
		holder.img_icon4.setOnClickListener(new MyClickListener(holder,
				position) {
			@Override
			void click(ViewHolder h, View v, int p) {
				int id = v.getId();
				if (id == h.img_icon4.getId()) {
					if ("1".equals(dataList.get(p).isapproval)) {

						initmsg(dataList.get(p).getMsgUUID(), userId, "0", "",
								"");

					} else {
						initmsg(dataList.get(p).getMsgUUID(), userId, "1", "",
								"");
					}

				}

			}
		});
		// An empty target user shows a toast. View types 0, 2 and 4 ignore the tap, and all other
		// types open FriendInfoActivity1 for the target user.
		holder.headImageView.setOnClickListener(new MyClickListener(holder,
				position) {
			@Override
			void click(ViewHolder h, View v, int p) {
				int id = v.getId();
				if (id == h.headImageView.getId()) {
					if (Tool.isEmpty(dataList.get(position).getTousername())) {
						Toast.makeText(context, "该信息无发表人的个人号！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					int type = dataList.get(p).getViewType();

					if (4 == type || 0 == type
							|| 2 == type) {
						return;

					} else {

						Intent intent = new Intent(context,
								FriendInfoActivity1.class);
						intent.putExtra("cUserId", dataList.get(position)
								.getTousername());
						context.startActivity(intent);
					}

				}
			}
		});

		// Content is filled before the listeners are attached. Both run on every bind, so recycled
		// views get this message's content and handlers.
		setViewCommContent(holder, entity, position);
		addonClickListener(position, holder);
		
		// For a voice row whose position matches the clip now playing, the row's drawable is
		// handed to animBean and started, so a recycled view picks up the running animation. Every
		// other voice row is stopped and reset to frame 0, so a view rebound from a playing row
		// stops animating.
		switch (getItemViewType(position)) {
		case 2:
		case 3:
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
		}
		return convertView;
	}
/**
 * Sends all five fields as a POST to chat/updateMessage.ctl and expects a JSON response on
 * m_handler. A comment sends its text with isPriase "". A like toggle sends "1" or "0" with an
 * empty comment.
 */
private void initmsg(String msgId,String userId,String isPriase,String isOpponent,String comment){
		
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("msgId", msgId);
		data.put("userId", userId);
		data.put("isPriase", isPriase);
		data.put("isOpponent", isOpponent);
		data.put("comment", comment);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "chat/updateMessage.ctl", data,	"POST", "JSON");
	}
	
	/**
	 * Captures the holder and position at bind time, so a click handler works on its own row
	 * instead of the holder field, which the next getView call overwrites.
	 */
	abstract class MyClickListener implements OnClickListener {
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

	private void setParticularView(Chat entity, ViewHolder holder) {
		switch (entity.getType()) {
		case 0:
			switch (entity.getStatus()) {
			case 0:
				holder.ivSendStatus.setVisibility(View.GONE);
				holder.pbSending.setVisibility(View.INVISIBLE);
				break;
			case 1:
				holder.ivSendStatus.setVisibility(View.VISIBLE);
				holder.pbSending.setVisibility(View.GONE);
				break;
			case 3:
				holder.ivSendStatus.setVisibility(View.GONE);
				holder.pbSending.setVisibility(View.VISIBLE);
				break;
			default:
				holder.ivSendStatus.setVisibility(View.GONE);
				holder.pbSending.setVisibility(View.INVISIBLE);
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * getTimeStr must be non-null, since its length is read; an empty string hides the time label.
	 * The message types are 0 for text, 2 for image, 1 for voice and 3 for file; any other type
	 * leaves the content views as the last bind left them.
	 */
	private void setViewCommContent(ViewHolder holder, final Chat item, int position) {
		if (item.getTimeStr().length() > 0) {
			holder.tvTime.setText(item.getTimeStr());
			holder.tvTime.setVisibility(View.VISIBLE);
		} else {
			holder.tvTime.setVisibility(View.GONE);
		}
		if (item.getMsgType() == 0) {

			final String content =item.getContent();
			holder.img_table.setVisibility(View.GONE);
			// Report markers are matched as substrings. "日报表@*@" does not match the salesman daily
			// marker, because "工作" sits between "日" and "报表" in that marker, so the four branches
			// are distinct.
			if(content.contains("报表@*@")){
				holder.tvContent.setTextColor(Color.BLUE);
				holder.tvContent.setClickable(true);
				if(content.contains("日报表@*@")){
					holder.img_table.setVisibility(View.VISIBLE);
					holder.img_table.setImageResource(R.drawable.daytable);
				}else if(content.contains("周报表@*@")){
					holder.img_table.setVisibility(View.VISIBLE);
					holder.img_table.setImageResource(R.drawable.weektable);
				}else if(content.contains("营销人员日工作报表@*@")){
					holder.img_table.setVisibility(View.VISIBLE);
					holder.img_table.setImageResource(R.drawable.salemandaytable);
				}else if(content.contains("营销人员周工作报表@*@")){
					holder.img_table.setVisibility(View.VISIBLE);
					holder.img_table.setImageResource(R.drawable.salemanweektable);
				}
				// For view type 1, the intent carries "he", the sender id and a timestamp parsed
				// out of the content. For other view types, it carries "me" and the message's own
				// time. A content that does not parse to a long throws NumberFormatException.
				holder.tableLinear.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(content.contains("日报表@*@")){
							Intent intent = new Intent(context, DayTableActivity.class);
							if (item.getViewType() == 1) {
								intent.putExtra("view_type", "he");
								intent.putExtra("mDistantId", item.getTousername());
								intent.putExtra("contentTime",Long.valueOf(content.split("@*@")[2]) );
							} else {
								intent.putExtra("view_type", "me");
								intent.putExtra("contentTime", item.getTimeMillis());
							}
							context.startActivity(intent);
							
						}else if(content.contains("周报表@*@")){
							Intent intent = new Intent(context, WeekTableActivity1.class);
							if (item.getViewType() == 1) {
								intent.putExtra("mDistantId", item.getTousername());
								intent.putExtra("view_type", "he");
								intent.putExtra("contentTime",Long.valueOf(content.split("@*@")[2]) );
							} else {
								intent.putExtra("view_type", "me");
								intent.putExtra("contentTime", item.getTimeMillis());
							}
							context.startActivity(intent);
							
						}
						else if(content.contains("营销人员日工作报表@*@")){
							Intent salemanTableShowIntent = new Intent(context, SalemanTableShowActivity.class);
							if (item.getViewType() == 1) {
								salemanTableShowIntent.putExtra("view_type", "he");
								// The salesman reports use targetid as the distant id when it is
								// non-empty, and fall back to tousername otherwise.
								if(!"".equals(item.getTargetid())&&item.getTargetid()!=null){
									salemanTableShowIntent.putExtra("mDistantId", item.getTargetid());
								}else{
									salemanTableShowIntent.putExtra("mDistantId", item.getTousername());
								}
								salemanTableShowIntent.putExtra("contentTime", Long.valueOf(content.split("@*@")[2]));
							} else {
								salemanTableShowIntent.putExtra("view_type", "me");
								salemanTableShowIntent.putExtra("contentTime",item.getTimeMillis());
							}
							context.startActivity(salemanTableShowIntent);
						}
						else if(content.contains("营销人员周工作报表@*@")){
							Intent salemanTableShowIntent = new Intent(context, SalemanWeekShowTableActivity.class);
							if (item.getViewType() == 1) {
								salemanTableShowIntent.putExtra("view_type", "he");
								if(!"".equals(item.getTargetid())&&item.getTargetid()!=null){
									salemanTableShowIntent.putExtra("mDistantId", item.getTargetid());
								}else{
									salemanTableShowIntent.putExtra("mDistantId", item.getTousername());
								}
								salemanTableShowIntent.putExtra("contentTime",Long.valueOf(content.split("@*@")[2]) );
							} else {
								salemanTableShowIntent.putExtra("view_type", "me");
								salemanTableShowIntent.putExtra("contentTime",item.getTimeMillis());
							}
							context.startActivity(salemanTableShowIntent);
						}
					}
				});
				
			}else{
				if (item.getType() == 0) {
					holder.tvContent.setTextColor(Color.WHITE);
				} else {
					holder.tvContent.setTextColor(Color.BLACK);
				}
				holder.tvContent.setClickable(false);
			}
			
			
			// The regex is escaped, so the visible text is everything before the first literal
			// "@*@". For example, "Week@*@x@*@1700" shows "Week".
			String contents = null;
			if(content.contains("@*@"))
			{
				contents = content.split("@\\*@")[0];
			}else{
				contents = content;
			}

			holder.tvContent.setText(BzUtil.convertNormalStringToSpannableString(
					context, contents, true, holder.tvContent));
		} else if (2 == item.getMsgType()) {
			// Image content can be "path###...###label": the first field is the image and the last
			// field becomes the caption. View type 5, or any content containing "http", is loaded
			// remotely as given. Other content is taken as a file name under
			// SoundMeter.jstx_VOICE_PATH.
			String ImagePath = null;
			String content =item.getContent();
			String []split;
			if(content.contains("###")){
				split = content.split("###");
				if (5 == item.getViewType()) {
					ImagePath=split[0];
				} else if (item.getContent() != null
						&& item.getContent().contains("http")) {
					ImagePath = split[0];
				} else {
					ImagePath = SoundMeter.jstx_VOICE_PATH + split[0];
				}
				holder.filetext.setText(split[split.length-1]);
				holder.filetext.setVisibility(View.VISIBLE);
			}else{
				if (5 == item.getViewType()) {
					ImagePath=item.getContent();
				} else if (item.getContent() != null
						&& item.getContent().contains("http")) {
					ImagePath = item.getContent();
				} else {
					ImagePath = SoundMeter.jstx_VOICE_PATH + item.getContent();
				}
				holder.filetext.setText("");
				holder.filetext.setVisibility(View.GONE);
			}
			
			holder.tvContent.setText(item.getContent());
			// The tag must be set before the load starts, because the BitmapCache callback
			// compares it with the path to reject stale results.
			holder.imgSend.setTag(ImagePath);
			if (5 == item.getViewType()) {
				Log.e("zhege-------", item.getContent());
				holder.imgSend.setTag(ImagePath);
				loader.DisplayImage(ImagePath, holder.imgSend, false);
			} else if (item.getContent() != null
					&& item.getContent().contains("http")) {
				holder.imgSend.setTag(ImagePath);
				loader.DisplayImage(ImagePath, holder.imgSend, false);
			} else {
				// Local images go through BitmapCache, and callback applies the bitmap only if the
				// tag still matches the path.
				cache.displayBmp(holder.imgSend, null, ImagePath, callback);
			}
		} else if (1 == item.getMsgType()) {
			// The duration string may contain only digits once every "s" is removed. For example,
			// "12s" parses to 12, and anything else makes Integer.valueOf throw.
			holder.tvContent.setText(item.getVoiceTime());
			Integer.valueOf(item.getVoiceTime().replaceAll("s", ""))
					.intValue();
		}else if(3==item.getMsgType()){
			// 加载文件类型的图片
			holder.imgSend.setTag(item.getContent());
			// The icon and caption are set only when the file type is a key in iconMap. The
			// caption is the part of the file path after the last "/", then after the last "_" if
			// any. For example, ".../123_report.pdf" shows "report.pdf".
			if(iconMap.containsKey(item.getFileType())){
				holder.imgSend.setImageResource(iconMap.get(item.getFileType()));
				String url = dataList.get(position).getFilePath(); // 构造文件名称
				int index = url.lastIndexOf("/");
				String fname = url.substring(index + 1);
				holder.filetext.setVisibility(View.VISIBLE);
				if(fname.contains("_")){
					String[] filename=fname.split("_");
					holder.filetext.setText(filename[filename.length-1]);
				}else{
					holder.filetext.setText(fname);
				}

			}
			
			holder.tvContent.setText(item.getVoiceTime());
		}
	}

	/**
	 * Attaches the per-row tap handlers: voice rows play or download their clip, and image or file
	 * rows open a location, an attachment or an image viewer. View type 10 gets no handlers.
	 */
	private void addonClickListener(final int position,
			final ViewHolder holder) {
		final Chat item = dataList.get(position);

		if (10 != dataList.get(position).getViewType()) {
			if (2 == dataList.get(position)
					.getViewType()
					|| 3 == dataList.get(position)
							.getViewType()) {
				holder.llMsg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only ".amr" content reacts to a tap. The clip is played if it is already
						// under the voice folder, and downloaded there otherwise.
						if (dataList.get(position).getContent().contains(".amr")) {
							String path = SoundMeter.jstx_VOICE_PATH+ dataList.get(position).getContent();
							// The content is resolved canonically and must stay inside the voice
							// folder. A name such as "../x.amr" points outside it, so the tap is
							// ignored.
							if (!isInsideFolder(SoundMeter.jstx_VOICE_PATH, path)) {
								return;
							}
							File file = new File(path);
							if(file.exists()){
								playMusic(holder, SoundMeter.jstx_VOICE_PATH
									+ dataList.get(position).getContent(), position);
							}else{
							// The query values are URL-encoded, and ".amr" is removed from the
							// file name. For example, user "u1" and content "v1.amr" give
							// "?userInfo=u1&fileName=v1".
							List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("userInfo", item.getUserName()));
							params.add(new BasicNameValuePair("fileName",dataList.get(position).getContent().replace(".amr", "")));
							StringBuilder builder=new StringBuilder(NetConstants.VOS_DOWNLOAD_RUL);
							builder.append("?");
							for (int i = 0; i < params.size(); i++) {
				                BasicNameValuePair pair = params.get(i);
				                String name = pair.getName();
				                String value = pair.getValue();
				                builder.append(name).append("=").append(Uri.encode(value));
				                if (i != params.size() - 1) {
				                    builder.append("&");
				                }
				            }
							
							// The clip is saved to the same path that was checked above, so the
							// next tap finds the file and plays it; the download itself does not
							// start playback.
							NewdowLoadVoice(builder.toString(),path);
							
							}
						}
					}
				});

			}

			final Chat chat = dataList.get(position);

			if (4 == dataList.get(position)
					.getViewType()
					|| 5 == dataList.get(position)
							.getViewType()) {

				holder.imgSend
						.setOnClickListener(new android.view.View.OnClickListener() {
							String filename;
							String []split2s;
							@Override
							public void onClick(View v) {
								// Content with more than two "###" fields is treated as a
								// location. Fields 1 and 2 are parsed as latitude and longitude
								// for RoutePlanActivity, and non-numeric fields throw
								// NumberFormatException.
								if (chat.getContent().contains("###") && chat.getContent().split("###").length > 2) {
									String content =chat.getContent();
									String [] split = content.split("###");
									double lat = Double.valueOf(split[1]);
									double lon = Double.valueOf(split[2]);
									
									Intent intent = new Intent(context,
											RoutePlanActivity.class);
									intent.putExtra("lat", lat);
									intent.putExtra("lon", lon);
									context.startActivity(intent);
								} else {
									
									
									// Attachments need both a file type and a path. Received ones
									// (not view type 4) are looked up under external storage plus
									// mpath by file name, then downloaded and opened, or opened
									// directly if already there. Sent ones open their local path
									// if it still exists and otherwise do nothing.
									if (chat.getFileType() != null
											&& chat.getFilePath() != null) {
										File mFile = null;
										String filePath = null;
										String url = dataList.get(position)
												.getFilePath(); // 构造文件名称
										String type = dataList.get(position)
												.getFileType();
										int index = url.lastIndexOf("/");
										String fname = url.substring(index + 1);
										if (4 != dataList.get(position)
												.getViewType()) {
											filePath = Environment
													.getExternalStorageDirectory()
													+ mpath
													+ fname;
											// 打开路径filePath
											mFile = new File(filePath);
											if (!mFile.exists()) {
												NewdowLoad(url, filePath);
											} else {
												OpenFileUtils.openFile(new File(
														filePath), context);
											}

										} else {
											File file = new File(url);
											if (file.exists()) {
												filePath = url;
											} else {
												return;
											}
											OpenFileUtils.openFile(new File(
													filePath), context);
											SharedPrefereceHelper.putString(
													"myfilepath", filePath);
										}
									} else {

										// Plain images default to the voice folder plus the
										// content. For view type 5, the last path segment must
										// contain "_", because field 1 of its split is read. For
										// example, "dir/u1_abc.jpg" opens ".../files/u1_abc.jpg"
										// with filename "u1".
										String ImagePath = SoundMeter.jstx_VOICE_PATH
												+ item.getContent();
										if (5 == item
												.getViewType()) {
											String content = item.getContent();
											String[] split = content.split("/");
											String str = split[split.length - 1];
											split2s = str.split("_");
											StringBuffer buffer = new StringBuffer();
											buffer.append(split2s[0]).append("_").append(split2s[1]);
											ImagePath = CommonUtil.getRootFilePath()+
													"com.geniuseoe2012/files/"+
													str;
										}

										// The path is stored in the "display_image" preference and
										// also sent as the IMG_PATH extra.
										SharedPrefereceHelper.putString(
												"display_image", ImagePath);

										Intent intent = new Intent(context,
												DisplayImageActivity.class);
										intent.putExtra("IMG_PATH", ImagePath);
										intent.putExtra("viewtype",
												item.getViewType());
										intent.putExtra("MANYCHAT_ID",
												item.getManyChatId());
										
										// A received image passes the sender prefix taken from its
										// file name; any other image passes this user's id.
										if(5 == item.getViewType()){
											intent.putExtra("filename", split2s[0]);
										}else{
											intent.putExtra("filename", userId);
										}
										
										context.startActivity(intent);

									}

								}
							}
						});
			}

			if (holder.ivSendStatus != null) {
				holder.ivSendStatus
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						});
			}
		}

	}

	/**
	 * 播放音乐
	 */
	private void playMusic(ViewHolder holder, String filePath, int position) {
		// The first play creates the shared bean for this row. Later plays stop the current clip
		// and animation, then move the bean to the new row and drawable, so starting a clip ends
		// the previous one.
		if (animBean == null) {

			animBean = new AnimationBean(position,
					(AnimationDrawable) holder.imageViewAudio
							.getDrawable());
		} else {
			animBean.setPosition(position);
			animBean.stopPlayerAndAnimation();
			animBean.setAnimationDrawable((AnimationDrawable) holder.imageViewAudio
					.getDrawable());
		}

		animBean.playVoice(filePath);
	// When the clip ends, only the animation is stopped. animBean keeps its position, so getView
	// stops animating that row once isPlaying turns false.
	animBean.getmMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			animBean.stopAnim();
		}
	});


		
	}
	/**
	 * Downloads a received attachment to filepath behind a dialog that cannot be cancelled.
	 * Progress is current*100/count, so 512 of 2048 bytes shows 25, and an unknown length of 0
	 * shows 0. On failure the partial file is deleted; on success the returned File is opened.
	 */
	private void NewdowLoad(String url,final String filepath){
		Log.d("tag", "url===================="+url);
		Log.d("tag", "urlfilepath===================="+filepath);
		FinalHttp fh = new FinalHttp();
		dialog = new ProgressDialog(context);
		dialog.setMessage("下载中....");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.show();
		fh.download(url, filepath,new AjaxCallBack() {
			
			@Override
			public void onLoading(long count, long current) {
				dialog.setProgress(count > 0 ? (int)(current * 100 / count) : 0);
			}
			
			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				new File(filepath).delete();
				Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
				if(t!=null){
					OpenFileUtils.openFile(((File)t).getAbsoluteFile(), context);
				}
			}
		});
	}
	
	// 下载新的语音文件
	
		private void NewdowLoadVoice(String url,final String filepath){
			// Works like NewdowLoad, including deleting the partial file on failure. It opens
			// nothing on success; playback waits for the next tap on the row.
			Log.d("tag", "url===================="+url);
			Log.d("tag", "urlfilepath===================="+filepath);
			FinalHttp fh = new FinalHttp();
			dialog = new ProgressDialog(context);
			dialog.setMessage("下载中....");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMax(100);
			dialog.show();
			fh.download(url, filepath,new AjaxCallBack() {
				
				@Override
				public void onLoading(long count, long current) {
					dialog.setProgress(count > 0 ? (int)(current * 100 / count) : 0);
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					dialog.dismiss();
					new File(filepath).delete();
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onSuccess(Object t) {
					dialog.dismiss();
					Toast.makeText(context, "下载成功", Toast.LENGTH_LONG).show();
						
				}
			});
		}
	/**
	 * Canonical paths resolve ".." and links before the comparison. A trailing separator is added
	 * to the base, so "/voice2/a.amr" is rejected for base "/voice". An IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath.endsWith(File.separator)
					? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void initiconMap(){
		// Cleared first so that repeated calls rebuild the same mapping instead of mixing in older
		// entries.
		iconMap.clear();
		iconMap.put("doc", R.drawable.gs_file_w);
		iconMap.put("docx", R.drawable.gs_file_w);
		iconMap.put("xls", R.drawable.gs_file_x);
		iconMap.put("xlsx", R.drawable.gs_file_x);
		iconMap.put("ppt", R.drawable.gs_file_ppt);
		iconMap.put("pptx", R.drawable.gs_file_ppt);
		iconMap.put("pdf", R.drawable.gs_file_p);
		iconMap.put("zip", R.drawable.gs_file_z);
		iconMap.put("rar", R.drawable.gs_file_z);
		iconMap.put("apk", R.drawable.gs_file_z);
		iconMap.put("txt", R.drawable.gs_file_t);
		iconMap.put("xml", R.drawable.gs_file_t);
		
		iconMap.put("png", R.drawable.gs_file_png);
		iconMap.put("jpg", R.drawable.gs_file_j);
		iconMap.put("jpeg", R.drawable.gs_file_j);
		iconMap.put("gif", R.drawable.gs_file_g);
		iconMap.put("bmp", R.drawable.gs_file_b);
		
		iconMap.put("mp3", R.drawable.gs_file_v);
		iconMap.put("wmv", R.drawable.gs_file_v);
		iconMap.put("flv", R.drawable.gs_attach_play);
		iconMap.put("mp4", R.drawable.gs_attach_play);
		iconMap.put("rmvb", R.drawable.gs_attach_play);
	}
	/**
	 * Which fields are filled depends on the view type, and views absent from the inflated layout
	 * stay null. For example, imageViewAudio is set only for types 2 and 3, and imgSend only for
	 * types 4 and 5.
	 */
	private final class ViewHolder {
		public TextView tvTime;
		public TextView tvContent;
		public CircleImageView headImageView;
		public ImageView imgSend;
		public ImageView imageViewAudio;
		public ProgressBar pbSending;
		public ImageView ivSendStatus;
		public LinearLayout llMsg;
		public LinearLayout image_layout;
		public LinearLayout layoutPlayAudio;
		public ImageView progressPlayAudio1;
		public int type;
		private TextView id_text_name;
		private ProgressBar proh_bar;
		private ImageView img_icon1, img_icon2, img_icon3, img_icon4;
		private MyListView1 pinlunlist;
		private ImageView btn_loadmore;
		private ImageView img_table;
		private LinearLayout tableLinear;
		public TextView filetext;
	}

	/**
	 * 停止播放中的语音
	 */
	public void stopMidiaPlayerAndAnimation() {
		// Does nothing before the first voice playback, because animBean is created only then.
		if (animBean != null) {
			animBean.stopPlayerAndAnimation();
		}

	}
}
