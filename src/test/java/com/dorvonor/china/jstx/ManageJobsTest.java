/*
 * Tests the management tab of MainActivity_1 under Robolectric. Each test seeds an area tree in
 * the StubServer's Store (province A, city B, optionally district C or a second city D) and links
 * the user to the province, then clicks the manage icon and waits for the area rows that load
 * asynchronously. From there the tests switch between the tab's radio buttons: base info with each
 * area's people, orders with per-person sales and a bar chart, and the sales ranking shown in a
 * RecyclerView table. pullUpOrdersPastTheLast serves two tests by feeding a synthetic drag to the
 * pull-to-refresh container. Most checks find cells by layout id and by child position in heading
 * rows, so changing those layouts breaks them.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest;
import com.dorvonor.china.jstx.activity.OrderJobsTest;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The management dashboard from the main screen's 管理 tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ManageJobsTest {

	/** Two orders placed in the app; the tab opens on the areas under the user's province with their customers and terminals,
	 *  an area opens its people, the orders tab gives each person's sales under their name and charts them, the ranking tab ranks the products sold, each figure under its heading. */
	@Test
	public void dashboardShowsAreasTheirPeopleOrdersAndRanking() throws Exception {
		// Builds the user id from store.nextId(); the area ids are the prefixes A, B and C plus
		// that id, so this test's tree stays apart from other tests' rows.
		Store store = StubServer.start().store();
		String user = "p7m" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		store.put("user", "{\"username1\":\"" + user + "\",\"realname\":\"王五\"}");
		// The root province has parentId 0; the city and district below hang from it through
		// parentId.
		store.put("area", "{\"id\":\"A" + user + "\",\"areaNo\":\"A" + user + "\",\"parentId\":\"0\",\"areaName\":\"广东省\",\"level\":\"1\"}");
		store.put("area", "{\"id\":\"B" + user + "\",\"areaNo\":\"B" + user + "\",\"parentId\":\"A" + user + "\",\"areaName\":\"广州市\",\"level\":\"2\"}");
		store.put("area", "{\"id\":\"C" + user + "\",\"areaNo\":\"C" + user + "\",\"parentId\":\"B" + user + "\",\"areaName\":\"天河区\",\"level\":\"3\"}");
		// Links the user to the level-1 province, which is the area the tab opens on, as the
		// tv_areaOrChainStore check shows.
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"A" + user + "\",\"provinceName\":\"广东省\",\"areaLevel\":\"1\"}");
		// a customer of the district 天河区, and its terminal made there on the new-terminal form
		store.find("customer", "customerId", CustomerTerminalJobsTest.customer(store, "A" + user, "好又多" + user)).addProperty("mss_area", "C" + user);
		// Answers the location lookup with district C, so the terminal made next is placed in that
		// district.
		store.put("areaByLocation", "{\"area\":{\"id\":\"C" + user + "\",\"name\":\"天河区\",\"level\":3},\"areaList\":[]}");
		String terminal = CustomerTerminalJobsTest.newTerminal(store, "A" + user, "好又多" + user, "东门店", "原味薯片", "5.5");
		// At price 5.5, quantities 4 and 2 give 22 and 11: 6 units in total (ranking "6.00") and
		// 33 in sales ("¥ 33.00" on the orders tab, "33" in the ranking).
		OrderJobsTest.placeOrder(terminal, "4", "22", "0.0");
		OrderJobsTest.placeOrder(terminal, "2", "11", "0.0");

		final MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_manage).performClick();
		// The area rows arrive asynchronously; exactly one is expected, the city under the
		// province.
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.manageFullShowListView) != null
				&& ((LinearLayout) main.findViewById(R.id.manageFullShowListView)).getChildCount() == 1);
		assertEquals("广东省", ((TextView) main.findViewById(R.id.tv_areaOrChainStore)).getText().toString());
		final LinearLayout areas = (LinearLayout) main.findViewById(R.id.manageFullShowListView);
		assertEquals("广州市", ((TextView) areas.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// One customer counted for the city, coming from the customer placed in its district.
		assertEquals("1", ((TextView) areas.getChildAt(0).findViewById(R.id.tv_customerCount)).getText().toString());
		// Expanding the row loads its people; sheet_baseInfo is shown only after that, so the test
		// waits for VISIBLE.
		areas.getChildAt(0).findViewById(R.id.linear_controlShow).performClick();
		CustomerTerminalJobsTest.waitFor(() -> areas.getChildAt(0).findViewById(R.id.sheet_baseInfo).getVisibility() == View.VISIBLE);
		ScrollSheetView sheet = (ScrollSheetView) areas.getChildAt(0).findViewById(R.id.sheet_baseInfo);
		ListView names = sheet.getLv_left();
		assertEquals("王五", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.astv_name)).getText().toString());

		((RadioButton) main.findViewById(R.id.rb_newOrder)).setChecked(true);
		// Switching the radio tab loads the orders view asynchronously; again one city row is
		// expected.
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.orderFullShowListView) != null
				&& ((LinearLayout) main.findViewById(R.id.orderFullShowListView)).getChildCount() == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.barChart).getVisibility());
		LinearLayout orders = (LinearLayout) main.findViewById(R.id.orderFullShowListView);
		orders.getChildAt(0).findViewById(R.id.linear_controlShow).performClick();
		ListView figures = ((ScrollSheetView) orders.getChildAt(0).findViewById(R.id.sheet_orderOfManage)).getLv_right();
		// The sales figure is row 0 of the sheet's right-hand list: the currency sign, a space,
		// then the amount with two decimals.
		assertEquals("¥ 33.00", ((TextView) figures.getAdapter().getView(0, null, figures).findViewById(R.id.tv_actualSales)).getText().toString());
		ScrollSheetView people = (ScrollSheetView) orders.getChildAt(0).findViewById(R.id.sheet_orderOfManage);
		ListView sellers = people.getLv_left();
		assertEquals("王五", ((TextView) sellers.getAdapter().getView(0, null, sellers).findViewById(R.id.astv_name)).getText().toString());
		// The left heading's first child is a group whose second child holds the name column's
		// heading.
		assertEquals("姓名", ((TextView) ((android.view.ViewGroup) people.getLl_leftTitle().getChildAt(0)).getChildAt(1)).getText().toString());

		((RadioButton) main.findViewById(R.id.rb_saleRank)).setChecked(true);
		// Two items: the heading row at position 0 and the single product at position 1.
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.frv_tab) != null
				&& ((RecyclerView) main.findViewById(R.id.frv_tab)).getAdapter().getItemCount() == 2);
		RecyclerView table = (RecyclerView) main.findViewById(R.id.frv_tab);
		// A RecyclerView creates view holders only during layout, so the test measures and lays it
		// out at a fixed 1080 by 1920 first; without this, findViewHolderForAdapterPosition
		// returns null.
		table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 1080, 1920);
		AdapterViewHolder row = (AdapterViewHolder) table.findViewHolderForAdapterPosition(1);
		assertEquals("原味薯片", ((TextView) row.getRootView().findViewById(R.id.tv_name)).getText().toString());
		// Cell i of getTab_tv sits under heading child i+1, so cell 1 is the quantity (6, two
		// decimals) and cell 3 the sales (33, none).
		assertEquals("6.00", row.getTab_tv()[1].getText().toString());
		assertEquals("33", row.getTab_tv()[3].getText().toString());
		// The heading row's child 0 sits over the name column, which is why the headings checked
		// are children 2, 4 and 5.
		ViewGroup heads = (ViewGroup) table.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("实际销量", ((TextView) heads.getChildAt(2)).getText().toString());
		assertEquals("实际销售额", ((TextView) heads.getChildAt(4)).getText().toString());
		assertEquals("上月销售额", ((TextView) heads.getChildAt(5)).getText().toString());
	}

	/** An area's people come 10 at a time; 加载更多 adds the next ones under the first ten. */
	@Test
	public void loadMoreAddsTheAreasNextPeople() throws Exception {
		Store store = StubServer.start().store();
		String user = "p7m" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		store.put("area", "{\"id\":\"A" + user + "\",\"areaNo\":\"A" + user + "\",\"parentId\":\"0\",\"areaName\":\"广东省\",\"level\":\"1\"}");
		store.put("area", "{\"id\":\"B" + user + "\",\"areaNo\":\"B" + user + "\",\"parentId\":\"A" + user + "\",\"areaName\":\"广州市\",\"level\":\"2\"}");
		store.put("area", "{\"id\":\"C" + user + "\",\"areaNo\":\"C" + user + "\",\"parentId\":\"B" + user + "\",\"areaName\":\"天河区\",\"level\":\"3\"}");
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"A" + user + "\",\"provinceName\":\"广东省\",\"areaLevel\":\"1\"}");
		// Eleven people, numbered 10 to 20, one more than the page of ten, all linked to the
		// district.
		for (int i = 10; i < 21; i++) {
			store.put("user", "{\"username1\":\"" + user + "s" + i + "\",\"realname\":\"业务员" + i + "\"}");
			store.put("userArea", "{\"userId\":\"" + user + "s" + i + "\",\"areaId\":\"C" + user + "\"}");
		}
		final MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_manage).performClick();
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.manageFullShowListView) != null
				&& ((LinearLayout) main.findViewById(R.id.manageFullShowListView)).getChildCount() == 1);
		final LinearLayout areas = (LinearLayout) main.findViewById(R.id.manageFullShowListView);
		areas.getChildAt(0).findViewById(R.id.linear_controlShow).performClick();
		// Footer views are taken off the adapter count because the load-more footer adds to it;
		// the first page holds ten people.
		CustomerTerminalJobsTest.waitFor(() -> names(areas).getAdapter() != null && names(areas).getAdapter().getCount() - names(areas).getFooterViewsCount() == 10);
		((ScrollSheetView) areas.getChildAt(0).findViewById(R.id.sheet_baseInfo)).getLoadMoreView().performClick();
		// Waits for any count other than ten rather than for eleven, so a wrong count fails the
		// assertion below instead of stalling the wait.
		CustomerTerminalJobsTest.waitFor(() -> names(areas).getAdapter() != null && names(areas).getAdapter().getCount() - names(areas).getFooterViewsCount() != 10);
		ListView names = names(areas);
		assertEquals(11, names.getAdapter().getCount() - names.getFooterViewsCount());
		assertEquals("业务员10", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.astv_name)).getText().toString());
		// Position 10 is the eleventh person, added after the first page.
		assertEquals("业务员20", ((TextView) names.getAdapter().getView(10, null, names).findViewById(R.id.astv_name)).getText().toString());
	}

	/** Pulling up the orders tab past its last area says there is no more, not that the area has no data. */
	@Test
	public void ordersPulledUpPastTheLastSayNoMore() throws Exception {
		// With the single city, the pull adds no row and only raises the no-more toast.
		LinearLayout rows = pullUpOrdersPastTheLast(false);
		assertEquals(1, rows.getChildCount());
		assertEquals("无更多数据可加载！！", ShadowToast.getTextOfLatestToast());
	}

	/** When the last area of the orders tab has nobody, pulling up goes on after the last person shown, not from the start again. */
	@Test
	public void ordersPulledUpAfterAnAreaWithNobodySayNoMore() throws Exception {
		LinearLayout rows = pullUpOrdersPastTheLast(true);
		// Both cities stay as the only two rows; no row comes back by starting again from the
		// first area.
		assertEquals(2, rows.getChildCount());
		assertEquals("无更多数据可加载！！", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the orders tab of a user over 广州市 (业务员1) and, where asked, a 深圳市 with nobody after it, and pulls up past
	 *  the last area; gives the area rows once a toast or a change of them has come. */
	private static LinearLayout pullUpOrdersPastTheLast(boolean areaWithNobodyLast) throws Exception {
		Store store = StubServer.start().store();
		String user = "p7m" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		store.put("area", "{\"id\":\"A" + user + "\",\"areaNo\":\"A" + user + "\",\"parentId\":\"0\",\"areaName\":\"广东省\",\"level\":\"1\"}");
		store.put("area", "{\"id\":\"B" + user + "\",\"areaNo\":\"B" + user + "\",\"parentId\":\"A" + user + "\",\"areaName\":\"广州市\",\"level\":\"2\"}");
		// An optional second city with nobody linked to it, coming after the first.
		if (areaWithNobodyLast) {
			store.put("area", "{\"id\":\"D" + user + "\",\"areaNo\":\"D" + user + "\",\"parentId\":\"A" + user + "\",\"areaName\":\"深圳市\",\"level\":\"2\"}");
		}
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"A" + user + "\",\"provinceName\":\"广东省\",\"areaLevel\":\"1\"}");
		store.put("user", "{\"username1\":\"" + user + "s1\",\"realname\":\"业务员1\"}");
		store.put("userArea", "{\"userId\":\"" + user + "s1\",\"areaId\":\"B" + user + "\"}");
		// The number of area rows expected before the pull, one per city.
		final int shown = areaWithNobodyLast ? 2 : 1;
		final MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_manage).performClick();
		// The tab's radio buttons appear asynchronously, so the test waits for them before
		// switching tabs.
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.rb_newOrder) != null);
		((RadioButton) main.findViewById(R.id.rb_newOrder)).setChecked(true);
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.orderFullShowListView) != null
				&& ((LinearLayout) main.findViewById(R.id.orderFullShowListView)).getChildCount() == shown);
		// Clears earlier toasts, so any toast read afterwards was raised by the pull.
		ShadowToast.reset();
		final LinearLayout rows = (LinearLayout) main.findViewById(R.id.orderFullShowListView);
		// Walks up the parents from the rows to the enclosing PullToRefreshScrollView.
		View refresh = rows;
		while (!(refresh instanceof PullToRefreshScrollView)) refresh = (View) refresh.getParent();
		ScrollView content = ((PullToRefreshScrollView) refresh).getRefreshableView();
		// Scrolls the content to its bottom, so the container is at the end where a pull up
		// applies.
		content.scrollTo(0, content.getChildAt(0).getHeight());
		long time = SystemClock.uptimeMillis();
		// Down at y 1000, move and up at y -1000, all at one time: a 2000-pixel upward drag.
		refresh.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		refresh.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, -1000, 0));
		refresh.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, -1000, 0));
		// Returns on either outcome, a toast or a change in the row count, so each caller's
		// assertions tell which one happened.
		CustomerTerminalJobsTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || rows.getChildCount() != shown);
		return rows;
	}

	/** A sale in the millions shows its cents on the orders tab; by the year, the ranking hides the same columns in its rows
	 *  as in its headings (上期, 环比), so each heading stays over its figures. */
	@Test
	public void ordersInMillionsKeepTheirCentsAndYearlyRankingKeepsColumnsUnderHeads() throws Exception {
		Store store = StubServer.start().store();
		String user = "p7m" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		store.put("user", "{\"username1\":\"" + user + "\",\"realname\":\"王五\"}");
		store.put("area", "{\"id\":\"A" + user + "\",\"areaNo\":\"A" + user + "\",\"parentId\":\"0\",\"areaName\":\"广东省\",\"level\":\"1\"}");
		store.put("area", "{\"id\":\"B" + user + "\",\"areaNo\":\"B" + user + "\",\"parentId\":\"A" + user + "\",\"areaName\":\"广州市\",\"level\":\"2\"}");
		store.put("area", "{\"id\":\"C" + user + "\",\"areaNo\":\"C" + user + "\",\"parentId\":\"B" + user + "\",\"areaName\":\"天河区\",\"level\":\"3\"}");
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"A" + user + "\",\"provinceName\":\"广东省\",\"areaLevel\":\"1\"}");
		store.find("customer", "customerId", CustomerTerminalJobsTest.customer(store, "A" + user, "好又多" + user)).addProperty("mss_area", "C" + user);
		store.put("areaByLocation", "{\"area\":{\"id\":\"C" + user + "\",\"name\":\"天河区\",\"level\":3},\"areaList\":[]}");
		// One unit at price 1234567.89, so the sales cell must show that whole amount with its
		// cents.
		OrderJobsTest.placeOrder(CustomerTerminalJobsTest.newTerminal(store, "A" + user, "好又多" + user, "东门店", "原味薯片", "1234567.89"), "1", "0", "0.0");

		final MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_manage).performClick();
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.rb_newOrder) != null);
		((RadioButton) main.findViewById(R.id.rb_newOrder)).setChecked(true);
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.orderFullShowListView) != null
				&& ((LinearLayout) main.findViewById(R.id.orderFullShowListView)).getChildCount() == 1);
		LinearLayout orders = (LinearLayout) main.findViewById(R.id.orderFullShowListView);
		orders.getChildAt(0).findViewById(R.id.linear_controlShow).performClick();
		ListView figures = ((ScrollSheetView) orders.getChildAt(0).findViewById(R.id.sheet_orderOfManage)).getLv_right();
		// The full amount with two decimals, neither rounded nor shortened.
		assertEquals("¥ 1234567.89", ((TextView) figures.getAdapter().getView(0, null, figures).findViewById(R.id.tv_actualSales)).getText().toString());

		((RadioButton) main.findViewById(R.id.rb_saleRank)).setChecked(true);
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.frv_tab) != null
				&& ((RecyclerView) main.findViewById(R.id.frv_tab)).getAdapter().getItemCount() == 2);
		final RecyclerView table = (RecyclerView) main.findViewById(R.id.frv_tab);
		// Walks up from the table until a parent contains the year radio button.
		View rank = table;
		while (rank.findViewById(R.id.rb_year) == null) rank = (View) rank.getParent();
		((RadioButton) rank.findViewById(R.id.rb_year)).setChecked(true);
		table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 1080, 1920);
		// Heading row at position 0; its child 5 becomes GONE once the yearly view applies.
		final ViewGroup heads = (ViewGroup) table.findViewHolderForAdapterPosition(0).itemView;
		// The switch to year is asynchronous; child 5 turning GONE shows that the headings have
		// been updated.
		CustomerTerminalJobsTest.waitFor(() -> heads.getChildAt(5).getVisibility() == View.GONE);
		// Lays out again so the data row's holder reflects the yearly column visibility.
		table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 1080, 1920);
		TextView[] row = ((AdapterViewHolder) table.findViewHolderForAdapterPosition(1)).getTab_tv();
		for (int i = 0; i < row.length; i++) {
			// Cell i must share the visibility of heading child i+1; the heading's text is the
			// failure message, naming the column that drifted.
			assertEquals(((TextView) heads.getChildAt(i + 1)).getText().toString(), heads.getChildAt(i + 1).getVisibility(), row[i].getVisibility());
		}
	}

	/**
	 * Looks the list up again on each call, so every poll sees the current view and adapter.
	 */
	private static ListView names(LinearLayout areas) {
		return ((ScrollSheetView) areas.getChildAt(0).findViewById(R.id.sheet_baseInfo)).getLv_left();
	}
}
