package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.document.FileShowActivity;
import com.dorvonor.china.jstx.activity.AdminUpdateDetailActivity;
import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.activity.NewPartnershipActivity;
import com.dorvonor.china.jstx.activity.ScheduleDetailActivity;
import com.dorvonor.china.jstx.activity.ScheduleSECActivity;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.zzjg.bean.Node;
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
 * A notice pushed for the secretary while I was away reaches my app when it comes online: the 消息 list shows
 * the 小秘书 row, its inbox the notice's kind, and that kind's list (notiType 5) the notices from the stand-in.
 * So does a plan saved with me as its partner or helper (协助计划, notiType 2) or copied to me (抄送计划, 4), a schedule
 * with me among its participants (日程消息) and a company file (行政更新), each listed by its own screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretaryNoticesTest {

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
		StandInServerBase.waitFor(() -> rowOfType(conversations, "3") >= 0 // and has the last push kept for me: each push reloads the list
				&& last.equals(((UserSetting) conversations.getAdapter().getItem(rowOfType(conversations, "3"))).getTalkContent()));
		UserSetting secretary = (UserSetting) conversations.getAdapter().getItem(rowOfType(conversations, "3"));
		assertEquals("小秘书", secretary.getTalkTitle());
		assertEquals(last, secretary.getTalkContent());
		assertEquals(count, secretary.getTalkCount());
		return sessions;
	}

	/** 小秘书 opened from the 消息 list: its inbox. */
	private static Message_Notification_Activity inbox(SessionListFragment sessions) throws Exception {
		ListView conversations = list(sessions.getView());
		conversations.performItemClick(null, rowOfType(conversations, "3"), 0);
		return StandInServerBase.next(sessions.getActivity(), Message_Notification_Activity.class);
	}

	/** The title of the inbox's row (its pull-to-refresh header is row 0). */
	private static String kind(ListView kinds, int row) {
		return ((TextView) kinds.getAdapter().getView(row, null, kinds).findViewById(R.id.noti_tv_title)).getText().toString();
	}

	/** Taps the inbox's kind of that title: the screen it opens. */
	private static <T extends android.app.Activity> T tap(Message_Notification_Activity inbox, String kind, Class<T> screen) throws Exception {
		ListView kinds = list(inbox.getWindow().getDecorView());
		for (int i = 1; i < kinds.getAdapter().getCount(); i++) {
			if (kind.equals(kind(kinds, i))) {
				kinds.performItemClick(null, i, 0);
			}
		}
		return StandInServerBase.next(inbox, screen);
	}

	/** 小秘书 > its one kind, titled so: that kind's list, once its first row shows the title. */
	private static Minisec_messageActivity open(SessionListFragment sessions, String kind, String title) throws Exception {
		Message_Notification_Activity inbox = inbox(sessions);
		assertEquals(2, list(inbox.getWindow().getDecorView()).getAdapter().getCount()); // its pull-to-refresh header and the one kind
		Minisec_messageActivity items = tap(inbox, kind, Minisec_messageActivity.class);
		ListView list = list(items.getWindow().getDecorView());
		StandInServerBase.waitFor(() -> {
			shadowOf(list).populateItems();
			TextView shown = (TextView) list.findViewById(R.id.minisec_title);
			return shown != null && title.equals(shown.getText().toString());
		});
		return items;
	}

	/** A user of the stand-in of that name: his userid, also his personalNo. */
	private static String user(String name) {
		String id = StubServer.store().nextId();
		StubServer.store().put("user", "{\"userid\":\"" + id + "\",\"username\":\"u" + id + "\",\"password\":\"123456\","
				+ "\"userAisinNum\":\"" + id + "\",\"userNickName\":\"" + name + "\",\"realName\":\"" + name + "\"}");
		return id;
	}

	/** A meeting another user called with me is pushed to me and shows in my notices under its title; one he called for someone else is not among them. */
	@Test
	public void pushedNoticeShowsInTheSecretaryInbox() throws Exception {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"7\",\"username\":\"u7\",\"password\":\"123456\",\"userAisinNum\":\"P007\"}");
		StubServer.store().put("user", "{\"userid\":\"9\",\"realName\":\"行政部\",\"userAisinNum\":\"P009\"}");
		post("notice/save.htk", "personalNo=P009&noticeTitle=" + URLEncoder.encode("季度会议", "UTF-8") + "&noticeContent="
				+ URLEncoder.encode("周五下午三点", "UTF-8") + "&noticeDate=2026-12-19%2015:00&patingUserId=P007,");
		post("notice/save.htk", "personalNo=P009&noticeTitle=weekly&noticeDate=2026-12-15%2009:00&patingUserId=P008,");

		Minisec_messageActivity items = open(online("7", "P007", "季度会议", "1"), "通知公告", "季度会议");
		ListView notices = list(items.getWindow().getDecorView());
		assertEquals(1, notices.getCount() - notices.getHeaderViewsCount() - notices.getFooterViewsCount());
		assertEquals("白板", ((TextView) ((ViewGroup) items.findViewById(R.id.baiban_imge)).getChildAt(0)).getText().toString());
	}

	/** A plan another user copies to me (ccNo) comes to my secretary as 抄送计划, whose list shows it. */
	@Test
	public void planCopiedToMeShowsInTheSecretaryInbox() throws Exception {
		StubServer.start();
		String me = user("赵六"), him = user("王经理");
		post("planTask/save.htk", "personalNo=" + him + "&taskContent=" + URLEncoder.encode("月度盘点", "UTF-8") + "&partnerNo=&ccNo=" + me + ",");
		open(online(me, me, "月度盘点", "1"), "抄送计划", "月度盘点");
	}

	/**
	 * A schedule another user saves with me among its participants (as his app sends it) comes to my secretary as
	 * 日程消息, beside a plan of his (协助计划); 日程消息 lists the schedule and a tap opens it; cleared, only it leaves the inbox.
	 */
	@Test
	public void scheduleSavedWithMeShowsInTheSecretaryInbox() throws Exception {
		StubServer.start();
		String me = user("赵六"), him = user("王经理");
		post("planTask/save.htk", "personalNo=" + him + "&taskContent=plan" + me + "&partnerNo=" + me + ",&ccNo=");
		new URL("http://" + SysConstants.SERVER_IP + ":2736/jstx/calendar/saveCalendarInfo.ctl?userid=" + him + "&participants=" + me
				+ "&calendarContent=" + URLEncoder.encode("季度复盘", "UTF-8") + "&startTime=" + URLEncoder.encode("2026年12月20日 09:00", "UTF-8")
				+ "&endTime=" + URLEncoder.encode("2026年12月20日 11:00", "UTF-8")).openStream().close();

		Message_Notification_Activity inbox = inbox(online(me, me, "季度复盘", "2"));
		ScheduleSECActivity schedules = tap(inbox, "日程消息", ScheduleSECActivity.class);
		ListView list = (ListView) schedules.findViewById(R.id.lv_schedule);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王经理", ((TextView) row.findViewById(R.id.tv_noticeTitle)).getText().toString());
		assertEquals("2026年12月20日 09:00-11:00 季度复盘", ((TextView) row.findViewById(R.id.tv_noticeContent)).getText().toString());
		list.performItemClick(row, 0, 0);
		ScheduleDetailActivity schedule = StandInServerBase.next(schedules, ScheduleDetailActivity.class);
		StandInServerBase.waitFor(() -> "季度复盘".equals(((TextView) schedule.findViewById(R.id.tv_scheduleContent)).getText().toString()));

		schedules.findViewById(R.id.btn_file).performClick(); // 清空
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		schedules.onBackPressed();
		shadowOf(inbox).receiveResult(schedules.getIntent(), shadowOf(schedules).getResultCode(), shadowOf(schedules).getResultIntent());
		ListView kinds = list(inbox.getWindow().getDecorView());
		assertEquals(2, kinds.getAdapter().getCount());
		assertEquals("协助计划", kind(kinds, 1));
	}

	/** 新建计划 with a helper picked from the org chart: the helper gets the plan as 协助计划, whose list shows it. */
	@Test
	public void planHelperFindsThePlanInTheSecretaryInbox() throws Exception {
		StubServer.start();
		String me = user("赵六"), him = user("王经理");
		StubServer.store().put("employeeTree", "{\"ID\":\"" + me + "\",\"PID\":\"0\",\"TEXT\":\"赵六" + me + "\",\"LEAF\":0}");
		SharedPrefereceHelper.putString("userid", him);
		SharedPrefereceHelper.putString("userAisinNum", him);
		PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
		((TextView) plan.findViewById(R.id.biaoti_tv)).setText("月度铺货");
		plan.findViewById(R.id.zhongyao_tv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_jinji).performClick();
		((TextView) plan.findViewById(R.id.shijian_tv)).setText("2026-12-20");
		((TextView) plan.findViewById(R.id.neiron_tv)).setText("铺货" + me);
		plan.findViewById(R.id.xiezhu_tv).performClick();
		Intent pick = shadowOf(plan).getNextStartedActivityForResult().intent;
		ZzjgCricleActivity1 tree = Robolectric.buildActivity(ZzjgCricleActivity1.class, pick).setup().get();
		ListView people = (ListView) tree.findViewById(R.id.listView1);
		StandInServerBase.waitFor(() -> people.getAdapter() != null);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (("赵六" + me).equals(((Node) people.getAdapter().getItem(i)).getName())) {
				people.getAdapter().getView(i, null, people).findViewById(R.id.checkBox1).performClick();
			}
		}
		tree.findViewById(R.id.btn_file).performClick();
		shadowOf(plan).receiveResult(pick, 20, shadowOf(tree).getResultIntent());
		plan.findViewById(R.id.btn_file).performClick();
		StandInServerBase.waitFor(plan::isFinishing);

		open(online(me, me, "铺货" + me, "1"), "协助计划", "铺货" + me);
	}

	/** A company file, 员工手册 with these further fields, that the office pushes to me by its system; gives 行政更新 opened
	 *  from my secretary's inbox. */
	private static AdminUpdateDetailActivity companyFilePushed(String fields) throws Exception {
		StubServer.start();
		String me = user("赵六");
		Socket office = StandInServerBase.connectAs("office");
		StandInServerBase.send(office, "{\"model\":\"minisec\",\"tousername\":\"" + me + "\",\"TYPE\":\"7\",\"TITLE\":\"行政更新\","
				+ "\"CONTENT\":\"行政新增内容：员工手册\",\"TIME\":\"" + System.currentTimeMillis() + "\",\"fileName\":\"员工手册\"," + fields + "}");
		StandInServerBase.waitFor(() -> StubServer.store().find("push", "receiver", me) != null);
		office.close();
		return tap(inbox(online(me, me, "行政新增内容：员工手册", "1")), "行政更新", AdminUpdateDetailActivity.class);
	}

	/** A company file the office adds is pushed to me by its system: 行政更新 lists the file and a tap opens it. */
	@Test
	public void companyFileShowsInTheSecretaryInbox() throws Exception {
		AdminUpdateDetailActivity files = companyFilePushed("\"filePath\":\"files/4711.pdf\",\"fileNo\":\"4711\",\"fileFounder\":\"行政部\","
				+ "\"directoryNo\":\"3\",\"date\":\"" + System.currentTimeMillis() + "\"");
		ListView list = ((PullToRefreshListView) files.findViewById(R.id.pull_list)).getRefreshableView();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("员工手册", ((TextView) row.findViewById(R.id.plan_list_text)).getText().toString());
		list.performItemClick(row, 1, 0);
		assertEquals(FileShowActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
		assertEquals(4711, SharedPrefereceHelper.getInt("fileNo", 0));
	}

	/** A company file pushed with no date still opens 行政更新, listed under its name. */
	@Test
	public void companyFileWithoutADateIsListed() throws Exception {
		AdminUpdateDetailActivity files = companyFilePushed("\"fileNo\":\"4711\"");
		ListView list = ((PullToRefreshListView) files.findViewById(R.id.pull_list)).getRefreshableView();
		assertEquals("员工手册", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.plan_list_text)).getText().toString());
	}

	/** The newest company file (行政更新's first row) deleted: the inbox's 行政更新 row names the one now newest. */
	@Test
	public void deletedNewestCompanyFileLeavesTheInboxNamingTheNext() throws Exception {
		StubServer.start();
		String me = user("赵六");
		Socket office = StandInServerBase.connectAs("office");
		for (String[] file : new String[][] { { "员工手册", "4711" }, { "考勤制度", "4712" } }) {
			StandInServerBase.send(office, "{\"model\":\"minisec\",\"tousername\":\"" + me + "\",\"TYPE\":\"7\",\"TITLE\":\"行政更新\","
					+ "\"CONTENT\":\"行政新增内容：" + file[0] + "\",\"TIME\":\"" + System.currentTimeMillis() + "\",\"fileName\":\"" + file[0]
					+ "\",\"filePath\":\"files/" + file[1] + ".pdf\",\"fileNo\":\"" + file[1] + "\",\"fileFounder\":\"行政部\",\"directoryNo\":\"3\","
					+ "\"date\":\"" + System.currentTimeMillis() + "\"}");
		}
		StandInServerBase.waitFor(() -> StubServer.store().rows("push").stream().filter(p -> me.equals(Store.text(p.get("receiver")))).count() == 2);
		office.close();

		Message_Notification_Activity inbox = inbox(online(me, me, "行政新增内容：考勤制度", "2"));
		assertEquals("白板", ((TextView) ((ViewGroup) inbox.findViewById(R.id.baiban_imge)).getChildAt(0)).getText().toString());
		AdminUpdateDetailActivity files = tap(inbox, "行政更新", AdminUpdateDetailActivity.class);
		ListView list = ((PullToRefreshListView) files.findViewById(R.id.pull_list)).getRefreshableView();
		assertEquals("考勤制度", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.plan_list_text)).getText().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("员工手册", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.plan_list_text)).getText().toString());

		files.onBackPressed();
		shadowOf(inbox).receiveResult(shadowOf(inbox).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, shadowOf(files).getResultIntent());
		ListView kinds = list(inbox.getWindow().getDecorView());
		String shown = null;
		for (int i = 1; i < kinds.getAdapter().getCount(); i++) {
			if ("行政更新".equals(kind(kinds, i))) {
				shown = ((TextView) kinds.getAdapter().getView(i, null, kinds).findViewById(R.id.noti_tv_msg)).getText().toString();
			}
		}
		assertEquals("行政新增内容：员工手册", shown);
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
		StandInServerBase.waitFor(() -> list.getAdapter().getCount() == 1);
		post("planTask/save.htk", "personalNo=P018&taskContent=later&planContent=later&partnerNo=P017,&ccNo=");
		Minisec_messageActivity again = Robolectric.buildActivity(Minisec_messageActivity.class, plans.getIntent()).setup().get();
		ListView kept = list(again.getWindow().getDecorView());
		StandInServerBase.waitFor(() -> kept.getAdapter().getCount() > 1);
		assertEquals(2, kept.getAdapter().getCount());
		assertEquals("later", ((TextView) kept.getAdapter().getView(1, null, kept).findViewById(R.id.minisec_title)).getText().toString());
	}

	/** 12 notices another user called me to: 通知公告 lists 10, pulling up adds the other two once. */
	@Test
	public void noticesPageByPullingUp() throws Exception {
		StubServer.start();
		String me = user("赵六"), him = user("行政部");
		for (int i = 0; i < 12; i++) {
			post("notice/save.htk", "personalNo=" + him + "&noticeTitle=notice" + i + "&noticeDate=2026-12-19%2015:00&patingUserId=" + me + ",");
		}
		SharedPrefereceHelper.putString("userAisinNum", me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Minisec_messageActivity.class).putExtra("notiType", "5").putExtra("name", "通知公告");
		Minisec_messageActivity notices = Robolectric.buildActivity(Minisec_messageActivity.class, intent).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) notices.findViewById(R.id.scroll_parent);
		ListView rows = refresh.getRefreshableView();
		StandInServerBase.waitFor(() -> rows.getAdapter() != null);
		android.widget.ListAdapter shown = ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		StandInServerBase.waitFor(() -> shown.getCount() >= 10);
		assertEquals(10, shown.getCount());
		ApprovalJobsTest.pullUp(refresh);
		StandInServerBase.waitFor(() -> shown.getCount() > 10);
		assertEquals(12, shown.getCount());
	}

	/**
	 * A friend request kept while I was away comes right after the login answer, before the login screen has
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
		StandInServerBase.type(login, R.id.et_username, "13900000008");
		StandInServerBase.type(login, R.id.et_password, "123456");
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
