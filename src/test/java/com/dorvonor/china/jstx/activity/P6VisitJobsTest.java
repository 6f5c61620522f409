package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

/** The store-visit jobs (P6) through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class P6VisitJobsTest {
	private Store store;
	private String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = "p6u" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		SharedPrefereceHelper.putString("realname", "王五");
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

	/** F1: a saved route's terminals become visit plans for the chosen day. */
	@Test
	public void routeBecomesVisitPlans() throws Exception {
		store.put("route", "{\"userId\":\"" + user + "\",\"routeName\":\"东线\",\"data\":["
				+ "{\"id\":\"S1\",\"name\":\"一号店\"},{\"id\":\"S2\",\"name\":\"二号店\"}]}");
		final RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
		final RecyclerView routes = (RecyclerView) activity.findViewById(R.id.bRecv_route);
		waitFor(() -> routes.getChildCount() == 1);
		assertEquals("东线", ((TextView) routes.getChildAt(0).findViewById(R.id.tv_routeName)).getText().toString());
		routes.getChildAt(0).findViewById(R.id.linear_control).performClick();
		final RecyclerView terminals = (RecyclerView) routes.getChildAt(0).findViewById(R.id.bRecv_content);
		waitFor(() -> terminals.getChildCount() == 2);
		activity.findViewById(R.id.btn_file).performClick();
		waitFor(() -> activity.isFinishing());
		java.util.List<JsonObject> plans = store.rows("visit");
		String data = plans.subList(plans.size() - 2, plans.size()).toString();
		assertTrue(data, data.contains("\"screentoneNo\":\"S1\"") && data.contains("\"screentoneNo\":\"S2\""));
		assertTrue(data, data.contains("\"visitUserId\":\"" + user + "\"") && data.contains("\"visitStatus\":\"0\""));
	}

	/** F2: the stock counted on a visit and the leave summary reach the server. */
	@Test
	public void visitRecordsStockAndLeaveSummary() throws Exception {
		String visitNo = "V" + store.nextId();
		store.put("productInfo", "{\"visitNo\":\"" + visitNo + "\",\"id\":\"B1\",\"product_no\":\"P1\",\"product_name\":\"可乐\"}");
		Intent intent = new Intent().putExtra("type", 1).putExtra("dataType", 2)
				.putExtra("visit_no", visitNo).putExtra("clientOrDotId", "S1");
		final VisitProductActivity product = Robolectric.buildActivity(VisitProductActivity.class, intent).setup().get();
		final ListView products = (ListView) product.findViewById(R.id.lv_barCode);
		waitFor(() -> products.getChildCount() == 1);
		((EditText) products.getChildAt(0).findViewById(R.id.edt_productNum)).setText("12");
		product.findViewById(R.id.btn_file).performClick();
		waitFor(() -> product.isFinishing());
		String data = store.rows("productInfo").get(store.rows("productInfo").size() - 1).get("data").toString();
		assertTrue(data, data.contains("\"infoNum\":\"12\"") && data.contains("\"productId\":\"P1\"")
				&& data.contains("\"visitNo\":\"" + visitNo + "\""));

		intent = new Intent().putExtra("dataType", 2).putExtra("visit_no", visitNo).putExtra("clientOrDotId", "S1");
		final VisitCheckOutActivity checkOut = Robolectric.buildActivity(VisitCheckOutActivity.class, intent).setup().get();
		((EditText) checkOut.findViewById(R.id.edt_content)).setText("货架已整理");
		checkOut.findViewById(R.id.btn_file).performClick();
		waitFor(() -> checkOut.isFinishing());
		JsonObject leave = store.find("visitLeave", "visitNo", visitNo);
		assertEquals("货架已整理", leave.get("content").getAsString());
		assertEquals("S1", leave.get("screentoneNo").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(checkOut).getResultCode());
	}

	/** F2: a visit opened from the plan: check-in at the phone's position, then the leave summary ends it. */
	@Test
	public void visitChecksInAndLeaves() throws Exception {
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		String terminal = "S" + store.nextId();
		store.put("screentone", "{\"screentoneNo\":\"" + terminal + "\",\"screentoneName\":\"一号店\",\"typeName\":\"商超\",\"lat\":\"23.13\",\"lng\":\"113.26\"}");
		final String visitNo = store.put("visit", "{\"screentoneNo\":\"" + terminal + "\",\"status\":0}").get("id").getAsString();
		store.find("visit", "id", visitNo).addProperty("visitNo", visitNo);
		Intent intent = new Intent().putExtra("screentoneName", "一号店").putExtra("screentoneNo", terminal)
				.putExtra("visitNo", visitNo).putExtra("isEditable", true);
		final NewVisitActivity activity = Robolectric.buildActivity(NewVisitActivity.class, intent).setup().get();
		final TextView type = (TextView) activity.findViewById(R.id.tv_type);
		waitFor(() -> "商超".equals(type.getText().toString()));
		activity.findViewById(R.id.tv_signIn).performClick();
		final JsonObject visit = store.find("visit", "visitNo", visitNo);
		waitFor(() -> "1".equals(Store.text(visit.get("status"))));
		assertEquals("23.13", Store.text(visit.get("signLat")));
		((EditText) activity.findViewById(R.id.edt_checkOutContent)).setText("陈列完好");
		activity.findViewById(R.id.linear_signOut).performClick();
		waitFor(() -> "2".equals(Store.text(visit.get("status"))));
		assertEquals("陈列完好", Store.text(visit.get("leaveContent")));
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** F3: a terminal's visit records; a record of mine opens its visit for editing. */
	@Test
	public void terminalVisitRecordOpensTheVisit() throws Exception {
		String terminal = "S" + store.nextId();
		store.put("visit", "{\"screentoneNo\":\"" + terminal + "\",\"visit_no\":\"V77\",\"name\":\"一号店\",\"visitName\":\"王五\",\"visitUserId\":\"" + user + "\"}");
		final ClientOrDotVisitRecordActivity activity = Robolectric.buildActivity(ClientOrDotVisitRecordActivity.class,
				new Intent().putExtra("clientOrDotId", terminal).putExtra("clientOrDotName", "一号店").putExtra("dataType", 2)).setup().get();
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
				activity.findViewById(R.id.scroll_parent)).getRefreshableView();
		final int first = list.getHeaderViewsCount();
		waitFor(() -> list.getAdapter().getCount() == first + 1 + list.getFooterViewsCount());
		list.performItemClick(list.getChildAt(first), first, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewVisitActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("V77", next.getStringExtra("visitNo"));
		assertTrue(next.getBooleanExtra("isEditable", false));
	}

	/** F4: from my subordinates to one of them, and on to that person's sign-ins. */
	@Test
	public void subordinateSignIns() throws Exception {
		String staff = "E" + store.nextId();
		store.put("employee", "{\"userId\":\"" + staff + "\",\"personalNo\":\"" + staff + "\",\"name\":\"赵六\","
				+ "\"deptName\":\"销售部\",\"postName\":\"业务员\",\"superiorId\":\"" + user + "\"}");
		store.put("signIn", "{\"personalNo\":\"" + staff + "\",\"position\":\"天河路1号\"}");
		ManageSubordinateListActivity subordinates = Robolectric.buildActivity(ManageSubordinateListActivity.class).setup().get();
		assertEquals("赵六", firstRow(subordinates, android.R.id.text1));
		ListView rows = rows(subordinates);
		rows.performItemClick(rows.getChildAt(rows.getHeaderViewsCount()), rows.getHeaderViewsCount(), 0);
		SubordinateInfoActivity info = Robolectric.buildActivity(SubordinateInfoActivity.class,
				shadowOf(subordinates).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.tv_signIn).performClick();
		SignInActivity signIns = Robolectric.buildActivity(SignInActivity.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("天河路1号", firstRow(signIns, android.R.id.text2));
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
}
