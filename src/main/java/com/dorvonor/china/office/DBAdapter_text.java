package com.dorvonor.china.office;

import android.content.Context;

/**
 * The store visits not yet sent (IntentService1 uploads them to saveRelevance.htk): customer, date, visit name, user.
 */
public class DBAdapter_text extends UploadQueueTable {

	public DBAdapter_text(Context context) {
		super(context, "office_visit_text.db", "visits", new String[] { "_id", "customerNo", "visitData", "visitName", "personalNo" },
				"customerNo text,visitData text,visitName text,personalNo text");
	}

	public DBAdapter_text open() {
		openDatabase();
		return this;
	}
}
