/*
 * Lets the user review ID-card photos in a grid and upload two of them. The grid adapter and the
 * screen share static state in Pictures: bmps, cache_addrs, addrs and act_bool. Tapping the cell
 * after the last picture opens the SelectPicture dialog, and any other cell opens PhotoPreview.
 * The complete button uploads on a worker thread, which posts message codes to handler so that
 * dialogs and toasts run on the main thread. After a successful upload act_bool is set, which
 * turns the button into a reupload that clears the shared cache and reopens the picker.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.IDCardPreviewAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

/**
 * 照片预览界面
 * */
public class IDCardPreview extends Activity implements View.OnClickListener
{
	/**
	 * Message codes for handler. They are kept apart from 0, which handler treats as a request to
	 * refresh the grid.
	 */
	private static final int SHOW_HINT = 30, SHOW_LOADING = 31, DISMISS_LOADING = 32, UPLOAD_FAILED = 33;

	private GridView picture_preview_list;
	private ImageButton left_buttonTitleBarBack;
	private Button complete;

	private String path;
	private IDCardPreviewAdapter adapter;
	/**
	 * The callback only stores the chosen file path; onActivityResult adds it to Pictures.addrs
	 * once request 0 returns RESULT_OK.
	 */
	private SelectPicture.TXDCallBack mTXDCallBack;
	private SelectPicture mSelectPicture;
	private UserVo mUserVo = AppApplication.getIUserVo();

	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_idcard_preview);
		initView();
	}

	private void initView()
	{
		findViewById();
		setOnListener();

		mTXDCallBack = new SelectPicture.TXDCallBack()
		{

			@Override
			public void callBack(String picturePath)
			{
				path = picturePath;
			}
		};
		mSelectPicture = new SelectPicture(this, R.style.dialog_style_01, mTXDCallBack, 2);
		adapter = new IDCardPreviewAdapter(this, handler, 2);
		adapter.loading();

		// act_bool set means a previous upload succeeded, so the button reads as a reupload.
		if(Pictures.act_bool)
		{
			complete.setText(R.string.reupload);
		}

		picture_preview_list.setSelector(new ColorDrawable(0));
		picture_preview_list.setAdapter(adapter);
		picture_preview_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// A position equal to bmps.size() is the cell after the last picture. Example:
				// with one picture, position 1 opens the picker and position 0 opens the preview.
				if(position == Pictures.bmps.size())
				{
					mSelectPicture.show();
				}
				else
				{
					Intent intent = new Intent(IDCardPreview.this, PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
	}

	private void findViewById()
	{
		left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		picture_preview_list = (GridView) findViewById(R.id.picture_preview_list);
		complete = (Button) findViewById(R.id.complete);
	}

	private void setOnListener()
	{
		left_buttonTitleBarBack.setOnClickListener(this);
		complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.left_buttonTitleBarBack:
				finish();
				break;
			case R.id.complete:
				if(Pictures.act_bool)
				{// 重新上传后清空共用数据
					// Empties the shared picture state so a new pair can be chosen, then redraws
					// the grid and opens the picker.
					Pictures.clearCache();
					adapter.notifyDataSetChanged();
					complete.setText(R.string.complete);
					mSelectPicture.show();
				}
				else
				{// 首次成功上传
					// The network upload runs off the main thread; every UI change goes through
					// handler.
					new Thread(){

						@Override
						public void run()
						{
							// Exactly two cached paths are required; any other count shows the
							// "请核对照片数量" toast and nothing is sent.
							if(Pictures.cache_addrs.size() == 2)
							{
								try
								{
									handler.sendEmptyMessage(SHOW_LOADING);
									// The multipart body has a UTF-8 "userid" text part and file
									// parts named picture0 and picture1, in cache_addrs order.
									MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
									entity.addPart("userid", new StringBody(mUserVo.getUserid(), Charset.forName("UTF-8")));
									int position = 0;
									for(String path : Pictures.cache_addrs)
									{
										entity.addPart("picture" + (position++), new FileBody(new File(path)));
									}
									// HttpTools.post returns whether the post succeeded; on
									// success the server message is read from
									// HttpTools.getJsonResponse.
									if(HttpTools.post("user/uploadUserAuthImg.ctl", entity))
									{
										handler.sendEmptyMessage(DISMISS_LOADING);
										Log.e("aaa", HttpTools.getJsonResponse().getString("message"));
										// Records the upload so the next visit shows the reupload
										// state, then closes this screen.
										Pictures.act_bool = true;
										IDCardPreview.this.finish();
									}
									else
									{
										handler.sendEmptyMessage(UPLOAD_FAILED);
									}
								}
								catch(UnsupportedEncodingException e)
								{
									e.printStackTrace();
									handler.sendEmptyMessage(UPLOAD_FAILED);
								}
								catch(JSONException e)
								{
									e.printStackTrace();
									handler.sendEmptyMessage(UPLOAD_FAILED);
								}
							}
							else
							{
								handler.sendEmptyMessage(SHOW_HINT);
							}
							super.run();
						}
					}.start();
				}
				break;
		}
	}

	@Override
	protected void onRestart()
	{
		// Reloads the adapter when the user returns from PhotoPreview or the picker, so pictures
		// added or removed there show up.
		adapter.loading();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case 0:
				if(resultCode == RESULT_OK)
				{
					// Only a successful result adds the path that the SelectPicture callback
					// stored.
					Pictures.addrs.add(path);
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// Message 0 refreshes the grid from the shared picture lists.
				case 0:
					adapter.notifyDataSetChanged();
					break;
				case SHOW_HINT:
					Toast.makeText(IDCardPreview.this, "请核对照片数量", Toast.LENGTH_SHORT).show();
					break;
				case SHOW_LOADING:
					// Cancelable by the back key; the dialog is dismissed when the upload
					// succeeds or fails.
					loading = ProgressDialog.show(IDCardPreview.this, null, "上传中...", false, true);
					break;
				case DISMISS_LOADING:
					if(loading != null && loading.isShowing())
					{
						loading.dismiss();
					}
					break;
				case UPLOAD_FAILED:
					// Upload failures close the progress dialog if it is open and show a "上传失败"
					// toast.
					if(loading != null && loading.isShowing())
					{
						loading.dismiss();
					}
					Toast.makeText(IDCardPreview.this, "上传失败", Toast.LENGTH_SHORT).show();
					break;
			}
			super.handleMessage(msg);
		};
	};
}
