/*
 * Robolectric tests that drive the chat history screen (PersonalMsg), the collected-messages
 * screen (CollectMsg) and a group chat against the stub server. Before each test, signIn starts
 * the stub server, adds friend 8 to its store and saves local user 7 in shared preferences. Each
 * test then seeds more chat records with message(), opens the screen the way a user would (profile
 * row, popup menu, long-press menu) and polls with waitFor until the list adapter, reached through
 * BatchSendJobsTest.rows, holds the expected rows. Shared state lives in the StubServer store and
 * the SharedPrefereceHelper keys, so later steps read what earlier steps put there.
 */
package com.dorvonor.china.jstx;

import static com.dorvonor.china.jstx.ChatJobsTest.openChatWith;
import static com.dorvonor.china.jstx.ChatJobsTest.stored;
import static com.dorvonor.china.jstx.ChatJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.activity.GroupCommunityJobsTest;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.tools.SysConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import stubserver.StubServer;

/**
 * The chat history with a friend, opened from the friend's profile, as the stand-in keeps
 * it, and narrowed to one kind of message; a message collected in the chat among the collected (更多 > 收藏).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryJobsTest {

	@Before
	public void signIn() {
		StubServer.start();
		// Friend 8, nicknamed 李四, is the one most tests chat with; tests that need a different
		// friend put their own user record under the same "user" key.
		StubServer.store().put("user", "{\"userid\":\"8\",\"username\":\"13800000008\",\"userNickName\":\"李四\",\"password\":\"123456\","
				+ "\"userIcon\":\"\",\"userMobilephone\":\"13800000008\",\"userSex\":\"0\",\"isFriend\":\"0\"}");
		// The local user is "7", the id that message() names 张三 and that every seeded message goes
		// to or comes from.
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("password", "123456");
		SharedPrefereceHelper.putString("isOffice", "1");
	}

	/**
	 * Stores one chat record. The msgid is "h" plus the date, so now + 1000 becomes "h" followed
	 * by that number, and two messages seeded with the same date get the same id. createTime is
	 * the same instant formatted in the default time zone. text is pasted into the JSON as it is,
	 * so it must hold no double quote or backslash.
	 */
	private static void message(String from, String to, String type, String text, long date) {
		StubServer.store().put("chat", "{\"model\":\"chat\",\"msgid\":\"h" + date + "\",\"username\":\"" + from + "\",\"tousername\":\"" + to
				+ "\",\"receiver\":\"" + to + "\",\"fromGroupId\":\"\",\"messageType\":\"" + type + "\",\"message\":\"" + text
				+ "\",\"date\":" + date + ",\"createTime\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date)) + "\",\"userNickName\":\"" + ("7".equals(from) ? "张三" : "李四") + "\",\"userIcon\":\"\"}");
	}

	/** The history with a friend, as his profile's "查看聊天记录" opens it. */
	private static PersonalMsg historyFromTheProfile(String friend) throws Exception {
		// The friend's profile is started with cUserId, the extra that names whose profile it is.
		Intent profile = new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity1.class);
		profile.putExtra("cUserId", friend);
		FriendInfoActivity1 info = Robolectric.buildActivity(FriendInfoActivity1.class, profile).setup().get();
		// Clicking before the row has a listener would do nothing, so the test waits until the
		// profile has attached one.
		waitFor(() -> info.findViewById(R.id.layout_chathistory).hasOnClickListeners());
		info.findViewById(R.id.layout_chathistory).performClick();
		// The history is built from the intent the profile actually started, so it gets the same
		// extras the app passes.
		return Robolectric.buildActivity(PersonalMsg.class, shadowOf(info).getNextStartedActivity()).setup().get();
	}

	/** A day picked in the filter's date field. */
	private static void pickDay(View filter, int field, int year, int month, int day) {
		// After the click, the looper is idled so the date dialog is shown before it is read as
		// the latest dialog.
		filter.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, as in DatePicker: (2020, 2, 2) is 2 March 2020.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after OK lets the dialog's listener write the chosen day into the field before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 筛选, one kind of message, 确定. */
	private static void filterBy(PersonalMsg history, int kind) {
		history.findViewById(R.id.btn_file).performClick();
		// The filter opens as a popup window, so its views are found through the popup's content
		// view, not the activity.
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		shadowOf(Looper.getMainLooper()).idle();
		GridView kinds = (GridView) filter.findViewById(R.id.gv_selection);
		// There is no layout pass under Robolectric, so the grid's children are created by hand;
		// without this, getChildAt(kind) would be null.
		shadowOf(kinds).populateItems();
		// kind is the grid position, passed as both the position and the id. The tests use 2 for
		// 文字 and 3 for 语音.
		kinds.performItemClick(kinds.getChildAt(kind), kind, kind);
		filter.findViewById(R.id.tv_makesure).performClick();
	}

	@Test
	public void historyWithAFriendFromTheProfile() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("8");
		((EditText) chat.findViewById(R.id.et_content)).setText("明天几点到");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("8", "明天几点到") != null);
		// The seeded dates come after the message just sent, so the history order is the sent
		// text, then 上午十点, then the image.
		long now = System.currentTimeMillis();
		message("8", "7", "0", "上午十点", now + 1000);
		message("8", "7", "2", "http://127.0.0.3/a.jpg", now + 2000);
		// This message is from user 9, not 8, so it must not appear in the history with 8; that is
		// why three rows are expected, not four.
		message("9", "7", "0", "不是这段对话", now + 3000);

		PersonalMsg history = historyFromTheProfile("8");
		ListView list = history.getAListView();
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() == 3);
		assertEquals(3, BatchSendJobsTest.rows(list).getCount());
		assertEquals("明天几点到", ((Chat) BatchSendJobsTest.rows(list).getItem(0)).getContent());
		assertEquals("上午十点", ((Chat) BatchSendJobsTest.rows(list).getItem(1)).getContent());

		filterBy(history, 2); // 文字
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() == 2);
		assertEquals(2, BatchSendJobsTest.rows(list).getCount());
		// With the text filter, the image is dropped; the remaining row's type 0 matches the
		// messageType "0" that was seeded.
		assertEquals(0, ((Chat) BatchSendJobsTest.rows(list).getItem(1)).getMsgType());

		// No voice in this chat: the list empties and says so.
		filterBy(history, 3); // 语音
		waitFor(() -> "无此类型聊天记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, BatchSendJobsTest.rows(list).getCount());
	}

	/** 12 messages with a friend: the history shows the latest 10, and pulling it down at its top adds the two before them. */
	@Test
	public void olderMessagesLoadByPullingDown() throws Exception {
		// User 12 replaces friend 8 so this history holds only the twelve seeded messages.
		StubServer.store().put("user", "{\"userid\":\"12\",\"username\":\"13800000012\",\"userNickName\":\"李四\",\"password\":\"123456\","
				+ "\"userIcon\":\"\",\"userMobilephone\":\"13800000012\",\"userSex\":\"0\",\"isFriend\":\"0\"}");
		long now = System.currentTimeMillis();
		// The messages are one second apart: 第0条 is the oldest and 第11条 the newest.
		for (int i = 0; i < 12; i++) {
			message("12", "7", "0", "第" + i + "条", now + i * 1000);
		}
		PersonalMsg history = historyFromTheProfile("12");
		ListView list = history.getAListView();
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() == 10);
		// The first page is the latest ten, 第2条 to 第11条, so its top row is 第2条.
		assertEquals("第2条", ((Chat) BatchSendJobsTest.rows(list).getItem(0)).getContent());
		// The list is scrolled to its top first, because the pull-down below acts at the top of
		// the list.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long time = android.os.SystemClock.uptimeMillis();
		for (int[] at : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 100}, {android.view.MotionEvent.ACTION_MOVE, 150},
				{android.view.MotionEvent.ACTION_MOVE, 1000}, {android.view.MotionEvent.ACTION_UP, 1000}}) {
			// A drag from y 100 down to y 1000 at x 10: down, two moves, then up. All events carry
			// the same timestamps.
			list.onTouchEvent(android.view.MotionEvent.obtain(time, time, at[0], 10, at[1], 0));
		}
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() == 12);
		assertEquals(12, BatchSendJobsTest.rows(list).getCount());
		// The two older messages are added above the page, so 第0条 is now first.
		assertEquals("第0条", ((Chat) BatchSendJobsTest.rows(list).getItem(0)).getContent());
	}

	/** 筛选 with a start and an end day: the messages of those days and the days between, no others. */
	@Test
	public void dayFilterKeepsTheDaysFromStartToEnd() throws Exception {
		StubServer.store().put("user", "{\"userid\":\"11\",\"username\":\"13800000011\",\"userNickName\":\"赵六\",\"userIcon\":\"\","
				+ "\"userMobilephone\":\"13800000011\",\"userSex\":\"0\",\"isFriend\":\"0\"}");
		// Calendar months are zero-based (2 = March). The hours sit near the day edges: 18:00 on
		// the 1st, 08:00 on the 2nd, 23:00 on the 5th and 00:30 on the 6th.
		message("11", "7", "0", "三月一日", new GregorianCalendar(2020, 2, 1, 18, 0).getTimeInMillis());
		message("11", "7", "0", "三月二日", new GregorianCalendar(2020, 2, 2, 8, 0).getTimeInMillis());
		// This message goes from 7 to 11, so the history includes both directions.
		message("7", "11", "0", "三月五日", new GregorianCalendar(2020, 2, 5, 23, 0).getTimeInMillis());
		message("11", "7", "0", "三月六日", new GregorianCalendar(2020, 2, 6, 0, 30).getTimeInMillis());
		PersonalMsg history = historyFromTheProfile("11");
		ListView list = history.getAListView();
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() == 4);

		history.findViewById(R.id.btn_file).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pickDay(filter, R.id.tv_time1, 2020, 2, 2);
		// The range is 2 to 5 March. The 23:00 message on the 5th is kept and the 00:30 one on the
		// 6th is not, so the end day counts in full.
		pickDay(filter, R.id.tv_time2, 2020, 2, 5);
		filter.findViewById(R.id.tv_makesure).performClick();
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() == 2);
		assertEquals(2, BatchSendJobsTest.rows(list).getCount());
		assertEquals("三月二日", ((Chat) BatchSendJobsTest.rows(list).getItem(0)).getContent());
		assertEquals("三月五日", ((Chat) BatchSendJobsTest.rows(list).getItem(1)).getContent());
	}

	/**
	 * 消息往来 on a member's head in a group chat: his messages in that group, once each, even
	 * though my own later ones are kept once per member and would fill the first page.
	 */
	@Test
	public void memberHistoryFromTheGroupChat() throws Exception {
		// Creates a group named 项目群 with members 8, 9 and 10; the returned id becomes the
		// FriendModel's group id.
		String id = GroupCommunityJobsTest.createGroup("项目群", "8,9,10,", 4);
		FriendModel group = new FriendModel();
		group.setType("1");
		group.setUserid("7");
		group.setGroupId(id);
		group.setContent("项目群");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivQunMsgDetailActivity.class);
		intent.putExtra("FriendModel", group);
		PrivQunMsgDetailActivity chat = Robolectric.buildActivity(PrivQunMsgDetailActivity.class, intent).setup().get();
		EditText input = (EditText) chat.findViewById(R.id.et_content);
		input.setText("大家好");
		chat.findViewById(R.id.btn_send).performClick();
		// The greeting is waited for until it is stored for member 10.
		waitFor(() -> stored("10", "大家好") != null);

		// A raw socket acts as member 8: it sends a relogin line, then a newline-terminated chat
		// line carrying the group id.
		Socket member = new Socket(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
		member.getOutputStream().write(("{\"model\":\"relogin\",\"username\":\"8\"}\n{\"model\":\"chat\",\"msgid\":\"g6a\","
				+ "\"username\":\"8\",\"tousername\":\"7\",\"fromGroupId\":\"" + id + "\",\"message\":\"我在路上\",\"messageType\":\"0\","
				+ "\"date\":" + System.currentTimeMillis() + "}\n").getBytes(StandardCharsets.UTF_8));
		// Starting the service lets the app pick up his message; after that the chat shows two
		// rows, the greeting and his message.
		StandInServerBase.startNext(MyService.class);
		waitFor(() -> ChatJobsTest.rows(chat).getCount() == 2);
		member.close();
		for (String text : new String[] { "一", "二", "三", "四" }) {
			input.setText(text);
			chat.findViewById(R.id.btn_send).performClick();
			// Each text is waited for before the next is typed, so the four are stored in order.
			waitFor(() -> stored("10", text) != null);
		}

		ListView rows = chat.getAListView();
		// The rows are created by hand so his row can be found by its tv_content and his head
		// image clicked.
		shadowOf(rows).populateItems();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView text = (TextView) rows.getChildAt(i).findViewById(R.id.tv_content);
			if (text != null && "我在路上".equals(text.getText().toString())) {
				rows.getChildAt(i).findViewById(R.id.headImageView).performClick();
			}
		}
		// btn_msgEx is the popup item that opens his history, which is then built from the chat's
		// started intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_msgEx).performClick();
		PersonalMsg history = Robolectric.buildActivity(PersonalMsg.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("白板", ((TextView) ((ViewGroup) history.findViewById(R.id.baiban_imge)).getChildAt(0)).getText().toString());
		ListView list = history.getAListView();
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() > 0);
		// Exactly one row: his single message, even though many rows of mine were stored in the
		// group.
		assertEquals(1, BatchSendJobsTest.rows(list).getCount());
		assertEquals("我在路上", ((Chat) BatchSendJobsTest.rows(list).getItem(0)).getContent());
	}

	@Test
	public void messageCollectedInTheChatShowsAmongTheCollected() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("8");
		((EditText) chat.findViewById(R.id.et_content)).setText("合同模板");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("8", "合同模板") != null);
		// The menu is found by the message's text, so the sent row must already be in the chat.
		BatchSendJobsTest.menuOf(chat, "合同模板").clickOnItem(2); // 收藏

		// The collected row for the text shows 评论 on its second icon.
		assertEquals("评论", ((TextView) collected("合同模板").findViewById(R.id.img_icon2)).getText().toString());
	}

	/** 搜索 among the collected with a start and an end day, then 查询: the list shows that day's message (before, it stayed as it was). */
	@Test
	public void searchAmongTheCollectedShowsTheDaysAsked() throws Exception {
		// Month 3 is April. Both messages come from 88, a user with no record in the store.
		message("88", "7", "0", "四月三日", new GregorianCalendar(2021, 3, 3, 9, 0).getTimeInMillis());
		message("88", "7", "0", "四月九日", new GregorianCalendar(2021, 3, 9, 9, 0).getTimeInMillis());
		// The collectMsg preference is set to "1" before the screen is built.
		SharedPrefereceHelper.putString("collectMsg", "1"); // as 更多 > 收藏 opens it
		CollectMsg collected = Robolectric.buildActivity(CollectMsg.class).setup().get();
		collected.findViewById(R.id.btn_file).performClick();
		// The date fields belong to the activity's own layout, so they are found from its decor
		// view.
		pickDay(collected.getWindow().getDecorView(), R.id.tv_time1, 2021, 3, 3);
		pickDay(collected.getWindow().getDecorView(), R.id.tv_time2, 2021, 3, 3);
		collected.findViewById(R.id.btn_chaxun).performClick();
		ListView list = (ListView) collected.findViewById(R.id.lv_privmsg);
		// The wait checks the content too, because the list may already hold rows from before the
		// search.
		waitFor(() -> BatchSendJobsTest.rows(list).getCount() == 1 && "四月三日".equals(((Chat) BatchSendJobsTest.rows(list).getItem(0)).getContent()));
		assertEquals(1, BatchSendJobsTest.rows(list).getCount());
		assertEquals("四月三日", ((Chat) BatchSendJobsTest.rows(list).getItem(0)).getContent());
	}

	/** The collected messages (更多 > 收藏) and a chat's hidden ones (查看隐藏消息), turned with the phone, stay what was opened. */
	@Test
	public void collectedAndHiddenTurnedStaySo() throws Exception {
		SharedPrefereceHelper.putString("collectMsg", "1"); // as 更多 > 收藏 opens it
		// recreate() rebuilds the activity as turning the phone does; the title must still read
		// 收藏.
		assertEquals("收藏", ((TextView) Robolectric.buildActivity(CollectMsg.class).setup().recreate().get().findViewById(R.id.client)).getText().toString());
		FriendModel friend = new FriendModel();
		friend.setType("0");
		friend.setFromUserId("8");
		SharedPrefereceHelper.putString("WatchHide", "1"); // as 查看隐藏消息 opens it
		// The hidden view is built with the friend's id, circle and model, and the WatchHide
		// preference is "1".
		Intent hidden = new Intent(RuntimeEnvironment.getApplication(), PersonalMsg.class).putExtra("cUserId", "8").putExtra("circleId", "8")
				.putExtra("circleName", "李四").putExtra("FriendModel", friend);
		assertEquals("李四", ((TextView) Robolectric.buildActivity(PersonalMsg.class, hidden).setup().recreate().get().findViewById(R.id.client)).getText().toString());
	}

	/** The row of the message with that content among the collected ones, as 更多 > 收藏 shows them (the chat table outlives a test). */
	private static View collected(String content) {
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		// Idling lets the main screen finish its start-up work before the 更多 menu is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.collect_msg).performClick();
		CollectMsg collected = Robolectric.buildActivity(CollectMsg.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) collected.findViewById(R.id.lv_privmsg);
		for (int i = 0; i < BatchSendJobsTest.rows(list).getCount(); i++) {
			if (content.equals(((Chat) BatchSendJobsTest.rows(list).getItem(i)).getContent())) {
				// A fresh row is built with no view to reuse, so it reflects the adapter's current
				// item.
				return BatchSendJobsTest.rows(list).getView(i, null, list);
			}
		}
		// Reached only when no collected message has exactly that content.
		throw new AssertionError(content + " is not among the collected");
	}

	/** 李四's voice message, collected from its long-press menu, plays among the collected (before, the menu had no 收藏, and the row crashed on a tap). */
	@Test
	public void voiceCollectedInTheChatPlaysAmongTheCollected() throws Exception {
		// The store holds a one-byte file under v85, the same name the message points to.
		StubServer.store().putFile("v85", new byte[] { 1 }); // his recording
		ChatJobsTest.receive("85", "{\"model\":\"chat\",\"msgid\":\"v85\",\"username\":\"85\",\"tousername\":\"7\",\"fromGroupId\":\"\",\"message\":\"3#v85\",\"userNickName\":\"李四\","
				+ "\"messageType\":\"1\",\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}", "3#v85");
		// The wait ensures his message is in the local chat table before the chat is opened.
		waitFor(() -> ChatTable.fetchUserAllDetailMsg(RuntimeEnvironment.getApplication(), "7", "85", "85", "1").size() == 1);
		PrivQunMsgDetailActivity chat = openChatWith("85");
		waitFor(() -> ChatJobsTest.rows(chat).getCount() == 1);
		ChatJobsTest.rows(chat).getView(0, null, chat.getAListView()).findViewById(R.id.ll_msg).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the voice message's long-press menu is 收藏.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 收藏

		// The recording's local path is registered with ShadowMediaPlayer, with a duration of 3000
		// ms, because the shadow needs media info for a data source before it can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SoundMeter.jstx_VOICE_PATH + "v85.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0)); // the phone plays it
		// Among the collected, a voice row's content is the file name v85.amr.
		View row = collected("v85.amr");
		row.findViewById(R.id.ll_msg).performClick();
		// Tapping the row shows the playback layout, which is the sign that playback started.
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutPlayAudio).getVisibility());
	}
}
