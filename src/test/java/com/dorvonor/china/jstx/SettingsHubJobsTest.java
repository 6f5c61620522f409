/*
 * Robolectric tests that drive the settings screen against the in-process stub server and check
 * its stored rows afterwards. One test walks the bound-mobile change through three screens, trying
 * a wrong SMS code and a too-short number before the accepted ones. The other edits the stored
 * version row in place so the client sees a newer release. It then restores that row in a finally
 * block, because the store is shared with the other tests.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.SettingBaseActivity;
import com.dorvonor.china.jstx.activity.SettingFixedAuthCodeActivity;
import com.dorvonor.china.jstx.activity.SettingFixedBindTelephoneActivity;
import com.dorvonor.china.jstx.activity.SettingFixedPhoneNumActivity;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** From the settings screen, the bound mobile and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubJobsTest extends StandInServerBase {

	/** Settings > bound mobile: the SMS code sent to the old number unlocks the new one. */
	@Test
	public void changeBoundMobile() throws Exception {
		// The returned user row is read again at the end, once the flow has run, so the
		// server-side change to the mobile number shows up on this same object.
		JsonObject user = signIn("123456");
		String oldPhone = Store.text(user.get("userMobilephone"));
		SettingBaseActivity settings = Robolectric.buildActivity(SettingBaseActivity.class).setup().get();
		settings.findViewById(R.id.fixed_telephone_relative).performClick();
		SettingFixedBindTelephoneActivity bind = next(settings, SettingFixedBindTelephoneActivity.class);
		bind.findViewById(R.id.btn_exchange).performClick();
		SettingFixedAuthCodeActivity code = next(bind, SettingFixedAuthCodeActivity.class);
		// "1" is a wrong code, and the screen must refuse it with the verifycodeError toast before
		// the real code is typed.
		type(code, R.id.registAuthcode, "1");
		code.findViewById(R.id.btn_next).performClick();
		assertEquals(code.getString(R.string.verifycodeError), ShadowToast.getTextOfLatestToast());
		// The accepted code is the one the stub server issued for the old number, which proves the
		// old number is the one being verified.
		type(code, R.id.registAuthcode, StubServer.smsCode(oldPhone));
		code.findViewById(R.id.btn_next).performClick();
		SettingFixedPhoneNumActivity phone = next(code, SettingFixedPhoneNumActivity.class);
		// Seven digits are refused with phoneNumError; the eleven-digit number typed next is
		// accepted.
		type(phone, R.id.exchange_telehopne, "1380000");
		phone.findViewById(R.id.btn_exchange).performClick();
		assertEquals(phone.getString(R.string.phoneNumError), ShadowToast.getTextOfLatestToast());
		type(phone, R.id.exchange_telehopne, "13800001111");
		phone.findViewById(R.id.btn_exchange).performClick();
		// Returning to the settings screen marks the end of the flow before the store is checked.
		next(phone, SettingBaseActivity.class);
		assertEquals("13800001111", Store.text(user.get("userMobilephone")));
	}

	/** Settings > check for updates: a newer version offers its notes, and accepting starts the download. */
	@Test
	public void checkForUpdate() throws Exception {
		signIn("123456");
		// The first version row is changed in place, so the update check reports 9.0.0 as
		// available.
		JsonObject version = StubServer.store().rows("version").get(0);
		// The copy keeps the original values for the finally block.
		JsonObject held = version.deepCopy();
		version.addProperty("versionCode", "9.0.0");
		version.addProperty("fileUrl", SysConstants.SERVER + "jstx_9.0.0.apk");
		// The dialog turns "**" into a line break, as the assertion on the detail text shows:
		// "修复问题**提升速度" becomes "修复问题\n提升速度".
		version.addProperty("description", "修复问题**提升速度");
		try {
			SettingBaseActivity settings = Robolectric.buildActivity(SettingBaseActivity.class).setup().get();
			settings.findViewById(R.id.about_update).performClick();
			// The dialog appears only after the server answers, and its own layout must be
			// inflated before it is read, hence the wait for the positive button as well.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_positiveView) != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("修复问题\n提升速度", ((TextView) dialog.findViewById(R.id.tv_updateDetail)).getText().toString());
			dialog.findViewById(R.id.tv_positiveView).performClick();
			// Accepting the update starts UpdateService with the file url and a local path ending
			// in htkapp/ plus the file name.
			Intent download = shadowOf(settings).getNextStartedService();
			assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
			assertEquals(SysConstants.SERVER + "jstx_9.0.0.apk", download.getStringExtra("url"));
			assertTrue(download.getStringExtra("path").endsWith("htkapp/jstx_9.0.0.apk"));
		} finally {
			// Each held value is put back under its key even if an assertion failed, so later
			// tests see the original version row.
			for (String key : new String[] { "versionCode", "fileUrl", "description" }) {
				version.add(key, held.get(key));
			}
		}
	}
}
