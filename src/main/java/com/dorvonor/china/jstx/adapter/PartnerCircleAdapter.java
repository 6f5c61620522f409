/*
 * Binds each PartnerCircleModel post to a recycled list row: the author's avatar, name, text and
 * time, a praise line, the replies with any reply images, and the post's own images laid out by
 * how many there are. Taps on reply, delete, praise and a reply's name do not change the list
 * here. They are sent to the Handler supplied by the owner as Message codes 0, 2, 3, 4 and 6,
 * carrying a row position or a ReplyInfo/ItemInfo payload. Avatar and image taps start activities
 * directly. A ViewHolder kept in each row's tag holds the child views, and each getView call first
 * clears what a recycled row may still show from an earlier post.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.PartnerCircle;
import com.dorvonor.china.jstx.activity.PartnerCircleImagePreview;
import com.dorvonor.china.jstx.activity.SettingPersonalInfoActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

//朋友圈主页的Adapter
public class PartnerCircleAdapter extends BaseAdapter {
	
	private Context context;
	private List<PartnerCircleModel> list;
	private Handler handler;
	/**
	 * Chooses what an avatar tap does: 1 opens that user's own circle in PartnerCircle, and any
	 * other value opens a profile screen.
	 */
	private int IDENTIFY_CODE;
	
	private ImageDownLoad downLoad;
	/**
	 * A field rather than a local, reassigned on every getView; the praise listener takes its own
	 * copy through the MyClickListener constructor, so later binds do not change the holder it
	 * acts on.
	 */
	private ViewHolder mHolder;
	private ImageLoader mCache; 
	/**
	 * Side length in dp of each reply image, converted to pixels with Tool.dip2px before use.
	 */
	private int picwidth=60;
	private ForegroundColorSpan redSpan;
	private SpannableStringBuilder builder;
	
	
	public PartnerCircleAdapter(List<PartnerCircleModel> list,
			Context context,Handler handler,int Identify_Code) {
		super();
		this.list = list;
		this.context = context;
		this.handler=handler;
		this.IDENTIFY_CODE=Identify_Code;

	
	     // The shared ImageDownLoad instance, used for the avatar and for a post with exactly one
	     // image.
	     downLoad = ImageDownLoad.getInstance(context);

	}

	@Override
	public int getCount() {
		// Reads the list the owner passed in, so the owner's changes show up after it calls
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it moves when items are inserted or removed ahead of it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PartnerCircleModel pcm = list.get(position);
		 mHolder=null;

		// A row is inflated only when nothing can be recycled; its child views are looked up once
		// and kept in the tag for later binds.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_partner_circle, null);
			mHolder = new ViewHolder();
			mHolder.itemHead = (CircleImageView) convertView
					.findViewById(R.id.itemHead);
			mHolder.itemName = (TextView) convertView
					.findViewById(R.id.itemName);
			mHolder.publishText = (TextView) convertView
					.findViewById(R.id.publishText);
			mHolder.publishImage = (GridView) convertView
					.findViewById(R.id.publishImage);
			mHolder.publishlessImage = (GridView) convertView
					.findViewById(R.id.publishlessImage);
			 mHolder.publishSingleImage=(ImageView) convertView.findViewById(R.id.publishSingleImage);
			mHolder.publishTime = (TextView) convertView
					.findViewById(R.id.publishTime);
			mHolder.deletePublish = (TextView) convertView
					.findViewById(R.id.deletePublish);
			mHolder.publishPraise = (ImageButton) convertView
					.findViewById(R.id.publishPraise);
			mHolder.publishReply = (ImageButton) convertView
					.findViewById(R.id.publishReply);
			mHolder.isPraised = (TextView) convertView
					.findViewById(R.id.isPraised);
			mHolder.itemReplys = (LinearLayout) convertView
					.findViewById(R.id.itemReplys);
			mHolder.view1=convertView.findViewById(R.id.view1);
			mHolder.praisedLinear=(LinearLayout) convertView.findViewById(R.id.praised_linear);
			
			convertView.setTag(mHolder);
		}else{
			 mHolder=(ViewHolder) convertView.getTag();
		}
		 // A recycled row still holds the previous post's bitmaps, praise state and reply views;
		 // without removeAllViews the replies of each post would pile up in the row.
		 mHolder.publishSingleImage.setImageBitmap(null);
		 mHolder.publishPraise.setSelected(false);
		 mHolder.itemHead.setImageBitmap(null);
		 SharedPrefereceHelper.putString("isFromCricle","1");
		 mHolder.itemReplys.removeAllViews();
		 mHolder.itemReplys.setVisibility(View.GONE);
		 redSpan=new ForegroundColorSpan(context.getResources().getColor(R.color.comment));

		 // Avatar URLs are built on IMG_DOWNLOAD_URL, while post and reply images use
		 // IMG_DOWNLOAD1_URL.
		 downLoad.downLoadImageUserIcon(mHolder.itemHead, NetConstants.IMG_DOWNLOAD_URL+pcm.getUserIconUrl());
	     System.out.println("图片下载-----------"+NetConstants.IMG_DOWNLOAD_URL+pcm.getUserIconUrl());
		mHolder.itemHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {   //点击头像的触发显示信息的事件
				
				// In circle mode the tapped user's name is stored in preferences and also passed
				// as extras to PartnerCircle together with the id and icon.
				if(IDENTIFY_CODE==1){
					SharedPrefereceHelper.putString("friendNames",
							pcm.getUserName());      //保存了用户名字
					SharedPrefereceHelper.putString("PersonalCircle", "1");  
					
					Intent intent = new Intent(context, PartnerCircle.class);
					intent.putExtra("friendId", pcm.getUserId());
					intent.putExtra("friendName", pcm.getUserName());
					intent.putExtra("friendIcon", pcm.getUserIconUrl());
					context.startActivity(intent);
				} else {
					Intent intent3;
					// Tapping your own avatar opens your personal settings; anyone else's opens
					// FriendInfoActivity1 with their id.
					if(SharedPrefereceHelper.getString("userid", "").equals(pcm.getUserId())){ //判断是自己就跳进自己的个人信息
						intent3=new Intent(context,SettingPersonalInfoActivity.class);
				 	}else{  //判断是别人就跳进好友信息
						intent3=new Intent(context,FriendInfoActivity1.class);
						intent3.putExtra("cUserId",pcm.getUserId());
				    }
				 	
					context.startActivity(intent3);	
				}
			}
		});
		mHolder.itemName.setText(pcm.getUserName());
		mHolder.publishText.setText(BzUtil.convertNormalStringToSpannableString(context, pcm.getUserContent(),
				false, mHolder.publishText));  //显示文本内容
		mHolder.publishTime.setText(pcm.getCreateTime());
         // An empty praise string means nobody has praised the post, so the praise line and the
         // divider are hidden.
         if("".equals(pcm.getUserPraised())){   //未点赞的
        	 mHolder.praisedLinear.setVisibility(View.GONE);
        	 mHolder.view1.setVisibility(View.GONE); 
        
         }else{                                 //已点赞的
        	 // praisedLinear and view1 are put back into itemReplys, which removeAllViews emptied
        	 // above. A view that already has a parent cannot be added again, so that clearing
        	 // must come first. The result is the praise line first, then the divider, then the
        	 // replies.
        	 mHolder.praisedLinear.setVisibility(View.VISIBLE);
        	 mHolder.itemReplys.setVisibility(View.VISIBLE);
        	 mHolder.itemReplys.addView(mHolder.praisedLinear);
        	//获取赞
     		if(pcm.getUserReplayList().size()!=0){
     			mHolder.view1.setVisibility(View.VISIBLE);
     			mHolder.itemReplys.addView(mHolder.view1);
     		}
     		mHolder.isPraised.setText(pcm.getUserPraised());
     		
     		// The praise string is a comma-separated list of nicknames matched against the stored
     		// userNickName. For example, with "Ann,Bo" and nickname Bo, the loop selects the
     		// button at i=1 and stops. A single name is compared whole.
     		if(pcm.getUserPraised().contains(",")){
     			String[] praiseName=pcm.getUserPraised().split(",");
     			for(int i=0;i<praiseName.length;i++){
     				String name=praiseName[i];
     				if(name.equals(SharedPrefereceHelper.getString("userNickName",""))){
     					//当前用户已点赞
     					mHolder.publishPraise.setSelected(true);
     					break;
     				} else {
     					mHolder.publishPraise.setSelected(false);
     				}
     			}
     		} else {
     			if(pcm.getUserPraised().equals(SharedPrefereceHelper.getString("userNickName",""))){
     				mHolder.publishPraise.setSelected(true);
     			} else {
     				mHolder.publishPraise.setSelected(false);
     			}
     		}
        	 
         }
		 
		 // The delete link shows only on posts whose user id equals the logged-in user's id held
		 // by AppApplication.
		 if(pcm.getUserId().equals(AppApplication.getIUserVo().getUserid())){
		 	//自己发布的动态才显示删除按钮
		
				mHolder.deletePublish.setVisibility(View.VISIBLE);
			}else{
				mHolder.deletePublish.setVisibility(View.GONE);
			}
		
		// Counts replies in list order, so replyPosition is the index into getUserReplayList for
		// the tapped reply.
		int replyPosition=0;                       
		for(final UserReplayModel urm:pcm.getUserReplayList()){
			mHolder.itemReplys.setVisibility(View.VISIBLE);
			View reply_item=LayoutInflater.from(context).inflate(R.layout.partner_circle_reply_item, null);
			final TextView mTvReplyName=(TextView) reply_item.findViewById(R.id.tv_replyName);
			TextView mTvReplyMsg=(TextView) reply_item.findViewById(R.id.tv_replyMsg);
			
			// Three heading forms are used. A comment by the post's own author and a comment whose
			// pId is empty both show "name:". Any other reply shows "name 回复 target:", with the
			// target taken from getPublishUserName.
			if(urm.getReplyUserName().equals(urm.getPublishUserName())){
				//判断评论的人和发表朋友圈的人是否一致
				String publishName="<font color=\"#fdb458\">"+urm.getReplyUserName()+"</font>";
				
				mTvReplyName.setText(Html.fromHtml(publishName+":"));  //用HTML显示带颜色的名字
				
				mTvReplyMsg.setText(BzUtil.convertNormalStringToSpannableString(context, urm.getContent(),
						false, mTvReplyMsg));
				mHolder.itemReplys.addView(reply_item);
			}else{

				if("".equals(urm.getpId())){
					String publishName="<font color=\"#fdb458\">"+urm.getReplyUserName()+"</font>";

					mTvReplyName.setText(Html.fromHtml(publishName+":"));  //用HTML显示带颜色的名字

					mTvReplyMsg.setText(BzUtil.convertNormalStringToSpannableString(context, urm.getContent(),
							false, mTvReplyMsg));
					mHolder.itemReplys.addView(reply_item);
				} else {

					String publishName="<font color=\"#fdb458\">"+urm.getReplyUserName()+"</font>";
					String reply="<font color=\"#000000\">回复</font>";
					String replyName="<font color=\"#fdb458\">"+urm.getPublishUserName()+"</font>";

					mTvReplyName.setText(Html.fromHtml(publishName+reply+replyName+":"));  //用HTML显示带颜色的名字


					mTvReplyMsg.setText(BzUtil.convertNormalStringToSpannableString(context, urm.getContent(),
							false, mTvReplyMsg));
					mHolder.itemReplys.addView(reply_item);
				}
			}
			//获取一个集合
			final List<String> replayImgUrlList= urm.getReplayImgUrlList();
			//如果集合不为空
			if(replayImgUrlList!=null&&replayImgUrlList.size()>0){
				LinearLayout imgLinear=new LinearLayout(context);
				imgLinear.setOrientation(LinearLayout.HORIZONTAL);
				int size=Tool.dip2px(context, picwidth);
				for(int i=0;i<replayImgUrlList.size();i++){
					// A final copy of the loop index, so each click listener keeps its own
					// position.
					final int num2=i;
					String imgurl=replayImgUrlList.get(i);
					ImageView img=new ImageView(context);
					img.setLayoutParams(new ViewGroup.LayoutParams(size,size));
					img.setPadding(4, 0, 4, 0);
					//用第三方库异步加载网络图片
					Glide.with(context).load(NetConstants.IMG_DOWNLOAD1_URL+imgurl).centerCrop().placeholder(R.drawable.default_img).crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
					imgLinear.addView(img);
					img.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context, PartnerCircleImagePreview.class);
							intent.putStringArrayListExtra("photos", urm.getReplayImgUrlList());
							intent.putExtra("position", num2);
							context.startActivity(intent);
						}
					});
				}
				mHolder.itemReplys.addView(imgLinear);
			}

			// ReplyInfo lets the handler find the row view, the post position and the reply index.
			// Message 6 is sent when the tapped reply was written by the current user. Otherwise
			// message 4 is sent, after the replier's name is stored under "replayName" for the
			// receiver to read.
			ReplyInfo replyInfo = new ReplyInfo();
			replyInfo.itemPosition=position;
			replyInfo.replyPosition=replyPosition;
			replyInfo.v = convertView;
			mTvReplyName.setTag(replyInfo);
			mTvReplyName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SharedPrefereceHelper.getString("userid","").equals(urm.getReplyUserId())){
						Message msg = new Message();
						msg.what = 6;
						msg.obj = v.getTag();
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 4;
						msg.obj = v.getTag();
						SharedPrefereceHelper.putString("replayName",urm.getReplyUserName());
						handler.sendMessage(msg);
					}
				}
			});
			replyPosition++;
		}
		
		// The reply button sends message 0 with an ItemInfo holding the row position and the row
		// view.
		ItemInfo item = new ItemInfo();
		item.position = position;
		item.v = convertView;
		mHolder.publishReply.setTag(item);
		mHolder.publishReply.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = v.getTag();
				handler.sendMessage(msg);
			}
		});
		
		// Delete sends message 2 with the position as an Integer taken from the tag.
		mHolder.deletePublish.setTag(position);
		mHolder.deletePublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = v.getTag();
				handler.sendMessage(msg);
			}
		});
		mHolder.publishPraise.setTag(position);
		// The listener is built with the holder and position of this bind, which it passes to
		// Click when tapped.
		mHolder.publishPraise.setOnClickListener(new MyClickListener(mHolder,position) {

			@Override
			void Click(ViewHolder h, int p, View v) {
				// Flips the button immediately as a local guess, starting from the state set by the
				// per-name match used while binding. Message 3 carries only the row position.
				if(h.publishPraise.isSelected()){
					h.publishPraise.setSelected(false);
				} else {
					h.publishPraise.setSelected(true);
				}
				Message msg = new Message();
				msg.what = 3;
				msg.obj = p;
				handler.sendMessage(msg);
			}
		});
		//按图片数量选择显示方式
		
		if (pcm.getUserImageUrlList().size() == 0) {
			mHolder.publishSingleImage.setVisibility(View.GONE);
			mHolder.publishImage.setVisibility(View.GONE);
			mHolder.publishlessImage.setVisibility(View.GONE);
		} else if (pcm.getUserImageUrlList().size() == 1) {  //显示一张大图片
			mHolder.publishSingleImage.setVisibility(View.VISIBLE);
			mHolder.publishImage.setVisibility(View.GONE);	
			mHolder.publishlessImage.setVisibility(View.GONE);
			downLoad.downLoadImage(mHolder.publishSingleImage,
					                  NetConstants.IMG_DOWNLOAD1_URL+pcm.getUserImageUrlList().get(0));
			mHolder.publishSingleImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PartnerCircleImagePreview.class);
					// The preview gets the post's whole image list and index 0, the only image.
					intent.putStringArrayListExtra("photos", pcm.getUserImageUrlList());
					intent.putExtra("position", 0);
					context.startActivity(intent);
				}
			});
		} else if (pcm.getUserImageUrlList().size() < 5) {      //显示一排的图
			mHolder.publishSingleImage.setVisibility(View.GONE);
			mHolder.publishImage.setVisibility(View.GONE);
			mHolder.publishlessImage.setVisibility(View.VISIBLE);
			PartnerCircleImageAdapter adapter;
			adapter = new PartnerCircleImageAdapter(context,
					pcm.getUserImageUrlList());
			// A transparent selector stops the grid from drawing a highlight on the tapped cell.
			mHolder.publishlessImage.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			mHolder.publishlessImage.setAdapter(adapter);
			mHolder.publishlessImage
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							Intent intent = new Intent(context, PartnerCircleImagePreview.class);
							intent.putStringArrayListExtra("photos", pcm.getUserImageUrlList());
							// The grid's item position is the index into the image list, so the
							// preview opens on the tapped picture.
							intent.putExtra("position", arg2);
							context.startActivity(intent);
						}
					});
		} else {      //显示多张的图
			mHolder.publishSingleImage.setVisibility(View.GONE);
			mHolder.publishImage.setVisibility(View.VISIBLE);
			mHolder.publishlessImage.setVisibility(View.GONE);
		 PartnerCircleImageAdapter adapter;
			adapter = new PartnerCircleImageAdapter(context,
					pcm.getUserImageUrlList());
			mHolder.publishImage.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			mHolder.publishImage.setAdapter(adapter);
			mHolder.publishImage
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
							Intent intent=new Intent(context, PartnerCircleImagePreview.class);
							intent.putStringArrayListExtra("photos", pcm.getUserImageUrlList());
							intent.putExtra("position", arg2);
							context.startActivity(intent);
						}
					});
		}

		return convertView;
	}

	/**
	 * Child views of one inflated row, found once and kept in the row's tag so that recycled rows
	 * skip findViewById.
	 */
	public class ViewHolder{
		CircleImageView itemHead;
		TextView itemName;
		TextView publishText;
		GridView publishImage;
		GridView publishlessImage;
		ImageView publishSingleImage;
		TextView publishTime;
		TextView deletePublish;
		ImageButton publishPraise;
		ImageButton publishReply;
		TextView isPraised;
		LinearLayout itemReplys;
		View view1;
		LinearLayout praisedLinear;
	}

	public class ImageInfo {
		public ArrayList<String> list;
		public PartnerCircleImageAdapter adapter;
	}
	/**
	 * Payload of messages 4 and 6: the row view, the post's list position and the reply's index
	 * within that post.
	 */
	public class ReplyInfo {
		public View v;
		public int itemPosition;
		public int replyPosition;
	}

	/**
	 * Payload of message 0: the row view and the post's list position.
	 */
	public class ItemInfo {
		public View v;
		public int position;
	}

	/**
	 * Stores a holder and position when it is built and hands them to Click on each tap. Click
	 * therefore works on the views of the bind that installed it, not on whatever the mHolder
	 * field points to at tap time.
	 */
	abstract class MyClickListener implements View.OnClickListener{
		private ViewHolder h;
		private int pos;

		public MyClickListener(ViewHolder h,int pos) {
			this.h = h;
			this.pos =pos;
		}


		@Override
		public void onClick(View v) {

			Click(h, pos, v);
		}

		abstract void Click(ViewHolder h,int p,View v);

	}
}
