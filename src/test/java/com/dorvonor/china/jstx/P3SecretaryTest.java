package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** C3: the secretary's notices (notiType 5) come from the stand-in into the inbox list. */
@RunWith(RobolectricTestRunner.class)
public class P3SecretaryTest {

	@Test
	public void noticesShowInTheInbox() throws Exception {
		StubServer.start();
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("userAisinNum", "P007");
		StubServer.store().put("notice", "{\"ID\":\"301\",\"TITLE\":\"季度会议\",\"CONTENT\":\"周五下午三点\",\"NAME\":\"行政部\","
				+ "\"CREATEDATE\":\"2026-12-14 09:30:00\",\"STATE\":\"0\",\"PUSHID\":\"p301\",\"TYPE\":\"1\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Minisec_messageActivity.class);
		intent.putExtra("notiType", "5");
		intent.putExtra("name", "通知公告");
		Minisec_messageActivity inbox = Robolectric.buildActivity(Minisec_messageActivity.class, intent).setup().get();
		ListView list = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) inbox
				.findViewById(R.id.scroll_parent)).getRefreshableView();
		for (int i = 0; i < 500 && list.getAdapter().getCount() < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(list).populateItems();
		TextView title = (TextView) list.findViewById(R.id.minisec_title);
		assertEquals("季度会议", title.getText().toString());
	}
}
