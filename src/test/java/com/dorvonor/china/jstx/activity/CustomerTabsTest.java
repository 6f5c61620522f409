/*
 * Each test starts the stub server and signs in as a new oa_userid built from the store's next id,
 * so records left by other tests do not belong to this user. Records are either put straight into
 * the store or made by driving the app's own screens (sign-in, competitor entry and checkout on a
 * visit; the order screen), and MainActivity_1 is then opened on a tab. Views are polled with
 * waitFor until the server's replies have been shown. Helpers find fragments nested inside a tab,
 * drag pull-to-refresh views with touch events, and pick a date in the date dialog. Screens that
 * need a position read it from the jstx.location.lat and jstx.location.lng system properties,
 * which are set before those screens are built.
 */
package com.dorvonor.china.jstx.activity;

import static com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.CustomerAnalyzeFragment;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.fragment.OrderOfCustomerFragment;
import com.dorvonor.china.jstx.fragment.OrderTrackFragment;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubserver.Store;
import stubserver.StubServer;

/** Competitors (from the 终端 tab) and customer analysis (the 客户 tab) from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTabsTest {
	/**
	 * One competitor in the form a visit's competition array holds it; it goes only into another
	 * user's visit, which the competitor list must not show.
	 */
	private static final String NOODLES = "{\"competitionName\":\"红烧牛肉面\",\"trademarkName\":\"康师傅\",\"spec\":\"105g\","
			+ "\"producedTime\":\"2026-11-01\",\"price\":\"4.5\",\"bargainPrice\":\"4.0\",\"amazingPrice\":\"3.5\",\"stock\":\"30\",\"salesCount\":\"12\"}";
	private Store store;
	private String user;
	/**
	 * Read once per test instance; its year and month feed the sales plans, and Calendar months
	 * start at 0.
	 */
	private final Calendar now = Calendar.getInstance();

	@Before
	public void setUp() {
		store = StubServer.start().store();
		// The prefix plus a fresh store id gives a user that no earlier record names.
		user = "p5u" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
	}

	/** Another user's visit, with the competitors its leave summary kept (as save_leave_details.htk stores it). */
	private void visit(String userId, String terminal, String competitors) {
		// Status 2 is the same value the checkout in visitWithACompetitor waits for, so these
		// visits look finished.
		store.put("visit", "{\"visitNo\":\"v" + store.nextId() + "\",\"userId\":\"" + userId + "\",\"screentoneName\":\""
				+ terminal + "\",\"status\":2,\"createTime\":\"2026-12-01 10:00\",\"competition\":[" + competitors + "]}");
	}

	private static MainActivity_1 mainOnTab(int tab) {
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(tab).performClick();
		// Idling lets the tab's fragment transaction run before callers look for child fragments.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/** The fragment of that kind that the customer tab holds. */
	private static <T extends Fragment> T child(MainActivity_1 main, Class<T> type) {
		// Searches two levels only, the activity's fragments and each one's child fragments, and
		// returns the first match; if none matches it fails the test with an AssertionError.
		for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
			for (Fragment fragment : tab.getChildFragmentManager().getFragments()) {
				if (type.isInstance(fragment)) {
					return type.cast(fragment);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(View parent, int id) {
		// Throws NullPointerException if the parent has no view with that id, and
		// ClassCastException if the view is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static AllCompetitiorActivity competitors() {
		return Robolectric.buildActivity(AllCompetitiorActivity.class).setup().get();
	}

	/** A visit of mine to a new terminal, made on the visit screens: signed in, a competitor entered, checked out
	 *  (the plan screen searches for the name, jobs.user: no name of these tests holds another). */
	private static String visitWithACompetitor(VisitJobsTest jobs, String name) throws Exception {
		String terminal = jobs.terminal(name);
		jobs.user = name;
		// Takes the visitNo of the first plan entry found for the name.
		String visitNo = Store.text(jobs.plan(name).get(0).get("visitNo"));
		// Set before the visit screen is built, so sign-in has a position.
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, new Intent().putExtra("screentoneName", name)
				.putExtra("screentoneNo", terminal).putExtra("visitNo", visitNo).putExtra("isEditable", true)).setup().get();
		final TextView kind = (TextView) visit.findViewById(R.id.tv_type);
		// Sign-in starts only after the terminal's type label has loaded.
		waitFor(() -> "商超".contentEquals(kind.getText()));
		visit.findViewById(R.id.tv_signIn).performClick();
		waitFor(() -> visit.findViewById(R.id.img_addCompetitor).isShown());
		visit.findViewById(R.id.img_addCompetitor).performClick();
		// The form is started for result; its intent is reused to build the form, and
		// receiveResult below hands the form's result back as if it had finished.
		Intent add = shadowOf(visit).getNextStartedActivityForResult().intent;
		NewCompetitorActivity form = Robolectric.buildActivity(NewCompetitorActivity.class, add).setup().get();
		((EditText) form.findViewById(R.id.edt_competitorName)).setText("红烧牛肉面");
		((EditText) form.findViewById(R.id.edt_brandName)).setText("康师傅");
		((EditText) form.findViewById(R.id.edt_spec)).setText("105g");
		((TextView) form.findViewById(R.id.tv_productDate)).setText("2026-11-01");
		((EditText) form.findViewById(R.id.edt_unitPrice)).setText("4.5");
		((EditText) form.findViewById(R.id.edt_amazingPrice)).setText("3.5");
		((EditText) form.findViewById(R.id.edt_salesCount)).setText("12");
		form.findViewById(R.id.btn_file).performClick();
		shadowOf(visit).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		((EditText) visit.findViewById(R.id.edt_checkOutContent)).setText("竞品在货架上");
		visit.findViewById(R.id.linear_signOut).performClick();
		// Checkout is done once the store's visit record shows status "2"; Store.text reads the
		// JSON value as text.
		waitFor(() -> "2".equals(Store.text(StubServer.store().find("visit", "visitNo", visitNo).get("status"))));
		return name;
	}

	/** The competitors found on my visits, one group per visited terminal, open as a table. */
	@Test
	public void competitorsOfMyVisitsOpenFromTheTerminalTab() throws Exception {
		// VisitJobsTest.setUp is called by hand, because the runner does not run it for this
		// class.
		VisitJobsTest jobs = new VisitJobsTest();
		jobs.setUp();
		String name = visitWithACompetitor(jobs, jobs.user + "东门店");
		// This visit belongs to another user, so only my own group may appear.
		visit("someone" + user, "别家店", NOODLES);
		MainActivity_1 main = mainOnTab(R.id.iv_approval);
		main.findViewById(R.id.iv_newCompetitive).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AllCompetitiorActivity.class.getName(), started.getComponent().getClassName());
		AllCompetitiorActivity screen = Robolectric.buildActivity(AllCompetitiorActivity.class, started).setup().get();
		final NestFullListView groups = (NestFullListView) screen.findViewById(R.id.competitorFullShowListView);
		waitFor(() -> groups.getChildCount() == 1);
		View group = groups.getChildAt(0);
		// The group title is the terminal name followed by its competitor count in brackets.
		assertEquals(name + "(1)", text(group, R.id.tv_endCustomerName));
		// The visit was made during the test, so the group's date starts with today's date.
		assertTrue(text(group, R.id.tv_competitorDate).startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		RecyclerView table = (RecyclerView) group.findViewById(R.id.rv);
		// The table stays hidden until the group's row is clicked.
		assertFalse(table.isShown());
		group.findViewById(R.id.rel_wholeRow).performClick();
		assertTrue(table.isShown());
		RecyclerView.Adapter rows = table.getAdapter();
		assertEquals(2, rows.getItemCount()); // the title row and the competitor
		// The holder is created and bound by hand because the table is never laid out; row 0 is
		// the title row.
		AdapterViewHolder first = (AdapterViewHolder) rows.createViewHolder(table, rows.getItemViewType(1));
		rows.bindViewHolder(first, 1);
		assertEquals("1", text(first.getRootView(), R.id.astv_productOrder));
		assertEquals("红烧牛肉面", text(first.getRootView(), R.id.tv_productName));
		assertEquals("105g", text(first.getRootView(), R.id.astv_productType));
		// Value column i sits under heading i+3: column 0 is under the brand heading, column 4
		// under 搭赠 (3.5) and column 6 under 销量 (12).
		assertEquals("康师傅", first.getTab_tv()[0].getText().toString());
		assertEquals("3.5", first.getTab_tv()[4].getText().toString());
		assertEquals("12", first.getTab_tv()[6].getText().toString());
		// each heading stands over its column's values
		VisitJobsTest.headsOver(table, "序号", "名称", "规格", "品牌名称", "出厂日期", "单价", "特价", "搭赠", "库存", "销量");
	}

	/** Typing searches only past three characters, the keyboard's search key with any text (no 搜索 label stands that does nothing);
	 *  no match says so. */
	@Test
	public void competitorSearchNarrowsByTerminalAndSaysWhenNothingMatches() throws Exception {
		VisitJobsTest jobs = new VisitJobsTest();
		jobs.setUp();
		String east = visitWithACompetitor(jobs, jobs.user + "东门店");
		// The two terminal names differ only in their last part, so a search on one part matches
		// one group.
		visitWithACompetitor(jobs, east.replace("东门店", "西门店"));
		AllCompetitiorActivity screen = competitors();
		final NestFullListView groups = (NestFullListView) screen.findViewById(R.id.competitorFullShowListView);
		waitFor(() -> groups.getChildCount() == 2);
		View label = screen.findViewById(R.id.search);
		// The 搜索 label is either absent or has a click listener.
		assertTrue(label == null || label.hasOnClickListeners());
		EditText search = (EditText) screen.findViewById(R.id.et_search);
		search.setText("东门");
		// Two typed characters plus 500 ms of looper time still leave both groups.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(2, groups.getChildCount());
		EditorInfo keyboard = new EditorInfo();
		// onCreateInputConnection fills in imeOptions as the keyboard would read them; masking
		// with IME_MASK_ACTION gives the action id, which onEditorAction then fires.
		search.onCreateInputConnection(keyboard);
		search.onEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION); // the keyboard's action key, as the field asks it
		waitFor(() -> groups.getChildCount() == 1);
		assertEquals(east + "(1)", text(groups.getChildAt(0), R.id.tv_endCustomerName));
		// This text is longer than three characters, so typing alone searches; nothing matches,
		// the list empties and a toast appears.
		search.setText("北门大药房");
		waitFor(() -> groups.getChildCount() == 0);
		assertEquals("暂无竞品信息", ShadowToast.getTextOfLatestToast());
	}

	/** Drags the pull-to-refresh view by dy, as a finger would, after scrolling its content to that end. */
	static void pull(PullToRefreshScrollView view, int dy) {
		ScrollView content = view.getRefreshableView();
		// For an upward drag (dy < 0) the content is scrolled to its bottom, otherwise to its top,
		// so the drag starts at the edge that pulls; all three events share one time and start at
		// y = 1000.
		content.scrollTo(0, dy < 0 ? content.getChildAt(0).getHeight() : 0);
		long time = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, 1000 + dy, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 1000 + dy, 0));
	}

	/** 20 groups a page; pulling up adds the next page until a short one, pulling down starts again. */
	@Test
	public void competitorPagesLoadByPullingUpAndRestartByPullingDown() throws Exception {
		VisitJobsTest jobs = new VisitJobsTest();
		jobs.setUp();
		String mine = jobs.user;
		// 21 terminals is one more than a full page of 20.
		for (int i = 0; i < 21; i++) {
			visitWithACompetitor(jobs, mine + "门店" + i + "号");
		}
		AllCompetitiorActivity screen = competitors();
		final NestFullListView groups = (NestFullListView) screen.findViewById(R.id.competitorFullShowListView);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.refresh_scrollview);
		waitFor(() -> groups.getChildCount() == 20);
		pull(refresh, -2000);
		waitFor(() -> groups.getChildCount() == 21);
		// The 21st group, loaded by the second page, is the terminal numbered 20.
		assertEquals(mine + "门店20号(1)", text(groups.getChildAt(20), R.id.tv_endCustomerName));
		pull(refresh, -2000);
		// The second page held one group, a short page, so a further pull up shows no footer.
		assertFalse(refresh.isFooterShown());
		// Pulling down reloads from the first page, back to 20 groups.
		pull(refresh, 2000);
		waitFor(() -> groups.getChildCount() == 20);
		assertEquals(mine + "门店0号(1)", text(groups.getChildAt(0), R.id.tv_endCustomerName));
	}

	/** With no competitor found yet, the empty list says so and offers no page to pull up. */
	@Test
	public void noCompetitorsOfferNoMorePages() throws Exception {
		// The fresh user has no visits, so the first load is empty.
		AllCompetitiorActivity screen = competitors();
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) screen.findViewById(R.id.refresh_scrollview);
		waitFor(() -> "暂无竞品信息".equals(ShadowToast.getTextOfLatestToast()));
		pull(refresh, -2000);
		assertFalse(refresh.isFooterShown());
	}

	private String myArea() {
		String area = "a" + store.nextId();
		// An area record at level 1 with a province name; the tabs show that province as their
		// area label.
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"" + area + "\",\"areaLevel\":1,\"provinceName\":\"广东省\"}");
		return area;
	}

	/** Places an order of the terminal's one product for the terminal on the app's order screen. */
	static void order(String terminal, String count) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_order);
		// Two rows: row 0 takes the product count and row 1 the amount paid.
		waitFor(() -> rows.getAdapter().getItemCount() == 2);
		// The list is measured and laid out at 1080 by 1920 so that it creates its child views;
		// without this, getChildAt would return null.
		rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 1920);
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_orderCount)).setText(count);
		((EditText) rows.getChildAt(1).findViewById(R.id.edt_amountPay)).setText("0");
		final TextView complete = (TextView) activity.findViewById(R.id.tv_compelete);
		complete.performClick();
		// The button's text changing to 打印 marks the order as placed.
		waitFor(() -> "打印".contentEquals(complete.getText()));
	}

	/** My area with a customer (好又多+area) whose two terminals, made in the app, each got an order this month: 东门店 10, 西门店 5 at 12. */
	private String ordersOfMyArea() throws Exception {
		String area = myArea();
		CustomerTerminalJobsTest.customer(store, area, "好又多" + area);
		// 10 at 12 and 5 at 12 give terminal totals of 120 and 60, and 180 for the customer.
		order(CustomerTerminalJobsTest.newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "12"), "10");
		order(CustomerTerminalJobsTest.newTerminal(store, area, "好又多" + area, "西门店" + area, "牛肉面", "12"), "5");
		return area;
	}

	/** Picks the same month of last year in the date dialog that the time label opens. */
	private static void pickLastYear(View time) {
		time.performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance();
		((android.widget.DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH), 1);
		dialog.findViewById(R.id.ok).performClick();
	}

	/** The customer tab opens on this month's orders of my area's customers, their terminals there counted, with each product's sales; another month has none. */
	@Test
	public void customerTabShowsTheOrdersOfMyAreaWithProductSales() throws Exception {
		String area = ordersOfMyArea();
		// This terminal is in area "b"+area, outside mine, so the dot count below stays 2.
		CustomerTerminalJobsTest.newTerminal(store, "b" + area, "好又多" + area, "北门店" + area, "牛肉面", "12"); // the customer's terminal in another area
		String customerId = store.find("customer", "name", "好又多" + area).get("customerId").getAsString();
		// The plan is 150 for the current month; Calendar months are 0-based, hence the + 1.
		store.put("salesPlan", "{\"customerId\":\"" + customerId + "\",\"productName\":\"牛肉面\",\"type\":\"month\",\"typeNum\":\""
				+ (now.get(Calendar.MONTH) + 1) + "\",\"selectYear\":\"" + now.get(Calendar.YEAR) + "\",\"planSales\":\"150\"}");
		MainActivity_1 main = mainOnTab(R.id.iv_order);
		View orders = child(main, OrderOfCustomerFragment.class).getView();
		final NestFullListView customers = (NestFullListView) orders.findViewById(R.id.manageFullShowListView);
		waitFor(() -> customers.getChildCount() == 1);
		assertEquals("广东省", text(orders, R.id.tv_areaOrChainStore));
		final View row = customers.getChildAt(0);
		assertEquals("好又多" + area, text(row, R.id.tv_customerName));
		assertEquals("网点数(便利店:2)", text(row, R.id.tv_dotNumAndName));
		row.findViewById(R.id.linear_controlShow).performClick();
		waitFor(() -> row.findViewById(R.id.right_container_listview) != null);
		assertTrue(row.findViewById(R.id.linear_content).isShown());
		ListView left = (ListView) row.findViewById(R.id.left_container_listview);
		assertEquals("牛肉面", text(left.getAdapter().getView(0, null, left), R.id.tv_endCustomerName));
		ListView right = (ListView) row.findViewById(R.id.right_container_listview);
		View sales = right.getAdapter().getView(0, null, right);
		// Plan 150.00; sold 180.00 (120 + 60); 180 / 150 = 120.00%.
		assertEquals("150.00", text(sales, R.id.tv0));
		assertEquals("180.00", text(sales, R.id.tv1));
		assertEquals("120.00%", text(sales, R.id.tv2));
		assertEquals("--", text(sales, R.id.tv3));
		assertEquals("--", text(sales, R.id.tv5));
		pickLastYear(orders.findViewById(R.id.tv_type));
		// Last year has no orders, so the list empties.
		waitFor(() -> customers.getChildCount() == 0);
	}

	/** Choosing the year asks for the year's figures (the year is both selectYear and typeNum). */
	@Test
	public void customerOrdersFollowTheChosenPeriod() throws Exception {
		String area = ordersOfMyArea();
		String year = String.valueOf(now.get(Calendar.YEAR));
		String customerId = store.find("customer", "name", "好又多" + area).get("customerId").getAsString();
		store.put("salesPlan", "{\"customerId\":\"" + customerId + "\",\"productName\":\"牛肉面\",\"type\":\"year\",\"typeNum\":\""
				+ year + "\",\"selectYear\":\"" + year + "\",\"planSales\":\"1200\"}");
		MainActivity_1 main = mainOnTab(R.id.iv_order);
		View orders = child(main, OrderOfCustomerFragment.class).getView();
		final NestFullListView customers = (NestFullListView) orders.findViewById(R.id.manageFullShowListView);
		waitFor(() -> customers.getChildCount() == 1);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) orders.findViewById(R.id.refresh_scrollview);
		((RadioButton) orders.findViewById(R.id.rb_year)).setChecked(true);
		assertEquals(year + "年", text(orders, R.id.tv_type));
		// The reload started by the switch to year has ended before the row is opened.
		waitFor(() -> !refresh.isHeaderShown());
		final View row = customers.getChildAt(0);
		row.findViewById(R.id.linear_controlShow).performClick();
		waitFor(() -> row.findViewById(R.id.right_container_listview) != null);
		ListView right = (ListView) row.findViewById(R.id.right_container_listview);
		View sales = right.getAdapter().getView(0, null, right);
		assertEquals("1200.00", text(sales, R.id.tv0));
		assertEquals("15.00%", text(sales, R.id.tv2));
		assertEquals("--", text(sales, R.id.tv3));
	}

	/** Two customers opened one after the other, before the first one's products answer, each open on its own products
	 *  (before, both answers went to the customer opened last, and the first stayed shut). */
	@Test
	public void twoCustomersOpenedAtOnceEachShowTheirOwnProducts() throws Exception {
		String area = ordersOfMyArea();
		CustomerTerminalJobsTest.customer(store, area, "家乐福" + area);
		// A second customer with one terminal and one order of 2 at 8 of a different product.
		order(CustomerTerminalJobsTest.newTerminal(store, area, "家乐福" + area, "南门店" + area, "酸奶", "8"), "2");
		MainActivity_1 main = mainOnTab(R.id.iv_order);
		View orders = child(main, OrderOfCustomerFragment.class).getView();
		final NestFullListView customers = (NestFullListView) orders.findViewById(R.id.manageFullShowListView);
		waitFor(() -> customers.getChildCount() == 2);
		// Both rows are clicked in one pass, with no waitFor between them, so neither reply has
		// been handled before the second row opens.
		for (int i = 0; i < 2; i++) {
			customers.getChildAt(i).findViewById(R.id.linear_controlShow).performClick();
		}
		for (int i = 0; i < 2; i++) {
			final View row = customers.getChildAt(i);
			waitFor(() -> row.findViewById(R.id.linear_content).isShown() && row.findViewById(R.id.left_container_listview) != null);
			ListView left = (ListView) row.findViewById(R.id.left_container_listview);
			assertEquals(1, left.getAdapter().getCount());
			// Each row must show the one product of its own customer.
			assertEquals(text(row, R.id.tv_customerName).startsWith("好又多") ? "牛肉面" : "酸奶", text(left.getAdapter().getView(0, null, left), R.id.tv_endCustomerName));
		}
	}

	/** The analysis tab charts and lists this month's orders per terminal, a row opens its products; another month has none. */
	@Test
	public void analysisShowsEachTerminalsOrders() throws Exception {
		String area = ordersOfMyArea();
		MainActivity_1 main = mainOnTab(R.id.iv_order);
		((RadioButton) main.findViewById(R.id.rb_analyze)).setChecked(true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View analysis = child(main, CustomerAnalyzeFragment.class).getView();
		final NestFullListView rows = (NestFullListView) analysis.findViewById(R.id.analyzeFullListView);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("广东省", text(analysis, R.id.tv_areaOrChainStore));
		// The description lists each terminal and its total, separated by a newline: 10 × 12 =
		// 120.0 and 5 × 12 = 60.0.
		assertEquals("东门店" + area + " 120.0\n西门店" + area + " 60.0", analysis.findViewById(R.id.pieChart).getContentDescription().toString());
		final View first = rows.getChildAt(0);
		assertEquals("东门店" + area, text(first, R.id.tv_name));
		// rows start open: each loads its products
		waitFor(() -> first.findViewById(R.id.lv_sheet).isShown());
		ScrollSheetView sheet = (ScrollSheetView) first.findViewById(R.id.lv_sheet);
		assertEquals("牛肉面", text(sheet.getLv_left().getAdapter().getView(0, null, sheet.getLv_left()), R.id.tv_costName));
		View figures = sheet.getLv_right().getAdapter().getView(0, null, sheet.getLv_right());
		assertEquals("120.00", text(figures, R.id.tv_costItem));
		// The one product makes up the whole of the terminal's 120, hence 100.00.
		assertEquals("100.00", text(figures, R.id.tv_costRatio));
		// Clicking the row's control collapses the sheet the row opened with.
		first.findViewById(R.id.control).performClick();
		assertFalse(sheet.isShown());
		pickLastYear(analysis.findViewById(R.id.tv_type));
		waitFor(() -> rows.getChildCount() == 0);
		// With no rows the chart's description is empty.
		assertEquals("", analysis.findViewById(R.id.pieChart).getContentDescription().toString());
	}

	/** Order tracking lists this month's terminals with their customer and order count; another month has none. */
	@Test
	public void orderTrackShowsEachTerminalsOrders() throws Exception {
		String area = ordersOfMyArea();
		MainActivity_1 main = mainOnTab(R.id.iv_order);
		((RadioButton) main.findViewById(R.id.rb_orderTrack)).setChecked(true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View track = child(main, OrderTrackFragment.class).getView();
		final NestFullListView rows = (NestFullListView) track.findViewById(R.id.nfl_orderTrack);
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("广东省", text(track, R.id.tv_area));
		assertEquals("西门店" + area, text(rows.getChildAt(1), R.id.tv_shopName));
		assertEquals("好又多" + area, text(rows.getChildAt(1), R.id.tv_customerNo));
		assertEquals("订单数:1", text(rows.getChildAt(1), R.id.tv_orderCount));
		pickLastYear(track.findViewById(R.id.tv_month));
		((PullToRefreshScrollView) track.findViewById(R.id.refresh_scrollview)).setRefreshing();
		waitFor(() -> rows.getChildCount() == 0);
	}

	/** A pull on the analysis tab ends its refresh and lists the rows again, once. */
	@Test
	public void analysisRefreshEnds() throws Exception {
		String area = myArea();
		CustomerTerminalJobsTest.customer(store, area, "好又多" + area);
		order(CustomerTerminalJobsTest.newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "12"), "1");
		MainActivity_1 main = mainOnTab(R.id.iv_order);
		((RadioButton) main.findViewById(R.id.rb_analyze)).setChecked(true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View analysis = child(main, CustomerAnalyzeFragment.class).getView();
		final NestFullListView rows = (NestFullListView) analysis.findViewById(R.id.analyzeFullListView);
		waitFor(() -> rows.getChildCount() == 1);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) analysis.findViewById(R.id.refresh_scrollview);
		refresh.setRefreshing();
		// The header shows as soon as setRefreshing is called, and is gone after one looper idle.
		assertTrue(refresh.isHeaderShown());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(refresh.isHeaderShown());
		// Waits until the last dialog shown has closed; this expects a dialog to exist.
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// After the refresh there is still one row, not two.
		assertEquals(1, rows.getChildCount());
		assertEquals("东门店" + area, text(rows.getChildAt(0), R.id.tv_name));
	}

	/** A customer renamed from the customer tab's 管理客户 list (its detail › 编辑) is listed under the new name once I am back. */
	@Test
	public void customerRenamedFromTheCustomerTabIsListedSo() throws Exception {
		String area = "a" + store.nextId(), customer = "c" + area;
		// The id is stored under three keys and the name under two, in one customer record with a
		// single linkman.
		store.put("customer", "{\"id\":\"" + customer + "\",\"customerId\":\"" + customer + "\",\"customer_id\":\"" + customer + "\",\"name\":\"好又多"
				+ area + "\",\"customer_name\":\"好又多" + area + "\",\"typeName\":\"商超\",\"areaName\":\"广东省广州市\",\"parentName\":\"示例食品\","
				+ "\"address\":\"天河路1号\",\"lat\":\"23.13\",\"lng\":\"113.26\",\"dataType\":1,"
				+ "\"linkman\":[{\"linkman\":\"张三\",\"linkmanMobile\":\"13800000001\"}]}");
		MainActivity_1 main = mainOnTab(R.id.iv_order);
		((RadioButton) main.findViewById(R.id.rb_manageCustomer)).setChecked(true);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final com.handmark.pulltorefresh.library.PullToRefreshListView refresh = (com.handmark.pulltorefresh.library.PullToRefreshListView)
				child(main, com.dorvonor.china.jstx.fragment.ManageCustomerOrDotFragment.class).getView().findViewById(R.id.scroll_parent);
		waitFor(() -> !refresh.isHeaderShown()); // its own first load has come
		((EditText) main.findViewById(R.id.et_search)).setText(area);
		main.findViewById(R.id.search).performClick();
		final ListView rows = refresh.getRefreshableView();
		// A count of 3 for one customer and reading position 1 allow for one header view and one
		// footer view around the data row.
		waitFor(() -> rows.getAdapter().getCount() == 3 && ("好又多" + area).contentEquals(text(rows.getAdapter().getView(1, null, rows), R.id.tv_companyName)));
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
		Intent opened = shadowOf(main).peekNextStartedActivity();
		final ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, opened).setup().get();
		waitFor(() -> ("好又多" + area).contentEquals(((TextView) detail.findViewById(R.id.tv_clientName)).getText()));
		detail.findViewById(R.id.set).performClick();
		// The popup's tv_placeOrder item starts the edit form for result.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		EditClientOrDotActivity form = Robolectric.buildActivity(EditClientOrDotActivity.class, edit).setup().get();
		// The saved address shows that the record has loaded before the name is changed.
		waitFor(() -> "天河路1号".contentEquals(((EditText) form.findViewById(R.id.edt_detailAddress)).getText())); // the record's place has come
		((EditText) form.findViewById(R.id.edt_clientName)).setText("大润发" + area);
		form.findViewById(R.id.btn_file).performClick();
		waitFor(form::isFinishing);
		// Results are passed back up by hand: from the form to the detail screen, then the detail
		// screen's back press result to the main screen.
		shadowOf(detail).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		detail.onBackPressed();
		shadowOf(main).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> rows.getAdapter().getCount() == 3 && ("大润发" + area).contentEquals(text(rows.getAdapter().getView(1, null, rows), R.id.tv_companyName)));
		// Cleared so later tests do not inherit this position.
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}
}
