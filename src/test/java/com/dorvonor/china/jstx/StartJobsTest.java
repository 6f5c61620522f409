package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.activity.FriendJobsTest;
import com.dorvonor.china.jstx.activity.SettingIndividualitySignatureActivity;
import com.dorvonor.china.jstx.activity.SettingPersonalInfoActivity;
import com.dorvonor.china.jstx.activity.SplashActivity;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, logging in and out, against the stand-in's demo user 13800000000 / 123456. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends StandInServerBase {

	private static LoginActivity login(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "13800000000");
		type(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** A remembered login (as SplashActivity.saveLoginInfo keeps it) goes from the splash straight to the main screen. */
	@Test
	public void rememberedLoginOpensTheMainScreen() throws Exception {
		SharedPrefereceHelper.putString("mrtc", "yes");
		SharedPrefereceHelper.putString("username", "13800000000");
		SharedPrefereceHelper.putString("password", "123456");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		MainActivity_1 main = next(splash, MainActivity_1.class);
		assertEquals("1", SharedPrefereceHelper.getString("userid", ""));
		assertEquals("通讯", ((TextView) main.findViewById(R.id.titme_text)).getText().toString());
	}

	/** Back on the splash opens the login screen at once, and only once. */
	@Test
	public void backOnTheSplashOpensTheLoginScreenOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** The account and password log in over the chat socket and open the main screen; the profile shows the user's
	 *  uploaded head; the signature screen shows the signature saved before. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void loginOpensTheMainScreen() throws Exception {
		FriendJobsTest.redHead("1"); // uploaded from his profile before
		LoginActivity login = login("123456");
		next(login, MainActivity_1.class);
		SettingPersonalInfoActivity profile = Robolectric.buildActivity(SettingPersonalInfoActivity.class).setup().get();
		waitFor(() -> FriendJobsTest.red((ImageView) profile.findViewById(R.id.userTitleIcon)));
		stubserver.StubServer.store().find("user", "userid", "1").addProperty("userIcon", "");
		assertEquals("yes", SharedPrefereceHelper.getString("mrtc", ""));
		assertEquals("演示用户", SharedPrefereceHelper.getString("userNickName", ""));
		assertEquals("演示用户", SharedPrefereceHelper.getString("realname", ""));
		SharedPrefereceHelper.putString("userSignature", "天天向上"); // saved on the signature screen before
		SettingIndividualitySignatureActivity name = Robolectric.buildActivity(SettingIndividualitySignatureActivity.class).setup().get();
		assertEquals("天天向上", ((TextView) name.findViewById(R.id.et_identity_number)).getText().toString()); // the signature screen
		assertNull("no 白板 that does nothing", name.findViewById(R.id.baiban_imge));
	}

	/** Logged in as an enterprise (its number and password), the main menu's 添加好友 refuses and opens no friend search. */
	@Test
	public void enterpriseLoginMayNotAddFriends() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "1"); // the demo account's number (userAisinNum)
		type(login, R.id.et_password, "123456");
		((RadioButton) login.findViewById(R.id.rb_enterprise)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		MainActivity_1 main = next(login, MainActivity_1.class);
		main.findViewById(R.id.titme_gengduo).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.add_friend1).performClick();
		assertEquals("企业登录用户暂时不能添加好友", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** A wrong password shows the server's failure and stays on the login screen. */
	@Test
	public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
		LoginActivity login = login("654321");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	/** The exit item of the main screen's menu logs out, forgets the login and returns to the login screen. */
	@Test
	public void logoutReturnsToTheLoginScreen() throws Exception {
		MainActivity_1 main = next(login("123456"), MainActivity_1.class);
		main.findViewById(R.id.titme_gengduo).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.openPartnerCircle).getVisibility() == android.view.View.GONE
				&& menu.getContentView().findViewById(R.id.myCourseLinear).getVisibility() == android.view.View.GONE); // no entries that open nothing
		menu.getContentView().findViewById(R.id.exit_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginActivity back = next(main, LoginActivity.class);
		assertEquals(MainActivity_1.EXIT_ACTION, back.getIntent().getAction());
		assertEquals("", SharedPrefereceHelper.getString("mrtc", ""));
		assertEquals("", SharedPrefereceHelper.getString("password", ""));
		assertTrue(main.isFinishing());
	}
}
