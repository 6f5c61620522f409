/*
 * Tests host the earlier work fragments in a bare FragmentActivity under Robolectric, with a stub
 * server answering their requests. The first test seeds a user record in the stub store and
 * matching preferences. It opens the status popup, picks the busy row, and polls until the stored
 * status changes. Then it checks both the label and the server record. The second test removes the
 * mobile network info and checks that three work screens still inflate a view.
 */
package com.dorvonor.china.jstx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** The earlier home screen, hosted as its activity would host it. */
@RunWith(RobolectricTestRunner.class)
public class WorkHomeJobsTest {

	@Test
	public void statusMenuSetsBusyOnTheServerAndShowsIt() throws Exception {
		// The stub server is started before any screen exists. nextId gives a user id that has not
		// been used in this store, so the record found later is this test's own.
		final Store store = StubServer.start().store();
		final String user = "W" + store.nextId();
		store.put("user", "{\"userid\":\"" + user + "\",\"isBusy\":\"0\"}");
		SharedPrefereceHelper.putString("userid", user);
		// The "status_text" preference starts at "1", which gives the label's first text asserted
		// below. The loop later waits for this value to become "2".
		SharedPrefereceHelper.putString("status_text", "1");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WorkFragment home = new WorkFragment();
		// commitNow attaches the fragment synchronously, so getView on the next line already has
		// the inflated layout.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		final TextView status = (TextView) home.getView().findViewById(R.id.tv_status);
		assertEquals("在线", status.getText().toString());
		status.performClick();
		// Robolectric records the latest popup the application showed. Clicking the status label
		// is expected to have opened this menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.layout_busy).performClick();
		// The busy choice completes asynchronously. The loop polls at most 200 times, 50 ms apart,
		// which is about 10 s. It idles the main looper each round so posted UI work runs, and
		// stops as soon as the preference reads "2".
		for (int i = 0; i < 200 && !"2".equals(SharedPrefereceHelper.getString("status_text", "")); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("忙碌", status.getText().toString());
		// The server's isBusy flag reads "1" while the local status_text reads "2", so the two
		// stores use different codes for the same state.
		assertEquals("1", Store.text(store.find("user", "userid", user).get("isBusy")));
	}

	/** The earlier work screens open on a device without a mobile radio (a Wi-Fi tablet). */
	@Test
	public void workScreensOpenWithoutAMobileRadio() throws Exception {
		StubServer.start();
		// A null TYPE_MOBILE network info models a device that has no mobile radio.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Each screen is added to the same content container in turn. The only check is that each
		// one inflates a view without throwing.
		for (Fragment screen : new Fragment[] { new Work_personalFragment(), new Works_personal2Fragment(), new Works2Fragment() }) {
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
			assertNotNull(screen.getView());
		}
	}
}
