/*
 * Shows the photos in the static Pictures.bmps full screen, one ImageView per bitmap in a
 * ViewPager. The page listener keeps count equal to the current page, and that page is saved
 * across recreation. Delete asks for confirmation, then removes index count from Pictures.bmps,
 * addrs and cache_addrs together and lowers Pictures.max; deleting the last photo clears
 * everything and closes the screen. When Black_list is "1", the OK button uploads cache_addrs as
 * the chat background on a worker thread. The whiteboard button saves a screenshot to filePath and
 * opens HanDwritingActivity with that path.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PicturePaperAdapter;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class PhotoPreview extends Activity implements View.OnClickListener {
	private Button btn_cancel, btn_delete, btn_ok;
	private PicturePaperAdapter adapter;
	/**
	 * Index of the current page. It is used on delete as the index into all three Pictures lists
	 * and listViews.
	 */
	private int count;
	/**
	 * Created by the first initListViews call, one view per bitmap in Pictures.bmps order.
	 */
	private ArrayList<View> listViews = null;
	private ViewPager picture;

	private DialogUtils.ClickCallBack ccb = new DialogUtils.ClickCallBack() {

		@Override
		public void okClick() {
			// Deleting the only photo clears all Pictures state and closes the screen instead of
			// leaving an empty pager.
			if (listViews.size() == 1) {
				Pictures.bmps.clear();
				Pictures.addrs.clear();
				Pictures.cache_addrs.clear();
				Pictures.max = 0;
				finish();

			} else {

				// The same index is removed from each parallel list so they stay aligned. For
				// example, with 4 photos and count 2, element 2 goes from each list and 3 aligned
				// entries remain.
				Pictures.bmps.remove(count);
				Pictures.addrs.remove(count);
				Pictures.cache_addrs.remove(count);
				Pictures.max--;
				// The pager's child views are cleared before notifyDataSetChanged so the pages are
				// laid out again from the shortened listViews.
				picture.removeAllViews();
				listViews.remove(count);
				adapter.setListViews(listViews);
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		public void cancleClick() {

		}
	};

	/**
	 * A fixed path on external storage, so each screenshot overwrites the previous one.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);

		for (int i = 0; i < Pictures.bmps.size(); i++) {
			initListViews(Pictures.bmps.get(i));
		}
		adapter = new PicturePaperAdapter(listViews);
		// The page starts from the "position" extra (default 0); a page saved by
		// onSaveInstanceState takes precedence.
		int i = getIntent().getIntExtra("position", 0);

		if (savedInstanceState != null) {
			i = savedInstanceState.getInt("currentpage");
		}
		// Calls the private no-argument helper below, not Activity's lookup by id.
		findViewById();
		setOnListener();
		picture.setAdapter(adapter);
		picture.setCurrentItem(i);
	}

	private void findViewById() {
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		picture = (ViewPager) findViewById(R.id.picture);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		String Black_list = getIntent().getStringExtra("Black_list");
		// Black_list "1" swaps the cancel button for the upload button.
		if (!Tool.isEmpty(Black_list) && "1".equals(Black_list)) {
			btn_ok.setVisibility(View.VISIBLE);
			btn_cancel.setVisibility(View.GONE);
		}
		// Delete is hidden when the "inShopStatus" preference is "0".
		if (SharedPrefereceHelper.getString("inShopStatus", "").equals("0")){
			btn_delete.setVisibility(View.GONE);
		}
	}

	private void setOnListener() {
		btn_cancel.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		picture.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentpage", picture.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.baiban_imge:
			// The screenshot is written before the activity starts, so HanDwritingActivity gets
			// the path of a file that already exists.
			ScreenShot.shoot(this, filePath);
			intent = new Intent(this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;

		case R.id.btn_ok:
			// The upload runs off the main thread because Android does not allow network I/O
			// there; criclePic also calls finish from this thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					criclePic();

				}
			}).start();
			break;
		case R.id.btn_cancel:
			this.finish();
			break;
		case R.id.btn_delete:
			DialogUtils.showAlertDialog(this,
					getString(R.string.dialog_notice),
					getString(R.string.dialog_msg_delete_this_photo_or_not),
					ccb);
			break;
		default:
			break;

		}

	}

	/**
	 * 初始化ViewPager
	 */
	private void initListViews(Bitmap bm) {
		if (null == listViews) {
			listViews = new ArrayList<View>();
		}

		ImageView img = new ImageView(this);// 构造ImageView对象
		// Opaque black behind each image fills the area the bitmap does not cover.
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bm);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listViews.add(img);

	}

	/**
	 * viewpager监听事件
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			count = arg0;
		}
	};
	


	/**
	 * 聊天背景图片上传
	 */
	private void criclePic() {
		// Builds a multipart body with the stored userid and one "picture" part for each cached
		// path, then posts it. Only when the post succeeds and the JSON "code" is "0" is the
		// returned "message" saved as "ChatBgImage", a "Black_List" broadcast sent and the screen
		// closed; in every other case the screen stays open.
		try {
			MultipartEntity mpEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			mpEntity.addPart("userid",
					new StringBody(SharedPrefereceHelper.getString("userid",
							""), Charset.forName("UTF-8")));


			// Every file uses the same part name, "picture".
			for (String key : Pictures.cache_addrs) {

				mpEntity.addPart("picture", new FileBody(new File(key)));
			}
			boolean s = HttpTools.post("user/uploadUserChatBgImg.ctl",mpEntity);
		
			if (s) {
				System.out.println(HttpTools.getJsonResponse().toString());
				String code = HttpTools.getJsonResponse().optString("code");
				if ("0".equals(code)) {
					String message = HttpTools.getJsonResponse().optString(
							"message");
					SharedPrefereceHelper.putString("ChatBgImage", message);
					Intent intent = new Intent();
					intent.setAction("Black_List");
					sendBroadcast(intent);
					finish();

				}

			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
