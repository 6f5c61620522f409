/*
 * Runs the document, office-home and organisation screens against a server whose rows are put into
 * a Store before or during each test. The account number saved as userAisinNum, and other values
 * read through SharedPrefereceHelper, carry state between screens. Most tests tap a view, capture
 * the Intent that would start the next activity with getNextStartedActivity, and build that
 * activity from it by hand. Network answers arrive off the main thread, so the waitFor helper
 * alternately drains the main looper and sleeps until a condition holds.
 */
package com.dorvonor.china.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.WorksFragment;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import stubserver.Store;
import stubserver.StubServer;

/** The project documents and their search. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

	/**
	 * Polls at most 200 times with a 50 ms sleep after each failed check, which allows roughly 10
	 * seconds. Each round idles the main looper first, so callbacks posted by background requests
	 * run before the condition is read. It returns as soon as the condition is true and throws
	 * AssertionError once the attempts run out.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void searchListsOnlyTheProjectFilesWhoseNameHoldsTheWordsAndOpensOne() throws Exception {
		Store store = StubServer.start().store();
		// The "A" prefix joined to a fresh store id gives each test its own account number, so
		// rows from other tests do not mix in.
		SharedPrefereceHelper.putString("userAisinNum", "A" + store.nextId());
		final PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
		waitFor(() -> plan.findViewById(R.id.btn_plan_item) != null); // the screen's own first answer (its projects) has come
		// the search runs on the project chosen on the documents screen
		String project = SharedPrefereceHelper.getString("btn_projectNo", "");
		View tab = plan.findViewById(R.id.btn_plan_item), mark = plan.findViewById(R.id.buttview);
		assertTrue(tab.isShown() && tab.getHeight() > 0 && mark.getTop() >= tab.getBottom()); // a project's tab is not under its mark
		// The first two files belong to the chosen project, but only the first name contains the
		// search words. The third name matches, but its projectNo has an extra leading X, so it
		// belongs to another project.
		store.put("file", "{\"projectNo\":\"" + project + "\",\"fileNo\":\"71\",\"fileName\":\"三月巡店报告.doc\",\"fileFounder\":\"李四\",\"fileCreatetime\":\"2026-03-01\"}");
		store.put("file", "{\"projectNo\":\"" + project + "\",\"fileNo\":\"72\",\"fileName\":\"价格表.xls\",\"fileFounder\":\"李四\",\"fileCreatetime\":\"2026-03-02\"}");
		store.put("file", "{\"projectNo\":\"X" + project + "\",\"fileNo\":\"73\",\"fileName\":\"四月巡店报告.doc\",\"fileFounder\":\"王五\",\"fileCreatetime\":\"2026-04-01\"}");
		plan.findViewById(R.id.btn_file).performClick();
		Intent search = shadowOf(plan).getNextStartedActivity();
		assertEquals(PlanAdvancedSearch.class.getName(), search.getComponent().getClassName());
		final PlanAdvancedSearch screen = Robolectric.buildActivity(PlanAdvancedSearch.class, search).setup().get();
		((EditText) screen.findViewById(R.id.search_text)).setText("巡店");
		screen.findViewById(R.id.btn_file).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.search_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Worked through: file 71 matches both the project and the words, file 72 fails the words,
		// and file 73 fails the project, which leaves exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Tapping the row saves that file's number, 71, under fileNo before the file screen is
		// started.
		assertEquals(71, SharedPrefereceHelper.getInt("fileNo", 0));
		assertEquals(FileShowActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** An empty project name kept from an earlier visit (as the preferences file gives it back: not the literal "") keeps the first tab highlighted. */
	@Test
	public void emptyKeptProjectNameKeepsTheFirstTabHighlighted() throws Exception {
		SharedPrefereceHelper.putString("userAisinNum", "A" + StubServer.start().store().nextId());
		// new String("") gives an empty string that is a different object from the literal "". The
		// tab must stay highlighted when the comparison is by content, not by identity.
		SharedPrefereceHelper.putString("projectName1", new String(""));
		final PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
		waitFor(() -> plan.findViewById(R.id.btn_plan_item) != null);
		assertTrue(plan.findViewById(R.id.btn_plan_item).isSelected());
	}

	/** A link tapped in a document whose attachment list the server does not give (404) is handled: its spinner closes. */
	@Test
	public void linkInADocumentWithoutAttachmentListClosesItsSpinner() throws Exception {
		SharedPrefereceHelper.putString("fileNo", Integer.parseInt(StubServer.start().store().nextId()));
		FileShowActivity screen = Robolectric.buildActivity(FileShowActivity.class).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.webView1);
		// Rewrites the page URL's getfile.htk?fileNo part into download?attachmentNo while keeping
		// the same number. No attachment list was put for this file, so the server answers 404.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, web.getUrl().replace("getfile.htk?fileNo", "download?attachmentNo"));
		// Passes only once the most recent dialog, the loading spinner, has been dismissed; a
		// spinner that stays up makes waitFor time out.
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** A web link (no attachment number) tapped in a document that has an attachment is handled: its spinner closes. */
	@Test
	public void webLinkInADocumentWithAnAttachmentClosesItsSpinner() throws Exception {
		Store store = StubServer.start().store();
		String file = store.nextId();
		// Registers an attachment list, holding attachment 7, as the body served for this file
		// number.
		store.putFile(file, "{\"success\":true,\"data\":[{\"attachmentNo\":7,\"attachmentRealname\":\"价格表\",\"attachmentType\":\".xls\"}]}".getBytes("UTF-8"));
		SharedPrefereceHelper.putString("fileNo", Integer.parseInt(file));
		FileShowActivity screen = Robolectric.buildActivity(FileShowActivity.class).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.webView1);
		// This link carries no attachment number, so it takes the web-link branch even though the
		// document has an attachment.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** The office home shows 本地文件 and a cell for each of the company's projects; a project opens its documents. */
	@Test
	public void officeHomeListsTheProjectsAndOpensOnesDocuments() throws Exception {
		Store store = StubServer.start().store();
		SharedPrefereceHelper.putString("userAisinNum", "A" + store.nextId());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WorksFragment home = new WorksFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		final GridView cells = ((PullToRefreshGridView) home.getView().findViewById(R.id.pullToRefreshGridView1)).getRefreshableView();
		waitFor(() -> cells.getAdapter() != null);
		// The extra 1 is the local-files cell, shown in front of one cell per project row in the
		// store.
		assertEquals(1 + store.rows("project").size(), cells.getAdapter().getCount());
		for (int i = 0; i < cells.getAdapter().getCount(); i++) {
			// Each cell is a Map whose tv_grid_work entry holds its label; the loop clicks the
			// cell whose label matches.
			if ("公司文件".equals(((java.util.Map<?, ?>) cells.getAdapter().getItem(i)).get("tv_grid_work"))) {
				cells.performItemClick(null, i, i);
			}
		}
		assertEquals(PlanActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// Opening that cell saves its project number, "1" here, for the documents screen.
		assertEquals("1", SharedPrefereceHelper.getString("projectNo", ""));
	}

	/** 本地文件 on the office home lists a file kept in a subfolder of JsxtFile; a long press › 确定 deletes it. */
	@Test
	public void localFileInASubfolderIsDeletedFromTheList() throws Exception {
		// Marks external storage as mounted so the screens that check storage state will look
		// under JsxtFile.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "JsxtFile/三月/巡店报告.doc");
		// The file sits one folder below JsxtFile, which proves the listing reaches into
		// subfolders.
		file.getParentFile().mkdirs();
		file.createNewFile();
		SharedPrefereceHelper.putString("userAisinNum", "A" + StubServer.start().store().nextId());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WorksFragment home = new WorksFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		final GridView cells = ((PullToRefreshGridView) home.getView().findViewById(R.id.pullToRefreshGridView1)).getRefreshableView();
		waitFor(() -> cells.getAdapter() != null);
		for (int i = 0; i < cells.getAdapter().getCount(); i++) {
			if ("本地文件".equals(((java.util.Map<?, ?>) cells.getAdapter().getItem(i)).get("tv_grid_work"))) {
				cells.performItemClick(null, i, i);
			}
		}
		AllFileShow files = Robolectric.buildActivity(AllFileShow.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) files.findViewById(R.id.allfile_list);
		assertEquals(1, rows.getAdapter().getCount());
		// A long press on row 0 opens a confirmation dialog, and clicking its positive button
		// deletes the file.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both the file on disk and the list row must be gone after the looper has run the
		// removal.
		assertTrue(!file.exists() && rows.getAdapter().getCount() == 0);
	}

	/** The admin documents' 本地文件 tab, tapped after a project's files and again, lists only the local file, once; so
	 *  too after pulls, which ask the server for no project's files. */
	@Test
	public void localFilesTabTappedAgainListsTheLocalFileOnce() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "JsxtFile/价格表.xls");
		file.getParentFile().mkdirs();
		file.createNewFile();
		Store store = StubServer.start().store();
		SharedPrefereceHelper.putString("userAisinNum", "A" + store.nextId());
		// Every project gets a file, so whichever project the screen selects first, the list shows
		// rows before the local tab is tapped.
		for (com.google.gson.JsonObject project : store.rows("project"))
			store.put("file", "{\"projectNo\":\"" + Store.text(project.get("projectNo")) + "\",\"fileNo\":\"74\",\"fileName\":\"巡店报告.doc\",\"fileFounder\":\"李四\",\"fileCreatetime\":\"2026-03-01\"}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		com.dorvonor.china.jstx.AdministrativeFragment admin = new com.dorvonor.china.jstx.AdministrativeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, admin).commitNow();
		final android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) ((com.handmark.pulltorefresh.library.PullToRefreshListView) admin
				.getView().findViewById(R.id.scroll_parent)).getRefreshableView().getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() > 0); // a project's files
		admin.getView().findViewById(R.id.img_profile).performClick();
		// The second tap checks that tapping the tab again does not append the local file a second
		// time.
		admin.getView().findViewById(R.id.img_profile).performClick();
		assertEquals(1, rows.getCount());
		com.handmark.pulltorefresh.library.PullToRefreshListView pull = admin.getView().findViewById(R.id.scroll_parent);
		// A one-element array gives the lambda a counter it can change while the array reference
		// stays effectively final.
		int[] polls = { 0 };
		for (int i = 0; i < 2; i++) {
			pull.setRefreshing();
			// Resetting the counter before each pull makes both pulls wait for the full extra
			// time.
			polls[0] = 0;
			// The counter only rises once refreshing has stopped, because && short-circuits.
			// waitFor sleeps 50 ms after each false result, so reaching 21 takes 20 sleeps, about
			// one second after the refresh ends, during which late answers can still change the
			// list.
			waitFor(() -> !pull.isRefreshing() && ++polls[0] > 20); // and a second more, for any further answer asked for
		}
		// After the pulls, the single row must still be the local file, not the project file that
		// every project holds.
		assertEquals("价格表.xls", ((android.widget.TextView) rows.getView(0, null, pull).findViewById(R.id.plan_list_text)).getText().toString());
	}

	/** A project added on the server shows on the office home after a pull, and its cell opens its own screen. */
	@Test
	public void projectAddedOnTheServerOpensItsOwnScreenAfterAPull() throws Exception {
		Store store = StubServer.start().store();
		SharedPrefereceHelper.putString("userAisinNum", "A" + store.nextId());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WorksFragment home = new WorksFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		PullToRefreshGridView pull = (PullToRefreshGridView) home.getView().findViewById(R.id.pullToRefreshGridView1);
		final GridView cells = pull.getRefreshableView();
		waitFor(() -> cells.getAdapter() != null);
		final int shown = cells.getAdapter().getCount();
		// put returns the stored row, and remove needs that row afterwards. projectMark is
		// "signin", which is the cell expected to open ClockInActivity.
		com.google.gson.JsonObject signIn = store.put("project", "{\"projectNo\":\"S" + store.nextId() + "\",\"projectName\":\"签到\","
				+ "\"projectIcon\":\"icon_kaoqing\",\"projectMark\":\"signin\",\"directoryNo\":\"1\",\"enabled\":\"1\","
				+ "\"personnelNo\":\"1\",\"projectSorting\":\"2\",\"projectClassifiation\":\"1\"}");
		// The finally block removes the added project whatever the result, so it does not stay in
		// the store.
		try {
			pull.setRefreshing();
			waitFor(() -> cells.getAdapter().getCount() == shown + 1);
			// Clicks position shown, the old count, which is the index of the one cell added after
			// the pull.
			cells.performItemClick(null, shown, shown);
			assertEquals(com.dorvonor.china.jstx.ClockInActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		} finally {
			store.remove("project", signIn);
		}
	}

	/** The office home opened offline loads its projects once the network comes. */
	@Test
	public void officeHomeOpenedOfflineLoadsWhenTheNetworkComes() throws Exception {
		SharedPrefereceHelper.putString("userAisinNum", "A" + StubServer.start().store().nextId());
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The original mobile network info is saved here so it can be put back later to simulate
		// the network coming up.
		android.net.NetworkInfo mobile = manager.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
		// Makes the mobile network report DISCONNECTED before the fragment is created, so the
		// office home opens offline.
		shadowOf(manager).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WorksFragment home = new WorksFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		final GridView cells = ((PullToRefreshGridView) home.getView().findViewById(R.id.pullToRefreshGridView1)).getRefreshableView();
		// Puts the connected network info back and broadcasts CONNECTIVITY_ACTION. The test then
		// waits for the grid to get its adapter, which shows the fragment loaded after the change.
		shadowOf(manager).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
		host.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> cells.getAdapter() != null);
	}

	/** The office home shown again after its view was taken down, then closed, leaves no receiver: a network change later does not crash. */
	@Test
	public void officeHomeShownAgainAndClosedTakesNoMoreNetworkChanges() throws Exception {
		SharedPrefereceHelper.putString("userAisinNum", "A" + StubServer.start().store().nextId());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WorksFragment home = new WorksFragment();
		android.support.v4.app.FragmentManager screens = host.getSupportFragmentManager();
		// Reads home.getView() on every call, because detach and attach replace the fragment's
		// view, and a view captured earlier would be the old one.
		Callable<Boolean> loaded = () -> ((PullToRefreshGridView) home.getView().findViewById(R.id.pullToRefreshGridView1)).getRefreshableView().getAdapter() != null;
		screens.beginTransaction().add(android.R.id.content, home).commitNow();
		waitFor(loaded);
		// detach tears down the fragment's view, and attach builds a new one, which is the "shown
		// again" path.
		screens.beginTransaction().detach(home).commitNow();
		screens.beginTransaction().attach(home).commitNow();
		waitFor(loaded);
		screens.beginTransaction().remove(home).commitNow();
		// The fragment is removed by now. The test passes only if this broadcast and the idle that
		// follows it throw nothing.
		host.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 公司人员名单 opens a department that has no one under it, as a new empty level. */
	@Test
	public void departmentWithNoOneUnderItOpensAsAnEmptyLevel() throws Exception {
		Store store = StubServer.start().store();
		String dept = "D" + store.nextId();
		// A top-level department, with pid "0" and leaf "false", that has no rows below it. Its
		// name embeds a fresh id, so the row can be found among the others.
		store.put("department", "{\"id\":\"" + dept + "\",\"pid\":\"0\",\"text\":\"空部门" + dept + "\",\"leaf\":\"false\"}");
		final com.dorvonor.china.office.OrganizationActivity screen = Robolectric.buildActivity(
				com.dorvonor.china.office.OrganizationActivity.class).setup().get();
		final android.widget.LinearLayout levels = (android.widget.LinearLayout) screen.findViewById(R.id.org_linear);
		waitFor(() -> levels.getChildCount() == 1);
		levels.getChildAt(0).findViewById(R.id.org_tv_title).performClick();
		ListView top = (ListView) levels.getChildAt(0).findViewById(R.id.org_list_item);
		int row = 0;
		// Scans the first level's rows by building each row view and comparing its name text, to
		// find the index of the new department.
		while (!("空部门" + dept).contentEquals(((android.widget.TextView) top.getAdapter().getView(row, null, top)
				.findViewById(R.id.tv_list_name)).getText())) row++;
		top.performItemClick(null, row, 0);
		// A second child in the levels layout shows the empty department opened as its own new
		// level.
		waitFor(() -> levels.getChildCount() == 2);
		// The title of the first level must show the department's name once that department has
		// been opened.
		assertEquals("空部门" + dept, ((android.widget.TextView) levels.getChildAt(0).findViewById(R.id.org_tv_title)).getText().toString());
	}
}
