package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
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

/** The Kingdee Cloud to-do job (P7, G8) through its own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class P7KingdeeMatterTest {

	/** G8: a to-do document shows its header and lines, and its approval reaches the server with the comment. */
	@Test
	public void toDoDocumentIsShownAndApproved() throws Exception {
		Store store = StubServer.start().store();
		String work = "W" + store.nextId();
		store.put("kingdeeDocument", "{\"workID\":\"" + work + "\",\"document\":{\"Data\":{"
				+ "\"DocHeader\":{\"THeader\":[\"单号\",\"金额\"],\"TBody\":[\"XSDD001\",\"880\"]},"
				+ "\"DocBody\":{\"THeader\":[\"物料\",\"数量\"],\"TBody\":[[\"原味薯片\",\"40\"]]}}}}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KingDeeMatterDetailActivity.class)
				.putExtra("workID", work).putExtra("title", "销售订单审批").putExtra("matterType", 0);
		KingDeeMatterDetailActivity detail = Robolectric.buildActivity(KingDeeMatterDetailActivity.class, intent).setup().get();
		final ListView head = (ListView) detail.findViewById(R.id.lv_head);
		P5JobsTest.waitFor(() -> head.getAdapter().getCount() == 2);
		android.view.View first = head.getAdapter().getView(0, null, head);
		assertEquals("单号：", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("XSDD001", ((TextView) first.findViewById(R.id.tv_body)).getText().toString());
		ListView body = (ListView) detail.findViewById(R.id.lv_body);
		assertEquals("原味薯片", ((TextView) body.getAdapter().getView(0, null, body).findViewById(R.id.tv_body)).getText().toString());

		detail.findViewById(R.id.tv_handler).performClick();
		Intent handle = shadowOf(detail).getNextStartedActivityForResult().intent;
		final HandleKingDeeActivity approve = Robolectric.buildActivity(HandleKingDeeActivity.class, handle).setup().get();
		((EditText) approve.findViewById(R.id.edt_content)).setText("同意");
		approve.findViewById(R.id.tv_submit).performClick();
		P5JobsTest.waitFor(() -> approve.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(approve).getResultCode());
		JsonObject decision = null;
		for (JsonObject row : store.rows("kingdeeDone")) {
			if (work.equals(row.get("workID").getAsString())) {
				decision = row;
			}
		}
		assertEquals("01", decision.get("DealID").getAsString());
		assertEquals("同意", decision.get("DealComment").getAsString());
	}
}
