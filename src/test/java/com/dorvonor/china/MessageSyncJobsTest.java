package com.dorvonor.china;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dorvonor.china.jstx.StandInServerBase;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.BackUpsDialog;
import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.Store;
import stubserver.StubServer;

/** Chat messages the server kept (while offline, or as backup) or sends live come down into the chat database and the 消息 list. */
@RunWith(RobolectricTestRunner.class)
public class MessageSyncJobsTest extends StandInServerBase {

	private static JsonObject messageFor(String receiver, String delivered, String text) {
		return StubServer.store().put("chat", "{\"msgid\":\"" + UUID.randomUUID().toString().replace("-", "")
				+ "\",\"username\":\"9\",\"tousername\":\"" + receiver + "\",\"fromGroupId\":\"\",\"date\":"
				+ System.currentTimeMillis() + ",\"message\":\"" + text + "\",\"messageType\":\"0\",\"isOffice\":\"1\","
				+ "\"userNickName\":\"老张\",\"userIcon\":\"\",\"receiver\":\"" + receiver + "\",\"delivered\":\"" + delivered + "\"}");
	}

	/** MyService as the host runs it: one intent on its worker thread. */
	private static void run(Intent intent) {
		Robolectric.buildIntentService(MyService.class, intent).create().get().onHandleIntent(intent);
	}

	private static String stored(JsonObject message) {
		return ChatTable.fetchMsgIdMsg1(RuntimeEnvironment.getApplication(), Store.text(message.get("msgid"))).getContent();
	}

	/** After login MyService fetches the messages kept while offline, stores them and marks them read on the server. */
	@Test
	public void offlineMessagesAreFetchedAndAcknowledged() {
		String me = Store.text(signIn("123456").get("userid"));
		JsonObject kept = messageFor(me, "0", "离线消息");
		run(new Intent(RuntimeEnvironment.getApplication(), MyService.class));
		assertEquals("离线消息", stored(kept));
		assertEquals("1", Store.text(kept.get("delivered")));
	}

	/** Texts kept from someone in the office chat and from someone outside it: each row shows its own unread count. */
	@Test
	public void keptTextsCountOnTheirOwnRowWhateverTheOfficeFlag() {
		String me = Store.text(signIn("123456").get("userid"));
		messageFor(me, "0", "一");
		messageFor(me, "0", "二");
		JsonObject outside = messageFor(me, "0", "三");
		outside.addProperty("username", "8");
		outside.addProperty("isOffice", "2");
		run(new Intent(RuntimeEnvironment.getApplication(), MyService.class));
		assertEquals("2", talkWith("9").getTalkCount());
	}

	/**
	 * Two texts kept while I was away (one sent to me and another) and one live, from someone new: after login
	 * the 消息 list holds one row for the sender with the last text and the count 3; my copies are delivered, the other's not.
	 */
	@Test
	public void messagesFromSomeoneNewMakeOneConversationRow() throws Exception {
		JsonObject me = signIn("123456");
		String myId = Store.text(me.get("userid")), friendId = StubServer.store().nextId();
		StubServer.store().put("user", "{\"userid\":\"" + friendId + "\",\"userNickName\":\"老王\",\"password\":\"pw\"}");
		Socket friend = connectAs(friendId);
		say(friend, friendId, myId, "在吗");
		say(friend, friendId, myId + ",other" + friendId, "有个订单");
		waitFor(() -> StubServer.store().rows("chat").stream().filter(row -> myId.equals(Store.text(row.get("receiver")))).count() == 2);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, Store.text(me.get("userMobilephone")));
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		startNext(MyService.class);
		waitFor(() -> "2".equals(talkWith(friendId).getTalkCount()));
		say(friend, friendId, myId, "明天发货");
		startNext(MyService.class);
		waitFor(() -> "3".equals(talkWith(friendId).getTalkCount()));
		friend.close();

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SessionListFragment sessions = new SessionListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) sessions.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		List<UserSetting> rows = new ArrayList<UserSetting>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof UserSetting && friendId.equals(((UserSetting) row).getGroupId())) {
				rows.add((UserSetting) row);
			}
		}
		assertEquals(1, rows.size());
		assertEquals("明天发货", rows.get(0).getTalkContent());
		assertEquals("3", rows.get(0).getTalkCount());
		assertEquals("老王", rows.get(0).getTalkTitle());
		for (JsonObject kept : StubServer.store().rows("chat")) {
			if (Store.text(kept.get("username")).equals(friendId)) {
				assertEquals(myId.equals(Store.text(kept.get("receiver"))) ? "1" : "0", Store.text(kept.get("delivered")));
			}
		}
	}

	private static UserSetting talkWith(String friendId) {
		List<UserSetting> rows = UserSettingTable.selectMsgListFromArgs(RuntimeEnvironment.getApplication(), null,
				"groupId=?", new String[] { friendId }, null);
		return rows.isEmpty() ? new UserSetting() : rows.get(0);
	}

	/** The restore dialog as settings > 恢复备份 opens it. */
	private static BackUpsDialog openRestore(Activity settings) {
		BackUpsDialog dialog = new BackUpsDialog(settings);
		dialog.registerCast();
		dialog.show();
		return dialog;
	}

	/** Restore backup: intro, all messages, then the backup (one message to me, one I sent) lands in the chat database and the dialog closes. */
	@Test
	public void restoreBackup() throws Exception {
		String me = Store.text(signIn("123456").get("userid")), friendId = StubServer.store().nextId();
		JsonObject old = messageFor(me, "1", "备份的消息");
		StubServer.store().put("user", "{\"userid\":\"" + friendId + "\",\"userNickName\":\"老王\"}");
		Socket myOtherPhone = connectAs(me);
		say(myOtherPhone, me, friendId, "我发的消息");
		waitFor(() -> StubServer.store().find("chat", "receiver", friendId) != null);
		myOtherPhone.close();
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		BackUpsDialog dialog = openRestore(settings);
		dialog.findViewById(R.id.btn_ok).performClick();
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent started = shadowOf(settings).getNextStartedService();
		assertEquals("1", started.getStringExtra("BackUps"));
		assertEquals("", started.getStringExtra("startTime"));
		run(started);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("备份的消息", stored(old));
		assertEquals("我发的消息", stored(StubServer.store().find("chat", "receiver", friendId)));
		assertFalse(dialog.isShowing());
	}

	/** Backup rules: a custom range goes through the date step (a picked date as yyyy-MM-dd, none as ""); with nothing backed up only "nomsg" comes back. */
	@Test
	public void customRangeWithNothingBackedUp() {
		signIn("123456");
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		BackUpsDialog dialog = openRestore(settings);
		dialog.findViewById(R.id.btn_ok).performClick();
		dialog.findViewById(R.id.radio_custom).performClick();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertNull(shadowOf(settings).getNextStartedService());
		dialog.findViewById(R.id.tv_start_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(R.id.btn_ok).performClick();
		Intent started = shadowOf(settings).getNextStartedService();
		assertEquals("2025-01-05", started.getStringExtra("startTime"));
		assertEquals("", started.getStringExtra("endTime"));
		run(started);
		boolean nomsg = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			nomsg |= "nomsg".equals(sent.getAction());
		}
		assertTrue(nomsg);
	}
}
