/*
 * Robolectric tests for the approval screens, each run against a StubServer whose Store is seeded
 * with JSON rows and read back afterwards. setUp gives each test a fresh store and a user id, and
 * registers "A" plus that id as the signed-in user's number. Requests are either seeded directly
 * (putRequest) or created through the request screen (submit), then opened with open(). Each test
 * drives clicks on the real views and then checks what the store holds or what the screen shows.
 * takePicture and assertPicture pass a one-colour bitmap through the camera flow and look for that
 * colour on screen later.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The rules the approval jobs rest on: required values, rejection reasons, withdrawing and editing. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalRulesTest {
	/**
	 * Fresh for each test; every helper reads and writes rows here by table name and key.
	 */
	private Store store;
	/**
	 * Made unique by the store's counter, so "A" + user (own number) and "B" + user (the chosen
	 * approver) do not clash with rows from other tests.
	 */
	private String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = "p8r" + store.nextId();
		// The seeded step's processValue uses this same "A" + user, so that step belongs to the
		// signed-in user.
		SharedPrefereceHelper.putString("userAisinNum", "A" + user);
	}

	/**
	 * Seeds one affair with one text field and a single approval step whose processState is the
	 * given value; the tests pass "0" for a step that has not decided yet.
	 */
	private String putRequest(String state) {
		String affair = "AF" + store.nextId();
		// The JSON is built by concatenation, which works because affair and user come from nextId
		// and contain no quotes.
		store.put("affair", "{\"affairNo\":\"" + affair + "\",\"formNo\":\"F1\",\"formName\":\"请假单\""
				+ ",\"fieids\":[{\"fieidsName\":\"事由\",\"fieidsType\":0,\"fieidsSort\":1,\"fieidsValue\":\"出差\"}],"
				+ "\"process\":[{\"affairNo\":\"" + affair + "\",\"processName\":\"审批人\",\"processSort\":\"1\",\"processState\":\"" + state
				+ "\",\"processValue\":\"A" + user + "\"}]}");
		return affair;
	}

	/**
	 * The tests pass handleType "1" to decide on a request and "3" to view one's own request.
	 */
	private DynamicTransactionDetailActivity open(String affair, String handleType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicTransactionDetailActivity.class)
				.putExtra("affairNo", affair).putExtra("handleType", handleType);
		final DynamicTransactionDetailActivity detail = Robolectric.buildActivity(DynamicTransactionDetailActivity.class, intent).setup().get();
		final android.widget.TextView menu = (android.widget.TextView) detail.findViewById(R.id.tv_menuName);
		// The title shows the form name only after the affair has loaded, so later lookups of the
		// action buttons see the loaded state.
		CustomerTerminalJobsTest.waitFor(() -> "请假单".equals(menu.getText().toString()));
		return detail;
	}

	/** A rejection is sent only with a reason, and then with that reason as its remarks. */
	@Test
	public void rejectionNeedsAReason() throws Exception {
		final String affair = putRequest("0");
		DynamicTransactionDetailActivity detail = open(affair, "1");
		// The second action opens the reason dialog; confirming it empty must only show the toast
		// and leave the dialog open.
		detail.findViewById(R.id.fl_second).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.tv_sure).performClick();
		assertEquals("请输入不通过的原因！！", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.et_reason)).setText("日期不对");
		dialog.findViewById(R.id.tv_sure).performClick();
		CustomerTerminalJobsTest.waitFor(() -> !detail.findViewById(R.id.linear_handler).isShown()); // its answer has come: the decision buttons go
		// The decision is stored in the affairReason table under the affair number, with mark NO
		// and the typed reason as remarks.
		JsonObject decision = store.find("affairReason", "affairNo", affair);
		assertEquals("NO", decision.get("mark").getAsString());
		assertEquals("日期不对", decision.get("remarks").getAsString());
	}

	/** One's own request is edited while no step has decided on it, again after an edit (which keeps its fields' names); once one
	 *  has, neither withdraw nor edit is offered. Its red picture shows on its detail and on its edit screen;
	 *  after the edit removes it and takes a blue one, the detail shows the blue one only. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void ownRequestIsEditableOnlyBeforeADecision() throws Exception {
		// The request comes from the app's own submit, with a red picture and one approver step
		// for "B" + user.
		final String affair = submit("出差");
		final DynamicTransactionDetailActivity detail = open(affair, "3");
		assertPicture(detail, android.graphics.Color.RED);
		assertEquals("编辑", ((android.widget.TextView) detail.findViewById(R.id.tv_second)).getText().toString());
		detail.findViewById(R.id.fl_second).performClick();
		// Robolectric records the started activity without running it, so the edit screen is built
		// from the recorded intent.
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		final DynamicTransactionActivity editor = Robolectric.buildActivity(DynamicTransactionActivity.class, edit).setup().get();
		assertTrue(((android.widget.ImageView) editor.findViewById(R.id.iv_network_error)).getDrawable() != null); // its retry, when loading fails
		CustomerTerminalJobsTest.waitFor(() -> editor.findViewById(R.id.dynamicListview) != null);
		assertPicture(editor, android.graphics.Color.RED);
		ListView fields = (ListView) editor.findViewById(R.id.dynamicListview);
		// Row 0 is the 事由 field and row 1 is the picture field, as in the form that submit seeds.
		EditText reason = (EditText) fields.getAdapter().getView(0, null, fields).findViewById(R.id.et_fieldName);
		assertEquals("出差", reason.getText().toString());
		reason.setText("出差两天");
		android.widget.GridView kept = (android.widget.GridView) fields.getAdapter().getView(1, null, fields).findViewById(R.id.nso_picture_grid);
		kept.getOnItemLongClickListener().onItemLongClick(kept, null, 0, 0); // 移除 the red picture
		// Removing the picture needs confirmation; idling the main looper applies the removal
		// before the blue picture is taken.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		takePicture(editor, fields, android.graphics.Color.BLUE);
		// The edit is saved, and waitFor returns once the edit screen finishes.
		editor.findViewById(R.id.btn_file).performClick();
		CustomerTerminalJobsTest.waitFor(() -> editor.isFinishing());
		JsonObject stored = store.find("affair", "affairNo", affair);
		assertEquals("出差两天", stored.getAsJsonArray("fieids").get(0).getAsJsonObject().get("fieidsValue").getAsString());
		assertEquals("事由", stored.getAsJsonArray("fieids").get(0).getAsJsonObject().get("fieidsName").getAsString());
		DynamicTransactionDetailActivity edited = open(affair, "3");
		assertPicture(edited, android.graphics.Color.BLUE);
		// A count of 1 shows that the red picture is gone and only the blue one is kept.
		assertEquals(1, ((android.widget.GridView) edited.findViewById(R.id.nso_picture_grid)).getAdapter().getCount());
		edited.findViewById(R.id.fl_second).performClick();
		// After an edit, with still no decision, 编辑 opens the edit screen again.
		assertEquals(DynamicTransactionActivity.class.getName(), shadowOf(edited).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// A GET on the server's JudgeTransaction endpoint records a NO for step 1 by "B" + user;
		// the response body is discarded.
		new java.net.URL("http://" + SysConstants.SERVER_IP + ":2733/htkfood/app/formControl/JudgeTransaction.htk?mark=NO&remarks=no&processSort=1"
				+ "&personalNo=B" + user + "&affairNo=" + affair).openStream().close(); // the approver rejects it
		DynamicTransactionDetailActivity started = open(affair, "3");
		// Once a step has decided, the action bar with withdraw and edit is hidden.
		assertFalse(started.findViewById(R.id.linear_handler).isShown());
	}

	/** One's own request that has no approval steps is edited: 编辑 opens its edit screen. */
	@Test
	public void ownRequestWithoutStepsIsEdited() throws Exception {
		String affair = "AF" + store.nextId();
		// The empty process array means no step can ever decide on this request.
		store.put("affair", "{\"affairNo\":\"" + affair + "\",\"formNo\":\"F1\",\"formName\":\"请假单\""
				+ ",\"fieids\":[{\"fieidsName\":\"事由\",\"fieidsType\":0,\"fieidsSort\":1,\"fieidsValue\":\"出差\"}],\"process\":[]}");
		DynamicTransactionDetailActivity detail = open(affair, "3");
		detail.findViewById(R.id.fl_second).performClick();
		assertEquals(DynamicTransactionActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** The first picture of the screen's picture field (on its first page or the next) turns the colour. */
	private static void assertPicture(Activity screen, int colour) throws Exception {
		CustomerTerminalJobsTest.waitFor(() -> screen.findViewById(R.id.nso_picture_grid) != null);
		android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.nso_picture_grid);
		// A fresh cell is built with a null convertView, so it reflects the adapter's current
		// data.
		final android.widget.ImageView cell = (android.widget.ImageView) grid.getAdapter().getView(0, null, grid);
		// waitFor retries until the cell holds a bitmap whose pixel at (20,20), inside the 40×40
		// picture takePicture writes, has the expected colour.
		CustomerTerminalJobsTest.waitFor(() -> cell.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(20, 20) == colour);
	}

	/** Takes a picture of the colour (拍照) into the screen's picture field, the second of fields. */
	private static void takePicture(Activity screen, ListView fields, int colour) throws Exception {
		// The picture row's image area opens a dialog; its take_photo entry starts the camera for
		// a result.
		fields.getAdapter().getView(1, null, fields).findViewById(R.id.rel_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		// The picture is written as a PNG to the file ChatJobsTest.shotFor gives for the screen's
		// "path", where the screen reads the shot from.
		picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(ChatJobsTest.shotFor(screen, "path")));
		// RESULT_OK with null data is delivered, so the screen takes the shot from that file.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Submits a request with the reason and a red picture (拍照) on a form 请假单 (a field, a picture, one approver step: B + user)
	 *  from its screen; returns its affairNo. */
	private String submit(String reason) throws Exception {
		final String form = "F" + store.nextId();
		store.put("formType", "{\"typeName\":\"行政\",\"typeList\":[{\"formNo\":\"" + form + "\",\"formName\":\"请假单\"}]}");
		// Field f1 is text (type 0) and f2 is a picture (type 5); one step, p1, follows them.
		store.put("form", "{\"formNo\":\"" + form + "\",\"fieids\":[{\"fieidsNo\":\"f1\",\"fieidsName\":\"事由\",\"fieidsType\":0,"
				+ "\"fieidsSort\":1,\"fieidsHidden\":\"0\"},{\"fieidsNo\":\"f2\",\"fieidsName\":\"图片\",\"fieidsType\":5,\"fieidsSort\":2,\"fieidsHidden\":\"0\"}],\"process\":[{\"processNo\":\"p1\",\"processName\":\"审批人\",\"processType\":\"1\",\"processSort\":\"1\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicTransactionActivity.class).putExtra("formNo", form);
		final DynamicTransactionActivity request = Robolectric.buildActivity(DynamicTransactionActivity.class, intent).setup().get();
		CustomerTerminalJobsTest.waitFor(() -> request.findViewById(R.id.dynamicListview) != null);
		ListView fields = (ListView) request.findViewById(R.id.dynamicListview);
		((EditText) fields.getAdapter().getView(0, null, fields).findViewById(R.id.et_fieldName)).setText(reason);
		// External storage is marked mounted and a media provider is registered before the picture
		// is taken.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		takePicture(request, fields, android.graphics.Color.RED);
		// Position 2 is the approver row after the two fields; tapping it starts the contact
		// chooser.
		fields.performItemClick(null, 2, 2);
		Intent chooser = shadowOf(request).getNextStartedActivityForResult().intent;
		// Result code 20 with id "B" + user makes the approver someone other than the signed-in
		// "A" + user.
		shadowOf(request).receiveResult(chooser, 20, new Intent().putExtra("id", "B" + user).putExtra("name", "王五"));
		request.findViewById(R.id.btn_file).performClick();
		// The submit completes asynchronously; waitFor returns once the server has stored an
		// affair for this form.
		CustomerTerminalJobsTest.waitFor(() -> store.find("affair", "formNo", form) != null);
		return store.find("affair", "formNo", form).get("affairNo").getAsString();
	}

	/** Repeated groups (更多事项) come back only when every required value is given, as one array per group. */
	@Test
	public void repeatedGroupsNeedTheirRequiredValues() throws Exception {
		// One field, 地点, with requiredFieids 1, so every group must fill it in.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreMatterActivity.class).putExtra("title", "行程")
				.putExtra("data", "[{\"fieidsNo\":\"f9\",\"childNo\":\"c1\",\"fieidsName\":\"地点\",\"fieidsType\":0,\"requiredFieids\":1}]");
		MoreMatterActivity more = Robolectric.buildActivity(MoreMatterActivity.class, intent).setup().get();
		ListView groups = (ListView) more.findViewById(R.id.listview);
		// The adapter's last row holds the add button; tapping it adds a second group, so count -
		// 1 gives 2.
		groups.getAdapter().getView(groups.getAdapter().getCount() - 1, null, groups).findViewById(R.id.ll_bottom).performClick();
		assertEquals(2, groups.getAdapter().getCount() - 1);
		ListView first = (ListView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.lv_content);
		((EditText) first.getAdapter().getView(0, null, first).findViewById(R.id.et_fieldName)).setText("上海");
		// Only group 0 is filled, so saving shows the required-field toast and keeps the screen
		// open.
		more.findViewById(R.id.btn_file).performClick();
		// Idling the looper lets the toast post before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("地点不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isFinishing());

		ListView second = (ListView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.lv_content);
		((EditText) second.getAdapter().getView(0, null, second).findViewById(R.id.et_fieldName)).setText("北京");
		more.findViewById(R.id.btn_file).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
		Intent result = shadowOf(more).getResultIntent();
		// num is the group count: 2, one for 上海 and one for 北京.
		assertEquals(2, result.getIntExtra("num", 0));
		JSONArray saved = new JSONArray(result.getStringExtra("data"));
		// data is an array of groups, each an array of fields, with the value under keySave.
		assertEquals("上海", saved.getJSONArray(0).getJSONObject(0).getString("keySave"));
		assertEquals("北京", saved.getJSONArray(1).getJSONObject(0).getString("keySave"));
	}

	/** A single choice field takes the option picked; a multiple choice field the options ticked, joined by commas in list order. */
	@Test
	public void choiceFieldsTakeThePickedOptions() throws Exception {
		String form = "F" + store.nextId();
		// Options are separated by *; type 1 takes one choice and type 2 takes several.
		store.put("form", "{\"formNo\":\"" + form + "\",\"fieids\":["
				+ "{\"fieidsName\":\"类别\",\"fieidsType\":1,\"fieidsSort\":1,\"fieidsArray\":\"事假*病假\",\"fieidsHidden\":\"0\"},"
				+ "{\"fieidsName\":\"事项\",\"fieidsType\":2,\"fieidsSort\":2,\"fieidsArray\":\"出差*培训*会议\",\"fieidsHidden\":\"0\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicTransactionActivity.class).putExtra("formNo", form);
		final DynamicTransactionActivity request = Robolectric.buildActivity(DynamicTransactionActivity.class, intent).setup().get();
		CustomerTerminalJobsTest.waitFor(() -> request.findViewById(R.id.dynamicListview) != null);
		ListView fields = (ListView) request.findViewById(R.id.dynamicListview);

		fields.performItemClick(null, 0, 0);
		// Index 1 of 事假*病假 is 病假.
		pick(1);
		fields.performItemClick(null, 1, 1);
		// Indices 0 and 2 of 出差*培训*会议 give 出差 and 会议, joined in list order.
		pick(0, 2);
		assertEquals("病假", content(fields, 0));
		assertEquals("出差,会议", content(fields, 1));
	}

	/** Taps the given rows of the open choice dialog, then its OK. */
	private static void pick(int... rows) {
		// The latest dialog is the choice dialog that the row tap just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView options = (ListView) dialog.findViewById(R.id.listview);
		for (int row : rows) {
			options.performItemClick(null, row, row);
		}
		dialog.findViewById(R.id.ok).performClick();
		// OK must close the dialog after writing the choice into the field.
		assertFalse(dialog.isShowing());
	}

	/**
	 * Reads a row's tv_content from a freshly built view, which reflects the stored choice.
	 */
	private static String content(ListView fields, int row) {
		return ((android.widget.TextView) fields.getAdapter().getView(row, null, fields).findViewById(R.id.tv_content)).getText().toString();
	}
}
