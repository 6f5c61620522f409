package com.dorvonor.china.jstx;

import static com.dorvonor.china.jstx.ChatJobsTest.openChatWith;
import static com.dorvonor.china.jstx.ChatJobsTest.stored;
import static com.dorvonor.china.jstx.ChatJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.BatchDetailActivity;
import com.dorvonor.china.jstx.activity.BatchRecordListActivity;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.activity.SelectContact;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The batch assistant of the conversation list sends one text to the contacts chosen, each
 * gets it from the stand-in, and the batch record and the assistant's line show it; a text and a file
 * forwarded from a chat; clearing the records; nothing goes without a receiver or a text.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchSendJobsTest {

	@Before
	public void signIn() {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"8\",\"userNickName\":\"李四\",\"password\":\"123456\"}");
		StubServer.store().put("user", "{\"userid\":\"9\",\"userNickName\":\"王五\",\"password\":\"123456\"}");
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("password", "123456");
		SharedPrefereceHelper.putString("isOffice", "1");
		// The friend list as the friends tab keeps its last answer.
		FriendListAndCircleMessageHelper.putString("jsonstring", "{\"code\":\"0\",\"body\":[{\"type\":1,\"friends\":["
				+ "{\"friendid\":\"8\",\"userNickName\":\"李四\",\"username\":\"13800000008\",\"userIcon\":\"\"},"
				+ "{\"friendid\":\"9\",\"userNickName\":\"王五\",\"username\":\"13800000009\",\"userIcon\":\"\"}]}]}");
	}

	/** The batch screen to 李四 and 王五, as 选择联系人 hands them on. */
	static BatchDetailActivity batchTo89() {
		FriendModel chosen = new FriendModel();
		chosen.setType("6");
		chosen.setFromUserId("8,9");
		chosen.setUserNickName("李四,王五");
		Intent batchIntent = new Intent(RuntimeEnvironment.getApplication(), BatchDetailActivity.class);
		batchIntent.putExtra("FriendModel", chosen);
		return Robolectric.buildActivity(BatchDetailActivity.class, batchIntent).setup().get();
	}

	static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Picks every contact SelectContact lists (the list laid out with a height) and presses 完成. */
	static void pickAll(SelectContact select) throws Exception {
		ListView contacts = (ListView) select.findViewById(R.id.listView2);
		waitFor(() -> contacts.getAdapter().getCount() == 2);
		assertTrue("the list shows beside the letter bar", contacts.getHeight() > 0);
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			contacts.getAdapter().getView(i, null, contacts).findViewById(R.id.contactitem_layout).performClick();
		}
		select.findViewById(R.id.btn_file).performClick();
	}

	/**
	 * The long-press menu of my text in the chat, once the send has stored it locally and the chat shows
	 * all it stored (a reload of the chat between the socket's ack and that insert leaves it out until the insert's own reload).
	 */
	static ShadowAlertDialog menuOf(PrivQunMsgDetailActivity chat, String text) throws Exception {
		waitFor(() -> ChatTable.fetchUserAllDetailMsg(chat, "7", "8", "8", "1").stream().anyMatch(sent -> text.equals(sent.getContent()))
				&& ChatJobsTest.rows(chat).getCount() == ChatTable.fetchUserAllDetailMsg(chat, "7", "8", "8", "1").size());
		ListAdapter rows = ChatJobsTest.rows(chat);
		for (int i = 0; i < rows.getCount(); i++) {
			if (text.equals(((Chat) rows.getItem(i)).getContent())) {
				rows.getView(i, null, chat.getAListView()).findViewById(R.id.tv_content).performLongClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void batchTextReachesEveryChosenContact() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SessionListFragment sessions = new SessionListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) sessions.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		int assistant = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof UserSetting && "6".equals(((UserSetting) row).getType())) {
				assistant = i;
			}
		}
		list.performItemClick(null, assistant, assistant);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(BatchRecordListActivity.class.getName(), next.getComponent().getClassName());

		BatchRecordListActivity records = Robolectric.buildActivity(BatchRecordListActivity.class, next).setup().get();
		records.findViewById(R.id.tv_newBatch).performClick();
		SelectContact select = Robolectric.buildActivity(SelectContact.class, shadowOf(records).getNextStartedActivity()).setup().get();
		pickAll(select);
		BatchDetailActivity batch = Robolectric.buildActivity(BatchDetailActivity.class, shadowOf(select).getNextStartedActivity())
				.setup().get();
		((EditText) batch.findViewById(R.id.et_content)).setText("周五下午开会");
		batch.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("8", "周五下午开会") != null && stored("9", "周五下午开会") != null // and the app has stored it too (the assistant's line last)
				&& "周五下午开会".equals(UserSettingTable.selectMsgListFromArgs(batch, null, "userId=? and type=6", new String[] { "7" }, null).get(0).getTalkContent()));
		assertNotNull(stored("8", "周五下午开会"));
		assertEquals("7", stored("9", "周五下午开会").get("username").getAsString());

		BatchRecordListActivity after = Robolectric.buildActivity(BatchRecordListActivity.class).setup().get();
		ListView sent = (ListView) after.findViewById(R.id.lv_privmsg);
		waitFor(() -> rows(sent).getCount() == 1);
		assertEquals(1, rows(sent).getCount());
		assertEquals("周五下午开会", ((Chat) rows(sent).getItem(0)).getContent());
		assertEquals("周五下午开会", UserSettingTable.selectMsgListFromArgs(after, null, "userId=? and type=6", new String[] { "7" }, null)
				.get(0).getTalkContent());
	}

	/**
	 * Forwarding a text from a chat: the copy goes to each contact chosen, and the one for the
	 * friend of the open chat comes back into it.
	 */
	@Test
	public void forwardedTextReachesTheChosenAndShowsInTheChat() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("8");
		((EditText) chat.findViewById(R.id.et_content)).setText("报价单见附件");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("8", "报价单见附件") != null);
		menuOf(chat, "报价单见附件").clickOnItem(1); // 转发
		Intent forward = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(SelectContact.ZHUAN_FA_XIAO_XI, forward.getStringExtra(SelectContact.START_MODEL));

		SelectContact select = Robolectric.buildActivity(SelectContact.class, forward).setup().get();
		pickAll(select);
		waitFor(() -> select.isFinishing() && stored("9", "报价单见附件") != null); // the stand-in keeps it a moment after the app has written it
		assertNotNull(stored("9", "报价单见附件"));
		assertEquals(2, StubServer.store().rows("chat").stream().filter(row -> "8".equals(row.get("receiver").getAsString())
				&& "报价单见附件".equals(row.get("message").getAsString())).count());
		shadowOf(chat).receiveResult(forward, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		int shown = 0;
		for (int i = 0; i < ChatJobsTest.rows(chat).getCount(); i++) {
			shown += "报价单见附件".equals(((Chat) ChatJobsTest.rows(chat).getItem(i)).getContent()) ? 1 : 0;
		}
		assertEquals(2, shown);
	}

	/** A file forwarded from a chat is uploaded again; each contact chosen gets its stored name. */
	@Test
	public void forwardedFileIsUploadedForEveryChosen() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报价.pdf");
		Files.write(file.toPath(), "%PDF-1.4 报价".getBytes(StandardCharsets.UTF_8));
		Intent forward = new Intent(RuntimeEnvironment.getApplication(), SelectContact.class);
		forward.putExtra(SelectContact.START_MODEL, SelectContact.ZHUAN_FA_FILE);
		forward.putExtra(SelectContact.TARGET_ID, "8");
		forward.putExtra(SelectContact.FORWARDED_CONTENT, "文件");
		forward.putExtra(SelectContact.FORWARDED_URL, file.getPath());
		SelectContact select = Robolectric.buildActivity(SelectContact.class, forward).setup().get();
		pickAll(select);
		waitFor(() -> select.isFinishing() && StubServer.store().rows("chat").stream() // the stand-in keeps it a moment after the app has written it
				.anyMatch(row -> "9".equals(row.get("receiver").getAsString()) && "3".equals(row.get("messageType").getAsString())));

		JsonObject toNine = null;
		for (JsonObject row : StubServer.store().rows("chat")) {
			if ("9".equals(row.get("receiver").getAsString()) && "3".equals(row.get("messageType").getAsString())) {
				toNine = row;
			}
		}
		assertNotNull(toNine);
		assertEquals("pdf", toNine.get("fileType").getAsString());
		assertNotNull(StubServer.store().file(toNine.get("message").getAsString()));
		assertTrue("the receiver shows the name after the last _", toNine.get("message").getAsString().endsWith("_报价.pdf"));
		assertEquals(3, ((Chat) shadowOf(select).getResultIntent().getSerializableExtra(SelectContact.RETURN_CHAT)).getMsgType());
	}

	/** A picture forwarded from a chat whose file is no longer on the phone: the forward says it failed and the waiting dialog closes. */
	@Test
	public void forwardedPictureThatIsGoneSaysSo() throws Exception {
		Intent forward = new Intent(RuntimeEnvironment.getApplication(), SelectContact.class);
		forward.putExtra(SelectContact.START_MODEL, SelectContact.ZHUAN_FA_IMAGE);
		forward.putExtra(SelectContact.TARGET_ID, "8");
		forward.putExtra(SelectContact.FORWARDED_URL, new File(RuntimeEnvironment.getApplication().getCacheDir(), "removed.jpg").getPath());
		SelectContact select = Robolectric.buildActivity(SelectContact.class, forward).setup().get();
		pickAll(select);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("转发失败,请重新尝试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Clearing the batch records removes them and empties the assistant's line in the conversation list. */
	@Test
	public void clearingTheRecordsEmptiesTheAssistant() throws Exception {
		Chat sent = new Chat();
		sent.setType(6);
		sent.setContent("周一例会");
		sent.setMsgUUID("b1");
		sent.setTimeMillis(System.currentTimeMillis());
		sent.setIsOffice("1");
		ChatTable.insertChat(RuntimeEnvironment.getApplication(), "7", "8,9", sent);
		UserSetting assistant = new UserSetting();
		assistant.setUserId("7");
		assistant.setType("6");
		assistant.setTalkContent("周一例会");
		assistant.setCompanyId(AppApplication.getCompanyId());
		assistant.setIsOffice("1");
		UserSettingTable.insertConsumeMessage(RuntimeEnvironment.getApplication(), assistant);

		BatchRecordListActivity records = Robolectric.buildActivity(BatchRecordListActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_privmsg);
		waitFor(() -> rows(list).getCount() > 0);
		records.findViewById(R.id.right_buttonTitleBarBack).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(list).getCount());
		assertEquals("", UserSettingTable.selectMsgListFromArgs(records, null, "userId=? and type=6", new String[] { "7" }, null)
				.get(0).getTalkContent());
	}

	/** Tapping a file in the batch records whose copy on this phone is gone says so (before, the app crashed). */
	@Test
	public void recordedFileWhoseCopyIsGoneIsTappedSafely() throws Exception {
		Chat sent = new Chat();
		sent.setType(6);
		sent.setMsgType(3);
		sent.setViewType(4);
		sent.setContent("文件");
		sent.setFileType("pdf");
		sent.setFilePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "removed_报价.pdf").getPath());
		sent.setMsgUUID("bf1");
		sent.setTimeMillis(System.currentTimeMillis());
		sent.setIsOffice("1");
		ChatTable.insertChat(RuntimeEnvironment.getApplication(), "7", "8,9", sent);
		BatchRecordListActivity records = Robolectric.buildActivity(BatchRecordListActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_privmsg);
		waitFor(() -> rows(list).getCount() > 0);
		int row = 0;
		while (!"bf1".equals(((Chat) rows(list).getItem(row)).getMsgUUID())) row++;
		rows(list).getView(row, null, list).findViewById(R.id.imgSend).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(records.isFinishing());
	}

	/** A forward with no one chosen sends nothing and stays; an empty batch text is not sent. */
	@Test
	public void nothingGoesWithoutReceiverOrText() throws Exception {
		Intent forward = new Intent(RuntimeEnvironment.getApplication(), SelectContact.class);
		forward.putExtra(SelectContact.START_MODEL, SelectContact.ZHUAN_FA_XIAO_XI);
		forward.putExtra(SelectContact.FORWARDED_CONTENT, "无人接收");
		SelectContact select = Robolectric.buildActivity(SelectContact.class, forward).setup().get();
		select.findViewById(R.id.btn_file).performClick();
		assertEquals("请先确定接收者！", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		BatchDetailActivity batch = batchTo89();
		assertEquals("你已选择2个联系人:", ((TextView) batch.findViewById(R.id.tv_selectNum)).getText().toString());
		((EditText) batch.findViewById(R.id.et_content)).setText("   ");
		batch.findViewById(R.id.btn_send).performClick();
		assertEquals(batch.getString(R.string.liao_tian_not_null), ShadowToast.getTextOfLatestToast());
		assertNull(stored("8", ""));
	}

	/** A search that matches no contact empties the contact list (before, the last matches stayed). */
	@Test
	public void searchMatchingNoOneEmptiesTheList() throws Exception {
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectContact.class).putExtra(SelectContact.START_MODEL, SelectContact.QUN_FA);
		SelectContact select = Robolectric.buildActivity(SelectContact.class, pick).setup().get();
		ListView contacts = (ListView) select.findViewById(R.id.listView2);
		waitFor(() -> contacts.getAdapter().getCount() == 2);
		((EditText) select.findViewById(R.id.searchContent)).setText("王");
		assertEquals(1, contacts.getAdapter().getCount());
		((EditText) select.findViewById(R.id.searchContent)).setText("赵");
		assertEquals(0, contacts.getAdapter().getCount());
	}

	/** With no friend list stored yet, the clients the client list keeps are still offered (before, none was). */
	@Test
	public void clientsAreOfferedWithoutAFriendList() throws Exception {
		FriendListAndCircleMessageHelper.putString("jsonstring", "");
		FriendListAndCircleMessageHelper.putString("gsjsonstring", "{\"code\":\"0\",\"body\":[{\"friends\":["
				+ "{\"friendid\":\"8\",\"userNickName\":\"李四\",\"username\":\"13800000008\",\"userIcon\":\"\"}]}]}");
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectContact.class).putExtra(SelectContact.START_MODEL, SelectContact.QUN_FA);
		SelectContact select = Robolectric.buildActivity(SelectContact.class, pick).setup().get();
		ListView contacts = (ListView) select.findViewById(R.id.listView2);
		waitFor(() -> contacts.getAdapter().getCount() == 1);
		assertEquals("李四", ((FriendModel) contacts.getAdapter().getItem(0)).getUserNickName());
	}

	/** A friend who set no nickname is listed with the others, and his row shows no name left by the row view it reuses. */
	@Test
	public void friendWithoutNicknameIsListed() throws Exception {
		FriendListAndCircleMessageHelper.putString("jsonstring", "{\"code\":\"0\",\"body\":[{\"type\":1,\"friends\":["
				+ "{\"friendid\":\"8\",\"userNickName\":\"李四\",\"username\":\"13800000008\",\"userIcon\":\"\"},"
				+ "{\"friendid\":\"10\",\"userNickName\":\"\",\"username\":\"13800000010\",\"userIcon\":\"\"}]}]}");
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectContact.class).putExtra(SelectContact.START_MODEL, SelectContact.QUN_FA);
		SelectContact select = Robolectric.buildActivity(SelectContact.class, pick).setup().get();
		ListView contacts = (ListView) select.findViewById(R.id.listView2);
		waitFor(() -> contacts.getAdapter().getCount() == 2);
		assertEquals(2, contacts.getAdapter().getCount());
		View row = contacts.getAdapter().getView(1, null, contacts); // 李四
		row = contacts.getAdapter().getView(0, row, contacts); // the friend without a nickname, in the same view
		assertEquals("", ((TextView) row.findViewById(R.id.contactitem_nick)).getText().toString());
	}

	/** A typed text that names a report goes to each contact as typed, as the batch record keeps it (before, with "@*@null@*@null" added). */
	@Test
	public void batchTextNamingAReportGoesAsTyped() throws Exception {
		BatchDetailActivity batch = batchTo89();
		((EditText) batch.findViewById(R.id.et_content)).setText("本周周报表已交");
		batch.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("8", "本周周报表已交") != null && stored("9", "本周周报表已交") != null);
		assertNotNull(stored("8", "本周周报表已交"));
		assertNotNull(stored("9", "本周周报表已交"));
	}

	/** In the batch screen my place, sent after a camera picture, shows its address in the row view the picture used. */
	@Test
	public void batchPlaceShowsItsAddressInAReusedRow() throws Exception {
		BatchDetailActivity batch = batchTo89();
		ListView list = (ListView) batch.findViewById(R.id.lv_privmsg);
		waitFor(() -> list.getAdapter() != null);
		int first = rows(list).getCount(); // the records of earlier batches to 8,9
		ChatJobsTest.takePhoto(batch, "path");
		ChatJobsTest.sendPlace(batch);
		waitFor(() -> rows(list).getCount() == first + 2 && ((Chat) rows(list).getItem(first)).getStatus() == 0
				&& ((Chat) rows(list).getItem(first + 1)).getStatus() == 0);
		View row = rows(list).getView(first, null, list); // the picture
		assertEquals(View.GONE, row.findViewById(R.id.filetext).getVisibility());
		row = rows(list).getView(first + 1, row, list); // the place, in the same view
		assertEquals("人民大道", ((TextView) row.findViewById(R.id.filetext)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.filetext).getVisibility());
	}

	/** In the batch records a plain picture shows no address left in the row view a place used, and the place shows its own again. */
	@Test
	public void recordedPictureShowsNoAddressLeftInAReusedRow() throws Exception {
		BatchDetailActivity batch = batchTo89();
		int before = ChatTable.batchMsgList(batch, "7", "6", "1").size(); // the records of earlier batches
		ChatJobsTest.sendPlace(batch);
		ChatJobsTest.takePhoto(batch, "path");
		waitFor(() -> ChatTable.batchMsgList(batch, "7", "6", "1").size() == before + 2);
		BatchRecordListActivity records = Robolectric.buildActivity(BatchRecordListActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_privmsg);
		waitFor(() -> rows(list).getCount() >= 2);
		int place = -1, picture = -1;
		for (int i = 0; i < rows(list).getCount(); i++) {
			String content = ((Chat) rows(list).getItem(i)).getContent();
			if (content.endsWith("###人民大道")) {
				place = i;
			} else if (content.endsWith(".jpg")) {
				picture = i;
			}
		}
		View row = rows(list).getView(place, null, list);
		assertEquals("人民大道", ((TextView) row.findViewById(R.id.filetext)).getText().toString());
		row = rows(list).getView(picture, row, list); // the picture, in the place's view
		assertEquals(View.GONE, row.findViewById(R.id.filetext).getVisibility());
		row = rows(list).getView(place, row, list); // the place again, in the same view
		assertEquals(View.VISIBLE, row.findViewById(R.id.filetext).getVisibility());
	}
}
