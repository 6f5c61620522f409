package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvonor.china.jstx.activity.SettingAvtivityAbout;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A17: the 白板 button shoots the screen, the annotated picture is saved and handed to the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class P1WhiteboardJobsTest extends P1Base {

	@Test
	public void annotateScreenshotAndPassItOn() throws Exception {
		signIn("123456");
		SettingAvtivityAbout about = Robolectric.buildActivity(SettingAvtivityAbout.class).setup().get();
		about.findViewById(R.id.baiban_imge).performClick();
		HanDwritingActivity board = next(about, HanDwritingActivity.class);
		board.findViewById(R.id.fasong_btn).performClick();
		CommunicaTionActivity1 pass = next(board, CommunicaTionActivity1.class);
		File saved = new File(SharedPrefereceHelper.getString("Malyan", ""));
		assertTrue(saved.isFile() && saved.length() > 0);
		Intent pick = shadowOf(pass).getNextStartedActivity();
		assertEquals("com.dorvonor.china.jstx.activity.SelectContact", pick.getComponent().getClassName());
		assertEquals("QUN_FA", pick.getStringExtra("MODEL"));
		assertTrue(pass.isFinishing());
	}
}
