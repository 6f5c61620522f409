/*
 * Opens the customer list the way a new plan does, after storing two customers of a fresh user in
 * the stub store, and taps rows of its pull-to-refresh list. The list's header takes adapter
 * position 0, so the first customer sits at position 1. One test checks that the stored plan row
 * and the visit started next both carry the tapped customer's id. The other filters by a search
 * query first and checks that the plan screen's message shows the tapped name. Each test calls
 * openList first, since it sets the store, user and plan fields that the assertions read.
 */
package com.dorvonor.china.office;

import static com.dorvonor.china.office.LegacyCustomerJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** Row taps on pull-to-refresh lists, whose header takes position 0. */
@RunWith(RobolectricTestRunner.class)
public class PlanCustomerListTapTest {

	/**
	 * Builds one customer row as JSON text owned by user; between the two rows only the id and the
	 * name differ.
	 */
	private static String customer(String user, String id, String name) {
		return "{\"personalNo\":\"" + user + "\",\"customerId\":\"" + id + "\",\"customerName\":\"" + name + "\",\"linkman\":\"王\","
				+ "\"adress\":\"东路1号\",\"lat\":\"30.1\",\"lng\":\"120.1\",\"typeName\":\"商超\",\"gradeName\":\"A\",\"areaName\":\"东区\","
				+ "\"statusName\":\"合作\",\"areaNo\":\"1\",\"typeNo\":\"1\",\"gradeNo\":\"1\",\"statusNo\":\"1\"}";
	}

	/**
	 * Set by openList and read by the tests after it; they hold nothing until openList has run.
	 */
	private Store store;
	private String user;
	private SpecificPlan plan;

	/** The customer list as the new-plan screen opens it, with two customers of the user shown. */
	private CustomerList openList() throws Exception {
		store = StubServer.start().store();
		// The user number comes from store.nextId(), and every row this class puts or finds is
		// keyed by it.
		user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		store.put("customer", customer(user, "C1" + user, "东门店"));
		store.put("customer", customer(user, "C2" + user, "东湖店"));
		plan = Robolectric.buildActivity(SpecificPlan.class).setup().get();
		// Tapping plan_msg starts CustomerList; the intent is taken from the plan's shadow on the
		// next line and built by hand.
		plan.findViewById(R.id.plan_msg).performClick();
		CustomerList screen = Robolectric.buildActivity(CustomerList.class, shadowOf(plan).getNextStartedActivity()).setup().get();
		// Count 3 is the header plus the two customers put above; the adapter is awaited because
		// the rows arrive after setup.
		waitFor(() -> rows(screen).getAdapter() != null && rows(screen).getAdapter().getCount() == 3);
		return screen;
	}

	private static ListView rows(CustomerList screen) {
		// The refreshable view is the inner ListView, whose adapter positions include the header
		// row.
		return ((PullToRefreshListView) screen.findViewById(R.id.scroll_parent)).getRefreshableView();
	}

	/** The first customer tapped in the list that a new plan opens gets the visit task, and its visit opens. */
	@Test
	public void tappedCustomerGetsTheVisitTask() throws Exception {
		CustomerList screen = openList();
		// Position 1 is the first customer, C1, because position 0 is the header.
		rows(screen).performItemClick(null, 1, 0);
		// The plan row is awaited before its customerId is read, since the save is answered after
		// the tap.
		waitFor(() -> store.find("plan", "personalNo", user) != null);
		assertEquals("C1" + user, Store.text(store.find("plan", "personalNo", user).get("customerId")));
		waitFor(screen::isFinishing);
		assertEquals("C1" + user, shadowOf(screen).getNextStartedActivity().getStringExtra("customerId"));
	}

	/** The first match of a search, tapped, becomes the plan's customer. */
	@Test
	public void tappedSearchMatchBecomesThePlansCustomer() throws Exception {
		CustomerList screen = openList();
		((SearchView) screen.findViewById(R.id.search_view)).setQuery("东", false);
		rows(screen).performItemClick(null, 1, 0);
		// Runs the queued main-thread work so that the plan screen's message is updated before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("东门店", ((TextView) plan.findViewById(R.id.plan_msg)).getText().toString());
	}
}
