/*
 * Drives the visit screens from end to end under Robolectric against the stub server. startVisit
 * stores a user's storyboard, two products and a customer; planVisit then taps that customer in a
 * new plan's list and returns the intent that opens the visit grid (SeeListsActivity). openGrid
 * builds the grid from that intent and waits until its order tile is filled. Each test opens item
 * screens from the grid's tiles by building the started intents itself, fills their fields and
 * taps btn_file, then checks the rows the store received or what the screens show once reopened.
 * takePicture, picturesFetched and finishedAgainAfterANetworkError hold the shared camera,
 * picture-loading and network-loss steps, and every test that goes through startVisit clears the
 * two location properties at its end.
 */
package com.dorvonor.china.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.DingDanActivity;
import com.dorvonor.china.jstx.DingDanTrion;
import com.dorvonor.china.jstx.JingpinActivity;
import com.dorvonor.china.jstx.ChatJobsTest;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import android.widget.ListView;
import com.dorvonor.china.jstx.SeeListsActivity;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Recording a store visit's items; the visit reviewed. */
@RunWith(RobolectricTestRunner.class)
public class VisitItemsJobsTest {

	/**
	 * One long journey through a visit: the arrival row is checked, one order row and one
	 * competitor with a camera photo are recorded, both are read back from a freshly opened grid,
	 * the shop is left once and a second leave is refused, and the order is finally reviewed on
	 * the visit query, where its one row of 5 × 3.5 totals 17.5.
	 */
	@Test
	public void visitEntersTheShopAndRecordsAnOrderForTheChosenProduct() throws Exception {
		final Store store = StubServer.start().store();
		// The user number comes from store.nextId(), and every row this test checks is picked out
		// by it or by the customer id C plus it.
		final String user = "A" + store.nextId();
		Intent start = startVisit(store, user);
		// The visit number is read from the plan row that the task tap stored, before the grid
		// opens, so every later row can be compared with it.
		final String visitNo = Store.text(store.find("plan", "personalNo", user).get("visitNo"));
		// openGrid returns only once the order tile is filled, so the arrival row is looked up
		// only after the grid has set up.
		final SeeListsActivity visit = openGrid(start);
		LinearLayout orders = (LinearLayout) visit.findViewById(R.id.linear_dingdan);
		JsonObject shop = store.find("shopVisit", "personalNo", user);
		// 30.5,114.3 are the lat and lng that startVisit sets as system properties; the whole row
		// is the failure message, so a mismatch prints what was sent.
		assertTrue(shop.toString(), shop.toString().contains("30.5,114.3"));
		// arrival, records and departure share the task's visit number
		assertEquals(visitNo, Store.text(shop.get("visitNo")));
		// Tapping the order tile only records a started intent under Robolectric; the next lines
		// take it from the grid's shadow and build DinghuoActivity from it by hand.
		orders.performClick();
		Intent intent = shadowOf(visit).getNextStartedActivity();
		assertEquals(DinghuoActivity.class.getName(), intent.getComponent().getClassName());
		final DinghuoActivity screen = Robolectric.buildActivity(DinghuoActivity.class, intent).setup().get();
		// each column holds a cell and a divider per row: the second row's cell is child 2
		((EditText) ((LinearLayout) screen.findViewById(R.id.linear3)).getChildAt(2)).setText("5");
		((EditText) ((LinearLayout) screen.findViewById(R.id.linear4)).getChildAt(2)).setText("3.5");
		((EditText) screen.findViewById(R.id.ed_client_remark)).setText("下周送货");
		// btn_file submits the order; the test waits for the screen to finish before it reads the
		// store, so the indent row is there by then.
		screen.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Scans all indent rows and keeps the last one whose text contains this user's customer
		// id, C plus user; a later match replaces an earlier one.
		JsonObject saved = null;
		for (JsonObject row : store.rows("indent")) {
			if (row.toString().contains("C" + user)) {
				saved = row;
			}
		}
		JsonArray detail = saved.getAsJsonArray("detailJson");
		// Only the second product row was filled in, so exactly one detail row is sent: its sequ
		// is 2 and its snNo is P2, the second product that startVisit put.
		assertEquals(1, detail.size());
		JsonObject row = detail.get(0).getAsJsonObject();
		assertEquals("2", Store.text(row.get("sequ")));
		assertEquals("5", Store.text(row.get("indentQuantity")));
		assertEquals("3.5", Store.text(row.get("unitPrice")));
		assertEquals("P2", Store.text(row.get("snNo")));
		// The header is checked as the text of promotionJson: the typed remark, the user and the
		// arrival's visit number must all appear in it.
		String header = saved.get("promotionJson").toString();
		assertTrue(header, header.contains("下周送货") && header.contains(user) && header.contains(Store.text(shop.get("visitNo"))));
		// competitors noted on the visit show again when the grid opens them once more
		visit.findViewById(R.id.linear_jingpin).performClick();
		// The competitor screen is built from the intent that the 竞品 tile started, the same way
		// the order screen was.
		final JingpinActivity competitors = Robolectric.buildActivity(JingpinActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		ListView names = (ListView) competitors.findViewById(R.id.jingpin_listview);
		((EditText) names.getChildAt(0).findViewById(R.id.jingpin_name)).setText("百事可乐");
		// Mounted external storage and a media provider registered under the authority media are
		// set up before the photo tap, as takePicture does for the same step.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(com.dorvonor.china.jstx.VerficationJobsTest.MediaScanner.class, "media");
		names.getChildAt(0).findViewById(R.id.jingpin_phone).performClick(); // a photo of it, as the camera app takes it
		Intent camera = shadowOf(competitors).getNextStartedActivityForResult().intent;
		// The camera app is not run, so the test writes the photo itself at the path the screen
		// keeps in its private field defaultPhotoAddress, read by reflection.
		java.lang.reflect.Field output = JingpinActivity.class.getDeclaredField("defaultPhotoAddress");
		output.setAccessible(true);
		// The parent directories are created first, since the FileOutputStream below fails on a
		// path whose folder does not exist.
		new java.io.File((String) output.get(competitors)).getParentFile().mkdirs();
		try (java.io.FileOutputStream photo = new java.io.FileOutputStream((String) output.get(competitors))) {
			// An 8 × 8 bitmap compressed as a JPEG at quality 90 stands in the photo file; its
			// size does not matter, only that it decodes.
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, photo);
		}
		// The result carries no data intent, so the photo exists only on disk at the prepared
		// path; the looper is then run so the screen handles it.
		shadowOf(competitors).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		names.getChildAt(0).findViewById(R.id.jingpin_see).performClick(); // its photos open in a popup: no blank button under them
		// The popup appears through queued work, so its arrival on the application's shadow is
		// awaited rather than read at once.
		VisitReviewTest.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Cell 0 of the popup's seelist grid is the photo just taken; a drawable and a height
		// above 0 show that it was decoded and laid out.
		android.widget.ImageView picture = (android.widget.ImageView) ((GridView) popup.getContentView().findViewById(R.id.seelist_grid))
				.getChildAt(0).findViewById(R.id.check_pic_item); // the photo just taken, not yet uploaded
		assertTrue(picture.getDrawable() != null && picture.getHeight() > 0);
		android.view.ViewGroup menu = (android.view.ViewGroup) popup.getContentView();
		// Every child of the popup's root must be a non-button, a hidden view, or a button with
		// text: a visible button with empty text fails the check.
		for (int i = 0; i < menu.getChildCount(); i++) {
			android.view.View under = menu.getChildAt(i);
			assertTrue(!(under instanceof android.widget.Button) || !under.isShown() || ((android.widget.Button) under).getText().length() > 0);
		}
		popup.dismiss();
		competitors.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(competitors::isFinishing);
		// A new grid built from the same start intent stands for opening the visit again, so both
		// screens must load what was saved rather than keep it in memory.
		SeeListsActivity grid = openGrid(start);
		grid.findViewById(R.id.linear_dingdan).performClick();
		Intent order = shadowOf(grid).getNextStartedActivity();
		// A check extra of 1 on the order intent marks the order as one to read back rather than a
		// new one.
		assertEquals("1", order.getStringExtra("check")); // the order is read back
		final DinghuoActivity reread = Robolectric.buildActivity(DinghuoActivity.class, order).setup().get();
		// The remark is awaited because the reread order fills its fields only after its load is
		// answered.
		VisitReviewTest.waitFor(() -> "下周送货".equals(((EditText) reread.findViewById(R.id.ed_client_remark)).getText().toString()));
		grid.findViewById(R.id.linear_jingpin).performClick();
		final ListView shown = (ListView) Robolectric.buildActivity(JingpinActivity.class, shadowOf(grid).getNextStartedActivity())
				.setup().get().findViewById(R.id.jingpin_listview);
		// The competitor's name is likewise awaited on the first row of the reopened list.
		VisitReviewTest.waitFor(() -> "百事可乐".equals(((EditText) shown.getChildAt(0).findViewById(R.id.jingpin_name)).getText().toString()));
		// finishing the visit sends the leave save with the visit's number and closes the grid
		visit.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visit.isFinishing();
			}
		});
		// The last shopVisit row is the leave save; its outCoord must repeat the configured
		// coordinates.
		String left = store.rows("shopVisit").get(store.rows("shopVisit").size() - 1).toString();
		assertTrue(left, left.contains("\"outCoord\":\"30.5,114.3\""));
		// Every shopVisit row of this user, arrival and leave alike, must carry the same visit
		// number taken from the task.
		for (JsonObject each : store.rows("shopVisit")) {
			if (user.equals(Store.text(each.get("personalNo")))) assertEquals(visitNo, Store.text(each.get("visitNo")));
		}
		// a visit already left is not left again
		SeeListsActivity again = openGrid(start);
		// The row count is taken before the second leave so that the count after it shows that
		// nothing was sent.
		int saves = store.rows("shopVisit").size();
		again.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The refusal shows as the toast 已经离店了, read once the looper has run the click's work.
		assertEquals("已经离店了", ShadowToast.getTextOfLatestToast());
		assertEquals(saves, store.rows("shopVisit").size());
		// the visit reviewed on the visit query: its order shows each row's price, subtotal and the sum
		SharedPrefereceHelper.putString("Manage_personalNo", user);
		SharedPrefereceHelper.putString("Person_customerNo", "C" + user);
		SharedPrefereceHelper.putString("see_skuNo", "S" + user);
		SharedPrefereceHelper.putString("visitNo_check", Integer.parseInt(visitNo));
		CheckMsg1 query = Robolectric.buildActivity(CheckMsg1.class).setup().get();
		final ListView items = (ListView) query.findViewById(R.id.see_list_mylist);
		// Two rows, one for each storyboard item that startVisit put, 库存 and 订单, in that order;
		// the adapter may arrive after setup, hence the wait.
		VisitReviewTest.waitFor(() -> items.getAdapter() != null && items.getChildCount() == 2);
		// Child 1 is the 订单 row; its view is passed to the click so the list's handler gets a real
		// row.
		items.performItemClick(items.getChildAt(1), 1, 0);
		final CheckDinghuoActivity review = Robolectric.buildActivity(CheckDinghuoActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		// 17.5 is the sum of the one order row, 5 × 3.5; it is awaited because the review fills
		// its totals after its load.
		VisitReviewTest.waitFor(() -> "17.5".equals(((TextView) review.findViewById(R.id.edt_heji3)).getText().toString()));
		// Child 2 of the price column is the second row's cell, the same place the price was typed
		// on the order screen.
		assertEquals("3.5", ((TextView) ((LinearLayout) review.findViewById(R.id.linear4)).getChildAt(2)).getText().toString());
		// The coordinates set by startVisit are cleared so they do not carry into other tests.
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 巡店 and 促销 show the visit's customer, pick among its products (from 选择, or by a typed name) and save them on
	 *  its customer; reviewed after a later visit, they show what this visit recorded. */
	@Test
	public void patrolAndPromotionPickTheVisitsProductsSaveThemOnItsCustomerAndItsReviewShowsThem() throws Exception {
		// Checks 巡店 and 促销 end to end: both show the visit's customer name, 巡店 takes a product
		// from the 选择 popup and 促销 one found by a typed name, and a review of this visit after a
		// later one shows one entry each.
		final Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		Intent start = startVisit(store, user);
		SeeListsActivity visit = openGrid(start);
		// The 巡店 tile starts ChenlieActivity; the intent carries the visit's customer, whose name
		// the screen shows below.
		visit.findViewById(R.id.linear_xundian).performClick();
		final ChenlieActivity patrol = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		// The latest dialog closing is taken as the screen's load being done; only then are its
		// fields and lists read.
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("东门店", ((TextView) patrol.findViewById(R.id.Text_name)).getText().toString());
		((EditText) patrol.findViewById(R.id.EditT_name)).setText("可"); // a typed name is searched before 选择 is ever used
		// Typing 可 matches 可乐 but not 雪碧, so the suggestion list holds exactly one row.
		assertEquals(1, ((ListView) patrol.findViewById(R.id.lv_contacts1)).getAdapter().getCount());
		patrol.findViewById(R.id.xuanze).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
				.performItemClick(null, 0, 0); // 雪碧: the popup lists the last product first
		// btn_file saves the patrol with the product picked from the popup.
		patrol.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(patrol::isFinishing);
		// The grid stays open behind 巡店, so the 促销 tile is tapped on the same grid.
		visit.findViewById(R.id.linear_cuxiao).performClick();
		final CuxiaoActivity promotion = Robolectric.buildActivity(CuxiaoActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // nothing recorded yet: 没有数据
		assertEquals("东门店", ((TextView) promotion.findViewById(R.id.Text_name)).getText().toString());
		((EditText) promotion.findViewById(R.id.EditT_name)).setText("可");
		((ListView) promotion.findViewById(R.id.lv_contacts1)).performItemClick(null, 0, 0);
		promotion.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(promotion::isFinishing);
		// 巡店 saved the product picked from the popup, P2, and 促销 the one typed and tapped, P1;
		// both records are found by the customer id C plus user.
		assertEquals("P2", Store.text(store.find("exhibit", "customerId", "C" + user).getAsJsonArray("detailJson").get(0).getAsJsonObject().get("snNo")));
		assertEquals("P1", Store.text(store.find("promotion", "customerId", "C" + user).getAsJsonArray("detailJson").get(0).getAsJsonObject().get("snNo")));
		// a later visit of the customer, until its arrival is answered; then this visit reviewed on the visit query
		final String later = openGrid(planVisit()).getIntent().getStringExtra("visitNo");
		// Waits for the later arrival row and for no thread nested in NBRequest1 to remain, so no
		// request is still running when the review starts.
		VisitReviewTest.waitFor(() -> store.find("shopVisit", "visitNo", later) != null && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getEnclosingClass() == com.dorvonor.china.jstx.network.NBRequest1.class));
		// A second storyboard, sku R plus user, lists 巡店 and 促销, so the visit query shows those
		// two items instead of 库存 and 订单.
		store.put("storyboard", "{\"storyboardsId\":5,\"skuNo\":\"R" + user + "\",\"list\":[{\"visitName\":\"巡店\",\"visitDesc\":\"\",\"vid\":4,"
				+ "\"picStatus\":0,\"irelevanceId\":\"\"},{\"visitName\":\"促销\",\"visitDesc\":\"\",\"vid\":5,\"picStatus\":0,\"irelevanceId\":\"\"}]}");
		SharedPrefereceHelper.putString("Manage_personalNo", user);
		SharedPrefereceHelper.putString("Person_customerNo", "C" + user);
		SharedPrefereceHelper.putString("see_skuNo", "R" + user);
		// The review is given the first visit's number, so it must show what that visit recorded
		// and not the later one.
		SharedPrefereceHelper.putString("visitNo_check", Integer.parseInt(start.getStringExtra("visitNo")));
		CheckMsg1 query = Robolectric.buildActivity(CheckMsg1.class).setup().get();
		final ListView items = (ListView) query.findViewById(R.id.see_list_mylist);
		VisitReviewTest.waitFor(() -> items.getAdapter() != null && items.getChildCount() == 2);
		// Row 0 opens the patrol review and row 1 the promotion review; both screens are built
		// before any wait, so they load side by side.
		items.performItemClick(items.getChildAt(0), 0, 0);
		final ListView patrolled = (ListView) Robolectric.buildActivity(CheckChenlieActivity.class, shadowOf(query).getNextStartedActivity())
				.setup().get().findViewById(R.id.fujian_list);
		items.performItemClick(items.getChildAt(1), 1, 0);
		final ListView promoted = (ListView) Robolectric.buildActivity(CheckCuxiaoActivity.class, shadowOf(query).getNextStartedActivity())
				.setup().get().findViewById(R.id.fujian_list);
		// Each review shows the one entry its screen saved on the first visit.
		VisitReviewTest.waitFor(() -> patrolled.getCount() == 1 && promoted.getCount() == 1);
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 巡店's album picture, left without being added, is not carried into the 促销 opened next. */
	@Test
	public void patrolPictureLeftUnaddedDoesNotShowOnPromotion() throws Exception {
		// The 巡店 screen is kept as a controller so the test can step it through pause, stop,
		// restart and resume around the album.
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		visit.findViewById(R.id.linear_xundian).performClick();
		ActivityController<ChenlieActivity> patrol = Robolectric.buildActivity(ChenlieActivity.class,
				shadowOf(visit).getNextStartedActivity()).setup();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Album.pictures is the static list this test fills with one path in the screen's cache
		// folder before registering Album as the media provider.
		ChatJobsTest.Album.pictures = new String[] { patrol.get().getCacheDir() + "/shelfA.jpg" };
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(ChatJobsTest.Album.pictures[0])) {
			// A 40 × 40 bitmap compressed as a JPEG at quality 80 is written at that path so the
			// album has a real file to show.
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.RGB_565).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
		}
		Robolectric.setupContentProvider(ChatJobsTest.Album.class, "media");
		final GridView pictures = (GridView) patrol.get().findViewById(R.id.picture_preview_list);
		shadowOf(patrol.get()).setCurrentFocus(patrol.get().findViewById(R.id.client)); // the title holds the focus it asks for
		// Position 0 of the picture grid is the add tile; tapping it opens the popup whose Photo
		// choice starts the album for a result.
		pictures.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent open = shadowOf(patrol.get()).getNextStartedActivityForResult().intent;
		// The patrol screen is paused and stopped as when the album covers it, and it stays
		// stopped while the album runs.
		patrol.pause().stop();
		PhotoAlbum album = Robolectric.buildActivity(PhotoAlbum.class, open).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// getView builds cell 0 directly so its image can be clicked without a layout pass; the
		// click selects the picture and complete returns the selection as the album's result.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_album_image).performClick();
		album.findViewById(R.id.complete).performClick();
		// Restart comes before the result and resume after it, the order Android uses when
		// returning to a screen.
		patrol.restart();
		shadowOf(patrol.get()).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(album).getResultIntent());
		patrol.resume();
		// Count 2 is the picked picture plus the add tile.
		VisitReviewTest.waitFor(() -> pictures.getAdapter().getCount() == 2); // shelfA shown, then 巡店 left without 添加
		// Back leaves without 添加 (EditT_tianjia), so the picture is attached to no entry.
		patrol.get().onBackPressed();
		// The patrol screen is destroyed before 促销 opens, so whatever it held in memory has had
		// its chance to leak into the next screen.
		patrol.pause().stop().destroy();
		visit.findViewById(R.id.linear_cuxiao).performClick();
		CuxiaoActivity promotion = Robolectric.buildActivity(CuxiaoActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		assertEquals(1, ((GridView) promotion.findViewById(R.id.picture_preview_list)).getAdapter().getCount()); // the add tile alone
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 巡店's picture from the camera, back in Android's order (onRestart, onStart, onActivityResult, onResume), is shown and
	 *  saved with the entry on 完成. */
	@Test
	public void patrolSavesThePictureTakenWithTheCamera() throws Exception {
		// The user is kept so the exhibit record can be found by the customer id C plus user.
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SeeListsActivity visit = openGrid(startVisit(store, user));
		visit.findViewById(R.id.linear_xundian).performClick();
		ActivityController<ChenlieActivity> patrol = Robolectric.buildActivity(ChenlieActivity.class,
				shadowOf(visit).getNextStartedActivity()).setup();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A product is picked first, so the entry saved on 完成 has a product to carry the picture.
		patrol.get().findViewById(R.id.xuanze).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
				.performItemClick(null, 0, 0);
		// The client field is the one given the focus during the camera step; takePicture returns
		// once the grid shows the photo.
		takePicture(patrol, R.id.client);
		patrol.get().findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(patrol.get()::isFinishing);
		// The first detail row of the exhibit record carries exactly the one photo taken.
		assertEquals(1, store.find("exhibit", "customerId", "C" + user).getAsJsonArray("detailJson").get(0).getAsJsonObject()
				.getAsJsonArray("picAddress").size());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 竞品 (JinPinActivity): a picture taken with the camera is shown and saved with the competitor on 完成. */
	@Test
	public void competitorSavesThePictureTakenWithTheCamera() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		// JinPinActivity is built with no intent, so the user and the customer are given only
		// through the preferences set here.
		SharedPrefereceHelper.putString("userAisinNum", user);
		SharedPrefereceHelper.putString("customerId", "C" + user);
		ActivityController<com.dorvonor.china.jstx.JinPinActivity> competitors = Robolectric.buildActivity(com.dorvonor.china.jstx.JinPinActivity.class).setup();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) competitors.get().findViewById(R.id.EditT_name)).setText("百事可乐");
		takePicture(competitors, R.id.client);
		competitors.get().findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(competitors.get()::isFinishing);
		// One picture is stored with the first competitor of the contend record.
		assertEquals(1, competitorPictures(store, user));
	}

	/** 竞品 (JinPinActivity) whose saved competitor's picture cannot be fetched does not send the competitors without it on 完成. */
	@Test
	public void competitorsKeepAPictureThatCouldNotBeFetched() throws Exception {
		// A saved competitor is put in the store with one picture address, and the screen must not
		// drop that address when its picture cannot be fetched.
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		SharedPrefereceHelper.putString("customerId", "C" + user);
		// The visitNo is left empty, and the picture address uses the user number so it is unique
		// to this run.
		store.put("contend", "{\"customerId\":\"C" + user + "\",\"personalNo\":\"" + user + "\",\"visitNo\":\"\","
				+ "\"detailJson\":[{\"contendName\":\"百事可乐\",\"remark\":\"\",\"picAddress\":[\"/visitpic_" + user + ".jpg\"]}]}"); // not served
		com.dorvonor.china.jstx.JinPinActivity competitors = Robolectric.buildActivity(com.dorvonor.china.jstx.JinPinActivity.class).setup().get();
		// One row shows once the saved competitor has loaded.
		VisitReviewTest.waitFor(() -> ((ListView) competitors.findViewById(R.id.fujian_list)).getCount() == 1);
		// picturesFetched is awaited before 完成, since until its loading ends the screen submits
		// nothing.
		picturesFetched(competitors);
		competitors.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The failure toast shows, and the stored record still has its one picture address, so the
		// save did not replace it with a record lacking the picture.
		assertEquals("请求失败，请重新尝试", ShadowToast.getTextOfLatestToast());
		assertEquals(1, competitorPictures(store, user));
	}

	/** 巡店's row editor (ChenlieTran) changes an entry's product: its 选择 lists the visit's products, and 修改 then 完成
	 *  save the entry on the one picked. */
	@Test
	public void patrolEntryTakesAnotherProductInItsEditor() throws Exception {
		// The user is kept so the exhibit record can be found by the customer id C plus user.
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SeeListsActivity visit = openGrid(startVisit(store, user));
		visit.findViewById(R.id.linear_xundian).performClick();
		ChenlieActivity patrol = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		patrol.findViewById(R.id.xuanze).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
				.performItemClick(null, 0, 0); // 雪碧
		// EditT_tianjia adds the picked product as an entry; tapping row 0 of fujian_list then
		// opens that entry in ChenlieTran for a result.
		patrol.findViewById(R.id.EditT_tianjia).performClick();
		((ListView) patrol.findViewById(R.id.fujian_list)).performItemClick(null, 0, 0);
		Intent edit = shadowOf(patrol).getNextStartedActivityForResult().intent;
		// The editor is built from the intent the patrol started for a result, so it receives the
		// entry being edited.
		com.dorvonor.china.jstx.ChenlieTran editor = Robolectric.buildActivity(com.dorvonor.china.jstx.ChenlieTran.class, edit).setup().get();
		editor.findViewById(R.id.xuanze).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
				.performItemClick(null, 1, 0); // 可乐
		// EditT_tianjia in the editor is the 修改 that sets the result the patrol screen receives
		// next.
		editor.findViewById(R.id.EditT_tianjia).performClick();
		// The editor's result code and intent are handed to the patrol screen by hand, since
		// Robolectric does not route results between built activities.
		shadowOf(patrol).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		patrol.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(patrol::isFinishing);
		JsonObject entry = store.find("exhibit", "customerId", "C" + user).getAsJsonArray("detailJson").get(0).getAsJsonObject();
		// Name and snNo are joined as name/snNo so one assert checks both; 可乐 is P1 from
		// startVisit, replacing 雪碧, P2.
		assertEquals("可乐/P1", Store.text(entry.get("productName")) + "/" + Store.text(entry.get("snNo")));
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** A 巡店 entry's 费比 of 0.3, saved and opened again from the visit grid, shows in its row editor as 0.3. */
	@Test
	public void patrolEntryReopenedKeepsItsCostRatio() throws Exception {
		Store store = StubServer.start().store();
		Intent start = startVisit(store, "A" + store.nextId());
		SeeListsActivity visit = openGrid(start);
		visit.findViewById(R.id.linear_xundian).performClick();
		ChenlieActivity patrol = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		patrol.findViewById(R.id.xuanze).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
				.performItemClick(null, 0, 0);
		((EditText) patrol.findViewById(R.id.EditT_feibi)).setText("0.3");
		patrol.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(patrol::isFinishing);
		// A fresh grid built from the same intent makes 巡店 load the saved entry from the store
		// instead of from memory.
		SeeListsActivity again = openGrid(start);
		again.findViewById(R.id.linear_xundian).performClick();
		ChenlieActivity reopened = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		ListView entries = (ListView) reopened.findViewById(R.id.fujian_list);
		// The entry count is awaited because the reopened screen loads its entries after setup.
		VisitReviewTest.waitFor(() -> entries.getCount() == 1);
		// picturesFetched must pass before the row tap, since until then the screen opens no
		// entry.
		picturesFetched(reopened);
		entries.performItemClick(null, 0, 0);
		com.dorvonor.china.jstx.ChenlieTran editor = Robolectric.buildActivity(com.dorvonor.china.jstx.ChenlieTran.class,
				shadowOf(reopened).getNextStartedActivityForResult().intent).setup().get();
		// The cost ratio reads back exactly as typed, 0.3, with no reformatting.
		assertEquals("0.3", ((EditText) editor.findViewById(R.id.EditT_feibi)).getText().toString());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** A picture taken in 巡店's row editor (ChenlieTran) is kept with the entry: 修改, 完成, and the entry opened again from the
	 *  visit grid shows it in its editor. */
	@Test
	@SuppressWarnings("unchecked")
	public void patrolEntryReopenedShowsThePictureTakenInItsEditor() throws Exception {
		Store store = StubServer.start().store();
		Intent start = startVisit(store, "A" + store.nextId());
		SeeListsActivity visit = openGrid(start);
		visit.findViewById(R.id.linear_xundian).performClick();
		ChenlieActivity patrol = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		patrol.findViewById(R.id.xuanze).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
				.performItemClick(null, 0, 0);
		// The picked product is added as an entry, which row 0 of fujian_list then opens in the
		// editor.
		patrol.findViewById(R.id.EditT_tianjia).performClick();
		((ListView) patrol.findViewById(R.id.fujian_list)).performItemClick(null, 0, 0);
		Intent edit = shadowOf(patrol).getNextStartedActivityForResult().intent;
		// The editor is kept as a controller, since takePicture needs to step it through pause,
		// stop, restart and resume.
		ActivityController<com.dorvonor.china.jstx.ChenlieTran> editing = Robolectric.buildActivity(com.dorvonor.china.jstx.ChenlieTran.class, edit).setup();
		// The picture is taken inside the row editor, with Text_name as the view given the focus.
		takePicture(editing, R.id.Text_name);
		editing.get().findViewById(R.id.EditT_tianjia).performClick();
		// The editor's result is handed back by hand, as Robolectric does not route it to the
		// patrol screen.
		shadowOf(patrol).receiveResult(edit, shadowOf(editing.get()).getResultCode(), shadowOf(editing.get()).getResultIntent());
		patrol.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(patrol::isFinishing);
		SeeListsActivity again = openGrid(start);
		again.findViewById(R.id.linear_xundian).performClick();
		ChenlieActivity reopened = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		ListView entries = (ListView) reopened.findViewById(R.id.fujian_list);
		// chenlielist is declared on ChenLieActivity and read by reflection from the reopened
		// screen, then cast to a list of ChenLieModel for the wait below.
		java.lang.reflect.Field kept = com.dorvonor.china.jstx.ChenLieActivity.class.getDeclaredField("chenlielist");
		kept.setAccessible(true);
		// Waits until there is one entry and none of its picture strings starts with http, meaning
		// each has been replaced by a path on the device.
		VisitReviewTest.waitFor(() -> entries.getCount() == 1 && ((java.util.List<com.dorvonor.china.jstx.model.ChenLieModel>) kept.get(reopened))
				.get(0).getBmps().stream().noneMatch(picture -> picture.startsWith("http"))); // its pictures fetched
		picturesFetched(reopened);
		entries.performItemClick(null, 0, 0);
		com.dorvonor.china.jstx.ChenlieTran editor = Robolectric.buildActivity(com.dorvonor.china.jstx.ChenlieTran.class,
				shadowOf(reopened).getNextStartedActivityForResult().intent).setup().get();
		// The editor's grid counts 2 cells: the kept picture and the add tile.
		assertEquals(2, ((GridView) editor.findViewById(R.id.picture_preview_list)).getAdapter().getCount()); // the picture, the add tile
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 巡店, 促销 and their row editors name each figure field beside it (特价 beside EditT_tejia), and their product
	 *  suggestions, hidden until a name is typed, take no room. */
	@Test
	public void patrolAndPromotionNameTheirFiguresAndHideTheirSuggestions() throws Exception {
		// One visit grid serves both tiles, and screens collects the four screens built, each
		// tile's screen followed by its row editor.
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		java.util.List<android.app.Activity> screens = new java.util.ArrayList<>();
		// opened lists the classes in the order they are built, so screens.size() is always the
		// index of the next class to build.
		Class<?>[] opened = { ChenlieActivity.class, com.dorvonor.china.jstx.ChenlieTran.class, CuxiaoActivity.class, com.dorvonor.china.jstx.CuXiaoTran.class };
		for (int item : new int[] { R.id.linear_xundian, R.id.linear_cuxiao }) {
			visit.findViewById(item).performClick();
			// screens.size() is 0 for the 巡店 tile and 2 for the 促销 tile, picking ChenlieActivity
			// and then CuxiaoActivity.
			android.app.Activity screen = Robolectric.buildActivity(opened[screens.size()].asSubclass(android.app.Activity.class),
					shadowOf(visit).getNextStartedActivity()).setup().get();
			VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// A product is picked and added so the entry list has a row that can be opened in the
			// editor.
			screen.findViewById(R.id.xuanze).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
					.performItemClick(null, 0, 0);
			screen.findViewById(R.id.EditT_tianjia).performClick();
			((ListView) screen.findViewById(R.id.fujian_list)).performItemClick(null, 0, 0);
			screens.add(screen);
			// After the tile screen is added, the size is 1 or 3, which picks ChenlieTran or
			// CuXiaoTran, built from the intent the screen started for a result.
			screens.add(Robolectric.buildActivity(opened[screens.size()].asSubclass(android.app.Activity.class),
					shadowOf(screen).getNextStartedActivityForResult().intent).setup().get());
		}
		// fields and names run side by side; each field's label must be child 0 of the field's
		// parent, for example 特价 for EditT_tejia.
		int[] fields = { R.id.EditT_gonghuo, R.id.EditT_tejia, R.id.EditT_dueitou, R.id.EditT_duanjia, R.id.EditT_haibao, R.id.EditT_qita,
				R.id.EditT_zongjia, R.id.EditT_xiaoliang, R.id.EditT_feibi, R.id.EditT_weizhi, R.id.EditT_shuoming };
		String[] names = { "供货价", "特价", "堆头", "端架", "海报", "其他", "总价", "销量", "费比", "位置", "陈列说明" };
		for (android.app.Activity screen : screens) {
			for (int i = 0; i < fields.length; i++)
				assertEquals(names[i], ((TextView) ((android.view.ViewGroup) screen.findViewById(fields[i]).getParent()).getChildAt(0)).getText().toString());
			// A height of 0 for lv_contacts1 means the suggestion list takes no room while nothing
			// is typed; the class name is the failure message.
			assertEquals(screen.getLocalClassName(), 0, screen.findViewById(R.id.lv_contacts1).getHeight());
		}
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** The grid's 库存, 订单, 进场 and 竞品 (a row's hints), and the visit's screens that no screen opens yet (built as the
	 *  order list is) with their row editors, name each figure field and column as the code does, and their product
	 *  suggestions, hidden until a name is typed, take no room. */
	@Test
	public void visitScreensNameTheirFiguresAndHideTheirSuggestions() throws Exception {
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		java.util.List<android.app.Activity> screens = new java.util.ArrayList<>();
		// opened and items run side by side: each grid tile starts the screen class at the same
		// index.
		Class<?>[] opened = { KunCunActivity.class, DinghuoActivity.class, JinchangActivity.class, JingpinActivity.class };
		int[] items = { R.id.linear_kucun, R.id.linear_dingdan, R.id.linear_jinchang, R.id.linear_jingpin };
		for (int i = 0; i < items.length; i++) {
			visit.findViewById(items[i]).performClick();
			screens.add(Robolectric.buildActivity(opened[i].asSubclass(android.app.Activity.class), shadowOf(visit).getNextStartedActivity()).setup().get());
		}
		// These six screens are built with no intent, as the order list is.
		for (Class<?> built : new Class<?>[] { com.dorvonor.china.jstx.JinChanActivity.class, com.dorvonor.china.jstx.KuCuenActivity.class,
				DingDanActivity.class, com.dorvonor.china.jstx.XiaoLianActivity.class, com.dorvonor.china.jstx.JinPinActivity.class,
				com.dorvonor.china.jstx.CruisaActivity.class })
			screens.add(Robolectric.buildActivity(built.asSubclass(android.app.Activity.class)).setup().get());
		// rows and editors run side by side: each editor gets an empty model of its own kind as
		// the chenlei extra.
		java.io.Serializable[] rows = { new com.dorvonor.china.jstx.model.DetailsModel(), new com.dorvonor.china.jstx.model.KucuenModel(),
				new com.dorvonor.china.jstx.model.DingDanModel() };
		Class<?>[] editors = { com.dorvonor.china.jstx.JinChanTrion.class, com.dorvonor.china.jstx.KuCunTrion.class, DingDanTrion.class };
		for (int i = 0; i < editors.length; i++)
			screens.add(Robolectric.buildActivity(editors[i].asSubclass(android.app.Activity.class), new Intent().putExtra("chenlei", rows[i])).setup().get());
		// names holds one line for each entry of screens, in the order they were added: four tile
		// screens, six built screens and three editors, thirteen in all; each line alternates a
		// view id name with a word expected for it.
		String[] names = { "ed_client_remark 备注 linearc1 序号 linearc2 商品名称 linear3 库库期 linear4 本期入库 linear5 本期销售 linear7 现有库存",
				"ed_client_money 打款 ed_client_ordertime 开始时间 ed_client_paytime 结束时间 ed_client_remark 备注 linear1 序号 linear2 商品名称 linear3 订单数量 linear4 订单单价 linear5 进货小计 linear6 商品号",
				"edt_client_remark 备注 linear1 序号 linear2 商品名称 linear3 入口包数 linear4 补助总额 linear5 活动名称 linear6 费用 linear7 商品号",
				"jingpin_name 竞品名称 jingpin_explain 说明",
				"yj_tiaoma 入口包数 xz_tiaoma 补助总额 danqi 时间 feiyong 费用",
				"yj_tiaoma 库库期 xz_tiaoma 本期入库 danqi 本期销售 feiyong1 现有库存",
				"dianhuo 订单数量 danjian 订单单价 xiaoji 进货小计 starTame 开始时间 stopTame 结束时间 dakuan 打款",
				"xiaoliang 销量 star_tade 开始时间 stop_tade 结束时间",
				"EditT_name 竞品名称 EditT_shuoming 说明",
				"chenlei_tv 陈列 haibao_tv 海报 dueitou_tv 堆头 renyuan_tv 人员 qita_tv 其他",
				"yj_tiaoma 入口包数 xz_tiaoma 补助总额 danqi 时间 feiyong 费用",
				"yj_tiaoma 库库期 xz_tiaoma 本期入库 danqi 本期销售 feiyong1 现有库存",
				"dianhuo 订单数量 danjian 订单单价 xiaoji 进货小计" };
		for (int s = 0; s < screens.size(); s++) {
			android.app.Activity screen = screens.get(s);
			// pairs alternate an id name and its expected word, so i steps by 2 and pairs[i + 1]
			// is the word for pairs[i].
			String[] pairs = names[s].split(" ");
			for (int i = 0; i < pairs.length; i += 2) { // its hint, its own words, or the words just before it
				// getIdentifier turns the id name into the resource id at run time, so the table
				// can name ids as text.
				android.view.View field = screen.findViewById(screen.getResources().getIdentifier(pairs[i], "id", screen.getPackageName()));
				android.view.ViewGroup row = (android.view.ViewGroup) field.getParent();
				// before is the sibling just before the field; for a first child, getChildAt(-1)
				// gives null and the instanceof check then adds nothing.
				android.view.View before = row.getChildAt(row.indexOfChild(field) - 1);
				// seen joins the field's hint and text, when the field is a TextView, with the
				// text of the view just before it; for example a hint of 备注 and no label gives 备注
				// once trimmed.
				String seen = ((field instanceof TextView ? ((TextView) field).getHint() + " " + ((TextView) field).getText() : "") + " "
						+ (before instanceof TextView ? ((TextView) before).getText() : "")).trim();
				// seen is split on single spaces, so the expected word must appear as a whole word
				// among hint, text or label.
				assertTrue(screen.getLocalClassName() + " " + pairs[i] + ": " + seen, java.util.Arrays.asList(seen.split(" ")).contains(pairs[i + 1]));
			}
			// Only screens that have a list_view are checked for the hidden suggestions.
			if (screen.findViewById(R.id.list_view) != null)
				assertEquals(screen.getLocalClassName(), 0, screen.findViewById(R.id.lv_contacts1).getHeight());
		}
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** The grid's 库存, 订单 and 进场 screens each show a 返回 that closes them. */
	@Test
	public void visitScreensGoBackByTheirBackButton() throws Exception {
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		// opened and items run side by side, as in the test above, covering 库存, 订单 and 进场.
		Class<?>[] opened = { KunCunActivity.class, DinghuoActivity.class, JinchangActivity.class };
		int[] items = { R.id.linear_kucun, R.id.linear_dingdan, R.id.linear_jinchang };
		for (int i = 0; i < items.length; i++) {
			visit.findViewById(items[i]).performClick();
			android.app.Activity screen = Robolectric.buildActivity(opened[i].asSubclass(android.app.Activity.class), shadowOf(visit).getNextStartedActivity()).setup().get();
			TextView back = (TextView) screen.findViewById(R.id.left_button);
			assertEquals(screen.getLocalClassName(), "返回", back.getText().toString());
			back.performClick();
			// isFinishing right after the click shows that 返回 finishes the screen at once, with no
			// dialog in between.
			assertTrue(screen.getLocalClassName(), screen.isFinishing());
		}
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 巡店 opened again on the visit, given another entry and finished again, shows both entries when opened once more. */
	@Test
	public void patrolFinishedAgainKeepsWhatWasAddedThen() throws Exception {
		Store store = StubServer.start().store();
		Intent start = startVisit(store, "A" + store.nextId());
		// Three passes: each reopens 巡店 and expects as many entries as the earlier passes saved
		// (0, then 1, then 2); passes 0 and 1 add one entry each, and pass 2 only checks.
		for (int entries = 0; entries <= 2; entries++) {
			SeeListsActivity visit = openGrid(start);
			visit.findViewById(R.id.linear_xundian).performClick();
			ChenlieActivity patrol = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
			// saved copies the loop counter into an effectively final local so that the lambda
			// below can use it.
			int saved = entries;
			VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
					&& ((ListView) patrol.findViewById(R.id.fujian_list)).getCount() == saved);
			// picturesFetched is awaited so the screen is ready before a product is picked and
			// saved.
			picturesFetched(patrol);
			if (entries == 2) break;
			patrol.findViewById(R.id.xuanze).performClick(); // 雪碧, then 可乐
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
					.performItemClick(null, entries, 0);
			patrol.findViewById(R.id.btn_file).performClick();
			VisitReviewTest.waitFor(patrol::isFinishing);
		}
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** The order list (DingDanActivity) reads back the order saved on the visit's 订单, with the time it was saved and its unit
	 *  price (2.5, not 2: its row's 小计 is 5 × 2.5). */
	@Test
	public void orderListShowsTheOrderSavedOnTheVisit() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SeeListsActivity visit = openGrid(startVisit(store, user));
		visit.findViewById(R.id.linear_dingdan).performClick();
		DinghuoActivity order = Robolectric.buildActivity(DinghuoActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		((EditText) ((LinearLayout) order.findViewById(R.id.linear3)).getChildAt(0)).setText("5");
		((EditText) ((LinearLayout) order.findViewById(R.id.linear4)).getChildAt(0)).setText("2.5");
		order.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(order::isFinishing);
		// DingDanActivity is built with no intent and reads the user's orders on its own.
		DingDanActivity list = Robolectric.buildActivity(DingDanActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.fujian_list);
		VisitReviewTest.waitFor(() -> rows.getCount() == 1);
		// The list's start time must equal the createTime of the stored indent row, so the time
		// shown is the one saved.
		assertEquals(Store.text(store.find("indent", "customerId", "C" + user).get("createTime")),
				((TextView) list.findViewById(R.id.starTame)).getText().toString());
		rows.performItemClick(null, 0, 0);
		DingDanTrion row = Robolectric.buildActivity(DingDanTrion.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// 12.5 is 5 × 2.5; a price read back as 2 would give 10 instead.
		assertEquals("12.5", ((TextView) row.findViewById(R.id.xiaoji)).getText().toString());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** The order list (DingDanActivity) shows the amount paid (打款) saved on the visit's 订单 as 150.5, not 150. */
	@Test
	public void orderListKeepsTheDecimalsOfTheAmountPaid() throws Exception {
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		visit.findViewById(R.id.linear_dingdan).performClick();
		DinghuoActivity order = Robolectric.buildActivity(DinghuoActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		((EditText) ((LinearLayout) order.findViewById(R.id.linear3)).getChildAt(0)).setText("5");
		((EditText) order.findViewById(R.id.ed_client_money)).setText("150.5");
		order.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(order::isFinishing);
		DingDanActivity list = Robolectric.buildActivity(DingDanActivity.class).setup().get();
		VisitReviewTest.waitFor(() -> ((ListView) list.findViewById(R.id.fujian_list)).getCount() == 1);
		// The amount paid reads back as 150.5, keeping its decimals.
		assertEquals("150.5", ((EditText) list.findViewById(R.id.dakuan)).getText().toString());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** An order row saved with a quantity and no unit price opens in the order list's row editor (DingDanTrion), 小计 0; a price
	 *  begun with its point counts as 0. */
	@Test
	public void orderRowWithoutAPriceOpensInItsEditor() throws Exception {
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		visit.findViewById(R.id.linear_dingdan).performClick();
		DinghuoActivity order = Robolectric.buildActivity(DinghuoActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		((EditText) ((LinearLayout) order.findViewById(R.id.linear3)).getChildAt(0)).setText("5");
		order.findViewById(R.id.btn_file).performClick();
		VisitReviewTest.waitFor(order::isFinishing);
		DingDanActivity list = Robolectric.buildActivity(DingDanActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.fujian_list);
		VisitReviewTest.waitFor(() -> rows.getCount() == 1);
		rows.performItemClick(null, 0, 0);
		DingDanTrion row = Robolectric.buildActivity(DingDanTrion.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Quantity 5 with no price shows a subtotal of 0 when the editor opens.
		assertEquals("0", ((TextView) row.findViewById(R.id.xiaoji)).getText().toString());
		((EditText) row.findViewById(R.id.danjian)).setText("."); // a price begun with its point
		// Once . is typed the subtotal is computed with the price as zero and shows 0.0.
		assertEquals("0.0", ((TextView) row.findViewById(R.id.xiaoji)).getText().toString());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 订单 totals follow the quantity as typed: cleared, its row's 小计 and the sums go with it; a lone "." counts as nothing. */
	@Test
	public void orderTotalsFollowTheQuantityAsTyped() throws Exception {
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		visit.findViewById(R.id.linear_dingdan).performClick();
		DinghuoActivity order = Robolectric.buildActivity(DinghuoActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		// Child 0 of linear3 and of linear5 are the first row's quantity and its subtotal.
		EditText quantity = (EditText) ((LinearLayout) order.findViewById(R.id.linear3)).getChildAt(0);
		TextView subtotal = (TextView) ((LinearLayout) order.findViewById(R.id.linear5)).getChildAt(0);
		((EditText) ((LinearLayout) order.findViewById(R.id.linear4)).getChildAt(0)).setText("2");
		quantity.setText("5");
		// Price 2 set first, then quantity 5, gives a subtotal of 10.0, computed as the quantity
		// is typed.
		assertEquals("10.0", subtotal.getText().toString());
		for (String typed : new String[] {"", "."}) {
			quantity.setText(typed);
			// For an empty quantity or a lone . the subtotal is empty and the total edt_heji3
			// shows 0.0; both are joined as /0.0 so one assert checks them.
			assertEquals("/0.0", subtotal.getText() + "/" + ((TextView) order.findViewById(R.id.edt_heji3)).getText());
		}
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 巡店 and its row editor (ChenlieTran) total the figures as typed: a lone "." counts as 0, 1.005 rounds to 1.01 and
	 *  1.01 + 1.1 shows as 2.11; the editor's back key asks before leaving, and stays until answered. */
	@Test
	public void patrolTotalsItsFiguresAndItsEditorAsksBeforeGoingBack() throws Exception {
		Store store = StubServer.start().store();
		SeeListsActivity visit = openGrid(startVisit(store, "A" + store.nextId()));
		visit.findViewById(R.id.linear_xundian).performClick();
		ChenlieActivity patrol = Robolectric.buildActivity(ChenlieActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		patrol.findViewById(R.id.xuanze).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.canping_list))
				.performItemClick(null, 0, 0);
		android.app.Activity screen = patrol;
		// Pass 0 checks the patrol screen itself and pass 1 the row editor opened on the entry
		// just added; screen stays on the editor for the back-key check.
		for (int pass = 0; pass < 2; pass++) {
			if (pass == 1) {
				patrol.findViewById(R.id.EditT_tianjia).performClick();
				((ListView) patrol.findViewById(R.id.fujian_list)).performItemClick(null, 0, 0);
				screen = Robolectric.buildActivity(com.dorvonor.china.jstx.ChenlieTran.class,
						shadowOf(patrol).getNextStartedActivityForResult().intent).setup().get();
			}
			((EditText) screen.findViewById(R.id.EditT_gonghuo)).setText(".");
			((EditText) screen.findViewById(R.id.EditT_gonghuo)).setText("1.005");
			((EditText) screen.findViewById(R.id.EditT_tejia)).setText("1.1");
			// 1.005 rounds to 1.01, and 1.01 + 1.1 shows as 2.11; the . typed first must have left
			// no trace in the total.
			assertEquals("2.11", ((TextView) screen.findViewById(R.id.EditT_zongjia)).getText().toString());
		}
		// Down and up are both dispatched so that the back key is handled as a full press.
		screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// A dialog is showing and the editor is not finishing, so the back key waits for an
		// answer.
		assertTrue(ShadowDialog.getLatestDialog().isShowing() && !screen.isFinishing());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 竞品 saved, opened again and saved again without a change, keeps the competitor's name and remark. */
	@Test
	public void competitorsSavedAgainKeepTheirNames() throws Exception {
		Store store = StubServer.start().store();
		Intent start = startVisit(store, "A" + store.nextId());
		// Pass 0 types a name and a remark and saves, pass 1 checks them and saves unchanged, and
		// pass 2 checks they survived that second save.
		for (int pass = 0; pass < 3; pass++) {
			SeeListsActivity visit = openGrid(start);
			visit.findViewById(R.id.linear_jingpin).performClick();
			JingpinActivity competitors = Robolectric.buildActivity(JingpinActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
			ListView names = (ListView) competitors.findViewById(R.id.jingpin_listview);
			if (pass == 0) {
				((EditText) names.getChildAt(0).findViewById(R.id.jingpin_name)).setText("百事可乐");
				((EditText) names.getChildAt(0).findViewById(R.id.jingpin_explain)).setText("降价");
			} else {
				// Name and remark are joined with a space so one wait checks both; they are
				// awaited because the reopened screen loads them after setup.
				VisitReviewTest.waitFor(() -> "百事可乐 降价".equals(((EditText) names.getChildAt(0).findViewById(R.id.jingpin_name)).getText()
						+ " " + ((EditText) names.getChildAt(0).findViewById(R.id.jingpin_explain)).getText()));
			}
			if (pass == 2) break;
			competitors.findViewById(R.id.btn_file).performClick();
			VisitReviewTest.waitFor(competitors::isFinishing);
		}
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** 进场 saved, opened again and finished again without a change, keeps its checked row. */
	@Test
	public void entrySavedAgainKeepsItsCheckedRow() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		Intent start = startVisit(store, user);
		for (int pass = 0; pass < 2; pass++) {
			SeeListsActivity visit = openGrid(start);
			visit.findViewById(R.id.linear_jinchang).performClick();
			JinchangActivity entry = Robolectric.buildActivity(JinchangActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
			// Child 0 of linear6 is the first row's price, the field that must be kept across the
			// saves.
			EditText price = (EditText) ((LinearLayout) entry.findViewById(R.id.linear6)).getChildAt(0);
			if (pass == 0) {
				// Waiting for edt_heji1 to read 0 marks the rows as loaded before they are edited.
				VisitReviewTest.waitFor(() -> "0".equals(((TextView) entry.findViewById(R.id.edt_heji1)).getText().toString()));
				((LinearLayout) entry.findViewById(R.id.linear4)).getChildAt(0).performClick();
				((EditText) ((LinearLayout) entry.findViewById(R.id.linear5)).getChildAt(0)).setText("买一送一");
				// Pass 0 checks the first row in linear4, names its activity in linear5 and sets
				// its price.
				price.setText("3.5");
			} else {
				// Pass 1 only waits for the saved price to load, then finishes unchanged.
				VisitReviewTest.waitFor(() -> "3.5".equals(price.getText().toString()));
			}
			entry.findViewById(R.id.btn_file).performClick();
			VisitReviewTest.waitFor(entry::isFinishing);
		}
		// After two saves the arena record still has one detail row, not two.
		assertEquals(1, store.find("arena", "customerId", "C" + user).getAsJsonArray("detailJson").size());
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
	}

	/** A new visit planned for a day (新建拜访 as 拜访计划): the customer tapped, the day picked, the visit is planned on it. */
	@Test
	public void newVisitPlanKeepsThePickedDay() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		// The user is set before the screen opens, since it is read from the preferences.
		SharedPrefereceHelper.putString("userAisinNum", user);
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C" + user + "\",\"id\":\"C" + user + "\",\"customerName\":\"东门店\"}");
		// The isVisitPlan extra of 1 opens the customer list as a visit plan, so a tap asks for a
		// day.
		final ListView rows = (ListView) Robolectric.buildActivity(com.dorvonor.china.jstx.VisitClientActivity.class,
				new Intent().putExtra("isVisitPlan", "1")).setup().get().findViewById(R.id.lv_client);
		VisitReviewTest.waitFor(() -> rows.getAdapter().getCount() == 1);
		// A real row view built by the adapter is passed to the click.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		android.app.DatePickerDialog day = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month index 2 is stored as month 03 in taskDate.
		day.updateDate(2027, 2, 5);
		day.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The plan row is awaited, since it is saved after the dialog's positive button.
		VisitReviewTest.waitFor(() -> store.find("plan", "customerId", "C" + user) != null);
		assertEquals("2027-03-05", Store.text(store.find("plan", "customerId", "C" + user).get("taskDate")));
	}

	/** The number of pictures stored with the first competitor of my customer's 竞品 record. */
	private static int competitorPictures(Store store, String user) {
		// The first detail row of the contend record for C plus user gives the picture count.
		return store.find("contend", "customerId", "C" + user).getAsJsonArray("detailJson").get(0).getAsJsonObject()
				.getAsJsonArray("picAddress").size();
	}

	/** Waits until 巡店 (ChenLieActivity) or 竞品 (JinPinActivity) has fetched its saved entries' pictures: until then it opens
	 *  and submits none. */
	private static void picturesFetched(android.app.Activity screen) throws Exception {
		// Walks up the class chain until a class declares picLoading, since the field may be
		// declared on a superclass of the screen.
		Class<?> owner = screen.getClass();
		while (java.util.Arrays.stream(owner.getDeclaredFields()).noneMatch(field -> field.getName().equals("picLoading"))) owner = owner.getSuperclass();
		java.lang.reflect.Field loading = owner.getDeclaredField("picLoading");
		loading.setAccessible(true);
		// Waits until picLoading reads false, read by reflection on the class that declares it.
		VisitReviewTest.waitFor(() -> !loading.getBoolean(screen));
	}

	/** A picture taken with the camera from the screen's picture grid (its add tile, the popup's 拍照), the screen returned to in
	 *  the host's order (onRestart, onStart, the result, onResume), until its grid shows it beside the add tile. */
	private static void takePicture(ActivityController<? extends android.app.Activity> screen, int focused) throws Exception {
		// Mounted external storage and a media provider under the authority media are set up
		// before the camera tap.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(com.dorvonor.china.jstx.VerficationJobsTest.MediaScanner.class, "media");
		GridView pictures = (GridView) screen.get().findViewById(R.id.picture_preview_list);
		shadowOf(screen.get()).setCurrentFocus(screen.get().findViewById(focused)); // the field that holds the focus it asks for
		pictures.performItemClick(null, 0, 0);
		// The popup's camera choice starts the camera for a result; its intent is kept so the
		// result can be matched to it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		// ChatJobsTest.shotFor is given the screen and the field name path for the camera's photo.
		com.dorvonor.china.jstx.ChatJobsTest.shotFor(screen.get(), "path");
		screen.pause().stop().restart();
		// The result carries no data intent; the screen has to find the photo by itself.
		shadowOf(screen.get()).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		screen.resume();
		// the cells shown, not the adapter's count: that counts the bitmap before its cache copy, which 完成 reads, is kept
		VisitReviewTest.waitFor(() -> pictures.getChildCount() == 2);
	}

	/** 巡店 (CruisaActivity), 库存 (KuCuenActivity) and 离店 (SeeKListActivity1) stay open, nothing reported as saved, when the server refuses the save. */
	@Test
	public void patrolAndStockStayOpenWhenTheSaveIsRefused() throws Exception {
		// The stub server is started, but each response is handed to the screen directly, so no
		// request reaches it.
		StubServer.start();
		// saves and built run side by side: each screen gets a refusal for its own save URL.
		String[] saves = { "/app/baseVisitPatrol/savePatrol.htk", "/app/baseVisitRepertory/saveRepertory.htk", "/app/baseVisit/saveShop.htk" };
		Class<?>[] built = { com.dorvonor.china.jstx.CruisaActivity.class, com.dorvonor.china.jstx.KuCuenActivity.class, com.dorvonor.china.jstx.SeeKListActivity1.class };
		for (int i = 0; i < saves.length; i++) {
			final String url = saves[i];
			com.dorvonor.china.jstx.activity.NBActivity1 screen = (com.dorvonor.china.jstx.activity.NBActivity1) Robolectric
					.buildActivity(built[i].asSubclass(android.app.Activity.class), new Intent().putExtra("personalNo", "1").putExtra("visitNo", "1")).setup().get();
			SharedPrefereceHelper.putString("isfirstshop", "2");
			// parseResponse is called with a stub request whose URL and JSON body are fixed, a
			// refusal with success false.
			screen.parseResponse(new com.dorvonor.china.jstx.network.NBRequest1() {
				public String getUrl() { return url; }
				public org.json.JSONObject getJSONObject() {
					try { return new org.json.JSONObject("{\"success\":false,\"msg\":\"保存失败\"}"); } catch (org.json.JSONException e) { throw new AssertionError(e); }
				}
			});
			// The screen must stay open and must not have set result code 3.
			assertTrue(url, !screen.isFinishing() && shadowOf(screen).getResultCode() != 3);
		}
	}

	/** 巡店 (CruisaActivity), shown again with a picked picture that cannot be read, drops it and goes on; so too a camera photo that cannot be read. */
	@Test
	public void patrolDropsAPictureThatCannotBeRead() throws Exception {
		StubServer.start();
		ActivityController<com.dorvonor.china.jstx.CruisaActivity> patrol = Robolectric.buildActivity(com.dorvonor.china.jstx.CruisaActivity.class).setup();
		// The cache is cleared and one path to a file that does not exist is added, so the restart
		// shows the screen again with an unreadable picture.
		com.dorvonor.china.jstx.model.Pictures.clearCache();
		com.dorvonor.china.jstx.model.Pictures.addrs.add("/sdcard/没有的图片.jpg");
		patrol.pause().stop().restart();
		// The list is awaited empty, meaning the unreadable path was dropped.
		VisitReviewTest.waitFor(() -> com.dorvonor.china.jstx.model.Pictures.addrs.isEmpty());
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(com.dorvonor.china.jstx.VerficationJobsTest.MediaScanner.class, "media");
		((GridView) patrol.get().findViewById(R.id.CLgridView)).performItemClick(null, 0, 0); // 陈列's add tile opens the camera
		// The camera's output path is read by reflection from CruisaActivity's field path.
		java.lang.reflect.Field output = com.dorvonor.china.jstx.CruisaActivity.class.getDeclaredField("path");
		output.setAccessible(true);
		new java.io.File((String) output.get(patrol.get())).delete(); // the camera wrote no photo
		shadowOf(patrol.get()).receiveResult(shadowOf(patrol.get()).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
		// After a camera result whose file was deleted, the list is still empty.
		assertTrue(com.dorvonor.china.jstx.model.Pictures.addrs.isEmpty());
	}

	/** 巡店 (CruisaActivity) turned while the camera is open shows the photo taken in the grid it was taken for. */
	@Test
	public void patrolTurnedWhileTheCameraIsOpenShowsThePhoto() throws Exception {
		StubServer.start();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(com.dorvonor.china.jstx.VerficationJobsTest.MediaScanner.class, "media");
		// The patrol screen is built as a controller so it can be recreated.
		ActivityController<com.dorvonor.china.jstx.CruisaActivity> patrol = Robolectric.buildActivity(com.dorvonor.china.jstx.CruisaActivity.class).setup();
		((GridView) patrol.get().findViewById(R.id.CLgridView)).performItemClick(null, 0, 0); // 陈列's add tile opens the camera
		// The camera's intent is kept before recreate, since the result must be matched to it.
		Intent camera = shadowOf(patrol.get()).getNextStartedActivityForResult().intent;
		com.dorvonor.china.jstx.ChatJobsTest.shotFor(patrol.get(), "path");
		// recreate builds a new activity instance, as on a rotation; the result then goes to the
		// new one.
		com.dorvonor.china.jstx.CruisaActivity turned = patrol.recreate().get();
		shadowOf(turned).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// 2 is the photo plus the add tile, in the 陈列 grid of the new instance.
		assertEquals(2, ((GridView) turned.findViewById(R.id.CLgridView)).getAdapter().getCount());
	}

	/** 巡店 (CruisaActivity) with a photo left in 陈列's editor, 完成 lost on the network and tapped again: the photo goes out once. */
	@Test
	public void patrolFinishedAgainAfterANetworkErrorSendsItsPhotoOnce() throws Exception {
		// The store of this first stub start is not kept, since finishedAgainAfterANetworkError
		// returns the store of the restarted stub.
		String user = "A" + StubServer.start().store().nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(com.dorvonor.china.jstx.VerficationJobsTest.MediaScanner.class, "media");
		com.dorvonor.china.jstx.CruisaActivity patrol = Robolectric.buildActivity(com.dorvonor.china.jstx.CruisaActivity.class).setup().get();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // no earlier patrol
		((GridView) patrol.findViewById(R.id.CLgridView)).performItemClick(null, 0, 0); // 陈列's add tile opens the camera
		Intent camera = shadowOf(patrol).getNextStartedActivityForResult().intent;
		com.dorvonor.china.jstx.ChatJobsTest.shotFor(patrol, "path");
		// The result is received directly, with no restart around it, and the looper is run so the
		// photo is added.
		shadowOf(patrol).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		Store store = finishedAgainAfterANetworkError(patrol);
		// One detail row, not two, after the failed 完成 and the repeated one.
		assertEquals(1, store.find("patrol", "personalNo", user).getAsJsonArray("detailJson").size());
	}

	/** 销量 (XiaoLianActivity) with its form filled, 完成 lost on the network and tapped again: its row goes out once. */
	@Test
	public void salesFinishedAgainAfterANetworkErrorSendsItsRowOnce() throws Exception {
		String user = "A" + StubServer.start().store().nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		com.dorvonor.china.jstx.XiaoLianActivity sales = Robolectric.buildActivity(com.dorvonor.china.jstx.XiaoLianActivity.class).setup().get();
		VisitReviewTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // no earlier sales
		((EditText) sales.findViewById(R.id.EditT_name)).setText("可乐");
		((TextView) sales.findViewById(R.id.star_tade)).setText("2020-01-01"); // as the date pickers set them
		((TextView) sales.findViewById(R.id.stop_tade)).setText("2020-01-31");
		((EditText) sales.findViewById(R.id.xiaoliang)).setText("5");
		Store store = finishedAgainAfterANetworkError(sales);
		// One detail row, not two, after the failed and the repeated 完成.
		assertEquals(1, store.find("sales", "personalNo", user).getAsJsonArray("detailJson").size());
	}

	/** The screen's 完成 tapped with the network gone, then again once it is back, until the screen closes; the store then. */
	private static Store finishedAgainAfterANetworkError(android.app.Activity screen) throws Exception {
		// stopStandIn shuts the listener on HTK_PORT; the loop then waits until a socket connect
		// to SERVER_IP on that port fails, so the first tap finds no server.
		com.dorvonor.china.jstx.activity.BaseScreenRequestsTest.stopStandIn(StubServer.HTK_PORT);
		VisitReviewTest.waitFor(() -> {
			try (java.net.Socket open = new java.net.Socket(com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP, StubServer.HTK_PORT)) {
				return false;
			} catch (java.io.IOException e) {
				return true;
			}
		});
		screen.findViewById(R.id.btn_file).performClick();
		// The network-error toast marks the failed attempt as handled before the stub starts
		// again.
		VisitReviewTest.waitFor(() -> "网络异常，请检查网络是否开启".equals(ShadowToast.getTextOfLatestToast()));
		// The store read from the restarted stub is the one the second tap writes to, and it is
		// returned to the caller.
		Store store = StubServer.start().store();
		screen.findViewById(R.id.btn_file).performClick();
		// The screen closing marks the second save as answered.
		VisitReviewTest.waitFor(screen::isFinishing);
		return store;
	}

	/** A new visit (新建拜访) lists my customers, each offering its visit plan (拜访计划). */
	@Test
	public void newVisitListsMyCustomers() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		// One customer of the user is put, so the list holds exactly one row.
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C" + user + "\",\"customerName\":\"东门店\"}");
		final ListView rows = (ListView) Robolectric.buildActivity(com.dorvonor.china.jstx.VisitClientActivity.class).setup().get().findViewById(R.id.lv_client);
		VisitReviewTest.waitFor(() -> rows.getAdapter().getCount() == 1);
		// The row view is built by the adapter directly, so its visit-plan label can be read
		// without a layout pass.
		assertEquals("拜访计划", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_visitPlan)).getText().toString());
	}

	/** A visit started on the legacy visit screens: a new plan's task for a customer with two products, tapped in the
	 *  customer list it opens; the visit grid's intent. */
	private static Intent startVisit(Store store, String user) throws Exception {
		// Every visit row the screens send is keyed by this user.
		SharedPrefereceHelper.putString("userAisinNum", user);
		// Coordinates are given as system properties; the tests clear them at their end.
		System.setProperty("jstx.location.lat", "30.5");
		System.setProperty("jstx.location.lng", "114.3");
		// A storyboard with sku S plus user lists 库存 and 订单, the two items the visit query later
		// shows.
		store.put("storyboard", "{\"storyboardsId\":4,\"skuNo\":\"S" + user + "\",\"list\":[{\"visitName\":\"库存\",\"visitDesc\":\"\","
				+ "\"vid\":1,\"picStatus\":0,\"irelevanceId\":\"\",\"isNotNull\":false},{\"visitName\":\"订单\",\"visitDesc\":\"\",\"vid\":2,"
				+ "\"picStatus\":0,\"irelevanceId\":\"\",\"isNotNull\":false}]}");
		// Two products for the customer, 可乐 as P1 and then 雪碧 as P2.
		store.put("customerProduct", "{\"customerId\":\"C" + user + "\",\"name\":\"可乐\",\"id\":\"P1\"}");
		store.put("customerProduct", "{\"customerId\":\"C" + user + "\",\"name\":\"雪碧\",\"id\":\"P2\"}");
		// The customer's lat and lng match the coordinates above, the ones the arrival is checked
		// against.
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C" + user + "\",\"customerName\":\"东门店\",\"linkman\":\"王\","
				+ "\"linkmanMobile\":\"139\",\"severalStores\":\"1\",\"singleFee\":\"0\","
				+ "\"adress\":\"东路1号\",\"lat\":\"30.5\",\"lng\":\"114.3\",\"typeName\":\"商超\",\"gradeName\":\"A\",\"areaName\":\"东区\","
				+ "\"statusName\":\"合作\",\"areaNo\":\"1\",\"typeNo\":\"1\",\"gradeNo\":\"1\",\"statusNo\":\"1\"}");
		return planVisit();
	}

	/** The visit task for the user's customer, tapped in the list that a new plan opens; the visit grid's intent. */
	private static Intent planVisit() throws Exception {
		SpecificPlan plan = Robolectric.buildActivity(SpecificPlan.class).setup().get();
		plan.findViewById(R.id.plan_msg).performClick();
		// CustomerList is built from the intent that tapping plan_msg started.
		final CustomerList customers = Robolectric.buildActivity(CustomerList.class, shadowOf(plan).getNextStartedActivity()).setup().get();
		final android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
				customers.findViewById(R.id.scroll_parent)).getRefreshableView();
		// Count 2 is the list header plus the one customer.
		VisitReviewTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Position 1 is that customer, past the header.
		rows.performItemClick(null, 1, 0);
		VisitReviewTest.waitFor(customers::isFinishing);
		// The intent the customer list started is the one that opens the visit grid.
		return shadowOf(customers).getNextStartedActivity();
	}

	/**
	 * Builds the visit grid from a planVisit intent and returns it once the order tile holds two
	 * children, the sign that its items are filled.
	 */
	private static SeeListsActivity openGrid(Intent start) throws Exception {
		SeeListsActivity visit = Robolectric.buildActivity(SeeListsActivity.class, start).setup().get();
		final LinearLayout orders = (LinearLayout) visit.findViewById(R.id.linear_dingdan);
		VisitReviewTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return orders.getChildCount() == 2;
			}
		});
		return visit;
	}
}
