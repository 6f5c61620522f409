/*
 * Robolectric tests of the rules and error paths behind the admin-tab screens. Each test builds an
 * activity, fragment or adapter, drives it with clicks, typed text, dialogs or returned results,
 * then checks toasts, views, local tables or the stub `store`. The `user` suffix on names, ids and
 * titles keeps one test's rows apart from another's in the shared store. Helpers such as
 * `waitFor`, `choose`, `pickTime`, `meeting` and `adminTab` come from the base class. Where a
 * click posts its work to the main looper, the test idles that looper before reading the latest
 * toast.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CreateNewScheduleActivity;
import com.dorvonor.china.jstx.activity.MeetingActivity;
import com.dorvonor.china.jstx.activity.NewTrackActivity;
import com.dorvonor.china.jstx.activity.PersonnalInformationActivity;
import com.dorvonor.china.jstx.activity.SearchPersonInfoActivity;
import com.dorvonor.china.jstx.activity.WorkDailyCreateActivity;
import com.dorvonor.china.jstx.adapter.WorkDailyCreateAdapter;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.fragment.AttendanceFragment;
import com.dorvonor.china.jstx.fragment.TrackFragment;
import com.dorvonor.china.jstx.db.SearchHistoryDB;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.location.PriLocationService;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The rules and error paths that the admin-tab jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdminRulesTest extends AdminTabBase {

	/** A schedule that ends before it starts, or a meeting without attendees, is refused before anything is sent. */
	@Test
	public void invalidScheduleAndMeetingAreRefused() throws Exception {
		// `setup()` runs the activity through create, start, resume and visible. The type and
		// reminder choices picked below come from the screen's own first answers, so the wait
		// comes before any field is filled.
		CreateNewScheduleActivity schedule = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		waitFor(() -> ((TextView) schedule.findViewById(R.id.tv_scheduleType)).length() > 0
				&& ((TextView) schedule.findViewById(R.id.tv_notice)).length() > 0); // its own first answers (types, reminders) have come
		((TextView) schedule.findViewById(R.id.edt_content)).setText("倒序日程" + user);
		((TextView) schedule.findViewById(R.id.edt_adr)).setText("办公室");
		choose(schedule, R.id.linear_scheduleType, "拜访");
		// The start is two days ahead and the end one day ahead, so the end falls a day before the
		// start. If today is the 10th, the start is the 12th and the end the 11th.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 2);
		pickTime(schedule, R.id.tv_start, start);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 1);
		pickTime(schedule, R.id.tv_end, end);
		// The submit button runs the screen's checks; the ordering rule is expected to stop it
		// with the toast below.
		schedule.findViewById(R.id.btn_file).performClick();
		// Drains the main looper so a toast posted by the click is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("日程结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
		// Only a title is given, so the meeting has no attendee and must be refused.
		CreateMeeTingActivity meeting = Robolectric.buildActivity(CreateMeeTingActivity.class).setup().get();
		((TextView) meeting.findViewById(R.id.biaoti_tv)).setText("无人会议" + user);
		meeting.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("会议人员不能为空", ShadowToast.getTextOfLatestToast());
		// The pause and second idle give any request that did slip through time to reach the
		// store. Only then do the two nulls show that nothing was stored.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(store.find("calendar", "calendarContent", "倒序日程" + user));
		assertNull(store.find("notice", "noticeTitle", "无人会议" + user));
	}

	/** A meeting whose time has passed is listed as expired; a later one of the day shows its time. */
	@Test
	public void passedMeetingIsListedAsExpired() throws Exception {
		// Two meetings on the same day: one at 0:00, whose time has already passed, and one at
		// 23:59, still to come.
		for (String time : new String[] {"0:00", "23:59"}) {
			CreateMeeTingActivity screen = meeting("例会" + user, time, "7" + user, "赵六");
			screen.findViewById(R.id.btn_file).performClick();
			// The create screen finishing is taken as the sign that the meeting was accepted and
			// saved.
			waitFor(screen::isFinishing);
		}
		MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.scroll_parent)).getRefreshableView();
		// Two meetings give three items. Positions 1 and 2 hold the meetings checked below;
		// position 0 is not checked.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("已过期", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text_guoqi)).getText().toString());
		View later = list.getAdapter().getView(2, null, list);
		// INVISIBLE rather than GONE: the expired mark keeps its place in the row but is not shown
		// for the later meeting.
		assertEquals(View.INVISIBLE, later.findViewById(R.id.text_guoqi).getVisibility());
		assertEquals("23:59", ((TextView) later.findViewById(R.id.text_date)).getText().toString());
	}

	/** A work-item sheet without its linked customer names that field and is not stored. */
	@Test
	public void workItemSheetNeedsRequiredFields() throws Exception {
		final WorkDailyCreateActivity sheet = Robolectric.buildActivity(WorkDailyCreateActivity.class).setup().get();
		final ListView rows = (ListView) sheet.findViewById(R.id.myListView);
		// The three rows are the sheet's fields. Waiting for them means the submit below runs
		// against a loaded but empty sheet.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		sheet.findViewById(R.id.btn_file).performClick();
		// The toast is awaited rather than read at once, since the check can finish after the
		// click returns.
		waitFor(() -> "客户不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing must have been stored under this user.
		assertNull(store.find("workItem", "userId", user));
	}

	/** The unread comment count of a schedule is kept per user and schedule, and cleared when read. */
	@Test
	public void scheduleUnreadCountIsPerUserAndCleared() {
		// A local row saying this user has 3 unread comments on schedule `s`+user.
		ScheduleMinisecModel mine = new ScheduleMinisecModel();
		mine.setUser_id(user);
		mine.setSchedule_id("s" + user);
		mine.setNum(3);
		mine.setStatus(1);
		ScheduleDbManage.insertSchedule(RuntimeEnvironment.getApplication(), mine);
		assertEquals(3, ScheduleDbManage.getNumBySchedule(RuntimeEnvironment.getApplication(), user, "s" + user));
		// Another user asking about the same schedule gets 0. The count is therefore keyed by both
		// user and schedule, and 0 is the answer when there is no match.
		assertEquals(0, ScheduleDbManage.getNumBySchedule(RuntimeEnvironment.getApplication(), "other" + user, "s" + user));
		// After clearing, the same user and schedule read back 0.
		ScheduleDbManage.cleanNumBySchedule(RuntimeEnvironment.getApplication(), user, "s" + user);
		assertEquals(0, ScheduleDbManage.getNumBySchedule(RuntimeEnvironment.getApplication(), user, "s" + user));
	}

	/** A manual fix on my own attendance screen goes up as an unusual track point (mark 1, 手动上传), not as a clock-in. */
	@Test
	public void manualFixIsUploadedAsTrackPoint() throws Exception {
		// Sets the position the location code reports through system properties, so the uploaded
		// point's `lat` can be checked as 30.1 below.
		System.setProperty("jstx.location.lat", "30.1");
		System.setProperty("jstx.location.lng", "120.2");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ClockInActivity.class).putExtra("personalNo", "A" + user);
		// The activity is built in steps so `modelList` can be read right after create, before any
		// answer has come. That first list is kept as `empty` for the reference comparison below.
		org.robolectric.android.controller.ActivityController<ClockInActivity> opening = Robolectric.buildActivity(ClockInActivity.class, open).create();
		Object empty = org.robolectric.util.ReflectionHelpers.getField(opening.get(), "modelList");
		ClockInActivity screen = opening.start().postCreate(null).resume().visible().get();
		// its own first answer (today's clock-ins, none) has come: it replaces the list and clears the 手动定位 mark
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(screen, "modelList") != empty);
		// The button starts `PriLocationService`.
		screen.findViewById(R.id.btn_file).performClick();
		// Robolectric does not run a started service by itself. The next started intent is taken
		// and the service is created and given a start command (flags 0, start id 1).
		Robolectric.buildService(PriLocationService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> store.find("trajectory", "personalNo", "A" + user) != null);
		JsonObject point = store.find("trajectory", "personalNo", "A" + user);
		assertEquals("1", Store.text(point.get("mark")));
		assertEquals("手动上传", Store.text(point.get("note")));
		assertEquals("30.1", Store.text(point.get("lat")));
		// The manual fix must not also appear as a clock-in.
		assertNull(store.find("signIn", "personalNo", "A" + user));
	}

	/** A salesman without any track point of the day gets a notice instead of an empty map. */
	@Test
	public void emptyTrackIsReported() throws Exception {
		// A `personalNo` with no track point in the store.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTrackActivity.class).putExtra("personalNo", "none" + user);
		Robolectric.buildActivity(NewTrackActivity.class, intent).setup();
		// No dialog exists until the answer comes, hence the null check first. The message is a
		// CharSequence, so `String.valueOf` turns it into a String that `equals` can compare.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "该业务员没有运行轨迹".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	/** Employee search: 20 names a page, the total shown; pulling up appends the next page. */
	@Test
	public void employeeSearchIsPagedToTheEnd() throws Exception {
		// 21 people match: a full page of 20 plus one left over, so the second page holds 1.
		for (int i = 0; i < 21; i++) {
			store.put("erpPerson", "{\"name\":\"周" + user + "-" + i + "\",\"unique\":\"Z" + user + i + "\"}");
		}
		SearchPersonInfoActivity search = Robolectric.buildActivity(SearchPersonInfoActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchContent)).setText("周" + user);
		search.findViewById(R.id.iv_search).performClick();
		final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.scroll_parent);
		// The pull-to-refresh list wraps its adapter with header and footer views. The wrapped
		// adapter's count counts only the result rows.
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) pull.getRefreshableView().getAdapter();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 20);
		// The shown total is the server's total (21), not the page size (20).
		assertEquals("共21条查询记录", ((TextView) search.findViewById(R.id.tv_record)).getText().toString());
		// Calls the pull-up handler directly instead of simulating the gesture.
		search.onPullUpToRefresh(pull);
		// 21 rather than 1 shows the second page was appended, not swapped in.
		waitFor(() -> rows.getWrappedAdapter().getCount() == 21);
	}

	/** An empty name is refused; a name searched again keeps one history entry, moved to the front. */
	@Test
	public void employeeSearchHistoryKeepsOneEntryANameLatestFirst() throws Exception {
		SearchPersonInfoActivity search = Robolectric.buildActivity(SearchPersonInfoActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.searchContent);
		// Searching with an empty box.
		search.findViewById(R.id.iv_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// A refused search leaves no history entry for this user.
		assertEquals(0, SearchHistoryDB.getNamesByUniqueNo(search, user).size());
		// Searching 甲, 乙, 甲 must leave two entries, with 甲 first because it was searched last.
		for (String name : new String[] { "甲", "乙", "甲" }) {
			box.setText(name + user);
			search.findViewById(R.id.iv_search).performClick();
			// The pause keeps the three searches off the same instant; equal times would not
			// settle the latest-first order checked below.
			Thread.sleep(5);
		}
		java.util.List<com.dorvonor.china.jstx.model.SearchHistoryDBModel> history = SearchHistoryDB.getNamesByUniqueNo(search, user);
		assertEquals(2, history.size());
		assertEquals("甲" + user, history.get(0).getSearchName());
		assertEquals("乙" + user, history.get(1).getSearchName());
	}

	/** A profile the server does not find shows the error view, and the tabs keep showing it. */
	@Test
	public void unknownEmployeeShowsErrorView() throws Exception {
		// A `unique` the server does not know, so the profile load fails.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonnalInformationActivity.class).putExtra("unique", "none" + user);
		final PersonnalInformationActivity profile = Robolectric.buildActivity(PersonnalInformationActivity.class, open).setup().get();
		waitFor(() -> profile.findViewById(R.id.view_loadError).getVisibility() == View.VISIBLE);
		// Taps a tab after the failure; the error view must stay.
		profile.findViewById(R.id.tv_post).performClick();
		assertEquals(View.GONE, profile.findViewById(R.id.frame_contains).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.view_loadError).getVisibility());
		// The tab's content was never inflated, so its field is not in the view hierarchy.
		assertEquals(null, profile.findViewById(R.id.tv_department));
	}

	/** A profile whose first load failed is shown once a tap on the error image loads it. */
	@Test
	public void profileShowsAfterRetry() throws Exception {
		// `R`+user is not in the store yet, so the first load fails.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonnalInformationActivity.class).putExtra("unique", "R" + user);
		final PersonnalInformationActivity profile = Robolectric.buildActivity(PersonnalInformationActivity.class, open).setup().get();
		waitFor(() -> profile.findViewById(R.id.view_loadError).getVisibility() == View.VISIBLE);
		// The person is added only now, so the retry finds what the first load did not.
		store.put("erpPerson", "{\"unique\":\"R" + user + "\",\"personName\":\"孙七\",\"cellPhone\":\"13700000000\"}");
		profile.findViewById(R.id.iv_network_error).performClick();
		// `tv_mobilePhone` exists only once the profile content has been inflated.
		waitFor(() -> profile.findViewById(R.id.tv_mobilePhone) != null);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.frame_contains).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.view_loadError).getVisibility());
	}

	/** In the track's date dialog an earlier day opens the next-day button again, and today is shown, not refused as a later day. */
	@Test
	public void trackDayPickedInTheDialogIsShown() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTrackActivity.class).putExtra("personalNo", "T" + user);
		NewTrackActivity screen = Robolectric.buildActivity(NewTrackActivity.class, intent).setup().get();
		TextView day = (TextView) screen.findViewById(R.id.tv_track_time);
		String today = day.getText().toString();
		// Tapping next-day while today is shown disables it, since there is no later day to go to.
		screen.findViewById(R.id.tv_track_date2).performClick();
		assertTrue(!screen.findViewById(R.id.tv_track_date2).isEnabled());
		Calendar when = Calendar.getInstance();
		// `when` steps back one day, then forward one, ending on today again: first yesterday,
		// then today. After each OK the next-day button must be enabled.
		for (int step : new int[] {-1, 1}) {
			when.add(Calendar.DATE, step);
			day.performClick();
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// `Calendar.MONTH` is zero-based, like the month `updateDate` takes, so it is passed
			// as is.
			dialog.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
			dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.findViewById(R.id.tv_track_date2).isEnabled());
		}
		// Picking today leaves today's text in place.
		assertEquals(today, day.getText().toString());
	}

	/** A reminder picked, its dialog opened again and closed with OK, stays the reminder picked. */
	@Test
	public void reopenedReminderDialogKeepsThePick() throws Exception {
		CreateNewScheduleActivity schedule = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		waitFor(() -> ((TextView) schedule.findViewById(R.id.tv_notice)).length() > 0);
		// Picks the reminder, then reopens the dialog and presses OK without changing anything.
		choose(schedule, R.id.linear_notice, "提前1小时");
		schedule.findViewById(R.id.linear_notice).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("提前1小时", ((TextView) schedule.findViewById(R.id.tv_notice)).getText().toString());
	}

	/** Pulling up pages on through the name searched, not a name typed into the box since. */
	@Test
	public void employeeSearchPagesTheNameSearched() throws Exception {
		// 21 people named 吴… so the search for 吴 has a second page.
		for (int i = 0; i < 21; i++) {
			store.put("erpPerson", "{\"name\":\"吴" + user + "-" + i + "\",\"unique\":\"W" + user + i + "\"}");
		}
		SearchPersonInfoActivity search = Robolectric.buildActivity(SearchPersonInfoActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.searchContent);
		box.setText("吴" + user);
		search.findViewById(R.id.iv_search).performClick();
		// The box is changed after the search and before the pull-up. 郑 matches no one, so
		// reaching 21 rows can only come from paging on 吴.
		box.setText("郑" + user);
		final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.scroll_parent);
		final HeaderViewListAdapter rows = (HeaderViewListAdapter) pull.getRefreshableView().getAdapter();
		waitFor(() -> rows.getWrappedAdapter().getCount() == 20);
		search.onPullUpToRefresh(pull);
		waitFor(() -> rows.getWrappedAdapter().getCount() == 21);
	}

	/** A meeting row's view reused for an expired meeting shows 已过期. */
	@Test
	public void reusedMeetingRowShowsExpired() throws Exception {
		for (String time : new String[] {"0:00", "23:59"}) {
			CreateMeeTingActivity screen = meeting("周会" + user, time, "7" + user, "赵六");
			screen.findViewById(R.id.btn_file).performClick();
			waitFor(screen::isFinishing);
		}
		MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.scroll_parent)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Row 2's view, whose expired mark is INVISIBLE, is handed back as the convertView for row
		// 1. Binding row 1 must make the mark visible again.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.text_guoqi).getVisibility());
		assertEquals("已过期", ((TextView) row.findViewById(R.id.text_guoqi)).getText().toString());
	}

	/** A schedule whose responsible person's id only contains mine (mine and a 1) is not kept in my local table. */
	@Test
	public void scheduleOfAnIdContainingMineIsNotKeptForMe() throws Exception {
		CreateNewScheduleActivity screen = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scheduleType)).length() > 0
				&& ((TextView) screen.findViewById(R.id.tv_notice)).length() > 0); // its own first answers (types, reminders) have come
		((TextView) screen.findViewById(R.id.edt_content)).setText("他人日程" + user);
		((TextView) screen.findViewById(R.id.edt_adr)).setText("办公室");
		// Opens the responsible-person picker; the test answers it through `receiveResult` instead
		// of running it.
		screen.findViewById(R.id.linear_responseNames).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		names.add("钱八");
		// The returned id is my id followed by 1, so it contains mine without being mine. A
		// containment test would wrongly match it.
		shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("ids", user + "1").putStringArrayListExtra("nameList", names));
		Calendar start = Calendar.getInstance();
		// Start one day ahead and end two days ahead, so the schedule passes the ordering rule and
		// is saved.
		start.add(Calendar.DATE, 1);
		pickTime(screen, R.id.tv_start, start);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 2);
		pickTime(screen, R.id.tv_end, end);
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		// The schedule's server id, looked up by its content.
		String id = Store.text(store.find("calendar", "calendarContent", "他人日程" + user).get("id"));
		// No local row may exist for me under that schedule id.
		assertNull(ScheduleDbManage.getFirst(RuntimeEnvironment.getApplication(), user, id, true));
	}

	/** The 负责人 picker, opened again once 钱八 (9 + my id) is picked, has him alone ticked under 总部, not me (王五) too,
	 *  whose id his holds; 确定 gives him alone. */
	@Test
	public void responsiblePickerOpenedAgainTicksOnlyThosePicked() throws Exception {
		// Two leaf people under parent 10: 王五 with my id, and 钱八 with 9 followed by my id, which
		// contains mine.
		store.put("department", "{\"id\":\"" + user + "\",\"pid\":\"10\",\"text\":\"王五\",\"leaf\":\"true\"}");
		store.put("department", "{\"id\":\"9" + user + "\",\"pid\":\"10\",\"text\":\"钱八\",\"leaf\":\"true\"}");
		CreateNewScheduleActivity screen = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		screen.findViewById(R.id.linear_responseNames).performClick();
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		names.add("钱八");
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("ids", "9" + user + ",").putStringArrayListExtra("nameList", names));
		screen.findViewById(R.id.linear_responseNames).performClick();
		// The chart is built from the intent the screen started, so it receives the current pick.
		ZzjgCricleActivity chart = Robolectric.buildActivity(ZzjgCricleActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		final ListView tree = (ListView) chart.findViewById(R.id.listView1);
		waitFor(() -> tree.getAdapter() != null);
		// Clicking 总部 expands it, bringing both people into view.
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			if ("总部".equals(((com.dorvonor.china.jstx.zzjg.bean.Node) tree.getAdapter().getItem(i)).getName())) {
				tree.performItemClick(null, i, i);
			}
		}
		// Building each row runs its binding, where the ticked state is set.
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			tree.getAdapter().getView(i, null, tree); // the rows shown
		}
		chart.findViewById(R.id.btn_file).performClick();
		// Only 钱八's id, trailing comma included, may come back; mine must not be added.
		assertEquals("9" + user + ",", shadowOf(chart).getResultIntent().getStringExtra("ids"));
	}

	/** A name field reused for the next name row leaves the first row's value as it was. */
	@Test
	public void reusedNameFieldKeepsTheRowsApart() throws Exception {
		// Two rows of the name-of-myself type, with the key spelled `fieidsType` as the adapter
		// reads it.
		java.util.ArrayList<org.json.JSONObject> rows = new java.util.ArrayList<org.json.JSONObject>();
		for (String name : new String[] {"王五", "赵六"}) {
			rows.add(new org.json.JSONObject().put("fieidsType", WorkDailyCreateAdapter.TYPE_NAME_MYSELF).put("keyShow", name));
		}
		WorkDailyCreateAdapter adapter = new WorkDailyCreateAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get(), rows);
		// Row 0's view is reused to bind row 1. Row 0's JSON object must keep 王五 afterwards.
		adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("王五", rows.get(0).optString("keyShow"));
	}

	/** The attendance page's track tab, after the page's view was made again, is shown alone. */
	@Test
	public void attendanceTabSwitchesAfterTheViewIsMadeAgain() throws Exception {
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		AttendanceFragment page = new AttendanceFragment();
		// `commitNow` runs each transaction at once. Add, detach and attach make the fragment's
		// view be destroyed and made again.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
		// The track tab is found through the host, so the click reaches the newly made view.
		host.findViewById(R.id.tv_track).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (android.support.v4.app.Fragment child : page.getChildFragmentManager().getFragments()) {
			// Each child fragment must be shown exactly when it is the `TrackFragment`; the class
			// name labels a failure.
			assertEquals(child.getClass().getSimpleName(), child instanceof TrackFragment, !child.isHidden());
		}
	}

	/** A day picked in the 日程 page's calendar is the day shown, also at the end of a long month. */
	@Test
	public void pickedScheduleDayIsShownAsPicked() throws Exception {
		ViewPager pager = adminTab();
		// Page 2 is the schedule page.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		TextView date = (TextView) page.findViewById(R.id.tv_date);
		date.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// 31 January 2031 is the last day of a 31-day month, the edge case the test names.
		dialog.updateDate(2031, Calendar.JANUARY, 31);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The date text begins with month and day, so 31 January reads `01-31`.
		assertTrue(date.getText().toString().startsWith("01-31"));
	}

	/** A tap on a bottom tab's label (客户, 管理, 终端, 行政, 通讯) switches to that tab, as a tap on its icon does. */
	@Test
	public void bottomTabLabelsSwitchTheTab() throws Exception {
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		// The bottom bar is taken as the grandparent of the message icon.
		View bar = (View) main.findViewById(R.id.iv_message).getParent().getParent();
		String[] labels = {"客户", "管理", "终端", "行政", "通讯"};
		// `icons[i]` is the icon belonging to `labels[i]`.
		int[] icons = {R.id.iv_order, R.id.iv_manage, R.id.iv_approval, R.id.iv_administrative, R.id.iv_message};
		for (int i = 0; i < labels.length; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			View label = AdminJobsTest.withText(bar, labels[i]);
			int[] at = new int[2];
			// The label's centre in window coordinates. A label at (100, 1800) that is 60 wide and
			// 30 high gives (130, 1815).
			label.getLocationInWindow(at);
			float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
			View window = main.getWindow().getDecorView();
			// Down and up are sent to the decor view, so normal hit-testing picks whatever lies
			// under that point, as a finger tap would.
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
			// The selected tab's icon is disabled, so a disabled icon shows the label tap switched
			// to its tab.
			assertTrue(labels[i], !main.findViewById(icons[i]).isEnabled());
		}
	}
}
