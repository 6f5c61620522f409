package com.dorvonor.china.jstx.tools;

/**
 * 字符串工具
 */
public class StringTools {

	/**
	 * 半角转全角, 让中英文混排的文字在 TextView 中排得整齐
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
