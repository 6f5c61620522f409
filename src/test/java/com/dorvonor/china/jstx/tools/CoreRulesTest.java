package com.dorvonor.china.jstx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.location.LocationHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the jobs rest on: every preference goes through the provider; which fixes are kept. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void preferencesRoundTripThroughTheProvider() {
		assertEquals("none", SharedPrefereceHelper.getString("userid", "none"));
		SharedPrefereceHelper.putString("userid", "u1");
		SharedPrefereceHelper.putString("ReConnectStatus", 1);
		SharedPrefereceHelper.putBoolean("loginsuccess", true);
		assertEquals("u1", SharedPrefereceHelper.getString("userid", ""));
		assertEquals(1, SharedPrefereceHelper.getInt("ReConnectStatus", 0));
		assertTrue(SharedPrefereceHelper.getBoolean("loginsuccess", false));
		// The provider writes the app's own preference file.
		assertEquals("u1", RuntimeEnvironment.getApplication()
				.getSharedPreferences("jstx", Context.MODE_PRIVATE).getString("userid", ""));
		// A null value removes the key, so the default comes back.
		SharedPrefereceHelper.putString("userid", (String) null);
		assertEquals("none", SharedPrefereceHelper.getString("userid", "none"));
	}

	/** A stored friend's remark is 部门/职位; a part the friend lacks stays empty. */
	@Test
	public void friendWithAJobAndNoDepartmentIsRemarkedByTheJob() {
		SharedPrefereceHelper.putString("userid", "F" + System.nanoTime());
		FriendModel friend = new FriendModel();
		friend.setUserid("u2");
		friend.setJob("销售");
		DataBase.getInstance(RuntimeEnvironment.getApplication()).insertFriends(Arrays.asList(friend));
		assertEquals("/销售", DataBase.getInstance(RuntimeEnvironment.getApplication()).selectFriendListIfNoWifi().get(0).getRemarkName());
	}

	@Test
	public void onlyRealCoordinatesCountAsALocation() {
		assertTrue(LocationHelper.isNormalLocation("39.915", "116.404"));
		assertFalse(LocationHelper.isNormalLocation("", ""));
		assertFalse(LocationHelper.isNormalLocation("0.0", "116.404"));
		assertFalse(LocationHelper.isNormalLocation("4.9E-324", "4.9E-324"));
		assertFalse(LocationHelper.isNormalLocation("139.9", "116.4"));
	}
}
