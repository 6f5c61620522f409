package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/**
 * Whom "@" in a group chat can name: the group's members from the stand-in, myself left out, the
 * owner and admins marked; the one picked goes back to the chat (result 36).
 */
@RunWith(RobolectricTestRunner.class)
public class P3MentionTest {

	@Test
	public void pickedMemberGoesBackToTheChat() throws Exception {
		StubServer.start();
		SharedPrefereceHelper.putString("userid", "7");
		StubServer.store().put("group", "{\"id\":\"g5\",\"name\":\"华东销售\"}");
		StubServer.store().put("groupMember", "{\"groupId\":\"g5\",\"memberId\":\"7\",\"userId\":\"7\",\"userNickName\":\"我\",\"role\":\"0\"}");
		StubServer.store().put("groupMember", "{\"groupId\":\"g5\",\"memberId\":\"8\",\"userId\":\"8\",\"userNickName\":\"李四\",\"role\":\"2\"}");
		StubServer.store().put("groupMember", "{\"groupId\":\"g5\",\"memberId\":\"9\",\"userId\":\"9\",\"userNickName\":\"王五\",\"role\":\"0\"}");
		UserSetting talk = new UserSetting();
		talk.setGroupId("g5");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CricleMemberActivity.class);
		intent.putExtra("talkBean", talk);
		CricleMemberActivity members = Robolectric.buildActivity(CricleMemberActivity.class, intent).setup().get();
		ListView list = (ListView) members.findViewById(R.id.lv_contacts);
		for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(list).populateItems();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李四(群主)", ((TextView) list.getChildAt(0).findViewById(R.id.tv_cricle_membername)).getText().toString());
		assertEquals("王五", ((TextView) list.getChildAt(1).findViewById(R.id.tv_cricle_membername)).getText().toString());

		shadowOf(list).performItemClick(1);
		ShadowActivity shadow = shadowOf(members);
		assertEquals(36, shadow.getResultCode());
		assertEquals("王五", shadow.getResultIntent().getStringExtra("memberName"));
		assertEquals("9", shadow.getResultIntent().getStringExtra("memberUserId"));
	}
}
