/*
 * Robolectric tests of the order, goods-return, order-review and customer-expense screens, run
 * against a StubServer whose Store each test fills and then reads back to check what the screens
 * sent. setUp starts the server and stores a fresh user id and real name in shared preferences,
 * and disconnectPrinter clears the Bluetooth static fields, so each test begins as its own user
 * with no printer. Helpers build a terminal with one product, place an order through its screen,
 * pick a printer and return what was written to it, and lay lists out at phone size so their rows
 * exist. Later tests chain them: an order is placed, then reviewed, voided, searched or totalled.
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.tools.BluetoothDeviceTools;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.printer.SearchBTActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import stubserver.Store;
import stubserver.StubServer;

/** The order jobs through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The StubServer's Store, shared by all tests in the process; rows are told apart by the fresh
	 * user id below.
	 */
	private Store store;
	/**
	 * A user id unique to this test, such as "p7u12", so rows filtered by user come from this test
	 * only.
	 */
	private String user;

	@Before
	public void setUp() {
		// The screens read the logged-in user from shared preferences, so both the id and the real
		// name are set before any screen is built.
		store = StubServer.start().store();
		user = "p7u" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		// The real name is what the review screen later shows as the operator, under 业务员.
		SharedPrefereceHelper.putString("realname", "李四");
	}

	/** No printer is connected when a test starts (the connection is the app's static state). */
	@Before
	public void disconnectPrinter() throws Exception {
		// Both fields are static, so a printer picked in one test would still be connected in the
		// next; clearing them makes the print button open the printer search each time.
		for (String name : new String[] {"socket", "printerAddress"}) {
			Field field = BluetoothDeviceTools.class.getDeclaredField(name);
			field.setAccessible(true);
			// set(null, ...) writes the static field, as no instance is needed for a static field.
			field.set(null, null);
		}
	}

	/**
	 * Returns the last row of the table whose field equals the value, or null when none does; rows
	 * lacking the field are skipped, so no get() call fails on them.
	 */
	private static JsonObject last(Store store, String table, String field, String value) {
		JsonObject found = null;
		for (JsonObject row : store.rows(table)) {
			// The scan runs to the end instead of stopping at the first match, so a table with
			// several matching rows yields the newest one put.
			if (row.has(field) && value.equals(row.get(field).getAsString())) {
				found = row;
			}
		}
		return found;
	}

	/** A terminal of the province 44 made on the new-terminal form, with one product, 原味薯片 at 5.5; its number. */
	private String terminal(String name) throws Exception {
		// The customer must exist before the terminal, which is made under it in province 44.
		CustomerTerminalJobsTest.customer(store, "44", "好又多" + user);
		return CustomerTerminalJobsTest.newTerminal(store, "44", "好又多" + user, name, "原味薯片", "5.5");
	}

	/** Orders a count of the terminal's one product on the order screen, paying the amount; the screen once saved. */
	public static PlaceOrderActivity placeOrder(String terminal, String count, String paid, String lastBalance) throws Exception {
		// returnType 1 and the terminal's number and name are what the order screen reads from its
		// intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_order);
		// Two adapter items: the terminal's one product row and a summary row that holds the last
		// balance and the amount paid.
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 2);
		// Without measure and layout the RecyclerView has no child views, so getChildAt would
		// return null.
		rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 1920);
		assertEquals("原味薯片", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_productName)).getText().toString());
		// The summary row shows the balance left by the terminal's previous order, e.g. "0.0" for
		// the first order and "12.0" after an order of 22.0 paid with 10.
		assertEquals(lastBalance, ((TextView) rows.getChildAt(1).findViewById(R.id.tv_lastBalance)).getText().toString());
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_orderCount)).setText(count);
		((EditText) rows.getChildAt(1).findViewById(R.id.edt_amountPay)).setText(paid);
		// The id is spelled tv_compelete in the layout and must be kept as it stands.
		final TextView complete = (TextView) activity.findViewById(R.id.tv_compelete);
		complete.performClick();
		// The button's label turns to 打印 once the order is saved, so it is waited for before
		// returning; the same button then prints.
		CustomerTerminalJobsTest.waitFor(() -> "打印".contentEquals(complete.getText()));
		// The activity is returned still open, so a caller can press the button again to print.
		return activity;
	}

	/** An order for a terminal is saved, then printed on the printer picked for it, and marked printed on the server. */
	@Test
	public void orderIsSavedThenPrintedOnThePickedPrinter() throws Exception {
		final String terminal = terminal("东门店");
		final PlaceOrderActivity activity = placeOrder(terminal, "4", "22", "0.0");
		final TextView complete = (TextView) activity.findViewById(R.id.tv_compelete);
		// The order is found by terminal number, and last() takes the newest one, e.g. the one
		// just placed.
		JsonObject order = last(store, "order", "screentoneNo", terminal);
		assertEquals(user, order.get("userId").getAsString());
		// The message argument is the data itself, so a failure shows what was saved.
		assertTrue(order.get("data").toString(), order.get("data").toString().contains("\"quantity\":\"4\""));

		// With no printer connected, this second press opens the printer search instead of
		// printing at once.
		complete.performClick();
		InputStream printed = pickPrinter(activity);
		// The first five bytes written to the printer's socket; their values at positions 0, 1 and
		// 4 are checked as they stand.
		byte[] start = new byte[5];
		int read = 0;
		// read() may return fewer bytes than asked, so it is called until the buffer is full.
		while (read < start.length) {
			read += printed.read(start, read, start.length - read);
		}
		assertEquals(0x1b, start[0]);
		assertEquals(0x40, start[1]);
		assertEquals(0x11, start[4]);
		// The title line is compared in GBK bytes, the charset the receipt is decoded with, and
		// has as many bytes as its GBK encoding.
		byte[] title = "   示例商店\n".getBytes("GBK");
		byte[] got = new byte[title.length];
		read = 0;
		while (read < got.length) {
			read += printed.read(got, read, got.length - read);
		}
		assertEquals("   示例商店\n", new String(got, "GBK"));
		// After printing, the screen marks the order on the server; the order's row then gains a
		// "println" field.
		CustomerTerminalJobsTest.waitFor(() -> last(store, "order", "screentoneNo", terminal).has("println"));
	}

	/** The count typed for one product stays its own when its row view is reused for the next product (as the list scrolls). */
	@Test
	public void orderCountStaysWithItsProductInAReusedRow() throws Exception {
		// The customer is made first, then a terminal with two products: 原味薯片 at 5.5 and 牛肉面 at
		// 3.5.
		CustomerTerminalJobsTest.customer(store, "44", "好又多" + user);
		// The second product's id is taken from the Store, so its barcode id stays unique to this
		// test.
		ItemBarcode second = new ItemBarcode();
		second.setId("b" + store.nextId());
		second.setProductName("牛肉面");
		second.setInitialPrice("3.5");
		String terminal = CustomerTerminalJobsTest.newTerminal(store, "44", "好又多" + user, "东门店", "原味薯片", "5.5", second);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_order);
		// Three adapter items: the two product rows and the summary row.
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 3);
		rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 1920);
		assertEquals("原味薯片", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_productName)).getText().toString());
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_orderCount)).setText("4");
		// The shown total is 4 times 5.5, which is 22.0.
		assertEquals("22.0", ((TextView) activity.findViewById(R.id.tv_placeCount)).getText().toString());
		// The first product's holder is taken so it can be bound again to the next product, as a
		// scrolling list reuses a row's view.
		RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
		// Binding position 1 into position 0's holder makes its count box show 牛肉面; the text
		// change this causes in the box must not be taken as a count for 牛肉面.
		rows.getAdapter().bindViewHolder(first, 1); // 牛肉面, in the view 原味薯片 used
		assertEquals("牛肉面", ((TextView) first.itemView.findViewById(R.id.tv_productName)).getText().toString());
		// The total is still 22.0: if the 4 had moved to 牛肉面, 4 times 3.5, or 14.0, would have
		// entered it.
		assertEquals("22.0", ((TextView) activity.findViewById(R.id.tv_placeCount)).getText().toString());
	}

	/** A product added with 进场条码 joins the order's rows once, and those listed already stay listed once. */
	@Test
	public void productAddedOnTheOrderIsListedOnce() throws Exception {
		String terminal = terminal("东门店");
		// blocNo is set so the barcode lookup matches the rows put below under the user's id.
		SharedPrefereceHelper.putString("blocNo", user);
		// The terminal's product already has a barcode id; a barcode row with that id stands for
		// the product already listed.
		String listed = Store.text(store.find("screentoneProduct", "screentoneNo", terminal).get("barCodeId"));
		store.put("barcode", "{\"id\":\"" + listed + "\",\"blocNo\":\"" + user + "\",\"productName\":\"原味薯片\"}");
		// A second barcode, 可乐, with no id, is the product not yet on the order.
		store.put("barcode", "{\"blocNo\":\"" + user + "\",\"productName\":\"可乐\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_order);
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 2);
		// btn_file opens the screen for adding a product, started for a result.
		activity.findViewById(R.id.btn_file).performClick();
		Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The add screen is not run; its result intent, carrying 可乐 for this terminal, is built by
		// VisitJobsTest.carry and delivered as RESULT_OK.
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, VisitJobsTest.carry(terminal, "可乐"));
		phoneSized(rows);
		// Three items after the add: 原味薯片, the added 可乐 and the summary row; 原味薯片 is not listed
		// twice.
		assertEquals(3, rows.getAdapter().getItemCount());
		assertEquals("原味薯片", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_productName)).getText().toString());
		assertEquals("可乐", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_productName)).getText().toString());
	}

	/** Picks a printer in the printer search that the screen opened (none being connected); what the screen then printed. */
	private static InputStream pickPrinter(Activity activity) throws Exception {
		// The shadow Bluetooth adapter is enabled and given one bonded device, so the search
		// screen has a row to pick.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:66")));
		// The screen must have started the printer search for a result, which is true only while
		// no printer is connected.
		Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SearchBTActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is built with the same intent so the result can be delivered against
		// it.
		final Activity picker = Robolectric.buildActivity(SearchBTActivity.class, search).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.lv_content)).performItemClick(0);
		// Picking a device makes the search screen finish with a result code, which is then handed
		// back to the screen that started it.
		CustomerTerminalJobsTest.waitFor(() -> picker.isFinishing());
		shadowOf(activity).receiveResult(search, shadowOf(picker).getResultCode(), null);
		// The screen connects through the static socket field; the shadow socket's output sink
		// holds every byte the screen wrote to the printer.
		Field field = BluetoothDeviceTools.class.getDeclaredField("socket");
		field.setAccessible(true);
		return shadowOf((BluetoothSocket) field.get(null)).getOutputStreamSink();
	}

	/** The return screen lists the terminal's products, each one's box named 退货数; a return reaches the server, once, with its quantities and total;
	 *  打印 then prints its receipt and submits nothing. */
	@Test
	public void goodsReturnIsRecordedThenPrinted() throws Exception {
		// The terminal has one product, 原味薯片 at 5.5, so the return list has one row.
		final String terminal = terminal("东门店");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnGoodsActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final ReturnGoodsActivity activity = Robolectric.buildActivity(ReturnGoodsActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_return);
		// One adapter item: the return list has no summary row, unlike the order list.
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 1);
		rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 1920);
		assertEquals("原味薯片", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_productName)).getText().toString());
		// The hint is concatenated with "" so a null hint compares as the text "null" instead of
		// failing with an exception.
		assertEquals("退货数", "" + ((EditText) rows.getChildAt(0).findViewById(R.id.edt_returnCount)).getHint()); // no column header over it
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_returnCount)).setText("2");
		// The total is 2 times 5.5, shown with two decimals and a space after the currency sign:
		// "¥ 11.00".
		assertEquals("¥ 11.00", ((TextView) activity.findViewById(R.id.tv_totalAmount)).getText().toString());

		final TextView submit = (TextView) activity.findViewById(R.id.tv_subPlaceReturn);
		// The first press submits the return; once saved, the button's label turns to 打印.
		submit.performClick();
		CustomerTerminalJobsTest.waitFor(() -> "打印".contentEquals(submit.getText()));
		// The newest return row for this user; its terminal, quantity and product number must
		// match what was entered.
		JsonObject recorded = last(store, "salesReturn", "userId", user);
		assertEquals(terminal, recorded.get("screentoneNo").getAsString());
		String data = recorded.get("data").toString();
		// The terminal's product number is read from the Store, since the return's data must name
		// that product.
		String product = Store.text(store.find("screentoneProduct", "screentoneNo", terminal).get("productNo"));
		assertTrue(data, data.contains("\"quantity\":\"2\"") && data.contains("\"productNo\":\"" + product + "\""));

		// The second press prints; with no printer connected, it opens the printer search first.
		submit.performClick();
		InputStream printed = pickPrinter(activity);
		// available() gives the bytes written so far, and the whole receipt is read in one call.
		byte[] receipt = new byte[printed.available()];
		printed.read(receipt);
		String text = new String(receipt, "GBK");
		// The receipt line shows name, quantity, price and amount: 2 times 5.5 is 11.0.
		assertTrue(text, text.contains("退货单号：" + recorded.get("salesReturnNum").getAsString() + "\n") && text.contains("原味薯片 2   5.5  11.0"));
		// The main looper is run for 500 ms, so any submit queued by the print press would have
		// run before the count below.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		// Exactly one return row for this user: the print press must not submit the return again.
		assertEquals(1, store.rows("salesReturn").stream().filter(row -> row.has("userId") && user.equals(row.get("userId").getAsString())).count());
	}

	/** The return screen of 东门店 with 2 of its product entered and its detail panel (the badge) opened. */
	private ReturnGoodsActivity returnOfTwo() throws Exception {
		// The terminal is made here, so every caller gets a return screen with the one product
		// 原味薯片 at 5.5.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnGoodsActivity.class)
				.putExtra("screentoneNo", terminal("东门店")).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final ReturnGoodsActivity activity = Robolectric.buildActivity(ReturnGoodsActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_return);
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 1);
		phoneSized(rows);
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_returnCount)).setText("2");
		// Tapping the badge frame opens the detail panel that lists the entered return.
		activity.findViewById(R.id.frame_returnDetail).performClick();
		return activity;
	}

	/** Lays the list out on a phone's screen, so its rows are there. */
	private static void phoneSized(RecyclerView list) {
		// A RecyclerView creates child views only once measured and laid out; 1080 by 1920 gives a
		// phone screen with room for all rows here.
		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
	}

	/** A quantity changed in the return's detail panel (the badge) changes the shown total with it. */
	@Test
	public void returnTotalFollowsAQuantityChangedInTheDetail() throws Exception {
		final ReturnGoodsActivity activity = returnOfTwo();
		// The detail panel's list is laid out separately, as it has its own children.
		RecyclerView detail = (RecyclerView) activity.findViewById(R.id.recycler_returnDetail);
		phoneSized(detail);
		((EditText) detail.getChildAt(0).findViewById(R.id.edt_returnCount)).setText("3");
		// The main looper is idled so queued updates from the text change run before the total is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With 3 entered, the total is 3 times 5.5, or 16.50.
		assertEquals("¥ 16.50", ((TextView) activity.findViewById(R.id.tv_totalAmount)).getText().toString());
	}

	/** A quantity changed in the return's detail panel for a product with no price changes that product's row, not the first one. */
	@Test
	public void returnDetailChangeStaysWithItsProduct() throws Exception {
		String terminal = terminal("东门店");
		// A second product with no price for the same terminal, so the return list has two rows:
		// 原味薯片 and then 赠品薯片.
		store.put("screentoneProduct", "{\"screentoneNo\":\"" + terminal + "\",\"productNo\":\"f" + terminal + "\",\"productName\":\"赠品薯片\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnGoodsActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final ReturnGoodsActivity activity = Robolectric.buildActivity(ReturnGoodsActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_return);
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 2);
		phoneSized(rows);
		assertEquals("赠品薯片", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_productName)).getText().toString());
		((EditText) rows.getChildAt(1).findViewById(R.id.edt_returnCount)).setText("2");
		activity.findViewById(R.id.frame_returnDetail).performClick();
		RecyclerView detail = (RecyclerView) activity.findViewById(R.id.recycler_returnDetail);
		phoneSized(detail);
		((EditText) detail.getChildAt(0).findViewById(R.id.edt_returnCount)).setText("3");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The main list is laid out again after the change so its rows show the current values.
		phoneSized(rows);
		// Row 0, 原味薯片, must stay empty, and row 1 must show the new 3.
		assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.edt_returnCount)).getText().toString());
		assertEquals("3", ((EditText) rows.getChildAt(1).findViewById(R.id.edt_returnCount)).getText().toString());
	}

	/** 清空 in the return's detail panel empties the return, and its shown total with it. */
	@Test
	public void clearedReturnShowsNoTotal() throws Exception {
		final ReturnGoodsActivity activity = returnOfTwo();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_return);
		// 清空 in the detail panel is tv_clearDetail; it must empty every count in the main list
		// too.
		activity.findViewById(R.id.tv_clearDetail).performClick();
		phoneSized(rows);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) rows.getChildAt(0).findViewById(R.id.edt_returnCount)).getText().toString());
		// With no counts left, the total is ¥ 0.00.
		assertEquals("¥ 0.00", ((TextView) activity.findViewById(R.id.tv_totalAmount)).getText().toString());
	}

	/** A return screen opened for an order (not a plain return) leaves no Bluetooth receiver registered once closed. */
	@Test
	public void orderReturnScreenLeavesNoReceiver() throws Exception {
		// TYPE_RETURN_ORDER opens the screen for an order instead of a plain return, the case
		// whose receiver is checked here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnGoodsActivity.class).putExtra("screentoneNo", terminal("东门店"))
				.putExtra("screentoneName", "东门店").putExtra("returnType", ReturnGoodsActivity.TYPE_RETURN_ORDER);
		// setup() then destroy() runs the screen's whole life, so any receiver it registered and
		// kept would still be listed.
		Robolectric.buildActivity(ReturnGoodsActivity.class, intent).setup().destroy();
		// Every receiver still registered with the application is checked, and none may listen for
		// Bluetooth state changes.
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertTrue(!wrapper.getIntentFilter().hasAction(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
	}

	/** The creator voids an order from its detail screen, and the server drops it. */
	@Test
	public void creatorVoidsAnOrder() throws Exception {
		String terminal = terminal("东门店");
		placeOrder(terminal, "4", "22", "0.0");
		// The order is looked up by screentone_no here, a second key for the terminal number in
		// the order row, and its orderFormId is kept to check the removal.
		String orderId = last(store, "order", "screentone_no", terminal).get("orderFormId").getAsString();
		EndCustomerOrderActivity orders = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		final RecyclerView details = (RecyclerView) orders.findViewById(R.id.recycler_tab_orderDetailList);
		// Two items: the table's header and the one order line.
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 2);
		// Row 1 is the order line; its left content, the name column, opens the order's detail
		// screen for a result.
		row(details, 1).getLeftContent().performClick();
		Intent intent = shadowOf(orders).getNextStartedActivityForResult().intent;
		final EndCustomerOrderDetailActivity activity = Robolectric.buildActivity(EndCustomerOrderDetailActivity.class, intent).setup().get();
		final RecyclerView table = (RecyclerView) activity.findViewById(R.id.frv_order);
		// The detail table also holds its header and one product row.
		CustomerTerminalJobsTest.waitFor(() -> table.getAdapter().getItemCount() == 2);

		// The set button opens a dialog with a delete button, which opens a confirm dialog whose
		// ok confirms; each is the latest dialog when clicked.
		activity.findViewById(R.id.set).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		CustomerTerminalJobsTest.waitFor(() -> activity.isFinishing());
		// The detail screen finishes with RESULT_OK, and last() finding no row means the server
		// dropped the order.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(null, last(store, "order", "orderFormId", orderId));
	}

	/** The table row at an adapter position (0 is the header) of a laid-out table. */
	private static AdapterViewHolder row(RecyclerView table, int position) {
		// findViewHolderForAdapterPosition returns null for rows not laid out, so the table is
		// laid out at phone size before each lookup.
		table.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 1080, 1920);
		// The cast holds for the table rows, including position 0 only if the header uses the same
		// holder; callers use it for rows 1 and up.
		return (AdapterViewHolder) table.findViewHolderForAdapterPosition(position);
	}

	/** Two orders placed on the order screen; the second shows the first's balance; the review lists both with the
	 *  terminal's name, counts, totals and operator, each figure under its heading, a line opens its detail with its products,
	 *  the totals tab sums the terminal's month. */
	@Test
	public void placedOrdersShowInReviewAndTotals() throws Exception {
		final String terminal = terminal("东门店");
		// The user's area row gives the province name shown on the totals tab, and the user row
		// gives the operator name shown on each order line.
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"广东省\"}");
		store.put("user", "{\"username1\":\"" + user + "\",\"realname\":\"李四\"}");
		// First order: 4 at 5.5 is 22.0, paid 10, leaving a balance of 12.0.
		placeOrder(terminal, "4", "10", "0.0");
		// Second order: its screen shows the first's balance, 12.0, and it orders 2 at 5.5, 11.0,
		// paying nothing.
		placeOrder(terminal, "2", "0", "12.0");

		final EndCustomerOrderActivity activity = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		final RecyclerView details = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderDetailList);
		// Three items: the header and the two orders.
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 3);
		AdapterViewHolder line = row(details, 1);
		assertEquals("东门店", ((TextView) line.getRootView().findViewById(R.id.tv_endCustomerName)).getText().toString());
		// Row 1 is the first order: count 4 at tab 2 and amount ¥ 22.00 at tab 4; row 2 is the
		// second order, at ¥ 11.00.
		assertEquals("4", line.getTab_tv()[2].getText().toString());
		assertEquals("¥ 22.00", line.getTab_tv()[4].getText().toString());
		assertEquals("¥ 11.00", row(details, 2).getTab_tv()[4].getText().toString());
		android.view.ViewGroup head = (android.view.ViewGroup) details.findViewHolderForAdapterPosition(0).itemView;
		// Tab i sits under header child i+1, as child 0 heads the name column; the widths must
		// match so each figure lines up under its heading.
		assertEquals(head.getChildAt(1).getWidth(), line.getTab_tv()[0].getWidth());
		// By that offset, header child 7, 上次结余, heads tab 6, and header child 12, 业务员, heads tab
		// 11, where the operator's name 李四 is shown.
		assertEquals("上次结余", ((TextView) head.getChildAt(7)).getText().toString());
		assertEquals("业务员", ((TextView) head.getChildAt(12)).getText().toString());
		assertEquals("李四", line.getTab_tv()[11].getText().toString());
		// Row 2, the second order, opens its detail screen for a result.
		row(details, 2).getLeftContent().performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		EndCustomerOrderDetailActivity detail = Robolectric.buildActivity(EndCustomerOrderDetailActivity.class, intent).setup().get();
		// The second order's detail shows its count of 2 and the balance of 12.0 carried from the
		// first.
		assertEquals("2件", ((TextView) detail.findViewById(R.id.tv_productNum)).getText().toString());
		assertEquals("¥12.0", ((TextView) detail.findViewById(R.id.tv_lastBalance)).getText().toString());
		assertEquals("已完结", ((TextView) detail.findViewById(R.id.tv_orderStatus)).getText().toString()); // as the order lists show its status
		final RecyclerView table = (RecyclerView) detail.findViewById(R.id.frv_order);
		// Two items in the detail table: its header and the one product row.
		CustomerTerminalJobsTest.waitFor(() -> table.getAdapter().getItemCount() == 2);
		assertEquals("原味薯片", ((TextView) row(table, 1).getRootView().findViewById(R.id.tv_endCustomerName)).getText().toString());
		assertEquals("2", row(table, 1).getTab_tv()[2].getText().toString());

		// The totals tab loads the user's area and shows its province name before its list.
		activity.findViewById(R.id.tv_totalOrder).performClick();
		CustomerTerminalJobsTest.waitFor(() -> "广东省".contentEquals(((TextView) activity.findViewById(R.id.tv_areaOrChainStore)).getText()));
		final RecyclerView totals = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderTotalList);
		// Two items: the header and one line for the terminal.
		CustomerTerminalJobsTest.waitFor(() -> totals.getAdapter().getItemCount() == 2);
		assertEquals("东门店", ((TextView) row(totals, 1).getRootView().findViewById(R.id.tv_endCustomerName)).getText().toString());
		// The month's total is 22.00 plus 11.00, or ¥ 33.00.
		assertEquals("¥ 33.00", row(totals, 1).getTab_tv()[0].getText().toString());
		// Header child 6, 订货数, heads tab 5, which shows 4 plus 2 ordered, 6.
		assertEquals("订货数", ((TextView) ((android.view.ViewGroup) totals.findViewHolderForAdapterPosition(0).itemView).getChildAt(6)).getText().toString());
		assertEquals("6", row(totals, 1).getTab_tv()[5].getText().toString());
	}

	/** The totals tab counts under 条码数 the products ordered in the month shown, not those of the terminal's order of the month before. */
	@Test
	public void orderTotalsCountTheProductsOfTheMonthOnly() throws Exception {
		// A fresh area id keeps this test's totals apart from terminals other tests made in
		// province 44.
		String area = "a" + store.nextId();
		CustomerTerminalJobsTest.customer(store, area, "好又多" + user);
		String terminal = CustomerTerminalJobsTest.newTerminal(store, area, "好又多" + user, "东门店", "原味薯片", "5.5");
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"" + area + "\",\"provinceName\":\"广东省\"}");
		// Calendar.add with MONTH -1 rolls the year back as well when needed, so January gives
		// December of the year before.
		java.util.Calendar before = java.util.Calendar.getInstance();
		before.add(java.util.Calendar.MONTH, -1); // another user's order of 牛肉面 the month before
		// The order row carries both terminal keys, screentoneNo and screentone_no, and a
		// createTime in the previous month.
		store.put("order", "{\"screentoneNo\":\"" + terminal + "\",\"screentone_no\":\"" + terminal + "\",\"createTime\":\""
				+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(before.getTime()) + "\",\"data\":[{\"productName\":\"牛肉面\",\"quantity\":\"3\",\"price\":\"3.5\"}]}");
		placeOrder(terminal, "4", "22", "0.0");
		final EndCustomerOrderActivity activity = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		activity.findViewById(R.id.tv_totalOrder).performClick();
		// The totals list may be created only after the tab is tapped, so its presence is checked
		// before its adapter.
		CustomerTerminalJobsTest.waitFor(() -> activity.findViewById(R.id.recycler_tab_orderTotalList) != null
				&& ((RecyclerView) activity.findViewById(R.id.recycler_tab_orderTotalList)).getAdapter().getItemCount() == 2);
		RecyclerView totals = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderTotalList);
		// Tab 1 shows ¥ 10.50, the previous month's 3 at 3.5, while tab 6, under 条码数, counts 1,
		// only this month's 原味薯片 and not 牛肉面.
		assertEquals("¥ 10.50", row(totals, 1).getTab_tv()[1].getText().toString());
		assertEquals("1", row(totals, 1).getTab_tv()[6].getText().toString());
	}

	/**
	 * Returns the quarter fragment's customer list, or null while that fragment has no view; the
	 * month list shares the id cstFullShowListView, so the fragment type tells them apart.
	 */
	private static android.view.ViewGroup quarter(EndCustomerCostActivity activity) {
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof com.dorvonor.china.jstx.fragment.EndCustomerCostQuarterFragment && fragment.getView() != null) {
				return (android.view.ViewGroup) fragment.getView().findViewById(R.id.cstFullShowListView);
			}
		}
		return null;
	}

	/** The month tab lists the period's customers; a customer opens its terminal lines with their terminal type; the quarter tab asks for the quarter. */
	@Test
	public void terminalExpensesByMonthAndQuarter() throws Exception {
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added to get the month the expense rows use, from
		// 1 to 12.
		int month = now.get(java.util.Calendar.MONTH) + 1;
		String year = String.valueOf(now.get(java.util.Calendar.YEAR));
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"广东省\"}");
		// The month expense's id, "c" plus the user id, links it to the expense detail row below
		// through customerId.
		store.put("expense", "{\"id\":\"c" + user + "\",\"userId\":\"" + user + "\",\"provinceId\":\"44\",\"name\":\"好又多\",\"type\":\"month\","
				+ "\"typeNum\":\"" + month + "\",\"selectYear\":\"" + year + "\"}");
		// The quarter number is (month + 2) / 3 in integer division: month 5 gives 7 / 3 = 2,
		// month 12 gives 14 / 3 = 4.
		store.put("expense", "{\"userId\":\"" + user + "\",\"provinceId\":\"44\",\"name\":\"华润\",\"type\":\"quarter\","
				+ "\"typeNum\":\"" + ((month + 2) / 3) + "\",\"selectYear\":\"" + year + "\"}");
		store.put("expenseDetail", "{\"customerId\":\"c" + user + "\",\"periodType\":\"month\",\"type\":\"商超\",\"typeNum\":\"" + month + "\","
				+ "\"selectYear\":\"" + year + "\",\"screentoneNo\":\"s1\","
				+ "\"screentoneName\":\"东门店\",\"productType\":\"薯片\",\"planSellCount\":100,\"actualSellCount\":80}");
		final EndCustomerCostActivity activity = Robolectric.buildActivity(EndCustomerCostActivity.class).setup().get();
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		// One customer for the month: the quarter row is of another period type and is not listed
		// on the month tab.
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 1);
		assertEquals("好又多", ((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// Tapping the customer's name loads its terminal lines and shows them in its tsv_sheet.
		customers.getChildAt(0).findViewById(R.id.tv_name).performClick();
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildAt(0).findViewById(R.id.tsv_sheet).getVisibility() == android.view.View.VISIBLE);
		// Row 0 of the right-hand list shows the terminal's name in tv2 and the line's type in
		// tv3.
		ListView lines = (ListView) customers.getChildAt(0).findViewById(R.id.tsv_sheet).findViewById(R.id.lv_right);
		assertEquals("东门店", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv2)).getText().toString());
		assertEquals("商超", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv3)).getText().toString());

		((android.widget.RadioButton) activity.findViewById(R.id.rb_quarter)).setChecked(true);
		// Checking the quarter button swaps in the quarter fragment, whose list must show the one
		// quarter customer, 华润.
		CustomerTerminalJobsTest.waitFor(() -> quarter(activity) != null && quarter(activity).getChildCount() == 1);
		assertEquals("华润", ((TextView) quarter(activity).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	/** A month picked on the month tab is still the one shown after a look at the quarter tab. */
	@Test
	public void pickedMonthStaysAfterTheQuarterTab() throws Exception {
		java.util.Calendar now = java.util.Calendar.getInstance();
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"广东省\"}");
		store.put("expense", "{\"userId\":\"" + user + "\",\"provinceId\":\"44\",\"name\":\"本月客户\",\"type\":\"month\","
				+ "\"typeNum\":\"" + (now.get(java.util.Calendar.MONTH) + 1) + "\",\"selectYear\":\"" + now.get(java.util.Calendar.YEAR) + "\"}");
		// A month expense of an earlier year, reachable only by picking that month in the date
		// dialog.
		store.put("expense", "{\"userId\":\"" + user + "\",\"provinceId\":\"44\",\"name\":\"三月客户\",\"type\":\"month\","
				+ "\"typeNum\":\"3\",\"selectYear\":\"2020\"}");
		final EndCustomerCostActivity activity = Robolectric.buildActivity(EndCustomerCostActivity.class).setup().get();
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 1);
		activity.findViewById(R.id.tv_type).performClick();
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2020, 2, 1);
		picker.findViewById(R.id.ok).performClick();
		// The month list reloads with the picked month's one customer, 三月客户.
		CustomerTerminalJobsTest.waitFor(() -> "三月客户".contentEquals(((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText()));

		((android.widget.RadioButton) activity.findViewById(R.id.rb_quarter)).setChecked(true);
		((android.widget.RadioButton) activity.findViewById(R.id.rb_month)).setChecked(true);
		// After a look at the quarter tab, the month tab's label still shows the picked month.
		assertEquals("2020年03月", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
		// The list must again hold only 三月客户, not the current month's customer.
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 1
				&& "三月客户".contentEquals(((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText()));
	}

	/** The quarter dialog, opened before any quarter was picked, stays open on 确定 until one is chosen. */
	@Test
	public void quarterDialogWaitsForAQuarter() throws Exception {
		EndCustomerCostActivity activity = expenses("好又多");
		((android.widget.RadioButton) activity.findViewById(R.id.rb_quarter)).setChecked(true);
		activity.findViewById(R.id.tv_type).performClick();
		android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// With no quarter chosen, 确定 leaves the dialog showing.
		picker.findViewById(R.id.ok).performClick();
		assertTrue(picker.isShowing());
		((android.widget.RadioButton) picker.findViewById(R.id.rb_second)).setChecked(true);
		// Once rb_second is checked, the same 确定 closes the dialog.
		picker.findViewById(R.id.ok).performClick();
		assertTrue(!picker.isShowing());
	}

	/** This month's expenses of the customers named, in my area, as the office would have booked them; their screen open. */
	private EndCustomerCostActivity expenses(String... names) throws Exception {
		// The rows use the current month and year, so the expense screen lists them on its default
		// month tab.
		java.util.Calendar now = java.util.Calendar.getInstance();
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"广东省\"}");
		// One month expense row per name, all in area 44 and owned by the test's user.
		for (String name : names) {
			store.put("expense", "{\"userId\":\"" + user + "\",\"provinceId\":\"44\",\"name\":\"" + name + "\",\"type\":\"month\","
					+ "\"typeNum\":\"" + (now.get(java.util.Calendar.MONTH) + 1) + "\",\"selectYear\":\"" + now.get(java.util.Calendar.YEAR) + "\"}");
		}
		return Robolectric.buildActivity(EndCustomerCostActivity.class).setup().get();
	}

	/** After pulling up the month's second page of customers, a search lists only the customer it finds. */
	@Test
	public void expenseSearchAfterTheSecondPageListsOnlyWhatItFinds() throws Exception {
		String[] names = new String[11];
		// Eleven customers, 好又多10 to 好又多20, stored at indexes 0 to 10; one more than the first
		// page, which shows ten.
		for (int i = 10; i < 21; i++) {
			names[i - 10] = "好又多" + i;
		}
		EndCustomerCostActivity activity = expenses(names);
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 10);
		com.handmark.pulltorefresh.library.PullToRefreshScrollView list = (com.handmark.pulltorefresh.library.PullToRefreshScrollView) activity.findViewById(R.id.refresh_scrollview);
		// The scroll view is scrolled to its bottom, where a drag upward pulls up the next page.
		list.getRefreshableView().scrollTo(0, list.getRefreshableView().getChildAt(0).getHeight());
		long time = android.os.SystemClock.uptimeMillis();
		// DOWN at y 1000, then MOVE and UP at y 400 at x 10: a drag of 600 pixels upward, all with
		// the same event time.
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP}) {
			list.onTouchEvent(android.view.MotionEvent.obtain(time, time, action, 10, action == android.view.MotionEvent.ACTION_DOWN ? 1000 : 400, 0));
		}
		// The second page adds the eleventh customer.
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 11);
		((EditText) activity.findViewById(R.id.et_search)).setText("好又多15");
		// Any change of the count is waited for first, so a search that leaves extra rows fails
		// the count assertion below instead of waiting out.
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() != 11);
		assertEquals(1, customers.getChildCount());
		assertEquals("好又多15", ((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	/** A search narrows this month's customers; clearing the search box lists them all again. */
	@Test
	public void clearedExpenseSearchListsAllCustomers() throws Exception {
		EndCustomerCostActivity activity = expenses("好又多超市", "华润万家店");
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 2);
		((EditText) activity.findViewById(R.id.et_search)).setText("华润万家店");
		// The search narrows the two customers to the one named 华润万家店.
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 1);
		// ivClearText empties the search box, which must bring back both customers.
		activity.findViewById(R.id.ivClearText).performClick();
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 2);
	}

	/** A short name typed and 搜索 tapped, or the keyboard's action key pressed, narrows this month's customers to it. */
	@Test
	public void expenseSearchButtonNarrowsTheCustomers() throws Exception {
		EndCustomerCostActivity activity = expenses("好又多", "华润");
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 2);
		((EditText) activity.findViewById(R.id.et_search)).setText("华润");
		// 搜索 is tapped with a two-character name; the button searches it, narrowing to 华润.
		activity.findViewById(R.id.search).performClick();
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 1);
		assertEquals("华润", ((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		((EditText) activity.findViewById(R.id.et_search)).setText("好又多");
		// VisitJobsTest.pressItsActionKey presses the keyboard's action key on the box; it must
		// search 好又多 in the same way.
		VisitJobsTest.pressItsActionKey((EditText) activity.findViewById(R.id.et_search));
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 1 && "好又多".contentEquals(((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText()));
	}

	/** A search narrows this month's order lines; one that finds none empties the table; cut by hand to two characters, it lists them all again. */
	@Test
	public void orderSearchNarrowsTheLines() throws Exception {
		for (String name : new String[] {"东门店", "西门店"}) {
			// One order line per terminal, each of 1 at 5.5, paid in full.
			placeOrder(terminal(name), "1", "5.5", "0.0");
		}
		final EndCustomerOrderActivity activity = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		final RecyclerView details = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderDetailList);
		// Three items: the header and the two order lines.
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 3);
		EditText search = (EditText) activity.findViewById(R.id.et_search);
		search.setText("西门店");
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 2);
		assertEquals("西门店", ((TextView) row(details, 1).getRootView().findViewById(R.id.tv_endCustomerName)).getText().toString());
		search.setText("北门店");
		// A search finding nothing leaves only the header and shows a toast.
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 1);
		assertEquals("无订单数据！！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// delete(2, 3) removes the third character, leaving 北门; at two characters, text typed
		// alone stops narrowing, so all lines are listed.
		search.getText().delete(2, 3); // cut by hand to two characters: all the month's lines again
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 3);
	}

	/** A short name typed and 搜索 tapped, or the keyboard's action key pressed, narrows this month's order lines to it. */
	@Test
	public void orderSearchButtonNarrowsTheLines() throws Exception {
		// 西店 is a two-character name, so only the button or the action key searches it, unlike
		// text typed alone in the test above.
		for (String name : new String[] {"东门店", "西店"}) {
			placeOrder(terminal(name), "1", "5.5", "0.0");
		}
		final EndCustomerOrderActivity activity = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		final RecyclerView details = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderDetailList);
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 3);
		assertEquals("订单", ((TextView) activity.findViewById(R.id.client)).getText().toString()); // its title
		((EditText) activity.findViewById(R.id.et_search)).setText("西店");
		activity.findViewById(R.id.search).performClick();
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 2);
		// After the button search, row 1 is the single matching line, 西店.
		assertEquals("西店", ((TextView) row(details, 1).getRootView().findViewById(R.id.tv_endCustomerName)).getText().toString());
		((EditText) activity.findViewById(R.id.et_search)).setText("东门");
		// 东门 is two characters too; the action key must narrow the lines to 东门店.
		VisitJobsTest.pressItsActionKey((EditText) activity.findViewById(R.id.et_search));
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 2
				&& "东门店".contentEquals(((TextView) row(details, 1).getRootView().findViewById(R.id.tv_endCustomerName)).getText()));
	}

	/** A search on 订单明细 is gone with the emptied search box after a look at 订单汇总: all the month's lines are listed again. */
	@Test
	public void orderSearchEndsWithALookAtTheTotals() throws Exception {
		for (String name : new String[] {"东门店", "西门店"}) {
			placeOrder(terminal(name), "1", "5.5", "0.0");
		}
		final EndCustomerOrderActivity activity = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		final RecyclerView details = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderDetailList);
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 3);
		((EditText) activity.findViewById(R.id.et_search)).setText("西门店");
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 2);
		// Switching to 订单汇总 and back to 订单明细 must empty the search box and list all the month's
		// lines again.
		activity.findViewById(R.id.tv_totalOrder).performClick();
		activity.findViewById(R.id.tv_detailOrder).performClick();
		assertEquals("", ((EditText) activity.findViewById(R.id.et_search)).getText().toString());
		CustomerTerminalJobsTest.waitFor(() -> details.getAdapter().getItemCount() == 3);
	}

	/** Picking another area reloads the expenses for it. */
	@Test
	public void pickedAreaReloadsTheExpenses() throws Exception {
		java.util.Calendar now = java.util.Calendar.getInstance();
		// The area row's province name, 外省, differs from what the area list shows, so the label's
		// change below shows the pick took effect.
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"外省\"}");
		// One month expense in each of areas 44 and 1; only area 44's, 客户44, is listed at first.
		for (String area : new String[] {"44", "1"}) {
			store.put("expense", "{\"userId\":\"" + user + "\",\"provinceId\":\"" + area + "\",\"name\":\"客户" + area + "\",\"type\":\"month\","
					+ "\"typeNum\":\"" + (now.get(java.util.Calendar.MONTH) + 1) + "\",\"selectYear\":\"" + now.get(java.util.Calendar.YEAR) + "\"}");
		}
		EndCustomerCostActivity activity = Robolectric.buildActivity(EndCustomerCostActivity.class).setup().get();
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		CustomerTerminalJobsTest.waitFor(() -> customers.getChildCount() == 1);
		activity.findViewById(R.id.tv_areaOrChainStore).performClick();
		// Tapping the area label opens a dialog whose list is filled after a load, so it is waited
		// for before picking.
		final ListView areas = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.content_listview);
		CustomerTerminalJobsTest.waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		// Picking the first area must reload the expenses for area 1 and set the label to 广东省.
		shadowOf(areas).performItemClick(0);
		CustomerTerminalJobsTest.waitFor(() -> "客户1".contentEquals(((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText()));
		assertEquals("广东省", ((TextView) activity.findViewById(R.id.tv_areaOrChainStore)).getText().toString());
	}
}
