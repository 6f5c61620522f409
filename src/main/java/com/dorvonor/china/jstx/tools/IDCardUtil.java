package com.dorvonor.china.jstx.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号校验（GB 11643）：18位号码校验出生日期和校验码，15位号码校验出生日期
 */
public class IDCardUtil {
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String card = idCard.trim().toUpperCase();
		if (card.matches("\\d{15}")) {
			return isDate("19" + card.substring(6, 12));
		}
		if (!card.matches("\\d{17}[\\dX]") || !isDate(card.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * WEIGHT[i];
		}
		return CHECK_CODE[sum % 11] == card.charAt(17);
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
