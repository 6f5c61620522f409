package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dorvonor.china.jstx.application.AppApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message and comment text with its face tokens ("[微笑]") drawn as the face pictures, at the
 * size of the text it stands in; in circle comments the names before the ":" are coloured.
 */
public class BzUtil {

	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	/** The colour of the user names in circle comments. */
	private static final int NAME_COLOR = 0xFF576B95;

	/**
	 * text with each known face token replaced by its picture: as high as a line of tv, or as
	 * high as its letters when isSmall (the one-line previews of the session list).
	 */
	public static SpannableString convertNormalStringToSpannableString(Context context, String text, boolean isSmall,
			TextView tv) {
		String content = text == null ? "" : text;
		SpannableString span = new SpannableString(content);
		Map<String, Integer> faces = AppApplication.getInstance().getFaceMap();
		int size = isSmall ? (int) tv.getTextSize() : tv.getLineHeight();
		Matcher matcher = FACE.matcher(content);
		while (matcher.find()) {
			Integer res = faces.get(matcher.group());
			if (res == null) {
				continue;
			}
			Drawable face = context.getResources().getDrawable(res);
			face.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	public static SpannableString convertStringToEmojiSpanner(Context context, TextView tv, String text) {
		return convertStringToEmojiSpanner(context, tv, text, null, null);
	}

	/**
	 * A circle comment "replyName:content" or "replyName回复publishName:content": faces drawn,
	 * replyName (at the start) and publishName (after it) coloured.
	 */
	public static SpannableString convertStringToEmojiSpanner(Context context, TextView tv, String text,
			String replyName, String publishName) {
		SpannableString span = convertNormalStringToSpannableString(context, text, false, tv);
		String content = span.toString();
		int end = 0;
		if (replyName != null && content.startsWith(replyName)) {
			end = replyName.length();
			span.setSpan(new ForegroundColorSpan(NAME_COLOR), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (publishName != null && publishName.length() > 0) {
			int start = content.indexOf(publishName, end);
			if (start >= 0) {
				span.setSpan(new ForegroundColorSpan(NAME_COLOR), start, start + publishName.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
