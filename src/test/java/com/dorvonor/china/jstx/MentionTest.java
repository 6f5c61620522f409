/*
 * Checks two group-chat flows under Robolectric. The first seeds a group and three members in the
 * StubServer's Store and opens CricleMemberActivity with a UserSetting that carries the group id.
 * After the member list loads, it picks one member and checks the result code and extras handed
 * back to the chat. The second creates a group and invites the current user through the server's
 * HTTP endpoints, then shows SessionCricleListFragment in a bare FragmentActivity. It then feeds
 * in an incoming "@" message through ChatJobsTest.receive and checks the group row's @-me marker
 * and last message.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.fragment.SessionCricleListFragment;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.net.URLEncoder;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Whom "@" in a group chat can name: the group's members from the stand-in, myself left out, the
 * owner and admins marked; the one picked goes back to the chat (result 36).
 */
@RunWith(RobolectricTestRunner.class)
public class MentionTest {

	/**
	 * Seeds three members, one of them the current user 7; the list must leave user 7 out and mark
	 * the role-2 member as 群主.
	 */
	@Test
	public void pickedMemberGoesBackToTheChat() throws Exception {
		StubServer.start();
		// The current user is user 7, the one the member list leaves out.
		SharedPrefereceHelper.putString("userid", "7");
		StubServer.store().put("group", "{\"id\":\"g5\",\"name\":\"华东销售\"}");
		StubServer.store().put("groupMember", "{\"groupId\":\"g5\",\"memberId\":\"7\",\"userId\":\"7\",\"userNickName\":\"我\",\"role\":\"0\"}");
		// Role 2 is the member shown with 群主 after the name.
		StubServer.store().put("groupMember", "{\"groupId\":\"g5\",\"memberId\":\"8\",\"userId\":\"8\",\"userNickName\":\"李四\",\"role\":\"2\"}");
		StubServer.store().put("groupMember", "{\"groupId\":\"g5\",\"memberId\":\"9\",\"userId\":\"9\",\"userNickName\":\"王五\",\"role\":\"0\"}");
		UserSetting talk = new UserSetting();
		talk.setGroupId("g5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CricleMemberActivity.class);
		intent.putExtra("talkBean", talk);
		CricleMemberActivity members = Robolectric.buildActivity(CricleMemberActivity.class, intent).setup().get();
		ListView list = (ListView) members.findViewById(R.id.lv_contacts);
		// Polls up to 500 times at 20 ms, about ten seconds, running the main looper each time so
		// a posted adapter can be set.
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Creates the list's child views, so getChildAt returns rows.
		shadowOf(list).populateItems();
		// Two rows: three members less the current user.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李四(群主)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_cricle_membername)).getText().toString());
		assertEquals("王五", ((TextView) list.getChildAt(1).findViewById(R.id.tv_cricle_membername)).getText().toString());

		// Position 1 is the second member shown, user 9.
		shadowOf(list).performItemClick(1);
		ShadowActivity shadow = shadowOf(members);
		// Result code 36, with the picked member's name and user id as extras, is what the chat
		// reads back.
		assertEquals(36, shadow.getResultCode());
		assertEquals("王五", shadow.getResultIntent().getStringExtra("memberName"));
		assertEquals("9", shadow.getResultIntent().getStringExtra("memberUserId"));
	}

	/**
	 * 李四 names me ("@张三 开会#7") in a group listed on my 群组 tab: its row shows 有人@我 with his words (before, with
	 * what the row held before them, as MyService wrote an existing row back only for a message without "@").
	 */
	@Test
	public void mentionOfMeShowsHisWordsOnTheGroupsRow() throws Exception {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"8\",\"userNickName\":\"李四\"}");
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("isOffice", "1");
		// The group endpoints on port 2736 of the configured server.
		String server = "http://" + SysConstants.SERVER_IP + ":2736/jstx/group/";
		// User 8 creates the group; its id is then read back from the Store by the group's name.
		new URL(server + "createCircle.ctl?userid=8&circleDesc=&name=" + URLEncoder.encode("周会群", "UTF-8")).openStream().close();
		String group = Store.text(StubServer.store().find("group", "name", "周会群").get("id"));
		// User 8 invites user 7, which puts the group on user 7's list.
		new URL(server + "inviteToJoin.ctl?groupid=" + group + "&userids=7&id=8").openStream().close();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SessionCricleListFragment groups = new SessionCricleListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, groups).commitNow();
		ListView list = ((PullToRefreshListView) groups.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		StandInServerBase.waitFor(() -> list.getAdapter().getCount() > 1); // the group's row, under the pull-to-refresh header

		// The text starts with "@" and ends in "#7"; the row later shows it without that tail.
		ChatJobsTest.receive("8", "{\"model\":\"chat\",\"msgid\":\"m7\",\"username\":\"8\",\"tousername\":\"\",\"fromGroupId\":\"" + group
				+ "\",\"message\":\"@张三 开会#7\",\"messageType\":\"0\",\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}", "@张三 开会#7");
		// Waits until the row's unread count becomes 1, which shows that the message has been
		// handled.
		StandInServerBase.waitFor(() -> "1".equals(((UserSetting) list.getAdapter().getItem(1)).getTalkCount()));
		shadowOf(list).populateItems();
		View row = list.getChildAt(1);
		assertEquals("周会群", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_atme).getVisibility());
		// The last message keeps the "@" part and drops the "#7" tail.
		assertEquals("@张三 开会", ((TextView) row.findViewById(R.id.lastmsg)).getText().toString());
	}
}
