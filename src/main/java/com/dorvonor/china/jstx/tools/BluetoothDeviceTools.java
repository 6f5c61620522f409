package com.dorvonor.china.jstx.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth receipt printer (serial port profile). SearchBTActivity connects to the chosen
 * printer; the order screens reconnect to it when they open and print ESC/POS bytes to it.
 */
public class BluetoothDeviceTools {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** Address of the printer connected last. */
	private static String printerAddress;
	private static BluetoothSocket socket;

	/** Connects to the printer at the address, closing any earlier connection. */
	public static synchronized boolean connect(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || address == null) {
			return false;
		}
		close();
		try {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			adapter.cancelDiscovery();
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			printerAddress = address;
			return true;
		} catch (IOException | IllegalArgumentException e) {
			close();
			return false;
		}
	}

	/** Connects again to the printer used last, when it is not connected. */
	public static void reconnectBluetooth() {
		if (printerAddress != null && !isConnect()) {
			connect(printerAddress);
		}
	}

	public static boolean isConnect() {
		return socket != null && socket.isConnected();
	}

	/** Sends the bytes to the printer; false (and the connection closed) when that fails. */
	public static synchronized boolean printf(byte[] data) {
		if (!isConnect()) {
			return false;
		}
		try {
			OutputStream out = socket.getOutputStream();
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	private static void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
