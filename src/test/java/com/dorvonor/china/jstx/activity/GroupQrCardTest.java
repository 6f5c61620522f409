/*
 * Robolectric tests of the group QR card and the group member grid, run with native graphics so
 * that bitmaps hold real pixels. The first test renders a group's card and saves its QR image as a
 * PNG in the cache directory. It then hands that file to the scanner screen as a picked picture
 * and checks which screen the scanner starts, and with what group id. The second test drives the
 * member adapter directly with a static flag set and checks the enabled state of a recycled tile.
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleMemberAdapter;
import com.dorvonor.china.jstx.model.CircleInfoModel;
import com.dorvonor.china.jstx.model.CircleMemberItem;
import com.dorvonor.china.jstx.zxing.acticity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A group's QR card, scanned by another user, opens that group's join screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupQrCardTest {

	@Test
	public void scannedGroupCardOpensTheGroup() throws Exception {
		// The card screen reads this model from the "circleInfo" extra, so the id set here is the
		// one the scanner must later report.
		CircleInfoModel circle = new CircleInfoModel();
		circle.setCircleId("p4g8");
		circle.setCircleName("华南销售群");
		CircleQrCode card = Robolectric.buildActivity(CircleQrCode.class,
				new Intent().putExtra("circleInfo", circle)).setup().get();
		assertEquals("华南销售群", ((TextView) card.findViewById(R.id.mCircleName)).getText().toString());
		// The QR is taken from the ImageView's BitmapDrawable as it was drawn; with native
		// graphics these pixels are real, so the saved file can be decoded again.
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.mCircleQr)).getDrawable()).getBitmap();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group-card.png");
		FileOutputStream out = new FileOutputStream(picture);
		// PNG is lossless, and Android ignores the quality argument for it, so the file holds
		// exactly the drawn pixels.
		qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The pick button starts an activity for a picture, and its intent is read back next so
		// the result can be delivered against it.
		capture.findViewById(R.id.capture_pick).performClick();
		Intent pick = shadowOf(capture).getNextStartedActivity();
		// Robolectric does not run the picker, so the file's Uri is handed back by hand as a
		// RESULT_OK result for that same intent.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// After decoding the picked picture, the scanner's next started activity must be the join
		// screen, carrying the id "p4g8" set on the model above.
		Intent open = shadowOf(capture).getNextStartedActivity();
		assertEquals("com.dorvonor.china.jstx.activity.ApplyCircleInfo", open.getComponent().getClassName());
		assertEquals("p4g8", open.getStringExtra("circleId"));
	}

	/** A member's tile drawn in the reused view of the remove tile, which a small group disables, takes taps again. */
	@Test
	public void memberTileInTheRemoveTilesViewTakesTaps() {
		ArrayList<CircleMemberItem> members = new ArrayList<CircleMemberItem>();
		for (String name : new String[] {"添加", "移除", "张三"}) {
			CircleMemberItem member = new CircleMemberItem();
			member.setUserName(name);
			member.setRole("0");
			members.add(member);
		}
		// CircleInfo.flag is static, so it is set only inside try and put back to 0 in finally;
		// otherwise it would leak into later tests run in the same process.
		CircleInfo.flag = 1;
		try {
			Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
			CircleMemberAdapter adapter = new CircleMemberAdapter(screen, members, new Handler());
			// Position 1 is the tile named 移除; with the flag at 1 and three members, its header
			// comes out disabled.
			View tile = adapter.getView(1, null, null);
			assertEquals(false, tile.findViewById(R.id.mHeader).isEnabled());
			// The remove tile's view is passed back as convertView for position 2, the member 张三,
			// whose header must come out enabled again in the reused view.
			assertEquals(true, adapter.getView(2, tile, null).findViewById(R.id.mHeader).isEnabled());
		} finally {
			CircleInfo.flag = 0;
		}
	}
}
