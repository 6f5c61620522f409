package com.dorvonor.china.jstx;

import static com.dorvonor.china.jstx.P3ChatJobsTest.openChatWith;
import static com.dorvonor.china.jstx.P3ChatJobsTest.stored;
import static com.dorvonor.china.jstx.P3ChatJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * C5: the chat history with a friend, opened from the friend's profile, as the stand-in keeps
 * it, and narrowed to one kind of message; a message collected in the chat among the collected.
 */
@RunWith(RobolectricTestRunner.class)
public class P3HistoryJobsTest {

	@Before
	public void signIn() {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"8\",\"username\":\"13800000008\",\"userNickName\":\"李四\",\"password\":\"123456\","
				+ "\"userIcon\":\"\",\"userMobilephone\":\"13800000008\",\"userSex\":\"0\",\"isFriend\":\"0\"}");
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("password", "123456");
		SharedPrefereceHelper.putString("isOffice", "1");
	}

	private static void message(String from, String to, String type, String text, long date) {
		StubServer.store().put("chat", "{\"model\":\"chat\",\"msgid\":\"h" + date + "\",\"username\":\"" + from + "\",\"tousername\":\"" + to
				+ "\",\"receiver\":\"" + to + "\",\"fromGroupId\":\"\",\"messageType\":\"" + type + "\",\"message\":\"" + text
				+ "\",\"date\":" + date + ",\"userNickName\":\"" + ("7".equals(from) ? "张三" : "李四") + "\",\"userIcon\":\"\"}");
	}

	/** 筛选, one kind of message, 确定. */
	private static void filterBy(PersonalMsg history, int kind) {
		history.findViewById(R.id.btn_file).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(Looper.getMainLooper()).idle();
		GridView kinds = (GridView) filter.findViewById(R.id.gv_selection);
		shadowOf(kinds).populateItems();
		kinds.performItemClick(kinds.getChildAt(kind), kind, kind);
		filter.findViewById(R.id.tv_makesure).performClick();
	}

	@Test
	public void historyWithAFriendFromTheProfile() throws Exception {
		long now = System.currentTimeMillis();
		message("7", "8", "0", "明天几点到", now - 60000);
		message("8", "7", "0", "上午十点", now - 30000);
		message("8", "7", "2", "http://127.0.0.3/a.jpg", now - 20000);
		message("7", "9", "0", "不是这段对话", now - 10000);

		Intent profile = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity1.class);
		profile.putExtra("cUserId", "8");
		FriendInfoActivity1 info = Robolectric.buildActivity(FriendInfoActivity1.class, profile).setup().get();
		waitFor(() -> info.findViewById(R.id.layout_chathistory).hasOnClickListeners());
		info.findViewById(R.id.layout_chathistory).performClick();
		PersonalMsg history = Robolectric.buildActivity(PersonalMsg.class, shadowOf(info).getNextStartedActivity()).setup().get();
		ListView list = history.getAListView();
		waitFor(() -> P3BatchJobsTest.rows(list).getCount() == 3);
		assertEquals(3, P3BatchJobsTest.rows(list).getCount());
		assertEquals("明天几点到", ((Chat) P3BatchJobsTest.rows(list).getItem(0)).getContent());
		assertEquals("上午十点", ((Chat) P3BatchJobsTest.rows(list).getItem(1)).getContent());

		filterBy(history, 2); // 文字
		waitFor(() -> P3BatchJobsTest.rows(list).getCount() == 2);
		assertEquals(2, P3BatchJobsTest.rows(list).getCount());
		assertEquals(0, ((Chat) P3BatchJobsTest.rows(list).getItem(1)).getMsgType());

		// No voice in this chat: the list empties and says so.
		filterBy(history, 3); // 语音
		waitFor(() -> "无此类型聊天记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, P3BatchJobsTest.rows(list).getCount());
	}

	@Test
	public void messageCollectedInTheChatShowsAmongTheCollected() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("8");
		((EditText) chat.findViewById(R.id.et_content)).setText("合同模板");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("8", "合同模板") != null);
		P3BatchJobsTest.menuOf(chat, "合同模板").clickOnItem(2); // 收藏

		SharedPrefereceHelper.putString("collectMsg", "1");
		CollectMsg collected = Robolectric.buildActivity(CollectMsg.class).setup().get();
		ListView list = (ListView) collected.findViewById(R.id.lv_privmsg);
		assertEquals(1, P3BatchJobsTest.rows(list).getCount());
		assertEquals("合同模板", ((Chat) P3BatchJobsTest.rows(list).getItem(0)).getContent());
	}
}
