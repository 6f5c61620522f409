/*
 * Shows a grid of activity pictures, titled with the "am" extra, from the static list
 * Images.imageThumbUrls. The grid view itself is handed to PhotoWallAdapter together with the
 * URLs. When the screen is destroyed, the adapter's cancelAllTasks is called after
 * super.onDestroy.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PhotoWallAdapter;
import com.dorvonor.china.jstx.view.Images;

public class PhotoWallActivity extends Activity {

	private GridView mPhotoWall;

	private PhotoWallAdapter adapter;
	private TextView titleName;
	private ImageButton left;
	private String am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_wall);
		am= getIntent().getStringExtra("am");
		left = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		titleName=(TextView) findViewById(R.id.title_name);
		// Without the "am" extra, string concatenation puts the text "null" in the title.
		titleName.setText(am+"的活动图片");
		mPhotoWall = (GridView) findViewById(R.id.photo_wall);
		adapter = new PhotoWallAdapter(this, 0, Images.imageThumbUrls, mPhotoWall);
		mPhotoWall.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.cancelAllTasks();
	}

}
