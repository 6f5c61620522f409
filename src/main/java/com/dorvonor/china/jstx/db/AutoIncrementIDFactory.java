/*
 * Hands out increasing int IDs from one shared instance. The first getInstance seeds count with
 * ChatTable.getMaxMsgId, so a seed of 41 gives 42 first; synchronized getID keeps two callers from
 * getting the same value.
 */
package com.dorvonor.china.jstx.db;

import android.content.Context;

public class AutoIncrementIDFactory {

	public int count;

	private static AutoIncrementIDFactory mUtil = null;

	private static final String AUTO_INCREMENT_UTIL = "auto_increment_util";

	private static final int COUNT_DEFAULT = 0;

	private AutoIncrementIDFactory(Context context) {
		this.count = ChatTable.getMaxMsgId(context);
	}

	public static AutoIncrementIDFactory getInstance(Context context) {
		synchronized (AutoIncrementIDFactory.class) {
			if (mUtil == null) {
				mUtil = new AutoIncrementIDFactory(context);
			}
		}
		return mUtil;
	}

	public synchronized int getID() {
		count++;
		return count;
	}

}
