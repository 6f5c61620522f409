/*
 * Lets the user pick up to maxNum photos from every album on the device in one grid. onCreate
 * reads the limit, loads the albums through AlbumHelper and flattens their images into dataList.
 * PhotoAlbumAdapter tracks the picks in its map and reports the count through TextCallback, which
 * relabels the "完成(n/max)" button and enables it only while n > 0. The adapter sends mHandler
 * message 0 to show the limit toast. Completing appends the picked paths to the static
 * Pictures.addrs, may send a "reply_img" broadcast, and returns the whole list as the result.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PhotoAlbumAdapter;
import com.dorvonor.china.jstx.model.ImageBucket;
import com.dorvonor.china.jstx.model.ImageItem;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.AlbumHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PhotoAlbum extends Activity {

	private GridView gridView;
	private TextView complete;
	private List<ImageBucket> albumList;
	private List<ImageItem> dataList;
	private PhotoAlbumAdapter adapter;
	private AlbumHelper helper;
	/**
	 * Defaults to 9; a nonzero MAX_PHOTO_NUM extra overrides it.
	 */
	private int maxNum = 9;
	private ImageButton left_buttonTitleBarBack;
	public static final String MAX_PHOTO_NUM = "max_photo_num";
	private String tv_talk, reportwork;
	private boolean	needToSendBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		// The fallback 0 stands for "extra not given", so a caller cannot set the limit to zero.
		int getNum = getIntent().getIntExtra(MAX_PHOTO_NUM, 0);
		if (getNum != 0) {
			maxNum = getNum;
		}

		helper = new AlbumHelper();
		helper.init(getApplicationContext());
		albumList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// Images are listed album by album, in the order the helper returns the albums.
		for (ImageBucket ib : albumList) {
			dataList.addAll(ib.imageList);
		}
		initView();
	}

	/** 初始化含控件 */
	private void initView() {
		complete = (TextView) findViewById(R.id.complete);
		gridView = (GridView) findViewById(R.id.gridview);
		left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);

		tv_talk = SharedPrefereceHelper.getString("tv_talk", "");
		reportwork = SharedPrefereceHelper.getString("reportwork", "");
		needToSendBroadCast = getIntent().getBooleanExtra("needToSendBroadCast", false);
		// Nothing is picked yet, so the button starts disabled.
		complete.setText("完成(0/" + maxNum + ")");
		complete.setEnabled(false);
		adapter = new PhotoAlbumAdapter(this, dataList, mHandler, maxNum);
		adapter.setTextCallback(new PhotoAlbumAdapter.TextCallback() {
			public void onListen(int count) {
				complete.setText("完成(" + count + "/" + maxNum + ")");
				if (count == 0) {
					complete.setEnabled(false);
				} else {
					complete.setEnabled(true);
				}

			}
		});

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click only redraws the grid; the picks are read from adapter.map when
				// completing.
				adapter.notifyDataSetChanged();
			}
		});

		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map's values are the picked paths. Pictures.addrs is not cleared here, so
				// entries added earlier stay in front of the new ones.
				Collection<String> c = adapter.map.values();
				Iterator<String> it = c.iterator();
				for (; it.hasNext();) {
					Pictures.addrs.add(it.next());
				}
				
				// The broadcast is sent only when the caller asked for it and neither the
				// "tv_talk" nor the "reportwork" preference is "1".
				if(!("1".equals(tv_talk) || "1".equals(reportwork))){
					if(needToSendBroadCast){
						Intent intent = new Intent();
						intent.setAction("reply_img");
						sendBroadcast(intent);
					}
				
				}
				
				Intent intent = new Intent();
				// The result holds all of Pictures.addrs, not only this screen's picks.
				intent.putStringArrayListExtra("picPath", Pictures.addrs);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		left_buttonTitleBarBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Given to the adapter. Message 0 shows the maxNum limit; other values are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				Toast.makeText(PhotoAlbum.this, "最多选择" + maxNum + "张图片",
						Toast.LENGTH_SHORT).show();
			}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Clears "tv_talk" so a later picker reads "" unless it is set again; "reportwork" is left
		// as it is.
		SharedPrefereceHelper.putString("tv_talk", "");
		super.onDestroy();
	}
}
