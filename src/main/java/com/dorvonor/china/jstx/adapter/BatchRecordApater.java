/*
 * Turns a list of Chat records for batch-sent messages into list rows, inflating one of three
 * layouts by view type (0 text, 2 audio, 4 image) and filling the row by the record's separate
 * message type. getView creates or reuses a ViewHolder, then setViewCommContent fills the shared
 * fields and the type-specific content, and addonClickListener attaches the audio, location, file
 * and image handlers. One AnimationBean is shared by every row so only one voice clip plays and
 * animates at a time, and stopPlayerAndAnimation lets the host stop it.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.chat.RoutePlanActivity;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ReportDetailActivity;
import com.dorvonor.china.jstx.activity.BatchDetailActivity;
import com.dorvonor.china.jstx.activity.DisplayImageActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.bean.AnimationBean;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.BitmapCache;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatchRecordApater extends BaseAdapter{
	/**
	 * Folder under external storage where downloaded attachments are looked for and saved.
	 */
	private String mpath = "/chatFile/";
	/**
	 * Starts empty; setDataList stores the caller's list itself, so getDataList hands back that
	 * same live list.
	 */
	private List<Chat> dataList = new ArrayList<Chat>();
	private ImageDownLoad downLoad;
	private BitmapCache cache;
	private ImageLoaderForPriMsg loader;
	/**
	 * Reassigned on every getView call; the listeners capture their own final holder parameter
	 * instead of this field.
	 */
	private ViewHolder holder;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Created lazily on the first tap on an audio row and then retargeted for later taps, so it
	 * tracks the one clip now playing.
	 */
	private AnimationBean animBean;
	 /**
	  * Maps a file type to a drawable resource; it must contain the key "other", because file rows
	  * fall back to it for unknown types.
	  */
	 private Map<String, Integer> iconMap = null;
	public BatchRecordApater(Context _context) {
		this.context = _context;
		cache = new BitmapCache();
		loader = new ImageLoaderForPriMsg(context);
		downLoad = ImageDownLoad.getInstance(context);
		mInflater = LayoutInflater.from(_context);
	       iconMap = AppApplication.getInstance().initiconMap();;
	}

	public List<Chat> getDataList() {
		return dataList;
	}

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

	public void setDataList(List<Chat> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	
	//由于设置成5所以BaseAdapter工作的时候认为我是5个类型。
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	
	/**
	 * Must return a value from 0 to 4, since getViewTypeCount reports five types and BaseAdapter
	 * indexes its recycle pools by this value.
	 */
	@Override
	public int getItemViewType(int position) {
		return dataList.get(position).getViewType();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Chat entity = dataList.get(position);
		holder = null;
		// Stores a flag keyed by the message UUID each time the row is bound, whether or not the
		// view is recycled.
		SharedPrefereceHelper.putString("" + entity.getMsgUUID(), true);
		
		if (convertView == null) {
			holder = new ViewHolder();	
			// Only types 0, 2 and 4 inflate a layout, so a record of any other type leaves
			// convertView null for the lookups below.
			switch (getItemViewType(position)) {
				case 0://文字
					 convertView = mInflater.inflate(R.layout.batch_msg_item,
								null);
					 holder.tableLinear=(LinearLayout) convertView.findViewById(R.id.tableLinear);
					 holder.type=entity.getViewType();
				break;
				case 2://音频
					 convertView = mInflater.inflate(R.layout.batch_aduio_item,
							null);
					 holder.imageViewAudio=(ImageView) convertView.findViewById(R.id.imageViewAudio);
					 holder.type=entity.getViewType();
					break;
				case 4://图片
					  convertView = mInflater.inflate(R.layout.batch_img_item,
							null);
					 holder.imgSend=(ImageView) convertView.findViewById(R.id.imgSend);
					 holder.type=entity.getViewType();
					 holder.filetext=(TextView) convertView.findViewById(R.id.filetext);
					 break;
				default:
					break;
			}
		    // These views are looked up in every layout, so each of the three item layouts must
		    // define these ids.
		    holder.tv_names=(TextView) convertView.findViewById(R.id.tv_names);
			holder.tv_num=(TextView) convertView.findViewById(R.id.tv_num);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_againSend=(TextView) convertView.findViewById(R.id.tv_againSend);
			convertView.setTag(holder);	
		}else{
			// A recycled view always comes from the same view type, so the holder's type-specific
			// views match this row.
			holder = (ViewHolder) convertView.getTag();
		}
		
		setViewCommContent(holder, entity, position);
		
		addonClickListener(position,holder);

		
		return convertView;
	}
	
	/**
	 * Sets click handlers after the content is bound: audio rows play their clip, image rows open
	 * a route, a file or an image viewer depending on the content.
	 */
	private void addonClickListener(final int position,final ViewHolder holder) {
		final Chat item = dataList.get(position);
		if (10 != dataList.get(position).getViewType()) {
			if (2 == dataList.get(position).getViewType()) {
				holder.imageViewAudio.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The clip path is the voice folder plus the raw content, and content
						// without ".amr" is ignored.
						if(dataList.get(position).getContent().contains(".amr")){
							playMusic(holder,SoundMeter.jstx_VOICE_PATH + dataList.get(position).getContent(), position);
						}
					}
				});
			}

			final Chat chat = dataList.get(position);
			if (4 == dataList.get(position).getViewType()) {
				holder.imgSend.setOnClickListener(new OnClickListener() {
					// Holds the file name of the last opened image split on "_"; only element 0 is
					// passed on, and only for view type 5.
					private String[] split2s;

					@Override
					public void onClick(View v) {
						// Location content is split on "###" into three or more fields. Field 1 is
						// the latitude and field 2 the longitude, so both must be numeric or
						// Double.valueOf throws.
						if (chat.getContent().contains("###") && chat.getContent().split("###").length > 2) {
							String content = chat.getContent();
							String[] split = content.split("###");
							// For content "loc###31.2###121.5", split gives lat 31.2 and lon
							// 121.5, which are passed to the route screen.
							double lat = Double.valueOf(split[1]);
							double lon = Double.valueOf(split[2]);
							Intent intent=new Intent(context, RoutePlanActivity.class);
							intent.putExtra("lat", lat);
							intent.putExtra("lon", lon);
							context.startActivity(intent);
						} else {
							if (chat.getFileType() != null && chat.getFilePath() != null) {
									String filePath = null;
									String url = dataList.get(position).getFilePath();
									// The name is taken after the last "/" and then after the last
									// "_": "dir/12_doc.pdf" gives "doc.pdf", and a name with no
									// "_" is kept whole because lastIndexOf returns -1.
									int index = url.lastIndexOf("/");
									String fname = url.substring(index + 1);
									int nameIndex = fname.lastIndexOf("_");
									String fileName = fname.substring(nameIndex + 1);

									if (4 != dataList.get(position).getViewType()) {
										filePath = Environment.getExternalStorageDirectory() + mpath + fileName;
										File mFile = new File(filePath);
										if (!mFile.exists()) {
											FileUtils.NewdowLoad(context, url, filePath);
										} else {
											OpenFileUtils.openFile(new File(filePath),
													context);
										}
									} else {
										// The URL is used as a local path when such a file exists,
										// otherwise the copy under mpath; if that is missing too,
										// a download starts and nothing is opened on this tap.
										if (new File(url).exists()) {
											filePath = url;
										} else {
											filePath = Environment.getExternalStorageDirectory() + mpath + fileName;
											if (!new File(filePath).exists()) {
												FileUtils.NewdowLoad(context, url, filePath);
												return;
											}
										}
										OpenFileUtils.openFile(new File(filePath),
												context);
										// Remembers the last opened file under "myfilepath".
										SharedPrefereceHelper.putString(
												"myfilepath", filePath);
									}
								} else {
									// Default image path is the voice folder plus the content; for
									// view type 5 or content containing "http" only the last path
									// segment is kept, e.g. ".../12_pic.jpg" gives "12_pic.jpg" in
									// the app files folder and split2s [12, pic.jpg].
									String ImagePath=SoundMeter.jstx_VOICE_PATH+ item.getContent();
									if (5 == item.getViewType()) {
										String[] split = item.getContent().split("/");
										String str = split[split.length - 1];
										split2s = str.split("_");

										ImagePath=CommonUtil.getRootFilePath()
										+ "com.geniuseoe2012/files/" + str;
									} else if (item.getContent() != null
											&& item.getContent().contains("http")) {
										String[] split = item.getContent().split("/");
										String str = split[split.length - 1];
										split2s = str.split("_");

										ImagePath=CommonUtil.getRootFilePath()
										+ "com.geniuseoe2012/files/" + str;
									}
									// The chosen path is both saved under "display_image" and
									// passed in the intent with the view type.
									SharedPrefereceHelper.putString("display_image",ImagePath);
									Intent intent = new Intent(context,DisplayImageActivity.class);
									intent.putExtra("IMG_PATH", ImagePath);
									intent.putExtra("viewtype", item.getViewType());
									if (5 == item.getViewType()) {
										intent.putExtra("filename", split2s[0]);
									}
									context.startActivity(intent);
								}
					       }
					    }
				    });
			      }
				}
					
				}
	
	

	
	/**
	 * 停止动画
	 */
	public void stopPlayerAndAnimation(){
		// Does nothing if no clip has been played yet.
		if(animBean != null){
			animBean.stopPlayerAndAnimation();
		}
	}
	/**
	 * 播放音频
	 * @param holder
	 * @param name
	 * @param position
	 */
	private void playMusic(final ViewHolder holder,String name,final int position){
	
		// A second tap stops the current clip before the bean is pointed at the new row's
		// drawable, so the old row's animation does not keep running.
		if(animBean == null){
			animBean = new AnimationBean(position,(AnimationDrawable)holder.imageViewAudio.getDrawable());
		}else{
			animBean.setPosition(position);
			animBean.stopPlayerAndAnimation();
			animBean.setAnimationDrawable((AnimationDrawable)holder.imageViewAudio.getDrawable());
		}
		animBean.playVoice(name);
		// Set after playVoice so it lands on the player that playVoice used; at the end it only
		// stops the animation.
		animBean.getmMediaPlayer().setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				animBean.stopAnim();
			}
		});
	}
	
	/**
	 * Counts comma-separated ids: "7,9,12" gives 3, null or empty gives 0, and a trailing comma
	 * adds nothing because split drops trailing empty strings.
	 */
	private int getNum(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0;
		} else {
			String [] list=value.split(",");
			return list.length;
		}
		
	}
	
	private void setViewCommContent(final ViewHolder holder,final Chat item,final int position) {
		holder.tvContent.setFocusable(false);
		holder.tvContent.setClickable(false);
		holder.tvTime.setText(DateTimeTool.getSessionDate(item.getTimeMillis()));
		// Example: target ids "7,9" show "2个联系人:".
		holder.tv_num.setText(String.format("%d个联系人:", getNum(item.getTargetid())));
		holder.tv_names.setText(item.getUsername());
		// Resend opens BatchDetailActivity with a FriendModel of type "6" whose from-user id is
		// the whole comma-separated target list.
		holder.tv_againSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				FriendModel model=new FriendModel();
				model.setType("6");
				model.setFromUserId(item.getTargetid());
				model.setUserNickName(item.getUsername());
				intent.putExtra("FriendModel", model);
				intent.setClass(context, BatchDetailActivity.class);
				context.startActivity(intent);
			}
		});
		final String content = item.getContent();
		// Switches on message type, not view type: case 0 needs tableLinear from layout 0, case 1
		// needs imageViewAudio from layout 2, and cases 2 and 3 need imgSend and filetext from
		// layout 4.
		switch (item.getMsgType()) {
		case 0:
			  // Marked messages are blue and clickable; the else branch resets colour and listener
			  // because a recycled row may carry them from an earlier item.
			  if(content.contains("@*@")){
					holder.tvContent.setTextColor(Color.BLUE);	
					holder.tableLinear.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(content.contains("汇报-")){
								// The pattern "@*@" is a regex matching any run of "@", so
								// "a@*@b@*@c" gives [a, *, b, *, c]; that is why fields 0, 2 and 4
								// are read, and at least five pieces are needed.
								String[] cont = item.getContent().split("@*@");
								String rname=cont[0];
								String report=cont[2];
								String personalNo=cont[4];
								Intent intent=new Intent(context, ReportDetailActivity.class);
								intent.putExtra("reportId", report);
								intent.putExtra("personalNo", personalNo);
								intent.putExtra("reportName", rname);
								context.startActivity(intent);
							}
							
						}
					});
			  } else{
				  holder.tvContent.setTextColor(context.getResources().getColor(R.color.black));	
				  holder.tvContent.setText(content);
				  holder.tableLinear.setOnClickListener(null);
			  }
			String contents="";
			if(content.contains("@*@")){
				// Shows only the text before the first "@*@".
				contents=content.split("@\\*@")[0];
			}
			else{
				// Content with "@" and "#" shows only the text before the first "#": "hi#@x" shows
				// "hi".
				if(content.contains("@") && !content.contains("@*@") && content.contains("#"))
				{
					String[] split=content.split("#");
					contents=contents+split[0];
				}else
				{
					contents=content;
				}
				
			}
			// Replaces any text set earlier in this case, so the list always shows the trimmed
			// contents.
			holder.tvContent .setText(BzUtil.convertNormalStringToSpannableString(context, contents,false,holder.tvContent));
			break;
		case 1:
			// Shows the voice duration; the animation runs only when the shared player is playing
			// this very position, and otherwise is stopped on frame 0 so a recycled row does not
			// show a running animation.
			holder.tvContent.setText(item.getVoiceTime());
			AnimationDrawable animation= (AnimationDrawable) holder.imageViewAudio.getDrawable();
			if(animBean !=null && animBean.getmMediaPlayer().isPlaying() && animBean.getPosition() == position){
				// Rebinds the bean to this row's drawable, since the view that started playback
				// may have been recycled.
				animBean.setAnimationDrawable(animation);
				animation.start();
			}else{	
				animation.stop();
				animation.selectDrawable(0);
			}
			break;
		case 2:
			String ImagePath;
			// With "###" the first field is the image and the last is the caption:
			// "pic.jpg###Note" loads the voice folder plus "pic.jpg" and shows "Note".
			if(content.contains("###")){
				String[] split = content.split("###");
				if (5==item.getViewType()) {
					ImagePath=split[0];//本地图片
				} else if(item.getContent()!=null && item.getContent().contains("http")){
					ImagePath=split[0];//自己发送过去的
				}else{
					ImagePath=SoundMeter.jstx_VOICE_PATH+ split[0];
				}
				holder.filetext.setText(split[split.length-1]);
				holder.filetext.setVisibility(View.VISIBLE);
			    
			}else{
				if (5==item.getViewType()) {
					ImagePath=item.getContent();//本地图片
				} else if(item.getContent()!=null && item.getContent().contains("http")){
					ImagePath=item.getContent();//自己发送过去的
				}else{
					ImagePath=SoundMeter.jstx_VOICE_PATH+ item.getContent();
				}	
				holder.filetext.setVisibility(View.GONE);
			}
			holder.tvContent .setText(item.getContent());
			// The tag holds the image path so the view carries which image it was bound to.
			holder.imgSend.setTag(ImagePath);

			if (5==item.getViewType()) {
				Log.e("zhege-------",item.getContent());
				holder.imgSend.setTag(ImagePath);
				ImageUtil.setImageFromFileByFullScreen(context, holder.imgSend, ImagePath);
			}else{
				holder.imgSend.setTag(ImagePath);
				ImageUtil.setImageFromFileByFullScreen(context, holder.imgSend, ImagePath);
			}
			break;
		case 3:
			// The icon comes from iconMap by file type, and the caption is the name after the last
			// "/" and last "_", e.g. "dir/12_doc.pdf" shows "doc.pdf".
			holder.imgSend.setTag(item.getFilePath());
			if(iconMap.containsKey(item.getFileType())){
				holder.imgSend.setImageResource(iconMap.get(item.getFileType()));
		     }else{
		    	 holder.imgSend.setImageResource(iconMap.get("other"));
		     }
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
			holder.tvContent .setText(item.getVoiceTime());
			break;
		default:
			break;
		}

	}
	
	/**
	 * Caches the row's views; fields for views not in the inflated layout stay null.
	 */
	private final class ViewHolder {
		public int type;
		private LinearLayout tableLinear;
		public TextView tv_againSend;
		public TextView tv_names;
		public ImageView imgSend;
		public ImageView imageViewAudio;
		public TextView tvTime;
		public TextView tv_num;
		public TextView tvContent;
		public TextView filetext;
	}
	
}
