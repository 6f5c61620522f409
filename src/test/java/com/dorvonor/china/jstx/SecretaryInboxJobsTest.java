/*
 * Robolectric tests for the secretary inbox's notices, run against the stub server that is started
 * before each test with "7" saved as the current userid. The helper notice writes notices straight
 * into the local CircleMsgDB. CircleNotifiActivity lists them, and VerifyDialog answers them: its
 * agree or ignore button updates the stub store and the notice's agree field, which reads "1"
 * after agreeing and "2" after ignoring, with "0" as seeded. One test drives the whole path:
 * creating a group, another user's join request over HTTP, login and the pushed notification. The
 * adapter test feeds rows directly to Message_Notification_adapter to check time labels and unread
 * badges.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CreateCircle;
import com.dorvonor.china.jstx.activity.VerifyDialog;
import com.dorvonor.china.jstx.adapter.Message_Notification_adapter;
import com.dorvonor.china.jstx.db.CircleMsgDB;
import com.dorvonor.china.jstx.db.CircleMsgModel;
import com.dorvonor.china.jstx.model.MinisecDBModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The group notices of the secretary inbox; a join request answered from its notice reaches
 * the stand-in and the notice list shows it handled; the inbox rows' time labels and badges.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretaryInboxJobsTest {

	/**
	 * Runs before each test, so every notice written by notice lands under the same userid, "7",
	 * that the screens read.
	 */
	@Before
	public void signIn() {
		StubServer.start();
		SharedPrefereceHelper.putString("userid", "7");
	}

	/**
	 * Polls at most 500 times, 20 ms apart, which is about ten seconds. After each sleep it runs
	 * the main looper's queued work, so results posted from background threads reach the views. On
	 * timeout it returns quietly, leaving the following assertion to report the failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Files one notice for user "7" from sender "8", stamped now, with groupId built from the
	 * msgId ("n3" gives "gn3"); type and agree decide how the list shows it and whether a tap
	 * opens anything.
	 */
	private static void notice(String msgId, String type, String agree) {
		CircleMsgModel model = new CircleMsgModel();
		model.setMsgId(msgId);
		model.setType(type);
		model.setAgree(agree);
		model.setGroupId("g" + msgId);
		model.setFriendId("8");
		model.setContent("李四申请加入 " + msgId);
		model.setTime(String.valueOf(System.currentTimeMillis()));
		CircleMsgDB.insertMinisec(RuntimeEnvironment.getApplication(), "7", model);
	}

	/**
	 * A second user asks to join my group (as that user's app sends it); once my app is online the stand-in's push
	 * shows the notification, and the group notice answered from the list reaches the stand-in.
	 */
	@Test
	public void joinRequestAgreedFromItsNotice() throws Exception {
		StubServer.store().put("user", "{\"userid\":\"7\",\"username\":\"u7\",\"password\":\"123456\"}");
		StubServer.store().put("user", "{\"userid\":\"8\",\"userNickName\":\"李四\"}");
		// An empty "ids" extra creates the group with no invited members.
		CreateCircle create = Robolectric.buildActivity(CreateCircle.class, new Intent().putExtra("ids", "")).setup().get();
		((EditText) create.findViewById(R.id.mCircleName)).setText("华东销售群");
		create.findViewById(R.id.mCreateButton).performClick();
		waitFor(() -> StubServer.store().find("group", "name", "华东销售群") != null);
		// The group id is read from the store only after the create request has reached it.
		String group = StubServer.store().find("group", "name", "华东销售群").get("id").getAsString();
		// The join request goes straight to the stub server's HTTP endpoint as user 8's app would
		// send it, so the groupApply row exists before my app logs in.
		new URL("http://" + SysConstants.SERVER_IP + ":2736/jstx/group/applyToJoin.ctl?userid=8&groupid=" + group)
				.openStream().close();
		JsonObject apply = StubServer.store().find("groupApply", "groupId", group);

		// The saved username and password make LoginService log in as u7.
		SharedPrefereceHelper.putString("username", "u7");
		SharedPrefereceHelper.putString("password", "123456");
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginService.class);
		Robolectric.buildIntentService(LoginService.class, login).create().startCommand(0, 1);
		StandInServerBase.startNext(ServiceSubclass.class);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("您的好友李四,申请加入你的群：华东销售群",
				shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
		CircleNotifiActivity notices = Robolectric.buildActivity(CircleNotifiActivity.class).setup().get();
		assertEquals("白板", ((TextView) ((ViewGroup) notices.findViewById(R.id.baiban_imge)).getChildAt(0)).getText().toString());
		ListView list = (ListView) notices.findViewById(R.id.listView1);
		// populateItems lays the list out, so its child rows exist for findViewById.
		shadowOf(list).populateItems();
		assertEquals("未处理", ((TextView) list.getChildAt(0).findViewById(R.id.circle_agree)).getText().toString());

		shadowOf(list).performItemClick(0);
		// The tap only records the started intent; the test builds VerifyDialog from that intent
		// itself.
		Intent next = shadowOf(notices).getNextStartedActivity();
		assertEquals(VerifyDialog.class.getName(), next.getComponent().getClassName());
		VerifyDialog dialog = Robolectric.buildActivity(VerifyDialog.class, next).setup().get();
		dialog.findViewById(R.id.btn_agree).performClick();
		waitFor(dialog::isFinishing);

		assertTrue(dialog.isFinishing());
		assertEquals("true", apply.get("flag").getAsString());
		// The local notice is looked up by the server's apply id, so agreeing must have marked the
		// notice stored under that id.
		assertEquals("1", CircleMsgDB.fetchMinisec(notices, apply.get("id").getAsString()).get(0).getAgree());
		// The main looper is run and the list laid out again, so the row shows the changed state.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).populateItems();
		assertEquals("同意", ((TextView) list.getChildAt(0).findViewById(R.id.circle_agree)).getText().toString());
	}

	/** A friend request (type 5): agreeing accepts the request at the server; ignoring only marks it. */
	@Test
	public void friendRequestAgreedOrIgnored() throws Exception {
		notice("n3", "5", "0");
		notice("n4", "5", "0");
		// Only n3 gets a matching friendApply row in the store, since only agreeing is checked
		// against the server.
		JsonObject request = StubServer.store().put("friendApply", "{\"id\":\"n3\",\"userid\":\"8\",\"friendname\":\"7\"}");
		VerifyDialog agree = answer("n3", R.id.btn_agree);
		waitFor(agree::isFinishing);
		assertEquals("1", request.get("status").getAsString());
		assertEquals("1", CircleMsgDB.fetchMinisec(agree, "n3").get(0).getAgree());

		VerifyDialog ignore = answer("n4", R.id.btn_ignore);
		// Asserted without waiting: the ignore click has finished the dialog by the time it
		// returns.
		assertTrue(ignore.isFinishing());
		assertEquals("2", CircleMsgDB.fetchMinisec(ignore, "n4").get(0).getAgree());
	}

	/**
	 * Builds VerifyDialog as a friend request (type "5") for the given msgId, clicks the given
	 * button and returns the activity. Work started by the click may still be pending, so callers
	 * wait when they need its result.
	 */
	private static VerifyDialog answer(String msgId, int button) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyDialog.class);
		intent.putExtra("type", "5");
		intent.putExtra("msgId", msgId);
		intent.putExtra("content", "李四请求加为好友");
		VerifyDialog dialog = Robolectric.buildActivity(VerifyDialog.class, intent).setup().get();
		dialog.findViewById(button).performClick();
		return dialog;
	}

	/**
	 * An inbox row's time: today only the time, earlier this year month, day and time, before that
	 * the date; the unread badge only for a count other than "0".
	 */
	@Test
	public void inboxRowsShowTheirTimeAndUnreadCount() throws Exception {
		Calendar now = Calendar.getInstance();
		Calendar earlier = (Calendar) now.clone();
		// The second row is moved two days but kept in the current year. After the third day of
		// the year it goes two days back. On day 2 it goes forward to day 4, still not today.
		earlier.add(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) > 3 ? -2 : 2);
		Calendar lastYear = (Calendar) now.clone();
		lastYear.add(Calendar.YEAR, -1);
		ArrayList<MinisecDBModel> rows = new ArrayList<MinisecDBModel>();
		// The counts "3", "0" and "" test the badge: only "3" should show it.
		rows.add(inboxRow("5", now, "3"));
		rows.add(inboxRow("2", earlier, "0"));
		rows.add(inboxRow("6", lastYear, ""));
		Message_Notification_adapter adapter = new Message_Notification_adapter(RuntimeEnvironment.getApplication(), rows);

		assertEquals(new SimpleDateFormat("HH:mm").format(now.getTime()), date(adapter, 0));
		assertEquals(View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.noti_drop).getVisibility());
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(earlier.getTime()), date(adapter, 1));
		assertEquals(View.INVISIBLE, adapter.getView(1, null, null).findViewById(R.id.noti_drop).getVisibility());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime()), date(adapter, 2));
		assertEquals(View.INVISIBLE, adapter.getView(2, null, null).findViewById(R.id.noti_drop).getVisibility());
	}

	private static MinisecDBModel inboxRow(String type, Calendar time, String count) {
		MinisecDBModel row = new MinisecDBModel();
		row.setTYPE(type);
		row.setTITLE("会议");
		row.setCONTENT("周五例会");
		row.setTIME(String.valueOf(time.getTimeInMillis()));
		row.setCOUNT(count);
		return row;
	}

	/**
	 * Each call inflates a fresh row, with no view to reuse and no parent, and reads its date
	 * label.
	 */
	private static String date(Message_Notification_adapter adapter, int position) {
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.noti_tv_date)).getText().toString();
	}

	@Test
	public void handledNoticeOpensNothing() {
		// The type "4" notice is stored already answered (agree "2"), so tapping it must start no
		// activity.
		notice("n2", "4", "2");
		CircleNotifiActivity notices = Robolectric.buildActivity(CircleNotifiActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.listView1);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertEquals(null, shadowOf(notices).getNextStartedActivity());
	}
}
