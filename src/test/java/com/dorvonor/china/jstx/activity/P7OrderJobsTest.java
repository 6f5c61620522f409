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

/** The order jobs (P7) through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class P7OrderJobsTest {
	private Store store;
	private String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = "p7u" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		SharedPrefereceHelper.putString("realname", "李四");
	}

	/** No printer is connected when a test starts (the connection is the app's static state). */
	@Before
	public void disconnectPrinter() throws Exception {
		for (String name : new String[] {"socket", "printerAddress"}) {
			Field field = BluetoothDeviceTools.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private static JsonObject last(Store store, String table, String field, String value) {
		JsonObject found = null;
		for (JsonObject row : store.rows(table)) {
			if (row.has(field) && value.equals(row.get(field).getAsString())) {
				found = row;
			}
		}
		return found;
	}

	/** G1: an order for a terminal is saved, then printed on the printer picked for it. */
	@Test
	public void orderIsSavedThenPrintedOnThePickedPrinter() throws Exception {
		final String terminal = "s" + store.nextId();
		store.put("screentoneProduct", "{\"screentoneNo\":\"" + terminal + "\",\"id\":\"p1\",\"name\":\"原味薯片\","
				+ "\"initialPrice\":\"5.5\",\"packingType\":\"袋\"}");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:66")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_order);
		P5JobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 2);
		rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 1920);
		assertEquals("原味薯片", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_productName)).getText().toString());
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_orderCount)).setText("4");
		((EditText) rows.getChildAt(1).findViewById(R.id.edt_amountPay)).setText("22");

		final TextView complete = (TextView) activity.findViewById(R.id.tv_compelete);
		complete.performClick();
		P5JobsTest.waitFor(() -> "打印".contentEquals(complete.getText()));
		JsonObject order = last(store, "order", "screentoneNo", terminal);
		assertEquals(user, order.get("userId").getAsString());
		assertTrue(order.get("data").toString(), order.get("data").toString().contains("\"quantity\":\"4\""));

		complete.performClick();
		Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SearchBTActivity.class.getName(), search.getComponent().getClassName());
		final Activity picker = Robolectric.buildActivity(SearchBTActivity.class, search).setup().get();
		shadowOf((ListView) picker.findViewById(R.id.lv_content)).performItemClick(0);
		P5JobsTest.waitFor(() -> picker.isFinishing());
		shadowOf(activity).receiveResult(search, shadowOf(picker).getResultCode(), null);

		Field field = BluetoothDeviceTools.class.getDeclaredField("socket");
		field.setAccessible(true);
		InputStream printed = shadowOf((BluetoothSocket) field.get(null)).getOutputStreamSink();
		byte[] start = new byte[5];
		int read = 0;
		while (read < start.length) {
			read += printed.read(start, read, start.length - read);
		}
		assertEquals(0x1b, start[0]);
		assertEquals(0x40, start[1]);
		assertEquals(0x11, start[4]);
		byte[] title = "   示例商店\n".getBytes("GBK");
		byte[] got = new byte[title.length];
		read = 0;
		while (read < got.length) {
			read += printed.read(got, read, got.length - read);
		}
		assertEquals("   示例商店\n", new String(got, "GBK"));
	}

	/** G2: a goods return of a terminal's products reaches the server with its quantities and total. */
	@Test
	public void goodsReturnIsRecorded() throws Exception {
		final String terminal = "s" + store.nextId();
		store.put("salesReturn", "{\"screentoneNo\":\"" + terminal + "\",\"productNo\":\"p1\",\"productName\":\"原味薯片\","
				+ "\"price\":\"5.5\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnGoodsActivity.class)
				.putExtra("screentoneNo", terminal).putExtra("screentoneName", "东门店").putExtra("returnType", 1);
		final ReturnGoodsActivity activity = Robolectric.buildActivity(ReturnGoodsActivity.class, intent).setup().get();
		final RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recycler_return);
		P5JobsTest.waitFor(() -> rows.getAdapter().getItemCount() == 1);
		rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 1080, 1920);
		assertEquals("原味薯片", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_productName)).getText().toString());
		((EditText) rows.getChildAt(0).findViewById(R.id.edt_returnCount)).setText("2");
		assertEquals("¥ 11.00", ((TextView) activity.findViewById(R.id.tv_totalAmount)).getText().toString());

		final TextView submit = (TextView) activity.findViewById(R.id.tv_subPlaceReturn);
		submit.performClick();
		P5JobsTest.waitFor(() -> "打印".contentEquals(submit.getText()));
		JsonObject recorded = last(store, "salesReturn", "userId", user);
		assertEquals(terminal, recorded.get("screentoneNo").getAsString());
		String data = recorded.get("data").toString();
		assertTrue(data, data.contains("\"quantity\":\"2\"") && data.contains("\"productNo\":\"p1\""));
	}

	/** G3: the creator voids an order from its detail screen, and the server drops it. */
	@Test
	public void creatorVoidsAnOrder() throws Exception {
		String orderId = "o" + store.nextId();
		store.put("order", "{\"id\":\"" + orderId + "\",\"orderFormId\":\"" + orderId + "\",\"user_id\":\"" + user + "\","
				+ "\"totalPrice\":\"22\",\"packingType\":\"袋\",\"orderFormChilds\":[{\"id\":\"c1\",\"order_form_id\":\"" + orderId + "\","
				+ "\"product_name\":\"原味薯片\",\"price\":\"5.5\",\"quantity\":4,\"cost_total\":\"22\"}]}");
		com.dorvonor.china.jstx.model.OrderInfoModel model = new com.dorvonor.china.jstx.model.OrderInfoModel();
		model.setOrder_form_id(orderId);
		model.setUser_id(user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndCustomerOrderDetailActivity.class).putExtra("data", model);
		final EndCustomerOrderDetailActivity activity = Robolectric.buildActivity(EndCustomerOrderDetailActivity.class, intent).setup().get();
		final RecyclerView table = (RecyclerView) activity.findViewById(R.id.frv_order);
		P5JobsTest.waitFor(() -> table.getAdapter().getItemCount() == 2);

		activity.findViewById(R.id.set).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		P5JobsTest.waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(null, last(store, "order", "orderFormId", orderId));
	}

	/** The table row at an adapter position (0 is the header) of a laid-out table. */
	private static AdapterViewHolder row(RecyclerView table, int position) {
		table.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		table.layout(0, 0, 1080, 1920);
		return (AdapterViewHolder) table.findViewHolderForAdapterPosition(position);
	}

	/** G3: the terminal orders open on this month's order lines, a line opens its detail, the totals tab sums per terminal. */
	@Test
	public void terminalOrdersListThisMonthAndTotals() throws Exception {
		String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		store.put("order", "{\"user_id\":\"" + user + "\",\"order_form_id\":\"o1\",\"order_number\":\"DD001\","
				+ "\"screentone_name\":\"东门店\",\"create_time\":\"" + month + "-02 10:00\",\"order_form_cost\":\"1234.5\"}");
		store.put("order", "{\"user_id\":\"" + user + "\",\"order_number\":\"DD000\",\"create_time\":\"2001-01-02 10:00\"}");
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"广东省\"}");
		final EndCustomerOrderActivity activity = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		final RecyclerView details = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderDetailList);
		P5JobsTest.waitFor(() -> details.getAdapter().getItemCount() == 2);
		AdapterViewHolder line = row(details, 1);
		assertEquals("DD001", line.getTab_tv()[0].getText().toString());
		assertEquals("¥ 1,234.50", line.getTab_tv()[4].getText().toString());
		line.getLeftContent().performClick();
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(EndCustomerOrderDetailActivity.class.getName(), detail.getComponent().getClassName());

		// the totals are those of the orders placed in the app for the terminals of the user's area
		P5JobsTest.customer(store, "44", "好又多" + user);
		String terminal = P5JobsTest.newTerminal(store, "44", "好又多" + user, "东门店" + user);
		P5CustomerTabsTest.order(store, terminal, "4");
		activity.findViewById(R.id.tv_totalOrder).performClick();
		P5JobsTest.waitFor(() -> "广东省".contentEquals(((TextView) activity.findViewById(R.id.tv_areaOrChainStore)).getText()));
		final RecyclerView totals = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderTotalList);
		P5JobsTest.waitFor(() -> totals.getAdapter().getItemCount() == 2);
		assertEquals("¥ 48.00", row(totals, 1).getTab_tv()[0].getText().toString());
	}

	private static android.view.ViewGroup quarter(EndCustomerCostActivity activity) {
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof com.dorvonor.china.jstx.fragment.EndCustomerCostQuarterFragment && fragment.getView() != null) {
				return (android.view.ViewGroup) fragment.getView().findViewById(R.id.cstFullShowListView);
			}
		}
		return null;
	}

	/** G4: the month tab lists the period's customers; a customer opens its terminal lines; the quarter tab asks for the quarter. */
	@Test
	public void terminalExpensesByMonthAndQuarter() throws Exception {
		java.util.Calendar now = java.util.Calendar.getInstance();
		int month = now.get(java.util.Calendar.MONTH) + 1;
		String year = String.valueOf(now.get(java.util.Calendar.YEAR));
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"广东省\"}");
		store.put("expense", "{\"id\":\"c" + user + "\",\"userId\":\"" + user + "\",\"provinceId\":\"44\",\"name\":\"好又多\",\"type\":\"month\","
				+ "\"typeNum\":\"" + month + "\",\"selectYear\":\"" + year + "\"}");
		store.put("expense", "{\"userId\":\"" + user + "\",\"provinceId\":\"44\",\"name\":\"华润\",\"type\":\"quarter\","
				+ "\"typeNum\":\"" + ((month + 2) / 3) + "\",\"selectYear\":\"" + year + "\"}");
		store.put("expenseDetail", "{\"customerId\":\"c" + user + "\",\"type\":\"month\",\"typeNum\":\"" + month + "\","
				+ "\"selectYear\":\"" + year + "\",\"screentoneNo\":\"s1\","
				+ "\"screentoneName\":\"东门店\",\"productType\":\"薯片\",\"planSellCount\":100,\"actualSellCount\":80}");
		final EndCustomerCostActivity activity = Robolectric.buildActivity(EndCustomerCostActivity.class).setup().get();
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		P5JobsTest.waitFor(() -> customers.getChildCount() == 1);
		assertEquals("好又多", ((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		customers.getChildAt(0).findViewById(R.id.tv_name).performClick();
		P5JobsTest.waitFor(() -> customers.getChildAt(0).findViewById(R.id.tsv_sheet).getVisibility() == android.view.View.VISIBLE);
		ListView lines = (ListView) customers.getChildAt(0).findViewById(R.id.tsv_sheet).findViewById(R.id.lv_right);
		assertEquals("东门店", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv2)).getText().toString());

		((android.widget.RadioButton) activity.findViewById(R.id.rb_quarter)).setChecked(true);
		P5JobsTest.waitFor(() -> quarter(activity) != null && quarter(activity).getChildCount() == 1);
		assertEquals("华润", ((TextView) quarter(activity).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	/** G3: a search narrows this month's order lines; one that finds none empties the table. */
	@Test
	public void orderSearchNarrowsTheLines() throws Exception {
		String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		for (String name : new String[] {"东门店", "西门店"}) {
			store.put("order", "{\"user_id\":\"" + user + "\",\"screentone_name\":\"" + name + "\",\"create_time\":\"" + month + "-02\"}");
		}
		final EndCustomerOrderActivity activity = Robolectric.buildActivity(EndCustomerOrderActivity.class).setup().get();
		final RecyclerView details = (RecyclerView) activity.findViewById(R.id.recycler_tab_orderDetailList);
		P5JobsTest.waitFor(() -> details.getAdapter().getItemCount() == 3);
		EditText search = (EditText) activity.findViewById(R.id.et_search);
		search.setText("西门店");
		P5JobsTest.waitFor(() -> details.getAdapter().getItemCount() == 2);
		assertEquals("西门店", ((TextView) row(details, 1).getRootView().findViewById(R.id.tv_endCustomerName)).getText().toString());
		search.setText("北门店");
		P5JobsTest.waitFor(() -> details.getAdapter().getItemCount() == 1);
		assertEquals("无订单数据！！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** G4: picking another area reloads the expenses for it. */
	@Test
	public void pickedAreaReloadsTheExpenses() throws Exception {
		java.util.Calendar now = java.util.Calendar.getInstance();
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"44\",\"provinceName\":\"外省\"}");
		for (String area : new String[] {"44", "1"}) {
			store.put("expense", "{\"userId\":\"" + user + "\",\"provinceId\":\"" + area + "\",\"name\":\"客户" + area + "\",\"type\":\"month\","
					+ "\"typeNum\":\"" + (now.get(java.util.Calendar.MONTH) + 1) + "\",\"selectYear\":\"" + now.get(java.util.Calendar.YEAR) + "\"}");
		}
		EndCustomerCostActivity activity = Robolectric.buildActivity(EndCustomerCostActivity.class).setup().get();
		final android.widget.LinearLayout customers = (android.widget.LinearLayout) activity.findViewById(R.id.cstFullShowListView);
		P5JobsTest.waitFor(() -> customers.getChildCount() == 1);
		activity.findViewById(R.id.tv_areaOrChainStore).performClick();
		final ListView areas = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.content_listview);
		P5JobsTest.waitFor(() -> areas.getAdapter() != null && areas.getAdapter().getCount() > 0);
		shadowOf(areas).performItemClick(0);
		P5JobsTest.waitFor(() -> "客户1".contentEquals(((TextView) customers.getChildAt(0).findViewById(R.id.tv_name)).getText()));
		assertEquals("广东省", ((TextView) activity.findViewById(R.id.tv_areaOrChainStore)).getText().toString());
	}
}
