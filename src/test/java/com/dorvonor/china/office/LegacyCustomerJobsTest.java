/*
 * Drives the legacy customer screens end to end under Robolectric, seeding and inspecting the rows
 * kept by StubServer's Store. Each test runs under a fresh user number stored as userAisinNum, and
 * store rows are filtered by personalNo equal to that user, so rows left by other tests do not
 * count. Screens are chained by hand: a click makes an activity start an intent, the test fetches
 * it with getNextStartedActivity and builds the next activity from it. Picker results are handed
 * back with receiveResult. Because the server replies arrive asynchronously, every check that
 * depends on one goes through waitFor, which keeps running the main looper until the condition
 * holds.
 */
package com.dorvonor.china.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.CustomerDetailsActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.NewClientFragment;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.tubiao.KeHumapActivity1;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** The legacy customer screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LegacyCustomerJobsTest {
	/**
	 * The server's data, used to seed rows before a screen loads and to read what a save wrote.
	 */
	private Store store;
	/**
	 * Unique per test ("A" followed by the store's next id), and used both as the login number and
	 * as a suffix that keeps seeded names and numbers apart from other tests' rows.
	 */
	private String user;

	@Before
	public void setUp() {
		// The store comes from the server started here, and the user number is written to shared
		// preferences before any screen is built, so every request a screen makes carries it.
		store = StubServer.start().store();
		user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 seconds), and throws AssertionError when the
	 * condition never holds.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			// Idling the main looper first runs the callbacks that the background replies posted;
			// without it the condition would never see their effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Saves a customer through 新增客户 with a name, a number and an address derived from the name.
	 * The screen finishing is the sign that the save succeeded, since a refused save leaves it
	 * open.
	 */
	private void newClient(String name, String no) throws Exception {
		final NewClientActivity screen = Robolectric.buildActivity(NewClientActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.client_name)).setText(name);
		((EditText) screen.findViewById(R.id.client_no)).setText(no);
		((EditText) screen.findViewById(R.id.client_address)).setText(name + "路 3 号");
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
	}

	/** 新增客户 saves this customer, and 客户查询 › its row › 修改 opens its edit. */
	private ChangeClientActivity editOfNewClient(String name, String no) throws Exception {
		newClient(name, no);
		SeeActivity list = Robolectric.buildActivity(SeeActivity.class).setup().get();
		assertListed(list, name);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.scroll_parent)).getRefreshableView();
		// Position getHeaderViewsCount() is the first data row, because the pull-to-refresh header
		// occupies the positions before it.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Client_information details = Robolectric.buildActivity(Client_information.class, shadowOf(list).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.btn_file).performClick();
		return Robolectric.buildActivity(ChangeClientActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
	}

	/** Waits until SeeActivity lists these names, in this order. */
	private static void assertListed(SeeActivity list, String... names) throws Exception {
		// Returns only when the list shows exactly these names in this order; extra or missing
		// rows keep it waiting until waitFor times out.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.scroll_parent)).getRefreshableView();
		waitFor(() -> {
			// The pull-to-refresh list wraps the real adapter in a HeaderViewListAdapter;
			// unwrapping it keeps header rows out of the names.
			ListAdapter adapter = rows.getAdapter() instanceof HeaderViewListAdapter
					? ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter() : rows.getAdapter();
			List<String> shown = new ArrayList<>();
			// A null adapter counts as an empty list, so the wait goes on until the first reply
			// has arrived.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				shown.add(((TextView) adapter.getView(i, null, rows).findViewById(R.id.name_text)).getText().toString());
			}
			return shown.equals(Arrays.asList(names));
		});
	}

	/** Two new customers list by name (one without a name is refused); one opened from the list, with no contact shown,
	 *  and renamed changes, the other stays; the area picked on that edit stays through the next edit, which picks a grade. */
	@Test
	public void renamedCustomerChangesAndBothListByName() throws Exception {
		// The area's name and number carry the user suffix, so the search on 客户区域列表 below finds
		// only this area.
		store.put("area", "{\"areaName\":\"北区" + user + "\",\"areaNo\":\"Q" + user + "\"}");
		newClient("东门超市", "KH-17");
		newClient("西门超市", "KH-18");
		final NewClientActivity nameless = Robolectric.buildActivity(NewClientActivity.class).setup().get();
		// A save with no name is refused: it toasts 没有找到记录, hides its progress dialog and does not
		// finish the screen.
		nameless.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "没有找到记录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(false, nameless.isFinishing());
		assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		SeeActivity list = Robolectric.buildActivity(SeeActivity.class).setup().get();
		assertListed(list, "东门超市", "西门超市");
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.scroll_parent)).getRefreshableView();
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent shown = shadowOf(list).getNextStartedActivity();
		Client_information details = Robolectric.buildActivity(Client_information.class, shown).setup().get();
		assertEquals("KH-17", ((TextView) details.findViewById(R.id.info_no)).getText().toString());
		// newClient types no contact, so the details show an empty contact.
		assertEquals("", ((TextView) details.findViewById(R.id.info_contact)).getText().toString());
		details.findViewById(R.id.btn_file).performClick();
		final ChangeClientActivity edit = Robolectric.buildActivity(ChangeClientActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals("东门超市", ((EditText) edit.findViewById(R.id.client_name)).getText().toString());
		((EditText) edit.findViewById(R.id.client_name)).setText("东门旗舰店");
		edit.findViewById(R.id.client_area).performClick();
		ClientAreaActivity areas = Robolectric.buildActivity(ClientAreaActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		final ListView areaRows = (ListView) areas.findViewById(R.id.client_listview);
		// More than one row means the area list has arrived, not just a placeholder.
		waitFor(() -> areaRows.getAdapter() != null && areaRows.getAdapter().getCount() > 1);
		((android.widget.SearchView) areas.findViewById(R.id.search_view)).setQuery("北区" + user, false);
		// After the search, row 0 is the one area seeded above.
		areaRows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing);
		// Only this user's rows count; the renamed customer comes first, under the key name, and
		// the untouched one second, under customerName.
		List<JsonObject> mine = store.rows("customer").stream()
				.filter(row -> user.equals(Store.text(row.get("personalNo")))).collect(Collectors.toList());
		assertEquals(2, mine.size());
		assertEquals("东门旗舰店", Store.text(mine.get(0).get("name")));
		assertEquals("KH-17", Store.text(mine.get(0).get("customerNo")));
		assertEquals("西门超市", Store.text(mine.get(1).get("customerName")));
		assertListed(list, "东门旗舰店", "西门超市");
		// The edit's save opens the details again; they must already show the new name.
		Client_information again = Robolectric.buildActivity(Client_information.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		assertEquals("东门旗舰店", ((TextView) again.findViewById(R.id.info_name)).getText().toString());
		again.findViewById(R.id.btn_file).performClick();
		final ChangeClientActivity next = Robolectric.buildActivity(ChangeClientActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		final org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
		// The popup current before the tap is remembered so that the wait below can tell when the
		// grade popup has opened.
		final android.widget.PopupWindow before = app.getLatestPopupWindow();
		next.findViewById(R.id.client_grade).performClick();
		waitFor(() -> app.getLatestPopupWindow() != before);
		((ListView) app.getLatestPopupWindow().getContentView().findViewById(R.id.popu_listview)).performItemClick(null, 1, 0);
		assertEquals(false, next.isFinishing());
		next.findViewById(R.id.btn_file).performClick();
		waitFor(next::isFinishing);
		// mine is not queried again, so these checks rely on the second save updating the same row
		// object, with the area from the first edit kept and the new grade added.
		assertEquals("Q" + user, Store.text(mine.get(0).get("areaNo")));
		assertEquals("2", Store.text(mine.get(0).get("gradeNo")));
	}

	/** An edit that the server refuses (the customer was deleted meanwhile) says why and closes its spinner. */
	@Test
	public void refusedEditClosesItsSpinner() throws Exception {
		ChangeClientActivity edit = editOfNewClient("东门超市", "KH-17");
		// Deletes this user's customer on the server while its edit is open, so the save that
		// follows is refused.
		store.remove("customer", store.rows("customer").stream().filter(row -> user.equals(Store.text(row.get("personalNo")))).findFirst().get());
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "没有找到记录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(false, org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	/** 客户查询's search, tapped before the first list has come, lists the customers. */
	@Test
	public void searchTappedBeforeTheListComesListsTheCustomers() throws Exception {
		newClient("东门超市", "KH-17");
		// Only onCreate has run when search is tapped; the rest of the lifecycle follows, and the
		// list must still fill.
		org.robolectric.android.controller.ActivityController<SeeActivity> query = Robolectric.buildActivity(SeeActivity.class).create();
		query.get().findViewById(R.id.img_search).performClick();
		assertListed(query.start().postCreate(null).resume().visible().get(), "东门超市");
	}

	/** The contact and phone typed on 新增客户, and the contact changed on its edit, show when it is opened from the list again. */
	@Test
	public void contactAndPhoneShowWhenTheCustomerIsOpenedAgain() throws Exception {
		final NewClientActivity screen = Robolectric.buildActivity(NewClientActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.client_name)).setText("东门超市");
		((EditText) screen.findViewById(R.id.client_linkman)).setText("张三");
		((EditText) screen.findViewById(R.id.client_phone)).setText("13900000001");
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		SeeActivity list = Robolectric.buildActivity(SeeActivity.class).setup().get();
		assertListed(list, "东门超市");
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.scroll_parent)).getRefreshableView();
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Client_information details = Robolectric.buildActivity(Client_information.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("张三", ((TextView) details.findViewById(R.id.info_contact)).getText().toString());
		assertEquals("13900000001", ((TextView) details.findViewById(R.id.info_phone)).getText().toString());
		details.findViewById(R.id.btn_file).performClick();
		final ChangeClientActivity edit = Robolectric.buildActivity(ChangeClientActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.client_linkman)).setText("李四");
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing);
		// A new 客户查询 fetches the list again, so the details show what the server now holds rather
		// than earlier screen state.
		list = Robolectric.buildActivity(SeeActivity.class).setup().get(); // 客户查询 again
		assertListed(list, "东门超市");
		rows = ((PullToRefreshListView) list.findViewById(R.id.scroll_parent)).getRefreshableView();
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		details = Robolectric.buildActivity(Client_information.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("李四", ((TextView) details.findViewById(R.id.info_contact)).getText().toString());
		assertEquals("13900000001", ((TextView) details.findViewById(R.id.info_phone)).getText().toString());
	}

	/** The point long-pressed on 新增客户's map comes back with its address on 完成 and is saved with the customer. */
	@Test
	public void newCustomerKeepsThePointPickedOnTheMap() throws Exception {
		// The map screen reads this property for its places, and it is cleared once the save is
		// done.
		System.setProperty("jstx.map.places", "东门超市|中山路1号|23.13|113.26");
		final NewClientActivity screen = Robolectric.buildActivity(NewClientActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.client_name)).setText("东门超市");
		pointPickedOnTheMap(screen);
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		System.clearProperty("jstx.map.places");
		JsonObject saved = store.rows("customer").stream().filter(row -> user.equals(Store.text(row.get("personalNo")))).findFirst().get();
		// The saved position is the long-pressed point (23.1301, 113.2601), not the place's own
		// 23.13 and 113.26, while the saved name is the place's address.
		assertEquals("23.1301", Store.text(saved.get("lat")));
		assertEquals("113.2601", Store.text(saved.get("lng")));
		assertEquals("中山路1号", Store.text(saved.get("locationName")));
	}

	/** The customer screen's map (地图位置), a point long-pressed there and taken with 完成, until its address (中山路1号) shows. */
	private static void pointPickedOnTheMap(final Activity screen) throws Exception {
		screen.findViewById(R.id.client_mapaddress).performClick();
		final ClientMap map = Robolectric.buildActivity(ClientMap.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		map.onMapLongClick(new com.baidu.mapapi.model.LatLng(23.1301, 113.2601)); // the map's long press: the stand-in map takes no touch
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 完成 closes the map, and its result reaches the calling screen asynchronously, so the
		// address is awaited rather than read at once.
		map.findViewById(R.id.btn_file).performClick();
		waitFor(map::isFinishing);
		waitFor(() -> "中山路1号".contentEquals(((TextView) screen.findViewById(R.id.client_mapaddress)).getText()));
	}

	/** The point picked on the map of a customer's edit (客户信息 › 修改) shows on the details that its save opens. */
	@Test
	public void editedCustomerShowsThePointPickedOnTheMap() throws Exception {
		final ChangeClientActivity edit = editOfNewClient("东门超市", "KH-17");
		System.setProperty("jstx.map.places", "东门超市|中山路1号|23.13|113.26");
		// The finally block clears the property even when picking fails, so later tests do not see
		// these places.
		try {
			pointPickedOnTheMap(edit);
		} finally {
			System.clearProperty("jstx.map.places");
		}
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing);
		// The edit's save opens the details, which must show the address from the map.
		Client_information again = Robolectric.buildActivity(Client_information.class, shadowOf(edit).getNextStartedActivity()).setup().get();
		assertEquals("中山路1号", ((TextView) again.findViewById(R.id.info_location)).getText().toString());
	}

	/** 新增客户's map lists the places near the phone under it. */
	@Test
	public void newCustomerMapListsThePlacesNearThePhone() throws Exception {
		System.setProperty("jstx.map.places", "东门超市|中山路1号|23.13|113.26");
		System.setProperty("jstx.location.lat", "23.1301");
		System.setProperty("jstx.location.lng", "113.2601");
		try {
			final NewClientActivity screen = Robolectric.buildActivity(NewClientActivity.class).setup().get();
			screen.findViewById(R.id.client_mapaddress).performClick();
			final ClientMap map = Robolectric.buildActivity(ClientMap.class, shadowOf(screen).getNextStartedActivity()).setup().get();
			final ListView near = (ListView) map.findViewById(R.id.lv_location);
			// Exactly one nearby place, the one given in the property, must be listed under the
			// map, read from its text1 view.
			waitFor(() -> near.getChildCount() == 1
					&& "东门超市".contentEquals(((TextView) near.getChildAt(0).findViewById(android.R.id.text1)).getText()));
		} finally {
			System.clearProperty("jstx.map.places");
			System.clearProperty("jstx.location.lat");
			System.clearProperty("jstx.location.lng");
		}
	}

	/** A terminal added for a customer (新增终端) leaves the customer list as it was. */
	@Test
	public void newTerminalKeepsTheCustomerListShowing() throws Exception {
		newClient("东门超市", "KH-17");
		NewBranchActivity branch = Robolectric.buildActivity(NewBranchActivity.class).setup().get();
		((EditText) branch.findViewById(R.id.client_name)).setText("东门一店");
		branch.findViewById(R.id.btn_file).performClick();
		// The save's result shows in a popup window, which is used as the sign that the terminal
		// is stored.
		waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertListed(Robolectric.buildActivity(SeeActivity.class).setup().get(), "东门超市");
	}

	/** On 新增终端 a picker closed without a choice leaves its field empty when a row of the next picker is chosen. */
	@Test
	public void terminalPickerClosedWithoutAChoiceLeavesItsFieldEmpty() throws Exception {
		NewBranchActivity branch = Robolectric.buildActivity(NewBranchActivity.class).setup().get();
		final org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
		branch.findViewById(R.id.client_grade).performClick();
		waitFor(() -> app.getLatestPopupWindow() != null);
		final android.widget.PopupWindow grades = app.getLatestPopupWindow();
		// Dismissing the popup without a row models closing it by a touch outside.
		grades.dismiss(); // closed by a touch outside
		branch.findViewById(R.id.client_status).performClick();
		waitFor(() -> app.getLatestPopupWindow() != grades);
		((ListView) app.getLatestPopupWindow().getContentView().findViewById(R.id.popu_listview)).performItemClick(null, 0, 0);
		assertEquals("合作中", ((TextView) branch.findViewById(R.id.client_status)).getText().toString());
		// Picking a status must leave the dismissed grade field empty rather than filling it from
		// the grade list.
		assertEquals("", ((TextView) branch.findViewById(R.id.client_grade)).getText().toString());
	}

	/** The barcode list opened again after one barcode was chosen checks its namesake too; unchecking the namesake keeps
	 *  the chosen one, its name beside its id (before, its name went, or the screen stopped). */
	@Test
	public void uncheckingANamesakeOfTheChosenBarcodeKeepsTheChosenOne() throws Exception {
		// Two barcodes share a name and differ only in id; both carry the user suffix.
		JsonObject chosen = store.put("barcode", "{\"id\":\"B" + user + "\",\"name\":\"雪碧" + user + "\"}");
		JsonObject namesake = store.put("barcode", "{\"id\":\"C" + user + "\",\"name\":\"雪碧" + user + "\"}");
		// The screen opens with the chosen barcode's name and id already passed in, as on a repeat
		// visit.
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CreateCustomerItem.class).putExtra("createcustomer", "6")
				.putStringArrayListExtra("barcodename", new ArrayList<>(Arrays.asList("雪碧" + user)))
				.putStringArrayListExtra("barcodeid", new ArrayList<>(Arrays.asList("B" + user)));
		try {
			CreateCustomerItem item = Robolectric.buildActivity(CreateCustomerItem.class, open).setup().get();
			final ListView rows = (ListView) item.findViewById(R.id.listView1);
			waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
			rows.performItemClick(null, rows.getAdapter().getCount() - 1, 0); // the namesake, stored last
			item.findViewById(R.id.btn_file).performClick();
			// After unchecking the namesake, the result still holds only the chosen id and its
			// name.
			assertEquals(Arrays.asList("B" + user), shadowOf(item).getResultIntent().getStringArrayListExtra("barcodeid"));
			assertEquals(Arrays.asList("雪碧" + user), shadowOf(item).getResultIntent().getStringArrayListExtra("barcodename"));
		} finally { // the other cases take the first barcode listed
			store.remove("barcode", chosen);
			store.remove("barcode", namesake);
		}
	}

	/** Picks the row of the CreateCustomerItem list that the field (or list) opens, as a user taps them. */
	private static void pick(CreateCustomerActivity screen, int field, int row) throws Exception {
		View opener = screen.findViewById(field);
		if (opener instanceof ListView) ((ListView) opener).performItemClick(null, 0, 0); else opener.performClick();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		final CreateCustomerItem item = Robolectric.buildActivity(CreateCustomerItem.class, open).setup().get();
		final ListView rows = (ListView) item.findViewById(R.id.listView1);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > row);
		rows.performItemClick(null, row, row);
		// When the picker shows its confirm button, it is pressed; otherwise the row tap alone
		// must set the result.
		if (item.findViewById(R.id.btn_file).getVisibility() == View.VISIBLE) item.findViewById(R.id.btn_file).performClick();
		shadowOf(screen).receiveResult(open, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
	}

	/** A customer made from the customer tab, with a type, a city, a barcode and a contact (联系人 › 确定), lists there;
	 *  its details show them and it opens again for editing. */
	@Test
	public void newCustomerListsWithItsBarcodeAndRegionAndOpensForEditing() throws Exception {
		store.put("barcode", "{\"id\":\"B" + user + "\",\"name\":\"雪碧\"}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewClientFragment tab = new NewClientFragment();
		// commitNow attaches the fragment at once, so its view exists on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		tab.getView().findViewById(R.id.new_customer).performClick();
		final CreateCustomerActivity create = Robolectric.buildActivity(CreateCustomerActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		((EditText) create.findViewById(R.id.customer_name)).setText("东门超市");
		// Each picker takes its first row; the details check below shows what those rows were.
		pick(create, R.id.customer_type, 0);
		pick(create, R.id.customer_province, 0);
		pick(create, R.id.customer_city, 0);
		pick(create, R.id.myListView1, 0);
		((ListView) create.findViewById(R.id.linkmenList)).performItemClick(null, 0, 0);
		View contacts = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) contacts.findViewById(R.id.add_name)).setText("张三");
		((EditText) contacts.findViewById(R.id.add_phone)).setText("13900000001");
		contacts.findViewById(R.id.tv_ok).performClick();
		create.findViewById(R.id.btn_file).performClick();
		waitFor(create::isFinishing);
		final ListView rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		// One data row past the headers means the new customer has arrived in the tab's list.
		waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1);
		// A positive height shows the list was laid out rather than left collapsed.
		assertTrue(rows.getHeight() > 0);
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("东门超市", ((TextView) row.findViewById(R.id.customerName)).getText().toString());
		// The row's own name view opens the details; the idle lets that click's start run before
		// the intent is fetched.
		row.findViewById(R.id.customerName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity details = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("广东省广州市", ((TextView) details.findViewById(R.id.customer_province)).getText().toString());
		assertEquals("经销商", ((TextView) details.findViewById(R.id.customer_type)).getText().toString());
		ListView picked = (ListView) details.findViewById(R.id.myListView1);
		assertEquals("雪碧", ((TextView) picked.getAdapter().getView(0, null, picked).findViewById(R.id.customer_linkmen)).getText().toString());
		ListView linkmen = (ListView) details.findViewById(R.id.linkmenList);
		// The contact row joins a label, the name and the phone with colons.
		assertEquals("联系人:张三:13900000001", ((TextView) linkmen.getAdapter().getView(0, null, linkmen).findViewById(R.id.customer_linkmen)).getText().toString());
		details.findViewById(R.id.btn_file).performClick();
		CreateCustomerActivity edit = Robolectric.buildActivity(CreateCustomerActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		// The edit opened from the details keeps the city picked at creation.
		assertEquals("广州市", ((TextView) edit.findViewById(R.id.customer_city)).getText().toString());
	}

	/** A customer saved without a barcode gets one on its edit (客户详情 › 修改 › 已进条码), and its details show it. */
	@Test
	public void customerSavedWithoutABarcodeGetsOneOnItsEdit() throws Exception {
		store.put("barcode", "{\"id\":\"B" + user + "\",\"name\":\"雪碧\"}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewClientFragment tab = new NewClientFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		tab.getView().findViewById(R.id.new_customer).performClick();
		CreateCustomerActivity create = Robolectric.buildActivity(CreateCustomerActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		((EditText) create.findViewById(R.id.customer_name)).setText("东门超市");
		pick(create, R.id.customer_type, 0);
		create.findViewById(R.id.btn_file).performClick();
		waitFor(create::isFinishing);
		final ListView rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.scroll_parent)).getRefreshableView();
		// The list must hold exactly the one new customer before its row is opened.
		waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.customerName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity details = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.btn_file).performClick();
		final CreateCustomerActivity edit = Robolectric.buildActivity(CreateCustomerActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) edit.findViewById(R.id.myListView1)).getAdapter().getCount()); // the row the picker opens from
		pick(edit, R.id.myListView1, 0);
		((EditText) edit.findViewById(R.id.customer_name)).setText("东门旗舰店"); // to know the list has its answer
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing);
		// Waiting for the new name shows that the list has been refreshed after the edit's save,
		// before its row is opened again.
		waitFor(() -> "东门旗舰店".contentEquals(((TextView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)
				.findViewById(R.id.customerName)).getText()));
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.customerName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		details = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView picked = (ListView) details.findViewById(R.id.myListView1);
		// The barcode added on the edit is now listed on the details.
		assertEquals("雪碧", ((TextView) picked.getAdapter().getView(0, null, picked).findViewById(R.id.customer_linkmen)).getText().toString());
	}

	/** 客户性质 lists only the natures holding the typed words and hands back the one tapped; 城市, opened before a
	 *  province is picked, takes typing in its search box and still asks for the province. */
	@Test
	public void customerPickersSearchTheirOwnList() throws Exception {
		store.put("companyType", "{\"typeName\":\"零售商\",\"typeNo\":\"R" + user + "\"}");
		CreateCustomerActivity create = Robolectric.buildActivity(CreateCustomerActivity.class).setup().get();
		create.findViewById(R.id.customer_nature).performClick();
		CreateCustomerItem natures = Robolectric.buildActivity(CreateCustomerItem.class,
				shadowOf(create).getNextStartedActivityForResult().intent).setup().get();
		final ListView rows = (ListView) natures.findViewById(R.id.listView1);
		// More than one row means the natures have loaded, including the one seeded here.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		((EditText) natures.findViewById(R.id.et_search_item)).setText("零售");
		// Typing filters at once: only the nature containing 零售 remains.
		assertEquals(1, rows.getAdapter().getCount());
		rows.performItemClick(null, 0, 0);
		// Tapping a nature returns it straight away, without a confirm, as a serialized model.
		assertEquals("零售商", ((com.dorvonor.china.jstx.model.CustomerNatureModel) shadowOf(natures).getResultIntent()
				.getSerializableExtra("customermodel")).getTypeName());
		create.findViewById(R.id.customer_city).performClick();
		CreateCustomerItem cities = Robolectric.buildActivity(CreateCustomerItem.class,
				shadowOf(create).getNextStartedActivityForResult().intent).setup().get();
		((EditText) cities.findViewById(R.id.et_search_item)).setText("广州");
		// With no province chosen, typing in the city search only repeats the request to pick a
		// province first.
		assertEquals("请先选择前一级", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** On 客户区域列表 an emptied search shows every area again, and of two areas with one name the one picked is
	 *  saved with the customer. */
	@Test
	public void areaListComesBackWhenTheSearchIsEmptiedAndThePickedNamesakeIsSaved() throws Exception {
		store.put("area", "{\"areaName\":\"东门片区\",\"areaNo\":\"Q1" + user + "\"}");
		store.put("area", "{\"areaName\":\"东门片区\",\"areaNo\":\"Q2" + user + "\"}");
		final NewClientActivity screen = Robolectric.buildActivity(NewClientActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.client_name)).setText("东门超市");
		screen.findViewById(R.id.client_area).performClick();
		ClientAreaActivity areas = Robolectric.buildActivity(ClientAreaActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) areas.findViewById(R.id.client_listview);
		// More than two rows means both namesakes and at least one other area have loaded, so the
		// counts below can differ.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		// The full count, used to check that emptying the search restores every row.
		int all = rows.getAdapter().getCount();
		android.widget.SearchView search = (android.widget.SearchView) areas.findViewById(R.id.search_view);
		search.setQuery("东门片区", false);
		assertEquals(2, rows.getAdapter().getCount());
		search.setQuery("", false);
		assertEquals(all, rows.getAdapter().getCount());
		search.setQuery("东门片区", false);
		// With both namesakes listed, row 0 is the first one stored, whose number ends in Q1.
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		JsonObject saved = store.rows("customer").stream().filter(row -> user.equals(Store.text(row.get("personalNo")))).findFirst().get();
		assertEquals("Q1" + user, Store.text(saved.get("areaNo")));
	}

	/** 客户 and 客户查询 keep the customers they show when a refresh brings one that lacks a field (here its position). */
	@Test
	public void customerListKeepsItsRowsWhenARefreshedCustomerLacksAField() throws Exception {
		// put returns the stored row, so removing its fields below changes what the next refresh
		// sends.
		JsonObject row = store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C1" + user + "\",\"customerName\":\"东门超市\","
				+ "\"linkman\":\"张三\",\"adress\":\"中山路1号\",\"lat\":\"23.13\",\"lng\":\"113.26\",\"typeName\":\"经销商\",\"typeNo\":\"1\","
				+ "\"gradeName\":\"A\",\"gradeNo\":\"1\",\"areaName\":\"广州\",\"areaNo\":\"1\",\"statusName\":\"正常\",\"statusNo\":\"1\","
				+ "\"customerNo\":\"KH-1\",\"locationName\":\"\"}");
		Activity screen = Robolectric.buildActivity(ClientFragment.class).setup().get();
		final PullToRefreshListView parent = (PullToRefreshListView) screen.findViewById(R.id.scroll_parent);
		final ListView rows = parent.getRefreshableView();
		// The first load must have finished with exactly one data row before the query screen is
		// opened.
		waitFor(() -> !parent.isRefreshing() && rows.getAdapter() != null && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 1);
		SeeActivity query = Robolectric.buildActivity(SeeActivity.class).setup().get();
		assertListed(query, "东门超市");
		row.remove("lat");
		row.remove("lng");
		parent.setRefreshing();
		waitFor(() -> !parent.isRefreshing());
		// After the refresh sends the customer without lat and lng, the row is still there and
		// still named.
		assertEquals(rows.getHeaderViewsCount() + 1, rows.getAdapter().getCount());
		View shown = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("东门超市", ((TextView) shown.findViewById(R.id.kehu_name)).getText().toString());
		final PullToRefreshListView queried = (PullToRefreshListView) query.findViewById(R.id.scroll_parent);
		// 客户查询 must keep its row through the same refresh.
		queried.setRefreshing();
		waitFor(() -> !queried.isRefreshing());
		assertListed(query, "东门超市");
	}

	@Test
	public void customerMapShowsTheCustomerFetchedById() throws Exception {
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C9" + user
				+ "\",\"customerName\":\"西门店\",\"lat\":\"30.5\",\"lng\":\"114.3\"}");
		// The screen gets only the customer id, so the name and position shown come from fetching
		// that customer from the server.
		final KeHumapActivity1 screen = Robolectric.buildActivity(KeHumapActivity1.class,
				new Intent().putExtra("customerId", "C9" + user)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "西门店".equals(((TextView) screen.findViewById(R.id.client)).getText().toString());
			}
		});
		// The address line shows the raw position as lat and lng joined by a comma.
		assertEquals("30.5,114.3", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void oneCustomerMapWithoutAPositionSaysSo() {
		Client_onemap screen = Robolectric.buildActivity(Client_onemap.class,
				new Intent().putExtra("lat", "").putExtra("lng", "").putExtra("name", "北门店")).setup().get();
		assertEquals("北门店", ((TextView) screen.findViewById(R.id.client)).getText().toString());
		// With empty lat and lng, the address line says the customer has no position, while the
		// name still shows.
		assertEquals("该客户没有位置信息", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
	}
}
