package com.dorvonor.china.office;

import android.content.Context;

/**
 * The store-visit pictures not yet sent (IntentService1 uploads them to saveRelevance.htk): the Base64 picture, customer, visit name, user.
 */
public class DBAdapter_pic extends UploadQueueTable {

	public DBAdapter_pic(Context context) {
		super(context, "office_visit_pic.db", "pictures", new String[] { "_id", "visitPic", "customerNo", "visitName", "personalNo" },
				"visitPic text,customerNo text,visitName text,personalNo text");
	}

	public DBAdapter_pic open() {
		openDatabase();
		return this;
	}
}
