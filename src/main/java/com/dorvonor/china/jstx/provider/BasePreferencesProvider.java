/*
 * Makes every ContentProvider data method inert: query, getType and insert return null, and delete
 * and update report 0 rows. Subclasses only supply onCreate, which ContentProvider leaves
 * abstract, and the call() methods they serve.
 */
package com.dorvonor.china.jstx.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 只通过 call() 存取的提供者的基类: 不支持查询与增删改。
 */
public abstract class BasePreferencesProvider extends ContentProvider {

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
