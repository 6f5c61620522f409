/*
 * Feeds a list view with one row per post from the list given to the constructor, reusing inflated
 * rows through a ViewHolder kept as each view's tag. getView binds each row in a fixed order: a
 * day header, then either plain text or an image grid of up to four pictures, then one generated
 * TextView per reply. The day header compares each post's send time with the post just above it,
 * so its result depends on neighbouring entries in the shared list. Images are requested from the
 * ImageDownLoad instance. Each reply view is tagged with a ReplyInfo holding its row index, reply
 * index and row view.
 */
package com.dorvonor.china.jstx.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.SelectPicture;
import com.dorvonor.china.jstx.view.SelectPicture.TXDCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PartnerCirclePersonalAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount, getItem and getView all read it directly. The
	 * header logic assumes posts from the same calendar day sit next to each other.
	 */
	private List<PartnerCircleModel> list;
	private Context context;
	private String cacheDir;
	private Bitmap temp;
	/**
	 * Handed to the SelectPicture dialog opened from the first row's photo button.
	 */
	private TXDCallBack callback;
	/**
	 * Obtained once from ImageDownLoad.getInstance(context) and reused for every image request in
	 * getView.
	 */
	private ImageDownLoad downLoad;

	/**
	 * The context is also cast to Activity when the photo picker opens, so it must be an Activity
	 * for that click to work.
	 */
	public PartnerCirclePersonalAdapter(List<PartnerCircleModel> list, Context context, TXDCallBack cb) {
		super();
		this.list = list;
		this.context = context;
		this.callback = cb;
		downLoad = ImageDownLoad.getInstance(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are inserted or removed
		// ahead of a row.
		return position;
	}

	/**
	 * Binds a row in three stages (date header, content, replies), resetting views a recycled row
	 * may carry over from another post.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		final PartnerCircleModel pcm = list.get(position);
		if (convertView == null) {
			// Inflating with a null parent means the layout's root layout_* attributes are not
			// applied against the list view.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_partner_circle_personal, null);
			mHolder = new ViewHolder();
			mHolder.today = (TextView) convertView.findViewById(R.id.today);
			mHolder.day = (TextView) convertView.findViewById(R.id.day);
			mHolder.month = (TextView) convertView.findViewById(R.id.month);
			mHolder.date = (LinearLayout) convertView.findViewById(R.id.date);
			mHolder.selectPhoto = (ImageView) convertView.findViewById(R.id.selectPhoto);
			mHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
			mHolder.mIC = (RelativeLayout) convertView.findViewById(R.id.mIC);
			mHolder.onePic = (ImageView) convertView.findViewById(R.id.onePic);
			mHolder.twoPicLeft = (ImageView) convertView.findViewById(R.id.twoPicLeft);
			mHolder.twoPicRight = (ImageView) convertView.findViewById(R.id.twoPicRight);
			mHolder.fourPicLeftTop = (ImageView) convertView.findViewById(R.id.fourPicLeftTop);
			mHolder.fourPicRightTop = (ImageView) convertView.findViewById(R.id.fourPicRightTop);
			mHolder.fourPicLeftBottom = (ImageView) convertView.findViewById(R.id.fourPicLeftBottom);
			mHolder.fourPicRightBottom = (ImageView) convertView.findViewById(R.id.fourPicRightBottom);
			mHolder.imageContent = (TextView) convertView.findViewById(R.id.imageContent);
			mHolder.imgCount = (TextView) convertView.findViewById(R.id.imgCount);
			mHolder.itemReplys = (LinearLayout) convertView.findViewById(R.id.itemReplys);
			mHolder.publishPraise = (ImageButton) convertView.findViewById(R.id.publishPraise);
			mHolder.publishReply = (ImageButton) convertView.findViewById(R.id.publishReply);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		//选择自己发通告
		if(position==0){
			// The picker button appears only when the first post belongs to the logged-in user,
			// compared by user id.
			if(pcm.getUserId().equals(AppApplication.getIUserVo().getUserid())){
				mHolder.selectPhoto.setVisibility(View.VISIBLE);
				mHolder.selectPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SelectPicture sp = new SelectPicture((Activity) context, R.style.dialog_style_01, callback,9);
						sp.show();
					}
				});
			}
		}else{
			// Every row other than the first hides the picker, so a recycled first-row view cannot
			// carry the button further down.
			mHolder.selectPhoto.setVisibility(View.GONE);
		}
		//判断发送时间
		try {
			// Send times must match this pattern; a ParseException skips the rest of the header
			// work and leaves the recycled header views as they were.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf1.parse(pcm.getUserSendTime());
			Date curdate = new Date(System.currentTimeMillis());
			// Two-digit day of month, for example "05" for the fifth.
			SimpleDateFormat sdf= new SimpleDateFormat("dd");
			// Formatting to year, month and day makes two strings equal exactly when both times
			// fall on the same calendar day, whatever their hour.
			SimpleDateFormat dayFmt = new SimpleDateFormat("yyyyMMdd");
			String day = dayFmt.format(date);
			Calendar yesterday = Calendar.getInstance();
			// Moves back one calendar day from now; only its day string is used, so the time of
			// day does not matter.
			yesterday.add(Calendar.DATE, -1);
			// Consecutive items on the same calendar day share one header: it shows on item 0 and
			// wherever the day differs from the item above.
			if (day.equals(dayFmt.format(curdate))) {
				mHolder.today.setText("今天");
				// The word label replaces the numeric day and month block for today's posts.
				mHolder.date.setVisibility(View.INVISIBLE);
				if (position == 0) {
					mHolder.today.setVisibility(View.VISIBLE);
				}else{
					// Parsing the neighbour can also throw, which leaves this row's label
					// visibility unchanged.
					Date predate = sdf1.parse(list.get(position-1).getUserSendTime());
					if (day.equals(dayFmt.format(predate))) {
						mHolder.today.setVisibility(View.INVISIBLE);
					}else {
						mHolder.today.setVisibility(View.VISIBLE);
					}
				}
			}else if(day.equals(dayFmt.format(yesterday.getTime()))){
				mHolder.today.setText("昨天");
				// The word label also replaces the numeric block for yesterday's posts.
				mHolder.date.setVisibility(View.INVISIBLE);
				if (position == 0) {
					mHolder.today.setVisibility(View.VISIBLE);
				}else{
					Date predate = sdf1.parse(list.get(position-1).getUserSendTime());
					if (day.equals(dayFmt.format(predate))) {
						mHolder.today.setVisibility(View.INVISIBLE);
					}else {
						mHolder.today.setVisibility(View.VISIBLE);
					}
				}
			}else {
				// Older posts show the numeric day plus a month name instead of a word label.
				mHolder.day.setText(sdf.format(date));
				// Date.getMonth returns 0 to 11, which formatMonth maps to a name.
				mHolder.month.setText(formatMonth(date.getMonth()));
				mHolder.today.setVisibility(View.INVISIBLE);
				if (position == 0) {
					mHolder.date.setVisibility(View.VISIBLE);
				}else{
					Date predate = sdf1.parse(list.get(position-1).getUserSendTime());
					if (day.equals(dayFmt.format(predate))) {
						mHolder.date.setVisibility(View.INVISIBLE);
					}else {
						mHolder.date.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//设置内容
		if (pcm.getUserImageUrlList().size() == 0) {
			mHolder.textContent.setVisibility(View.VISIBLE);
			mHolder.mIC.setVisibility(View.GONE);
			mHolder.textContent.setText(pcm.getUserContent());
		} else {
			mHolder.textContent.setVisibility(View.GONE);
			mHolder.mIC.setVisibility(View.VISIBLE);
			mHolder.imageContent.setText(pcm.getUserContent());
			// The count shows the full total, so a post with seven images reads "共7张" although at
			// most four are displayed.
			mHolder.imgCount.setText("共" + pcm.getUserImageUrlList().size() + "张");
			cacheDir = SharedPrefereceHelper.getString("cacheDir", "");
			switch (pcm.getUserImageUrlList().size()) {
			case 1:
				mHolder.onePic.setVisibility(View.VISIBLE);
				mHolder.twoPicLeft.setVisibility(View.GONE);
				mHolder.twoPicRight.setVisibility(View.GONE);
				mHolder.fourPicLeftTop.setVisibility(View.GONE);
				mHolder.fourPicRightTop.setVisibility(View.GONE);
				mHolder.fourPicLeftBottom.setVisibility(View.GONE);
				mHolder.fourPicRightBottom.setVisibility(View.GONE);
				
				// Clearing the bitmap first stops a recycled row from showing another post's
				// picture while this download is pending.
				mHolder.onePic.setImageBitmap(null);
					downLoad.downLoadImage(
							mHolder.onePic,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(0));
				break;
			case 2:
				mHolder.onePic.setVisibility(View.GONE);
				mHolder.twoPicLeft.setVisibility(View.VISIBLE);
				mHolder.twoPicRight.setVisibility(View.VISIBLE);
				mHolder.fourPicLeftTop.setVisibility(View.GONE);
				mHolder.fourPicRightTop.setVisibility(View.GONE);
				mHolder.fourPicLeftBottom.setVisibility(View.GONE);
				mHolder.fourPicRightBottom.setVisibility(View.GONE);
				
				mHolder.twoPicLeft.setImageBitmap(null);
				mHolder.twoPicRight.setImageBitmap(null);

					downLoad.downLoadImage(
							mHolder.twoPicLeft,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(0));
					downLoad.downLoadImage(
							mHolder.twoPicRight,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(1));
				break;
			// Three images use the left slot of the two-image layout plus the right column of the
			// four-image grid.
			case 3:
				mHolder.onePic.setVisibility(View.GONE);
				mHolder.twoPicLeft.setVisibility(View.VISIBLE);
				mHolder.twoPicRight.setVisibility(View.GONE);
				mHolder.fourPicLeftTop.setVisibility(View.GONE);
				mHolder.fourPicRightTop.setVisibility(View.VISIBLE);
				mHolder.fourPicLeftBottom.setVisibility(View.GONE);
				mHolder.fourPicRightBottom.setVisibility(View.VISIBLE);
				
				mHolder.twoPicLeft.setImageBitmap(null);
				mHolder.fourPicRightTop.setImageBitmap(null);
				mHolder.fourPicRightBottom.setImageBitmap(null);
					downLoad.downLoadImage(
							mHolder.twoPicLeft,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(0));
					downLoad.downLoadImage(
							mHolder.fourPicRightTop,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(1));
					downLoad.downLoadImage(
							mHolder.fourPicRightBottom,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(2));
				break;
			// Four images fill a two-by-two grid in column order: indices 0 and 1 go down the
			// left, and 2 and 3 go down the right.
			case 4:
				mHolder.onePic.setVisibility(View.GONE);
				mHolder.twoPicLeft.setVisibility(View.GONE);
				mHolder.twoPicRight.setVisibility(View.GONE);
				mHolder.fourPicLeftTop.setVisibility(View.VISIBLE);
				mHolder.fourPicRightTop.setVisibility(View.VISIBLE);
				mHolder.fourPicLeftBottom.setVisibility(View.VISIBLE);
				mHolder.fourPicRightBottom.setVisibility(View.VISIBLE);
				
				mHolder.fourPicLeftTop.setImageBitmap(null);
				mHolder.fourPicLeftBottom.setImageBitmap(null);
				mHolder.fourPicRightTop.setImageBitmap(null);
				mHolder.fourPicRightBottom.setImageBitmap(null);
					downLoad.downLoadImage(
							mHolder.fourPicLeftTop,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(0));
					downLoad.downLoadImage(
							mHolder.fourPicLeftBottom,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(1));
					downLoad.downLoadImage(
							mHolder.fourPicRightTop,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(2));
					downLoad.downLoadImage(
							mHolder.fourPicRightBottom,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(3));
				break;
			// More than four images reuse the four-image grid and show only the first four, while
			// imgCount still reports the full total.
			default:
				mHolder.onePic.setVisibility(View.GONE);
				mHolder.twoPicLeft.setVisibility(View.GONE);
				mHolder.twoPicRight.setVisibility(View.GONE);
				mHolder.fourPicLeftTop.setVisibility(View.VISIBLE);
				mHolder.fourPicRightTop.setVisibility(View.VISIBLE);
				mHolder.fourPicLeftBottom.setVisibility(View.VISIBLE);
				mHolder.fourPicRightBottom.setVisibility(View.VISIBLE);
				
				mHolder.fourPicLeftTop.setImageBitmap(null);
				mHolder.fourPicLeftBottom.setImageBitmap(null);
				mHolder.fourPicRightTop.setImageBitmap(null);
				mHolder.fourPicRightBottom.setImageBitmap(null);
					downLoad.downLoadImage(
							mHolder.fourPicLeftTop,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(0));
					downLoad.downLoadImage(
							mHolder.fourPicLeftBottom,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(1));
					downLoad.downLoadImage(
							mHolder.fourPicRightTop,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(2));
					downLoad.downLoadImage(
							mHolder.fourPicRightBottom,
							NetConstants.IMG_DOWNLOAD1_URL
									+ pcm.getUserImageUrlList().get(3));
				break;
			}
		}
		// A recycled row still holds the previous post's reply views, so they are removed before
		// new ones are added.
		mHolder.itemReplys.removeAllViews();
		//设置回复区域
		mHolder.itemReplys.setVisibility(View.GONE);
		// Counts each reply's index within getUserReplayList, stored in its ReplyInfo tag.
		int replyPosition=0;
		for (UserReplayModel urm : pcm.getUserReplayList()) {
			mHolder.itemReplys.setVisibility(View.VISIBLE);
			TextView replytv = new TextView(context);
			replytv.setTextSize(12);
			// When the replier and the addressed user are the same name, the line reads
			// "name:content" with the name in blue.
			if(urm.getReplyUserName().equals(urm.getPublishUserName())){
				// htmlEncode escapes user text before Html.fromHtml, so markup characters in names
				// or content appear literally; String.valueOf turns a null into the text "null".
				String publishName = "<font color=\"#499BF7\">"+TextUtils.htmlEncode(String.valueOf(urm.getReplyUserName()))+"</font>";
				String publishContent = "<font color=\"#000000\">"+":"+TextUtils.htmlEncode(String.valueOf(urm.getContent()))+"</font>";
				replytv.setText(Html.fromHtml(publishName+publishContent));
				mHolder.itemReplys.addView(replytv);
			}else{
				// An empty parent id also gives the plain "name:content" form.
				if("".equals(urm.getpId())){
					String publishName = "<font color=\"#499BF7\">"+TextUtils.htmlEncode(String.valueOf(urm.getReplyUserName()))+"</font>";
					String publishContent = "<font color=\"#000000\">"+":"+TextUtils.htmlEncode(String.valueOf(urm.getContent()))+"</font>";
					replytv.setText(Html.fromHtml(publishName+publishContent));
					mHolder.itemReplys.addView(replytv);
				}else{
					// Otherwise the line reads "replier回复addressee:content", with both names in
					// blue.
					String publishName = "<font color=\"#499BF7\">"+TextUtils.htmlEncode(String.valueOf(urm.getReplyUserName()))+"</font>";
					String reply = "<font color=\"#000000\">"+"回复"+"</font>";
					String replyName = "<font color=\"#499BF7\">"+TextUtils.htmlEncode(String.valueOf(urm.getPublishUserName()))+"</font>";
					String publishContent = "<font color=\"#000000\">"+":"+TextUtils.htmlEncode(String.valueOf(urm.getContent()))+"</font>";
					replytv.setText(Html.fromHtml(publishName+reply+replyName+publishContent));
					mHolder.itemReplys.addView(replytv);
				}
			}
			// The tag lets code that reads a reply view recover the post position, reply index and
			// row view without holding the adapter's state.
			ReplyInfo replyInfo = new ReplyInfo();
			replyInfo.itemPosition=position;
			replyInfo.replyPosition = replyPosition;
			replyInfo.v = convertView;
			replytv.setTag(replyInfo);
			replyPosition++;
		}
		return convertView;
	}
	/**
	 * Caches the row's child views so findViewById runs only once per inflated row, not on every
	 * bind.
	 */
	public class ViewHolder {
		TextView today;
		TextView day;
		TextView month;
		LinearLayout date;
		ImageView selectPhoto;
		RelativeLayout mIC;
		ImageView onePic;
		ImageView twoPicLeft;
		ImageView twoPicRight;
		ImageView fourPicLeftTop;
		ImageView fourPicRightTop;
		ImageView fourPicLeftBottom;
		ImageView fourPicRightBottom;
		TextView imgCount;
		TextView imageContent;
		TextView textContent;
		LinearLayout itemReplys;
		ImageButton publishPraise;
		ImageButton publishReply;
	}
	/**
	 * Plain holder for a reply view's tag; all fields are public and written once in getView.
	 */
	public class ReplyInfo {
		public int itemPosition;
		public int replyPosition;
		public View v;
	}
	@SuppressLint("SimpleDateFormat")
	private int timeJudge(String date){
		Date createDate = new Date(date);
		return (int) ((System.currentTimeMillis()-createDate.getTime())/ (1000 * 60 * 60 * 24));
	}
	/**
	 * Maps a zero-based month index to its Chinese month name, for example 0 to "一月" and 11 to
	 * "十二月"; any value outside 0 to 11 returns "未知".
	 */
	private String formatMonth(int month){
		String result="";
		switch (month) {
		case 0:
			result = "一月";
			break;
		case 1:
			result = "二月";
			break;
		case 2:
			result = "三月";
			break;
		case 3:
			result = "四月";
			break;
		case 4:
			result = "五月";
			break;
		case 5:
			result = "六月";
			break;
		case 6:
			result = "七月";
			break;
		case 7:
			result = "八月";
			break;
		case 8:
			result = "九月";
			break;
		case 9:
			result = "十月";
			break;
		case 10:
			result = "十一月";
			break;
		case 11:
			result = "十二月";
			break;
		default:
			result = "未知";
			break;
		}
		return result;
	}
}
