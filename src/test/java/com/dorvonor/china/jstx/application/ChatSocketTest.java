/*
 * Tests the app's chat client against a real socket. The first test binds its own ServerSocket on
 * the configured chat address and port, then starts a thread that reads the login line into a
 * queue and answers with a login reply and one direct chat line. The test checks the login fields,
 * the LOGIN_MINA broadcast carrying the reply, the new_mes_dan broadcast and the start of
 * MyService. The second test logs in to whatever is listening on that port, which the StubServer
 * store is seeded for, and opens a second raw connection as the sender of a group line. It then
 * runs MyService by hand and checks the stored message and the updated conversation row. server
 * and socket are shared with the @After method, which closes whichever were opened.
 */
package com.dorvonor.china.jstx.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The chat socket as the application joins it: the login line goes out on the MINA connection,
 * the reply comes back as the LOGIN_MINA broadcast the splash screen reads, and a pushed chat
 * line is stored through the chat table (AppProvider) and announced, and MyService's pull then
 * refreshes the conversation row.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {

	/**
	 * Set only by the first test; left null otherwise, so close skips it.
	 */
	private ServerSocket server;
	/**
	 * Assigned either on the accept thread or directly by the second test; close shuts it in both
	 * cases.
	 */
	private Socket socket;

	@After
	public void close() throws Exception {
		if (socket != null) {
			socket.close();
		}
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Up to 250 rounds: idle the main looper, scan every broadcast the application has sent so
	 * far, then sleep 20 ms. That is roughly 5 s before it returns null. A matching broadcast sent
	 * earlier in the same test also satisfies it.
	 */
	private Intent waitForBroadcast(String action) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			for (Intent intent : sent) {
				if (action.equals(intent.getAction())) {
					return intent;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	/**
	 * Polls with peek until some service start is recorded, up to about 5 s. It then takes that
	 * start with getNextStartedService, which consumes it. If none arrives it returns null, and
	 * the caller's getComponent call fails.
	 */
	private static Intent startedService() throws InterruptedException {
		for (int i = 0; i < 250 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
			Thread.sleep(20);
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void loginReplyAndPushedChatReachTheApp() throws Exception {
		// Keeps trying to bind until it succeeds. On the first failure it asks
		// BaseScreenRequestsTest to stop its server on 2736, then retries every 100 ms. After 50
		// failed retries, about 5 s, it rethrows the BindException.
		for (int attempt = 0; server == null; attempt++) {
			ServerSocket candidate = new ServerSocket();
			try {
				candidate.bind(new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT));
				server = candidate;
			} catch (java.net.BindException e) {
				// Closes the unbound candidate so each retry does not leak a socket.
				candidate.close();
				// An earlier test's stand-in server holds the chat port: ask it to give it up.
				if (attempt == 50) {
					throw e;
				}
				if (attempt == 0) {
					com.dorvonor.china.jstx.activity.BaseScreenRequestsTest.stopStandIn(2736);
				}
				Thread.sleep(100);
			}
		}
		// Holds at most four lines, and add throws when it is full; the thread adds only one line,
		// either the login line or an error.
		final BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);
		new Thread() {
			@Override
			public void run() {
				try {
					// Stored in the field so @After closes the accepted connection even if an
					// assertion fails.
					socket = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					// Reads only up to the first newline, so the client must end its login message
					// with a line break.
					received.add(in.readLine());
					OutputStream out = socket.getOutputStream();
					// Two newline-separated JSON lines go out in one write: the login reply for
					// u1, then a chat from u2 to u1 with an empty fromGroupId, making it a direct
					// message.
					out.write(("{\"model\":\"loginSuccess\",\"body\":{\"userid\":\"u1\"}}\n"
							+ "{\"model\":\"chat\",\"msgid\":\"m-1\",\"username\":\"u2\",\"tousername\":\"u1\","
							+ "\"fromGroupId\":\"\",\"message\":\"你好\",\"messageType\":\"0\",\"date\":1000}\n")
							.getBytes("UTF-8"));
					out.flush();
				} catch (Exception e) {
					// Queues the error text so the poll returns at once; the JSONObject parse then
					// fails and shows the server error instead of waiting for the timeout.
					received.add("server failed: " + e);
				}
			}
		}.start();

		MyMessage login = new MyMessage();
		login.setUsername("13800000000");
		login.setPassword("secret");
		login.setModel("login");
		login.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
		ChatClientSupport client = AppApplication.getInstance().createChatClient("13800000000", "secret", login);
		// createChatClient returns only after it has tried to connect, so the connection must
		// already be up here.
		assertTrue(client.isConnect());

		// Waits up to 10 s for the server thread; a null result makes the JSONObject constructor
		// throw.
		JSONObject sent = new JSONObject(received.poll(10, TimeUnit.SECONDS));
		assertEquals("login", sent.getString("model"));
		assertEquals("13800000000", sent.getString("username"));

		Intent loginReply = waitForBroadcast("LOGIN_MINA");
		assertNotNull(loginReply);
		JSONObject line = new JSONObject(loginReply.getStringExtra("login_msg"));
		assertEquals("loginSuccess", line.getString("model"));
		assertEquals("u1", line.getJSONObject("body").getString("userid"));

		// The pushed direct chat must be announced as new_mes_dan, and it is followed by a start
		// of MyService.
		assertNotNull(waitForBroadcast("new_mes_dan"));
		Intent pull = startedService();
		assertEquals(MyService.class.getName(), pull.getComponent().getClassName());
	}

	/** A group line the stand-in fans out is kept under this member and refreshes the group's conversation row. */
	@Test
	public void liveGroupLineRefreshesTheConversationRow() throws Exception {
		// Uses the store that is already running, because the server listening on the chat port
		// reads these rows.
		Store store = StubServer.store();
		String sender = store.nextId(), me = store.nextId(), group = "g" + store.nextId();
		store.put("user", "{\"userid\":\"" + me + "\",\"username\":\"u" + me + "\",\"password\":\"pw\"}");
		// The group is owned by the sender and lists this user as its only friend id, so the line
		// sent later fans out to this user.
		store.put("group", "{\"id\":\"" + group + "\",\"userid\":\"" + sender + "\",\"friendIds\":\"" + me + "\"}");
		SharedPrefereceHelper.putString("userid", me);
		// Seeds a conversation row with old content and a count of "0" so the final check can see
		// the pushed line replace it.
		UserSetting row = new UserSetting();
		row.setUserId(me);
		row.setGroupId(group);
		row.setIsOffice("1");
		row.setCompanyId("-1");
		row.setType("1");
		row.setTalkCount("0");
		row.setTalkContent("旧消息");
		UserSettingTable.insertConsumeMessage(RuntimeEnvironment.getApplication(), row);

		MyMessage login = new MyMessage();
		login.setUsername("u" + me);
		login.setPassword("pw");
		login.setModel("login");
		login.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
		AppApplication.getInstance().createChatClient("u" + me, "pw", login);
		assertNotNull(waitForBroadcast("LOGIN_MINA"));
		// A second raw connection plays the sender, writing one group chat line addressed to the
		// group id.
		socket = new Socket(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
		socket.getOutputStream().write(("{\"model\":\"chat\",\"msgid\":\"m" + group + "\",\"username\":\"" + sender
				+ "\",\"tousername\":\"" + group + "\",\"fromGroupId\":\"" + group + "\",\"message\":\"开会了\","
				+ "\"messageType\":\"0\",\"isOffice\":\"1\",\"date\":1000}\n").getBytes("UTF-8"));
		assertNotNull(waitForBroadcast("new_mes_qun"));
		Intent pull = startedService();
		assertEquals(MyService.class.getName(), pull.getComponent().getClassName());
		// Robolectric only records the service start, so the test builds MyService and runs the
		// recorded intent itself to perform the pull.
		Robolectric.buildIntentService(MyService.class, pull).create().startCommand(0, 1);
		assertNotNull(waitForBroadcast("com.dorvonor.china.PULLTX"));
		// Exactly one message must be stored for this user and group after the pull.
		assertEquals(1, ChatTable.fetchMsg(RuntimeEnvironment.getApplication(), me, group, 1).size());
		assertEquals("开会了", UserSettingTable.selectMsgListFromArgs(RuntimeEnvironment.getApplication(), null,
				"userId=? and groupId=?", new String[] { me, group }, null).get(0).getTalkContent());
	}
}
