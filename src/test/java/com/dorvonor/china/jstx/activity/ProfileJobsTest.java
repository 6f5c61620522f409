/*
 * Robolectric tests that drive the friend-profile, remark-name, common-group and QR-scan screens
 * against a local stub server started in setUp, then check the server's Store rows or the screens'
 * views. Each test builds real activities, clicks their views and polls with waitUntil, because
 * the app answers on worker threads while Robolectric's main looper only runs when idled. setUp
 * sets the signed-in user id to "1" in both shared preferences and the application's user object,
 * so every test acts as that user. Small helpers find a list row by its text (rowWith), a
 * conversation's title (titleOf), and feed a picture file to the scanner (scan).
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.zxing.acticity.CaptureActivity;
import com.dorvonor.china.jstx.zxing.encoding.EncodingHandler;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * A friend's remark name and adding a person from a scanned QR card, through their screens and the
 * stand-in server; then what a scan opens and an empty remark.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

	/**
	 * Rows held by the stub server; tests seed it with put and read back what the app sent with
	 * find.
	 */
	private Store store;

	@Before
	public void setUp() {
		// Started before each test so the app's requests have a server to answer them.
		StubServer.start();
		store = StubServer.store();
		// Both copies of the user id get the same value, so the screens act as user 1 whichever
		// copy they read.
		SharedPrefereceHelper.putString("userid", "1");
		AppApplication.getIUserVo().setUserid("1");
	}

	/** Runs the main looper until done, while the app's worker threads answer. */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		// Up to 400 rounds, each advancing the looper's clock by 25 ms and sleeping 25 ms, so a
		// condition gets at least 10 real seconds before the test fails.
		for (int i = 0; i < 400; i++) {
			// Idling first runs the handler messages that worker threads posted, so the condition
			// sees their effects.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (done.call()) {
				return;
			}
			// The real sleep lets worker threads, which the simulated clock does not move, make
			// progress.
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** A request as another user's app sends it to the stand-in. */
	static void request(String path) throws Exception {
		// Opens and closes the URL only to send the GET; the body is never read, so only the
		// request's effect on the store matters.
		new java.net.URL("http://" + SysConstants.SERVER_IP + ":2736/jstx/" + path).openStream().close();
	}

	/** The row of the list whose text view id shows text, or -1. */
	static int rowWith(ListView list, int textId, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is inflated fresh with no recycled view, so rows that would be off screen
			// are found too, without a layout pass.
			View row = adapter.getView(i, null, list);
			TextView view = (TextView) row.findViewById(textId);
			// Rows without that text view are skipped instead of failing.
			if (view != null && text.equals(view.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void remarkNameIsStoredForTheFriend() throws Exception {
		// Registers a user and befriends him through FriendJobsTest helpers; the returned id
		// becomes the friend's userid below.
		String id = FriendJobsTest.registered("13800000013", "吴八");
		FriendJobsTest.befriend("13800000013", id);
		FriendModel friend = new FriendModel();
		friend.setUserid(id);
		friend.setUserNickName("吴八");
		// The friend travels in the "vo" extra, which is how this screen is started here.
		ChangeFriendName activity = Robolectric.buildActivity(ChangeFriendName.class,
				new Intent().putExtra("vo", friend)).setup().get();

		((EditText) activity.findViewById(R.id.et_now_number)).setText("老吴");
		activity.findViewById(R.id.bt_titleSave).performClick();

		final JsonObject row = store.find("friend", "userid", id);
		// Polls until the save request has set remarkName on the friend's server row.
		waitUntil(() -> "老吴".equals(Store.text(row.get("remarkName"))));

		// A second instance of the screen checks that an empty name is refused.
		ChangeFriendName rename = Robolectric.buildActivity(ChangeFriendName.class, new Intent().putExtra("vo", friend)).setup().get();
		((EditText) rename.findViewById(R.id.et_now_number)).setText(""); // an empty name is not sent
		rename.findViewById(R.id.bt_titleSave).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		// A fixed 300 ms real wait gives any wrongly sent request time to land before the stored
		// name is checked as unchanged.
		Thread.sleep(300);
		assertEquals("老吴", Store.text(row.get("remarkName")));
	}

	/** A friend's profile shows the area his own app set since I stored him, and his own associations, not mine. */
	@Test
	public void friendsProfileShowsHisCurrentAreaAndAssociations() throws Exception {
		// The server's copy of this user has a newer area than the FriendModel below, so the test
		// can tell which one the profile shows.
		store.put("user", "{\"userid\":\"2641\",\"userMobilephone\":\"13800002641\",\"userNickName\":\"林一\",\"userArea\":\"广东 深圳\"}");
		// One association membership for this user, which the profile must list.
		store.put("associationMember", "{\"userid\":\"2641\",\"vaName\":\"深圳商会\"}");
		FriendModel friend = new FriendModel(); // as my friend list stored him
		friend.setUserid("2641");
		friend.setUsername("13800002641");
		friend.setUserNickName("林一");
		friend.setUserArea("广东 广州");
		FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("vo", friend)).setup().get();
		final TextView area = (TextView) profile.findViewById(R.id.area), groups = (TextView) profile.findViewById(R.id.communityList);
		// Waits until the area shows the server's value and the association text is non-empty.
		waitUntil(() -> "广东 深圳".equals(area.getText().toString()) && groups.getText().length() > 0);
		assertEquals("深圳商会", groups.getText().toString().trim());
	}

	/** A friend's profile whose details fail to come is not filled with those of a friend opened before. */
	@Test
	public void friendsProfileOfflineShowsNoOtherFriendsDetails() throws Exception {
		// Only the first friend exists on the server; the second has just the area in his own
		// FriendModel.
		store.put("user", "{\"userid\":\"2651\",\"userMobilephone\":\"13800002651\",\"userNickName\":\"林二\",\"userArea\":\"广东 深圳\"}");
		FriendModel first = new FriendModel();
		first.setUserid("2651");
		first.setUsername("13800002651");
		first.setUserNickName("林二");
		final TextView firstArea = (TextView) Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("vo", first)).setup().get()
				.findViewById(R.id.area);
		// The first profile is loaded fully, so his details have been shown before the second
		// profile opens.
		waitUntil(() -> "广东 深圳".equals(firstArea.getText().toString()));
		FriendModel second = new FriendModel();
		second.setUserid("2652");
		second.setUsername("13800002652");
		second.setUserNickName("林三");
		second.setUserArea("湖南 长沙");
		FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("vo", second)).setup().get();
		// Posts NET_ERROR straight to the profile's m_handler2 to act as the failed detail
		// request, instead of waiting on the server.
		profile.m_handler2.sendEmptyMessage(SysConstants.NET_ERROR); // his details fail to come
		// idle runs that message now; the area must still hold the second friend's own value from
		// his FriendModel.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("湖南 长沙", ((TextView) profile.findViewById(R.id.area)).getText().toString());
	}

	/** His chat in 消息 takes the remark name given on his profile (设置 › 修改备注名). */
	@Test
	public void remarkNameTitlesTheFriendsConversation() throws Exception {
		final String id = FriendJobsTest.registered("13800000016", "孙六");
		FriendJobsTest.befriend("13800000016", id);
		// A raw socket to the MINA port plays the friend's client and writes two newline-ended
		// JSON messages: a relogin naming him, then a chat to user 1.
		try (Socket his = new Socket(SysConstants.SERVER_IP, SysConstants.MINA_PORT)) { // his app says hello to me
			his.getOutputStream().write(("{\"model\":\"relogin\",\"username\":\"" + id + "\"}\n{\"model\":\"chat\",\"msgid\":\"hello" + id
					+ "\",\"username\":\"" + id + "\",\"tousername\":\"1\",\"fromGroupId\":\"\",\"message\":\"在吗\",\"messageType\":\"0\","
					+ "\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}\n").getBytes(StandardCharsets.UTF_8));
			// The socket stays open until the server has stored the chat row.
			waitUntil(() -> store.find("chat", "message", "在吗") != null);
		}
		// MyService is created and started by hand, since Robolectric starts no service on its
		// own; the next wait expects the chat in the local message list.
		Robolectric.buildIntentService(MyService.class, new Intent(RuntimeEnvironment.getApplication(), MyService.class)).create().startCommand(0, 1);
		// A one-to-one conversation is looked up by groupId equal to the friend's id, as titleOf
		// does too.
		waitUntil(() -> !UserSettingTable.selectMsgListFromArgs(RuntimeEnvironment.getApplication(), null, "groupId=?", new String[] { id }, null).isEmpty());
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		SessionListFragment sessions = new SessionListFragment();
		// commitNow attaches the fragment at once, so its view exists for the next line.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		final ListView list = ((PullToRefreshListView) sessions.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		// Before any remark the conversation is titled with his nickname.
		assertEquals("孙六", titleOf(list, id));

		FriendModel friend = new FriendModel();
		friend.setUserid(id);
		friend.setUserNickName("孙六");
		FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("vo", friend)).setup().get();
		profile.findViewById(R.id.set).performClick();
		// In the profile's settings dialog, the button with id btn_pick_photo is the one that
		// starts the rename screen, whose intent is then replayed into a new ChangeFriendName.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		ChangeFriendName rename = Robolectric.buildActivity(ChangeFriendName.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		((EditText) rename.findViewById(R.id.et_now_number)).setText("老孙");
		rename.findViewById(R.id.bt_titleSave).performClick();
		// The rename screen finishing marks that the save has been handled.
		waitUntil(rename::isFinishing);

		// Pausing and resuming the host runs the fragment's resume path, which must reload the
		// titles.
		host.pause().resume(); // back to 消息
		assertEquals("老孙", titleOf(list, id));
	}

	/** The title of the conversation row with this friend in the 消息 list, or null. */
	private static String titleOf(ListView list, String friendId) {
		// The adapter is read again each round, so a list replaced by a reload is still searched.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof UserSetting && friendId.equals(((UserSetting) row).getGroupId())) {
				return ((UserSetting) row).getTalkTitle();
			}
		}
		return null;
	}

	/**
	 * 共有群 (Circle_Msg, from its manifest entry with the other user as cUserId) lists the groups both are in: a
	 * group the other user founded and asked me into, not his group without me nor a third user's group with me.
	 */
	@Test
	public void commonGroupsAreListed() throws Exception {
		// Each entry is {founder, group name, invitee}: only the first group holds both users 31
		// and 1; the second lacks user 1; the third has user 1 but another founder.
		for (String[] group : new String[][] { { "31", "华南区", "1" }, { "31", "球友会", "32" }, { "33", "读书会", "1" } }) {
			request("group/createCircle.ctl?userid=" + group[0] + "&name=" + java.net.URLEncoder.encode(group[1], "UTF-8") + "&circleDesc=");
			// The new group's id is read back from the store by its name, so each name here must
			// differ.
			request("group/inviteToJoin.ctl?groupid=" + Store.text(store.find("group", "name", group[1]).get("id")) + "&userids=" + group[2] + ",");
		}
		// cUserId 31 is the other user whose groups shared with user 1 are listed.
		Circle_Msg groups = Robolectric.buildActivity(Circle_Msg.class, new Intent().putExtra("cUserId", "31")).setup().get();
		final ListView list = (ListView) groups.findViewById(R.id.circle_listview);
		waitUntil(() -> list.getAdapter() != null);
		// Exactly one shared group, found at row 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, rowWith(list, R.id.tv, "华南区"));
	}

	/** A person's scanned card opens him with his uploaded head, and 加为好友 asks him (the card names his number): his app lists the request. */
	@Test
	public void scannedCardOpensThePersonAndSendsAnApply() throws Exception {
		// User 15 gets a password so that his own sign-in later in this test succeeds.
		store.put("user", "{\"userid\":\"15\",\"userMobilephone\":\"13800000015\",\"userName\":\"13800000015\",\"userNickName\":\"钱十\",\"password\":\"pw\"}");
		FriendJobsTest.redHead("15");
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.png");
		FileOutputStream out = new FileOutputStream(card);
		// Writes a 300-pixel QR card holding personal:<phone> as a PNG in the cache directory.
		EncodingHandler.createQRCode("personal:13800000015", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.findViewById(R.id.capture_pick).performClick();
		Intent pick = shadowOf(capture).getNextStartedActivity();
		// The pick button must start an ACTION_GET_CONTENT intent; the card's file Uri is then fed
		// back as its result, as a gallery app would.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));

		// The detail screen starts only after the picture is decoded, so the test waits for it.
		waitUntil(() -> shadowOf(capture).peekNextStartedActivity() != null);
		Intent detail = shadowOf(capture).getNextStartedActivity();
		// The card's phone number is passed on as qrcodenum without its personal: prefix.
		assertEquals("13800000015", detail.getStringExtra("qrcodenum"));
		QrDetaileActivity person = Robolectric.buildActivity(QrDetaileActivity.class, detail).setup().get();
		assertEquals("钱十", ((TextView) person.findViewById(R.id.tv_Information_Name)).getText().toString());
		// Waits until the uploaded head has loaded into the image.
		waitUntil(() -> FriendJobsTest.red((android.widget.ImageView) person.findViewById(R.id.iv_cool)));
		person.findViewById(R.id.bt_addFriend).performClick();

		// Waits until no live thread's class is nested in NBRequest1, meaning the add-friend
		// request has ended.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == com.dorvonor.china.jstx.network.NBRequest1.class));
		shadowOf(Looper.getMainLooper()).idle(); // its answer (nothing shows) is handled here, not in the next test
		assertEquals("二维码好友添加", Store.text(store.find("friendApply", "friendname", "15").get("content")));
		// Switches the signed-in user to 15 and runs LoginService, as his app would on start.
		SharedPrefereceHelper.putString("userid", "15"); // his app comes online: the request is in his 新的朋友
		SharedPrefereceHelper.putString("username", "13800000015");
		SharedPrefereceHelper.putString("password", "pw");
		Robolectric.buildIntentService(com.dorvonor.china.jstx.LoginService.class, new Intent(RuntimeEnvironment.getApplication(),
				com.dorvonor.china.jstx.LoginService.class)).create().startCommand(0, 1);
		// The request must appear exactly once in his new-friend list from the local database.
		waitUntil(() -> com.dorvonor.china.jstx.db.DataBase.getInstance(RuntimeEnvironment.getApplication()).selectNewFriendListIfNoWifi().size() == 1);
	}

	@Test
	public void scanOpensACircleCardAndRejectsAPictureWithoutCode() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// A group:2301 card must start ApplyCircleInfo with circleId 2301 and close the scanner.
		scan(capture, EncodingHandler.createQRCode("group:2301", 300));
		Intent circle = shadowOf(capture).getNextStartedActivity();
		assertEquals("com.dorvonor.china.jstx.activity.ApplyCircleInfo", circle.getComponent().getClassName());
		assertEquals("2301", circle.getStringExtra("circleId"));
		assertTrue(capture.isFinishing());

		CaptureActivity again = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// An all-white picture holds no code: the scanner must toast, start nothing and stay open.
		Bitmap blank = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		scan(again, blank);
		assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(again.isFinishing());
	}

	private static void scan(CaptureActivity capture, Bitmap picture) throws Exception {
		// A new temporary file per call, so two scans in one test never share a file.
		File file = File.createTempFile("scan", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless and ignores the quality value, so the code's pixels reach the scanner
		// unchanged.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		capture.findViewById(R.id.capture_pick).performClick();
		Intent pick = shadowOf(capture).getNextStartedActivity();
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}
}
