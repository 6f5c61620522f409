package com.dorvonor.china.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** K1: recording a store visit's items. */
@RunWith(RobolectricTestRunner.class)
public class P11VisitJobsTest {

	@Test
	public void orderEntrySendsTheFilledRowsWithTheirSequenceAndProductNumber() throws Exception {
		final Store store = StubServer.start().store();
		final String user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		Intent intent = new Intent().putExtra("customerId", "C" + user).putExtra("visitNo", "V1")
				.putExtra("visityName", "订货")
				.putStringArrayListExtra("productlist", new ArrayList<String>(Arrays.asList("可乐", "雪碧")))
				.putStringArrayListExtra("productIDlist", new ArrayList<String>(Arrays.asList("P1", "P2")));
		final DinghuoActivity screen = Robolectric.buildActivity(DinghuoActivity.class, intent).setup().get();
		// each column holds a cell and a divider per row: the second row's cell is child 2
		((EditText) ((LinearLayout) screen.findViewById(R.id.linear3)).getChildAt(2)).setText("5");
		((EditText) ((LinearLayout) screen.findViewById(R.id.linear4)).getChildAt(2)).setText("3.5");
		((EditText) screen.findViewById(R.id.ed_client_remark)).setText("下周送货");
		screen.findViewById(R.id.btn_file).performClick();
		P11VisitReviewTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		JsonObject saved = null;
		for (JsonObject row : store.rows("indent")) {
			if (row.toString().contains("C" + user)) {
				saved = row;
			}
		}
		JsonArray detail = saved.getAsJsonArray("detailJson");
		assertEquals(1, detail.size());
		JsonObject row = detail.get(0).getAsJsonObject();
		assertEquals("2", Store.text(row.get("sequ")));
		assertEquals("5", Store.text(row.get("indentQuantity")));
		assertEquals("3.5", Store.text(row.get("unitPrice")));
		assertEquals("P2", Store.text(row.get("snNo")));
		String header = saved.get("promotionJson").toString();
		assertTrue(header, header.contains("下周送货") && header.contains(user) && header.contains("V1"));
	}
}
