package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CreateDynamicFormSelectActivity;
import com.dorvonor.china.jstx.activity.DynamicPenddingApprovalActivity;
import com.dorvonor.china.jstx.activity.CustomerTerminalJobsTest;
import com.dorvonor.china.jstx.db.MoneTion;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.fragment.MyAffairsFragment1;
import com.dorvonor.china.jstx.fragment.PendingApprovalFragment;
import com.dorvonor.china.jstx.fragment.TabAdminFragment;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Store;
import stubserver.StubServer;

/** The approval jobs through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalJobsTest {
	private Store store;
	private String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = "p8u" + store.nextId();
		SharedPrefereceHelper.putString("oa_userid", user);
		SharedPrefereceHelper.putString("userAisinNum", "A" + user);
		SharedPrefereceHelper.putString("realname", "李四");
	}

	/** The main screen on tab 行政, page 审批 (the stand-in's projects give 考勤, 审批, 日程 and a file tab). */
	private MainActivity_1 approvalPage() throws Exception {
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.iv_administrative).performClick();
		CustomerTerminalJobsTest.waitFor(() -> fragment(main.getSupportFragmentManager(), TabAdminFragment.class) != null);
		final ViewPager pager = (ViewPager) fragment(main.getSupportFragmentManager(), TabAdminFragment.class).getView().findViewById(R.id.pager);
		CustomerTerminalJobsTest.waitFor(() -> pager.getAdapter().getCount() >= 2);
		pager.setCurrentItem(1);
		return main;
	}

	private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
		for (Fragment fragment : manager.getFragments()) {
			T found = type.isInstance(fragment) ? type.cast(fragment) : fragment(fragment.getChildFragmentManager(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list 我发起的 (tab 我的 of the 审批 page, on screen under the tabs, their count badges and the
	 *  list's form-type filter, which shows its icon, and no row of 审批/审核 labels that do nothing) once it holds the given number of requests. */
	private static ListView mine(final MainActivity_1 main, final int requests) throws Exception {
		fragment(main.getSupportFragmentManager(), MattersFragment.class).getView().findViewById(R.id.tv_mine).performClick();
		CustomerTerminalJobsTest.waitFor(() -> fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class) != null);
		final ListView mine = fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class).getListview();
		CustomerTerminalJobsTest.waitFor(() -> mine.getAdapter().getCount() == requests + 1);
		int[] at = new int[2];
		mine.getLocationInWindow(at);
		assertTrue(mine.getHeight() > 0 && at[1] + mine.getHeight() <= main.getWindow().getDecorView().getHeight());
		View filter = fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class).getView().findViewById(R.id.img_selectFormType);
		assertTrue(filter.isShown() && ((android.widget.ImageView) filter).getDrawable() != null);
		View labels = fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class).getView().findViewById(R.id.shenpi_text);
		assertTrue(!labels.isShown() || labels.hasOnClickListeners());
		return mine;
	}

	/** The row shows its requester's uploaded (red) head. */
	private static void showsRedHead(ListView list, int row) throws Exception {
		final android.widget.ImageView head = (android.widget.ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.civ_icon);
		CustomerTerminalJobsTest.waitFor(() -> com.dorvonor.china.jstx.activity.FriendJobsTest.red(head));
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Puts a form (a text field, a department, an attachment and one approver step) in a type of its own; returns its number. */
	private String putForm(String formName) {
		String form = "F" + store.nextId();
		store.put("formType", "{\"typeName\":\"行政\",\"typeList\":[{\"formNo\":\"" + form + "\",\"formName\":\"" + formName + "\"}]}");
		store.put("form", "{\"formNo\":\"" + form + "\",\"fieids\":[{\"fieidsNo\":\"f1\",\"fieidsName\":\"事由\",\"fieidsType\":0,"
				+ "\"fieidsSort\":1,\"requiredFieids\":1,\"fieidsHidden\":\"0\"},"
				+ "{\"fieidsNo\":\"f2\",\"fieidsName\":\"部门\",\"fieidsType\":11,\"fieidsSort\":2,\"requiredFieids\":1,\"fieidsHidden\":\"0\"},"
				+ "{\"fieidsNo\":\"f3\",\"fieidsName\":\"附件\",\"fieidsType\":6,\"fieidsSort\":3,\"fieidsHidden\":\"0\"}],"
				+ "\"process\":[{\"processNo\":\"p1\",\"processName\":\"审批人\",\"processType\":\"1\",\"processSort\":\"1\"}]}");
		return form;
	}

	/** Submits a request on the form from the add button of the 审批 page (a reason, a department, the attachment if
	 *  any, approver B + user, 王五); returns the stored request. */
	private JsonObject submit(MainActivity_1 main, String formName, String reason, File attachment) throws Exception {
		CustomerTerminalJobsTest.waitFor(() -> main.findViewById(R.id.titme_tianjia).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.titme_tianjia).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateDynamicFormSelectActivity.class.getName(), start.getComponent().getClassName());
		final CreateDynamicFormSelectActivity select = Robolectric.buildActivity(CreateDynamicFormSelectActivity.class, start).setup().get();
		final GridView names = (GridView) select.findViewById(R.id.gv_formName);
		CustomerTerminalJobsTest.waitFor(() -> names.getAdapter().getCount() > 0);
		int position = -1;
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			View name = names.getAdapter().getView(i, null, names).findViewById(R.id.tv_formName);
			if (formName.equals(((TextView) name).getText().toString())) {
				position = i;
			}
		}
		names.performItemClick(null, position, position);
		Intent intent = shadowOf(select).getNextStartedActivity();

		final DynamicTransactionActivity request = Robolectric.buildActivity(DynamicTransactionActivity.class, intent).setup().get();
		CustomerTerminalJobsTest.waitFor(() -> request.findViewById(R.id.dynamicListview) != null);
		ListView fields = (ListView) request.findViewById(R.id.dynamicListview);
		ListAdapter adapter = fields.getAdapter();
		View field = adapter.getView(0, null, fields);
		((EditText) field.findViewById(R.id.et_fieldName)).setText(reason);
		fields.performItemClick(null, 1, 1);
		Intent depart = shadowOf(request).getNextStartedActivityForResult().intent;
		assertEquals(ZzjgCricleChooseDepartActivity.class.getName(), depart.getComponent().getClassName());
		shadowOf(request).receiveResult(depart, 20, new Intent().putExtra("name", "行政部"));
		if (attachment != null) {
			adapter.getView(2, null, fields).findViewById(R.id.linear_filetop).performClick();
			Intent files = shadowOf(request).getNextStartedActivityForResult().intent;
			ArrayList<File> paths = new ArrayList<File>();
			paths.add(attachment);
			shadowOf(request).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("paths", paths));
		}
		fields.performItemClick(null, 3, 3);
		Intent chooser = shadowOf(request).getNextStartedActivityForResult().intent;
		assertEquals(ZzjgCricleActivity1.class.getName(), chooser.getComponent().getClassName());
		shadowOf(request).receiveResult(chooser, 20, new Intent().putExtra("id", "B" + user).putExtra("name", "王五"));

		request.findViewById(R.id.btn_file).performClick();
		CustomerTerminalJobsTest.waitFor(() -> find(reason) != null);
		return find(reason);
	}

	/** The stored request whose first field holds the reason. */
	private JsonObject find(String reason) {
		for (JsonObject row : store.rows("affair")) {
			if (row.getAsJsonArray("fieids").get(0).getAsJsonObject().get("fieidsValue").getAsString().equals(reason)) {
				return row;
			}
		}
		return null;
	}

	/** From the add button of the 审批 page, a request on a dynamic form, with its department, attachment and approver, is submitted and stored. */
	@Test
	public void requestOnDynamicFormIsSubmitted() throws Exception {
		String form = putForm("请假单" + user);
		final MainActivity_1 main = approvalPage();
		File attachment = File.createTempFile("leave", ".txt");
		Files.write(attachment.toPath(), "请假条".getBytes("UTF-8"));
		JsonObject stored = submit(main, "请假单" + user, "家中有事" + user, attachment);
		assertEquals(form, stored.get("formNo").getAsString());
		assertEquals("A" + user, stored.get("personalNo").getAsString());
		assertEquals("行政部", stored.getAsJsonArray("fieids").get(1).getAsJsonObject().get("fieidsValue").getAsString());
		assertEquals("请假条", new String(store.file(stored.get("files").getAsString()), "UTF-8"));
		JsonObject approver = stored.getAsJsonArray("process").get(0).getAsJsonObject();
		assertEquals("B" + user, approver.get("processValue").getAsString());
		assertEquals("王五", approver.get("storageProcessReserve").getAsString());
		assertEquals("审批中...", text(mine(main, 1), 1, R.id.tv_examineType));
	}

	/** The approval screen of the row (the header is row 0) of the list, opened as the list opens it. */
	private static DynamicTransactionDetailActivity open(Activity main, ListView list, int row) throws Exception {
		list.performItemClick(null, row, row);
		DynamicTransactionDetailActivity detail = Robolectric.buildActivity(DynamicTransactionDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView menu = (TextView) detail.findViewById(R.id.tv_menuName);
		CustomerTerminalJobsTest.waitFor(() -> menu.getText().length() > 0);
		return detail;
	}

	/** The frame is on the screen, above its bottom edge, and holds the label. */
	private static void assertTappable(Activity screen, int frame, String label) {
		View button = screen.findViewById(frame);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		assertTrue(button.isShown() && button.getHeight() > 0 && at[1] + button.getHeight() <= screen.getWindow().getDecorView().getHeight());
		assertEquals(label, ((TextView) ((android.view.ViewGroup) button).getChildAt(0)).getText().toString());
	}

	/** Requests on two forms are listed with form name, requester and time; the approver rejects one (with a reason) and
	 *  approves another on screen (待审批, its detail and 已审批 show the requester's uploaded head); the requester sees their states and the approver's
	 *  name in the history, and withdraws the undecided one. (Their user rows hold the name under realname alone.) */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void requestsAreDecidedOnScreenAndWithdrawn() throws Exception {
		store.put("user", "{\"userid\":\"A" + user + "\",\"userAisinNum\":\"A" + user + "\",\"realname\":\"李四\"}");
		com.dorvonor.china.jstx.activity.FriendJobsTest.redHead("A" + user); // uploaded by his app (设置 › 头像)
		store.put("user", "{\"userid\":\"B" + user + "\",\"userAisinNum\":\"B" + user + "\",\"realname\":\"王五\"}");
		putForm("请假单" + user);
		putForm("报销单" + user);
		final MainActivity_1 main = approvalPage();
		submit(main, "请假单" + user, "回家" + user, null);
		submit(main, "报销单" + user, "差旅" + user, null);
		final String open = submit(main, "请假单" + user, "培训" + user, null).get("affairNo").getAsString();
		ListView mine = mine(main, 3);
		assertEquals("报销单" + user, text(mine, 2, R.id.tv_formName));
		assertEquals("李四", text(mine, 2, R.id.tv_formStartName));
		String year = new java.text.SimpleDateFormat("yyyy-").format(new java.util.Date());
		assertTrue(text(mine, 2, R.id.tv_formStartTime).startsWith(year));
		fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class).getView().findViewById(R.id.img_selectFormType).performClick();
		CustomerTerminalJobsTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		GridView forms = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_formName);
		assertTrue(((android.widget.ImageView) ((View) forms.getParent()).findViewById(R.id.img_search)).getDrawable() != null); // 搜索
		assertEquals("回到顶部", ((TextView) fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class).getView().findViewById(R.id.inten_too)).getText().toString());
		for (int i = 0; i < forms.getAdapter().getCount(); i++) {
			if (("报销单" + user).equals(((TextView) forms.getAdapter().getView(i, null, forms).findViewById(R.id.tv_formName)).getText().toString())) {
				forms.performItemClick(null, i, i); // the filter's form: only its request is listed
			}
		}
		final ListView filtered = mine;
		CustomerTerminalJobsTest.waitFor(() -> filtered.getAdapter().getCount() == 2 && text(filtered, 1, R.id.tv_formName).equals("报销单" + user));

		SharedPrefereceHelper.putString("userAisinNum", "B" + user);
		final MainActivity_1 approver = approvalPage();
		CustomerTerminalJobsTest.waitFor(() -> fragment(approver.getSupportFragmentManager(), PendingApprovalFragment.class) != null);
		final ListView pending = fragment(approver.getSupportFragmentManager(), PendingApprovalFragment.class).getListview();
		CustomerTerminalJobsTest.waitFor(() -> pending.getAdapter().getCount() == 4);
		assertEquals("请假单" + user, text(pending, 1, R.id.tv_formName));
		showsRedHead(pending, 1);
		DynamicTransactionDetailActivity detail = open(approver, pending, 1);
		final android.widget.ImageView head = (android.widget.ImageView) detail.findViewById(R.id.civ_icon);
		CustomerTerminalJobsTest.waitFor(() -> com.dorvonor.china.jstx.activity.FriendJobsTest.red(head)); // the requester's uploaded head
		assertTrue(((android.widget.ImageView) detail.findViewById(R.id.iv_network_error)).getDrawable() != null); // its retry, when loading fails
		assertTappable(detail, R.id.fl_second, "不通过");
		detail.findViewById(R.id.fl_second).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入不通过的原因", "" + ((EditText) dialog.findViewById(R.id.et_reason)).getHint()); // the box tells what it asks for
		((EditText) dialog.findViewById(R.id.et_reason)).setText("日期不对");
		dialog.findViewById(R.id.tv_sure).performClick();
		CustomerTerminalJobsTest.waitFor(() -> pending.getAdapter().getCount() == 3);
		detail = open(approver, pending, 1);
		assertTappable(detail, R.id.fl_first, "通过");
		detail.findViewById(R.id.fl_first).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CustomerTerminalJobsTest.waitFor(() -> pending.getAdapter().getCount() == 2);
		fragment(approver.getSupportFragmentManager(), MattersFragment.class).getView().findViewById(R.id.tv_approval).performClick();
		CustomerTerminalJobsTest.waitFor(() -> fragment(approver.getSupportFragmentManager(), com.dorvonor.china.jstx.fragment.ApprovalFragment.class) != null);
		final ListView decided = fragment(approver.getSupportFragmentManager(), com.dorvonor.china.jstx.fragment.ApprovalFragment.class).getListview();
		CustomerTerminalJobsTest.waitFor(() -> decided.getAdapter().getCount() == 3);
		showsRedHead(decided, 1);

		SharedPrefereceHelper.putString("userAisinNum", "A" + user);
		final MainActivity_1 requester = approvalPage();
		mine = mine(requester, 3);
		assertEquals("不通过", text(mine, 1, R.id.tv_examineType));
		assertEquals("通过", text(mine, 2, R.id.tv_examineType));
		assertEquals("审批中...", text(mine, 3, R.id.tv_examineType));
		detail = open(requester, mine, 2);
		detail.findViewById(R.id.btn_file).performClick();
		TransactionHistoryActivity records = Robolectric.buildActivity(TransactionHistoryActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertTrue(((android.widget.ImageView) records.findViewById(R.id.iv_network_error)).getDrawable() != null);
		final ListView history = (ListView) records.findViewById(R.id.listview);
		CustomerTerminalJobsTest.waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals("王五", text(history, 0, R.id.tv_processName));
		assertEquals("通过", text(history, 0, R.id.tv_processState));
		assertFalse(detail.findViewById(R.id.linear_handler).isShown());
		final DynamicTransactionDetailActivity undecided = open(requester, mine, 3);
		assertTappable(undecided, R.id.fl_first, "撤销");
		undecided.findViewById(R.id.fl_first).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CustomerTerminalJobsTest.waitFor(undecided::isFinishing);
		assertNull(store.find("affair", "affairNo", open));
	}

	/** A legacy transaction (事务) 采购申请+user of the first type, importance 3, made on its screen (the one given) with 王五 (B+user) to approve. */
	private TransacTionActivity makeTransaction(final TransacTionActivity create) throws Exception {
		final android.view.ViewGroup types = (android.view.ViewGroup) create.findViewById(R.id.grouplayout);
		CustomerTerminalJobsTest.waitFor(() -> types.getChildCount() > 0);
		types.getChildAt(0).performClick();
		((EditText) create.findViewById(R.id.EditText_biaoti)).setText("采购申请" + user);
		((EditText) create.findViewById(R.id.EditText_neirong)).setText("采购打印机一台");
		((android.widget.RadioButton) create.findViewById(R.id.radio5)).setChecked(true);
		create.findViewById(R.id.editText_sh).performClick();
		Intent chooser = shadowOf(create).getNextStartedActivityForResult().intent;
		java.util.HashMap<Object, String> chosen = new java.util.HashMap<Object, String>();
		chosen.put("B" + user, "王五");
		shadowOf(create).receiveResult(chooser, 20, new Intent().putExtra("id", chosen).putExtra("name", chosen));
		create.findViewById(R.id.wanchen_button).performClick();
		CustomerTerminalJobsTest.waitFor(() -> store.find("transaction", "transactionTitle", "采购申请" + user) != null);
		return create;
	}

	/** A file picked from Downloads on a newer Android (its document id is no number) attaches nothing; the screen stays. */
	@Test
	public void downloadsFileWithoutANumberAttachesNothing() throws Exception {
		TransacTionActivity create = Robolectric.buildActivity(TransacTionActivity.class).setup().get();
		create.findViewById(R.id.seet_fujian).performClick();
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
				ChatJobsTest.downloadsFileWithoutANumber());
		assertEquals(0, ((ListView) create.findViewById(R.id.fujian_list)).getAdapter().getCount());
	}

	/** A legacy transaction saved on its create screen is answered 新建事务成功, whose 创建事务 gives the form again, empty;
	 *  a second one there with no one picked is refused. */
	@Test
	public void legacyTransactionSavedOffersAnEmptyForm() throws Exception {
		final TransacTionActivity create = makeTransaction(Robolectric.buildActivity(TransacTionActivity.class).setup().get());
		CustomerTerminalJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 创建事务
		CustomerTerminalJobsTest.waitFor(() -> ((EditText) create.findViewById(R.id.EditText_biaoti)).getText().length() == 0);
		assertEquals("", ((TextView) create.findViewById(R.id.editText_sh)).getText().toString());
		((android.view.ViewGroup) create.findViewById(R.id.grouplayout)).getChildAt(0).performClick(); // a second one, with no one picked, is refused
		((EditText) create.findViewById(R.id.EditText_biaoti)).setText("无人审批" + user);
		((EditText) create.findViewById(R.id.EditText_neirong)).setText("采购纸张");
		((android.widget.RadioButton) create.findViewById(R.id.radio5)).setChecked(true);
		create.findViewById(R.id.wanchen_button).performClick();
		assertEquals("请至少选择一个审批人", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** A legacy transaction's create screen turned with the phone after 赵六 is picked (审批人) keeps him, shown and saved. */
	@Test
	public void legacyTransactionTurnedKeepsItsApprover() throws Exception {
		org.robolectric.android.controller.ActivityController<TransacTionActivity> creating = Robolectric.buildActivity(TransacTionActivity.class).setup();
		creating.get().findViewById(R.id.editText_sp).performClick();
		java.util.HashMap<Object, String> chosen = new java.util.HashMap<Object, String>();
		chosen.put("C" + user, "赵六");
		shadowOf(creating.get()).receiveResult(shadowOf(creating.get()).getNextStartedActivityForResult().intent, 20, new Intent().putExtra("id", chosen).putExtra("name", chosen));
		TransacTionActivity turned = creating.recreate().get();
		assertEquals("赵六,", ((TextView) turned.findViewById(R.id.editText_sp)).getText().toString());
		makeTransaction(turned);
		assertEquals("C" + user + ",", Store.text(store.find("transaction", "transactionTitle", "采购申请" + user).get("approvalUserId")));
	}

	/** The transaction makeTransaction made, opened as 我的事务 opens it, its answer shown. */
	private Particularsctivity madeTransactionDetail() throws Exception {
		makeTransaction(Robolectric.buildActivity(TransacTionActivity.class).setup().get());
		final String id = store.find("transaction", "transactionTitle", "采购申请" + user).get("transactionId").getAsString();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Particularsctivity.class).putExtra("Particularsctivity", "1")
				.putExtra("transactionId", id);
		final Particularsctivity detail = Robolectric.buildActivity(Particularsctivity.class, intent).setup().get();
		CustomerTerminalJobsTest.waitFor(() -> ((TextView) detail.findViewById(R.id.textTitle)).getText().length() > 0);
		return detail;
	}

	/** The edit screen's start, once 编辑 › 修改 is tapped on the detail (not the picker's start, still listed). */
	private static Intent editOf(Particularsctivity detail) throws Exception {
		detail.findViewById(R.id.btn_file).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.xiugai).performClick();
		CustomerTerminalJobsTest.waitFor(() -> new Intent(detail, ShowPouActivity.class).filterEquals(shadowOf(detail).peekNextStartedActivity()));
		return shadowOf(detail).getNextStartedActivity();
	}

	/** The transaction detail takes its reload broadcast (after an edit) from this app alone. */
	@Test
	public void transactionDetailReloadComesOnlyFromThisApp() throws Exception {
		madeTransactionDetail();
		java.util.List<Integer> flags = new java.util.ArrayList<>();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("broadcast")) {
				flags.add(w.flags & android.content.Context.RECEIVER_NOT_EXPORTED);
			}
		}
		assertEquals(java.util.Collections.singletonList(android.content.Context.RECEIVER_NOT_EXPORTED), flags);
	}

	/** A legacy transaction (事务) is edited from its detail's 编辑 › 修改, with its new title and importance stored and its
	 *  approver still its approver, and the detail shows the new title; its picture menu holds just its buttons. */
	@Test
	public void legacyTransactionIsEdited() throws Exception {
		final Particularsctivity detail = madeTransactionDetail();
		final String id = detail.getIntent().getStringExtra("transactionId");
		final ShowPouActivity edit = Robolectric.buildActivity(ShowPouActivity.class, editOf(detail)).setup().get();
		((EditText) edit.findViewById(R.id.EditText_biaoti)).setText("采购申请（加急）");
		((android.widget.RadioButton) edit.findViewById(R.id.radio6)).setChecked(true);
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.EditText_biaoti)); // where the title was typed
		GridView pictures = (GridView) edit.findViewById(R.id.picture_preview_list);
		pictures.performItemClick(null, pictures.getCount() - 1, 0); // the add cell opens the picture menu
		CustomerTerminalJobsTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View cancel = menu.findViewById(R.id.item_popupwindows_cancel);
		assertTrue(cancel.isShown() && cancel.getHeight() > 0 && cancel.getBottom() == menu.getHeight()); // nothing blank under its buttons
		cancel.performClick();
		edit.findViewById(R.id.wanchen_button).performClick();
		CustomerTerminalJobsTest.waitFor(() -> edit.isFinishing());
		JsonObject stored = store.find("transaction", "transactionId", id);
		assertEquals("采购申请（加急）", stored.get("transactionTitle").getAsString());
		assertEquals("2", stored.get("transactionImpo").getAsString());
		assertEquals("采购打印机一台", stored.get("transactionContent").getAsString());
		assertEquals("B" + user, stored.get("auditUserId").getAsString());
		CustomerTerminalJobsTest.waitFor(() -> "采购申请（加急）".equals(((TextView) detail.findViewById(R.id.textTitle)).getText().toString())); // the detail below shows the edit
	}

	/** On a legacy transaction's edit screen, 审批人 picked again in the org tree (tick 王五, 确定) is sent as his number alone,
	 *  as the create screen sends it (before, his name went in among the numbers, "王五,9…,", and the detail named 王五 twice). */
	@Test
	public void approverPickedOnTheEditScreenIsSentByNumber() throws Exception {
		final String no = "9" + store.nextId(); // the tree's people are numbered
		store.put("employeeTree", "{\"ID\":\"" + no + "\",\"PID\":\"0\",\"TEXT\":\"王五\",\"LEAF\":0}");
		final Particularsctivity detail = madeTransactionDetail();
		final String id = detail.getIntent().getStringExtra("transactionId");
		final ShowPouActivity edit = Robolectric.buildActivity(ShowPouActivity.class, editOf(detail)).setup().get();
		edit.findViewById(R.id.EditText_sh).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		ZzjgCricleActivity1 tree = Robolectric.buildActivity(ZzjgCricleActivity1.class, pick).setup().get();
		tick(tree, "王五");
		tree.findViewById(R.id.btn_file).performClick();
		shadowOf(edit).receiveResult(pick, 20, shadowOf(tree).getResultIntent());
		assertEquals("王五,", ((TextView) edit.findViewById(R.id.EditText_sh)).getText().toString());
		edit.findViewById(R.id.wanchen_button).performClick();
		CustomerTerminalJobsTest.waitFor(() -> edit.isFinishing());
		assertEquals(no + ",", store.find("transaction", "transactionId", id).get("auditUserId").getAsString());
	}

	/** Ticks this person's row in the org tree once the tree has come. */
	private static void tick(ZzjgCricleActivity1 tree, String name) throws Exception {
		final ListView people = (ListView) tree.findViewById(R.id.listView1);
		CustomerTerminalJobsTest.waitFor(() -> people.getAdapter() != null);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			if (name.equals(((com.dorvonor.china.jstx.zzjg.bean.Node) people.getAdapter().getItem(i)).getName())) {
				people.getAdapter().getView(i, null, people).findViewById(R.id.checkBox1).performClick();
			}
		}
	}

	/** On a legacy transaction's create screen, 王五 ticked in the org tree for one role, once 赵六 holds another, is picked,
	 *  though 赵六's number holds his (before, he was refused as already holding another approval right). */
	@Test
	public void approverWhoseNumberIsInAnothersIsPicked() throws Exception {
		final String no = "9" + store.nextId(); // the tree's people are numbered
		store.put("employeeTree", "{\"ID\":\"" + no + "\",\"PID\":\"0\",\"TEXT\":\"王五\",\"LEAF\":0}");
		TransacTionActivity create = Robolectric.buildActivity(TransacTionActivity.class).setup().get();
		create.findViewById(R.id.editText_sh).performClick();
		java.util.HashMap<Object, String> chosen = new java.util.HashMap<Object, String>();
		chosen.put(no + "1", "赵六");
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 20, new Intent().putExtra("id", chosen).putExtra("name", chosen));
		create.findViewById(R.id.editText_sp).performClick();
		ZzjgCricleActivity1 tree = Robolectric.buildActivity(ZzjgCricleActivity1.class, shadowOf(create).getNextStartedActivityForResult().intent).setup().get();
		tick(tree, "王五");
		tree.findViewById(R.id.btn_file).performClick();
		assertTrue(((java.util.HashMap<?, ?>) shadowOf(tree).getResultIntent().getSerializableExtra("id")).containsKey(no));
	}

	/** A legacy transaction's edit screen turned with the phone after 赵六 is picked (审核人) keeps him, shown and saved. */
	@Test
	public void legacyTransactionEditTurnedKeepsItsApprover() throws Exception {
		final Particularsctivity detail = madeTransactionDetail();
		org.robolectric.android.controller.ActivityController<ShowPouActivity> editing = Robolectric.buildActivity(ShowPouActivity.class, editOf(detail)).setup();
		editing.get().findViewById(R.id.EditText_sh).performClick();
		java.util.HashMap<Object, String> chosen = new java.util.HashMap<Object, String>();
		chosen.put("C" + user, "赵六");
		shadowOf(editing.get()).receiveResult(shadowOf(editing.get()).getNextStartedActivityForResult().intent, 20, new Intent().putExtra("id", chosen).putExtra("name", chosen));
		final ShowPouActivity turned = editing.recreate().get();
		assertEquals("赵六,", ((TextView) turned.findViewById(R.id.EditText_sh)).getText().toString());
		turned.findViewById(R.id.wanchen_button).performClick();
		CustomerTerminalJobsTest.waitFor(turned::isFinishing);
		assertEquals("C" + user + ",", Store.text(store.find("transaction", "transactionId", detail.getIntent().getStringExtra("transactionId")).get("auditUserId")));
	}

	/** A legacy transaction (事务) made with an approver is listed among that approver's transactions with its maker's name,
	 *  opens there with its maker (his uploaded head) and him named, its reply bar shown on demand (a tap on the transaction hides it again),
	 *  the 白板 (whiteboard) button on both screens, his comment shown under his name, and his approval to give, and his approval
	 *  hides his 审批, marks his name passed and clears his count in the row the list gets back. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void legacyTransactionIsListedAndOpens() throws Exception {
		store.put("user", "{\"userid\":\"" + user + "\",\"userAisinNum\":\"A" + user + "\",\"realname\":\"李四\"}"); // names under realname alone
		com.dorvonor.china.jstx.activity.FriendJobsTest.redHead(user); // uploaded from his profile before
		assertTrue(makeTransaction(Robolectric.buildActivity(TransacTionActivity.class).setup().get()).findViewById(R.id.baiban_imge).getHeight() > 0);

		store.put("user", "{\"userAisinNum\":\"B" + user + "\",\"realname\":\"王五\"}");
		SharedPrefereceHelper.putString("userAisinNum", "B" + user);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Minisec_messageActivity.class).putExtra("notiType", "3").putExtra("name", "事务");
		Minisec_messageActivity messages = Robolectric.buildActivity(Minisec_messageActivity.class, intent).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) messages.findViewById(R.id.scroll_parent)).getRefreshableView();
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter().getCount() == 2);
		assertEquals("采购申请" + user, text(rows, 1, R.id.minisec_title));
		assertEquals("李四", text(rows, 1, R.id.minisec_name));
		rows.performItemClick(null, 1, 1);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final Particularsctivity detail = Robolectric.buildActivity(Particularsctivity.class, open).setup().get();
		CustomerTerminalJobsTest.waitFor(() -> ((TextView) detail.findViewById(R.id.text_name)).getText().length() > 0 && detail.findViewById(R.id.shenpi_butt).getVisibility() == View.VISIBLE); // its answer: 审批 shows before it too
		assertEquals("李四", ((TextView) detail.findViewById(R.id.text_name)).getText().toString());
		CustomerTerminalJobsTest.waitFor(() -> com.dorvonor.china.jstx.activity.FriendJobsTest.red((android.widget.ImageView) detail.findViewById(R.id.userTitleIcon))); // his uploaded head
		assertFalse(detail.findViewById(R.id.mReply).isShown());
		detail.findViewById(R.id.pingluen_bttn).performClick();
		assertTrue(detail.findViewById(R.id.mReply).isShown());
		assertTrue(detail.findViewById(R.id.nnnnnn).getHeight() > 0 && detail.findViewById(R.id.baiban_imge).getHeight() > 0);
		detail.findViewById(R.id.nnnnnn).performClick();
		assertFalse(detail.findViewById(R.id.mReply).isShown());
		assertTrue(((android.widget.ImageView) detail.findViewById(R.id.pingluen_bttn)).getDrawable() != null);
		for (int button : new int[] { R.id.shenpi_butt, R.id.mReplyBtn, R.id.ReplyImg, R.id.ReplyFile, R.id.btn_emoji }) {
			assertTrue(((TextView) detail.findViewById(button)).getText().length() > 0);
		}
		android.graphics.Rect whiteboard = new android.graphics.Rect();
		assertTrue(detail.findViewById(R.id.baiban_imge).getGlobalVisibleRect(whiteboard) && whiteboard.height() > 0);
		detail.findViewById(R.id.pingluen_bttn).performClick();
		((EditText) detail.findViewById(R.id.mReply)).setText("同意采购");
		detail.findViewById(R.id.mReplyBtn).performClick();
		final android.view.ViewGroup replies = (android.view.ViewGroup) detail.findViewById(R.id.itemReplys);
		CustomerTerminalJobsTest.waitFor(() -> replies.getChildCount() == 1);
		assertEquals("王五:", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_replyName)).getText().toString());
		final Particularsctivity reopened = Robolectric.buildActivity(Particularsctivity.class, open).setup().get();
		final android.view.ViewGroup kept = (android.view.ViewGroup) reopened.findViewById(R.id.itemReplys);
		CustomerTerminalJobsTest.waitFor(() -> kept.getChildCount() == 1);
		assertEquals("同意采购", ((TextView) kept.getChildAt(0).findViewById(R.id.tv_replyMsg)).getText().toString());
		android.view.ViewGroup approvers = (android.view.ViewGroup) detail.findViewById(R.id.itemReplys04);
		assertEquals("王五", ((TextView) approvers.getChildAt(0)).getText().toString());
		detail.findViewById(R.id.shenpi_butt).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		org.robolectric.shadows.ShadowToast.reset();
		popup.getContentView().findViewById(R.id.daish_text).performClick();
		CustomerTerminalJobsTest.waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null); // the decision's answer handled
		assertEquals("1", Store.text(store.find("transaction", "transactionTitle", "采购申请" + user).get("state")));
		assertEquals(View.GONE, detail.findViewById(R.id.shenpi_butt).getVisibility()); // decided: his 审批 goes, his name is marked passed
		assertEquals(R.drawable.new_yes, shadowOf(((TextView) approvers.getChildAt(0)).getCompoundDrawables()[2]).getCreatedFromResId());
		detail.onBackPressed();
		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		MoneTion judged = (MoneTion) sent.get(sent.size() - 1).getSerializableExtra("monetion");
		assertEquals("0", judged.getResult().get(0).getAPPCOUNT());
	}

	/** A picture taken on a legacy transaction's edit screen (编辑 › 修改 › 拍照) shows in its picture grid, is sent with the edit (完成)
	 *  and shows on the transaction's detail, opened again, its cell drawn from the server; no kept-pictures heading stood above it. */
	@Test
	public void legacyTransactionEditTakesAPicture() throws Exception {
		final Particularsctivity detail = madeTransactionDetail();
		org.robolectric.android.controller.ActivityController<ShowPouActivity> editing = Robolectric.buildActivity(ShowPouActivity.class, editOf(detail)).setup();
		final ShowPouActivity edit = editing.get();
		assertFalse(edit.findViewById(R.id.imge_gong1).isShown()); // no kept pictures yet
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		final GridView pictures = (GridView) edit.findViewById(R.id.picture_preview_list);
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.EditText_biaoti));
		CustomerTerminalJobsTest.waitFor(() -> pictures.getAdapter().getCount() == Pictures.bmps.size() + 1 && Pictures.max == Pictures.addrs.size());
		final int shown = pictures.getAdapter().getCount();
		pictures.performItemClick(null, pictures.getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		final String shot = ChatJobsTest.shotFor(edit, "path");
		editing.pause().stop().restart(); // back from the camera in Android's order: onRestart, onStart, the result, onResume
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		editing.resume();
		CustomerTerminalJobsTest.waitFor(() -> pictures.getAdapter().getCount() == shown + 1); // the picture before the add cell
		edit.findViewById(R.id.wanchen_button).performClick();
		CustomerTerminalJobsTest.waitFor(() -> edit.isFinishing());
		final GridView shownPictures = (GridView) Robolectric.buildActivity(Particularsctivity.class, detail.getIntent()).setup().get().findViewById(R.id.publishImage);
		final String taken = "_" + new File(shot).getName();
		CustomerTerminalJobsTest.waitFor(() -> shownPictures.getAdapter() != null && shownPictures.getAdapter().getCount() > 0
				&& ((String) shownPictures.getAdapter().getItem(shownPictures.getAdapter().getCount() - 1)).endsWith(taken));
		final android.widget.ImageView cell = (android.widget.ImageView) shownPictures.getChildAt(shownPictures.getAdapter().getCount() - 1);
		CustomerTerminalJobsTest.waitFor(() -> cell.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) cell.getDrawable()).getBitmap() != null
				&& ((android.graphics.drawable.BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 40); // the 40 px shot, not the default picture
	}

	/** A legacy transaction's edit screen (编辑 › 修改) turned with the phone while the camera is open shows the picture taken. */
	@Test
	public void legacyTransactionEditTurnedWhileTheCameraIsOpenShowsThePicture() throws Exception {
		org.robolectric.android.controller.ActivityController<ShowPouActivity> editing = Robolectric.buildActivity(ShowPouActivity.class, editOf(madeTransactionDetail())).setup();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		shadowOf(editing.get()).setCurrentFocus(editing.get().findViewById(R.id.EditText_biaoti));
		CustomerTerminalJobsTest.waitFor(() -> Pictures.max == Pictures.addrs.size());
		final int shown = Pictures.bmps.size() + 1;
		((GridView) editing.get().findViewById(R.id.picture_preview_list)).performItemClick(null, shown - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(editing.get()).getNextStartedActivityForResult().intent;
		ChatJobsTest.shotFor(editing.get(), "path");
		final ShowPouActivity turned = editing.recreate().pause().get(); // the camera's result comes before onResume
		shadowOf(turned).receiveResult(camera, Activity.RESULT_OK, null);
		editing.resume();
		CustomerTerminalJobsTest.waitFor(() -> ((GridView) turned.findViewById(R.id.picture_preview_list)).getAdapter().getCount() == shown + 1);
		turned.finish();
		editing.pause().stop().destroy(); // leaving clears the shared pictures
	}

	/** A file picked from Downloads on a newer Android (its document id is no number) on a legacy transaction's edit screen
	 *  (编辑 › 修改 › 附件) attaches nothing, as on its create screen; before, its address went in as a file that is not there. */
	@Test
	public void legacyTransactionEditDownloadsFileWithoutANumberAttachesNothing() throws Exception {
		ShowPouActivity edit = Robolectric.buildActivity(ShowPouActivity.class, editOf(madeTransactionDetail())).setup().get();
		edit.findViewById(R.id.seet_fujian).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				ChatJobsTest.downloadsFileWithoutANumber());
		assertEquals(0, ((ListView) edit.findViewById(R.id.fujian_list)).getAdapter().getCount());
	}

	/** A picture taken on a legacy transaction's create screen (拍照), back from the camera in Android's order (onRestart,
	 *  onStart, the result, onResume), shows in its picture grid and is saved with the transaction (完成) as a picture. */
	@Test
	public void legacyTransactionTakesAPicture() throws Exception {
		org.robolectric.android.controller.ActivityController<TransacTionActivity> creating = Robolectric.buildActivity(TransacTionActivity.class).setup();
		final TransacTionActivity create = creating.get();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		final GridView pictures = (GridView) create.findViewById(R.id.picture_preview_list);
		shadowOf(create).setCurrentFocus(create.findViewById(R.id.EditText_biaoti));
		CustomerTerminalJobsTest.waitFor(() -> pictures.getAdapter().getCount() == Pictures.bmps.size() + 1 && Pictures.max == Pictures.addrs.size());
		final int shown = pictures.getAdapter().getCount();
		pictures.performItemClick(null, pictures.getCount() - 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(create).getNextStartedActivityForResult().intent;
		final String shot = new File(ChatJobsTest.shotFor(create, "path")).getName();
		creating.pause().stop().restart();
		shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
		creating.resume();
		CustomerTerminalJobsTest.waitFor(() -> pictures.getAdapter().getCount() == shown + 1);
		makeTransaction(create);
		String files = store.find("transaction", "transactionTitle", "采购申请" + user).get("files").toString();
		assertTrue(files, files.contains("\"fileName\":\"" + shot + "\",\"fileType\":\".jpg\",\"fileMark\":\"1\""));
	}

	/** A picture taken for a reply on a legacy transaction (评论图片 › 拍照) is sent as that transaction's comment and
	 *  shows under the reply when the transaction is opened again. */
	@Test
	public void legacyTransactionTakesAPictureReply() throws Exception {
		final Particularsctivity detail = madeTransactionDetail();
		final String id = detail.getIntent().getStringExtra("transactionId");
		org.robolectric.android.controller.ActivityController<com.dorvonor.china.jstx.activity.PublishImage> publishing = Robolectric.buildActivity(
				com.dorvonor.china.jstx.activity.PublishImage.class, pictureReplyTaken(detail)).setup();
		publishing.get().findViewById(R.id.mPublishButton).performClick();
		CustomerTerminalJobsTest.waitFor(() -> store.find("transactionComment", "transactionId", id) != null);
		assertTrue(Store.text(store.find("transactionComment", "transactionId", id).get("fileId")).length() > 0);
		publishing.pause().stop().destroy(); // as Android ends it once it has finished: its pictures are let go
		final android.view.ViewGroup replies = (android.view.ViewGroup) Robolectric.buildActivity(Particularsctivity.class, detail.getIntent()).setup().get().findViewById(R.id.itemReplys);
		CustomerTerminalJobsTest.waitFor(() -> replies.getChildCount() == 2); // the reply, then its pictures
		assertTrue(((android.view.ViewGroup) replies.getChildAt(1)).getChildAt(0) instanceof android.widget.ImageView);
	}

	/** A picture reply on a legacy transaction, its screen turned with the phone before 发布, still goes to that transaction. */
	@Test
	public void legacyTransactionPictureReplyTurnedStaysItsReply() throws Exception {
		final Particularsctivity detail = madeTransactionDetail();
		final String id = detail.getIntent().getStringExtra("transactionId");
		Robolectric.buildActivity(com.dorvonor.china.jstx.activity.PublishImage.class, pictureReplyTaken(detail)).setup().recreate().get()
				.findViewById(R.id.mPublishButton).performClick();
		CustomerTerminalJobsTest.waitFor(() -> store.find("transactionComment", "transactionId", id) != null);
		assertTrue(Store.text(store.find("transactionComment", "transactionId", id).get("fileId")).length() > 0);
	}

	/** 评论图片 › 拍照 on a legacy transaction, its detail turned with the phone while the camera is open: the picture is sent as
	 *  that transaction's comment. */
	@Test
	public void legacyTransactionTurnedWhileTheCameraIsOpenRepliesThePicture() throws Exception {
		org.robolectric.android.controller.ActivityController<Particularsctivity> opened = Robolectric.buildActivity(Particularsctivity.class, madeTransactionDetail().getIntent()).setup();
		final String id = opened.get().getIntent().getStringExtra("transactionId");
		CustomerTerminalJobsTest.waitFor(() -> ((TextView) opened.get().findViewById(R.id.textTitle)).getText().length() > 0);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		opened.get().findViewById(R.id.ReplyImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(opened.get()).getNextStartedActivityForResult().intent;
		ChatJobsTest.shotFor(opened.get(), "path");
		android.os.Bundle saved = new android.os.Bundle();
		opened.pause().stop().saveInstanceState(saved).destroy();
		Particularsctivity turned = Robolectric.buildActivity(Particularsctivity.class, opened.get().getIntent()).create(saved).start().get();
		shadowOf(turned).receiveResult(camera, Activity.RESULT_OK, null); // in Android's order, before the screen's own requests are answered
		org.robolectric.android.controller.ActivityController<com.dorvonor.china.jstx.activity.PublishImage> publishing = Robolectric.buildActivity(
				com.dorvonor.china.jstx.activity.PublishImage.class, shadowOf(turned).getNextStartedActivityForResult().intent).setup();
		publishing.get().findViewById(R.id.mPublishButton).performClick();
		CustomerTerminalJobsTest.waitFor(() -> store.find("transactionComment", "transactionId", id) != null);
		assertTrue(Store.text(store.find("transactionComment", "transactionId", id).get("fileId")).length() > 0);
		publishing.pause().stop().destroy(); // as Android ends it once it has finished: its pictures are let go
	}

	/** An old-format spreadsheet (.xls) sent as a legacy transaction's reply file (评论文件) shows under the reply with the spreadsheet icon. */
	@Test
	public void legacyTransactionReplyFileShowsASpreadsheetIcon() throws Exception {
		final Particularsctivity detail = madeTransactionDetail();
		File sheet = File.createTempFile("price", ".xls");
		Files.write(sheet.toPath(), "价格表".getBytes("UTF-8"));
		detail.findViewById(R.id.ReplyFile).performClick();
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(sheet)));
		final android.view.ViewGroup replies = (android.view.ViewGroup) detail.findViewById(R.id.itemReplys);
		CustomerTerminalJobsTest.waitFor(() -> replies.getChildCount() == 2); // the reply, then its file
		android.widget.ImageView icon = (android.widget.ImageView) ((android.view.ViewGroup) replies.getChildAt(1)).getChildAt(0);
		assertEquals(R.drawable.excel, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Backing out of the picture reply's publish screen adds no reply: the detail still shows its (no) replies. */
	@Test
	public void legacyPictureReplyBackedOutAddsNoReply() throws Exception {
		final Particularsctivity detail = madeTransactionDetail();
		Intent publish = pictureReplyTaken(detail);
		com.dorvonor.china.jstx.activity.PublishImage publishing = Robolectric.buildActivity(
				com.dorvonor.china.jstx.activity.PublishImage.class, publish).setup().get();
		publishing.onBackPressed();
		shadowOf(detail).receiveResult(publish, shadowOf(publishing).getResultCode(), shadowOf(publishing).getResultIntent());
		assertEquals(0, ((android.view.ViewGroup) detail.findViewById(R.id.itemReplys)).getChildCount());
	}

	/** 评论图片 › 相册 on a legacy transaction: the album offers as many pictures as a picture comment takes (3). */
	@Test
	public void legacyPictureReplyAlbumOffersThreePictures() throws Exception {
		Pictures.clearCache(); // no pictures held over from the cases before, as on a fresh start
		final Particularsctivity detail = madeTransactionDetail();
		ChatJobsTest.Album.pictures = new String[0];
		Robolectric.setupContentProvider(ChatJobsTest.Album.class, "media");
		detail.findViewById(R.id.ReplyImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.local_photo).performClick();
		Activity album = Robolectric.buildActivity(com.dorvonor.china.jstx.activity.PhotoAlbum.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("完成(0/3)", ((TextView) album.findViewById(R.id.complete)).getText().toString());
	}

	/** 评论图片 › 拍照 on a legacy transaction, the camera answering with its shot: the publish screen's intent that follows. */
	private static Intent pictureReplyTaken(Particularsctivity detail) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		detail.findViewById(R.id.ReplyImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		ChatJobsTest.shotFor(detail, "path");
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		return shadowOf(detail).getNextStartedActivityForResult().intent;
	}

	/** Pulls the list up from its last row, as a finger does. */
	static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshListView refresh) throws Exception {
		ListView rows = refresh.getRefreshableView();
		rows.setSelection(rows.getAdapter().getCount() - 1);
		CustomerTerminalJobsTest.waitFor(() -> rows.getLastVisiblePosition() == rows.getAdapter().getCount() - 1);
		long time = android.os.SystemClock.uptimeMillis();
		for (int[] at : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 1000}, {android.view.MotionEvent.ACTION_MOVE, 950},
				{android.view.MotionEvent.ACTION_MOVE, 0}, {android.view.MotionEvent.ACTION_UP, 0}}) {
			refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, at[0], 10, at[1], 0));
		}
	}

	/** 12 requests wait for my approval (待审批 from the secretary), with their requester's uploaded head: 10 show, pulling up
	 *  adds the other two once, and a further pull-up finds no more. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void pendingRequestsPageByPullingUp() throws Exception {
		store.put("user", "{\"userid\":\"B" + user + "\",\"userAisinNum\":\"B" + user + "\"}");
		com.dorvonor.china.jstx.activity.FriendJobsTest.redHead("B" + user);
		for (int i = 0; i < 12; i++) {
			store.put("affair", "{\"affairNo\":\"" + (1700000000000L + i) + "\",\"personalNo\":\"B" + user + "\",\"formName\":\"请假单" + i
					+ "\",\"state\":\"0\",\"fieids\":[{\"fieidsValue\":\"事由" + i + user + "\"}],\"process\":[{\"processValue\":\"A" + user + "\",\"processSort\":\"1\",\"processState\":\"0\"}]}");
		}
		DynamicPenddingApprovalActivity screen = Robolectric.buildActivity(DynamicPenddingApprovalActivity.class).setup().get();
		final com.handmark.pulltorefresh.library.PullToRefreshListView refresh = (com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.scroll_parent);
		final ListView rows = refresh.getRefreshableView();
		CustomerTerminalJobsTest.waitFor(() -> rows.getAdapter() != null);
		final ListAdapter requests = ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		CustomerTerminalJobsTest.waitFor(() -> requests.getCount() == 10);
		showsRedHead(rows, 1);
		pullUp(refresh);
		CustomerTerminalJobsTest.waitFor(() -> requests.getCount() >= 12);
		assertEquals(12, requests.getCount());
		assertEquals("请假单11", text(rows, 12, R.id.tv_formName));
		pullUp(refresh);
		CustomerTerminalJobsTest.waitFor(() -> "无更多数据可加载！！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertEquals(12, requests.getCount());
	}
}
