package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.dorvonor.china.jstx.activity.P5JobsTest;
import com.dorvonor.china.jstx.db.MoneTion;
import com.dorvonor.china.jstx.fragment.ApprovalFragment;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.fragment.MyAffairsFragment1;
import com.dorvonor.china.jstx.fragment.PendingApprovalFragment;
import com.dorvonor.china.jstx.fragment.TabAdminFragment;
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

/** The approval jobs (P8) through their own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class P8JobsTest {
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
		P5JobsTest.waitFor(() -> fragment(main.getSupportFragmentManager(), TabAdminFragment.class) != null);
		final ViewPager pager = (ViewPager) fragment(main.getSupportFragmentManager(), TabAdminFragment.class).getView().findViewById(R.id.pager);
		P5JobsTest.waitFor(() -> pager.getAdapter().getCount() >= 2);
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

	/** The state text that 我发起的 (tab 我的 of the 审批 page) shows for the one request of the user. */
	private static String mineState(final MainActivity_1 main) throws Exception {
		fragment(main.getSupportFragmentManager(), MattersFragment.class).getView().findViewById(R.id.tv_mine).performClick();
		P5JobsTest.waitFor(() -> fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class) != null);
		final ListView mine = fragment(main.getSupportFragmentManager(), MyAffairsFragment1.class).getListview();
		P5JobsTest.waitFor(() -> mine.getAdapter().getCount() == 2);
		return ((TextView) mine.getAdapter().getView(1, null, mine).findViewById(R.id.tv_examineType)).getText().toString();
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

	/** H1: from the add button of the 审批 page, a request on a dynamic form, with its department, attachment and approver, is submitted and stored. */
	@Test
	public void requestOnDynamicFormIsSubmitted() throws Exception {
		String formName = "请假单" + user;
		String form = putForm(formName);
		final MainActivity_1 main = approvalPage();
		P5JobsTest.waitFor(() -> main.findViewById(R.id.titme_tianjia).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.titme_tianjia).performClick();
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateDynamicFormSelectActivity.class.getName(), start.getComponent().getClassName());
		final CreateDynamicFormSelectActivity select = Robolectric.buildActivity(CreateDynamicFormSelectActivity.class, start).setup().get();
		final GridView names = (GridView) select.findViewById(R.id.gv_formName);
		P5JobsTest.waitFor(() -> names.getAdapter().getCount() > 0);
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
		P5JobsTest.waitFor(() -> request.findViewById(R.id.dynamicListview) != null);
		ListView fields = (ListView) request.findViewById(R.id.dynamicListview);
		ListAdapter adapter = fields.getAdapter();
		View reason = adapter.getView(0, null, fields);
		((EditText) reason.findViewById(R.id.et_fieldName)).setText("家中有事");
		fields.performItemClick(null, 1, 1);
		Intent depart = shadowOf(request).getNextStartedActivityForResult().intent;
		assertEquals(ZzjgCricleChooseDepartActivity.class.getName(), depart.getComponent().getClassName());
		shadowOf(request).receiveResult(depart, 20, new Intent().putExtra("name", "行政部"));
		adapter.getView(2, null, fields).findViewById(R.id.linear_filetop).performClick();
		Intent files = shadowOf(request).getNextStartedActivityForResult().intent;
		File attachment = File.createTempFile("leave", ".txt");
		Files.write(attachment.toPath(), "请假条".getBytes("UTF-8"));
		ArrayList<File> paths = new ArrayList<File>();
		paths.add(attachment);
		shadowOf(request).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("paths", paths));
		fields.performItemClick(null, 3, 3);
		Intent chooser = shadowOf(request).getNextStartedActivityForResult().intent;
		assertEquals(ZzjgCricleActivity1.class.getName(), chooser.getComponent().getClassName());
		shadowOf(request).receiveResult(chooser, 20, new Intent().putExtra("id", "A900").putExtra("name", "王五"));

		request.findViewById(R.id.btn_file).performClick();
		P5JobsTest.waitFor(() -> store.find("affair", "formNo", form) != null);
		JsonObject stored = store.find("affair", "formNo", form);
		assertEquals("A" + user, stored.get("personalNo").getAsString());
		assertEquals("家中有事", stored.getAsJsonArray("fieids").get(0).getAsJsonObject().get("fieidsValue").getAsString());
		assertEquals("行政部", stored.getAsJsonArray("fieids").get(1).getAsJsonObject().get("fieidsValue").getAsString());
		assertEquals("请假条", new String(store.file(stored.get("files").getAsString()), "UTF-8"));
		JsonObject approver = stored.getAsJsonArray("process").get(0).getAsJsonObject();
		assertEquals("A900", approver.get("processValue").getAsString());
		assertEquals("王五", approver.get("storageProcessReserve").getAsString());
		assertEquals("审批中...", mineState(main));
	}

	/** Puts a request started by someone else (B + user), with one approval step for this user still open (state 0). */
	private String putRequest() {
		String affair = store.nextId();
		store.put("affair", "{\"affairNo\":\"" + affair + "\",\"formNo\":\"F1\",\"typeName\":\"行政\",\"name\":\"王五\","
				+ "\"formName\":\"请假单\",\"personalNo\":\"B" + user + "\",\"fieids\":[{\"fieidsName\":\"事由\",\"fieidsType\":0,"
				+ "\"fieidsSort\":1,\"fieidsValue\":\"出差\"}],\"process\":[{\"affairNo\":\"" + affair + "\",\"processName\":\"审批人\","
				+ "\"processType\":\"1\",\"processSort\":\"1\",\"processState\":\"0\",\"processValue\":\"A" + user
				+ "\",\"storageProcessReserve\":\"李四\"}]}");
		return affair;
	}

	/** H2: a request where I am an approver is listed on the 审批 page, approved there (my step passed, the request off that list), then listed under 已审批, the decision shows in its history, and its requester's 我发起的 shows it passed. */
	@Test
	public void pendingRequestIsApprovedAndShowsInHistory() throws Exception {
		final String affair = putRequest();
		MainActivity_1 main = approvalPage();
		P5JobsTest.waitFor(() -> fragment(main.getSupportFragmentManager(), PendingApprovalFragment.class) != null);
		final ListView pending = fragment(main.getSupportFragmentManager(), PendingApprovalFragment.class).getListview();
		P5JobsTest.waitFor(() -> pending.getAdapter().getCount() == 2);
		pending.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(affair, open.getStringExtra("affairNo"));
		assertEquals("1", open.getStringExtra("handleType"));
		DynamicTransactionDetailActivity detail = Robolectric.buildActivity(DynamicTransactionDetailActivity.class, open).setup().get();
		final TextView menu = (TextView) detail.findViewById(R.id.tv_menuName);
		P5JobsTest.waitFor(() -> "请假单".equals(menu.getText().toString()));
		assertEquals("王五", ((TextView) detail.findViewById(R.id.tv_formStartName)).getText().toString());
		detail.findViewById(R.id.fl_first).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		P5JobsTest.waitFor(() -> store.find("affairReason", "affairNo", affair) != null);
		JsonObject decision = store.find("affairReason", "affairNo", affair);
		assertEquals("YES", decision.get("mark").getAsString());
		assertEquals("1", decision.get("processSort").getAsString());
		assertEquals("A" + user, decision.get("personalNo").getAsString());
		P5JobsTest.waitFor(() -> pending.getAdapter().getCount() == 1);
		JsonObject step = store.find("affair", "affairNo", affair).getAsJsonArray("process").get(0).getAsJsonObject();
		assertEquals("2", step.get("processState").getAsString());
		fragment(main.getSupportFragmentManager(), MattersFragment.class).getView().findViewById(R.id.tv_approval).performClick();
		P5JobsTest.waitFor(() -> fragment(main.getSupportFragmentManager(), ApprovalFragment.class) != null);
		final ListView decided = fragment(main.getSupportFragmentManager(), ApprovalFragment.class).getListview();
		P5JobsTest.waitFor(() -> decided.getAdapter().getCount() == 2);
		decided.performItemClick(null, 1, 1);
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(affair, open.getStringExtra("affairNo"));
		assertEquals("2", open.getStringExtra("handleType"));

		detail.findViewById(R.id.btn_file).performClick();
		Intent history = shadowOf(detail).getNextStartedActivity();
		TransactionHistoryActivity records = Robolectric.buildActivity(TransactionHistoryActivity.class, history).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.listview);
		P5JobsTest.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("通过", ((TextView) row.findViewById(R.id.tv_processState)).getText().toString());
		SharedPrefereceHelper.putString("userAisinNum", "B" + user);
		assertEquals("通过", mineState(main));
	}

	/** H3: a legacy transaction (事务) is edited, with its new title and importance stored. */
	@Test
	public void legacyTransactionIsEdited() throws Exception {
		final String id = "T" + store.nextId();
		store.put("transaction", "{\"transactionId\":\"" + id + "\",\"transactionTitle\":\"采购申请\",\"transactionType\":\"1\"}");
		MoneTion transaction = new MoneTion();
		transaction.setTransactionId(id);
		transaction.setPersonalNo("A" + user);
		transaction.setTransactionTitle("采购申请");
		transaction.setTransactionContent("采购打印机一台");
		transaction.setTransactionType("1");
		transaction.setTransactionImpo("1");
		transaction.setTransactionStartTime("2026-12-01");
		transaction.setTransactionEndTime("2026-12-05");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowPouActivity.class).putExtra("moneTion", transaction);
		final ShowPouActivity edit = Robolectric.buildActivity(ShowPouActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.EditText_biaoti)).setText("采购申请（加急）");
		((android.widget.RadioButton) edit.findViewById(R.id.radio5)).setChecked(true);
		edit.findViewById(R.id.wanchen_button).performClick();
		P5JobsTest.waitFor(() -> edit.isFinishing());
		JsonObject stored = store.find("transaction", "transactionId", id);
		assertEquals("采购申请（加急）", stored.get("transactionTitle").getAsString());
		assertEquals("3", stored.get("transactionImpo").getAsString());
		assertEquals("采购打印机一台", stored.get("transactionContent").getAsString());
	}
}
