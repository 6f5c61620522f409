/*
 * Tests that save visit records to a local stub server over HTTP or put them straight into its
 * store, then open the review, editor, patrol-list and query activities in Robolectric and check
 * the text they render. Each test starts a server, takes a user id made from store.nextId(), and
 * keys its records and SharedPrefereceHelper entries to that id. The screens read these preference
 * keys (CheckPersonal, userAisinNum, skuNo, customerNo, visitNo_check and others) as their shared
 * input. The screens fill themselves after the activity is set up, so each test polls with waitFor
 * until a marker view shows the loaded data, and only then asserts.
 */
package com.dorvonor.china.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Reviewing what a past store visit recorded. */
@RunWith(RobolectricTestRunner.class)
public class VisitReviewTest {

	/**
	 * Polls up to 200 rounds, 50 ms apart, so about 10 seconds in all, and throws
	 * AssertionError("timed out") if the condition never holds. Each round idles the main looper
	 * before checking, so callbacks already posted to it run first. A condition that is true at
	 * once returns after one idle and no sleep.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The sleep gives work that does not run on the main looper time to finish before the
			// next idle and check.
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Rows are saved in reverse sequ order with an empty currentIn, so the review must place each
	 * row by its sequ and treat the blank as 0. Sums traced: period 3.5 + 2 = 5.5, currentIn 10 +
	 * blank = 10.0, currentRepertory 6 + 5 = 11.0. Sums print as doubles, hence the trailing ".0".
	 */
	@Test
	public void stockReviewFillsEachProductRowBySequenceAndSumsTheColumns() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SharedPrefereceHelper.putString("CheckPersonal", user); // as the visit query that opens it keeps it
		// With "Repertory" the request goes to baseVisitRepertory/saveRepertory.htk, and the head
		// carries the remark used below as the load marker.
		saveRecord("Repertory", "{\"customerId\":\"C1\",\"personalNo\":\"" + user + "\",\"visitNo\":\"V7\",\"remark\":\"货架缺货\"}",
				"{\"sequ\":2,\"period\":\"3.5\",\"currentIn\":\"10\",\"currentSale\":\"4\",\"currentRepertory\":\"6\"},"
				+ "{\"sequ\":1,\"period\":\"2\",\"currentIn\":\"\",\"currentSale\":\"1\",\"currentRepertory\":\"5\"}");
		// productlist and productIDlist are parallel: index 0 pairs 可乐 with P1, and index 1 pairs
		// 雪碧 with P2.
		Intent intent = new Intent().putExtra("customerId", "C1").putExtra("visitNo", "V7")
				.putStringArrayListExtra("productlist", new ArrayList<String>(Arrays.asList("可乐", "雪碧")))
				.putStringArrayListExtra("productIDlist", new ArrayList<String>(Arrays.asList("P1", "P2")));
		final CheckKunCunActivity screen = Robolectric.buildActivity(CheckKunCunActivity.class, intent).setup().get();
		// The remark arrives with the saved record, so its appearance is taken as the sign that
		// the sums are filled too.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "货架缺货".equals(((TextView) screen.findViewById(R.id.ed_client_remark)).getText().toString());
			}
		});
		assertEquals("5.5", ((TextView) screen.findViewById(R.id.edt_heji1)).getText().toString());
		assertEquals("10.0", ((TextView) screen.findViewById(R.id.edt_heji2)).getText().toString());
		assertEquals("11.0", ((TextView) screen.findViewById(R.id.edt_heji4)).getText().toString());
	}

	/** The 进场 review sums its columns, and the 订货 review shows a row saved without a unit price (小计 0). */
	@Test
	public void entryAndOrderReviewsShowTheirRecords() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SharedPrefereceHelper.putString("CheckPersonal", user);
		// One head is shared by both records so that both screens find them under the same
		// customer and visit number.
		String head = "{\"customerId\":\"C" + user + "\",\"personalNo\":\"" + user + "\",\"visitNo\":\"7\",\"remark\":\"新品\"}";
		saveRecord("Arena", head, "{\"sequ\":1,\"barcodeIn\":\"2\",\"barcodeAdd\":\"1\",\"activity\":\"买一送一\",\"price\":\"3.5\"}");
		// This row has a quantity but no price, so the order review's subtotal column sums to 0.0
		// while its quantity column shows 5.0.
		saveRecord("Indent", head, "{\"sequ\":1,\"indentQuantity\":\"5\"}");
		Intent intent = new Intent().putExtra("customerId", "C" + user).putExtra("visitNo", "7")
				.putStringArrayListExtra("productlist", new ArrayList<String>(Arrays.asList("可乐")))
				.putStringArrayListExtra("productIDlist", new ArrayList<String>(Arrays.asList("P1")));
		final CheckJinchangActivity entry = Robolectric.buildActivity(CheckJinchangActivity.class, intent).setup().get();
		waitFor(() -> "新品".equals(((TextView) entry.findViewById(R.id.edt_client_remark)).getText().toString()));
		// The single 进场 row's price 3.5 is the whole sum of that column.
		assertEquals("3.5", ((TextView) entry.findViewById(R.id.edt_heji4)).getText().toString());
		// The same intent opens the order review, since both records share customer and visit.
		final CheckDinghuoActivity order = Robolectric.buildActivity(CheckDinghuoActivity.class, intent).setup().get();
		waitFor(() -> "新品".equals(((TextView) order.findViewById(R.id.ed_client_remark)).getText().toString()));
		assertEquals("5.0", ((TextView) order.findViewById(R.id.edt_heji1)).getText().toString());
		assertEquals("0.0", ((TextView) order.findViewById(R.id.edt_heji3)).getText().toString());
	}

	/** Stock saved with a lone "." (the keypad lets it through) opens in its editor and in its review, the "." as 0. */
	@Test
	public void stockSavedWithALonePointOpensInItsEditorAndItsReview() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		// Both user keys are set because the test opens the editor and the review on the same
		// record.
		SharedPrefereceHelper.putString("userAisinNum", user);
		SharedPrefereceHelper.putString("CheckPersonal", user);
		saveRecord("Repertory", "{\"customerId\":\"C" + user + "\",\"personalNo\":\"" + user + "\",\"visitNo\":\"7\",\"remark\":\"盘点\"}",
				"{\"sequ\":1,\"period\":\".\",\"currentIn\":\"10\"}");
		// The extra "check" is passed as "1" to both screens.
		Intent intent = new Intent().putExtra("customerId", "C" + user).putExtra("visitNo", "7").putExtra("check", "1")
				.putStringArrayListExtra("productlist", new ArrayList<String>(Arrays.asList("可乐")))
				.putStringArrayListExtra("productIDlist", new ArrayList<String>(Arrays.asList("P1")));
		// Each screen gets its own build from the same intent, and the period "." must come out as
		// 0.0 in the first sum of both.
		for (Class<? extends android.app.Activity> screen : Arrays.asList(KunCunActivity.class, CheckKunCunActivity.class)) {
			final android.app.Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
			waitFor(() -> "盘点".equals(((TextView) shown.findViewById(R.id.ed_client_remark)).getText().toString()));
			assertEquals("0.0", ((TextView) shown.findViewById(R.id.edt_heji1)).getText().toString());
		}
	}

	/** The reviewed subordinate's save of a record of his visit (its head and rows), from his own app. */
	private static void saveRecord(String record, String head, String rows) throws Exception {
		// The record name fills two places in the URL. For example "Arena" gives
		// .../baseVisitArena/saveArena.htk on port 2733. Head and rows are each wrapped in a JSON
		// array and URL-encoded as UTF-8, since they carry Chinese text. openStream().close()
		// sends the GET request and drops the body; a failed request throws and fails the test.
		new URL("http://" + SysConstants.SERVER_IP + ":2733/htkfood/app/baseVisit" + record + "/save" + record + ".htk?promotionJson="
				+ URLEncoder.encode("[" + head + "]", "UTF-8") + "&detailJson=" + URLEncoder.encode("[" + rows + "]", "UTF-8")).openStream().close();
	}

	/** The 巡店 and 促销 reviews list each saved entry under its product's name. */
	@Test
	public void patrolAndPromotionReviewsNameEachEntrysProduct() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		String head = "{\"customerId\":\"C" + user + "\",\"personalNo\":\"" + user + "\",\"visitNo\":\"7\"}";
		saveRecord("Exhibit", head, "{\"productName\":\"可乐\",\"snNo\":\"P1\"}");
		saveRecord("Promotion", head, "{\"productName\":\"雪碧\",\"snNo\":\"P2\"}");
		Intent intent = new Intent().putExtra("customerId", "C" + user).putExtra("visitNo", "7");
		// Both reviews use the same intent and list each saved entry under the view id
		// fujian_list.
		ListView patrolled = (ListView) Robolectric.buildActivity(CheckChenlieActivity.class, intent).setup().get().findViewById(R.id.fujian_list);
		ListView promoted = (ListView) Robolectric.buildActivity(CheckCuxiaoActivity.class, intent).setup().get().findViewById(R.id.fujian_list);
		// The lists fill separately, so the wait holds until each shows exactly its one saved
		// entry.
		waitFor(() -> patrolled.getCount() == 1 && promoted.getCount() == 1);
		// getView with a null convertView builds a fresh row for position 0, whatever views are on
		// screen.
		assertEquals("可乐", ((TextView) patrolled.getAdapter().getView(0, null, patrolled).findViewById(R.id.text_name)).getText().toString());
		assertEquals("雪碧", ((TextView) promoted.getAdapter().getView(0, null, promoted).findViewById(R.id.text_name)).getText().toString());
	}

	/** What a visit item recorded as text: two entries of one item, and another item's. */
	private static void putRecordedText(Store store, String user) {
		// The suffix ties every entry to the same user, sku and visit 7.
		String item = ",\"personalNo\":\"" + user + "\",\"skuNo\":\"S" + user + "\",\"visitNo\":\"7\"";
		// vid 6 gets two entries: entry 1 has 品牌 甲 and 价格 3, and entry 2 has 品牌 乙. vid 7 gets one
		// 销量 line, and the board below does not list vid 7.
		store.put("visitData", "{\"vid\":6,\"dataNum\":1,\"headline\":\"品牌\",\"value\":\"甲\"" + item + "}");
		store.put("visitData", "{\"vid\":6,\"dataNum\":1,\"headline\":\"价格\",\"value\":\"3\"" + item + "}");
		store.put("visitData", "{\"vid\":6,\"dataNum\":2,\"headline\":\"品牌\",\"value\":\"乙\"" + item + "}");
		store.put("visitData", "{\"vid\":7,\"dataNum\":1,\"headline\":\"销量\",\"value\":\"9\"" + item + "}");
		// Board 3 lists two items, 库存 (vid 1) and 竞品 (vid 6), so lists built from it have two
		// rows.
		store.put("storyboard", "{\"storyboardsId\":3,\"skuNo\":\"S" + user + "\",\"inShop\":1,\"outShop\":1,\"inShopStatus\":0,"
				+ "\"list\":[{\"visitName\":\"库存\",\"visitDesc\":\"\",\"vid\":1,\"picStatus\":0,\"irelevanceId\":\"\"},"
				+ "{\"visitName\":\"竞品\",\"visitDesc\":\"\",\"vid\":6,\"picStatus\":0,\"irelevanceId\":\"\"}]}");
	}

	/** A manager's visit query lists his subordinate's visit items; 库存 opens the stock screen on the visit, its
	 *  products and what the subordinate saved. */
	@Test
	public void visitQueryListsTheItemsOpensStockAndShowsAnItemsTextPerEntry() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		store.put("customerProduct", "{\"customerId\":\"C" + user + "\",\"id\":\"P1\",\"name\":\"可乐\"}");
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C" + user + "\",\"customerName\":\"东门店\","
				+ "\"linkman\":\"王\",\"linkmanMobile\":\"139\",\"typeName\":\"商超\",\"severalStores\":\"1\",\"singleFee\":\"0\"}");
		saveRecord("Repertory", "{\"customerId\":\"C" + user + "\",\"personalNo\":\"" + user + "\",\"visitNo\":\"7\",\"remark\":\"补货\"}",
				"{\"sequ\":\"1\",\"currentRepertory\":\"6\",\"snNo\":\"P1\"}");
		// The manager's own id is "M"+user, while Manage_personalNo names the subordinate whose
		// visit is queried.
		SharedPrefereceHelper.putString("userAisinNum", "M" + user);
		SharedPrefereceHelper.putString("Manage_personalNo", user);
		SharedPrefereceHelper.putString("Person_customerNo", "C" + user);
		SharedPrefereceHelper.putString("see_skuNo", "S" + user);
		SharedPrefereceHelper.putString("visitNo_check", 7);
		CheckMsg1 screen = Robolectric.buildActivity(CheckMsg1.class).setup().get();
		final ListView items = (ListView) screen.findViewById(R.id.see_list_mylist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for two laid-out child views, not just the adapter count, is needed
				// because the clicks below reach the rows through getChildAt.
				return items.getAdapter() != null && items.getChildCount() == 2;
			}
		});
		// Row 0 is 库存, which should start the stock review.
		items.performItemClick(items.getChildAt(0), 0, 0);
		Intent stock = shadowOf(screen).getNextStartedActivity();
		assertEquals(CheckKunCunActivity.class.getName(), stock.getComponent().getClassName());
		// Customer and visit are joined as "C<user>/7" so that one assertion checks both extras.
		assertEquals("C" + user + "/7", stock.getStringExtra("customerId") + "/" + stock.getStringExtra("visitNo"));
		final CheckKunCunActivity stockScreen = Robolectric.buildActivity(CheckKunCunActivity.class, stock).setup().get();
		// The first child of linear2 is the product name, taken from the customer's product list
		// passed in the intent.
		assertEquals("可乐", ((TextView) ((ViewGroup) stockScreen.findViewById(R.id.linear2)).getChildAt(0)).getText().toString());
		waitFor(() -> "补货".equals(((TextView) stockScreen.findViewById(R.id.ed_client_remark)).getText().toString()));
		// The saved record has one row with currentRepertory 6, so the stock column sums to 6.0.
		assertEquals("6.0", ((TextView) stockScreen.findViewById(R.id.edt_heji4)).getText().toString());
		// Row 1 is 竞品 (vid 6), whose see_msg opens a popup with that item's text entries.
		items.getChildAt(1).findViewById(R.id.see_msg).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup rows = (ViewGroup) popup.getContentView().findViewById(R.id.popu_linearlayout);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) { // an entry's number (isline), then its lines (check_popu)
			android.view.View row = rows.getChildAt(i);
			// Rows that have an isNum view are entry headers and add "n:". The others add
			// "name:value", each followed by a comma.
			shown.append(row.findViewById(R.id.isNum) != null ? ((TextView) row.findViewById(R.id.isNum)).getText() + ":"
					: ((TextView) row.findViewById(R.id.check_tv_name)).getText() + ":" + ((TextView) row.findViewById(R.id.check_tv_msg)).getText()).append(",");
		}
		// Entry 2 is listed before entry 1, and entry 1's lines stay in saved order. vid 7's 销量
		// line does not appear, because only vid 6 was opened.
		assertEquals("2:,品牌:乙,1:,品牌:甲,价格:3,", shown.toString());
	}

	/** My own visit query (CheckMsg) still lists every board's items once an item's text is shown, with no error. */
	@Test
	public void myVisitQueryKeepsEveryBoardsItemsAfterAnItemsText() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		// A second board adds 陈列 (vid 4), so this query lists three items: two from board 3 and
		// one from board 4.
		store.put("storyboard", "{\"storyboardsId\":4,\"skuNo\":\"S" + user + "\",\"list\":[{\"visitName\":\"陈列\",\"visitDesc\":\"\","
				+ "\"vid\":4,\"picStatus\":0,\"irelevanceId\":\"\"}]}");
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C" + user + "\",\"customerName\":\"东门店\","
				+ "\"linkman\":\"王\",\"linkmanMobile\":\"139\",\"typeName\":\"商超\",\"severalStores\":\"1\",\"singleFee\":\"0\"}");
		SharedPrefereceHelper.putString("userAisinNum", user);
		SharedPrefereceHelper.putString("Person_customerNo", "C" + user);
		SharedPrefereceHelper.putString("skuNo", "S" + user);
		SharedPrefereceHelper.putString("visitNo_check", 7);
		CheckMsg screen = Robolectric.buildActivity(CheckMsg.class).setup().get();
		final ListView items = (ListView) screen.findViewById(R.id.see_list_mylist);
		// Three rows confirm that items from both boards were listed before any text is opened.
		waitFor(() -> items.getAdapter() != null && items.getChildCount() == 3);
		items.getChildAt(1).findViewById(R.id.see_msg).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		// After the popup opens, the adapter must still hold all three items.
		assertEquals(3, items.getAdapter().getCount());
		// The check passes unless the latest toast is the parse-failure message.
		assertEquals(false, "数据解析失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}

	/** The visit item lists open on a device with Wi-Fi and no mobile radio (a Wi-Fi tablet). */
	@Test
	public void visitItemListsOpenOnADeviceWithoutAMobileRadio() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C" + user + "\",\"customerName\":\"东门店\","
				+ "\"linkman\":\"王\",\"linkmanMobile\":\"139\",\"typeName\":\"商超\",\"severalStores\":\"1\",\"singleFee\":\"0\"}");
		org.robolectric.shadows.ShadowConnectivityManager network = shadowOf((android.net.ConnectivityManager)
				RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
		// A null NetworkInfo for TYPE_MOBILE models a device with no mobile radio, while Wi-Fi is
		// reported as connected.
		network.setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
		network.setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		SharedPrefereceHelper.putString("userAisinNum", user);
		SharedPrefereceHelper.putString("skuNo", "S" + user);
		SharedPrefereceHelper.putString("customerNo", "C" + user);
		// The patrol list is built first, reading skuNo and customerNo. The manager keys set
		// afterwards are read only by the query below.
		final ListView mine = (ListView) Robolectric.buildActivity(SeeListActivity1.class).setup().get().findViewById(R.id.see_list_mylist);
		SharedPrefereceHelper.putString("Manage_personalNo", user);
		SharedPrefereceHelper.putString("Person_customerNo", "C" + user);
		SharedPrefereceHelper.putString("see_skuNo", "S" + user);
		SharedPrefereceHelper.putString("visitNo_check", 7);
		final ListView reviewed = (ListView) Robolectric.buildActivity(CheckMsg1.class).setup().get().findViewById(R.id.see_list_mylist);
		// Both lists come from board 3, so each must reach two items.
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2
				&& reviewed.getAdapter() != null && reviewed.getAdapter().getCount() == 2);
	}

	/** 离店 before any 到店 asks for the arrival first; the first 到店 then shows the arrival time it registers. */
	@Test
	public void departureAsksForTheArrivalFirstAndTheArrivalShowsItsTime() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		SharedPrefereceHelper.putString("skuNo", "S" + user);
		final SeeListActivity1 list = Robolectric.buildActivity(SeeListActivity1.class).setup().get();
		waitFor(() -> ((ListView) list.findViewById(R.id.see_list_mylist)).getAdapter() != null);
		// see_outto_layout is 离店. Tapped before any arrival, it must show a dialog asking for
		// arrival registration.
		list.findViewById(R.id.see_outto_layout).performClick();
		assertEquals("请先进行到点登记", String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// see_goto_layout is 到店. The time it shows must equal the time it stored under the "time"
		// preference.
		list.findViewById(R.id.see_goto_layout).performClick();
		assertEquals(SharedPrefereceHelper.getString("time", ""), ((TextView) list.findViewById(R.id.into_time_text)).getText().toString());
		waitFor(() -> "提交成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())); // its answer handled here
	}

	/** The patrol list (巡店任务单) of the customer C+user, opened and shown with its n items. */
	private static SeeListActivity1 openPatrolList(String user, int n) throws Exception {
		// The list reads skuNo and customerNo from preferences, so these are set before each
		// build.
		SharedPrefereceHelper.putString("skuNo", "S" + user);
		SharedPrefereceHelper.putString("customerNo", "C" + user);
		final SeeListActivity1 list = Robolectric.buildActivity(SeeListActivity1.class).setup().get();
		final ListView items = (ListView) list.findViewById(R.id.see_list_mylist);
		// The wait requires both the adapter count and the laid-out child count to equal n, so
		// that callers can use getChildAt at once.
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == n && items.getChildCount() == n);
		return list;
	}

	/** The device loses its mobile data and Wi-Fi. */
	private static void goOffline() {
		// Unlike the Wi-Fi-only test, both network types get a DISCONNECTED NetworkInfo rather
		// than none.
		org.robolectric.shadows.ShadowConnectivityManager network = shadowOf((android.net.ConnectivityManager)
				RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] {android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
			network.setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		}
	}

	/** Offline, the patrol list comes from what was loaded before, and 到店 sends the arrival with the time it shows. */
	@Test
	public void patrolArrivalTappedOfflineOnTheCachedListSendsItsTime() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		// The first open is online and loads the list from the server. The second open, after
		// goOffline, must show the same two items without the server.
		openPatrolList(user, 2);
		goOffline();
		SeeListActivity1 list = openPatrolList(user, 2);
		list.findViewById(R.id.see_goto_layout).performClick();
		waitFor(() -> "提交成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		String arrival = null;
		// The last shopVisit row whose text contains this user's skuNo wins. Its basevisit.inTime
		// is read through Store.text.
		for (com.google.gson.JsonObject row : store.rows("shopVisit")) {
			if (row.toString().contains("\"skuNo\":\"S" + user + "\"")) arrival = Store.text(row.getAsJsonObject("basevisit").get("inTime"));
		}
		// The arrival time sent while offline must equal the time shown on screen.
		assertEquals(((TextView) list.findViewById(R.id.into_time_text)).getText().toString(), arrival);
	}

	/** A customer's patrol list opened three times, the last after the office added a task, shows that task offline. */
	@Test
	public void patrolListOfflineShowsTheListLastLoaded() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		openPatrolList(user, 2);
		openPatrolList(user, 2);
		// Board 4 is added only after two online opens, so the next online open shows three items.
		store.put("storyboard", "{\"storyboardsId\":4,\"skuNo\":\"S" + user + "\",\"inShop\":1,\"outShop\":1,\"inShopStatus\":0,"
				+ "\"list\":[{\"visitName\":\"陈列\",\"visitDesc\":\"\",\"vid\":4,\"picStatus\":0,\"irelevanceId\":\"\"}]}");
		openPatrolList(user, 3);
		goOffline();
		// Offline, the list must show the three items of the last load, not the two of the earlier
		// ones.
		openPatrolList(user, 3);
	}

	/** A row the list hands back for another item (as it does when rows scroll out and in) shows that item's tick. */
	@Test
	public void patrolItemsRecycledRowShowsItsItemsTick() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		SharedPrefereceHelper.putString("1", "2"); // 库存 not yet done, 竞品 done (each item's flag, under its vid)
		SharedPrefereceHelper.putString("6", "1");
		ListView items = (ListView) openPatrolList(user, 2).findViewById(R.id.see_list_mylist);
		// Row 0 is 库存, whose flag "2" must leave the tick invisible.
		android.view.View row = items.getChildAt(0);
		assertEquals(android.view.View.INVISIBLE, row.findViewById(R.id.checkbox_check).getVisibility());
		// Passing row 0 back as the convertView for position 1 (竞品, flag "1") models a recycled
		// row, which must then show the tick.
		items.getAdapter().getView(1, row, items);
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.checkbox_check).getVisibility());
	}

	/**
	 * Opening 竞品 from the patrol list shows its entries grouped under their numbers. For vid 6 the
	 * five rows are "2", 品牌：乙, "1", 品牌：甲 and 价格：3, so child 0 is "2" and child 3 is 品牌：甲, with a
	 * full-width colon.
	 */
	@Test
	public void patrolTaskDetailsShowTheChosenItemsEntriesUnderTheirNumbers() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		putRecordedText(store, user);
		SharedPrefereceHelper.putString("userAisinNum", user);
		SharedPrefereceHelper.putString("skuNo", "S" + user);
		SharedPrefereceHelper.putString("customerNo", "C" + user);
		SeeListActivity1 list = Robolectric.buildActivity(SeeListActivity1.class).setup().get();
		final ListView items = (ListView) list.findViewById(R.id.see_list_mylist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items.getAdapter() != null && items.getAdapter().getCount() == 2;
			}
		});
		// The click passes no view, and position 1 selects 竞品.
		items.performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(TaskDetailsActivity.class.getName(), intent.getComponent().getClassName());
		TaskDetailsActivity screen = Robolectric.buildActivity(TaskDetailsActivity.class, intent).setup().get();
		assertEquals("竞品", ((TextView) screen.findViewById(R.id.task_details_title)).getText().toString());
		final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.task_details_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Five rows mean two entry headers plus three text lines; vid 7's line is not
				// counted.
				return rows.getChildCount() == 5;
			}
		});
		assertEquals("2", ((TextView) rows.getChildAt(0)).getText().toString());
		assertEquals("品牌：甲", ((TextView) rows.getChildAt(3)).getText().toString());
	}
}
