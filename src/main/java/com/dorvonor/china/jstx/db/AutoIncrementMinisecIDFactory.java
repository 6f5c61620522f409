/*
 * Hands out increasing int IDs from one shared instance, seeded once with
 * MinisecDB.getMinisecMaxMsgId; a seed of 9 makes the first getID return 10.
 */
package com.dorvonor.china.jstx.db;

import android.content.Context;

public class AutoIncrementMinisecIDFactory {

	public int count;

	private static AutoIncrementMinisecIDFactory mUtil = null;

	private AutoIncrementMinisecIDFactory(Context context) {
		this.count = MinisecDB.getMinisecMaxMsgId(context);
	}

	public static AutoIncrementMinisecIDFactory getInstance(Context context) {
		synchronized (AutoIncrementMinisecIDFactory.class) {
			if (mUtil == null) {
				mUtil = new AutoIncrementMinisecIDFactory(context);
			}
		}
		return mUtil;
	}

	public synchronized int getID() {
		count++;
		return count;
	}
}
