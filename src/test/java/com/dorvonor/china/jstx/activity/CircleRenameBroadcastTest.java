/*
 * Starts the stub server, signs user 41 in, and creates a group through GroupCommunityJobsTest. It
 * then renames that group on ChangeCircleName and checks that an application-level receiver hears
 * ACTION_CHAT_TITLE_CHANGE carrying the group id and the new name.
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Joins between screens that the tests of either screen do not cross. */
@RunWith(RobolectricTestRunner.class)
public class CircleRenameBroadcastTest {

	/**
	 * The circle lists (SessionCricleListFragment, CircleShareFragment) register for the title
	 * change on their activity, so a rename must reach them as an ordinary broadcast.
	 */
	@Test
	public void renamingACircleTellsTheCircleLists() throws Exception {
		StubServer.start();
		// The same id is written to the preferences and to the application's user object.
		SharedPrefereceHelper.putString("userid", "41");
		AppApplication.getIUserVo().setUserid("41");
		String id = GroupCommunityJobsTest.createGroup("旧群名", "", 1);
		final List<Intent> heard = new ArrayList<Intent>();
		// The receiver is on the application context and is registered before the click, so a
		// broadcast sent during the rename cannot be missed.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter("ACTION_CHAT_TITLE_CHANGE"));
		ChangeCircleName activity = Robolectric.buildActivity(ChangeCircleName.class,
				new Intent().putExtra("CircleID", id)).setup().get();
		((EditText) activity.findViewById(R.id.mCircleName)).setText("新群名");
		activity.findViewById(R.id.mCreateButton).performClick();
		// Up to 400 rounds of 25 ms of looper time plus a 25 ms sleep, about 10 s in all, so both
		// looper-posted work and background replies can finish.
		for (int i = 0; i < 400 && heard.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		if (heard.isEmpty()) {
			fail("no title change broadcast");
		}
		// Only the first broadcast heard is checked.
		assertEquals(id, heard.get(0).getStringExtra("groupId"));
		assertEquals("新群名", heard.get(0).getStringExtra("CircleName"));
	}
}
