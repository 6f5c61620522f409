package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.activity.NewPartnershipActivity;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.Store;
import stubserver.StubServer;

/**
 * C3: a notice pushed for the secretary while I was away reaches my app when it comes online: the 消息 list shows
 * the 小秘书 row, its inbox the notice's kind, and that kind's list (notiType 5) the notices from the stand-in.
 * So does a plan saved with me as its partner (协助计划, notiType 2).
 */
@RunWith(RobolectricTestRunner.class)
public class P3SecretaryTest {

	private static ListView list(android.view.View screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.scroll_parent)).getRefreshableView();
	}

	private static int rowOfType(ListView list, String type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof UserSetting && type.equals(((UserSetting) row).getType())) {
				return i;
			}
		}
		return -1;
	}

	/** An HTTP request of another user's app to the stand-in's .htk server. */
	private static void post(String path, String query) throws Exception {
		new URL("http://" + SysConstants.SERVER_IP + ":2733/htkfood/app/" + path + "?" + query).openStream().close();
	}

	/** My app comes online (LoginService); the 消息 list shows the 小秘书 row with the last item and the count. */
	private static SessionListFragment online(String userid, String personalNo, String last, String count) throws Exception {
		SharedPrefereceHelper.putString("userid", userid);
		SharedPrefereceHelper.putString("username", "u" + userid);
		SharedPrefereceHelper.putString("password", "123456");
		SharedPrefereceHelper.putString("userAisinNum", personalNo);
		SharedPrefereceHelper.putString("isOffice", "1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SessionListFragment sessions = new SessionListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginService.class);
		Robolectric.buildIntentService(LoginService.class, login).create().startCommand(0, 1);
		ListView conversations = list(sessions.getView());
		P1Base.waitFor(() -> rowOfType(conversations, "3") >= 0);
		UserSetting secretary = (UserSetting) conversations.getAdapter().getItem(rowOfType(conversations, "3"));
		assertEquals("小秘书", secretary.getTalkTitle());
		assertEquals(last, secretary.getTalkContent());
		assertEquals(count, secretary.getTalkCount());
		return sessions;
	}

	/** 小秘书 > its one kind, titled so: that kind's list, once its first row shows the title. */
	private static Minisec_messageActivity open(SessionListFragment sessions, String kind, String title) throws Exception {
		ListView conversations = list(sessions.getView());
		conversations.performItemClick(null, rowOfType(conversations, "3"), 0);
		Message_Notification_Activity inbox = Robolectric.buildActivity(Message_Notification_Activity.class,
				shadowOf(sessions.getActivity()).getNextStartedActivity()).setup().get();
		ListView kinds = list(inbox.getWindow().getDecorView());
		assertEquals(2, kinds.getAdapter().getCount()); // its pull-to-refresh header and the one kind
		assertEquals(kind, ((TextView) kinds.getAdapter().getView(1, null, kinds).findViewById(R.id.noti_tv_title))
				.getText().toString());
		kinds.performItemClick(null, 1, 0);

		Minisec_messageActivity items = Robolectric.buildActivity(Minisec_messageActivity.class,
				shadowOf(inbox).getNextStartedActivity()).setup().get();
		ListView list = list(items.getWindow().getDecorView());
		P1Base.waitFor(() -> {
			shadowOf(list).populateItems();
			TextView shown = (TextView) list.findViewById(R.id.minisec_title);
			return shown != null && title.equals(shown.getText().toString());
		});
		return items;
	}

	/** A meeting another user called with me shows in my notices under its title; one he called for someone else is not among them. */
	@Test
	public void pushedNoticeShowsInTheSecretaryInbox() throws Exception {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"7\",\"username\":\"u7\",\"password\":\"123456\",\"userAisinNum\":\"P007\"}");
		StubServer.store().put("user", "{\"userid\":\"9\",\"realName\":\"行政部\",\"userAisinNum\":\"P009\"}");
		post("notice/save.htk", "personalNo=P009&noticeTitle=" + URLEncoder.encode("季度会议", "UTF-8") + "&noticeContent="
				+ URLEncoder.encode("周五下午三点", "UTF-8") + "&noticeDate=2026-12-19%2015:00&patingUserId=P007,");
		post("notice/save.htk", "personalNo=P009&noticeTitle=weekly&noticeDate=2026-12-15%2009:00&patingUserId=P008,");
		Socket office = P1Base.connectAs("office");
		P1Base.send(office, "{\"model\":\"minisec\",\"tousername\":\"7\",\"TYPE\":\"5\",\"TITLE\":\"通知公告\","
				+ "\"CONTENT\":\"季度会议\",\"TIME\":\"" + System.currentTimeMillis() + "\"}");
		P1Base.waitFor(() -> StubServer.store().find("push", "receiver", "7") != null);
		office.close();

		ListView notices = list(open(online("7", "P007", "季度会议", "1"), "通知公告", "季度会议").getWindow().getDecorView());
		assertEquals(1, notices.getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount());
	}

	/**
	 * A plan another user saves with me as its partner (as his affair screen sends it) comes to my secretary as 协助计划;
	 * its list shows the plan's title, content and maker, and the row opens the plan's task; deleted, it is gone for good.
	 */
	@Test
	public void planSavedForMeShowsInTheSecretaryInbox() throws Exception {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"17\",\"username\":\"u17\",\"password\":\"123456\",\"userAisinNum\":\"P017\"}");
		StubServer.store().put("user", "{\"userid\":\"18\",\"realName\":\"王经理\",\"userAisinNum\":\"P018\"}");
		post("planTask/save.htk", "personalNo=P018&taskContent=" + URLEncoder.encode("季度回款", "UTF-8") + "&planContent="
				+ URLEncoder.encode("回款八成", "UTF-8") + "&taskType=2&taskImportance=2&partnerNo=P017,&ccNo=&taskDate=2026-12-20"
				+ "&startTime=09:00&expectedDate=2026-12-30&finishTime=18:00");

		Minisec_messageActivity plans = open(online("17", "P017", "季度回款", "1"), "协助计划", "季度回款");
		ListView list = list(plans.getWindow().getDecorView());
		assertEquals("回款八成", ((TextView) list.findViewById(R.id.minisec_content)).getText().toString());
		assertEquals("王经理", ((TextView) list.findViewById(R.id.minisec_name)).getText().toString());
		list.performItemClick(null, 1, 0);
		assertEquals(Store.text(StubServer.store().find("plan", "personalNo", "P018").get("taskId")),
				shadowOf(plans).getNextStartedActivity().getStringExtra("taskId"));

		// deleted, it stays so: the list opened again holds only a later plan
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		P1Base.waitFor(() -> list.getAdapter().getCount() == 1);
		post("planTask/save.htk", "personalNo=P018&taskContent=later&planContent=later&partnerNo=P017,&ccNo=");
		Minisec_messageActivity again = Robolectric.buildActivity(Minisec_messageActivity.class, plans.getIntent()).setup().get();
		ListView kept = list(again.getWindow().getDecorView());
		P1Base.waitFor(() -> kept.getAdapter().getCount() > 1);
		assertEquals(2, kept.getAdapter().getCount());
		assertEquals("later", ((TextView) kept.getAdapter().getView(1, null, kept).findViewById(R.id.minisec_title)).getText().toString());
	}

	/**
	 * A16/B4: a friend request kept while I was away comes right after the login answer, before the login screen has
	 * saved it; it is filed under me, not under the account this phone used before: the 小秘书 row is mine with the
	 * count 1, and 新的朋友 lists it.
	 */
	@Test
	public void requestKeptWhileAwayIsFiledUnderMe() throws Exception {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"8\",\"userMobilephone\":\"13900000008\",\"password\":\"123456\"}");
		StubServer.store().put("user", "{\"userid\":\"39\",\"userNickName\":\"王五\"}");
		new URL("http://" + SysConstants.SERVER_IP + ":2736/jstx/friend/addFriendApply.ctl?userid=39&friendname=8").openStream().close();
		SharedPrefereceHelper.putString("userid", "6"); // the account used on this phone before

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		P1Base.type(login, R.id.et_username, "13900000008");
		P1Base.type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		for (int i = 0; i < 200 && secretaryRows("8").isEmpty(); i++) {
			Thread.sleep(50); // the main thread has not yet run the login answer
		}
		assertEquals("1", secretaryRows("8").get(0).getTalkCount());
		assertEquals(0, secretaryRows("6").size());
		shadowOf(Looper.getMainLooper()).idle();
		ListView requests = Robolectric.buildActivity(NewPartnershipActivity.class).setup().get().findViewById(R.id.friend_add_list);
		String names = "";
		for (int i = 0; i < requests.getAdapter().getCount(); i++) {
			names += ((TextView) requests.getAdapter().getView(i, null, requests).findViewById(R.id.friend_name)).getText() + ",";
		}
		assertTrue(names, names.contains("王五,"));
	}

	private static java.util.List<UserSetting> secretaryRows(String userid) {
		return UserSettingTable.selectMsgListFromArgs(RuntimeEnvironment.getApplication(), null, "userId=? and type=?",
				new String[] { userid, "3" }, null);
	}
}
