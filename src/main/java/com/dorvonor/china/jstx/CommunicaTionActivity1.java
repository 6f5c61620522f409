/*
 * Opens the contact picker in its group-send mode ("MODEL" set to "QUN_FA") and finishes at once,
 * so this screen never shows and pressing back from the picker skips it.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 白板图片的传递：打开选择联系人（群发），BatchDetailActivity 再把 "Malyan" 中保存的图片发给选中的人
 */
public class CommunicaTionActivity1 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		intent.setClassName(this, "com.dorvonor.china.jstx.activity.SelectContact");
		intent.putExtra("MODEL", "QUN_FA");
		startActivity(intent);
		finish();
	}
}
