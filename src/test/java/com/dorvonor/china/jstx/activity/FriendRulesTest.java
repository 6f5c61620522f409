/*
 * Robolectric tests that run contact and group screens against a stub server, which is started and
 * seeded through its Store before each test, with user "1" signed in. Some tests click through a
 * screen and poll with waitUntil (from ProfileJobsTest) until an asynchronous answer shows. Others
 * hand a hand-built NBRequest straight to parseResponse, so no request goes out. Each test checks
 * one rule: you can't add yourself, answers without a code keep their screens up, a refused add
 * shows no success, clearing your position blanks it, and the default and blacklist groups stay
 * fixed.
 */
package com.dorvonor.china.jstx.activity;

import static com.dorvonor.china.jstx.activity.ProfileJobsTest.rowWith;
import static com.dorvonor.china.jstx.activity.ProfileJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Store;
import stubserver.StubServer;

/** The rules the contact jobs rest on: who may be added, and which groups may change. */
@RunWith(RobolectricTestRunner.class)
public class FriendRulesTest {

	/**
	 * Handle on the stub server's tables, used both to seed rows and to read back what the screens
	 * stored.
	 */
	private Store store;

	@Before
	public void setUp() {
		StubServer.start();
		store = StubServer.store();
		// The signed-in id is written to shared preferences and to the app's user object, so code
		// reading either one sees user 1.
		SharedPrefereceHelper.putString("userid", "1");
		AppApplication.getIUserVo().setUserid("1");
	}

