package com.dorvonor.china.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.tubiao.KeHumapActivity1;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** L1: the legacy customer screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class P12CustomerJobsTest {
	private Store store;
	private String user;

	@Before
	public void setUp() {
		store = StubServer.start().store();
		user = "A" + store.nextId();
		SharedPrefereceHelper.putString("userAisinNum", user);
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

	@Test
	public void newClientIsSavedWithItsNameAndNumber() throws Exception {
		final NewClientActivity screen = Robolectric.buildActivity(NewClientActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.client_name)).setText("东门超市");
		((EditText) screen.findViewById(R.id.client_no)).setText("KH-17");
		((EditText) screen.findViewById(R.id.client_address)).setText("东门路 3 号");
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.find("customer", "personalNo", user) != null && screen.isFinishing();
			}
		});
		String cusJson = store.find("customer", "personalNo", user).get("cusJson").toString();
		assertTrue(cusJson, cusJson.contains("东门超市") && cusJson.contains("KH-17") && cusJson.contains("东门路 3 号"));
		assertEquals("1", Store.text(store.find("customer", "personalNo", user).get("editStatus")));
	}

	@Test
	public void customerDetailsEditSendsTheChangeAndShowsTheNewDetails() throws Exception {
		SharedPrefereceHelper.putString("customerName", "南门店");
		SharedPrefereceHelper.putString("see_customerId", "C5" + user);
		SharedPrefereceHelper.putString("see_customerNo", "KH-5");
		SharedPrefereceHelper.putString("address", "南门路 1 号");
		Client_information details = Robolectric.buildActivity(Client_information.class).setup().get();
		assertEquals("南门店", ((TextView) details.findViewById(R.id.info_name)).getText().toString());
		details.findViewById(R.id.btn_file).performClick();
		Intent edit = shadowOf(details).getNextStartedActivity();
		assertEquals(ChangeClientActivity.class.getName(), edit.getComponent().getClassName());
		final ChangeClientActivity screen = Robolectric.buildActivity(ChangeClientActivity.class, edit).setup().get();
		assertEquals("南门店", ((EditText) screen.findViewById(R.id.client_name)).getText().toString());
		((EditText) screen.findViewById(R.id.client_name)).setText("南门旗舰店");
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		JsonObject saved = store.find("customer", "personalNo", user);
		assertEquals("0", Store.text(saved.get("editStatus")));
		String cusJson = saved.get("cusJson").toString();
		assertTrue(cusJson, cusJson.contains("南门旗舰店") && cusJson.contains("C5" + user) && cusJson.contains("南门路 1 号"));
		Intent shown = shadowOf(screen).getNextStartedActivity();
		Client_information again = Robolectric.buildActivity(Client_information.class, shown).setup().get();
		assertEquals("南门旗舰店", ((TextView) again.findViewById(R.id.info_name)).getText().toString());
	}

	@Test
	public void customerMapShowsTheCustomerFetchedById() throws Exception {
		store.put("customer", "{\"personalNo\":\"" + user + "\",\"customerId\":\"C9" + user
				+ "\",\"customerName\":\"西门店\",\"lat\":\"30.5\",\"lng\":\"114.3\"}");
		final KeHumapActivity1 screen = Robolectric.buildActivity(KeHumapActivity1.class,
				new Intent().putExtra("customerId", "C9" + user)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "西门店".equals(((TextView) screen.findViewById(R.id.client)).getText().toString());
			}
		});
		assertEquals("30.5,114.3", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void oneCustomerMapWithoutAPositionSaysSo() {
		Client_onemap screen = Robolectric.buildActivity(Client_onemap.class,
				new Intent().putExtra("lat", "").putExtra("lng", "").putExtra("name", "北门店")).setup().get();
		assertEquals("北门店", ((TextView) screen.findViewById(R.id.client)).getText().toString());
		assertEquals("该客户没有位置信息", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
	}
}
