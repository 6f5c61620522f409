package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest;
import com.dorvonor.china.jstx.broadcast.VerficationUploadService;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.ViewPagerActivity2;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import stubserver.Store;
import stubserver.StubServer;

/** The write-off job through its own screens and upload service, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VerficationJobsTest {

	/** The device's media scanner, which hands a camera a content address for the file it is to write. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Answers every call with the same content address under EXTRA_STREAM, whatever method or
		 * arguments are asked for.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the remaining overrides do nothing,
			// returning null or 0.
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Takes a photo for the row through its grid's camera button, as the camera app would. */
	private static void takePhoto(HexiaoActivity hexiao, LinearLayout row) throws Exception {
		// Registered under the "media" authority before the camera button is pressed, so the
		// screen gets a content address back.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		((AdapterView<?>) row.getChildAt(1)).performItemClick(null, 0, 0);
		// Item 0 of the row's photo grid is the camera button; the screen starts the capture for a
		// result, which is taken here.
		Intent camera = shadowOf(hexiao).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An 8×8 JPEG is written to default.jpg under the SD path before the result is delivered,
		// so a photo file exists when the screen handles RESULT_OK.
		FileOutputStream photo = new FileOutputStream(com.dorvonor.china.jstx.tools.CommonUtil.getSDPath() + "/default.jpg");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		// The result carries no data; only the file written above stands for the photo.
		shadowOf(hexiao).receiveResult(camera, android.app.Activity.RESULT_OK, null);
	}

	private static int queued(SQLiteDatabase db) {
		// Each row of the "verfication" table is one write-off waiting for upload.
		return (int) android.database.DatabaseUtils.queryNumEntries(db, "verfication");
	}

	/** The write-off screen of a terminal (type003) whose products, ids a, b ... + company, are the names given. */
	private static HexiaoActivity writeOffScreen(Store store, String company, String... products) {
		// "type003" makes the screen a terminal's own, so its products come from this companyNo
		// without a terminal search.
		SharedPrefereceHelper.putString("companyType", "type003");
		SharedPrefereceHelper.putString("companyNo", company);
		SharedPrefereceHelper.putString("is_realname", "好又多");
		for (int i = 0; i < products.length; i++) {
			// Ids are a letter by position plus the company: with company "K7", the second product
			// gets id "bK7", which the first test later searches for.
			store.put("barcode", "{\"companyNo\":\"" + company + "\",\"id\":\"" + (char) ('a' + i) + company + "\",\"name\":\"" + products[i] + "\"}");
		}
		// Built only after the barcodes are stored, so the screen's product request finds them.
		return Robolectric.buildActivity(HexiaoActivity.class).setup().get();
	}

	/** The screen's first row. */
	private static LinearLayout firstRow(HexiaoActivity hexiao) {
		// Each row holds a RelativeLayout with the product field as child 0 and the photo grid as
		// child 1.
		return (LinearLayout) ((LinearLayout) hexiao.findViewById(R.id.linear_hexiao)).getChildAt(0);
	}

	/** Picks the product at that place in the first row's product list; returns the row's product field. */
	private static TextView pickProduct(HexiaoActivity hexiao, int index) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final TextView product = (TextView) ((RelativeLayout) firstRow(hexiao).getChildAt(0)).getChildAt(0);
		// The click is repeated inside the wait because the popup only appears once the products
		// have arrived from the server.
		CustomerTerminalJobsTest.waitFor(() -> {
			product.performClick();
			return shadowOf(app).getLatestPopupWindow() != null;
		});
		// The index counts in the popup's list, in the order the products were stored.
		shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.report_listview)).performItemClick(index);
		return product;
	}

	/** A write-off kept for Wi-Fi is queued, the main screen restarts its upload service, and only on Wi-Fi does it reach the server with its photo; the review's date filter leaves out records of other days. */
	@Test
	public void deferredWriteOffIsUploadedOnWifi() throws Exception {
		// A fresh company id keeps this test's barcodes and records apart from those of other
		// tests.
		final Store store = StubServer.start().store();
		final String company = "K" + store.nextId();
		Application app = RuntimeEnvironment.getApplication();
		final HexiaoActivity hexiao = writeOffScreen(store, company, "原味薯片", "番茄薯片");
		// Index 1 is the second product, whose id starts with "b".
		assertEquals("番茄薯片", pickProduct(hexiao, 1).getText().toString());

		takePhoto(hexiao, firstRow(hexiao));

		// No Wi-Fi is active here, so confirming the dialog keeps the write-off: the screen
		// finishes, one row is queued and the upload service is started.
		hexiao.findViewById(R.id.btn_file).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(hexiao.isFinishing());
		SQLiteDatabase db = DataBase.getInstance(app).getWritableDatabase();
		assertEquals(1, queued(db));
		assertEquals(VerficationUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Building the main screen must start the upload service again; the loop drains every
		// started service, since other services may be started too.
		Robolectric.buildActivity(MainActivity_1.class).setup();
		boolean restarted = false;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			restarted |= VerficationUploadService.class.getName().equals(started.getComponent().getClassName());
		}
		assertTrue(restarted);

		// Creating the service registers its connectivity receiver; the first broadcast, sent
		// without Wi-Fi, must leave "isupload" at "no".
		Robolectric.buildService(VerficationUploadService.class).create();
		app.sendBroadcast(new Intent(VerficationUploadService.CONNECTIVITY_CHANGE_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("no", SharedPrefereceHelper.getString("isupload", ""));
		// Wi-Fi is made active before the second broadcast, which is the one that uploads the
		// queued row.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(VerficationUploadService.CONNECTIVITY_CHANGE_ACTION));
		// Each accepted row goes on the upload's thread; "uploadover" follows on the main thread once all are in.
		CustomerTerminalJobsTest.waitFor(() -> queued(db) == 0 && SharedPrefereceHelper.getBoolean("uploadover", false));
		assertTrue(SharedPrefereceHelper.getBoolean("uploadover", false));

		// An older record dated 2020-01-02 with a picture, for the date filter further down; its
		// verificationNo ties it to its detail row.
		store.put("verification", "{\"customerId\":\"14642347831091280\",\"createTime\":\"2020-01-02\",\"verificationNo\":\"old" + company + "\"}");
		store.put("verificationDetail", "{\"verificationNo\":\"old" + company + "\",\"typeId\":1,\"pics\":[{\"address\":\"/old.jpg\"}]}");
		VerficationLookActivity look = Robolectric.buildActivity(VerficationLookActivity.class).setup().get();
		final ListView records = ((com.handmark.pulltorefresh.library.PullToRefreshListView) look.findViewById(R.id.scroll_parent)).getRefreshableView();
		// The pull-to-refresh list wraps the records in a HeaderViewListAdapter, so the wait
		// checks the wrapped adapter's count.
		CustomerTerminalJobsTest.waitFor(() -> records.getAdapter() instanceof android.widget.HeaderViewListAdapter
				&& ((android.widget.HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter().getCount() > 0);
		String file = null;
		// The uploaded record is found by the second product's id "b" + company; its "pics" value
		// is the stored photo's file name, and the last match wins.
		for (JsonObject saved : store.rows("verification")) {
			file = saved.toString().contains("b" + company) ? saved.get("pics").getAsString() : file;
		}
		android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter();
		boolean reviewed = false;
		// Clicking a record's first photo opens ViewPagerActivity2; the record whose first image
		// path ends in "/" + file is the one just uploaded, and only that one is checked for
		// today's date and its type label.
		for (int i = 0; i < rows.getCount() && !reviewed; i++) {
			LinearLayout data = (LinearLayout) rows.getView(i, null, records).findViewById(R.id.lin_data);
			((AdapterView<?>) data.getChildAt(1)).performItemClick(null, 0, 0);
			Intent viewer = shadowOf(look).getNextStartedActivity();
			assertEquals(ViewPagerActivity2.class.getName(), viewer.getComponent().getClassName());
			if (viewer.getStringArrayListExtra("bitmaplist").get(0).endsWith("/" + file)) {
				RelativeLayout line = (RelativeLayout) data.getChildAt(0);
				assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), ((TextView) line.getChildAt(0)).getText().toString());
				assertEquals("陈列", ((TextView) line.getChildAt(1)).getText().toString());
				reviewed = true;
			}
		}
		assertTrue("the uploaded write-off " + file + " is not reviewed", reviewed);

		// The review's filter button opens a date-range popup; 2020-01-01 to 2020-01-02 should
		// keep only the old record seeded above.
		look.findViewById(R.id.btn_file).performClick();
		android.view.View filter = shadowOf(app).getLatestPopupWindow().getContentView();
		((TextView) filter.findViewById(R.id.tv_time1)).setText("2020-01-01");
		((TextView) filter.findViewById(R.id.tv_time2)).setText("2020-01-02");
		filter.findViewById(R.id.tv_makesure).performClick();
		// rows was taken before filtering, so this wait counts on the screen refilling that same
		// adapter.
		CustomerTerminalJobsTest.waitFor(() -> rows.getCount() == 1);
		LinearLayout old = (LinearLayout) rows.getView(0, null, records).findViewById(R.id.lin_data);
		assertEquals("2020-01-02", ((TextView) ((RelativeLayout) old.getChildAt(0)).getChildAt(0)).getText().toString());
	}

	/** With no network nothing goes; on Wi-Fi the write-off goes up at once, each detail kept with its photo's address. */
	@Test
	public void writeOffOnWifiIsUploadedAtOnce() throws Exception {
		Store store = StubServer.start().store();
		String company = "W" + store.nextId();
		Application app = RuntimeEnvironment.getApplication();
		final HexiaoActivity hexiao = writeOffScreen(store, company, "原味薯片");
		pickProduct(hexiao, 0);
		takePhoto(hexiao, firstRow(hexiao));
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		// A null active network makes the first submit stop with the no-network toast.
		shadowOf(network).setActiveNetworkInfo(null);
		hexiao.findViewById(R.id.btn_file).performClick();
		assertEquals("当前无网络，请连接网络", ShadowToast.getTextOfLatestToast());
		// With Wi-Fi active the same submit uploads at once, and the screen finishes once the
		// server accepts it.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		hexiao.findViewById(R.id.btn_file).performClick();
		CustomerTerminalJobsTest.waitFor(hexiao::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		String address = store.find("verificationDetail", "barcodeId", "a" + company).getAsJsonArray("pics").get(0).getAsJsonObject().get("address").getAsString();
		assertNotNull(address, store.file(address.substring(1)));
	}

	/** A write-off is refused while a row lacks its product or photo, or two rows share a type. */
	@Test
	public void incompleteWriteOffIsRefused() throws Exception {
		Store store = StubServer.start().store();
		String company = "K" + store.nextId();
		HexiaoActivity hexiao = writeOffScreen(store, company, "原味薯片");
		// Each press meets the next missing piece: first the product, then the photo, then after
		// tv_add a second row whose type repeats the first.
		hexiao.findViewById(R.id.btn_file).performClick();
		assertEquals("请选择要核销的产品!!!", ShadowToast.getTextOfLatestToast());
		pickProduct(hexiao, 0);
		hexiao.findViewById(R.id.btn_file).performClick();
		assertEquals("请添加需核销的图片!!!", ShadowToast.getTextOfLatestToast());
		takePhoto(hexiao, firstRow(hexiao));
		hexiao.findViewById(R.id.tv_add).performClick();
		hexiao.findViewById(R.id.btn_file).performClick();
		assertEquals("核销类型不能重复，请更改重复的内容!!!", ShadowToast.getTextOfLatestToast());
		// No confirmation dialog is ever shown while the write-off is refused.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** A long press on a row's camera cell, after its photo, offers no deletion, and the photo stays. */
	@Test
	public void longPressOnTheCameraCellKeepsThePhoto() throws Exception {
		Store store = StubServer.start().store();
		HexiaoActivity hexiao = writeOffScreen(store, "L" + store.nextId(), "原味薯片");
		takePhoto(hexiao, firstRow(hexiao));
		AdapterView<?> photos = (AdapterView<?>) firstRow(hexiao).getChildAt(1);
		// Position 1 is the photo taken, position 0 being the camera cell; the listener is called
		// directly since there is no view to press.
		photos.getOnItemLongClickListener().onItemLongClick(photos, null, 1, 1);
		// If a deletion dialog appears it is confirmed, so the count check below holds whether or
		// not one is offered.
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		// Two items means the camera cell and the photo are both still there.
		assertEquals(2, photos.getAdapter().getCount());
	}

	/** A distributor finds the terminal by name; picking it loads that terminal's products. */
	@Test
	public void distributorPicksTheTerminalBySearch() throws Exception {
		Store store = StubServer.start().store();
		String company = "N" + store.nextId();
		// "type001" makes the user a distributor, who must search and pick a terminal before
		// products load.
		SharedPrefereceHelper.putString("companyType", "type001");
		store.put("company", "{\"companyName\":\"东门店" + company + "\",\"companyNo\":\"" + company + "\"}");
		store.put("barcode", "{\"companyNo\":\"" + company + "\",\"id\":\"a" + company + "\",\"name\":\"原味薯片\"}");
		Application app = RuntimeEnvironment.getApplication();
		HexiaoActivity hexiao = Robolectric.buildActivity(HexiaoActivity.class).setup().get();
		((TextView) hexiao.findViewById(R.id.edt_content)).setText("东门店" + company);
		hexiao.findViewById(R.id.img_search).performClick();
		final ListView found = (ListView) hexiao.findViewById(R.id.lv_companyName);
		// The search goes to the server, so the wait lasts until exactly one matching terminal is
		// listed.
		CustomerTerminalJobsTest.waitFor(() -> found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		assertEquals("东门店" + company, ((TextView) hexiao.findViewById(R.id.tv_companyName)).getText().toString());
		LinearLayout row = (LinearLayout) ((LinearLayout) hexiao.findViewById(R.id.linear_hexiao)).getChildAt(0);
		final TextView product = (TextView) ((RelativeLayout) row.getChildAt(0)).getChildAt(0);
		CustomerTerminalJobsTest.waitFor(() -> {
			product.performClick();
			return shadowOf(app).getLatestPopupWindow() != null;
		});
		ListView products = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.report_listview);
		// Only the picked terminal's single product is offered, so the product list follows the
		// picked companyNo.
		assertEquals(1, products.getAdapter().getCount());
	}

	/** A distributor who picked a product and its photo for one terminal and then picks another must pick that one's product:
	 *  the first terminal's product is not written off for the second. */
	@Test
	public void anotherTerminalNeedsItsOwnProduct() throws Exception {
		Store store = StubServer.start().store();
		String company = "T" + store.nextId();
		SharedPrefereceHelper.putString("companyType", "type001");
		for (String shop : new String[] {"东门店", "西门店"}) {
			// Each shop's companyNo is its name plus the suffix, so the two terminals have
			// separate products.
			store.put("company", "{\"companyName\":\"" + shop + company + "\",\"companyNo\":\"" + shop + company + "\"}");
			store.put("barcode", "{\"companyNo\":\"" + shop + company + "\",\"id\":\"a" + shop + company + "\",\"name\":\"原味薯片\"}");
		}
		HexiaoActivity hexiao = Robolectric.buildActivity(HexiaoActivity.class).setup().get();
		final ListView found = (ListView) hexiao.findViewById(R.id.lv_companyName);
		for (String shop : new String[] {"东门店", "西门店"}) {
			((TextView) hexiao.findViewById(R.id.edt_content)).setText(shop + company);
			hexiao.findViewById(R.id.img_search).performClick();
			// Waits until the result list is shown again before picking its first entry for this
			// shop.
			CustomerTerminalJobsTest.waitFor(() -> found.getVisibility() == android.view.View.VISIBLE);
			shadowOf(found).performItemClick(0);
			// Only the first shop gets a product and photo; after the second is picked, its row
			// must start without the first shop's product.
			if (shop.equals("东门店")) {
				pickProduct(hexiao, 0);
				takePhoto(hexiao, firstRow(hexiao));
			}
		}
		assertEquals("西门店" + company, ((TextView) hexiao.findViewById(R.id.tv_companyName)).getText().toString());
		hexiao.findViewById(R.id.btn_file).performClick();
		assertEquals("请选择要核销的产品!!!", ShadowToast.getTextOfLatestToast());
	}

	/** Of two write-offs kept for Wi-Fi, the one whose photo is gone stays queued for the next upload; the one the server took is not sent again. */
	@Test
	public void writeOffThatFailsToGoUpStaysQueued() throws Exception {
		final Store store = StubServer.start().store();
		final String customer = "V" + store.nextId();
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = DataBase.getInstance(app).getWritableDatabase();
		for (String json : new String[] {"[]", "[{\"typeId\":1,\"pics\":[\"/gone.jpg\"]}]"}) {
			android.content.ContentValues values = new android.content.ContentValues();
			values.put("customerId", customer);
			values.put("json", json);
			db.insert("verfication", null, values);
		}
		// Both flags are reset so the service sees no upload in progress and none finished.
		SharedPrefereceHelper.putString("uploadover", false);
		SharedPrefereceHelper.putString("isupload", "no");
		Robolectric.buildService(VerficationUploadService.class).create();
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(VerficationUploadService.CONNECTIVITY_CHANGE_ACTION));
		// The pass ends when "isupload" is back at "no" and the server holds a record for this
		// customer.
		CustomerTerminalJobsTest.waitFor(() -> "no".equals(SharedPrefereceHelper.getString("isupload", "")) && store.find("verification", "customerId", customer) != null);
		// Only the row with the missing photo is left queued, and "uploadover" stays false because
		// not all rows went up.
		assertEquals(1, queued(db));
		assertTrue(!SharedPrefereceHelper.getBoolean("uploadover", false));

		// A second pass retries the remaining row; the server must still hold just one record for
		// this customer, so the accepted row is not sent again.
		app.sendBroadcast(new Intent(VerficationUploadService.CONNECTIVITY_CHANGE_ACTION));
		CustomerTerminalJobsTest.waitFor(() -> "no".equals(SharedPrefereceHelper.getString("isupload", "")));
		assertEquals(1, store.rows("verification").stream().filter(row -> row.toString().contains(customer)).count());
	}
}
