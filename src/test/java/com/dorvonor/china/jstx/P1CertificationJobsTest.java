package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CertificationPass;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** A8: real-name certification. */
@RunWith(RobolectricTestRunner.class)
public class P1CertificationJobsTest extends P1Base {

	/** A passed certification shows the record the server holds. */
	@Test
	public void passedCertificationShowsRecord() throws Exception {
		JsonObject user = signIn("123456");
		user.addProperty("realName", "李四");
		user.addProperty("cardNo", "11010519491231002X");
		user.addProperty("nation", "回族");
		user.addProperty("familyRegister", "宁夏银川");
		user.addProperty("unitOrSchool", "银川商贸");
		final CertificationPass pass = Robolectric.buildActivity(CertificationPass.class).setup().get();
		waitFor(() -> "李四".equals(((TextView) pass.findViewById(R.id.real_name)).getText().toString()));
		assertEquals("回族", ((TextView) pass.findViewById(R.id.race)).getText().toString());
		assertEquals("银川商贸", ((TextView) pass.findViewById(R.id.unit)).getText().toString());
	}
}
