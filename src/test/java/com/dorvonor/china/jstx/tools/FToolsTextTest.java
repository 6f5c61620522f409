package com.dorvonor.china.jstx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Message text with faces and names, receipt lines, and the checks of typed values. */
@RunWith(RobolectricTestRunner.class)
public class FToolsTextTest {

	@Test
	public void faceTokensBecomePicturesAndCommentNamesAreColoured() {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		SpannableString text = BzUtil.convertNormalStringToSpannableString(tv.getContext(), "好[f001]的[nope][f002]",
				false, tv);
		ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, faces.length);
		assertEquals(1, text.getSpanStart(faces[0]));
		assertEquals(7, text.getSpanEnd(faces[0]));
		assertEquals("好[f001]的[nope][f002]", text.toString());

		SpannableString reply = BzUtil.convertStringToEmojiSpanner(tv.getContext(), tv, "张三回复李四:好[f000]", "张三", "李四");
		ForegroundColorSpan[] names = reply.getSpans(0, reply.length(), ForegroundColorSpan.class);
		assertEquals(2, names.length);
		assertEquals("张三", reply.subSequence(reply.getSpanStart(names[0]), reply.getSpanEnd(names[0])).toString());
		assertEquals(4, reply.getSpanStart(names[1]));
		assertEquals(1, reply.getSpans(0, reply.length(), ImageSpan.class).length);
	}

	@Test
	public void typedValuesAndReceiptLines() {
		assertTrue(Tool.isEmpty(null));
		assertTrue(Tool.isEmpty(" "));
		assertTrue(Tool.isEmpty("null"));
		assertFalse(Tool.isEmpty("0"));

		assertEquals("[0123456789, 0123456789, ab]", Tool.getData("01234567890123456789ab", 10).toString());
		assertEquals(1, Tool.getData(null, 10).size());

		assertTrue(Tool.isMobileNO("13812345678"));
		assertFalse(Tool.isMobileNO("1381234567"));
		assertFalse(Tool.isMobileNO("23812345678"));
		assertTrue(Tool.isEmail("a.b@c-d.com"));
		assertFalse(Tool.isEmail("a@b"));
		assertTrue(CommonUtil.isMobile("15900000000"));
	}
}
