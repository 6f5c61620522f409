/*
 * Tests one rule per visit screen: the screen must refuse to send and must leave the stub store as
 * it was. Each test opens a screen under Robolectric and presses its submit control. It then waits
 * through VisitJobsTest.waitFor until the latest toast shows the expected refusal and checks that
 * the store holds no new or changed row. setUp shares one StubServer store across the tests and
 * draws every id from store.nextId, so one test's rows never match another's.
 */
package com.dorvonor.china.jstx.activity;

import static com.dorvonor.china.jstx.activity.VisitJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The checks that the visit screens make before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class VisitRulesTest {
	private Store store;

	@Before
	public void setUp() {
		// Sets a fresh oa_userid before every test so rows from earlier tests in the same store
		// cannot be mistaken for this one's.
		store = StubServer.start().store();
		SharedPrefereceHelper.putString("oa_userid", "p6r" + store.nextId());
	}

	@Test
	public void blankLeaveSummaryIsNotSent() throws Exception {
		String visitNo = "V" + store.nextId();
		VisitCheckOutActivity activity = Robolectric.buildActivity(VisitCheckOutActivity.class,
				new Intent().putExtra("visit_no", visitNo).putExtra("clientOrDotId", "S1")).setup().get();
		((EditText) activity.findViewById(R.id.edt_content)).setText("   ");
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "请填写离店小结内容！！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// find returns null here because no visitLeave row carries this visitNo, which shows
		// nothing was posted.
		assertEquals(null, store.find("visitLeave", "visitNo", visitNo));
	}

	@Test
	public void checkInNeedsAPositionFix() throws Exception {
		// Clearing both location properties removes any position an earlier test set, so the
		// sign-in runs without a fix.
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
		// Borrows VisitJobsTest's setup and helpers to create a terminal and its visit plan; setUp
		// must run before terminal or plan is called.
		VisitJobsTest jobs = new VisitJobsTest();
		jobs.setUp();
		String terminal = jobs.terminal(jobs.user + "一号店");
		// Uses the visitNo of the first plan row created for this terminal.
		final String visitNo = Store.text(jobs.plan(jobs.user + "一号店").get(0).get("visitNo"));
		NewVisitActivity activity = Robolectric.buildActivity(NewVisitActivity.class, new Intent()
				.putExtra("screentoneNo", terminal).putExtra("visitNo", visitNo).putExtra("isEditable", true)).setup().get();
		waitFor(() -> true);
		activity.findViewById(R.id.tv_signIn).performClick();
		waitFor(() -> "请打开定位权限并定位成功后在签到".equals(ShadowToast.getTextOfLatestToast()));
		// Status "0" is what the plan row held before the click, so the refused sign-in left the
		// visit untouched.
		assertEquals("0", store.find("visit", "visitNo", visitNo).get("status").getAsString());
	}

	@Test
	public void routePlansNeedAChosenRoute() throws Exception {
		// Counts the visit rows before the screen opens so that any plan the screen saved would
		// show up as a higher count.
		int plans = store.rows("visit").size();
		RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		// Waits for the screen's first toast after start-up before clicking, so that toast is not
		// confused with the refusal.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "请选择路线".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(plans, store.rows("visit").size());
	}

	@Test
	public void subordinateWithoutAnIdAsksNothingAndEndsItsRefresh() throws Exception {
		// The data JSON has a name but no id, which takes the screen down its error path.
		SubordinateInfoActivity info = Robolectric.buildActivity(SubordinateInfoActivity.class,
				new Intent().putExtra("data", "{\"name\":\"赵六\"}")).setup().get();
		waitFor(() -> "数据错误,请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh must end even though no request goes out; otherwise the list would stay in
		// its refreshing state.
		assertFalse(((com.handmark.pulltorefresh.library.PullToRefreshListView) info.findViewById(R.id.scroll_parent)).isRefreshing());
	}

	@Test
	public void stockRowsWithoutCountOrPhotoAreNotSent() throws Exception {
		String visitNo = "V" + store.nextId(), terminal = "S" + store.nextId();
		// The blocNo preference, a barcode row and a carried product together make the list show
		// exactly one product, still without count or photo.
		SharedPrefereceHelper.putString("blocNo", terminal);
		store.put("barcode", "{\"blocNo\":\"" + terminal + "\",\"productName\":\"雪碧\",\"productGrouping\":\"饮料\"}");
		VisitJobsTest.carry(terminal, "雪碧");
		int saved = store.rows("productInfo").size();
		final VisitProductActivity activity = Robolectric.buildActivity(VisitProductActivity.class, new Intent()
				.putExtra("type", 1).putExtra("visit_no", visitNo).putExtra("clientOrDotId", terminal)).setup().get();
		final ListView products = (ListView) activity.findViewById(R.id.lv_barCode);
		// Waits until that single product row is on screen before submitting.
		waitFor(() -> products.getChildCount() == 1);
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "暂无可上传数据，请补全信息在上传".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals(saved, store.rows("productInfo").size());
	}
}
