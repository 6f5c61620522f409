package com.dorvonor.china.jstx.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The pinyin of a name, for the search boxes that match typed Latin letters against Chinese
 * names: each Chinese character becomes its (first) reading in lower case without tone marks,
 * every other character stays as it is.
 */
public class PinYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String getPingYin(String src) {
		if (src == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] readings = null;
			if (c >= '\u4e00' && c <= '\u9fa5') {
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					readings = null;
				}
			}
			if (readings != null && readings.length > 0) {
				out.append(readings[0]);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
