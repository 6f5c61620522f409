/*
 * Robolectric tests that drive the to-do fragment, the document detail screen and the handling
 * screen against a StubServer whose Store the tests fill with user, to-do, document and done rows.
 * Each test starts the server, takes a fresh id from the Store so that its rows stay apart from
 * other tests' rows, hosts the fragment in a bare FragmentActivity and logs in through the form's
 * four fields. Robolectric does not launch started activities, so each test reads the started
 * intent from the starter's shadow, builds the next screen with it, and hands results back with
 * receiveResult. done() finds the done list among nested fragments.
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** The Kingdee Cloud to-do job through its own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KingdeeMatterTest {

	/** After the Kingdee Cloud login the to-do list shows my to-do (not another user's); it opens its document with its header and lines,
	 *  its approval reaches the server with the comment, and the to-do moves from the to-do list to my done list under 已办 (not another user's decision). */
	@Test
	public void toDoDocumentIsShownAndApproved() throws Exception {
		// The work id below is built from a fresh Store id, so every email, session value and work
		// id in this test is unique to it, e.g. "W7", "W7@k3" and "SW7".
		Store store = StubServer.start().store();
		String work = "W" + store.nextId();
		// The login result for my account; its sessionValue is asserted later to be saved in
		// shared preferences after the form login.
		store.put("kingdeeUser", "{\"email\":\"" + work + "@k3\",\"sessionValue\":\"S" + work + "\",\"aspnetsessionValue\":\"A" + work + "\"}");
		store.put("kingdeeTodo", "{\"WorkID\":\"" + work + "\",\"email\":\"" + work + "@k3\",\"Title\":\"销售订单审批\",\"SubmitPerson\":\"赵总\",\"AcctName\":\"总账\"}");
		// A second account, X-prefixed, with its own to-do; it is there so the lists can be
		// checked to leave out another user's rows.
		store.put("kingdeeUser", "{\"email\":\"X" + work + "@k3\",\"sessionValue\":\"SX" + work + "\"}");
		store.put("kingdeeTodo", "{\"WorkID\":\"X" + work + "\",\"email\":\"X" + work + "@k3\",\"Title\":\"采购订单审批\"}"); // another user's
		// The document's header is a pair of column names with one value row, and its body a name
		// row with a list of rows, so the header list should show two lines and the body list one.
		store.put("kingdeeDocument", "{\"workID\":\"" + work + "\",\"document\":{\"Data\":{"
				+ "\"DocHeader\":{\"THeader\":[\"单号\",\"金额\"],\"TBody\":[\"XSDD001\",\"880\"]},"
				+ "\"DocBody\":{\"THeader\":[\"物料\",\"数量\"],\"TBody\":[[\"原味薯片\",\"40\"]]}}}}");
		// A bare FragmentActivity hosts the fragment; commitNow attaches it at once, so its login
		// fields can be found right after.
		final android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.dorvonor.china.jstx.fragment.KingdeeMattersFragment()).commitNow();
		((EditText) host.findViewById(R.id.edt_cloudName)).setText(work + "@k3");
		((EditText) host.findViewById(R.id.edt_cloudPsw)).setText("pw");
		((EditText) host.findViewById(R.id.edt_k3Name)).setText("k3");
		((EditText) host.findViewById(R.id.edt_k3Psw)).setText("pw");
		// Logging in with my email should load only my to-do, so exactly one item is waited for in
		// the pending list.
		host.findViewById(R.id.tv_login).performClick();
		// The list may not exist until the fragment swaps from the form to the to-do view, so its
		// presence is checked before its adapter.
		CustomerTerminalJobsTest.waitFor(() -> host.findViewById(R.id.recycler_matter) != null
				&& ((android.support.v7.widget.RecyclerView) host.findViewById(R.id.recycler_matter)).getAdapter().getItemCount() == 1);
		final android.support.v7.widget.RecyclerView todos = (android.support.v7.widget.RecyclerView) host.findViewById(R.id.recycler_matter);
		// The session value returned at login must be the one stored, here "S" plus the work id.
		assertEquals("S" + work, com.dorvonor.china.jstx.tools.SharedPrefereceHelper.getString("sessionValue", ""));
		// A RecyclerView creates no child views until measured and laid out, so it is given a 1080
		// by 1920 phone screen before getChildAt is used.
		todos.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		todos.layout(0, 0, 1080, 1920);
		assertEquals("销售订单审批", ((TextView) todos.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		// Tapping the to-do starts the detail screen for a result, carrying the to-do's WorkID
		// under "workID".
		todos.getChildAt(0).performClick();
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(work, intent.getStringExtra("workID"));
		KingDeeMatterDetailActivity detail = Robolectric.buildActivity(KingDeeMatterDetailActivity.class, intent).setup().get();
		final ListView head = (ListView) detail.findViewById(R.id.lv_head);
		// The header adapter is filled after an asynchronous load; two lines match the two header
		// columns, 单号 and 金额.
		CustomerTerminalJobsTest.waitFor(() -> head.getAdapter().getCount() == 2);
		android.view.View first = head.getAdapter().getView(0, null, head);
		// The header title is shown with a full-width colon appended to the column name, and the
		// body text holds the matching value.
		assertEquals("单号：", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("XSDD001", ((TextView) first.findViewById(R.id.tv_body)).getText().toString());
		ListView body = (ListView) detail.findViewById(R.id.lv_body);
		assertEquals("原味薯片", ((TextView) body.getAdapter().getView(0, null, body).findViewById(R.id.tv_body)).getText().toString());

		// The handle button starts the handling screen for a result; its intent is reused below to
		// send the result back to the detail screen.
		detail.findViewById(R.id.tv_handler).performClick();
		Intent handle = shadowOf(detail).getNextStartedActivityForResult().intent;
		final HandleKingDeeActivity approve = Robolectric.buildActivity(HandleKingDeeActivity.class, handle).setup().get();
		((EditText) approve.findViewById(R.id.edt_content)).setText("同意");
		// Submitting finishes the screen once the server answers, and the result must be
		// RESULT_OK.
		approve.findViewById(R.id.tv_submit).performClick();
		CustomerTerminalJobsTest.waitFor(() -> approve.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(approve).getResultCode());
		JsonObject decision = null;
		// Of the done rows, the last one for my work id is kept; it must carry DealID "01" and the
		// comment typed above.
		for (JsonObject row : store.rows("kingdeeDone")) {
			if (work.equals(row.get("workID").getAsString())) {
				decision = row;
			}
		}
		assertEquals("01", decision.get("DealID").getAsString());
		assertEquals("同意", decision.get("DealComment").getAsString());

		// The results are passed back up the chain by hand: the handling result to the detail
		// screen, then the detail screen's own result code to the host, which should make the
		// pending list reload without the decided to-do.
		shadowOf(detail).receiveResult(handle, Activity.RESULT_OK, null);
		shadowOf(host).receiveResult(intent, shadowOf(detail).getResultCode(), null);
		// The pending list should now be empty, since my only to-do has been decided.
		CustomerTerminalJobsTest.waitFor(() -> todos.getAdapter().getItemCount() == 0);
		// the other user approves his own to-do in his app: it is not in my done list
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2733/htkfood/app/yunzhijia/dealDocument.htk?workID=X"
				+ work + "&sessionValue=SX" + work + "&DealID=01").openStream().close();
		// The tab is found by its label, so the test does not rely on the radio buttons' ids here.
		android.view.ViewGroup tabs = (android.view.ViewGroup) host.findViewById(R.id.rg_selsectType);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if ("已办".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
				tabs.getChildAt(i).performClick(); // the tab labelled 已办 shows the done list
			}
		}
		// The done list lives in a child fragment and appears only after the tab switch and its
		// load, so done() is called until it returns a list with items.
		CustomerTerminalJobsTest.waitFor(() -> done(host) != null && done(host).getAdapter().getItemCount() > 0);
		android.support.v7.widget.RecyclerView done = done(host);
		done.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
		done.layout(0, 0, 1080, 1920);
		boolean listed = false;
		// Every laid-out row is checked: my decided to-do must appear, and the other user's
		// 采购订单审批, decided just above through the server URL, must never appear.
		for (int i = 0; i < done.getChildCount(); i++) {
			listed |= "销售订单审批".contentEquals(((TextView) done.getChildAt(i).findViewById(R.id.tv_title)).getText());
			assertTrue(!"采购订单审批".contentEquals(((TextView) done.getChildAt(i).findViewById(R.id.tv_title)).getText()));
		}
		assertTrue(listed);
	}

	/** After a login on the form, the to-do screen opened again goes straight to my to-do list, and so it does the time after. */
	@Test
	public void savedLoginOpensTheToDoListEachTime() throws Exception {
		// One user with a saved login is enough here: the form is filled only on the first of
		// three openings.
		Store store = StubServer.start().store();
		String work = "W" + store.nextId();
		store.put("kingdeeUser", "{\"email\":\"" + work + "@k3\",\"sessionValue\":\"S" + work + "\",\"aspnetsessionValue\":\"A" + work + "\"}");
		// Each pass builds a new host and fragment, so later passes can reach the list only from
		// what the first login saved.
		for (int open = 0; open < 3; open++) {
			final android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.dorvonor.china.jstx.fragment.KingdeeMattersFragment()).commitNow();
			// Only the first opening logs in; the second and third must go straight to the to-do
			// view without touching the form.
			if (open == 0) {
				((EditText) host.findViewById(R.id.edt_cloudName)).setText(work + "@k3");
				((EditText) host.findViewById(R.id.edt_cloudPsw)).setText("pw");
				((EditText) host.findViewById(R.id.edt_k3Name)).setText("k3");
				((EditText) host.findViewById(R.id.edt_k3Psw)).setText("pw");
				host.findViewById(R.id.tv_login).performClick();
			}
			// linear_matter is the view holding the to-do lists; its becoming visible means the
			// login form was skipped or passed.
			CustomerTerminalJobsTest.waitFor(() -> host.findViewById(R.id.linear_matter).getVisibility() == android.view.View.VISIBLE);
		}
	}

	/** 已办 looked at before a to-do of mine is decided lists it when it is picked again. */
	@Test
	public void doneListPickedAgainListsTheNewDecision() throws Exception {
		Store store = StubServer.start().store();
		String work = "W" + store.nextId();
		store.put("kingdeeUser", "{\"email\":\"" + work + "@k3\",\"sessionValue\":\"S" + work + "\",\"aspnetsessionValue\":\"A" + work + "\"}");
		// Two to-dos for the same user: "D" plus the work id, decided before, and the bare work
		// id, still pending.
		for (String id : new String[] {"D" + work, work}) {
			store.put("kingdeeTodo", "{\"WorkID\":\"" + id + "\",\"email\":\"" + work + "@k3\",\"Title\":\"销售订单审批\"}");
		}
		// The earlier decision means the done list holds one row when first shown.
		store.put("kingdeeDone", "{\"workID\":\"D" + work + "\",\"DealID\":\"01\"}"); // decided before
		final android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new com.dorvonor.china.jstx.fragment.KingdeeMattersFragment()).commitNow();
		((EditText) host.findViewById(R.id.edt_cloudName)).setText(work + "@k3");
		((EditText) host.findViewById(R.id.edt_cloudPsw)).setText("pw");
		((EditText) host.findViewById(R.id.edt_k3Name)).setText("k3");
		((EditText) host.findViewById(R.id.edt_k3Psw)).setText("pw");
		host.findViewById(R.id.tv_login).performClick();
		CustomerTerminalJobsTest.waitFor(() -> host.findViewById(R.id.linear_matter).getVisibility() == android.view.View.VISIBLE);
		// rb_approved shows the done list; one item there is the earlier decision.
		host.findViewById(R.id.rb_approved).performClick();
		CustomerTerminalJobsTest.waitFor(() -> done(host) != null && done(host).getAdapter().getItemCount() == 1);
		// The pending tab is picked again before the decision, so the done list is shown afresh
		// when picked once more.
		host.findViewById(R.id.rb_pendding).performClick();
		// decided meanwhile (in the to-do's own screens, or on the K/3 web)
		new java.net.URL("http://" + com.dorvonor.china.jstx.tools.SysConstants.SERVER_IP + ":2733/htkfood/app/yunzhijia/dealDocument.htk?workID="
				+ work + "&sessionValue=S" + work + "&DealID=01").openStream().close();
		// After the direct decision, picking the done tab again must reload it: two items, the
		// earlier decision and the new one.
		host.findViewById(R.id.rb_approved).performClick();
		CustomerTerminalJobsTest.waitFor(() -> done(host).getAdapter().getItemCount() == 2);
	}

	/** The done list: the shown one of the to-do lists. */
	private static android.support.v7.widget.RecyclerView done(Activity host) {
		// Pending and done lists share the id recycler_matter, so the done one is found by
		// fragment type among the children of each attached fragment, instead of by findViewById
		// on the activity.
		for (android.support.v4.app.Fragment outer : ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments()) {
			for (android.support.v4.app.Fragment fragment : outer.getChildFragmentManager().getFragments()) {
				if (fragment instanceof com.dorvonor.china.jstx.fragment.KingdeeApprovalFragment && fragment.getView() != null) {
					return (android.support.v7.widget.RecyclerView) fragment.getView().findViewById(R.id.recycler_matter);
				}
			}
		}
		// Null while no approval fragment has a view yet, which is why callers check for null
		// before the adapter.
		return null;
	}
}
