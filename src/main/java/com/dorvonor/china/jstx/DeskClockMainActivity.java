/*
 * Lists every alarm row of AppProvider.CONSUME_URI2 as an "HH:mm" checklist, ordered by hour and
 * then minutes, with rows whose enabled column is 1 shown checked. Tapping a row writes that row's
 * new check state back to the same row through the content resolver. The ids array, filled in the
 * same order as the list, maps each list position to its row id.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvonor.china.jstx.db.AppProvider;

import java.util.Locale;

/**
 * 时间管理：闹钟列表（AppProvider 的 alarms 表），点一项开启或关闭该闹钟
 */
public class DeskClockMainActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	/**
	 * Holds the row _id for each list position, filled by showAlarms in cursor order. onItemClick
	 * relies on list position i being row i of the query.
	 */
	private long[] ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		// Multiple-choice mode makes the list keep and toggle each row's check itself, and
		// onItemClick reads that check back as the new enabled value.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		showAlarms();
	}

	private void showAlarms() {
		Cursor cursor = getContentResolver().query(AppProvider.CONSUME_URI2, null, null, null, "hour, minutes");
		String[] times = new String[cursor.getCount()];
		ids = new long[times.length];
		boolean[] enabled = new boolean[times.length];
		for (int i = 0; cursor.moveToNext(); i++) {
			ids[i] = cursor.getLong(cursor.getColumnIndex("_id"));
			// The time is zero-padded: hour 7 and minutes 5 give "07:05".
			times[i] = String.format(Locale.CHINA, "%02d:%02d", cursor.getInt(cursor.getColumnIndex("hour")),
					cursor.getInt(cursor.getColumnIndex("minutes")));
			enabled[i] = cursor.getInt(cursor.getColumnIndex("enabled")) == 1;
		}
		cursor.close();
		listView.setAdapter(new android.widget.ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, times));
		// Restores each row's check from the enabled value read above, once the adapter has been
		// set.
		for (int i = 0; i < enabled.length; i++) {
			listView.setItemChecked(i, enabled[i]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContentValues values = new ContentValues();
		// By the time onItemClick runs, the list has already toggled the check, so isItemChecked
		// gives the state after the tap. A row that was off is written as 1.
		values.put("enabled", listView.isItemChecked(position) ? 1 : 0);
		getContentResolver().update(ContentUris.withAppendedId(AppProvider.CONSUME_URI2, ids[position]), values,
				null, null);
	}
}
