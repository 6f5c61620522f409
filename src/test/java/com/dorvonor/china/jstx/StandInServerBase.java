package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Store;
import stubserver.StubServer;

/** What the account and session tests share: the stand-in server, a signed-in user, and waiting for the app's threads. */
public abstract class StandInServerBase {

	@Before
	public void startServer() {
		StubServer.start();
	}

	/** A user the stand-in holds, signed in on this device as the login screen leaves it. */
	protected JsonObject signIn(String password) {
		Store store = StubServer.store();
		String id = store.nextId();
		JsonObject user = store.put("user", "{\"userid\":\"" + id + "\",\"username\":\"u" + id
				+ "\",\"userMobilephone\":\"139" + (10000000 + Integer.parseInt(id)) + "\",\"password\":\""
				+ password + "\",\"userNickName\":\"nick" + id + "\",\"userAisinNum\":\"" + id + "\"}");
		SharedPrefereceHelper.putString("userid", id);
		SharedPrefereceHelper.putString("username", "u" + id);
		SharedPrefereceHelper.putString("password", password);
		SharedPrefereceHelper.putString("userMobilephone", Store.text(user.get("userMobilephone")));
		AppApplication.getIUserVo().setUserid(id);
		AppApplication.getIUserVo().setUserMobilephone(Store.text(user.get("userMobilephone")));
		return user;
	}

	/** Runs the main looper until the condition holds (the app's worker threads post back to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The screen the given one opened last, started as the host would start it. */
	protected static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The next service of that class the app started, started as the host would (an IntentService works on its own thread). */
	protected static <T extends Service> T startNext(Class<T> service) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor(() -> {
			Intent next = app.peekNextStartedService();
			if (next != null && !service.getName().equals(next.getComponent().getClassName())) {
				app.getNextStartedService();
				return false;
			}
			return next != null;
		});
		return Robolectric.buildService(service, app.getNextStartedService()).create().startCommand(0, 1).get();
	}

	/** A socket of another user of the stand-in, bound to that user as the user's app binds it. */
	protected static Socket connectAs(String userid) throws Exception {
		Socket socket = new Socket(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
		send(socket, "{\"model\":\"relogin\",\"username\":\"" + userid + "\"}");
		return socket;
	}

	/** One line on the chat socket, as MyMessage JSON. */
	protected static void send(Socket socket, String line) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** A text from one user to another, as the sender's chat screen sends it. */
	protected static void say(Socket socket, String from, String to, String text) throws Exception {
		send(socket, "{\"model\":\"chat\",\"msgid\":\"" + UUID.randomUUID().toString().replace("-", "") + "\",\"username\":\""
				+ from + "\",\"tousername\":\"" + to + "\",\"fromGroupId\":\"\",\"message\":\"" + text
				+ "\",\"messageType\":\"0\",\"isOffice\":\"1\",\"date\":" + System.currentTimeMillis() + "}");
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}
}
