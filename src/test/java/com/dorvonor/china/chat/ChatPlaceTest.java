/*
 * Drives ShowPlaceActivity under Robolectric, feeding it a location through the system properties
 * jstx.location.lat, jstx.location.lng and jstx.location.addr. One test sets all three, checks the
 * address label, taps the send button, and then reads the finished activity's result: code 2,
 * coordinate and address extras, and an image path that must point at a non-empty file. The other
 * test sets nothing and expects the failure text and a disabled send button. The @After method
 * clears the properties after each test.
 */
package com.dorvonor.china.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The place a chat sends: the map screen answers the chat (result code 2) with a picture of the
 * map, the coordinates and the address of my fix; without a fix it cannot send.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPlaceTest {

	/**
	 * System properties are shared by the whole JVM, so without this cleanup
	 * withoutFixNothingCanBeSent would inherit the location set by the other test whenever it runs
	 * second.
	 */
	@After
	public void noFix() {
		System.clearProperty("jstx.location.lat");
		System.clearProperty("jstx.location.lng");
		System.clearProperty("jstx.location.addr");
	}

	@Test
	public void sendsMapPictureWithCoordinatesAndAddress() {
		System.setProperty("jstx.location.lat", "31.23");
		System.setProperty("jstx.location.lng", "121.47");
		System.setProperty("jstx.location.addr", "上海市黄浦区人民大道");
		ShowPlaceActivity place = Robolectric.buildActivity(ShowPlaceActivity.class).setup().get();
		// Idling the main looper runs any tasks the activity queued during setup, so the address
		// label is read only after that work has finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市黄浦区人民大道", ((TextView) place.findViewById(R.id.tv_address)).getText().toString());

		place.findViewById(R.id.btn_file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(place);
		assertTrue(place.isFinishing());
		assertEquals(2, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		// The 1e-9 delta absorbs double rounding; the default of 0 would only appear if the extra
		// were absent, and that fails the check.
		assertEquals(31.23, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(121.47, result.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("上海市黄浦区人民大道", result.getStringExtra("address"));
		// A length above zero proves a picture was actually written at the path, not just that
		// some path string was returned.
		assertTrue(new File(result.getStringExtra("ImagePath")).length() > 0);
	}

	@Test
	public void withoutFixNothingCanBeSent() {
		ShowPlaceActivity place = Robolectric.buildActivity(ShowPlaceActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("定位失败", ((TextView) place.findViewById(R.id.tv_address)).getText().toString());
		assertFalse(((Button) place.findViewById(R.id.btn_file)).isEnabled());
	}
}
