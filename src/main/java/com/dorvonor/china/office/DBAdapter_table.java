package com.dorvonor.china.office;

import android.content.Context;

/**
 * The promotion and display forms not yet sent (IntentService2 uploads them): vid, promotionJson, detailJson, picJson.
 */
public class DBAdapter_table extends UploadQueueTable {

	public DBAdapter_table(Context context) {
		super(context, "office_visit_table.db", "tables", new String[] { "_id", "vid", "promotionJson", "detailJson", "picJson" },
				"vid integer,promotionJson text,detailJson text,picJson text");
	}

	public DBAdapter_table open() {
		openDatabase();
		return this;
	}
}
