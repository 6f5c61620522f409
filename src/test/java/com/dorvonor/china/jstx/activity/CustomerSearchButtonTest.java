package com.dorvonor.china.jstx.activity;

import android.widget.EditText;
import android.widget.ListView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** Views and handlers that a screen sets up but that the tests of that screen's jobs do not reach. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchButtonTest {

	/** The 搜索 button of the customer list filters by a word too short for the search-as-you-type. */
	@Test
	public void searchButtonFiltersTheCustomerList() throws Exception {
		Store store = StubServer.start().store();
		SharedPrefereceHelper.putString("oa_userid", "a2u" + store.nextId());
		store.put("customer", "{\"name\":\"鸿雁湾店\"}");
		store.put("customer", "{\"name\":\"别家店\"}");
		ManagerCustomersOrDotActivity activity = Robolectric.buildActivity(ManagerCustomersOrDotActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.scroll_parent)).getRefreshableView();
		CustomerTerminalJobsTest.waitFor(() -> rows(list) > 1);
		((EditText) activity.findViewById(R.id.et_search)).setText("鸿雁湾");
		activity.findViewById(R.id.search).performClick();
		CustomerTerminalJobsTest.waitFor(() -> rows(list) == 1);
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
