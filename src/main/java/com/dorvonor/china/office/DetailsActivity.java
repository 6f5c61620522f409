/*
 * Turns the track points passed in the "islist" extra into a plain list, one row per point, using
 * the platform's single-text row layout.
 */
package com.dorvonor.china.office;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvonor.china.jstx.model.TrajectoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a person's track as a list, one line each: date, time and position.
 */
public class DetailsActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<TrajectoryModel> points = (List<TrajectoryModel>) getIntent().getSerializableExtra("islist");
		List<String> lines = new ArrayList<String>();
		// With no extra the list stays empty and the screen shows no rows instead of failing.
		if (points != null) {
			for (TrajectoryModel point : points) {
				// Each row shows two lines: date and time joined by a space, then the position.
				// For example, a point on 2-1 at 9:30 at some street gives "2-1 9:30", then the
				// street.
				lines.add(point.getTrajectoryDate() + " " + point.getTrajectoryTime() + "\n" + point.getPosition());
			}
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		setContentView(listView);
	}
}
