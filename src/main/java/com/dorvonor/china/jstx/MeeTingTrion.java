/*
 * Shows one meeting's details from the serialized MeeTingModel in the "meeModel" extra, lists its
 * attachments, and lets the user delete the meeting or open a whiteboard. onCreate fills the text
 * fields and builds one row per attachment; tapping a row opens the local copy, or downloads it
 * first behind a progress dialog. The delete button posts to /app/notice/delete.htk, and when
 * parseResponse receives a reply for that path it shows the message, broadcasts "mee.ting" and
 * finishes. Two ProgressDialog fields stay separate: dialog is for downloads and mDialog is for
 * the delete request.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.model.MeeTingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MeeTingTrion extends NBActivity1 implements View.OnClickListener {
	private	ArrayList<fileslist>fileslists =new ArrayList<fileslist>();
	private int imgFileSize;
	private String noticeId;
	private String filePath;
	/**
	 * onClick writes a screen capture to this path and passes the same path to
	 * HanDwritingActivity.
	 */
	public String filePath1 = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	private ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mee_ting_trion);
		// The icon edge is 40dp converted to pixels and used as both the width and the height of
		// each attachment icon.
		imgFileSize = Tool.dip2px(this, 40.0F);
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("会议详情");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("删除");
		btn_file.setVisibility(View.GONE);
		// Precondition: the launching intent must carry a MeeTingModel under "meeModel".
		MeeTingModel meeModel =(MeeTingModel) getIntent().getSerializableExtra("meeModel");
		noticeId = meeModel.getNoticeId();
		//状态和参会状态都为0时才显示删除
		if (meeModel.getState().equals("0") && meeModel.getPating().equals("0")) {
			btn_file.setVisibility(View.VISIBLE);
		}

		//会议白板
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		//删除会议
		btn_file.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The delete payload holds the user number saved under "userAisinNum", or an empty
				// string if none was saved, plus this meeting's noticeId.
				HashMap<Object, Object> data=new HashMap<Object, Object>();
				data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
				data.put("noticeId", noticeId);
				Setsave(data);
			}
		});
		fileslists = meeModel.getFileslist();
		TextView biaoti_tv = (TextView) findViewById(R.id.biaoti_tv);
		TextView shijian_tv = (TextView) findViewById(R.id.shijian_tv);
		TextView shichang_tv = (TextView) findViewById(R.id.shichang_tv);
		TextView huiyi_tv = (TextView) findViewById(R.id.huiyi_tv);
		TextView neiron_tv = (TextView) findViewById(R.id.neiron_tv);
		biaoti_tv.setText(meeModel.getNoticeTitle());
		shijian_tv.setText(meeModel.getNoticeDate());
		shichang_tv.setText(meeModel.getNoticeLength());
		huiyi_tv.setText(meeModel.getPatingName());
		neiron_tv.setText(meeModel.getNoticeContent());
		LinearLayout itemReplys_fj = (LinearLayout) findViewById(R.id.itemReplys_fj);
		RelativeLayout fujian_text = (RelativeLayout) findViewById(R.id.fujian_text);
		// The list and its title start hidden and become visible only inside the loop, so an empty
		// attachment list leaves both hidden.
		itemReplys_fj.removeAllViews();
		itemReplys_fj.setVisibility(View.GONE);
		fujian_text.setVisibility(View.GONE);
		for (int i = 0; i < fileslists.size(); i++) {
			LinearLayout imgLinear = new LinearLayout(this);
			imgLinear.setGravity(Gravity.CENTER_VERTICAL);
			imgLinear.setOrientation(LinearLayout.HORIZONTAL);
			itemReplys_fj.setVisibility(View.VISIBLE);
			fujian_text.setVisibility(View.VISIBLE);
			// Each iteration has its own final copy, so each row's click listener downloads or
			// opens its own attachment.
			final fileslist	fileslis= fileslists.get(i);
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setSingleLine(true);
			textView.setText(fileslis.getFileName());
			ImageView img = new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(imgFileSize, imgFileSize));
			img.setPadding(10, 0, 4, 0);
			String fileType = fileslis.getFileType();
				// The substring checks run in order and the first match wins. "pptx" and "docx"
				// are already caught by "ppt" and "doc", and ".xlsx" reaches the excel branch
				// through "xls". Unmatched types get the generic icon.
				if (fileType.contains("txt")) {
					img.setImageResource(R.drawable.txt);
				} else if (fileType.contains("jpg") || fileType.contains("png")
						|| fileType.contains("jpeg")) {
					img.setImageResource(R.drawable.jpg);
				} else if (fileType.contains("pdf")) {
					img.setImageResource(R.drawable.pdf);

				} else if (fileType.contains("ppt") || fileType.contains("pptx")) {
					img.setImageResource(R.drawable.ppt);
				} else if (fileType.contains("doc") || fileType.contains("docx") ) {
					img.setImageResource(R.drawable.word);
				} else if (fileType.contains("excel") || fileType.contains("xls") || fileType.contains("xlsx")) {
					img.setImageResource(R.drawable.excel);
				} else {
					img.setImageResource(R.drawable.weizhi);
				}


			imgLinear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					filePath =null;
					// The local path is external storage plus /JsxtFile/ plus the file id and file
					// type joined directly; id 42 with type ".pdf" gives JsxtFile/42.pdf. Whether
					// that file exists decides between downloading and opening.
					filePath = Environment.getExternalStorageDirectory() + "/JsxtFile/" +  fileslis.getFileId()+fileslis.getFileType();
					File mFile = new File(filePath);
					if (!mFile.exists()) {
						// The download URL is the MEETNOTI base followed by the file id.
						NewdowLoad(NetConstants.MEETNOTI + fileslis.getFileId(), filePath);
					} else {
						OpenFileUtils.openFile(new File(filePath),
								MeeTingTrion.this);
					}

				}
			});

			imgLinear.addView(img);
			imgLinear.addView(textView);
			itemReplys_fj.addView(imgLinear);
		}


	}
	private ProgressDialog dialog;
	private void NewdowLoad(String url, final String filepath) {
		Log.d("tag", "url====================" + url);
		Log.d("tag", "urlfilepath====================" + filepath);
		FinalHttp fh = new FinalHttp();
		dialog = new ProgressDialog(this);
		dialog.setMessage("下载中....");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled, so it stays up until onSuccess or onFailure dismisses
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.show();
		fh.download(url, filepath, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
				// 进度按百分比显示
				if (count > 0) {
					// The product is computed in long before the cast, so a count of 2,000,000 and
					// a current of 500,000 give 50. The count > 0 guard skips updates while the
					// total is unknown, which avoids dividing by zero.
					dialog.setProgress((int) (current * 100 / count));
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				// Deletes the partial file. The row click treats any existing file as complete, so
				// leaving it would make the next tap open a broken file instead of downloading
				// again.
				new File(filepath).delete();
				Toast.makeText(MeeTingTrion.this, "下载失败，请重新尝试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				Toast.makeText(MeeTingTrion.this, "下载成功", Toast.LENGTH_LONG).show();
				// The result is cast to File and opened straight away.
				if (t != null) {
					OpenFileUtils.openFile(
							((File) t).getAbsoluteFile(),
							MeeTingTrion.this);

				}

			};

		});

	}
	public void Setsave(HashMap<Object, Object> data) {
		// The spinner shows before the request is sent; parseResponse closes it.
		showProgressDialog();
		NBRequest1 nbRequest = new NBRequest1();
		// parseResponse recognises this reply by the same path string, so the two literals must
		// change together.
		nbRequest.sendRequest1(m_handler, "/app/notice/delete.htk", data,
				"POST", "JSON", 10000);
	}
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

	}

	private void showProgressDialog() {
		// Only one spinner exists at a time; a call while it is showing does nothing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			// Clears the field however the dialog closes, including a back-press cancel, so the
			// next request can create a new one.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}

	}
	@Override
	public void parseResponse(NBRequest1 request) {
		closeProgressDialog();
		String error = request.getError();
		// An error only shows a toast; the code still checks the JSON body and calls super
		// afterwards.
		if (error != null) {
			Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}

		JSONObject response = request.getJSONObject();
		if (response != null) {
			if (response.has("success")) {

				try {
					Object success = response.get("success");
					// success is compared through its string form, so both boolean false and the
					// string "false" take the failure branch and show the server's msg.
					if (success.toString().equals("false")) {
						Object msgValue = response.get("msg");
						String msg = msgValue.toString();
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					} else if (request.getUrl().equals("/app/notice/delete.htk")) {
						// 会议删除
						Object msgValue  = response.get("msg");
						String msg = msgValue.toString();
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						// The "mee.ting" broadcast with meet="ting" is sent only after a
						// successful delete, and then this screen closes.
						Intent intent=new Intent();
						intent.setAction("mee.ting");
						intent.putExtra("meet", "ting");
						sendBroadcast(intent);
						finish();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		super.parseResponse(request);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.baiban_imge:
				//手写签名
				ScreenShot.shoot(MeeTingTrion.this, filePath1);
				// The capture is written to filePath1 before the activity starts, and the same
				// path is passed as "path".
				Intent intent3=new Intent(MeeTingTrion.this,HanDwritingActivity.class);
				intent3.putExtra("path",filePath1);
				startActivity(intent3);
				break;

			default:
				break;
		}
	}
	}
