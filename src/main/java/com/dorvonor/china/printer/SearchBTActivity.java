/*
 * Finds Bluetooth printers. onCreate sets up the list, registers a receiver, and either starts the
 * search or first switches Bluetooth on. Bonded devices and discovery results both go through
 * addDevice. A tapped row is connected on a worker thread, whose outcome returns to the UI thread
 * to finish with RESULT_OK or show a failure.
 */
package com.dorvonor.china.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.BluetoothDeviceTools;

import java.util.ArrayList;

/**
 * 选择蓝牙打印机: 列出已配对和搜索到的设备, 连接所选的一台, 成功时 RESULT_OK 返回 (调用者随即打印)。
 */
public class SearchBTActivity extends Activity {
	private BluetoothAdapter adapter;
	/**
	 * Kept in step with listAdapter: each device is added to both at once, so a list position
	 * indexes this list directly.
	 */
	private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> listAdapter;
	private TextView tv_searchState;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				tv_searchState.setText("搜索完成");
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
					&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
				// When onCreate's enable() call turns Bluetooth on, the event lands here, and only
				// then does the search start.
				startSearch();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_bt);
		((TextView) findViewById(R.id.client)).setText("选择打印机");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		tv_searchState = (TextView) findViewById(R.id.tv_searchState);
		ListView lv_content = (ListView) findViewById(R.id.lv_content);
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_content.setAdapter(listAdapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connect(devices.get(position));
			}
		});
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Without a Bluetooth adapter nothing is registered, which is why onDestroy checks adapter
		// before unregistering.
		if (adapter == null) {
			tv_searchState.setText("此设备不支持蓝牙");
			return;
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(receiver, filter);
		// enable() returns before Bluetooth is on, so the search waits for ACTION_STATE_CHANGED
		// with STATE_ON instead of running now.
		if (!adapter.isEnabled()) {
			adapter.enable();
			return;
		}
		startSearch();
	}

	private void startSearch() {
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			addDevice(device);
		}
		adapter.startDiscovery();
	}

	private void addDevice(BluetoothDevice device) {
		// Skips null extras and duplicates, so a bonded printer that discovery reports again stays
		// one row; a device without a name shows an empty first line above its address.
		if (device == null || devices.contains(device)) {
			return;
		}
		devices.add(device);
		listAdapter.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
	}

	private void connect(final BluetoothDevice device) {
		tv_searchState.setText("正在连接 " + device.getAddress());
		// Connecting runs off the UI thread, and only the result is posted back with
		// runOnUiThread, because the views and finish() are used there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean connected = BluetoothDeviceTools.connect(device.getAddress());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (connected) {
							setResult(RESULT_OK);
							finish();
						} else {
							tv_searchState.setText("连接失败");
							Toast.makeText(SearchBTActivity.this, "打印机连接失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	public void LeftAction(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.cancelDiscovery();
			unregisterReceiver(receiver);
		}
	}
}
