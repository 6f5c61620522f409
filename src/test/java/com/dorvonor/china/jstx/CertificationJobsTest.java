package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.CertificationCheck;
import com.dorvonor.china.jstx.activity.CertificationPass;
import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.activity.MemberCertification;
import com.dorvonor.china.jstx.activity.ParamMessageActive;
import com.dorvonor.china.jstx.activity.RegistrationEnterMobileActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.model.Pictures;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Real-name certification: the form goes to the server, and a passed certification shows the record. */
@RunWith(RobolectricTestRunner.class)
public class CertificationJobsTest extends StandInServerBase {

	private static void fill(MemberCertification form, String idCard) {
		type(form, R.id.real_name, "王小明");
		type(form, R.id.id_card_number, idCard);
		type(form, R.id.race, "汉族");
		type(form, R.id.census_register, "北京市朝阳区");
		type(form, R.id.unit, "华东食品");
	}

	/** The filled form with its ID photo is sent; the server marks the user as under review. */
	@Test
	public void submitCertification() throws Exception {
		final JsonObject user = signIn("123456");
		final MemberCertification form = Robolectric.buildActivity(MemberCertification.class).setup().get();
		fill(form, "11010519491231002X");
		Pictures.act_bool = true;
		form.findViewById(R.id.submit).performClick();
		waitFor(() -> "1".equals(Store.text(user.get("identStatus"))));
		assertEquals("王小明", Store.text(user.get("realName")));
		assertEquals("11010519491231002X", Store.text(user.get("cardNo")));
		// the confirmation closes the screen 2 s after the answer
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return form.isFinishing();
		});
	}

	/** A form the server refuses closes the loading dialog, says why and stays open. */
	@Test
	public void refusedCertificationSaysWhy() throws Exception {
		signIn("123456");
		final MemberCertification form = Robolectric.buildActivity(MemberCertification.class).setup().get();
		fill(form, "11010519491231002X");
		Pictures.act_bool = true;
		AppApplication.getIUserVo().setUserid("none"); // a user the server does not know: it refuses
		form.findViewById(R.id.submit).performClick();
		waitFor(() -> "没有找到记录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	/** Rules before sending: every field, a valid ID number (date and check digit), then a photo. */
	@Test
	public void formRules() throws Exception {
		signIn("123456");
		MemberCertification form = Robolectric.buildActivity(MemberCertification.class).setup().get();
		Pictures.act_bool = false;
		String[][] cases = { { "", "信息未填写完整，请确认" }, { "110105194912310021", "身份证号不合法" },
				{ "110105194913310020", "身份证号不合法" }, { "11010519491231002X", "未上传身份证照片" } };
		for (final String[] c : cases) {
			fill(form, c[0]);
			form.findViewById(R.id.submit).performClick();
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	/** A passed certification shows the record the server holds, and stays passed there. */
	@Test
	public void passedCertificationShowsRecord() throws Exception {
		JsonObject user = signIn("123456");
		user.addProperty("identStatus", "2");
		user.addProperty("realName", "李四");
		user.addProperty("cardNo", "11010519491231002X");
		user.addProperty("nation", "回族");
		user.addProperty("familyRegister", "宁夏银川");
		user.addProperty("unitOrSchool", "银川商贸");
		final CertificationPass pass = Robolectric.buildActivity(CertificationPass.class).setup().get();
		waitFor(() -> "李四".equals(((TextView) pass.findViewById(R.id.real_name)).getText().toString()));
		assertEquals("回族", ((TextView) pass.findViewById(R.id.race)).getText().toString());
		assertEquals("银川商贸", ((TextView) pass.findViewById(R.id.unit)).getText().toString());
		assertEquals("2", Store.text(user.get("identStatus")));
	}

	/** 更多 › 实名认证 follows the user logged in: another user logged in next on the device gets his own form, not the review of the first. */
	@Test
	public void certificationOfTheNextUserLoggedIn() throws Exception {
		signIn("123456").addProperty("identStatus", "1");
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.member_certification).performClick();
		next(main, CertificationCheck.class);
		JsonObject next = signIn("654321");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, Store.text(next.get("userMobilephone")));
		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		main = next(login, MainActivity_1.class);
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.member_certification).performClick();
		next(main, MemberCertification.class);
	}

	/** 更多 › 实名认证 of an account registered next on the device is the new account's own. */
	@Test
	public void certificationOfTheNextUserRegistered() throws Exception {
		signIn("123456").addProperty("identStatus", "1");
		MainActivity_1 main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.member_certification).performClick();
		next(main, CertificationCheck.class);
		RegistrationEnterMobileActivity form = Robolectric.buildActivity(RegistrationEnterMobileActivity.class).setup().get();
		type(form, R.id.edt_nicheng, "小周");
		form.findViewById(R.id.self_profile_modify_gender_male_check_box).performClick();
		type(form, R.id.edt_shouji, "13712340077");
		type(form, R.id.edt_mima, "secret7");
		type(form, R.id.edt_queren, "secret7");
		form.findViewById(R.id.btn_file).performClick();
		next(form, ParamMessageActive.class);
		main = Robolectric.buildActivity(MainActivity_1.class).setup().get();
		main.findViewById(R.id.titme_gengduo).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.member_certification).performClick();
		next(main, MemberCertification.class);
	}
}
