package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/** The store-visit jobs through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {
	private Store store;
	String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = "p6u" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		SharedPrefereceHelper.putString("realname", "王五");
		SharedPrefereceHelper.putString("blocNo", user);
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			Thread.sleep(30);
		}
	}

	/** A company terminal (made by other users), its id its screentoneNo as the terminal lists give it. */
	String terminal(String name) {
		String no = "S" + store.nextId();
		store.put("screentone", "{\"id\":\"" + no + "\",\"screentoneNo\":\"" + no + "\",\"name\":\"" + name + "\",\"screentoneName\":\""
				+ name + "\",\"typeName\":\"商超\",\"lat\":\"23.13\",\"lng\":\"113.26\",\"mss_province\":\"1\"}");
		return no;
	}

	/** Picks the day (2030-05-06 as {2030, 4, 6}) on the date dialog that the screen opened last. */
	static void pickDay(int... day) {
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.updateDate(day[0], day[1], day[2]);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plans today's visits to the terminals named (their names hold the user's number) on the new-plan screen; the plans made. */
	java.util.List<JsonObject> plan(String... names) throws Exception {
		return plan(null, names);
	}

	/** The same for the day picked ({year, month from 0, day}), or today for null. */
	private java.util.List<JsonObject> plan(int[] day, String... names) throws Exception {
		final int before = store.rows("visit").size();
		final CreatePlanActivity screen = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
		if (day != null) {
			screen.findViewById(R.id.tv_selectTime).performClick();
			pickDay(day);
		}
		final com.handmark.pulltorefresh.library.PullToRefreshListView list =
				(com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.scroll_parent);
		waitFor(() -> !list.isHeaderShown()); // the first page loaded, before the search
		((EditText) screen.findViewById(R.id.et_search)).setText(user);
		screen.findViewById(R.id.search).performClick();
		final ListView rows = rows(screen);
		waitFor(() -> rows.getAdapter().getCount() == names.length + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		layOut(rows);
		for (int i = 0; i < names.length; i++) {
			View row = rows.getChildAt(rows.getHeaderViewsCount() + i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_companyName)).getText().toString());
			row.findViewById(R.id.fl_check).performClick();
		}
		screen.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> store.rows("visit").size() == before + names.length);
		java.util.List<JsonObject> plans = store.rows("visit");
		return plans.subList(before, plans.size());
	}

	/** Lays the list out on a whole phone screen, so that each of its rows has a view. */
	static void layOut(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
	}

	/** Lays the table out as the page's scroller does: as high as all its rows. */
	static void inPage(View table) {
		table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		table.layout(0, 0, 1080, table.getMeasuredHeight());
	}

	/** Lays the table out; each heading of its title row stands over its column's cell in the first row, as wide: the fixed
	 *  part's three (序号, the name, the kind), then the scrolling columns'. */
	static void headsOver(RecyclerView table, String... heads) {
		layOut(table);
		for (int i = 0; i < heads.length; i++) {
			java.util.ArrayList<View> head = new java.util.ArrayList<>();
			table.getChildAt(0).findViewsWithText(head, heads[i], View.FIND_VIEWS_WITH_TEXT);
			int[] at = new int[2], under = new int[2];
			head.get(0).getLocationInWindow(at);
			View cell = i < 3 ? table.getChildAt(1).findViewById(new int[] {R.id.astv_productOrder, R.id.tv_productName, R.id.astv_productType}[i])
					: ((com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder) table.getChildViewHolder(table.getChildAt(1))).getTab_tv()[i - 3];
			cell.getLocationInWindow(under);
			assertEquals(heads[i], under[0], at[0]);
			assertEquals(heads[i], cell.getWidth(), head.get(0).getWidth());
		}
	}

	/** Today's plans saved as a route; plans made from that route name its terminals. */
	@Test
	public void routeBecomesVisitPlans() throws Exception {
		String first = terminal(user + "一号店"), second = terminal(user + "二号店");
		plan(user + "一号店", user + "二号店");
		VisitPlanListActivity today = Robolectric.buildActivity(VisitPlanListActivity.class).setup().get();
		final android.view.ViewGroup people = (android.view.ViewGroup) today.findViewById(R.id.cstFullShowListView);
		waitFor(() -> people.getChildCount() == 1);
		people.getChildAt(0).findViewById(R.id.tv_saveRoute).performClick();
		android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.edt_content)).setText("东线");
		name.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> store.find("route", "userId", user) != null);

		final RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		final RecyclerView routes = (RecyclerView) activity.findViewById(R.id.bRecv_route);
		waitFor(() -> routes.getChildCount() == 1);
		assertEquals("东线", ((TextView) routes.getChildAt(0).findViewById(R.id.tv_routeName)).getText().toString());
		routes.getChildAt(0).findViewById(R.id.linear_control).performClick();
		final RecyclerView terminals = (RecyclerView) routes.getChildAt(0).findViewById(R.id.bRecv_content);
		waitFor(() -> terminals.getChildCount() == 2);
		assertEquals(user + "二号店", ((TextView) terminals.getChildAt(1).findViewById(R.id.tv_companyName)).getText().toString());
		int before = store.rows("visit").size();
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> activity.isFinishing());
		java.util.List<JsonObject> plans = store.rows("visit");
		String data = plans.subList(before, plans.size()).toString();
		assertEquals(data, before + 2, plans.size());
		assertTrue(data, data.contains("\"screentoneNo\":\"" + first + "\"") && data.contains("\"screentoneName\":\"" + user + "一号店\"")
				&& data.contains("\"screentoneNo\":\"" + second + "\"") && data.contains("\"screentoneName\":\"" + user + "二号店\""));
		assertTrue(data, data.contains("\"visitUserId\":\"" + user + "\"") && data.contains("\"visitStatus\":\"0\""));
	}

	/** Today's plans searched with two characters, which typing does not search, by the keyboard's action key list those they match. */
	@Test
	public void todaysPlansSearchWithTheKeyboardsKey() throws Exception {
		terminal(user + "一号店");
		terminal(user + "二号店");
		plan(user + "一号店", user + "二号店");
		VisitPlanListActivity today = Robolectric.buildActivity(VisitPlanListActivity.class).setup().get();
		final android.view.ViewGroup people = (android.view.ViewGroup) today.findViewById(R.id.cstFullShowListView);
		waitFor(() -> people.getChildCount() == 1 && ((RecyclerView) people.getChildAt(0).findViewById(R.id.rv)).getAdapter().getItemCount() == 3);
		assertEquals("拜访计划", ((TextView) today.findViewById(R.id.client)).getText().toString()); // its title
		EditText search = (EditText) today.findViewById(R.id.et_search);
		search.setText("二号");
		android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo();
		search.onCreateInputConnection(keyboard);
		search.onEditorAction(keyboard.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION); // the key the field asks for
		waitFor(() -> people.getChildCount() == 1 && ((RecyclerView) people.getChildAt(0).findViewById(R.id.rv)).getAdapter().getItemCount() == 2);
		com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder row = bound((RecyclerView) people.getChildAt(0).findViewById(R.id.rv), 1);
		assertEquals(user + "二号店", row.getTextView().getText() + "" + ((TextView) row.getRootView().findViewById(R.id.tv_secondTitle)).getText());
	}

	/** On the new-plan screen a search of three characters, which typing does not search, is made by the keyboard's action key: 无此店 finds no terminal. */
	@Test
	public void newPlanSearchWithTheKeyboardsKey() throws Exception {
		terminal(user + "一号店");
		final CreatePlanActivity screen = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
		final ListView rows = rows(screen);
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		((EditText) screen.findViewById(R.id.et_search)).setText("无此店");
		pressItsActionKey((EditText) screen.findViewById(R.id.et_search));
		waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals("无终端数据！！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Presses the keyboard's action key, the one the box asks the keyboard for. */
	static void pressItsActionKey(EditText box) {
		android.view.inputmethod.EditorInfo keyboard = new android.view.inputmethod.EditorInfo();
		box.onCreateInputConnection(keyboard);
		box.onEditorAction(keyboard.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
	}

	/** With the second of two routes chosen, deleting the first (long press) leaves the chosen one chosen: plans are made from it. */
	@Test
	public void deletingAnotherRouteKeepsTheChosenOne() throws Exception {
		String first = terminal(user + "一号店"), second = terminal(user + "二号店");
		plan(user + "一号店", user + "二号店");
		VisitPlanListActivity today = Robolectric.buildActivity(VisitPlanListActivity.class).setup().get();
		final android.view.ViewGroup people = (android.view.ViewGroup) today.findViewById(R.id.cstFullShowListView);
		waitFor(() -> people.getChildCount() == 1);
		for (final String route : new String[] {"东线" + user, "西线" + user}) {
			people.getChildAt(0).findViewById(R.id.tv_saveRoute).performClick();
			android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			((EditText) name.findViewById(R.id.edt_content)).setText(route);
			name.findViewById(R.id.tv_sure).performClick();
			waitFor(() -> store.find("route", "routeName", route) != null);
		}

		final RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		final RecyclerView routes = (RecyclerView) activity.findViewById(R.id.bRecv_route);
		waitFor(() -> routes.getChildCount() == 2);
		assertEquals("西线" + user, ((TextView) routes.getChildAt(1).findViewById(R.id.tv_routeName)).getText().toString());
		routes.getChildAt(1).findViewById(R.id.linear_control).performClick();
		final RecyclerView terminals = (RecyclerView) routes.getChildAt(1).findViewById(R.id.bRecv_content);
		waitFor(() -> terminals.getChildCount() == 2);
		routes.getChildAt(0).findViewById(R.id.linear_control).performLongClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> routes.getAdapter().getItemCount() == 1 && store.find("route", "routeName", "东线" + user) == null);
		int before = store.rows("visit").size();
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> activity.isFinishing());
		String data = store.rows("visit").subList(before, store.rows("visit").size()).toString();
		assertTrue(data, data.contains("\"screentoneNo\":\"" + first + "\"") && data.contains("\"screentoneNo\":\"" + second + "\""));
	}

	/** A route chosen on the second page, then the list pulled down (its first page again): 完成 asks for a route to be chosen. */
	@Test
	public void routeChosenOnTheNextPageIsLetGoByARefresh() throws Exception {
		for (int i = 0; i < 21; i++) {
			String id = "R" + store.nextId();
			store.put("route", "{\"id\":\"" + id + "\",\"routeId\":\"" + id + "\",\"userId\":\"" + user + "\",\"routeName\":\"线" + i + "\"}");
		}
		final RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		final RecyclerView routes = (RecyclerView) activity.findViewById(R.id.bRecv_route);
		View refresh = activity.findViewById(R.id.xRefreshLayout);
		waitFor(() -> routes.getAdapter().getItemCount() == 20);
		drag(refresh, routes, -300);
		waitFor(() -> routes.getAdapter().getItemCount() == 21);
		routes.scrollToPosition(20);
		layOut(refresh);
		routes.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.linear_control).performClick();
		drag(refresh, routes, 300);
		waitFor(() -> routes.getAdapter().getItemCount() == 20);
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "请选择路线".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** A long press on a route, to delete it, does not choose it as a tap would: 完成 still asks for a route. */
	@Test
	public void longPressOnARouteDoesNotChooseIt() throws Exception {
		String id = "R" + store.nextId();
		store.put("route", "{\"id\":\"" + id + "\",\"routeId\":\"" + id + "\",\"userId\":\"" + user + "\",\"routeName\":\"东线\"}");
		final RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		final RecyclerView routes = (RecyclerView) activity.findViewById(R.id.bRecv_route);
		waitFor(() -> routes.getChildCount() == 1);
		View route = routes.getChildAt(0).findViewById(R.id.linear_control);
		long time = android.os.SystemClock.uptimeMillis();
		route.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		route.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 1000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "请选择路线".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** A route's terminal remark typed in the row view an earlier terminal used (the list scrolled) stays its own. */
	@Test
	public void routeRemarkStaysWithItsTerminalInAReusedRow() throws Exception {
		String first = terminal(user + "一号店"), second = terminal(user + "二号店"), id = "R" + store.nextId();
		store.put("route", "{\"id\":\"" + id + "\",\"routeId\":\"" + id + "\",\"userId\":\"" + user + "\",\"routeName\":\"东线\",\"data\":[{\"screentoneNo\":\""
				+ first + "\"},{\"screentoneNo\":\"" + second + "\"}]}");
		final RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		final RecyclerView routes = (RecyclerView) activity.findViewById(R.id.bRecv_route);
		waitFor(() -> routes.getChildCount() == 1);
		routes.getChildAt(0).findViewById(R.id.linear_control).performClick();
		final RecyclerView terminals = (RecyclerView) routes.getChildAt(0).findViewById(R.id.bRecv_content);
		waitFor(() -> terminals.getChildCount() == 2);
		RecyclerView.ViewHolder row = terminals.getChildViewHolder(terminals.getChildAt(0));
		terminals.getAdapter().bindViewHolder(row, 1); // 二号店 in the view 一号店 had
		((EditText) row.itemView.findViewById(R.id.cet_remark)).setText("下午去");
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("", Store.text(store.find("visit", "screentoneNo", first).get("other")));
		assertEquals("下午去", Store.text(store.find("visit", "screentoneNo", second).get("other")));
	}

	/** Drags the refresh layout by dy (down when positive), as a finger would, with its list laid out at that end. */
	private static void drag(View refresh, RecyclerView list, int dy) {
		layOut(refresh);
		list.scrollToPosition(dy < 0 ? list.getAdapter().getItemCount() - 1 : 0);
		layOut(refresh);
		long time = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
			refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, action, 10, action == android.view.MotionEvent.ACTION_DOWN ? 1000 : 1000 + dy, 0));
		}
	}

	/** A search lists the ticked terminals first; the remark typed for a terminal ticked then, in the row view an earlier
	 *  ticked terminal used at that place, stays its own and the earlier one keeps its remark. */
	@Test
	public void planRemarkStaysWithItsTerminalAfterASearch() throws Exception {
		terminal(user + "天河");
		final String yuexiu = terminal(user + "越秀"), haizhu = terminal(user + "海珠");
		final CreatePlanActivity screen = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
		final com.handmark.pulltorefresh.library.PullToRefreshListView list =
				(com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.scroll_parent);
		waitFor(() -> !list.isHeaderShown());
		((EditText) screen.findViewById(R.id.et_search)).setText(user);
		screen.findViewById(R.id.search).performClick();
		waitFor(() -> !list.isHeaderShown()); // the search answered
		final ListView rows = rows(screen);
		layOut(rows);
		View row = rows.getChildAt(rows.getHeaderViewsCount() + 1);
		assertEquals(user + "越秀", ((TextView) row.findViewById(R.id.tv_companyName)).getText().toString());
		row.findViewById(R.id.fl_check).performClick();
		((EditText) row.findViewById(R.id.cet_remark)).setText("带样品B");
		((EditText) screen.findViewById(R.id.et_search)).setText(user + "海珠");
		screen.findViewById(R.id.search).performClick();
		waitFor(() -> !list.isHeaderShown()); // the ticked 越秀, then 海珠
		row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, row, rows); // 海珠, in the view 越秀 used
		assertEquals(user + "海珠", ((TextView) row.findViewById(R.id.tv_companyName)).getText().toString());
		row.findViewById(R.id.fl_check).performClick();
		((EditText) row.findViewById(R.id.cet_remark)).setText("下午去");
		screen.findViewById(R.id.tv_sure).performClick();
		waitFor(() -> store.find("visit", "screentoneNo", haizhu) != null);
		assertEquals("带样品B", Store.text(store.find("visit", "screentoneNo", yuexiu).get("other")));
		assertEquals("下午去", Store.text(store.find("visit", "screentoneNo", haizhu).get("other")));
	}

	/** On a visit with six products each stock typed stays with its product when the table is drawn again (the product screen
	 *  closed once more). */
	@Test
	public void visitStockStaysWithItsProductWhenTheTableIsRedrawn() throws Exception {
		String[] names = new String[6];
		for (int i = 0; i < names.length; i++) names[i] = "饮料" + i + user;
		final NewVisitActivity activity = signedIn(user + "一号店", names);
		String terminal = activity.getIntent().getStringExtra("screentoneNo");
		org.robolectric.shadows.ShadowActivity.IntentForResult add;
		RecyclerView table = (RecyclerView) activity.findViewById(R.id.recycler_tab_product);
		inPage(table);
		assertEquals(7, table.getChildCount());
		for (int i = 1; i < 7; i++) {
			com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder row =
					(com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder) table.getChildViewHolder(table.getChildAt(i));
			row.getTab_tv()[4].setText(((TextView) row.getRootView().findViewById(R.id.tv_productName)).getText().toString().substring(2, 3));
		}
		activity.findViewById(R.id.img_addProduct).performClick();
		add = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, carry(terminal));
		inPage(table);
		for (int i = 1; i < 7; i++) {
			com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder row =
					(com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder) table.getChildViewHolder(table.getChildAt(i));
			String name = ((TextView) row.getRootView().findViewById(R.id.tv_productName)).getText().toString();
			assertEquals(name, name.substring(2, 3), row.getTab_tv()[4].getText().toString());
		}
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** On the visit page, drawn on a phone's screen, the table of six products stands at its full height in the page's
	 *  scroller: its last product is laid out within it, to be typed into. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void visitTableShowsAllItsProductsInThePage() throws Exception {
		String[] names = new String[6];
		for (int i = 0; i < names.length; i++) names[i] = "饮料" + i + user;
		final NewVisitActivity activity = signedIn(user + "一号店", names);
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView table = (RecyclerView) activity.findViewById(R.id.recycler_tab_product);
		assertEquals(7, table.getChildCount());
		assertTrue(table.getChildAt(6).getBottom() + " > " + table.getHeight(), table.getChildAt(6).getBottom() <= table.getHeight());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** The visit counts the products added on it at once (before, its count stayed at what it had on opening: 0). */
	@Test
	public void visitCountsTheProductsAddedOnIt() throws Exception {
		final NewVisitActivity activity = signedIn(user + "一号店", "可乐" + user, "雪碧" + user);
		assertEquals("2", ((TextView) activity.findViewById(R.id.tv_barcodeNum)).getText().toString());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** A visit left unfinished (back) and opened again lists its products with the stock typed on them, and its leave
	 *  summary sends them (before, the visit opened again listed none of its terminal's products, and left them out). */
	@Test
	public void visitOpenedAgainBeforeLeavingKeepsItsProducts() throws Exception {
		final NewVisitActivity activity = signedIn(user + "一号店", "可乐" + user, "雪碧" + user);
		Intent intent = activity.getIntent();
		String visitNo = intent.getStringExtra("visitNo");
		RecyclerView table = (RecyclerView) activity.findViewById(R.id.recycler_tab_product);
		inPage(table);
		((com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder) table.getChildViewHolder(table.getChildAt(1))).getTab_tv()[4].setText("12");
		activity.onBackPressed();
		final NewVisitActivity again = Robolectric.buildActivity(NewVisitActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) again.findViewById(R.id.recycler_tab_product);
		waitFor(() -> "商超".contentEquals(((TextView) again.findViewById(R.id.tv_type)).getText()));
		assertEquals(3, rows.getAdapter().getItemCount());
		assertEquals("12", bound(rows, 1).getTab_tv()[4].getText().toString());
		((EditText) again.findViewById(R.id.edt_checkOutContent)).setText("陈列完好");
		again.findViewById(R.id.linear_signOut).performClick();
		final JsonObject visit = store.find("visit", "visitNo", visitNo);
		waitFor(() -> "2".equals(Store.text(visit.get("status"))));
		assertTrue(visit.get("productDetails").toString(), visit.get("productDetails").toString().contains("\"stock\":\"12\""));
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** A visit with an order placed on it, gone back from and opened again, offers 修改订单 and shows the order's amount on
	 *  its product (before, 下订单 and no amount, as if it had no order). */
	@Test
	public void visitOpenedAgainKnowsItsOrder() throws Exception {
		final NewVisitActivity activity = signedIn(user + "一号店", "可乐" + user);
		Intent intent = activity.getIntent();
		activity.findViewById(R.id.linear_placeOrder).performClick();
		final PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		final RecyclerView lines = (RecyclerView) order.findViewById(R.id.recycler_order);
		waitFor(() -> lines.getAdapter().getItemCount() == 2);
		layOut(lines);
		((EditText) lines.getChildAt(0).findViewById(R.id.edt_orderCount)).setText("4");
		((EditText) lines.getChildAt(1).findViewById(R.id.edt_amountPay)).setText("14");
		order.findViewById(R.id.tv_compelete).performClick();
		waitFor(() -> "打印".contentEquals(((TextView) order.findViewById(R.id.tv_compelete)).getText()));
		activity.onBackPressed();
		final NewVisitActivity again = Robolectric.buildActivity(NewVisitActivity.class, intent).setup().get();
		waitFor(() -> "商超".contentEquals(((TextView) again.findViewById(R.id.tv_type)).getText()));
		assertEquals("修改订单", ((TextView) again.findViewById(R.id.tv_placeOrder)).getText().toString());
		assertEquals("¥14.00", bound((RecyclerView) again.findViewById(R.id.recycler_tab_product), 1).getTab_tv()[6].getText().toString());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** The visit of a plan made today for a terminal with these products (of the company's own, by name), opened, signed in at
	 *  the phone's position and its products added from the product screen; its intent gives the terminal and visitNo. */
	NewVisitActivity signedIn(String terminalName, String... products) throws Exception {
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		String terminal = terminal(terminalName);
		for (String product : products) {
			store.put("barcode", "{\"blocNo\":\"" + user + "\",\"productName\":\"" + product + "\",\"productGrouping\":\"饮料\"}");
		}
		final String visitNo = Store.text(plan(terminalName).get(0).get("visitNo"));
		Intent intent = new Intent().putExtra("screentoneName", terminalName).putExtra("screentoneNo", terminal)
				.putExtra("visitNo", visitNo).putExtra("isEditable", true);
		final NewVisitActivity activity = Robolectric.buildActivity(NewVisitActivity.class, intent).setup().get();
		waitFor(() -> "商超".contentEquals(((TextView) activity.findViewById(R.id.tv_type)).getText()));
		activity.findViewById(R.id.tv_signIn).performClick();
		final JsonObject visit = store.find("visit", "visitNo", visitNo);
		waitFor(() -> "1".equals(Store.text(visit.get("status"))) && visit.has("thumbnailUrl")); // the sign-in's last field written
		activity.findViewById(R.id.img_addProduct).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, carry(terminal, products));
		return activity;
	}

	/** The products chosen for the terminal on the product screen; the screen's answer. */
	static Intent carry(String terminal, String... products) throws Exception {
		final AddBarcodeActivity screen = Robolectric.buildActivity(AddBarcodeActivity.class,
				new Intent().putExtra("screentoneNo", terminal)).setup().get();
		final ListView rows = (ListView) screen.findViewById(R.id.lv_right);
		waitFor(() -> rows.getChildCount() > 1);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (java.util.Arrays.asList(products).contains(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				row.findViewById(R.id.linear_barcode).performClick();
				((EditText) row.findViewById(R.id.edt_initial_price)).setText("3.5");
			}
		}
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(() -> screen.isFinishing());
		return shadowOf(screen).getResultIntent();
	}

	/** A display row ticked, then the screen made again (as after the camera), is still ticked. */
	@Test
	public void displayRowTickedStaysTickedWhenTheScreenIsMadeAgain() throws Exception {
		String visitNo = "V" + store.nextId(), terminal = "S" + store.nextId();
		SharedPrefereceHelper.putString("blocNo", terminal);
		store.put("barcode", "{\"blocNo\":\"" + terminal + "\",\"productName\":\"雪碧\",\"productGrouping\":\"饮料\"}");
		carry(terminal, "雪碧");
		org.robolectric.android.controller.ActivityController<VisitProductActivity> screen = Robolectric.buildActivity(VisitProductActivity.class,
				new Intent().putExtra("type", 3).putExtra("visit_no", visitNo).putExtra("clientOrDotId", terminal)).setup();
		final ListView products = (ListView) screen.get().findViewById(R.id.lv_barCode);
		waitFor(() -> products.getChildCount() == 1);
		products.getChildAt(0).findViewById(R.id.cb_checked).performClick();
		screen.recreate();
		ListView again = (ListView) screen.get().findViewById(R.id.lv_barCode);
		layOut(again);
		assertTrue(((android.widget.CheckBox) again.getChildAt(0).findViewById(R.id.cb_checked)).isChecked());
	}

	/** A competitor of the visit opened to edit it shows the production day it was entered with, not today. */
	@Test
	public void competitorOpenedToEditKeepsItsProductionDay() throws Exception {
		com.dorvonor.china.jstx.model.NewCompetitorModel competitor = new com.dorvonor.china.jstx.model.NewCompetitorModel();
		competitor.setCompetitionName("红烧牛肉面");
		competitor.setProducedTime("2026-11-01");
		NewCompetitorActivity form = Robolectric.buildActivity(NewCompetitorActivity.class,
				new Intent().putExtra("competitorObj", competitor).putExtra("competitorPos", 1)).setup().get();
		assertEquals("2026-11-01", ((TextView) form.findViewById(R.id.tv_productDate)).getText().toString());
	}

	/** On the terminal's barcodes filtered to its second product, the price typed in the row view that product had
	 *  stays its own (the first keeps none). */
	@Test
	public void barcodePriceTypedAfterAFilterStaysWithItsProduct() throws Exception {
		String terminal = terminal(user + "一号店");
		for (String name : new String[] {"可乐", "雪碧"}) {
			store.put("screentoneProduct", "{\"screentoneNo\":\"" + terminal + "\",\"productName\":\"" + name + "\"}");
		}
		VisitingAddBarcodeActivity screen = Robolectric.buildActivity(VisitingAddBarcodeActivity.class,
				new Intent().putExtra("screentoneNo", terminal)).setup().get();
		final ListView rows = (ListView) screen.findViewById(R.id.lv_barcodeContent);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		layOut(rows);
		View row = rows.getChildAt(1);
		((EditText) screen.findViewById(R.id.edt_barcodeInput)).setText("雪碧");
		row = rows.getAdapter().getView(0, row, rows); // 雪碧, now the one row, in the view it had
		((EditText) row.findViewById(R.id.edt_initial_price)).setText("4");
		screen.findViewById(R.id.img_clear).performClick();
		layOut(rows);
		assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.edt_initial_price)).getText().toString());
		assertEquals("4", ((EditText) rows.getChildAt(1).findViewById(R.id.edt_initial_price)).getText().toString());
	}

	/** A visit of a plan: check-in at the phone's position, two products added show in its stock, check-out sends them. */
	@Test
	public void visitAddsProductsAndLeaves() throws Exception {
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		String terminal = terminal(user + "一号店");
		for (String product : new String[] {"可乐" + user, "雪碧" + user, "芬达" + user}) {
			store.put("barcode", "{\"blocNo\":\"" + user + "\",\"productName\":\"" + product + "\",\"productGrouping\":\"饮料\"}");
		}
		final String visitNo = Store.text(plan(user + "一号店").get(0).get("visitNo"));
		Intent intent = new Intent().putExtra("screentoneName", user + "一号店").putExtra("screentoneNo", terminal)
				.putExtra("visitNo", visitNo).putExtra("isEditable", true);
		final NewVisitActivity activity = Robolectric.buildActivity(NewVisitActivity.class, intent).setup().get();
		final TextView type = (TextView) activity.findViewById(R.id.tv_type);
		waitFor(() -> "商超".equals(type.getText().toString()));
		activity.findViewById(R.id.tv_signIn).performClick();
		final JsonObject visit = store.find("visit", "visitNo", visitNo);
		waitFor(() -> "1".equals(Store.text(visit.get("status"))) && visit.has("thumbnailUrl")); // the sign-in's last field written
		assertEquals("23.13", Store.text(visit.get("signLat")));
		// the terminal's visits and visitors, this one counted
		final NewVisitActivity reopened = Robolectric.buildActivity(NewVisitActivity.class, intent).setup().get();
		waitFor(() -> "1".contentEquals(((TextView) reopened.findViewById(R.id.tv_allCount)).getText()));
		assertEquals("1", ((TextView) reopened.findViewById(R.id.tv_countUser)).getText().toString());
		// today's plans star the visit as signed in (签到)
		VisitPlanListActivity today = Robolectric.buildActivity(VisitPlanListActivity.class).setup().get();
		final android.view.ViewGroup people = (android.view.ViewGroup) today.findViewById(R.id.cstFullShowListView);
		waitFor(() -> people.getChildCount() == 1);
		RecyclerView plans = (RecyclerView) people.getChildAt(0).findViewById(R.id.rv);
		com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder planRow = bound(plans, 1);
		assertEquals("拜访中", planRow.getTab_tv()[0].getText().toString());
		assertTrue(planRow.getTab_tv()[1].getCompoundDrawables()[0] != null);
		// and their banner says which visit I am on, and opens it
		TextView banner = (TextView) today.findViewById(R.id.tv_marquee);
		waitFor(() -> banner.isShown() && banner.getText().length() > 0);
		assertEquals("您正在拜访" + user + "一号店，请及时进行相关操作", banner.getText().toString());
		banner.performClick();
		assertEquals(visitNo, shadowOf(today).getNextStartedActivity().getStringExtra("visitNo"));

		activity.findViewById(R.id.img_addProduct).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AddBarcodeActivity.class.getName(), add.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, carry(terminal, "可乐" + user, "雪碧" + user));
		// the visit's product table: its title row and the two products, each heading over its column
		RecyclerView table = (RecyclerView) activity.findViewById(R.id.recycler_tab_product);
		assertEquals(3, table.getAdapter().getItemCount());
		headsOver(table, "序号", "品名", "口味", "出产日期", "单价", "特价", "搭赠", "库存", "销量", "金额");

		intent = new Intent().putExtra("type", 1).putExtra("dataType", 2).putExtra("visit_no", visitNo).putExtra("clientOrDotId", terminal);
		final VisitProductActivity stock = Robolectric.buildActivity(VisitProductActivity.class, intent).setup().get();
		final ListView products = (ListView) stock.findViewById(R.id.lv_barCode);
		waitFor(() -> products.getChildCount() == 2);
		assertEquals("雪碧" + user, ((TextView) products.getChildAt(1).findViewById(R.id.tv_barcodeName)).getText().toString());
		((EditText) products.getChildAt(1).findViewById(R.id.edt_productNum)).setText("12");
		stock.findViewById(R.id.btn_file).performClick();
		waitFor(() -> stock.isFinishing());
		String sprite = Store.text(store.find("screentoneProduct", "productName", "雪碧" + user).get("productNo"));
		JsonObject counted = store.find("productInfo", "productId", sprite);
		assertEquals("12", Store.text(counted.get("infoNum")));
		assertEquals(visitNo, Store.text(counted.get("visitNo")));
		// the stock screen opened again shows the count saved on this visit
		final ListView again = (ListView) Robolectric.buildActivity(VisitProductActivity.class, intent).setup().get().findViewById(R.id.lv_barCode);
		waitFor(() -> again.getChildCount() == 2);
		assertEquals("12", ((TextView) again.getChildAt(1).findViewById(R.id.edt_productNum)).getText().toString());

		CustomerTerminalJobsTest.takePhoto(activity, "特价");
		activity.findViewById(R.id.linear_placeOrder).performClick();
		PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		final RecyclerView lines = (RecyclerView) order.findViewById(R.id.recycler_order);
		waitFor(() -> lines.getAdapter().getItemCount() == 3);
		layOut(lines);
		((EditText) lines.getChildAt(0).findViewById(R.id.edt_orderCount)).setText("4");
		((EditText) lines.getChildAt(2).findViewById(R.id.edt_amountPay)).setText("14");
		final TextView complete = (TextView) order.findViewById(R.id.tv_compelete);
		complete.performClick();
		waitFor(() -> "打印".contentEquals(complete.getText()));
		((EditText) activity.findViewById(R.id.edt_checkOutContent)).setText("陈列完好");
		activity.findViewById(R.id.linear_signOut).performClick();
		waitFor(() -> "2".equals(Store.text(visit.get("status"))));
		assertEquals("陈列完好", Store.text(visit.get("leaveContent")));
		String left = visit.get("productDetails").toString();
		assertTrue(left, left.contains("\"productNo\":\"" + sprite + "\"") && left.contains("可乐" + user) && !left.contains("芬达"));
		// my visit records (已拜访) count the visit's photo, products and competitors
		MyVisitRecordActivity records = Robolectric.buildActivity(MyVisitRecordActivity.class).setup().get();
		records.findViewById(R.id.tv_alreadyVisit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final android.view.ViewGroup days = (android.view.ViewGroup) records.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof com.dorvonor.china.jstx.fragment.MyAlreadyVisitFragment).findFirst().get()
				.getView().findViewById(R.id.cstFullShowListView);
		waitFor(() -> days.getChildCount() == 1);
		RecyclerView done = (RecyclerView) days.getChildAt(0).findViewById(R.id.frv_recycler);
		com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder doneRow = bound(done, 1);
		assertEquals("1", doneRow.getTab_tv()[1].getText().toString());
		assertEquals("2", doneRow.getTab_tv()[2].getText().toString());
		assertEquals("0", doneRow.getTab_tv()[3].getText().toString());
		assertEquals("¥ 14.00", doneRow.getTab_tv()[4].getText().toString());
		layOut(done);
		android.view.ViewGroup titles = (android.view.ViewGroup) ((android.view.ViewGroup) done.getChildAt(0)).getChildAt(0);
		assertEquals("照片", ((TextView) titles.getChildAt(2)).getText().toString());
		assertEquals("订单金额", ((TextView) titles.getChildAt(5)).getText().toString());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** An order placed on the visit and then emptied and cleared (清空) is gone: the visit's products may be dropped again
	 *  (the product screen no longer refuses it as if the visit still had an order). */
	@Test
	public void clearedVisitOrderLetsAProductBeDropped() throws Exception {
		final NewVisitActivity activity = signedIn(user + "二号店", "可乐" + user, "雪碧" + user);
		String terminal = activity.getIntent().getStringExtra("screentoneNo");
		// an order of 4 placed, then the same order emptied and cleared
		for (String count : new String[] {"4", "0"}) {
			activity.findViewById(R.id.linear_placeOrder).performClick();
			Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
			final PlaceOrderActivity order = Robolectric.buildActivity(PlaceOrderActivity.class, opened).setup().get();
			final RecyclerView lines = (RecyclerView) order.findViewById(R.id.recycler_order);
			waitFor(() -> lines.getAdapter().getItemCount() == 3);
			layOut(lines);
			((EditText) lines.getChildAt(0).findViewById(R.id.edt_orderCount)).setText(count);
			((EditText) lines.getChildAt(2).findViewById(R.id.edt_amountPay)).setText("4".equals(count) ? "14" : "");
			final TextView complete = (TextView) order.findViewById(R.id.tv_compelete);
			complete.performClick();
			if ("4".equals(count)) {
				waitFor(() -> "打印".contentEquals(complete.getText()));
				order.onBackPressed();
			} else {
				((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
						.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
				waitFor(order::isFinishing);
			}
			shadowOf(activity).receiveResult(opened, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		}
		assertEquals(null, store.find("order", "screentone_no", terminal));
		// 雪碧 dropped from the visit's products
		activity.findViewById(R.id.img_addProduct).performClick();
		final AddBarcodeActivity products = Robolectric.buildActivity(AddBarcodeActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		final ListView rows = (ListView) products.findViewById(R.id.lv_right);
		waitFor(() -> rows.getChildCount() > 1);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (("雪碧" + user).equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
				row.findViewById(R.id.linear_barcode).performClick();
			}
		}
		products.findViewById(R.id.btn_file).performClick();
		waitFor(() -> products.isFinishing());
		assertEquals(null, store.find("screentoneProduct", "productName", "雪碧" + user));
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** The visit to a terminal made on the app shows its type and size. */
	@Test
	public void visitShowsTheTerminalsTypeAndSize() throws Exception {
		String area = "a" + store.nextId();
		CustomerTerminalJobsTest.customer(store, area, "好又多" + area);
		String terminal = CustomerTerminalJobsTest.newTerminal(store, area, "好又多" + area, user + "东门店", "牛肉面", "3.5");
		Intent intent = new Intent().putExtra("screentoneNo", terminal).putExtra("visitNo", Store.text(plan(user + "东门店").get(0).get("visitNo")));
		final NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, intent).setup().get();
		waitFor(() -> "0".contentEquals(((TextView) visit.findViewById(R.id.tv_allCount)).getText()));
		assertEquals("便利店", ((TextView) visit.findViewById(R.id.tv_type)).getText().toString());
		assertEquals("80.00", ((TextView) visit.findViewById(R.id.tv_area)).getText().toString());
	}

	/** The leave summary reaches the server. */
	@Test
	public void visitCheckOutSendsTheLeaveSummary() throws Exception {
		String visitNo = "V" + store.nextId();
		Intent intent = new Intent().putExtra("dataType", 2).putExtra("visit_no", visitNo).putExtra("clientOrDotId", "S1");
		final VisitCheckOutActivity checkOut = Robolectric.buildActivity(VisitCheckOutActivity.class, intent).setup().get();
		((EditText) checkOut.findViewById(R.id.edt_content)).setText("货架已整理");
		checkOut.findViewById(R.id.btn_file).performClick();
		waitFor(() -> checkOut.isFinishing());
		JsonObject leave = store.find("visitLeave", "visitNo", visitNo);
		assertEquals("货架已整理", leave.get("content").getAsString());
		assertEquals("S1", leave.get("screentoneNo").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(checkOut).getResultCode());
	}

	/** The visit-record filter narrows my plans to the days picked. */
	@Test
	public void visitRecordFilterNarrowsToTheDays() throws Exception {
		terminal(user + "一号店");
		plan(user + "一号店");
		plan(new int[] {2030, 4, 6}, user + "一号店");
		final FilterRecordVisitActivity filter = Robolectric.buildActivity(FilterRecordVisitActivity.class,
				new Intent().putExtra("filterType", 1).putExtra("filterGroup", 1)).setup().get();
		final ListView days = rows(filter);
		filter.findViewById(R.id.tv_sureSearch).performClick();
		waitFor(() -> days.getAdapter().getCount() == 2 + days.getHeaderViewsCount() + days.getFooterViewsCount());
		filter.findViewById(R.id.tv_startDate).performClick();
		pickDay(2030, 4, 1);
		filter.findViewById(R.id.tv_endDate).performClick();
		pickDay(2030, 4, 6);
		filter.findViewById(R.id.tv_sureSearch).performClick();
		waitFor(() -> days.getAdapter().getCount() == 1 + days.getHeaderViewsCount() + days.getFooterViewsCount());
		assertEquals("2030-05-06", firstRow(filter, R.id.tv_date));
	}

	/** The visit-record filter lists the company's terminal types; picking one narrows my plans to that type's terminals. */
	@Test
	public void visitRecordFilterNarrowsToTheTypePicked() throws Exception {
		String kind = "T" + store.nextId();
		store.put("screentoneType", "{\"sku_no\":\"K" + kind + "\",\"type_no\":\"" + kind + "\",\"name\":\"便利店" + kind + "\"}");
		store.find("screentone", "screentoneNo", terminal(user + "东门店")).addProperty("type_no", kind);
		terminal(user + "一号店");
		plan(user + "东门店", user + "一号店");
		final FilterRecordVisitActivity filter = Robolectric.buildActivity(FilterRecordVisitActivity.class,
				new Intent().putExtra("filterType", 1).putExtra("filterGroup", 1)).setup().get();
		final RecyclerView types = (RecyclerView) filter.findViewById(R.id.recycle_type);
		waitFor(() -> {
			for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
				RecyclerView.ViewHolder type = types.getAdapter().createViewHolder(types, 0);
				types.getAdapter().bindViewHolder(type, i);
				if (("便利店" + kind).contentEquals(((TextView) type.itemView.findViewById(R.id.tv_name)).getText())) {
					return type.itemView.performClick();
				}
			}
			return false;
		});
		final ListView days = rows(filter);
		filter.findViewById(R.id.tv_sureSearch).performClick();
		waitFor(() -> days.getAdapter().getCount() == 1 + days.getHeaderViewsCount() + days.getFooterViewsCount());
		layOut(days);
		RecyclerView table = (RecyclerView) days.getChildAt(days.getHeaderViewsCount()).findViewById(R.id.frv_recycler);
		assertEquals(2, table.getAdapter().getItemCount()); // the heading and 东门店's plan
	}

	/** The visit-record filter searched again draws each day's table with one divider under a row, as the first time. */
	@Test
	public void visitRecordFilterSearchedAgainKeepsOneDividerARow() throws Exception {
		terminal(user + "一号店");
		plan(user + "一号店");
		final FilterRecordVisitActivity filter = Robolectric.buildActivity(FilterRecordVisitActivity.class,
				new Intent().putExtra("filterType", 1).putExtra("filterGroup", 1)).setup().get();
		final ListView days = rows(filter);
		for (int i = 0; i < 2; i++) {
			filter.findViewById(R.id.tv_sureSearch).performClick();
			waitFor(() -> days.getAdapter().getCount() == 1 + days.getHeaderViewsCount() + days.getFooterViewsCount());
			layOut(days);
		}
		RecyclerView table = (RecyclerView) days.getChildAt(days.getHeaderViewsCount()).findViewById(R.id.frv_recycler);
		assertEquals(1, table.getItemDecorationCount()); // the dividers drawn under each row
	}

	/** A terminal's visit records; a record of mine opens its visit for editing. */
	@Test
	public void terminalVisitRecordOpensTheVisit() throws Exception {
		String terminal = terminal(user + "一号店");
		String visitNo = Store.text(plan(user + "一号店").get(0).get("visitNo"));
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, new Intent().putExtra("screentoneNo", terminal)
				.putExtra("visitNo", visitNo).putExtra("isEditable", true)).setup().get();
		waitFor(() -> "商超".contentEquals(((TextView) visit.findViewById(R.id.tv_type)).getText())); // the visit loaded: its answer, if later, undoes a sign-in
		visit.findViewById(R.id.tv_signIn).performClick();
		waitFor(() -> "1".equals(Store.text(store.find("visit", "visitNo", visitNo).get("status")))
				&& store.find("visit", "visitNo", visitNo).has("thumbnailUrl")); // the sign-in's last field written
		final ClientOrDotVisitRecordActivity activity = Robolectric.buildActivity(ClientOrDotVisitRecordActivity.class,
				new Intent().putExtra("clientOrDotId", terminal).putExtra("clientOrDotName", "一号店").putExtra("dataType", 2)).setup().get();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
				activity.findViewById(R.id.scroll_parent)).getRefreshableView();
		final int first = list.getHeaderViewsCount();
		waitFor(() -> list.getAdapter().getCount() == first + 1 + list.getFooterViewsCount());
		// the terminal's visits signed in, and the people who made them (a request of its own)
		waitFor(() -> "1".contentEquals(((TextView) activity.findViewById(R.id.tv_allVisitNum)).getText()));
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_countUser)).getText().toString());
		list.performItemClick(list.getChildAt(first), first, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewVisitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(visitNo, next.getStringExtra("visitNo"));
		assertTrue(next.getBooleanExtra("isEditable", false));
	}

	/** A terminal's visit record shows the visit's leave summary and opens the visit at that terminal. */
	@Test
	public void terminalVisitRecordShowsItsLeaveSummaryAndTerminal() throws Exception {
		String terminal = terminal(user + "一号店");
		String visitNo = Store.text(plan(user + "一号店").get(0).get("visitNo"));
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, new Intent().putExtra("screentoneNo", terminal)
				.putExtra("visitNo", visitNo).putExtra("isEditable", true)).setup().get();
		waitFor(() -> "商超".contentEquals(((TextView) visit.findViewById(R.id.tv_type)).getText())); // the visit loaded: its answer, if later, undoes a sign-in
		visit.findViewById(R.id.tv_signIn).performClick();
		final JsonObject row = store.find("visit", "visitNo", visitNo);
		waitFor(() -> "1".equals(Store.text(row.get("status"))) && row.has("thumbnailUrl"));
		((EditText) visit.findViewById(R.id.edt_checkOutContent)).setText("陈列完好");
		visit.findViewById(R.id.linear_signOut).performClick();
		waitFor(() -> "2".equals(Store.text(row.get("status"))));
		final ClientOrDotVisitRecordActivity records = Robolectric.buildActivity(ClientOrDotVisitRecordActivity.class,
				new Intent().putExtra("clientOrDotId", terminal).putExtra("clientOrDotName", "一号店").putExtra("dataType", 2)).setup().get();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) records.findViewById(R.id.scroll_parent)).getRefreshableView();
		final int first = list.getHeaderViewsCount();
		waitFor(() -> list.getAdapter().getCount() == first + 1 + list.getFooterViewsCount());
		layOut(list);
		assertEquals("陈列完好", ((TextView) list.getChildAt(first).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("全部", ((TextView) list.getChildAt(first).findViewById(R.id.all)).getText().toString()); // opens the whole visit
		list.performItemClick(list.getChildAt(first), first, 0);
		assertEquals(terminal, shadowOf(records).getNextStartedActivity().getStringExtra("screentoneNo"));
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** A visit whose opening answer fails (the server has no such visit) offers 重新加载, which loads it once the server has it. */
	@Test
	public void failedVisitOffersReloadThatLoadsIt() throws Exception {
		String terminal = terminal(user + "一号店");
		JsonObject row = plan(user + "一号店").get(0);
		store.remove("visit", row);
		NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, new Intent().putExtra("screentoneNo", terminal)
				.putExtra("visitNo", Store.text(row.get("visitNo"))).putExtra("isEditable", true)).setup().get();
		TextView reload = (TextView) visit.findViewById(R.id.tv_reupload);
		waitFor(() -> reload.isShown() && reload.getHeight() > 0 && "重新加载".contentEquals(reload.getText()));
		store.put("visit", row);
		reload.performClick();
		waitFor(() -> "商超".contentEquals(((TextView) visit.findViewById(R.id.tv_type)).getText()) && visit.findViewById(R.id.scroll).isShown());
		assertTrue(!reload.isShown());
	}

	/** A plan opened from the visit-record filter (筛选) and signed in shows as 拜访中 on the filtered list when I come back. */
	@Test
	public void plannedVisitSignedInShowsOnTheFilter() throws Exception {
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		terminal(user + "一号店");
		final String visitNo = Store.text(plan(user + "一号店").get(0).get("visitNo"));
		final FilterRecordVisitActivity filter = Robolectric.buildActivity(FilterRecordVisitActivity.class,
				new Intent().putExtra("filterType", 1).putExtra("filterGroup", 1)).setup().get();
		final ListView days = rows(filter);
		filter.findViewById(R.id.tv_sureSearch).performClick();
		waitFor(() -> days.getAdapter().getCount() == 1 + days.getHeaderViewsCount() + days.getFooterViewsCount());
		layOut(days);
		bound((RecyclerView) days.getChildAt(days.getHeaderViewsCount()).findViewById(R.id.frv_recycler), 1).getLeftContent().performClick();
		signInAndComeBack(filter, visitNo);
		waitFor(() -> {
			layOut(days);
			View day = days.getChildAt(days.getHeaderViewsCount());
			return day != null && "拜访中".contentEquals(bound((RecyclerView) day.findViewById(R.id.frv_recycler), 1).getTab_tv()[0].getText());
		});
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** A plan of mine opened from today's plans (更多, my visit records) and signed in there shows as 拜访中 on my
	 *  visit records when I come back, and on today's plans once I am back there. */
	@Test
	public void plannedVisitSignedInFromMoreShowsOnTodaysPlans() throws Exception {
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		terminal(user + "一号店");
		final String visitNo = Store.text(plan(user + "一号店").get(0).get("visitNo"));
		VisitPlanListActivity today = Robolectric.buildActivity(VisitPlanListActivity.class).setup().get();
		final android.view.ViewGroup people = (android.view.ViewGroup) today.findViewById(R.id.cstFullShowListView);
		waitFor(() -> people.getChildCount() == 1);
		people.getChildAt(0).findViewById(R.id.tv_more).performClick();
		Intent more = shadowOf(today).peekNextStartedActivity();
		MyVisitRecordActivity records = Robolectric.buildActivity(MyVisitRecordActivity.class, more).setup().get();
		final android.view.ViewGroup days = (android.view.ViewGroup) records.findViewById(R.id.cstFullShowListView);
		waitFor(() -> days.getChildCount() == 1);
		bound((RecyclerView) days.getChildAt(0).findViewById(R.id.frv_recycler), 1).getLeftContent().performClick();
		signInAndComeBack(records, visitNo);
		waitFor(() -> "拜访中".contentEquals(bound((RecyclerView) days.getChildAt(0).findViewById(R.id.frv_recycler), 1).getTab_tv()[0].getText()));
		records.onBackPressed();
		shadowOf(today).receiveResult(more, shadowOf(records).getResultCode(), shadowOf(records).getResultIntent());
		waitFor(() -> "拜访中".contentEquals(bound((RecyclerView) people.getChildAt(0).findViewById(R.id.rv), 1).getTab_tv()[0].getText()));
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** Today's plans come 15 people a page; a plan on the first page, opened once the next page is pulled up, shows its own person's
	 *  terminals on the visit's map (before, those of the person at that place on the page pulled up). */
	@Test
	public void todaysPlanOnTheFirstPageKeepsItsRoutePointsAfterTheNextPage() throws Exception {
		StringBuilder plans = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			String staff = "E" + store.nextId();
			store.put("employee", "{\"userId\":\"" + staff + "\",\"name\":\"赵六\",\"superiorId\":\"" + user + "\"}");
			plans.append(i == 0 ? "[" : ",").append("{\"planUsreId\":\"" + staff + "\",\"planUsreName\":\"赵六\",\"planTime\":\""
					+ java.time.LocalDate.now() + "\",\"screentoneNo\":\"" + terminal(staff + "店") + "\"}");
		}
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2733/htkfood/app/BaseVisitCreate/create_visitPlan.htk?data="
				+ java.net.URLEncoder.encode(plans + "]", "UTF-8")).openStream().close();
		VisitPlanListActivity today = Robolectric.buildActivity(VisitPlanListActivity.class).setup().get();
		final android.view.ViewGroup people = (android.view.ViewGroup) today.findViewById(R.id.cstFullShowListView);
		waitFor(() -> people.getChildCount() == 15);
		CustomerTabsTest.pull((com.handmark.pulltorefresh.library.PullToRefreshScrollView) today.findViewById(R.id.refresh_scrollview), -600);
		waitFor(() -> people.getChildCount() == 16);
		bound((RecyclerView) people.getChildAt(0).findViewById(R.id.rv), 1).getLeftContent().performClick();
		Intent visit = shadowOf(today).getNextStartedActivity();
		assertEquals("[23.13,113.26," + visit.getStringExtra("screentoneName") + "]", visit.getStringArrayListExtra("locationList").toString());
	}

	/** A plan signed in on the filter opened from my visit records (更多 › 筛选条件) shows as 拜访中 on my visit records when I
	 *  come back from the filter (before, the filter was opened without asking for its answer, so the records kept 未拜访). */
	@Test
	public void plannedVisitSignedInFromTheFilterShowsOnMyRecords() throws Exception {
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		terminal(user + "一号店");
		final String visitNo = Store.text(plan(user + "一号店").get(0).get("visitNo"));
		MyVisitRecordActivity records = Robolectric.buildActivity(MyVisitRecordActivity.class).setup().get();
		final android.view.ViewGroup days = (android.view.ViewGroup) records.findViewById(R.id.cstFullShowListView);
		waitFor(() -> days.getChildCount() == 1);
		records.findViewById(R.id.set).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		Intent opened = shadowOf(records).peekNextStartedActivity();
		final FilterRecordVisitActivity filter = Robolectric.buildActivity(FilterRecordVisitActivity.class, opened).setup().get();
		final ListView filtered = rows(filter);
		filter.findViewById(R.id.tv_sureSearch).performClick();
		waitFor(() -> filtered.getAdapter().getCount() == 1 + filtered.getHeaderViewsCount() + filtered.getFooterViewsCount());
		layOut(filtered);
		bound((RecyclerView) filtered.getChildAt(filtered.getHeaderViewsCount()).findViewById(R.id.frv_recycler), 1).getLeftContent().performClick();
		signInAndComeBack(filter, visitNo);
		filter.onBackPressed();
		shadowOf(records).receiveResult(opened, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		waitFor(() -> "拜访中".contentEquals(bound((RecyclerView) days.getChildAt(0).findViewById(R.id.frv_recycler), 1).getTab_tv()[0].getText()));
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** On my visit records, a plan left (离店) from 计划拜访 shows under 已拜访 too, though that tab was looked at before
	 *  (before, only the tab shown was told the visit changed, so 已拜访 kept its old, empty list). */
	@Test
	public void plannedVisitLeftShowsOnMyVisitedTabSeenBefore() throws Exception {
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		terminal(user + "一号店");
		final String visitNo = Store.text(plan(user + "一号店").get(0).get("visitNo"));
		MyVisitRecordActivity records = Robolectric.buildActivity(MyVisitRecordActivity.class).setup().get();
		final android.view.ViewGroup days = (android.view.ViewGroup) records.findViewById(R.id.cstFullShowListView);
		waitFor(() -> days.getChildCount() == 1);
		records.findViewById(R.id.tv_alreadyVisit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final com.handmark.pulltorefresh.library.PullToRefreshScrollView visited = (com.handmark.pulltorefresh.library.PullToRefreshScrollView)
				records.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.dorvonor.china.jstx.fragment.MyAlreadyVisitFragment)
				.findFirst().get().getView().findViewById(R.id.refresh_scrollview);
		waitFor(() -> !visited.isHeaderShown()); // nothing left yet
		records.findViewById(R.id.tv_planVisit).performClick();
		bound((RecyclerView) days.getChildAt(0).findViewById(R.id.frv_recycler), 1).getLeftContent().performClick();
		Intent opened = shadowOf(records).peekNextStartedActivity();
		NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, opened).setup().get();
		waitFor(() -> "商超".contentEquals(((TextView) visit.findViewById(R.id.tv_type)).getText()));
		visit.findViewById(R.id.tv_signIn).performClick();
		waitFor(() -> !visit.findViewById(R.id.tv_signIn).isShown()); // the sign-in answered
		((EditText) visit.findViewById(R.id.edt_checkOutContent)).setText("陈列完好");
		visit.findViewById(R.id.linear_signOut).performClick();
		waitFor(() -> !visit.findViewById(R.id.linear_signOut).isShown()); // the leave answered
		visit.onBackPressed();
		shadowOf(records).receiveResult(opened, shadowOf(visit).getResultCode(), shadowOf(visit).getResultIntent());
		records.findViewById(R.id.tv_alreadyVisit).performClick();
		final android.view.ViewGroup left = (android.view.ViewGroup) visited.findViewById(R.id.cstFullShowListView);
		waitFor(() -> left.getChildCount() == 1);
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** Signs in on the visit the screen opened last, and goes back to the screen with what the visit answers. */
	private void signInAndComeBack(Activity screen, String visitNo) throws Exception {
		Intent opened = shadowOf(screen).peekNextStartedActivity();
		NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, opened).setup().get();
		waitFor(() -> "商超".contentEquals(((TextView) visit.findViewById(R.id.tv_type)).getText())); // the visit loaded: its answer, if later, undoes a sign-in
		visit.findViewById(R.id.tv_signIn).performClick();
		waitFor(() -> "1".equals(Store.text(store.find("visit", "visitNo", visitNo).get("status")))
				&& visit.findViewById(R.id.tv_signInTime).isShown()); // stored, and the screen has had its answer
		visit.onBackPressed();
		shadowOf(screen).receiveResult(opened, shadowOf(visit).getResultCode(), shadowOf(visit).getResultIntent());
	}

	/** From my subordinates to one of them, with the head he uploaded, and on to that person's sign-ins. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void subordinateSignIns() throws Exception {
		String staff = FriendJobsTest.registered("13900000061", "赵六"); // his own app registers him and uploads a red head
		FriendJobsTest.redHead(staff);
		store.put("employee", "{\"userId\":\"" + staff + "\",\"personalNo\":\"" + staff + "\",\"name\":\"赵六\","
				+ "\"deptName\":\"销售部\",\"postName\":\"业务员\",\"superiorId\":\"" + user + "\"}");
		store.put("signIn", "{\"personalNo\":\"" + staff + "\",\"position\":\"天河路1号\"}");
		ManageSubordinateListActivity subordinates = Robolectric.buildActivity(ManageSubordinateListActivity.class).setup().get();
		assertEquals("赵六", firstRow(subordinates, android.R.id.text1));
		ListView rows = rows(subordinates);
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
		SubordinateInfoActivity info = Robolectric.buildActivity(SubordinateInfoActivity.class,
				shadowOf(subordinates).getNextStartedActivity()).setup().get();
		waitFor(() -> FriendJobsTest.red((android.widget.ImageView) info.findViewById(R.id.img_icon)));
		info.findViewById(R.id.tv_signIn).performClick();
		SignInActivity signIns = Robolectric.buildActivity(SignInActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("天河路1号", firstRow(signIns, android.R.id.text2));
	}

	/** The subordinates' record filter lists the plans a subordinate made, under the subordinate's name. */
	@Test
	public void subordinatesFilterListsTheirPlans() throws Exception {
		String staff = "E" + store.nextId(), area = "a" + staff;
		store.put("employee", "{\"userId\":\"" + staff + "\",\"name\":\"赵六\",\"superiorId\":\"" + user + "\"}");
		CustomerTerminalJobsTest.customer(store, area, "好又多" + area);
		String terminal = CustomerTerminalJobsTest.newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "3.5");
		String plan = "[{\"planUsreId\":\"" + staff + "\",\"planUsreName\":\"赵六\",\"planTime\":\"2030-05-06\",\"screentoneNo\":\""
				+ terminal + "\",\"createUserId\":\"" + staff + "\"}]";
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2733/htkfood/app/BaseVisitCreate/create_visitPlan.htk?data="
				+ java.net.URLEncoder.encode(plan, "UTF-8")).openStream().close();
		SubordinateVisitRecordActivity records = Robolectric.buildActivity(SubordinateVisitRecordActivity.class).setup().get();
		records.findViewById(R.id.btn_file).performClick();
		FilterRecordVisitActivity filter = Robolectric.buildActivity(FilterRecordVisitActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
		filter.findViewById(R.id.tv_sureSearch).performClick();
		assertEquals("赵六", firstRow(filter, R.id.tv_name));
	}

	/** The subordinates' records made again (the phone turned) show one list, not a new one over the one kept. */
	@Test
	public void subordinateRecordsTurnedShowOneList() throws Exception {
		org.robolectric.android.controller.ActivityController<SubordinateVisitRecordActivity> records =
				Robolectric.buildActivity(SubordinateVisitRecordActivity.class).setup();
		records.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup lists = (android.view.ViewGroup) records.get().findViewById(R.id.fl_subordinate);
		int shown = 0;
		for (int i = 0; i < lists.getChildCount(); i++) if (lists.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
		assertEquals(1, shown);
	}

	/** A competitor recorded on a terminal's visit is sent under that terminal's number. */
	@Test
	public void competitorOnATerminalsVisitNamesTheTerminal() throws Exception {
		String terminal = terminal(user + "一号店"), visitNo = "V" + store.nextId();
		final CompetitorActivity form = Robolectric.buildActivity(CompetitorActivity.class, new Intent().putExtra("dataType", 2)
				.putExtra("clientOrDotId", terminal).putExtra("visit_no", visitNo)).setup().get();
		((EditText) form.findViewById(R.id.edt_competitorName)).setText("冰红茶");
		((EditText) form.findViewById(R.id.edt_brandName)).setText("康师傅");
		((EditText) form.findViewById(R.id.edt_price)).setText("3");
		form.findViewById(R.id.btn_file).performClick();
		waitFor(() -> form.isFinishing());
		String data = store.rows("competition").toString();
		assertTrue(data, data.contains("\"visit_no\":\"" + visitNo + "\"") && data.contains("\"screentone_no\":\"" + terminal + "\""));
	}

	/** A competitor's promotion typed, then the screen made again (as after the camera), is sent as the one promotion. */
	@Test
	public void competitorMadeAgainSendsItsOnePromotion() throws Exception {
		String terminal = terminal(user + "一号店"), visitNo = "V" + store.nextId();
		org.robolectric.android.controller.ActivityController<CompetitorActivity> screen = Robolectric.buildActivity(CompetitorActivity.class,
				new Intent().putExtra("dataType", 2).putExtra("clientOrDotId", terminal).putExtra("visit_no", visitNo)).setup();
		((EditText) screen.get().findViewById(R.id.edt_promotionPrice)).setText("2.5");
		screen.recreate();
		final CompetitorActivity form = screen.get();
		((EditText) form.findViewById(R.id.edt_competitorName)).setText("冰红茶");
		((EditText) form.findViewById(R.id.edt_brandName)).setText("康师傅");
		((EditText) form.findViewById(R.id.edt_price)).setText("3");
		form.findViewById(R.id.btn_file).performClick();
		waitFor(() -> form.isFinishing());
		com.google.gson.JsonArray sent = store.find("competition", "visit_no", visitNo).getAsJsonObject("data").getAsJsonArray("promotion");
		assertEquals(sent.toString(), 1, sent.size());
		assertEquals("2.5", Store.text(sent.get(0).getAsJsonObject().get("promotion_price")));
	}

	/** The promotion's barcode picker offers a product whose id is part of a longer one already on the promotion. */
	@Test
	public void barcodePickerOffersAProductWhoseIdIsInAnAddedOne() throws Exception {
		String terminal = terminal(user + "一号店"), id = "" + store.nextId();
		store.put("screentoneProduct", "{\"id\":\"" + id + "1\",\"screentoneNo\":\"" + terminal + "\",\"name\":\"可乐\"}");
		store.put("screentoneProduct", "{\"id\":\"" + id + "\",\"screentoneNo\":\"" + terminal + "\",\"name\":\"雪碧\"}");
		VisitBarcodeSpecialActivity picker = Robolectric.buildActivity(VisitBarcodeSpecialActivity.class, new Intent()
				.putExtra("data", id + "1").putExtra("dataType", 2).putExtra("clientOrDotId", terminal)).setup().get();
		final ListView rows = (ListView) picker.findViewById(R.id.lv_content);
		waitFor(() -> rows.getAdapter().getCount() > 0);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(id, ((com.dorvonor.china.jstx.model.CreateCustomerModel) rows.getAdapter().getItem(0)).getId());
	}

	private static ListView rows(Activity activity) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) activity.findViewById(R.id.scroll_parent))
				.getRefreshableView();
	}

	/** The text of the first row of the screen's pull-to-refresh list, once it has loaded. */
	private static String firstRow(Activity activity, int textId) throws Exception {
		final ListView list = rows(activity);
		final int first = list.getHeaderViewsCount();
		waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount() && list.getChildAt(first) != null);
		return ((TextView) list.getChildAt(first).findViewById(textId)).getText().toString();
	}

	/** The table's row at an adapter position (0 is the header), made and bound as the list would. */
	private static com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder bound(RecyclerView table, int position) {
		com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder row = (com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder)
				table.getAdapter().createViewHolder(table, table.getAdapter().getItemViewType(position));
		table.getAdapter().bindViewHolder(row, position);
		return row;
	}
}
