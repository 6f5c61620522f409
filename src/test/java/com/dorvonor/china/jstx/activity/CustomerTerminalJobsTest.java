/*
 * Robolectric tests that drive the customer and terminal screens by their views, with every
 * request answered from rows in the StubServer's Store. setUp gives each test a new user id in
 * SharedPrefereceHelper. Each test seeds rows with store.put, builds an activity from an Intent,
 * clicks or types, and then polls with waitFor, because the app's requests answer on other threads
 * and only reach the views once the main looper runs. Results of started activities are carried by
 * hand from one activity to the other with receiveResult. The helpers customer and newTerminal are
 * public static so other test classes can build the same data; newTerminal picks the customer and
 * the 便利店 type by name, so customer must run first for that name.
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.CreateCustomerModel;
import com.dorvonor.china.jstx.model.ImageInfoModel;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import com.dorvonor.china.office.CreateClientItem;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/** The customer and terminal jobs through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTerminalJobsTest {
	/**
	 * The rows the server answers from: tests add rows before opening a screen and read back the
	 * rows a save wrote.
	 */
	private Store store;
	/**
	 * The signed-in user's id, "p5u" plus a fresh store id; rows keyed by it, such as userArea,
	 * belong to this test alone, and newCustomer's saved create_emp_id is checked against it.
	 */
	private String user;

	/**
	 * Runs before each test: starts the server, keeps its store and saves the user under oa_userid
	 * and realname, the keys the screens are expected to read.
	 */
	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = "p5u" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		SharedPrefereceHelper.putString("realname", "李四");
	}

	/** Runs the main looper until the condition holds (the app's requests run on their own threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 10-second wall-clock deadline; once it has passed and the condition still fails, the
		// error carries the latest toast's text, which often says why a request failed.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Moves the paused main looper's clock 50 ms on and runs what is due, so answers
			// posted by request threads and delayed posts reach the views before the check.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			// Checked only after idling, so even a condition that already holds costs one 50 ms
			// idle round.
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; toast: " + ShadowToast.getTextOfLatestToast());
			}
			// Real sleep, so the background threads that serve the requests get time to run
			// between rounds.
			Thread.sleep(30);
		}
	}

	/** A customer's terminals of the chosen sales mode, with their barcode counts. */
	@Test
	public void terminalsOfACustomerListBySalesMode() throws Exception {
		// A fresh customer id, so none of the terminal rows seeded here belong to another test's
		// customer.
		String customer = "c" + store.nextId();
		// First terminal, in sales mode 0 with productNumber 12 and sales "300"; these two numbers
		// are the ones checked in the first figures row.
		store.put("screentone", "{\"customerId\":\"" + customer + "\",\"saleMode\":\"0\",\"screentoneMode\":\"1\","
				+ "\"screentoneName\":\"东门店\",\"userName\":\"李四\",\"productNumber\":12,\"sales\":\"300\"}");
		store.put("screentone", "{\"customerId\":\"" + customer + "\",\"saleMode\":\"0\",\"screentoneMode\":\"0\","
				+ "\"screentoneName\":\"西门店\",\"userName\":\"李四\",\"productNumber\":3}");
		// A terminal of the same customer in sales mode 1; the screen is opened for mode 0, so
		// this row must not be listed.
		store.put("screentone", "{\"customerId\":\"" + customer + "\",\"saleMode\":\"1\",\"screentoneName\":\"客营店\"}");
		// The screen takes the customer from "id" and the sales mode from "saleMode"; the other
		// extras set the title, the period and the place.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DotInCustomerActivity.class)
				.putExtra("id", customer).putExtra("name", "好又多").putExtra("type", "month").putExtra("typeNum", 3)
				.putExtra("saleMode", "0").putExtra("cityName", "广东省").putExtra("time", "2026年3月");
		DotInCustomerActivity activity = Robolectric.buildActivity(DotInCustomerActivity.class, intent).setup().get();
		ScrollSheetView sheet = (ScrollSheetView) activity.findViewById(R.id.lv_sheet);
		final ListAdapter names = sheet.getLv_left().getAdapter();
		// Waits for at least three rows rather than exactly three, so a third terminal row (the
		// mode-1 one) would reach the equality check below and fail it there.
		waitFor(() -> names.getCount() >= 3);
		assertEquals("好又多", ((TextView) activity.findViewById(R.id.client)).getText().toString());
		// two terminals and the footer row of the sheet
		assertEquals(3, names.getCount());
		ListAdapter figures = sheet.getLv_right().getAdapter();
		// getView with a null convertView inflates a new row for position 0, so the names can be
		// read without laying out the list.
		TextView firstName = (TextView) names.getView(0, null, sheet.getLv_left()).findViewById(R.id.astv_name);
		assertEquals("东门店", firstName.getText().toString());
		// The figures come from the right-hand list, row for row beside the left-hand names.
		TextView barcodes = (TextView) figures.getView(0, null, sheet.getLv_right()).findViewById(R.id.tv_barcodeNo);
		assertEquals("12", barcodes.getText().toString());
		TextView sales = (TextView) figures.getView(0, null, sheet.getLv_right()).findViewById(R.id.tv_sales);
		// The stored "300" is shown with two decimals, "300.00".
		assertEquals("300.00", sales.getText().toString());
		assertEquals(View.GONE, figures.getView(0, null, sheet.getLv_right()).findViewById(R.id.tv_costRatio).getVisibility()); // 占比 and 费比 have no figures
	}

	/** A terminal made in the app lists what its orders placed in the app came to, this month's (销量) and in all (累计销量); a month picked in the filter and then cancelled is not what a later 确定 loads. */
	@Test
	public void terminalsOfACustomerListTheirOrders() throws Exception {
		// A fresh area, so the customer and terminal made below are this test's own.
		String area = "a" + store.nextId();
		String customer = customer(store, area, "好又多" + area);
		// One terminal whose barcode is priced "12", and an order of "10" on it; 12 × 10 gives the
		// 120.00 checked below.
		CustomerTabsTest.order(newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "12"), "10");
		// The current month and year are passed so the order just placed falls inside the month
		// the screen loads.
		java.util.Calendar now = java.util.Calendar.getInstance();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DotInCustomerActivity.class).putExtra("id", customer).putExtra("saleMode", "1")
				.putExtra("type", "month").putExtra("typeNum", now.get(java.util.Calendar.MONTH) + 1).putExtra("selectYear", now.get(java.util.Calendar.YEAR));
		DotInCustomerActivity activity = Robolectric.buildActivity(DotInCustomerActivity.class, intent).setup().get();
		ScrollSheetView sheet = (ScrollSheetView) activity.findViewById(R.id.lv_sheet);
		// Two left-hand rows: the one terminal and the sheet's footer.
		waitFor(() -> sheet.getLv_left().getAdapter().getCount() == 2);
		View figures = sheet.getLv_right().getAdapter().getView(0, null, sheet.getLv_right());
		assertEquals("120.00", ((TextView) figures.findViewById(R.id.tv_sales)).getText().toString());
		// Only one order exists, so the all-time total equals this month's, 120.00.
		assertEquals("120.00", ((TextView) figures.findViewById(R.id.tv_totalSales)).getText().toString());
		// a month picked in the filter and then cancelled is not what a later 确定 loads
		activity.findViewById(R.id.tv_selectOrCancel).performClick();
		activity.findViewById(R.id.tv_selectMonth).performClick();
		android.app.Dialog months = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) months.findViewById(R.id.datePicker)).updateDate(now.get(java.util.Calendar.YEAR) - 1, now.get(java.util.Calendar.MONTH), 1);
		months.findViewById(R.id.ok).performClick();
		activity.findViewById(R.id.tv_selectOrCancel).performClick(); // 取消
		// Reopens the filter after the cancel; the sure click that follows must load the month in
		// force before the cancelled pick.
		activity.findViewById(R.id.tv_selectOrCancel).performClick();
		activity.findViewById(R.id.tv_sure).performClick();
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) activity.findViewById(R.id.refresh_scrollview);
		// Waits until the refresh header has gone as well as for the rows, so the figures read
		// below come from the reload and not from the first load.
		waitFor(() -> !refresh.isHeaderShown() && sheet.getLv_left().getAdapter().getCount() == 2);
		figures = sheet.getLv_right().getAdapter().getView(0, null, sheet.getLv_right());
		// Still 120.00: had the cancelled month from one year back been loaded, this month's sales
		// would not be the order's total.
		assertEquals("120.00", ((TextView) figures.findViewById(R.id.tv_sales)).getText().toString());
	}

	/** In the terminals' area picker, a city tapped while another province's cities still load is not one of the province before. */
	@Test
	public void areaPickerTakesOnlyThePickedProvincesCities() throws Exception {
		// One id gives the seeded province ("p" + id) and city ("c" + id) names no other test
		// uses.
		String id = store.nextId();
		store.put("area", "{\"id\":\"p" + id + "\",\"parentId\":\"0\",\"name\":\"浙江省" + id + "\",\"level\":\"1\"}");
		// The city's parentId is the seeded province's id, which is how it is listed under that
		// province.
		store.put("area", "{\"id\":\"c" + id + "\",\"parentId\":\"p" + id + "\",\"name\":\"杭州市" + id + "\",\"level\":\"2\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DotInCustomerActivity.class)
				.putExtra("id", "c" + id).putExtra("saleMode", "0").putExtra("type", "month").putExtra("typeNum", 3).putExtra("time", "2026年3月");
		DotInCustomerActivity activity = Robolectric.buildActivity(DotInCustomerActivity.class, intent).setup().get();
		// Opens the area picker as a popup window; the latest popup is taken from the
		// application's shadow.
		activity.findViewById(R.id.tv_addr).performClick();
		final android.widget.PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pop = window.getContentView();
		final ListView areas = (ListView) pop.findViewById(R.id.content_listview);
		TextView cityTab = (TextView) pop.findViewById(R.id.tv_city);
		// More than one province has come, so the province list has loaded.
		waitFor(() -> areas.getCount() > 1);
		areas.performItemClick(null, 0, 0); // 广东省
		// Waits until the list holds the first province's cities, ending with position 0 named
		// 广州市.
		waitFor(() -> areas.getCount() > 0 && "广州市".equals(((AddressModel) areas.getItemAtPosition(0)).getName()));
		// Back to the province tab, where the seeded province is found by name and tapped; its
		// cities start loading.
		pop.findViewById(R.id.tv_province).performClick();
		for (int i = 0; i < areas.getCount(); i++) {
			if (("浙江省" + id).equals(((AddressModel) areas.getItemAtPosition(i)).getName())) {
				areas.performItemClick(null, i, i);
			}
		}
		// Tapped at once, while the list still shows the previous province's cities; the tap must
		// not set a city.
		areas.performItemClick(null, 0, 0); // before its cities have come
		// The city tab still shows 请选择, the text of an unpicked level.
		assertEquals("请选择", cityTab.getText().toString());
		// Now exactly the one seeded city is listed, so its province's answer has come.
		waitFor(() -> areas.getCount() == 1 && ("杭州市" + id).equals(((AddressModel) areas.getItemAtPosition(0)).getName()));
		areas.performItemClick(null, 0, 0);
		assertEquals("杭州市" + id, cityTab.getText().toString());
		// With no districts below the city, picking it closes the window by itself.
		waitFor(() -> !window.isShowing()); // the city has no districts: the pick ends there
		// The screen's own address view takes the picked city's name.
		assertEquals("杭州市" + id, ((TextView) activity.findViewById(R.id.tv_addr)).getText().toString());
	}

	/** Takes a photo of that type on the visit screen, as the camera app would, and waits for its upload. */
	static void takePhoto(NewVisitActivity visit, String type) throws Exception {
		final android.widget.GridView photos = (android.widget.GridView) visit.findViewById(R.id.gv_pic);
		final int before = photos.getAdapter() == null ? 0 : photos.getAdapter().getCount();
		// Mounted external storage and a content provider under the "media" authority are set up
		// because the photo path and media scan go through them.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(com.dorvonor.china.jstx.VerficationJobsTest.MediaScanner.class, "media");
		// Reads the private typeNameList by reflection; an empty list means the photo types have
		// not come yet, and the type dialog would list nothing.
		waitFor(() -> !((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(visit, "typeNameList")).isEmpty()); // its own answer (the photo types) has come
		visit.findViewById(R.id.img_addPhoto).performClick();
		android.app.Dialog types = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView list = (ListView) types.findViewById(R.id.listview);
		// Taps every row whose item equals the type; no break, so a duplicated type name would be
		// tapped twice.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (type.equals(list.getAdapter().getItem(i))) shadowOf(list).performItemClick(i);
		}
		types.findViewById(R.id.ok).performClick();
		// The camera intent the screen started for a result; it is answered by hand below instead
		// of by a camera app.
		Intent camera = shadowOf(visit).getNextStartedActivityForResult().intent;
		// The private defaultPath holds the file path the screen expects the camera to write to,
		// read by reflection.
		java.lang.reflect.Field output = NewVisitActivity.class.getDeclaredField("defaultPath"); // the file the camera is to write
		output.setAccessible(true);
		java.io.FileOutputStream photo = new java.io.FileOutputStream((String) output.get(visit));
		// An 8 × 8 ARGB bitmap written as JPEG at quality 90: a small but valid image for the
		// screen to load and upload.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		// RESULT_OK with null data, since the photo is in the file and not in the intent.
		shadowOf(visit).receiveResult(camera, Activity.RESULT_OK, null);
		// The grid grows by one when the photo is shown, which the comment above ties to its
		// upload.
		waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == before + 1);
	}

	/** The photos taken on a visit show among the terminal's photos, one group per visit, and open in the viewer at the tapped one;
	 *  on 终端 › 图片 (all terminals) a search of three characters (无此店), which typing does not search, made by the keyboard's action key finds none. */
	@Test
	public void visitPhotosOfATerminalOpenInTheViewer() throws Exception {
		// The visit helpers of VisitJobsTest are used with its own setUp, so the terminal and plan
		// come from that instance.
		VisitJobsTest jobs = new VisitJobsTest();
		jobs.setUp();
		String terminal = jobs.terminal(jobs.user + "东门店");
		// The visit number of the first planned visit of that terminal, which the visit screen is
		// opened on.
		String visitNo = Store.text(jobs.plan(jobs.user + "东门店").get(0).get("visitNo"));
		// The app's position comes from these two properties, as the saved lat checked in
		// newCustomerIsSavedWithItsCompanyTypeAndContact bears out.
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		NewVisitActivity visit = Robolectric.buildActivity(NewVisitActivity.class, new Intent().putExtra("screentoneName", jobs.user + "东门店")
				.putExtra("screentoneNo", terminal).putExtra("visitNo", visitNo).putExtra("isEditable", true)).setup().get();
		final TextView kind = (TextView) visit.findViewById(R.id.tv_type);
		// The terminal's type shown means the visit screen's first answer has come.
		waitFor(() -> "商超".contentEquals(kind.getText()));
		visit.findViewById(R.id.tv_signIn).performClick();
		// Sign-in is done once the store's visit row has status "1"; photos are taken only after
		// it.
		waitFor(() -> "1".equals(Store.text(store.find("visit", "visitNo", visitNo).get("status"))));
		takePhoto(visit, "特价");
		takePhoto(visit, "买赠");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EndCustomerImageActivity.class)
				.putExtra("screentoneNo", terminal);
		EndCustomerImageActivity activity = Robolectric.buildActivity(EndCustomerImageActivity.class, intent).setup().get();
		final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
		// Three items: one section title for the visit and its two photos.
		waitFor(() -> grid.getAdapter().getItemCount() == 3);
		assertEquals("历史图片", ((TextView) activity.findViewById(R.id.client)).getText().toString());
		// An exact 1080 × 1920 measure and layout make the RecyclerView create its child views;
		// without a layout, getChildAt would return null.
		grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		// The section title is today's date in yyyy-MM-dd, a space, then the terminal's name.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " " + jobs.user + "东门店",
				((TextView) grid.getChildAt(0).findViewById(R.id.tv_sectionTitle)).getText().toString());
		// Child 2 is the visit's second photo, the 买赠 one, since child 0 is the title.
		grid.getChildAt(2).findViewById(R.id.iv_sectionImage).performClick();
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the tapped photo's group (the 2 photos of the visit) and the tapped
		// one's index, 1, in that group.
		ArrayList<ImageInfoModel> photos = viewer.getParcelableArrayListExtra("data");
		assertEquals(2, photos.size());
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals("买赠", photos.get(1).getTypeName());
		// The viewer's URL is the download prefix followed by the last stored visitImage row's
		// originalUrl, which belongs to the photo taken last.
		assertEquals(com.dorvonor.china.jstx.tools.NetConstants.VISIT_IMG_DOWNLOAD_URL
				+ Store.text(store.rows("visitImage").get(store.rows("visitImage").size() - 1).get("originalUrl")), photos.get(1).getOriginalUrl());
		// Opened with no extras, the screen shows the photos of all terminals.
		EndCustomerImageActivity all = Robolectric.buildActivity(EndCustomerImageActivity.class).setup().get();
		final RecyclerView allPhotos = (RecyclerView) all.findViewById(R.id.recyclerView);
		waitFor(() -> allPhotos.getAdapter().getItemCount() > 0);
		((EditText) all.findViewById(R.id.et_search)).setText("无此店");
		// Typing the three characters alone does not search, so the search is run by the
		// keyboard's action key.
		VisitJobsTest.pressItsActionKey((EditText) all.findViewById(R.id.et_search));
		waitFor(() -> allPhotos.getAdapter().getItemCount() == 0);
		assertEquals("无图片数据！！", ShadowToast.getTextOfLatestToast());
	}

	/** Picks the row named so in a CreateClientItem list that the form opened, and hands its result back. */
	static void pick(Activity form, String name) throws Exception {
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		// The picker is built from the very intent the form started, so it gets the form's extras
		// and request.
		final CreateClientItem picker = Robolectric.buildActivity(CreateClientItem.class, started).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.lv_content);
		// The matching row is tapped inside the condition, so it is tapped once: the condition
		// then returns true and waitFor stops.
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				CreateCustomerModel model = (CreateCustomerModel) list.getAdapter().getItem(i);
				// A row matches by its name or by its type name, so the same helper picks
				// companies, customers and types.
				if (name.equals(model.getName()) || name.equals(model.getTypeName())) {
					shadowOf(list).performItemClick(i);
					return true;
				}
			}
			return false;
		});
		// Hands the picker's result code and intent back to the form as its activity result.
		shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** 新建客户 filled in as a user does (好又多超市 of sku's company, 商超, an area, a contact, an address, its place taken)
	 *  and saved; the form, closed by its answer. */
	private CreateClientOrDotActivity newCustomer(String sku) throws Exception {
		// The position the relocation below takes, and the lat the saved customer is checked for.
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		// dataType 1 opens the form for a customer; 2, as in newTerminal, for a terminal.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClientOrDotActivity.class).putExtra("dataType", 1);
		CreateClientOrDotActivity form = Robolectric.buildActivity(CreateClientOrDotActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.edt_clientName)).setText("好又多超市" + sku);
		form.findViewById(R.id.tv_companyName).performClick();
		// The company is listed as 示例食品 plus the sku, the skuName of the seeded sku row.
		pick(form, "示例食品" + sku);
		form.findViewById(R.id.tv_clientType).performClick();
		pick(form, "商超");
		// the area picker's top level can't load from the stand-in (it lists every area for an empty pid)
		((TextView) form.findViewById(R.id.tv_areaName)).setText("广东省广州市");
		// The first child of the contacts layout is the first contact row.
		LinearLayout contacts = (LinearLayout) form.findViewById(R.id.linear_contacts);
		((EditText) contacts.getChildAt(0).findViewById(R.id.edt_contacts)).setText("张三");
		((EditText) contacts.getChildAt(0).findViewById(R.id.edt_contactsPhone)).setText("13800000001");
		((EditText) form.findViewById(R.id.edt_detailAddress)).setText("天河路1号");
		form.findViewById(R.id.img_reLocation).performClick();
		// 500 ms of looper time gives the relocation's answer time to reach the form before
		// saving.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		form.findViewById(R.id.btn_file).performClick();
		// The form finishes itself when the save answers, so isFinishing marks that the row has
		// been written.
		waitFor(form::isFinishing); // its answer has come and closed it
		return form;
	}

	/** A new customer, with its company, type, contact, address and map position, is saved on the server. */
	@Test
	public void newCustomerIsSavedWithItsCompanyTypeAndContact() throws Exception {
		// A fresh sku, so the company and its type rows are this test's own.
		String sku = "K" + store.nextId();
		store.put("sku", "{\"skuName\":\"示例食品" + sku + "\",\"skuNo\":\"" + sku + "\"}");
		// The company's one customer type, 商超, with typeNo "1".
		store.put("screentoneType", "{\"sku_no\":\"" + sku + "\",\"typeName\":\"商超\",\"typeNo\":\"1\"}");
		CreateClientOrDotActivity form = newCustomer(sku);
		assertEquals("新建客户", ((TextView) form.findViewById(R.id.client)).getText().toString());
		final String name = "好又多超市" + sku;
		// The saved customer row is found by its customer_name.
		JsonObject saved = store.find("customer", "customer_name", name);
		assertEquals(sku, saved.get("sku_no").getAsString());
		assertEquals("1", saved.get("type_no").getAsString()); // the type picked (商超), which the lists name from screentoneType
		assertEquals(user, saved.get("create_emp_id").getAsString());
		assertEquals("23.13", saved.get("lat").getAsString());
		// The contacts are saved as one JSON value; its text must hold the contact name and phone
		// typed on the form.
		String linkman = saved.get("linkman").toString();
		assertTrue(linkman, linkman.contains("张三") && linkman.contains("13800000001"));
	}

	/** A customer's detail screen shows it and the terminals under it. */
	@Test
	public void customerDetailShowsItAndItsTerminals() throws Exception {
		// A fresh customer id with one customer row and one terminal row under it.
		String customer = "c" + store.nextId();
		store.put("customer", "{\"customerId\":\"" + customer + "\",\"name\":\"好又多\",\"typeName\":\"商超\","
				+ "\"areaName\":\"广东省广州市\",\"parentName\":\"示例食品\",\"address\":\"天河路1号\"}");
		store.put("screentone", "{\"customerId\":\"" + customer + "\",\"name\":\"东门店\",\"dataType\":2}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class)
				.putExtra("dataType", 1).putExtra("ClientOrDotId", customer).putExtra("title", "好又多");
		// dataType 1 shows a customer; ClientOrDotId is the customer id.
		final ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.tv_clientName);
		// Waits for the name, which appears once the detail's answer has come.
		waitFor(() -> "好又多".contentEquals(name.getText()));
		assertEquals("商超", ((TextView) detail.findViewById(R.id.tv_clientType)).getText().toString());
		assertEquals("示例食品", ((TextView) detail.findViewById(R.id.tv_companyName)).getText().toString());
		assertEquals("天河路1号", ((TextView) detail.findViewById(R.id.tv_detailAddress)).getText().toString());
		ListView terminals = (ListView) detail.findViewById(R.id.lv_screenstone);
		assertEquals(1, terminals.getAdapter().getCount());
		// The terminal list's one row shows the seeded terminal's name.
		assertEquals("东门店", ((TextView) terminals.getAdapter().getView(0, null, terminals).findViewById(R.id.tv_dotName)).getText().toString());
	}

	/** A terminal opened from its customer's detail and renamed on its own detail › 编辑 is listed under the new name back on the customer. */
	@Test
	public void terminalRenamedFromItsCustomersDetailIsListedSo() throws Exception {
		String area = "a" + store.nextId();
		// The customer made here is what newTerminal picks by name.
		String customer = customer(store, area, "好又多" + area);
		newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "3.5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class).putExtra("dataType", 1).putExtra("ClientOrDotId", customer);
		ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, intent).setup().get();
		ListView terminals = (ListView) detail.findViewById(R.id.lv_screenstone);
		waitFor(() -> terminals.getAdapter().getCount() == 1);
		// A tap on the customer's terminal row starts the terminal's own detail for a result.
		terminals.performItemClick(terminals.getAdapter().getView(0, null, terminals), 0, 0);
		Intent opened = shadowOf(detail).getNextStartedActivityForResult().intent;
		ClientOrDotDetailActivity terminal = Robolectric.buildActivity(ClientOrDotDetailActivity.class, opened).setup().get();
		final TextView name = (TextView) terminal.findViewById(R.id.tv_dotName);
		waitFor(() -> name.getText().length() > 0);
		// The set button opens a popup menu whose tv_placeOrder entry opens the edit screen.
		terminal.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		Intent edit = shadowOf(terminal).getNextStartedActivityForResult().intent;
		EditClientOrDotActivity form = Robolectric.buildActivity(EditClientOrDotActivity.class, edit).setup().get();
		((EditText) form.findViewById(R.id.edt_dotName)).setText("北门店" + area);
		form.findViewById(R.id.btn_file).performClick();
		waitFor(form::isFinishing);
		// The edit's result goes back to the terminal detail, which reloads and shows the new
		// name.
		shadowOf(terminal).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> ("北门店" + area).contentEquals(name.getText()));
		// Going back finishes the terminal detail, and its result then goes to the customer
		// detail, which must list the terminal under the new name.
		terminal.onBackPressed();
		shadowOf(detail).receiveResult(opened, shadowOf(terminal).getResultCode(), shadowOf(terminal).getResultIntent());
		waitFor(() -> ("北门店" + area).contentEquals(((TextView) terminals.getAdapter().getView(0, null, terminals).findViewById(R.id.tv_dotName)).getText()));
	}

	/** A customer's edit screen lists three of its four terminals, and all four after 查看全部. */
	@Test
	public void customerEditShowsAllItsTerminals() throws Exception {
		String area = "a" + store.nextId();
		String customer = customer(store, area, "好又多" + area);
		// Four terminals under one customer: one more than the detail and edit screens list at
		// first.
		for (String name : new String[] {"东", "西", "南", "北"}) newTerminal(store, area, "好又多" + area, name + "门店" + area, "牛肉面", "3.5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class).putExtra("dataType", 1).putExtra("ClientOrDotId", customer);
		ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, intent).setup().get();
		// The detail lists three of the four terminals.
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_screenstone)).getAdapter().getCount() == 3);
		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		EditClientOrDotActivity edit = Robolectric.buildActivity(EditClientOrDotActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		ListView terminals = (ListView) edit.findViewById(R.id.lv_dot);
		// The edit screen starts with three of the four terminals as well.
		assertEquals(3, terminals.getAdapter().getCount());
		// linear_dotShow shows them all, so the list then holds four.
		edit.findViewById(R.id.linear_dotShow).performClick();
		assertEquals(4, terminals.getAdapter().getCount());
	}

	/** A customer of another user's in the area (with its company's terminal type 便利店); returns its id. */
	public static String customer(Store store, String area, String name) {
		// The customer id is "c" plus a fresh store id, and its company's sku is "K" plus that
		// customer id.
		String id = "c" + store.nextId(), sku = "K" + id;
		// The same id and name are written under each key the screens and tests look a customer up
		// by (id, customerId, customer_id, name, customer_name); mss_province ties it to the area.
		// No create_emp_id is set.
		store.put("customer", "{\"id\":\"" + id + "\",\"customerId\":\"" + id + "\",\"customer_id\":\"" + id + "\",\"name\":\"" + name
				+ "\",\"customer_name\":\"" + name + "\",\"sku_no\":\"" + sku + "\",\"mss_province\":\"" + area + "\"}");
		// The company's terminal type 便利店, keyed by the customer's sku, which newTerminal's type
		// picker finds by name.
		store.put("screentoneType", "{\"sku_no\":\"" + sku + "\",\"type_no\":\"T" + id + "\",\"name\":\"便利店\"}");
		return id;
	}

	/** Creates a terminal of the customer through the new-terminal form, located in the area, with a contact, a barcode of the product
	 *  at the price and any more picked; returns its number. */
	public static String newTerminal(Store store, String area, String customerName, String name, String product, String price, ItemBarcode... more) throws Exception {
		// The location lookup answers with this area, a level-1 area named 广东省 with no lower
		// levels.
		store.put("areaByLocation", "{\"area\":{\"id\":\"" + area + "\",\"name\":\"广东省\",\"level\":1},\"areaList\":[]}");
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		// dataType 2 opens the form for a terminal.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateClientOrDotActivity.class).putExtra("dataType", 2);
		CreateClientOrDotActivity form = Robolectric.buildActivity(CreateClientOrDotActivity.class, intent).setup().get();
		((android.widget.RadioButton) form.findViewById(R.id.rb_keying)).setChecked(true);
		form.findViewById(R.id.tv_ownClientName).performClick();
		// The customer row must exist under this name, or pick waits until it times out.
		pick(form, customerName);
		form.findViewById(R.id.tv_dotType).performClick();
		pick(form, "便利店");
		((EditText) form.findViewById(R.id.edt_dotName)).setText(name);
		((EditText) form.findViewById(R.id.edt_dotArea)).setText("80");
		LinearLayout contacts = (LinearLayout) form.findViewById(R.id.linear_contacts);
		((EditText) contacts.getChildAt(0).findViewById(R.id.edt_contacts)).setText("张三");
		((EditText) contacts.getChildAt(0).findViewById(R.id.edt_contactsPhone)).setText("13800000001");
		// Opens the barcode picker; the test only checks it was started and answers for it with a
		// list it makes itself.
		form.findViewById(R.id.linear_addBarCode).performClick();
		Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(AddBarcodeActivity.class.getName(), picker.getComponent().getClassName());
		ItemBarcode barcode = new ItemBarcode();
		barcode.setId("b" + store.nextId());
		barcode.setProductName(product);
		barcode.setInitialPrice(price);
		// The first barcode picked is the product at the given price, followed by any more passed
		// in.
		ArrayList<ItemBarcode> picked = new ArrayList<>(java.util.Collections.singletonList(barcode));
		picked.addAll(java.util.Arrays.asList(more));
		shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("barcodeList", picked));
		((EditText) form.findViewById(R.id.edt_detailAddress)).setText("天河路2号");
		form.findViewById(R.id.img_reLocation).performClick();
		final TextView areaName = (TextView) form.findViewById(R.id.tv_dotAreaName);
		// The area name shows once the location lookup has answered with the seeded 广东省 area.
		waitFor(() -> areaName.getText().toString().startsWith("广东省"));
		// Counts the screentone rows before saving, so the row the save appends is found at this
		// index.
		int made = store.rows("screentone").size();
		form.findViewById(R.id.btn_file).performClick();
		waitFor(form::isFinishing); // its answer has come and closed it
		// Returns the new terminal's screentoneNo.
		return store.rows("screentone").get(made).get("screentoneNo").getAsString();
	}

	/** On the new-terminal form, a second 定位 keeps the terminal's area already shown rather than looking it up again. */
	@Test
	public void relocatedTerminalKeepsItsArea() throws Exception {
		String area = "a" + store.nextId();
		// The area the first location lookup shows.
		store.put("areaByLocation", "{\"area\":{\"id\":\"" + area + "\",\"name\":\"广东省\",\"level\":1},\"areaList\":[]}");
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		CreateClientOrDotActivity form = Robolectric.buildActivity(CreateClientOrDotActivity.class, new Intent().putExtra("dataType", 2)).setup().get();
		// First 定位: the area is looked up and shown.
		form.findViewById(R.id.img_reLocation).performClick();
		final TextView areaName = (TextView) form.findViewById(R.id.tv_dotAreaName);
		waitFor(() -> areaName.getText().toString().startsWith("广东省"));
		// A second areaByLocation row naming another area; a second lookup that reached the store
		// could answer with it.
		JsonObject elsewhere = store.put("areaByLocation", "{\"area\":{\"id\":\"b" + area + "\",\"name\":\"广西\",\"level\":1},\"areaList\":[]}");
		form.findViewById(R.id.img_reLocation).performClick();
		// Waits until no live thread's class is nested in NBRequest1, that is, no request of that
		// kind is still running.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == com.dorvonor.china.jstx.network.NBRequest1.class));
		// Runs anything a request posted, so a late answer would already have changed the area
		// view.
		shadowOf(Looper.getMainLooper()).idle(); // a lookup, had one gone, has answered
		// Removes the second row so it cannot answer another test's lookup.
		store.remove("areaByLocation", elsewhere);
		assertTrue(areaName.getText().toString(), areaName.getText().toString().startsWith("广东省"));
	}

	/** A 直营 terminal made on the form with its 所属直营部 picked shows that department on its detail and edit screens. */
	@Test
	public void directTerminalShowsItsDepartment() throws Exception {
		String area = "a" + store.nextId();
		// A top-level department (pid "0") named after the area, so this test picks its own.
		store.put("department", "{\"id\":\"D" + area + "\",\"pid\":\"0\",\"text\":\"直营部" + area + "\"}");
		store.put("areaByLocation", "{\"area\":{\"id\":\"" + area + "\",\"name\":\"广东省\",\"level\":1},\"areaList\":[]}");
		// The customer is made only for the 便利店 terminal type its company brings.
		customer(store, area, "好又多" + area); // its terminal type 便利店
		System.setProperty("jstx.location.lat", "23.13");
		System.setProperty("jstx.location.lng", "113.26");
		CreateClientOrDotActivity form = Robolectric.buildActivity(CreateClientOrDotActivity.class, new Intent().putExtra("dataType", 2)).setup().get();
		// Opens the department picker for a result.
		form.findViewById(R.id.linear_ownZhiYing).performClick();
		Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
		DirectlyActivity departments = Robolectric.buildActivity(DirectlyActivity.class, started).setup().get();
		ListView rows = (ListView) departments.findViewById(R.id.lv_content);
		waitFor(() -> {
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				// Taps the department row inside the condition, so the tap happens once and its
				// return value ends the wait.
				if (("直营部" + area).contentEquals(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_dotName)).getText())) return shadowOf(rows).performItemClick(i);
			}
			return false;
		});
		// The picked department goes back to the form as its activity result.
		shadowOf(form).receiveResult(started, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
		form.findViewById(R.id.tv_dotType).performClick();
		pick(form, "便利店");
		((EditText) form.findViewById(R.id.edt_dotName)).setText("直营店" + area);
		((EditText) form.findViewById(R.id.edt_dotArea)).setText("60");
		LinearLayout contacts = (LinearLayout) form.findViewById(R.id.linear_contacts);
		((EditText) contacts.getChildAt(0).findViewById(R.id.edt_contacts)).setText("张三");
		((EditText) contacts.getChildAt(0).findViewById(R.id.edt_contactsPhone)).setText("13800000001");
		((EditText) form.findViewById(R.id.edt_detailAddress)).setText("天河路3号");
		form.findViewById(R.id.img_reLocation).performClick();
		// The location lookup's area must show before saving.
		waitFor(() -> ((TextView) form.findViewById(R.id.tv_dotAreaName)).getText().toString().startsWith("广东省"));
		form.findViewById(R.id.btn_file).performClick();
		waitFor(form::isFinishing);
		// The new terminal's number is found in the store by the name typed on the form.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class)
				.putExtra("dataType", 2).putExtra("ClientOrDotId", store.find("screentone", "name", "直营店" + area).get("screentoneNo").getAsString());
		ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, intent).setup().get();
		// The sales mode 直营 shows once the detail's answer has come.
		waitFor(() -> "直营".contentEquals(((TextView) detail.findViewById(R.id.tv_saleMode)).getText()));
		assertEquals("直营部" + area, ((TextView) detail.findViewById(R.id.tv_ownZhiYingName)).getText().toString());
		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		// The edit screen is opened through the same set menu entry as on the other detail
		// screens.
		EditClientOrDotActivity edit = Robolectric.buildActivity(EditClientOrDotActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("直营部" + area, ((TextView) edit.findViewById(R.id.tv_ownZhiYingName)).getText().toString());
	}

	/** A terminal placed where the map knows only the province shows that area on its detail, with no "null" for the levels it lacks. */
	@Test
	public void terminalAreaNamesNoMissingLevel() throws Exception {
		// newTerminal's lookup answers with only a province and an empty areaList, so there are no
		// lower levels.
		String area = "a" + store.nextId();
		customer(store, area, "好又多" + area);
		String terminal = newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "3.5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class).putExtra("dataType", 2).putExtra("ClientOrDotId", terminal);
		ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.tv_dotAreaName);
		waitFor(() -> name.getText().length() > 0);
		// Trimmed before comparing: only the province's name may remain, with no text added for
		// the missing levels.
		assertEquals("广东省", name.getText().toString().trim());
	}

	/** On the new terminal's barcode picker the supply price typed for a picked barcode stays its own when the list reuses its row
	 *  view for the next barcode (as it scrolls). */
	@Test
	public void pickedBarcodeKeepsItsPriceInAReusedRow() throws Exception {
		// The barcode list is keyed by blocNo, so both SharedPrefereceHelper and the rows take the
		// user id.
		SharedPrefereceHelper.putString("blocNo", user);
		for (String product : new String[] {"可乐" + user, "雪碧" + user}) {
			store.put("barcode", "{\"blocNo\":\"" + user + "\",\"productName\":\"" + product + "\",\"productGrouping\":\"饮料\"}");
		}
		// Only the form's barcode picker is used; no customer or terminal is made.
		CreateClientOrDotActivity form = Robolectric.buildActivity(CreateClientOrDotActivity.class, new Intent().putExtra("dataType", 2)).setup().get();
		form.findViewById(R.id.linear_addBarCode).performClick();
		AddBarcodeActivity picker = Robolectric.buildActivity(AddBarcodeActivity.class, shadowOf(form).getNextStartedActivityForResult().intent)
				.setup().get();
		final ListView rows = (ListView) picker.findViewById(R.id.lv_right);
		// Waits until more than two rows have been laid out, so both seeded barcodes have views.
		waitFor(() -> rows.getChildCount() > 2);
		int cola = -1;
		// Finds which child shows the first product; the rows' order depends on the answer.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (("可乐" + user).equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
				cola = i;
			}
		}
		View row = rows.getChildAt(cola);
		// Picks the first product's barcode and types its supply price.
		row.findViewById(R.id.linear_barcode).performClick();
		((EditText) row.findViewById(R.id.edt_initial_price)).setText("3.5");
		// The one of children 1 and 2 that is not the first product is bound into the same view,
		// as a scrolling list reuses a row; e.g. cola = 1 binds position 2.
		row = rows.getAdapter().getView(cola == 1 ? 2 : 1, row, rows); // 雪碧, in the view 可乐 used
		assertEquals("雪碧" + user, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// Saves the pick; the result intent holds the picked barcodes.
		picker.findViewById(R.id.btn_file).performClick();
		ArrayList<ItemBarcode> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("barcodeList");
		assertEquals("可乐" + user, picked.get(0).getProductName());
		// The price stays the first product's own after its row view was rebound to the other
		// barcode.
		assertEquals("3.5", picked.get(0).getInitialPrice());
	}

	/** A terminal created under a customer (客营) raises the customer's store and barcode counts on the terminal tab under its sales
	 *  mode, not under 直营; a product added on its order screen counts too. */
	@Test
	public void terminalCreatedUnderACustomerRaisesItsStoreCount() throws Exception {
		String area = "a" + store.nextId();
		// The user's area, at level 1, with which the main screen's terminal tab loads its
		// customers.
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"" + area + "\",\"areaLevel\":1,\"provinceName\":\"广东省\"}");
		customer(store, area, "好又多" + area);
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		// iv_approval opens the terminal tab.
		main.findViewById(R.id.iv_approval).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final NestFullListView customers = (NestFullListView) main.findViewById(R.id.cstFullShowListView);
		waitFor(() -> customers.getChildCount() == 1);
		assertEquals("好又多" + area, ((TextView) customers.getChildAt(0).findViewById(R.id.tv_shopName)).getText().toString());
		// Before any terminal exists, the row counts zero stores and zero barcodes.
		assertEquals("(门店数:0  条码数:0)", ((TextView) customers.getChildAt(0).findViewById(R.id.tv_shopAndCodeNo)).getText().toString());
		// on screen, below the tab's entries
		assertTrue(customers.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect()));
		String terminal = newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "3.5");
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) main.findViewById(R.id.refresh_scrollview);
		// A refresh under the default sales mode still counts zero: the new terminal counts only
		// under its own mode.
		refresh.setRefreshing();
		waitFor(() -> !refresh.isHeaderShown());
		assertEquals("(门店数:0  条码数:0)", ((TextView) customers.getChildAt(0).findViewById(R.id.tv_shopAndCodeNo)).getText().toString());
		main.findViewById(R.id.tv_selectOrCancel).performClick();
		((android.widget.RadioButton) main.findViewById(R.id.rb_guestCamp)).setChecked(true);
		main.findViewById(R.id.tv_sure).performClick();
		// One store with its one barcode.
		waitFor(() -> "(门店数:1  条码数:1)".contentEquals(((TextView) customers.getChildAt(0).findViewById(R.id.tv_shopAndCodeNo)).getText()));
		SharedPrefereceHelper.putString("blocNo", user);
		for (String product : new String[] {"可乐" + area, "雪碧" + area}) {
			store.put("barcode", "{\"blocNo\":\"" + user + "\",\"productName\":\"" + product + "\"}");
		}
		// Adds the first product to the terminal from the product screen the order screen opens.
		VisitJobsTest.carry(terminal, "可乐" + area); // the order screen's 添加 opens this product screen for the terminal
		// its row among the customer's terminals of its sales mode counts both
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DotInCustomerActivity.class)
				.putExtra("id", store.find("customer", "name", "好又多" + area).get("customerId").getAsString()).putExtra("saleMode", "1");
		DotInCustomerActivity terminals = Robolectric.buildActivity(DotInCustomerActivity.class, intent).setup().get();
		ScrollSheetView sheet = (ScrollSheetView) terminals.findViewById(R.id.lv_sheet);
		waitFor(() -> sheet.getLv_left().getAdapter().getCount() == 2);
		TextView barcodes = (TextView) sheet.getLv_right().getAdapter().getView(0, null, sheet.getLv_right()).findViewById(R.id.tv_barcodeNo);
		// Two barcodes: the one the terminal was made with and the product added from the order
		// screen.
		assertEquals("2", barcodes.getText().toString());
		// a terminal of the customer in another area counts not in this area's row
		newTerminal(store, "b" + area, "好又多" + area, "北门店" + area, "牛肉面", "3.5");
		refresh.setRefreshing();
		waitFor(() -> !refresh.isHeaderShown());
		// The refresh keeps the chosen mode; the row still counts one store, with the two barcodes
		// of the first terminal.
		assertEquals("(门店数:1  条码数:2)", ((TextView) customers.getChildAt(0).findViewById(R.id.tv_shopAndCodeNo)).getText().toString());
	}

	/** On the terminal tab, 全部 chosen again after 连锁 clears the filter's mode summary, as it stands at the start. */
	@Test
	public void terminalFilterBackToAllModesClearsItsSummary() throws Exception {
		// The user needs an area for the terminal tab to load.
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"a" + store.nextId() + "\",\"areaLevel\":1,\"provinceName\":\"广东省\"}");
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_approval).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) main.findViewById(R.id.refresh_scrollview);
		waitFor(() -> !refresh.isHeaderShown());
		TextView summary = (TextView) main.findViewById(R.id.tv_screentoneMode);
		// First 连锁, then back to 全部; each choice is committed with 确定 and awaited before its
		// summary is read.
		for (int mode : new int[] {R.id.rb_screentoneModeChain, R.id.rb_screentoneModeAll}) {
			main.findViewById(R.id.tv_selectOrCancel).performClick();
			((android.widget.RadioButton) main.findViewById(mode)).setChecked(true);
			main.findViewById(R.id.tv_sure).performClick();
			waitFor(() -> !refresh.isHeaderShown());
			// Under 连锁 the summary reads 连锁; after 全部 it is empty, as at the start.
			assertEquals(mode == R.id.rb_screentoneModeAll ? "" : "连锁", summary.getText().toString());
		}
	}

	/** Two customers opened on the terminal tab one after the other, before the first one's terminals answer, each open on
	 *  their own terminals (before, both answers went to the customer opened last, and the first stayed shut). */
	@Test
	public void twoCustomersOpenedAtOnceEachShowTheirOwnTerminals() throws Exception {
		String area = "a" + store.nextId();
		store.put("userArea", "{\"userId\":\"" + user + "\",\"areaId\":\"" + area + "\",\"areaLevel\":1,\"provinceName\":\"广东省\"}");
		// Two customers in one area, each with one terminal named by the customer's name plus 东门店.
		for (String name : new String[] {"好又多", "家乐福"}) {
			customer(store, area, name + area);
			newTerminal(store, area, name + area, name + "东门店", "牛肉面", "3.5");
		}
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_approval).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final NestFullListView customers = (NestFullListView) main.findViewById(R.id.cstFullShowListView);
		PullToRefreshScrollView refresh = (PullToRefreshScrollView) main.findViewById(R.id.refresh_scrollview);
		// the first load (my area, then its list) ends before the filter is committed: a refresh asked for while one runs is not started
		waitFor(() -> "广东省".equals(((TextView) main.findViewById(R.id.tv_addr)).getText().toString()) && !refresh.isHeaderShown());
		main.findViewById(R.id.tv_selectOrCancel).performClick();
		((android.widget.RadioButton) main.findViewById(R.id.rb_guestCamp)).setChecked(true); // the terminals made under a customer
		main.findViewById(R.id.tv_sure).performClick();
		// Both customers are listed under the chosen mode.
		waitFor(() -> !refresh.isHeaderShown() && customers.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Opens both rows' terminal sheets in one pass, before either answer has come.
			customers.getChildAt(i).findViewById(R.id.control).performClick();
		}
		for (int i = 0; i < 2; i++) {
			final View row = customers.getChildAt(i);
			final ScrollSheetView sheet = (ScrollSheetView) row.findViewById(R.id.lv_sheet);
			// Each sheet is shown only once its own customer's terminals have come.
			waitFor(() -> sheet.isShown());
			ListView names = sheet.getLv_left();
			// Footer rows are left out of the count, leaving just the one terminal.
			assertEquals(1, names.getAdapter().getCount() - names.getFooterViewsCount());
			String customer = ((TextView) row.findViewById(R.id.tv_shopName)).getText().toString();
			// The shown name minus the area suffix plus 东门店 is the name given that customer's
			// terminal when it was made.
			assertEquals(customer.replace(area, "") + "东门店", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.astv_name)).getText().toString());
		}
	}

	/** A terminal's detail shows the customer, type, contacts and barcodes it was saved with; an edit of its name is stored. */
	@Test
	public void terminalDetailShowsWhatItWasSavedWithAndItsEditIsStored() throws Exception {
		// A fresh area, so the customer and terminal are this test's own.
		String area = "a" + store.nextId();
		customer(store, area, "好又多" + area);
		String terminal = newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "3.5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class)
				.putExtra("dataType", 2).putExtra("ClientOrDotId", terminal).putExtra("title", "东门店");
		// dataType 2 shows a terminal; ClientOrDotId is its screentoneNo.
		final ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.tv_dotName);
		// The terminal's name shows once the detail's answer has come.
		waitFor(() -> ("东门店" + area).contentEquals(name.getText()));
		assertEquals("好又多" + area, ((TextView) detail.findViewById(R.id.tv_ownClientName)).getText().toString());
		assertEquals("便利店", ((TextView) detail.findViewById(R.id.tv_dotType)).getText().toString());
		LinearLayout contacts = (LinearLayout) detail.findViewById(R.id.linear_contacts);
		// The contact saved by newTerminal shows in the first contact row.
		assertEquals("张三", ((TextView) contacts.getChildAt(0).findViewById(R.id.tv_contacts)).getText().toString());
		assertEquals("13800000001", ((TextView) contacts.getChildAt(0).findViewById(R.id.tv_contactsPhone)).getText().toString());
		ListView barcodes = (ListView) detail.findViewById(R.id.lv_barCode);
		// newTerminal was given no more barcodes, so just one is listed.
		assertEquals(1, barcodes.getAdapter().getCount());
		assertEquals("牛肉面", ((TextView) barcodes.getAdapter().getView(0, null, barcodes).findViewById(R.id.tv_barcodeName)).getText().toString());

		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
		EditClientOrDotActivity edit = Robolectric.buildActivity(EditClientOrDotActivity.class, started).setup().get();
		// The edit screen starts with the saved type.
		assertEquals("便利店", ((TextView) edit.findViewById(R.id.tv_dotType)).getText().toString());
		((EditText) edit.findViewById(R.id.edt_dotName)).setText("北门店" + area);
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing); // its answer has come and closed it (a later answer would reach the next test)
		// The store row is found by its screentoneNo, and both of its name fields must carry the
		// new name.
		assertEquals("北门店" + area, store.find("screentone", "screentoneNo", terminal).get("name").getAsString());
		assertEquals("北门店" + area, store.find("screentone", "screentoneNo", terminal).get("screentoneName").getAsString());
	}

	/** A customer whose type is changed on its edit screen (详情 › 编辑: 商超 to the company's own 批发市场) shows the new type on its detail and in the customer list. */
	@Test
	public void customerTypeChangedOnItsEditShowsOnItsDetail() throws Exception {
		String sku = "K" + store.nextId();
		// One company with two customer types, so the edit can move the customer from the first to
		// the second.
		store.put("sku", "{\"skuName\":\"示例食品" + sku + "\",\"skuNo\":\"" + sku + "\"}");
		store.put("screentoneType", "{\"sku_no\":\"" + sku + "\",\"typeName\":\"商超\",\"typeNo\":\"1\"}");
		store.put("screentoneType", "{\"sku_no\":\"" + sku + "\",\"typeName\":\"批发市场\",\"typeNo\":\"W" + sku + "\"}");
		// Makes the customer through the new-customer form, with type 商超.
		newCustomer(sku);
		// The saved customer's id, found by the name newCustomer gave it.
		String customer = store.find("customer", "customer_name", "好又多超市" + sku).get("customerId").getAsString();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class)
				.putExtra("dataType", 1).putExtra("ClientOrDotId", customer).putExtra("title", "好又多超市");
		final ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, open).setup().get();
		// The detail shows the type it was saved with first.
		waitFor(() -> "商超".contentEquals(((TextView) detail.findViewById(R.id.tv_clientType)).getText()));
		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		EditClientOrDotActivity edit = Robolectric.buildActivity(EditClientOrDotActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		edit.findViewById(R.id.tv_clientType).performClick();
		pick(edit, "批发市场");
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing); // its answer has come and closed it
		// A new detail from the same intent reads the customer afresh.
		final ClientOrDotDetailActivity again = Robolectric.buildActivity(ClientOrDotDetailActivity.class, open).setup().get();
		waitFor(() -> ((TextView) again.findViewById(R.id.tv_clientName)).getText().length() > 0);
		assertEquals("批发市场", ((TextView) again.findViewById(R.id.tv_clientType)).getText().toString());
		// dataType 1 lists customers.
		ManagerCustomersOrDotActivity list = Robolectric.buildActivity(ManagerCustomersOrDotActivity.class, new Intent(RuntimeEnvironment.getApplication(), ManagerCustomersOrDotActivity.class).putExtra("dataType", 1)).setup().get();
		com.handmark.pulltorefresh.library.PullToRefreshListView refresh = (com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.scroll_parent);
		waitFor(() -> !refresh.isHeaderShown()); // its own first load has come
		((EditText) list.findViewById(R.id.et_search)).setText("好又多超市" + sku);
		// The list is searched for the customer's name.
		list.findViewById(R.id.search).performClick();
		ListView rows = refresh.getRefreshableView();
		// Three adapter rows, with the customer at position 1 and its new type beside it.
		waitFor(() -> rows.getAdapter().getCount() == 3 && ("好又多超市" + sku).contentEquals(((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_companyName)).getText()));
		assertEquals("批发市场", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_companyType)).getText().toString());
	}

	/** A terminal made on the form shows in the terminal list with its type and address; a search of three characters
	 *  (无此店), which typing does not search, made by the keyboard's action key finds none. */
	@Test
	public void terminalListShowsTheTerminalsType() throws Exception {
		String area = "a" + store.nextId();
		customer(store, area, "好又多" + area);
		newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "3.5");
		// dataType 2 lists terminals.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManagerCustomersOrDotActivity.class).putExtra("dataType", 2);
		ManagerCustomersOrDotActivity list = Robolectric.buildActivity(ManagerCustomersOrDotActivity.class, intent).setup().get();
		com.handmark.pulltorefresh.library.PullToRefreshListView refresh = (com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.scroll_parent);
		// The list's first load must be over before the search, so the search's answer is not
		// mistaken for it.
		waitFor(() -> !refresh.isHeaderShown()); // its own first load has come
		((EditText) list.findViewById(R.id.et_search)).setText("东门店" + area);
		list.findViewById(R.id.search).performClick();
		ListView rows = refresh.getRefreshableView();
		waitFor(() -> !refresh.isHeaderShown() && rows.getAdapter().getCount() == 3 // the search's own answer, not the first load's list
				&& ("东门店" + area).contentEquals(((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_companyName)).getText()));
		android.view.View row = rows.getAdapter().getView(1, null, rows);
		// The type is the company's 便利店 picked on the form, and the address is the one typed
		// there.
		assertEquals("便利店", ((TextView) row.findViewById(R.id.tv_companyType)).getText().toString());
		assertEquals("天河路2号", ((TextView) row.findViewById(R.id.tv_companyAddress)).getText().toString());
		((EditText) list.findViewById(R.id.et_search)).setText("无此店");
		VisitJobsTest.pressItsActionKey((EditText) list.findViewById(R.id.et_search));
		// Two rows with no match, and a toast saying so.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("暂无客户或终端！！", ShadowToast.getTextOfLatestToast());
	}

	/** Each barcode the terminal was saved with, by name and 进货价. */
	private String prices(String terminal) {
		StringBuilder prices = new StringBuilder();
		for (com.google.gson.JsonElement product : store.find("screentone", "screentoneNo", terminal).getAsJsonArray("product_no")) {
			prices.append(product.getAsJsonObject().get("product_name").getAsString()).append(product.getAsJsonObject().get("initial_price").getAsString()).append(",");
		}
		return prices.toString();
	}

	/** Two barcodes picked on the new-terminal form keep each its own 进货价, and so they do when its edit screen saves it again. */
	@Test
	public void eachBarcodeKeepsItsOwnPrice() throws Exception {
		String area = "a" + store.nextId();
		customer(store, area, "好又多" + area);
		// A second barcode, 酸辣粉 at "2", with no id, passed to newTerminal beside the first.
		ItemBarcode barcode = new ItemBarcode();
		barcode.setProductName("酸辣粉");
		barcode.setInitialPrice("2");
		String terminal = newTerminal(store, area, "好又多" + area, "东门店" + area, "牛肉面", "3.5", barcode);
		// Both prices were saved each with its own barcode.
		assertEquals("牛肉面3.5,酸辣粉2,", prices(terminal));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientOrDotDetailActivity.class)
				.putExtra("dataType", 2).putExtra("ClientOrDotId", terminal).putExtra("title", "东门店");
		ClientOrDotDetailActivity detail = Robolectric.buildActivity(ClientOrDotDetailActivity.class, intent).setup().get();
		// Waits for both barcodes on the detail before opening the edit screen.
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_barCode)).getAdapter().getCount() == 2);
		detail.findViewById(R.id.set).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_placeOrder).performClick();
		EditClientOrDotActivity edit = Robolectric.buildActivity(EditClientOrDotActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// Saved again with nothing changed; the stored prices must stay as they were.
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing); // its answer has come and closed it
		assertEquals("牛肉面3.5,酸辣粉2,", prices(terminal));
	}
}
