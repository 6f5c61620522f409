/*
 * Drives the app's contact screens under Robolectric against the StubServer started before each
 * test, and checks each outcome both on screen and in the server's Store rows. The helper
 * registered() creates users as their own app would, over the chat socket. The helper redHead()
 * gives a user a head picture that the red() check can detect. The helper befriend() makes a
 * friendship by running the search screens and then sending the accept request directly. The
 * helpers choose, groupIndex and rowWith find rows by their shown text. Requests answer on other
 * threads, so each screen result is awaited with waitUntil. The acting user is switched by
 * rewriting the "userid" preference, so a step that acts as some user must come after that
 * preference names him.
 */
package com.dorvonor.china.jstx.activity;

import static com.dorvonor.china.jstx.activity.ProfileJobsTest.rowWith;
import static com.dorvonor.china.jstx.activity.ProfileJobsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.ClienteleFragment;
import com.dorvonor.china.jstx.LoginService;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgCricleActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;
import com.dorvonor.china.jstx.fragment.ZZJGFragment;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import stubserver.Store;
import stubserver.StubServer;

/**
 * The contact jobs through their own screens against the stand-in server: friend groups, moving a
 * friend, adding a friend found by search, accepting one, people nearby and the org chart.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/**
	 * Store of the server started in setUp; tests read and seed its rows (friendGroup, friend,
	 * friendApply, user and so on) through it.
	 */
	private Store store;

	/**
	 * Runs before each test: starts the server and signs in as user "1". The preference and the
	 * application's user object are both set, so screens that read either one agree on who is
	 * signed in.
	 */
	@Before
	public void setUp() {
		StubServer.start();
		store = StubServer.store();
		SharedPrefereceHelper.putString("userid", "1");
		AppApplication.getIUserVo().setUserid("1");
	}

	/**
	 * Clicks the group row whose name text equals title. It waits until the row appears, because
	 * group lists fill in asynchronously. The row is looked up again after the wait, and a fresh
	 * view from the adapter is passed as the clicked view.
	 */
	private static void choose(ListView groups, String title) throws Exception {
		waitUntil(() -> rowWith(groups, R.id.item_groupname, title) >= 0);
		int row = rowWith(groups, R.id.item_groupname, title);
		groups.performItemClick(groups.getAdapter().getView(row, null, groups), row, row);
	}

	/**
	 * Hosts a new FriendsListFragment in a bare FragmentActivity. commitNow makes the fragment's
	 * view exist on return, so callers can call getView() at once. Each call builds a new host, so
	 * the fragment loads its data anew.
	 */
	private static FriendsListFragment contacts() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FriendsListFragment fragment = new FriendsListFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/**
	 * The contacts tree is the ExpandableListView with the platform list id inside the fragment's
	 * view; it is null-safe only after contacts() has committed the fragment.
	 */
	private static ExpandableListView tree(FriendsListFragment fragment) {
		return (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
	}

	/** 分组管理 from the contacts tab: two new groups show in the tree, and one of them is deleted; 我的圈子 opens the circles. */
	@Test
	public void groupManageFromTheContactsTab() throws Exception {
		// The contacts fragment is created again after the groups are added, so the tree is
		// checked from a fresh load and not from state held by the first fragment.
		addGroups("同学", "球友");

		FriendsListFragment again = contacts();
		waitUntil(() -> groupIndex(tree(again), "球友") >= 0);
		assertTrue(groupIndex(tree(again), "同学") >= 0);
		again.getView().findViewById(R.id.rl_groupmanage).performClick();
		// The manage screen is started from the intent the contacts tab actually fired, so it gets
		// whatever extras the tab passes.
		GroupManageActivity manageAgain = Robolectric.buildActivity(GroupManageActivity.class,
				shadowOf(again.getActivity()).getNextStartedActivity()).setup().get();
		ListView groups = (ListView) manageAgain.findViewById(R.id.grouplist);
		int row = rowWith(groups, R.id.item_groupname, "同学");
		groups.getAdapter().getView(row, null, groups).findViewById(R.id.delete).performClick();
		// Deleting asks for confirmation first; the latest dialog's ok button confirms, and the
		// group row disappearing from the Store shows that the request went through.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitUntil(() -> store.find("friendGroup", "title", "同学") == null);
		assertNotNull(store.find("friendGroup", "title", "球友"));

		again.getView().findViewById(R.id.rl_group).performClick();
		assertEquals(CircleManger.class.getName(), shadowOf(again.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}

	/** 分组管理 of the company's customers (fans): a group that holds a customer is deleted, and he moves to the group picked. */
	@Test
	public void deletedCustomerGroupMovesItsCustomers() throws Exception {
		// Two customer groups of type "1" and one fan in the first group. The second group is the
		// target to which the fan is expected to move.
		store.put("fansGroup", "{\"categroyid\":\"2631\",\"title\":\"旧客户组\",\"type\":\"1\"}");
		store.put("fansGroup", "{\"categroyid\":\"2632\",\"title\":\"新客户组\",\"type\":\"1\"}");
		store.put("fans", "{\"id\":\"2633\",\"categoryid\":\"2631\",\"userNickName\":\"韩八\"}");
		ArrayList<GroupModel> fansGroups = new ArrayList<GroupModel>(); // as the customers' tab lists them
		for (String[] g : new String[][] { { "2631", "旧客户组" }, { "2632", "新客户组" } }) {
			GroupModel group = new GroupModel();
			group.setCategroyid(g[0]);
			group.setTitle(g[1]);
			group.setType("1");
			fansGroups.add(group);
		}
		// An empty FansModel in the first group makes that group count as non-empty to the manage
		// screen. This is what leads it to ask where the members should go, instead of deleting
		// outright.
		fansGroups.get(0).getFansModels().add(new com.dorvonor.china.jstx.model.FansModel());
		// The groups reach the screen through the "gruopList" extra, spelled as the screen reads
		// it, with "fans" set to "1" to select the customer mode.
		GroupManageActivity manage = Robolectric.buildActivity(GroupManageActivity.class,
				new Intent().putExtra("fans", "1").putExtra("gruopList", fansGroups)).setup().get();
		ListView groups = (ListView) manage.findViewById(R.id.grouplist);
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// A second, positive confirmation follows the first dialog. Idling the main looper then
		// lets the group picker dialog appear before its list view is read.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView targets = (ListView) shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getView(); // the picker's list
		targets.performItemClick(null, 0, 0); // 新客户组
		waitUntil(() -> store.find("fansGroup", "categroyid", "2631") == null);
		// The fan's row now names the surviving group "2632", which shows the server moved him
		// before or while deleting "2631".
		assertEquals("2632", Store.text(store.find("fans", "id", "2633").get("categoryid")));
	}

	/** 分组管理 from the signed-in user's contacts tab: a new group for each title. */
	private static void addGroups(String... titles) throws Exception {
		// Waiting for the default group "我的好友" makes sure the tab has loaded the user's groups
		// before 分组管理 is opened from it.
		FriendsListFragment fragment = contacts();
		waitUntil(() -> groupIndex(tree(fragment), "我的好友") >= 0);
		fragment.getView().findViewById(R.id.rl_groupmanage).performClick();
		Intent manage = shadowOf(fragment.getActivity()).getNextStartedActivity();
		GroupManageActivity activity = Robolectric.buildActivity(GroupManageActivity.class, manage).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.grouplist);
		// Each title is awaited in the list before the next add. Without that wait,
		// getLatestDialog could return the previous dialog or the list could still lack earlier
		// rows.
		for (String title : titles) {
			activity.findViewById(R.id.add_group).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.group_name)).setText(title);
			dialog.findViewById(R.id.ok).performClick();
			waitUntil(() -> rowWith(list, R.id.item_groupname, title) >= 0);
		}
	}

	/** A user registered by his own app, through the chat socket as its registration screen sends it. */
	public static String registered(String mobile, String nickName) throws Exception {
		// Connects to the chat port from SysConstants and sends one newline-terminated JSON
		// "login" line. The reply line's body.userid is the new user's id. mobile and nickName are
		// pasted in unescaped, so they must not hold quotes or backslashes. The password is always
		// "pw", and tests that later log such a user in through LoginService store "pw" as the
		// password.
		try (Socket socket = new Socket(SysConstants.SERVER_IP, SysConstants.MINA_PORT)) {
			socket.getOutputStream().write(("{\"model\":\"login\",\"username\":\"" + mobile + "\",\"password\":\"pw\",\"message\":\""
					+ nickName + "\"}\n").getBytes(StandardCharsets.UTF_8));
			String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
			return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("body").get("userid").getAsString();
		}
	}

	/** A friend moved to another group lists there with his post and his uploaded head, also on the 客户 tab, and a tap opens the chat. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void friendListShowsGroupsAndMoveGoesToAnotherGroup() throws Exception {
		addGroups("老同事", "新朋友");
		String id = registered("13800000012", "周七"); // his own app registers him and uploads a red head; the company gives his post
		redHead(id);
		// The post fields are added straight onto the live user row; the list row is then expected
		// to show them as "dept/job".
		store.find("user", "userid", id).addProperty("dept", "销售部");
		store.find("user", "userid", id).addProperty("job", "经理");
		befriend("13800000012", id);
		final JsonObject friend = store.find("friend", "userid", id);
		// The move screen gets the friend's id and his current group, read from the friend row
		// that befriend created.
		FriendGrapActivity activity = Robolectric.buildActivity(FriendGrapActivity.class, new Intent().putExtra("friendid", id)
				.putExtra("groupid", Store.text(friend.get("categoryid")))).setup().get();
		choose((ListView) activity.findViewById(R.id.grouplist), "老同事");
		String moved = Store.text(store.find("friendGroup", "title", "老同事").get("categroyid"));
		// Waits on the same JsonObject fetched before the move, so this only passes if the Store
		// updates friend rows in place.
		waitUntil(() -> moved.equals(Store.text(friend.get("categoryid"))));

		FriendsListFragment contacts = contacts();
		final ExpandableListView tree = tree(contacts);
		waitUntil(() -> groupIndex(tree, "老同事") >= 0);
		assertEquals(1, tree.getExpandableListAdapter().getChildrenCount(groupIndex(tree, "老同事")));
		View row = tree.getExpandableListAdapter().getChildView(groupIndex(tree, "老同事"), 0, false, null, tree);
		assertEquals("周七", ((TextView) row.findViewById(R.id.contact_list_item_name)).getText().toString());
		assertEquals("销售部/经理", ((TextView) row.findViewById(R.id.tv_isonline)).getText().toString());
		// The child row's count and net-status views must be GONE and it has no online_count view,
		// while the group header's online_count is GONE too.
		assertTrue(row.findViewById(R.id.tv_count).getVisibility() == View.GONE && row.findViewById(R.id.tv_netStatus).getVisibility() == View.GONE && row.findViewById(R.id.online_count) == null
				&& tree.getExpandableListAdapter().getGroupView(groupIndex(tree, "老同事"), false, null, tree).findViewById(R.id.online_count).getVisibility() == View.GONE); // no blank status strips
		waitUntil(() -> red((ImageView) row.findViewById(R.id.icon)));
		tree.expandGroup(groupIndex(tree, "老同事"));
		// The tap position is the child's flat position plus the header count, computed once the
		// group is expanded; the tap is repeated inside waitUntil until an activity start is
		// recorded.
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupIndex(tree, "老同事"), 0));
		// a tap opens the chat with him (once the fragment's own group list has loaded too: before, a tap does nothing)
		waitUntil(() -> {
			tree.performItemClick(row, flat + tree.getHeaderViewsCount(), 0);
			return shadowOf(contacts.getActivity()).peekNextStartedActivity() != null;
		});
		assertEquals(PrivQunMsgDetailActivity.class.getName(),
				shadowOf(contacts.getActivity()).getNextStartedActivity().getComponent().getClassName());
		// The 群发 picker (QUN_FA mode) must list the new friend as well, read from listView2.
		SelectContact picker = Robolectric.buildActivity(SelectContact.class,
				new Intent().putExtra(SelectContact.START_MODEL, SelectContact.QUN_FA)).setup().get();
		final ListView picked = (ListView) picker.findViewById(R.id.listView2);
		waitUntil(() -> rowWith(picked, R.id.contactitem_nick, "周七") >= 0);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get(); // 分组管理 makes 客户 groups (type 1): the 客户 tab, pulled down, lists him with his head too
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance leaves the type name unset, so it is written by reflection
		// before the network info is installed on the host's ConnectivityManager.
		org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // on wifi: the tab asks the network's type name before it loads
		shadowOf(host.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		ClienteleFragment clients = new ClienteleFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, clients).commitNow();
		((com.handmark.pulltorefresh.library.PullToRefreshIphoneTreeView) clients.getView().findViewById(R.id.ip_scroll_parent)).setRefreshing();
		ExpandableListView clientTree = (ExpandableListView) clients.getView().findViewById(android.R.id.list);
		waitUntil(() -> groupIndex(clientTree, "老同事") >= 0);
		View client = clientTree.getExpandableListAdapter().getChildView(groupIndex(clientTree, "老同事"), 0, false, null, clientTree);
		waitUntil(() -> red((ImageView) client.findViewById(R.id.icon)));
	}

	/** 移动好友: 客户, tapped before the group lists have come, keeps showing the 客户 groups once they come. */
	@Test
	public void moveFriendKeepsTheTabTappedBeforeTheGroupsCome() throws Exception {
		// This test acts as user "2642" and seeds one type "0" group and one type "1" group for
		// him, so the two tabs have different contents.
		SharedPrefereceHelper.putString("userid", "2642");
		store.put("friendGroup", "{\"categroyid\":\"1002610\",\"title\":\"同事们\",\"userid\":\"2642\",\"type\":\"0\"}");
		store.put("friendGroup", "{\"categroyid\":\"1002611\",\"title\":\"大客户\",\"userid\":\"2642\",\"type\":\"1\"}");
		// Only create() runs before the 客户 tap. The tab is switched before start and resume issue
		// or deliver the group requests, and the screen must still show type "1" groups after
		// their answers arrive.
		org.robolectric.android.controller.ActivityController<FriendGrapActivity> move = Robolectric.buildActivity(FriendGrapActivity.class,
				new Intent().putExtra("friendid", "22").putExtra("groupid", "1002610")).create();
		move.get().findViewById(R.id.Client).performClick();
		final ListView groups = (ListView) move.start().resume().visible().get().findViewById(R.id.grouplist);
		// Waits until no live thread's class is nested in NBRequest1, that is, until every request
		// started by the screen has finished. The following idle then delivers their posted
		// results.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == com.dorvonor.china.jstx.network.NBRequest1.class));
		shadowOf(android.os.Looper.getMainLooper()).idle(); // every answer is in
		// 大客户 is the first and only row, and the type "0" group is absent, so a late answer did
		// not swap the list back to the other tab.
		assertEquals(0, rowWith(groups, R.id.item_groupname, "大客户"));
		assertEquals(-1, rowWith(groups, R.id.item_groupname, "同事们"));
	}

	/** A user registered by his own app has the default group and the blacklist; 加入黑名单 moves a friend there. */
	@Test
	public void friendPutOnTheBlacklistGoesToTheBlacklistGroup() throws Exception {
		// Both users come from registered(), so each has his own default and blacklist groups on
		// the server; the test then acts as the first one.
		String me = registered("13800000031", "孙一"), friend = registered("13800000032", "李二");
		SharedPrefereceHelper.putString("userid", me);
		AppApplication.getIUserVo().setUserid(me);
		befriend("13800000032", friend);
		FriendsListFragment contacts = contacts();
		ExpandableListView tree = tree(contacts);
		waitUntil(() -> groupIndex(tree, "黑名单") >= 0 && groupIndex(tree, "我的好友") >= 0);
		tree.expandGroup(groupIndex(tree, "我的好友"));
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupIndex(tree, "我的好友"), 0));
		// The long click is sent to the tree's listener directly, with the child's flat position
		// and packed position and no view.
		tree.getOnItemLongClickListener().onItemLongClick(tree, null, flat + tree.getHeaderViewsCount(),
				ExpandableListView.getPackedPositionForChild(groupIndex(tree, "我的好友"), 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_blackName).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The blacklist group is taken as my friendGroup row with type "9"; findFirst().get()
		// throws if registration did not create one.
		String blacklist = Store.text(store.rows("friendGroup").stream().filter(g -> me.equals(Store.text(g.get("userid")))
				&& "9".equals(Store.text(g.get("type")))).findFirst().get().get("categroyid"));
		// The toast is awaited because it appears only after the server's answer, so the friend
		// row is read after the change.
		waitUntil(() -> "将李二添加入黑名单".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())); // its answer has come
		assertEquals(blacklist, Store.text(store.find("friend", "userid", friend).get("categoryid")));
	}

	/**
	 * Returns the index of the first group whose GroupModel title equals title, or -1. It also
	 * returns -1 while the adapter is still null, so it is usable inside waitUntil before the tree
	 * has loaded. Groups must be GroupModel instances, or the cast fails.
	 */
	private static int groupIndex(ExpandableListView tree, String title) {
		for (int i = 0; tree.getExpandableListAdapter() != null && i < tree.getExpandableListAdapter().getGroupCount(); i++) {
			if (title.equals(((GroupModel) tree.getExpandableListAdapter().getGroup(i)).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** Searches the 添加好友 screen for the one person of that name, opens him and taps 加为好友: the group picker it opens. */
	private static FriendGrapActivity1 askFromSearch(NewFriendActivity search, String name) throws Exception {
		((EditText) search.findViewById(R.id.searchContent)).setText(name);
		search.findViewById(R.id.search_friend).performClick();
		final ListView results = (ListView) search.findViewById(R.id.lv_searchList);
		// Exactly one result is required; a key matching several users makes this wait time out
		// instead of picking one.
		waitUntil(() -> results.getAdapter().getCount() == 1);
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent detail = shadowOf(search).getNextStartedActivity();
		// A person who is not yet a friend opens SearchDetailActivity. The returned picker is the
		// FriendGrapActivity1 started by its exit_btn_login button.
		assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		SearchDetailActivity details = Robolectric.buildActivity(SearchDetailActivity.class, detail).setup().get();
		details.findViewById(R.id.exit_btn_login).performClick();
		return Robolectric.buildActivity(FriendGrapActivity1.class, shadowOf(details).getNextStartedActivity()).setup().get();
	}

	/** I ask the one person the key finds from 添加好友 into my 我的好友, and his own app accepts (新的朋友 > 同意, into his first group). */
	public static void befriend(String key, String userid) throws Exception {
		// The apply is sent as whichever user the "userid" preference names, into his 我的好友.
		// Callers therefore set that preference first, and key must find exactly one user.
		choose((ListView) askFromSearch(Robolectric.buildActivity(NewFriendActivity.class).setup().get(), key).findViewById(R.id.grouplist), "我的好友");
		Store store = StubServer.store();
		waitUntil(() -> store.find("friendApply", "friendname", userid) != null);
		// The acceptance skips the other user's screens. It calls addFriend.ctl with friendType=0,
		// the apply's id, and the categroyid of the friendGroup row that Store.find returns for
		// that user.
		ProfileJobsTest.request("friend/addFriend.ctl?friendType=0&id=" + Store.text(store.find("friendApply", "friendname", userid).get("id"))
				+ "&categoryid=" + Store.text(store.find("friendGroup", "userid", userid).get("categroyid")));
	}

	/** The demo user finds a person by search and asks him as a friend into his default group 我的好友, offered from the start; his phone book offers 添加 for him and 邀请 for a number no user has. */
	@Test
	public void searchedPersonGetsAFriendApply() throws Exception {
		store.put("user", "{\"userid\":\"14\",\"userMobilephone\":\"13800000014\",\"userNickName\":\"郑九\"}");
		NewFriendActivity search = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		choose((ListView) askFromSearch(search, "郑九").findViewById(R.id.grouplist), "我的好友");

		waitUntil(() -> store.find("friendApply", "friendname", "14") != null);
		JsonObject apply = store.find("friendApply", "friendname", "14");
		// The apply is from user "1", set in setUp, and names the id of the group chosen in the
		// picker.
		assertEquals("1", Store.text(apply.get("userid")));
		assertEquals(Store.text(store.find("friendGroup", "title", "我的好友").get("categroyid")), Store.text(apply.get("categoryid")));

		// Registers the PhoneBook provider under the contacts authority, so the phone-book screen
		// reads its three rows.
		Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		search.findViewById(R.id.rl_telephone_add).performClick();
		RightAddFriendPhoneActivity phoneBook = Robolectric.buildActivity(RightAddFriendPhoneActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		ListView people = (ListView) phoneBook.findViewById(R.id.acbuwa_list);
		waitUntil(() -> people.getAdapter() != null);
		// The first contact's number is written with spaces while the stored user's number has
		// none. The action "添加" therefore shows that the two numbers are matched as the same
		// person; the number no user has gets "邀请".
		assertEquals("添加", ((TextView) people.getAdapter().getView(rowWith(people, R.id.contact_name, "郑九"), null, people).findViewById(R.id.contact_action)).getText().toString()); // a user
		assertEquals("邀请", ((TextView) people.getAdapter().getView(rowWith(people, R.id.contact_name, "陈十"), null, people).findViewById(R.id.contact_action)).getText().toString());
		Rect shown = new Rect();
		// The list must really be laid out with a visible height, not merely have an adapter.
		assertTrue(people.getGlobalVisibleRect(shown) && shown.height() > 0);
	}

	/** A man found by search shows as 男 with his uploaded head, and once a friend, his profile opened from the search shows his head, area and number. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void searchedPersonShowsHisGenderAndProfile() throws Exception {
		String id = registered("13800000033", "周三"); // his own app registers him and sets his 性别, 地区 and a red head
		// userSex "0" is expected to be shown as 男 on the profile below.
		store.find("user", "userid", id).addProperty("userSex", "0");
		store.find("user", "userid", id).addProperty("userArea", "广东 广州 天河区");
		redHead(id);
		befriend("13800000033", id);
		NewFriendActivity search = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		((EditText) search.findViewById(R.id.searchContent)).setText("周三");
		search.findViewById(R.id.search_friend).performClick();
		final ListView results = (ListView) search.findViewById(R.id.lv_searchList);
		waitUntil(() -> results.getAdapter().getCount() == 1);
		ImageView row = (ImageView) results.getAdapter().getView(0, null, results).findViewById(R.id.headImageView);
		waitUntil(() -> red(row));
		// The same tap that opens SearchDetailActivity for a stranger is expected, once he is a
		// friend, to open FriendInfoActivity.
		results.performItemClick(null, 0, 0);
		waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
		FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
		waitUntil(() -> red((ImageView) profile.findViewById(R.id.friend_photo)));
		assertEquals("男", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("广东 广州 天河区", ((TextView) profile.findViewById(R.id.area)).getText().toString());
		assertEquals("13800000033", ((TextView) profile.findViewById(R.id.tv_phonenumber)).getText().toString());
	}

	/** His own app uploads a red head: the file, named on his user row. */
	public static void redHead(String id) {
		Store store = StubServer.store();
		// Builds a 40 by 40 bitmap filled with red, stores it as a PNG under "<id>_head.png", and
		// names that file in the user's userIcon. Tests that use it run in native graphics mode,
		// where compress and getPixel work on real pixels.
		Bitmap head = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		head.compress(Bitmap.CompressFormat.PNG, 100, png);
		store.putFile(id + "_head.png", png.toByteArray());
		store.find("user", "userid", id).addProperty("userIcon", id + "_head.png");
	}

	/**
	 * True only once the view holds a BitmapDrawable whose pixel at (20, 20) is pure red. That is
	 * the centre of the 40 by 40 head, so a scaled copy still passes while a placeholder fails.
	 */
	public static boolean red(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED;
	}

	/** 添加 beside a phone-book contact who registered by his own app (no signature yet) opens his profile with his nickname; its 加为好友 asks him. */
	@Test
	public void phoneBookUserOpensHisProfileAndIsAsked() throws Exception {
		String wu = registered("13800000034", "吴六");
		Robolectric.setupContentProvider(PhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		NewFriendActivity search = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		search.findViewById(R.id.rl_telephone_add).performClick();
		RightAddFriendPhoneActivity phoneBook = Robolectric.buildActivity(RightAddFriendPhoneActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		ListView people = (ListView) phoneBook.findViewById(R.id.acbuwa_list);
		waitUntil(() -> people.getAdapter() != null);
		// Tapping the action of the registered contact opens his profile screen; the nickname is
		// awaited because it comes from the server.
		people.getAdapter().getView(rowWith(people, R.id.contact_name, "吴六"), null, people).findViewById(R.id.contact_action).performClick();
		RightAddFriendDetailActivity profile = Robolectric.buildActivity(RightAddFriendDetailActivity.class,
				shadowOf(phoneBook).getNextStartedActivity()).setup().get();
		waitUntil(() -> "吴六".equals(((TextView) profile.findViewById(R.id.tv_Information_Name)).getText().toString()));
		profile.findViewById(R.id.bt_addFriend).performClick();
		SayHelloActivity hello = Robolectric.buildActivity(SayHelloActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		// The group spinner is awaited before sending, so the hello screen has a group list loaded
		// when bt_publishWrit is tapped.
		waitUntil(() -> ((android.widget.Spinner) hello.findViewById(R.id.addfriend_grouplist)).getAdapter().getCount() > 0);
		hello.findViewById(R.id.bt_publishWrit).performClick();
		waitUntil(() -> store.find("friendApply", "friendname", wu) != null);
	}

	/** 手机通讯录 on a phone whose contact book is empty: the loading bar stops. */
	@Test
	public void emptyPhoneBookStopsLoading() throws Exception {
		Robolectric.setupContentProvider(EmptyPhoneBook.class, android.provider.ContactsContract.AUTHORITY);
		RightAddFriendPhoneActivity phoneBook = Robolectric.buildActivity(RightAddFriendPhoneActivity.class).setup().get();
		final View bar = phoneBook.findViewById(R.id.progressBarPhonenumber);
		// With an empty cursor the bar must still end GONE; the wait times out if loading never
		// finishes on zero rows.
		waitUntil(() -> bar.getVisibility() == View.GONE);
	}

	/** A phone's contact book with no one in it. */
	public static class EmptyPhoneBook extends PhoneBook {
		/**
		 * Returns a cursor with the columns asked for and no rows.
		 */
		@Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			return new android.database.MatrixCursor(columns);
		}
	}

	/** The phone's contact book (a device): 郑九, a number that no user has, and 吴六. */
	public static class PhoneBook extends android.content.ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Each row has seven values, and MatrixCursor.addRow throws unless that equals the number
		 * of columns asked for. This provider therefore only serves queries that request exactly
		 * seven columns. The provider ignores the uri, selection and order.
		 */
		@Override public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
			rows.addRow(new Object[] {1, "郑九", "138 0000 0014", "zheng", 1, 0L, "a"});
			rows.addRow(new Object[] {2, "陈十", "13900000099", "chen", 2, 0L, "b"});
			rows.addRow(new Object[] {3, "吴六", "13800000034", "wu", 3, 0L, "c"});
			return rows;
		}
		/**
		 * The write methods and getType do nothing; the screens are only expected to read.
		 */
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
		@Override public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
	}

	/**
	 * A second user asks me from the 添加好友 search; the stand-in pushes it to my app once I am online, it shows in
	 * 新的朋友, and accepting it into a group of mine makes each the other's friend, in the group each chose (and my 通讯录 shows him).
	 */
	@Test
	public void friendRequestFromAnotherUserIsAccepted() throws Exception {
		// Both users are registered. The first one acts first: with the preference naming him, he
		// adds his own group "老客户" and asks the second user into it.
		String qian = registered("13800000019", "钱五"), zhou = registered("13800000020", "周八");
		SharedPrefereceHelper.putString("userid", qian); // the second user's app asks
		SharedPrefereceHelper.putString("userNickName", "钱五");
		addGroups("老客户");
		NewFriendActivity search = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		choose((ListView) askFromSearch(search, "周八").findViewById(R.id.grouplist), "老客户");
		waitUntil(() -> store.find("friendApply", "friendname", zhou) != null);

		// The preference now names the second user, with the login name and the "pw" password that
		// LoginService uses. His own group "合作伙伴" is added before he comes online.
		SharedPrefereceHelper.putString("userid", zhou); // my app comes online
		SharedPrefereceHelper.putString("username", "13800000020");
		SharedPrefereceHelper.putString("password", "pw");
		addGroups("合作伙伴");
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginService.class);
		// Running LoginService once connects this user; the pushed apply is then awaited in the
		// local new-friend table.
		Robolectric.buildIntentService(LoginService.class, login).create().startCommand(0, 1);
		waitUntil(() -> DataBase.getInstance(RuntimeEnvironment.getApplication()).selectNewFriendListIfNoWifi().size() == 1);

		// The tree is opened before the acceptance, so the last wait checks that it updates
		// without being reopened.
		final ExpandableListView tree = tree(contacts()); // my 通讯录 tab, open below
		waitUntil(() -> groupIndex(tree, "合作伙伴") >= 0);
		NewPartnershipActivity requests = Robolectric.buildActivity(NewPartnershipActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.friend_add_list);
		// Adding one turns the row index into 1 only when the asker's row is row 0, the row whose
		// agree button is tapped next.
		assertEquals(1, rowWith(list, R.id.friend_name, "钱五") + 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.agreen_btn).performClick();
		FriendGrapActivity mine = Robolectric.buildActivity(FriendGrapActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		choose((ListView) mine.findViewById(R.id.grouplist), "合作伙伴");

		// The group screen finishes itself when the server answers, so the Store is checked after
		// that.
		waitUntil(mine::isFinishing); // its answer has come and closed it
		// Exactly two friend rows now exist, one per direction, and friendOf tells them apart by
		// ownerId. Each row holds the group its own owner chose, and the apply's status is "1".
		assertEquals(2, store.rows("friend").size());
		assertEquals(Store.text(store.find("friendGroup", "title", "合作伙伴").get("categroyid")), Store.text(friendOf(zhou, qian).get("categoryid")));
		assertEquals("钱五", Store.text(friendOf(zhou, qian).get("userNickName")));
		assertEquals(Store.text(store.find("friendGroup", "title", "老客户").get("categroyid")), Store.text(friendOf(qian, zhou).get("categoryid")));
		assertEquals("1", Store.text(store.find("friendApply", "friendname", zhou).get("status")));
		waitUntil(() -> tree.getExpandableListAdapter().getChildrenCount(groupIndex(tree, "合作伙伴")) == 1); // he shows there at once
	}

	/**
	 * A colleague ticks the whole org chart under 添加好友 > 组织机构: one request goes to each other colleague;
	 * mine reaches 新的朋友 as a colleague's, and 添加 makes us friends, each in his own 我的好友.
	 */
	@Test
	public void colleaguesAddedFromTheOrgChartAreAskedEach() throws Exception {
		String wu = registered("13800000022", "吴十"), feng = registered("13800000024", "冯九");
		// Three colleague leaves under parent "10". The last id belongs to no registered user, and
		// its apply is the one awaited after sending, to show that unregistered colleagues are
		// asked too.
		for (String colleague : new String[] { wu + ",吴十", feng + ",冯九", "25,陈七" }) {
			String[] idName = colleague.split(",");
			store.put("department", "{\"id\":\"" + idName[0] + "\",\"pid\":\"10\",\"text\":\"" + idName[1]
					+ "\",\"leaf\":\"true\",\"personalNo\":\"" + idName[0] + "0001\"}");
		}
		SharedPrefereceHelper.putString("userid", wu); // the colleague's app
		NewFriendActivity add = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		add.findViewById(R.id.re_colleague).performClick();
		ZzjgCricleActivity chart = Robolectric.buildActivity(ZzjgCricleActivity.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		final ListView tree = (ListView) chart.findViewById(R.id.listView1);
		waitUntil(() -> rowWith(tree, R.id.id_treenode_label, "总部") >= 0);
		// Ticking the root's checkbox selects the whole chart, and btn_file sends the requests as
		// the first user.
		tree.getAdapter().getView(rowWith(tree, R.id.id_treenode_label, "总部"), null, tree)
				.findViewById(R.id.checkBox1).performClick();
		chart.findViewById(R.id.btn_file).performClick();
		waitUntil(() -> store.find("friendApply", "friendname", "25") != null);

		SharedPrefereceHelper.putString("userid", feng); // my app comes online
		SharedPrefereceHelper.putString("username", "13800000024");
		SharedPrefereceHelper.putString("password", "pw");
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginService.class);
		Robolectric.buildIntentService(LoginService.class, login).create().startCommand(0, 1);
		waitUntil(() -> DataBase.getInstance(RuntimeEnvironment.getApplication()).selectNewFriendListIfNoWifi().size() == 1);
		NewPartnershipActivity requests = Robolectric.buildActivity(NewPartnershipActivity.class).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.friend_add_list);
		list.getAdapter().getView(rowWith(list, R.id.friend_name, "吴十"), null, list).findViewById(R.id.agreen_btn).performClick();
		// Both friend rows must exist and the local request must read "ADD_YES", so the app has
		// received the reply and not only the server.
		waitUntil(() -> friendOf(feng, wu) != null && friendOf(wu, feng) != null // and the app has the reply
				&& "ADD_YES".equals(DataBase.getInstance(requests).selectNewFriendListIfNoWifi().get(0).getIsFlag()));
		assertEquals(1, DataBase.getInstance(requests).selectNewFriendListIfNoWifi().size());
		assertEquals("ADD_YES", DataBase.getInstance(requests).selectNewFriendListIfNoWifi().get(0).getIsFlag());
		// One message row with talkId equal to the asker's id shows that accepting started a chat
		// with him.
		assertEquals(1, com.dorvonor.china.jstx.db.UserSettingTable.selectMsgListFromArgs(requests, null, "talkId=?", new String[] { wu }, null).size()); // a chat with him
		// For each direction, the friend row sits in its owner's first group of type "0".
		for (String[] owner : new String[][] { { feng, wu }, { wu, feng } }) {
			assertEquals(Store.text(store.rows("friendGroup").stream().filter(g -> owner[0].equals(Store.text(g.get("userid")))
					&& "0".equals(Store.text(g.get("type")))).findFirst().get().get("categroyid")),
					Store.text(friendOf(owner[0], owner[1]).get("categoryid")));
		}
	}

	/**
	 * Returns the first friend row with this ownerId and userid, or null; the rows are scanned in
	 * the order Store.rows gives them.
	 */
	private JsonObject friendOf(String owner, String userid) {
		for (JsonObject friend : store.rows("friend")) {
			if (owner.equals(Store.text(friend.get("ownerId"))) && userid.equals(Store.text(friend.get("userid")))) {
				return friend;
			}
		}
		return null;
	}

	/** People nearby: distances from the position the phone gives to the stored ones, nearest first; a friend shows his
	 *  uploaded head in the row and opens his profile with it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void peopleNearbyAreListed() throws Exception {
		// A non-friend stored at latitude 23.13, while the phone is put at 23.12 and the friend at
		// 23.121, all at longitude 113.36. Latitude gaps of 0.001 and 0.01 degrees are about 111 m
		// and 1112 m, which matches the two labels checked below.
		store.put("user", "{\"userid\":\"19\",\"userMobilephone\":\"13800000019\",\"userNickName\":\"张远\",\"userSex\":\"0\",\"latitude\":\"23.13\",\"longitude\":\"113.36\"}");
		String friend = registered("13800000017", "李二"); // his own app registers him and gives his position
		store.find("user", "userid", friend).addProperty("latitude", "23.121");
		store.find("user", "userid", friend).addProperty("longitude", "113.36");
		redHead(friend);
		befriend("13800000017", friend);
		// The socket stays open for the whole test so the friend stays online; it is closed in the
		// finally block.
		Socket online = new Socket(SysConstants.SERVER_IP, SysConstants.MINA_PORT); // his app is online
		online.getOutputStream().write(("{\"model\":\"relogin\",\"username\":\"" + friend + "\"}\n").getBytes(StandardCharsets.UTF_8));
		waitUntil(() -> "1".equals(Store.text(store.find("user", "userid", friend).get("isOnline"))));
		// The phone's position is passed as system properties; they are cleared in the finally
		// block so later tests do not inherit them.
		System.setProperty("jstx.location.lat", "23.12");
		System.setProperty("jstx.location.lng", "113.36");
		try {
			NearPeopleActivity activity = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
			final ListView list = (ListView) activity.findViewById(android.R.id.list);
			waitUntil(() -> rowWith(list, R.id.userNameTextView, "张远") >= 0);
			int near = rowWith(list, R.id.userNameTextView, "李二"), far = rowWith(list, R.id.userNameTextView, "张远");
			assertTrue(near >= 0 && near < far);
			assertEquals("111米以内", ((TextView) list.getAdapter().getView(near, null, list).findViewById(R.id.userDistanceTextView)).getText().toString());
			assertEquals("1112米以内", ((TextView) list.getAdapter().getView(far, null, list).findViewById(R.id.userDistanceTextView)).getText().toString());
			// Opening the screen also stores my position, 23.12, on user "1".
			assertEquals("23.12", Store.text(store.find("user", "userid", "1").get("latitude")));
			ImageView row = (ImageView) list.getAdapter().getView(near, null, list).findViewById(R.id.userTitleImg);
			waitUntil(() -> red(row));
			// The friend opens FriendInfoActivity with his head, while the stranger further away
			// opens NearPeopleDetail.
			list.performItemClick(null, near, near);
			Intent his = shadowOf(activity).getNextStartedActivity();
			assertEquals(FriendInfoActivity.class.getName(), his.getComponent().getClassName());
			FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, his).setup().get();
			waitUntil(() -> red((ImageView) profile.findViewById(R.id.friend_photo)));
			list.performItemClick(null, far, far);
			assertEquals(NearPeopleDetail.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			online.close();
			System.clearProperty("jstx.location.lat");
			System.clearProperty("jstx.location.lng");
		}
	}

	/**
	 * Opens the org chart tab, expands the root by clicking it, then clicks a colleague leaf. The
	 * click must start a chat carrying a FriendModel for colleague "18" and a "whereinto" extra.
	 * The colleague's row is looked up only after the root click, so it relies on the expansion
	 * being applied at once.
	 */
	@Test
	public void orgChartOpensAChatWithAColleague() throws Exception {
		store.put("department", "{\"id\":\"18\",\"pid\":\"10\",\"text\":\"赵三\",\"leaf\":\"true\",\"userStatus\":\"1\",\"imgIcon\":\"\"}");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ZZJGFragment fragment = new ZZJGFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		final ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		waitUntil(() -> rowWith(list, R.id.id_treenode_label, "总部") >= 0);
		int root = rowWith(list, R.id.id_treenode_label, "总部");
		list.performItemClick(null, root, root);
		int colleague = rowWith(list, R.id.id_treenode_label, "赵三");
		list.performItemClick(null, colleague, colleague);

		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(PrivQunMsgDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("18", ((FriendModel) chat.getSerializableExtra("FriendModel")).getFromUserId());
		assertTrue(chat.hasExtra("whereinto"));
	}
}
