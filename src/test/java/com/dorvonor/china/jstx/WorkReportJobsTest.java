/*
 * Runs the work-report screens end to end against a stub server, whose Store each test seeds with
 * put and checks with find. Reports are typed into the add screens, saved, looked up in the store,
 * and reopened on the show screens, directly or from a chat message they were sent in. Server
 * answers reach the views only through main-looper tasks, so each such check goes through waitFor,
 * which runs those tasks and polls. Other tests cover the local report tables kept through
 * DBManager, another person's read-only report, the revision history and its swipe, and the hints
 * and headings of each form.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.AddDayWorkTableActivity;
import com.dorvonor.china.jstx.activity.DBManager;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.activity.PublishImage;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.activity.SalemanDayworkTableActivity;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.activity.TableActivity;
import android.widget.ListView;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The work-report jobs (day reports, picture reports) through their own screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkReportJobsTest {
	/**
	 * Filled anew in setUp for every test. Reports and chat messages written by the screens are
	 * looked up here by field value.
	 */
	private Store store;
	/**
	 * A new id from the store, saved as "userid", so the screens act as this user and every report
	 * written in a test belongs to it.
	 */
	private String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = store.nextId();
		// Only the id and the nickname 王五 are stored. The names expected in titles and chat
		// messages below therefore come from the nickname.
		SharedPrefereceHelper.putString("userid", user);
		SharedPrefereceHelper.putString("userNickName", "王五");
	}

	/**
	 * Tries the condition up to 200 times, 50 ms apart (about 10 s). On the first true it returns;
	 * after the last try it throws AssertionError. An exception other than
	 * ConcurrentModificationException from the condition fails the test at once.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// Runs the main-thread tasks posted since the last try, such as view updates from a
			// server answer, before the condition reads the views.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (java.util.ConcurrentModificationException e) {
				// the stand-in is writing the row just read: look again
			}
			// Gives the threads talking to the server time to answer before the next try.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Seeds a day report for the given owner, with one content row and the summary 顺利, and returns
	 * its new id. Used when the report must exist without being written on a screen.
	 */
	private String dayReport(String owner) {
		String id = store.nextId();
		store.put("dayReport", "{\"id\":\"" + id + "\",\"userId\":\"" + owner + "\",\"name\":\"王五\",\"date\":\"2026-12-15\","
				+ "\"nodule\":\"顺利\",\"updateBy\":\"\",\"updateTime\":\"\",\"content\":[{\"workContent\":\"拜访华联超市\","
				+ "\"workTime\":\"2\",\"self_evaluation\":\"好\"}],\"yunfinished\":\"\",\"tunfinished\":\"\",\"tomorrowWork\":\"\"}");
		return id;
	}

	/**
	 * Opens the report the way its callers do. The id goes in as the long "contentTime", so it
	 * must be numeric or parseLong throws. "view_type" is "me" or "he", and "mDistantId" names the
	 * owner.
	 */
	private DayTableActivity open(String viewType, String reportId, String owner) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayTableActivity.class);
		intent.putExtra("contentTime", Long.parseLong(reportId));
		intent.putExtra("view_type", viewType);
		intent.putExtra("mDistantId", owner);
		return Robolectric.buildActivity(DayTableActivity.class, intent).setup().get();
	}

	/** My own day report (written on its screen) opens editable; a revised row goes back to the server marked with "##"; 修改记录 shows the original. */
	@Test
	public void ownDayReportIsRevised() throws Exception {
		final AddDayWorkTableActivity add = Robolectric.buildActivity(AddDayWorkTableActivity.class).setup().get();
		type(((LinearLayout) add.findViewById(R.id.linear_today)).getChildAt(0), R.id.job, "拜访华联超市");
		add.findViewById(R.id.save).performClick();
		// The add screen finishes only after the save has been answered. Until then there is no
		// result to read.
		waitFor(add::isFinishing);
		// The new report's id comes back as the long "currentTime" result extra. Here it is turned
		// into the string form that the store's id field is compared with.
		String id = String.valueOf(shadowOf(add).getResultIntent().getLongExtra("currentTime", 0));
		final DayTableActivity screen = open("me", id, user);
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linear_today);
		// Rows appear only once the server answer for the report has been applied.
		waitFor(() -> rows.getChildCount() == 1);
		EditText job = (EditText) rows.getChildAt(0).findViewById(R.id.job);
		assertEquals("拜访华联超市", job.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.save).getVisibility());
		assertEquals("每日工作报告", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		job.setText("拜访华联超市和物美");
		screen.findViewById(R.id.save).performClick();
		// The revised row is stored with "##" after its text. After the reload, the screen shows
		// the text without the mark and in red, as the checks below assert.
		waitFor(() -> store.find("dayReport", "id", id).toString().contains("拜访华联超市和物美##"));
		JsonObject saved = store.find("dayReport", "id", id);
		assertEquals("王五", Store.text(saved.get("updateBy")));
		// The updater's name appears only after the reload from the server, so the row read next
		// is the reloaded one.
		waitFor(() -> ((TextView) screen.findViewById(R.id.updateBy)).getText().toString().equals("王五"));
		EditText reloaded = (EditText) rows.getChildAt(0).findViewById(R.id.job);
		assertEquals("拜访华联超市和物美", reloaded.getText().toString());
		assertEquals(android.graphics.Color.RED, reloaded.getCurrentTextColor());
		screen.findViewById(R.id.history).performClick();
		// 修改记录 replaces the rows with the report's first version.
		waitFor(() -> rows.getChildCount() == 1 && ((EditText) rows.getChildAt(0).findViewById(R.id.job)).getText().toString().equals("拜访华联超市"));
	}

	/** 修改记录 opened a second time starts again at the original: a swipe to the next version shows the first revision. */
	@Test
	public void historyOpenedAgainStepsFromTheOriginal() throws Exception {
		final AddDayWorkTableActivity add = Robolectric.buildActivity(AddDayWorkTableActivity.class).setup().get();
		type(((LinearLayout) add.findViewById(R.id.linear_today)).getChildAt(0), R.id.job, "盘点");
		add.findViewById(R.id.save).performClick();
		waitFor(add::isFinishing);
		final String id = String.valueOf(shadowOf(add).getResultIntent().getLongExtra("currentTime", 0));
		final DayTableActivity screen = open("me", id, user);
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linear_today);
		// Two revisions give three versions in order: 盘点, 盘点一, 盘点二.
		for (final String revised : new String[] {"盘点一", "盘点二"}) {
			// Before each revision, waits for the save button to be visible again after the
			// previous save's reload.
			waitFor(() -> rows.getChildCount() == 1 && screen.findViewById(R.id.save).getVisibility() == View.VISIBLE);
			final View typed = rows.getChildAt(0).findViewById(R.id.job);
			((EditText) typed).setText(revised);
			screen.findViewById(R.id.save).performClick();
			// The reloaded screen rebuilds its rows. A job box other than the one typed into shows
			// the reload has happened, so the next round types into the new rows.
			waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.job) != typed); // reloaded
		}
		// The swipe handler is the scroll view's touch listener. Its right() is called directly in
		// place of a real fling.
		com.dorvonor.china.office.GestureListener swipe = (com.dorvonor.china.office.GestureListener)
				shadowOf((View) screen.findViewById(R.id.scrollView1)).getOnTouchListener();
		screen.findViewById(R.id.history).performClick();
		waitFor(() -> job(rows).equals("盘点"));
		swipe.right();
		waitFor(() -> job(rows).equals("盘点一"));
		// A second tap on 修改记录 shows the latest version, 盘点二.
		screen.findViewById(R.id.history).performClick();
		waitFor(() -> job(rows).equals("盘点二"));
		// Opening the history again shows the original once more.
		screen.findViewById(R.id.history).performClick();
		waitFor(() -> job(rows).equals("盘点"));
		swipe.right();
		// Waits only for any change, then asserts the exact version. A step to the wrong version
		// then fails at once instead of timing out.
		waitFor(() -> !job(rows).equals("盘点"));
		assertEquals("盘点一", job(rows));
	}

	/** A swipe on my day report shows my next one, the one I wrote after it. */
	@Test
	public void swipeShowsTheNextDayReport() throws Exception {
		// Three reports are written one after another. Their ids keep that order, and the first
		// one is opened.
		String[] jobs = {"盘点", "补货", "理货"}, ids = new String[3];
		for (int i = 0; i < 3; i++) {
			final AddDayWorkTableActivity add = Robolectric.buildActivity(AddDayWorkTableActivity.class).setup().get();
			type(((LinearLayout) add.findViewById(R.id.linear_today)).getChildAt(0), R.id.job, jobs[i]);
			add.findViewById(R.id.save).performClick();
			waitFor(add::isFinishing);
			ids[i] = String.valueOf(shadowOf(add).getResultIntent().getLongExtra("currentTime", 0));
		}
		final DayTableActivity screen = open("me", ids[0], user);
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linear_today);
		waitFor(() -> job(rows).equals("盘点"));
		((com.dorvonor.china.office.GestureListener) shadowOf((View) screen.findViewById(R.id.scrollView1)).getOnTouchListener()).right();
		waitFor(() -> job(rows).equals("补货"));
	}

	/** A salesman's week report, written by one with no real name stored, opens under his nickname. */
	@Test
	public void salesmanWeekReportIsNamed() throws Exception {
		// setUp stores a nickname and no real name, so the name shown after saving must be 王五 from
		// the nickname.
		final com.dorvonor.china.jstx.SalemanWeekTableActivity screen = Robolectric.buildActivity(com.dorvonor.china.jstx.SalemanWeekTableActivity.class).setup().get();
		type(((LinearLayout) screen.findViewById(R.id.week_linear)).getChildAt(0), R.id.ed_work, "拜访华联超市");
		screen.findViewById(R.id.save).performClick();
		waitFor(screen::isFinishing);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalemanWeekShowTableActivity.class);
		// The saved report's id from the result is passed on as "contentTime", as in open.
		intent.putExtra("contentTime", shadowOf(screen).getResultIntent().getLongExtra("currentTime", 0));
		intent.putExtra("view_type", "me");
		final SalemanWeekShowTableActivity shown = Robolectric.buildActivity(SalemanWeekShowTableActivity.class, intent).setup().get();
		waitFor(() -> ((LinearLayout) shown.findViewById(R.id.week_linear)).getChildCount() == 1);
		assertEquals("王五", ((TextView) shown.findViewById(R.id.name)).getText().toString());
		assertEquals("营销人员周报表", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
	}

	/** A salesman's week report form heads its two weeks' rows and names each box; his day report form names a visit row's boxes and its summary. */
	@Test
	public void salesmanReportFormsNameTheirFields() {
		SalemanWeekTableActivity week = Robolectric.buildActivity(SalemanWeekTableActivity.class).setup().get();
		// The form holding the row groups. Each group's heading is the sibling just before it.
		LinearLayout form = (LinearLayout) week.findViewById(R.id.week_linear).getParent();
		for (Object[] heading : new Object[][] { { R.id.week_linear, "本周工作" }, { R.id.next_week_linear, "下周工作" } }) {
			// For a group that is the form's first child, index -1 gives null. Then the assertion
			// below fails with a message instead of a NullPointerException.
			View over = form.getChildAt(form.indexOfChild(week.findViewById((Integer) heading[0])) - 1);
			assertEquals(heading[1], over == null ? null : ((TextView) over).getText().toString());
		}
		View weekRow = ((LinearLayout) week.findViewById(R.id.next_week_linear)).getChildAt(0);
		SalemanDayworkTableActivity day = Robolectric.buildActivity(SalemanDayworkTableActivity.class).setup().get();
		View dayRow = ((LinearLayout) day.findViewById(R.id.LinearLayout_saleman_daywork_table)).getChildAt(0);
		// Each entry is the view to search, the box id and the expected hint. Boxes that belong to
		// the whole form are searched from the decor view.
		Object[][] fields = { { weekRow, R.id.ed_no, "销售计划" }, { weekRow, R.id.ed_work, "工作内容和途径" }, { weekRow, R.id.ed_time, "工作时间" },
				{ weekRow, R.id.ed_place, "地点" }, { weekRow, R.id.ed_performance, "预计业绩" }, { weekRow, R.id.ed_reason, "原因" },
				{ dayRow, R.id.start_time_saleman_item, "时间" }, { dayRow, R.id.from_place, "始发地点" }, { dayRow, R.id.to_place, "目的" },
				{ dayRow, R.id.client_type, "客户类型" }, { dayRow, R.id.customer_name, "客户名称" }, { dayRow, R.id.name, "姓名" },
				{ dayRow, R.id.telephone, "电话" }, { dayRow, R.id.donecontent, "经办事项" }, { dayRow, R.id.Solve_the_matters, "解决事项" },
				{ dayRow, R.id.Solve_the_deadline, "解决期限" }, { day.getWindow().getDecorView(), R.id.nodule_saleman_daywork_table, "总结" },
				{ day.getWindow().getDecorView(), R.id.area_saleman_daywork_table, "区域" }, { day.getWindow().getDecorView(), R.id.post_saleman_daywork_table, "职位" } };
		for (Object[] field : fields) {
			// Prefixing "" turns the CharSequence hint, or a null one as "null", into a String, so
			// the comparison is by text.
			assertEquals("" + field[2], "" + ((TextView) ((View) field[0]).findViewById((Integer) field[1])).getHint());
		}
	}

	/** The day and week report forms head their four row groups and name each box. */
	@Test
	public void dayAndWeekReportFormsNameTheirFields() {
		Activity day = Robolectric.buildActivity(AddDayWorkTableActivity.class).setup().get();
		Activity week = Robolectric.buildActivity(com.dorvonor.china.jstx.activity.AddWeekWorkTableActivity.class).setup().get();
		// Each entry is the screen, a row group's id and the heading expected just above it. Both
		// screens use linear_tomorrow, but under different headings.
		Object[][] heads = { { day, R.id.linear_tomorrow, "预计明日工作计划" }, { week, R.id.linear_tomorrow, "下周工作计划" }, { week, R.id.linear_weiwan, "上周未完成" } };
		for (Object[] head : heads) {
			LinearLayout group = (LinearLayout) ((Activity) head[0]).findViewById((Integer) head[1]);
			LinearLayout form = (LinearLayout) group.getParent();
			assertEquals(head[2], ((TextView) form.getChildAt(form.indexOfChild(group) - 1)).getText().toString());
		}
		// The first row of the day screen's tomorrow group and of the week screen's unfinished
		// group.
		View row = ((LinearLayout) day.findViewById(R.id.linear_tomorrow)).getChildAt(0), unfinished = ((LinearLayout) week.findViewById(R.id.linear_weiwan)).getChildAt(0);
		Object[][] fields = { { row, R.id.job, "工作内容" }, { row, R.id.time, "工作时间" }, { row, R.id.self_evaluation, "自我评价" }, { unfinished, R.id.unfinished_no, "序号" },
				{ unfinished, R.id.Unfinished_reason, "未完成原因" }, { unfinished, R.id.Unfinished_solve, "解决办法" }, { day.getWindow().getDecorView(), R.id.nodule, "总结" },
				{ week.getWindow().getDecorView(), R.id.autocriticism, "自我批评" } };
		for (Object[] field : fields) {
			assertEquals("" + field[2], "" + ((TextView) ((View) field[0]).findViewById((Integer) field[1])).getHint());
		}
	}

	/**
	 * Gives "" while there are no rows, for example between a clear and a reload. Conditions that
	 * call it then return false instead of throwing.
	 */
	private static String job(LinearLayout rows) {
		return rows.getChildCount() == 0 ? "" : ((EditText) rows.getChildAt(0).findViewById(R.id.job)).getText().toString();
	}

	/** Another person's report is shown read-only: no save button, rows not focusable. */
	@Test
	public void othersDayReportIsReadOnly() throws Exception {
		// An owner other than the signed-in user, for a report viewed as "he".
		String owner = store.nextId();
		String id = dayReport(owner);
		DayTableActivity screen = open("he", id, owner);
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linear_today);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals(View.GONE, screen.findViewById(R.id.save).getVisibility());
		// A job box that cannot take focus shows the row cannot be edited.
		assertEquals(false, rows.getChildAt(0).findViewById(R.id.job).isFocusable());
		assertEquals("顺利", ((TextView) screen.findViewById(R.id.nodule)).getText().toString());
	}

	/** A swipe to the next version right after 修改记录 is tapped, before its answer has come, tells there is none yet. */
	@Test
	public void swipeBeforeTheHistoryAnswerTellsThereIsNone() throws Exception {
		// The report is seeded for this user and opened as "me", so 修改记录 is available.
		DayTableActivity screen = open("me", dayReport(user), user);
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linear_today);
		waitFor(() -> rows.getChildCount() == 1);
		screen.findViewById(R.id.history).performClick();
		((com.dorvonor.china.office.GestureListener) shadowOf((View) screen.findViewById(R.id.scrollView1)).getOnTouchListener()).right();
		assertEquals("没有更多的修改记录了！", ShadowToast.getTextOfLatestToast());
	}

	/** A chat with a new friend, opened as the contact lists open it. */
	private PrivQunMsgDetailActivity chat(String friend) {
		// Seeds the friend's user row under the nickname 李四. The model carries type "0", this user
		// as userid and the friend as fromUserId, and goes in the "FriendModel" extra.
		store.put("user", "{\"userid\":\"" + friend + "\",\"userNickName\":\"李四\"}");
		FriendModel model = new FriendModel();
		model.setType("0");
		model.setUserid(user);
		model.setFromUserId(friend);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivQunMsgDetailActivity.class).putExtra("FriendModel", model);
		return Robolectric.buildActivity(PrivQunMsgDetailActivity.class, intent).setup().get();
	}

	/** Taps the chat's message that starts with the text once the chat shows it (a reload of the chat between the send's ack
	 *  and its insert leaves it out until the insert's own reload), and gives the screen that it opens. */
	private static <T extends Activity> T tapMessage(PrivQunMsgDetailActivity chat, String start, Class<T> opens) throws Exception {
		// The chat's list adapter. It is re-read on each try because reloads change its contents.
		ListAdapter rows = ChatJobsTest.rows(chat);
		waitFor(() -> java.util.stream.IntStream.range(0, rows.getCount()).anyMatch(i -> ((Chat) rows.getItem(i)).getContent().startsWith(start)));
		for (int i = 0; i < rows.getCount(); i++) {
			if (((Chat) rows.getItem(i)).getContent().startsWith(start)) {
				// getView builds a fresh row for the message. Clicking its content text is what
				// starts the linked screen.
				rows.getView(i, null, chat.getAListView()).findViewById(R.id.tv_content).performClick();
				Intent open = shadowOf(chat).getNextStartedActivity();
				// The started screen's class is checked before it is built from the recorded
				// intent.
				assertEquals(opens.getName(), open.getComponent().getClassName());
				return Robolectric.buildActivity(opens, open).setup().get();
			}
		}
		throw new AssertionError("no message " + start);
	}

	/** From a chat, a picture report without a type is refused; with one and a picture taken it goes into the chat,
	 *  and the message opens the report with its text, type and picture, which opens large when tapped. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void pictureReportOpensFromTheChatMessage() throws Exception {
		// Stored with an "A" prefix. It appears as the last part of the report's chat message.
		SharedPrefereceHelper.putString("userAisinNum", "A" + user);
		String friend = store.nextId();
		PrivQunMsgDetailActivity chat = chat(friend);
		// The report form is started for a result. Its intent is kept, so the report's result can
		// later be delivered against it.
		chat.findViewById(R.id.priv_form).performClick();
		Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
		final PublishImage report = Robolectric.buildActivity(PublishImage.class, open).setup().get();
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(report, "list") != null); // its own first answer (the report types) has come
		((EditText) report.findViewById(R.id.mPublishText)).setText("货架已整理" + user);
		report.findViewById(R.id.mPublishButton).performClick();
		// With no type chosen, the form refuses with a toast. The store check that follows
		// confirms nothing was saved.
		waitFor(() -> "汇报类型不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(store.find("picReport", "content", "货架已整理" + user));
		int[] at = new int[2]; // a tap on 选择类型 opens the types
		((android.view.ViewGroup) report.findViewById(R.id.relat_type)).getChildAt(0).getLocationInWindow(at);
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			// Sends DOWN and UP 5 px inside that child through the decor view. The tap then goes
			// through the window's touch dispatch.
			report.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
		}
		// Lets the popup with the type list be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.report_listview);
		// Two types are offered. Item 0 is 陈列汇报, as the next check shows.
		assertEquals(2, types.getAdapter().getCount());
		types.performItemClick(null, 0, 0);
		assertEquals("陈列汇报", ((TextView) report.findViewById(R.id.choose_type)).getText().toString());
		// Mounted external storage and a provider under the "media" authority are set up before
		// taking the photo.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		android.widget.GridView taken = (android.widget.GridView) report.findViewById(R.id.picture_preview_list);
		taken.performItemClick(null, taken.getAdapter().getCount() - 1, 0); // the add cell
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		// The camera intent that the take_photo button started. It is answered just below.
		Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
		ChatJobsTest.shotFor(report, "path");
		// The result comes back as RESULT_OK with null data, as a camera that wrote to a given
		// file returns it.
		shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
		report.findViewById(R.id.mPublishButton).performClick();
		waitFor(report::isFinishing);
		// The chat gets the report form's result as if it had returned from
		// startActivityForResult. That is what sends the message.
		shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(report).getResultIntent());
		waitFor(() -> store.find("chat", "receiver", friend) != null);
		String id = Store.text(store.find("picReport", "content", "货架已整理" + user).get("id"));
		// The message is "汇报-" plus the nickname, then "@*@", the report id, "@*@", and the stored
		// userAisinNum.
		assertEquals("汇报-王五@*@" + id + "@*@A" + user, Store.text(store.find("chat", "receiver", friend).get("message")));

		ReportDetailActivity detail = tapMessage(chat, "汇报-王五", ReportDetailActivity.class);
		final TextView content = (TextView) detail.findViewById(R.id.tv_reportcontent);
		waitFor(() -> ("货架已整理" + user).equals(content.getText().toString()));
		assertEquals("陈列汇报", ((TextView) detail.findViewById(R.id.tv_reporttype)).getText().toString());
		Rect pictures = new Rect();
		// The picture grid must take up visible space on the detail screen.
		assertTrue(detail.findViewById(R.id.gv_img).getGlobalVisibleRect(pictures) && pictures.height() > 0);
		final android.widget.GridView grid = (android.widget.GridView) detail.findViewById(R.id.gv_img);
		// Waits until the grid has exactly one cell showing the 40 px shot.
		com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest.waitFor(() -> grid.getChildCount() == 1 && shot((android.widget.ImageView) grid.getChildAt(0)));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Tapping the cell starts PartnerCircleImagePreview1. Its content's first child holds the
		// large image as its first child.
		final android.view.ViewGroup pages = (android.view.ViewGroup) Robolectric.buildActivity(
				com.dorvonor.china.jstx.activity.PartnerCircleImagePreview1.class, shadowOf(detail).getNextStartedActivity()).setup().get().getWindow()
				.getDecorView().findViewById(android.R.id.content);
		com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest.waitFor(() -> shot((android.widget.ImageView) ((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(0)));
	}

	/** The view draws the 40 px shot (not a default picture). */
	private static boolean shot(android.widget.ImageView view) {
		// Only the test's shot is 40 px wide, so this tells it apart from a placeholder drawable.
		return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40;
	}

	/** The local report tables keep what was sent, in order, per table. */
	@Test
	public void sentReportsAreKeptLocallyPerTable() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Rows are added with times 5, 7 and 9. The two day rows must come back in that order,
		// apart from the week row.
		db.add(new Table("{\"a\":1}", 5L), "daytable");
		db.add(new Table("{\"b\":2}", 7L), "daytable");
		db.add(new Table("{\"w\":1}", 9L), "weektable");
		List<Table> days = db.query("daytable");
		assertEquals(2, days.size());
		assertEquals(7L, days.get(1).getTime());
		assertEquals("{\"w\":1}", db.query("weektable").get(0).getJson());
		db.closeDB();
	}

	/** TableActivity and TableActivity1, which no screen opens: my own day report is read from the local table, the one sent at the given time;
	 *  a swipe on TableActivity1's picture shows the one sent before it. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void ownReportIsReadFromLocalTable() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// Two local day reports with times 11 and 12. Opening with contentTime 12 must show the
		// second, with summary 新.
		db.add(new Table("{\"name\":\"王五\",\"date\":\"2026-12-14\",\"nodule\":\"旧\",\"content\":[]}", 11L), "daytable");
		db.add(new Table("{\"name\":\"王五\",\"date\":\"2026-12-15\",\"nodule\":\"新\",\"content\":[{\"workContent\":\"盘点\"},"
				+ "{\"workContent\":\"补货\"}]}", 12L), "daytable");
		db.closeDB();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class);
		intent.putExtra("contentTime", 12L);
		intent.putExtra("view_type", "me");
		TableActivity screen = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		assertEquals("2026-12-15", ((TextView) screen.findViewById(R.id.time)).getText().toString());
		assertEquals("新", ((TextView) screen.findViewById(R.id.nodule)).getText().toString());
		// One list row for each of the two content entries.
		assertEquals(2, ((ListView) screen.findViewById(R.id.lv)).getAdapter().getCount());
		// TableActivity1 shows the same report as a picture
		intent.setClass(RuntimeEnvironment.getApplication(), com.dorvonor.china.jstx.activity.TableActivity1.class);
		Activity pictured = Robolectric.buildActivity(com.dorvonor.china.jstx.activity.TableActivity1.class, intent).setup().get();
		android.view.ViewGroup pager = (android.view.ViewGroup) pictured.findViewById(android.R.id.content);
		// TableActivity1's content holds a group whose first child is the report's picture.
		android.widget.ImageView picture = (android.widget.ImageView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0);
		assertTrue(picture.getDrawable().getIntrinsicHeight() > 0);
		// A copy of the picture shown before the swipe. It is compared with the picture shown
		// after.
		android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().copy(android.graphics.Bitmap.Config.ARGB_8888, false);
		// Each entry is the action, the x position and the event time in ms. The swipe runs from x
		// 315 to x 5 at y 200 within 40 ms.
		int[][] fling = { { android.view.MotionEvent.ACTION_DOWN, 315, 0 }, { android.view.MotionEvent.ACTION_MOVE, 160, 20 }, { android.view.MotionEvent.ACTION_UP, 5, 40 } };
		for (int[] at : fling) { // a quick swipe to the left
			pictured.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, at[2], at[0], at[1], 200, 0));
		}
		// The picture view is read again, since the swipe may put another view in its place.
		picture = (android.widget.ImageView) ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0);
		// A different bitmap shows that the report sent before, time 11, is now pictured.
		assertFalse(shown.sameAs(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap()));
	}

	/** TableActivity and TableActivity1, which no screen opens: with no local report sent at the given time, both open with no rows. */
	@Test
	public void ownReportNotKeptLocallyOpensEmpty() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class);
		// There is no local row at time 13, so TableActivity's list is empty and TableActivity1
		// must still open.
		intent.putExtra("contentTime", 13L);
		intent.putExtra("view_type", "me");
		TableActivity screen = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv)).getAdapter().getCount());
		intent.setClass(RuntimeEnvironment.getApplication(), com.dorvonor.china.jstx.activity.TableActivity1.class);
		assertNotNull(Robolectric.buildActivity(com.dorvonor.china.jstx.activity.TableActivity1.class, intent).setup().get());
	}

	/** A week report's row with no completion mark shows none, also in a row view that showed one. */
	@Test
	public void weekRowWithoutAMarkShowsNone() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// The first week row has workOk "ok" and the second has none.
		db.add(new Table("{\"name\":\"王五\",\"week\":[{\"workContent\":\"盘点\",\"workOk\":\"ok\"},{\"workContent\":\"补货\"}]}", 21L), "weektable");
		db.closeDB();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.dorvonor.china.jstx.activity.WeekTableActivity.class);
		intent.putExtra("contentTime", 21L);
		intent.putExtra("view_type", "me");
		ListView rows = (ListView) Robolectric.buildActivity(com.dorvonor.china.jstx.activity.WeekTableActivity.class, intent)
				.setup().get().findViewById(R.id.lv1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("√", ((TextView) row.findViewById(R.id.donecontent)).getText().toString());
		// The view that showed √ is passed back as convertView, so the check proves the mark is
		// cleared rather than left over.
		row = rows.getAdapter().getView(1, row, rows);
		assertEquals("", ((TextView) row.findViewById(R.id.donecontent)).getText().toString());
	}

	private static void type(View row, int id, String text) {
		((EditText) row.findViewById(id)).setText(text);
	}

	/** A day report written for a chat keeps the id its screen gives it, is kept locally, goes into the chat as a
	 *  link to that id, and the message opens it. */
	@Test
	public void dayReportIsSentIntoTheChat() throws Exception {
		String friend = store.nextId();
		PrivQunMsgDetailActivity chat = chat(friend);
		// The report screens' caller is not in the code: the chat starts it as it starts its reports (GET_REPORT, 15).
		Intent open = new Intent(chat, AddDayWorkTableActivity.class);
		// Request code 15. The result is later delivered against the same intent, open.
		chat.startActivityForResult(open, 15);
		final AddDayWorkTableActivity screen = Robolectric.buildActivity(AddDayWorkTableActivity.class,
				shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
		LinearLayout today = (LinearLayout) screen.findViewById(R.id.linear_today);
		type(today.getChildAt(0), R.id.job, "拜访华联超市");
		// Row 1 stays empty and row 3 gets only a time. The saved content has just two entries,
		// rows 0 and 2, so neither of those rows is kept.
		type(today.getChildAt(2), R.id.job, "盘点库存");
		type(today.getChildAt(3), R.id.time, "1");
		// The reason goes into the unfinished group's second row. It is saved as the first entry,
		// because the empty first row is left out.
		type(((LinearLayout) screen.findViewById(R.id.linear_weiwan)).getChildAt(1), R.id.Unfinished_reason, "缺货");
		((EditText) screen.findViewById(R.id.nodule)).setText("顺利");
		screen.findViewById(R.id.save).performClick();
		waitFor(screen::isFinishing);
		Intent result = shadowOf(screen).getResultIntent();
		final String id = String.valueOf(result.getLongExtra("currentTime", 0));
		JsonObject saved = store.find("dayReport", "id", id);
		assertEquals(user, Store.text(saved.get("userId")));
		assertEquals("顺利", Store.text(saved.get("nodule")));
		assertEquals(2, saved.getAsJsonArray("content").size());
		assertEquals("盘点库存", Store.text(saved.getAsJsonArray("content").get(1).getAsJsonObject().get("workContent")));
		assertEquals("", Store.text(saved.getAsJsonArray("content").get(0).getAsJsonObject().get("workTime"))); // no date in the first row's 时间
		assertEquals("缺货", Store.text(saved.getAsJsonArray("yunfinished").get(0).getAsJsonObject().get("Unfinished_reason")));
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// The local daytable keeps the report with its id as the row's time.
		assertEquals(Long.parseLong(id), db.query("daytable").get(0).getTime());
		db.closeDB();

		shadowOf(chat).receiveResult(open, Activity.RESULT_OK, result);
		waitFor(() -> store.find("chat", "receiver", friend) != null);
		// The message is the nickname and 日报表, then "@*@" and the report id.
		assertEquals("王五日报表@*@" + id, Store.text(store.find("chat", "receiver", friend).get("message")));
		DayTableActivity report = tapMessage(chat, "王五日报表", DayTableActivity.class);
		final LinearLayout rows = (LinearLayout) report.findViewById(R.id.linear_today);
		// The report opened from the message shows the two saved rows.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("盘点库存", ((EditText) rows.getChildAt(1).findViewById(R.id.job)).getText().toString());
	}

	/** A salesman's visit row that is begun must be complete; once it is, the report goes into the chat after a
	 *  confirmation, and the message opens it with the whole row and the page buttons on the screen. */
	@Test
	public void salesmanDayReportNeedsCompleteRows() throws Exception {
		String friend = store.nextId();
		PrivQunMsgDetailActivity chat = chat(friend);
		Intent open = new Intent(chat, SalemanDayworkTableActivity.class);
		chat.startActivityForResult(open, 15);
		final SalemanDayworkTableActivity screen = Robolectric.buildActivity(SalemanDayworkTableActivity.class,
				shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
		// Four boxes of the first visit row are filled and the customer name is left empty. This
		// makes the row begun but incomplete.
		View row = ((LinearLayout) screen.findViewById(R.id.LinearLayout_saleman_daywork_table)).getChildAt(0);
		type(row, R.id.start_time_saleman_item, "09:00");
		type(row, R.id.from_place, "公司");
		type(row, R.id.to_place, "华联超市");
		type(row, R.id.client_type, "商超");
		screen.findViewById(R.id.save_saleman_daywork_table).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The incomplete row is refused with a toast, and no confirmation dialog is shown.
		assertEquals("客户名称不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
		type(row, R.id.customer_name, "华联超市");
		type(row, R.id.Solve_the_matters, "补货");
		type(row, R.id.donecontent, "下单");
		View nodule = screen.findViewById(R.id.nodule_saleman_daywork_table);
		// Scrolls the summary box into view. The check after it shows the box can be reached on
		// screen.
		nodule.requestRectangleOnScreen(new Rect(0, 0, nodule.getWidth(), nodule.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect summary = new Rect();
		assertTrue(nodule.getGlobalVisibleRect(summary) && summary.height() > 0);
		screen.findViewById(R.id.save_saleman_daywork_table).performClick();
		// The positive button of the confirmation lets the save go ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(screen::isFinishing);
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("salemanweektable", result.getStringExtra("isweektable"));
		JsonObject saved = store.find("saleDayReport", "id", String.valueOf(result.getLongExtra("currentTime", 0)));
		// Only the one completed visit row is saved.
		assertEquals(1, saved.getAsJsonArray("content").size());
		assertEquals("华联超市", Store.text(saved.getAsJsonArray("content").get(0).getAsJsonObject().get("CustomerName")));
		shadowOf(chat).receiveResult(open, Activity.RESULT_OK, result);
		waitFor(() -> store.find("chat", "receiver", friend) != null);
		SalemanTableShowActivity shown = tapMessage(chat, "王五营销人员日工作报表", SalemanTableShowActivity.class);
		final LinearLayout rows = (LinearLayout) shown.findViewById(R.id.LinearLayout_saleman_daywork_table);
		// Rows appear only after the screen's own request for the report has been answered.
		waitFor(() -> rows.getChildCount() > 0); // its own answer (the report's rows) has come
		final View done = rows.getChildAt(0).findViewById(R.id.donecontent);
		waitFor(() -> "下单".equals(((TextView) done).getText().toString()));
		// Both the done box and the history button must have height, so they are laid out on the
		// screen.
		assertTrue(done.getHeight() > 0 && shown.findViewById(R.id.history).getHeight() > 0);
		assertEquals("营销人员日报表", ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
	}
}
