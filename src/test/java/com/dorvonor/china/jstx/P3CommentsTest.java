package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** C4: the new comments on my messages come from the stand-in into "my comments". */
@RunWith(RobolectricTestRunner.class)
public class P3CommentsTest {

	@Test
	public void newCommentOnMyMessageShows() throws Exception {
		StubServer.start();
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("userNickName", "张三");
		StubServer.store().put("chatComment", "{\"toUserId\":\"7\",\"msgid\":\"m41\",\"msgId\":\"m41\",\"username\":\"7\","
				+ "\"tousername\":\"8\",\"userNickName\":\"张三\",\"message\":\"方案已发\",\"messageType\":\"0\",\"date\":" + System.currentTimeMillis()
				+ ",\"comments\":[{\"name\":\"李四\",\"comment\":\"收到\",\"readFlag\":\"0\"}]}");
		MyComment screen = Robolectric.buildActivity(MyComment.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_privmsg);
		for (int i = 0; i < 500 && rows(list) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, rows(list).getCount());
		Chat chat = (Chat) rows(list).getItem(0);
		assertEquals("方案已发", chat.getContent());
	}

	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
