/*
 * Drives the ERP order-tracking screens under Robolectric, checking each screen against rows
 * seeded in the StubServer's Store. Each test builds its ids from store.nextId(), so its rows stay
 * apart from rows other tests leave behind. It builds each activity from the intent the previous
 * screen started, and waits for the asynchronous loads before reading list rows. The first test
 * goes from the login popup to the staff member's order list, one order's approval steps and that
 * order's entries. The second opens the order screen directly with an OrderModel extra and checks
 * that only the last outbound bill's steps appear, once.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.other.OrderActivitys;
import com.dorvonor.china.other.OrderDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** The Kingdee ERP order tracking job through its own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KingdeeJobsTest {

	/**
	 * Reads the text of the TextView with the given id under a row or window; an absent id gives a
	 * NullPointerException and a non-TextView a ClassCastException.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** After the Kingdee login, the staff member's orders, one order's approval steps and its entries. */
	@Test
	public void kingdeeOrdersTheirApprovalStepsAndEntries() throws Exception {
		Store store = StubServer.start().store();
		// The staff number serves both as the login name and as fstaffnumber, which ties the user
		// row to the order bill below.
		String staff = "K" + store.nextId();
		SharedPrefereceHelper.putString("kingdeeName", "");
		store.put("erpUser", "{\"name\":\"" + staff + "\",\"password\":\"k3pass\",\"fname\":\"王经理\",\"fstaffnumber\":\"" + staff + "\"}");
		// The bill's fid, "F" plus the staff number, links it to the approval and entry rows;
		// fname and sfname become the first and last approval steps.
		store.put("erpOrderBill", "{\"fstaffnumber\":\"" + staff + "\",\"fid\":\"F" + staff + "\",\"fbillno\":\"XSDD001\","
				+ "\"fCustomerName\":\"好又多\",\"fdate\":\"2026-03-01\",\"fnumber\":\"C001\",\"fname\":\"王经理\","
				+ "\"fcreatedate\":\"2026-03-01 09:00\",\"sfname\":\"赵总\",\"fapprovedate\":\"2026-03-02\"}");
		store.put("erpApproval", "{\"fid\":\"F" + staff + "\",\"fname\":\"钱会计\",\"fcompletedTime\":\"2026-03-01 15:00\"}");
		store.put("erpOrderEntry", "{\"fid\":\"F" + staff + "\",\"fmaterialname\":\"原味薯片\",\"fqty\":\"40\"}");

		OrderTrackActivity track = Robolectric.buildActivity(OrderTrackActivity.class).setup().get();
		track.findViewById(R.id.order_tracking).performClick();
		// The login popup lives only in a private field, so the test reaches it by reflection;
		// renaming popupWindow breaks this lookup.
		java.lang.reflect.Field popup = OrderTrackActivity.class.getDeclaredField("popupWindow");
		popup.setAccessible(true);
		PopupWindow login = (PopupWindow) popup.get(track);
		((EditText) login.getContentView().findViewById(R.id.edt_account)).setText(staff);
		((EditText) login.getContentView().findViewById(R.id.edt_password)).setText("k3pass");
		login.getContentView().findViewById(R.id.tv_sure).performClick();
		// The login check finishes asynchronously, so the test waits until the activity has queued
		// its next start before reading it.
		CustomerTerminalJobsTest.waitFor(() -> shadowOf(track).peekNextStartedActivity() != null);
		Intent orders = shadowOf(track).getNextStartedActivity();
		assertEquals(OrderActivitys.class.getName(), orders.getComponent().getClassName());
		// A successful login also saves the staff number to shared preferences.
		assertEquals(staff, SharedPrefereceHelper.getString("kingdeenumber", ""));

		OrderActivitys list = Robolectric.buildActivity(OrderActivitys.class, orders).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_content);
		CustomerTerminalJobsTest.waitFor(() -> lv.getAdapter().getCount() == 1);
		// The row title is the bill number and the customer name joined by two spaces.
		assertEquals("XSDD001  好又多", text(lv.getAdapter().getView(0, null, lv), R.id.name));
		shadowOf(lv).performItemClick(0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(CustomerOrderActivity.class.getName(), detail.getComponent().getClassName());

		CustomerOrderActivity order = Robolectric.buildActivity(CustomerOrderActivity.class, detail).setup().get();
		assertEquals("XSDD001", text(order.getWindow().getDecorView(), R.id.other_tv_orderNo));
		final ListView steps = (ListView) order.findViewById(R.id.other_order_list);
		// The six rows hold names at odd positions 1, 3 and 5: the bill's creator (fname), the
		// approval row's name, then the bill's sfname.
		CustomerTerminalJobsTest.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() == 6);
		ListAdapter stepRows = steps.getAdapter();
		assertEquals("王经理", text(stepRows.getView(1, null, steps), R.id.name));
		assertEquals("钱会计", text(stepRows.getView(3, null, steps), R.id.name));
		assertEquals("赵总", text(stepRows.getView(5, null, steps), R.id.name));

		order.findViewById(R.id.other_tv_order_details).performClick();
		Intent entries = shadowOf(order).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), entries.getComponent().getClassName());
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, entries).setup().get();
		final ListView lines = (ListView) details.findViewById(R.id.lv_content);
		CustomerTerminalJobsTest.waitFor(() -> lines.getAdapter().getCount() == 1);
		assertEquals("原味薯片", text(lines.getAdapter().getView(0, null, lines), R.id.name));
		// The quantity, 40, is shown in the view with id date.
		assertEquals("40", text(lines.getAdapter().getView(0, null, lines), R.id.date));
	}

	/** An order shipped in two outbound bills lists the steps of the bill it shows (the last) once: creator, handler, reviewer. */
	@Test
	public void orderWithTwoOutboundBillsListsTheShownBillsStepsOnce() throws Exception {
		Store store = StubServer.start().store();
		// Both outbound bills share this bill number and differ only in their fid and the digit n.
		String bill = "XSDD" + store.nextId();
		// Seeds two outbound bills for one order, each with its own approval row keyed by that
		// bill's fid.
		for (String n : new String[] {"1", "2"}) {
			store.put("erpOutbound", "{\"fbillno\":\"" + bill + "\",\"fid\":\"O" + n + bill + "\",\"fdate\":\"2026-03-0" + n
					+ "\",\"fname\":\"仓管" + n + "\",\"fcreatedate\":\"2026-03-0" + n + "\",\"sfname\":\"主管" + n + "\",\"fapprovedate\":\"2026-03-0" + n + "\"}");
			store.put("erpApproval", "{\"fid\":\"O" + n + bill + "\",\"fname\":\"司机" + n + "\",\"fcompletedTime\":\"2026-03-0" + n + "\"}");
		}
		com.dorvonor.china.jstx.model.OrderModel model = new com.dorvonor.china.jstx.model.OrderModel();
		model.setFbillno(bill);
		model.setFid("F" + bill);
		// Opens the order screen with only a model extra, skipping the login and the order list.
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CustomerOrderActivity.class).putExtra("model", model);
		CustomerOrderActivity order = Robolectric.buildActivity(CustomerOrderActivity.class, open).setup().get();
		final ListView steps = (ListView) order.findViewById(R.id.other_out_list);
		// Waits for at least six rows rather than exactly six, so extra rows from a second bill
		// would still be counted below instead of stalling the wait.
		CustomerTerminalJobsTest.waitFor(() -> steps.getAdapter() != null && steps.getAdapter().getCount() >= 6);
		Thread.sleep(500); // the steps of another bill, had they been asked for too
		// Runs whatever was posted to the main looper during the pause, so a late load would land
		// before the count is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(6, steps.getAdapter().getCount());
		// Every name ends in 2, the second bill seeded, which is the bill the screen shows.
		assertEquals("仓管2 司机2 主管2", text(steps.getAdapter().getView(1, null, steps), R.id.name) + " "
				+ text(steps.getAdapter().getView(3, null, steps), R.id.name) + " " + text(steps.getAdapter().getView(5, null, steps), R.id.name));
	}
}
