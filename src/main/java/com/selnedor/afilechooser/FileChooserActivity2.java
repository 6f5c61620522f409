/*
 * Browses folders from external storage, keeping the current folder in dir and its sorted entries
 * in files, whose order matches the adapter rows. chosen lasts across folder changes, so marks
 * made in several folders are returned together.
 */
package com.selnedor.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks files from the device storage: a tap on a folder opens it, a tap on a file marks or
 * unmarks it, and "确定" hands the marked files back as the ArrayList&lt;File&gt; extra "paths".
 */
public class FileChooserActivity2 extends Activity {

	private File dir;
	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<File> chosen = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView tvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_chooser);
		tvPath = (TextView) findViewById(R.id.tv_path);
		ListView list = (ListView) findViewById(R.id.lv_files);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					show(file);
				} else if (!chosen.remove(file)) {
					chosen.add(file);
					show(dir);
				} else {
					show(dir);
				}
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// chosen goes out as a Serializable list of File, which is empty if nothing was
				// marked.
				setResult(RESULT_OK, new Intent().putExtra("paths", chosen));
				finish();
			}
		});
		show(Environment.getExternalStorageDirectory());
	}

	@Override
	public void onBackPressed() {
		// Back climbs one level until the storage root, where it closes the activity instead; a
		// folder with no parent also closes it.
		File parent = dir.getParentFile();
		if (parent != null && !dir.equals(Environment.getExternalStorageDirectory())) {
			show(parent);
		} else {
			super.onBackPressed();
		}
	}

	private void show(File folder) {
		dir = folder;
		tvPath.setText(folder.getAbsolutePath());
		files.clear();
		// listFiles gives null for a folder it cannot list, which then shows as empty; sorting
		// orders entries by path name, with folders and files mixed.
		File[] inside = folder.listFiles();
		if (inside != null) {
			Arrays.sort(inside);
			files.addAll(Arrays.asList(inside));
		}
		adapter.clear();
		for (File file : files) {
			adapter.add((file.isDirectory() ? "[" + file.getName() + "]" : file.getName())
					+ (chosen.contains(file) ? "  ✓" : ""));
		}
	}
}
