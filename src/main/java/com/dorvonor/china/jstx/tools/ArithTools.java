package com.dorvonor.china.jstx.tools;

import android.app.Activity;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Money and rate arithmetic without the binary rounding of plain doubles: each step goes through
 * BigDecimal made from the decimal string of the operands.
 */
public class ArithTools {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** v1 / v2 rounded half up to scale decimals. */
	public static double div(double v1, double v2, int scale) {
		return new BigDecimal(Double.toString(v1))
				.divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Completion rate actual / plan in percent: upColor once the plan is reached, downColor below
	 * it, "--" without a plan. format is a printf pattern for the percent value.
	 */
	public static void setCompletionRate(Activity activity, TextView tv, double actual, double plan,
			int upColor, int downColor, String format) {
		if (plan == 0) {
			tv.setText("--");
			return;
		}
		double rate = mul(div(actual, plan, 4), 100);
		tv.setTextColor(rate >= 100 ? upColor : downColor);
		tv.setText(formatRate(format, rate));
	}

	/**
	 * Year-on-year or month-on-month change (actual - base) / base in percent: upColor for growth,
	 * downColor for a fall, "--" without a base.
	 */
	public static void setAnAndMonRate(Activity activity, TextView tv, double actual, double base,
			int upColor, int downColor, String format) {
		if (base == 0) {
			tv.setText("--");
			return;
		}
		double rate = mul(div(sub(actual, base), base, 4), 100);
		if (rate > 0) {
			tv.setTextColor(upColor);
		} else if (rate < 0) {
			tv.setTextColor(downColor);
		}
		tv.setText(formatRate(format, rate));
	}

	/** The callers write C's "%0.2f" (zero flag, no width); Java's Formatter wants "%.2f". */
	private static String formatRate(String format, double rate) {
		return String.format(format.replace("%0.", "%."), rate);
	}
}
