package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.dorvonor.china.MyService;
import com.dorvonor.china.chat.ShowPlaceActivity;
import com.dorvonor.china.jstx.activity.FriendJobsTest;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/**
 * A chat with a friend, opened as the friend list and the conversation list open it: my text
 * goes to the stand-in's chat socket for the friend, is stored and heads the conversation list;
 * the friend's answer arrives in the open chat and moves the conversation's row on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@Before
	public void signIn() {
		StubServer.start();
		StubServer.store().put("user", "{\"userid\":\"8\",\"userNickName\":\"李四\",\"password\":\"123456\"}");
		SharedPrefereceHelper.putString("userid", "7");
		SharedPrefereceHelper.putString("password", "123456");
		SharedPrefereceHelper.putString("isOffice", "1"); // as login leaves it
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** His line on the chat socket, as his app sends it: the stand-in keeps it for me, and my app fetches what is kept for me. */
	static void receive(String friendId, String line, String message) throws Exception {
		Socket friend = StandInServerBase.connectAs(friendId);
		StandInServerBase.send(friend, line);
		StandInServerBase.waitFor(() -> stored("7", message) != null);
		friend.close();
		Robolectric.buildIntentService(MyService.class, new Intent(RuntimeEnvironment.getApplication(), MyService.class)).create().startCommand(0, 1);
	}

	static JsonObject stored(String receiver, String message) {
		for (JsonObject row : StubServer.store().rows("chat")) {
			if (receiver.equals(row.get("receiver").getAsString()) && message.equals(row.get("message").getAsString())) {
				return row;
			}
		}
		return null;
	}

	/** The chat's own rows, without the list's pull-to-refresh header. */
	static ListAdapter rows(PrivQunMsgDetailActivity chat) {
		ListAdapter adapter = chat.getAListView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static PrivQunMsgDetailActivity openChatWith(String friendId) {
		FriendModel friend = new FriendModel();
		friend.setType("0");
		friend.setUserid("7");
		friend.setFromUserId(friendId);
		friend.setUserNickName("李四");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivQunMsgDetailActivity.class);
		intent.putExtra("FriendModel", friend);
		return Robolectric.buildActivity(PrivQunMsgDetailActivity.class, intent).setup().get();
	}

	/** Sends the place the phone is at (31.23, 121.47, 人民大道) from the screen's 位置 button, as the map screen answers it. */
	static void sendPlace(Activity screen) {
		System.setProperty("jstx.location.lat", "31.23");
		System.setProperty("jstx.location.lng", "121.47");
		System.setProperty("jstx.location.addr", "人民大道");
		screen.findViewById(R.id.priv_location).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		ShowPlaceActivity place = Robolectric.buildActivity(ShowPlaceActivity.class, pick).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		place.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(screen).receiveResult(pick, 2, shadowOf(place).getResultIntent());
		for (String fix : new String[] { "lat", "lng", "addr" }) {
			System.clearProperty("jstx.location." + fix);
		}
	}

	/** Takes a photo with the screen's 拍照 button: the camera app writes it where the screen keeps it (the field named) and answers OK. */
	static void takePhoto(Activity screen, String pathField) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		screen.findViewById(R.id.priv_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		shotFor(screen, pathField);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The camera's picture, written where the screen asked the camera to put it (its field pathField); that path. */
	public static String shotFor(Activity screen, String pathField) throws Exception {
		Class<?> owner = screen.getClass();
		while (java.util.Arrays.stream(owner.getDeclaredFields()).noneMatch(field -> field.getName().equals(pathField))) owner = owner.getSuperclass();
		java.lang.reflect.Field output = owner.getDeclaredField(pathField);
		output.setAccessible(true);
		String path = (String) output.get(screen);
		try (java.io.OutputStream out = new java.io.FileOutputStream(path)) {
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		return path;
	}

	/** The row shows no blank button or picture: each of these is hidden, or holds its picture or words. */
	static void assertNoBlankViews(View row) {
		for (int id : new int[] { R.id.img_msgmore, R.id.img_table, R.id.progressPlayAudio1, R.id.img_icon2, R.id.img_icon4, R.id.whatch }) {
			View view = row.findViewById(id);
			assertTrue(row.getResources().getResourceEntryName(id), view.getVisibility() != View.VISIBLE
					|| (view instanceof android.widget.ImageView ? ((android.widget.ImageView) view).getDrawable() != null : ((TextView) view).length() > 0));
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textGoesToTheFriendAndTheAnswerComesBack() throws Exception {
		FriendJobsTest.redHead("8"); // uploaded by his app (设置 › 头像)
		PrivQunMsgDetailActivity chat = openChatWith("8");
		((EditText) chat.findViewById(R.id.et_content)).setText("明天拜访客户");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> stored("8", "明天拜访客户") != null
				&& ChatTable.fetchUserAllDetailMsg(chat, "7", "8", "8", "1").size() == 1 && rows(chat).getCount() == 1
				&& UserSettingTable.selectMsgListFromArgs(chat, null, "userId=? and groupId=?", new String[] { "7", "8" }, null).stream()
						.anyMatch(row -> "明天拜访客户".equals(row.getTalkContent()))); // the conversation row, written after the chat row

		JsonObject sent = stored("8", "明天拜访客户");
		assertNotNull(sent);
		assertEquals("7", sent.get("username").getAsString());
		assertEquals("0", sent.get("messageType").getAsString());
		Chat mine = ChatTable.fetchUserAllDetailMsg(chat, "7", "8", "8", "1").get(0);
		assertEquals(0, mine.getStatus());
		TextView content = (TextView) rows(chat).getView(0, null, chat.getAListView()).findViewById(R.id.tv_content);
		assertEquals("明天拜访客户", content.getText().toString());
		assertEquals("", ((TextView) rows(chat).getView(0, null, chat.getAListView()).findViewById(R.id.id_text_name)).getText().toString());
		assertTrue("my white text shows on its bubble", content.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) content.getBackground()).getColor() != content.getCurrentTextColor());
		ArrayList<UserSetting> rows = UserSettingTable.selectMsgListFromArgs(chat, null, "userId=? and groupId=?",
				new String[] { "7", "8" }, null);
		assertEquals("明天拜访客户", rows.get(0).getTalkContent());

		// The friend answers through the chat socket.
		Socket friend = new Socket(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
		OutputStream out = friend.getOutputStream();
		out.write(("{\"model\":\"relogin\",\"username\":\"8\"}\n"
				+ "{\"model\":\"chat\",\"msgid\":\"answer1\",\"username\":\"8\",\"tousername\":\"7\",\"fromGroupId\":\"\","
				+ "\"message\":\"好的\",\"messageType\":\"0\",\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}\n")
				.getBytes(StandardCharsets.UTF_8));
		out.flush();
		StandInServerBase.startNext(MyService.class);
		waitFor(() -> rows(chat).getCount() == 2);
		friend.close();
		assertEquals(2, rows(chat).getCount());
		assertEquals("好的", ((Chat) rows(chat).getItem(1)).getContent());
		assertEquals("李四:", ((TextView) rows(chat).getView(1, null, chat.getAListView()).findViewById(R.id.id_text_name)).getText().toString());
		assertNoBlankViews(rows(chat).getView(1, null, chat.getAListView()));
		ImageView head = (ImageView) rows(chat).getView(1, null, chat.getAListView()).findViewById(R.id.headImageView);
		waitFor(() -> { // his uploaded head, which Volley hands over 100 ms after it came
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			return FriendJobsTest.red(head);
		});
		assertTrue(FriendJobsTest.red(head));
		// The conversation's one row moves on to the answer.
		rows = UserSettingTable.selectMsgListFromArgs(chat, null, "userId=? and groupId=?", new String[] { "7", "8" }, null);
		assertEquals(1, rows.size());
		assertEquals("好的", rows.get(0).getTalkContent());
	}

	/** A report that 王五, someone new, sends as his first message (its text holds "@" and my id) is stored and makes the conversation's row. */
	@Test
	public void reportAsFirstMessageIsStored() throws Exception {
		StubServer.store().put("user", "{\"userid\":\"9\",\"userNickName\":\"王五\"}");
		Socket friend = StandInServerBase.connectAs("9");
		StandInServerBase.say(friend, "9", "7", "王五日报表@*@1765700000001");
		waitFor(() -> stored("7", "王五日报表@*@1765700000001") != null);
		friend.close();
		Intent fetch = new Intent(RuntimeEnvironment.getApplication(), MyService.class); // as login starts it
		Robolectric.buildIntentService(MyService.class, fetch).create().startCommand(0, 1);
		waitFor(() -> !UserSettingTable.selectMsgListFromArgs(RuntimeEnvironment.getApplication(), null, "userId=? and groupId=?",
				new String[] { "7", "9" }, null).isEmpty());
		assertEquals("王五日报表@*@1765700000001",
				ChatTable.fetchUserAllDetailMsg(RuntimeEnvironment.getApplication(), "7", "9", "9", "1").get(0).getContent());
	}

	/** A group 李四 made and put me in: his first message there makes my conversation row under the group's name. */
	@Test
	public void firstGroupMessageTitlesTheRowWithTheGroupsName() throws Exception {
		String server = "http://" + SysConstants.SERVER_IP + ":2736/jstx/group/";
		new URL(server + "createCircle.ctl?userid=8&circleDesc=&name=" + URLEncoder.encode("销售群", "UTF-8")).openStream().close();
		String group = Store.text(StubServer.store().find("group", "name", "销售群").get("id"));
		new URL(server + "inviteToJoin.ctl?groupid=" + group + "&userids=7&id=8").openStream().close();
		receive("8", "{\"model\":\"chat\",\"msgid\":\"g1\",\"username\":\"8\",\"tousername\":\"\",\"fromGroupId\":\"" + group
				+ "\",\"message\":\"大家好\",\"messageType\":\"0\",\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}", "大家好");
		waitFor(() -> !UserSettingTable.selectMsgListFromArgs(RuntimeEnvironment.getApplication(), null, "userId=? and groupId=?",
				new String[] { "7", group }, null).isEmpty());
		assertEquals("销售群", UserSettingTable.selectMsgListFromArgs(RuntimeEnvironment.getApplication(), null, "userId=? and groupId=?",
				new String[] { "7", group }, null).get(0).getTalkTitle());
	}

	/** My answer in a group, opened as the 群组 list opens it, leaves the group out of the 消息 list, as the members' messages do. */
	@Test
	public void groupAnswerKeepsTheGroupOutOfTheMessageList() throws Exception {
		String server = "http://" + SysConstants.SERVER_IP + ":2736/jstx/group/";
		new URL(server + "createCircle.ctl?userid=8&circleDesc=&name=" + URLEncoder.encode("客户群", "UTF-8")).openStream().close();
		String group = Store.text(StubServer.store().find("group", "name", "客户群").get("id"));
		new URL(server + "inviteToJoin.ctl?groupid=" + group + "&userids=7&id=8").openStream().close();
		FriendModel circle = new FriendModel();
		circle.setType("2");
		circle.setGroupId(group);
		circle.setContent("客户群");
		PrivQunMsgDetailActivity chat = Robolectric.buildActivity(PrivQunMsgDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PrivQunMsgDetailActivity.class).putExtra("FriendModel", circle)).setup().get();
		((EditText) chat.findViewById(R.id.et_content)).setText("收到");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> !UserSettingTable.selectMsgListFromArgs(chat, null, "userId=? and groupId=?", new String[] { "7", group }, null).isEmpty());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SessionListFragment sessions = new SessionListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		ListView list = ((PullToRefreshListView) sessions.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			assertTrue(!(row instanceof UserSetting) || !group.equals(((UserSetting) row).getGroupId()));
		}
	}

	/** A place I send (the map screen's picture, coordinates and address) reaches 李四 as a place: picture and ###lat###lon###address. */
	@Test
	public void placeReachesTheFriendAsAPlace() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("81"); // a conversation of its own: the chat table outlives a test
		sendPlace(chat);
		waitFor(() -> ChatTable.fetchUserAllDetailMsg(chat, "7", "81", "81", "1").size() == 1 && rows(chat).getCount() == 1);
		String[] sent = StubServer.store().find("chat", "receiver", "81").get("message").getAsString().split("###");
		assertEquals("31.23,121.47,人民大道", sent[1] + "," + sent[2] + "," + sent[3]);
		assertTrue(StubServer.store().file(sent[0]).length > 0); // the map picture
		View mine = rows(chat).getView(0, null, chat.getAListView());
		assertEquals("人民大道", ((TextView) mine.findViewById(R.id.filetext)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.tv_content).getVisibility()); // not the raw message
	}

	/** A text of "#" signs alone is sent and heads the conversation, with nothing before its first "#" as the preview. */
	@Test
	public void textOfHashSignsHeadsTheConversation() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("86"); // a conversation of its own: the chat table outlives a test
		((EditText) chat.findViewById(R.id.et_content)).setText("###");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor(() -> !UserSettingTable.selectMsgListFromArgs(chat, null, "userId=? and groupId=?", new String[] { "7", "86" }, null).isEmpty());
		assertEquals("", UserSettingTable.selectMsgListFromArgs(chat, null, "userId=? and groupId=?", new String[] { "7", "86" }, null)
				.get(0).getTalkContent());
	}

	/** A long press on the length of 李四's voice message offers its menu (收藏, 删除). */
	@Test
	public void longPressOnAVoiceMessageOffersItsMenu() throws Exception {
		StubServer.store().put("user", "{\"userid\":\"87\",\"userNickName\":\"李四\"}");
		StubServer.store().putFile("v87", new byte[] { 1 }); // his recording
		receive("87", "{\"model\":\"chat\",\"msgid\":\"v87\",\"username\":\"87\",\"tousername\":\"7\",\"fromGroupId\":\"\",\"message\":\"3#v87\","
				+ "\"messageType\":\"1\",\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}", "3#v87");
		waitFor(() -> ChatTable.fetchUserAllDetailMsg(RuntimeEnvironment.getApplication(), "7", "87", "87", "1").size() == 1);
		PrivQunMsgDetailActivity chat = openChatWith("87");
		rows(chat).getView(0, null, chat.getAListView()).findViewById(R.id.tv_content).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the menu shows", menu);
		assertEquals("收藏", shadowOf(menu).getItems()[0].toString());
	}

	/** 李四's place shows its address in a row view that last showed his plain picture (as the list reuses it on scrolling). */
	@Test
	public void receivedPlaceShowsItsAddressInAReusedRow() throws Exception {
		StubServer.store().put("user", "{\"userid\":\"82\",\"userNickName\":\"李四\"}");
		StubServer.store().putFile("li4.png", new byte[] { 1 }); // his upload
		PrivQunMsgDetailActivity chat = openChatWith("82"); // a conversation of its own: the chat table outlives a test
		Socket friend = StandInServerBase.connectAs("82");
		long now = System.currentTimeMillis();
		for (String message : new String[] { "li4.png", "li4.png###31.23###121.47###人民大道" }) {
			StandInServerBase.send(friend, "{\"model\":\"chat\",\"msgid\":\"p" + message.length() + "\",\"username\":\"82\",\"tousername\":\"7\","
					+ "\"fromGroupId\":\"\",\"message\":\"" + message + "\",\"messageType\":\"2\",\"isOffice\":\"1\",\"date\":" + now++ + "}");
		}
		StandInServerBase.startNext(MyService.class);
		waitFor(() -> rows(chat).getCount() == 2);
		friend.close();
		View row = rows(chat).getView(0, null, chat.getAListView()); // the picture
		assertEquals(View.GONE, row.findViewById(R.id.filetext).getVisibility());
		assertNoBlankViews(row);
		row = rows(chat).getView(1, row, chat.getAListView()); // the place, in the same view
		assertEquals("人民大道", ((TextView) row.findViewById(R.id.filetext)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.filetext).getVisibility());
	}

	/** A file 李四 sends shows its name in the chat (before, the chat crashed on opening, as the file came with no address). */
	@Test
	public void receivedFileShowsItsName() throws Exception {
		StubServer.store().put("user", "{\"userid\":\"84\",\"userNickName\":\"李四\"}");
		StubServer.store().putFile("84_报价.pdf", new byte[] { 1 }); // his upload
		receive("84", "{\"model\":\"chat\",\"msgid\":\"f84\",\"username\":\"84\",\"tousername\":\"7\",\"fromGroupId\":\"\",\"message\":\"84_报价.pdf\","
				+ "\"messageType\":\"3\",\"fileType\":\"pdf\",\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}", "84_报价.pdf");
		waitFor(() -> ChatTable.fetchUserAllDetailMsg(RuntimeEnvironment.getApplication(), "7", "84", "84", "1").size() == 1);
		PrivQunMsgDetailActivity chat = openChatWith("84");
		assertEquals("报价.pdf", ((TextView) rows(chat).getView(0, null, chat.getAListView()).findViewById(R.id.filetext)).getText().toString());
	}

	/** A file picked from Downloads on a newer Android (its document id is no number) sends nothing; the chat stays. */
	@Test
	public void downloadsFileWithoutANumberSendsNothing() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("89"); // a conversation of its own: the chat table outlives a test
		chat.findViewById(R.id.priv_profile).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				downloadsFileWithoutANumber());
		assertEquals(0, rows(chat).getCount());
	}

	/** A voice message held down (按住说话) while another app (a call) holds the microphone sends nothing; before, the app
	 *  crashed as the recorder failed to start, or sent the empty file the recorder had opened. */
	@Test
	@org.robolectric.annotation.Config(shadows = BusyMicrophone.class)
	public void voiceWhileTheMicrophoneIsBusySendsNothing() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		PrivQunMsgDetailActivity chat = openChatWith("85"); // a conversation of its own: the chat table outlives a test
		chat.findViewById(R.id.Iv_sendimage).performClick(); // to voice
		View record = chat.findViewById(R.id.btn_rcd);
		record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		Thread.sleep(1100); // spoken for a second
		record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1100, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(0, rows(chat).getCount());
	}

	/** The phone's microphone while another app holds it: its recorder opens the output file on prepare, and start fails. */
	@org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
	public static class BusyMicrophone extends org.robolectric.shadows.ShadowMediaRecorder {
		@org.robolectric.annotation.Implementation
		protected void prepare() {
			try {
				new java.io.RandomAccessFile(getOutputPath(), "rw").close();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@org.robolectric.annotation.Implementation
		protected void start() {
			throw new RuntimeException("start failed.");
		}
	}

	/** What the file picker answers for a file from Downloads on a newer Android, whose document id is no number; the phone's
	 *  Downloads provider is made known so that the system takes its address for a document. */
	public static Intent downloadsFileWithoutANumber() {
		android.content.pm.ResolveInfo downloads = new android.content.pm.ResolveInfo(); // the phone's Downloads provider
		downloads.providerInfo = new android.content.pm.ProviderInfo();
		downloads.providerInfo.authority = "com.android.providers.downloads.documents";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), downloads);
		return new Intent().setData(android.net.Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A12"));
	}

	/** The phone's album (a device): the pictures named in pictures, in one folder. */
	public static class Album extends VerficationJobsTest.MediaScanner {
		public static String[] pictures;

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
			for (int i = 0; i < pictures.length; i++) {
				rows.addRow(columns.length == 4 ? new Object[] { i, "1", "Camera", pictures[i] } : new Object[] { i, pictures[i] });
			}
			return rows;
		}
	}

	/** Two album picks in a row (shelfA, then shelfB): the second sends only its own picture, not shelfA again. */
	@Test
	public void secondAlbumPickSendsOnlyItsOwnPicture() throws Exception {
		PrivQunMsgDetailActivity chat = openChatWith("83"); // a conversation of its own: the chat table outlives a test
		Album.pictures = new String[] { chat.getCacheDir() + "/shelfA.jpg", chat.getCacheDir() + "/shelfB.jpg" };
		for (String picture : Album.pictures) {
			try (OutputStream out = new java.io.FileOutputStream(picture)) {
				android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
			}
		}
		Robolectric.setupContentProvider(Album.class, "media");
		for (int pick = 0; pick < 2; pick++) {
			chat.findViewById(R.id.priv_picture).performClick();
			Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
			PhotoAlbum album = Robolectric.buildActivity(PhotoAlbum.class, open).setup().get();
			GridView grid = (GridView) album.findViewById(R.id.gridview);
			grid.getAdapter().getView(pick, null, grid).findViewById(R.id.iv_album_image).performClick();
			album.findViewById(R.id.complete).performClick();
			shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(album).getResultIntent());
		}
		waitFor(() -> ChatTable.fetchUserAllDetailMsg(chat, "7", "83", "83", "1").size() == 2 && rows(chat).getCount() == 2);
		assertEquals(2, rows(chat).getCount()); // shelfA, then shelfB alone
	}
}
