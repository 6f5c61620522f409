package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CreateNewScheduleActivity;
import com.dorvonor.china.jstx.activity.ScheduleDetailActivity;
import com.dorvonor.china.jstx.activity.WorkDailyActivity;
import com.dorvonor.china.jstx.activity.WorkDailyCreateActivity;
import com.dorvonor.china.jstx.activity.NewTrackActivity;
import com.dorvonor.china.location.LocationHelper;
import com.dorvonor.china.location.NewLocationService;
import com.dorvonor.china.location.PriLocationService;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.fragment.TabAdminFragment;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** What the admin-tab tests share: the stand-in server, a signed-in user, and the app's own pickers. */
public abstract class AdminTabBase {
	protected Store store;
	protected String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = store.nextId();
		SharedPrefereceHelper.putString("userid", user);
		SharedPrefereceHelper.putString("oa_userid", user);
		SharedPrefereceHelper.putString("userAisinNum", "A" + user);
		SharedPrefereceHelper.putString("realname", "王五");
	}

	/** Lets the answers still on their way reach this test's screens, not the next test's. */
	@After
	public void drainAnswers() throws Exception {
		settle();
	}

	/** Gives the screen's pending answers a second to arrive (e.g. its first list load, which would replace a later row). */
	static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Picks a date and time in the app's date-and-time dialog that the view opens. */
	static void pickTime(Activity screen, int viewId, Calendar when) {
		screen.findViewById(viewId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.ok).performClick();
	}

	/** Chooses the row with the text in the app's single-select dialog that the view (on screen) opens. */
	static void choose(Activity screen, int viewId, final String text) throws Exception {
		assertTrue(screen.findViewById(viewId).isShown() && screen.findViewById(viewId).getHeight() > 0);
		screen.findViewById(viewId).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getCount() > 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		for (int i = 0; i < list.getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name);
			if (text.equals(name.getText().toString())) {
				list.performItemClick(null, i, i);
			}
		}
		dialog.findViewById(R.id.ok).performClick();
	}

	/** The main screen on tab 行政 once its pages have loaded: 考勤, 审批 and 日程 first, then the other projects. */
	static ViewPager adminTab() throws Exception {
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_administrative).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = null;
		for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			tab = fragment instanceof TabAdminFragment ? fragment.getView() : tab;
		}
		final ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter().getCount() >= 3);
		return pager;
	}

	/** The new-meeting screen filled for today at the time, with its content, length and the one attendee picked. */
	static CreateMeeTingActivity meeting(String title, String time, String attendee, String name) {
		CreateMeeTingActivity screen = Robolectric.buildActivity(CreateMeeTingActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.biaoti_tv)).setText(title);
		((TextView) screen.findViewById(R.id.neiron_tv)).setText("本周销售回顾");
		((TextView) screen.findViewById(R.id.shichang_tv)).setText("60");
		screen.findViewById(R.id.huiyi_tv).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		java.util.HashMap<Object, String> ids = new java.util.HashMap<Object, String>();
		ids.put(attendee, "");
		java.util.HashMap<Object, String> names = new java.util.HashMap<Object, String>();
		names.put(attendee, "\u221a\t\t\t" + name);
		shadowOf(screen).receiveResult(picker, 20, new Intent().putExtra("id", ids).putExtra("name", names));
		((TextView) screen.findViewById(R.id.xiezhu_tv)).setText(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		((TextView) screen.findViewById(R.id.shijian_tv)).setText(time);
		return screen;
	}
}
