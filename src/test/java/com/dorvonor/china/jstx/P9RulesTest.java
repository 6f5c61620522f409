package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CreateNewScheduleActivity;
import com.dorvonor.china.jstx.activity.NewTrackActivity;
import com.dorvonor.china.jstx.activity.WorkDailyCreateActivity;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.location.PriLocationService;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The rules and error paths that the admin-tab jobs (P9) rest on. */
@RunWith(RobolectricTestRunner.class)
public class P9RulesTest extends P9Base {

	/** A schedule that ends before it starts, or a meeting without attendees, is refused before anything is sent. */
	@Test
	public void invalidScheduleAndMeetingAreRefused() throws Exception {
		CreateNewScheduleActivity schedule = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		((TextView) schedule.findViewById(R.id.edt_content)).setText("倒序日程" + user);
		((TextView) schedule.findViewById(R.id.edt_adr)).setText("办公室");
		choose(schedule, R.id.linear_scheduleType, "拜访");
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 2);
		pickTime(schedule, R.id.tv_start, start);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 1);
		pickTime(schedule, R.id.tv_end, end);
		schedule.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("日程结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
		CreateMeeTingActivity meeting = Robolectric.buildActivity(CreateMeeTingActivity.class).setup().get();
		((TextView) meeting.findViewById(R.id.biaoti_tv)).setText("无人会议" + user);
		meeting.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("会议人员不能为空", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(store.find("calendar", "calendarContent", "倒序日程" + user));
		assertNull(store.find("notice", "noticeTitle", "无人会议" + user));
	}

	/** A work-item sheet without its linked customer names that field and is not stored. */
	@Test
	public void workItemSheetNeedsRequiredFields() throws Exception {
		final WorkDailyCreateActivity sheet = Robolectric.buildActivity(WorkDailyCreateActivity.class).setup().get();
		final ListView rows = (ListView) sheet.findViewById(R.id.myListView);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		sheet.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "客户不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(store.find("workItem", "userId", user));
	}

	/** The unread comment count of a schedule is kept per user and schedule, and cleared when read. */
	@Test
	public void scheduleUnreadCountIsPerUserAndCleared() {
		ScheduleMinisecModel mine = new ScheduleMinisecModel();
		mine.setUser_id(user);
		mine.setSchedule_id("s" + user);
		mine.setNum(3);
		mine.setStatus(1);
		ScheduleDbManage.insertSchedule(RuntimeEnvironment.getApplication(), mine);
		assertEquals(3, ScheduleDbManage.getNumBySchedule(RuntimeEnvironment.getApplication(), user, "s" + user));
		assertEquals(0, ScheduleDbManage.getNumBySchedule(RuntimeEnvironment.getApplication(), "other" + user, "s" + user));
		ScheduleDbManage.cleanNumBySchedule(RuntimeEnvironment.getApplication(), user, "s" + user);
		assertEquals(0, ScheduleDbManage.getNumBySchedule(RuntimeEnvironment.getApplication(), user, "s" + user));
	}

	/** A manual fix on my own attendance screen goes up as an unusual track point (mark 1, 手动上传), not as a clock-in. */
	@Test
	public void manualFixIsUploadedAsTrackPoint() throws Exception {
		System.setProperty("jstx.location.lat", "30.1");
		System.setProperty("jstx.location.lng", "120.2");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ClockInActivity.class).putExtra("personalNo", "A" + user);
		ClockInActivity screen = Robolectric.buildActivity(ClockInActivity.class, open).setup().get();
		screen.findViewById(R.id.btn_file).performClick();
		Robolectric.buildService(PriLocationService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> store.find("trajectory", "personalNo", "A" + user) != null);
		JsonObject point = store.find("trajectory", "personalNo", "A" + user);
		assertEquals("1", Store.text(point.get("mark")));
		assertEquals("手动上传", Store.text(point.get("note")));
		assertEquals("30.1", Store.text(point.get("lat")));
		assertNull(store.find("signIn", "personalNo", "A" + user));
	}

	/** A salesman without any track point of the day gets a notice instead of an empty map. */
	@Test
	public void emptyTrackIsReported() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTrackActivity.class).putExtra("personalNo", "none" + user);
		Robolectric.buildActivity(NewTrackActivity.class, intent).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该业务员没有运行轨迹", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
