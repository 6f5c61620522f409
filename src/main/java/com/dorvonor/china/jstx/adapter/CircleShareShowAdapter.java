package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dk.view.drop.WaterDrop;
import com.dorvonor.china.chatnet.FileOperation;
import com.dorvonor.china.chatnet.FileUtils;
import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.DynamicMattersFullImagePreview;
import com.dorvonor.china.jstx.activity.SingleCircleAllShareActivity;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ShareContentModel;
import com.dorvonor.china.jstx.model.ShareFileModel;
import com.dorvonor.china.jstx.model.ShareModel;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.BaseRecyclerView;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.TypeSetTextView;
import com.dorvonor.china.other.RecyclerViewCommonDivider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ListAdapter for circle share rows. Each row holds a circle header plus the circle's share items;
 * replies, deletes, praise and comment redraws go to the subclass through the abstract hooks.
 */
public abstract class CircleShareShowAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShareModel> circleShareList;

	private ImageDownLoad downLoad;

	public CircleShareShowAdapter(Context context,
			ArrayList<ShareModel> circleShareList) {
		this.context = context;
		this.circleShareList = circleShareList;
		downLoad = ImageDownLoad.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return circleShareList != null ? circleShareList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are never looked up by item or id; getView reads circleShareList directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * Maps a share's fmId to 1 when the user has collapsed that share's comments; no entry means
	 * expanded.
	 */
	private HashMap<String, Integer> commentMap = new HashMap<>();

	/**
	 * Maps a circle's groupId to the visibility of its content that the user last chose with the
	 * header; no entry means open, as the layout inflates it.
	 */
	private HashMap<String, Integer> contentShowMap = new HashMap<>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CircleShareHolder holder;
		if (convertView == null) {
			holder = new CircleShareHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_circle_share, null);
			holder.indicator_orientation = (ImageView) convertView
					.findViewById(R.id.indicator_orientation);
			holder.tv_circleName = (TextView) convertView
					.findViewById(R.id.tv_circleName);
			holder.noticeDrop = (WaterDrop) convertView
					.findViewById(R.id.noticeDrop);
			holder.img_overFiveNotice = (ImageView) convertView
					.findViewById(R.id.img_overFiveNotice);
			holder.linear_controlShow = (LinearLayout) convertView
					.findViewById(R.id.linear_controlShow);
			holder.linear_moreShare = (LinearLayout) convertView
					.findViewById(R.id.linear_moreShare);
			holder.linear_content = (LinearLayout) convertView
					.findViewById(R.id.linear_content);
			convertView.setTag(holder);
		} else {
			holder = (CircleShareHolder) convertView.getTag();
		}
		final ShareModel shareModel = circleShareList.get(position);
		final String unReadCount = shareModel.getUnReadCount();

		// unReadCount must be a decimal integer string; Integer.parseInt throws
		// NumberFormatException on null or non-numeric text.
		final int unReadNum=Integer.parseInt(unReadCount);
		// The stored setting for the current user and this group. Only the first entry is read or
		// updated.
		final ArrayList<UserSetting> itemCountList = UserSettingTable
				.getCircleInfo(context,
						SharedPrefereceHelper.getString("userid", ""),
						shareModel.getGroupId());
		// A recycled view may still be open or folded for the circle it showed before.
		Integer contentShow = contentShowMap.get(shareModel.getGroupId());
		holder.linear_content.setVisibility(contentShow != null ? contentShow : View.VISIBLE);
		holder.indicator_orientation.setSelected(holder.linear_content.getVisibility() == View.VISIBLE);
		// Counts above 3 show the image indicator instead of the numbered drop. Counts of 1 to 3
		// show the drop only while the content is collapsed.
		if (unReadNum > 0) {
			if(unReadNum>3){
				holder.img_overFiveNotice.setVisibility(View.VISIBLE);
				holder.noticeDrop.setVisibility(View.GONE);
			}else{
				// The content is already expanded, so these unread items count as seen and are
				// taken off the stored talk count. Example: talk count "10" and unread "2" store
				// "8".
				if(holder.linear_content.getVisibility()==View.VISIBLE){
					holder.noticeDrop.setVisibility(View.GONE);
					holder.img_overFiveNotice.setVisibility(View.GONE);
					if(itemCountList!=null&&itemCountList.size()>0){
					UserSetting userSetting = itemCountList.get(0);
					userSetting.setTalkCount(""+(Integer.parseInt(userSetting.getTalkCount())-Integer.parseInt(shareModel.getUnReadCount())));
					UserSettingTable.updateGroupMessageById(context, userSetting);
					shareModel.setUnReadCount("0");
				}
				}else{
				holder.noticeDrop.setText(unReadCount);
				holder.noticeDrop.setVisibility(View.VISIBLE);
				holder.img_overFiveNotice.setVisibility(View.GONE);
				}
			}
			
		}else{
			holder.noticeDrop.setVisibility(View.GONE);
			holder.img_overFiveNotice.setVisibility(View.GONE);
		}
		holder.tv_circleName.setText(shareModel.getGroupNickName());

		final CircleShareHolder finalHolder = holder;
		// Listeners are replaced on every bind so they refer to the model at the current position,
		// not the one this recycled view showed before.
		holder.linear_controlShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finalHolder.linear_content.getVisibility() == View.VISIBLE) {
					finalHolder.linear_content.setVisibility(View.GONE);
					finalHolder.indicator_orientation.setSelected(false);
					contentShowMap.put(shareModel.getGroupId(), View.GONE);
					// The threshold matches the one in the bind code. Only counts of 1 to 3 are
					// cleared here; larger counts are cleared by the "more" button.
					if(unReadNum<4){
					shareModel.setUnReadCount("0");
					}
				} else {
					// Expanding marks up to 3 unread items as read: they are subtracted from the
					// stored talk count and the model is reset to "0", so the next bind shows no
					// badge. unReadNum, captured at bind time, only picks the threshold; the
					// model's current count is subtracted, so expanding again subtracts nothing.
					if (itemCountList != null && itemCountList.size() != 0) {
						if(unReadNum<4){
						final UserSetting setting = itemCountList.get(0);
						String talkCount = setting.getTalkCount();
						int num = Integer.parseInt(talkCount);
						setting.setTalkCount("" + (num - Integer.parseInt(shareModel.getUnReadCount())));
						UserSettingTable.updateGroupMessageById(context,setting);
						shareModel.setUnReadCount("0");
						}
					}
					finalHolder.noticeDrop.setVisibility(View.GONE);
					finalHolder.linear_content.setVisibility(View.VISIBLE);
					finalHolder.indicator_orientation.setSelected(true);
					contentShowMap.put(shareModel.getGroupId(), View.VISIBLE);
				}
			}
		});

		holder.linear_moreShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the full list clears the stored talk count and both indicators before
				// the activity starts.
				if(itemCountList != null && itemCountList.size() != 0){
					UserSetting setting = itemCountList.get(0);
					setting.setTalkCount("0");
					UserSettingTable.updateGroupMessageById(context, setting);
					shareModel.setUnReadCount("0");
					finalHolder.img_overFiveNotice.setVisibility(View.GONE);
					finalHolder.noticeDrop.setVisibility(View.GONE);
				}
				
				Intent intent = new Intent(context, SingleCircleAllShareActivity.class);
				intent.putExtra("groupId", shareModel.getGroupId());
				intent.putExtra("groupName",shareModel.getGroupNickName());
				intent.putExtra("createGroupUserId",shareModel.getCreateUserId());
				context.startActivity(intent);

			}
		});
		ArrayList<ShareContentModel> shareContentList = shareModel.getShareContentList();
		// Content views are inflated fresh on every bind, so clearing the container removes
		// content left over from the row this view showed before. It also means each content view
		// starts from its layout defaults.
		holder.linear_content.removeAllViews();
		
		if (shareContentList == null || shareContentList.size() == 0) {
			return convertView;
		}
		final int size = shareContentList.size();
		for (int i = 0; i < size; i++) {
			final ShareContentModel shareContentModel = shareContentList.get(i);

			View contentView = LayoutInflater.from(context).inflate(
					R.layout.item_share_content, null);
			holder.linear_content.addView(contentView);

			final TypeSetTextView tv_content = (TypeSetTextView) contentView
					.findViewById(R.id.tv_content);
			tv_content.setTextColor(context.getResources().getColor(
					R.color.browsing_name));

			final View linear_comment = contentView
					.findViewById(R.id.linear_comment);

			final TextView tv_commentNo = (TextView) contentView
					.findViewById(R.id.tv_commentNo);


			final TextView tv_openComment = (TextView) contentView.findViewById(R.id.tv_openComment);
			final TextView tv_closeComment = (TextView) contentView.findViewById(R.id.tv_closeComment);


			final View linear_praiseAndComment = contentView.findViewById(R.id.linear_praiseAndComment);
			final View rel_commentContent = contentView.findViewById(R.id.rel_commentContent);

			final TextView tv_publishName = (TextView) contentView.findViewById(R.id.tv_publishName);
			TextView tv_publishTime = (TextView) contentView.findViewById(R.id.tv_publishTime);

			final View tv_deleteMyPubShare = contentView.findViewById(R.id.tv_deleteMyPubShare);



			CircleImageView img_cirle = (CircleImageView) contentView.findViewById(R.id.img_cirle);

			String content = shareContentModel.getContent();
			String userIcon = shareContentModel.getUserIcon();

			tv_publishName.setText(shareContentModel.getUserNickName());
			tv_publishTime.setText(shareContentModel.getTimeFlag());
			downLoad.downLoadImageUserIcon(img_cirle, NetConstants.IMG_DOWNLOAD_URL+userIcon);
			tv_content.setMText(BzUtil.convertStringToEmojiSpanner(context, tv_content,content, null, null));



			String userId = shareContentModel.getUserId();
			// The delete action is shown only for posts whose user id matches the stored "userid".
			if(SharedPrefereceHelper.getString("userid", "").equals(userId)){
				tv_deleteMyPubShare.setVisibility(View.VISIBLE);
			}else{
				tv_deleteMyPubShare.setVisibility(View.GONE);
			}

			final int finalI = i;
			tv_deleteMyPubShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCircleMyPubShare(position, finalI, shareContentModel.getFmId());

				}
			});





			//文件
			setFileData(contentView, shareContentModel, i);
			//图片
			setImageData(contentView, shareContentModel, i);
			//评论
			setComment(contentView, shareContentModel, position, i);
			//点赞
			setPraise(contentView, shareContentModel, position, i);



			final ArrayList<UserReplayModel> commentList = shareContentModel.getCommentList();
			String praiseUsers = shareContentModel.getPraiseUsers();

			if(commentList == null||commentList.size() == 0){


				rel_commentContent.setVisibility(View.GONE);
				// Comments are collapsed for this share. The open link appears only when praises
				// exist, because there are no comments to reopen.
				if(commentMap.get(shareContentModel.getFmId()) != null){
					linear_praiseAndComment.setVisibility(View.GONE);
					if(TextUtils.isEmpty(praiseUsers)){
						tv_openComment.setVisibility(View.GONE);
					}else{
						tv_openComment.setVisibility(View.VISIBLE);
					}
				}else{
					if(TextUtils.isEmpty(praiseUsers)){
						linear_praiseAndComment.setVisibility(View.GONE);
						tv_openComment.setVisibility(View.GONE);
					}else{
						tv_openComment.setVisibility(View.GONE);
						linear_praiseAndComment.setVisibility(View.VISIBLE);
					}
				}
				// setComment returns early for an empty list, so the count is set here.
				tv_commentNo.setText("0");
			}else{
				// With comments present, a collapsed entry hides the whole praise-and-comment
				// block and offers only the open link.
				if(commentMap.get(shareContentModel.getFmId()) != null){
					linear_praiseAndComment.setVisibility(View.GONE);
					tv_openComment.setVisibility(View.VISIBLE);
				}else{
					linear_praiseAndComment.setVisibility(View.VISIBLE);
					rel_commentContent.setVisibility(View.VISIBLE);
					tv_openComment.setVisibility(View.GONE);
				}
			}

			tv_openComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// Removing the entry expands comments; the subclass is asked to redraw the
						// row.
						commentMap.remove(shareContentModel.getFmId());
					upDateCommentUIStatus(position);
				}
			});

			tv_closeComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commentMap.put(shareContentModel.getFmId(), 1);
					upDateCommentUIStatus(position);
				}
			});


			linear_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null reply model with comment index 0 means a comment on the share itself
					// rather than on a reply.
					controlReplyShow(position, finalI,
							shareContentModel.getFmId(), null, 0);
				}
			});
		}

		return convertView;
	}
	private void setPraise(View contentView, final ShareContentModel shareContentModel, final int praiseCirclePos, final int praiseContentPos) {
		final ImageView img_praise = (ImageView) contentView.findViewById(R.id.img_praise);
		final TextView tv_praiseNo = (TextView) contentView.findViewById(R.id.tv_praiseNo);
		TextView tv_praiseName = (TextView) contentView.findViewById(R.id.tv_praiseName);

		final View linear_praiseName = contentView.findViewById(R.id.linear_praiseName);
		final View linear_praise = contentView.findViewById(R.id.linear_praise);

		String praiseUsers = shareContentModel.getPraiseUsers();

		int praiseStatus = shareContentModel.getPraiseStatus();
		// A status of 0 means not praised by the current user; any other value shows the praised
		// state.
		if(praiseStatus == 0){
			img_praise.setSelected(false);
			tv_praiseNo.setTextColor(context.getResources().getColor(R.color.textcolor_gray));
		}else{
			img_praise.setSelected(true);
			tv_praiseNo.setTextColor(context.getResources().getColor(R.color.praisedColor));
		}

		if(TextUtils.isEmpty(praiseUsers)){
			linear_praiseName.setVisibility(View.GONE);
			tv_praiseNo.setText("0");
		}else{
			linear_praiseName.setVisibility(View.VISIBLE);
			tv_praiseName.setText(praiseUsers);
			// String.split drops trailing empty strings. For example "a,b,c" gives 3 and "a,b,"
			// gives 2.
			String[] split = praiseUsers.split(",");
			tv_praiseNo.setText(""+split.length);
		}


		//点赞
		linear_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePraiseStatus(praiseCirclePos,praiseContentPos, shareContentModel.getFmId());
			}
		});
	}

	/**
	 * Fills the comment count and list. For an empty list it returns before touching any view, so
	 * the caller sets the count.
	 */
	private void setComment(View contentView, final ShareContentModel shareContentModel, final int commentCirclePos, final int commentContentPos) {
		TextView tv_commentNo = (TextView) contentView.findViewById(R.id.tv_commentNo);

		final BaseRecyclerView recycler_comment = (BaseRecyclerView) contentView.findViewById(R.id.recycler_comment);
		final ArrayList<UserReplayModel> commentList = shareContentModel.getCommentList();

		if (commentList == null || commentList.size() == 0) {
			return;
		}

		tv_commentNo.setText(""+commentList.size());
		CommonRecyclerSimpleTypeAdapter<UserReplayModel> commentAdapter = new CommonRecyclerSimpleTypeAdapter<UserReplayModel>(context, commentList, R.layout.item_circle_share_comment) {
			@Override
			public void onBindData(UserReplayModel model, CommonRecyclerViewHolder holder, final int commentPos) {
				TypeSetTextView tv_reply = (TypeSetTextView) holder.getSubView(R.id.tv_reply);
				tv_reply.setTextColor(context.getResources().getColor(R.color.browsing_name));

				String publishUserId = model.getPublishUserId();
				String replyUserId = model.getReplyUserId();

				String content = model.getContent();
				// Three formats are used: the same publish and reply user shows "reply
				// name:content", an empty pId also shows "reply name:content", and otherwise the
				// reply name, the literal "回复" and the publish name come before ":content".
				if (!TextUtils.isEmpty(publishUserId) && !TextUtils.isEmpty(replyUserId) && publishUserId.equals(replyUserId)) {

					String replyName = model.getReplyUserName();
					String comment = replyName + ":" + content;
					tv_reply.setMText(BzUtil.convertStringToEmojiSpanner(context, tv_reply, comment, replyName, null));

				} else if (TextUtils.isEmpty(model.getpId())) {
					String replayName1 = model.getReplyUserName();
					String comment = replayName1 + ":" + content;

					tv_reply.setMText(BzUtil.convertStringToEmojiSpanner(context, tv_reply, comment, replayName1, null));
				} else {
					String publishUserName = model.getPublishUserName();
					String replyUserName = model.getReplyUserName();

					String comment = model.getReplyUserName() + "回复" + model.getPublishUserName() + ":" + content;
					tv_reply.setMText(BzUtil.convertStringToEmojiSpanner(context, tv_reply, comment, replyUserName, publishUserName));
				}



				List<String> replayImgUrlList = model.getReplayImgUrlList();
				BaseRecyclerView recycler_commentPic = (BaseRecyclerView) holder.getSubView(R.id.recycler_commentPic);
				if (replayImgUrlList != null) {
					ArrayList<String> commentImgList = new ArrayList<>();
					final ArrayList<String> commentBigImgList = new ArrayList<>();
					for (int m = 0; m < replayImgUrlList.size(); m++) {
						// Thumbnail and original URLs are built at the same index, so a clicked
						// grid position opens the matching full image.
						String imgPath = NetConstants.IMG_DOWNLOAD1_URL + replayImgUrlList.get(m);
						String imgBigPath = NetConstants.IMG_DOWNlOD_ORIGINAL_URL + replayImgUrlList.get(m);
						commentImgList.add(imgPath);
						commentBigImgList.add(imgBigPath);
					}

					CommonRecyclerSimpleTypeAdapter<String> commentPicAdapter = new CommonRecyclerSimpleTypeAdapter<String>(context, commentImgList, R.layout.item_pic_50) {
						@Override
						public void onBindData(String imgUrl, CommonRecyclerViewHolder holder, int position) {
							ImageView item = (ImageView) holder.getSubView(R.id.item);

							// Only paths starting with "http" are loaded; any other cell keeps its
							// placeholder state.
							if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http")) {
								Glide.with(context)
										.load(imgUrl)
										.centerCrop()
										.placeholder(R.drawable.default_img)
										.crossFade()
										.diskCacheStrategy(DiskCacheStrategy.ALL)
										.into(item);
							}
						}
					};
					// Comment pictures use a 4-column grid.
					recycler_commentPic.setLayoutManager(new GridLayoutManager(context, 4));
					recycler_commentPic.addItemDecoration(new RecyclerViewCommonDivider(context.getResources().getDimensionPixelOffset(R.dimen.Divider_3)));
					recycler_commentPic.setAdapter(commentPicAdapter);
					commentPicAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
						@Override
						public void onItemClick(View v, CommonRecyclerViewHolder holder, int itemPos) {
							Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
							intent.putExtra("position", itemPos);
							intent.putExtra("photos", commentBigImgList);
							context.startActivity(intent);
						}
					});
					recycler_commentPic.setVisibility(View.VISIBLE);
				} else {
					recycler_commentPic.setVisibility(View.GONE);
				}
			}
		};

		recycler_comment.setLayoutManager(new LinearLayoutManager(context));
		recycler_comment.setAdapter(commentAdapter);

		commentAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, CommonRecyclerViewHolder holder, int commentPos) {
				UserReplayModel userReplayModel = commentList.get(commentPos);
				controlReplyShow(commentCirclePos, commentContentPos, shareContentModel.getFmId(), userReplayModel, commentPos);
			}
		});

	}

	private void setImageData(View contentView, ShareContentModel contentModel, final int contentPos) {
		final ArrayList<String> imgList = contentModel.getImgList();
		final BaseRecyclerView recycler_pic = (BaseRecyclerView) contentView.findViewById(R.id.recycler_pic);
		final ImageView img_simplePic = (ImageView) contentView.findViewById(R.id.img_simplePic);
		if (imgList != null) {
			ArrayList<String> imageUrlList = new ArrayList<>();
			final ArrayList<String> bigImgUrlList = new ArrayList<String>();
			for (int j = 0; j < imgList.size(); j++) {

				String imgPath = NetConstants.IMG_DOWNLOAD1_URL + imgList.get(j);
				String bigImgPath = NetConstants.IMG_DOWNlOD_ORIGINAL_URL + imgList.get(j);
				imageUrlList.add(imgPath);
				bigImgUrlList.add(bigImgPath);
			}
			
			// A single image is shown as the original-size file in one view that is sized when it
			// loads. Two or more images go into a 3-column grid of thumbnails.
			if (imgList.size() == 1) {
						Glide.with(context)
							.load(bigImgUrlList.get(0))
							.fitCenter()
							.placeholder(R.drawable.default_img)
							.crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.listener(new RequestListener<String, GlideDrawable>() {
								@Override
								public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
									// Returning false leaves failure handling to Glide, so the
									// placeholder remains.
									return false;
								}

								@Override
								public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

									int drawableWidth = glideDrawable.getIntrinsicWidth();
									int drawableHeight = glideDrawable.getIntrinsicHeight();
									WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
									int width = manager.getDefaultDisplay().getWidth();

									ViewGroup.LayoutParams layoutParams = img_simplePic.getLayoutParams();

									// scale the height in proportion to the chosen width
									if (drawableWidth > drawableHeight) {
										layoutParams.width = width * 2 / 3;
										if (drawableWidth > 0) {
											layoutParams.height = drawableHeight * layoutParams.width / drawableWidth;
										}
									} else {
										layoutParams.width = width / 2;
										if (drawableWidth > 0) {
											layoutParams.height = drawableHeight * layoutParams.width / drawableWidth;
										}
										// Integer division makes this test true exactly when 2 ×
										// height ≥ 3 × width, so tall images are capped at a 3:2
										// height-to-width ratio. Example on a 1080 px wide screen
										// with a 600×1200 image: width 540, scaled height 1080,
										// 2160/1620 = 1, so height becomes 810.
										if (layoutParams.height * 2 / (layoutParams.width * 3) >= 1) {
											layoutParams.height = layoutParams.width * 3 / 2;
										}
									}
									img_simplePic.setLayoutParams(layoutParams);
									// Returning false lets Glide still put the drawable into the
									// target; the listener only resizes the view.
									return false;
								}
							}).into(img_simplePic);
					recycler_pic.setVisibility(View.GONE);
					img_simplePic.setVisibility(View.VISIBLE);
					img_simplePic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
							// The single image always opens at index 0 of the one-element list.
							intent.putExtra("photos", bigImgUrlList);
							intent.putExtra("position", 0);
							context.startActivity(intent);
						}
					});

			} else {
				CommonRecyclerSimpleTypeAdapter<String> showPicAdapter = new CommonRecyclerSimpleTypeAdapter<String>(context, imageUrlList, R.layout.item_pic_110) {
					@Override
					public void onBindData(String path, CommonRecyclerViewHolder holder, int position) {
						holder.getSubView(R.id.img_del).setVisibility(View.GONE);
						ImageView img_pic = (ImageView) holder.getSubView(R.id.img_pic);
						if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
							Glide.with(context)
									.load(path)
									.centerCrop()
									.placeholder(R.drawable.default_img)
									.crossFade()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.into(img_pic);
						}
					}
				};
				recycler_pic.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
				// Nested scrolling is disabled so the grid does not scroll on its own inside the
				// list row.
				recycler_pic.setNestedScrollingEnabled(false);
				recycler_pic.addItemDecoration(new RecyclerViewCommonDivider(context.getResources().getDimensionPixelSize(R.dimen.Divider_3)));
				recycler_pic.setAdapter(showPicAdapter);
				showPicAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
					@Override
					public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
						Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
						intent.putExtra("photos", bigImgUrlList);
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
				});
				recycler_pic.setVisibility(View.VISIBLE);
				img_simplePic.setVisibility(View.GONE);
			}
		}else{
			recycler_pic.setVisibility(View.GONE);
			img_simplePic.setVisibility(View.GONE);
		}

	}

	private void setFileData(View contentView, ShareContentModel contentModel, int contentPos) {
		final ArrayList<ShareFileModel> fileList = contentModel.getFileList();
		BaseRecyclerView  recycler_file = (BaseRecyclerView) contentView.findViewById(R.id.recycler_file);
		TextView tv_shareFile = (TextView) contentView.findViewById(R.id.tv_shareFile);
		View linear_file =  contentView.findViewById(R.id.linear_file);

		String content = contentModel.getContent();
		// The "shared file" label appears only when the post has files but no text.
		if (fileList != null && fileList.size() != 0) {
			if(TextUtils.isEmpty(content)){
				tv_shareFile.setVisibility(View.VISIBLE);
			}else{
				tv_shareFile.setVisibility(View.GONE);
			}
			CommonRecyclerSimpleTypeAdapter<ShareFileModel> fileAdapter = new CommonRecyclerSimpleTypeAdapter<ShareFileModel>(context, fileList, R.layout.item_file_show) {
				@Override
				public void onBindData(ShareFileModel fileModel, CommonRecyclerViewHolder holder, int position) {
					String fileName = fileModel.getFileName();
					holder.getSubView(R.id.tv_delFile).setVisibility(View.GONE);
					ImageView img_fileType = (ImageView) holder.getSubView(R.id.img_fileType);
					holder.setText(R.id.tv_fileName, fileName);
					int drawableId = ImageUtil.getDrawableId(fileName);
					img_fileType.setImageResource(drawableId);

				}
			};
			// The list is laid out in reverse, but click positions are adapter positions, so they
			// still index fileList directly.
			recycler_file.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,true));
			recycler_file.setNestedScrollingEnabled(false);
			recycler_file.setAdapter(fileAdapter);
			fileAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
				@Override
				public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {

					final ShareFileModel model = fileList.get(position);
					String fileName = model.getFileName();
					String fileUrl = NetConstants.FILE_DOWNlOD_URL +  model.getFileUrl();
					String fileDownLoadUrl = null;
					if(fileUrl.contains("http")){
						try {
							fileDownLoadUrl = URLEncoder.encode(fileUrl, "utf-8").replaceAll("\\+","%20");
							fileDownLoadUrl = fileDownLoadUrl.replaceAll("%3A", ":").replaceAll("%2F","/");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The local copy is keyed only by the last segment of the file name, so
						// two files with the same name share one local path.
						String filePath = FileUtils.getCircleShareFilePath(localFileName(fileName));
						File mFile = new File(filePath);
						// An existing local file is opened directly and is not downloaded again.
						if (!mFile.exists()) {
							FileUtils.NewdowLoad(context, fileDownLoadUrl, filePath, new FileOperation() {
								@Override
								public void onDone(String path, Object obj) {
									Toast.makeText(context, "下载成功,文件路径为"+path, Toast.LENGTH_LONG).show();
									// On success obj is expected to be the downloaded File.
									if (obj != null) {
										OpenFileUtils.openFile(((File) obj).getAbsoluteFile(), context);
									}
								}

								@Override
								public void onFaild(Throwable t, String strMsg) {
									if(!TextUtils.isEmpty(strMsg)){
										ToastUtils.showToast(context,strMsg);
									}else{
										ToastUtils.showToast(context,"文件下载失败！！");
									}
								}
							}, true);
						}else{
							OpenFileUtils.openFile(new File(filePath), context);
						}
					}
				}
			});
		}else{
			// Only the hidden state is set; the visible state comes from the freshly inflated
			// layout.
			linear_file.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns only the last path segment, for example "dir/a.txt" gives "a.txt". Null input gives
	 * null.
	 */
	private static String localFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		return new File(fileName).getName();
	}

	class CircleShareHolder {
		ImageView indicator_orientation;
		TextView tv_circleName;
		WaterDrop noticeDrop;
		ImageView img_overFiveNotice;
		LinearLayout linear_controlShow;
		LinearLayout linear_moreShare;
		LinearLayout linear_content;
	}

	/**
	 * Keeps the given list itself, not a copy, and redraws all rows.
	 */
	public void changeData(ArrayList<ShareModel> circleList) {
		this.circleShareList = circleList;
		notifyDataSetChanged();
	}

	/**
	 * circlePos is the row, contentPos the index in that row's share content list, and commentPos
	 * the index in that item's comment list.
	 */
	protected abstract void controlReplyShow(int circlePos, int contentPos, String fmId, UserReplayModel userReplayModel, int commentPos);

	protected abstract void deleteCircleMyPubShare(int position,int contentPos, String fmId);

	protected abstract void changePraiseStatus(int circlePos,int contentPos, String fmId  );

	protected abstract void upDateCommentUIStatus(int circlePos);

}