	@Test
	public void searchRefusesYourselfAndOpensAFriendsProfile() throws Exception {
		String friend = FriendJobsTest.registered("13800000021", "冯老友");
		FriendJobsTest.befriend("13800000021", friend);
		// The nickname is the search term and the id is the signed-in id 1, so the single search
		// result is the user themself.
		store.put("user", "{\"userid\":\"1\",\"userNickName\":\"冯自己\"}");
		NewFriendActivity search = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		final ListView results = (ListView) search.findViewById(R.id.lv_searchList);

		((EditText) search.findViewById(R.id.searchContent)).setText("冯自己");
		search.findViewById(R.id.search_friend).performClick();
		// The search answer comes in asynchronously, so poll until its one row is listed.
		waitUntil(() -> results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		assertEquals("不能添加自己为好友！", ShadowToast.getTextOfLatestToast());
		// Refusing yourself must open no activity at all.
		assertNull(shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.searchContent)).setText("冯老友");
		search.findViewById(R.id.search_friend).performClick();
		// rowWith gives the index of the row with that name, so waiting for 0 makes sure the click
		// at position 0 lands on the friend.
		waitUntil(() -> rowWith(results, R.id.tv_name, "冯老友") == 0);
		results.performItemClick(null, 0, 0);
		// The profile opens after another asynchronous step, so peek without consuming until it is
		// there, then take it with getNextStartedActivity.
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend, ((FriendModel) profile.getSerializableExtra("vo")).getUserid());
	}

	/** A search answer that carries no code leaves the 添加伙伴 screen up. */
	@Test
	public void searchAnswerWithoutCodeKeepsTheScreen() {
		NewFriendActivity search = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		com.dorvonor.china.jstx.network.NBRequest answer = new com.dorvonor.china.jstx.network.NBRequest();
		answer.setUrl("friend/searchFriendsList.ctl");
		// The body is set by reflection because nothing was fetched; it holds a body array but no
		// "code" field.
		org.robolectric.util.ReflectionHelpers.setField(answer, "m_Body", "{\"body\":[]}");
		search.parseResponse(answer);
		assertEquals(false, search.isFinishing());
	}

	/** 新的朋友: a colleague's request the server refuses to add (code 1) shows no 添加成功. */
	@Test
	public void refusedColleagueAddShowsNoSuccess() {
		NewPartnershipActivity requests = Robolectric.buildActivity(NewPartnershipActivity.class).setup().get();
		com.dorvonor.china.jstx.network.NBRequest answer = new com.dorvonor.china.jstx.network.NBRequest();
		org.robolectric.util.ReflectionHelpers.setField(answer, "m_Body", "{\"code\":\"1\",\"message\":\"没有找到记录\"}");
		requests.parseResponse(answer);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** An answer without a code leaves the phone-book, org-chart and week-report screens up. */
	@Test
	public void answersWithoutCodeKeepTheirScreens() {
		// The phone-book screen reads contacts, so an empty contacts provider is registered before
		// it is built.
		Robolectric.setupContentProvider(FriendJobsTest.EmptyPhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		com.dorvonor.china.jstx.network.NBRequest answer = new com.dorvonor.china.jstx.network.NBRequest();
		org.robolectric.util.ReflectionHelpers.setField(answer, "m_Body", "{\"body\":[]}");
		// One code-less answer is given to all three screens in turn, and each must stay open.
		for (NBActivity screen : new NBActivity[] { Robolectric.buildActivity(RightAddFriendPhoneActivity.class).setup().get(),
				Robolectric.buildActivity(com.dorvonor.china.jstx.ZzjgPersonalCricleActivity.class).setup().get(),
				Robolectric.buildActivity(AddWeekWorkTableActivity.class).setup().get() }) {
			screen.parseResponse(answer);
			assertEquals(false, screen.isFinishing());
		}
	}

	/** 清除位置 forgets my stored position. */
	@Test
	public void clearedPositionIsNoLongerNearby() throws Exception {
		// These system properties supply the position the nearby screen uploads; the finally block
		// clears them so later tests don't see them.
		System.setProperty("jstx.location.lat", "23.12");
		System.setProperty("jstx.location.lng", "113.36");
		try {
			NearPeopleActivity nearby = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
			final JsonObject me = store.find("user", "userid", "1");
			// A latitude of "23.12" on user 1 shows the position was stored before it is cleared.
			waitUntil(() -> "23.12".equals(Store.text(me.get("latitude"))));
			nearby.findViewById(R.id.set).performClick();
			// The clear_address button lives in the popup window that the set button opens.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.clear_address).performClick();
			waitUntil(nearby::isFinishing);
			// After clearing, the stored latitude reads as an empty string.
			assertEquals("", Store.text(me.get("latitude")));
		} finally {
			System.clearProperty("jstx.location.lat");
			System.clearProperty("jstx.location.lng");
		}
	}

	@Test
	public void defaultAndBlacklistGroupsStayAsTheyAre() throws Exception {
		ArrayList<GroupModel> groups = new ArrayList<GroupModel>();
		// Each triple is id, title and type, giving one group titled 我的好友 with type "0" and one
		// titled 黑名单 with type "9".
		for (String[] g : new String[][] { { "2201", "我的好友", "0" }, { "2202", "黑名单", "9" } }) {
			GroupModel group = new GroupModel();
			group.setCategroyid(g[0]);
			group.setTitle(g[1]);
			group.setType(g[2]);
			groups.add(group);
		}
		GroupManageActivity manage = Robolectric.buildActivity(GroupManageActivity.class,
				new Intent().putExtra("fans", "2").putExtra("gruopList", groups)).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.grouplist);
		// A long press on either row must give the not-editable toast.
		for (int i = 0; i < 2; i++) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
			assertEquals("该分组不可编辑、修改！", ShadowToast.getTextOfLatestToast());
		}
		// No edit dialog may open for either group.
		assertNull(ShadowDialog.getLatestDialog());

		FriendGrapActivity1 move = Robolectric.buildActivity(FriendGrapActivity1.class, // my groups as my registration made them
				new Intent().putExtra("friendid", "22").putExtra("groupid", "1000000")).setup().get();
		final ListView targets = (ListView) move.findViewById(R.id.grouplist);
		// Wait until the move targets have loaded; 我的好友 must be listed, while 黑名单 (index -1) must
		// not be.
		waitUntil(() -> rowWith(targets, R.id.item_groupname, "我的好友") >= 0);
		assertEquals(-1, rowWith(targets, R.id.item_groupname, "黑名单"));
	}
}
