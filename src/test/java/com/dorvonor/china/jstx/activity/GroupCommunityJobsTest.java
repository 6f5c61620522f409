package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.CircleShareFragment;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.LivingServiceModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Groups, community and living services through their screens and the stand-in server; then the
 * rules they rest on (empty names, a failed save).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCommunityJobsTest {

	private Store store;

	@Before
	public void setUp() {
		StubServer.start();
		store = StubServer.store();
		SharedPrefereceHelper.putString("userid", "41");
		AppApplication.getIUserVo().setUserid("41");
	}

	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** From the main screen's menu I pick two colleagues from the org chart and create a group with them; it lists under my groups (the 群组 tab), and its settings page names me as founder, with my uploaded head, among its three members and shows its number. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aCreatedGroupListsUnderMyGroupsWithMeAsFounder() throws Exception {
		me();
		FriendJobsTest.redHead("41");
		user("p4u42", "李四");
		user("p4u43", "王五");
		store.put("department", "{\"id\":\"p4u42\",\"pid\":\"10\",\"text\":\"李四\",\"leaf\":\"true\",\"userStatus\":\"1\",\"imgIcon\":\"\"}");
		store.put("department", "{\"id\":\"p4u43\",\"pid\":\"10\",\"text\":\"王五\",\"leaf\":\"true\",\"userStatus\":\"1\",\"imgIcon\":\"\"}");
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mCreateCircle1).performClick();
		com.dorvonor.china.jstx.ZzjgCricleActivity chart = pickInChart(shadowOf(main).getNextStartedActivity(), "李四", "王五");
		ListView tree = (ListView) chart.findViewById(R.id.listView1); // no blank strip under a name
		assertEquals(android.view.View.GONE, tree.getAdapter().getView(treeRow(tree, "李四"), null, tree).findViewById(R.id.id_treenode_online1).getVisibility());
		CreateCircle create = Robolectric.buildActivity(CreateCircle.class, shadowOf(chart).getNextStartedActivity()).setup().get();
		assertEquals("白板", ((TextView) ((android.view.ViewGroup) create.findViewById(R.id.baiban_imge)).getChildAt(0)).getText().toString());
		((EditText) create.findViewById(R.id.mCircleName)).setText("华东销售群");
		((EditText) create.findViewById(R.id.mCircleIntroduction)).setText("华东区的同事");
		create.findViewById(R.id.mCreateButton).performClick();
		waitUntil(() -> store.find("groupMember", "memberId", "p4u43") != null);
		assertTrue(create.isFinishing());
		String id = Store.text(store.find("group", "name", "华东销售群").get("id"));
		assertEquals("华东区的同事", Store.text(store.find("group", "id", id).get("groupDesc")));

		ListView circles = groupTab();
		waitUntil(() -> circleRow(circles, "华东销售群") != null);
		CircleShareManagerActivity settings = Robolectric.buildActivity(CircleShareManagerActivity.class,
				new Intent().putExtra("groupId", id).putExtra("groupName", "华东销售群")).setup().get();
		TextView owner = (TextView) settings.findViewById(R.id.mCircleOwnerContent);
		waitUntil(() -> "张三".equals(owner.getText().toString()));
		assertTrue(((TextView) settings.findViewById(R.id.mCircleNumberContent)).getText().toString().matches("\\d+")); // its 群号
		assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.rel_managerGroup).getVisibility());
		assertEquals("0/10", ((TextView) settings.findViewById(R.id.tv_managerNum)).getText().toString());
		android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.mCircleMemberList);
		assertEquals(2 + 3, grid.getAdapter().getCount());
		android.widget.ImageView head = (android.widget.ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.mHeader);
		waitUntil(() -> FriendJobsTest.red(head) && FriendJobsTest.red((android.widget.ImageView) settings.findViewById(R.id.mCircleOwnerIcon)));
		store.find("user", "userid", "41").addProperty("userIcon", "");
	}

	/** The org chart that the intent opens, with the people named ticked under 总部 and 完成 tapped. */
	private static com.dorvonor.china.jstx.ZzjgCricleActivity pickInChart(Intent open, String... names) throws Exception {
		com.dorvonor.china.jstx.ZzjgCricleActivity chart = Robolectric.buildActivity(com.dorvonor.china.jstx.ZzjgCricleActivity.class, open).setup().get();
		ListView tree = (ListView) chart.findViewById(R.id.listView1);
		waitUntil(() -> treeRow(tree, "总部") >= 0);
		tree.performItemClick(null, treeRow(tree, "总部"), 0);
		for (String name : names) {
			tree.getAdapter().getView(treeRow(tree, name), null, tree).findViewById(R.id.checkBox1).performClick();
		}
		chart.findViewById(R.id.btn_file).performClick();
		return chart;
	}

	private static int treeRow(ListView tree, String name) {
		for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++) {
			TextView label = (TextView) tree.getAdapter().getView(i, null, tree).findViewById(R.id.id_treenode_label);
			if (name.equals(label.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** An empty group name is refused before anything is sent. */
	@Test
	public void createCircleWithoutANameSendsNothing() {
		int before = store.rows("group").size();
		CreateCircle activity = Robolectric.buildActivity(CreateCircle.class,
				new Intent().putExtra("ids", "")).setup().get();
		activity.findViewById(R.id.mCreateButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		assertEquals(before, store.rows("group").size());
		assertFalse(activity.isFinishing());
	}

	/** A group I dissolve from its settings page leaves my groups: the share picker offers only the one I keep. */
	@Test
	public void aDissolvedGroupLeavesMyGroups() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u91");
		createGroup("留下的群", "", 1);
		String gone = createGroup("解散的群", "", 1);
		CircleShareManagerActivity settings = Robolectric.buildActivity(CircleShareManagerActivity.class, new Intent().putExtra("groupId", gone)).setup().get();
		waitUntil(() -> "解散的群".equals(((TextView) settings.findViewById(R.id.mCircleNameContent)).getText().toString()));
		settings.findViewById(R.id.mDissolveBtn).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitUntil(settings::isFinishing);
		CircleSharePublishActivity publish = Robolectric.buildActivity(CircleSharePublishActivity.class).setup().get();
		publish.findViewById(R.id.linear_selectCircle).performClick();
		AllCircleInfo groups = Robolectric.buildActivity(AllCircleInfo.class, shadowOf(publish).getNextStartedActivity()).setup().get();
		android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) groups.findViewById(R.id.recyclerView);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("留下的群", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}

	/** Renaming a group changes its stored name and hands the name back. */
	@Test
	public void renameCircleIsStored() throws Exception {
		String id = createGroup("旧群名", "", 1);
		ChangeCircleName activity = Robolectric.buildActivity(ChangeCircleName.class,
				new Intent().putExtra("CircleID", id)).setup().get();
		((EditText) activity.findViewById(R.id.mCircleName)).setText("新群名");
		activity.findViewById(R.id.mCreateButton).performClick();

		waitUntil(activity::isFinishing);
		assertEquals("新群名", Store.text(store.find("group", "id", id).get("name")));
		assertEquals("新群名", shadowOf(activity).getResultIntent().getStringExtra("CircleName"));
	}

	/** A member's share in my group shows on the 群组 tab; my comment on it shows under it, and again when the tab loads anew; a
	 *  member's picture under their comment is a cell the size of the picture; 图片 opens the picture comment with its add tile. */
	@Test
	public void commentOnAGroupShare() throws Exception {
		me();
		user("p4u44", "王五");
		String id = createGroup("华南销售群", "p4u44,", 2);
		colleague("group/publishCircle.ctl?userid=p4u44&groupId=" + id + "&content=" + java.net.URLEncoder.encode("周报已上传", "UTF-8"));
		String fmId = Store.text(store.find("groupCircle", "content", "周报已上传").get("fmId"));
		ListView circles = groupTab();
		waitUntil(() -> circleRow(circles, "华南销售群") != null);
		circleRow(circles, "华南销售群").findViewById(R.id.linear_comment).performClick();
		android.view.View tab = circles;
		while (tab.findViewById(R.id.edt_reply) == null) {
			tab = (android.view.View) tab.getParent();
		}
		((EditText) tab.findViewById(R.id.edt_reply)).setText("收到");
		tab.findViewById(R.id.btn_send).performClick();

		waitUntil(() -> "张三:收到".equals(commentText(circleRow(circles, "华南销售群"))));
		JsonObject comment = store.find("groupComment", "fmId", fmId);
		assertEquals("收到", Store.text(comment.get("content")));
		assertEquals("41", Store.text(comment.get("userid")));
		store.put("groupComment", "{\"fmId\":\"" + fmId + "\",\"content\":\"门头照\",\"imgUrl\":\"p4shop.jpg\",\"userid\":\"p4u44\",\"userName\":\"王五\"}");
		ListView reloaded = groupTab();
		waitUntil(() -> "张三:收到".equals(commentText(circleRow(reloaded, "华南销售群"))));
		android.view.View cell = pictureCell(circleRow(reloaded, "华南销售群"));
		assertEquals(cell.findViewById(R.id.item).getHeight(), cell.getHeight());

		circleRow(reloaded, "华南销售群").findViewById(R.id.linear_comment).performClick();
		tab = reloaded;
		while (tab.findViewById(R.id.img_reply) == null) {
			tab = (android.view.View) tab.getParent();
		}
		tab.findViewById(R.id.img_reply).performClick();
		Intent withPictures = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SharePicCommentActivity withText = Robolectric.buildActivity(SharePicCommentActivity.class, withPictures).setup().get();
		android.widget.GridView pictures = (android.widget.GridView) withText.findViewById(R.id.gv_pic);
		assertEquals(1, pictures.getChildCount());
		assertFalse(pictures.getChildAt(0).findViewById(R.id.img_del).isShown());
	}

	/** The first cell of a comment's picture grid in the row, as laid out. */
	private static android.view.View pictureCell(android.view.View view) {
		if (view.getId() == R.id.recycler_commentPic && ((android.view.ViewGroup) view).getChildCount() > 0) {
			return ((android.view.ViewGroup) view).getChildAt(0);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = pictureCell(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Inviting two members and making one of them administrator lists that one under 管理员 and the other among the members to
	 *  choose from; removing the administrator makes them a plain member. */
	@Test
	public void makeAnInvitedMemberAdministrator() throws Exception {
		me();
		user("p4u75", "孙七");
		user("p4u76", "周八");
		String id = createGroup("华北销售群", "p4u75,p4u76,", 3);
		ManagerGroupActivity admins = Robolectric.buildActivity(ManagerGroupActivity.class,
				new Intent().putExtra("groupId", id)).setup().get();
		TextView count = (TextView) admins.findViewById(R.id.tv_manger_managerGroup);
		waitUntil(() -> "管理员(0/10)".equals(count.getText().toString()));
		ListView adminList = (ListView) admins.findViewById(R.id.lv_managerGroup);
		adminList.getAdapter().getView(adminList.getAdapter().getCount() - 1, null, adminList).findViewById(R.id.add_manager_rel).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(admins).getNextStartedActivityForResult();
		ManagerGroupAllMemberActivity members = Robolectric.buildActivity(ManagerGroupAllMemberActivity.class, pick.intent).setup().get();
		ListView memberList = (ListView) members.findViewById(R.id.lv_add_manager);
		waitUntil(() -> memberList.getAdapter().getCount() == 2);
		assertEquals("孙七", name(memberList, 0));
		assertEquals("周八", name(memberList, 1));
		memberList.performItemClick(null, 0, 0);
		waitUntil(() -> memberList.getAdapter().getCount() == 1);
		assertEquals("周八", name(memberList, 0));
		members.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(admins).receiveResult(pick.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

		waitUntil(() -> "管理员(1/10)".equals(count.getText().toString()));
		assertEquals("孙七", name(adminList, 0));
		admins.findViewById(R.id.btn_file).performClick();
		adminList.getAdapter().getView(0, null, adminList).findViewById(R.id.tv_remove).performClick();
		waitUntil(() -> "管理员(0/10)".equals(count.getText().toString()));
		assertEquals("0", Store.text(store.find("groupMember", "memberId", "p4u75").get("role")));
	}

	/** 添加 › 从组织架构添加 on my group's settings page shows the company's tree; of the colleagues I tick there, one already a
	 *  member is left out of those invited. */
	@Test
	public void addMembersFromTheOrgChart() throws Exception {
		me();
		for (String[] idName : new String[][] {{"p4u53", "钱一"}, {"p4u54", "孙二"}}) {
			user(idName[0], idName[1]);
			store.put("department", "{\"id\":\"" + idName[0] + "\",\"pid\":\"10\",\"text\":\"" + idName[1] + "\",\"leaf\":\"true\",\"userStatus\":\"1\",\"imgIcon\":\"\"}");
		}
		String id = createGroup("东北销售群", "p4u53,", 2);
		com.dorvonor.china.jstx.db.UserSetting talk = new com.dorvonor.china.jstx.db.UserSetting();
		talk.setGroupId(id);
		talk.setUserId("41");
		CircleInfo info = Robolectric.buildActivity(CircleInfo.class, new Intent().putExtra("talkBean", talk)).setup().get();
		android.widget.GridView grid = (android.widget.GridView) info.findViewById(R.id.mCircleMemberList);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 + 2);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.mHeader).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		com.dorvonor.china.jstx.ZzjgCricleActivity chart = pickInChart(pick.intent, "钱一", "孙二");
		shadowOf(info).receiveResult(pick.intent, shadowOf(chart).getResultCode(), shadowOf(chart).getResultIntent());
		waitUntil(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast())); // its answer has come
		assertEquals(3, memberRows(id));
	}

	/** A join request to my group is listed; agreeing to it marks it and adds the applicant to the group's members. */
	@Test
	public void agreeToAJoinRequest() throws Exception {
		me();
		user("p4u47", "吴九");
		String id = createGroup("西北销售群", "p4u47,", 2);
		assertEquals(2 + 2, memberCount(id));
		user("p4u48", "赵六");
		colleague("group/applyToJoin.ctl?groupid=" + id + "&userid=p4u48"); // 赵六 asks to join on their phone (ApplyCircleInfo)
		CircleCheckApply activity = Robolectric.buildActivity(CircleCheckApply.class,
				new Intent().putExtra("CircleID", id).putExtra("msgId", "1")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.mListView);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("赵六", ((TextView) row.findViewById(R.id.name)).getText().toString());
		TextView agree = (TextView) row.findViewById(R.id.agreebtn);
		agree.performClick();
		assertEquals("已同意", agree.getText().toString());
		assertFalse(agree.isEnabled());
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == com.dorvonor.china.jstx.network.NBRequest1.class));
		shadowOf(Looper.getMainLooper()).idle(); // its answer (nothing shows) is handled here, not in the next test
		assertEquals("true", Store.text(store.find("groupApply", "groupId", id).get("flag")));
		assertEquals(2 + 3, memberCount(id));
	}

	/** A join request once agreed still shows 已同意 when its row is drawn again and when the request list is opened again (from the next join notice). */
	@Test
	public void anAgreedJoinRequestStaysAgreedWhenReopened() throws Exception {
		me();
		String id = createGroup("中原销售群", "", 1);
		user("p4u49", "钱七");
		colleague("group/applyToJoin.ctl?groupid=" + id + "&userid=p4u49");
		Intent notice = new Intent().putExtra("CircleID", id).putExtra("msgId", "1");
		ListView list = (ListView) Robolectric.buildActivity(CircleCheckApply.class, notice).setup().get().findViewById(R.id.mListView);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.agreebtn).performClick();
		waitUntil(() -> "true".equals(Store.text(store.find("groupApply", "groupId", id).get("flag"))));
		assertEquals("已同意", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.agreebtn)).getText().toString()); // its row drawn again (scrolled back to)
		ListView again = (ListView) Robolectric.buildActivity(CircleCheckApply.class, notice).setup().get().findViewById(R.id.mListView);
		waitUntil(() -> again.getAdapter().getCount() == 1);
		TextView agree = (TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.agreebtn);
		assertEquals("已同意", agree.getText().toString());
		assertFalse(agree.isEnabled());
	}

	/** The launch-activity form (发起活动) names its fields. */
	@Test
	public void launchFormNamesItsFields() {
		LaunchedCampaignActivity launch = Robolectric.buildActivity(LaunchedCampaignActivity.class, new Intent().putExtra("mCircle", "1")).setup().get();
		int[] ids = { R.id.et_activity_name, R.id.datePic1, R.id.datePic2, R.id.datePic3, R.id.et_avtiv_intr, R.id.et_avtiv_address };
		String[] names = { "活动名称", "请选择开始时间", "请选择结束时间", "请选择报名截止时间", "活动介绍", "活动地点" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(names[i], "" + ((TextView) launch.findViewById(ids[i])).getHint());
		}
	}

	/** Backing out of a date picker on 发起活动 leaves its field empty, not with the date picked for another field, so the form
	 *  asks for it; a picture then taken from the album keeps the form open. */
	@Test
	public void launchFormKeepsADateLeftUnpicked() {
		LaunchedCampaignActivity launch = Robolectric.buildActivity(LaunchedCampaignActivity.class, new Intent().putExtra("mCircle", "1")).setup().get();
		pickDate(launch, R.id.datePic1, "20");
		launch.findViewById(R.id.datePic2).performClick();
		Intent open = shadowOf(launch).getNextStartedActivityForResult().intent;
		android.app.Activity picker = Robolectric.buildActivity(com.dorvonor.china.jstx.view.DatePickerActivity.class, open).setup().get();
		picker.onBackPressed();
		shadowOf(launch).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("", ((TextView) launch.findViewById(R.id.datePic2)).getText().toString());
		launch.findViewById(R.id.applyJoin).performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		((android.widget.GridView) launch.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.local_photo).performClick();
		shadowOf(launch).receiveResult(shadowOf(launch).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("picPath", new java.util.ArrayList<>(java.util.Arrays.asList("/sdcard/shelf.jpg"))));
		assertEquals("2030年12月20日", ((TextView) launch.findViewById(R.id.datePic1)).getText().toString());
	}

	/** An activity my group launches is listed in 当前活动, which opens after the launch, and in the community list beside the shipped one, and the first tap on 关注 follows it; my followed activities then list it, not the one I do not follow. */
	@Test
	public void launchAGroupActivityAndFollowIt() throws Exception {
		me();
		String id = createGroup("户外群", "", 1);
		LaunchedCampaignActivity launch = Robolectric.buildActivity(LaunchedCampaignActivity.class,
				new Intent().putExtra("mCircle", id)).setup().get();
		((EditText) launch.findViewById(R.id.et_activity_name)).setText("周末徒步");
		((EditText) launch.findViewById(R.id.et_avtiv_intr)).setText("西山一日徒步");
		((EditText) launch.findViewById(R.id.et_avtiv_address)).setText("西山公园");
		pickDate(launch, R.id.datePic1, "20");
		pickDate(launch, R.id.datePic2, "20");
		pickDate(launch, R.id.datePic3, "18");
		launch.findViewById(R.id.applyJoin).performClick();
		waitUntil(() -> new Intent(launch, CurrentEventsActivity.class).filterEquals(shadowOf(launch).peekNextStartedActivity())); // not a date picker's, still listed
		CurrentEventsActivity current = Robolectric.buildActivity(CurrentEventsActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
		ListView listed = (ListView) current.findViewById(R.id.friend_add_list);
		waitUntil(() -> listed.getAdapter().getCount() == 1 && "周末徒步".equals(((TextView) listed.getAdapter().getView(0, null, listed)
				.findViewById(R.id.friend_name)).getText().toString()));

		Charity charity = Robolectric.buildActivity(Charity.class).setup().get();
		ListView[] list = new ListView[1];
		waitUntil(() -> (list[0] = activityList(charity.getWindow().getDecorView())) != null
				&& activityRow(list[0], "周末徒步") >= 0 && activityRow(list[0], "社区环保日") >= 0);
		list[0].performItemClick(null, activityRow(list[0], "周末徒步"), 0);
		ActiviteInfo info = Robolectric.buildActivity(ActiviteInfo.class, shadowOf(charity).getNextStartedActivity()).setup().get();
		assertEquals("西山公园", ((TextView) info.findViewById(R.id.activeArea)).getText().toString());
		TextView care = (TextView) info.findViewById(R.id.care);
		// the relation (none yet) answers: the labels stay 关注 / 申请加入, the status it read is no longer ""
		waitUntil(() -> !"".equals(org.robolectric.util.ReflectionHelpers.getField(info, "focusStatus")));
		care.performClick();
		waitUntil(() -> "取消关注".equals(care.getText().toString()));
		String acId = Store.text(store.find("activity", "acName", "周末徒步").get("acId"));
		assertEquals("1", Store.text(store.find("activityRelation", "acId", acId).get("focusStatus")));

		CareActive followed = Robolectric.buildActivity(CareActive.class).setup().get();
		ListView mine = (ListView) followed.findViewById(R.id.communityList);
		waitUntil(() -> activityRow(mine, "周末徒步") >= 0);
		assertEquals(-1, activityRow(mine, "社区环保日"));
	}

	/** Scrolling to the end of my twelve followed activities (关注活动) loads the next page: each is listed once. */
	@Test
	public void theNextPageOfFollowedActivitiesListsTheRest() throws Exception {
		AppApplication.getIUserVo().setUserid("p4u90");
		for (int i = 0; i < 12; i++) {
			store.put("activityRelation", "{\"acId\":\"p4ac9" + i + "\",\"userid\":\"p4u90\",\"focusStatus\":\"1\",\"acName\":\"巡店活动" + i // its activity's fields, as the join gives them
					+ "\",\"acEndTime\":\"2026-10-30\",\"acBeginTime\":\"2026-10-29\",\"publisherType\":\"1\",\"publisherId\":\"p4u90\",\"distance\":\"0\",\"acContent\":\"\",\"applyEndTime\":\"2026-10-28\",\"acType\":\"1\",\"acImg\":\"\",\"acPlace\":\"静安\"}");
		}
		CareActive followed = Robolectric.buildActivity(CareActive.class).setup().get();
		ListView list = (ListView) followed.findViewById(R.id.communityList);
		waitUntil(() -> activityRow(list, "巡店活动9") >= 0);
		scrollToEnd(list);
		waitUntil(() -> activityRow(list, "巡店活动11") >= 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/** Scrolling to the end of my company's twelve circles (圈子) loads the next page: each is listed once. */
	@Test
	public void theNextPageOfMyCirclesListsTheRest() throws Exception {
		String company = AppApplication.getCompanyId(), mine = "p4e" + store.nextId();
		AppApplication.setCompanyId(mine);
		for (int i = 0; i < 12; i++) {
			store.put("group", "{\"name\":\"门店群" + i + "\",\"enterpriseId\":\"" + mine + "\"}");
		}
		AssociationListActivity circles = Robolectric.buildActivity(AssociationListActivity.class).setup().get();
		ListView list = (ListView) circles.findViewById(R.id.communityList);
		waitUntil(() -> activityRow(list, "门店群9") >= 0);
		scrollToEnd(list);
		waitUntil(() -> activityRow(list, "门店群11") >= 0 && list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		AppApplication.setCompanyId(company);
	}

	/** Tapping the loading row under my ten associations (公益社团) while their next page loads opens nothing. */
	@Test
	public void tappingTheLoadingRowOfMyAssociationsOpensNothing() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u91");
		for (int i = 0; i < 10; i++) {
			store.put("associationMember", "{\"userid\":\"p4u91\",\"vaId\":\"p4va9" + i + "\",\"vaName\":\"志愿者协会" + i + "\",\"vaImg\":\"\",\"vaDetail\":\"\",\"vaSlogan\":\"\"}");
		}
		CommunityManger mine = Robolectric.buildActivity(CommunityManger.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.communityList);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		scrollToEnd(list);
		list.performItemClick(null, 10, 0); // the loading row
		assertEquals(null, shadowOf(mine).getNextStartedActivity());
		waitUntil(() -> list.getFooterViewsCount() == 0); // the next (empty) page is in
	}

	/** A text post goes to the partner circle and comes back to the circle screen. */
	@Test
	public void publishATextPost() throws Exception {
		PublishText activity = Robolectric.buildActivity(PublishText.class).setup().get();
		((EditText) activity.findViewById(R.id.mPublishText)).setText("今天拜访了三家门店");
		activity.findViewById(R.id.mPublishButton).performClick();

		waitUntil(activity::isFinishing);
		JsonObject post = store.find("footprint", "content", "今天拜访了三家门店");
		assertEquals("41", Store.text(post.get("userId")));
		com.dorvonor.china.jstx.model.PartnerCircleModel model = (com.dorvonor.china.jstx.model.PartnerCircleModel)
				shadowOf(activity).getResultIntent().getSerializableExtra("PartnerCircleModel");
		assertEquals("今天拜访了三家门店", model.getUserContent());
		assertEquals(Store.text(post.get("id")), model.getFmId());
	}

	/** A colleague comments on the post I made; 与我相关 lists my post with the comment under the colleague's name. */
	@Test
	public void aCommentOnMyPostShowsUnderAboutMe() throws Exception {
		me();
		user("p4u91", "钱九");
		PublishText publish = Robolectric.buildActivity(PublishText.class).setup().get();
		((EditText) publish.findViewById(R.id.mPublishText)).setText("新店开业");
		publish.findViewById(R.id.mPublishButton).performClick();
		waitUntil(publish::isFinishing);
		String fmId = Store.text(store.find("footprint", "content", "新店开业").get("id"));
		colleague("partner/commentFootprintMsg.ctl?userid=p4u91&replyUserId=41&pId=&content=ok&fmId=" + fmId);
		user("p4u92", "孙十");
		colleague("partner/commentFootprintMsg.ctl?userid=p4u92&replyUserId=p4u91&content=ok&fmId=" + fmId + "&pId="
				+ Store.text(store.find("fmComment", "userid", "p4u91").get("id")));
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.rel_shareMsg).performClick();
		ListView[] circle = new ListView[1];
		waitUntil(() -> (circle[0] = (ListView) main.findViewById(R.id.mPartnerCircleListView)) != null);
		main.findViewById(R.id.about_mes).performClick();
		waitUntil(() -> postRow(circle[0], "新店开业") != null && circle[0].getAdapter().getCount() == 2);
		android.view.ViewGroup replies = (android.view.ViewGroup) postRow(circle[0], "新店开业").findViewById(R.id.itemReplys);
		assertEquals("钱九:", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_replyName)).getText().toString());
		assertEquals("孙十回复钱九:", ((TextView) replies.getChildAt(1).findViewById(R.id.tv_replyName)).getText().toString());
		android.graphics.Rect shown = new android.graphics.Rect(); // the refresh row shows only when pulled down, and no blank strip stands below
		assertTrue(circle[0].getGlobalVisibleRect(shown) && !main.findViewById(R.id.ProgressBar_Refresh).getGlobalVisibleRect(shown)
				&& !main.findViewById(R.id.TextView_Refresh_Label).getGlobalVisibleRect(shown) && main.findViewById(R.id.mCamera) == null);
	}

	/** 与我相关 stays so when the circle page opened from it (a post's head) tells it to load anew (a like there): it lists my
	 *  posts that others commented on, the one commented on meanwhile too, and not a colleague's own post. */
	@Test
	public void aboutMeReloadsAsAboutMe() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u99");
		user("p4u99", "吴十");
		user("p4u98", "陈九");
		for (String text : new String[] {"巡店心得", "新品陈列"}) {
			PublishText publish = Robolectric.buildActivity(PublishText.class).setup().get();
			((EditText) publish.findViewById(R.id.mPublishText)).setText(text);
			publish.findViewById(R.id.mPublishButton).performClick();
			waitUntil(publish::isFinishing);
		}
		colleague("partner/publishNews.ctl?userid=p4u98&content=" + java.net.URLEncoder.encode("促销海报", "UTF-8"));
		colleague("partner/commentFootprintMsg.ctl?userid=p4u98&replyUserId=p4u99&pId=&content=ok&fmId=" + Store.text(store.find("footprint", "content", "巡店心得").get("id")));
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.rel_shareMsg).performClick();
		ListView[] circle = new ListView[1];
		waitUntil(() -> (circle[0] = (ListView) main.findViewById(R.id.mPartnerCircleListView)) != null && postRow(circle[0], "促销海报") != null);
		main.findViewById(R.id.about_mes).performClick();
		waitUntil(() -> postRow(circle[0], "巡店心得") != null && postRow(circle[0], "促销海报") == null);
		colleague("partner/commentFootprintMsg.ctl?userid=p4u98&replyUserId=p4u99&pId=&content=ok&fmId=" + Store.text(store.find("footprint", "content", "新品陈列").get("id")));

		postRow(circle[0], "巡店心得").findViewById(R.id.itemHead).performClick(); // my circle page
		PartnerCircle page = Robolectric.buildActivity(PartnerCircle.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) page.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(list, "巡店心得") != null);
		postRow(list, "巡店心得").findViewById(R.id.publishPraise).performClick();
		waitUntil(() -> postRow(circle[0], "新品陈列") != null);
		assertEquals(null, postRow(circle[0], "促销海报"));
	}

	/** After a pull-up at the end of the circle, 我的 lists my post alone, not under the circle's posts. */
	@Test
	public void mineAfterAPullUpListsOnlyMyPosts() throws Exception {
		me();
		user("p4u95", "周五");
		for (int i = 0; i < 20; i++) {
			colleague("partner/publishNews.ctl?userid=p4u95&content=post" + i);
		}
		PublishText publish = Robolectric.buildActivity(PublishText.class).setup().get();
		((EditText) publish.findViewById(R.id.mPublishText)).setText("我的新店");
		publish.findViewById(R.id.mPublishButton).performClick();
		waitUntil(publish::isFinishing);
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.rel_shareMsg).performClick();
		ListView[] circle = new ListView[1];
		waitUntil(() -> (circle[0] = (ListView) main.findViewById(R.id.mPartnerCircleListView)) != null && postRow(circle[0], "post0") != null);
		int rows = circle[0].getAdapter().getCount();
		circle[0].setSelection(rows - 1);
		waitUntil(() -> circle[0].getLastVisiblePosition() == rows - 1);
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		long time = android.os.SystemClock.uptimeMillis();
		circle[0].dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 10, 600, 0));
		circle[0].dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_MOVE, 10, 300, 0));
		circle[0].setSelection(rows);
		waitUntil(() -> circle[0].getLastVisiblePosition() == rows);
		circle[0].dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, 10, 300, 0));
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > before);
		main.findViewById(R.id.tv_mine).performClick();
		waitUntil(() -> postRow(circle[0], "post0") == null && postRow(circle[0], "我的新店") != null); // 我的's answer, not the pull-up's late one
		assertTrue(postRow(circle[0], "我的新店") != null);
		assertTrue(postRow(circle[0], "post0") == null);
	}

	/** My comment on a colleague's post, deleted (tap it › 删除), takes the colleague's answer to it along: their circle page,
	 *  opened after, shows the post without either. */
	@Test
	public void aDeletedCommentTakesTheAnswersToItAlong() throws Exception {
		me();
		user("p4u96", "周六");
		colleague("partner/publishNews.ctl?userid=p4u96&content=" + java.net.URLEncoder.encode("新品试吃", "UTF-8"));
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.rel_shareMsg).performClick();
		ListView[] circle = new ListView[1];
		waitUntil(() -> (circle[0] = (ListView) main.findViewById(R.id.mPartnerCircleListView)) != null && postRow(circle[0], "新品试吃") != null);
		postRow(circle[0], "新品试吃").findViewById(R.id.publishReply).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) main.findViewById(R.id.mReply)).setText("我去");
		main.findViewById(R.id.mReplyBtn).performClick();
		waitUntil(() -> store.find("fmComment", "content", "我去") != null);
		JsonObject mine = store.find("fmComment", "content", "我去");
		colleague("partner/commentFootprintMsg.ctl?userid=p4u96&replyUserId=41&content=ok&fmId=" + Store.text(mine.get("fmId")) + "&pId=" + Store.text(mine.get("id")));
		main.findViewById(R.id.tv_all).performClick();
		waitUntil(() -> ((android.view.ViewGroup) postRow(circle[0], "新品试吃").findViewById(R.id.itemReplys)).getChildCount() == 2);
		((android.view.ViewGroup) postRow(circle[0], "新品试吃").findViewById(R.id.itemReplys)).getChildAt(0).findViewById(R.id.tv_replyName).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_delete).performClick();
		waitUntil(() -> store.find("fmComment", "content", "我去") == null);

		PartnerCircle page = Robolectric.buildActivity(PartnerCircle.class, new Intent().putExtra("friendId", "p4u96").putExtra("friendName", "周六")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(list, "新品试吃") != null);
		assertEquals(0, ((android.view.ViewGroup) postRow(list, "新品试吃").findViewById(R.id.itemReplys)).getChildCount());
	}

	/** The recommended shops are listed, and a tap opens the shop's page. */
	@Test
	public void browseRecommendedShops() throws Exception {
		store.put("shop", "{\"shopName\":\"街角面包房\",\"distance\":\"300\",\"shopIcon\":\"\",\"shopIntroduction\":\"现烤面包\"}");
		LivingServicesActivity activity = Robolectric.buildActivity(LivingServicesActivity.class).setup().get();
		ListView[] list = new ListView[1];
		waitUntil(() -> {
			list[0] = (ListView) activity.findViewById(R.id.communityList);
			return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
		});
		int row = -1;
		for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
			TextView name = (TextView) list[0].getAdapter().getView(i, null, list[0]).findViewById(R.id.tv);
			if (name != null && "街角面包房".equals(name.getText().toString())) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		list[0].performItemClick(null, row, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(LivingServiceinfo.class.getName(), open.getComponent().getClassName());
		assertEquals("街角面包房", ((LivingServiceModel) open.getSerializableExtra("am")).getShopName());
	}

	/** Without a chosen group nothing is published. */
	@Test
	public void aShareNeedsAGroup() {
		CircleSharePublishActivity activity = Robolectric.buildActivity(CircleSharePublishActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edt_circleShare)).setText("没有群");
		activity.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请选择可见群组！！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, store.find("groupCircle", "content", "没有群"));
		assertFalse(activity.isFinishing());
	}

	/** A searched association opens with its activities, and a join request is stored; quitting it removes the membership and closes the page. */
	@Test
	public void searchAnAssociationAndApplyToJoin() throws Exception {
		store.put("association", "{\"vaId\":\"p4va71\",\"vaName\":\"爱心助老协会\",\"vaImg\":\"\",\"vaDetail\":\"探访老人\",\"vaSlogan\":\"老有所依\"}");
		store.put("activity", "{\"vaId\":\"p4va71\",\"acId\":\"81\",\"acName\":\"重阳探访\",\"acArea\":\"静安\",\"acEndTime\":\"2026-10-30\",\"acStatus\":\"1\",\"acBeginTime\":\"2026-10-29\",\"publisherType\":\"1\",\"publisherId\":\"p4va71\",\"distance\":\"0\",\"acContent\":\"\",\"applyEndTime\":\"2026-10-28\",\"acType\":\"1\",\"acImg\":\"\",\"acPlace\":\"静安\"}"); // the association's activity, as the activity lists read it
		SearchCommunity search = Robolectric.buildActivity(SearchCommunity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.searchContent);
		keyword.setText("助老");
		keyword.onEditorAction(0);
		ListView list = (ListView) search.findViewById(R.id.communityList);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ApplyCommunity.class.getName(), open.getComponent().getClassName());

		ApplyCommunity detail = Robolectric.buildActivity(ApplyCommunity.class, open).setup().get();
		assertEquals("爱心助老协会", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		ListView activities = (ListView) detail.findViewById(R.id.activeList);
		waitUntil(() -> activities.getAdapter() != null && activities.getAdapter().getCount() > 0);
		detail.findViewById(R.id.applyJoin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		EditText message = (EditText) shadowOf(dialog).getView();
		message.setText("我想参加");
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> store.find("associationMember", "vaId", "p4va71") != null);
		assertEquals("41", Store.text(store.find("associationMember", "vaId", "p4va71").get("userid")));

		com.dorvonor.china.jstx.model.CommunityModel cm = new com.dorvonor.china.jstx.model.CommunityModel();
		cm.setCommunityId("p4va71");
		cm.setCommunityName("爱心助老协会");
		LogoutCommunity quit = Robolectric.buildActivity(LogoutCommunity.class, new Intent().putExtra("cm", cm)).setup().get();
		quit.findViewById(R.id.applylogout).performClick();
		waitUntil(quit::isFinishing);
		assertEquals(null, store.find("associationMember", "vaId", "p4va71"));
	}

	/** Following a shop from its detail page stores the follow; the page then says 取消关注 and my followed shops list it alone;
	 *  the same button unfollows it. */
	@Test
	public void followAShop() throws Exception {
		JsonObject shop = store.put("shop", "{\"shopName\":\"好邻居超市\",\"shopIntroduction\":\"社区便利店\",\"shopAddress\":\"长宁路1号\",\"distance\":\"300\",\"shopIcon\":\"\",\"flag\":\"0\"}");
		LivingServiceModel model = new LivingServiceModel();
		model.setId(Store.text(shop.get("id")));
		model.setShopName("好邻居超市");
		LivingServiceinfo activity = Robolectric.buildActivity(LivingServiceinfo.class,
				new Intent().putExtra("am", model)).setup().get();
		assertEquals("好邻居超市", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		TextView care = (TextView) activity.findViewById(R.id.care);
		TextView address = (TextView) activity.findViewById(R.id.activeArea);
		waitUntil(() -> "长宁路1号".equals(address.getText().toString()));
		assertEquals("关注", care.getText().toString());
		care.performClick();
		waitUntil(() -> store.find("shopFocus", "shopId", Store.text(shop.get("id"))) != null);
		assertEquals("1", Store.text(store.find("shopFocus", "shopId", Store.text(shop.get("id"))).get("flag")));

		LivingServiceinfo again = Robolectric.buildActivity(LivingServiceinfo.class, new Intent().putExtra("am", model)).setup().get();
		waitUntil(() -> "取消关注".equals(((TextView) again.findViewById(R.id.care)).getText().toString()));
		LivingServerCareActive followed = Robolectric.buildActivity(LivingServerCareActive.class).setup().get();
		ListView list = (ListView) followed.findViewById(R.id.communityList);
		waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals(1 + list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
		assertEquals("好邻居超市", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv)).getText().toString());
		TextView unfollow = (TextView) again.findViewById(R.id.care);
		unfollow.performClick();
		waitUntil(() -> "关注".equals(unfollow.getText().toString()));
		assertEquals("0", Store.text(store.find("shopFocus", "shopId", Store.text(shop.get("id"))).get("flag")));
	}

	/** From the main screen's menu a group is found by name, its page shows founder and members with their uploaded heads, a member's profile offers to add a non-friend, and a join request is stored. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void findAGroupAndAskToJoin() throws Exception {
		store.put("user", "{\"userid\":\"p4u51\",\"username\":\"13900000051\",\"userNickName\":\"郑十\",\"userIcon\":\"\",\"userMobilephone\":\"13900000051\",\"userSex\":\"0\"}");
		FriendJobsTest.redHead("p4u51");
		store.put("friend", "{\"userid\":\"p4u51\",\"ownerId\":\"p4u59\"}");
		colleague("group/createCircle.ctl?userid=p4u51&name=" + java.net.URLEncoder.encode("西南渠道群", "UTF-8") + "&circleDesc=" + java.net.URLEncoder.encode("西南区渠道", "UTF-8"));
		String id = Store.text(store.find("group", "name", "西南渠道群").get("id"));
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mSearchCircle1).performClick();
		SearchCircles search = Robolectric.buildActivity(SearchCircles.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("白板", ((TextView) search.findViewById(R.id.baiban_imge)).getText().toString());
		EditText keyword = (EditText) search.findViewById(R.id.searchContent);
		ListView list = (ListView) search.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0); // the recommended groups first, as a user sees them
		assertEquals("请输入关键词", keyword.getHint().toString());
		TextView tip = (TextView) search.findViewById(R.id.toolTip);
		assertTrue("热门圈子推荐".equals(tip.getText().toString()) && tip.getBottom() <= list.getTop()); // headed above the list
		keyword.setText("西南");
		keyword.onEditorAction(0);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);

		ApplyCircleInfo info = Robolectric.buildActivity(ApplyCircleInfo.class, shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals("加载中...", ((TextView) info.findViewById(R.id.loading_prompt_linear)).getText().toString());
		TextView join = (TextView) info.findViewById(R.id.applyJoin);
		waitUntil(() -> "西南渠道群".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
		assertEquals("申请加入", join.getText().toString());
		assertEquals("西南区渠道", ((TextView) info.findViewById(R.id.communityINfo)).getText().toString());
		assertEquals("郑十", ((TextView) info.findViewById(R.id.tv_groupManagerName)).getText().toString());
		android.widget.GridView members = (android.widget.GridView) info.findViewById(R.id.gv_groupMember);
		android.widget.ImageView head = (android.widget.ImageView) members.getAdapter().getView(0, null, members).findViewById(R.id.iv_memberIcon);
		waitUntil(() -> FriendJobsTest.red(head) && FriendJobsTest.red((android.widget.ImageView) info.findViewById(R.id.civ_groupManager)));
		members.performItemClick(null, 0, 0);
		FriendInfoActivity1 profile = Robolectric.buildActivity(FriendInfoActivity1.class, shadowOf(info).getNextStartedActivity()).setup().get();
		TextView add = (TextView) profile.findViewById(R.id.intoChat);
		waitUntil(add::hasOnClickListeners);
		assertEquals("13900000051", ((TextView) profile.findViewById(R.id.telephone)).getText().toString());
		assertEquals("添加好友", add.getText().toString());
		add.performClick();
		Intent hello = shadowOf(profile).getNextStartedActivity();
		assertEquals(FriendGrapActivity.class.getName(), hello.getComponent().getClassName());
		assertEquals("1", hello.getStringExtra("sayHello"));

		join.performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("我是华西区的");
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "请求已发送".equals(ShadowToast.getTextOfLatestToast())); // its answer has come
		assertEquals("41", Store.text(store.find("groupApply", "groupId", id).get("userId")));
	}

	/** A profile that my friend rows hold shows the friend's part and uploaded head, and opens the chat with them. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aFriendsProfileOpensTheChat() throws Exception {
		String me = FriendJobsTest.registered("13900000054", "吴八"), friend = FriendJobsTest.registered("13900000053", "吴九");
		SharedPrefereceHelper.putString("userid", me);
		FriendJobsTest.befriend("13900000053", friend);
		FriendJobsTest.redHead(friend);
		FriendInfoActivity1 profile = Robolectric.buildActivity(FriendInfoActivity1.class, new Intent().putExtra("cUserId", friend)).setup().get();
		waitUntil(() -> FriendJobsTest.red((android.widget.ImageView) profile.findViewById(R.id.friend_photo)));
		TextView chat = (TextView) profile.findViewById(R.id.intoChat);
		waitUntil(chat::hasOnClickListeners);
		assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.linear_friend).getVisibility());
		chat.performClick();
		Intent open = shadowOf(profile).getNextStartedActivity();
		assertEquals(PrivQunMsgDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(friend, ((com.dorvonor.china.jstx.model.FriendModel) open.getSerializableExtra("FriendModel")).getFromUserId());
	}

	/** A member's group page opens the group chat instead of asking to join. */
	@Test
	public void aMemberEntersTheGroupChat() throws Exception {
		colleague("group/createCircle.ctl?userid=p4u52&circleDesc=&name=" + java.net.URLEncoder.encode("成员群", "UTF-8"));
		String id = Store.text(store.find("group", "name", "成员群").get("id"));
		colleague("group/inviteToJoin.ctl?groupid=" + id + "&userids=41,");
		ApplyCircleInfo info = Robolectric.buildActivity(ApplyCircleInfo.class, new Intent().putExtra("circleId", id)).setup().get();
		TextView join = (TextView) info.findViewById(R.id.applyJoin);
		waitUntil(() -> "进入群聊".equals(join.getText().toString()));
		assertEquals("暂无圈子介绍", ((TextView) info.findViewById(R.id.communityINfo)).getText().toString());
		join.performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(PrivQunMsgDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id, ((com.dorvonor.china.jstx.model.FriendModel) chat.getSerializableExtra("FriendModel")).getGroupId());
	}

	/** A share is published to the groups picked from my groups list, one stored share per group. */
	@Test
	public void publishAShareToThePickedGroups() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u61");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = createGroup("片区群" + i, "", 1);
		}
		android.support.v4.app.FragmentActivity circles = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		circles.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleShareFragment()).commitNow();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		android.graphics.Rect pub = new android.graphics.Rect();
		assertTrue(circles.findViewById(R.id.img_circlePub).getGlobalVisibleRect(pub) && pub.height() > 0);
		CircleSharePublishActivity publish = Robolectric.buildActivity(CircleSharePublishActivity.class).setup().get();
		for (int button : new int[] { R.id.img_emoji, R.id.img_pic, R.id.img_file }) {
			assertTrue(((android.widget.ImageView) publish.findViewById(button)).getDrawable() != null);
		}
		assertFalse(publish.findViewById(R.id.rel_file).isShown()); // the file area waits for a file
		publish.findViewById(R.id.img_pic).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.local_photo).performClick();
		java.io.File shot = java.io.File.createTempFile("shelf", ".png");
		android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(shot));
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("picPath", new java.util.ArrayList<>(java.util.Arrays.asList(shot.getPath()))));
		android.widget.GridView cells = (android.widget.GridView) publish.findViewById(R.id.gv_picture);
		android.widget.ImageView delete = (android.widget.ImageView) cells.getAdapter().getView(0, null, cells).findViewById(R.id.img_del);
		assertTrue(delete.getVisibility() == android.view.View.VISIBLE && delete.getDrawable() != null); // 删除 on the picked picture
		publish.findViewById(R.id.linear_selectCircle).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		AllCircleInfo groups = Robolectric.buildActivity(AllCircleInfo.class, pick).setup().get();
		android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) groups.findViewById(R.id.recyclerView);
		waitUntil(() -> list.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
			assertEquals("片区群" + i, name.getText().toString());
			list.getChildAt(i).findViewById(R.id.cb_select).performClick();
		}
		groups.findViewById(R.id.btn_file).performClick();
		shadowOf(publish).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(groups).getResultIntent());
		assertEquals("已选2个群", ((TextView) publish.findViewById(R.id.tv_circleSelectNum)).getText().toString());
		((EditText) publish.findViewById(R.id.edt_circleShare)).setText("月度促销方案");
		publish.findViewById(R.id.btn_file).performClick();

		waitUntil(publish::isFinishing);
		for (String id : ids) {
			JsonObject share = store.find("groupCircle", "groupId", id);
			assertEquals("月度促销方案", Store.text(share.get("content")));
			assertEquals("p4u61", Store.text(share.get("userid")));
		}
	}

	/** A file attached to a share (文件) shows on the group's shares page as a file row with its name, not as a picture. */
	@Test
	public void aFileSharedToAGroupShowsAsAFile() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u68");
		String id = createGroup("月报群", "", 1);
		CircleSharePublishActivity publish = Robolectric.buildActivity(CircleSharePublishActivity.class, new Intent().putExtra("groupId", id)).setup().get();
		publish.findViewById(R.id.img_file).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		java.io.File report = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "月报.pdf");
		java.nio.file.Files.write(report.toPath(), "%PDF".getBytes());
		shadowOf(publish).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("paths", new java.util.ArrayList<>(java.util.Collections.singletonList(report))));
		((EditText) publish.findViewById(R.id.edt_circleShare)).setText("本月月报");
		publish.findViewById(R.id.btn_file).performClick();
		waitUntil(publish::isFinishing);
		SingleCircleAllShareActivity activity = Robolectric.buildActivity(SingleCircleAllShareActivity.class,
				new Intent().putExtra("groupId", id)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_share);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		android.view.View row = shareRow(list);
		assertEquals(android.view.View.GONE, row.findViewById(R.id.img_simplePic).getVisibility());
		android.view.ViewGroup files = (android.view.ViewGroup) row.findViewById(R.id.recycler_file);
		assertEquals(1, files.getChildCount());
		assertEquals("月报.pdf", ((TextView) files.getChildAt(0).findViewById(R.id.tv_fileName)).getText().toString());
	}

	/** A share I published offers 删除 on the group's shares page, and deleting it there takes it out of the group. */
	@Test
	public void myShareCanBeDeletedFromTheGroupsShares() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u69");
		String id = createGroup("周报群", "", 1);
		CircleSharePublishActivity publish = Robolectric.buildActivity(CircleSharePublishActivity.class, new Intent().putExtra("groupId", id)).setup().get();
		((EditText) publish.findViewById(R.id.edt_circleShare)).setText("第一周周报");
		publish.findViewById(R.id.btn_file).performClick();
		waitUntil(publish::isFinishing);
		SingleCircleAllShareActivity activity = Robolectric.buildActivity(SingleCircleAllShareActivity.class,
				new Intent().putExtra("groupId", id)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_share);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		android.view.View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_deleteMyPubShare);
		assertEquals(android.view.View.VISIBLE, delete.getVisibility());
		delete.performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitUntil(() -> store.find("groupCircle", "content", "第一周周报") == null);
	}

	/** Liking a group share lists me among its likers; liking it again takes the like back. */
	@Test
	public void likeAndUnlikeAGroupShare() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u62");
		store.put("user", "{\"userid\":\"p4u62\",\"userNickName\":\"钱一\"}");
		String id = createGroup("开业群", "43,", 2);
		colleague("group/publishCircle.ctl?userid=43&groupId=" + id + "&content=" + java.net.URLEncoder.encode("新店开业", "UTF-8"));
		SingleCircleAllShareActivity activity = Robolectric.buildActivity(SingleCircleAllShareActivity.class,
				new Intent().putExtra("groupId", id)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_share);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.linear_praise).performClick();
		waitUntil(() -> "1".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_praiseNo)).getText().toString()));
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("钱一", ((TextView) row.findViewById(R.id.tv_praiseName)).getText().toString());
		assertTrue(row.findViewById(R.id.img_praise).isSelected());

		row.findViewById(R.id.linear_praise).performClick();
		waitUntil(() -> "0".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_praiseNo)).getText().toString()));
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.img_praise).isSelected());
		assertEquals(null, store.find("fmPraise", "fmId", Store.text(store.find("groupCircle", "groupId", id).get("fmId"))));
	}

	/** Signed in as a company's user (the demo user, enterpriseId 1), four new shares of a member in my group, pushed
	 *  while the 群组 tab is open, mark the group's row as having more than three unread once I tap the tab's new-share notice. */
	@Test
	public void pushedGroupSharesCountUnreadForACompanyUser() throws Exception {
		signInAsTheDemoUser();
		String id = createGroup("促销群", "43,", 2);
		ListView circles = groupTab();
		waitUntil(() -> circleRow(circles, "促销群") != null);
		assertEquals(android.view.View.GONE, circleRow(circles, "促销群").findViewById(R.id.img_overFiveNotice).getVisibility());
		fourSharesShowMoreThanThreeUnread(circles, id, "促销群", "端午促销");
		AppApplication.setCompanyId("-1");
	}

	/** A new share in my group, shown (its row open) once I tap the new-share notice, counts as read once, however often
	 *  its row is drawn again: four more shares pushed after it mark the row as having more than three unread. */
	@Test
	public void aShareSeenOnceLeavesTheNextSharesCountedUnread() throws Exception {
		signInAsTheDemoUser();
		String id = createGroup("陈列群", "43,", 2);
		ListView circles = groupTab();
		waitUntil(() -> circleRow(circles, "陈列群") != null);
		colleague("group/publishCircle.ctl?userid=43&groupId=" + id + "&content=" + java.net.URLEncoder.encode("堆头照片", "UTF-8"));
		waitUntil(() -> "1".equals(unread(id)));
		shareNotice(circles).performClick();
		waitUntil(() -> circleRow(circles, "陈列群") != null && "0".equals(unread(id))); // the row drawn once its new share is on the tab
		circleRow(circles, "陈列群"); // drawn again
		fourSharesShowMoreThanThreeUnread(circles, id, "陈列群", "堆头照片");
		AppApplication.setCompanyId("-1");
	}

	/** Four shares of member 43 in the group, pushed while the 群组 tab is open, count four unread, and once I tap the tab's
	 *  new-share notice the group's row shows more than three unread. */
	private static void fourSharesShowMoreThanThreeUnread(ListView circles, String id, String group, String content) throws Exception {
		for (int i = 1; i <= 4; i++) {
			colleague("group/publishCircle.ctl?userid=43&groupId=" + id + "&content=" + java.net.URLEncoder.encode(content + i, "UTF-8"));
		}
		waitUntil(() -> "4".equals(unread(id)));
		shareNotice(circles).performClick();
		waitUntil(() -> circleRow(circles, group).findViewById(R.id.img_overFiveNotice).getVisibility() == android.view.View.VISIBLE);
	}

	/** A group whose shares I folded away (tap its header) stays folded when its row is drawn anew, so a new share
	 *  pushed to it shows as one unread instead of counting as read unseen. */
	@Test
	public void aFoldedGroupStaysFoldedAndCountsItsNewShareUnread() throws Exception {
		signInAsTheDemoUser();
		String id = createGroup("督导群", "43,", 2);
		ListView circles = groupTab();
		waitUntil(() -> circleRow(circles, "督导群") != null);
		circleRow(circles, "督导群").findViewById(R.id.linear_controlShow).performClick();
		colleague("group/publishCircle.ctl?userid=43&groupId=" + id + "&content=" + java.net.URLEncoder.encode("新品陈列", "UTF-8"));
		waitUntil(() -> "1".equals(unread(id)));
		shareNotice(circles).performClick();
		waitUntil(() -> "新品陈列".equals(rowText(circleRow(circles, "督导群"), R.id.tv_content)));
		android.view.View row = circleRow(circles, "督导群");
		assertEquals(android.view.View.GONE, row.findViewById(R.id.linear_content).getVisibility());
		assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.noticeDrop).getVisibility());
		assertEquals("1", unread(id));
		AppApplication.setCompanyId("-1");
	}

	/** The demo user (a company's, enterpriseId 1) signs in on the login screen, which also connects the chat socket. */
	private static void signInAsTheDemoUser() throws Exception {
		com.dorvonor.china.jstx.activity.LoginActivity login = Robolectric.buildActivity(com.dorvonor.china.jstx.activity.LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> "1".equals(AppApplication.getCompanyId()));
	}

	/** The unread count the 群组 tab keeps for the group. */
	private static String unread(String groupId) {
		java.util.List<com.dorvonor.china.jstx.db.UserSetting> rows = com.dorvonor.china.jstx.db.UserSettingTable.selectMsgListFromArgs(
				RuntimeEnvironment.getApplication(), null, "groupId=?", new String[] { groupId }, null);
		return rows.isEmpty() ? null : rows.get(0).getTalkCount();
	}

	/** The 群组 tab's new-share notice. */
	private static android.view.View shareNotice(ListView circles) {
		android.view.View tab = circles;
		while (tab.findViewById(R.id.tv_shareNotice) == null) {
			tab = (android.view.View) tab.getParent();
		}
		return tab.findViewById(R.id.tv_shareNotice);
	}

	/** My comment on a group share, deleted (tap it › 删除), is gone when the page loads the group's shares anew. */
	@Test
	public void aDeletedCommentOnAGroupShareStaysGone() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u67");
		store.put("user", "{\"userid\":\"p4u67\",\"userNickName\":\"孙二\"}");
		String id = createGroup("巡店群", "43,", 2);
		colleague("group/publishCircle.ctl?userid=43&groupId=" + id + "&content=" + java.net.URLEncoder.encode("巡店照片", "UTF-8"));
		SingleCircleAllShareActivity activity = Robolectric.buildActivity(SingleCircleAllShareActivity.class,
				new Intent().putExtra("groupId", id)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_share);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.linear_comment).performClick();
		((EditText) activity.findViewById(R.id.edt_reply)).setText("已看");
		activity.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> commentText(shareRow(list)) != null);
		android.view.View row = list.getAdapter().getView(0, null, list); // bound again as the list scrolls back: one divider
		assertEquals(1, ((android.support.v7.widget.RecyclerView) list.getAdapter().getView(0, row, list).findViewById(R.id.recycler_comment)).getItemDecorationCount());
		((android.view.View) shareRow(list).findViewById(R.id.tv_reply).getParent()).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitUntil(() -> commentText(shareRow(list)) == null); // the page loads the shares anew after the delete
	}

	/** The first share of a group's shares page, laid out as on a phone screen. */
	private static android.view.View shareRow(ListView list) {
		android.view.View row = list.getAdapter().getView(0, null, list);
		row.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 720, row.getMeasuredHeight());
		return row;
	}

	/** A group's shares show how long ago each was published. */
	@Test
	public void aGroupShareShowsHowLongAgoItWasPublished() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u66");
		String id = createGroup("新品群", "43,", 2);
		colleague("group/publishCircle.ctl?userid=43&groupId=" + id + "&content=" + java.net.URLEncoder.encode("新品到店", "UTF-8"));
		SingleCircleAllShareActivity activity = Robolectric.buildActivity(SingleCircleAllShareActivity.class,
				new Intent().putExtra("groupId", id)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_share);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("1分钟前", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_publishTime)).getText().toString());
	}

	/** A friend's circle page shows their post with how long ago it was posted and its likers' names; my like is stored and comes back after them. */
	@Test
	public void likeAFriendsPost() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u63");
		SharedPrefereceHelper.putString("userNickName", "孙二");
		store.put("user", "{\"userid\":\"p4u63\",\"userNickName\":\"孙二\"}");
		String fiveMinutesAgo = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 300000));
		store.put("footprint", "{\"fmId\":\"p4fm3\",\"userId\":\"p4u64\",\"content\":\"样品到货\",\"imageUrl\":\"\",\"userNickName\":\"李三\",\"createTime\":\"" + fiveMinutesAgo + "\"}");
		store.put("fmPraise", "{\"fmId\":\"p4fm3\",\"userid\":\"p4u65\",\"userNickName\":\"周四\"}");
		Intent friend = new Intent().putExtra("friendId", "p4u64").putExtra("friendName", "李三");
		PartnerCircle activity = Robolectric.buildActivity(PartnerCircle.class, friend).setup().get();
		for (int button : new int[] { R.id.img_back, R.id.img_face, R.id.reply_img }) {
			assertTrue(((android.widget.ImageView) activity.findViewById(button)).getDrawable() != null);
		}
		ListView list = (ListView) activity.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(list, "样品到货") != null);
		assertEquals("周四", ((TextView) postRow(list, "样品到货").findViewById(R.id.isPraised)).getText().toString());
		assertEquals("5分钟前", ((TextView) postRow(list, "样品到货").findViewById(R.id.publishTime)).getText().toString());
		postRow(list, "样品到货").findViewById(R.id.publishPraise).performClick();
		waitUntil(() -> store.find("fmPraise", "userid", "p4u63") != null);
		assertEquals("p4fm3", Store.text(store.find("fmPraise", "userid", "p4u63").get("fmId")));

		PartnerCircle again = Robolectric.buildActivity(PartnerCircle.class, friend).setup().get();
		ListView reloaded = (ListView) again.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(reloaded, "样品到货") != null);
		android.view.View row = postRow(reloaded, "样品到货");
		assertEquals("周四,孙二", ((TextView) row.findViewById(R.id.isPraised)).getText().toString());
		assertTrue(row.findViewById(R.id.publishPraise).isSelected());
	}

	/** Signed in from the login screen, I open 分享 (the tab's underline moves under it); a colleague's new
	 *  partner-circle posts (two within one second) and new share in my group reach me by push: the open circle reloads
	 *  with the later post on top (the list taking most of the page), and the 群组 tab names the group that has a new share. */
	@Test
	public void aColleaguesPostAndShareReachMe() throws Exception {
		user("p4u71", "赵六");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(
				com.dorvonor.china.jstx.fragment.MainActivity_1.class, shadowOf(login).getNextStartedActivity()).setup().get();
		String group = createGroup("徽州推广群", "p4u71,", 2);
		main.findViewById(R.id.rel_shareMsg).performClick();
		android.view.animation.Transformation moved = new android.view.animation.Transformation();
		android.view.animation.Animation underline = main.findViewById(R.id.order_img_underline).getAnimation();
		underline.initialize(1, 1, 1, 1);
		underline.setStartTime(0);
		underline.getTransformation(1000, moved);
		float[] matrix = new float[9];
		moved.getMatrix().getValues(matrix);
		assertEquals(main.findViewById(R.id.rel_shareMsg).getLeft(), (int) matrix[android.graphics.Matrix.MTRANS_X]);
		ListView[] circle = new ListView[1];
		waitUntil(() -> (circle[0] = (ListView) main.findViewById(R.id.mPartnerCircleListView)) != null);

		colleague("partner/publishNews.ctl?userid=p4u71&content=" + java.net.URLEncoder.encode("样品到货", "UTF-8"));
		colleague("partner/publishNews.ctl?userid=p4u71&content=" + java.net.URLEncoder.encode("新品到店", "UTF-8"));
		waitUntil(() -> postRow(circle[0], "新品到店") != null);
		assertEquals("新品到店", ((TextView) circle[0].getAdapter().getView(1, null, circle[0]).findViewById(R.id.publishText)).getText().toString());
		assertTrue(circle[0].getHeight() > ((android.view.View) circle[0].getParent()).getHeight() / 2);
		main.findViewById(R.id.rel_groupChat).performClick();
		colleague("group/publishCircle.ctl?userid=p4u71&groupId=" + group + "&content=" + java.net.URLEncoder.encode("促销方案", "UTF-8"));
		waitUntil(() -> "徽州推广群有新的分享动态！！".equals(((TextView) main.findViewById(R.id.tv_shareNotice)).getText().toString()));
	}

	/** A request as the colleague's app sends it to the stand-in. */
	private static void colleague(String path) throws Exception {
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2736/jstx/" + path).openStream().close();
	}

	/** A picture post that only the chosen colleague may see (部分可见, on screen above the pictures) is stored
	 *  with that choice. */
	@Test
	public void aPostForAChosenColleagueReachesOnlyThem() throws Exception {
		SharedPrefereceHelper.putString("blocNo", "1");
		user("p4u81", "吴七");
		user("p4u82", "郑八");
		PublishImage publish = Robolectric.buildActivity(PublishImage.class, new Intent().putExtra("tv_talk", "1")).setup().get();
		android.view.View allow = publish.findViewById(R.id.radio_allow);
		int[] at = new int[2];
		allow.getLocationInWindow(at);
		assertTrue(at[1] + allow.getHeight() <= publish.getWindow().getDecorView().getHeight());
		assertTrue(((android.widget.ImageView) publish.findViewById(R.id.img_emoji)).getDrawable() != null);
		assertEquals("白板", ((TextView) ((android.view.ViewGroup) publish.findViewById(R.id.baiban_imge)).getChildAt(0)).getText().toString());
		((EditText) publish.findViewById(R.id.mPublishText)).setText("仅吴七可见的报价");
		allow.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(com.dorvonor.china.jstx.ZzjgPersonalCricleActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(publish).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("Val", "p4u81"));
		publish.findViewById(R.id.mPublishButton).performClick();

		waitUntil(publish::isFinishing);
		JsonObject post = store.find("footprint", "content", "仅吴七可见的报价");
		assertEquals("p4u81", Store.text(post.get("users")));
	}

	/** In a picture post the face panel's delete key takes the whole face before the caret, and a "]" with no face just goes. */
	@Test
	public void theFaceDeleteKeyOfAPicturePost() {
		PublishImage publish = Robolectric.buildActivity(PublishImage.class).setup().get();
		EditText text = (EditText) publish.findViewById(R.id.mPublishText);
		publish.findViewById(R.id.img_emoji).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView faces = (android.widget.GridView) ((android.view.ViewGroup) publish.findViewById(R.id.face_pager)).getChildAt(0);
		text.setText("好[f003]看");
		text.setSelection(7);
		faces.performItemClick(null, AppApplication.NUM, AppApplication.NUM);
		assertEquals("好看", text.getText().toString());
		text.setText("报价]");
		text.setSelection(3);
		faces.performItemClick(null, AppApplication.NUM, AppApplication.NUM);
		assertEquals("报价", text.getText().toString());
	}

	/** Me (41, 张三) as the stand-in knows me. */
	private void me() {
		SharedPrefereceHelper.putString("userNickName", "张三");
		user("41", "张三");
		store.find("user", "userid", "41").addProperty("userNickName", "张三");
	}

	/** A user of the company (another person's account). */
	private void user(String userid, String name) {
		if (store.find("user", "userid", userid) == null) {
			store.put("user", "{\"userid\":\"" + userid + "\",\"userNickName\":\"" + name + "\",\"userIcon\":\"\"}");
		}
	}

	/** A group created through CreateCircle with the ids ZzjgCricleActivity hands it; its id once its members are stored. */
	public static String createGroup(String name, String ids, int members) throws Exception {
		Store store = StubServer.store();
		CreateCircle activity = Robolectric.buildActivity(CreateCircle.class, new Intent().putExtra("ids", ids)).setup().get();
		((EditText) activity.findViewById(R.id.mCircleName)).setText(name);
		((EditText) activity.findViewById(R.id.mCircleIntroduction)).setText(name + "的介绍");
		activity.findViewById(R.id.mCreateButton).performClick();
		waitUntil(() -> store.find("group", "name", name) != null
				&& memberRows(Store.text(store.find("group", "name", name).get("id"))) == members && activity.isFinishing());
		return Store.text(store.find("group", "name", name).get("id"));
	}

	private static int memberRows(String groupId) {
		int n = 0;
		for (JsonObject row : StubServer.store().rows("groupMember")) {
			n += groupId.equals(Store.text(row.get("groupId"))) ? 1 : 0;
		}
		return n;
	}

	/** The member grid of the group's settings page (the founder's view: two buttons, then the members). */
	private static int memberCount(String groupId) throws Exception {
		CircleShareManagerActivity settings = Robolectric.buildActivity(CircleShareManagerActivity.class,
				new Intent().putExtra("groupId", groupId)).setup().get();
		android.widget.GridView grid = (android.widget.GridView) settings.findViewById(R.id.mCircleMemberList);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
		return grid.getAdapter().getCount();
	}

	/** The 群组 tab of the main screen: the list of my groups with their shares. */
	private static ListView groupTab() throws Exception {
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.rel_groupChat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView[] list = new ListView[1];
		waitUntil(() -> (list[0] = listOf(main.getWindow().getDecorView(), com.dorvonor.china.jstx.adapter.CircleShareShowAdapter.class)) != null);
		return list[0];
	}

	private static ListView listOf(android.view.View view, Class<?> adapter) {
		if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
			android.widget.ListAdapter a = ((ListView) view).getAdapter();
			if (a instanceof android.widget.HeaderViewListAdapter) {
				a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
			}
			if (adapter.isInstance(a)) {
				return (ListView) view;
			}
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			ListView found = listOf(((android.view.ViewGroup) view).getChildAt(i), adapter);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row of the 群组 tab that shows the group, laid out as on a phone screen. */
	private static android.view.View circleRow(ListView list, String group) {
		android.widget.ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.tv_circleName);
			if (name != null && group.equals(name.getText().toString())) {
				row.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
						android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
				row.layout(0, 0, 720, row.getMeasuredHeight());
				return row;
			}
		}
		return null;
	}

	/** On the 群组 tab, 收起 under one group's share folds away that share's comments only, not those of the other groups' shares. */
	@Test
	public void foldingAShareOfOneGroupLeavesTheOtherGroupsShares() throws Exception {
		me();
		user("p4u97", "冯七");
		for (String name : new String[] {"华南门店群", "华北门店群"}) {
			String id = createGroup(name, "p4u97,", 2);
			colleague("group/publishCircle.ctl?userid=p4u97&groupId=" + id + "&content=" + java.net.URLEncoder.encode(name + "陈列", "UTF-8"));
			colleague("group/groupCommentMsg.ctl?userid=p4u97&replyUserId=p4u97&pId=&content=ok&fmId="
					+ Store.text(store.find("groupCircle", "content", name + "陈列").get("fmId")));
		}
		ListView circles = groupTab();
		waitUntil(() -> commentText(circleRow(circles, "华南门店群")) != null && commentText(circleRow(circles, "华北门店群")) != null);
		circleRow(circles, "华南门店群").findViewById(R.id.tv_closeComment).performClick();
		assertEquals(android.view.View.GONE, circleRow(circles, "华南门店群").findViewById(R.id.linear_praiseAndComment).getVisibility());
		assertEquals(android.view.View.VISIBLE, circleRow(circles, "华北门店群").findViewById(R.id.linear_praiseAndComment).getVisibility());
	}

	/** The first comment line shown in a 群组 row. */
	private static String commentText(android.view.View row) {
		return rowText(row, R.id.tv_reply);
	}

	/** The text a 群组 row shows in one of its views (the newest share in tv_content), or null while there is none. */
	private static String rowText(android.view.View row, int id) {
		TextView text = row == null ? null : (TextView) row.findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_userName)).getText().toString();
	}

	/** Picks a December 2030 day in the date picker that the field opens. */
	private static void pickDate(android.app.Activity form, int field, String day) {
		form.findViewById(field).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("year", "2030").putExtra("month", "11").putExtra("day", day));
	}

	private static ListView activityList(android.view.View root) {
		return listOf(root, com.dorvonor.china.jstx.adapter.ActivetAdapter.class);
	}

	/** The user scrolls to the list's last row and lets go. */
	private static void scrollToEnd(ListView list) {
		android.widget.AbsListView.OnScrollListener listener = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
		int rows = list.getAdapter().getCount();
		listener.onScroll(list, 0, rows, rows);
		listener.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int activityRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView tv = row == null ? null : (TextView) row.findViewById(R.id.tv);
			if (tv != null && name.equals(tv.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static android.view.View postRow(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView content = (TextView) row.findViewById(R.id.publishText);
			if (content != null && text.equals(content.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** A pull-up at the end of a colleague's circle page, with no older post left, ends the loading: the loading row goes. */
	@Test
	public void aPullUpPastTheOldestPostEndsTheLoading() throws Exception {
		me();
		user("p4u97", "郑七");
		for (int i = 0; i < 20; i++) {
			colleague("partner/publishNews.ctl?userid=p4u97&content=old" + i);
		}
		PartnerCircle page = Robolectric.buildActivity(PartnerCircle.class, new Intent().putExtra("friendId", "p4u97").putExtra("friendName", "郑七")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(list, "old0") != null);
		pullUpAtTheEnd(list);
		waitUntil(() -> list.getFooterViewsCount() == 0);
	}

	/** The same on the circle of the main screen (圈子): a pull-up past the oldest post takes the loading row away. */
	@Test
	public void aPullUpPastTheCirclesOldestPostEndsTheLoading() throws Exception {
		me();
		user("p4u97", "郑七");
		for (int i = 0; i < 20; i++) {
			colleague("partner/publishNews.ctl?userid=p4u97&content=old" + i);
		}
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.rel_shareMsg).performClick();
		ListView[] circle = new ListView[1];
		waitUntil(() -> (circle[0] = (ListView) main.findViewById(R.id.mPartnerCircleListView)) != null && postRow(circle[0], "old0") != null);
		pullUpAtTheEnd(circle[0]);
		waitUntil(() -> circle[0].getFooterViewsCount() == 0);
	}

	/** A colleague's circle page pulled down just until its refresh row is all shown and let go loads anew: a post made
	 *  since it opened shows. */
	@Test
	public void aPullDownJustToTheRefreshRowReloads() throws Exception {
		me();
		user("p4u94", "王九");
		colleague("partner/publishNews.ctl?userid=p4u94&content=first");
		PartnerCircle page = Robolectric.buildActivity(PartnerCircle.class, new Intent().putExtra("friendId", "p4u94").putExtra("friendName", "王九")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(list, "first") != null);
		colleague("partner/publishNews.ctl?userid=p4u94&content=second");
		int pull = 3 * page.findViewById(R.id.refresh).getMeasuredHeight(); // the list moves the row a third of the finger's way
		long time = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_MOVE, 10, 100 + pull, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, 10, 100 + pull, 0));
		waitUntil(() -> postRow(list, "second") != null);
	}

	/** A circle refresh broadcast without a new post adds no row, and only this app can send it. */
	@Test
	public void aCircleRefreshWithoutAPostAddsNoRow() throws Exception {
		me();
		user("p4u93", "钱八");
		colleague("partner/publishNews.ctl?userid=p4u93&content=first");
		PartnerCircle page = Robolectric.buildActivity(PartnerCircle.class, new Intent().putExtra("friendId", "p4u93").putExtra("friendName", "钱八")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(list, "first") != null);
		int rows = list.getAdapter().getCount();
		page.sendBroadcast(new Intent("com.dorvonor.partnercircle.listrefresh"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, list.getAdapter().getCount());
		java.util.List<Integer> flags = new java.util.ArrayList<>();
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction("com.dorvonor.partnercircle.listrefresh")) {
				flags.add(w.flags & android.content.Context.RECEIVER_NOT_EXPORTED);
			}
		}
		assertEquals(java.util.Collections.singletonList(android.content.Context.RECEIVER_NOT_EXPORTED), flags);
	}

	/** The user scrolls a circle list to its last row and pulls it up past the end. */
	private static void pullUpAtTheEnd(ListView list) throws Exception {
		int rows = list.getAdapter().getCount();
		list.setSelection(rows - 1);
		waitUntil(() -> list.getLastVisiblePosition() == rows - 1);
		long time = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 10, 600, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.setSelection(rows);
		waitUntil(() -> list.getLastVisiblePosition() == rows);
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** On a colleague's own circle page a post of a year ago, on today's day of the month, shows its day and month, not 今天. */
	@Test
	public void aPostOfAnEarlierYearIsNotMarkedToday() throws Exception {
		user("p4u87", "冯七");
		colleague("partner/publishNews.ctl?userid=p4u87&content=" + java.net.URLEncoder.encode("去年今日", "UTF-8"));
		store.find("footprint", "content", "去年今日").addProperty("createTime",
				java.time.LocalDateTime.now().minusYears(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		PartnerCirclePersonal page = Robolectric.buildActivity(PartnerCirclePersonal.class, new Intent().putExtra("friendId", "p4u87").putExtra("friendName", "冯七")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.mPartnerCirclePersonalListView);
		android.view.View[] row = new android.view.View[1];
		waitUntil(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				android.view.View view = list.getAdapter().getView(i, null, list);
				TextView text = view == null ? null : (TextView) view.findViewById(R.id.textContent);
				if (text != null && "去年今日".equals(text.getText().toString())) {
					row[0] = view;
				}
			}
			return row[0] != null;
		});
		assertEquals(android.view.View.VISIBLE, row[0].findViewById(R.id.date).getVisibility());
		assertFalse(row[0].findViewById(R.id.today).getVisibility() == android.view.View.VISIBLE);
	}

	/** The main screen sent to the background and back, a new share pushed to my group counts once as unread. */
	@Test
	public void aShareAfterTheAppCameBackCountsOnce() throws Exception {
		signInAsTheDemoUser();
		String id = createGroup("理货群", "43,", 2);
		org.robolectric.android.controller.ActivityController<com.dorvonor.china.jstx.fragment.MainActivity_1> main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup();
		main.get().findViewById(R.id.rel_groupChat).performClick();
		waitUntil(() -> listOf(main.get().getWindow().getDecorView(), com.dorvonor.china.jstx.adapter.CircleShareShowAdapter.class) != null);
		main.pause().stop().restart().start().resume();
		colleague("group/publishCircle.ctl?userid=43&groupId=" + id + "&content=" + java.net.URLEncoder.encode("货架照片", "UTF-8"));
		waitUntil(() -> unread(id) != null && !"0".equals(unread(id)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", unread(id));
		AppApplication.setCompanyId("-1");
	}
}
