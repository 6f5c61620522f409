/*
 * Lets the user pick up to nine pictures, preview them in a grid and publish them to the partner
 * circle. Picked images live in the static Pictures lists shared with the picker and preview
 * screens. Publishing runs on a background thread that posts a multipart request. It reports
 * progress to the UI-thread handler through message codes. On a "0" reply it builds a
 * PartnerCircleModel from the reply body, returns it as the activity result and finishes. Leaving
 * by the back button or title back button first asks for confirmation, and onDestroy clears the
 * shared picture cache.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.IDCardPreviewAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.DialogUtils.ClickCallBack;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.jstx.view.SelectPictureView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * @ClassName ActivityPublishImage
 * @Description 发布动态图片
 */
public class ActivityPublishImage extends Activity implements OnClickListener
{
	private NoScrollGridView picture_preview_list;
	private IDCardPreviewAdapter adapter;
	/**
	 * Read once when the activity is constructed; its userid is the first part of the upload.
	 */
	private UserVo mUserVo = AppApplication.getIUserVo();
	private ImageButton left_buttonTitleBarBack;
	/**
	 * Set by the picker callback and added to Pictures.addrs in onActivityResult when request 0
	 * returns OK.
	 */
	private String path;
	private ProgressDialog loading;
	private static final int SHOW_LOADING = 31;
	private static final int DISMISS_LOADING = 32;
	private static final int ERROR_DISMISS_LOADING = 33;
	private Button mPublishButton;
	private SelectPictureView mSelectPicture;
	private SelectPictureView.ZYDCallBack mZYCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_publish_image);	
		initView();
	} 

	private void initView()
	{
		findViewById();
		setOnListener();
		mZYCallBack = new SelectPictureView.ZYDCallBack()
		{
			@Override
			public void callBack(String filePath)
			{
				path = filePath;
			}
		};
		// The same limit of 9 is passed to both the picker and the preview adapter.
		mSelectPicture = new SelectPictureView(ActivityPublishImage.this, R.style.dialog_style_01, mZYCallBack, 9);
		adapter = new IDCardPreviewAdapter(ActivityPublishImage.this, handler, 9);
		adapter.loading();
		// A ColorDrawable of 0 is fully transparent, so tapped cells show no highlight.
		picture_preview_list.setSelector(new ColorDrawable(0));
		picture_preview_list.setAdapter(adapter);
		// 选择照片
		picture_preview_list.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The grid has one extra cell after the pictures. With 3 pictures, positions 0–2
				// open the preview and position 3 opens the picker.
				if (position == Pictures.bmps.size())
				{
					mSelectPicture.show();
				}
				else
				{
					Intent intent = new Intent(ActivityPublishImage.this, PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
	}
	
	private void findViewById()
	{
		left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		mPublishButton = (Button) findViewById(R.id.mPublishButton);
		picture_preview_list = (NoScrollGridView) findViewById(R.id.picture_preview_list);
	}
	
	private void setOnListener()
	{
		left_buttonTitleBarBack.setOnClickListener(this);
		mPublishButton.setOnClickListener(this);
	}

	/**
	 * Created on the UI thread, so the upload thread's messages run there and can touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 0:
				adapter.notifyDataSetChanged();
				// Publish is enabled only while at least one cached address exists.
				if(Pictures.cache_addrs.size() >0){
					mPublishButton.setEnabled(true);
				}else{
					mPublishButton.setEnabled(false);
				}
				break;
			case SHOW_LOADING:
				// Shown as non-indeterminate and cancelable; only DISMISS_LOADING and
				// ERROR_DISMISS_LOADING close it.
				loading = ProgressDialog.show(ActivityPublishImage.this, null, "上传中...", false, true);
				break;
			case DISMISS_LOADING:
				if (loading != null && loading.isShowing())
				{
					loading.dismiss();
				}
				break;
			case ERROR_DISMISS_LOADING:
				if (loading != null && loading.isShowing())
				{
					loading.dismiss();
				}
				// Publish is re-enabled after an error so the user can retry.
				mPublishButton.setEnabled(true);
				Toast.makeText(ActivityPublishImage.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_buttonTitleBarBack:
				showDialog();
				break;
			case R.id.mPublishButton:
				// Disabled before the thread starts so a second tap cannot start a second upload.
				mPublishButton.setEnabled(false);
				new Thread()
				{
					@Override
					public void run()
					{
						try {
							handler.sendEmptyMessage(SHOW_LOADING);
							MultipartEntity meEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
							meEntity.addPart("userid", new StringBody(mUserVo.getUserid(), Charset.forName("UTF-8")));
							int i = 0;
							for (String addr : Pictures.cache_addrs)
							{
								// Parts are named picture0, picture1, … in cache_addrs order,
								// because i++ yields the value before the increment.
								meEntity.addPart("picture" + i++, new FileBody(new File(addr)));
								
							}
							// post returns false on a network failure; when it returns true, the
							// parsed reply is read through getJsonResponse.
							if (HttpTools.post("partner/publishNews.ctl", meEntity))
							{
								handler.sendEmptyMessage(DISMISS_LOADING);
								// optString gives "" for a missing code, which is handled as an
								// error.
								String code = HttpTools.getJsonResponse().optString("code");
								JSONObject body = HttpTools.getJsonResponse().optJSONObject("body");
								if ("0".equals(code))
								{
									//异步请求数据后，动态数据返回刷新后的列表
									PartnerCircleModel pcm = new PartnerCircleModel();
									pcm.setFmId(body.optString("id"));
									pcm.setUserId(body.optString("userId"));
									pcm.setUserName(AppApplication.getIUserVo().getUserNickName());
									pcm.setUserIconUrl(AppApplication.getIUserVo().getUserIcon());
									pcm.setUserContent(body.optString("content"));
									// A fixed relative-time label, while the server's createTime
									// is stored separately as the send time.
									pcm.setCreateTime("1分钟前");
									pcm.setUserSendTime(body.optString("createTime"));
									//把图片的URL复制给list集合
									ArrayList<String> imageUrlList = new ArrayList<String>();
									String imageUrl = body.optString("imageUrl");
									// An empty imageUrl leaves the list empty instead of holding a
									// single "" entry.
									if(!"".equals(imageUrl)){
										String[] imgUrl = imageUrl.split(",");
										for(String url : imgUrl){
											imageUrlList.add(url);
										}
									}
									pcm.setUserImageUrlList(imageUrlList);
									//空数据
									pcm.setUserReplayList(new ArrayList<>());
									//空数据，好友之间的点赞
									pcm.setUserPraised("");
									Intent intent = new Intent();
									intent.putExtra("PartnerCircleModel", pcm);
									// The result is set before finish so the calling screen
									// receives the new post.
									setResult(RESULT_OK, intent);
									Pictures.act_bool = true;
									finish();
								}
								else
								{
									String message = HttpTools.getJsonResponse().optString("message");
									Message msg = handler.obtainMessage(ERROR_DISMISS_LOADING, message);
									handler.sendMessage(msg);
								}
							}
							else
							{
								String message = "网络异常";
								Message msg = handler.obtainMessage(ERROR_DISMISS_LOADING, message);
								handler.sendMessage(msg);
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						super.run();
					}
				}.start();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRestart()
	{
		// Reloads the adapter whenever the activity returns from another screen, such as the
		// picker or preview.
		adapter.loading();
		super.onRestart();
	}

	/**
	 * 展示一个消息框，根据选择执行相应的操作
	 */
	private void showDialog()
	{
		// OK closes the screen; cancel leaves it open with the selection unchanged.
		DialogUtils.showAlertDialog(ActivityPublishImage.this, getString(R.string.partner_circle), getString(R.string.dialog_msg_give_up_or_not), new ClickCallBack()
		{
			@Override
			public void okClick()
			{
				finish();
			}

			@Override
			public void cancleClick()
			{
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		//展示一个消息框，根据选择执行相应的操作
		showDialog();
	}
	
	@Override
	protected void onDestroy() {
		// The shared static picture lists are cleared whenever this screen is destroyed.
		Pictures.clearCache();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 0:
				if (resultCode == RESULT_OK)
				{
					// Only request code 0 with RESULT_OK records the path supplied by the picker
					// callback.
					Pictures.addrs.add(path);
				}
				break;
			default:
				break;
		}
	}
}
