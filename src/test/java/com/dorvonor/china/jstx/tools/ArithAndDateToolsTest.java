/*
 * Checks the ArithTools decimal arithmetic and its rate helpers, which write a percentage and a
 * colour into a TextView. It also checks DateUtil conversions between picker fields, formatted
 * text, epoch millis, weekday names and a calendar cleared to midnight. Doubles are compared with
 * a delta of 0, so each result must be exact.
 */
package com.dorvonor.china.jstx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The order sums, sales rates and the dates of visits, plans and schedules. */
@RunWith(RobolectricTestRunner.class)
public class ArithAndDateToolsTest {

	@Test
	public void orderSumsAreDecimalExact() {
		// In plain double arithmetic 0.1 + 0.2 is 0.30000000000000004. The zero delta requires add
		// to return exactly 0.3.
		assertEquals(0.3, ArithTools.add(0.1, 0.2), 0);
		assertEquals(0.7, ArithTools.sub(1.0, 0.3), 0);
		assertEquals(3.3, ArithTools.mul(1.1, 3), 0);
		// (actual - last month) / last month, to 4 places, rounded half up
		assertEquals(0.6667, ArithTools.div(2.0, 3.0, 4), 0);
		// -1 / 3 to four places gives -0.3333; the rounding only touches the fifth digit.
		assertEquals(-0.3333, ArithTools.div(-1.0, 3.0, 4), 0);
	}

	@Test
	public void ratesShowPercentColourAndDashWithoutBase() {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		// (150 - 100) / 100 = 0.5, shown as "50.00%". A rise takes the first colour; a fall, as in
		// 50 against 100, shows "-50.00%" in the second colour.
		ArithTools.setAnAndMonRate(null, tv, 150, 100, Color.RED, Color.BLUE, "%0.2f%%");
		assertEquals("50.00%", tv.getText().toString());
		assertEquals(Color.RED, tv.getCurrentTextColor());
		ArithTools.setAnAndMonRate(null, tv, 50, 100, Color.RED, Color.BLUE, "%0.2f%%");
		assertEquals("-50.00%", tv.getText().toString());
		assertEquals(Color.BLUE, tv.getCurrentTextColor());
		// With a base of 0 no rate can be computed, so the text becomes "--".
		ArithTools.setAnAndMonRate(null, tv, 50, 0, Color.RED, Color.BLUE, "%0.2f%%");
		assertEquals("--", tv.getText().toString());

		// 80 / 200 gives "40.00%", short of the target, in the second colour. 200 / 200 reaches
		// "100.00%" and takes the first colour.
		ArithTools.setCompletionRate(null, tv, 80, 200, Color.RED, Color.BLUE, "%0.2f%%");
		assertEquals("40.00%", tv.getText().toString());
		assertEquals(Color.BLUE, tv.getCurrentTextColor());
		ArithTools.setCompletionRate(null, tv, 200, 200, Color.RED, Color.BLUE, "%0.2f%%");
		assertEquals("100.00%", tv.getText().toString());
		assertEquals(Color.RED, tv.getCurrentTextColor());
	}

	@Test
	public void pickerDatesAndScheduleTimesConvert() {
		// the date picker's month is 0-based
		assertEquals("2024-01-05", DateUtil.getStringDate(2024, 0, 5));
		assertEquals("2024-12-31", DateUtil.getStringDate(2024, 11, 31));

		String pattern = "yyyy年MM月dd日 HH:mm";
		Long millis = DateUtil.date2TimeStamp("2024年03月15日 09:30", pattern);
		// getTimeDate takes the millis as a decimal string and formats them with the given
		// pattern, so parsing and formatting round-trip to the same text.
		assertEquals("2024年03月15日 09:30", DateUtil.getTimeDate(String.valueOf(millis), pattern));
		assertEquals("09:30", DateUtil.getTimeDate(String.valueOf(millis), "HH:mm"));
		// Text that does not match the pattern yields null rather than an exception. An empty
		// millis string formats to "".
		assertNull(DateUtil.date2TimeStamp("15.03.2024", pattern));
		assertEquals("", DateUtil.getTimeDate("", "HH:mm"));

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// 15 March 2024 is a Friday; getWeek returns its Chinese weekday name.
		assertEquals("星期五", DateUtil.getWeek(calendar));
		// getCalendarClearTime changes the calendar in place, setting hour, minute, second and
		// millisecond to zero, as the formatted check shows.
		DateUtil.getCalendarClearTime(calendar);
		assertEquals("2024-03-15 00:00:00.000",
				String.format("%tF %<tT.%<tL", calendar));
	}
}
