package com.dorvonor.china.jstx.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time labels of the chat and notice lists. Callers use getSessionDate only for a time of the
 * same day; older times get their own month/year formats.
 */
public class DateTimeTool {
	public static String getSessionDate(long millis) {
		return new SimpleDateFormat("HH:mm").format(new Date(millis));
	}
}
