/*
 * Drives the whiteboard flow under Robolectric: the 白板 button on the about screen opens the
 * drawing screen on a screenshot, and that screen's send button saves the annotated picture,
 * stores its path under the "Malyan" preference and opens the forwarding screen. The forwarding
 * screen then starts the contact picker in "QUN_FA" mode and finishes. The second test compares
 * the saved picture with the screenshot around a placed text label. It runs with native graphics
 * so that pixels are really drawn.
 */
package com.dorvonor.china.jstx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorvonor.china.jstx.activity.SettingAvtivityAbout;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The 白板 button shoots the screen, the annotated picture is saved and handed to the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardJobsTest extends StandInServerBase {

	@Test
	public void annotateScreenshotAndPassItOn() throws Exception {
		signIn("123456");
		SettingAvtivityAbout about = Robolectric.buildActivity(SettingAvtivityAbout.class).setup().get();
		about.findViewById(R.id.baiban_imge).performClick();
		HanDwritingActivity board = next(about, HanDwritingActivity.class);
		board.findViewById(R.id.fasong_btn).performClick();
		CommunicaTionActivity1 pass = next(board, CommunicaTionActivity1.class);
		// The send step left the saved picture's path under "Malyan". The empty default would name
		// no file, so the isFile check would fail.
		File saved = new File(SharedPrefereceHelper.getString("Malyan", ""));
		assertTrue(saved.isFile() && saved.length() > 0);
		// getNextStartedActivity gives the intent that the forwarding screen recorded when it
		// started the picker.
		Intent pick = shadowOf(pass).getNextStartedActivity();
		assertEquals("com.dorvonor.china.jstx.activity.SelectContact", pick.getComponent().getClassName());
		assertEquals("QUN_FA", pick.getStringExtra("MODEL"));
		assertTrue(pass.isFinishing());
	}

	/** A text added on the board (文字, typed, 确定, 添加) and left where it shows is drawn there in the picture passed on. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textLeftWhereItShowsIsInThePicture() throws Exception {
		signIn("123456");
		SettingAvtivityAbout about = Robolectric.buildActivity(SettingAvtivityAbout.class).setup().get();
		about.findViewById(R.id.baiban_imge).performClick();
		HanDwritingActivity board = next(about, HanDwritingActivity.class);
		// The screenshot is read before any editing, so it is the unannotated baseline for the
		// pixel comparison below.
		Bitmap shot = BitmapFactory.decodeFile(board.getIntent().getStringExtra("path"));
		board.findViewById(R.id.wenzhi_btn).performClick();
		type(board, R.id.mReply, "看这里看这里");
		board.findViewById(R.id.mReplyBtn).performClick();
		ViewGroup root = (ViewGroup) board.findViewById(R.id.root);
		// The label that 添加 adds is taken to be the root's last child. Its layout margins tell
		// where it is shown.
		RelativeLayout.LayoutParams shown = (RelativeLayout.LayoutParams) root.getChildAt(root.getChildCount() - 1).getLayoutParams();
		board.findViewById(R.id.wenzhi_btn).performClick();
		View screen = board.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888))); // the screen's next frame
		board.findViewById(R.id.fasong_btn).performClick();
		Bitmap sent = BitmapFactory.decodeFile(SharedPrefereceHelper.getString("Malyan", ""));
		int changed = 0;
		// Scans a box 100 px wide from the label's left margin, reaching 20 px above and below its
		// top margin. For example, margins (30, 50) cover x 30–129 and y 30–69. One pixel that
		// differs from the screenshot is enough to show the text was drawn there.
		for (int x = shown.leftMargin; x < shown.leftMargin + 100; x++) {
			for (int y = shown.topMargin - 20; y < shown.topMargin + 20; y++) {
				changed += sent.getPixel(x, y) != shot.getPixel(x, y) ? 1 : 0;
			}
		}
		assertTrue(changed > 0);
	}
}
