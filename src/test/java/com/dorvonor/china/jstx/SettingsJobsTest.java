/*
 * Robolectric tests for the settings, profile, privacy and chat-option screens, run against the
 * stub server. Each test signs in or registers users, drives screens with clicks and typed text,
 * and then checks the server's rows, SharedPreferences, toasts or dialogs. Screens opened for a
 * result are linked by building the child from the started intent and replaying its result intent
 * into the parent with receiveResult. Server calls finish asynchronously, so the tests poll with
 * waitFor. Some tests instead send broadcasts straight to a screen and idle the main looper so
 * that they are delivered.
 */
package com.dorvonor.china.jstx;

import static com.dorvonor.china.jstx.activity.FriendJobsTest.befriend;
import static com.dorvonor.china.jstx.activity.FriendJobsTest.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.AreaSelect;
import com.dorvonor.china.jstx.activity.FeedbackActivity;
import com.dorvonor.china.jstx.activity.ModifyPasswordActivity;
import com.dorvonor.china.jstx.activity.QrBusinesscard;
import com.dorvonor.china.jstx.activity.SettingBaseActivity;
import com.dorvonor.china.jstx.activity.SettingCulturalDegreeActivity;
import com.dorvonor.china.jstx.activity.SettingGenderActivity;
import com.dorvonor.china.jstx.activity.SettingNameActivity;
import com.dorvonor.china.jstx.activity.SettingPersonalInfoActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.CheckBoxListModel;
import com.dorvonor.china.jstx.model.CountryModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The settings screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends StandInServerBase {

	/** The new password reaches the server and replaces the remembered one. */
	@Test
	public void changePassword() throws Exception {
		final JsonObject user = signIn("123456");
		final ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// The old password matches the one used to sign in, and both new fields agree on seven
		// characters.
		type(screen, R.id.oldPassEdit, "123456");
		type(screen, R.id.newPassOneEdit, "abc7890");
		type(screen, R.id.newPassTwoEdit, "abc7890");
		screen.findViewById(R.id.btn_next).performClick();
		// The screen finishes only after the server accepts the change, so waiting on isFinishing
		// puts the store checks after the round trip.
		waitFor(() -> screen.isFinishing());
		assertEquals("abc7890", Store.text(user.get("password")));
		// The remembered password in SharedPreferences is rewritten as well.
		assertEquals("abc7890", SharedPrefereceHelper.getString("password", ""));
	}

	/** Password rules: a wrong old password, a short or unconfirmed new one send nothing; the server's refusal is shown. */
	@Test
	public void changePasswordRefusals() throws Exception {
		JsonObject user = signIn("123456");
		ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// Each row holds the old password, the new one, its confirmation and the expected toast.
		// No wait follows the click, so each refusal must show its toast at once.
		String[][] cases = { { "654321", "abc7890", "abc7890", "密码输入有误，请重新输入" },
				{ "123456", "abc", "abc", screen.getString(R.string.password_different_error) },
				{ "123456", "abc7890", "abc7891", screen.getString(R.string.two_new_password_error) } };
		for (String[] c : cases) {
			type(screen, R.id.oldPassEdit, c[0]);
			type(screen, R.id.newPassOneEdit, c[1]);
			type(screen, R.id.newPassTwoEdit, c[2]);
			screen.findViewById(R.id.btn_next).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// the server holds another password than the one remembered here
		user.addProperty("password", "changed");
		// This input passes the local checks and is refused by the server with 原密码错误.
		type(screen, R.id.oldPassEdit, "123456");
		type(screen, R.id.newPassOneEdit, "abc7890");
		type(screen, R.id.newPassTwoEdit, "abc7890");
		screen.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a server refusal, neither the server's password nor the remembered one changes.
		assertEquals("changed", Store.text(user.get("password")));
		assertEquals("123456", SharedPrefereceHelper.getString("password", ""));
	}

	/** Profile > nickname: the new name goes to the server and back to the profile screen. */
	@Test
	public void editNickname() throws Exception {
		final JsonObject user = signIn("123456");
		Activity profile = Robolectric.buildActivity(SettingPersonalInfoActivity.class).setup().get();
		profile.findViewById(R.id.rl_person_informationTitleName).performClick();
		// The name screen is built from the intent the profile started, so it receives the same
		// extras.
		Intent next = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(SettingNameActivity.class.getName(), next.getComponent().getClassName());
		final SettingNameActivity name = Robolectric.buildActivity(SettingNameActivity.class, next).setup().get();
		type(name, R.id.et_now_number, "新昵称");
		name.findViewById(R.id.bt_titleSave).performClick();
		waitFor(() -> name.isFinishing());
		assertEquals("新昵称", Store.text(user.get("userNickName")));
		// The name screen's result is replayed into the profile, as the framework does on return,
		// so the title row shows the new name.
		shadowOf(profile).receiveResult(next, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		assertEquals("新昵称", ((TextView) profile.findViewById(R.id.rl_person_informationTitleName)).getText().toString());
	}



	/** Profile > gender > 保密: the profile shows 保密 for the gender, also when it is opened again. */
	@Test
	public void secretGenderStaysSecretOnTheProfile() throws Exception {
		final JsonObject user = signIn("123456");
		SharedPrefereceHelper.putString("userSex", "0");
		Activity profile = Robolectric.buildActivity(SettingPersonalInfoActivity.class).setup().get();
		profile.findViewById(R.id.rl_person_informationTitleSex).performClick();
		Intent next = shadowOf(profile).getNextStartedActivityForResult().intent;
		final SettingGenderActivity gender = Robolectric.buildActivity(SettingGenderActivity.class, next).setup().get();
		gender.findViewById(R.id.rl_setting_gender_secrecy).performClick();
		waitFor(() -> gender.isFinishing());
		// Choosing 保密 stores isSec "0" on the server.
		assertEquals("0", Store.text(user.get("isSec")));
		shadowOf(profile).receiveResult(next, Activity.RESULT_OK, shadowOf(gender).getResultIntent());
		assertEquals("保密", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
		// A newly built profile has no result intent to read, so this check proves that 保密
		// persists.
		Activity again = Robolectric.buildActivity(SettingPersonalInfoActivity.class).setup().get();
		assertEquals("保密", ((TextView) again.findViewById(R.id.tv_sex)).getText().toString());
	}

	/** A gender change the server refuses leaves only the stored gender ticked. */
	@Test
	public void refusedGenderChangeTicksTheStoredGender() throws Exception {
		signIn("123456");
		SharedPrefereceHelper.putString("userSex", "0");
		SharedPrefereceHelper.putString("userid", "none"); // a user the server does not know: it refuses
		SettingGenderActivity gender = Robolectric.buildActivity(SettingGenderActivity.class).setup().get();
		// The server refuses the female choice with 用户不存在. Afterwards male_check_box stays ticked
		// and man_check_box is cleared.
		gender.findViewById(R.id.self_profile_modify_gender_female).performClick();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((CheckBox) gender.findViewById(R.id.self_profile_modify_gender_male_check_box)).isChecked());
		assertFalse(((CheckBox) gender.findViewById(R.id.self_profile_modify_gender_man_check_box)).isChecked());
	}

	/** An education change the server refuses keeps the stored education ticked. */
	@Test
	public void refusedEducationChangeKeepsTheStoredOne() throws Exception {
		signIn("123456");
		// "01" is the stored education, and it appears as row 0 of the list.
		SharedPrefereceHelper.putString("userEducation", "01");
		SharedPrefereceHelper.putString("userid", "none"); // a user the server does not know: it refuses
		SettingCulturalDegreeActivity screen = Robolectric.buildActivity(SettingCulturalDegreeActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.culturalDegreeList);
		// The list fills after loading, so waiting for more than two children ensures row 2 exists
		// before its box is ticked.
		waitFor(() -> list.getChildCount() > 2);
		((CheckBox) list.getChildAt(2).findViewById(R.id.mCkeckBox)).setChecked(true);
		// Ticking row 2 sends the change at once, and the refusal brings up a dialog. After that,
		// the model of row 0 is ticked again and row 2 is not.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(((CheckBoxListModel) list.getItemAtPosition(0)).isCheck());
		assertFalse(((CheckBoxListModel) list.getItemAtPosition(2)).isCheck());
	}

	/** Profile > area: province, city and district are picked from the bundled list and kept on the server; a municipality's without a city. */
	@Test
	public void pickArea() throws Exception {
		final JsonObject user = signIn("123456");
		Activity profile = Robolectric.buildActivity(SettingPersonalInfoActivity.class).setup().get();
		profile.findViewById(R.id.rl_person_informationTitleAddress).performClick();
		Intent next = shadowOf(profile).getNextStartedActivityForResult().intent;
		final AreaSelect areas = Robolectric.buildActivity(AreaSelect.class, next).setup().get();
		ListView list = (ListView) areas.findViewById(R.id.areas);
		// The bundled list starts with five top-level entries.
		assertEquals(5, list.getCount());
		// The entry at index 2 is a province whose city list starts with 石家庄市. Picking index 0
		// twice chooses that city and then its first district, which finishes the screen.
		shadowOf(list).performItemClick(2);
		assertEquals("石家庄市", ((CountryModel) list.getItemAtPosition(0)).getName());
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		waitFor(() -> areas.isFinishing());
		// The saved area joins province, city and district with single spaces.
		assertEquals("河北省 石家庄市 长安区", Store.text(user.get("userArea")));
		shadowOf(profile).receiveResult(next, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
		assertEquals("河北省 石家庄市 长安区", ((TextView) profile.findViewById(R.id.not_set_area)).getText().toString());
		profile.findViewById(R.id.rl_person_informationTitleAddress).performClick();
		// On the second pass, index 1 at the top level is a municipality whose next list holds
		// districts directly. Two picks therefore give "天津市 河西区", with no city part.
		final AreaSelect municipal = Robolectric.buildActivity(AreaSelect.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();
		list = (ListView) municipal.findViewById(R.id.areas);
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(1);
		waitFor(() -> municipal.isFinishing());
		assertEquals("天津市 河西区", Store.text(user.get("userArea")));
	}

	/** A province and city picked, then backed out of, leave no city on the municipality picked next. */
	@Test
	public void areaAfterBackingOutOfACityHasNoCity() throws Exception {
		final JsonObject user = signIn("123456");
		final AreaSelect areas = Robolectric.buildActivity(AreaSelect.class).setup().get();
		ListView list = (ListView) areas.findViewById(R.id.areas);
		// Province 2 and city 0 are picked, then the back button is pressed twice to return to the
		// top-level list.
		shadowOf(list).performItemClick(2);
		shadowOf(list).performItemClick(0);
		areas.findViewById(R.id.left_buttonTitleBarBack).performClick();
		areas.findViewById(R.id.left_buttonTitleBarBack).performClick();
		// The municipality picked now must not carry the earlier city, so the saved value has only
		// two parts.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(1);
		waitFor(() -> areas.isFinishing());
		assertEquals("天津市 河西区", Store.text(user.get("userArea")));
	}

	/** Profile > areas of concern and skills: the ticked ones are kept on the server and ticked when the screen opens again. */
	@Test
	public void concernAreasAndSkillsStayTicked() throws Exception {
		signIn("123456");
		Activity profile = Robolectric.buildActivity(SettingPersonalInfoActivity.class).setup().get();
		// The same flow runs for both rows. The activity class is taken from the started intent
		// rather than named, and both screens are expected to use the attentionAreaList id.
		for (int row : new int[] { R.id.areasOfConcern, R.id.vocationalTechnology_Rel }) {
			profile.findViewById(row).performClick();
			Intent next = shadowOf(profile).getNextStartedActivity();
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			final Activity screen = Robolectric.buildActivity(type, next).setup().get();
			final ListView list = (ListView) screen.findViewById(R.id.attentionAreaList);
			waitFor(() -> list.getChildCount() > 2);
			((CheckBox) list.getChildAt(2).findViewById(R.id.mCkeckBox)).setChecked(true);
			// The right title button saves, and the screen finishes once the server accepts.
			screen.findViewById(R.id.titleBtnRight).performClick();
			waitFor(() -> screen.isFinishing());
			// A new instance built from the same intent must show row 2 ticked and row 1 unticked
			// after it loads.
			final ListView again = (ListView) Robolectric.buildActivity(type, next).setup().get().findViewById(R.id.attentionAreaList);
			waitFor(() -> again.getChildCount() > 2 && ((CheckBox) again.getChildAt(2).findViewById(R.id.mCkeckBox)).isChecked());
			assertFalse(((CheckBox) again.getChildAt(1).findViewById(R.id.mCkeckBox)).isChecked());
		}
	}

	/** Profile > my QR card: the code on it reads "personal:" and the account. */
	@Test
	public void qrBusinessCard() throws Exception {
		JsonObject user = signIn("123456");
		Activity profile = Robolectric.buildActivity(SettingPersonalInfoActivity.class).setup().get();
		profile.findViewById(R.id.my_QR_Code).performClick();
		QrBusinesscard card = next(profile, QrBusinesscard.class);
		// The card's bitmap is decoded from its ARGB pixels, so the test checks what the code
		// contains rather than how it looks.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// HybridBinarizer turns luminance into black and white for QRCodeReader. decode throws
		// when it finds no code, which fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("personal:" + Store.text(user.get("username")), text);
	}

	/** Feedback is sent to the server and acknowledged. */
	@Test
	public void sendFeedback() throws Exception {
		final JsonObject user = signIn("123456");
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(screen, R.id.mPublishText, "希望增加夜间模式");
		screen.findViewById(R.id.mPublishButton).performClick();
		// Feedback is stored as a footprint row. Polling the store waits for the asynchronous send
		// before the acknowledgment dialog is checked.
		waitFor(() -> feedbackOf(Store.text(user.get("userid"))) != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Returns the first footprint row holding this test's feedback text under the given userid, or
	 * null while none is stored.
	 */
	private static JsonObject feedbackOf(String userid) {
		for (JsonObject row : StubServer.store().rows("footprint")) {
			if ("希望增加夜间模式".equals(Store.text(row.get("content"))) && userid.equals(Store.text(row.get("userid")))) {
				return row;
			}
		}
		return null;
	}

	/** Privacy: a user who never chose sees the defaults; the friends hidden from the circle are saved and shown ticked next time. */
	@Test
	public void privacySettings() throws Exception {
		// Two fresh users are registered and befriended, so the privacy screen's friend list has
		// exactly one row.
		String me = registered("13800000050", "小张"), friend = registered("13800000051", "老王");
		SharedPrefereceHelper.putString("userid", me);
		final JsonObject user = StubServer.store().find("user", "userid", me);
		befriend("13800000051", friend);
		final PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		// A user who never chose has circle option 1 and add-friend option 1 checked once loading
		// ends.
		waitFor(() -> ((RadioButton) screen.findViewById(R.id.radio_cricle1)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.radio_addfriend1)).isChecked());
		((RadioButton) screen.findViewById(R.id.radio_addfriend2)).setChecked(true);
		// Circle option 3 brings up the friend list, and clicking its single row marks that friend
		// as hidden.
		screen.findViewById(R.id.radio_cricle3).performClick();
		final ListView friends = (ListView) screen.findViewById(R.id.myListView1);
		waitFor(() -> friends.getChildCount() == 1);
		friends.getChildAt(0).findViewById(R.id.radio_name).performClick();
		screen.findViewById(R.id.btn_file).performClick();
		// After saving, the server holds pType "2", fType "1" and the hidden friend ids, each
		// followed by a comma. The add-friend choice is also kept locally as Friends_validation
		// "1".
		waitFor(() -> "2".equals(Store.text(user.get("pType"))));
		assertEquals("1", Store.text(user.get("fType")));
		assertEquals(friend + ",", Store.text(user.get("users")));
		assertEquals("1", SharedPrefereceHelper.getString("Friends_validation", ""));
		// A fresh screen must restore both choices and the ticked friend.
		final PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		waitFor(() -> ((RadioButton) again.findViewById(R.id.radio_cricle3)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.radio_addfriend2)).isChecked());
		again.findViewById(R.id.radio_cricle3).performClick();
		final ListView shown = (ListView) again.findViewById(R.id.myListView1);
		waitFor(() -> shown.getChildCount() == 1 && ((CheckBox) shown.getChildAt(0).findViewById(R.id.radio_name)).isChecked());
	}

	/** Friends hidden from the circle stay hidden when another privacy change is saved with the friend list closed. */
	@Test
	public void hiddenFriendsKeptWhenSavedWithTheListClosed() throws Exception {
		String me = registered("13800000052", "小张"), friend = registered("13800000053", "老王");
		SharedPrefereceHelper.putString("userid", me);
		final JsonObject user = StubServer.store().find("user", "userid", me);
		befriend("13800000053", friend);
		// The stored setting already hides the friend before the screen opens, and circle option 3
		// is never clicked here.
		user.addProperty("pType", "2");
		user.addProperty("users", friend + ",");
		final PrivacyActivity screen = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		final ListView friends = (ListView) screen.findViewById(R.id.myListView1);
		// Waiting until the adapter holds the one hidden friend ensures loading has ended before
		// saving.
		waitFor(() -> friends.getAdapter().getCount() == 1);
		((RadioButton) screen.findViewById(R.id.radio_addfriend2)).setChecked(true);
		// Only the add-friend choice changes, yet users must still name the friend with its
		// trailing comma.
		screen.findViewById(R.id.btn_file).performClick();
		waitFor(() -> "1".equals(Store.text(user.get("fType"))));
		assertEquals(friend + ",", Store.text(user.get("users")));
	}

	/** The chat font size chosen is kept and shown checked next time. */
	@Test
	public void chatFontSize() {
		signIn("123456");
		BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		((RadioButton) screen.findViewById(R.id.radio_large)).setChecked(true);
		assertEquals("1", SharedPrefereceHelper.getString("TextSize", ""));
		// A new instance must show the stored size checked.
		BlackListActivity again = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.radio_large)).isChecked());
	}

	/** Closed, the chat font size screen leaves no receiver behind. */
	@Test
	public void closedFontSizeScreenKeepsNoReceiver() {
		// After the full lifecycle up to destroy, no receiver for the "Black_List" action may
		// remain on the application.
		Robolectric.buildActivity(BlackListActivity.class).setup().pause().stop().destroy();
		assertFalse(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("Black_List")));
	}

	/** The chat background picked as a picture that cannot be read is dropped, not tried again and again. */
	@Test
	public void unreadableChatBackgroundPictureIsDropped() throws Exception {
		signIn("123456");
		BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		// After the cache is cleared, it is given one path to a file that does not exist. The wait
		// ends only when loading1 has removed that path from addrs.
		com.dorvonor.china.jstx.model.Pictures.clearCache();
		com.dorvonor.china.jstx.model.Pictures.addrs.add("/sdcard/没有的图片.jpg");
		screen.loading1();
		waitFor(() -> com.dorvonor.china.jstx.model.Pictures.addrs.isEmpty());
	}

	/** A failed update download says why and ends its state, so 检查更新 asks the server again. */
	@Test
	public void failedUpdateDownloadEnds() {
		signIn("123456");
		SettingBaseActivity settings = Robolectric.buildActivity(SettingBaseActivity.class).setup().get();
		// The download broadcasts go straight to the screen: a start with a total size of 100,
		// then an error carrying its message.
		settings.sendBroadcast(new Intent("STARTDOWNLOAD").putExtra("download", "0x0").putExtra("fileTotalSize", 100));
		settings.sendBroadcast(new Intent("DOWNLOADERROR").putExtra("download", "-1").putExtra("download_msg", "URL出错"));
		// Idling the main looper delivers the queued broadcasts before the toast and preferences
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("URL出错", ShadowToast.getTextOfLatestToast());
		// isfirstupdate is left empty, which the test's own comment ties to 检查更新 asking the server
		// again.
		assertEquals("", SharedPrefereceHelper.getString("isfirstupdate", ""));
	}

	/** Clearing the chat history leaves the conversations of another user on the device as they were. */
	@Test
	public void clearingHistoryKeepsAnotherUsersConversations() {
		signIn("123456");
		// Another user's conversation, under the current company id, is inserted locally before
		// the clear.
		UserSetting other = new UserSetting();
		other.setUserId("another");
		other.setType("1");
		other.setTalkContent("别人的会话");
		other.setCompanyId(AppApplication.getCompanyId());
		SettingBaseActivity settings = Robolectric.buildActivity(SettingBaseActivity.class).setup().get();
		UserSettingTable.insertConsumeMessage(settings, other);
		settings.findViewById(R.id.clear_content_relative).performClick();
		// The positive button confirms the clear, and idling lets the clear and its toast finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("聊天记录已清空", ShadowToast.getTextOfLatestToast());
		// The other user's row must survive, because the clear may only touch the signed-in user's
		// conversations.
		assertEquals("别人的会话", UserSettingTable.selectMsgListFromArgs(settings, null, "userId=?", new String[] { "another" }, null)
				.get(0).getTalkContent());
	}

	/** A finished update download ends its state, so 检查更新 on the settings opened next asks the server again. */
	@Test
	public void finishedUpdateDownloadEnds() {
		signIn("123456");
		SettingBaseActivity settings = Robolectric.buildActivity(SettingBaseActivity.class).setup().get();
		settings.sendBroadcast(new Intent("STARTDOWNLOAD").putExtra("download", "0x0").putExtra("fileTotalSize", 100));
		// A finished download must leave initupdate empty.
		settings.sendBroadcast(new Intent("DOWNLOADED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", SharedPrefereceHelper.getString("initupdate", ""));
	}
}
