package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;
import android.graphics.Rect;
import android.widget.TextView;

import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.zzjg.bean.Node;
import com.dorvonor.china.office.AffairActivity;
import com.dorvonor.china.office.CustomerList;
import com.dorvonor.china.office.OrgTreeActivity;
import com.dorvonor.china.office.ShowAffairActivity;
import com.dorvonor.china.office.SpecificPlan;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The plan and affair jobs through their own screens and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlanJobsTest {
	private Store store;
	private String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = store.nextId();
		SharedPrefereceHelper.putString("userid", user);
		SharedPrefereceHelper.putString("userAisinNum", "A" + user);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Picks an importance in the popup that the view opens. */
	private static void importance(TextView opener, int choice) {
		opener.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(choice).performClick();
	}

	/** A new plan with title, importance, date and content is uploaded and the screen closes; the plans screen shows its list on screen,
	 *  the plan named by its title. */
	@Test
	public void newPlanIsSaved() throws Exception {
		final PlanActivity screen = Robolectric.buildActivity(PlanActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.biaoti_tv)).setText("月度铺货" + user);
		importance((TextView) screen.findViewById(R.id.zhongyao_tv), R.id.popu_jinji);
		assertEquals("紧急", ((TextView) screen.findViewById(R.id.zhongyao_tv)).getText().toString());
		((TextView) screen.findViewById(R.id.shijian_tv)).setText("2026-12-20");
		((TextView) screen.findViewById(R.id.neiron_tv)).setText("铺货到二十家门店");
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		JsonObject plan = store.find("plan", "personalNo", "A" + user);
		JsonObject detail = plan.getAsJsonObject("detailJson");
		assertEquals("月度铺货" + user, Store.text(detail.get("taskTitle")));
		assertEquals("2", Store.text(detail.get("taskImportance")));
		assertEquals("2026-12-20", Store.text(detail.get("taskDate")));
		Intent show = new Intent(RuntimeEnvironment.getApplication(), PlanTrion.class).putExtra("taskId", Store.text(plan.get("taskId")));
		PlanTrion task = Robolectric.buildActivity(PlanTrion.class, show).setup().get();
		final TextView title = (TextView) task.findViewById(R.id.biaoti_tv);
		waitFor(() -> ("月度铺货" + user).equals(title.getText().toString()));
		assertEquals("紧急", ((TextView) task.findViewById(R.id.zhongyao_tv)).getText().toString());
		SharedPrefereceHelper.putString("Manage_personalNo", "A" + user); // whose plans the list shows, as its callers leave it
		com.dorvonor.china.office.PlanShowActivity plans = Robolectric.buildActivity(com.dorvonor.china.office.PlanShowActivity.class).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) plans.findViewById(R.id.scroll_parent)).getRefreshableView();
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		rows.getLocationInWindow(at);
		assertTrue(rows.isShown() && at[1] < plans.getWindow().getDecorView().getHeight()); // the plan list starts on screen
		assertEquals("前一天 后一天", shown(plans, R.id.tv_beforeday) + " " + shown(plans, R.id.tv_nextday)); // the day arrows
		final com.handmark.pulltorefresh.library.PullToRefreshListView refresh = (com.handmark.pulltorefresh.library.PullToRefreshListView) plans.findViewById(R.id.scroll_parent);
		waitFor(() -> !refresh.isHeaderShown()); // its answer handled here, not in the next test
		waitFor(() -> rows.getAdapter() != null && rows.getCount() == 4); // on duty, the plan, off duty
		assertEquals("月度铺货" + user, shown(rows.getAdapter().getView(2, null, rows), R.id.tv_things)); // named by its title, not its content
		View track = plans.findViewById(R.id.img_guiji);
		assertTrue(track.getGlobalVisibleRect(new Rect()) && track.getHeight() > 0); // 轨迹 stays on screen beside the list
		track.performClick();
		assertEquals(com.dorvonor.china.office.PersonTrackActivity.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
	}

	/** A photo taken with the camera for a new plan (the screen stopped while the camera is in front) goes up with the plan. */
	@Test
	public void planSendsThePhotoTakenWithTheCamera() throws Exception {
		com.dorvonor.china.jstx.model.Pictures.clearCache();
		ActivityController<PlanActivity> opened = Robolectric.buildActivity(PlanActivity.class).setup();
		PlanActivity screen = opened.get();
		((TextView) screen.findViewById(R.id.biaoti_tv)).setText("带照片" + user);
		importance((TextView) screen.findViewById(R.id.zhongyao_tv), R.id.popu_yiban);
		((TextView) screen.findViewById(R.id.shijian_tv)).setText("2026-12-21");
		((TextView) screen.findViewById(R.id.neiron_tv)).setText("门店陈列");
		Intent camera = cameraShot(screen);
		opened.pause().stop().restart();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		opened.resume();
		waitFor(() -> com.dorvonor.china.jstx.model.Pictures.cache_addrs.size() == 1);
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		assertFalse(Store.text(store.find("plan", "personalNo", "A" + user).get("file")).isEmpty());
		opened.pause().stop().destroy(); // the picked pictures are shared by the screens; leaving clears them
	}

	/** A new plan turned with the phone while the camera is open shows the photo taken. */
	@Test
	public void newPlanTurnedWhileTheCameraIsOpenShowsThePhoto() throws Exception {
		com.dorvonor.china.jstx.model.Pictures.clearCache();
		ActivityController<PlanActivity> opened = Robolectric.buildActivity(PlanActivity.class).setup();
		Intent camera = cameraShot(opened.get());
		final PlanActivity turned = opened.recreate().get();
		shadowOf(turned).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ((android.widget.GridView) turned.findViewById(R.id.picture_preview_list)).getAdapter().getCount() == 2);
		turned.finish();
		opened.pause().stop().destroy(); // leaving clears the shared pictures
	}

	/** A photo taken for a new plan from its picture grid (the add tile, the popup's 拍照), the text field focused; gives
	 *  the camera's intent, whose result is still to come. */
	private static Intent cameraShot(PlanActivity screen) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(VerficationJobsTest.MediaScanner.class, "media");
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.neiron_tv));
		((android.widget.GridView) screen.findViewById(R.id.picture_preview_list)).performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		ChatJobsTest.shotFor(screen, "path");
		return camera;
	}

	/** A new plan turned with the phone after 赵六 is picked to assist (协助人) keeps him, shown and sent. */
	@Test
	public void newPlanTurnedKeepsItsAssistant() throws Exception {
		ActivityController<PlanActivity> opened = Robolectric.buildActivity(PlanActivity.class).setup();
		opened.get().findViewById(R.id.xiezhu_tv).performClick();
		java.util.HashMap<Object, String> chosen = new java.util.HashMap<Object, String>();
		chosen.put("C" + user, "赵六");
		shadowOf(opened.get()).receiveResult(shadowOf(opened.get()).getNextStartedActivityForResult().intent, 20, new Intent().putExtra("id", chosen).putExtra("name", chosen));
		PlanActivity screen = opened.recreate().get();
		assertEquals("赵六,", shown(screen, R.id.xiezhu_tv));
		((TextView) screen.findViewById(R.id.biaoti_tv)).setText("协助铺货" + user);
		importance((TextView) screen.findViewById(R.id.zhongyao_tv), R.id.popu_yiban);
		((TextView) screen.findViewById(R.id.shijian_tv)).setText("2026-12-22");
		((TextView) screen.findViewById(R.id.neiron_tv)).setText("铺货");
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(screen::isFinishing);
		assertEquals("C" + user + ",", Store.text(store.find("plan", "personalNo", "A" + user).getAsJsonObject("detailJson").get("assistUserId")));
	}

	/** A plan without importance is refused on the screen and nothing is sent. */
	@Test
	public void planWithoutImportanceIsRefused() throws Exception {
		PlanActivity screen = Robolectric.buildActivity(PlanActivity.class).setup().get();
		((TextView) screen.findViewById(R.id.biaoti_tv)).setText("无重要性" + user);
		screen.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("重要性不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertTrue(store.rows("plan").stream().noneMatch(r -> r.toString().contains("无重要性" + user)));
	}

	private ActivityController<AffairActivity> affair(String start, String stop) {
		ActivityController<AffairActivity> opened = Robolectric.buildActivity(AffairActivity.class).setup();
		AffairActivity screen = opened.get();
		((TextView) screen.findViewById(R.id.affair_title)).setText("拜访经销商" + user);
		importance((TextView) screen.findViewById(R.id.affair_imp), R.id.popu_teji);
		((TextView) screen.findViewById(R.id.affair_startData)).setText(start);
		((TextView) screen.findViewById(R.id.affair_startTime)).setText("09:00");
		((TextView) screen.findViewById(R.id.affair_stopData)).setText(stop);
		((TextView) screen.findViewById(R.id.affair_stopTime)).setText("18:00");
		((TextView) screen.findViewById(R.id.affair_msg)).setText("带新品样品");
		return opened;
	}

	/** Picks these people in the org tree that the view opens, under their department, and hands them back. */
	private static void people(AffairActivity screen, int opener, String... names) throws Exception {
		screen.findViewById(opener).performClick();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		OrgTreeActivity tree = Robolectric.buildActivity(OrgTreeActivity.class, open).setup().get();
		ListView nodes = (ListView) tree.findViewById(R.id.listView1);
		waitFor(() -> nodes.getAdapter() != null);
		tap(nodes, "销售部");
		for (String name : names) {
			tap(nodes, name);
		}
		tree.findViewById(R.id.btn_file).performClick();
		shadowOf(screen).receiveResult(open, 20, shadowOf(tree).getResultIntent());
	}

	private static void tap(ListView nodes, String name) {
		for (int i = 0; i < nodes.getAdapter().getCount(); i++) {
			if (name.equals(((Node) nodes.getAdapter().getItem(i)).getName())) {
				nodes.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** Opens the affair as the plan lists do: its planNo stored, then ShowAffairActivity. */
	private ShowAffairActivity reopen(String title) throws Exception {
		SharedPrefereceHelper.putString("planNo", Integer.parseInt(Store.text(store.find("plan", "taskContent", title).get("planNo"))));
		final ShowAffairActivity screen = Robolectric.buildActivity(ShowAffairActivity.class).setup().get();
		waitFor(() -> title.equals(((TextView) screen.findViewById(R.id.affair_title)).getText().toString()));
		return screen;
	}

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Two affairs, each with its times, partner and copy picked in the org tree, reopen with their own. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void twoAffairsReopenWithTheirDatesAndPeople() throws Exception {
		store.put("employeeTree", "{\"ID\":\"D" + user + "\",\"PID\":\"0\",\"TEXT\":\"销售部\",\"LEAF\":1}");
		store.put("employeeTree", "{\"ID\":\"E1" + user + "\",\"PID\":\"D" + user + "\",\"TEXT\":\"张三\",\"LEAF\":0}");
		store.put("employeeTree", "{\"ID\":\"E2" + user + "\",\"PID\":\"D" + user + "\",\"TEXT\":\"李四\",\"LEAF\":0}");
		ActivityController<AffairActivity> opened = affair("2026-12-20", "2026-12-21");
		AffairActivity first = opened.get();
		Rect copyTo = new Rect();
		assertTrue(first.findViewById(R.id.affair_chaosongren).getGlobalVisibleRect(copyTo) && copyTo.height() > 0);
		people(first, R.id.affair_patronn, "张三");
		people(first, R.id.affair_chaosongren, "李四");
		first.findViewById(R.id.btn_file).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)); // the save's answer, not its progress dialog
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 继续
		AffairActivity second = Robolectric.buildActivity(AffairActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		opened.pause().stop().destroy();
		((TextView) second.findViewById(R.id.affair_title)).setText("回访经销商" + user);
		importance((TextView) second.findViewById(R.id.affair_imp), R.id.popu_jinji);
		((TextView) second.findViewById(R.id.affair_startData)).setText("2026-12-22");
		((TextView) second.findViewById(R.id.affair_startTime)).setText("10:00");
		((TextView) second.findViewById(R.id.affair_stopData)).setText("2026-12-23");
		((TextView) second.findViewById(R.id.affair_stopTime)).setText("17:00");
		people(second, R.id.affair_patronn, "张三", "李四");
		second.findViewById(R.id.btn_file).performClick();
		waitFor(() -> store.find("plan", "taskContent", "回访经销商" + user) != null);

		ShowAffairActivity one = reopen("拜访经销商" + user);
		assertEquals("2026-12-20\t09:00", shown(one, R.id.affair_startTime));
		assertEquals("2026-12-21\t18:00", shown(one, R.id.affair_finishtime));
		assertEquals("特急", shown(one, R.id.affair_imp));
		assertEquals("张三", shown(one, R.id.affair_patronn));
		assertEquals("李四", shown(one, R.id.affair_chaosongren));
		ShowAffairActivity two = reopen("回访经销商" + user);
		assertEquals("2026-12-22\t10:00", shown(two, R.id.affair_startTime));
		assertEquals("2026-12-23\t17:00", shown(two, R.id.affair_finishtime));
		assertEquals("张三,李四", shown(two, R.id.affair_patronn));
		assertEquals("", shown(two, R.id.affair_chaosongren));
		android.view.ViewGroup lines = (android.view.ViewGroup) two.findViewById(R.id.affair_patronn).getParent(); // each line under its name
		for (Object[] line : new Object[][] { { R.id.affair_startTime, "开始时间" }, { R.id.affair_patronn, "协作人" }, { R.id.affair_chaosongren, "抄送人" } }) {
			assertEquals(line[1], ((TextView) lines.getChildAt(lines.indexOfChild(two.findViewById((Integer) line[0])) - 1)).getText().toString());
		}
	}

	/** An affair that ends before it starts is refused before anything is sent; the back arrow then leaves the form. */
	@Test
	public void affairEndingBeforeStartIsRefused() throws Exception {
		AffairActivity form = affair("2026-12-21", "2026-12-20").get();
		form.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertTrue(store.find("plan", "taskContent", "拜访经销商" + user) == null);
		form.findViewById(R.id.left_button).performClick();
		assertTrue(form.isFinishing());
	}

	/** An affair made on its screen is opened from the server and a progress report (汇报) written on its own screen is logged and listed in its log by its maker. */
	@Test
	public void affairReportIsLogged() throws Exception {
		store.put("user", "{\"userAisinNum\":\"A" + user + "\",\"realName\":\"张三\"}");
		AffairActivity made = affair("2026-12-20", "2026-12-30").get();
		made.findViewById(R.id.btn_file).performClick();
		waitFor(() -> store.find("plan", "taskContent", "拜访经销商" + user) != null);
		final ShowAffairActivity screen = reopen("拜访经销商" + user);
		String planNo = Store.text(store.find("plan", "taskContent", "拜访经销商" + user).get("planNo"));
		screen.findViewById(R.id.chehua_hb).performClick();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		HuibaoActivity report = Robolectric.buildActivity(HuibaoActivity.class, open).setup().get();
		((TextView) report.findViewById(R.id.affair_tomsg)).setText("已回款六成" + user);
		report.findViewById(R.id.btn_wc).performClick();
		assertTrue(report.isFinishing());
		shadowOf(screen).receiveResult(open, 2, shadowOf(report).getResultIntent());
		// its answers have come: the logs (iswhatch set back to 2) and the plan reloaded (its progress dialog closed)
		waitFor(() -> "2".equals(SharedPrefereceHelper.getString("iswhatch", "")) && org.robolectric.util.ReflectionHelpers.getField(screen, "mDialog") == null);
		JsonObject log = store.find("planLog", "operateContent", "已回款六成" + user);
		assertEquals(planNo, Store.text(log.get("planNo")));
		assertEquals("6", Store.text(log.get("opTypeSign")));
		assertEquals("5", Store.text(log.get("planStatus")));
		for (int arrow : new int[] { R.id.img_qb_right, R.id.img_qb_down }) { // 查看记录's closed and open arrows
			assertTrue(((android.widget.ImageView) screen.findViewById(arrow)).getDrawable() != null);
		}
		ListView logs = (ListView) screen.findViewById(R.id.myListView1); // the report shows in the plan's log, by its maker
		View row = logs.getAdapter().getView(0, null, logs);
		assertEquals("张三 [汇报 已回款六成" + user, ((TextView) row.findViewById(R.id.tv_list_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_list_optype)).getText().toString().split(":")[0] + " " + ((TextView) row.findViewById(R.id.tv_list_con)).getText());
	}

	/** The new affair and new plan forms name their fields, and the affair's 汇报, 建议, 评分 and 完成 screens their box (内容). */
	@Test
	public void affairAndPlanFormsNameTheirFields() throws Exception {
		AffairActivity affair = affair("2026-12-20", "2026-12-30").get();
		com.dorvonor.china.office.SpecificPlan plan = Robolectric.buildActivity(com.dorvonor.china.office.SpecificPlan.class).setup().get();
		Object[][] fields = { { affair, R.id.affair_title, "事件标题" }, { affair, R.id.affair_imp, "重要程度" }, { affair, R.id.affair_patronn, "协作人" },
				{ affair, R.id.affair_chaosongren, "抄送人" }, { affair, R.id.affair_msg, "事件内容" }, { plan, R.id.plan_name, "计划名称" },
				{ plan, R.id.plan_msg, "客户列表" }, { plan, R.id.plan_vehicle, "请选择交通工具" }, { plan, R.id.plan_imp_msg, "请选择计划重要性" } };
		for (Object[] field : fields) {
			assertEquals("" + field[2], "" + ((TextView) ((Activity) field[0]).findViewById((Integer) field[1])).getHint());
		}
		android.view.ViewGroup lines = (android.view.ViewGroup) affair.findViewById(R.id.affair_startData).getParent(); // its days and hours under their names
		for (Object[] line : new Object[][] { { R.id.affair_startTime, "开始时间" }, { R.id.affair_stopData, "结束日期" } }) {
			assertEquals(line[1], ((TextView) lines.getChildAt(lines.indexOfChild(affair.findViewById((Integer) line[0])) - 1)).getText().toString());
		}
		assertTrue(affair.findViewById(R.id.affair_msg).getHeight() > 0); // 事件内容 is there to scroll to on a small screen
		affair.findViewById(R.id.btn_file).performClick();
		waitFor(() -> store.find("plan", "taskContent", "拜访经销商" + user) != null);
		ShowAffairActivity screen = reopen("拜访经销商" + user);
		for (int action : new int[] { R.id.chehua_hb, R.id.chehua_jy, R.id.chehua_pf, R.id.chehua_wc }) {
			screen.findViewById(action).performClick();
			Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
			Activity opened = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
			TextView box = (TextView) opened.findViewById(opened.findViewById(R.id.affair_tomsg) != null ? R.id.affair_tomsg : R.id.affair_tomsg1);
			assertEquals("内容", "" + box.getHint());
		}
	}

	/** An affair its maker completes (完成, on its own screen) shows as completed (完成计划) when reloaded, its 修改 gone, its log entry named 完成. */
	@Test
	public void completedAffairShowsCompleted() throws Exception {
		AffairActivity made = affair("2026-12-20", "2026-12-30").get();
		made.findViewById(R.id.btn_file).performClick();
		waitFor(() -> store.find("plan", "taskContent", "拜访经销商" + user) != null);
		final ShowAffairActivity screen = reopen("拜访经销商" + user);
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.radiogp3_ra1)).isChecked());
		screen.findViewById(R.id.chehua_wc).performClick();
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		WanchenActivity done = Robolectric.buildActivity(WanchenActivity.class, open).setup().get();
		((TextView) done.findViewById(R.id.affair_tomsg)).setText("已签约" + user);
		done.findViewById(R.id.btn_wc).performClick();
		shadowOf(screen).receiveResult(open, 2, shadowOf(done).getResultIntent());
		waitFor(() -> store.find("planLog", "operateContent", "已签约" + user) != null
				&& "2".equals(SharedPrefereceHelper.getString("iswhatch", "")) && org.robolectric.util.ReflectionHelpers.getField(screen, "mDialog") == null);
		assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.radiogp3_ra2)).isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_file).getVisibility());
		ListView logs = (ListView) screen.findViewById(R.id.myListView1); // its log entry is named 完成
		waitFor(() -> logs.getAdapter() != null && logs.getAdapter().getCount() == 1);
		assertTrue(((TextView) logs.getAdapter().getView(0, null, logs).findViewById(R.id.tv_list_optype)).getText().toString().startsWith("[完成:"));
	}

	/** 完成 with its text on one affair, then 中止计划, 评价 优秀 › 提交 with no text on another: the second is stopped,
	 *  and no entry (none with the first's text, no blank one) is listed in its log. */
	@Test
	public void evaluationLogsNoTextOfAnotherAffair() throws Exception {
		for (String title : new String[] { "季度回款跟进" + user, "拜访经销商" + user }) {
			AffairActivity made = affair("2026-12-20", "2026-12-30").get();
			((TextView) made.findViewById(R.id.affair_title)).setText(title);
			made.findViewById(R.id.btn_file).performClick();
			waitFor(() -> store.find("plan", "taskContent", title) != null);
		}
		final ShowAffairActivity first = reopen("季度回款跟进" + user);
		first.findViewById(R.id.chehua_wc).performClick();
		Intent open = shadowOf(first).getNextStartedActivityForResult().intent;
		WanchenActivity done = Robolectric.buildActivity(WanchenActivity.class, open).setup().get();
		((TextView) done.findViewById(R.id.affair_tomsg)).setText("全部回款到账" + user);
		done.findViewById(R.id.btn_wc).performClick();
		shadowOf(first).receiveResult(open, 2, shadowOf(done).getResultIntent());
		waitFor(() -> store.find("planLog", "operateContent", "全部回款到账" + user) != null
				&& "2".equals(SharedPrefereceHelper.getString("iswhatch", "")) && org.robolectric.util.ReflectionHelpers.getField(first, "mDialog") == null);
		ShowAffairActivity second = reopen("拜访经销商" + user);
		String planNo = Store.text(store.find("plan", "taskContent", "拜访经销商" + user).get("planNo"));
		long time = android.os.SystemClock.uptimeMillis(); // 中止计划, tapped as a user does
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			second.findViewById(R.id.radiogp3_ra3).onTouchEvent(android.view.MotionEvent.obtain(time, time, action, 1, 1, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.RadioButton) second.findViewById(R.id.radiogp1_ra2)).setChecked(true); // 评价
		((android.widget.RadioButton) second.findViewById(R.id.radiogp2_ra4)).setChecked(true); // 优秀
		second.findViewById(R.id.affair_btn_ok).performClick();
		final ListView logs = (ListView) second.findViewById(R.id.myListView1); // its log is listed, with no entry
		waitFor(() -> logs.getAdapter() != null && "2".equals(SharedPrefereceHelper.getString("iswhatch", "")) && org.robolectric.util.ReflectionHelpers.getField(second, "mDialog") == null
				&& org.robolectric.util.ReflectionHelpers.getField(first, "mDialog") == null); // its answers handled here, not in the next test (the first reloads too)
		assertEquals(0, logs.getAdapter().getCount());
		assertEquals(null, store.find("planLog", "planNo", planNo));
		assertEquals("4", Store.text(store.find("plan", "planNo", planNo).get("planStatus"))); // stopped
	}

	/** An affair its maker changes (修改: title, importance) closes the form and reopens with the new title and importance. */
	@Test
	public void changedAffairReopensChanged() throws Exception {
		AffairActivity made = affair("2026-12-20", "2026-12-30").get();
		made.findViewById(R.id.btn_file).performClick();
		waitFor(() -> store.find("plan", "taskContent", "拜访经销商" + user) != null);
		ShowAffairActivity screen = reopen("拜访经销商" + user);
		screen.findViewById(R.id.btn_file).performClick();
		final AffairActivity edit = Robolectric.buildActivity(AffairActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("拜访经销商" + user, shown(edit, R.id.affair_title));
		((TextView) edit.findViewById(R.id.affair_title)).setText("回访经销商" + user);
		importance((TextView) edit.findViewById(R.id.affair_imp), R.id.popu_jinji);
		edit.findViewById(R.id.btn_file).performClick();
		waitFor(edit::isFinishing);
		ShowAffairActivity changed = reopen("回访经销商" + user);
		assertEquals("紧急", shown(changed, R.id.affair_imp));
	}

	/** An affair, and then the form that changes it, turned with the phone reopen on the same plan (the form still 修改事务). */
	@Test
	public void affairAndItsChangeFormTurnedKeepThePlan() throws Exception {
		String title = "拜访经销商" + user;
		affair("2026-12-20", "2026-12-30").get().findViewById(R.id.btn_file).performClick();
		waitFor(() -> store.find("plan", "taskContent", title) != null);
		SharedPrefereceHelper.putString("planNo", Integer.parseInt(Store.text(store.find("plan", "taskContent", title).get("planNo"))));
		ActivityController<ShowAffairActivity> opened = Robolectric.buildActivity(ShowAffairActivity.class).setup();
		waitFor(() -> title.equals(shown(opened.get(), R.id.affair_title)));
		ShowAffairActivity screen = opened.recreate().get();
		waitFor(() -> title.equals(shown(screen, R.id.affair_title)));
		screen.findViewById(R.id.btn_file).performClick();
		AffairActivity edit = Robolectric.buildActivity(AffairActivity.class, shadowOf(screen).getNextStartedActivity()).setup().recreate().get();
		assertEquals("修改事务", shown(edit, R.id.client));
		assertEquals(title, shown(edit, R.id.affair_title));
	}

	/** A subordinate's affairs (saved by his own requests) list on 下属事务 for the day shown, today, not those of another day,
	 *  each named by its title there and on the 计划详情 it opens. */
	@Test
	public void subordinatesAffairsOfTheDayAreListed() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		for (String day : new String[] {today, "2030-01-04"}) {
			new java.net.URL("http://" + SysConstants.SERVER_IP + ":2733/htkfood/app/planTask/save.htk?personalNo=B" + user
					+ "&taskType=2&taskImportance=1&taskContent=" + java.net.URLEncoder.encode("巡店", "UTF-8") + "&taskDate=" + day).openStream().close();
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("personalNo", "B" + user);
		PersonActivity screen = Robolectric.buildActivity(PersonActivity.class, open).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.scroll_parent)).getRefreshableView();
		waitFor(() -> rows.getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals("巡店", shown(rows.getAdapter().getView(1, null, rows), R.id.text_name)); // the affair named by its title
		rows.performItemClick(null, 1, 1); // and so on the 计划详情 it opens
		final PlanTrion task = Robolectric.buildActivity(PlanTrion.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		waitFor(() -> shown(task, R.id.shijian_tv).length() > 0);
		assertEquals("巡店", shown(task, R.id.biaoti_tv));
	}

	/** Closed, 下属事务 and an affair's page take no more plan refreshes ("Specific"). */
	@Test
	public void closedAffairScreensKeepNoPlanRefreshReceiver() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("personalNo", "B" + user);
		Robolectric.buildActivity(PersonActivity.class, open).setup().pause().stop().destroy();
		Robolectric.buildActivity(ShowAffairActivity.class).setup().pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("Specific")));
	}

	/** Closed, the plan, customer, visit and register screens keep no receiver; 新增计划 takes its customer from this app alone. */
	@Test
	public void closedScreensKeepNoReceiver() {
		ActivityController<SpecificPlan> plan = Robolectric.buildActivity(SpecificPlan.class).setup();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("Customer_change")) {
				assertEquals(android.content.Context.RECEIVER_NOT_EXPORTED, w.flags & android.content.Context.RECEIVER_NOT_EXPORTED);
			}
		}
		plan.pause().stop().destroy();
		Class<?>[] screens = {com.dorvonor.china.document.PlanActivity.class, com.dorvonor.china.office.SeeListActivity1.class,
				com.dorvonor.china.office.NewClientActivity.class, com.dorvonor.china.office.ChangeClientActivity.class,
				com.dorvonor.china.office.NewCustomerListActivity.class, com.dorvonor.china.office.ModificationPlan.class,
				com.dorvonor.china.office.SeeActivity.class, com.dorvonor.china.jstx.activity.BusinessregActivity.class,
				com.dorvonor.china.jstx.activity.RegistrationEnterMobileActivity.class};
		for (Class<?> screen : screens) {
			Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause().stop().destroy();
		}
		for (String action : new String[] {"android.net.conn.CONNECTIVITY_CHANGE", "client_map_add", "areaUi", "CreateCustomer",
				"Customer_change", "changeClient_ui", "loginbusnissfail", "loginfail"}) {
			assertFalse(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
		}
	}

	/** A subordinate's visit plan for a customer and his clock-in (his own requests) show on 查看计划 for that day;
	 *  the plan's row opens the visit review (CheckMsg1) on that customer. */
	@Test
	public void subordinatesDayShowsHisPlanAndClockInAndOpensTheVisitReview() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), host = "http://" + SysConstants.SERVER_IP + ":2733/htkfood/app/";
		store.put("user", "{\"userAisinNum\":\"B" + user + "\",\"realName\":\"王五\"}");
		store.put("customer", "{\"customerId\":\"C" + user + "\",\"customerName\":\"东门店\"}");
		new java.net.URL(host + "planTask/save.htk?personalNo=B" + user + "&customerId=C" + user + "&taskType=3&taskImportance=1&taskTraffic=2&taskContent="
				+ java.net.URLEncoder.encode("巡店", "UTF-8") + "&taskDate=" + today).openStream().close();
		new java.net.URL(host + "SignIn/saveSignIn.htk?personalNo=B" + user + "&coordinates=1,1&position=x").openStream().close();
		SharedPrefereceHelper.putString("Manage_personalNo", "B" + user);
		SharedPrefereceHelper.putString("Manage_date", today);
		com.dorvonor.china.office.PlanShowActivity plans = Robolectric.buildActivity(com.dorvonor.china.office.PlanShowActivity.class).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) plans.findViewById(R.id.scroll_parent)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && rows.getCount() == 4); // on duty, the plan, off duty
		String clockedIn = Store.text(store.find("signIn", "personalNo", "B" + user).get("workTime"));
		assertEquals(clockedIn, shown(rows.getAdapter().getView(1, null, rows), R.id.onduty_time));
		android.view.View plan = rows.getAdapter().getView(2, null, rows);
		assertEquals("巡店东门店", shown(plan, R.id.tv_things) + shown(plan, R.id.tv_address));
		assertEquals("王五", SharedPrefereceHelper.getString("personnal_name", ""));
		rows.performItemClick(null, 2, 2);
		Intent review = shadowOf(plans).getNextStartedActivity();
		com.dorvonor.china.office.CheckMsg1 visit = Robolectric.buildActivity(com.dorvonor.china.office.CheckMsg1.class, review).setup().get();
		assertEquals("东门店", ((TextView) visit.findViewById(R.id.shop_name_text)).getText().toString());
		assertEquals("C" + user, SharedPrefereceHelper.getString("Person_customerNo", ""));
	}

	/** A day picked in 查看计划's date picker (which calls back once, on its OK) shows, with its plan. */
	@Test
	public void planShowLoadsTheDayPickedInThePicker() throws Exception {
		new java.net.URL("http://" + SysConstants.SERVER_IP + ":2733/htkfood/app/planTask/save.htk?personalNo=B" + user
				+ "&taskType=3&taskImportance=1&taskContent=" + java.net.URLEncoder.encode("巡店", "UTF-8") + "&taskDate=2030-01-04").openStream().close();
		SharedPrefereceHelper.putString("Manage_personalNo", "B" + user);
		SharedPrefereceHelper.putString("Manage_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		com.dorvonor.china.office.PlanShowActivity plans = Robolectric.buildActivity(com.dorvonor.china.office.PlanShowActivity.class).setup().get();
		final ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) plans.findViewById(R.id.scroll_parent)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && rows.getCount() == 3); // today: on duty, off duty
		plans.findViewById(R.id.tv_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 0, 4);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getCount() == 4);
		assertEquals("2030-01-04", shown(plans, R.id.tv_date));
		assertEquals("巡店", shown(rows.getAdapter().getView(2, null, rows), R.id.tv_things));
	}

	/** The personal plan tab (Personal_Fragment) shows 个人计划, also again after 进行中; 上一天 there shows the day before, with its plan, and stays on it. */
	@Test
	public void personalPlanTabStepsToThePreviousDay() throws Exception {
		String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		new java.net.URL("http://" + SysConstants.SERVER_IP + ":2733/htkfood/app/planTask/save.htk?personalNo=A" + user
				+ "&taskType=3&taskImportance=1&taskContent=" + java.net.URLEncoder.encode("铺货", "UTF-8") + "&taskDate=" + yesterday).openStream().close();
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.dorvonor.china.office.Personal_Fragment()).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		host.findViewById(R.id.btn_doing).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		host.findViewById(R.id.btn_dayPlan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final com.dorvonor.china.jstx.fragment.PersonalFragment day = (com.dorvonor.china.jstx.fragment.PersonalFragment) host.getSupportFragmentManager()
				.getFragments().stream().filter(f -> f instanceof com.dorvonor.china.jstx.fragment.PersonalFragment).findFirst().get();
		assertTrue(day.isVisible());
		final com.handmark.pulltorefresh.library.PullToRefreshListView refresh = (com.handmark.pulltorefresh.library.PullToRefreshListView) day.getView().findViewById(R.id.scroll_parent);
		final ListView rows = refresh.getRefreshableView();
		waitFor(() -> !refresh.isRefreshing() && rows.getAdapter() != null); // today's plans have come
		day.getView().findViewById(R.id.person_name).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 上一天
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(day, "mDialog") == null && !refresh.isRefreshing());
		assertEquals(yesterday, ((TextView) day.getView().findViewById(R.id.tv_date1)).getText().toString());
		assertEquals(4, rows.getCount()); // on duty, the plan, off duty
		assertEquals("铺货", shown(rows.getAdapter().getView(2, null, rows), R.id.tv_things));
	}

	/** 我的位访 (Mypayavisit) shown again after its view was taken down: its 拜访 tab shows the task page it had, not a second one. */
	@Test
	public void visitTabsShownAgainKeepTheirPage() {
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		com.dorvonor.china.jstx.fragment.Mypayavisit visits = new com.dorvonor.china.jstx.fragment.Mypayavisit();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, visits).commitNow();
		host.getSupportFragmentManager().beginTransaction().detach(visits).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(visits).commitNow();
		visits.getView().findViewById(R.id.baifan_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, visits.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof com.dorvonor.china.jstx.fragment.TaskFragment).count());
	}

	/** A salesman's track (轨迹) with a point that has no coordinates opens; its details list the point that has them. */
	@Test
	public void trackWithAPointWithoutCoordinatesOpens() throws Exception {
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		store.put("trajectory", "{\"personalNo\":\"B" + user + "\",\"lat\":\"\",\"lng\":\"\",\"mark\":\"0\",\"note\":\"\","
				+ "\"position\":\"人民广场\",\"trajectoryDate\":\"" + today + " 09:00:00\",\"trajectoryTime\":\"09:00\"}");
		store.put("trajectory", "{\"personalNo\":\"B" + user + "\",\"lat\":\"31.3\",\"lng\":\"121.6\",\"mark\":\"1\",\"note\":\"\","
				+ "\"position\":\"外滩\",\"trajectoryDate\":\"" + today + " 10:00:00\",\"trajectoryTime\":\"10:00\"}");
		SharedPrefereceHelper.putString("Track_personal", "B" + user);
		final com.dorvonor.china.office.PersonTrackActivity track = Robolectric.buildActivity(com.dorvonor.china.office.PersonTrackActivity.class).setup().get();
		waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(track, "mDialog") == null);
		track.findViewById(R.id.btn_file).performClick();
		java.util.List<?> points = (java.util.List<?>) shadowOf(track).getNextStartedActivity().getSerializableExtra("islist");
		assertEquals(1, points.size());
		assertEquals("外滩", ((com.dorvonor.china.jstx.model.TrajectoryModel) points.get(0)).getPosition());
	}

	private static String shown(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The customer list that a new plan opens shows every name again when its search is cleared, reloads on a pull after
	 *  a search, and the row tapped then becomes the plan's customer. */
	@Test
	public void customerListReloadsAfterASearchAndGivesTheTappedCustomer() throws Exception {
		for (String name : new String[] { "东门店", "西湖店" }) {
			store.put("customer", "{\"personalNo\":\"A" + user + "\",\"customerId\":\"C" + name + user + "\",\"customerName\":\"" + name + "\","
					+ "\"linkman\":\"王\",\"adress\":\"东路1号\",\"lat\":\"30.1\",\"lng\":\"120.1\",\"typeName\":\"商超\",\"gradeName\":\"A\","
					+ "\"areaName\":\"东区\",\"statusName\":\"合作\",\"areaNo\":\"1\",\"typeNo\":\"1\",\"gradeNo\":\"1\",\"statusNo\":\"1\"}");
		}
		SpecificPlan plan = Robolectric.buildActivity(SpecificPlan.class).setup().get();
		plan.findViewById(R.id.plan_msg).performClick();
		CustomerList screen = Robolectric.buildActivity(CustomerList.class, shadowOf(plan).getNextStartedActivity()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.scroll_parent);
		final ListView rows = pull.getRefreshableView(); // the pull header is row 0
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		SearchView search = (SearchView) screen.findViewById(R.id.search_view);
		search.setQuery("湖", false);
		assertEquals(2, rows.getAdapter().getCount());
		search.setQuery("", false);
		assertEquals(3, rows.getAdapter().getCount());
		search.setQuery("湖", false);
		pull.setRefreshing();
		waitFor(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("东门店", shown(plan, R.id.plan_msg));
	}
}
