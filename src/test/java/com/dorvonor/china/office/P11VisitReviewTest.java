package com.dorvonor.china.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** K2: reviewing what a past store visit recorded. */
@RunWith(RobolectricTestRunner.class)
public class P11VisitReviewTest {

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

	@Test
	public void stockReviewFillsEachProductRowBySequenceAndSumsTheColumns() throws Exception {
		Store store = StubServer.start().store();
		String user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
		store.put("repertory", "{\"customerId\":\"C1\",\"personalNo\":\"" + user + "\",\"visitNo\":\"V7\","
				+ "\"detailJson\":[{\"sequ\":2,\"period\":\"3.5\",\"currentIn\":\"10\",\"currentSale\":\"4\",\"currentRepertory\":\"6\"},"
				+ "{\"sequ\":1,\"period\":\"2\",\"currentIn\":\"\",\"currentSale\":\"1\",\"currentRepertory\":\"5\"}],"
				+ "\"promotionJson\":{\"remark\":\"货架缺货\"}}");
		Intent intent = new Intent().putExtra("customerId", "C1").putExtra("visitNo", "V7")
				.putStringArrayListExtra("productlist", new ArrayList<String>(Arrays.asList("可乐", "雪碧")))
				.putStringArrayListExtra("productIDlist", new ArrayList<String>(Arrays.asList("P1", "P2")));
		final CheckKunCunActivity screen = Robolectric.buildActivity(CheckKunCunActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "货架缺货".equals(((TextView) screen.findViewById(R.id.ed_client_remark)).getText().toString());
			}
		});
		assertEquals("5.5", ((TextView) screen.findViewById(R.id.edt_heji1)).getText().toString());
		assertEquals("10.0", ((TextView) screen.findViewById(R.id.edt_heji2)).getText().toString());
		assertEquals("11.0", ((TextView) screen.findViewById(R.id.edt_heji4)).getText().toString());
	}
}
