/*
 * Walks the login screen's account flows end to end: personal and enterprise registration, the
 * form rules, the forgotten-password reset, and applying to join a personnel organisation. Each
 * test fills fields and clicks with the inherited type and click helpers, moves to the next screen
 * with next, and then checks both what the screen shows and the rows left in the StubServer store.
 * Server replies come in asynchronously, so message checks wait on the latest toast.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.BusinessregActivity;
import com.dorvonor.china.jstx.activity.EnterVerificationCodeActivity;
import com.dorvonor.china.jstx.activity.FindPwdActivity;
import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.activity.ParamMessageActive;
import com.dorvonor.china.jstx.activity.PutNewPwdActivity;
import com.dorvonor.china.jstx.activity.RegistrationEnterMobileActivity;
import com.dorvonor.china.jstx.activity.ShenqinActivity;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Registration, enterprise registration, forgotten password and the OA application, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInServerBase {

	/**
	 * Looks up the first user row whose field equals value; registrationFormRules relies on it
	 * returning null when no row matches.
	 */
	private static JsonObject userWith(String field, String value) {
		return StubServer.store().find("user", field, value);
	}

	/** Nickname, sex, mobile and password register the account; the new account number is shown. */
	@Test
	public void registerPersonalAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		RegistrationEnterMobileActivity form = next(login, RegistrationEnterMobileActivity.class);
		assertNull("no 白板 that does nothing", form.findViewById(R.id.baiban_imge));
		type(form, R.id.edt_nicheng, "小王");
		// The male checkbox leads to userSex "0" in the stored row, as checked below.
		form.findViewById(R.id.self_profile_modify_gender_male_check_box).performClick();
		type(form, R.id.edt_shouji, "13712345678");
		type(form, R.id.edt_mima, "secret1");
		type(form, R.id.edt_queren, "secret1");
		form.findViewById(R.id.btn_file).performClick();
		ParamMessageActive done = next(form, ParamMessageActive.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the registration screen may move on; any activity started by the login screen
		// underneath would fail this check.
		assertNull("the login screen left below takes no part", shadowOf(login).getNextStartedActivity());
		JsonObject user = userWith("userMobilephone", "13712345678");
		assertEquals("小王", Store.text(user.get("userNickName")));
		assertEquals("0", Store.text(user.get("userSex")));
		assertEquals(Store.text(user.get("userAisinNum")),
				((TextView) done.findViewById(R.id.tv_accountNum)).getText().toString());
		// Registration leaves the mrtc preference set to "yes".
		assertEquals("yes", SharedPrefereceHelper.getString("mrtc", ""));
		done.findViewById(R.id.btn_login).performClick();
		next(done, ShenqinActivity.class);
	}

	/** After a login that could not reach the server, the registration made next is left to its own screen. */
	@Test
	public void registerAfterALoginThatCouldNotConnect() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "13700000009");
		type(login, R.id.et_password, "typed99");
		// MINA_PORT is a static shared by every test, so it is saved here and restored in the
		// finally block. Otherwise later tests would also try to reach port 1.
		int port = SysConstants.MINA_PORT;
		SysConstants.MINA_PORT = 1; // no network: nothing answers there
		try {
			login.findViewById(R.id.btn_login).performClick();
			// Waits for the timeout toast, so the failed login has fully finished before
			// registration starts.
			waitFor(() -> "网络错误连接超时，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			SysConstants.MINA_PORT = port;
		}
		login.findViewById(R.id.tv_register).performClick();
		RegistrationEnterMobileActivity form = next(login, RegistrationEnterMobileActivity.class);
		type(form, R.id.edt_nicheng, "小赵");
		form.findViewById(R.id.self_profile_modify_gender_male_check_box).performClick();
		type(form, R.id.edt_shouji, "13712340009");
		type(form, R.id.edt_mima, "secret9");
		type(form, R.id.edt_queren, "secret9");
		form.findViewById(R.id.btn_file).performClick();
		next(form, ParamMessageActive.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the login screen whose login failed takes no part", shadowOf(login).getNextStartedActivity());
		// The saved password is the one just registered, not the one typed into the failed login.
		assertEquals("secret9", SharedPrefereceHelper.getString("password", ""));
	}

	/** Registration rules: no nickname, no sex, differing or short passwords stop before anything is sent. */
	@Test
	public void registrationFormRules() {
		RegistrationEnterMobileActivity form = Robolectric.buildActivity(RegistrationEnterMobileActivity.class).setup().get();
		// Each click stops at the first broken rule and shows one toast. The fields are filled one
		// at a time, so each later rule is reached in order: nickname, sex, matching passwords,
		// password length.
		form.findViewById(R.id.btn_file).performClick();
		assertEquals(form.getString(R.string.nickNameEmpty), ShadowToast.getTextOfLatestToast());
		type(form, R.id.edt_nicheng, "小李");
		form.findViewById(R.id.btn_file).performClick();
		assertEquals(form.getString(R.string.sexEmpty), ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.self_profile_modify_gender_man_check_box).performClick();
		type(form, R.id.edt_shouji, "13700000001");
		type(form, R.id.edt_mima, "abc123");
		type(form, R.id.edt_queren, "abc124");
		form.findViewById(R.id.btn_file).performClick();
		assertEquals("两次输入的密码不同，请从新输入", ShadowToast.getTextOfLatestToast());
		// "abc" matches in both fields but is shorter than the other cases, and it is answered
		// with the password_different_error resource.
		type(form, R.id.edt_mima, "abc");
		type(form, R.id.edt_queren, "abc");
		form.findViewById(R.id.btn_file).performClick();
		assertEquals(form.getString(R.string.password_different_error), ShadowToast.getTextOfLatestToast());
		// No user with this mobile number exists afterwards, which proves every refusal stopped
		// before a request was sent.
		assertEquals(null, userWith("userMobilephone", "13700000001"));
	}

	/** Company name, registration code, phone and password register the enterprise. */
	@Test
	public void registerEnterprise() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_business_register).performClick();
		BusinessregActivity form = next(login, BusinessregActivity.class);
		type(form, R.id.edt_company_name, "华东食品有限公司");
		type(form, R.id.edt_duty_num, "91310000123456789X");
		type(form, R.id.edt_com_tel, "13612345678");
		type(form, R.id.edt_com_paw, "secret2");
		type(form, R.id.edt_paw_sure, "secret2");
		form.findViewById(R.id.titleBtnRight).performClick();
		ParamMessageActive done = next(form, ParamMessageActive.class);
		// The account number shown for an enterprise is its registration code.
		assertEquals("91310000123456789X", ((TextView) done.findViewById(R.id.tv_accountNum)).getText().toString());
		JsonObject company = userWith("userAisinNum", "91310000123456789X");
		assertEquals("华东食品有限公司", Store.text(company.get("companyName")));
		assertEquals("secret2", Store.text(company.get("password")));
	}

	/** Enterprise registration refused: a registration code already taken by another company is refused, and the server's reason is shown. */
	@Test
	public void registerEnterpriseWithATakenCodeShowsTheRefusal() throws Exception {
		// A user row already holds the registration code used below, so the server refuses the new
		// enterprise.
		StubServer.store().put("user", "{\"userid\":\"71\",\"userAisinNum\":\"91310000987654321X\",\"password\":\"theirs1\"}");
		BusinessregActivity form = Robolectric.buildActivity(BusinessregActivity.class).setup().get();
		type(form, R.id.edt_company_name, "华南食品有限公司");
		type(form, R.id.edt_duty_num, "91310000987654321X");
		type(form, R.id.edt_com_tel, "13612340000");
		type(form, R.id.edt_com_paw, "secret3");
		type(form, R.id.edt_paw_sure, "secret3");
		form.findViewById(R.id.titleBtnRight).performClick();
		// The test waits for the server's reason, this exact text, to be shown in a toast, and
		// then checks that no next screen was started.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	/** The SMS code from the server unlocks a new password, sent in no address, and the login screen comes back. */
	@Test
	public void resetForgottenPassword() throws Exception {
		JsonObject user = signIn("old123");
		String phone = Store.text(user.get("userMobilephone"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		FindPwdActivity find = next(login, FindPwdActivity.class);
		type(find, R.id.et_find_account, phone);
		find.findViewById(R.id.btn_next).performClick();
		EnterVerificationCodeActivity code = next(find, EnterVerificationCodeActivity.class);
		// The code "000000" is rejected on the spot, before the real code is typed.
		type(code, R.id.et_update_num_msg, "000000");
		code.findViewById(R.id.btn_next).performClick();
		assertEquals("输入的验证码有误！", ShadowToast.getTextOfLatestToast());
		// smsCode returns the code the server issued for this phone number.
		type(code, R.id.et_update_num_msg, StubServer.smsCode(phone));
		code.findViewById(R.id.btn_next).performClick();
		PutNewPwdActivity reset = next(code, PutNewPwdActivity.class);
		type(reset, R.id.et_regist_two_password, "new4567");
		type(reset, R.id.et_regist_three_password, "new4567");
		reset.findViewById(R.id.bt_search).performClick();
		next(reset, LoginActivity.class);
		// The test expects the row object returned by signIn to be updated in place with the new
		// password.
		assertEquals("new4567", Store.text(user.get("password")));
		// The default "x" separates a password cleared to "" from one that is missing entirely.
		assertEquals("", SharedPrefereceHelper.getString("password", "x"));
		// No log line under the HttpConnectNet tag may contain the new password, which covers the
		// request URL.
		assertTrue(ShadowLog.getLogsForTag("HttpConnectNet").stream().noneMatch(l -> l.msg.contains("new4567")));
	}

	/** Forgotten-password rules: a malformed number is refused on the spot, so are new passwords that differ; an unknown one gets the server's message. */
	@Test
	public void resetRefusals() throws Exception {
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		// "12345" is refused as a malformed number before anything is sent.
		type(find, R.id.et_find_account, "12345");
		find.findViewById(R.id.btn_next).performClick();
		assertEquals(find.getString(R.string.phoneNumError), ShadowToast.getTextOfLatestToast());
		// The reset screen is built directly with a phonenum extra. That number has no account in
		// the store, so a valid reset ends with the server's not-found message.
		PutNewPwdActivity reset = Robolectric.buildActivity(PutNewPwdActivity.class,
				new Intent().putExtra("phonenum", "13999999999")).setup().get();
		// Matching entries of "abc_123" are refused with the password_different_error resource;
		// the next step makes them differ and expects a separate message.
		type(reset, R.id.et_regist_two_password, "abc_123");
		type(reset, R.id.et_regist_three_password, "abc_123");
		reset.findViewById(R.id.bt_search).performClick();
		assertEquals(reset.getString(R.string.password_different_error), ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_regist_three_password, "abc_124");
		reset.findViewById(R.id.bt_search).performClick();
		assertEquals("密码输入有误，请重新输入", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.et_regist_two_password, "abc1234");
		type(reset, R.id.et_regist_three_password, "abc1234");
		reset.findViewById(R.id.bt_search).performClick();
		waitFor(() -> "没有找到记录".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Search a company group, pick its personnel org, apply; the application is stored and the main screen opens. */
	@Test
	public void applyToJoinPersonnelOrg() throws Exception {
		JsonObject user = signIn("123456");
		SharedPrefereceHelper.putString("userAisinNum", Store.text(user.get("userAisinNum")));
		// The bloc and personnel rows are linked through blocNo B01. The search text only needs to
		// appear in blocName, so exactly one bloc row is expected.
		StubServer.store().put("bloc", "{\"blocName\":\"华东集团\",\"blocNo\":\"B01\",\"blocBusiness\":\"食品\",\"blocAddress\":\"上海\"}");
		StubServer.store().put("personnel", "{\"blocNo\":\"B01\",\"personnelNo\":\"P07\",\"name\":\"销售部\"}");
		final ShenqinActivity apply = Robolectric.buildActivity(ShenqinActivity.class).setup().get();
		type(apply, R.id.jiti_ss, "华东");
		apply.findViewById(R.id.conten_butt).performClick();
		final ListView blocs = (ListView) apply.findViewById(R.id.jituan_list);
		waitFor(() -> blocs.getAdapter().getCount() == 1);
		// The row's view_layout is what opens the popup listing the bloc's personnel
		// organisations.
		blocs.getAdapter().getView(0, null, blocs).findViewById(R.id.view_layout).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView people = (ListView) popup.getContentView().findViewById(R.id.mylistView);
		shadowOf(people).performItemClick(0);
		// Picking a personnel organisation raises a confirmation dialog, and the application is
		// stored only after its positive button is clicked.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(apply, MainActivity_1.class);
		// The application row is keyed by personalNo, which holds the applicant's account number,
		// and it must carry the chosen personnelNo, P07.
		JsonObject row = StubServer.store().find("personaApply", "personalNo", Store.text(user.get("userAisinNum")));
		assertNotNull(row);
		assertEquals("P07", Store.text(row.get("personnelNo")));
		assertTrue(apply.isFinishing());
	}
}
