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
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.LivingServiceModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class P4JobsTest {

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

	/** D1: a new group is stored with its founder, and the chosen members (as ZzjgCricleActivity lists them) are invited into it. */
	@Test
	public void createCircleStoresTheGroupAndInvitesTheMembers() throws Exception {
		CreateCircle activity = Robolectric.buildActivity(CreateCircle.class,
				new Intent().putExtra("ids", "p4u42,p4u43,")).setup().get();
		((EditText) activity.findViewById(R.id.mCircleName)).setText("华东销售群");
		((EditText) activity.findViewById(R.id.mCircleIntroduction)).setText("华东区的同事");
		activity.findViewById(R.id.mCreateButton).performClick();

		waitUntil(() -> store.find("groupMember", "memberId", "p4u43") != null);
		JsonObject group = store.find("group", "name", "华东销售群");
		assertEquals("41", Store.text(group.get("founderId")));
		assertEquals("华东区的同事", Store.text(group.get("groupDesc")));
		assertEquals(Store.text(group.get("id")), Store.text(store.find("groupMember", "memberId", "p4u42").get("groupId")));
		assertEquals(Store.text(group.get("id")), Store.text(store.find("groupMember", "memberId", "p4u43").get("groupId")));
		assertTrue(activity.isFinishing());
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

	/** D3: renaming a group changes its stored name and hands the name back. */
	@Test
	public void renameCircleIsStored() throws Exception {
		JsonObject group = store.put("group", "{\"name\":\"旧群名\",\"founderId\":\"41\"}");
		String id = Store.text(group.get("id"));
		ChangeCircleName activity = Robolectric.buildActivity(ChangeCircleName.class,
				new Intent().putExtra("CircleID", id)).setup().get();
		((EditText) activity.findViewById(R.id.mCircleName)).setText("新群名");
		activity.findViewById(R.id.mCreateButton).performClick();

		waitUntil(activity::isFinishing);
		assertEquals("新群名", Store.text(store.find("group", "id", id).get("name")));
		assertEquals("新群名", shadowOf(activity).getResultIntent().getStringExtra("CircleName"));
	}

	/** D4: one group's shares are listed, and a comment on a share is stored for it. */
	@Test
	public void commentOnAGroupShare() throws Exception {
		store.put("groupMember", "{\"groupId\":\"p4g4\",\"memberId\":\"41\",\"role\":\"0\"}");
		store.put("groupCircle", "{\"groupId\":\"p4g4\",\"fmId\":\"p4f4\",\"content\":\"周报已上传\",\"userId\":\"43\",\"userNickName\":\"王五\"}");
		SingleCircleAllShareActivity activity = Robolectric.buildActivity(SingleCircleAllShareActivity.class,
				new Intent().putExtra("groupId", "p4g4").putExtra("groupName", "华东销售群")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_share);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.linear_comment).performClick();
		((EditText) activity.findViewById(R.id.edt_reply)).setText("收到");
		activity.findViewById(R.id.btn_send).performClick();

		waitUntil(() -> store.find("groupComment", "fmId", "p4f4") != null);
		JsonObject comment = store.find("groupComment", "fmId", "p4f4");
		assertEquals("收到", Store.text(comment.get("content")));
		assertEquals("41", Store.text(comment.get("userid")));
	}

	/** D3: the join requests of a group are listed, and agreeing marks the request. */
	@Test
	public void agreeToAJoinRequest() throws Exception {
		store.put("groupApply", "{\"groupId\":\"p4g5\",\"userId\":\"p4u44\",\"userid\":\"p4u44\",\"userNickName\":\"赵六\",\"userIcon\":\"\"}");
		CircleCheckApply activity = Robolectric.buildActivity(CircleCheckApply.class,
				new Intent().putExtra("CircleID", "p4g5").putExtra("msgId", "1")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.mListView);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("赵六", ((TextView) row.findViewById(R.id.name)).getText().toString());
		TextView agree = (TextView) row.findViewById(R.id.agreebtn);
		agree.performClick();
		assertEquals("已同意", agree.getText().toString());
		assertFalse(agree.isEnabled());
		waitUntil(() -> "true".equals(Store.text(store.find("groupApply", "userId", "p4u44").get("flag"))));
	}

	/** D6: a text post goes to the partner circle and comes back to the circle screen. */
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

	/** D7: quitting an association removes the membership and closes the page. */
	@Test
	public void quitAnAssociation() throws Exception {
		store.put("associationMember", "{\"vaId\":\"p4va72\",\"userid\":\"41\"}");
		com.dorvonor.china.jstx.model.CommunityModel cm = new com.dorvonor.china.jstx.model.CommunityModel();
		cm.setCommunityId("p4va72");
		cm.setCommunityName("读书会");
		LogoutCommunity activity = Robolectric.buildActivity(LogoutCommunity.class,
				new Intent().putExtra("cm", cm)).setup().get();
		activity.findViewById(R.id.applylogout).performClick();
		waitUntil(activity::isFinishing);
		assertEquals(null, store.find("associationMember", "vaId", "p4va72"));
	}

	/** D8: the recommended shops are listed, and a tap opens the shop's page. */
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

	/** A followed shop is unfollowed by the same button. */
	@Test
	public void unfollowAFollowedShop() throws Exception {
		JsonObject shop = store.put("shop", "{\"shopName\":\"洗衣店\",\"shopAddress\":\"长宁路2号\",\"flag\":\"1\"}");
		LivingServiceModel model = new LivingServiceModel();
		model.setId(Store.text(shop.get("id")));
		model.setShopName("洗衣店");
		LivingServiceinfo activity = Robolectric.buildActivity(LivingServiceinfo.class,
				new Intent().putExtra("am", model)).setup().get();
		TextView care = (TextView) activity.findViewById(R.id.care);
		waitUntil(() -> "取消关注".equals(care.getText().toString()));
		care.performClick();
		waitUntil(() -> "关注".equals(care.getText().toString()));
		assertEquals("0", Store.text(store.find("shopFocus", "shopId", Store.text(shop.get("id"))).get("flag")));
	}

	/** D4: a share published to a group is stored for that group. */
	@Test
	public void publishAShareToAGroup() throws Exception {
		CircleSharePublishActivity activity = Robolectric.buildActivity(CircleSharePublishActivity.class,
				new Intent().putExtra("groupId", "p4g6")).setup().get();
		((EditText) activity.findViewById(R.id.edt_circleShare)).setText("新品价目表");
		activity.findViewById(R.id.btn_file).performClick();

		waitUntil(activity::isFinishing);
		JsonObject share = store.find("groupCircle", "content", "新品价目表");
		assertEquals("p4g6", Store.text(share.get("groupId")));
		assertEquals("41", Store.text(share.get("userid")));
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

	/** D3: the group's administrators are listed, and removing one makes them a plain member. */
	@Test
	public void removeAnAdministrator() throws Exception {
		store.put("groupMember", "{\"groupId\":\"p4g7\",\"memberId\":\"p4u45\",\"role\":\"1\",\"userName\":\"孙七\",\"userIcon\":\"\",\"groupNickName\":\"\"}");
		store.put("groupMember", "{\"groupId\":\"p4g7\",\"memberId\":\"p4u46\",\"role\":\"0\",\"userName\":\"周八\",\"userIcon\":\"\",\"groupNickName\":\"\"}");
		ManagerGroupActivity activity = Robolectric.buildActivity(ManagerGroupActivity.class,
				new Intent().putExtra("groupId", "p4g7")).setup().get();
		TextView count = (TextView) activity.findViewById(R.id.tv_manger_managerGroup);
		waitUntil(() -> "管理员(1/10)".equals(count.getText().toString()));
		ListView list = (ListView) activity.findViewById(R.id.lv_managerGroup);
		activity.findViewById(R.id.btn_file).performClick();
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("孙七", ((TextView) row.findViewById(R.id.tv_userName)).getText().toString());
		row.findViewById(R.id.tv_remove).performClick();

		waitUntil(() -> "管理员(0/10)".equals(count.getText().toString()));
		assertEquals("0", Store.text(store.find("groupMember", "memberId", "p4u45").get("role")));
	}

	/** D7: a searched association opens with its activities, and a join request is stored. */
	@Test
	public void searchAnAssociationAndApplyToJoin() throws Exception {
		store.put("association", "{\"vaId\":\"p4va71\",\"vaName\":\"爱心助老协会\",\"vaImg\":\"\",\"vaDetail\":\"探访老人\",\"vaSlogan\":\"老有所依\"}");
		store.put("activity", "{\"vaId\":\"p4va71\",\"acId\":\"81\",\"acName\":\"重阳探访\",\"acArea\":\"静安\",\"acEndTime\":\"2026-10-30\",\"acStatus\":\"1\",\"acBeginTime\":\"2026-10-29\"}");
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
	}

	/** D8: following a shop from its detail page stores the follow. */
	@Test
	public void followAShop() throws Exception {
		JsonObject shop = store.put("shop", "{\"shopName\":\"好邻居超市\",\"shopIntroduction\":\"社区便利店\",\"shopAddress\":\"长宁路1号\",\"flag\":\"0\"}");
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
	}

	/** D2: from the main screen's menu a group is found by name, its page shows founder and members, a member's profile offers to add a non-friend, and a join request is stored. */
	@Test
	public void findAGroupAndAskToJoin() throws Exception {
		store.put("user", "{\"userid\":\"p4u51\",\"username\":\"13900000051\",\"userNickName\":\"郑十\",\"userIcon\":\"\",\"userMobilephone\":\"13900000051\",\"userSex\":\"0\"}");
		store.put("friend", "{\"userid\":\"p4u51\",\"ownerId\":\"p4u59\"}");
		JsonObject group = store.put("group", "{\"name\":\"西南渠道群\",\"groupHeadImgUrl\":\"\",\"founderId\":\"p4u51\",\"groupDesc\":\"西南区渠道\"}");
		String id = Store.text(group.get("id"));
		store.put("groupMember", "{\"groupId\":\"" + id + "\",\"memberId\":\"p4u51\",\"userId\":\"p4u51\",\"role\":\"2\",\"userNickName\":\"郑十\"}");
		com.dorvonor.china.jstx.fragment.MainActivity_1 main = Robolectric.buildActivity(com.dorvonor.china.jstx.fragment.MainActivity_1.class).setup().get();
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mSearchCircle1).performClick();
		SearchCircles search = Robolectric.buildActivity(SearchCircles.class, shadowOf(main).getNextStartedActivity()).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.searchContent);
		keyword.setText("西南");
		keyword.onEditorAction(0);
		ListView list = (ListView) search.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);

		ApplyCircleInfo info = Robolectric.buildActivity(ApplyCircleInfo.class, shadowOf(search).getNextStartedActivity()).setup().get();
		TextView join = (TextView) info.findViewById(R.id.applyJoin);
		waitUntil(() -> "西南渠道群".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
		assertEquals("申请加入", join.getText().toString());
		assertEquals("西南区渠道", ((TextView) info.findViewById(R.id.communityINfo)).getText().toString());
		assertEquals("郑十", ((TextView) info.findViewById(R.id.tv_groupManagerName)).getText().toString());
		android.widget.GridView members = (android.widget.GridView) info.findViewById(R.id.gv_groupMember);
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
		waitUntil(() -> store.find("groupApply", "groupId", id) != null);
		assertEquals("41", Store.text(store.find("groupApply", "groupId", id).get("userId")));
	}

	/** A profile that my friend rows hold shows the friend's part and opens the chat with them. */
	@Test
	public void aFriendsProfileOpensTheChat() throws Exception {
		store.put("user", "{\"userid\":\"p4u53\",\"username\":\"13900000053\",\"userNickName\":\"吴九\",\"userIcon\":\"\",\"userMobilephone\":\"13900000053\",\"userSex\":\"1\"}");
		store.put("friend", "{\"userid\":\"p4u53\",\"ownerId\":\"41\"}");
		FriendInfoActivity1 profile = Robolectric.buildActivity(FriendInfoActivity1.class, new Intent().putExtra("cUserId", "p4u53")).setup().get();
		TextView chat = (TextView) profile.findViewById(R.id.intoChat);
		waitUntil(chat::hasOnClickListeners);
		assertEquals(android.view.View.VISIBLE, profile.findViewById(R.id.linear_friend).getVisibility());
		chat.performClick();
		Intent open = shadowOf(profile).getNextStartedActivity();
		assertEquals(PrivQunMsgDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("p4u53", ((com.dorvonor.china.jstx.model.FriendModel) open.getSerializableExtra("FriendModel")).getFromUserId());
	}

	/** A member's group page opens the group chat instead of asking to join. */
	@Test
	public void aMemberEntersTheGroupChat() throws Exception {
		JsonObject group = store.put("group", "{\"name\":\"成员群\",\"founderId\":\"p4u52\"}");
		String id = Store.text(group.get("id"));
		store.put("groupMember", "{\"groupId\":\"" + id + "\",\"memberId\":\"41\",\"userId\":\"41\",\"role\":\"0\"}");
		ApplyCircleInfo info = Robolectric.buildActivity(ApplyCircleInfo.class, new Intent().putExtra("circleId", id)).setup().get();
		TextView join = (TextView) info.findViewById(R.id.applyJoin);
		waitUntil(() -> "进入群聊".equals(join.getText().toString()));
		assertEquals("暂无圈子介绍", ((TextView) info.findViewById(R.id.communityINfo)).getText().toString());
		join.performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(PrivQunMsgDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id, ((com.dorvonor.china.jstx.model.FriendModel) chat.getSerializableExtra("FriendModel")).getGroupId());
	}

	/** D4: a share is published to the groups picked from my groups list, one stored share per group. */
	@Test
	public void publishAShareToThePickedGroups() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u61");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = Store.text(store.put("group", "{\"name\":\"片区群" + i + "\"}").get("id"));
			store.put("groupMember", "{\"groupId\":\"" + ids[i] + "\",\"memberId\":\"p4u61\",\"role\":\"0\"}");
		}
		CircleSharePublishActivity publish = Robolectric.buildActivity(CircleSharePublishActivity.class).setup().get();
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

	/** D4: liking a group share lists me among its likers; liking it again takes the like back. */
	@Test
	public void likeAndUnlikeAGroupShare() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u62");
		store.put("user", "{\"userid\":\"p4u62\",\"userNickName\":\"钱一\"}");
		store.put("groupMember", "{\"groupId\":\"p4g9\",\"memberId\":\"p4u62\",\"role\":\"0\"}");
		store.put("groupCircle", "{\"groupId\":\"p4g9\",\"fmId\":\"p4f9\",\"content\":\"新店开业\",\"userId\":\"43\"}");
		SingleCircleAllShareActivity activity = Robolectric.buildActivity(SingleCircleAllShareActivity.class,
				new Intent().putExtra("groupId", "p4g9")).setup().get();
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
		assertEquals(null, store.find("fmPraise", "fmId", "p4f9"));
	}

	/** D5: a friend's circle page shows their post with its likers' names; my like is stored and comes back after them. */
	@Test
	public void likeAFriendsPost() throws Exception {
		SharedPrefereceHelper.putString("userid", "p4u63");
		SharedPrefereceHelper.putString("userNickName", "孙二");
		store.put("user", "{\"userid\":\"p4u63\",\"userNickName\":\"孙二\"}");
		store.put("footprint", "{\"fmId\":\"p4fm3\",\"userId\":\"p4u64\",\"content\":\"样品到货\",\"imageUrl\":\"\",\"userNickName\":\"李三\"}");
		store.put("fmPraise", "{\"fmId\":\"p4fm3\",\"userid\":\"p4u65\",\"userNickName\":\"周四\"}");
		Intent friend = new Intent().putExtra("friendId", "p4u64").putExtra("friendName", "李三");
		PartnerCircle activity = Robolectric.buildActivity(PartnerCircle.class, friend).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.mPartnerCircleListView);
		waitUntil(() -> postRow(list, "样品到货") != null);
		assertEquals("周四", ((TextView) postRow(list, "样品到货").findViewById(R.id.isPraised)).getText().toString());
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
}
