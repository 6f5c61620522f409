/*
 * Tests comments on chat messages under Robolectric. The first test has user 7 send a message to
 * user 8 through the chat screen and posts a comment on it through the updateMessage endpoint. It
 * then follows the 消息 list's comment row into MyComment and on to AllComment1, checking each list
 * and that the Store's chatComment row gets readFlag 1. The second test sends a photo and a place,
 * comments on both, and renders the two rows through one reused view to check the address field.
 * commentRow finds the comment row and rows unwraps header adapters.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;

import stubserver.Store;
import stubserver.StubServer;

/**
 * A friend comments on my message (as the friend's app sends it); the stand-in pushes it to me: the 消息 list
 * shows the comment row, "my comments" lists the message with the comment and the stand-in has it marked read;
 * 点击查看全部 opens the message with all its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCommentsTest {

	@Test
	public void commentOnMyMessageShowsAndIsMarkedRead() throws Exception {
		// The current user is 7, with password, nickname and office flag in shared preferences;
		// user 8 is the other side.
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"8\",\"userNickName\":\"李四\",\"password\":\"123456\"}");
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("password", "123456");
		SharedPrefereceHelper.putString("userNickName", "张三");
		SharedPrefereceHelper.putString("isOffice", "1");
		PrivQunMsgDetailActivity chat = ChatJobsTest.openChatWith("8");
		((EditText) chat.findViewById(R.id.et_content)).setText("方案已发");
		chat.findViewById(R.id.btn_send).performClick();
		// Sending is asynchronous; the test waits for the stored copy, whose msgid the comment
		// needs.
		StandInServerBase.waitFor(() -> ChatJobsTest.stored("8", "方案已发") != null);
		String msgid = ChatJobsTest.stored("8", "方案已发").get("msgid").getAsString();

		// Posts the comment as user 8 on the stored message id.
		new URL("http://" + SysConstants.SERVER_IP + ":2736/jstx/chat/updateMessage.ctl?msgId=" + msgid
				+ "&userId=8&isPriase=&isOpponent=&comment=" + URLEncoder.encode("收到", "UTF-8")).openStream().close();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SessionListFragment sessions = new SessionListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		ListView conversations = ((PullToRefreshListView) sessions.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		// The comment row arrives asynchronously; commentRow returns -1 until it does.
		StandInServerBase.waitFor(() -> commentRow(conversations) >= 0);
		int row = commentRow(conversations);
		assertEquals("收到", ((UserSetting) conversations.getAdapter().getItem(row)).getTalkContent());

		// Clicks by position with a null view, as the list's own click handling allows.
		conversations.performItemClick(null, row, 0);
		// Builds MyComment from the intent that the click started on the host.
		MyComment screen = Robolectric.buildActivity(MyComment.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("白板", ((TextView) ((ViewGroup) screen.findViewById(R.id.baiban_imge)).getChildAt(0)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_privmsg);
		// rows returns null until the list has an adapter.
		StandInServerBase.waitFor(() -> rows(list) != null);
		assertEquals(1, rows(list).getCount());
		Chat mine = (Chat) rows(list).getItem(0);
		assertEquals("方案已发", mine.getContent());
		assertTrue(mine.getComment().contains("收到"));
		JsonObject comments = StubServer.store().find("chatComment", "msgid", msgid);
		// Opening MyComment marks the comment read in the Store; the test waits for readFlag 1.
		StandInServerBase.waitFor(() -> "1".equals(Store.text(comments.get("readFlag"))));

		// 点击查看全部 under the message opens all its comments.
		ListView pinlun = (ListView) rows(list).getView(0, null, list).findViewById(R.id.pinlun_list);
		// The last item of the comment list is the 点击查看全部 entry.
		pinlun.performItemClick(null, pinlun.getAdapter().getCount() - 1, 0);
		AllComment1 all = Robolectric.buildActivity(AllComment1.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView allList = (ListView) all.findViewById(R.id.lv_privmsg);
		StandInServerBase.waitFor(() -> rows(allList) != null);
		assertEquals(1, rows(allList).getCount());
		assertTrue(((Chat) rows(allList).getItem(0)).getComment().contains("收到"));
	}

	/** In "my comments" my commented place shows its address in the row view my commented camera picture used. */
	@Test
	public void commentedPlaceShowsItsAddressInAReusedRow() throws Exception {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"83\",\"userNickName\":\"李四\",\"password\":\"123456\"}");
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("password", "123456");
		SharedPrefereceHelper.putString("isOffice", "1");
		PrivQunMsgDetailActivity chat = ChatJobsTest.openChatWith("83"); // a conversation of its own: the chat table outlives a test
		ChatJobsTest.takePhoto(chat, "cameraPath");
		ChatJobsTest.sendPlace(chat);
		// Waits until both messages sent to user 83 are stored.
		StandInServerBase.waitFor(() -> StubServer.store().rows("chat").stream().filter(row -> "83".equals(row.get("receiver").getAsString())).count() == 2);
		// Comments on every message sent to user 83.
		for (JsonObject sent : StubServer.store().rows("chat")) {
			if ("83".equals(sent.get("receiver").getAsString())) {
				new URL("http://" + SysConstants.SERVER_IP + ":2736/jstx/chat/updateMessage.ctl?msgId=" + sent.get("msgid").getAsString()
						+ "&userId=83&isPriase=&isOpponent=&comment=" + URLEncoder.encode("收到", "UTF-8")).openStream().close();
			}
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyComment.class); // as the 消息 list's comment row opens it
		open.putExtra("isOffice", "1");
		MyComment screen = Robolectric.buildActivity(MyComment.class, open).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_privmsg);
		StandInServerBase.waitFor(() -> rows(list) != null);
		StandInServerBase.waitFor(() -> StubServer.store().rows("chatComment").stream().allMatch(read -> "1".equals(Store.text(read.get("readFlag")))));
		// A place message's content contains "###", which tells which of the two positions is the
		// place and which the picture.
		int place = ((Chat) rows(list).getItem(0)).getContent().contains("###") ? 0 : 1;
		// Renders the picture first, without a recycled view.
		View row = rows(list).getView(1 - place, null, list); // the picture
		assertEquals(View.GONE, row.findViewById(R.id.filetext).getVisibility());
		// Passing the picture's view back as convertView makes the adapter reuse it for the place,
		// which is the path under test.
		row = rows(list).getView(place, row, list); // the place, in the same view
		assertEquals("人民大道", ((TextView) row.findViewById(R.id.filetext)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.filetext).getVisibility());
	}

	/**
	 * Returns the index of the first UserSetting of type 5, the comment row, or -1 when there is
	 * none.
	 */
	private static int commentRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof UserSetting && "5".equals(((UserSetting) row).getType())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Unwraps a HeaderViewListAdapter to the adapter behind it, so positions skip headers and
	 * footers; returns null when the list has no adapter.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
