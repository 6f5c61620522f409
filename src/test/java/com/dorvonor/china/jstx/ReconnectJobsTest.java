/*
 * Robolectric tests for the app's background re-login against a stub chat server, using the
 * sign-in, polling and socket helpers of StandInServerBase. Most tests run LoginService by calling
 * onHandleIntent directly and read the outcome from the LOGIN_MINA broadcasts the application
 * recorded, which lastLoginReply finds. Other tests cover the alarm ReConnectMinaAlarmManager sets
 * and clears, and the keep-alive pair RemoteService and JobHandleServer. The rest cover a message
 * held while the session was dropped, and a server "system" prompt answered from a dialog. State
 * is shared through the stub server's store and shared preferences, so each test seeds them before
 * starting any service.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.broadcast.ReConnectMinaAlarmManager;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.fragment.SessionListFragment;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.service.JobHandleServer;
import com.dorvonor.china.office.service.RemoteService;

import java.net.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.Store;
import stubserver.StubServer;

/** In the background the remembered account is logged in to the chat server again, and server prompts are handled. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectJobsTest extends StandInServerBase {

	/**
	 * Scans the broadcasts the application has sent, oldest first, and parses the login_msg extra
	 * of the first LOGIN_MINA intent that carries one; it returns null until such a reply exists,
	 * which is what waitFor polls on. Because the first match wins, a second login in the same
	 * test would not replace the earlier reply.
	 */
	private static JSONObject lastLoginReply() throws Exception {
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// LOGIN_MINA broadcasts without a login_msg extra are passed over rather than parsed.
			if ("LOGIN_MINA".equals(sent.getAction()) && sent.getStringExtra("login_msg") != null) {
				return new JSONObject(sent.getStringExtra("login_msg"));
			}
		}
		return null;
	}

	/** The alarm set at start runs LoginService, which logs the remembered account in again. */
	@Test
	public void alarmLogsTheRememberedAccountInAgain() throws Exception {
		signIn("123456");
		Application app = RuntimeEnvironment.getApplication();
		ReConnectMinaAlarmManager.startPendingIntent(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The intent saved in the alarm's PendingIntent is taken out, so the test can run it now
		// instead of waiting for the alarm's time.
		Intent login = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LoginService.class.getName(), login.getComponent().getClassName());
		// Calling onHandleIntent directly runs the login on the test thread instead of the
		// service's worker, but the server's reply still arrives later, hence the wait.
		Robolectric.buildIntentService(LoginService.class, login).create().get().onHandleIntent(login);
		waitFor(() -> lastLoginReply() != null);
		assertEquals("loginSuccess", lastLoginReply().getString("model"));
		// Stopping must cancel the very alarm started above: afterwards the alarm manager has
		// nothing scheduled.
		ReConnectMinaAlarmManager.stopPendingIntent(app);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	/** The chat connection drops and a text sent meanwhile shows in 消息 once the dropped session has logged in again. */
	@Test
	public void textSentWhileTheConnectionWasDownShowsOnceReconnected() throws Exception {
		// friendId is taken from the store's nextId so it cannot clash with the signed-in user's
		// id.
		String me = Store.text(signIn("123456").get("userid")), friendId = StubServer.store().nextId();
		StubServer.store().put("user", "{\"userid\":\"" + friendId + "\",\"userNickName\":\"老王\"}");
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginService.class);
		Robolectric.buildIntentService(LoginService.class, login).create().get().onHandleIntent(login);
		waitFor(() -> lastLoginReply() != null);
		MyMessage relogin = new MyMessage();
		relogin.setModel("relogin");
		relogin.setUsername(me);
		// Logging out a chat client created for my account with a relogin message drops my
		// session; the test then waits until the store marks me offline, so the friend's text is
		// kept for later instead of delivered live.
		AppApplication.getInstance().createChatClient(me, "123456", relogin).logout(); // the connection drops
		waitFor(() -> "0".equals(Store.text(StubServer.store().find("user", "userid", me).get("isOnline"))));
		Socket friend = connectAs(friendId);
		say(friend, friendId, me, "断线时发的");
		waitFor(() -> StubServer.store().find("chat", "receiver", me) != null);
		friend.close();
		// The session list is attached before the services start, so it is already showing when
		// the re-login delivers the kept text.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SessionListFragment sessions = new SessionListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
		ListView list = ((PullToRefreshListView) sessions.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		startNext(LoginService.class);
		startNext(MyService.class);
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object row = list.getAdapter().getItem(i);
				// Only the row whose groupId is the friend's id counts; once it is found, the
				// check passes only if its last text is the one sent offline, and waitFor keeps
				// polling otherwise.
				if (row instanceof UserSetting && friendId.equals(((UserSetting) row).getGroupId())) {
					return "断线时发的".equals(((UserSetting) row).getTalkContent());
				}
			}
			return false;
		});
	}

	/** A changed password elsewhere: the server's refusal comes back as loginFail with its text. */
	@Test
	public void staleRememberedPasswordIsRefused() throws Exception {
		signIn("123456");
		// Overwriting the remembered password after a good sign-in makes the next LoginService run
		// send stale credentials.
		SharedPrefereceHelper.putString("password", "wrong1");
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginService.class);
		Robolectric.buildIntentService(LoginService.class, login).create().get().onHandleIntent(login);
		waitFor(() -> lastLoginReply() != null);
		assertEquals("loginFail", lastLoginReply().getString("model"));
		assertEquals("密码错误", lastLoginReply().getString("body"));
	}

	/** The keep-alive services: RemoteService restores the alarm for a remembered login; the job restarts RemoteService. */
	@Test
	public void keepAliveServicesRestoreTheAlarm() {
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Started without the "mrtc" preference, RemoteService schedules no alarm; the same start
		// after "mrtc" is set to "yes" does.
		Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		SharedPrefereceHelper.putString("mrtc", "yes");
		Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// Starting JobHandleServer leaves exactly one pending job with the job scheduler.
		JobHandleServer job = Robolectric.buildService(JobHandleServer.class).create().startCommand(0, 1).get();
		assertEquals(1, ((android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
				.getAllPendingJobs().size());
		// The job is started with null parameters; the only effect checked is that RemoteService
		// is started again.
		job.onStartJob(null);
		assertEquals(RemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Server prompt: a "system" prompt pushed over the chat socket asks to authorise (over other apps), and 授权 tells the server. */
	@Test
	public void systemPromptAuthorises() throws Exception {
		final JsonObject user = signIn("123456");
		AppApplication.getIUserVo().setUserAisinNum(Store.text(user.get("userAisinNum")));
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginService.class);
		Robolectric.buildIntentService(LoginService.class, login).create().get().onHandleIntent(login);
		waitFor(() -> lastLoginReply() != null);
		// A second socket logged in as "company" pushes the prompt addressed to my userid.
		Socket company = connectAs("company");
		send(company, "{\"model\":\"system\",\"tousername\":\"" + Store.text(user.get("userid"))
				+ "\",\"message\":\"华东集团申请拉您加入\"}");
		startNext(ServiceSubclass.class);
		company.close();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("华东集团申请拉您加入", shadowOf(dialog).getMessage().toString());
		// shown over other apps: the service has no window of its own to show it on (a device refuses that one)
		assertEquals(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
		// Pressing the positive button sends the answer; the test waits until the "jstx" log
		// records agreePullApply, then expects the user's pullApply value to read "1".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("jstx").stream().anyMatch(l -> l.msg.contains("agreePullApply"))); // its answer is handled (nothing shows)
		assertEquals("1", Store.text(user.get("pullApply")));
	}
}
