/*
 * Checks BzUtil and FaceMapTools: face tokens in square brackets become image spans, and commenter
 * names are coloured. The face panel, wired to an EditText and a ViewPager, inserts tokens and
 * deletes whole tokens. Tool and CommonUtil check empty text, cut strings into pieces, and
 * validate phone numbers and e-mail addresses. The spans lie over the tokens without replacing
 * characters, so their offsets index the unchanged text.
 */
package com.dorvonor.china.jstx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.view.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message text with faces and names, the face panel, receipt lines, and the checks of typed values. */
@RunWith(RobolectricTestRunner.class)
public class TextToolsTest {

	@Test
	public void faceTokensBecomePicturesAndCommentNamesAreColoured() {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		// Only recognised tokens get a picture: "[nope]" gets none, leaving two ImageSpans. The
		// first covers "[f001]" from index 1 to 7, because "好" takes index 0.
		SpannableString text = BzUtil.convertNormalStringToSpannableString(tv.getContext(), "好[f001]的[nope][f002]",
				false, tv);
		ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, faces.length);
		assertEquals(1, text.getSpanStart(faces[0]));
		assertEquals(7, text.getSpanEnd(faces[0]));
		assertEquals("好[f001]的[nope][f002]", text.toString());

		// In "张三回复李四:..." the first name starts at 0. The second starts at 4, after the two
		// characters of the first name and the two of the joining word. The one face token gets
		// one ImageSpan.
		SpannableString reply = BzUtil.convertStringToEmojiSpanner(tv.getContext(), tv, "张三回复李四:好[f000]", "张三", "李四");
		ForegroundColorSpan[] names = reply.getSpans(0, reply.length(), ForegroundColorSpan.class);
		assertEquals(2, names.length);
		assertEquals("张三", reply.subSequence(reply.getSpanStart(names[0]), reply.getSpanEnd(names[0])).toString());
		assertEquals(4, reply.getSpanStart(names[1]));
		assertEquals(1, reply.getSpans(0, reply.length(), ImageSpan.class).length);
	}

	@Test
	public void facePanelInsertsTokensAndDeleteKeyRemovesAWholeToken() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText edit = new EditText(activity);
		ViewPager pager = new ViewPager(activity);
		// The constructor gives the pager an adapter of face pages; six pages are expected.
		new FaceMapTools(activity, new CirclePageIndicator(activity, null), edit, pager);
		assertEquals(6, pager.getAdapter().getCount());
		GridView firstPage = (GridView) pager.getAdapter().instantiateItem(pager, 0);
		edit.setText("a");
		edit.setSelection(1);
		// Position 3 on the first page inserts "[f003]" at the cursor and puts an image span over
		// it.
		firstPage.performItemClick(null, 3, 3);
		assertEquals("a[f003]", edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		edit.setSelection(edit.length());
		// Position AppApplication.NUM on a page is the delete key. The first press removes the
		// whole six-character token before the cursor; the second removes the single "a".
		firstPage.performItemClick(null, AppApplication.NUM, AppApplication.NUM);
		assertEquals("a", edit.getText().toString());
		firstPage.performItemClick(null, AppApplication.NUM, AppApplication.NUM);
		assertEquals("", edit.getText().toString());
	}

	@Test
	public void typedValuesAndReceiptLines() {
		assertTrue(Tool.isEmpty(null));
		assertTrue(Tool.isEmpty(" "));
		// Whitespace and the literal text "null" count as empty, while "0" does not.
		assertTrue(Tool.isEmpty("null"));
		assertFalse(Tool.isEmpty("0"));

		// getData cuts the text into pieces of 10 characters, and the last piece holds the 2 that
		// remain.
		assertEquals("[0123456789, 0123456789, ab]", Tool.getData("01234567890123456789ab", 10).toString());
		// A null input still yields a list with one element.
		assertEquals(1, Tool.getData(null, 10).size());

		// A mobile number needs 11 digits and a leading 1; ten digits, or a leading 2, fail.
		assertTrue(Tool.isMobileNO("13812345678"));
		assertFalse(Tool.isMobileNO("1381234567"));
		assertFalse(Tool.isMobileNO("23812345678"));
		assertTrue(Tool.isEmail("a.b@c-d.com"));
		// An address whose domain has no dot is rejected.
		assertFalse(Tool.isEmail("a@b"));
		assertTrue(CommonUtil.isMobile("15900000000"));
	}
}
