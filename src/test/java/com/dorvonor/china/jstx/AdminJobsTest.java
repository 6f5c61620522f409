/*
 * Drives the admin-side screens (schedules, work-item sheets, clock-in, location services, tracks,
 * meetings, staff lookup and project documents) under Robolectric against the server whose rows
 * `store` holds. Each test seeds rows with `store.put` or plain HTTP requests to
 * `SysConstants.SERVER_IP`, then fills in and clicks views. Where an activity or service would be
 * started, the test takes the recorded intent from a shadow and builds that component itself.
 * Polling with `waitFor` covers the screens' asynchronous answers. Results are checked in `store`,
 * in the local schedule table, in `SharedPrefereceHelper` and on screen. Tests share `store`,
 * `user` and the preferences, so every seeded name carries `user` to keep rows apart.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.document.FileShowActivity;
import com.dorvonor.china.jstx.activity.AdminDetailActivity;
import com.dorvonor.china.jstx.activity.BrowsingHistoryActivity;
import com.dorvonor.china.jstx.activity.CreateNewScheduleActivity;
import com.dorvonor.china.jstx.activity.CustomerListActivity;
import com.dorvonor.china.jstx.activity.EditScheduleActivity;
import com.dorvonor.china.jstx.activity.ScheduleDetailActivity;
import com.dorvonor.china.jstx.activity.WorkDailyActivity;
import com.dorvonor.china.jstx.activity.WorkDailyCreateActivity;
import com.dorvonor.china.jstx.activity.WorkDailyFragmentActivity;
import com.dorvonor.china.jstx.activity.MeetingActivity;
import com.dorvonor.china.jstx.activity.NewTrackActivity;
import com.dorvonor.china.jstx.activity.PersonnalInformationActivity;
import com.dorvonor.china.jstx.activity.SearchPersonInfoActivity;
import com.dorvonor.china.location.NewLocationService;
import com.dorvonor.china.location.SreenLockLocationService;
import com.dorvonor.china.office.LocationService;
import com.dorvonor.china.office.service.RemoteService;
import com.dorvonor.china.location.PriLocationService;
import com.dorvonor.china.location.PriLocationService1;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.model.ScheduleMinisecModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.time.Duration;
import java.util.concurrent.Callable;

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

/** The admin-tab jobs through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest extends AdminTabBase {

	/** The view under the root whose text is the given one, or null. */
	static View withText(View root, String text) {
		// Depth-first, pre-order search: the root itself is tested before its children, and any
		// `TextView` subclass (buttons and edit fields too) matches. Text is compared through
		// `toString` because `getText` may return a styled `CharSequence`, and only an exact,
		// whole-text match counts.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The `instanceof` test sits in the loop condition, so a leaf view skips the loop.
		// Children are searched in index order, and the first match found anywhere below a child
		// wins over later siblings.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// The null result is what the `waitFor` lambdas read as "not yet on screen".
		return null;
	}

	/** On tab 行政, page 日程, a schedule is made with the + button (kept on the server and, as I am responsible for it, in the
	 *  local table), listed on its day, opened, edited with its reminder kept, and cancelled. */
	@Test
	public void scheduleIsMadeListedEditedAndCancelled() throws Exception {
		// Index 2 is the 日程 page. Idling the main looper lets the page switch and fragment
		// creation run before the page's view is read below, where `getView()` would otherwise be
		// null.
		ViewPager pager = adminTab();
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		Activity main = (Activity) pager.getContext();
		// The fragment is read back from the adapter, so this assumes `getItem(2)` hands out the
		// same instance the pager attached.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		android.widget.ImageView add = (android.widget.ImageView) page.findViewById(R.id.iv_new);
		// A button that is clickable but not laid out or without an image would pass
		// `performClick` yet be unusable, hence the height and drawable checks.
		assertTrue(add.isShown() && add.getHeight() > 0 && add.getDrawable() != null);
		waitFor(() -> page.findViewById(R.id.tv_newSchedule) != null); // a day without schedules offers a new one
		assertEquals("新建日程", ((TextView) page.findViewById(R.id.tv_newSchedule)).getText().toString());
		// The click only records a `startActivityForResult` in the shadow. The next lines take
		// that intent and build the create screen from it, so the extras it carries reach the
		// screen as in the app.
		add.performClick();
		Intent create = shadowOf(main).getNextStartedActivityForResult().intent;
		final CreateNewScheduleActivity screen = Robolectric.buildActivity(CreateNewScheduleActivity.class, create).setup().get();
		// The screen fills its type and reminder fields from its own first requests. Choosing
		// values before both arrive could see them overwritten, so the test waits for both to be
		// non-empty.
		waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scheduleType)).length() > 0
				&& ((TextView) screen.findViewById(R.id.tv_notice)).length() > 0); // its own first answers (types, reminders) have come
		assertTrue(((TextView) screen.findViewById(R.id.img_file)).getText().length() > 0);
		((TextView) screen.findViewById(R.id.edt_content)).setText("季度总结会" + user);
		((TextView) screen.findViewById(R.id.edt_adr)).setText("三楼会议室");
		// `choose` picks by the label shown; "提前1小时" must later show up as 60 minutes, both on the
		// server and in the local table.
		choose(screen, R.id.linear_scheduleType, "会议");
		choose(screen, R.id.linear_notice, "提前1小时");
		// The start is tomorrow and the end the day after, so the schedule is expected on the day
		// that `tv_nextDay` moves the page to further down.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 1);
		pickTime(screen, R.id.tv_start, start);
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 2);
		pickTime(screen, R.id.tv_end, end);
		// `btn_file` submits here. The screen finishing is the sign that the save was answered, so
		// the server row can be read afterwards.
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		// The row is found by its content, which carries `user` so rows left by other tests cannot
		// match. Its server id is then the key into the local table.
		final String id = Store.text(store.find("calendar", "calendarContent", "季度总结会" + user).get("id"));
		// Reminder "提前1小时" becomes `pre_time` 60 (minutes) in the local row kept for me as the
		// responsible person.
		assertEquals(60, ScheduleDbManage.getFirst(RuntimeEnvironment.getApplication(), user, id, true).getPre_time());

		assertTrue(((TextView) page.findViewById(R.id.tv_preDay)).getText().length() > 0);
		assertTrue(((TextView) page.findViewById(R.id.tv_nextDay)).getText().length() > 0);
		// The page shows today first. The schedule starts tomorrow, so it only lists after moving
		// one day on.
		page.findViewById(R.id.tv_nextDay).performClick();
		final View list = page.findViewById(R.id.recyclerView);
		waitFor(() -> withText(list, "季度总结会" + user) != null);
		View row = withText(list, "季度总结会" + user);
		// The click listener is on the list's direct child, not on the inner text view, so the
		// loop climbs parents until it reaches that child. It assumes the match lies inside
		// `list`, which `withText` guarantees.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		row.performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		final ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, open).setup().get();
		final TextView content = (TextView) detail.findViewById(R.id.tv_scheduleContent);
		waitFor(() -> content.getText().toString().equals("季度总结会" + user));
		// `set` opens a popup. Its `tv_placeOrder` entry starts the edit screen, whose intent is
		// taken from the detail's shadow on the next lines.
		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		final EditScheduleActivity edit = Robolectric.buildActivity(EditScheduleActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// The edit screen must show the stored reminder rather than a default. Otherwise saving
		// would change `time` and break the checks below.
		assertEquals("提前1小时", ((TextView) edit.findViewById(R.id.tv_notice)).getText().toString());
		((TextView) edit.findViewById(R.id.edt_content)).setText("年度总结会" + user);
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing);
		// After the edit, the server row keeps its id, takes the new content and still holds
		// `time` "60" (a string). The local row still holds `pre_time` 60, so editing the content
		// does not reset the reminder.
		JsonObject saved = store.find("calendar", "id", id);
		assertEquals("年度总结会" + user, Store.text(saved.get("calendarContent")));
		assertEquals("60", Store.text(saved.get("time")));
		assertEquals(60, ScheduleDbManage.getFirst(RuntimeEnvironment.getApplication(), user, id, true).getPre_time());

		// The same detail screen is reused. Its `tv_returnGoods` popup entry asks for
		// confirmation, and the dialog's `ok` sends the cancel.
		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_returnGoods).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(detail::isFinishing);
		// A cancel removes the server row but keeps the local row, which then carries
		// `calendarStatus` 4.
		assertEquals(null, store.find("calendar", "id", id));
		assertEquals(4, ScheduleDbManage.getFirst(RuntimeEnvironment.getApplication(), user, id, true).getCalendarStatus());
	}

	/** A new work-item sheet on form 003 is filled in and stored for me (listed in its month, not the month before), and my superior finds it among his subordinates' (his
	 *  tab 下属, with its search button). */
	@Test
	public void workItemSheetIsSubmitted() throws Exception {
		// Links `user` to a superior id "boss"+user. The end of the test logs in as that id and
		// expects this sheet among his subordinates' sheets, under this name.
		store.put("employee", "{\"userId\":\"" + user + "\",\"name\":\"王五" + user + "\",\"superiorId\":\"boss" + user + "\"}");
		WorkDailyActivity list = Robolectric.buildActivity(WorkDailyActivity.class).setup().get();
		// `btn_file` on the list opens the new-sheet screen with a plain `startActivity`, so
		// `getNextStartedActivity` (not the for-result variant) holds its intent.
		list.findViewById(R.id.btn_file).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		final WorkDailyCreateActivity sheet = Robolectric.buildActivity(WorkDailyCreateActivity.class, open).setup().get();
		final ListView rows = (ListView) sheet.findViewById(R.id.myListView);
		// Form 003 has three rows. Row 0 is a text field and row 2 picks a customer.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		// The row view is built here by the adapter, not taken from the laid-out list. The later
		// check that `fieids` holds this text requires the edit to reach the data the sheet
		// submits.
		View first = rows.getAdapter().getView(0, null, rows);
		((EditText) first.findViewById(R.id.et_fieldName)).setText("回访客户" + user);
		// The customer row is seeded only now, before the picker opens, so the picker's first load
		// sees exactly one customer.
		store.put("customer", "{\"personalNo\":\"A" + user + "\",\"customerName\":\"华联超市" + user + "\",\"areaName\":\"上海 黄浦\"}");
		// Position 2 is the third row. Its click starts the customer picker for a result.
		rows.performItemClick(null, 2, 2);
		Intent pick = shadowOf(sheet).getNextStartedActivityForResult().intent;
		CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class, pick).setup().get();
		final ListView customerList = (ListView) customers.findViewById(R.id.lv_customer);
		waitFor(() -> customerList.getCount() == 1);
		customerList.performItemClick(null, 0, 0);
		// Results do not travel between activities built separately under Robolectric. The
		// picker's result intent is handed to the sheet by hand, with the original request intent,
		// so the sheet can match it.
		shadowOf(sheet).receiveResult(pick, Activity.RESULT_OK, shadowOf(customers).getResultIntent());
		sheet.findViewById(R.id.btn_file).performClick();
		waitFor(sheet::isFinishing);
		// `fieids` is the field name as the server stores it. The content checks look in its JSON
		// text for both the typed text and the chosen customer's name.
		JsonObject saved = store.find("workItem", "userId", user);
		assertEquals("003", Store.text(saved.get("formNo")));
		assertEquals("A" + user, Store.text(saved.get("personalNo")));
		assertTrue(saved.get("fieids").toString().contains("回访客户" + user));
		assertTrue(saved.get("fieids").toString().contains("华联超市" + user));
		final WorkDailyActivity mine = Robolectric.buildActivity(WorkDailyActivity.class).setup().get();
		final ListView mineList = ((PullToRefreshListView) mine.findViewById(R.id.scroll_parent)).getRefreshableView();
		// The pull-to-refresh list puts a header at position 0, so 2 means one sheet this month.
		// After the month is moved back, 1 means the header alone.
		waitFor(() -> mineList.getAdapter().getCount() == 2);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		pickTime(mine, R.id.tv_date, lastMonth); // my list of last month holds none of this month's sheets
		waitFor(() -> mineList.getAdapter().getCount() == 1);
		// The later screen is read as the superior, so the logged-in id is switched to
		// "boss"+user.
		SharedPrefereceHelper.putString("oa_userid", "boss" + user);
		WorkDailyFragmentActivity sheets = Robolectric.buildActivity(WorkDailyFragmentActivity.class).setup().get();
		assertEquals("下属", ((TextView) sheets.findViewById(R.id.tv_subordinateWork)).getText().toString());
		sheets.findViewById(R.id.tv_subordinateWork).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sheets.findViewById(R.id.iv_search).isShown() && sheets.findViewById(R.id.iv_search).getHeight() > 0);
		// Fragment 1 of the manager is taken as the 下属 tab's fragment, which relies on the order
		// in which the activity adds its fragments.
		final ListView underlings = ((PullToRefreshListView) sheets.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.scroll_parent)).getRefreshableView();
		// Header plus one row. Position 1 is therefore the first sheet, and its name comes from
		// the employee row seeded at the start.
		waitFor(() -> underlings.getAdapter().getCount() == 2);
		View row = underlings.getAdapter().getView(1, null, underlings);
		assertEquals("王五" + user, ((TextView) row.findViewById(R.id.tv_work_user)).getText().toString());
		underlings.performItemClick(null, 1, 1);
		// Clicking a subordinate's sheet starts its detail with `itemId` equal to the server's
		// `item_id`.
		assertEquals(Store.text(saved.get("item_id")), shadowOf(sheets).getNextStartedActivity().getStringExtra("itemId"));
	}

	/** Clocking in takes a fix from the location service and the server's record joins my attendance list. */
	@Test
	public void clockInIsRecordedWithPosition() throws Exception {
		// The fix the test expects the location service to report. The saved `coordinates` below
		// must join latitude, longitude and address with commas, in that order.
		System.setProperty("jstx.location.lat", "39.9");
		System.setProperty("jstx.location.lng", "116.4");
		System.setProperty("jstx.location.addr", "北京市东城区");
		final ClockInActivity screen = Robolectric.buildActivity(ClockInActivity.class).setup().get();
		settle();
		// `btn_daka` asks for confirmation first. Only the dialog's positive button starts the
		// location service.
		screen.findViewById(R.id.btn_daka).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started service is only recorded, so it is built and started here from that very
		// intent. Its fix then leads to the sign-in request.
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(PriLocationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PriLocationService.class, service).create().startCommand(0, 1);
		final ListView list = (ListView) screen.findViewById(R.id.clock_listview);
		// One row in the attendance list means the server's answer was read back. The row's date
		// text must start with today's date in `yyyy-MM-dd`, in the default time zone.
		waitFor(() -> list.getAdapter().getCount() == 1);
		JsonObject saved = store.find("signIn", "personalNo", "A" + user);
		assertEquals("39.9,116.4,北京市东城区", Store.text(saved.get("coordinates")));
		View row = list.getAdapter().getView(0, null, list);
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		assertTrue(((TextView) row.findViewById(R.id.tv_data)).getText().toString().startsWith(today));
	}

	/** Started from the keep-alive service after a login, the background service uploads the last fix as a track point, marked as the app's start the first time. */
	@Test
	public void trackPointIsUploadedInBackground() throws Exception {
		System.setProperty("jstx.location.lat", "31.2");
		System.setProperty("jstx.location.lng", "121.5");
		// `putString` is given a boolean here. It marks the login as done, which the keep-alive
		// service checks before starting the location services.
		SharedPrefereceHelper.putString("loginsuccess", true);
		Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Started services are popped in start order. The screen-lock service must come first and
		// the track service second, as the asserts check.
		Intent lock = app.getNextStartedService();
		Intent track = app.getNextStartedService();
		assertEquals(SreenLockLocationService.class.getName(), lock.getComponent().getClassName());
		assertEquals(NewLocationService.class.getName(), track.getComponent().getClassName());
		Robolectric.buildService(SreenLockLocationService.class, lock).create().startCommand(0, 1);
		Robolectric.buildService(NewLocationService.class, track).create().startCommand(0, 1);
		// Advancing the main looper by 31 seconds runs any callback posted with a delay of up to
		// 31 s, so the delayed upload happens without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitFor(() -> store.find("trajectory", "personalNo", "A" + user) != null);
		JsonObject point = store.find("trajectory", "personalNo", "A" + user);
		assertEquals("31.2", Store.text(point.get("lat")));
		assertEquals("121.5", Store.text(point.get("lng")));
		// The first upload after start carries note "开启应用".
		assertEquals("开启应用", Store.text(point.get("note")));
	}

	/** Started after an upload's answer marked me as no salesman, the background service uploads nothing and stops itself, so its wake lock and timer end. */
	@Test
	public void trackServiceOfNoSalesmanStops() throws Exception {
		// With `isNotsalesman` at "0", the service is expected to stop itself without posting a
		// point; `isStoppedBySelf` records a `stopSelf` call.
		SharedPrefereceHelper.putString("isNotsalesman", "0"); // as an answer with o 0 leaves it; the stand-in answers 1
		NewLocationService track = Robolectric.buildService(NewLocationService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(track).isStoppedBySelf());
	}

	/** The legacy location service keeps the mean of four fixes on the server as my position, latitude as latitude. */
	@Test
	public void averagedPositionIsStoredOnTheServer() throws Exception {
		System.setProperty("jstx.location.lat", "31.2");
		System.setProperty("jstx.location.lng", "121.5");
		// The server row that the service's position update writes `latitude` and `longitude`
		// into.
		store.put("user", "{\"userid\":\"" + user + "\"}");
		org.robolectric.android.controller.ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		// Four starts with an idle after each. The service averages four fixes, and four equal
		// fixes average back to the same value: 4 × 31.2 / 4 = 31.2 within the 1e-9 tolerance.
		// Checking latitude and longitude separately also catches the two being swapped.
		for (int i = 1; i <= 4; i++) { // the stand-in client gives one fix per start
			service.startCommand(0, i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> store.find("user", "userid", user).has("latitude"));
		assertEquals(31.2, Double.parseDouble(Store.text(store.find("user", "userid", user).get("latitude"))), 1e-9);
		assertEquals(121.5, Double.parseDouble(Store.text(store.find("user", "userid", user).get("longitude"))), 1e-9);
	}

	/** A salesman's track of today is listed and counted as normal and unusual points; the day before (its button on screen) has none; the attendance
	 *  fragment's track tab shows its day buttons too. */
	@Test
	public void trackOfTodayIsShown() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Two points today for salesman "B"+user: mark "0" and mark "1". The screen is expected to
		// count one normal and one unusual point.
		store.put("trajectory", "{\"personalNo\":\"B" + user + "\",\"lat\":\"31.2\",\"lng\":\"121.5\",\"mark\":\"0\",\"note\":\"\","
				+ "\"position\":\"人民广场\",\"trajectoryDate\":\"" + today + " 09:00:00\",\"trajectoryTime\":\"09:00\"}");
		store.put("trajectory", "{\"personalNo\":\"B" + user + "\",\"lat\":\"31.3\",\"lng\":\"121.6\",\"mark\":\"1\",\"note\":\"手动上传\","
				+ "\"position\":\"外滩\",\"trajectoryDate\":\"" + today + " 10:00:00\",\"trajectoryTime\":\"10:00\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewTrackActivity.class).putExtra("personalNo", "B" + user);
		final NewTrackActivity screen = Robolectric.buildActivity(NewTrackActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.subordinate_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("1", ((TextView) screen.findViewById(R.id.tv_normal)).getText().toString());
		assertEquals("1", ((TextView) screen.findViewById(R.id.tv_unusual)).getText().toString());
		// The previous-day button must be laid out with a height, not merely present, before it is
		// clicked.
		assertTrue(screen.findViewById(R.id.tv_track_date1).getHeight() > 0 && screen.findViewById(R.id.tv_track_date1).isShown());
		screen.findViewById(R.id.tv_track_date1).performClick();
		// The day before has no points, so the list empties.
		waitFor(() -> list.getAdapter().getCount() == 0);
		android.support.v4.app.FragmentActivity attendance = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		// A bare `FragmentActivity` hosts the fragment. `commitNow` adds it synchronously, so its
		// views can be found right away.
		attendance.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.dorvonor.china.jstx.fragment.AttendanceFragment()).commitNow();
		attendance.findViewById(R.id.tv_track).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View before = attendance.findViewById(R.id.tv_track_date1);
		assertTrue(before.isShown() && before.getHeight() > 0);
	}

	/** The track tab open on two screens at once (the attendance page under another one) closes on both. */
	@Test
	public void trackTabsOfTwoScreensClose() throws Exception {
		// Two hosts each open the attendance fragment's track tab. The test has no assert: it
		// passes if destroying the first and then the second throws nothing.
		java.util.List<org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity>> screens =
				new java.util.ArrayList<org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity>>();
		for (int i = 0; i < 2; i++) {
			org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> screen =
					Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
			screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.dorvonor.china.jstx.fragment.AttendanceFragment()).commitNow();
			screen.get().findViewById(R.id.tv_track).performClick();
			settle();
			screens.add(screen);
		}
		// Controllers must go through pause and stop before destroy to follow the activity
		// lifecycle.
		screens.get(0).pause().stop().destroy();
		screens.get(1).pause().stop().destroy();
	}

	/** A new meeting turned with the phone after 赵六 is picked to attend (会议人员) keeps him, shown and sent. */
	@Test
	public void meetingTurnedKeepsItsAttendee() throws Exception {
		org.robolectric.android.controller.ActivityController<CreateMeeTingActivity> opened = Robolectric.buildActivity(CreateMeeTingActivity.class).setup();
		// Clicking the attendee field starts the picker for a result.
		opened.get().findViewById(R.id.huiyi_tv).performClick();
		java.util.HashMap<Object, String> chosen = new java.util.HashMap<Object, String>();
		chosen.put("7" + user, "赵六");
		// The same map, id to name, is passed as both `id` and `name`, with result code 20 rather
		// than `RESULT_OK`.
		shadowOf(opened.get()).receiveResult(shadowOf(opened.get()).getNextStartedActivityForResult().intent, 20, new Intent().putExtra("id", chosen).putExtra("name", chosen));
		// `recreate` tears the activity down and builds it again from saved state, as a rotation
		// does. The chosen attendee must survive this.
		CreateMeeTingActivity screen = opened.recreate().get();
		// Each picked name is followed by a comma, so one attendee shows with a trailing comma.
		assertEquals("赵六,", ((TextView) screen.findViewById(R.id.huiyi_tv)).getText().toString());
		((TextView) screen.findViewById(R.id.biaoti_tv)).setText("周会" + user);
		((TextView) screen.findViewById(R.id.xiezhu_tv)).setText(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		((TextView) screen.findViewById(R.id.shijian_tv)).setText("23:57");
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		// The saved attendee ids use the same comma-terminated form: "7"+user+",".
		assertEquals("7" + user + ",", Store.text(store.find("notice", "noticeTitle", "周会" + user).get("patingUserId")));
	}

	/** Two meetings are published (one with its attendees picked from the org chart and an attachment), both listed on their day (under the list's add button), one opened and deleted. */
	@Test
	public void meetingIsCreatedListedAndDeleted() throws Exception {
		// The org-chart node for attendee "7"+user. The `meeting` helper picks it from the tree.
		store.put("employeeTree", "{\"ID\":\"7" + user + "\",\"PID\":\"1\",\"TEXT\":\"赵六\",\"LEAF\":0}");
		final CreateMeeTingActivity screen = meeting("周例会" + user, "23:58", "7" + user, "赵六"); // not passed yet: only then may it be deleted
		assertEquals("赵六,", ((TextView) screen.findViewById(R.id.huiyi_tv)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.baiban_imge)).getText().length() > 0);
		// A real file in the app's files dir whose `file:` Uri is handed back as the chooser's
		// result. Its name must later show among the meeting's attachments.
		java.io.File agenda = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "agenda.txt");
		java.nio.file.Files.write(agenda.toPath(), "agenda".getBytes());
		screen.findViewById(R.id.seet_fujian).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(agenda)));
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		JsonObject saved = store.find("notice", "noticeTitle", "周例会" + user);
		// The saved date is today plus the entered time with seconds appended: "23:58" becomes
		// "23:58:00".
		assertEquals(today + " 23:58:00", Store.text(saved.get("noticeDate")));
		assertEquals("7" + user + ",", Store.text(saved.get("patingUserId")));
		assertEquals("A" + user, Store.text(saved.get("personalNo")));
		// A second meeting a minute later. It must list after the first, showing that the list is
		// ordered by time.
		final CreateMeeTingActivity second = meeting("月度会" + user, "23:59", "7" + user, "赵六");
		second.findViewById(R.id.btn_file).performClick();
		waitFor(second::isFinishing);
		MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		assertTrue(meetings.findViewById(R.id.plan_add).isShown() && meetings.findViewById(R.id.plan_add).getHeight() > 0);
		final ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.scroll_parent)).getRefreshableView();
		// Three entries are the header and the two meetings. Requiring three children as well
		// means all of them are laid out, not only counted.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		// The last child's bottom within the list's height means both meetings fit on screen below
		// the add button.
		assertTrue(list.isShown() && list.getChildAt(2).getBottom() <= list.getHeight());
		assertEquals("月度会" + user, ((TextView) list.getChildAt(2).findViewById(R.id.text_name)).getText().toString());
		// Position 1 is the first meeting after the header, the earlier one at 23:58.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(meetings).getNextStartedActivity();
		final MeeTingTrion detail = Robolectric.buildActivity(MeeTingTrion.class, intent).setup().get();
		assertEquals("周例会" + user, ((TextView) detail.findViewById(R.id.biaoti_tv)).getText().toString());
		assertEquals("赵六", ((TextView) detail.findViewById(R.id.huiyi_tv)).getText().toString());
		// The first attachment row's second child holds the file name.
		ViewGroup file = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.itemReplys_fj)).getChildAt(0);
		assertEquals("agenda.txt", ((TextView) file.getChildAt(1)).getText().toString());
		// The delete button shows because the meeting has not passed yet. Its click deletes the
		// meeting on the server and closes the screen.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_file).getVisibility());
		detail.findViewById(R.id.btn_file).performClick();
		waitFor(detail::isFinishing);
		assertEquals(null, store.find("notice", "noticeTitle", "周例会" + user));
	}

	/** A day picked in 会议's date picker lists that day's meetings. */
	@Test
	public void meetingsOfThePickedDayAreListed() throws Exception {
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Saves a meeting for tomorrow with the same request the app sends. `%20` is the encoded
		// space between date and time.
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2733/htkfood/app/notice/save.htk?personalNo=A" + user
				+ "&noticeTitle=monthly" + user + "&noticeContent=review&noticeLength=60&noticeDate="
				+ new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + "%2010:00:00").openStream().close(); // as my own app saves it
		MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.scroll_parent)).getRefreshableView();
		// A count of 1 is the header alone: nothing today.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1); // today's: none
		meetings.findViewById(R.id.tv_date1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// `Calendar.MONTH` is zero-based, and so is the picker's month argument, so the value
		// passes through unchanged.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Header plus tomorrow's one meeting.
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/** The next day, whose one meeting was saved without its content, lists no meeting, not the day before's. */
	@Test
	public void dayOfAMeetingWithoutContentKeepsNoOtherDaysMeetings() throws Exception {
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String save = "http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2733/htkfood/app/notice/save.htk?personalNo=A" + user
				+ "&noticeLength=60&noticeDate=";
		// Today's meeting at 23:59 has content.
		new java.net.URL(save + day.format(new java.util.Date()) + "%2023:59:00&noticeTitle=weekly" + user + "&noticeContent=review").openStream().close();
		// Tomorrow's meeting is saved with no `noticeContent` parameter at all.
		new java.net.URL(save + day.format(tomorrow.getTime()) + "%2010:00:00&noticeTitle=monthly" + user).openStream().close();
		MeetingActivity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) meetings.findViewById(R.id.scroll_parent)).getRefreshableView();
		// Header plus today's meeting, all laid out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		meetings.findViewById(R.id.arrow_right).performClick();
		// Moving to tomorrow leaves only the header. The meeting without content is not listed,
		// and today's meeting is not carried over either.
		waitFor(() -> list.getCount() == 1 && list.getChildCount() == 1);
	}

	/** A meeting that a colleague calls with me (his own request) opens from my secretary with its attendees' names. */
	@Test
	public void meetingCalledWithMeOpensFromTheSecretary() throws Exception {
		// The org-chart node for my own id; the screen turns attendee ids into names through it.
		store.put("employeeTree", "{\"ID\":\"A" + user + "\",\"PID\":\"1\",\"TEXT\":\"王五\",\"LEAF\":0}");
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2733/htkfood/app/notice/save.htk?personalNo=B" + user
				+ "&noticeTitle=" + java.net.URLEncoder.encode("季度会", "UTF-8") + user + "&noticeDate=2030-01-04%2009:00&patingUserId=A" + user + ",").openStream().close();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), com.dorvonor.china.jstx.MinisecMeetingActivity.class).putExtra("personalNo", "A" + user)
				.putExtra("noticeId", Store.text(store.find("notice", "personalNo", "B" + user).get("noticeId"))); // as the secretary's row opens it
		final Activity meeting = Robolectric.buildActivity(com.dorvonor.china.jstx.MinisecMeetingActivity.class, open).setup().get();
		waitFor(() -> ("季度会" + user).equals(((TextView) meeting.findViewById(R.id.biaoti_tv)).getText().toString()));
		// The attendee id "A"+user is shown as the name from the org-chart node, with no trailing
		// comma here.
		assertEquals("王五", ((TextView) meeting.findViewById(R.id.huiyi_tv)).getText().toString());
	}

	/** A schedule that a colleague (9 + user) makes with me among its participants, through his own request; gives its id. */
	private String colleagueSchedule(String content, String start, String end) throws Exception {
		// Creator, responsible person and sender are all the colleague "9"+user, with me as the
		// only participant. Chinese text and the spaces inside the times are URL-encoded.
		String query = "userid=9" + user + "&creator=9" + user + "&responsiblePerson=9" + user + "&participants=" + user + "&place=" + java.net.URLEncoder.encode("客户门店", "UTF-8")
				+ "&calendarContent=" + java.net.URLEncoder.encode(content, "UTF-8") + "&startTime=" + java.net.URLEncoder.encode(start, "UTF-8")
				+ "&endTime=" + java.net.URLEncoder.encode(end, "UTF-8");
		// Port 2736 serves the schedule requests. Try-with-resources closes the answer stream even
		// if parsing fails.
		try (java.io.InputStream answer = new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP
				+ ":2736/jstx/calendar/saveCalendarInfo.ctl?" + query).openStream()) {
			// The answer's `body` member is expected to be the new schedule's id, returned as a
			// string.
			return com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(answer, "UTF-8")).getAsJsonObject().get("body").getAsString();
		}
	}

	/** A schedule's detail is read and a comment is added, the detail, the replies (with the replier's picture) and the reply bar all on screen. */
	@Test
	public void scheduleIsCommented() throws Exception {
		String id = colleagueSchedule("拜访客户" + user, "2030年05月06日 09:00", "2030年05月06日 10:00");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class).putExtra("id", id);
		final ScheduleDetailActivity screen = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		final TextView content = (TextView) screen.findViewById(R.id.tv_scheduleContent);
		waitFor(() -> content.getText().toString().equals("拜访客户" + user));
		assertEquals("客户门店", ((TextView) screen.findViewById(R.id.tv_adr)).getText().toString());
		((TextView) screen.findViewById(R.id.edt_reply)).setText("已确认");
		screen.findViewById(R.id.btn_send).performClick();
		waitFor(() -> store.find("calendarComment", "calendarId", id) != null);
		// The comment is stored against the schedule's id with the typed text.
		assertEquals("已确认", Store.text(store.find("calendarComment", "calendarId", id).get("content")));
		final View replies = screen.findViewById(R.id.recycler_reply);
		// The reply list may be hidden until a reply exists, so the test waits for it to show
		// before waiting for its rows.
		waitFor(replies::isShown);
		waitFor(() -> ((ViewGroup) replies).getChildCount() > 0);
		View icon = ((ViewGroup) replies).getChildAt(0).findViewById(R.id.civ_icon); // the replier's picture
		// For each view: shown, with a height, and with its bottom (window y plus height) inside
		// the decor view. For example, a view at y 1800 with height 200 on a 1920-high window
		// fails.
		for (View shown : new View[] {content, replies, screen.findViewById(R.id.btn_send), icon}) {
			int[] at = new int[2];
			shown.getLocationInWindow(at);
			assertTrue(shown.isShown() && shown.getHeight() > 0 && at[1] + shown.getHeight() <= screen.getWindow().getDecorView().getHeight());
		}
	}

	/** A colleague's schedule with me among its participants names its responsible person and its participants. */
	@Test
	public void scheduleNamesItsPeople() throws Exception {
		// Real names for me and for the colleague, so the detail can name both.
		store.put("user", "{\"userid\":\"" + user + "\",\"realName\":\"王五\"}");
		store.put("user", "{\"userid\":\"9" + user + "\",\"realName\":\"赵六\"}");
		String id = colleagueSchedule("陪访" + user, "2030年05月06日 09:00", "2030年05月06日 10:00");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class).putExtra("id", id);
		final ScheduleDetailActivity screen = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scheduleContent)).getText().toString().equals("陪访" + user));
		// The colleague made himself responsible and me a participant, so his name goes in the
		// responsible field and mine in the participants field.
		assertEquals("赵六", ((TextView) screen.findViewById(R.id.tv_responseNames)).getText().toString());
		assertEquals("王五", ((TextView) screen.findViewById(R.id.tv_names)).getText().toString());
	}

	/** My reply to a schedule is named by its writer when the schedule is opened again. */
	@Test
	public void scheduleReplyIsNamedWhenReopened() throws Exception {
		store.put("user", "{\"userid\":\"" + user + "\",\"realName\":\"王五\"}");
		String id = colleagueSchedule("巡店" + user, "2030年05月06日 09:00", "2030年05月06日 10:00");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class).putExtra("id", id);
		final ScheduleDetailActivity screen = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scheduleContent)).getText().toString().equals("巡店" + user));
		((TextView) screen.findViewById(R.id.edt_reply)).setText("已确认");
		screen.findViewById(R.id.btn_send).performClick();
		waitFor(() -> store.find("calendarComment", "calendarId", id) != null);
		// A second screen built from the same intent loads the schedule and its replies anew, so
		// the name must come from the server, not from what the first screen kept.
		final ScheduleDetailActivity again = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		final ViewGroup replies = (ViewGroup) again.findViewById(R.id.recycler_reply);
		waitFor(() -> replies.getChildCount() > 0);
		assertEquals("王五", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	/** An employee found by name opens on his profile, basic and post tabs; the name is kept in my search history. */
	@Test
	public void employeeProfileIsLookedUp() throws Exception {
		// The looked-up person's ERP row. `unique` is the key the profile screen is opened with.
		store.put("erpPerson", "{\"name\":\"李四" + user + "\",\"unique\":\"E" + user + "\",\"personName\":\"李四" + user
				+ "\",\"cellPhone\":\"13900000000\",\"deptment\":\"销售部\"}");
		SearchPersonInfoActivity search = Robolectric.buildActivity(SearchPersonInfoActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchContent)).setText("李四" + user);
		search.findViewById(R.id.iv_search).performClick();
		final TextView record = (TextView) search.findViewById(R.id.tv_record);
		waitFor(() -> "共1条查询记录".equals(record.getText().toString()));
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.scroll_parent)).getRefreshableView();
		// The list wraps its adapter with a header. The wrapped count of 1 is the one result,
		// which sits at position 1.
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("E" + user, open.getStringExtra("unique"));
		final PersonnalInformationActivity profile = Robolectric.buildActivity(PersonnalInformationActivity.class, open).setup().get();
		// The title is set at once, without waiting for the profile request.
		assertEquals("李四" + user, ((TextView) profile.findViewById(R.id.client)).getText().toString());
		// The phone field only exists once the profile has loaded, so the test waits for the view
		// itself, not for its text.
		waitFor(() -> profile.findViewById(R.id.tv_mobilePhone) != null);
		assertEquals("13900000000", ((TextView) profile.findViewById(R.id.tv_mobilePhone)).getText().toString());
		profile.findViewById(R.id.tv_post).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("销售部", ((TextView) profile.findViewById(R.id.tv_department)).getText().toString());
		// A fresh search screen reads the stored history. It holds one entry, the name searched
		// above.
		ViewGroup history = (ViewGroup) Robolectric.buildActivity(SearchPersonInfoActivity.class).setup().get().findViewById(R.id.fluid_layout);
		assertEquals(1, history.getChildCount());
		assertEquals("李四" + user, ((TextView) history.getChildAt(0).findViewById(R.id.tv_show)).getText().toString());
	}

	/** On tab 行政, page 考勤, a clock-in is stored with the fix and listed, but not from a later day on; the track opens from there. */
	@Test
	public void clockInFromAdminTab() throws Exception {
		System.setProperty("jstx.location.lat", "22.5");
		System.setProperty("jstx.location.lng", "114.1");
		System.setProperty("jstx.location.addr", "深圳市福田区");
		// The main activity behind the admin tab; its attendance page has its own `btn_daka`.
		final Activity main = (Activity) adminTab().getContext();
		settle();
		main.findViewById(R.id.btn_daka).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(main).getNextStartedService();
		// From the admin tab, the clock-in starts `PriLocationService1`, not the
		// `PriLocationService` used by `ClockInActivity`.
		assertEquals(PriLocationService1.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PriLocationService1.class, service).create().startCommand(0, 1);
		View page = (View) main.findViewById(R.id.btn_daka).getParent();
		final ListView list = ((PullToRefreshListView) page.findViewById(R.id.scroll_parent)).getRefreshableView();
		// Header plus today's clock-in.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// This path stores only latitude and longitude, without the address that the
		// `ClockInActivity` path appends.
		assertEquals("22.5,114.1", Store.text(store.find("signIn", "personalNo", "A" + user).get("coordinates")));
		assertEquals("深圳市福田区", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_address)).getText().toString());
		// `tv_time1` opens a date picker for the start of the range. `btn_search` then reloads
		// from that day on.
		page.findViewById(R.id.tv_time1).performClick(); // the list from tomorrow on holds no clock-in of today
		shadowOf(Looper.getMainLooper()).idle();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.btn_search).performClick();
		// From tomorrow on, only the header remains.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// `btn_file1` asks for confirmation. The positive button opens the track screen from this
		// page.
		page.findViewById(R.id.btn_file1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NewTrackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The punch card's location service, destroyed by the system after a fix and started again, takes the next fix too. */
	@Test
	public void punchLocationServiceStartedAgainTakesAFix() throws Exception {
		System.setProperty("jstx.location.lat", "22.5");
		System.setProperty("jstx.location.lng", "114.1");
		// Two rounds, each a new service instance after the previous one was destroyed. This shows
		// that a restarted service still takes a fix.
		for (int i = 0; i < 2; i++) {
			SharedPrefereceHelper.putString("IsFour1", "true"); // as the punch card sets them before each start
			SharedPrefereceHelper.putString("isonduty", "1");
			// The stored fix is cleared before each start, so a value left from the first round
			// cannot satisfy the second round's assert.
			SharedPrefereceHelper.putString("location_1", "");
			org.robolectric.android.controller.ServiceController<PriLocationService1> service =
					Robolectric.buildService(PriLocationService1.class).create().startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("22.5,114.1", SharedPrefereceHelper.getString("location_1", ""));
			service.destroy();
		}
	}

	/** On tab 行政, a project's page (its tab named for it) lists its titles with their files; a file opens in the document
	 *  viewer (its title and page on screen; its lone attachment, downloaded, opens once in a viewer app), which records me as
	 *  its reader: the file's read count rises and its 已读 list (opened from the eye beside the count) names me; 更多 lists the
	 *  title's files with their read counts. */
	@Test
	public void documentOpensFromAdminTab() throws Exception {
		// `userAisinNum` and `realName` let the read record name me in the 已读 list.
		store.put("user", "{\"userid\":\"" + user + "\",\"userAisinNum\":\"A" + user + "\",\"realName\":\"王五\"}");
		store.put("project", "{\"projectNo\":\"P" + user + "\",\"projectName\":\"制度" + user + "\",\"projectIcon\":\"doc" + user + "\"}");
		store.put("fileSecondary", "{\"projectNo\":\"S" + user + "\",\"projectName\":\"人事制度\",\"parentNo\":\"P" + user + "\"}");
		// The file number equals `user`. The attachment list is stored below under that same key,
		// and `fileNo` is later expected to be this number.
		store.put("file", "{\"projectNo\":\"S" + user + "\",\"fileNo\":" + user + ",\"fileName\":\"考勤制度.pdf\"}");
		// A fresh id from the store numbers the attachment. Its list is kept as the file's
		// contents under the file number, and its one-byte body under the attachment's id.
		String attachment = store.nextId(); // the file's one attachment, as the office put it up
		store.putFile(user, ("{\"success\":true,\"data\":[{\"attachmentNo\":" + attachment + ",\"attachmentRealname\":\"考勤制度\",\"attachmentType\":\".pdf\"}]}").getBytes("UTF-8"));
		store.putFile(attachment, new byte[] { 1 });
		ViewPager pager = adminTab();
		int page = 0;
		// Pages are scanned from 0 until one is titled with the project's name, because its
		// position depends on the projects the server lists.
		while (!pager.getAdapter().getPageTitle(page).toString().equals("制度" + user)) {
			page++;
		}
		pager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		View tab = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		final ListView titles = ((PullToRefreshListView) tab.findViewById(R.id.pull_list)).getRefreshableView();
		// Header plus the one secondary title.
		waitFor(() -> titles.getAdapter().getCount() == 2);
		View title = titles.getAdapter().getView(1, null, titles);
		assertEquals("人事制度", ((TextView) title.findViewById(R.id.tv_secondTitle)).getText().toString());
		assertEquals(R.id.rel_outside, ((View) title.findViewById(R.id.tv_secondTitle).getParent()).getId()); // in the header block that 本地文件 hides
		ListView files = (ListView) title.findViewById(R.id.list_content);
		assertTrue(((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.plan_list_text)).getText().toString().startsWith("考勤制度"));
		// Opening the file sets the `fileNo` preference to its number and starts the viewer from
		// the application context, which is why the application's shadow holds the intent.
		files.performItemClick(null, 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FileShowActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Integer.parseInt(user), SharedPrefereceHelper.getInt("fileNo", 0));
		// Before the viewer has run, the read count is still "0".
		assertEquals("0", ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.tv_clickcount)).getText().toString());
		Activity viewer = Robolectric.buildActivity(FileShowActivity.class, open).setup().get();
		assertTrue(viewer.findViewById(R.id.client).getHeight() > 0 && ((View) viewer.findViewById(R.id.webView1).getParent()).getHeight() > 0);
		WebView web = (WebView) viewer.findViewById(R.id.webView1);
		// Robolectric's `WebView` loads nothing, so the client's page-finished callback is called
		// by hand. That is when the viewer downloads the lone attachment.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl()); // the page is in: its lone attachment downloads
		// The download then starts a viewer app with `ACTION_VIEW`.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		settle();
		// After settling, no second start is queued, so the attachment opens exactly once.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // opened once, not twice
		// The viewer records my read as a `fileBrowse` row for this file.
		waitFor(() -> store.find("fileBrowse", "fileNo", user) != null);
		((PullToRefreshListView) tab.findViewById(R.id.pull_list)).setRefreshing();
		// Each poll builds the row views anew from the reloaded adapter, because views taken
		// before the refresh would still show the old count.
		waitFor(() -> {
			ListView reloaded = (ListView) titles.getAdapter().getView(1, null, titles).findViewById(R.id.list_content);
			return "1".equals(((TextView) reloaded.getAdapter().getView(0, null, reloaded).findViewById(R.id.tv_clickcount)).getText().toString());
		});
		files = (ListView) titles.getAdapter().getView(1, null, titles).findViewById(R.id.list_content);
		View file = files.getAdapter().getView(0, null, files);
		// Measured at 320 px wide with unbounded height, so the eye area takes its natural size. A
		// zero height would mean it is collapsed.
		file.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(file.findViewById(R.id.ll_eye).getMeasuredHeight() > 0);
		file.findViewById(R.id.ll_eye).performClick();
		Intent readers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		BrowsingHistoryActivity history = Robolectric.buildActivity(BrowsingHistoryActivity.class, readers).setup().get();
		// The error image has its drawable but is hidden when the request succeeds.
		assertTrue(((android.widget.ImageView) history.findViewById(R.id.iv_network_error)).getDrawable() != null && !history.findViewById(R.id.iv_network_error).isShown());
		final ListView names = ((PullToRefreshListView) history.findViewById(R.id.listview)).getRefreshableView();
		// Header plus one reader.
		waitFor(() -> names.getAdapter().getCount() == 2);
		assertEquals("王五", ((TextView) names.getAdapter().getView(1, null, names).findViewById(R.id.tv_browser_name)).getText().toString());
		// The 更多 link starts `AdminDetailActivity`, which lists the title's files with the same
		// read count.
		assertEquals("更多", ((TextView) titles.getAdapter().getView(1, null, titles).findViewById(R.id.tv_more)).getText().toString());
		titles.getAdapter().getView(1, null, titles).findViewById(R.id.tv_more).performClick(); // 更多: the title's files, read counts too
		Activity more = Robolectric.buildActivity(AdminDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		final ListView all = ((PullToRefreshListView) more.findViewById(R.id.pull_list)).getRefreshableView();
		waitFor(() -> all.getAdapter().getCount() == 2);
		assertEquals("1", ((TextView) all.getAdapter().getView(1, null, all).findViewById(R.id.tv_clickcount)).getText().toString());
	}

	/** On tab 行政, page 日程, today's schedule that has ended lists below the time line with a grey number, the coming
	 *  one above it with its times of day and a blue number. */
	@Test
	public void endedScheduleListsBelowTheTimeLine() throws Exception {
		// Robolectric's clock is set to the host's time, so the page's idea of today matches the
		// date of the seeded schedules.
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the host's clock, which tells the page what today is
		// The pattern ends with a space, so appending "HH:mm" gives the start-time form the
		// schedule request takes.
		String today = new java.text.SimpleDateFormat("yyyy年MM月dd日 ").format(new java.util.Date());
		// 00:00 to 00:01 has already ended (unless the test runs in that very minute), while 23:58
		// is still to come.
		colleagueSchedule("早会" + user, today + "00:00", today + "00:01");
		colleagueSchedule("晚会" + user, today + "23:58", today + "23:59");
		ViewPager pager = adminTab();
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) ((FragmentPagerAdapter) pager.getAdapter())
				.getItem(2).getView().findViewById(R.id.recyclerView);
		// Three items: the coming schedule, the time line and the ended schedule.
		waitFor(() -> list.getAdapter().getItemCount() == 3);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		// Measuring and laying out at 1080×1920 makes the recycler create a child for each of the
		// three items.
		list.layout(0, 0, 1080, 1920); // the whole list, as a taller screen shows it
		// The order is coming above the line (child 0), the line (child 1), ended below (child 2).
		// The order number's background is blue for the coming schedule and grey for the ended
		// one.
		assertNotNull(withText(list.getChildAt(0), "晚会" + user));
		assertNotNull(list.getChildAt(1).findViewById(R.id.tv_time));
		assertNotNull(withText(list.getChildAt(2), "早会" + user));
		assertEquals("23:58", ((TextView) list.getChildAt(0).findViewById(R.id.tv_startTime)).getText().toString());
		assertEquals(R.drawable.new_daliy_blue, shadowOf(list.getChildAt(0).findViewById(R.id.tv_order).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.new_daliy_gray, shadowOf(list.getChildAt(2).findViewById(R.id.tv_order).getBackground()).getCreatedFromResId());
	}

	/** A schedule of mine made on its screen, from the day after the given number of days to the day after that. */
	private void mySchedule(String content, int days) throws Exception {
		// Built without an intent, so the screen opens as a fresh create form with default extras.
		final CreateNewScheduleActivity screen = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scheduleType)).length() > 0
				&& ((TextView) screen.findViewById(R.id.tv_notice)).length() > 0); // its own first answers (types, reminders) have come
		((TextView) screen.findViewById(R.id.edt_content)).setText(content);
		((TextView) screen.findViewById(R.id.edt_adr)).setText("三楼会议室");
		choose(screen, R.id.linear_scheduleType, "会议");
		Calendar day = Calendar.getInstance();
		// With `days` 1, the schedule starts tomorrow and ends the day after; with 2, it starts
		// the day after tomorrow.
		day.add(Calendar.DATE, days);
		pickTime(screen, R.id.tv_start, day);
		day.add(Calendar.DATE, 1);
		pickTime(screen, R.id.tv_end, day);
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
	}

	/** A file picked from Downloads on a newer Android (its document id is no number) attaches nothing to a new meeting; the screen stays. */
	@Test
	public void meetingDownloadsFileWithoutANumberAttachesNothing() throws Exception {
		CreateMeeTingActivity meeting = Robolectric.buildActivity(CreateMeeTingActivity.class).setup().get();
		meeting.findViewById(R.id.seet_fujian).performClick();
		// The chooser's intent is taken with `getNextStartedActivity`. The result is a Downloads
		// document whose id is not a number, built by `ChatJobsTest`.
		shadowOf(meeting).receiveResult(shadowOf(meeting).getNextStartedActivity(), Activity.RESULT_OK,
				ChatJobsTest.downloadsFileWithoutANumber());
		// Nothing is attached, and the screen is not finished.
		assertEquals(0, ((ListView) meeting.findViewById(R.id.fujian_list)).getAdapter().getCount());
	}

	/** The new-schedule and new-meeting screens name their fields. */
	@Test
	public void scheduleAndMeetingFormsNameTheirFields() {
		Activity schedule = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		Activity meeting = Robolectric.buildActivity(CreateMeeTingActivity.class).setup().get();
		// Each row gives a screen, a field id and the hint that field must show.
		Object[][] fields = { { schedule, R.id.edt_content, "请输入日程内容" }, { schedule, R.id.edt_adr, "请输入地点" }, { schedule, R.id.tv_personNames, "参与日程人员" },
				{ meeting, R.id.biaoti_tv, "会议名称" }, { meeting, R.id.shichang_tv, "时长" }, { meeting, R.id.xiezhu_tv, "会议日期" },
				{ meeting, R.id.huiyi_tv, "会议人员" }, { meeting, R.id.shijian_tv, "会议时间" }, { meeting, R.id.neiron_tv, "描述" } };
		for (Object[] field : fields) {
			// Concatenating with "" turns a null hint into "null", so a missing hint fails the
			// assert instead of throwing.
			assertEquals("" + field[2], "" + ((TextView) ((Activity) field[0]).findViewById((Integer) field[1])).getHint());
		}
	}

	/** A file attached on the new-schedule screen is listed on the schedule's detail by its name. */
	@Test
	public void scheduleFileShowsOnItsDetail() throws Exception {
		final CreateNewScheduleActivity screen = Robolectric.buildActivity(CreateNewScheduleActivity.class).setup().get();
		waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scheduleType)).length() > 0 && ((TextView) screen.findViewById(R.id.tv_notice)).length() > 0);
		((TextView) screen.findViewById(R.id.edt_content)).setText("盘点" + user);
		((TextView) screen.findViewById(R.id.edt_adr)).setText("三楼会议室");
		choose(screen, R.id.linear_scheduleType, "会议");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		pickTime(screen, R.id.tv_start, day);
		day.add(Calendar.DATE, 1);
		pickTime(screen, R.id.tv_end, day);
		// The file picker's result is passed as a serializable `ArrayList<File>` under `paths`.
		// The file is created first so its name and content exist when the screen reads it.
		screen.findViewById(R.id.img_file).performClick();
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "议程.txt");
		java.nio.file.Files.write(file.toPath(), "agenda".getBytes("UTF-8"));
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("paths", new java.util.ArrayList<java.io.File>(java.util.Arrays.asList(file))));
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class)
				.putExtra("id", Store.text(store.find("calendar", "calendarContent", "盘点" + user).get("id")));
		final ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		final ViewGroup files = (ViewGroup) detail.findViewById(R.id.recycler_file);
		waitFor(() -> files.getChildCount() > 0);
		// The detail lists the attachment by the file's own name.
		assertEquals("议程.txt", ((TextView) files.getChildAt(0).findViewById(R.id.tv_fileName)).getText().toString());
	}

	/** On 编辑日程, the schedule's file removed and another added: the detail opened again names only the one added. */
	@Test
	public void scheduleFilesChangedOnItsEditShowOnItsDetail() throws Exception {
		// `store.put` returns the stored row with its assigned id. The row starts with one file
		// that must disappear after the edit.
		JsonObject row = store.put("calendar", "{\"userid\":\"" + user + "\",\"responsiblePerson\":\"" + user + "\",\"calendarContent\":\"盘点" + user
				+ "\",\"place\":\"库房\",\"startTime\":\"2030年05月06日 09:00\",\"endTime\":\"2030年05月06日 10:00\",\"calendarType\":\"会议\","
				+ "\"remindContent\":\"提前15分钟\",\"time\":\"15\",\"files\":[{\"fileId\":\"x" + user + ".txt\",\"fileName\":\"旧议程.txt\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleDetailActivity.class).putExtra("id", Store.text(row.get("id")));
		final ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.recycler_file)).getChildCount() > 0);
		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		final EditScheduleActivity edit = Robolectric.buildActivity(EditScheduleActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		((ViewGroup) edit.findViewById(R.id.recycler_file)).getChildAt(0).findViewById(R.id.tv_delFile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		edit.findViewById(R.id.img_file).performClick();
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "新议程.txt");
		java.nio.file.Files.write(file.toPath(), "agenda".getBytes("UTF-8"));
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("paths", new java.util.ArrayList<java.io.File>(java.util.Arrays.asList(file))));
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing);
		final ScheduleDetailActivity again = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();
		final ViewGroup files = (ViewGroup) again.findViewById(R.id.recycler_file);
		waitFor(() -> files.getChildCount() > 0);
		// Exactly one file: the removed one is gone on the server and only the new one is listed.
		assertEquals(1, files.getChildCount());
		assertEquals("新议程.txt", ((TextView) files.getChildAt(0).findViewById(R.id.tv_fileName)).getText().toString());
	}

	/** On tab 行政, page 日程, my schedules of the day (tomorrow) are counted (not another day's), with one where I am among the participants. */
	@Test
	public void schedulesFromAdminTab() throws Exception {
		// The first schedule runs from tomorrow to the day after. The second starts the day after
		// tomorrow and must not count for tomorrow.
		mySchedule("盘点" + user, 1);
		mySchedule("盘点" + user, 2);
		// Tomorrow is computed as now plus 24 h (86,400,000 ms), formatted with the trailing space
		// the start times need.
		String tomorrow = new java.text.SimpleDateFormat("yyyy年MM月dd日 ").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
		colleagueSchedule("陪访" + user, tomorrow + "11:00", tomorrow + "12:00");
		ViewPager pager = adminTab();
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		final TextView count = (TextView) page.findViewById(R.id.tv_mySchedule);
		waitFor(() -> count.getText().length() > 0); // the page's own first load (today) has come
		page.findViewById(R.id.tv_nextDay).performClick();
		// Tomorrow counts two: my first schedule and the colleague's schedule with me as
		// participant. The second of mine starts a day later and stays out of the count.
		waitFor(() -> count.getText().toString().endsWith("(2)"));
	}

	/** On tab 行政, page 日程, a colleague's schedule of today that names me its responsible person is listed. */
	@Test
	public void scheduleWithMeResponsibleIsListed() throws Exception {
		// Encoding turns the date's trailing space into "+", so the start time becomes the date,
		// "+", and then "00:00".
		String today = java.net.URLEncoder.encode(new java.text.SimpleDateFormat("yyyy年MM月dd日 ").format(new java.util.Date()), "UTF-8");
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2736/jstx/calendar/saveCalendarInfo.ctl?userid=9" + user
				+ "&responsiblePerson=" + user + "&calendarContent=" + java.net.URLEncoder.encode("巡店", "UTF-8") + user + "&startTime=" + today
				+ "00:00&endTime=" + today + "23:59").openStream().close();
		ViewPager pager = adminTab();
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		final View list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.recyclerView);
		waitFor(() -> withText(list, "巡店" + user) != null);
	}

	/** A colleague's schedule of today with me among its participants, pushed to me while page 日程 is open, is listed there at once. */
	@Test
	public void pushedScheduleShowsOnTheOpenPage() throws Exception {
		// Login credentials on the server and in the preferences let `LoginService` log in as
		// `user` again.
		store.put("user", "{\"userid\":\"" + user + "\",\"username\":\"u" + user + "\",\"password\":\"123456\",\"userAisinNum\":\"A" + user + "\"}");
		SharedPrefereceHelper.putString("username", "u" + user);
		SharedPrefereceHelper.putString("password", "123456");
		ViewPager pager = adminTab();
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		final View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		final TextView count = (TextView) page.findViewById(R.id.tv_mySchedule);
		waitFor(() -> count.getText().length() > 0); // the page's own first load (today) has come
		String today = new java.text.SimpleDateFormat("yyyy年MM月dd日 ").format(new java.util.Date());
		// The schedule is created after the page's first load, so only a push can bring it onto
		// the open page.
		colleagueSchedule("巡店" + user, today + "00:00", today + "23:59"); // kept for me while I am offline
		// Starting `LoginService` logs in again and delivers what was kept. The open page must
		// then list the schedule without being reloaded by the test.
		Robolectric.buildIntentService(LoginService.class, new Intent(RuntimeEnvironment.getApplication(), LoginService.class)).create().startCommand(0, 1);
		waitFor(() -> withText(page.findViewById(R.id.recyclerView), "巡店" + user) != null);
	}
}
